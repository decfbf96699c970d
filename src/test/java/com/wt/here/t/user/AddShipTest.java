/*
 * Covers a ship owner's ship records: filling the add-ship form after verification and checking
 * what the server stored, then editing a rejected ship through the per-field editor and deleting
 * it. Form work goes through FormSteps helpers (type, tap, choose, pick), and server records are
 * read back with HttpService.getShipList. Rejected ships are made by adding one through
 * HttpService.addShip, rejecting it with server.review and opening ShipDetail through
 * fromMyVehicles.
 */
package com.wt.here.t.user;

import static com.wt.here.FormSteps.cacheDictionaries;
import static com.wt.here.FormSteps.choose;
import static com.wt.here.FormSteps.fields;
import static com.wt.here.FormSteps.fromMyVehicles;
import static com.wt.here.FormSteps.pick;
import static com.wt.here.FormSteps.tap;
import static com.wt.here.FormSteps.text;
import static com.wt.here.FormSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.siji.ShipDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddShipTest extends AppTestCase {

    /** After a ship owner's verification (no extras): every field and both photos, then Driver/AddShip. */
    @Test
    public void shipAddedAfterVerification() throws Exception {
        loginNewDriver("13800000951", 4);
        // Dictionaries are cached before the form opens, since the option layouts below choose
        // from them.
        cacheDictionaries();
        var add = launch(AddShip.class, null);
        // ids and values pair by index: the first seven are text fields typed directly, and the
        // last four are layouts that open a picker where choose() selects the value; null for the
        // construction time accepts the picker as shown, which the assertion below expects to be
        // today.
        int[] ids = {R.id.ship_number_et, R.id.ship_mmsi_et, R.id.ship_long_et, R.id.ship_width_et, R.id.ship_ton_et,
                R.id.ship_regnumber_et, R.id.ship_inspection_nubmer_et, R.id.ship_mode_layout, R.id.battening_equipment_layout,
                R.id.often_run_routes_layout, R.id.construction_time_layout};
        String[] values = {"苏州货888", "123456789", "45.5", "8.2", "1200", "REG001", "INS001", "散货船", "液压舱盖", "长江干线", null};
        for (int i = 0; i < ids.length; i++) {
            if (i < 7) {
                type(add, ids[i], values[i]);
            } else {
                tap(add, ids[i]);
                choose(values[i]);
            }
        }
        // The alternative cockpit radio, stored as CockpitPosition 1.
        tap(add, R.id.alter_rb);
        // Both required photos are picked; the server then stores them under /shippic/ URLs.
        pick(add, R.id.ship_operation_certificate_layout, R.id.ship_operation_certificate_img);
        pick(add, R.id.ship_photos_layout, R.id.ship_photos_img);
        tap(add, R.id.add_ship_save_btn);
        waitForStart(TabMainActivity.class);

        var s = new JSONArray((String) HttpService.getShipList().payload).getJSONObject(0);
        // fields joins the named values with spaces, and ConstructionTime is expected as today's
        // date in yyyy-MM-dd.
        assertEquals("苏州货888 散货船 123456789 1 液压舱盖 长江干线 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                fields(s, "ShipNumber", "ShipType", "MMSI", "CockpitPosition", "Equipment", "Route", "ConstructionTime"));
        assertTrue(s.optString("TaxiLicenseUrl").contains("/shippic/") && s.optString("ShipPhotos").contains("/shippic/"));
        // The skip link also leads to the tab screen.
        tap(add, R.id.add_ship_skip_txt);
        waitForStart(TabMainActivity.class);
    }

    /** A rejected ship opened from React Native: its number is edited, then it is deleted. */
    @Test
    public void rejectedShipIsEditedAndDeleted() throws Exception {
        var detail = rejectedShip("13800000961", "船号有误");
        tap(detail, R.id.ship_number_detail_layout);
        // The number row starts UpdateBasicsT for a result; the test launches the editor with that
        // intent, saves, and feeds its result back to the detail screen with -1, which is
        // RESULT_OK.
        var number = shadowOf(detail).getNextStartedActivityForResult();
        var edit = launch(UpdateBasicsT.class, number.intent);
        type(edit, R.id.update_basics_content_et, "苏州货2");
        tap(edit, R.id.update_basics_save_tv);
        waitFor("number saved", edit::isFinishing);
        shadowOf(detail).receiveResult(number.intent, -1, shadowOf(edit).getResultIntent());
        assertEquals("船号修改成功 苏州货2", ShadowToast.getTextOfLatestToast() + " " + text(detail, R.id.ship_number_detail_txt));
        // The server has the new number, while the MMSI set in rejectedShip is unchanged.
        assertEquals("苏州货2 987654321", fields(ship(), "ShipNumber", "MMSI"));
        tap(detail, R.id.ship_detail_delete);
        choose(null);
        waitFor("deleted", detail::isFinishing);
        // No ships remain for this owner.
        assertEquals(0, new JSONArray((String) HttpService.getShipList().payload).length());
    }

    /** A rejected ship's cockpit is moved to the rear. */
    @Test
    public void rejectedShipCockpitIsMovedToTheRear() throws Exception {
        var detail = rejectedShip("13800000971", "驾驶舱位置有误");
        tap(detail, R.id.ship_location_detail_layout);
        var location = shadowOf(detail).getNextStartedActivityForResult();
        var edit = launch(UpdateBasicsT.class, location.intent);
        // The alternative radio picks the rear position, shown as 后置 and stored as 1.
        tap(edit, R.id.update_basics_alter_rb);
        tap(edit, R.id.update_basics_save_tv);
        waitFor("position saved", edit::isFinishing);
        shadowOf(detail).receiveResult(location.intent, -1, shadowOf(edit).getResultIntent());
        assertEquals("后置 1", text(detail, R.id.ship_location_detail_txt) + " " + fields(ship(), "CockpitPosition"));
    }

    /** A new ship owner's ship, rejected for the reason given, opened from React Native. */
    private ShipDetail rejectedShip(String mobile, String reason) throws Exception {
        loginNewDriver(mobile, 4);
        // addShip returns the new record's ID, needed to reject it; MMSI 987654321 is checked
        // after the edit.
        String id = new JSONObject((String) HttpService.addShip("苏州货1", "800", "散货船", "R1", "I1", "40", "8", 0,
                "液压舱盖", "长江干线", "2015-06-01", "", "", "987654321").payload).optString("ID");
        server.review("ship", id, false, reason);
        return fromMyVehicles(ShipDetail.class, ship());
    }

    private static JSONObject ship() throws Exception {
        // Each test's owner is new and has one ship, so index 0 is that ship.
        return new JSONArray((String) HttpService.getShipList().payload).getJSONObject(0);
    }
}
