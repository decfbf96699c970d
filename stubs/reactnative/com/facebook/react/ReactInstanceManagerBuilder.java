// Stand-in for React Native's ReactInstanceManagerBuilder: collects the settings of a
// ReactInstanceManager (application, host activity, bundle, packages, starting lifecycle state).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private Application mApplication;
    private Activity mCurrentActivity;
    private String mBundleAssetName;
    private String mJSMainModulePath;
    private final List<ReactPackage> mPackages = new ArrayList<>();
    private boolean mUseDeveloperSupport;
    private LifecycleState mInitialLifecycleState;

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
        return this;
    }

    /**
     * Name of the JS bundle in the app's assets, loaded when developer support is off.
     */
    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        mBundleAssetName = bundleAssetName;
        return this;
    }

    /**
     * Path of the main JS module on the packager, loaded when developer support is on.
     */
    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        mJSMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> reactPackages) {
        mPackages.addAll(reactPackages);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManager build() {
        String jsBundle = mUseDeveloperSupport ? mJSMainModulePath : "assets://" + mBundleAssetName;
        return new ReactInstanceManager(mApplication, mCurrentActivity, jsBundle, mPackages,
                mInitialLifecycleState);
    }
}
