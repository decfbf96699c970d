/*
 * Tests the pickup screen for a waybill checked in at Presence on an order that requires a loading
 * photo. The first test walks the save checks (weight, then photo, then a malformed weight),
 * uploads one photo and confirms. It then checks that the server has the waybill Loaded with that
 * weight and photo, and that a simulated GPS fix reaches the waybill's traces. The second test
 * checks that deleting a slot keeps the remaining photo, and that saving with GPS off first sends
 * the driver to the location settings.
 */
package com.wt.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.wt.here.R;
import com.wt.here.t.adapter.PhotosUploadAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WaybliiPickUpGoodsTest extends WaybillTestCase {

    @Test
    public void pickupWithWeightAndPhotoLoadsTheWaybillAndUploadsLocation() throws Exception {
        allowDevice();
        driver();
        String id = waybill(LOAD_PIC_ORDER, "Presence");
        WaybliiPickUpGoods screen = open(WaybliiPickUpGoods.class, "data", id);

        // An empty weight is reported before the photo requirement.
        click(screen, R.id.waybill_save_btn);
        assertEquals("请输入货物净重", toast());
        type(screen, R.id.waybill_net_weight_et, "28.5");
        click(screen, R.id.waybill_save_btn);
        assertEquals("此运单需要上传提货单", toast());
        // Typing "1." and then deleting the first character leaves only ".", which must count as
        // no weight.
        type(screen, R.id.waybill_net_weight_et, "1.");
        ((EditText) screen.findViewById(R.id.waybill_net_weight_et)).getText().delete(0, 1); // a lone "."
        click(screen, R.id.waybill_save_btn);
        assertEquals("请输入货物净重", toast());
        type(screen, R.id.waybill_net_weight_et, "28.5");
        RecyclerView grid = screen.findViewById(R.id.photos_upload_recyclerview);
        addPhoto(screen, grid.getChildAt(0));
        // The item count grows by one per uploaded photo, so 2 means the one photo is in.
        waitFor("photo upload", () -> grid.getAdapter().getItemCount() == 2);

        click(screen, R.id.waybill_save_btn);
        confirm();
        waitFor("pickup", screen::isFinishing);
        assertEquals("运单提货成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject w = detail(id);
        assertEquals("Loaded", w.getString("Status"));
        assertEquals("28.5", w.getString("NetWeight"));
        // LoadedPicList holds exactly the one photo uploaded here.
        assertEquals(1, w.getJSONArray("LoadedPicList").length());

        // location upload: each fix goes to Trace/Add
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        // A simulated GPS fix must be uploaded and appear in the first sub-order's driver Traces.
        shadowOf(locations()).simulateLocation(fix);
        waitFor("trace", () -> firstSub(detail(id)).optJSONObject("DriverBaseInfo").optJSONArray("Traces").length() > 0);
    }

    @Test
    public void photoSlotsKeepUploadOrderAndGpsMustBeOn() throws Exception {
        allowDevice();
        driver();
        String id = waybill(LOAD_PIC_ORDER, "Presence");
        WaybliiPickUpGoods screen = open(WaybliiPickUpGoods.class, "data", id);
        RecyclerView grid = screen.findViewById(R.id.photos_upload_recyclerview);
        addPhoto(screen, grid.getChildAt(0));
        waitFor("photo 1", () -> grid.getAdapter().getItemCount() == 2);
        addPhoto(screen, grid.getChildAt(1));
        waitFor("photo 2", () -> grid.getAdapter().getItemCount() == 3);
        // The second photo's URL is kept to check it is the one sent once the first is deleted.
        String second = ((PhotosUploadAdapter) grid.getAdapter()).getData().get(1).getImageUrl();
        grid.getChildAt(0).findViewById(R.id.photos_upload_del_img).performClick();
        // Deleting slot 0 drops the count from 3 to 2.
        assertEquals(2, grid.getAdapter().getItemCount());

        type(screen, R.id.waybill_net_weight_et, "30");
        // With GPS off, confirming the save opens the location settings screen instead of
        // submitting.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(screen, R.id.waybill_save_btn);
        confirm();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is turned back on before returning, and after the settings result a second confirm
        // submits the pickup.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        confirm();
        waitFor("pickup", screen::isFinishing);
        JSONArray sent = detail(id).getJSONArray("LoadedPicList");
        assertEquals(1, sent.length());
        // Only the remaining photo is sent, and it is the second upload.
        assertEquals(second, sent.getString(0));
    }
}
