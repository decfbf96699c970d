/*
 * Shows a pull-to-refresh, paged list of orders whose rows offer pick-up and delivery actions, and
 * sends the user to pick-up, delivery or order-detail screens. Task 0 loads a ten-row page from
 * HttpService.get. taskDone parses the payload, and taskDoneData replaces or appends the adapter's
 * rows and recomputes haveMore. Screens opened with codes 100, 102 or 103 return through
 * onActivityResult, which resets paging and reloads page 1. The stored requestCode then tells
 * taskDone which count to report. The fragment at index 1 of the fragment manager serves as both
 * the TaskLT, whose task-way flag triggers a reload on start, and the count listener.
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

public class TaskWayFragment extends BaseLazyFragment {

    private TaskWayAdapter taskWayAdapter;
    private TwinklingRefreshLayout msgRefresh;
    private ListView msgListView;

    /**
     * haveMore is true while another page may exist. loadMore says whether the current request
     * appends rows (true) or replaces them (false). page holds the one-based page last requested.
     */
    private boolean haveMore;
    private int page;
    private boolean loadMore;

    /**
     * Order id used by tasks 2 and 3 to request order detail.
     */
    private String jumpOrderId;

    private TaskLT taskLT;
    private TaskRefreshCountListener taskRefreshCountListener;


    /**
     * Code of the screen whose result caused the current reload, or -1. taskDone reads it once and
     * resets it, so only that reload reports a count.
     */
    private int requestCode = -1;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.task_all_waybill_fragment);
        msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.task_waybill_fragment_refresh);
        msgListView = (ListView) findViewById(R.id.task_waybill_fragment_listview);


        ProgressLayout header = new ProgressLayout(getActivity());
        LoadingView loadingView = new LoadingView(getActivity());
        msgRefresh.setHeaderView(header);
        msgRefresh.setBottomView(loadingView);
        msgRefresh.setOverScrollRefreshShow(false);
        msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-down replaces the list with page 1 through task 0. Without a network, the
                // spinner is stopped at once so it does not keep spinning.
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
                // Loads more only after a full last page. When nothing more exists, load-more is
                // switched off until onFragmentStartLazy, onActivityResult or taskDoneData turns
                // it back on.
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


        taskWayAdapter = new TaskWayAdapter(getActivity());
        msgListView.setAdapter(taskWayAdapter);

        // First load: loadMore starts false, so doTask asks for page 1.
        doTask(0);

        // The second fragment in the manager must be a TaskLT, or the cast throws. Clearing its
        // task-way flag here means onFragmentStartLazy reloads only after TaskLT sets the flag
        // again.
        taskLT = (TaskLT) getFragmentManager().getFragments().get(1);
        taskLT.setTaskWay(false);
    }

    /**
     * Takes the same index-1 fragment as the count listener that taskDone notifies. onDetach
     * clears it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 1:TaskLT
        taskRefreshCountListener = (TaskRefreshCountListener) getFragmentManager().getFragments().get(1);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // 有过操作且不是初次进入再刷新
        if (taskLT.isTaskWay()) {
            // Reached only when TaskLT has flagged a change, and uses the taskLT set in
            // onCreateViewLazy. Paging is reset to page 1 and load-more is re-enabled. The flag is
            // cleared so the next start does not reload again.
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            taskLT.setTaskWay(false);
            doTask(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        taskRefreshCountListener = null;
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        if (taskId == 0) {
            page = 1;
            if (loadMore) {
                // The next page follows from the rows already shown, at ten per page. 20 rows give
                // page 20/10+1 = 3, and 25 rows also give 3.
                page = taskWayAdapter.getCount() / 10 + 1;
            }
            return HttpService.get(page, false);
        } else if (1 == taskId) { // 页面跳转
            // Task 1 always reloads page 1, whatever loadMore holds.
            return HttpService.get(1, false);
        } else if (2 == taskId) { // 跳转到提货
            return HttpService.getDetail(jumpOrderId);
        } else if (3 == taskId) { // 跳转到签收
            return HttpService.getDetail(jumpOrderId);
        }
        // Any other task id is handled by the base fragment.
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result gives no way to tell a refresh from a load-more, so both spinners are
        // stopped.
        if (result == null) {
            if (msgRefresh != null) {
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (0 == taskId || 1 == taskId) {
                JSONArray datas = AppUtil.toJsonArray(result.payload.toString());
                taskDoneData(datas);

                // After a reload triggered by a returning screen, the listener is told once: 0
                // after pick-up (102), or 5 after delivery (103) or detail (100). Resetting to -1
                // keeps later pull refreshes from reporting.
                if(102 == requestCode){
                    requestCode = -1;
                    taskRefreshCountListener.taskRefreshCount(0);

                }else if(103 == requestCode || 100 == requestCode){
                    requestCode = -1;
                    taskRefreshCountListener.taskRefreshCount(5);

                }

            } else if (2 == taskId) {
                // The detail payload is passed as a JSON string under "data". The pick-up or
                // delivery screen later answers with the same request code.
                open(PickUpGoods.class, 102, "data", result.payload.toString());
            } else if (3 == taskId) {
                open(TaskQianShouT.class, 103, "data", result.payload.toString());
            }
        } else {
            // Either of these two server messages ends the session. The user is logged out and
            // sent to the login screen instead of seeing a toast.
            if("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)){
                App.logout(); //退出登录
                open(LoginT.class, true); //进入登录页面

            }else{
                if (msgRefresh != null) {
                    msgRefresh.finishRefreshing();
                    msgRefresh.finishLoadmore();
                }
                toast(result.returnMsg);
            }
        }
    }

    private void taskDoneData(JSONArray datas) {
        // A reload replaces every row. A load-more appends each new object to the adapter's data
        // array and then redraws the list.
        if (!loadMore) {
            taskWayAdapter.fillNewData(datas);
            msgRefresh.finishRefreshing();
        } else {
            JSONArray array = taskWayAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
                array.put(datas.optJSONObject(i));
            }
            taskWayAdapter.notifyDataSetChanged();
            msgRefresh.finishLoadmore();
        }
        // onLoadMore may have switched load-more off. It is turned back on here before haveMore is
        // recomputed.
        if (!haveMore) {
            msgRefresh.setEnableLoadmore(true);
        }
        int count = taskWayAdapter.getCount();
        // The total must be a multiple of ten, and a load-more must have returned rows. 10 rows
        // after a refresh give true, and 7 give false. An empty load-more after 20 rows gives
        // false although 20 % 10 == 0. An empty refresh gives 0 % 10 == 0, so true.
        haveMore = count % 10 == 0 && (!loadMore || datas.length() > 0);
        // showListContent gets whether at least one row exists.
        showListContent(msgListView, count > 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pick-up (102) and delivery (103) results carry a "page" extra. Any non-blank value
        // triggers a page-1 reload through task 1, and the code is kept for taskDone. A null
        // Intent ends here with no reload.
        if (requestCode == 102 || requestCode == 103) {
            if (data == null) {
                return;
            }
            String isPortRefresh = data.getStringExtra("page");
            if (StringUtils.isNotBlank(isPortRefresh)) {
                loadMore = false;
                if (!haveMore) {
                    haveMore = true;
                    msgRefresh.setEnableLoadmore(true);
                }
                this.requestCode = requestCode;
                doTask(1); //提货或签收成功刷新列表

            }
        } else if (requestCode == 100) {
            // The detail screen (100) asks for a reload with the boolean "isRefresh". Because
            // loadMore is cleared, task 0 asks for page 1.
            if (data == null) {
                return;
            }
            boolean isRefresh = data.getBooleanExtra("isRefresh", false); //是否刷新
            if (isRefresh) {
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

    /**
     * Renders each order JSON object as a row. It is its own click listener: the row body's tag
     * carries the order id, and the action button's tag carries the whole object.
     */
    private class TaskWayAdapter extends JsonArrayAdapter implements
            View.OnClickListener {

        public TaskWayAdapter(Activity act) {
            super(act);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a row view is inflated only when none is passed in.
            // ViewHolder.get looks up each child view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.task_fetch_cell_success, null);
            }

            // 时间
            TextView timeTxt = ViewHolder.get(convertView, R.id.task_time_txt);
            // 起始地址
            TextView startAddressTxt = ViewHolder.get(convertView, R.id.task_start_address_txt);
            // 结束地址
            TextView endAddressTxt = ViewHolder.get(convertView, R.id.task_end_address_txt);
            // 起始地址明细
            TextView startAddressQuText = ViewHolder.get(convertView, R.id.task_start_address_qu_txt);
            // 结束地址明细
            TextView endAddressQuText = ViewHolder.get(convertView, R.id.task_end_address_qu_txt);
            // 货物类型
            TextView cargoTypeTxt = ViewHolder.get(convertView, R.id.task_cargo_type_txt);
            // 货物重量
            TextView cargoWeightTxt = ViewHolder.get(convertView, R.id.task_cargo_weight_txt);
            //进行中
            MyButton jinXingBtn = ViewHolder.get(convertView, R.id.task_jinxing_btn);
            LinearLayout taskLayout = ViewHolder.get(convertView, R.id.task_layout);
            TextView stateTxt = ViewHolder.get(convertView, R.id.task_state_txt);

            LinearLayout rightLayout = ViewHolder.get(convertView, R.id.task_right_button_layout);
            ImageView arrowsImg = ViewHolder.get(convertView, R.id.task_right_arrows_img);

            // 多卸点数量
            TextView addressCountTv = ViewHolder.get(convertView, R.id.task_address_count_tv);


            JSONObject each = (JSONObject) getItem(position);

            // The badge appears only for more than one unloading address, so AddressCount 3 shows
            // 多卸x3. A missing value reads as 0 and hides the badge.
            int addressCount = each.optInt("AddressCount");
            if(addressCount > 1){
                addressCountTv.setVisibility(View.VISIBLE);
                addressCountTv.setText(String.format("多卸x%s",addressCount));

            }else{
                addressCountTv.setVisibility(View.GONE);
            }

            // Every 'T' left in the formatted pre-pick-up time becomes a space, and " 提货" is
            // appended.
            timeTxt.setText(DateUtil.formatShowDate1(each.optString("PrePickUpTime"))
                    .replaceAll("T", " ")
                    + " 提货");

            // formatShowAddress is called again to fill the text. An empty province/city/district
            // result shows 未知.
            if (StringUtils.isEmpty(formatShowAddress(each, "SProvince",
                    "SCity", "SCaton"))) {
                startAddressTxt.setText("未知");
            } else {
                startAddressTxt.setText(formatShowAddress(each, "SProvince",
                        "SCity", "SCaton"));
            }

            if (StringUtils.isEmpty(formatShowAddress(each, "DProvince",
                    "DCity", "DCaton"))) {
                endAddressTxt.setText("未知");
            } else {
                endAddressTxt.setText(formatShowAddress(each, "DProvince",
                        "DCity", "DCaton"));
            }

            // The detail lines join district and street address, with the same 未知 fallback.
            if (StringUtils.isNotEmpty(formatShowAddress(each, "SCaton",
                    "SAddress"))) {
                startAddressQuText.setText(formatShowAddress(each, "SCaton",
                        "SAddress"));
            } else {
                startAddressQuText.setText("未知");
            }

            if (StringUtils.isNotEmpty(formatShowAddress(each, "DCaton",
                    "DAddress"))) {
                endAddressQuText.setText(formatShowAddress(each, "DCaton",
                        "DAddress"));
            } else {
                endAddressQuText.setText("未知");
            }

            cargoTypeTxt.setText(each.optString("GoodsName"));

            // If the part after the '.' is all zeros, the number is shown as an integer: "12.00"
            // shows "12", while "12.5" stays as sent. With no '.', the whole string is checked, so
            // "0" shows 0.
            String num = each.optString("Num").replace(" ","");
            if(StringUtils.isBlank(num)){
                // A blank Num shows 0 followed by the unit.
                cargoWeightTxt.setText(String.format("0%s",each.optString("Unit")));
            }else{
                if(num.substring(num.indexOf(".") + 1).matches("0+")){
                    cargoWeightTxt.setText(String.format("%s%s", each.optInt("Num"), each.optString("Unit")));
                }else{
                    cargoWeightTxt.setText(String.format("%s%s", each.optString("Num"), each.optString("Unit")));
                }
            }
            boolean isDriver = false; //是否司机
            boolean isVendor = false; //是否车主
            // ExtInfos is a list of Name/Value pairs. A missing array leaves both flags false, and
            // if a name repeats, the last value wins.
            JSONArray arr = each.optJSONArray("ExtInfos");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if ("IsDriver".equals(obj.optString("Name")))
                    isDriver = obj.optBoolean("Value");
                if ("IsVendor".equals(obj.optString("Name")))
                    isVendor = obj.optBoolean("Value");
            }
            // This condition reduces to isDriver. Drivers get the action button for 已派车 (提货) and
            // 已提货 (送达). Vendors who are not drivers get only the arrow.
            if ((isVendor && isDriver) || (!isVendor && isDriver)) {
                if ("已派车".equals(each.optString("OrderStatus"))) {
                    arrowsImg.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.VISIBLE);
                    jinXingBtn.setText("提货");
                    jinXingBtn.setTag(each);
                    jinXingBtn.setOnClickListener(this);
                } else if ("已提货".equals(each.optString("OrderStatus"))) {
                    arrowsImg.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.VISIBLE);
                    jinXingBtn.setText("送达");
                    jinXingBtn.setTag(each);
                    jinXingBtn.setOnClickListener(this);
                }
            } else if (isVendor && !isDriver) {
                if ("已派车".equals(each.optString("OrderStatus"))) {
                    arrowsImg.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.GONE);
                } else if ("已提货".equals(each.optString("OrderStatus"))) {
                    arrowsImg.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.GONE);
                }
            }

            // Runs for every row after the role checks and sets the button again for these two
            // statuses. For these statuses the button therefore shows regardless of role.
            if ("已派车".equals(each.optString("OrderStatus"))) {
                arrowsImg.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);
                jinXingBtn.setText("提货");
                jinXingBtn.setTag(each);
                jinXingBtn.setOnClickListener(this);
            } else if ("已提货".equals(each.optString("OrderStatus"))) {
                arrowsImg.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);
                jinXingBtn.setText("送达");
                jinXingBtn.setTag(each);
                jinXingBtn.setOnClickListener(this);
            }

            String rightOrderStatus = each.optString("OrderStatus");
            // For user type 4, 已派车 is displayed as 已派船. The JSON object is not changed, so onClick
            // still compares the original status.
            if(App.getUserType() == 4 && rightOrderStatus.equals("已派车")){
                rightOrderStatus = "已派船";

            }

            stateTxt.setText(rightOrderStatus);

            // The order id in the tag is what onClick passes to the detail screen.
            taskLayout.setTag(each.optString("OrderID"));
            taskLayout.setOnClickListener(this);

            return convertView;

        }

        @Override
        public void onClick(View v) {
            // The row body opens order detail with code 100. The button opens the screen for its
            // status with 102 or 103, so onActivityResult knows which extra to read.
            if (v.getId() == R.id.task_layout) {
                String orderId = (String) v.getTag();
                open(TaskOrderLT.class, 100, "taskData", orderId);
            } else if (v.getId() == R.id.task_jinxing_btn) {
                JSONObject data = (JSONObject) v.getTag();
                if ("已派车".equals(data.optString("OrderStatus"))) {
                    open(PickUpGoods.class,102, "data", data.toString()); // 进入提货页面
                } else if ("已提货".equals(data.optString("OrderStatus"))) {
                    open(TaskQianShouT.class,103, "data", data.toString()); // 进入送达页面
                }
            }
        }
    }
}
