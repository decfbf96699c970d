// Stand-in for AMap's location options: the interval, address lookup, mode and GPS preference that
// AMapLocationClient uses when it asks Android's LocationManager for fixes.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** GPS and network fixes both. */
        Hight_Accuracy
    }

    long interval = 2000;
    boolean needAddress = true;
    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean gpsFirst = false;

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }
}
