/*
 * Shows the carriage agreement for one order in a WebView. The page comes from a fixed host, with
 * the intent's "OrderID" extra as the logisticid query parameter and the user's token sent as a
 * cookie header. A progress dialog is shown when each page starts loading and dismissed when it
 * finishes or fails, with a toast on failure. The back image and the hardware back key both leave
 * through back("page", "CargoCarriageAgreement"), but the key first steps back through the
 * WebView's own history.
 */
package com.wt.here.t.user;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.widgets.DialogProgress;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

public class CargoCarriageAgreement extends BaseT {
	/**
	 * This text doubles as the on-screen title, set in onCreate.
	 */
	private final String TAG = "货物运输协议";

	@ViewInject(R.id.logistics_title)
	private TextView title;

	@ViewInject(R.id.logistics_agreement)
	private WebView logisticsAgreement;

	private DialogProgress progressDialog;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics);

		title.setText(TAG);
		// Built before the WebViewClient is attached, because onPageStarted calls show() on it
		// without a null check.
		progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
		progressDialog.setCanceledOnTouchOutside(false);

		WebSettings wSet = logisticsAgreement.getSettings();
		wSet.setJavaScriptEnabled(true);// 如果访问的页面中有Javascript，则webview必须设置支持Javascript。 JavaScriptInterface
		wSet.setAllowFileAccess(true);// 设置可以访问文件
		logisticsAgreement.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressDialog != null)
					progressDialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (progressDialog != null)
					progressDialog.dismiss();
				toast("网页加载失败了");
			}
		});
		
		// 构造cookie
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// Sent as an extra header on the loadUrl call below, so the server receives the token as
		// "token=<value>"; a null token becomes the literal text "token=null" through string
		// concatenation.
		extraHeaders.put("cookie", "token=" + App.getToken());

		String orderId = getIntentString("OrderID");
		System.out.println("orderId:--------------------" + orderId);
		logisticsAgreement.loadUrl("http://vendor.freight.example//H5/LogisticContract?logisticid=" + orderId, extraHeaders);
	}

	@OnClick({ R.id.back_img })
	public void onClick(View view) {// 界面点击监听
		super.onClick(view);
		if (view.getId() == R.id.back_img) {
			back("page", "CargoCarriageAgreement");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches return true, so the back key never reaches super.onKeyDown; leaving the
		// page happens only once the WebView has no earlier page. Every other key falls through to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 当webview不是处于第一页面时，返回上一个页面
            if (logisticsAgreement.canGoBack()) {
                logisticsAgreement.goBack();
            } else {
                back("page", "CargoCarriageAgreement");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
		// Dismisses a dialog that is still showing, for example when the activity is destroyed
		// mid-load, so it does not outlive its activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
