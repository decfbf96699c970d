/*
 * Tests SettingT: sign-out through its confirm dialog, what local and server state remains
 * afterwards, and the saved toggles and navigation rows. Location is simulated by granting
 * permissions and enabling GPS on the shadow LocationManager. App.startGaodeLocation then leaves a
 * GPS request that should be gone after sign-out. Sign-out is checked both through App's session
 * getters and by putting the old token back and seeing the server reject it.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingTTest extends AppTestCase {

    private static final String MOBILE = "13800000005";

    @Test
    public void logoutSignsOutClearsTheSessionStopsLocationAndOpensLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These steps come before startGaodeLocation so a GPS request is registered, and the later
        // empty check shows it was removed rather than never made.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        loginNewDriver(MOBILE, 0);
        // Kept so the old token can be replayed after sign-out.
        String token = App.getToken();
        App.startGaodeLocation();
        assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        SettingT setting = launch(SettingT.class, null);
        setting.findViewById(R.id.user_setting_logout_btn).performClick();
        // The logout button only opens a confirm dialog; sign-out starts from its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();

        waitForStart(LoginT.class);
        assertFalse(App.isLogin());
        assertNull(App.getUserInfo());
        // After sign-out the user id reads as an empty string, not null.
        assertEquals("", App.getUserId_2());
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Putting the old token back makes getFullInfo send it; the refusal shows the sign-out
        // reached the server.
        App.setSp("SP_LAST_LOGIN_USER_TOKEN", token);
        assertEquals("the server dropped the token", "无效的授权", HttpService.getFullInfo().returnMsg);
    }

    @Test
    public void aTokenIsKeptUntilLogoutAndClearedEvenWhenTheServerNoLongerKnowsIt() throws Exception {
        loginNewDriver(MOBILE, 0);
        assertTrue(App.isLogin());
        HttpService.loginOut(); // the session ends on the server (signed out elsewhere)
        assertTrue("the app keeps its token until it is told", App.isLogin());

        SettingT setting = launch(SettingT.class, null);
        setting.findViewById(R.id.user_setting_logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();

        waitForStart(LoginT.class);
        // Sign-out completes locally even though the server had already dropped the session.
        assertFalse(App.isLogin());
        LoginT login = launch(LoginT.class, null);
        assertEquals("the phone is kept for the next login", MOBILE,
                ((EditText) login.findViewById(R.id.login_username_et)).getText().toString());
    }

    private static boolean shown(SettingT setting, int id) {
        return setting.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void togglesAreKeptAndRowsOpenTheirScreens() throws Exception {
        loginNewDriver(MOBILE, 0);
        SettingT setting = launch(SettingT.class, null);
        // nothing saved yet: both show "off"; tapping "off" switches on and saves it
        setting.findViewById(R.id.user_setting_msg_guanbi_img).performClick();
        // The voice toggle is switched on and then off again, so its saved flag ends false.
        setting.findViewById(R.id.user_setting_yuyin_guanbi_img).performClick();
        setting.findViewById(R.id.user_setting_yuyin_dakai_img).performClick();
        // Each default is the opposite of the expected value, so the checks pass only if the flags
        // were written.
        assertTrue(App.getSp("msgFlag", false));
        assertFalse(App.getSp("yuyingFlag", true));

        // A fresh instance reads the saved flags: messages show the on image, voice shows the off
        // image.
        SettingT again = launch(SettingT.class, null);
        assertTrue(shown(again, R.id.user_setting_msg_dakai_img) && !shown(again, R.id.user_setting_msg_guanbi_img));
        assertTrue(shown(again, R.id.user_setting_yuyin_guanbi_img) && !shown(again, R.id.user_setting_yuyin_dakai_img));

        again.findViewById(R.id.user_setting_update_pwd_layout).performClick();
        // The change-password row reuses FindPwdT, marked by the "setting" extra.
        assertEquals("setting", waitForStart(FindPwdT.class).getStringExtra("setting"));
        again.findViewById(R.id.user_about_us_layout).performClick();
        waitForStart(AboutUsT.class);
        again.findViewById(R.id.user_related_layout).performClick();
        waitForStart(UserRelated.class);
    }
}
