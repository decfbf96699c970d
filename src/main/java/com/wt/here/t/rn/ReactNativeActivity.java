/*
 * Activity that hosts a React Native screen. onCreate builds a ReactInstanceManager from the
 * bundled JS, starts the "sphere" app at the route given by the "page" extra, and makes the root
 * view its content. The lifecycle callbacks forward pause, resume and destroy to that manager. The
 * back key goes to JavaScript first and comes back through invokeDefaultOnBackPressed, and image
 * picker results are passed on to the manager.
 */
package com.wt.here.t.rn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.AppCc;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.wt.here.t.BaseT;

import java.util.Arrays;
import java.util.List;

/**
 * RN 页面，打开的页面由 "page" 参数决定（同 AppCc.page）
 */
public class ReactNativeActivity extends BaseT implements DefaultHardwareBackBtnHandler {
    private RNGestureHandlerEnabledRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OrderHallLT sets this flag to true when it builds its own host; this screen sets it to
        // false.
        AppCc.isOrderHallLT = false;
        mReactRootView = new RNGestureHandlerEnabledRootView(this);
        // With developer support off, the packaged index.android.bundle asset is loaded rather
        // than a dev server.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setCurrentActivity(this)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackages(getPackages())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        Bundle options = new Bundle();
        options.putString("initialRoute", getIntentString("page"));//初始路由
        // "sphere" must match the component name registered by the JS bundle, and initialRoute
        // picks the screen it opens.
        mReactRootView.startReactApplication(mReactInstanceManager, "sphere", options);
        setContentView(mReactRootView);
    }

    private List<ReactPackage> getPackages() {
        // Each native module the JS bundle calls must be in this list; OrderHallLT keeps an
        // identical list.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图片选择结果 (61110/61111) 交给 RN
        if (requestCode == 61111 || requestCode == 61110 && data != null && data.getDataString() != null) {
            if (resultCode == Activity.RESULT_OK) {
                mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先交给 RN 页面处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // JavaScript gets the back press first; if it does not handle it, RN calls
            // invokeDefaultOnBackPressed below.
            mReactInstanceManager.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Uses the activity's default back handling, which the back key never reaches through
        // onKeyDown.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing this as the back handler is what lets RN call invokeDefaultOnBackPressed.
        mReactInstanceManager.onHostResume(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: notify the manager, unmount the root view, then destroy the manager.
        mReactInstanceManager.onHostDestroy(this);
        mReactRootView.unmountReactApplication();
        mReactInstanceManager.destroy();
    }
}
