/*
 * Shared constants: a preferences name, an app tag, the handler message codes for download
 * progress, end and failure, and the image source codes.
 */
package com.android;

public interface CS {


    public static final String SHARE_PREFER = "sphere_sp";
    public static final String APP_TAG = "Sphere";

    public static final int DOWN_UPDATE = 1;
    public static final int DOWN_OVER = 2;
    public static final int DOWN_FAIL = 3;

    public static final int CAMERA = 1;
    public static final int GALLERY = 2;





}
