// Stand-in for Baidu OCR's native quality-control helper (a licensed on-device model). init needs the
// licence the OCR SDK holds after a granted token: without one it reports 11 (local licence/token
// failure); with one the stand-in, which has no model to load, keeps the licence and reports 0, a code
// the app takes as "ready". Callbacks come on the main thread. CameraActivity uses
// it only while it is initialised; release drops what init kept.
package com.baidu.ocr.ui.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class CameraNativeHelper {
    private static final int READY = 0;
    private static final int ERROR_LICENSE = 11;

    private static String license;

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, final String license, final CameraNativeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(license)) {
                    callback.onError(ERROR_LICENSE, new IllegalStateException("没有OCR授权，本地质量控制无法初始化"));
                } else {
                    CameraNativeHelper.license = license;
                    callback.onError(READY, null);
                }
            }
        });
    }

    /** Whether init succeeded and release has not been called since. */
    static boolean isInitialized() {
        return license != null;
    }

    public static void release() {
        license = null;
    }
}
