/*
 * Drives the waybill detail screen through three driver flows against the test server: a rejected
 * loading sheet resubmitted after unloading, a rejected unloading sheet that must balance before
 * it is sent, and calling the shipper and then cancelling. Each test builds a verified driver with
 * driver(), takes a waybill to a status with waybill(), and opens the screen with the server's
 * detail under the "taskData" extra. It then checks both the views and the waybill as detail()
 * re-reads it from the server, with shipper actions injected through server.shipper between those
 * steps.
 */
package com.wt.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.adapter.PickUpPictureAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WaybillDetailsTest extends WaybillTestCase {

    /**
     * Opens WaybillDetails the way its opener does, with the server detail as JSON under
     * "taskData"; the snapshot is taken at call time, so it must come after any server change the
     * screen should show.
     */
    private static WaybillDetails open(String id) {
        return open(WaybillDetails.class, "taskData", id);
    }

    @Test
    public void rejectedLoadingSheetIsResubmittedAfterUnloadingWithItsPhotosOnce() throws Exception {
        driver();
        String id = waybill(PLAIN_ORDER, "Loaded");
        // The shipper rejects the loading sheet after Loaded is reached, so the screen's first
        // load must already show the rejection and its reason.
        server.shipper("rejectLoading", id, "磅单不清晰");
        WaybillDetails screen = open(id);
        // The detail loads asynchronously, so the status label is polled until it shows the
        // loading-rejected text before any other view is read.
        waitFor("detail", () -> "装车驳回".equals(text(screen, R.id.waybill_status_tv)));
        assertEquals("驳回原因：磅单不清晰", text(screen, R.id.reasons_for_rejection_tv));
        RecyclerView loaded = screen.findViewById(R.id.pick_up_recyclerview);
        // The loaded-photo list is expected to hold two items here and again after the reload
        // below.
        assertEquals(2, loaded.getAdapter().getItemCount());
        // Tapping a shown photo of a submitted sheet opens ImagePagerActivity for viewing.
        loaded.getChildAt(0).findViewById(R.id.photos_upload_photo_img).performClick();
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // 送达 opens the unloading screen, which unloads and comes back: the page reloads
        click(screen, R.id.waybill_details_status_layout);
        // The unloading screen is started for a result; the test plays its part by calling
        // orderStatusArrived directly, then hands back RESULT_OK with the page extra, which is
        // what makes this screen reload.
        Intent unload = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WaybliiServiceGoods.class.getName(), unload.getComponent().getClassName());
        JSONObject w = detail(id);
        ok(HttpService.orderStatusArrived(firstSub(w).getString("DispatchId"),
                w.getJSONArray("LoadedPicList").getString(0).substring(27), "0", "27.5", "0"));
        shadowOf(screen).receiveResult(unload, Activity.RESULT_OK, new Intent().putExtra("page", "WaybliiServiceGoods"));
        // After the reload the status time line starts with the awaiting-signature text.
        waitFor("reload", () -> text(screen, R.id.waybill_status_time_tv).startsWith("待签收"));
        assertEquals(2, loaded.getAdapter().getItemCount());
        assertEquals("the unloading photos just sent", View.VISIBLE, screen.findViewById(R.id.unload_pick_up_recyclerview_layout).getVisibility());

        // Gross 40 = tare 12 + net 28, so the balance check seen in the next test passes and the
        // confirm dialog opens.
        type(screen, R.id.gross_weight_tv, "40");
        type(screen, R.id.tare_weight_tv, "12");
        type(screen, R.id.net_weight_tv, "28");
        click(screen, R.id.waybill_update_status_layout);
        confirm();
        waitForToast("提货磅单修改成功");
        w = detail(id);
        // LoadingStatus 1 and net weight 28 show the resubmission was taken; a single entry in
        // LoadedPicList shows the photos were sent once, not appended again.
        assertEquals(1, w.getInt("LoadingStatus"));
        assertEquals("28", w.getString("NetWeight"));
        assertEquals(1, w.getJSONArray("LoadedPicList").length());
        // The page reloads after the toast; once the adapter is a PickUpPictureAdapter, each photo
        // list must carry exactly one item decoration, so a reload must not stack another.
        waitFor("reload", () -> loaded.getAdapter() instanceof PickUpPictureAdapter);
        assertEquals(1, loaded.getItemDecorationCount());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.unload_pick_up_recyclerview)).getItemDecorationCount());
    }

    @Test
    public void rejectedUnloadingSheetMustAddUpBeforeItIsResubmitted() throws Exception {
        driver();
        String id = waybill(PLAIN_ORDER, "Arrived");
        // Rejected at unloading, so the rejection shows in the unload status label rather than the
        // loading one.
        server.shipper("rejectUnloading", id, "净重有误");
        WaybillDetails screen = open(id);
        waitFor("detail", () -> "卸车驳回".equals(text(screen, R.id.unload_status_tv)));
        type(screen, R.id.unload_gross_weight_tv, "40");
        type(screen, R.id.unload_trae_weight_tv, "12");
        // 40 is not 12 + 27, so saving is refused with the balance toast.
        type(screen, R.id.unload_net_weight_tv, "27");
        click(screen, R.id.waybill_update_status_layout);
        assertEquals("卸货单毛重=皮重+净重，输入有误，请重新输入", toast());
        // Net 28 balances the sheet, and the same save now opens the confirm dialog.
        type(screen, R.id.unload_net_weight_tv, "28");
        click(screen, R.id.waybill_update_status_layout);
        confirm();
        waitForToast("送达磅单修改成功");
        JSONObject w = detail(id);
        assertEquals(1, w.getInt("UnloadingStatus"));
        assertEquals("28", w.getString("UnLoadingNetWeight"));
        // One sign-material photo shows the existing unloading photo was resubmitted without being
        // duplicated.
        assertEquals(1, firstSub(w).getJSONObject("SignBaseInfo").getJSONArray("SignMaterialPicList").length());
    }

    @Test
    public void callsTheShipperAndCancelsWithAReason() throws Exception {
        // CALL_PHONE is granted up front so the dialer path can start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        driver();
        String id = waybill(PLAIN_ORDER, "Assigned");
        WaybillDetails screen = open(id);
        // An Assigned waybill shows the check-in action on its status button.
        waitFor("detail", () -> "签到".equals(text(screen, R.id.waybill_details_status_tv)));
        click(screen, R.id.right_phone_img);
        confirm();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed number is the shipper contact ConTel from the server's detail.
        assertEquals("tel:" + detail(id).getString("ConTel"), call.getDataString());

        click(screen, R.id.waybill_details_cancel_layout);
        // The reason typed here is what the server stores and what the reloaded page shows.
        cancelWith("车辆故障");
        waitForToast("运单取消成功");
        assertEquals("Cancel", detail(id).getString("Status"));
        waitFor("reload", () -> "车辆故障".equals(text(screen, R.id.cancellation_reason_tv)));
        click(screen, R.id.back_img);
        // Going back after the cancellation returns RESULT_OK to the opener.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
