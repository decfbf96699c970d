/*
 * Shows completed orders as a paged list with pull-to-refresh and load-more, assuming the server
 * returns 10 orders per page. Each request goes through executeWeb with flag 0: doTask picks the
 * page from the adapter's row count, and taskDone passes the JSON array to taskDoneData, which
 * either replaces or appends rows and then recomputes haveMore. The shared loadMore flag must be
 * set before each request, because both doTask and taskDoneData read it. Whenever the sibling
 * TaskLT's flag is set, onFragmentStartLazy reloads from page 1 and then clears the flag.
 */
package com.wt.here.t.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.android.widgets.MyButton;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.siji.TaskLT;
import com.wt.here.t.siji.TaskOrderLT;
import com.wt.here.t.user.LoginT;
import com.wt.here.util.BaseLazyFragment;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配载成功     tab
 */
public class TaskSuccessFragment extends BaseLazyFragment {
    private ListView msgListView;
    private TwinklingRefreshLayout msgRefresh;
    private TaskSuccessAdapter taskSuccessAdapter;
    /**
     * True while the current request fetches the next page to append, false when it fetches page 1
     * to replace the list.
     */
    private boolean loadMore;
    /**
     * Whether another page may exist; onLoadMore only sends a request when this is true.
     */
    private boolean haveMore;
    private int page;
    /**
     * Fragment at index 1 of the fragment manager, whose flag asks this tab to reload.
     */
    private TaskLT taskLT;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.task_all_waybill_fragment);
        msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.task_waybill_fragment_refresh);
        msgListView = (ListView) findViewById(R.id.task_waybill_fragment_listview);
        ProgressLayout headerView = new ProgressLayout(getActivity());
        LoadingView loadingView = new LoadingView(getActivity());
        msgRefresh.setHeaderView(headerView);
        msgRefresh.setBottomView(loadingView);
        msgRefresh.setOverScrollRefreshShow(false);
        msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting loadMore makes doTask request page 1 and makes taskDoneData replace
                // the rows.
                if (AndroidUtil.netOk(getActivity())) {
                    loadMore = false;
                    executeWeb(0, null);
                } else {
                    msgRefresh.finishRefreshing();
                    ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // With no network or no more data, the spinner is stopped at once. Load-more stays
                // disabled until a later load finishes or onFragmentStartLazy turns it back on.
                if (haveMore && AndroidUtil.netOk(getActivity())) {
                    loadMore = true;
                    executeWeb(0, null);
                } else {
                    msgRefresh.finishLoadmore();
                    if (!AndroidUtil.netOk(getActivity()))
                        ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                    else if (!haveMore) {
                        ToastUtil.centerToast(getActivity(), "没有更多的数据了");
                        msgRefresh.setEnableLoadmore(false);
                    }
                }
            }
        });
        taskSuccessAdapter = new TaskSuccessAdapter(getActivity());
        msgListView.setAdapter(taskSuccessAdapter);
        // loadMore is still false here, so this first load asks for page 1.
        executeWeb(0, null);

        // The cast assumes index 1 holds a TaskLT. The flag is cleared because the load just
        // issued already covers it.
        taskLT = (TaskLT) getFragmentManager().getFragments().get(1);
        taskLT.setTaskSuccess(false);
    }


    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // Resets the paging state so load-more works again after this fresh page-1 load.
        if (taskLT.isTaskSuccess()) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            taskLT.setTaskSuccess(false);
            executeWeb(0, null);
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        switch (flag) {
            case 0:
                // Example: with 20 rows loaded, a load-more asks for 20 / 10 + 1 = 3.
                page = 1;
                if (loadMore)
                    page = taskSuccessAdapter.getCount() / 10 + 1;
                return HttpService.get( page, true);
        }
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        // A null result means the request failed. Both spinners are stopped because which one is
        // active is not tracked.
        if (result == null) {
            if (msgRefresh != null) {
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            switch (flag) {
                case 0:
                    JSONArray datas = AppUtil.toJsonArray(result.payload.toString());
                    taskDoneData(datas);
                    break;
            }
        } else {
            // These two server messages mark the session as invalid, so the user is logged out and
            // sent to the login screen instead of seeing a toast.
            if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
                App.logout();
                open(LoginT.class, true);
            } else {
                if (msgRefresh != null) {
                    msgRefresh.finishRefreshing();
                    msgRefresh.finishLoadmore();
                }
                toast(result.returnMsg);
            }
        }
    }

    /**
     * 获取交易数据数据之后的数据填充
     */
    private void taskDoneData(JSONArray datas) {
        // A refresh replaces the adapter data. A load-more appends each object into the adapter's
        // own array in place and then notifies the list.
        if (!loadMore) {
            taskSuccessAdapter.fillNewData(datas);
            msgRefresh.finishRefreshing();
        } else {
            JSONArray existDatas = taskSuccessAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
                existDatas.put(datas.optJSONObject(i));
            }
            taskSuccessAdapter.notifyDataSetChanged();
            msgRefresh.finishLoadmore();
        }
        // Load-more may have been disabled when the data ran out, so it is turned back on before
        // haveMore is recomputed.
        if (!haveMore)
            msgRefresh.setEnableLoadmore(true);
        // Example: appending 10 rows to 20 gives a count of 30, and since 30 % 10 == 0 with new
        // rows present, haveMore is true. Appending 4 gives 34, so it is false. An empty page
        // leaves 30 but is false too, because datas is empty.
        int count = taskSuccessAdapter.getCount();
        // a full page of 10 means more data may follow
        haveMore = count % 10 == 0 && (!loadMore || datas.length() > 0);
        // Passes whether any rows exist, so an empty result shows the empty state instead of the
        // list.
        showListContent(msgListView, count > 0);
    }

    /**
     * 已完成任务列表的适配器，点击条目打开订单详情
     */
    private class TaskSuccessAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public TaskSuccessAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows skip inflation, and each child view is fetched through ViewHolder.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.task_fetch_cell_history, null);
            TextView timeTxt = ViewHolder.get(convertView, R.id.task_time_txt);
            TextView startAddressTxt = ViewHolder.get(convertView, R.id.task_start_address_txt);
            TextView endAddressTxt = ViewHolder.get(convertView, R.id.task_end_address_txt);
            TextView startAddressQuText = ViewHolder.get(convertView, R.id.task_start_address_qu_txt);
            TextView endAddressQuText = ViewHolder.get(convertView, R.id.task_end_address_qu_txt);
            TextView cargoTypeTxt = ViewHolder.get(convertView, R.id.task_cargo_type_txt);
            TextView cargoWeightTxt = ViewHolder.get(convertView, R.id.task_cargo_weight_txt);
            MyButton button = ViewHolder.get(convertView, R.id.task_jinxing_btn);
            LinearLayout taskLayout = ViewHolder.get(convertView, R.id.task_layout);
            TextView stateTxt = ViewHolder.get(convertView, R.id.task_state_txt);
            LinearLayout rightLayout = ViewHolder.get(convertView, R.id.task_right_button_layout);
            ImageView arrowsImg = ViewHolder.get(convertView, R.id.task_right_arrows_img);
            TextView addressCountTv = ViewHolder.get(convertView, R.id.task_address_count_tv);

            JSONObject each = (JSONObject) getItem(position);

            // The multi-drop badge only shows when an order has more than one unloading address.
            int addressCount = each.optInt("AddressCount");
            if (addressCount > 1) {
                addressCountTv.setVisibility(View.VISIBLE);
                addressCountTv.setText(String.format("多卸x%s", addressCount));
            } else
                addressCountTv.setVisibility(View.GONE);

            // Any 'T' in the formatted pickup time is replaced by a space before the pickup label
            // is added.
            timeTxt.setText(DateUtil.formatShowDate1(each.optString("PrePickUpTime")).replaceAll("T", " ") + " 提货");

            // Province, city and district are joined into the start address. An empty result shows
            // "未知" ("unknown").
            if (StringUtils.isEmpty(formatShowAddress(each, "SProvince", "SCity", "SCaton")))
                startAddressTxt.setText("未知");
            else
                startAddressTxt.setText(formatShowAddress(each, "SProvince", "SCity", "SCaton"));

            if (StringUtils.isEmpty(formatShowAddress(each, "DProvince", "DCity", "DCaton")))
                endAddressTxt.setText("未知");
            else
                endAddressTxt.setText(formatShowAddress(each, "DProvince", "DCity", "DCaton"));

            // The district and detailed address go to the second address line, with "未知" as the
            // fallback.
            if (StringUtils.isNotEmpty(formatShowAddress(each, "SCaton", "SAddress")))
                startAddressQuText.setText(formatShowAddress(each, "SCaton", "SAddress"));
            else
                startAddressQuText.setText("未知");

            if (StringUtils.isNotEmpty(formatShowAddress(each, "DCaton", "DAddress")))
                endAddressQuText.setText(formatShowAddress(each, "DCaton", "DAddress"));
            else
                endAddressQuText.setText("未知");

            cargoTypeTxt.setText(each.optString("GoodsName"));

            // Spaces are removed before the fraction test. For "12.00" the part after the dot is
            // "00", which is all zeros, so the integer 12 is shown. For "3.5" the fraction is 5, so
            // "3.5" is shown as it is. Without a dot the whole string is tested, so "0" is shown
            // through optInt.
            String num = each.optString("Num").replace(" ", "");
            if (StringUtils.isBlank(num))
                cargoWeightTxt.setText(String.format("0%s", each.optString("Unit")));
            else if (num.substring(num.indexOf(".") + 1).matches("0+"))
                cargoWeightTxt.setText(String.format("%s%s", each.optInt("Num"), each.optString("Unit")));
            else
                cargoWeightTxt.setText(String.format("%s%s", each.optString("Num"), each.optString("Unit")));

            // History rows show the arrow and hide the action button area. The server's status
            // text is shown as given.
            arrowsImg.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.GONE);
            stateTxt.setText(each.optString("OrderStatus"));
            // The order id is stored on the row so onClick can read it back.
            taskLayout.setTag(each.optString("OrderID"));
            taskLayout.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only taps on the row layout react. They open the order detail screen with the order
            // id under the key "taskData".
            if (v.getId() == R.id.task_layout) {
                String orderId = (String) v.getTag();
                TaskSuccessFragment.this.open(TaskOrderLT.class, "taskData", orderId);
            }
        }

    }
}
