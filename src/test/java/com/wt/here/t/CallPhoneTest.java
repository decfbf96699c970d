/*
 * Opens a FreeOrderDT page for a pushed order with a logged-in driver, then taps the left phone
 * icon. With CALL_PHONE granted, a custom dialog shows the shipper's number and its positive
 * button starts ACTION_CALL. Without it, the page requests the permission, and denial or grant
 * results fed back by hand lead to the rationale dialog, the app-settings dialog or the call.
 */
package com.wt.here.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.t.siji.FreeOrderDT;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Calling the shipper from an order opened by a push (BaseT.callPhonePermissions, request code 13, AppT.tel). */
public class CallPhoneTest extends AppTestCase {

    private static final String[] CALL = {Manifest.permission.CALL_PHONE};

    private FreeOrderDT order() throws Exception {
        loginNewDriver("13800000011", 1);
        FreeOrderDT page = launch(FreeOrderDT.class, new Intent().putExtra("msgOrderId", "2105010001"));
        // The page counts as loaded once the shipper's company name is shown.
        waitFor("order", () -> "晋北煤业有限公司".equals(text(page.findViewById(R.id.order_free1_company_name))));
        return page;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static Dialog dialog(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, text(d.findViewById(R.id.custom_dialog_message)));
        return d;
    }

    private static void dialFrom(Dialog d) {
        d.findViewById(R.id.custom_dialog_positive_btn).performClick();
        // The call must be the very next started activity, so nothing else may start in between.
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13512340001", call.getDataString());
    }

    @Test
    public void withThePermissionTheShipperIsDialled() throws Exception {
        // Granted before the page opens, so the tap goes straight to the number dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        FreeOrderDT page = order();
        page.findViewById(R.id.left_phone_img).performClick();
        dialFrom(dialog("13512340001"));
    }

    @Test
    public void refusedTheRationaleShowsOrPointsToTheSettingsAndAGrantDials() throws Exception {
        FreeOrderDT page = order();
        page.findViewById(R.id.left_phone_img).performClick();
        assertEquals(13, shadowOf(page).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStartedActivity().getAction()); // the system asks

        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // -1 is PERMISSION_DENIED. With a rationale to show, the page explains in its own dialog,
        // whose positive button only closes it.
        page.onRequestPermissionsResult(13, CALL, new int[]{-1});
        Dialog ask = dialog("为保证您正常使用拨打电话，需要获取您的电话使用权限，请允许。");
        ask.findViewById(R.id.custom_dialog_positive_btn).performClick();
        assertFalse(ask.isShowing());
        assertNull(nextStartedActivity());

        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        // Without a rationale, the denial dialog's button opens this package's app details
        // settings.
        page.onRequestPermissionsResult(13, CALL, new int[]{-1});
        dialog("未取得您的电话使用权限，电话将不能拨打，请前往应用权限设置打开权限。")
                .findViewById(R.id.custom_dialog_positive_btn).performClick();
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.wt.here", settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        // 0 is PERMISSION_GRANTED. With the grant also held, the result leads to the same number
        // dialog.
        page.onRequestPermissionsResult(13, CALL, new int[]{0});
        dialFrom(dialog("13512340001"));
    }
}
