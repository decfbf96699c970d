/*
 * Shows the full list of waybill orders in a pull-to-refresh list that treats ten rows as one
 * page, and lets each row open its order or start its next step. Refresh and load-more gestures,
 * start-up, and results from opened screens set the shared loadMore, haveMore and requestCode
 * fields, then call doTask for a list page. taskDone fills or extends the adapter, recomputes
 * haveMore and reports counts to the listener. The fragment at index 1 of the fragment manager is
 * cast both to TaskLT, whose flag triggers a reload on start, and to TaskRefreshCountListener.
 */
package com.wt.here.t.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.wt.here.t.fragment.listener.TaskRefreshCountListener;
import com.wt.here.t.siji.PickUpGoods;
import com.wt.here.t.siji.TaskLT;
import com.wt.here.t.siji.TaskOrderLT;
import com.wt.here.t.siji.TaskQianShouT;
import com.wt.here.t.user.LoginT;
import com.wt.here.util.BaseLazyFragment;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//全部运单
public class TaskAllWaybillFragment extends BaseLazyFragment {
    /**
     * Sibling fragment at index 1 of the fragment manager. Its all-waybill flag is cleared on
     * create and, when set again, makes onFragmentStartLazy reload the first page.
     */
    private TaskLT taskLT;
    private TaskAdapter taskAdapter;
    private TwinklingRefreshLayout msgRefresh;
    private ListView msgListView;
    /**
     * True while the pending list request appends the next page instead of replacing the list.
     * doTask reads it for the page number, and taskDoneData and getView read it as well.
     */
    private boolean loadMore;
    /**
     * Whether another page may exist. It is recomputed after each list load and forced back to
     * true before every full reload, so load-more is switched on again.
     */
    private boolean haveMore;
    private int page;
    /**
     * Request code of the screen that triggered the current reload, or -1 for none. taskDone turns
     * 100/101, 102 and 103 into taskRefreshCount 1, 2 and 3, then resets it.
     */
    private int requestCode = -1;
    /**
     * Kept so that onActivityResult with request code 1 can pass the same id to judgeVersion.
     */
    private String paiOrderId;//派车Id
    /**
     * Order id of the row whose pick-up or delivery screen was opened; doTask 2 and 3 fetch its
     * detail with it.
     */
    private String jumpOrderId;
    private TaskRefreshCountListener taskRefreshCountListener;

