/*
 * Loads a web map of nearby places around the device's current AMap location into a WebView.
 * onCreate builds a progress dialog, enables JavaScript and file access, and installs a client
 * that shows the dialog when a page starts. The client dismisses it when the page finishes or
 * fails. It then builds the page URL from the stored location's longitude and latitude, a fixed
 * URL-encoded keyword parameter and a 5000 search radius, and loads it.
 */
package com.wt.here.t.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amap.api.location.AMapLocation;
import com.android.widgets.DialogProgress;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.t.BaseT;

public class VehicleRepairT extends BaseT {

	@ViewInject(R.id.vehicle_repair_agreement) private WebView vehicleRepairAgreement;
	private final String TAG = "汽修厂页面";
	/**
	 * Created before the WebView client is set, so its callbacks always find it. onDestroy
	 * dismisses it if it is still up.
	 */
	private DialogProgress progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_repair);
		progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
		// Touches outside the dialog do not close it, so it stays up until the page finishes or
		// fails.
		progressDialog.setCanceledOnTouchOutside(false);
		final WebSettings webSettings = vehicleRepairAgreement.getSettings();
		webSettings.setJavaScriptEnabled(true);//设置WebView属性,能够执行Javascript脚本
		webSettings.setAllowFileAccess(true);
		vehicleRepairAgreement.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// A load error also tells the user with a toast.
				toast("网页加载失败了");
			}
		});
		// Uses the location App already holds, and its coordinates are needed to build the URL.
		AMapLocation location = App.getGdLocation();
		String webUrl = "http://m.amap.com/around/?locations=";
		String keywords = "&keywords=%E6%B1%BD%E9%85%8D,%E6%B1%BD%E4%BF%AE";
		// Coordinates go in longitude,latitude order after "locations=".
		String locationAmp = webUrl + String.format("%s,%s", location.getLongitude(), location.getLatitude()) + keywords + "&defaultIndex=1&defaultView=&searchRadius=5000";
		// The key and user id parameters are added last.
		locationAmp = locationAmp + "&key=YOUR_AMAP_KEY&user_id=YOUR_AMAP_USER_ID";
		vehicleRepairAgreement.loadUrl(locationAmp);
	}

	@OnClick({R.id.back_img})
	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
			case R.id.back_img:
				goBack();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed only while showing, so a visible dialog does not outlive the activity window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
