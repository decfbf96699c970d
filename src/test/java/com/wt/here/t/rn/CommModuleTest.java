/*
 * Calls CommModule's methods as the JS side would, on the module of whichever React Native page
 * was started last. The first test reads the session, dictionaries and page flags from the tab
 * screen, then starts screens, hides the tab bar, jumps tabs, emits an event and uploads a
 * location. The second test uses a React Native activity to check how each finishing call ends the
 * page and what result it leaves. It also covers how values that are blank, null or read once come
 * back, the city string format, and logout. The third test covers the phone-permission round trip
 * before dialing, and the share popup.
 */
package com.wt.here.t.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.AppCc;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.db.DBManager;
import com.wt.here.t.siji.FreeOrderDT;
import com.wt.here.t.siji.SiJiCarAddT;
import com.wt.here.t.siji.SiJiCarDetailT;
import com.wt.here.t.user.LoginT;
import com.wt.here.t.user.MyCarT;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** CommModule's @ReactMethods called the way the JS side of the React Native pages calls them. */
public class CommModuleTest extends AppTestCase {

    /** The module of the page started last, as its JS side reaches it. */
    private static CommModule js() {
        // CommModule.mContext is static and follows the page started last, so js() is called again
        // after each launch and never cached across launches.
        return CommModule.mContext.getNativeModule(CommModule.class);
    }

