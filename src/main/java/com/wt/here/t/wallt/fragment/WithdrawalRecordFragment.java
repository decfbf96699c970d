/*
 * Shows a company's withdrawal records in a pull-to-refresh list with a total amount, filtered by
 * a date range. onCreateViewLazy wires the views and starts the first query. Refresh, load-more
 * and the query button all go through doTask(0), which picks the page number, and then through
 * taskDone, which replaces or appends rows and decides whether another page may exist. The
 * loadMore flag, set before each request, tells both methods which mode they are in. The static
 * startTime, eTime and timeTv are shared with the nested calendar dialog, which writes the chosen
 * range into them for the next query.
 */
package com.wt.here.t.wallt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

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
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.util.BaseLazyFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钱包--提现记录
 */
public class WithdrawalRecordFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Read from the host activity's intent extras; it is 0 when the activity has no extras or no
     * such key.
     */
    private int companyId;
    private WithdrawalRecordAdapter withdrawalRecordAdapter;
    private ListView freightIncomeListView;
    private TwinklingRefreshLayout freightIncomeRefresh;
    private TextView moneyTv;
    /**
     * True when the last response may be followed by another page; taskDone recomputes it and
     * onLoadMore checks it before asking for more.
     */
    private boolean haveMore;
    /**
     * Set before each request: false for refresh or query, which replace the list, and true for
     * load-more, which appends. doTask and taskDone both read it.
     */
    private boolean loadMore;
    private int page;
    private MyButton queryBtn;
    /**
     * Static so the nested SimpleCalendarDialogFragment can set the range. Both values are sent as
     * the date filter on every query and keep their values across fragment instances.
     */
    private static String startTime = "";
    private static String eTime = "";


    // 调起日历选择（时间段查询）
    public static TextView timeTv;
    /**
     * Runs when the lazy fragment first builds its view. The default range runs from DateUtil's
     * current-time string to the date that DateUtil.getLastMonthDate derives from it, and the
     * label shows both with their first two characters dropped.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.freight_income_list);
        companyId = getIntentInt("companyId");
        timeTv = (TextView) findViewById(R.id.freight_income_time_tv);
        queryBtn= (MyButton) findViewById(R.id.freight_income_query_btn);
        moneyTv= (TextView) findViewById(R.id.freight_income_total_tv);
        startTime = DateUtil.currentTimeCapitalSubsidiary();
        eTime = DateUtil.getLastMonthDate(startTime);
        timeTv.setText(startTime.substring(2) +"~"+ eTime.substring(2));
        timeTv.setOnClickListener((this));
        queryBtn.setOnClickListener(this);
        this.freightIncomeRefresh = (TwinklingRefreshLayout) findViewById(R.id.freight_income_refresh);
        this.freightIncomeListView = (ListView) findViewById(R.id.freight_income_listview);
        ProgressLayout headerView = new ProgressLayout(getActivity());
        LoadingView loadingView = new LoadingView(getActivity());
        this.freightIncomeRefresh.setHeaderView(headerView);
        this.freightIncomeRefresh.setBottomView(loadingView);
        this.freightIncomeRefresh.setOverScrollRefreshShow(false);
        this.freightIncomeRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refresh checks the network itself so the header animation can still be stopped
                // when offline. executeWeb gets a null progress text here, unlike doTask(0), which
                // passes the default task text.
                if (AndroidUtil.netOk(getActivity())) {
                    loadMore = false;
                    executeWeb(0, null);
                } else {
                    freightIncomeRefresh.finishRefreshing();
                    ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout twinklingRefreshLayout) {
                // Load-more needs both another page and a network. Otherwise the footer is
                // stopped, and when the list is exhausted load-more is switched off until a later
                // response turns it back on.
                if (haveMore && AndroidUtil.netOk(getActivity())) {
                    loadMore = true;
                    executeWeb(0, null);
                } else {
                    freightIncomeRefresh.finishLoadmore();
                    if (!AndroidUtil.netOk(getActivity())) {
                        ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                    } else if (!haveMore) {
                        ToastUtil.centerToast(getActivity(), "没有更多的数据了");
                        freightIncomeRefresh.setEnableLoadmore(false);
                    }
                }
            }
        });
        withdrawalRecordAdapter = new WithdrawalRecordAdapter(getActivity());

        freightIncomeListView.setAdapter(withdrawalRecordAdapter);
        // First query: loadMore is still false, so page 1 is fetched and replaces the list.
        doTask(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static label is cleared when the view goes away, and the calendar dialog checks for
        // null before writing to it.
        timeTv = null;
    }

    @Override
    public void onClick(View v) {
        // Choosing dates in the dialog only stores the range. The list is reloaded only when the
        // query button runs doTask(0) with loadMore reset.
        if (v.getId()== R.id.freight_income_time_tv) {
            SimpleCalendarDialogFragment dialog = new SimpleCalendarDialogFragment();
            dialog.show(getFragmentManager(), "test-simple-calendar-one");
        }else if (v.getId()== R.id.freight_income_query_btn) {
            loadMore = false;
            doTask(0);
        }
    }
    /**
     * Only flag 0 is handled here; it asks HttpService.GetAccountDetails for "Out" rows in the
     * current range. Pages are counted as five rows, so when appending, the next page is rows / 5
     * + 1: with 10 rows loaded it requests page 3. Other flags go to the base class, which returns
     * null.
     */
    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (flag == 0) {
            page = 1;
            if (this.loadMore) {
                page = (withdrawalRecordAdapter.getCount() / 5) + 1;
            }
            return HttpService.GetAccountDetails("Out",startTime,eTime, companyId, page);
        }
        return super.doTask(flag, params);
    }

    /**
     * A null result stops both refresh animations and shows the default HTTP error. A failed
     * result does the same with the server's returnMsg.
     */
    @Override
    public void taskDone(int flag, HttpResult result) {
        if (result == null) {
            if (freightIncomeRefresh != null) {
                freightIncomeRefresh.finishRefreshing();
                freightIncomeRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
            super.taskDone(flag, result);
            return;
        }
        if (result.isSuccess()) {
            if (flag == 0) {
                // The payload is a JSON object with the total in Money and the rows in
                // TranDetails; the rows are read as a string and parsed by AppUtil.toJsonArray.
                JSONObject dataObj = AppUtil.toJsonObject(result.payload.toString());
                moneyTv.setText(dataObj.optString("Money"));
                JSONArray datas = AppUtil.toJsonArray(dataObj.optString("TranDetails"));
                if (!this.loadMore) {
                    withdrawalRecordAdapter.fillNewData(datas);
                    freightIncomeRefresh.finishRefreshing();
                } else {
                    // Appends in place to the adapter's own array and then notifies the list.
                    JSONArray existDatas = withdrawalRecordAdapter.getDatas();
                    for (int i = 0; i < datas.length(); i++) {
                        existDatas.put(datas.optJSONObject(i));
                    }
                    withdrawalRecordAdapter.notifyDataSetChanged();
                    freightIncomeRefresh.finishLoadmore();
                }
                // onLoadMore may have switched load-more off; it is turned back on here, and the
                // recomputed haveMore decides the next attempt.
                if (!haveMore) {
                    freightIncomeRefresh.setEnableLoadmore(true);
                }
                int count = withdrawalRecordAdapter.getCount();
                // A full last page means more may follow: after a refresh, 10 rows give true and 7
                // give false. An append that returned no rows gives false even when the count is
                // still a multiple of five, for example 10 rows plus 0 new.
                haveMore = count % 5 == 0 && (!loadMore || datas.length() > 0);
                // With the int overload, freight_income_tv is set to GONE when rows exist and made
                // visible when the list is empty.
                showListContent(R.id.freight_income_tv, count > 0);
            }
        } else {
            if (freightIncomeRefresh != null) {
                freightIncomeRefresh.finishRefreshing();
                freightIncomeRefresh.finishLoadmore();
            }
            toast(result.returnMsg);
        }
        super.taskDone(flag, result);
    }
    /**
     * Date-range picker: taps on the calendar set the start and end dates in turn, and OK copies
     * both into the outer static range and label.
     */
    public static class SimpleCalendarDialogFragment extends AppCompatDialogFragment
            implements OnDateSelectedListener {

        private TextView starTimeTv;
        private TextView endTimeTv;
        private String starTime;
        private String endTime;
        /**
         * Counts taps. Even values set the start date and odd values the end date, so a third tap
         * replaces the start again.
         */
        private  int index=0;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_basic, null);

            starTimeTv = (TextView) view.findViewById(R.id.star_time);
            endTimeTv = (TextView) view.findViewById(R.id.end_time);
            MaterialCalendarView widget = (MaterialCalendarView) view.findViewById(R.id.calendarView);
            widget.setOnDateChangedListener(this);
            return new AlertDialog.Builder(getActivity())
                    .setTitle("时间筛选")
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both dates must have been picked in this dialog; otherwise a toast
                            // is shown and the stored range stays as it was.
                            if (starTime==null){
                                ToastUtil.centerToast(getActivity(),"请选择开始时间");
                                return;
                            }
                            if (endTime==null){
                                ToastUtil.centerToast(getActivity(),"请选择结束时间");
                                return;
                            }
                            startTime=starTime;
                            eTime=endTime;
                            if (timeTv != null) {
                                // substring(2) drops the first two characters, so a four-digit
                                // year from the calendar shows as two digits.
                                timeTv.setText(starTime.substring(2)+"~"+endTime.substring(2));
                            }
                        }
                    })
                    .create();
        }


        @Override
        public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
            // The month is treated as zero-based, so one is added: getMonth() 2 is written as 3.
            // Neither month nor day is zero-padded.
            if (index%2==0){
                starTime=date.getYear() + "." + (date.getMonth() + 1) + "."+date.getDay();
                starTimeTv.setText("开始时间："+date.getYear() + "." + (date.getMonth() + 1) + "."+date.getDay());
            }else {
                endTime=date.getYear() + "." + (date.getMonth() + 1) + "."+date.getDay();
                endTimeTv.setText("结束时间："+date.getYear() + "." + (date.getMonth() + 1) + "."+date.getDay());
            }
            index++;
        }
    }
    /**
     * Renders each JSON row of the fragment's list: TranTime is passed through
     * DateUtil.formatMonthDay, and TranAmount is cut to two decimals by getBalance.
     */
    private class WithdrawalRecordAdapter extends JsonArrayAdapter {

        public WithdrawalRecordAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the list has no recycled view to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.withdrawal_record_item, null);
            }
            TextView tranTime = ViewHolder.get(convertView, R.id.withdrawal_record_item_tran_time);
            TextView tranAmount = ViewHolder.get(convertView, R.id.withdrawal_record_item_tran_amount);
            JSONObject each = (JSONObject) this.getItem(position);
            tranTime.setText(DateUtil.formatMonthDay(each.optString("TranTime")));
            tranAmount.setText(getBalance(each.optString("TranAmount")));
            return convertView;
        }
    }
}
