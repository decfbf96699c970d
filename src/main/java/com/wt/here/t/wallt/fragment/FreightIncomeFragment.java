/*
 * Shows a paged list of incoming account transactions for one company within a date range,
 * together with their total. onCreateViewLazy sets a default range through DateUtil, wires the
 * pull-to-refresh layout and the adapter, and starts task 0. The static fields startTime, eTime
 * and timeTv are shared with the nested calendar dialog, which writes a new range into them; the
 * query button then reruns task 0. doTask derives the page from loadMore and the adapter's row
 * count, and taskDone either replaces or appends rows and recomputes haveMore, which decides
 * whether a later load-more gesture sends a request.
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

public class FreightIncomeFragment extends BaseLazyFragment implements View.OnClickListener {

    private TwinklingRefreshLayout freightIncomeRefresh;
    private ListView freightIncomeListView;
    /**
     * Static so the static nested dialog can write the chosen range into it; onDestroyView clears
     * it, and the dialog checks for null before writing.
     */
    public static TextView timeTv;
    private TextView moneyTv;
    private MyButton queryBtn;

    private FreightIncomeAdapter freightIncomeAdapter;
    private int companyId;
    private int page;
    /**
     * Set before every request; doTask reads it to pick the page and taskDone to choose between
     * replacing and appending rows.
     */
    private boolean loadMore;
    /**
     * Recomputed after each successful response; onLoadMore sends no request while it is false.
     */
    private boolean haveMore;
    /**
     * Static range shared by doTask and the calendar dialog; the dialog's OK button is the only
     * place outside onCreateViewLazy that changes it.
     */
    private static String startTime = "";
    private static String eTime = "";

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.freight_income_list);
        companyId = getIntentInt("companyId");
        timeTv = (TextView) findViewById(R.id.freight_income_time_tv);
        queryBtn = (MyButton) findViewById(R.id.freight_income_query_btn);
        moneyTv = (TextView) findViewById(R.id.freight_income_total_tv);

        startTime = DateUtil.currentTimeCapitalSubsidiary();
        // The end of the default range is whatever DateUtil.getLastMonthDate derives from the
        // start date.
        String nextDate = DateUtil.getLastMonthDate(startTime);
        eTime = nextDate;
        // substring(2) drops the first two characters of each date, giving a shorter label; the
        // same format is used when the dialog updates the range.
        timeTv.setText(startTime.substring(2) + "~" + eTime.substring(2));
        timeTv.setOnClickListener(this);

        queryBtn.setOnClickListener(this);

        freightIncomeRefresh = (TwinklingRefreshLayout) findViewById(R.id.freight_income_refresh);
        freightIncomeListView = (ListView) findViewById(R.id.freight_income_listview);

        ProgressLayout headerView = new ProgressLayout(getActivity());
        LoadingView loadingView = new LoadingView(getActivity());
        freightIncomeRefresh.setHeaderView(headerView);
        freightIncomeRefresh.setBottomView(loadingView);
        freightIncomeRefresh.setOverScrollRefreshShow(false);
        freightIncomeRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Without a network the spinner is stopped at once, otherwise the header would
                // stay in its refreshing state.
                if (!AndroidUtil.netOk(getActivity())) {
                    freightIncomeRefresh.finishRefreshing();
                    ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                    return;
                }
                // A pull-down always resets to page 1 and replaces the rows.
                loadMore = false;
                executeWeb(0, null);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The network toast takes priority over the no-more toast; when there is no more
                // data, load-more is switched off until taskDone turns it back on.
                if (!haveMore || !AndroidUtil.netOk(getActivity())) {
                    freightIncomeRefresh.finishLoadmore();
                    if (!AndroidUtil.netOk(getActivity())) {
                        ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                    } else if (!haveMore) {
                        ToastUtil.centerToast(getActivity(), "没有更多的数据了");
                        freightIncomeRefresh.setEnableLoadmore(false);
                    }
                    return;
                } else {
                    loadMore = true;
                    executeWeb(0, null);
                }
            }
        });

        freightIncomeAdapter = new FreightIncomeAdapter(getActivity());
        freightIncomeListView.setAdapter(freightIncomeAdapter);

        // loadMore still has its default false here, so the first request is for page 1.
        doTask(0);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared static view so an open calendar dialog does not write into a destroyed
        // layout.
        timeTv = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.freight_income_time_tv) {
            new SimpleCalendarDialogFragment().show(getFragmentManager(), "test-simple-calendar");
        } else if (view.getId() == R.id.freight_income_query_btn) {
            // Querying after a new range starts again from page 1 and replaces the list.
            loadMore = false;
            doTask(0);
        }
    }

    /**
     * Collects a start and an end date from alternating taps on one calendar; OK copies them into
     * the outer static range only when both are chosen, otherwise it shows a toast and leaves the
     * range as it was.
     */
    public static class SimpleCalendarDialogFragment extends AppCompatDialogFragment implements OnDateSelectedListener {

        private TextView starTimeTv, endTimeTv;
        private String starTime, endTime;
        /**
         * Even values set the start and odd values the end, so taps one, two and three set start,
         * end, then start again.
         */
        private int index = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_basic, null);
            starTimeTv = (TextView) view.findViewById(R.id.star_time);
            endTimeTv = (TextView) view.findViewById(R.id.end_time);
            MaterialCalendarView widget = (MaterialCalendarView) view.findViewById(R.id.calendarView);
            widget.setOnDateChangedListener(this);

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("时间筛选")
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (starTime == null) {
                                ToastUtil.centerToast(getActivity(), "请选择开始时间");
                            } else if (endTime == null) {
                                ToastUtil.centerToast(getActivity(), "请选择结束时间");
                            } else {
                                startTime = starTime;
                                eTime = endTime;
                                if (timeTv != null) {
                                    timeTv.setText(startTime.substring(2) + "~" + eTime.substring(2));
                                }
                                dialog.dismiss();
                            }
                        }
                    })
                    .create();
            return alertDialog;
        }

        @Override
        public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
            // 依次交替设置开始时间和结束时间
            if (index % 2 == 0) {
                // The month gets +1 so the stored string counts months from 1, given the
                // zero-based month this CalendarDay returns.
                starTime = date.getYear() + "." + (date.getMonth() + 1) + "." + date.getDay();
                starTimeTv.setText("开始时间：" + date.getYear() + "." + (date.getMonth() + 1) + "." + date.getDay());
            } else {
                endTime = date.getYear() + "." + (date.getMonth() + 1) + "." + date.getDay();
                endTimeTv.setText("结束时间：" + date.getYear() + "." + (date.getMonth() + 1) + "." + date.getDay());
            }
            index++;
        }
    }

    @Override
    public HttpResult doTask(int id, Object... tParams) throws Exception {
        if (id == 0) {
            page = 1;
            if (loadMore)
                page = freightIncomeAdapter.getCount() / 5 + 1;
            return HttpService.GetAccountDetails("In", startTime, eTime, companyId, page);
        }
        return super.doTask(id, tParams);
    }

    @Override
    public void taskDone(int id, HttpResult result) {
        // A null result stops both indicators, because the same handler serves refresh and
        // load-more.
        if (result == null) {
            if (freightIncomeRefresh != null) {
                freightIncomeRefresh.finishRefreshing();
                freightIncomeRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (id == 0) {
                JSONObject datas = AppUtil.toJsonObject(result.payload.toString());
                // The total is replaced on every successful response, including load-more pages.
                moneyTv.setText(datas.optString("Money"));
                JSONArray tempDatas = AppUtil.toJsonArray(datas.optString("TranDetails"));
                if (!loadMore) {
                    freightIncomeAdapter.fillNewData(tempDatas);
                    freightIncomeRefresh.finishRefreshing();
                } else {
                    // New rows are appended into the adapter's own array in place, so
                    // notifyDataSetChanged is enough to show them.
                    JSONArray oldDatas = freightIncomeAdapter.getDatas();
                    for (int i = 0; i < tempDatas.length(); i++) {
                        JSONObject data = tempDatas.optJSONObject(i);
                        oldDatas.put(data);
                    }
                    freightIncomeAdapter.notifyDataSetChanged();
                    freightIncomeRefresh.finishLoadmore();
                }
                // Re-enables load-more, which onLoadMore switched off when it last found no more
                // data.
                if (!haveMore)
                    freightIncomeRefresh.setEnableLoadmore(true);

                int count = freightIncomeAdapter.getCount();
                // haveMore is true whenever the row count is a multiple of 5, unless a load-more
                // returned no rows. For example, 7 rows gives false and 10 gives true, so a full
                // last page leads to one more request.
                haveMore = count % 5 == 0 && (!loadMore || tempDatas.length() > 0);
                // Shows or hides the list's content depending on whether any rows exist.
                showListContent(R.id.freight_income_tv, count > 0);
            }
        } else {
            if (freightIncomeRefresh != null) {
                freightIncomeRefresh.finishRefreshing();
                freightIncomeRefresh.finishLoadmore();
            }
            toast(result.returnMsg);
        }
        // Called last, after this fragment has finished with the result; the null-result path
        // returns before reaching it.
        super.taskDone(id, result);
    }

    /**
     * Binds each JSON row to a recycled item view; ViewHolder.get caches the child lookups on the
     * view.
     */
    private class FreightIncomeAdapter extends JsonArrayAdapter {
        public FreightIncomeAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.freight_income_item, null);
            }
            TextView tranTime = ViewHolder.get(convertView,
                    R.id.freight_income_item_tran_time);
            TextView orderId = ViewHolder.get(convertView,
                    R.id.freight_income_item_orderid);
            TextView tranAmount = ViewHolder.get(convertView,
                    R.id.freight_income_item_tran_amount);

            // 将数据填充进UI控件中
            JSONObject each = (JSONObject) getItem(arg0);
            // The date is formatted by DateUtil.formatMonthDay and the amount is passed through
            // getBalance before display.
            tranTime.setText(DateUtil.formatMonthDay(each.optString("TranTime")));
            orderId.setText(each.optString("OrderId"));
            tranAmount.setText(getBalance(each.optString("TranAmount")));
            return convertView;
        }
    }


}
