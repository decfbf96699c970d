/*
 * Checked exception that carries only a message, with no cause.
 */
package com.wt.here.t.face;

/**
 * 人脸请求失败的原因，由 OnResultListener.onError 传回。
 */
public class FaceException extends Exception {

    public FaceException(String message) {
        super(message);
    }
}
