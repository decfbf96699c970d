// Stand-in for React Native's DefaultHardwareBackBtnHandler: the host that handles a back press
// which the JS side leaves unhandled.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
