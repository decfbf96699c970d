/*
 * Offers a static mobile-number check. A null input returns false; otherwise the whole string must
 * match the pattern, so a 10-digit string or one with spaces fails.
 */
package com.wt.here.core;

import java.util.regex.Pattern;

/**
 * 应用通用校验
 */
public class AppService {
    /** 手机号：1开头，第二位3-9，共11位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为手机号
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
