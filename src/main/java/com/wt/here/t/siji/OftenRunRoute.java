/*
 * Destination picker for a frequent route. It hands the "Route" extra to
 * RouteLeftFragmentTest.newInstance and shows that fragment on the left; only the back image is
 * handled here.
 */
package com.wt.here.t.siji;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.fragment.RouteLeftFragmentTest;
import com.wt.here.mode.City;
import com.wt.here.t.BaseT;

/**
 * 常跑路线的目的城市选择（RouteLeftFragmentTest）。传入的"Route"已带出发城市和已有路线，
 * 选中的目的城市由右侧列表以结果码200、"city"带回。
 */
public class OftenRunRoute extends BaseT {
    private final String TAG = "目的城市页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.often_run_route);

        // The extra is cast to City, so the caller must have put a City; a missing extra gives
        // null.
        City city = (City) getIntent().getSerializableExtra("Route");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.leftContainer, RouteLeftFragmentTest.newInstance(city)).commit();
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
