package com.wt.here.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.provider.Settings;

import com.wt.here.AppTestCase;
import com.wt.here.t.db.DBManager;
import com.wt.here.t.user.LoginT;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

public class SplashTTest extends AppTestCase {

    @Test
    public void firstStartAgreesCachesDictionariesAndOpensLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
        ShadowSettings.setCanDrawOverlays(true);
        SplashT splash = launch(SplashT.class, null);

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(com.wt.here.R.id.jurisdiction_dialog_positive_btn).performClick();

        waitForStart(LoginT.class);
        waitFor("dictionaries", () -> !DBManager.getInstance(splash).getData("TruckType,").isEmpty());
        assertEquals(false, splash.getSp("SP_JURISDICTION_AGREEMENT", true));
    }
}
