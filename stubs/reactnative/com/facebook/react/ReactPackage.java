// Stand-in for React Native's ReactPackage: supplies the native modules of one library (or of the
// app) to each React context a ReactInstanceManager creates.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
