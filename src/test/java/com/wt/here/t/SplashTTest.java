/*
 * Drives SplashT's launch paths. A first start shows a privacy dialog whose links open the
 * agreement pages and whose confirm stores the agreement, caches dictionaries and opens LoginT.
 * Later starts skip the dialog and, for a logged-in driver, pass push data or a deep link on to
 * TabMainActivity. Failed dictionary replies are only logged, and a newer version on the server
 * brings up the update dialog. Before each test every listed permission and overlay drawing is
 * granted, so the launch runs with them held.
 */
package com.wt.here.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.AppCc;
import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.http.HttpRequest;
import com.wt.here.t.db.DBManager;
import com.wt.here.t.user.AgreementT;
import com.wt.here.t.user.Jurisdiction;
import com.wt.here.t.user.LoginT;
import com.wt.here.t.user.MsgT;
import com.wt.here.t.user.SettingT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.server.Backend;

public class SplashTTest extends AppTestCase {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void firstStartAgreesCachesDictionariesAndOpensLogin() {
        SplashT splash = launch(SplashT.class, null);

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView content = privacy.findViewById(R.id.jurisdiction_dialog_content);
        // clickLink calls the span's handler directly, standing in for a touch on the link text.
        clickLink(content, "用户协议");
        waitForStart(AgreementT.class);
        clickLink(content, "隐私政策");
        waitForStart(Jurisdiction.class);
        privacy.findViewById(R.id.jurisdiction_dialog_positive_btn).performClick();

        waitForStart(LoginT.class);
        waitFor("dictionaries", () -> !DBManager.getInstance(splash).getData("TruckType,").isEmpty());
        // The stored flag is now false; the true passed in is only the default for an unset value.
        assertEquals(false, splash.getSp("SP_JURISDICTION_AGREEMENT", true));
    }

    @Test
    public void laterStartsSkipTheDialogAndHandOnPushDataOrLinkWhenLoggedIn() throws Exception {
        // False marks the agreement as already given, so no dialog is expected.
        App.setSp("SP_JURISDICTION_AGREEMENT", false);
        loginNewDriver("13800000011", 0);

        Intent push = new Intent().putExtra("notifyData", "{\"notification_type\":\"driver_audit\"}");
        launch(SplashT.class, push);
        assertNull("no privacy dialog", ShadowDialog.getLatestDialog());
        Intent tabs = waitForStart(TabMainActivity.class);
        waitFor("often-run lines fetched", () -> !App.getOftenCity().isEmpty());
        // The started intent is launched by hand so TabMainActivity receives the forwarded push
        // data, which leads it to open MsgT with "system" set.
        launch(TabMainActivity.class, tabs);
        assertTrue(waitForStart(MsgT.class).getBooleanExtra("system", false));

        launch(SplashT.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sphere://order?id=77")));
        waitForStart(TabMainActivity.class);
        // The id query parameter of the deep link ends up in AppCc.webOrderId.
        assertEquals("77", AppCc.webOrderId);
    }

    @Test
    public void failedDictionaryRepliesDoNotStopTheLaunch() {
        App.setSp("SP_JURISDICTION_AGREEMENT", false);
        HttpRequest.baseUrl += "gone/"; // every reply is a failure (404)
        SplashT splash = launch(SplashT.class, null);

        waitForStart(LoginT.class);
        // One log line per failed dictionary request, seven in all, each starting with the same
        // prefix.
        waitFor("the seven failures logged", () -> ShadowLog.getLogs().stream()
                .filter(l -> l.msg.startsWith("SplashT中flag:")).count() == 7);
        assertTrue(DBManager.getInstance(splash).getData("TruckType,").isEmpty());
    }

    @Test
    public void aNewerVersionOnTheServerBringsTheUpdateDialog() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                StandardCharsets.UTF_8));
        // The seed's android_hc version is raised to 1.0.1 and written to a temp file that the
        // restarted server loads.
        seed.getJSONObject("versions").getJSONObject("android_hc").put("Version", "1.0.1");
        File newer = File.createTempFile("seed", ".json");
        newer.deleteOnExit();
        Files.write(newer.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Port 0 takes any free port, so baseUrl is rebuilt from server.port().
        server = Backend.start(0, newer);
        HttpRequest.baseUrl = "http://127.0.0.1:" + server.port() + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.setSp("SP_JURISDICTION_AGREEMENT", false);

        launch(SplashT.class, null);
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有最新版本 1.0.1 可供下载，是否现在就下载?", shadowOf(update).getMessage().toString());
        SettingT setting = launch(SettingT.class, null);
        // SettingT then reports on its version row that an update is available.
        assertEquals("版本可更新", ((TextView) setting.findViewById(R.id.user_versions_txt)).getText().toString());
    }

    private static void clickLink(TextView view, String words) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first ClickableSpan covering the first character of the words' first
        // occurrence.
        int at = text.toString().indexOf(words);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }
}
