/*
 * Frequent-city picker that passes the "OftenRunCity" extra to OftenLeftFragmentTest.newInstance
 * and puts that fragment in the left container. The screen itself handles only the back image.
 */
package com.wt.here.t.siji;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.fragment.OftenLeftFragmentTest;
import com.wt.here.mode.OftenRunType;
import com.wt.here.t.BaseT;

/**
 * 常跑城市选择：左边省份、右边城市（OftenLeftFragmentTest）。传入的"OftenRunCity"是常跑类型和已有列表，
 * 类型1选完出发城市后继续选目的城市（OftenRunRoute）；选中的City由右侧列表以结果码200、"city"带回。
 */
public class OftenRunCity extends BaseT {
    private final String TAG = "选择城市与出发城市页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.often_run_city);

        // 开户地选择时传入的是null，左侧沿用上一次的类型
        OftenRunType orType = (OftenRunType) getIntent().getSerializableExtra("OftenRunCity");
        // Replaced on every onCreate, so after recreation a new fragment is given the type again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.leftContainer, OftenLeftFragmentTest.newInstance(orType)).commit();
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
