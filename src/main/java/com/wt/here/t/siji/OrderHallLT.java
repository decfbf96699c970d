/*
 * Lazily loaded fragment that hosts the cargo hall as a React Native screen. When its view is
 * first needed, it builds a ReactInstanceManager as ReactNativeActivity does, starts the "sphere"
 * app at the OrderHall route and shows the root view. The manager lives in a static field, so it
 * is reachable without the fragment. Pause and resume are forwarded while the manager exists, and
 * destroying the view tears it down and sets the field back to null.
 */
package com.wt.here.t.siji;

import android.os.Bundle;

import com.android.AppCc;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.shizhefei.fragment.LazyFragment;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.wt.here.t.rn.CommPackage;

import java.util.Arrays;
import java.util.List;

/**
 * 货源大厅页面
 */
public class OrderHallLT extends LazyFragment implements DefaultHardwareBackBtnHandler {

    /**
     * Static, so TabMainActivity can pass the back key to it.
     */
    public static ReactInstanceManager mReactInstanceManager = null;
    /**
     * Instance field, unlike the manager, so it belongs only to this fragment's view.
     */
    private RNGestureHandlerEnabledRootView mReactRootView;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set to true here and to false by ReactNativeActivity, each when it builds its host.
        AppCc.isOrderHallLT = true;
        mReactRootView = new RNGestureHandlerEnabledRootView(getActivity());
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .setCurrentActivity(getActivity())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackages(getPackages())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        Bundle options = new Bundle();
        // A fixed route, unlike ReactNativeActivity, which takes its route from an extra.
        options.putString("initialRoute","OrderHall");//初始路由
        mReactRootView.startReactApplication(mReactInstanceManager, "sphere", options);
        setContentView(mReactRootView);
    }

    private List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new CommPackage(),
                new SvgPackage(),
                new PickerPackage(),
                new RNCWebViewPackage(),
                new RNGestureHandlerPackage(),
                new ReanimatedPackage(),
                new SafeAreaContextPackage());
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // RN calls this when JavaScript leaves a back press unhandled; it falls back to the
        // activity's own back handling.
        super.getActivity().onBackPressed();
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        // The null check covers a pause before the view was created and after onDestroyViewLazy
        // cleared the field.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
            // Clearing the static field stops later callers and the pause and resume callbacks
            // from reaching a destroyed manager.
            mReactInstanceManager = null;
        }
    }

}
