/*
 * Departure city picker built like EndRunCity: the same StartLeftFragmentTest fills the left
 * container, and the screen handles only the back image.
 */
package com.wt.here.t.siji;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.fragment.StartLeftFragmentTest;
import com.wt.here.t.BaseT;

/**
 * 出发地选择：左边推荐/全国/省份，右边城市（StartLeftFragmentTest），选中的City以结果码200、"city"带回
 */
public class StartRunCity extends BaseT {
    private final String TAG = "选择出发地页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_run_city);

        // A fresh fragment replaces whatever the container held, on every onCreate.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.leftContainer, new StartLeftFragmentTest()).commit();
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
