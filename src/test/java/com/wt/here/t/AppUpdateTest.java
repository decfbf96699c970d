/*
 * Drives the in-app update flow from SettingT's version row against a release published on the
 * stub server. It covers the notice dialog, the download URL intent, the storage and
 * install-source steps, the progress dialog, the installer intent, and the already-downloaded,
 * same-version, forced, failed and no-storage branches. Permission and activity results are fed
 * back by hand under request code 14 and result code 10012 rather than through real system
 * screens. mountStorage runs before every test so each starts with mounted storage and an empty
 * FileProvider cache. waitForStart consumes started activities until one matches.
 */
package com.wt.here.t;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.t.user.SettingT;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;

public class AppUpdateTest extends AppTestCase {

    /**
     * Granted and reported back in this same order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void mountStorage() throws Exception {
        // Tests that need storage removed change this state later, inside the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots in a static cache, which would point at an earlier test's storage
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is opened by reflection before being cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Shows only that some AlertDialog exists. A caller that needs the next one resets
     * ShadowAlertDialog first, as the already-downloaded test does.
     */
    private static SettingT checkVersion() {
        SettingT setting = launch(SettingT.class, null);
        setting.findViewById(R.id.user_versions_layout).performClick();
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return setting;
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
        // 5000 bytes with a leading 'P', so the byte-for-byte check below catches an empty or
        // wrong file.
        byte[] apk = new byte[5000];
        apk[0] = 'P';
        // The record the server publishes carries the DownLoadUrl that the started intent must
        // hold.
        String url = server.release("1.0.1", apk, false, "修复问题").optString("DownLoadUrl");
        SettingT setting = checkVersion();

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有最新版本 1.0.1 可供下载，是否现在就下载?", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts ACTION_VIEW on that URL; waitForStart matches both action and
        // data.
        Intent browser = waitForStart(Intent.ACTION_VIEW, url);

        // storage granted (request 14) while installing from this app is not allowed: the notice sends the user to settings
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        setting.onRequestPermissionsResult(14, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("升级新版本安装应用需要打开未知来源权限，请去设置中开启权限", dialogText());
        // allowed there: back from settings, the download dialog fetches the apk, then hands it to the installer
        shadowOf(setting.getPackageManager()).setCanRequestPackageInstalls(true);
        setting.onActivityResult(10012, Activity.RESULT_OK, null);
        // Captured while the download dialog is still the latest, so its progress text can be read
        // once it has closed.
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        TextView percent = download.findViewById(R.id.progress_txt);
        // Any ACTION_VIEW counts here, since its data is a provider URI rather than a known
        // string.
        Intent install = waitForStart(Intent.ACTION_VIEW, null);
        assertTrue(percent.getText().toString().endsWith("%"));
        assertFalse(download.isShowing());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.wt.here.provider", install.getData().getAuthority());
        // The apk must land at Sphere/container_<version>.apk under the external files directory,
        // with exactly the served bytes.
        File saved = new File(setting.getExternalFilesDir(null), "Sphere/container_1.0.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failedForcedDownloadClosesItsDialogWithANotice() throws Exception {
        // A forced release of 100 bytes with an empty note.
        server.release("1.0.1", new byte[100], true, "");
        SettingT setting = checkVersion();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Consumes the URL intent so later matches start after it.
        waitForStart(Intent.ACTION_VIEW, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(setting.getPackageManager()).setCanRequestPackageInstalls(true);
        server.stop(); // the apk can no longer be fetched
        setting.onActivityResult(10012, Activity.RESULT_OK, null);
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must close on its own; the toast is read only afterwards, so it belongs to
        // the failed download.
        waitFor("download given up", () -> !download.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    private static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message);
        // Returns "" when the latest dialog has no custom message view, so waitFor conditions can
        // poll before the expected dialog appears.
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void sameVersionIsLatestAndForcedUpdateAsksForStorage() throws Exception {
        SettingT setting = launch(SettingT.class, null);
        setting.findViewById(R.id.user_versions_layout).performClick();
        // With no release published, the check ends in the custom dialog rather than an
        // AlertDialog.
        waitFor("latest", () -> ShadowDialog.getLatestDialog() != null && "已是最新版本".equals(dialogText()));

        server.release("1.0.1", new byte[100], true, "");
        setting.findViewById(R.id.user_versions_layout).performClick();
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // A forced release makes the notice impossible to dismiss by cancelling.
        assertFalse(shadowOf(notice).isCancelable());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // back from the install-sources settings (10012): storage is asked with request 14, a refusal explains
        setting.onActivityResult(10012, Activity.RESULT_CANCELED, null);
        // Returning from settings leads the page to request storage under code 14.
        assertEquals(14, shadowOf(setting).getLastRequestedPermission().requestCode);
        setting.onRequestPermissionsResult(14, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("未取得您的存储空间权限，将不能下载app，请前往应用权限设置打开权限。", dialogText());
    }

    @Test
    public void downloadedApkInstallsAndMissingCardIsRefused() throws Exception {
        server.release("1.0.1", new byte[100], false, "");
        SettingT setting = checkVersion();
        File saved = new File(setting.getExternalFilesDir(null), "Sphere/container_1.0.1.apk");
        // Clears the first notice so the wait below only sees the dialog from the second click.
        ShadowAlertDialog.reset();
        saved.getParentFile().mkdirs();
        // With the apk already at its expected path, the next check offers to install instead of
        // download.
        Files.write(saved.toPath(), new byte[100]);
        setting.findViewById(R.id.user_versions_layout).performClick();
        waitFor("install dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog installNow = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 1.0.1 已下载，是否现在就安装?", shadowOf(installNow).getMessage().toString());
        installNow.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The installer gets the saved file through the app's FileProvider authority.
        assertEquals("com.wt.here.provider", waitForStart(Intent.ACTION_VIEW, null).getData().getAuthority());

        // With storage removed, confirming the update dialog only shows a toast asking for a card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        setting.findViewById(R.id.user_versions_layout).performClick();
        waitFor("no card", () -> "发现新版本，点击更新？".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        assertEquals("请放入sd卡,以提供下载空间", ShadowToast.getTextOfLatestToast());
    }

    private static Intent waitForStart(String action, String data) {
        // A one-element array lets the lambda hand the matched intent out.
        final Intent[] found = new Intent[1];
        waitFor("intent " + action, () -> {
            Intent i;
            // Each poll drains started activities and discards those that do not match, so a later
            // call cannot find them.
            while ((i = nextStartedActivity()) != null) {
                if (action.equals(i.getAction()) && (data == null || data.equals(i.getDataString()))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
