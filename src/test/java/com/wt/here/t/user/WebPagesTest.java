/*
 * Checks which address each web page screen loads into its WebView, read back through
 * Robolectric's record of the last loaded URL. Fixed pages load constant addresses, and the
 * activity page loads the one passed as "Url". The freight contract builds its address from
 * "OrderID" and sends the stored token as a cookie header. The around pages build a map search
 * from the current location fix, so the second test feeds a simulated GPS fix first and the @After
 * method clears the app's location state.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebPagesTest extends AppTestCase {

    /**
     * Casts the found view to WebView, so the id must belong to one.
     */
    private static String loaded(Activity page, int webViewId) {
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void pagesLoadTheirAddresses() throws Exception {
        assertEquals("http://www.terms-host.example/agreement.html", loaded(launch(AgreementT.class, null), R.id.user_agreement));
        assertEquals("http://www.policy-site.example/Wtprivatefile.html", loaded(launch(Jurisdiction.class, null), R.id.user_agreement));
        assertEquals("http://example.com/act/1.html", loaded(launch(ActivePushHtml.class,
                new Intent().putExtra("Url", "http://example.com/act/1.html")), R.id.active_push_html_webview));

        // the freight contract of a waybill, with the session token as a cookie
        App.setSp("SP_LAST_LOGIN_USER_TOKEN", "tok123");
        // The order id given here reappears as the logisticid query value in the loaded address.
        WebView contract = launch(CargoCarriageAgreement.class, new Intent().putExtra("OrderID", "30000001"))
                .findViewById(R.id.logistics_agreement);
        assertEquals("http://vendor.freight.example//H5/LogisticContract?logisticid=30000001", shadowOf(contract).getLastLoadedUrl());
        // The extra headers are keyed by lower-case "cookie" and carry the token stored just above
        // under SP_LAST_LOGIN_USER_TOKEN.
        assertEquals("token=tok123", shadowOf(contract).getLastAdditionalHttpHeaders().get("cookie"));
    }

    @After
    public void stopLocation() {
        // the fix is process-wide; later tests start without one
        App.resetGaodeLocation();
        App.aLocation = null;
    }

    @Test
    public void aroundPagesSearchAroundTheLocationFix() {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and the GPS provider enabled before the app starts
        // locating.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix is pushed into the shadowed LocationManager before
        // App.startGaodeLocation runs.
        shadowOf(lm).simulateLocation(fix);
        App.startGaodeLocation();
        // Waits until the app's own fix carries the simulated latitude before any page reads it.
        waitFor("fix", () -> App.getGdLocation().getLatitude() == 30.5);

        // Longitude comes before latitude: the fix at latitude 30.5 and longitude 114.25 gives
        // "114.25,30.5".
        String prefix = "http://m.amap.com/around/?locations=114.25,30.5&keywords=";
        // Each page appends its own percent-encoded keyword; only the start of the address is
        // compared, so more parameters may follow.
        assertTrue(loaded(launch(GasStationT.class, null), R.id.gas_station_agreement).startsWith(prefix + "%E5%85%B6%E5%AE%83"));
        assertTrue(loaded(launch(VehicleRepairT.class, null), R.id.vehicle_repair_agreement).startsWith(prefix + "%E6%B1%BD%E9%85%8D"));
        assertTrue(loaded(launch(LogisticsT.class, null), R.id.logistics_agreement).startsWith(prefix + "%E5%81%9C%E8%BD%A6"));
    }
}
