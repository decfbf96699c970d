/*
 * Shows a paged, searchable list of branches for the bank and city passed in under the "AddBankT"
 * extra, and returns the chosen branch to the caller. Startup, pull-to-refresh, load-more and
 * every edit of the search box call executeWeb(0, null). The request for id 0 is built in doTask,
 * and its result comes back through taskDone and taskDoneData. The shared flag loadMore decides
 * both which page doTask asks for and whether taskDoneData replaces the rows or appends to them.
 * Tapping a row, or confirming typed text, sends a BankMode back under the key
 * "SelectAffiliatedBankSubbranch".
 */
package com.wt.here.t.wallt;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.android.widget.ClearEditText;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.BankMode;
import com.wt.here.t.BaseT;
import com.wt.here.util.CommonRefreshLayout;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAffiliatedBankSubbranch extends BaseT {

    @ViewInject(R.id.select_affiliaend_bank_subbranch_refreshlayout)
    private CommonRefreshLayout refreshLayout;
    @ViewInject(R.id.select_affiliaend_bank_subbranch_name_tv)
    private TextView bankNameTv;
    @ViewInject(R.id.select_affiliaend_bank_subbranch_city_tv)
    private TextView cityTv;
    @ViewInject(R.id.select_affiliaend_bank_subbranch_search_et)
    private ClearEditText searchEt;
    @ViewInject(R.id.select_affiliaend_bank_subbranch_listview)
    private ListView mListView;

    /**
     * Bank name and city from the caller, sent with every request. When it is missing, onCreate
     * returns before setting listeners or loading anything.
     */
    private BankMode bm;
    private int page;
    private SearchAdapter searchAdapter;
    /**
     * Set to true only by onLoadMore and to false by refresh and text edits. It is read later by
     * both doTask and taskDoneData, so one request sees one value from start to finish.
     */
    private boolean loadMore;
    /**
     * False until the first result arrives, so load-more does nothing before the first page has
     * loaded.
     */
    private boolean haveMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_affiliatend_bank_subbranch);
        bm = (BankMode) getIntent().getSerializableExtra("AddBankT");
        if (bm == null) {
            return;
        }
        bankNameTv.setText(bm.getBankName());
        cityTv.setText(bm.getBankCity());
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh asks for page 1 with the current search text and replaces the rows.
                if (AndroidUtil.netOk(SelectAffiliatedBankSubbranch.this)) {
                    loadMore = false;
                    executeWeb(0, null);
                } else {
                    refreshLayout.finishRefreshing();
                    ToastUtil.centerToast(SelectAffiliatedBankSubbranch.this, AppT.NET_WORK_UNABLE);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if (haveMore && AndroidUtil.netOk(SelectAffiliatedBankSubbranch.this)) {
                    loadMore = true;
                    executeWeb(0, null);
                } else {
                    refreshLayout.finishLoadmore();
                    // When both checks fail, the network message wins. The no-more message appears
                    // only when the network is up, and only then is load-more switched off.
                    if (!AndroidUtil.netOk(SelectAffiliatedBankSubbranch.this)) {
                        ToastUtil.centerToast(SelectAffiliatedBankSubbranch.this, AppT.NET_WORK_UNABLE);
                    } else if (!haveMore) {
                        ToastUtil.centerToast(SelectAffiliatedBankSubbranch.this, "没有更多的数据了");
                        // Switched back on in taskDoneData after a later result, once haveMore was
                        // false.
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            }
        });
        mListView.setDivider(null);
        searchAdapter = new SearchAdapter(this);
        mListView.setAdapter(searchAdapter);
        // The first load runs with loadMore false, so it fetches page 1.
        executeWeb(0, null);
        // The watcher is added after the first request, so only the user's edits trigger a new
        // search.
        searchEt.addTextChangedListener(new SelectAffiliatedBankSubbranch.TextChange());
    }

    @OnClick({R.id.back_img, R.id.search_confirm_txt})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.search_confirm_txt:
                if (StringUtils.isBlank(clearEtTxt(searchEt))) {
                    toast("请输入支行");
                    return;
                }
                BankMode bm = new BankMode();
                bm.setBankName(clearEtTxt(searchEt));
                // A typed name has no server code, so it goes back with code "0".
                bm.setBankCode("0");
                back("SelectAffiliatedBankSubbranch", bm);
                break;
        }
    }

    @Override
    public HttpResult doTask(int id, Object... object) throws Exception {
        if (id == 0) {
            taskRunning = true;
            page = 1;
            if (loadMore) {
                // Pages hold 20 rows and are numbered from 1. For example, 40 rows gives page
                // 40/20+1 = 3. With 37 rows haveMore is already false, so this line is not
                // reached.
                page = (searchAdapter.getCount() / 20) + 1;
            }
            // The current search text goes with every page request. A page appended later
            // therefore follows whatever text the box holds at that time.
            return HttpService.getAccountBankCode(page, bm.getBankName(), bm.getBankCity(), clearEtTxt(searchEt));
        }
        return super.doTask(id, object);
    }

    @Override
    public void taskDone(int id, HttpResult result) {
        super.taskDone(id, result);
        // A null result means no response at all. Both spinners are stopped, because the request
        // may have started from either gesture.
        if (result == null) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            JSONArray datas;
            if (id == 0) {
                datas = AppUtil.toJsonArray((String) result.payload);
                taskDoneData(datas);
            }
        } else {
            // A failure with a blank message is treated as "no matches": the list is cleared and
            // the empty state is shown. A failure with a message keeps the old rows and shows the
            // message.
            if (StringUtils.isBlank(result.returnMsg)) {
                searchAdapter.fillNewData(new JSONArray());
                showListContent(mListView, false);
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
                toast(result.returnMsg);
            }
        }
    }

    /**
     * Replaces the adapter data on a refresh. On load-more it appends rows to the adapter's own
     * array in place, then stops the matching spinner.
     */
    private void taskDoneData(JSONArray datas) {
        if (!loadMore) {
            searchAdapter.fillNewData(datas);
            refreshLayout.finishRefreshing();
        } else {
            JSONArray existDatas = searchAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
                existDatas.put(datas.optJSONObject(i));
            }
            searchAdapter.notifyDataSetChanged();
            refreshLayout.finishLoadmore();
        }
        // Uses haveMore from before this result. This re-enables load-more after onLoadMore
        // switched it off, for example when a new search starts.
        if (!haveMore) {
            refreshLayout.setEnableLoadmore(true);
        }
        int count = searchAdapter.getCount();
        // More pages are assumed while the total is a multiple of 20. For example, 40 rows means
        // more and 37 means none. A total of 0 also counts as more. An empty load-more page means
        // none.
        haveMore = count % 20 == 0 && (!loadMore || datas.length() > 0);
        showListContent(mListView, count > 0);
    }

    /**
     * Only afterTextChanged acts. Each edit resets loadMore and fetches page 1 for the new text.
     */
    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            loadMore = false;
            executeWeb(0, null);
        }
    }

    /**
     * Each row shows BankName. The row's JSON object is kept as the view's tag, so the click
     * handler reads the data bound to that exact view.
     */
    private class SearchAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public SearchAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.filtrate_pop_item, null);
            }

            TextView content = (TextView) ViewHolder.get(convertView, R.id.filtrate_pop_content_txt);
            JSONObject data = (JSONObject) this.getItem(position);
            content.setText(data.optString("BankName"));
            // The tag and listener are set again on every bind, because recycled views still carry
            // the previous row's data.
            content.setTag(data);
            content.setOnClickListener(this);

            return convertView;
        }

        /**
         * Returns the row's name and server code. The typed-text path in the activity sends code
         * "0" instead.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filtrate_pop_content_txt:
                    JSONObject data = (JSONObject) v.getTag();
                    BankMode bm = new BankMode();
                    bm.setBankName(data.optString("BankName"));
                    bm.setBankCode(data.optString("BankCode"));
                    back("SelectAffiliatedBankSubbranch", bm);
                    break;
            }
        }
    }
}
