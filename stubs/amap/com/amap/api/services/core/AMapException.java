// Stand-in for AMap's search exception: a checked exception carrying a message, plus the result codes
// GeocodeSearch reports to its listener.
package com.amap.api.services.core;

public class AMapException extends Exception {
    /** The search succeeded. */
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** 请求服务不存在: the device has no geocoding service. */
    public static final int CODE_AMAP_SERVICE_NOT_EXIST = 1003;
    /** 无效的参数 - IllegalArgumentException */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
    /** IO 操作异常 - IOException (no network, service unreachable) */
    public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1902;

    public AMapException(String message) {
        super(message);
    }
}
