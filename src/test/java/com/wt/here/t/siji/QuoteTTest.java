/*
 * Checks the driver's quote list (QuoteT) against the test server. Two carriers quote and a
 * shipper accepts one of the quotes, so the second carrier's list holds quotes in three states.
 * The test then checks each row's state label, pull-to-refresh after a cancel, the toast when
 * load-more finds no more pages, and the tap from a row into FreeOrderDT.
 */
package com.wt.here.t.siji;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.wt.here.R;
import com.wt.here.core.HttpService;

import org.junit.Test;

public class QuoteTTest extends OrdersTestCase {

    /**
     * Builds the row straight from the adapter, so no layout pass is needed; row is zero-based and
     * must be below the adapter count.
     */
    private static String state(ListView list, int row) {
        return text(list.getAdapter().getView(row, null, list), R.id.task_history_going_txt);
    }

    @Test
    public void myQuotesShowTheirStateRefreshAndOpenTheDetail() throws Exception {
        // The first carrier, with no bond, only quotes on order 2105010004, so that the shipper
        // can accept its quote and the second carrier's quote on the same order is lost.
        carrier("13700000032", true, true, false);
        HttpService.truckOrder("2105010004", 2.5f);
        carrier("13700000031", true, true, true);
        HttpService.truckOrder("2105010004", 2.8f);
        HttpService.truckOrder(BIDDING, 100f);
        HttpService.truckOrderPriceType("2105010003");
        server.shipper("accept", "2105010004", "13700000032");

        QuoteT quotes = launch(QuoteT.class, null);
        ListView list = quotes.findViewById(R.id.quote_listview);
        // The list loads asynchronously, so the test waits for all three quotes before reading
        // their states.
        waitFor("my quotes", () -> list.getAdapter().getCount() == 3);
        assertEquals("待成交", state(list, 0));
        assertEquals("已抢到", state(list, 1));
        assertEquals("已被抢", state(list, 2));

        // Cancelling the pending bidding quote must drop the list to two rows after the refresh.
        HttpService.cancelTruckOrder(Long.parseLong(BIDDING));
        TwinklingRefreshLayout refresh = quotes.findViewById(R.id.quote_refresh);
        refresh.startRefresh();
        waitFor("refreshed", () -> list.getAdapter().getCount() == 2);
        refresh.startLoadMore();
        waitForToast("没有更多的数据了");

        // The started intent is captured and launched by hand, because Robolectric does not start
        // the next activity by itself.
        list.getAdapter().getView(0, null, list).findViewById(R.id.task_history_layout).performClick();
        Intent detail = waitForStart(FreeOrderDT.class);
        FreeOrderDT dt = launch(FreeOrderDT.class, detail);
        assertEquals("华东钢贸有限公司", text(dt, R.id.order_free1_company_name));
        assertEquals(2, ((ListView) dt.findViewById(R.id.order_free_address_cout_listview)).getAdapter().getCount());
    }
}
