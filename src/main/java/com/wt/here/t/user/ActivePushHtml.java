/*
 * Web screen for a pushed campaign page. onCreate enables JavaScript and DOM storage, then hooks a
 * chrome client that copies the page title into the header. A view client shows a progress dialog
 * while a page loads, and onCreate then loads the "Url" extra. Back, from the image or the key,
 * steps through the web history before leaving the screen.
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
 * 活动推送页面：打开传入的"Url"网页，标题取网页标题
 */
public class ActivePushHtml extends BaseT {
	private final String TAG = "活动推送页面";

	@ViewInject(R.id.active_push_html_webview)
	private WebView webView;

	@ViewInject(R.id.active_push_html_title)
	private TextView titleTv;

	private DialogProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_push_html);

		progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
		// Touches outside do not close the dialog; only a page finish or an error dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);

		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTv.setText(title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// dismiss on a dialog that is not showing does nothing, so a finish after an error
				// has no second effect.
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

		webView.loadUrl(getIntentString("Url"));
	}

	@OnClick({R.id.back_img})
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.back_img) {
			if (webView != null && webView.canGoBack())
				webView.goBack();
			else
				goBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops web history while there is any; otherwise BaseT handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it is not left attached to a finished
		// window. The WebView is then destroyed and the field nulled, which the null checks in the
		// back handling allow for.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
		webView.destroy();
		webView = null;
	}
}
