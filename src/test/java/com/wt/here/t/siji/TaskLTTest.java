/*
 * Checks the waybill tab of TabMainActivity with one waybill in progress and six cancelled ones.
 * The test covers the counts on the page tabs, the history list's paging by five, the
 * completed-only filter from the screen popup, the history reload after switching bottom tabs, and
 * pull-to-refresh of the in-progress list. Waybills are made and moved through WaybillTestCase's
 * helpers and the test server.
 */
package com.wt.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.fragment.HistoricalWaybillFragment;
import com.wt.here.t.fragment.WaybillInProgressFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TaskLTTest extends WaybillTestCase {

    @Test
    public void waybillTabCountsPagesFiltersAndRefreshes() throws Exception {
        driver();
        String going = waybill(LOAD_PIC_ORDER, "Assigned");
        // Six cancelled waybills give the history one more than its first page of five, so exactly
        // one load-more has rows to add.
        for (int i = 0; i < 6; i++) waybill(PLAIN_ORDER, "Cancel");
        TabMainActivity tab = waybillTab();
        waitFor("counts", () -> "进行中（1）".equals(pageTab(tab, 0).getText().toString()));
        assertEquals("历史运单（6）", pageTab(tab, 1).getText().toString());
        WaybillInProgressFragment inProgress = fragment(tab, WaybillInProgressFragment.class);

        // history pages by five: pull up for the rest, then there is no more
        pageTab(tab, 1).performClick();
        waitFor("history", () -> fragment(tab, HistoricalWaybillFragment.class) != null
                && list(fragment(tab, HistoricalWaybillFragment.class)).getCount() == 5);
        HistoricalWaybillFragment history = fragment(tab, HistoricalWaybillFragment.class);
        ListView done = list(history);
        TwinklingRefreshLayout pull = history.getView().findViewById(R.id.task_waybill_in_progress_fragment_refresh);
        pull.startLoadMore();
        waitFor("page 2", () -> done.getCount() == 6);
        pull.startLoadMore();
        assertEquals("没有更多的数据了", toast());

        // The filter popup's completed entry hides every cancelled waybill, so the history becomes
        // empty.
        click(tab, R.id.task_screnn_layout);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_completed_tv).performClick();
        waitFor("paid only", () -> done.getCount() == 0);
        // An arrived waybill that the shipper signs and pays is the only one that passes the
        // completed filter.
        String paid = waybill(PLAIN_ORDER, "Arrived");
        server.shipper("sign", paid, "");
        server.shipper("pay", paid, "300");
        ViewGroup bottom = tab.findViewById(R.id.tab_main_indicator);
        bottom.getChildAt(0).performClick(); // away and back: history reloads with its own filter
        bottom.getChildAt(1).performClick();
        waitFor("paid only, reloaded", () -> done.getCount() == 1);

        // The status changes on the server only, so the in-progress list shows the new label only
        // after a pull-to-refresh.
        ok(HttpService.wayBillChangeOrderStatus(going, "Presence"));
        ((TwinklingRefreshLayout) inProgress.getView().findViewById(R.id.task_waybill_in_progress_fragment_refresh)).startRefresh();
        waitFor("pull to refresh", () -> "待提货".equals(((JSONObject) list(inProgress).getAdapter().getItem(0)).optString("OrderStatus")));
    }
}
