/*
 * React Native package that exposes CommModule to JavaScript; both RN hosts here list it in
 * getPackages.
 */
package com.wt.here.t.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册原生模块 CommModule，供 RN 页面调用
 */
public class CommPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // A new CommModule is bound to each context passed in.
        modules.add(new CommModule(reactContext));
        return modules;
    }
}
