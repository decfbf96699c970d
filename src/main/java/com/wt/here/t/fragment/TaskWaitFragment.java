/*
 * Shows a paged list of unassigned orders with pull-to-refresh and load-more. Task 0 requests a
 * page computed from how many rows the adapter already holds, and task 1 always requests page 1.
 * taskDone either replaces or appends rows depending on the shared loadMore flag, then recomputes
 * haveMore to gate further paging. Rows open the order detail, and rows with status "已成交" also get
 * a dispatch button. Returns from those screens (codes 100, 101) reset paging, reload and record
 * the code so the next successful load asks the listener to refresh counts with 4.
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
import com.wt.here.t.siji.TaskLT;
import com.wt.here.t.siji.TaskOrderLT;
import com.wt.here.t.user.LoginT;
import com.wt.here.util.BaseLazyFragment;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TaskWaitFragment extends BaseLazyFragment {

    private ListView msgListView;
    private TaskWaitAdapter taskWaitAdapter;
    private TwinklingRefreshLayout msgRefresh;
    /**
     * Recomputed in taskDoneData from the row count; onLoadMore only requests another page while
     * this is true.
     */
    private boolean haveMore;//是否还有更多
    private TaskRefreshCountListener taskRefreshCountListener;
    /**
     * OrderID of the first row, used to notice when the top of the list changes. It is set to "0"
     * when the list comes back empty, so the next non-empty list always counts as a change.
     */
    private String orderId; //订单id
    /**
     * False makes results replace the list and page 1 be requested; true makes doTask ask for the
     * next page and taskDoneData append.
     */
    private boolean loadMore;
    private int page = 0;
    /**
     * Holds 100 or 101 after a return from the detail or dispatch screen until the next successful
     * load, which calls taskRefreshCount(4) once and puts it back to -1.
     */
    private int requestCode = -1;
    /**
     * Order whose dispatch button was tapped last, reused when the request code 1 result arrives.
     */
    private String paiOrderId;

    /**
     * The fragment at index 1 of the fragment manager; its taskWait flag asks this list to reload
     * when it starts.
     */
    private TaskLT taskLT;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.task_wait_fragment);
        msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.task_wait_fragment_refresh);
        msgListView = (ListView) findViewById(R.id.task_wait_fragment_listview);

        ProgressLayout headerView = new ProgressLayout(getActivity());
        LoadingView bottomView = new LoadingView(getActivity());
        msgRefresh.setHeaderView(headerView);
        msgRefresh.setBottomView(bottomView);
        msgRefresh.setOverScrollRefreshShow(false);
        msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Without network the header must be finished here, or the refresh indicator keeps
                // showing.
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
                // Paging needs both a likely further page and a network connection; otherwise the
                // footer is finished at once.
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

        taskWaitAdapter = new TaskWaitAdapter(getActivity());
        msgListView.setAdapter(taskWaitAdapter);

        doTask(0);

        // The flag is cleared because this creation already loads the list.
        taskLT = (TaskLT) getFragmentManager().getFragments().get(1);
        taskLT.setTaskWait(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same index-1 fragment as taskLT, cast to the listener interface; the cast fails if that
        // fragment does not implement it.
        taskRefreshCountListener = (TaskRefreshCountListener) getFragmentManager().getFragments().get(1);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // Only a raised taskWait flag triggers a reload; paging restarts, so load-more is enabled
        // again before the flag is cleared.
        if (taskLT.isTaskWait()) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            taskLT.setTaskWait(false);
            doTask(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        taskRefreshCountListener = null;
    }

    @Override
    public HttpResult doTask(int whichTask, Object... args) throws Exception {
        if (whichTask == 0) {//获取未分配订单
            page = 1;
            if (loadMore) {
                // Ten rows per page are assumed: 20 rows gives page 3. With 13 rows haveMore is
                // already false, so load-more does not reach this line.
                page = (taskWaitAdapter.getCount() / 10) + 1;
            }
            return HttpService.getUnAssignedOrders(page);
        } else if (1 == whichTask) {//获取车船排程成功后刷新列表
            // Always page 1; onActivityResult clears loadMore before this task, so the result
            // replaces the list.
            return HttpService.getUnAssignedOrders(1);
        }
        return super.doTask(whichTask, args);
    }

    @Override
    public void taskDone(int whichTask, HttpResult result) {
        // Either indicator may be active, so both are finished before the error toast.
        if (null == result) {
            if (msgRefresh != null) {
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (whichTask == 0 || 1 == whichTask) {
                JSONArray datas = AppUtil.toJsonArray(result.payload.toString());
                taskDoneData(datas);
                // An empty list leaves no first row to record, so "0" marks it for getView.
                if (taskWaitAdapter.getCount() == 0) orderId = "0";//判断是否是0
                if (101 == requestCode || 100 == requestCode) {
                    requestCode = -1;
                    taskRefreshCountListener.taskRefreshCount(4);//刷新任务数量
                }
            }
        } else {
            // The two messages mean "unauthorized request" and "invalid authorization"; they end
            // the session and open the login screen instead of showing a toast.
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

    private void taskDoneData(JSONArray datas) {
        // A fresh load replaces the data; a load-more appends each returned object to the
        // adapter's existing array and redraws.
        if (!loadMore) {
            taskWaitAdapter.fillNewData(datas);
            msgRefresh.finishRefreshing();
        } else {
            JSONArray originDatas = taskWaitAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
                originDatas.put(datas.optJSONObject(i));
            }
            taskWaitAdapter.notifyDataSetChanged();
            msgRefresh.finishLoadmore();
        }
        // Load-more is re-enabled before haveMore is recomputed; if it turns false, the next pull
        // in onLoadMore disables it again.
        if (!haveMore) {
            msgRefresh.setEnableLoadmore(true);
        }
        int count = taskWaitAdapter.getCount();
        // A refresh with 10 rows gives true; a later load-more with 3 gives 13 rows and false. An
        // empty refresh gives 0 rows and true, and an empty load-more at 20 rows gives false.
        haveMore = count % 10 == 0 && (!loadMore || datas.length() > 0);
        showListContent(msgListView, count > 0);
    }

    private class TaskWaitAdapter extends JsonArrayAdapter implements View.OnClickListener {
        public TaskWaitAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.task_fetch_cell, null);
            }

            TextView fetchTime = (TextView)ViewHolder.get(convertView, R.id.task_time_txt);
            TextView ysAddress = (TextView)ViewHolder.get(convertView, R.id.task_start_address_txt);
            TextView addressTxt = (TextView)ViewHolder.get(convertView, R.id.task_end_address_txt);
            TextView fromAddress = (TextView)ViewHolder.get(convertView, R.id.task_start_address_qu_txt);
            TextView forAddress = (TextView)ViewHolder.get(convertView, R.id.task_end_address_qu_txt);
            TextView cargoType = (TextView)ViewHolder.get(convertView, R.id.task_cargo_type_txt);
            TextView cargoWeight = (TextView)ViewHolder.get(convertView, R.id.task_cargo_weight_txt);
            MyButton paiBtn = (MyButton)ViewHolder.get(convertView, R.id.task_jinxing_btn);
            LinearLayout rightLayout = (LinearLayout)ViewHolder.get(convertView, R.id.task_layout);
            TextView driverTxt = (TextView)ViewHolder.get(convertView, R.id.task_state_txt);
            LinearLayout stateLayout = (LinearLayout)ViewHolder.get(convertView, R.id.task_right_button_layout);
            ImageView rightArrow = (ImageView)ViewHolder.get(convertView, R.id.task_right_arrows_img);
            TextView addressCountTv = (TextView)ViewHolder.get(convertView, R.id.task_address_count_tv);

            JSONObject dto = (JSONObject)getItem(position);

            // When nothing is recorded, the first row's OrderID is only stored. On a later
            // non-paging redraw, a different first order, or a previous empty list, stores it and
            // calls taskRefreshCount(-1).
            if(getCount() > 0 && position == 0 && (StringUtils.isBlank(orderId) && getCount() > 0)) {
                orderId = dto.optString("OrderID");
            } else if (getCount() > 0 && position == 0 && !loadMore && (!orderId.equals(dto.optString("OrderID")) || orderId.equals("0"))) {
                orderId = dto.optString("OrderID");
                taskRefreshCountListener.taskRefreshCount(-1);
            }

            int addressCount = dto.optInt("AddressCount");
            // Orders with several unloading addresses get a badge, e.g. 3 shows "多卸x3".
            if(addressCount > 1) {
                addressCountTv.setVisibility(View.VISIBLE);
                addressCountTv.setText(String.format("多卸x%s", addressCount));
            } else {
                addressCountTv.setVisibility(View.GONE);
            }

            // The pickup time is formatted, any "T" is turned into a space, and "提货" is appended.
            fetchTime.setText(DateUtil.formatShowDate1(dto.optString("PrePickUpTime")).replaceAll("T", " ") + " 提货");
            if(StringUtils.isEmpty(formatShowAddress(dto, "SProvince", "SCity", "SCaton")))
                ysAddress.setText("未知");
            else
                ysAddress.setText(formatShowAddress(dto, "SProvince", "SCity", "SCaton"));
            if(StringUtils.isEmpty(formatShowAddress(dto, "SProvince", "SCity", "SCaton")))
                ysAddress.setText("未知");
            else
                ysAddress.setText(formatShowAddress(dto, "SProvince", "SCity", "SCaton"));
            if(StringUtils.isEmpty(formatShowAddress(dto, "DProvince", "DCity", "DCaton")))
                addressTxt.setText("未知");
            else
                addressTxt.setText(formatShowAddress(dto, "DProvince", "DCity", "DCaton"));
            if(StringUtils.isNotEmpty(formatShowAddress(dto, "SCaton", "SAddress")))
                fromAddress.setText(formatShowAddress(dto, "SCaton", "SAddress"));
            else
                fromAddress.setText("未知");
            if(StringUtils.isNotEmpty(formatShowAddress(dto, "DCaton", "DAddress")))
                forAddress.setText(formatShowAddress(dto, "DCaton", "DAddress"));
            else
                forAddress.setText("未知");
            cargoType.setText(dto.optString("GoodsName"));

            String countStr = dto.optString("Num").replace(" ", "");
            if (StringUtils.isBlank(countStr)) {
                cargoWeight.setText(String.format("0%s", dto.optString("Unit")));
            } else {
                // Spaces are stripped and the digits after the first "." are checked. "5.00" gives
                // 0 and shows "5"; "5.50" gives 50 and shows "5.50". With no "." the whole string
                // is taken, so "5" gives 5. Only digits that are all zeros count as 0.
                if (countStr.substring(countStr.indexOf(".") + 1).matches("0+")) {
                    cargoWeight.setText(String.format("%s%s", dto.optInt("Num"), dto.optString("Unit")));
                } else {
                    cargoWeight.setText(String.format("%s%s", dto.optString("Num"), dto.optString("Unit")));
                }
            }

            // Only orders with status "已成交" show the dispatch button and status text; others show
            // the arrow instead.
            if("已成交".equals(dto.optString("OrderStatus"))) {
                rightArrow.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                // User type 4 gets the ship label ("派船"); every other type gets the vehicle label
                // ("派车").
                if(App.getUserType() == 4)
                    paiBtn.setText("派船");
                else
                    paiBtn.setText("派车");
                // The button carries the whole JSON object and the row carries the OrderID string;
                // onClick casts each tag to exactly these types.
                paiBtn.setTag(dto);
                paiBtn.setOnClickListener(this);
                driverTxt.setText(dto.optString("OrderStatus"));
            } else {
                rightArrow.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.GONE);
            }

            rightLayout.setTag(dto.optString("OrderID"));
            rightLayout.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.task_layout) {
                String orderID = (String)v.getTag();
                // The detail screen is opened with request code 100; onActivityResult reloads only
                // when it returns isRefresh set to true.
                open(TaskOrderLT.class, 100, "taskData", orderID);
            } else if(v.getId() == R.id.task_jinxing_btn) {
                JSONObject dataDto = (JSONObject)v.getTag();
                // The status is checked again before the order is stored and the dispatch screen
                // is opened with codes 1 and 101.
                if("已成交".equals(dataDto.optString("OrderStatus"))) {
                    paiOrderId = dataDto.optString("OrderID");
                    jumpRn("PaiCar", "orderId", paiOrderId, 1, getActivity(), 101);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for code 1 goes on to judgeVersion with the same stored order and code 101.
        if(requestCode == 1) {//派车
            judgeVersion("PaiCar", paiOrderId, getActivity(), 101);
        } else if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            this.requestCode = requestCode;
            doTask(1);
        } else if (requestCode == 100) {
            // Without result data there is no isRefresh extra, so nothing is reloaded.
            if (data == null) return;
            boolean isRefresh = data.getBooleanExtra("isRefresh", false);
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
}
