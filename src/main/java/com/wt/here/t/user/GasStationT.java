/*
 * Loads a nearby-search page from the AMap mobile site into a WebView, centred on the location App
 * saved earlier. The query fixes a set of encoded keywords and a search radius of 5000. A progress
 * dialog is shown when each page starts loading and dismissed on finish or error, with a toast on
 * failure. The back image leaves through goBack() without stepping through the WebView's history.
 */
package com.wt.here.t.user;

import android.annotation.SuppressLint;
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

/**
 * Function:加油站页面
 * Description:调用高德地图搜索附近加油站
 */
public class GasStationT extends BaseT{
	private final String TAG="加油站页面";
	
	@ViewInject(R.id.gas_station_agreement)
	private WebView gasStationAgreement;
	
	private DialogProgress progressDialog;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_station);
		
		// Built before the WebViewClient is set, because onPageStarted calls show() without a null
		// check.
		progressDialog=new DialogProgress(this, R.style.dialog, "请稍等...");
		progressDialog.setCanceledOnTouchOutside(false);
		
		WebSettings wSet = gasStationAgreement.getSettings();  
		wSet.setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则webview必须设置支持Javascript。   JavaScriptInterface
		wSet.setAllowFileAccess (true); //设置可以访问文件 
		gasStationAgreement.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.show();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(progressDialog!=null)
					progressDialog.dismiss();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if(progressDialog!=null)
					progressDialog.dismiss();
				toast("网页加载失败了");
			}
		});
		
		// Read once at creation; a later location update does not reload the page.
		AMapLocation gdLocation = App.getGdLocation();//定位后保存的坐标
		// The locations value is "longitude,latitude" in that order, each formatted with %s. For
		// example, longitude 116.397 and latitude 39.908 give "116.397,39.908".
		gasStationAgreement.loadUrl("http://m.amap.com/around/?locations="+String.format("%s,%s", gdLocation.getLongitude(),gdLocation.getLatitude())+"&keywords=%E5%85%B6%E5%AE%83%E8%83%BD%E6%BA%90%E7%AB%99,LNG%E5%8A%A0%E6%B0%94%E7%AB%99,CNG%E5%8A%A0%E6%B0%94%E7%AB%99&defaultIndex=1&defaultView=&searchRadius=5000&key=YOUR_AMAP_KEY&user_id=YOUR_AMAP_USER_ID");
	}
	
	@OnClick({R.id.back_img})
	public void onClick(View view){//界面点击监听
		super.onClick(view);
		if(view.getId()== R.id.back_img) {
			goBack();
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
		// Dismisses a dialog that is still showing so it does not outlive the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
