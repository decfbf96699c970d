/*
 * Destination city picker that fills the left container with a StartLeftFragmentTest and handles
 * only the back image itself.
 */
package com.wt.here.t.siji;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.fragment.StartLeftFragmentTest;
import com.wt.here.t.BaseT;

/**
 * 目的地选择：与出发地同一套省市列表（StartLeftFragmentTest），选中的City以结果码200、"city"带回
 */
public class EndRunCity extends BaseT {
    private final String TAG = "选择目的地页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_run_city);

        // Runs on every onCreate, including after recreation, so the container always gets a fresh
        // fragment.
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
