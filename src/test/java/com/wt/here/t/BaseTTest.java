/*
 * Checks how LoginT.updateApp compares versions, with the installed versionName set to 2.1.0 and
 * storage mounted. Records that are not newer must leave no dialog; newer ones must show the
 * download notice naming the version.
 */
package com.wt.here.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.wt.here.AppTestCase;
import com.wt.here.t.user.LoginT;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class BaseTTest extends AppTestCase {

    @Test
    public void updateAppComparesTheVersionPartsInOrder() {
        LoginT screen = launch(LoginT.class, null);
        shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName()).versionName = "2.1.0";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The first differing part decides: 2.0.5 loses on the second part despite its higher
        // third, and 1.9.9 and 0.10.10 lose on the first. These cases run before any dialog
        // appears, since getLatestDialog stays set once one shows.
        for (String notNewer : new String[]{"2.0.5", "2.1.0", "1.9.9", "0.10.10"}) {
            screen.updateApp(versionRecord(notNewer), false);
            assertNull(notNewer, ShadowDialog.getLatestDialog());
        }
        for (String newer : new String[]{"2.1.1", "2.2.0", "3.0.0"}) {
            screen.updateApp(versionRecord(newer), false);
            assertEquals("有最新版本 " + newer + " 可供下载，是否现在就下载?",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    /**
     * A minimal record with an empty URL and no forced update; only the version changes.
     */
    private static String versionRecord(String version) {
        return "{\"Version\":\"" + version + "\",\"DownLoadUrl\":\"\",\"ForceUpdate\":false}";
    }
}
