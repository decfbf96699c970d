/*
 * Shows the privacy policy from a fixed URL in a WebView, and the title bar follows each loaded
 * page's title. A progress dialog is shown when each page starts loading and dismissed on finish
 * or error, with a toast on failure. The back image and the back key both step back through the
 * WebView history first. The image then calls goBack(), while the key falls through to default
 * handling.
 */
package com.wt.here.t.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.widgets.DialogProgress;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.t.BaseT;

/**
 * 隐私政策
 */
public class Jurisdiction extends BaseT{
	private final String TAG="隐私政策页面";
	
	@ViewInject(R.id.user_agreement)
	private WebView userAgreement;
	
	@ViewInject(R.id.user_jurisdiction_title)
	private TextView titleTv;
	
	private DialogProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_jurisdiction);
		
		progressDialog=new DialogProgress(this, R.style.dialog, "请稍等...");
		progressDialog.setCanceledOnTouchOutside(false);
		
		WebSettings wSet = userAgreement.getSettings();  
		wSet.setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则webview必须设置支持Javascript。   JavaScriptInterface
		wSet.setAllowFileAccess (true); //设置可以访问文件 
		// The chrome client copies each page's title into titleTv, replacing the layout's text.
		userAgreement.setWebChromeClient(webChromeClient);
		userAgreement.setWebViewClient(new WebViewClient() {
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
		
		userAgreement.loadUrl("http://www.policy-site.example/Wtprivatefile.html");
	}
	
	@OnClick({R.id.back_img})
	public void onClick(View view){//界面点击监听
		super.onClick(view);
		if(view.getId()== R.id.back_img) {
			// Checks for null because onDestroy clears the field.
			if(userAgreement!=null&&userAgreement.canGoBack())
				userAgreement.goBack();
			else
				goBack();
		}
	}

	// 处理webview
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleTv.setText(title);
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no history the back key goes to super.onKeyDown, not to goBack() as the back image
		// does.
		if (userAgreement != null && userAgreement.canGoBack()) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				userAgreement.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Runs after the dialog check. Nulling the field makes the null checks in onClick and
		// onKeyDown fail for any late event.
		userAgreement.destroy(); // 销毁webview
		userAgreement = null;
	}

}
