/*
 * About screen that shows the installed version name prefixed with "V", and leaves on the back
 * image.
 */
package com.wt.here.t.user;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.t.BaseT;

/**
 * 关于我们：应用名称和当前版本
 */
public class AboutUsT extends BaseT {
    private final String TAG = "关于我们页面";

    @ViewInject(R.id.about_us_version_txt)
    private TextView versionTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        try {
            // Reads this package's own versionName; for example, "2.3.1" shows as "V2.3.1".
            versionTxt.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, the trace is printed and the text keeps its layout value.
            e.printStackTrace();
        }
    }

    @Override
    @OnClick({R.id.back_img})
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_img) {
            goBack();
        }
    }
}
