// Stand-in for React Native's JSApplicationIllegalArgumentException: thrown by a native module
// method when the arguments the JS side passed cannot be used.
package com.facebook.react.bridge;

public class JSApplicationIllegalArgumentException extends RuntimeException {
    public JSApplicationIllegalArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
