/*
 * Robolectric tests for HWPushTranslateActivity, the activity that a notification click lands on,
 * and for how JPushHandler routes each push type. The click helper puts the whole push as a JSON
 * string in the intent's data, with the routing fields nested under n_extras. With no page open, a
 * click must restart the app through SplashT, then TabMainActivity, and then reach the target
 * screen. With a page open, a click must go straight to the target screen. A paused
 * TabMainActivity must still take routed clicks until it is destroyed, and destroying it must
 * clear JPushHandler.handler.
 */
package com.wt.here.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.android.AppCc;
import com.wt.here.AppTestCase;
import com.wt.here.core.JPushHandler;
import com.wt.here.t.SplashT;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.siji.FreeOrderDT;
import com.wt.here.t.siji.TaskOrderLT;
import com.wt.here.t.user.ActivePushHtml;
import com.wt.here.t.user.MsgT;
import com.wt.here.t.wallt.MyWalletT;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

public class HWPushTranslateActivityTest extends AppTestCase {

    /** A notification click as the push channel delivers it: the payload in the data URI, extras under n_extras. */
    private static HWPushTranslateActivity click(String extras) throws Exception {
        // The data is a JSON string, not a real URI, so the activity has to parse Uri.toString()
        // back into JSON.
        Intent click = new Intent(RuntimeEnvironment.getApplication(), HWPushTranslateActivity.class)
                .setData(Uri.parse(new JSONObject().put("n_title", "通知").put("n_extras", new JSONObject(extras)).toString()));
        // Only create() runs, so the activity must already route and finish inside onCreate, as
        // clickRestartsThroughSplash asserts at once.
        return Robolectric.buildActivity(HWPushTranslateActivity.class, click).create().get();
    }

    @Test
    public void clickRestartsThroughSplashWithNoPagesOpenElseRoutesOverThem() throws Exception {
        loginNewDriver("13800000005", 1);
        click("{\"notification_type\":\"appwallet\"}");
        Intent restart = waitForStart(SplashT.class);
        // notification_type is read at the top level of notifyData, so the restart carries only
        // the n_extras object, not the whole payload.
        assertEquals("appwallet", new JSONObject(restart.getStringExtra("notifyData")).optString("notification_type"));
        // Overlay permission is granted and SP_JURISDICTION_AGREEMENT is set to false before
        // SplashT gets a permission result (request code 6, empty arrays); its next start must be
        // TabMainActivity.
        ShadowSettings.setCanDrawOverlays(true);
        AppCc.setSp("SP_JURISDICTION_AGREEMENT", false);
        launch(SplashT.class, restart).onRequestPermissionsResult(6, new String[0], new int[0]);
        // The TabMainActivity start still carries the appwallet extras, so launching it must open
        // MyWalletT.
        launch(TabMainActivity.class, waitForStart(TabMainActivity.class));
        waitForStart(MyWalletT.class);

        // TabMainActivity now exists, so this click must not restart: the landing finishes and
        // FreeOrderDT gets the orderid as msgOrderId.
        HWPushTranslateActivity landing = click("{\"notification_type\":\"orders\",\"orderid\":\"2105010001\"}");
        assertTrue(landing.isFinishing());
        assertEquals("2105010001", waitForStart(FreeOrderDT.class).getStringExtra("msgOrderId"));
    }

    @Test
    public void eachPushTypeOpensItsScreen() throws Exception {
        loginNewDriver("13800000006", 1);
        launch(TabMainActivity.class, null);
        // Here the handler is fed directly, with no click activity. Each type maps its field to
        // its own extra: orderid becomes taskData, and url becomes Url.
        JPushHandler.handleMessage(21, "{\"notification_type\":\"deal\",\"orderid\":\"8\"}");
        assertEquals("8", waitForStart(TaskOrderLT.class).getStringExtra("taskData"));
        JPushHandler.handleMessage(21, "{\"notification_type\":\"activity\",\"url\":\"http://127.0.0.1/a\"}");
        assertEquals("http://127.0.0.1/a", waitForStart(ActivePushHtml.class).getStringExtra("Url"));
        // Both audit types open the same MsgT, with the system flag set to true.
        for (String audit : new String[]{"driver_audit", "truck_audit"}) {
            JPushHandler.handleMessage(21, "{\"notification_type\":\"" + audit + "\"}");
            assertTrue(waitForStart(MsgT.class).getBooleanExtra("system", false));
        }
        JPushHandler.handleMessage(21, "{\"notification_type\":\"unknown\"}");
        // The condition is true at once. The check that follows only needs the started-activity
        // queue to stay empty for an unknown type.
        waitFor("message handled", () -> true);
        assertNull("no screen for an unknown type", nextStartedActivity());
    }

    @Test
    public void clickWithoutDataJustFinishes() {
        // An intent with no data must make the activity finish without routing anywhere.
        assertTrue(Robolectric.buildActivity(HWPushTranslateActivity.class).create().get().isFinishing());
    }

    @Test
    public void clickReachesThePausedPageUnderneathUntilItIsDestroyed() throws Exception {
        loginNewDriver("13800000007", 1);
        ActivityController<TabMainActivity> tab = Robolectric.buildActivity(TabMainActivity.class).setup();
        // The page is paused but not destroyed, so it must still receive the routed order click.
        tab.pause();
        click("{\"notification_type\":\"orders\",\"orderid\":\"2105010001\"}");
        assertEquals("2105010001", waitForStart(FreeOrderDT.class).getStringExtra("msgOrderId"));
        tab.stop().destroy();
        // Destroying the only TabMainActivity must drop the handler, so later pushes have no page
        // to route through.
        assertNull(JPushHandler.handler);
    }
}
