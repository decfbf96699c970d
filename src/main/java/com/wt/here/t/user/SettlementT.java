/*
 * A lazily created fragment that hosts a React Native screen for freight settlement. When its view
 * is first created, it builds a ReactInstanceManager from the bundled JS asset with the listed
 * native packages. It then starts the "sphere" component with the initial route
 * "SettlementCenter". The fragment's lazy pause, resume and destroy callbacks are forwarded to the
 * manager. The view is unmounted and the manager destroyed when the view goes away.
 */
package com.wt.here.t.user;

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
 * 运费结算页面
 */
public class SettlementT extends LazyFragment implements DefaultHardwareBackBtnHandler {

    /**
     * Static, so it is shared across instances. Creating another instance replaces it, and
     * destroying any instance's view nulls it.
     */
    public static ReactInstanceManager mReactInstanceManager = null;
    private RNGestureHandlerEnabledRootView mReactRootView;
    private final String TAG = "运费结算页面";

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppCc.isOrderHallLT = false;
		mReactRootView = new RNGestureHandlerEnabledRootView(getActivity());
        // Loads "index.android.bundle" from assets with developer support off, so no packager
        // connection is used. It starts in the RESUMED state because the fragment's view is being
        // shown.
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
        options.putString("initialRoute","SettlementCenter");//初始路由
        // "sphere" must match the component name the JS bundle registers. The options bundle
        // reaches it as initial props.
        mReactRootView.startReactApplication(mReactInstanceManager, "sphere", options);
        setContentView(mReactRootView);
	}

    /**
     * Every native module the JS bundle calls must be registered in this list, or that call fails
     * at runtime.
     */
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

    /**
     * Called when JS does not handle back itself, so the press falls through to the host activity.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.getActivity().onBackPressed();
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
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
        // Teardown order matters: host destroy first, then unmounting the root view, then
        // destroying the manager and clearing the static reference.
        super.onDestroyViewLazy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

}
