/*
 * Holds an API key, secret key, license ID and license file name as public mutable static strings.
 */
package com.wt.here.t.face;

public class Config {
    public static String apiKey = "YOUR_API_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
    public static String licenseID = "YOUR_LICENSE_ID";
    public static String licenseFileName =  "idl-license.face-android"; // 请修改为您的授权文件名
}
