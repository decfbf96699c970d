/*
 * Screen that shows a waybill's loading and unloading addresses. It parses the "TaskOrderLT" extra
 * as JSON and formats each address from four keys.
 */
package com.wt.here.t.navi;

import android.os.Bundle;
import android.view.View;

import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.t.BaseT;

import org.json.JSONObject;

/**
 * 导航页面：显示运单传入的装货地和卸货地（"TaskOrderLT"为运单详情）
 */
public class NavigationT extends BaseT {
    private final String TAG = "导航页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation);

        JSONObject data = AppUtil.toJsonObject(getIntentString("TaskOrderLT"));
        // Start takes the S-prefixed keys and end the D-prefixed ones, in the order province,
        // city, "SCaton"/"DCaton", address.
        addTextViewByIdAndStr(R.id.navigation_start_txt, formatNaviAddress(data, "SProvince", "SCity", "SCaton", "SAddress"));
        addTextViewByIdAndStr(R.id.navigation_end_txt, formatNaviAddress(data, "DProvince", "DCity", "DCaton", "DAddress"));
    }

    @Override
    @OnClick({R.id.back_img})
    public void onClick(View v) {
        super.onClick(v);
        // Only the back image is handled here; other ids reach only BaseT's handling.
        if (v.getId() == R.id.back_img) {
            goBack();
        }
    }
}
