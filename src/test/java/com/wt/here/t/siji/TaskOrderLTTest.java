/*
 * Follows a dispatched fixed-price waybill in TaskOrderLT, opened the way a "deal" push opens it.
 * It drives pickup and delivery with photo uploads, then the truck, trace, bill, contract and
 * navigation screens linked from the order, plus the bill's display of a long fraction. deal
 * prepares the carrier and the waybill and keeps the waybill id in the field that status reads.
 * addPhoto feeds a gallery pick to any screen with the photo grid. Each screen opened by a click
 * has its intent captured and launched by hand, and its result is fed back with receiveResult.
 */
package com.wt.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.navi.NavigationT;
import com.wt.here.t.user.CargoCarriageAgreement;
import com.wt.here.t.user.ShippingDetailsT;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

public class TaskOrderLTTest extends OrdersTestCase {

    /**
     * Set by deal, so status must not be called before deal in the same test.
     */
    private String id;

    /** TaskOrderLT as a push "deal" opens it, for a waybill whose truck is dispatched. */
    private TaskOrderLT deal(String mobile) throws Exception {
        // The permissions are granted up front so the camera, gallery and location steps do not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        carrier(mobile, true, true, true);
        // dispatchedWaybill grabs FIXED and assigns this carrier's truck, whose plate is derived
        // from the mobile.
        id = dispatchedWaybill(mobile);
        TaskOrderLT order = launch(TaskOrderLT.class, new Intent().putExtra("taskData", id));
        // The state label reads pickup once the detail has loaded, which is the first action of
        // the flow.
        waitFor("detail", () -> "提货".equals(text(order, R.id.order_state_txt)));
        return order;
    }

    private String status() throws Exception {
        return new JSONObject((String) HttpService.getDetail(id).payload).optString("OrderStatus");
    }

