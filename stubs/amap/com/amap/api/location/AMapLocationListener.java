// Stand-in for AMap's location callback: AMapLocationClient hands every fix (or failure) to it on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
