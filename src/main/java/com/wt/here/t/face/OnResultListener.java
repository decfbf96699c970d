/*
 * Callback that receives either a typed result or a FaceException.
 */
package com.wt.here.t.face;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceException error);
}
