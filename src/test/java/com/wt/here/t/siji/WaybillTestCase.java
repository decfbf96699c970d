/*
 * Base for the waybill screen tests: it builds server state through the app's own HttpService
 * calls plus the test server's review and shipper hooks, and offers small helpers for taps, text,
 * dialogs, toasts and the photo picker. The usual order is driver(), then waybill() to reach a
 * status, then open() to launch a screen with the server's current detail, then detail() to check
 * what the server holds afterwards. The uploaded photo path in pic is instance state set by
 * driver() and reused by waybill() for the loading and unloading sheets, so waybill() past
 * Presence needs driver() first in the same test.
 */
package com.wt.here.t.siji;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.fragment.WaybillInProgressFragment;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Waybill jobs: a verified driver with an approved truck, and waybills taken on by the app's own requests. */
public abstract class WaybillTestCase extends AppTestCase {

    /**
     * Every helper that logs in, assigns or checks the driver uses this one mobile and plate, so
     * tests compare server fields against them.
     */
    protected static final String MOBILE = "13900001111";
    protected static final String TRUCK = "粤A12345";
    protected static final String LOAD_PIC_ORDER = "2105010002"; // bidding, loading photo required
    protected static final String PLAIN_ORDER = "2105010004"; // bidding, no photos required
    /**
     * Server path of the photo uploaded in driver(), reused for the ID card, the truck photos and
     * the sheet photos.
     */
    private String pic;

    /**
     * Turns a null or failed HttpResult into an AssertionError carrying returnMsg, so setup fails
     * at the call that went wrong rather than later on a missing field.
     */
    protected static HttpResult ok(HttpResult r) {
        if (r == null || !r.isSuccess()) throw new AssertionError(r == null ? "no reply" : r.returnMsg);
        return r;
    }

    /**
     * Logs in a new driver, uploads one JPEG, submits identity with it, has the server approve the
     * driver, then adds and approves a truck using the same photo; ok() stops at the first failed
     * step.
     */
    protected void driver() throws Exception {
        loginNewDriver(MOBILE, 0);
        // The upload's payload is the stored path, kept for the later sheets.
        pic = (String) ok(HttpService.uploadImg("idcard", jpeg())).payload;
        ok(HttpService.updateAuditInfo("", "张师傅", "44010619900101123X", pic, "", "", 0, "", "", "", "", "", "", ""));
        server.review("driver", MOBILE, true, "");
        // addTruck's payload is JSON text whose ID is needed for the truck review.
        JSONObject truck = new JSONObject((String) ok(HttpService.addTruck(TRUCK, "3", "", "9.6", "18", pic, pic,
                "张师傅", MOBILE, "", "", "", "")).payload);
        server.review("truck", truck.getString("ID"), true, "");
    }

    /** Quote accepted by the shipper, then taken on to status (Dealed/Cancel/Assigned/Presence/Loaded/Arrived). */
    protected String waybill(String orderId, String status) throws Exception {
        // Each status is reached by running every earlier step in turn (quote, shipper accept,
        // then either a driver cancel or assign, check-in, load and arrive), returning as soon as
        // the asked status is reached; an unrecognised status runs all the way to Arrived.
        ok(HttpService.truckOrder(orderId, 300f));
        // The shipper's accept returns the new waybill's LogisticID, the id every later call uses.
        String id = server.shipper("accept", orderId, MOBILE).getString("LogisticID");
        if ("Cancel".equals(status)) ok(HttpService.cncelLogisticOrder(id, "货主改期"));
        if ("Dealed".equals(status) || "Cancel".equals(status)) return id;
        // The assignment body is built by hand as JSON: one truck with the test driver's mobile
        // and plate.
        ok(HttpService.truckAssign(id, "{\"orderId\":\"" + id + "\",\"truckInfos\":[{\"driverMobile\":\"" + MOBILE
                + "\",\"driverName\":\"张师傅\",\"truckNumber\":\"" + TRUCK + "\"}]}"));
        if ("Assigned".equals(status)) return id;
        ok(HttpService.wayBillChangeOrderStatus(id, "Presence"));
        if ("Presence".equals(status)) return id;
        // The dispatch id exists only after assignment, so it is read from the first sub-order of
        // a fresh detail.
        String dispatch = detail(id).getJSONArray("SubOrderInfos").getJSONObject(0).getString("DispatchId");
        // Loading sends net weight 28 and arriving sends 27.5; both reuse pic with its first 27
        // characters dropped.
        ok(HttpService.orderStatusLoaded(dispatch, pic.substring(27), "0", "28", "0"));
        if ("Loaded".equals(status)) return id;
        ok(HttpService.orderStatusArrived(dispatch, pic.substring(27), "0", "27.5", "0"));
        return id;
    }

