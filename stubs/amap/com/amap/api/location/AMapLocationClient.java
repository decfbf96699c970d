// Stand-in for AMap's location client: asks Android's LocationManager for GPS/network fixes and hands
// each one on to the listener as an AMapLocation (on the main thread), with province/city/address
// filled through android.location.Geocoder when the option asks for an address (asynchronous
// Geocoder from API 33, else the blocking one on a worker thread). Failures (no
// permission, no enabled provider) reach the listener as an AMapLocation with an error code.
// Like AMap it refuses to be created before the privacy notice was shown and agreed to.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";

    private static boolean privacyContains;
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    /** Records that the app's privacy notice mentions AMap (isContains) and was shown (isShow). */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShown = isShow;
    }

    /** Records whether the user agreed to the privacy notice. */
    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Address lookups block, so they run one after another off the main thread. */
    private static ExecutorService addressExecutor;

    private static synchronized ExecutorService addressExecutor() {
        if (addressExecutor == null) {
            addressExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AMapLocationAddress");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return addressExecutor;
    }

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    /** Changes on every start and stop, so fixes of an earlier run are not delivered. */
    private int run;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, run);
        }

        // Abstract before API 30, so they are needed on older devices.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, provider + " status " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, provider + " enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (enabledProviders().isEmpty()) {
                post(new AMapLocation(provider, AMapLocation.ERROR_NO_PROVIDER, "定位失败，GPS与网络定位均已关闭"), run);
            }
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (!(privacyContains && privacyShown && privacyAgreed)) {
            throw new Exception("定位隐私合规：请先调用updatePrivacyShow和updatePrivacyAgree，确认用户已同意隐私政策");
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        final int current = run;
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            post(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_NO_PROVIDER, "定位失败，GPS与网络定位均已关闭"), current);
            return;
        }
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, option.interval, 0f, systemListener, Looper.getMainLooper());
            }
            Location last = lastKnownLocation(providers);
            if (last != null) {
                deliver(last, current);
            }
        } catch (SecurityException e) {
            stopLocation();
            post(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_PERMISSION, "缺少定位权限"), run);
        }
    }

    public void stopLocation() {
        run++;
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        if (locationManager == null) {
            return providers;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    /** The newest last-known fix of the providers, or GPS's own when GPS comes first. */
    private Location lastKnownLocation(List<String> providers) {
        Location best = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (option.gpsFirst && LocationManager.GPS_PROVIDER.equals(provider)) {
                return l;
            }
            if (best == null || l.getTime() > best.getTime()) {
                best = l;
            }
        }
        return best;
    }

    private void deliver(Location location, final int current) {
        final AMapLocation aLocation = new AMapLocation(location);
        if (!option.needAddress || !Geocoder.isPresent()) {
            post(aLocation, current);
            return;
        }
        final Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(aLocation.getLatitude(), aLocation.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    fillAddress(aLocation, addresses);
                    post(aLocation, current);
                }

                @Override
                public void onError(String errorMessage) {
                    // The fix is still delivered, only without its address.
                    Log.w(TAG, "逆地理编码失败: " + errorMessage);
                    post(aLocation, current);
                }
            });
            return;
        }
        addressExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fillAddress(aLocation, geocoder.getFromLocation(aLocation.getLatitude(), aLocation.getLongitude(), 1));
                } catch (IOException e) {
                    Log.w(TAG, "逆地理编码失败: " + e.getMessage());
                }
                post(aLocation, current);
            }
        });
    }

    private static void fillAddress(AMapLocation aLocation, List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            aLocation.province = text(address.getAdminArea());
            aLocation.city = text(address.getLocality());
            aLocation.address = text(address.getAddressLine(0));
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private void post(final AMapLocation aLocation, final int current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (current == run && listener != null) {
                    listener.onLocationChanged(aLocation);
                }
            }
        });
    }
}
