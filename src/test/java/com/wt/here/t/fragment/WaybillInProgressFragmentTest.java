/*
 * Tests the in-progress waybill list on the waybill tab, with the helpers from WaybillTestCase
 * creating a driver and waybills in given states and reading them back from the server. The first
 * test checks in one waybill from its row and another from its details page, and confirms each
 * change both in the UI and with detail(). The second test checks that each row's buttons follow
 * the waybill status. It then shows that the server refuses a check-in that a stale row still
 * offers, and that cancelling with a reason reloads the list and the tab counts. Rows are newest
 * first, so index 1 is the waybill created first.
 */
package com.wt.here.t.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.siji.WaybillDetails;
import com.wt.here.t.siji.WaybillReassignment;
import com.wt.here.t.siji.WaybillTestCase;
import com.wt.here.t.siji.WaybliiPickUpGoods;

import org.json.JSONObject;
import org.junit.Test;

public class WaybillInProgressFragmentTest extends WaybillTestCase {

    private static String status(ListView rows, int i) {
        // Reads the status from the adapter's JSON item rather than the view, so the value tracks
        // each reload of the data.
        return ((JSONObject) rows.getAdapter().getItem(i)).optString("OrderStatus");
    }

    /** The row view the list's adapter gives (the list may show fewer rows than it holds); newest first. */
    private static View row(ListView rows, int i) {
        // A null convertView makes the adapter build a fresh view, so a row can be tapped even if
        // the ListView is not laying it out.
        return rows.getAdapter().getView(i, null, rows);
    }

    @Test
    public void checkInFromTheRowAndFromTheDetails() throws Exception {
        driver();
        String first = waybill(LOAD_PIC_ORDER, "Assigned");
        String second = waybill(PLAIN_ORDER, "Assigned");
        TabMainActivity tab = waybillTab();
        ListView rows = list(fragment(tab, WaybillInProgressFragment.class));
        waitFor("rows", () -> rows.getCount() == 2);

        // Index 1 holds the first-created waybill, the one with LOAD_PIC_ORDER.
        TextView checkIn = row(rows, 1).findViewById(R.id.waybill_assigned_tv);
        assertEquals("签到", checkIn.getText().toString());
        checkIn.performClick();
        confirm();
        waitForToast("运单签到成功");
        assertEquals("Presence", detail(first).getString("Status"));
        // The check-in alone does not update the row; the wait lasts until the list reloads and
        // the item's status changes.
        waitFor("list reload", () -> "待提货".equals(status(rows, 1)));

        row(rows, 0).findViewById(R.id.waybill_in_progress_layout).performClick();
        // The Intent captured from the started activity is launched so that a real WaybillDetails
        // instance exists to inspect and click.
        WaybillDetails details = launch(WaybillDetails.class, waitForStart(WaybillDetails.class));
        waitFor("detail", () -> "签到".equals(text(details, R.id.waybill_details_status_tv)));
        click(details, R.id.waybill_details_status_layout);
        confirm();
        waitForToast("签到成功");
        assertEquals("Presence", detail(second).getString("Status"));
        waitFor("detail reload", () -> "提货".equals(text(details, R.id.waybill_details_status_tv)));
    }

    @Test
    public void rowActionsFollowTheStatusAndTheServerHasTheLastWord() throws Exception {
        driver();
        String dealed = waybill(PLAIN_ORDER, "Dealed");
        String assigned = waybill(LOAD_PIC_ORDER, "Assigned");
        TabMainActivity tab = waybillTab();
        ListView rows = list(fragment(tab, WaybillInProgressFragment.class));
        waitFor("rows", () -> rows.getCount() == 2);
        // The view is kept across the later steps; its buttons keep their listeners, so the cancel
        // further down still acts on the Dealed waybill.
        View dealedRow = row(rows, 1);
        dealedRow.findViewById(R.id.waybill_zhuang_pai_tv).performClick();
        waitForStart(WaybillReassignment.class);

        // checked in elsewhere meanwhile: the stale row's check-in is refused by the server
        ok(HttpService.wayBillChangeOrderStatus(assigned, "Presence"));
        row(rows, 0).findViewById(R.id.waybill_assigned_tv).performClick();
        confirm();
        waitForToast("运单当前状态不能签到");

        // cancel with a reason: the list reloads and the tab counts follow
        dealedRow.findViewById(R.id.waybill_cancel_tv).performClick();
        cancelWith("车辆故障");
        waitForToast("运单取消成功");
        assertEquals("车辆故障", detail(dealed).getString("CancelOrderReason"));
        // Both conditions must hold: the list has dropped the cancelled waybill, and the second
        // page tab's label shows the new history count.
        waitFor("reload and recount", () -> rows.getCount() == 1 && "历史运单（1）".equals(pageTab(tab, 1).getText().toString()));
        // The one remaining row is the waybill now at Presence, so its action button has become
        // pick-up.
        TextView pickUp = row(rows, 0).findViewById(R.id.waybill_assigned_tv);
        assertEquals("提货", pickUp.getText().toString());
        pickUp.performClick();
        waitForStart(WaybliiPickUpGoods.class);
    }
}
