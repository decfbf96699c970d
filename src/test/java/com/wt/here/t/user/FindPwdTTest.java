/*
 * Drives a password reset against the test server. A driver is registered, signed out, and led
 * from the login screen's find-password link to FindPwdT. The SMS code the server recorded for
 * that phone is typed back with a new password. Direct HttpService logins then show that the old
 * password is refused and the new one accepted.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindPwdTTest extends AppTestCase {

    @Test
    public void resetPasswordWithSmsCodeReplacesTheOldOne() throws Exception {
        String mobile = "13800000004";
        loginNewDriver(mobile, 0);
        App.logout();
        LoginT login = launch(LoginT.class, null);
        login.findViewById(R.id.login_to_find_text).performClick();
        FindPwdT find = launch(FindPwdT.class, waitForStart(FindPwdT.class));

        ((EditText) find.findViewById(R.id.find_pwd_username_et)).setText(mobile);
        find.findViewById(R.id.find_pwd_verfiycode_btn).performClick();
        // The code field is filled only after the code-sent toast, so the request that creates the
        // code has reached the server before server.lastSmsCode reads it.
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) find.findViewById(R.id.find_pwd_verfiycode_et)).setText(server.lastSmsCode(mobile));
        ((EditText) find.findViewById(R.id.find_pwd_pwd_et)).setText("new456");
        find.findViewById(R.id.find_pwd_submit_btn).performClick();

        // The reset ends by finishing the screen; the success toast is checked after that.
        waitFor("reset", find::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(HttpService.login(mobile, "abc123").isSuccess());
        assertTrue(HttpService.login(mobile, "new456").isSuccess());
    }
}
