/*
 * Covers registration. The phone screen sends a code, checks it and moves on to setting a
 * password. That screen then logs in and opens the driver authentication form, with the full user
 * info as JSON under the "tag" extra. The second test skips the phone screen: it requests and
 * checks the code through HttpService directly, then hands SettingPasswordT the VerificationPhone
 * extra itself.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.util.AppUtil;
import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.mode.VerificationPhone;
import com.wt.here.t.siji.SiJiAuthNewT;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VerificationPhoneTTest extends AppTestCase {

    @Test
    public void registerWithCodeAndPasswordLogsInAndOpensTheAuthForm() throws Exception {
        String mobile = "13800000003";
        VerificationPhoneT phone = launch(VerificationPhoneT.class, null);
        ((EditText) phone.findViewById(R.id.verification_phone_username_et)).setText(mobile);
        // The company radio button is chosen before the code request; the user type check further
        // down expects 1.
        phone.findViewById(R.id.company_rb).performClick();
        phone.findViewById(R.id.verification_phone_verfiycode_btn).performClick();
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) phone.findViewById(R.id.verification_phone_verfiycode_et)).setText(server.lastSmsCode(mobile));
        phone.findViewById(R.id.verification_phone_tiaokuai_agree_txt).performClick();
        phone.findViewById(R.id.verification_phone_next_btn).performClick();

        // waitForStart returns the intent the app started, and launch builds SettingPasswordT from
        // it, so the screen sees the extras the phone screen put there.
        SettingPasswordT setPwd = launch(SettingPasswordT.class, waitForStart(SettingPasswordT.class));
        ((EditText) setPwd.findViewById(R.id.set_pwd_input_et)).setText("abc123");
        ((EditText) setPwd.findViewById(R.id.set_pwd_confirm_et)).setText("abc123");
        setPwd.findViewById(R.id.set_pwd_btn).performClick();

        Intent auth = waitForStart(SiJiAuthNewT.class);
        // The form's input is the JSON text under "tag", parsed back here to read the mobile and
        // audit status.
        JSONObject tag = AppUtil.toJsonObject(auth.getStringExtra("tag"));
        assertNotNull("SiJiAuthNewT gets the full info under \"tag\"", tag);
        assertEquals(mobile, tag.optString("MobileTel"));
        // A freshly registered account reports AuditStatus -1, and for such a form the skip text
        // is expected to be visible.
        assertEquals("a new account's form", -1, tag.optInt("AuditStatus"));
        assertEquals(1, App.getUserType());
        assertTrue(HttpService.getFullInfo().isSuccess());
        SiJiAuthNewT form = launch(SiJiAuthNewT.class, auth);
        assertEquals(View.VISIBLE, form.findViewById(R.id.siji_auth_skip_txt).getVisibility());
    }

    @Test
    public void passwordWithSpacesStillLogsInAfterRegistering() throws Exception {
        String mobile = "13800000004";
        // Requests and checks the code straight through HttpService, so only the password screen's
        // behaviour is under test here.
        HttpService.getVerificationCode(mobile, "ZC");
        HttpService.checkVC(mobile, server.lastSmsCode(mobile));
        // The extra goes under the key "VerificationPhone" and carries the mobile with a type of
        // 1.
        SettingPasswordT setPwd = launch(SettingPasswordT.class, new Intent().putExtra("VerificationPhone", new VerificationPhone(mobile, 1)));
        ((EditText) setPwd.findViewById(R.id.set_pwd_input_et)).setText("abc 123");
        ((EditText) setPwd.findViewById(R.id.set_pwd_confirm_et)).setText("abc 123");
        setPwd.findViewById(R.id.set_pwd_btn).performClick();
        assertEquals(mobile, AppUtil.toJsonObject(waitForStart(SiJiAuthNewT.class).getStringExtra("tag")).optString("MobileTel"));
    }
}
