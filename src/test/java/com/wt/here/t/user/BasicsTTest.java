/*
 * Tests the driver profile screen BasicsT and the per-field editor UpdateBasicsT. A verified
 * profile shows its record, and the face capture taken from it becomes the avatar on the server
 * and in the app's cached user info. A rejected truck's plate, type and permit photo are edited
 * field by field with the plate rules checked, and a rejected record's name edit shows it awaiting
 * review. Editors are launched with the intent their opener would send; save() waits for them to
 * finish and returns the content they hand back.
 */
package com.wt.here.t.user;

import static com.wt.here.FormSteps.addTruck;
import static com.wt.here.FormSteps.cacheDictionaries;
import static com.wt.here.FormSteps.choose;
import static com.wt.here.FormSteps.fields;
import static com.wt.here.FormSteps.find;
import static com.wt.here.FormSteps.pick;
import static com.wt.here.FormSteps.submitIdentity;
import static com.wt.here.FormSteps.tap;
import static com.wt.here.FormSteps.text;
import static com.wt.here.FormSteps.toasted;
import static com.wt.here.FormSteps.truck;
import static com.wt.here.FormSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.face.FaceDetectExpActivity;
import com.wt.here.t.siji.SiJiCarDetailT;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BasicsTTest extends AppTestCase {

    /** A verified driver's profile (UserT opens it with the full info); the face capture becomes the avatar. */
    @Test
    public void profileShowsRecordAndFaceCaptureReplacesAvatar() throws Exception {
        loginNewDriver("13800000911", 0);
        // The identity record is created on the server and passed under "tag"; true here gives the
        // verified state shown below.
        var basics = launch(BasicsT.class, new Intent().putExtra("tag", submitIdentity(server, "13800000911", "王五", "QC1", true)));
        assertEquals("王五 13800000911 QC1 已认证", text(basics, R.id.basics_name_txt_successs) + " " + text(basics, R.id.basics_phone_txt_successs)
                + " " + text(basics, R.id.basics_qualificationcode_txt_successs) + " " + text(basics, R.id.basics_shiming_txt_successs));

        // BasicsT disables the row for verified records; its handler is driven directly.
        tap(basics, R.id.user_touxiang_layout);
        var face = shadowOf(basics).getNextStartedActivityForResult();
        // FaceDetectExpActivity is only created, and its result code and intent are handed back to
        // BasicsT as the capture.
        var capture = Robolectric.buildActivity(FaceDetectExpActivity.class, face.intent).create().get();
        shadowOf(basics).receiveResult(face.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        toasted("头像上传成功");
        // The server now holds an /avatar/ URL and IsFace 1.
        var saved = new JSONObject(HttpService.getFullInfo().payload.toString());
        assertTrue(saved.optString("Avatar").contains("/avatar/") && saved.optInt("IsFace") == 1);
        // The cached user info updates asynchronously, so it is polled until its Avatar matches
        // the server's.
        waitFor("cache refreshed", () -> saved.optString("Avatar").equals(App.getUserInfo().optString("Avatar")));
    }

    /** The per-field editor on a rejected truck: plate (province keyboard, text), type (options picker), permit photo. */
    @Test
    public void rejectedTruckFieldsAreEdited() throws Exception {
        loginNewDriver("13800000921", 0);
        cacheDictionaries();
        String id = addTruck("京A12345").optString("ID");
        server.review("truck", id, false, "照片不清");
        // The rejected record is read once and reused as the extra for each editor, so every
        // editor starts from the pre-edit record.
        String record = truck(id).toString();
        var detail = launch(SiJiCarDetailT.class, new Intent().putExtra("carDetail", record));
        tap(detail, R.id.siji_car_detail_car_number_layout);
        var plate = launch(UpdateBasicsT.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        // Plate rules: "5B4321" fails because the first character is not a letter, and "B432"
        // fails for having fewer than six characters.
        type(plate, R.id.update_basics_car_number_et, "5B4321");
        tap(plate, R.id.update_basics_save_tv);
        assertEquals("车牌首位必须为字母", ShadowToast.getTextOfLatestToast());
        type(plate, R.id.update_basics_car_number_et, "B432");
        tap(plate, R.id.update_basics_save_tv);
        assertEquals("请输入车牌号后6位字母或数字", ShadowToast.getTextOfLatestToast());
        tap(plate, R.id.update_basics_car_number_tv);
        // The province keyboard is a GridView in a popup; item 2 gives the 沪 prefix seen in the
        // saved plate.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), GridView.class, null)
                .performItemClick(null, 2, 2);
        // The lower-case letter comes back upper-case: 沪 plus b54321 saves as 沪B54321.
        type(plate, R.id.update_basics_car_number_et, "b54321");
        assertEquals("沪B54321", save(plate));

        // Each editor is chosen by the extra key its intent carries.
        var carType = launch(UpdateBasicsT.class, new Intent().putExtra("SiJiCarDetailT_detail_car_type", record));
        tap(carType, R.id.update_basics_car_mode_layout);
        choose("厢式");
        // The editor hands back the option and its code joined by a dash, here 厢式-3, while the
        // server stores TruckType 3.
        assertEquals("厢式-3", save(carType));

        var permit = launch(UpdateBasicsT.class, new Intent().putExtra("SiJiCarDetailT_detail_car_road_transport_permit", record));
        pick(permit, R.id.update_basics_photo_layout, R.id.update_basics_photo_img);
        String returned = save(permit);
        var t = truck(id);
        assertEquals("沪B54321 3", fields(t, "TruckNumber", "TruckType"));
        // The returned content ends with the stored permit URL minus its first 28 characters.
        assertTrue(t.optString("TransportPermitUrl").contains("/yscard/") && returned.endsWith(t.optString("TransportPermitUrl").substring(28)));
    }

    /** A rejected record's name is edited: the identity is then awaiting review. */
    @Test
    public void editedRejectedRecordIsShownAwaitingReview() throws Exception {
        loginNewDriver("13800000931", 0);
        var basics = launch(BasicsT.class, new Intent().putExtra("tag", submitIdentity(server, "13800000931", "王五", "QC1", false)));
        // the result UpdateBasicsT hands back after a name edit
        basics.onActivityResult(501, -1, new Intent().putExtra("UpdateBasics_content", "李四"));
        assertEquals("李四 待认证", text(basics, R.id.basics_name_txt_successs) + " " + text(basics, R.id.basics_shiming_txt_successs));
    }

    /**
     * Taps save, waits until the editor finishes and returns its UpdateBasics_content extra.
     */
    private String save(UpdateBasicsT screen) {
        tap(screen, R.id.update_basics_save_tv);
        waitFor("saved", screen::isFinishing);
        return shadowOf(screen).getResultIntent().getStringExtra("UpdateBasics_content");
    }
}
