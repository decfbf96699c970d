/*
 * Loads the full list of bank names in one request and shows each with a logo chosen by name,
 * returning the tapped bank's name under the key "SelectBank". onCreate and pull-to-refresh both
 * call executeWeb(0, null). doTask then requests the list, and taskDone replaces the adapter
 * contents. Every result branch in taskDone stops the refresh spinner, and failures also show a
 * toast.
 */
package com.wt.here.t.wallt;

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
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.util.CommonRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBank extends BaseT {

    @ViewInject(R.id.select_bank_refreshlayout)
    private CommonRefreshLayout refreshLayout;
    @ViewInject(R.id.select_bank_listview)
    private ListView mListView;

    /**
     * Holds the bank rows. Each row's BankName drives the label, the logo and the value sent back
     * to the caller.
     */
    private SelectBankAdapter sBAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bank);
        // The whole list arrives in one response, so only pull-to-refresh is offered.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Without a network, the spinner is stopped at once and a toast is shown instead
                // of a request.
                if (AndroidUtil.netOk(SelectBank.this)) {
                    executeWeb(0, null);
                } else {
                    refreshLayout.finishRefreshing();
                    ToastUtil.centerToast(SelectBank.this, AppT.NET_WORK_UNABLE);
                }
            }
        });
        mListView.setDivider(null);
        sBAdapter = new SelectBankAdapter(this);
        mListView.setAdapter(sBAdapter);
        // The first load runs straight away, without waiting for a pull gesture.
        executeWeb(0, null);
    }

    @OnClick({R.id.back_img})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
        }
    }

    @Override
    public HttpResult doTask(int id, Object... object) throws Exception {
        if (id == 0) {
            return HttpService.betAccountBankName();
        }
        return super.doTask(id, object);
    }

    @Override
    public void taskDone(int id, HttpResult result) {
        super.taskDone(id, result);
        // No response: the spinner stops and the current rows stay.
        if (result == null) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (id == 0) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // Always a full replacement, since there is no paging here.
                sBAdapter.fillNewData(datas);
                int count = sBAdapter.getCount();
                // An empty response switches the screen to its empty state.
                showListContent(mListView, count > 0);
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                }
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
            toast(result.returnMsg);
        }
    }

    /**
     * Rows are tapped as a whole cell. The cell's tag carries only the bank name string, so no
     * code goes back to the caller.
     */
    private class SelectBankAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public SelectBankAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.select_bank_cell, null);
            }
            ImageView phototImg = (ImageView) ViewHolder.get(convertView, R.id.select_bank_photo_img);
            TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.select_bank_name_tv);
            LinearLayout BankLayout = (LinearLayout) ViewHolder.get(convertView, R.id.select_bank_cell_layout);
            JSONObject data = (JSONObject) getItem(position);
            // Logos are matched by exact string equality on BankName. Several banks are accepted
            // in both short and full name forms. Any other name, including the empty string that
            // optString returns for a missing key, falls to bank_default.
            nameTv.setText(data.optString("BankName"));
            if (data.optString("BankName").equals("农业银行") || data.optString("BankName").equals("中国农业银行")) {
                // Every branch sets an image, so a recycled cell never keeps the previous row's
                // logo.
                phototImg.setImageResource(R.drawable.nongye_ban);
            } else if (data.optString("BankName").equals("工商银行") || data.optString("BankName").equals("中国工商银行")) {
                phototImg.setImageResource(R.drawable.gongshang_bank);
            } else if (data.optString("BankName").equals("建设银行") || data.optString("BankName").equals("中国建设银行")) {
                phototImg.setImageResource(R.drawable.jianshe_bank);
            } else if (data.optString("BankName").equals("中国邮政储蓄银行") || data.optString("BankName").equals("邮政储蓄") || data.optString("BankName").equals("邮政储蓄银行")) {
                phototImg.setImageResource(R.drawable.youzheng_bank);
            } else if (data.optString("BankName").equals("招商银行")) {
                phototImg.setImageResource(R.drawable.zhaoshang_bank);
            } else if (data.optString("BankName").equals("中国银行")) {
                phototImg.setImageResource(R.drawable.zhongguo_bank);
            } else if (data.optString("BankName").equals("平安银行")) {
                phototImg.setImageResource(R.drawable.pingan_bank);
            } else if (data.optString("BankName").equals("交通银行")) {
                phototImg.setImageResource(R.drawable.jiaotong_bank);
            } else if (data.optString("BankName").equals("中信银行")) {
                phototImg.setImageResource(R.drawable.zhongxin_bank);
            } else if (data.optString("BankName").equals("兴业银行")) {
                phototImg.setImageResource(R.drawable.xingye_bank);
            } else if (data.optString("BankName").equals("光大银行")) {
                phototImg.setImageResource(R.drawable.guangda_bank);
            } else if (data.optString("BankName").equals("民生银行")) {
                phototImg.setImageResource(R.drawable.minsheng_bank);
            } else if (data.optString("BankName").equals("北京银行")) {
                phototImg.setImageResource(R.drawable.beijing_bank);
            } else if (data.optString("BankName").equals("广发银行")) {
                phototImg.setImageResource(R.drawable.guangfa_bank);
            } else if (data.optString("BankName").equals("南京银行")) {
                phototImg.setImageResource(R.drawable.nanjing_bank);
            } else if (data.optString("BankName").equals("江苏银行")) {
                phototImg.setImageResource(R.drawable.jiangsu_bank);
            } else if (data.optString("BankName").equals("上海银行")) {
                phototImg.setImageResource(R.drawable.shanghai_bank);
            } else if (data.optString("BankName").equals("浦发银行")) {
                phototImg.setImageResource(R.drawable.pufa_bank);
            } else {
                phototImg.setImageResource(R.drawable.bank_default);
            }
            // The name is stored on the cell layout, the view that the click listener is attached
            // to.
            BankLayout.setTag(data.optString("BankName"));
            BankLayout.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only the cell layout is registered, so only its id is handled.
            switch (v.getId()) {
                case R.id.select_bank_cell_layout:
                    String bankName = (String) v.getTag();
                    back("SelectBank", bankName);
                    break;
            }
        }
    }
}
