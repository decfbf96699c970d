// Stand-in for AMap's geocode search: looks an address up with android.location.Geocoder (its
// asynchronous form from API 33, else the blocking one on a worker thread) and calls the listener
// back on the main thread with AMapException.CODE_AMAP_SUCCESS and the addresses found (those in the
// query's city when there are any), or with an error code and no result.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    private static final int MAX_RESULTS = 10;

    public interface OnGeocodeSearchListener {
        /**
         * Never called by this stub, which has no reverse geocoding at all.
         */
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /**
     * Never throws here, unlike AMap's constructor, which throws AMapException when privacy
     * consent has not been recorded.
     */
    public GeocodeSearch(Context context) throws AMapException {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        if (!Geocoder.isPresent()) {
            answer(null, AMapException.CODE_AMAP_SERVICE_NOT_EXIST);
            return;
        }
        // Looks addresses up through the device's platform geocoder in the Chinese locale, not
        // AMap's service, so what comes back depends on the geocoding service installed.
        final Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                geocoder.getFromLocationName(query.getLocationName(), MAX_RESULTS, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        answer(new GeocodeResult(select(query, addresses)), AMapException.CODE_AMAP_SUCCESS);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        answer(null, AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
                    }
                });
            } catch (IllegalArgumentException e) {
                answer(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
            }
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(query.getLocationName(), MAX_RESULTS);
                    answer(new GeocodeResult(select(query, addresses)), AMapException.CODE_AMAP_SUCCESS);
                } catch (IOException e) {
                    answer(null, AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
                } catch (IllegalArgumentException e) {
                    answer(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                }
            }
        }, "GeocodeSearch");
        t.setDaemon(true);
        t.start();
    }

    /** The addresses with a position; only those in the query's city when there are any. */
    private static List<GeocodeAddress> select(GeocodeQuery query, List<Address> found) {
        List<GeocodeAddress> all = new ArrayList<>();
        List<GeocodeAddress> inCity = new ArrayList<>();
        if (found == null) {
            return all;
        }
        String city = query.getCity();
        for (Address a : found) {
            if (!a.hasLatitude() || !a.hasLongitude()) {
                continue;
            }
            String line = a.getAddressLine(0);
            GeocodeAddress ga = new GeocodeAddress(line == null ? "" : line, new LatLonPoint(a.getLatitude(), a.getLongitude()));
            all.add(ga);
            // The city only filters results afterwards; AMap sends it with the request to narrow
            // the search itself.
            if (!TextUtils.isEmpty(city) && (city.equals(a.getLocality()) || city.equals(a.getAdminArea()))) {
                inCity.add(ga);
            }
        }
        return inCity.isEmpty() ? all : inCity;
    }

    private void answer(final GeocodeResult result, final int rCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, rCode);
                }
            }
        });
    }
}
