/*
 * Shows the user agreement page in a WebView, with a modal "please wait" dialog that appears when
 * a page starts loading and is dismissed when it finishes or fails. The back image closes the
 * screen through goBack, and onDestroy dismisses any open dialog before releasing the WebView.
 */
package com.wt.here.t.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.widgets.DialogProgress;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.t.BaseT;

/**
 * 用户协议界面
 */
public class AgreementT extends BaseT {

	private final String TAG = "用户协议页面";
	@SuppressWarnings({ "deprecation", "unused" })
	@ViewInject(R.id.user_agreement)
	private WebView userAgreement;

	private DialogProgress progressDialog;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);

		progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
		// A tap outside the dialog does not close it, so it stays up until the page finishes or
		// fails.
		progressDialog.setCanceledOnTouchOutside(false);

	    WebSettings webSettings = userAgreement.getSettings();  
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setAllowFileAccess(false);  
        // The client is set before loadUrl so that onPageStarted also fires for the first load and
        // shows the dialog.
        userAgreement.setWebViewClient(new WebViewClient(){  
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
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if(progressDialog != null){
                	progressDialog.dismiss(); 
                }
				// On a load error the dialog is closed first, so the failure message is not hidden
				// behind it.
				toast("网页加载失败了");
			}
              
        });  

		userAgreement
				.loadUrl("http://www.terms-host.example/agreement.html");
	}

	@Override
	@OnClick(R.id.back_img)
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_img) {
			goBack();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing is closed here, so it is not left attached to a finished
		// activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The WebView is destroyed to free its resources, and the field is cleared so it keeps no
		// reference to the view.
		userAgreement.destroy();
		userAgreement = null;
	}
}
