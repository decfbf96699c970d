// Stand-in for Baidu OCR's SDK entry point (licensed cloud service). An access token is only granted by
// Baidu's authorisation service for a valid API key/secret key pair or licence file; that service
// cannot be reached from here and the app holds only placeholder keys, so every token request is
// refused through the listener's onError (on the main thread) and no licence is held.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OCR {
    private static OCR instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Token for an API key/secret key pair. */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        refuse(listener, "API Key/Secret Key未通过百度鉴权服务验证，未获取到access token");
    }

    /** Token for the licence file packed with the app. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        refuse(listener, "授权文件未通过百度鉴权服务验证，未获取到access token");
    }

    /** The licence comes with a granted token; as none is granted, there is none (null). */
    public String getLicense() {
        return null;
    }

    private void refuse(final OnResultListener<AccessToken> listener, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(message));
            }
        });
    }
}
