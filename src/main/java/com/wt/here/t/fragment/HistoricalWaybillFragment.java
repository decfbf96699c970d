/*
 * Shows a paged list of waybills from HttpService.getYwcAppList, filtered by a status string, in a
 * ListView inside a pull-to-refresh layout. Pulling down, a new filter or a return from the detail
 * screen reloads from page 1. Pulling up appends the next page. doTask turns the shared loadMore
 * flag and the current row count into a page number. taskDone checks the reply and logs out on an
 * authorization error, and taskDoneData then replaces or appends the rows and works out haveMore.
 * Pages are assumed to hold five rows.
 */
package com.wt.here.t.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.siji.WaybillDetails;
import com.wt.here.t.user.LoginT;
import com.wt.here.util.BaseLazyFragment;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史运单
 */
public class HistoricalWaybillFragment extends BaseLazyFragment {

    private TwinklingRefreshLayout msgRefresh;
    private ListView msgListView;
    private WaybillInProgressAdapter waybillInProgressAdapter;


    /**
     * One-based page number, worked out again in doTask for every list request.
     */
    private int page;
    /**
     * True when the pending request should append rows instead of replacing them. Each caller sets
     * it before task 0, and taskDoneData reads it again, so it must not change while a request is
     * running.
     */
    private boolean loadMore;
    /**
     * Whether another page may exist; taskDoneData sets it, and onLoadMore uses it to choose
     * between fetching and showing the end-of-data message.
     */
    private boolean haveMore;

