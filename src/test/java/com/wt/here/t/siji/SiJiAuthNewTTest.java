/*
 * Drives the driver identity form SiJiAuthNewT. The cases are resubmitting a rejected record, the
 * photo and OCR-token checks on a ship owner's form, a hand-fed empty OCR reply, and the OCR
 * request itself. Each record reaches the screen as the "tag" extra, either read back through
 * HttpService.getFullInfo or built by FormSteps.submitIdentity. The FormSteps helpers type text,
 * pick photos, tap views and wait for toasts.
 */
package com.wt.here.t.siji;

import static com.wt.here.FormSteps.fields;
import static com.wt.here.FormSteps.pick;
import static com.wt.here.FormSteps.picture;
import static com.wt.here.FormSteps.submitIdentity;
import static com.wt.here.FormSteps.tap;
import static com.wt.here.FormSteps.text;
import static com.wt.here.FormSteps.toasted;
import static com.wt.here.FormSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class SiJiAuthNewTTest extends AppTestCase {

    /** A rejected record (UserT opens it with the full info) gets new photos and is sent again. */
    @Test
    public void rejectedRecordIsResubmitted() throws Exception {
        loginNewDriver("13800000901", 0);
        // The false flag makes the server reject the submitted record, and the status banner shows
        // the rejection reason after a fixed prefix.
        var auth = launch(SiJiAuthNewT.class, new Intent().putExtra("tag", submitIdentity(server, "13800000901", "张三", "", false)));
        assertEquals("您的基本信息被拒绝了,拒绝原因为:证件不全", text(auth, R.id.auth_status_txt));
        type(auth, R.id.siji_qualificationcode_et, "QC2024001");
        pick(auth, R.id.siji_qualification_certificate_layout, R.id.siji_qualification_certificate_img);
        pick(auth, R.id.siji_reverse_side_card_layout, R.id.siji_reverse_side_card_img);
        pick(auth, R.id.siji_driver_card_layout, R.id.siji_driver_card_img);
        tap(auth, R.id.siji_auth_update_btn);
        toasted("个人信息修改成功");
        var saved = new JSONObject(HttpService.getFullInfo().payload.toString());
        // fields joins the values with single spaces, so this one assertion checks the new audit
        // status, the ID number kept from the first submission and the newly typed qualification
        // code.
        assertEquals("3 11010519491231002X QC2024001", fields(saved, "AuditStatus", "IdCard", "QualificationsNum"));
        // Each photo kind is stored under its own folder; all four URLs are joined so that every
        // folder is found whichever field holds it.
        for (String folder : new String[]{"/idcard/", "/cycard/", "/sfzfmcard/", "/drivecard/"}) {
            assertTrue(folder, fields(saved, "IdCardUrl", "QualificationsUrl", "IdCardreverseUrl", "DriverLicenceUrl").contains(folder));
        }
    }

    /** A ship owner's form wants the avatar, then the ID front, which only the OCR camera gives: its token is refused. */
    @Test
    public void idCardFrontStopsAtRefusedOcrToken() throws Exception {
        loginNewDriver("13800000902", 4);
        var record = new Intent().putExtra("tag", HttpService.getFullInfo().payload.toString());
        var ship = launch(SiJiAuthNewT.class, record);
        // Opening the screen asks for an OCR token, which the server refuses, giving the first
        // toast; tapping the ID-front tile asks again and shows the same refusal.
        waitFor("refused at start", () -> ShadowToast.shownToastCount() == 1);
        tap(ship, R.id.siji_card_layout);
        waitFor("refused on tap", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("AK，SK方式获取token失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
        type(ship, R.id.siji_username_et, "李四");
        // Saving checks the required items in order, so with only the name typed the avatar is
        // asked for, and once an avatar is picked the ID front is asked for.
        tap(ship, R.id.siji_auth_save_btn);
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        pick(ship, R.id.siji_tou_xiang_layout, R.id.siji_tou_xiang_img);
        tap(ship, R.id.siji_auth_save_btn);
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());
    }

    /** An OCR reply that read nothing (its words_result an empty list) asks for the right card. */
    @Test
    public void ocrReplyWithoutWordsAsksForTheRightCard() throws Exception {
        loginNewDriver("13800000903", 4);
        var ship = launch(SiJiAuthNewT.class, new Intent().putExtra("tag", HttpService.getFullInfo().payload.toString()));
        waitFor("refused at start", () -> ShadowToast.shownToastCount() == 1);
        // Feeds the screen's callback for task 10 directly, because the refused token means no
        // real OCR reply ever arrives.
        ship.taskDone(10, HttpResult.createWith("{\"words_result_num\":0,\"words_result\":[]}"));
        assertEquals("请重新上传正确的身份证", ShadowToast.getTextOfLatestToast());
    }

    /** Task 10's request: a picture of an ID number goes through HttpService.ocrIdcard to the server's OCR. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ocrReadsTheIdNumber() throws Exception {
        // Native graphics mode lets the picture hold real drawn pixels for the server's OCR to
        // read.
        var card = picture("440308199001014536");
        String token = ((JSONObject) HttpService.initAccessTokenWithAkSk("stub-ai-client", "stub-ai-secret").payload).optString("access_token");
        var read = (JSONObject) HttpService.ocrIdcard(card, token, "front").payload;
        // The reply nests each read field under words_result by its label, with the text in
        // "words".
        assertEquals("440308199001014536", read.getJSONObject("words_result").getJSONObject("公民身份号码").optString("words"));
    }
}
