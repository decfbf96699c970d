/*
 * Shows a map web page of places around the device's current location in a WebView. The URL is
 * built from the location held in App. A progress dialog is shown while a page loads and is closed
 * when loading finishes, fails or the screen is destroyed. The back image returns to the previous
 * screen.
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

/**
 * 物流园
 *
 */
public class LogisticsT extends BaseT {

    private final String TAG = "物流园页面";
    @ViewInject(R.id.logistics_agreement)
    private WebView logisticsAgreement;
    private DialogProgress progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistics);

        WebSettings webSettings = logisticsAgreement.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        logisticsAgreement.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // No null check here. It works because the dialog is created before loadUrl is
                // called, so keep that order.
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
                // A load error closes the dialog first, so the toast is not left behind a spinner.
                toast("网页加载失败了");
            }
        });
        progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
        // Stops a stray tap outside the dialog from hiding the loading state.
        progressDialog.setCanceledOnTouchOutside(false);
        // The location comes from App rather than a fresh fix, so the page centres on whatever App
        // last stored.
        AMapLocation location = App.getGdLocation();
        // The format is "longitude,latitude", in that order.
        String l = String.format("%s,%s", location.getLongitude(), location.getLatitude());
        // Search radius 5000 and default index 1 are passed to the page as query parameters, and
        // the keywords are already percent-encoded.
        String url = "http://m.amap.com/around/?locations=" + l + "&keywords=%E5%81%9C%E8%BD%A6%E5%9C%BA,%E7%89%A9%E6%B5%81%E5%9B%AD&defaultIndex=1&defaultView=&searchRadius=5000&key=YOUR_AMAP_KEY&user_id=YOUR_AMAP_USER_ID";
        logisticsAgreement.loadUrl(url);
    }

    @OnClick({R.id.back_img})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_img) {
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
        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
