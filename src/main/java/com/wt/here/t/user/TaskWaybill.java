/*
 * A lazily created fragment that hosts a React Native screen for the waybill list. When its view
 * is built, it creates a ReactInstanceManager from the packaged JS bundle and the native packages
 * in getPackages. It then starts the "sphere" component with an initial route and uses the root
 * view as its content. The lazy pause, resume and destroy callbacks pass on to the manager, which
 * sits in a public static field that is nulled on destroy.
 */
package com.wt.here.t.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.AppCc;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.shizhefei.fragment.LazyFragment;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.wt.here.t.rn.CommPackage;

import java.util.Arrays;
import java.util.List;

public class TaskWaybill extends LazyFragment implements DefaultHardwareBackBtnHandler {
	private ReactRootView mReactRootView;
	/**
	 * Static, so each build overwrites it and it is null after onDestroyViewLazy. Readers must
	 * check for null.
	 */
	public static ReactInstanceManager mReactInstanceManager = null;
	private final String TAG = "运单列表页面";

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears this shared flag whenever the view is created.
		AppCc.isOrderHallLT = false;
		mReactRootView = new ReactRootView(getActivity());
		// Developer support is off, so the JS comes from the packaged index.android.bundle asset,
		// and the manager starts in the RESUMED state.
		mReactInstanceManager = ReactInstanceManager.builder()
				.setApplication(getActivity().getApplication())
				.setCurrentActivity(getActivity())
				.setBundleAssetName("index.android.bundle")
				.setJSMainModulePath("index")
				.addPackages(getPackages())
				.setUseDeveloperSupport(false)
				.setInitialLifecycleState(LifecycleState.RESUMED)
				.build();
		Bundle ss = new Bundle();
		// Passed to the JS side as initial props.
		ss.putString("initialRoute", "TaskWaybill");
		mReactRootView.startReactApplication(mReactInstanceManager, "sphere", ss);
		this.setContentView(mReactRootView);
	}

	private List<ReactPackage> getPackages() {
		// Fresh package instances are made on each call.
		return Arrays.<ReactPackage>asList(
				new MainReactPackage(),
				new CommPackage(),
				new SvgPackage(),
				new PickerPackage(),
				new RNCWebViewPackage(),
				new RNGestureHandlerPackage(),
				new ReanimatedPackage(),
				new SafeAreaContextPackage()
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// && binds tighter than ||, so 61111 is passed on whenever the result is OK, but 61110
		// also needs non-null data with a data string.
		if (requestCode == 61111 || requestCode == 61110 && data != null && data.getDataString() != null) {
			if (resultCode == Activity.RESULT_OK) {
				mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void invokeDefaultOnBackPressed() {
		// The manager calls this when JS does not handle back, and it is left to the activity.
		super.getActivity().onBackPressed();
	}

	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
		// The null checks cover a manager that is not built yet or already destroyed.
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
			// Teardown order: the host is destroyed, the root view is unmounted, then the manager
			// is destroyed and cleared.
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