    /** The waybill as the server has it (Order/GetLogisticDetail). */
    protected static JSONObject detail(String id) {
        // The payload is JSON text; a parse failure becomes an AssertionError so callers need no
        // checked exception.
        try {
            return new JSONObject((String) ok(HttpService.OrderStatusArrived(id)).payload);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected static JSONObject firstSub(JSONObject waybill) {
        // Gives the first sub-order, or null when the array is empty; a missing SubOrderInfos
        // array throws NullPointerException.
        return waybill.optJSONArray("SubOrderInfos").optJSONObject(0);
    }

    protected static File jpeg() throws Exception {
        // nanoTime in the name gives each call a new file in the app cache, so several photos in
        // one test do not overwrite each other.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 64x48 bitmap compressed to JPEG at quality 90 gives a real image file for
            // uploads and the picker.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    protected static void allowDevice() {
        // Grants camera, storage and location permissions and turns GPS on, which the pickup and
        // unloading screens need.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    protected static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Taps a photo slot, chooses the album in the picker and hands back a picture as the gallery would. */
    protected static void addPhoto(Activity screen, View slot) throws Exception {
        // Order matters: the slot tap opens a popup, its album item starts ACTION_PICK for a
        // result, and the result carries a file Uri to a fresh JPEG; any other started action
        // fails the test.
        slot.findViewById(R.id.photos_upload_photo_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(pick.getAction())) throw new AssertionError(pick);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
    }

    protected static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    protected static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    protected static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    protected static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** The screen as its opener starts it, with the server's waybill under the opener's extra. */
    protected static <T extends Activity> T open(Class<T> cls, String extra, String id) {
        // The detail is fetched at launch time, so the screen sees the server state as of this
        // call.
        return launch(cls, new Intent().putExtra(extra, detail(id).toString()));
    }

    protected static void waitForToast(String text) {
        // Polls until the latest toast equals text; an earlier toast with the same text that is
        // still the latest also satisfies it.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected static void cancelWith(String reason) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_reason_et)).setText(reason);
        confirm();
    }

    protected static void confirm() {
        // Always acts on the most recently shown dialog, so it must follow the tap that opened the
        // intended one.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
    }

    /** The tab screen as after login, on its waybill tab (TaskLT) with the in-progress list loaded. */
    protected static TabMainActivity waybillTab() {
        // Taps the second indicator child to reach the waybill tab, then waits until the
        // in-progress page is built and its list has at least one row.
        TabMainActivity tab = launch(TabMainActivity.class, null);
        ((ViewGroup) tab.findViewById(R.id.tab_main_indicator)).getChildAt(1).performClick();
        waitFor("in-progress list", () -> fragment(tab, WaybillInProgressFragment.class) != null
                && list(fragment(tab, WaybillInProgressFragment.class)).getCount() > 0);
        return tab;
    }

    /** A page title of the waybill tab (TaskPagerAdapter). */
    protected static TextView pageTab(TabMainActivity tab, int i) {
        // Titles sit in the first child row of task_indicator; i is the page index.
        ViewGroup row = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.task_indicator)).getChildAt(0);
        return (TextView) row.getChildAt(i);
    }

    /** A waybill page once its list is built (LazyFragment builds it when first shown). */
    protected static <T extends Fragment> T fragment(TabMainActivity tab, Class<T> cls) {
        // Returns the first fragment of cls whose view and list both exist, or null while the page
        // is still unbuilt, so callers poll it.
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null && list(f) != null) return cls.cast(f);
        }
        return null;
    }

    protected static ListView list(Fragment page) {
        // Every page fragment() finds is looked up under this one list id.
        return page.getView().findViewById(R.id.task_waybill_in_progress_fragment_listview);
    }
}