    /**
     * OrderID of the first row bound by getView. "0" marks an empty list, so the next non-empty
     * first row counts as new and fires taskRefreshCount(-1).
     */
    private String orderId;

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
                // Without network the header animation is stopped here, because no request will
                // reach taskDone to finish it.
                if (AndroidUtil.netOk(getActivity())) {
                    // A refresh replaces the list, so doTask(0) asks for page 1.
                    loadMore = false;
                    executeWeb(0, null);
                } else {
                    msgRefresh.finishRefreshing();
                    ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more runs only when the last load left haveMore true; doTask then derives
                // the next page from the current row count.
                if (haveMore && AndroidUtil.netOk(getActivity())) {
                    loadMore = true;
                    executeWeb(0, null);
                } else {
                    msgRefresh.finishLoadmore();
                    // The network message takes precedence over the end-of-data message. Only when
                    // the network is fine and no page remains is load-more switched off, until a
                    // reload turns it on again.
                    if (!AndroidUtil.netOk(getActivity())) {
                        ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                    } else if (!haveMore) {
                        ToastUtil.centerToast(getActivity(), "没有更多的数据了");
                        msgRefresh.setEnableLoadmore(false);
                    }
                }

            }
        });

        taskAdapter = new TaskAdapter(getActivity());
        msgListView.setAdapter(taskAdapter);
        // Called with what 0 while loadMore is still false, so page stays 1.
        doTask(0);
        // The fragment at index 1 must be a TaskLT. Clearing its flag here means
        // onFragmentStartLazy reloads only once the flag is set again.
        taskLT = ((TaskLT) getFragmentManager().getFragments().get(1));
        taskLT.setTaskAllWaybill(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same index-1 fragment, this time cast to the count listener; the cast throws
        // ClassCastException if it does not implement TaskRefreshCountListener.
        taskRefreshCountListener = ((TaskRefreshCountListener) getFragmentManager().getFragments().get(1));
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // TaskLT sets this flag to ask for a fresh list. The flag is cleared before the reload,
        // and load-more is re-enabled if an earlier load had ended it.
        if (taskLT.isTaskAllWaybill()) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            taskLT.setTaskAllWaybill(false);
            doTask(0);
        }
    }

    public void setTaskRefreshCountListener(TaskRefreshCountListener taskRefreshCountListener) {
        this.taskRefreshCountListener = taskRefreshCountListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach; taskDone and getView use the listener directly, so they expect the
        // fragment to be attached.
        taskRefreshCountListener = null;
    }

    @Override
    public HttpResult doTask(int what, Object... objects) throws Exception {
        if (what == 0) {//获取任务列表
            page = 1;
            if (loadMore) {
                // Pages are taken as ten rows: with 20 rows loaded, 20 / 10 + 1 asks for page 3.
                // With 25 rows the count is not a multiple of ten, so haveMore is false and
                // load-more does not get here.
                page = taskAdapter.getCount() / 10 + 1;
            }
            return HttpService.get(page);
        } else if (1 == what) {
            // Always page 1, whatever loadMore says; onActivityResult uses it to reload after
            // another screen returns.
            return HttpService.get(1);
        } else if (2 == what) {
            //获取提货订单详情
            return HttpService.getDetail(jumpOrderId);
        } else if (3 == what) {
            //获取签收订单详情
            return HttpService.getDetail(jumpOrderId);
        }
        // Any other code is passed to the base class.
        return super.doTask(what, objects);
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // With no result both animations are stopped, since either a refresh or a load-more may be
        // pending.
        if (result == null) {
            if (msgRefresh != null) {
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (what == 0 || 1 == what) {
                // What 0 and 1 both carry a JSON array of orders as their payload.
                JSONArray datas = AppUtil.toJsonArray(result.payload.toString());
                taskDoneData(datas);
                // Marking an empty list with "0" makes getView treat the next first row as a new
                // order.
                if (taskAdapter.getCount() == 0) {//空数据设置默认标识
                    orderId = "0";
                }
                // onActivityResult set requestCode before the reload. The count refresh is sent
                // only after the new list is in place, and the reset stops later plain refreshes
                // from repeating it.
                if (101 == requestCode || 100 == requestCode) {
                    //派车或详情返回
                    requestCode = -1;
                    taskRefreshCountListener.taskRefreshCount(1);
                } else if (102 == requestCode) {
                    //提货返回
                    requestCode = -1;
                    taskRefreshCountListener.taskRefreshCount(2);
                } else if (103 == requestCode) {
                    //签收返回
                    requestCode = -1;
                    taskRefreshCountListener.taskRefreshCount(3);
                }
            } else if (2 == what) {
                // Fetched details open the same screens as the row buttons, with the same request
                // codes 102 and 103 and the same "data" extra.
                open(PickUpGoods.class, 102, "data", result.payload.toString());
            } else if (3 == what) {
                open(TaskQianShouT.class, 103, "data", result.payload.toString());
            }
        } else if ("未授权的请求".equals(result.returnMsg)
                || "无效的授权".equals(result.returnMsg)) {
            // These two server messages mean the authorisation was rejected, so the user is logged
            // out and the login screen is opened.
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

    private void taskDoneData(JSONArray datas) {
        // A refresh replaces the adapter data. A load-more appends each new object to the
        // adapter's existing array in place and then notifies the list.
        if (!loadMore) {
            taskAdapter.fillNewData(datas);
            msgRefresh.finishRefreshing();
        } else {
            JSONArray existDatas = taskAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
                existDatas.put(datas.optJSONObject(i));
            }
            taskAdapter.notifyDataSetChanged();
            msgRefresh.finishLoadmore();
        }

        // This uses haveMore from before the load: if load-more had been switched off, it is
        // turned back on before haveMore is recomputed.
        if (!haveMore) {
            msgRefresh.setEnableLoadmore(true);
        }
        int count = taskAdapter.getCount();
        // More pages are assumed only when the row count is a multiple of ten and, for a
        // load-more, the page was not empty. A refresh of 10 rows gives true; a load-more adding 0
        // to 10 rows gives false; adding 5 gives 15 rows and false; an empty refresh gives 0 rows
        // and true.
        haveMore = count % 10 == 0 && (!loadMore || datas.length() > 0);
        showListContent(msgListView, count > 0);
    }

    /**
     * 任务Adapter
     */
    private class TaskAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public TaskAdapter(Activity context) {
            super(context);
        }

        /**
         * Binds one order row: it inflates a cell only when none is recycled and reads sub-views
         * through ViewHolder. It then tracks the first row's OrderID, fills addresses, cargo and
         * quantity, and picks the action button and status text from OrderStatus.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.task_fetch_cell_all_orders, null);
            }
            TextView timeTxt = ViewHolder.get(view, R.id.task_time_txt);
            TextView startAddressTxt = ViewHolder.get(view, R.id.task_start_address_txt);
            TextView endAddressTxt = ViewHolder.get(view, R.id.task_end_address_txt);
            TextView startAddressQuText = ViewHolder.get(view, R.id.task_start_address_qu_txt);
            TextView endAddressQuText = ViewHolder.get(view, R.id.task_end_address_qu_txt);
            TextView cargoTypeTxt = ViewHolder.get(view, R.id.task_cargo_type_txt);
            TextView cargoWeightTxt = ViewHolder.get(view, R.id.task_cargo_weight_txt);
            MyButton mybtnJinxingBtn = ViewHolder.get(view, R.id.task_jinxing_btn);
            LinearLayout taskLayout = ViewHolder.get(view, R.id.task_layout);
            TextView stateTxt = ViewHolder.get(view, R.id.task_state_txt);
            LinearLayout leftLayout = ViewHolder.get(view, R.id.task_right_button_layout);
            ImageView arrowsImg = ViewHolder.get(view, R.id.task_right_arrows_img);
            TextView addressCountTv = ViewHolder.get(view, R.id.task_address_count_tv);
            JSONObject each = (JSONObject) getItem(i);

            // Only row 0 is checked. The first time, while orderId is blank, the id is stored
            // without a callback. Later, outside a load-more, a different top OrderID or the "0"
            // marker updates it and calls taskRefreshCount(-1), so scrolling back to an unchanged
            // top row fires nothing.
            if (getCount() > 0 && i == 0 && StringUtils.isBlank(orderId)) {
                //默认第一条记录标识位
                orderId = each.optString("OrderID");
            } else {
                if (getCount() > 0 && i == 0 && !loadMore
                        && (!orderId.equals(each.optString("OrderID")) || orderId.equals("0"))) {
                    //记录第一条记录标识位
                    orderId = each.optString("OrderID");
                    taskRefreshCountListener.taskRefreshCount(-1);
                }
            }
            int addressCount = each.optInt("AddressCount");
            // The multi-unload badge shows only for more than one address; for example, 3 gives
            // "多卸x3".
            if (addressCount > 1) {
                addressCountTv.setVisibility(View.VISIBLE);
                addressCountTv.setText(String.format("多卸x%s", addressCount));
            } else {
                addressCountTv.setVisibility(View.GONE);
            }
            //时间
            timeTxt.setText(DateUtil.formatShowDate1(each.optString("PrePickUpTime")).
                    replaceAll("T", " ") + " " + "提货");
            //出发地省市县
            if (StringUtils.isEmpty(formatShowAddress(each, "SProvince", "SCity", "SCaton"))) {
                // formatShowAddress joins the named fields; an empty result shows "未知" instead.
                startAddressTxt.setText("未知");
            } else {
                startAddressTxt.setText(formatShowAddress(each, "SProvince", "SCity", "SCaton"));
            }
            if (StringUtils.isEmpty(formatShowAddress(each, "DProvince", "DCity", "DCaton"))) {
                endAddressTxt.setText("未知");
            } else {
                endAddressTxt.setText(formatShowAddress(each, "DProvince", "DCity", "DCaton"));
            }
            // The second line pairs the county field with the street address and falls back to
            // "未知" in the same way.
            if (StringUtils.isNotEmpty(formatShowAddress(each, "SCaton", "SAddress"))) {
                startAddressQuText.setText(formatShowAddress(each, "SCaton", "SAddress"));
            } else {
                startAddressQuText.setText("未知");
            }
            if (StringUtils.isNotEmpty(formatShowAddress(each, "DCaton", "DAddress"))) {
                endAddressQuText.setText(formatShowAddress(each, "DCaton", "DAddress"));
            } else {
                endAddressQuText.setText("未知");
            }
            //货物类型
            cargoTypeTxt.setText(each.optString("GoodsName"));
            //货物数量
            String num = each.optString("Num").replace(" ", "");
            // A blank or space-only Num shows as zero followed by the unit.
            if (StringUtils.isBlank(num)) {
                cargoWeightTxt.setText(String.format("0%s", each.optString("Unit")));
            } else {
                // Spaces are stripped first. The part after the dot is checked: "12.00" is all zeros
                // and shows as the integer 12, "12.5" keeps its text. With no dot indexOf is -1 and
                // the whole value is checked, so "0" shows via optInt.
                if (num.substring(num.indexOf(".") + 1).matches("0+")) {
                    cargoWeightTxt.setText(String.format("%s%s", each.optInt("Num"), each.optString("Unit")));
                } else {
                    cargoWeightTxt.setText(String.format("%s%s", each.optString("Num"), each.optString("Unit")));
                }
            }

            // 已成交, 已派车 and 已提货 show the action button, tagged with the whole row object for
            // onClick. 已送达 and 已签收 show the arrow and hide the button area.
            if ("已成交".equals(each.optString("OrderStatus"))) {
                arrowsImg.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                // User type 4 gets "派船" on the dispatch button; every other user type gets "派车".
                if (App.getUserType() == 4) {
                    mybtnJinxingBtn.setText("派船");
                } else {
                    mybtnJinxingBtn.setText("派车");
                }
                mybtnJinxingBtn.setTag(each);
                mybtnJinxingBtn.setOnClickListener(this);
            } else if ("已派车".equals(each.optString("OrderStatus"))) {
                arrowsImg.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                mybtnJinxingBtn.setText("提货");
                mybtnJinxingBtn.setTag(each);
                mybtnJinxingBtn.setOnClickListener(this);
            } else if ("已提货".equals(each.optString("OrderStatus"))) {
                arrowsImg.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                mybtnJinxingBtn.setText("送达");
                mybtnJinxingBtn.setTag(each);
                mybtnJinxingBtn.setOnClickListener(this);
            } else if ("已送达".equals(each.optString("OrderStatus"))) {
                stateTxt.setText(each.optString("OrderStatus"));
                arrowsImg.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
            } else if ("已签收".equals(each.optString("OrderStatus"))) {
                stateTxt.setText(each.optString("OrderStatus"));
                arrowsImg.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
            }
            // The status label is set last from OrderStatus, replacing any text set above. For
            // user type 4, "已派车" is shown as "已派船".
            String rightOrderStatus = each.optString("OrderStatus");
            if (App.getUserType() == 4) {
                if (rightOrderStatus.equals("已派车")) {
                    rightOrderStatus = "已派船";
                }
            }
            stateTxt.setText(rightOrderStatus);
            // The row click carries only the OrderID, while the button carries the full JSON
            // object.
            taskLayout.setTag(each.optString("OrderID"));
            taskLayout.setOnClickListener(this);
            return view;
        }

        /**
         * Row clicks open the order detail with request 100. Button clicks branch on the row's
         * OrderStatus, storing the order id for onActivityResult or doTask before opening the next
         * screen.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.task_layout) {
                String orderId = (String) view.getTag();
                open(TaskOrderLT.class, 100, "taskData", orderId);
            } else if (view.getId() == R.id.task_jinxing_btn) {
                JSONObject data = (JSONObject) view.getTag();
                JSONArray allJson = data.optJSONArray("ExtInfos");
                if ("已成交".equals(data.optString("OrderStatus"))) {
                    //派车
                    paiOrderId = data.optString("OrderID");
                    // The dispatch screen opens through jumpRn with request code 101, and also
                    // passes 1. A result with request code 1 sends the stored paiOrderId to
                    // judgeVersion.
                    jumpRn("PaiCar", "orderId", paiOrderId, 1,
                            getActivity(), 101);
                } else if ("已派车".equals(data.optString("OrderStatus"))) {
                    //提货
                    jumpOrderId = data.optString("OrderID");
                    // The pick-up and delivery screens receive the row JSON as the "data" extra,
                    // the same key taskDone uses for fetched details.
                    open(PickUpGoods.class, 102, "data", data.toString());
                } else if ("已提货".equals(data.optString("OrderStatus"))) {
                    jumpOrderId = data.optString("OrderID");
                    open(TaskQianShouT.class, 103, "data", data.toString());
                }
            }
        }
    }

    /**
     * Each handled return leads to a first-page reload: loadMore is cleared, load-more is
     * re-enabled if it had ended, and requestCode is stored so that taskDone can pick the count
     * refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the value given to jumpRn above; its resultCode is not checked.
        if (requestCode == 1) {
            judgeVersion("PaiCar", paiOrderId, getActivity(), 101);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            this.requestCode = requestCode;
            doTask(1);
        } else if (requestCode == 102 || requestCode == 103) {
            //提货或签收返回
            if (data == null) {
                return;
            }
            String page = data.getStringExtra("page");
            if (StringUtils.isNotBlank(page)) {
                loadMore = false;
                if (!haveMore) {
                    haveMore = true;
                    msgRefresh.setEnableLoadmore(true);
                }
                this.requestCode = requestCode;
                doTask(1);
            }
        } else if (requestCode == 100 && resultCode == 200) {
            if (data == null) {
                return;
            }
            boolean refresh = data.getBooleanExtra("isRefresh", false);
            if (refresh) {
                loadMore = false;
                if (!haveMore) {
                    haveMore = true;
                    msgRefresh.setEnableLoadmore(true);
                }
                this.requestCode = requestCode;
                doTask(0);
            }
        }
    }
}
