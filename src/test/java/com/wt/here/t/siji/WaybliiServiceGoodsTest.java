/*
 * Tests the unloading screen on a Loaded waybill. A full unloading with weight and one photo
 * finishes with the arrived result and stops location updates; a photo upload the server refuses
 * is reported with the unloading-photo toast and leaves the grid without the photo.
 */
package com.wt.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;

import org.json.JSONObject;
import org.junit.Test;

public class WaybliiServiceGoodsTest extends WaybillTestCase {

    @Test
    public void unloadingWithWeightAndPhotoMarksArrivedAndStopsLocation() throws Exception {
        allowDevice();
        driver();
        String id = waybill(PLAIN_ORDER, "Loaded");
        // Location updates are started by hand so exactly one listener is registered before the
        // screen opens; the final assertion checks that unloading removed it.
        App.startGaodeLocation(); // as the pickup left it
        assertEquals(1, shadowOf(locations()).getLocationUpdateListeners().size());
        WaybliiServiceGoods screen = open(WaybliiServiceGoods.class, "data", id);

        type(screen, R.id.service_unloading_net_weight_et, "27.8");
        RecyclerView grid = screen.findViewById(R.id.photos_upload_recyclerview);
        addPhoto(screen, grid.getChildAt(0));
        waitFor("photo upload", () -> grid.getAdapter().getItemCount() == 2);
        click(screen, R.id.service_save_btn);
        confirm();

        waitFor("unloading", screen::isFinishing);
        assertEquals("运单卸货成功,您可手动关闭GPS定位服务", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // WaybillDetailsTest hands back this same page extra when it plays the unloading screen's
        // part.
        assertEquals("WaybliiServiceGoods", shadowOf(screen).getResultIntent().getStringExtra("page"));
        JSONObject w = detail(id);
        assertEquals("Arrived", w.getString("Status"));
        assertEquals("27.8", w.getString("UnLoadingNetWeight"));
        // One sign-material photo, the upload made here.
        assertEquals(1, firstSub(w).getJSONObject("SignBaseInfo").getJSONArray("SignMaterialPicList").length());
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void refusedPhotoUploadIsReportedAsUnloadingPhoto() throws Exception {
        allowDevice();
        driver();
        String id = waybill(PLAIN_ORDER, "Loaded");
        WaybliiServiceGoods screen = open(WaybliiServiceGoods.class, "data", id);
        // The session is ended after the screen is open, so the photo upload below is refused.
        ok(HttpService.loginOut());
        RecyclerView grid = screen.findViewById(R.id.photos_upload_recyclerview);
        addPhoto(screen, grid.getChildAt(0));
        waitForToast("卸货图片上传失败,请重新提交");
        // The failed upload adds nothing, and the grid keeps only its single starting item.
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