    /** Adds a photo from the gallery through the screen's "+" tile and waits for its upload. */
    private static void addPhoto(Activity a) throws Exception {
        RecyclerView grid = a.findViewById(R.id.photos_upload_recyclerview);
        // The last tile is the "+" tile; a holder is created and bound to that position, so the
        // tile can be clicked without a layout pass.
        int tiles = grid.getAdapter().getItemCount();
        RecyclerView.ViewHolder plus = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(plus, tiles - 1);
        plus.itemView.findViewById(R.id.photos_upload_photo_img).performClick();
        popup().getContentView().findViewById(R.id.item_popupwindows_photo).performClick();
        // The file name includes the tile count, so each call writes its own 64x48 JPEG.
        File jpg = new File(a.getCacheDir(), "photo" + tiles + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the file back as the gallery pick; the upload is done when the grid gains one
        // tile.
        shadowOf(a).receiveResult(opened(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        waitFor("upload", () -> grid.getAdapter().getItemCount() == tiles + 1);
    }

    @Test
    public void dealPushWaybillIsPickedUpAndDelivered() throws Exception {
        TaskOrderLT order = deal("13700000061");
        assertEquals("预估里程：486公里", text(order, R.id.task_look_mileage_txt));

        click(order, R.id.task_start_fetch_cargo_layout);
        Intent pickup = opened(order);
        PickUpGoods goods = launch(PickUpGoods.class, pickup);
        addPhoto(goods);
        click(goods, R.id.pickup_goods_save_btn);
        // The save asks for confirmation, and the negative button is the one that goes ahead, as
        // the success toast shows.
        answer(R.id.custom_dialog_negative_btn);
        waitForToast("运单提货成功");
        assertEquals("已提货", status());
        assertEquals("PickUpGoods", shadowOf(goods).getResultIntent().getStringExtra("page"));
        // Passing PickUpGoods' result back makes the order reload, after which its next action
        // reads delivery.
        shadowOf(order).receiveResult(pickup, Activity.RESULT_OK, shadowOf(goods).getResultIntent());
        waitFor("reloaded", () -> "送达".equals(text(order, R.id.order_state_txt)));

        click(order, R.id.task_start_fetch_cargo_layout);
        TaskQianShouT sign = launch(TaskQianShouT.class, opened(order));
        // Saving before any receipt photo stops with the request to upload one.
        click(sign, R.id.task_save_btn);
        waitForToast("请上传回单");
        addPhoto(sign);
        click(sign, R.id.task_save_btn);
        answer(R.id.custom_dialog_negative_btn);
        waitForToast("运单送达成功");
        assertEquals("已送达", status());
        assertEquals("TaskQianShouT", shadowOf(sign).getResultIntent().getStringExtra("page"));
    }

    @Test
    public void dealPushWaybillShowsTruckTraceBillContractAndRoute() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        TaskOrderLT order = deal("13700000062");
        ListView trucks = order.findViewById(R.id.task_order_paiListView);
        trucks.getAdapter().getView(0, null, trucks).findViewById(R.id.siji_car_layout).performClick();
        Intent shown = opened(order);
        AlreadySentCarT sent = launch(AlreadySentCarT.class, shown);
        assertEquals(truck("13700000062"), text(sent, R.id.already_send_car_number_txt));
        // The record is resent without ExtInfos to show that the truck screen still finds the
        // plate.
        JSONObject withoutExtInfos = new JSONObject(shown.getStringExtra("TaskOrderLT"));
        withoutExtInfos.remove("ExtInfos");
        AlreadySentCarT plain = launch(AlreadySentCarT.class, new Intent(shown).putExtra("TaskOrderLT", withoutExtInfos.toString()));
        assertEquals(truck("13700000062"), text(plain, R.id.already_send_car_number_txt));
        assertEquals(2, ((ListView) sent.findViewById(R.id.status_logs_listview)).getAdapter().getCount());

        click(sent, R.id.already_send_car_location_btn);
        launch(CarLocationT.class, waitForStart(CarLocationT.class));
        assertEquals("未能获取到车辆位置", dialogMessage());
        // Sets a GPS fix and uploads it through the app, then waits until this waybill's traces
        // hold the longitude, so that the map no longer reports a missing position.
        App.aLocation = new AMapLocation("gps");
        App.aLocation.setLatitude(40.09);
        App.aLocation.setLongitude(113.29);
        App.getInstance().uploadLocation2Server();
        waitFor("trace", () -> HttpService.getTraces(id).payload.toString().contains("113.29"));
        click(sent, R.id.already_send_car_location_btn);
        launch(CarLocationT.class, waitForStart(CarLocationT.class));
        assertNotEquals("未能获取到车辆位置", dialogMessage());

        // Re-dispatch opens the page named PaiCar, and an OK result from it closes the truck
        // screen.
        click(sent, R.id.already_send_car_afresh_btn);
        Intent paiCar = opened(sent);
        assertEquals("PaiCar", paiCar.getStringExtra("page"));
        shadowOf(sent).receiveResult(paiCar, Activity.RESULT_OK, null);
        assertTrue(sent.isFinishing());

        click(order, R.id.task_billing_info_layout);
        ShippingDetailsT bill = launch(ShippingDetailsT.class, waitForStart(ShippingDetailsT.class));
        assertEquals("待对账", text(bill, R.id.shipping_details_orders_balance_state_txt));
        assertEquals(id, text(bill, R.id.shipping_details_waybill_number_txt));

        click(order, R.id.task_cargo_carriage_agreement_layout);
        WebView web = launch(CargoCarriageAgreement.class, opened(order)).findViewById(R.id.logistics_agreement);
        // The agreement page's URL ends with this waybill's id, and the login token is sent as a
        // cookie header.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("logisticid=" + id));
        assertEquals("token=" + App.getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("cookie"));

        click(order, R.id.task_order_navi_layout);
        // The navigation's destination holds FIXED's end city.
        assertTrue(text(launch(NavigationT.class, waitForStart(NavigationT.class)), R.id.navigation_end_txt).contains("唐山"));
    }

    @Test
    public void billShowsAQuantityWithManyFractionDigits() {
        // A minimal record is enough for the bill. The quantity is shown exactly as sent, with no
        // rounding, followed by its unit.
        ShippingDetailsT bill = launch(ShippingDetailsT.class, new Intent().putExtra("TaskOrderLT",
                "{\"PayStatus\":\"待付款\",\"RealNum\":\"12.3300000000001\",\"Unit\":\"吨\"}"));
        assertEquals("12.3300000000001吨", text(bill, R.id.shipping_details_orders_unit_txt));
    }
}
