/*
 * Shows one waybill's details to a carrier or driver and moves it on to its next step. onCreate
 * takes the order id from the intent and calls doTask(0). taskDone stores the reply in data and
 * calls show, which fills the text views, the sub-order list and the bottom action bar according
 * to the order status. The label that show writes to stateTxt is read again by onClick, which uses
 * it to choose between the dispatch page, the pick-up page and the sign-off page. Pages opened for
 * a result come back through onActivityResult, which reloads the order and sets isRefresh so that
 * leaving the screen tells the caller to refresh.
 */
package com.wt.here.t.siji;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.AppCc;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.adapter.AddressCountAdapter;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.t.navi.NavigationT;
import com.wt.here.t.rn.ReactNativeActivity;
import com.wt.here.t.user.CargoCarriageAgreement;
import com.wt.here.t.user.ShippingDetailsT;
import com.wt.here.util.Utility;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运单详情
 *
 */
public class TaskOrderLT extends BaseT {

    /**
     * Sub-order list. Its rows come from SubOrderInfos through OrderAdapter, and tapping a row
     * opens the dispatched-vehicle page.
     */
    @ViewInject(R.id.task_order_paiListView)
    private ListView paiListView;
    /**
     * Holds the action label. Its text also marks the current step: onClick compares it with "派车",
     * "派船", "提货" and "送达".
     */
    @ViewInject(R.id.order_state_txt)
    private TextView stateTxt;
    @ViewInject(R.id.task_order_free_sv)
    private ScrollView       sv;

    /**
     * Id passed to the detail and address requests. It comes from "taskData", or from "contentUrl"
     * when "taskData" is blank.
     */
    private String orderId;

    /**
     * Last order detail parsed in taskDone, and null until the first detail request succeeds.
     * onClick, onActivityResult and doTask flags 2 and 3 all read it, so they depend on that first
     * load.
     */
    private JSONObject data;
    /**
     * Set once a child page reports a change. From then on both back paths call back("isRefresh",
     * true) instead of goBack.
     */
    private boolean isRefresh = false;
    /**
     * Request code of the child page that caused the latest reload. taskDone resets it to -1 after
     * a reload for 300, 301 or 303.
     */
    private int isRequestCode = -1;
    private OrderAdapter orderAdapter;

    /**
     * True when the status is "已成交" or when the ExtInfos entry "IsVendor" has the value "true". It
     * controls the fixed-price line and the bill row.
     */
    private boolean isVendor;
    /**
     * Request codes for the overlay-permission screen opened by jumpRn. onActivityResult uses them
     * to know which React Native page to retry.
     */
    private final int JUMP_RN_PAICAR = 1;
    private final int JUMP_RN_CARGO_CARRIAGE_AGREEMENT = 2;

    /**
     * Taken from the ExtInfos entry "IsDriver". Together with isVendor false, it hides the bill
     * row of a signed order.
     */
    private boolean isDriver;

