/*
 * Checks the dispatch screen for a waybill the shipper has just accepted (Dealed), opened with its
 * detail under the "reassignment" extra. With one driver and one truck listed, saving is refused
 * until both are picked; afterwards the server holds the waybill as Assigned to that plate and
 * driver mobile.
 */
package com.wt.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.wt.here.R;

import org.json.JSONObject;
import org.junit.Test;

public class WaybillReassignmentTest extends WaybillTestCase {

    @Test
    public void dispatchPicksDriverAndTruckAndAssignsTheWaybill() throws Exception {
        driver();
        String id = waybill(PLAIN_ORDER, "Dealed");
        WaybillReassignment screen = open(WaybillReassignment.class, "reassignment", id);
        ListView drivers = screen.findViewById(R.id.waybill_left_listview);
        ListView trucks = screen.findViewById(R.id.waybill_right_listview);
        // Both lists fill asynchronously; driver() set up exactly one driver and one approved
        // truck, so each shows one row.
        waitFor("lists", () -> drivers.getChildCount() == 1 && trucks.getChildCount() == 1);

        // Save checks in order, driver first and then truck, each with its own toast.
        click(screen, R.id.waybill_save_btn);
        assertEquals("选择接单司机", toast());
        drivers.performItemClick(drivers.getChildAt(0), 0, 0);
        click(screen, R.id.waybill_save_btn);
        assertEquals("选择运输车辆", toast());
        trucks.performItemClick(trucks.getChildAt(0), 0, 0);
        click(screen, R.id.waybill_save_btn);

        // Success finishes the screen with RESULT_OK; only then is the server state read.
        waitFor("dispatch", screen::isFinishing);
        assertEquals("派车成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject w = detail(id);
        assertEquals("Assigned", w.getString("Status"));
        assertEquals(TRUCK, w.getString("TruckNumber"));
        assertEquals(MOBILE, firstSub(w).getJSONObject("DriverBaseInfo").getString("MobileTel"));
    }
}
