// Stand-in for React Native's ReactInstanceManager: runs one React instance for its hosts. The
// first root view started on it creates the React context, with the native modules of every
// package; it follows the host's lifecycle (the resumed host is the context's current activity),
// and hands back presses on to the JS side and from there, as no JS handles them here, to the
// host's default back handler. There is no JS engine: the bundle is not run.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactNative";

    private final Application mApplication;
    private final String mJSBundle;
    private final List<ReactPackage> mPackages;
    private Activity mCurrentActivity;
    private LifecycleState mLifecycleState;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, Activity currentActivity, String jsBundle,
            List<ReactPackage> packages, LifecycleState initialLifecycleState) {
        mApplication = application;
        mCurrentActivity = currentActivity;
        mJSBundle = jsBundle;
        mPackages = packages;
        mLifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * The React context, once a root view has been started; its native modules are reached
     * through getNativeModule.
     */
    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    void attachRootView(ReactRootView rootView) {
        if (mCurrentReactContext == null) {
            createReactContext();
        }
        Log.i(TAG, "Running \"" + rootView.getJSModuleName() + "\" with " + rootView.getAppProperties()
                + " (" + mJSBundle + ")");
    }

    void detachRootView(ReactRootView rootView) {
        Log.i(TAG, "Unmounted \"" + rootView.getJSModuleName() + "\"");
    }

    private void createReactContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.addNativeModule(module);
            }
        }
        if (mLifecycleState == LifecycleState.RESUMED) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mLifecycleState = LifecycleState.RESUMED;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
    }

    /**
     * Tears the React instance down: its context is dropped, so a root view started later
     * creates a new one.
     */
    public void destroy() {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
            mCurrentReactContext = null;
        }
    }

    /**
     * No native module here listens for activity results, so a result is only logged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "Activity result " + requestCode + "/" + resultCode + " for " + activity + ": " + data);
    }

    /**
     * The press goes to the JS side as "hardwareBackPress"; no JS handles it here, so it falls back
     * to the default back handler of the resumed host.
     */
    public void onBackPressed() {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("hardwareBackPress", null);
        }
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }
}
