// Stand-in for Baidu OCR's result callback: onResult with the result, or onError with an OCRError.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