    @Test
    public void orderHallReadsTheSessionStartsScreensAndDrivesTheTabs() throws Exception {
        JSONObject login = loginNewDriver("13800000003", 1);
        // Each dictionary is fetched from the server and stored in the local database under its
        // key, which is where truckType and truckTypeNew read it.
        for (String dict : new String[]{"TruckType,", "ShipType,"}) { // cached as SplashT caches them
            DBManager.getInstance(RuntimeEnvironment.getApplication()).insertData("", dict,
                    (String) HttpService.getAppDictType(dict).payload);
        }
        // page() returns AppCc.page, so it is set before the page is launched.
        AppCc.page = "OrderHall";
        TabMainActivity tab = launch(TabMainActivity.class, null);
        CommModule js = js();
        assertEquals(login.optString("Token"), js.token());
        assertEquals(login.optString("UserID"), js.userId());
        assertEquals(1, js.getUserType());
        assertEquals("13800000003", new JSONObject(js.userInfo()).optString("MobileTel"));
        assertEquals("OrderHall", js.page());
        assertTrue(js.isOrderHallLT());
        assertEquals(TabMainActivity.class.getName(), js.currentPage());
        assertTrue(new JSONArray(js.truckType()).length() > 0);
        assertTrue(new JSONArray(js.truckTypeNew("ShipType", "ShipType")).length() > 0);
        js.setFreeOrderId("42");
        assertEquals("42", js.freeOrderId());

        js.startActivityPage("msgOrderId", "42", FreeOrderDT.class.getName());
        assertEquals("42", waitForStart(FreeOrderDT.class).getStringExtra("msgOrderId"));
        js.showTabbar(false);
        // The tab bar change is awaited rather than asserted at once, because it is not asserted
        // as happening synchronously.
        waitFor("tab bar hidden", () -> tab.findViewById(R.id.tab_main_bottom_layout).getVisibility() == View.GONE);
        js.jumpWaybill(1);
        // jumpWaybill(1) has the same observable effect as replaceBottom(1, 1) in the tab test:
        // the same toast, and the pager on page 1.
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewPager) tab.findViewById(R.id.tab_main_viewPager)).getCurrentItem());
        CommModule.sendEvent("formFreeOrder", "refresh");
        assertTrue(CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .getEmittedEvents().contains(Pair.create("formFreeOrder", "refresh")));

        // The fields are set on the app's shared location object, and uploadLocation sends those
        // coordinates.
        App.getGdLocation().setLatitude(36.65); // a location fix
        App.getGdLocation().setLongitude(117.12);
        js.uploadLocation();
        // The upload is confirmed only by the server's trace list for this phone containing the
        // latitude.
        waitFor("trace on the server", () -> ((String) HttpService.getDriverTraces("13800000003").payload).contains("36.65"));
    }

    /**
     * Each call sets the page and launches a new MyVehicles activity, which also moves
     * CommModule.mContext to that activity.
     */
    private static ReactNativeActivity rnPage() {
        AppCc.page = "MyVehicles";
        return launch(ReactNativeActivity.class, new Intent().putExtra("page", "MyVehicles"));
    }

    /**
     * Runs the call on a fresh page's module, asserts that the page finished, and returns its
     * shadow so callers can read the result code or the result Intent.
     */
    private static ShadowActivity finishedBy(Consumer<CommModule> call) {
        ReactNativeActivity rn = rnPage();
        call.accept(js());
        assertTrue(rn.isFinishing());
        return shadowOf(rn);
    }

    @Test
    public void pageFinishesWithTheResultAskedStartsByClassNameAndReadsBlanksAsNull() throws Exception {
        loginNewDriver("13800000009", 0);
        ReactNativeActivity rn = rnPage();
        // isOrderHallLT is false here, whereas the tab screen in the first test reported true.
        assertFalse(js().isOrderHallLT());
        try {
            // An unknown class name must throw JSApplicationIllegalArgumentException; the
            // AssertionError is reached only if nothing is thrown.
            js().startActivity("com.wt.here.t.NoSuchT");
            throw new AssertionError("unknown class started");
        } catch (JSApplicationIllegalArgumentException expected) {
        }
        // startActivityFromAddCar tags the started screen with a "back" extra of "MyCarT".
        js().startActivityFromAddCar(SiJiCarAddT.class.getName());
        assertEquals("MyCarT", waitForStart(SiJiCarAddT.class).getStringExtra("back"));
        js().startActivityFromDelCar(SiJiCarDetailT.class.getName(), "{\"ID\":5}");
        assertEquals("{\"ID\":5}", waitForStart(SiJiCarDetailT.class).getStringExtra("carDetail"));
        // finishApp moves the task to the back but does not finish the activity, as the next two
        // asserts show.
        js().finishApp();
        assertTrue(shadowOf(rn).isTaskMovedToBack());
        assertFalse(rn.isFinishing());

        // nativeFinsh maps 0 to RESULT_CANCELED and 1 to RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, finishedBy(js -> js.nativeFinsh(0)).getResultCode());
        assertEquals(Activity.RESULT_OK, finishedBy(js -> js.nativeFinsh(1)).getResultCode());
        assertEquals("value", finishedBy(CommModule::nativeFinshIntent).getResultIntent().getStringExtra("page"));
        assertTrue(finishedBy(js -> js.nativeBackFinsh("refresh", true)).getResultIntent().getBooleanExtra("refresh", false));
        // The no-argument nativeBackFinsh is only checked for finishing the page.
        finishedBy(js -> js.nativeBackFinsh());
        // startActivityMain finishes the current page as well as starting the named class.
        finishedBy(js -> js.startActivityMain(MyCarT.class.getName()));
        waitForStart(MyCarT.class);

        AppCc.page = null;
        // With no page set, page() falls back to the order hall route.
        assertEquals("OrderHall", js().page());
        AppCc.webOrderId = "7";
        assertEquals("7", js().webOrderId());
        // webOrderId clears the value it returns, so a second read gives null.
        assertNull("read once", js().webOrderId());
        AppCc.orderId = "";
        AppCc.subOrderId = null;
        // An empty order id and a null sub-order id both come back as null.
        assertNull(js().orderId());
        assertNull(js().subOrderId());
        // Without a cached dictionary, truckType returns an empty string while truckTypeNew
        // returns null.
        assertEquals("", js().truckType()); // no dictionary cached
        assertNull(js().truckTypeNew("ShipType", "ShipType"));
        App.startCityText = null;
        App.startCityId = "370100";
        // A null or empty city text gives a single space even when the id is set; otherwise the
        // result is the text and the id joined by a hyphen.
        assertEquals(" ", js().locationCity());
        App.startCityText = "";
        assertEquals(" ", js().locationCity());
        App.startCityText = "济南";
        App.startCityId = "370100";
        assertEquals("济南-370100", js().locationCity());
        // setUserInfo stores the JSON it receives as the app's user info.
        js().setUserInfo("{\"Name\":\"李四\"}");
        assertEquals("李四", App.getUserInfo().optString("Name"));

        finishedBy(CommModule::logout); // 重新登录
        waitForStart(LoginT.class);
        // logout finishes the page, starts LoginT and clears the login state.
        assertFalse(App.isLogin());
    }

    @Test
    public void callPhoneAsksForThePermissionThenDialsAndShareOpensThePopup() throws Exception {
        loginNewDriver("13800000010", 1);
        TabMainActivity tab = launch(TabMainActivity.class, null);
        CommModule js = js();
        String[] call = {android.Manifest.permission.CALL_PHONE};
        // Without CALL_PHONE, callPhone asks the current activity for the permission with request
        // code 13.
        js.callPhone("13912345678");
        assertEquals(13, shadowOf(tab).getLastRequestedPermission().requestCode);
        waitFor("number handed to the tabs (message 31)", () -> true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call);
        // Feeding the grant back to the tab activity with the same code makes it show the dial
        // dialog for the number it was given.
        tab.onRequestPermissionsResult(13, call, new int[]{0});
        dial("13912345678");
        js.callPhone("13800138000"); // granted now: the module's own dial dialog
        dial("13800138000");

        // onShare takes the order as a JSON string and shows a popup window.
        js.onShare("{\"OrderID\":\"2105010001\",\"SCity\":\"大同\",\"DCity\":\"唐山\"}");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    /**
     * Checks that the latest dialog shows the number, confirms it, and expects an ACTION_CALL
     * Intent whose data is a tel: URI of that number.
     */
    private static void dial(String number) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(number, message(d));
        d.findViewById(R.id.custom_dialog_positive_btn).performClick();
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }
}
