/*
 * Tests account deletion from UserRelated and its two agreement rows. answer clicks the
 * cancel-account row, which opens a new confirm dialog each time, and presses one of its buttons.
 * Confirming deletes the account on the server, signs out and opens login; declining keeps the
 * account, and a replaced token gets the request refused with the screen left open.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserRelatedTest extends AppTestCase {

    private static final String MOBILE = "13800003333";

    private static void answer(UserRelated related, int button) {
        related.findViewById(R.id.user_cancel_account_layout).performClick();
        // The latest dialog is the one the row click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    @Test
    public void accountDeletionIsSentAndLogsOut() throws Exception {
        loginNewDriver(MOBILE, 0);
        UserRelated related = launch(UserRelated.class, null);
        answer(related, R.id.custom_dialog_positive_btn);

        waitForStart(LoginT.class);
        assertEquals("已退出账号", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isLogin());
        // The deleted account's old credentials get the same message as a wrong password.
        assertEquals("用户名或密码错误", HttpService.login(MOBILE, "abc123").returnMsg);
    }

    @Test
    public void secondThoughtsKeepTheAccountAndARefusalIsShown() throws Exception {
        loginNewDriver(MOBILE, 0);
        UserRelated related = launch(UserRelated.class, null);
        answer(related, R.id.custom_dialog_negative_btn);
        // The negative button sends nothing, so the account still answers with its token.
        assertTrue(HttpService.getFullInfo().isSuccess());

        App.setSp("SP_LAST_LOGIN_USER_TOKEN", "stale-token");
        // With a token the server refuses, confirming shows the refusal toast and leaves the
        // screen open.
        answer(related, R.id.custom_dialog_positive_btn);
        waitFor("refusal", () -> "无效的授权".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(related.isFinishing());

        // The agreement rows open AgreementT and Jurisdiction.
        related.findViewById(R.id.user_agreement_layout).performClick();
        waitForStart(AgreementT.class);
        related.findViewById(R.id.user_jurisdiction_layout).performClick();
        waitForStart(Jurisdiction.class);
    }
}