    /**
     * Used instead of the two-line address block when AddressCount is above 1.
     */
    @ViewInject(R.id.task_order_free_address_cout_listview)
    private ListView addressCountListView;
    private AddressCountAdapter addressCountAdapter;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.task_order_free);

        sv.smoothScrollTo(0, 0);
        // The "taskData" extra wins and "contentUrl" is only a fallback. For example, taskData ""
        // and contentUrl "123" give orderId "123".
        if (StringUtils.isBlank(getIntentString("taskData"))){
            orderId = getIntentString("contentUrl");
        }else{
            orderId = getIntentString("taskData");
        }
        // Loads the detail asynchronously. The screen is filled only when taskDone receives flag
        // 0.
        doTask(0);
    }

    private void show() {
        //底部详情显示
        showViewById(R.id.task_order_free_bottom_layout);

        // Runs again on every reload, so each view it hides or shows is set anew from the current
        // status.
        String state = data.optString("OrderStatus");
        JSONArray arrMain = null;
        // A closed deal ("已成交") counts as vendor without reading ExtInfos. arrMain then stays
        // null, and that branch never fills the list.
        if ("已成交".equals(state)){
            isVendor = true;
        }else{
            JSONArray arr = data.optJSONArray("ExtInfos");
            int index = 0;
            // Scans every ExtInfos entry. A flag that is absent keeps its value from the previous
            // load, and any value other than "true" sets the flag false.
            while (arr != null && index < arr.length()) {
                JSONObject obj = arr.optJSONObject(index);
                if("IsVendor".equals(obj.optString("Name"))) {
                    if ("true".equals(obj.optString("Value"))) {
                        isVendor = true;
                    } else {
                        isVendor = false;
                    }
                }
                if("IsDriver".equals(obj.optString("Name"))) {
                    if ("true".equals(obj.optString("Value"))) {
                        isDriver = true;
                    } else {
                        isDriver = false;
                    }
                }
                index++;
            }
            arrMain = data.optJSONArray("SubOrderInfos");
        }
        // Action label for the first step. For user type 4 it becomes "派船" and the shown status
        // "已派车" reads "已派船", while state keeps the server text for the branch tests below.
        String stateTx = "派车";
        String orderStatusRight = data.optString("OrderStatus");
        if (App.getUserType() == 4){
            stateTx = "派船";
            if (orderStatusRight.equals("已派车")){
                orderStatusRight = "已派船";
            }
        }
        //根据运单状态处理底部详情
        if ("已成交".equals(state)){
            // A closed deal shows the dispatch button and hides the pick-up block.
            this.stateTxt.setText(stateTx);
            showViewById(R.id.task_start_fetch_cargo_layout);
            hideViewId(R.id.task_order_tihuo_layout, true);
        }else if ("已派车".equals(state)) {
            // A dispatched order gets the label "提货", which onClick maps to PickUpGoods. The
            // sub-orders are listed and the navigation row is shown.
            this.stateTxt.setText("提货");
            //车辆信息
            carData(arrMain);
            //底部详情显示
            showViewById(R.id.task_order_tihuo_layout);
            showViewById(R.id.task_order_navi_layout);
        }else if ("已提货".equals(state)) {
            // After pick-up the label reads "送达", which opens TaskQianShouT. The contact label
            // switches to the consignee, matching onClick, which then dials RecipientMobile.
            this.stateTxt.setText("送达");
            addTextViewByIdAndStr(R.id.task_cargo_contact, "收货人");
            //车辆信息
            carData(arrMain);
            //底部详情显示
            showViewById(R.id.task_order_navi_layout);
        }else if ("已送达".equals(state)) {
            // Delivered and signed orders have no further step here, so notCarData hides the whole
            // bottom bar after filling the list.
            notCarData(arrMain);
            //如果未签收订单 不显示导航
            hideViewId(R.id.task_order_navi_layout, true);
        }else if ("已签收".equals(state)) {
            // The bill row is hidden only for a driver who is not the vendor.
            if (!isVendor && isDriver) {
                //隐藏运费账单
                hideViewId(R.id.task_billing_info_layout, true);
            }else{
                //显示运费账单
                showViewById(R.id.task_billing_info_layout);
            }
            notCarData(arrMain);
        }
        // Uses orderStatusRight, so user type 4 sees the renamed status.
        addTextViewByIdAndStr(R.id.task_order_number_state, orderStatusRight);
        // Collects pairs of view id and text, which are all written in one call near the end. A
        // view with no key in the map keeps its current text.
        Map<Integer,String> args = new HashMap<>();
        //运单号
        args.put(R.id.task_order_number_txt, data.optString("OrderID"));

        //时间
        if (StringUtils.isNotBlank(data.optString("PrePickUpTime"))){
            args.put(R.id.task_ti_cargo_time_txt, DateUtil.formatShowDate(data.optString("PrePickUpTime")));
        }
        // optInt gives 0 when AddressCount is absent, which falls through to the two-line layout.
        int addressCount = data.optInt("AddressCount");
        //地址
        if (addressCount > 1) {
            showViewById(R.id.task_order_free_address_count_layout);
            hideViewId(R.id.task_order_free_address_two_layout, true);
            addressCountAdapter = new AddressCountAdapter(this);
            addressCountListView.setAdapter(addressCountAdapter);
            addressCountAdapter.fillNewData(data.optJSONArray("LogisticOrderAddressInfoList"));
        }else{
            showViewById(R.id.task_order_free_address_two_layout);
            hideViewId(R.id.task_order_free_address_count_layout, true);

            // formatShowAddress only decides whether any address part exists. The shown text comes
            // from formatShowAddress1 with the same keys.
            if (StringUtils.isEmpty(formatShowAddress(data, "SProvince","SCity","SCaton","SAddress"))){
                args.put(R.id.task_zhuang_cargo_address_txt, "未知");
            }else{
                args.put(R.id.task_zhuang_cargo_address_txt, formatShowAddress1(data, "SProvince","SCity","SCaton","SAddress", true));
            }
            if (StringUtils.isEmpty(formatShowAddress(data, "DProvince","DCity","DCaton","DAddress"))){
                args.put(R.id.task_song_cargo_address_txt, "未知");
            }else{
                args.put(R.id.task_song_cargo_address_txt,  formatShowAddress1(data, "DProvince","DCity","DCaton","DAddress", true));
            }
        }


        //显示价格数量
        if (data.optInt("PriceType") == 1 && this.isVendor) {
            // The fixed price appears only when PriceType is 1 and the user is the vendor. For
            // example, TotalMoney "2500" shows "一口价：2500元".
            showViewById(R.id.task_order_free_price_tv);
            args.put(R.id.task_order_free_price_tv, String.format("一口价：%s元", data.optString("TotalMoney")));
        }else{
            hideViewId(R.id.task_order_free_price_tv, true);
        }
        //预估里程
        if (data.optInt("Dist") == 0) {
            // Dist is read with optInt, so a missing or non-numeric value gives 0 and "未知".
            args.put(R.id.task_look_mileage_txt, "预估里程：未知");
        }else{
            // Keeps the part before the decimal point, e.g. "123.45" shows "123公里" and "12"
            // shows "12公里".
            args.put(R.id.task_look_mileage_txt, String.format("预估里程：%s公里", data.optInt("Dist")));
        }
        //货物信息
        String num = data.optString("PreNum").replaceAll(" ", "");
        // Spaces are removed first, so " 0 " also counts as zero and only GoodsType is shown.
        if (StringUtils.isBlank(num) || "0".equals(num) || "0.0".equals(num)) {
            args.put(R.id.task_cargo_txt, data.optString("GoodsType"));
        }else{
            // Tests the digits after the point. "12.00" leaves "00", so optInt prints 12, while
            // "12.5" leaves "5" and the raw string is shown. Without a point indexOf returns -1,
            // the whole string is tested, and "12" is shown as sent.
            if (num.substring(num.indexOf(".")+1).matches("0+")){
                // The weight in tons is appended when the unit is not "吨" and Weight is positive.
                // For example, GoodsType G, PreNum "12.00", Unit "件" and Weight 3.5 give "G
                // 12件(3.5吨)".
                if (!data.optString("Unit").equals("吨") && data.optDouble("Weight") > 0){
                    args.put(R.id.task_cargo_txt, String.format("%s %s%s(%s吨)", data.optString("GoodsType"),
                            data.optInt("PreNum"), data.optString("Unit"), data.optString("Weight")));
                }else{
                    args.put(R.id.task_cargo_txt, String.format("%s %s%s", data.optString("GoodsType"), data.optInt("PreNum"), data.optString("Unit")));
                }
            }else{
                if (!data.optString("Unit").equals("吨")  && data.optDouble("Weight") > 0){
                    args.put(R.id.task_cargo_txt, String.format("%s %s%s(%s吨)", data.optString("GoodsType"),
                            data.optString("PreNum"), data.optString("Unit"),data.optString("Weight")));
                }else{
                    args.put(R.id.task_cargo_txt, String.format("%s %s%s", data.optString("GoodsType"), data.optString("PreNum"), data.optString("Unit")));
                }
            }
        }
        if (StringUtils.isBlank(data.optString("GoodsName"))){
            args.put(R.id.task_cargo_details_txt, "无");
        }else{
            args.put(R.id.task_cargo_details_txt, data.optString("GoodsName"));
        }
        //要车要求
        JSONArray datas = datas4AppDict("TruckType");
        // Takes the Name of the TruckType dictionary entry whose Code equals PreTruckType. It
        // stays "" when no entry matches or the dictionary is null.
        String truckTypeDesc = "";
        int i = 0;
        while (datas != null && i < datas.length()) {
            JSONObject obj = datas.optJSONObject(i);
            if ( data.optString("PreTruckType").equals(obj.optString("Code"))) {
                truckTypeDesc = obj.optString("Name");
                break;
            }
            i++;
        }
        // For user type 4 only the type is shown, and the whole row is hidden when PreTruckType is
        // blank.
        if (App.getUserType() == 4) {
            if (StringUtils.isBlank(data.optString("PreTruckType"))){
                hideViewId(R.id.task_need_car_layout, true);
            }else{
                args.put(R.id.task_car_txt, truckTypeDesc);
            }
        }else{
            // Other users get type plus length. "不限车长" is shown as is and any other length gets
            // "米": type name T with length "9.6" gives "T 9.6米", and a blank type reads "不限车型
            // 9.6米".
            if (StringUtils.isNotBlank(data.optString("PreTruckLength"))
                    && !"0".equals(data.optString("PreTruckLength"))) {
                if ("不限车长".equals(data.optString("PreTruckLength"))){
                    if (StringUtils.isBlank(data.optString("PreTruckType"))){
                        args.put(R.id.task_car_txt, String.format("不限车型 %s",  data.optString("PreTruckLength")));
                    }else{
                        args.put(R.id.task_car_txt, String.format("%s %s", truckTypeDesc, data.optString("PreTruckLength")));
                    }
                }else{
                    if (StringUtils.isBlank(data.optString("PreTruckType"))){
                        args.put(R.id.task_car_txt, String.format("不限车型 %s米",  data.optString("PreTruckLength")));
                    }else{
                        args.put(R.id.task_car_txt, String.format("%s %s米",  truckTypeDesc,  data.optString("PreTruckLength")));
                    }
                }
            }else if (StringUtils.isBlank(data.optString("PreTruckLength"))
                    || "0".equals(data.optString("PreTruckLength"))){
                // A blank or "0" length shows the type alone, or "不限车型" when no type was
                // requested.
                if (StringUtils.isBlank(data.optString("PreTruckType"))){
                    args.put(R.id.task_car_txt, "不限车型");
                } else {
                    args.put(R.id.task_car_txt, truckTypeDesc);
                }
            }
        }
        if (StringUtils.isBlank(data.optString("Remark"))){
            args.put(R.id.task_request_txt, "无");
        }else{
            args.put(R.id.task_request_txt, data.optString("Remark"));
        }
        //提货人
        if (StringUtils.isNotBlank(data.optString("PickConName"))){
            args.put(R.id.task_ti_cargo_contacts_txt, String.format("%s %s", data.optString("PickConName"), data.optString("PickConTel")));
        }
        //收货人
        if (StringUtils.isNotBlank(data.optString("RecipientName"))){
            args.put(R.id.task_shou_cargo_people_txt, String.format("%s %s", data.optString("RecipientName"), data.optString("RecipientMobile")));
        }
        //运费账单
        DecimalFormat df = new DecimalFormat("######0.00");
        // Bill text depends on PayStatus. "待对账" is shown as is, and the payable and paid statuses
        // format TotalLogisticMoney. Any other non-blank status shows "0元", and a blank PayStatus
        // adds nothing.
        if ("待对账".equals(data.optString("PayStatus"))){
            args.put(R.id.task_billing_info_txt, "待对账");
        }else if ("待付款".equals(data.optString("PayStatus"))){
            // A missing or zero amount is shown as "0元". Other amounts get two decimals, e.g.
            // 0.4 gives "0.40元" and 1234.5 gives "1234.50元".
            if (data.optDouble("TotalLogisticMoney", 0) == 0){
                args.put(R.id.task_billing_info_txt, "0元");
            }else{
                args.put(R.id.task_billing_info_txt, String.format("%s元", df.format(data.optDouble("TotalLogisticMoney"))));
            }
        }else if ("已付款".equals(data.optString("PayStatus")) ||
                "部分付款".equals(data.optString("PayStatus"))){
            if (data.optDouble("TotalLogisticMoney", 0) == 0){
                args.put(R.id.task_billing_info_txt, "0元");
            }else{
                args.put(R.id.task_billing_info_txt, String.format("%s元", df.format(data.optDouble("TotalLogisticMoney"))));
            }
        }else if (StringUtils.isNotBlank(data.optString("PayStatus"))){
            args.put(R.id.task_billing_info_txt, "0元");
        }
        // ContractInfo arrives as a JSON string inside the order. The agreement row is shown only
        // when its Status is non-blank, and that Status becomes the row's text.
        JSONObject contractInfo = AppUtil.toJsonObject(data.optString("ContractInfo"));
        if (StringUtils.isNotBlank(contractInfo.optString("Status"))){
            showViewById(R.id.task_cargo_carriage_agreement_layout);
            args.put(R.id.task_cargo_carriage_agreement_txt, contractInfo.optString("Status"));
        }

        // Writes every collected text in one pass.
        addTextViewByIdAndStr(args);

        //计算list高度
        Utility.setListViewHeightBasedOnChildren(paiListView);
        // Called after the adapters are filled, so the sizing sees the current rows.
        Utility.setListViewHeightBasedOnChildren(addressCountListView);
    }

    /**
     * 车俩信息显示
     *
     * @param arrMain
     */
    private void carData(JSONArray arrMain) {
        // Fills the list and shows the action button, for statuses that still have a next step.
        listViewData(arrMain);
        //显示底部操作按钮
        showViewById(R.id.task_start_fetch_cargo_layout);
    }

    /**
     * 车俩信息不显示
     *
     * @param arrMain
     */
    private void notCarData(JSONArray arrMain) {
        // Fills the list the same way, but hides the whole bottom bar.
        listViewData(arrMain);
        //隐藏
        hideViewId(R.id.task_order_free_bottom_layout, true);
    }

    /**
     * listView数据填充
     *
     * @param arrMain
     */
    private void listViewData(JSONArray arrMain) {
        // Creates a new adapter on each call, so a reload replaces the rows instead of adding to
        // them.
        orderAdapter = new OrderAdapter(INSTANCE);
        paiListView.setAdapter(orderAdapter);
        orderAdapter.fillNewData(arrMain);
    }

    @Override
    @OnClick({R.id.back_img, R.id.task_cargo_people_layout, R.id.task_start_fetch_cargo_layout,
            R.id.task_billing_info_layout, R.id.task_order_navi_layout,
            R.id.task_cargo_carriage_agreement_layout})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_img:
                // Same back logic as onKeyDown.
                if (isRefresh){
                    back("isRefresh", true);
                }else {
                    goBack();
                }
                break;
            // Loads the bill list with OrderID read as a number. taskDone flag 3 then opens
            // ShippingDetailsT.
            case R.id.task_billing_info_layout:
                //运费账单
                doTask(3);
                break;
            // Result code 304 brings a reload through onActivityResult when the agreement page
            // returns data.
            case R.id.task_cargo_carriage_agreement_layout:
                //货运协议
                open(CargoCarriageAgreement.class, 304, "OrderID", data.optString("OrderID"));
                break;
            case R.id.task_cargo_people_layout:
                // Guards against taps that arrive before the first detail load.
                if (data  == null){
                    return;
                }
                String state = data.optString("OrderStatus");

                // After pick-up the consignee is called; before it, the order's ConTel.
                if ("已提货".equals(data.optString("OrderStatus"))){
                    callPhonePermissions(data.optString("RecipientMobile"), "", "拨打");
                }else {
                    callPhonePermissions(data.optString("ConTel"), "", "拨打");
                }

                break;
            // A zero destination latitude or longitude means there is no usable point, so
            // navigation is refused with a toast.
            case R.id.task_order_navi_layout:

                //导航页面
                if (data.optDouble("Dlat") == 0.0 || data.optDouble("Dlng") == 0.0){
                    toast("地址有误");
                } else {
                    openLocationPermissions();
                }

                break;
            case R.id.task_start_fetch_cargo_layout:

                // The label set in show picks the next page. Each page opened here returns through
                // onActivityResult with its request code.
                if ("派车".equals(stateTxt.getText().toString()) || "派船".equals(stateTxt.getText().toString())){
                    jumpRn("PaiCar", data.optString("OrderID"), JUMP_RN_PAICAR);
                }else if ("提货".equals(stateTxt.getText().toString())) {
                    open(PickUpGoods.class, 303, "data", data.toString());
                }else if ("送达".equals(stateTxt.getText().toString())) {
                    open(TaskQianShouT.class, 301, "data", data.toString());
                }

                break;
        }
    }

    /**
     * From API 23 the React Native page needs the overlay permission. Without it the settings
     * screen opens under requestCode, and onActivityResult retries through judgeVersion.
     */
    public void jumpRn(String page, String orderId, int requestCode){
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, requestCode);
            } else {
                jumpPaiCarPages(page, orderId);
            }
        } else {
            jumpPaiCarPages(page, orderId);
        }
    }

    /**
     * Page and order id are passed through static AppCc fields as well as the "page" extra. Result
     * code 300 returns to onActivityResult.
     */
    private void jumpPaiCarPages(String page, String orderId) {
        AppCc.page = page;
        AppCc.orderId = orderId;
        open(ReactNativeActivity.class, 300, "page", page);
    }

    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    private int LOCATION_REQUEST_CODE = 10;
    /**
     * Request code for the system location settings screen. On return, openGPSSettings checks GPS
     * again.
     */
    private final int GPS_REQUEST_CODE = 11;

    /**
     * Only coarse location is requested. Once it is granted, or below API 23 where no runtime
     * check happens, the GPS check follows.
     */
    public void openLocationPermissions(){
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};

        if (Build.VERSION.SDK_INT >= 23) {
            int check = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (check == PackageManager.PERMISSION_GRANTED){
                openGPSSettings();
            }else{
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
            }
        } else {
            openGPSSettings();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant in the first result proceeds to the GPS check.
        if (requestCode == LOCATION_REQUEST_CODE
                && grantResults.length > 0
                &&  grantResults[0] == PackageManager.PERMISSION_GRANTED){
            openGPSSettings();


        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,    Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // 用户拒绝权限请求，但未选中“不再提示”选项
            PermissionsDialog("为保证您正常使用导航功能，需要获取您的定位权限，请允许。","确定", 0);
        } else {
            // When the system will no longer show the rationale, the user is pointed to the app's
            // permission settings instead. The dialog gets a different third argument from the
            // earlier one.
            PermissionsDialog("未取得您的定位权限，将不能使用导航功能，请前往应用权限设置打开权限。","去打开", 1);
        }

    }

    /**
     * 检查GPS是否打开
     *
     * @return
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so network location alone reads as off.
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    //打开GPS的设置
    private void openGPSSettings() {
        // With GPS on, the navigation page opens with the whole order. Otherwise a non-cancelable
        // dialog offers the settings screen.
        if (checkGPSIsOpen()) {
            open(NavigationT.class, "TaskOrderLT", data);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.notifyTitle)
                    .setMessage(R.string.gpsNotifyMsg)
                    .setNegativeButton(R.string.cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 不做任何事情
                                }
                            })
                    .setPositiveButton(R.string.setting,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // The result under GPS_REQUEST_CODE comes back to
                                    // openGPSSettings, so the dialog repeats until GPS is on or
                                    // the user cancels.
                                    startActivityForResult(intent, GPS_REQUEST_CODE);
                                }
                            })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Called after the overlay settings screen returns. Between API 23 and 25 the permission is
     * checked again, with a toast if it is still missing. From API 26 the page opens without that
     * check.
     */
    public void judgeVersion(String page, String orderId) {
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!Settings.canDrawOverlays(this)) {
                toast("请允许悬浮窗权限");
            } else {
                jumpPaiCarPages(page, orderId);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            jumpPaiCarPages(page, orderId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Codes 1 and 2 come from the overlay settings screen, whose result carries no data, so
        // they are handled before the null-intent check.
        if (requestCode == JUMP_RN_PAICAR){
            judgeVersion("PaiCar", data.optString("OrderID"));
        }else if (requestCode == JUMP_RN_CARGO_CARRIAGE_AGREEMENT){
            judgeVersion("CargoCarriageAgreement", data.optString("OrderID"));
        }else{
            // The React Native page must report RESULT_OK to trigger a reload.
            if (requestCode == 300 && resultCode == Activity.RESULT_OK){
                isRequestCode = requestCode;
                if (!isRefresh) {
                    isRefresh = true;
                }
                doTask(0);
            }else{
                // Child pages that finish without data cause no reload. The GPS settings screen
                // returns no intent, so it is exempt.
                if (intent == null && requestCode != GPS_REQUEST_CODE) {
                    return;
                }
                // The pick-up, sign-off and agreement pages mark the screen as changed. Code 302,
                // from the dispatched-vehicle page, reloads without setting isRefresh.
                if (requestCode == 301
                        || requestCode == 303 || requestCode == 304){
                    isRequestCode = requestCode;
                    if (!isRefresh) {
                        isRefresh = true;
                    }
                    doTask(0);
                } else if (requestCode == 302) {
                    doTask(0);
                }
                if (requestCode == GPS_REQUEST_CODE) {
                    openGPSSettings();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled. Returning true stops the default finish, so the
        // caller gets the refresh flag when it is needed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isRefresh){
                back("isRefresh", true);
            }else{
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // Starts the request for a flag, and taskDone receives the result under the same flag.
        // Flags 2 and 3 read data, so they need a loaded order.
        if (flag == 0) {
            //运单详情
            return HttpService.getDetail(orderId);
        }else if (2 == flag) {
            //在途查看
            return HttpService.getTraces(data.optString("OrderID"));
        }else if (3 == flag) {
            //运费账单
            return HttpService.getLogisticBills(data.optLong("OrderID"));
        }else if (4==flag) {
            //运单地址
            return HttpService.getLogisticAddress(orderId);
        }
        // Unknown flags go to BaseT.
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        // A null result is treated as a network failure and shows the default message.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (flag == 0) {
                // Replaces the order and redraws, with show setting every view again.
                data = AppUtil.toJsonObject((String) result.payload);
                show();

                // 304 is not in this list, so after an agreement reload isRequestCode keeps the
                // value 304.
                if (isRequestCode == 300 ||
                        isRequestCode == 301 ||
                        isRequestCode == 303){
                    isRequestCode = -1;
                }
            } else if (2 == flag) {
                JSONObject obj = AppUtil.toJsonObject(result.payload.toString());
                JSONArray arr = obj.optJSONArray("SubOrderInfos");
                // Only the first sub-order is checked, because the loop breaks after one pass. fl
                // turns false when that sub-order's DriverBaseInfo has no first Traces entry. With
                // no sub-orders the loop does not run and the location page still opens.
                boolean fl = true;
                //只判断第一条子运单的轨迹
                for (int i = 0; i < arr.length(); i++) {
                    String s = arr.optJSONObject(i).optString("DriverBaseInfo");
                    obj = AppUtil.toJsonObject(s);
                    obj = AppUtil.toJsonArray(obj.optString("Traces")).optJSONObject(0);
                    if (obj == null) {
                        fl = false;
                    }
                    break;
                }
                if (fl) {
                    // The whole traces payload goes to CarLocationT.
                    open(CarLocationT.class, "carLocatinoData", result.payload.toString());
                } else {
                    toast("暂无车辆位置");
                }
            } else if (3 == flag) {
                open(ShippingDetailsT.class, "TaskOrderLT", AppUtil.toJsonObject(result.payload.toString()));
            } else if (4 == flag) {
                // Stores the address list on the order under "addressCountList", then redraws.
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                try {
                    data.put("addressCountList", datas);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show();
            }
        } else {
            toast(result.returnMsg);
        }

        // The base handling runs after the result is applied, for failed results too.
        super.taskDone(flag, result);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Renders one row per sub-order showing its plate number, or a placeholder when TruckNumber is
     * blank.
     */
    private class OrderAdapter extends JsonArrayAdapter implements View.OnClickListener {
        public OrderAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no view is recycled. ViewHolder.get then looks up the child
                // views on the row.
                convertView = mInflater.inflate(R.layout.task_order_free_cell, null);
            }
            RelativeLayout carLayout = ViewHolder.get(convertView, R.id.siji_car_layout);
            TextView carNumberTxt = ViewHolder.get(convertView, R.id.siji_car_number_txt);
            TextView carPaiTxt  = ViewHolder.get(convertView, R.id.siji_car_pai_txt);

            JSONObject each = (JSONObject) getItem(position);
            String carNumber;
            // For user type 4 the row shows ships: the label "已派船只" and the placeholder "无船号".
            if (App.getUserType() == 4) {
                carPaiTxt.setText("已派船只");
                carNumber = "无船号";
            }else{
                carNumber = "无车牌号";
            }
            if (StringUtils.isBlank(each.optString("TruckNumber"))){
                carNumberTxt.setText(carNumber);
            }else{
                carNumberTxt.setText(each.optString("TruckNumber"));
            }

            // The row's sub-order is kept as the tag, and clicks go to onClick below.
            carLayout.setTag(each);
            carLayout.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.siji_car_layout){
                // Opens the dispatched-vehicle page with the whole order. Result code 302 reloads
                // the detail on return.
                open(AlreadySentCarT.class, 302, "TaskOrderLT", data);
            }
        }
    }

}
