// Stand-in for React Native's NativeModule: a Java module a ReactPackage creates for a React
// context; the JS side finds it by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
