/*
 * Logs a registered driver back in with an SMS code. It registers the number, logs out, types the
 * number on the code-login screen and requests a code. It then enters the code the test server
 * recorded and expects the main tab screen, with that mobile logged in and the full user info
 * readable.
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
import com.wt.here.t.TabMainActivity;
import com.wt.here.util.TimeButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VerificationCodeLoginTTest extends AppTestCase {

    @Test
    public void smsCodeFromTheServerLogsIn() throws Exception {
        String mobile = "13800000002";
        // Registering and then logging out leaves an account with no session, so the screen has to
        // log in for real.
        loginNewDriver(mobile, 0);
        App.logout();
        VerificationCodeLoginT screen = launch(VerificationCodeLoginT.class, null);
        ((EditText) screen.findViewById(R.id.vcl_username_et)).setText(mobile);
        TimeButton codeBtn = screen.findViewById(R.id.vcl_verfiycode_btn);
        codeBtn.performClick();

        // The toast shows the code request came back; only then are the countdown state and the
        // code on the server checked.
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("counting down", codeBtn.isEnabled());
        // The button label is expected to end in the seconds unit while the countdown runs; the
        // label goes into the failure message.
        assertTrue(codeBtn.getText().toString(), codeBtn.getText().toString().endsWith("秒"));
        ((EditText) screen.findViewById(R.id.vcl_verfiycode_et)).setText(server.lastSmsCode(mobile));
        screen.findViewById(R.id.vcl_login_btn).performClick();

        waitForStart(TabMainActivity.class);
        assertEquals(mobile, App.getUserMobile());
        assertTrue(HttpService.getFullInfo().isSuccess());
    }
}
