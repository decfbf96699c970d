// Stand-in for Baidu OCR's error: why an OCR call (here the access-token request) failed.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
