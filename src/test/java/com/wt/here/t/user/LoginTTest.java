/*
 * Exercises password sign-in on the login screen. A driver is registered with loginNewDriver and
 * signed out, so the screen starts without a session. The success case waits for the tab screen
 * and then polls for data that arrives after it. The failure case checks the two client-side
 * refusals in order before a wrong password reaches the server.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.TabMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTTest extends AppTestCase {

    private static final String MOBILE = "13800000001";

    @Test
    public void passwordLoginStoresSessionAndOpensTabs() throws Exception {
        // The second argument here matches the user type asserted after signing in.
        loginNewDriver(MOBILE, 1);
        App.logout();
        LoginT login = launch(LoginT.class, null);
        ((EditText) login.findViewById(R.id.login_username_et)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("abc123");
        login.findViewById(R.id.login_submit_btn).performClick();

        waitForStart(TabMainActivity.class);
        assertTrue(App.isLogin());
        assertEquals(1, App.getUserType());
        // User info and often-run cities are polled because they may still be empty when the tab
        // screen has just started.
        waitFor("user info and often-run lines", () -> App.getUserInfo() != null && !App.getOftenCity().isEmpty());
        assertEquals(MOBILE, App.getUserInfo().optString("MobileTel"));
        // A successful getFullInfo call shows that the token App saved is one the server accepts.
        assertTrue("the stored token is the server's", HttpService.getFullInfo().isSuccess());
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServerMessage() throws Exception {
        loginNewDriver(MOBILE, 0);
        App.logout();
        LoginT login = launch(LoginT.class, null);
        EditText username = login.findViewById(R.id.login_username_et);
        EditText password = login.findViewById(R.id.login_password_et);

        username.setText("");
        login.findViewById(R.id.login_submit_btn).performClick();
        // The empty-phone refusal comes first; the password check is reached only once the phone
        // field is filled.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        username.setText(MOBILE);
        login.findViewById(R.id.login_submit_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        password.setText("wrong1");
        login.findViewById(R.id.login_submit_btn).performClick();
        waitFor("server message", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!App.isLogin());
        // Null means the failed attempt started no screen.
        assertNull(nextStartedActivity());
    }
}
