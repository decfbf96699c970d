// Stand-in for AMap's location result: an android.location.Location with the address parts and the
// error code/info AMap adds. The text getters never return null ("" until known).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** 缺少定位权限 */
    static final int ERROR_PERMISSION = 12;
    /** 没有可用的定位来源（GPS与网络定位都已关闭） */
    static final int ERROR_NO_PROVIDER = 13;

    String province = "";
    String city = "";
    String address = "";
    int errorCode = 0;
    String errorInfo = "success";

    public AMapLocation(String provider) {
        super(provider);
    }

    /** A fix from Android's LocationManager. */
    AMapLocation(Location location) {
        super(location);
    }

    /** A failed fix: no position, only the reason. */
    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
