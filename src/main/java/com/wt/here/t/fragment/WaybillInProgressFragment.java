/*
 * Shows the user's in-progress waybills in a pull-to-refresh list, loaded five rows per page and
 * filtered by a status string that the host can change. Task 0 loads a page, task 1 checks a
 * waybill in and task 5 cancels one; the two-argument doTask builds the request for each id, and
 * taskDone handles the result by the same id. The adapter's buttons either open a detail screen
 * with a request code or confirm through a dialog, storing the target waybill in shared fields
 * first. Every successful action, or a RESULT_OK return from a screen, reloads from page 1 and
 * turns load-more back on.
 */
package com.wt.here.t.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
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
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.core.JPushHandler;
import com.wt.here.http.HttpResult;
import com.wt.here.t.siji.WaybillDetails;
import com.wt.here.t.siji.WaybillReassignment;
import com.wt.here.t.siji.WaybliiPickUpGoods;
import com.wt.here.t.siji.WaybliiServiceGoods;
import com.wt.here.t.user.LoginT;
import com.wt.here.util.BaseLazyFragment;
import com.wt.here.util.CustomDialog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WaybillInProgressFragment extends BaseLazyFragment {

    private TwinklingRefreshLayout msgRefresh;
    private ListView msgListView;
    private WaybillInProgressAdapter waybillInProgressAdapter;

    /**
     * Page number sent with the list request; recomputed in doTask on every task-0 run from
     * loadMore and the adapter's row count.
     */
    private int page;
    /**
     * True only while a load-more request is pending, so taskDoneData appends instead of
     * replacing; every reload path sets it back to false first.
     */
    private boolean loadMore;
    /**
     * Whether another page may exist, judged from the row count after each load; the reload paths
     * reset it to true so load-more works again after a refresh.
     */
    private boolean haveMore;
    /**
     * Filter sent with each list request; it stays empty until getStatusRefresh sets it.
     */
    private String status = "";

    /**
     * LogisticID of the row whose check-in or cancel button was tapped last; tasks 1 and 5 read
     * it, so it must be set before those tasks run.
     */
    private String logisticid = "";
    /**
     * Reason text typed in the cancel dialog, kept up to date by the dialog's listener and sent
     * with task 5.
     */
    private String cacellMessage = "";


    /**
     * Builds the list and refresh layout, wires pull-down to a fresh load and pull-up to
     * load-more, then starts the first load of page 1.
     */
    @Override
    protected void onCreateViewLazy(Bundle saveInstanceState) {
        super.onCreateViewLazy(saveInstanceState);
        setContentView(R.layout.waybill_in_progress);
        this.msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.task_waybill_in_progress_fragment_refresh);
        this.msgListView = (ListView) findViewById(R.id.task_waybill_in_progress_fragment_listview);
        ProgressLayout headerView = new ProgressLayout(this.getActivity());
        LoadingView loadingView = new LoadingView(this.getActivity());
        this.msgRefresh.setHeaderView(headerView);
        this.msgRefresh.setBottomView(loadingView);
        this.msgRefresh.setOverScrollRefreshShow(false);
        this.msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

                // Without a network the spinner is stopped here at once, since no request will
                // arrive at taskDone to stop it.
                if (AndroidUtil.netOk(getActivity())) {
                    // Clearing loadMore makes doTask ask for page 1 and makes taskDoneData replace
                    // the rows.
                    loadMore = false;
                    executeWeb(0, null);
                } else {
                    msgRefresh.finishRefreshing();
                    ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                }


            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more runs only when the last load suggested a further page and the network
                // is up; in every other case the footer spinner has to be stopped by hand.
                if (haveMore && AndroidUtil.netOk(getActivity())) {
                    loadMore = true;
                    executeWeb(0, null);
                } else {
                    msgRefresh.finishLoadmore();

                    if (!AndroidUtil.netOk(getActivity())) {
                        ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                    } else if (!haveMore) {
                        ToastUtil.centerToast(getActivity(), "没有更多的数据了");
                        // Load-more stays off until a refresh path turns it back on.
                        msgRefresh.setEnableLoadmore(false);
                    }
                }
            }
        });
        this.waybillInProgressAdapter = new WaybillInProgressAdapter(this.getActivity());
        this.msgListView.setAdapter(waybillInProgressAdapter);
        // First load, with the empty status filter and page 1.
        doTask(0);
    }

    /**
     * Switches the status filter and reloads from page 1. The null check covers a call made before
     * onCreateViewLazy has built the refresh layout.
     */
    public void getStatusRefresh(String status) {
        this.status = status;
        this.loadMore = false;
        if (!haveMore) {
            haveMore = true;
            if (msgRefresh != null) {
                msgRefresh.setEnableLoadmore(true);
            }

        }
        doTask(0);
    }


    /**
     * Builds the request for a task id: 0 loads a list page, 1 marks the waybill in logisticid
     * with the status "Presence", 5 cancels it with cacellMessage; other ids go to the base class.
     */
    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        if (0 == taskId) {
            this.page = 1;
            if (this.loadMore) {
                // Pages hold five rows, so the next page follows from the rows already shown, e.g.
                // 10 rows gives 10 / 5 + 1 = 3; a partly filled last page such as 8 rows gives 2
                // again.
                this.page = this.waybillInProgressAdapter.getCount() / 5 + 1;
            }
            return HttpService.getJxzAppList(page, status);
        } else if (1 == taskId) {
            return HttpService.wayBillChangeOrderStatus(logisticid, "Presence");
        } else if (5 == taskId) {
            return HttpService.cncelLogisticOrder(logisticid, cacellMessage);
        }
        return super.doTask(taskId, params);

    }

    /**
     * Handles the result of a task by its id: list data goes to taskDoneData, check-in and cancel
     * show a toast and reload page 1, and failures stop the spinners and show the server message.
     */
    @Override
    public void taskDone(int taskId, HttpResult hr) {
        // A null result means no usable response, so both spinners are stopped here or they would
        // keep turning.
        if (hr == null) {
            toast(AppT.DEFAULT_HTTP_ERROR);
            if (msgRefresh != null) {
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }
            return;
        }
        if (hr.isSuccess()) {
            if (0 == taskId) {
                // The payload is converted through its string form into the JSON array of rows.
                JSONArray datas = AppUtil.toJsonArray(hr.payload.toString());
                taskDoneData(datas);

            } else if (1 == taskId) {
                toast("运单签到成功");
                this.loadMore = false;
                // After a successful check-in the list is reloaded from page 1 so the row shows
                // its new status.
                if (!haveMore) {
                    haveMore = true;
                    msgRefresh.setEnableLoadmore(true);
                }
                doTask(0);
            } else if (5 == taskId) {
                toast("运单取消成功");
                this.loadMore = false;
                if (!haveMore) {
                    haveMore = true;
                    msgRefresh.setEnableLoadmore(true);
                }
                doTask(0);
                // A cancel also calls JPushHandler.handlerWaybillRefresh with fixed arguments, in
                // addition to the local reload.
                JPushHandler.handlerWaybillRefresh(29, 1);
            }

        } else {
            // These two server messages mark a rejected session; they end in a logout and the
            // login screen instead of a toast.
            if (!"未授权的请求".equals(hr.returnMsg) && !"无效的授权".equals(hr.returnMsg)) {
                if (msgRefresh != null) {
                    msgRefresh.finishRefreshing();
                    msgRefresh.finishLoadmore();
                }
                toast(hr.returnMsg);
            } else {
                App.logout();
                open(LoginT.class, true);
            }
        }
    }

    /**
     * Applies one page of rows: a fresh load replaces the data and stops the header spinner, while
     * load-more appends and stops the footer spinner; then it recomputes haveMore and shows or
     * hides the list.
     */
    private void taskDoneData(JSONArray datas) {
        if (!loadMore) {
            this.waybillInProgressAdapter.fillNewData(datas);
            this.msgRefresh.finishRefreshing();
        } else {
            // New rows are appended to the adapter's own array in place, which is why
            // notifyDataSetChanged is needed right after.
            JSONArray existDatas = waybillInProgressAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
                existDatas.put(datas.optJSONObject(i));
            }
            waybillInProgressAdapter.notifyDataSetChanged();
            this.msgRefresh.finishLoadmore();
        }
        // Turns load-more back on, using the haveMore value from before this page.
        if (!this.haveMore)
            msgRefresh.setEnableLoadmore(true);
        int count = this.waybillInProgressAdapter.getCount();
        // A full last page suggests more: 5 rows on a fresh load gives true; loading 3 more gives
        // 8, 8 % 5 != 0, so false; loading 0 more leaves 5, which divides by 5, but the empty page
        // makes it false.
        this.haveMore = count % 5 == 0 && (!loadMore || datas.length() > 0);
        // The list is shown only when at least one row exists; with zero rows the base class gets
        // false.
        showListContent(msgListView, count > 0);
    }

    /**
     * Request codes 10 to 13 match the screens opened from the adapter's buttons; any of them
     * returning RESULT_OK reloads page 1 with load-more turned back on, and other results change
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            doTask(0);

        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            doTask(0);
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            doTask(0);
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            doTask(0);
        }

    }


    /**
     * Binds each waybill JSON object to a row and handles every tap in the row itself; each
     * clickable view carries its row's JSON object as its tag.
     */
    private class WaybillInProgressAdapter extends JsonArrayAdapter implements View.OnClickListener {


        public WaybillInProgressAdapter(Activity context) {
            super(context);
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = mInflater.inflate(R.layout.waybill_in_progress_item, null);
            TextView prePickupTimeTv = ViewHolder.get(view, R.id.task_pre_pickup_time_txt);
            TextView orderIdtv = ViewHolder.get(view, R.id.watbill_order_id_tv);
            TextView startCityAddresstv = ViewHolder.get(view, R.id.watbill_start_city_address_tv);
            TextView startAddresstv = ViewHolder.get(view, R.id.watbill_start_address_tv);
            TextView statusTv = ViewHolder.get(view, R.id.waybill_status_tv);
            TextView statusRedTv = ViewHolder.get(view, R.id.waybill_status_red_tv);
            TextView endCityAddresstv = ViewHolder.get(view, R.id.watbill_end_city_address_tv);
            TextView endAddresstv = ViewHolder.get(view, R.id.watbill_end_address_tv);
            TextView truckNumberTv = ViewHolder.get(view, R.id.waybill_truck_number_tv);
            TextView goodsTypeTv = ViewHolder.get(view, R.id.waybill_goods_type_tv);
            TextView preCostTv = ViewHolder.get(view, R.id.waybill_pre_cost_tv);
            TextView assignedTv = ViewHolder.get(view, R.id.waybill_assigned_tv);
            TextView zhuangPaiTv = ViewHolder.get(view, R.id.waybill_zhuang_pai_tv);
            TextView cancelTv = ViewHolder.get(view, R.id.waybill_cancel_tv);
            TextView updateTv = ViewHolder.get(view, R.id.waybill_update_tv);
            TextView loadingStatusRedTv = ViewHolder.get(view, R.id.waybill_loding_status_red_tv);

            LinearLayout btnLayout = ViewHolder.get(view, R.id.waybill_btn_layout);
            LinearLayout mainLaoyut = ViewHolder.get(view, R.id.waybill_in_progress_layout);
            ImageView priceImg = ViewHolder.get(view, R.id.task_huowu);

            orderIdtv.setOnClickListener(this);
            assignedTv.setOnClickListener(this);
            zhuangPaiTv.setOnClickListener(this);
            cancelTv.setOnClickListener(this);
            mainLaoyut.setOnClickListener(this);
            updateTv.setOnClickListener(this);
            // The JSON object for this position, read with opt methods so missing fields give 0 or
            // an empty string instead of throwing.
            JSONObject each = (JSONObject) this.getItem(i);

            // PriceType 1 gets one icon; any other value, including a missing field read as 0,
            // gets the other.
            if (each.optInt("PriceType") == 1) {
                priceImg.setImageResource(R.drawable.ico_price);
            } else {
                priceImg.setImageResource(R.drawable.ico_bidding);
            }
            // Tags the views that open details or copy the id; the action buttons are tagged only
            // in the branches that use them.
            orderIdtv.setTag(each);
            mainLaoyut.setTag(each);
            updateTv.setTag(each);

            prePickupTimeTv.setText("提货日期：" + DateUtil.formatShowDate4(each.optString("PrePickUpTime")));
            orderIdtv.setText("运单编号：" + each.optString("LogisticID"));
            startCityAddresstv.setText(formatStartAddress(each, "SCity", "SCaton"));
            startAddresstv.setText(each.optString("SAddress"));
            statusTv.setText(each.optString("OrderStatus"));
            endCityAddresstv.setText(formatStartAddress(each, "DCity", "DCaton"));
            endAddresstv.setText(each.optString("DAddress"));
            truckNumberTv.setText(each.optString("TruckNumber"));
            goodsTypeTv.setText(each.optString("GoodsName"));
            preCostTv.setText(each.optString("PreCost") + "元 / " + each.optString("Unit"));
            String orderStatus = each.optString("OrderStatus");
            // Default row: buttons, cancel, status and the action button shown, red labels and
            // extra buttons hidden, truck number in the normal colors.
            btnLayout.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.VISIBLE);
            statusTv.setVisibility(View.VISIBLE);
            assignedTv.setVisibility(View.VISIBLE);
            statusRedTv.setVisibility(View.GONE);
            updateTv.setVisibility(View.GONE);
            zhuangPaiTv.setVisibility(View.GONE);
            loadingStatusRedTv.setVisibility(View.GONE);
            truckNumberTv.setBackgroundResource(R.drawable.waybill_in_progress_status_bg);
            truckNumberTv.setTextColor(0xff2db7f5);
            truckNumberTv.setVisibility(View.VISIBLE);


            // A blank TruckNumber hides its label instead of showing an empty badge.
            if (StringUtils.isBlank(each.optString("TruckNumber"))) {
                truckNumberTv.setVisibility(View.GONE);
            }

            // The status text chooses the buttons: "已成交" shows "派车" and cancel; "待签到", "待提货" and
            // "待送达" set the action button's label, which onClick later routes by the same status
            // text.
            if (orderStatus.equals("已成交")) {
                zhuangPaiTv.setTag(each);
                cancelTv.setTag(each);
                statusTv.setVisibility(View.VISIBLE);
                zhuangPaiTv.setText("派车");
                zhuangPaiTv.setVisibility(View.VISIBLE);
                cancelTv.setVisibility(View.VISIBLE);
                assignedTv.setVisibility(View.GONE);
            } else if (orderStatus.equals("待签到")) {
                assignedTv.setText("签到");
                assignedTv.setTag(each);
                zhuangPaiTv.setTag(each);
                cancelTv.setTag(each);
                zhuangPaiTv.setText("转派");
                zhuangPaiTv.setVisibility(View.VISIBLE);
            } else if (orderStatus.equals("待提货")) {
                assignedTv.setText("提货");
                assignedTv.setTag(each);
                cancelTv.setTag(each);
            } else if (orderStatus.equals("待送达")) {
                assignedTv.setText("送达");
                assignedTv.setTag(each);
                cancelTv.setTag(each);
                cancelTv.setVisibility(View.GONE);
                // A LoadingStatus of 3 swaps the status for a red label, shows the update button
                // and turns the truck badge red; when UnloadingStatus is also 3, the second red
                // label is shown and the text changes, so both labels appear.
                if (each.optInt("LoadingStatus") == 3) {
                    statusTv.setVisibility(View.GONE);
                    statusRedTv.setVisibility(View.VISIBLE);
                    updateTv.setVisibility(View.VISIBLE);
                    statusRedTv.setText("装车驳回");
                    truckNumberTv.setTextColor(0xffFF3B30);
                    truckNumberTv.setBackgroundResource(R.drawable.waybill_in_progress_status_red_bg);

                    if (each.optInt("UnloadingStatus") == 3) {
                        loadingStatusRedTv.setVisibility(View.VISIBLE);
                        statusRedTv.setText("卸车驳回");
                    }
                } else if (each.optInt("UnloadingStatus") == 3) {
                    statusTv.setVisibility(View.GONE);
                    statusRedTv.setVisibility(View.VISIBLE);
                    updateTv.setVisibility(View.VISIBLE);
                    statusRedTv.setText("卸车驳回");
                    truckNumberTv.setTextColor(0xffFF3B30);
                    truckNumberTv.setBackgroundResource(R.drawable.waybill_in_progress_status_red_bg);
                }
            } else if (orderStatus.equals("待签收")) {
                // The button row is hidden by default for this status and shown again only for the
                // rejection cases, with cancel hidden in those cases.
                assignedTv.setVisibility(View.GONE);
                assignedTv.setTag(each);
                cancelTv.setTag(each);
                btnLayout.setVisibility(View.GONE);
                if (each.optInt("LoadingStatus") == 3) {
                    statusTv.setVisibility(View.GONE);
                    statusRedTv.setVisibility(View.VISIBLE);
                    updateTv.setVisibility(View.VISIBLE);
                    btnLayout.setVisibility(View.VISIBLE);
                    cancelTv.setVisibility(View.GONE);
                    statusRedTv.setText("装车驳回");
                    truckNumberTv.setTextColor(0xffFF3B30);
                    truckNumberTv.setBackgroundResource(R.drawable.waybill_in_progress_status_red_bg);

                    if (each.optInt("UnloadingStatus") == 3) {
                        loadingStatusRedTv.setVisibility(View.VISIBLE);
                        statusRedTv.setText("卸车驳回");
                    }
                } else if (each.optInt("UnloadingStatus") == 3) {
                    statusTv.setVisibility(View.GONE);
                    statusRedTv.setVisibility(View.VISIBLE);
                    btnLayout.setVisibility(View.VISIBLE);
                    cancelTv.setVisibility(View.GONE);
                    updateTv.setVisibility(View.VISIBLE);
                    statusRedTv.setText("卸车驳回");
                    truckNumberTv.setTextColor(0xffFF3B30);
                    truckNumberTv.setBackgroundResource(R.drawable.waybill_in_progress_status_red_bg);

                }
            } else if (orderStatus.equals("已取消") || orderStatus.equals("待付款")) {
                // These two statuses keep the default labels but hide the whole button row.
                btnLayout.setVisibility(View.GONE);
            } else {
                // Any other status text hides the buttons, and cancel and the action button as
                // well.
                btnLayout.setVisibility(View.GONE);
                cancelTv.setVisibility(View.GONE);
                assignedTv.setVisibility(View.GONE);
            }

            return view;
        }


        /**
         * Dispatches a tap by view id; each branch reads the row's JSON object from the view's
         * tag, set in getView.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.waybill_assigned_tv) {
                // The tag is turned back into a JSON object through its string form, giving a copy
                // of the row's data to work on.
                JSONObject each = AppUtil.toJsonObject(v.getTag().toString());
                String orderStatus = each.optString("OrderStatus");
                // Stored before the dialog so that task 1 acts on this row once the user confirms.
                logisticid = each.optString("LogisticID");
                if (orderStatus.equals("待签到")) {
                    CustomDialog.Builder cancelAccountBuilder = new CustomDialog.Builder(getContext());
                    cancelAccountBuilder.setMessage("请确认是否到达提货签到点？");
                    cancelAccountBuilder.setPositiveButton("签到",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    doTask(1);
                                }
                            });
                    cancelAccountBuilder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    cancelAccountBuilder.setpositiveButtonTextColor(0xff019804);
                    cancelAccountBuilder.create().show();

                } else if (orderStatus.equals("待提货")) {
                    // Each status opens its own screen with the row as JSON; codes 10, 11 and 13
                    // come back to onActivityResult.
                    open(WaybliiPickUpGoods.class, 10, "data", each.toString());
                } else if (orderStatus.equals("待送达")) {
                    open(WaybliiServiceGoods.class, 11, "data", each.toString());
                } else if (orderStatus.equals("待签收")) {
                    open(WaybillDetails.class, 13, "taskData", each.toString());
                }
            } else if (v.getId() == R.id.waybill_zhuang_pai_tv) {
                // The tag is used as the JSON object directly; only the "已成交" and "待签到" rows show
                // this button.
                JSONObject data = (JSONObject) v.getTag();
                open(WaybillReassignment.class, 12, "reassignment", data.toString());
            } else if (v.getId() == R.id.waybill_cancel_tv) {
                JSONObject each = AppUtil.toJsonObject(v.getTag().toString());
                // Stored before the dialog so that task 5 cancels this row once the user confirms.
                WaybillInProgressFragment.this.logisticid = each.optString("LogisticID");
                CustomDialog.Builder cancelAccountBuilder = new CustomDialog.Builder(getContext());
                cancelAccountBuilder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doTask(5);
                            }
                        });
                cancelAccountBuilder.setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                cancelAccountBuilder.setpositiveButtonTextColor(0xff019804);
                // The listener copies the typed reason into cacellMessage, which task 5 reads when
                // the positive button starts it.
                cancelAccountBuilder.setMessageListener(new CustomDialog.Builder.MessageListener() {
                    @Override
                    public void messsage(String meg) {
                        cacellMessage = meg;

                    }
                });
                cancelAccountBuilder.waybillCancellCreate().show();
            } else if (v.getId() == R.id.waybill_in_progress_layout || v.getId() == R.id.waybill_update_tv) {
                // Both the row body and the update button open the detail screen with request code
                // 13.
                JSONObject each = AppUtil.toJsonObject(v.getTag().toString());
                open(WaybillDetails.class, 13, "taskData", each.toString());
            } else if (v.getId() == R.id.watbill_order_id_tv) {
                JSONObject each = AppUtil.toJsonObject(v.getTag().toString());
                // A local variable that shadows the field, so copying an id does not change the
                // waybill that tasks 1 and 5 act on.
                String logisticid = each.optString("LogisticID");
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(logisticid);
                toast("运单编号已复制，快去粘贴吧~");
            }
        }
    }

}