    /**
     * 运单状态筛选
     */
    private String status = "";



    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.waybill_in_progress);

        msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.task_waybill_in_progress_fragment_refresh);
        msgListView = (ListView) findViewById(R.id.task_waybill_in_progress_fragment_listview);

        ProgressLayout headerView = new ProgressLayout(getActivity());
        LoadingView loadingView = new LoadingView(getActivity());

        msgRefresh.setHeaderView(headerView);
        msgRefresh.setBottomView(loadingView);
        msgRefresh.setOverScrollRefreshShow(false);
        msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {


            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh always restarts at page 1; with no network, the header animation is
                // stopped at once so it does not spin forever.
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
                // Fetches only when more data may exist and the network is up. Otherwise the
                // footer animation is stopped, and the cause is reported. Load-more is switched
                // off when the data has run out, until a reload turns it on again.
                if (haveMore && AndroidUtil.netOk(getActivity())) {
                    loadMore = true;
                    executeWeb(0, null);
                } else {
                    msgRefresh.finishLoadmore();
                    if (!AndroidUtil.netOk(getActivity())) {
                        ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                    } else if (!haveMore) {
                        ToastUtil.centerToast(getActivity(), "没有更多的数据了");
                        msgRefresh.setEnableLoadmore(false);
                    }
                }
            }
        });

        waybillInProgressAdapter = new WaybillInProgressAdapter(getActivity());
        msgListView.setAdapter(waybillInProgressAdapter);

        doTask(0);
    }

    /**
     * Reloads from page 1; index 1 keeps the current status instead of taking the one passed in.
     * msgRefresh is null until onCreateViewLazy has run, hence the check before turning load-more
     * back on.
     */
    public void getStatusRefresh(String status, int index) {
        if (index != 1) {
            this.status = status;
        }

        loadMore = false;

        if (!haveMore) {
            haveMore = true;
            if (msgRefresh != null)
                msgRefresh.setEnableLoadmore(true);
        }


        doTask(0);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    @Override
    public HttpResult doTask(int id, Object... params) throws Exception {
        if (id == 0) {
            page = 1;
            if (loadMore) {
                // The page follows from the rows already shown, at five per page: with 10 rows, 10
                // / 5 + 1 asks for page 3.
                page = waybillInProgressAdapter.getCount() / 5 + 1;
            }
            return HttpService.getYwcAppList(page, status);
        }
        return super.doTask(id, params);
    }

    @Override
    public void taskDone(int id, HttpResult result) {
        // A null result means the request itself failed, so both the refresh and load-more
        // animations are stopped, because either one may be running.
        if (result == null) {
            if (msgRefresh != null) {
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (id == 0) {
                // For task 0, the payload is read as a JSON array of waybill objects.
                JSONArray datas = AppUtil.toJsonArray(result.payload.toString());
                taskDoneData(datas);

            }
        } else if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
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

    /**
     * 处理加载回来的数据
     *
     * @param datas
     */
    private void taskDoneData(JSONArray datas) {
        // A fresh load replaces the adapter data, while a load-more appends each new object to the
        // adapter's existing array and then refreshes the list.
        if (!loadMore) {
            waybillInProgressAdapter.fillNewData(datas);
            msgRefresh.finishRefreshing();
        } else {
            JSONArray existDatas = waybillInProgressAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
                existDatas.put(datas.optJSONObject(i));
            }
            waybillInProgressAdapter.notifyDataSetChanged();
            msgRefresh.finishLoadmore();
        }

        // Turns load-more back on if the previous result had switched it off; haveMore is only
        // recomputed after this.
        if (!haveMore) {
            msgRefresh.setEnableLoadmore(true);
        }

        int count = waybillInProgressAdapter.getCount();

        // More pages may exist only when the row count is a multiple of five and, for an append,
        // the page was not empty. For example, 10 rows after a refresh gives true, 7 rows gives
        // false, and an append with no rows gives false. An empty refresh (0 rows) gives true.
        haveMore = !(count % 5 != 0) && (!loadMore || datas.length() > 0);
        // Passes whether any rows exist, so the list or its empty state is shown.
        showListContent(msgListView, (count > 0));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 13 matches the one used when a row opens WaybillDetails; on RESULT_OK, the
        // list is reloaded from page 1 with load-more on again.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            doTask(0);

        }
    }

    /**
     * 运单列表的Adapter
     */
    private class WaybillInProgressAdapter extends JsonArrayAdapter implements View.OnClickListener {


        public WaybillInProgressAdapter(Activity context) {
            super(context);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                // Row views are recycled, so every field below is set again for each position.
                convertView = mInflater.inflate(R.layout.waybill_in_progress_item, null);
            }

            //初始化Item里面的组件
            TextView prePickupTimeTv = ViewHolder.get(convertView, R.id.task_pre_pickup_time_txt);
            TextView orderIdtv = ViewHolder.get(convertView, R.id.watbill_order_id_tv);
            TextView startCityAddresstv = ViewHolder.get(convertView, R.id.watbill_start_city_address_tv);
            TextView startAddresstv = ViewHolder.get(convertView, R.id.watbill_start_address_tv);
            TextView statusTv = ViewHolder.get(convertView, R.id.waybill_status_tv);
            TextView isHasDiscountTv = ViewHolder.get(convertView, R.id.waybill_status_red_tv);
            TextView endCityAddresstv = ViewHolder.get(convertView, R.id.watbill_end_city_address_tv);
            TextView endAddresstv = ViewHolder.get(convertView, R.id.watbill_end_address_tv);
            TextView truckNumberTv = ViewHolder.get(convertView, R.id.waybill_truck_number_tv);
            TextView goodsTypeTv = ViewHolder.get(convertView, R.id.waybill_goods_type_tv);
            TextView preCostTv = ViewHolder.get(convertView, R.id.waybill_pre_cost_tv);
            TextView assignedTv = ViewHolder.get(convertView, R.id.waybill_assigned_tv);
            TextView btnView = ViewHolder.get(convertView, R.id.waybill_zhuang_pai_tv);
            TextView btnCancel = ViewHolder.get(convertView, R.id.waybill_cancel_tv);
            LinearLayout btnLayout = ViewHolder.get(convertView, R.id.waybill_btn_layout);

            LinearLayout mainLaoyut = ViewHolder.get(convertView, R.id.waybill_in_progress_layout);

            // Both the whole row and the order-number text keep the row's JSON object as their
            // tag, so onClick can read the clicked row's data.
            mainLaoyut.setOnClickListener(this);

            orderIdtv.setOnClickListener(this);


            JSONObject each = (JSONObject) getItem(position);

            mainLaoyut.setTag(each);

            orderIdtv.setTag(each);

            //赋值
            prePickupTimeTv.setText("提货日期：" + DateUtil.formatShowDate4(each.optString("PrePickUpTime")));
            orderIdtv.setText(("运单编号：" + each.optString("LogisticID")));
            startCityAddresstv.setText(formatStartAddress(each, "SCity", "SCaton"));
            startAddresstv.setText(each.optString("SAddress"));
            statusTv.setText(each.optString("OrderStatus"));
            endCityAddresstv.setText(formatStartAddress(each, "DCity", "DCaton"));
            endAddresstv.setText(each.optString("DAddress"));
            truckNumberTv.setText(each.optString("TruckNumber"));
            goodsTypeTv.setText(each.optString("GoodsName"));
            preCostTv.setText(each.optString("PreCost") + "元 / " + each.optString("Unit"));
            // Visibility is reset on each bind: the button bar is always hidden, and the truck
            // number is shown unless its value is blank, so a recycled row does not keep the old
            // state.
            btnLayout.setVisibility(View.GONE);
            truckNumberTv.setVisibility(View.VISIBLE);


            if (StringUtils.isBlank(each.optString("TruckNumber"))) {
                truckNumberTv.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.waybill_in_progress_layout) {
                // The tag is turned into a string and parsed again, and the JSON is passed as the
                // taskData extra with request code 13, so onActivityResult can reload afterwards.
                JSONObject each = AppUtil.toJsonObject(v.getTag().toString());
                open(WaybillDetails.class, 13, "taskData", each.toString());
            } else if (v.getId() == R.id.watbill_order_id_tv) {
                String logisticid = AppUtil.toJsonObject(v.getTag().toString()).optString("LogisticID");

                // Copies only the LogisticID to the system clipboard, then confirms this with a
                // toast.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(logisticid);
                toast("运单编号已复制，快去粘贴吧~");
            }

        }


    }
}
