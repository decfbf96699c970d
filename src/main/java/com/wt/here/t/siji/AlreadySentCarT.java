/*
 * Shows a dispatched vehicle or vessel for one transport order, read as JSON from the intent extra
 * "TaskOrderLT", and lets the user view its traces, call the driver or re-dispatch it. onCreate
 * fills the screen and then starts three lookups: two web tasks (flags 3 and 4) whose results
 * taskDone stores as start and end region codes, and an AMap geocode query whose callback stores
 * the destination's coordinates and address. Those stored values are read later in
 * onActivityResult, when the React Native dispatch page opened with request code 100 returns OK.
 * At that point the location-reporting SDK is paused and then restarted for the order. Re-dispatch
 * first asks for overlay permission on Android M and above.
 */
package com.wt.here.t.siji;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.AppCc;
import com.android.AppT;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.adapter.StatusLogsAdapter;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.t.rn.CommModule;
import com.wt.here.t.rn.ReactNativeActivity;
import com.wt.here.util.MapToastUtil;
import com.wt.here.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the geocode listener, so onGeocodeSearched receives the destination lookup
 * that onCreate starts.
 */
public class AlreadySentCarT extends BaseT implements GeocodeSearch.OnGeocodeSearchListener {
    @ViewInject(R.id.photo_listview)
    private ListView photoListView;

    @ViewInject(R.id.status_logs_listview)
    private ListView statusLogsListView;

    @ViewInject(R.id.photo_pickup_goods_listview)
    private ListView pickUpGoodsListView;

    // 使用 @ViewInject 注解绑定控件
    @ViewInject(R.id.already_sent_car_sv)
    private ScrollView sv;

    /**
     * Parsed order JSON that every handler reads, including the OrderID used by the trace,
     * region-code and dispatch calls.
     */
    private JSONObject data;

    /**
     * Both codes stay empty until taskDone receives a non-null payload for flag 3 or flag 4.
     */
    private String startCountrySubdivisionCode = "";
    private String endCountrySubdivisionCode = "";
    /**
     * The destination defaults to 0.0/0.0 with empty text until a geocode succeeds, and
     * onActivityResult uses whatever values are set when it runs.
     */
    private Double endLongitude = 0.0;
    private Double endLatitude = 0.0;
    private String endLocationText = "";
    private GeocodeSearch geocoderSearch;


    /**
     * Request code for the overlay-permission settings screen, kept apart from 100, which marks
     * the return from the dispatch page.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;
    private final String TAG = "已派车辆页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.already_sent_car);

        // Resets the scroll view so the page opens at the top.
        sv.smoothScrollTo(0, 0);


        // All later reads of order fields go through this object.
        this.data = AppUtil.toJsonObject(this.getIntentString("TaskOrderLT"));
        this.initShow();
        executeWeb(3, null);//获取初始位置编码
        executeWeb(4, null);//获取目标位置编码

        // 目的地地理编码，获取终点经纬度
        try {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        // The query text is built from the order's destination province, city, district and
        // address fields, and the destination city narrows the search.
        GeocodeQuery query = new GeocodeQuery(formatNaviAddress(data, "DProvince", "DCity", "DCaton", "DAddress"), data.optString("DCity"));
        geocoderSearch.getFromLocationNameAsyn(query);
    }




    /**
     * Fills the screen from data, using only the first element of SubOrderInfos for truck, driver,
     * status and sign-off photos.
     */
    private void initShow() {
        if (this.data == null) {
            return;
        }

        JSONArray subOrderInfosArr = AppUtil.toJsonArray(this.data.optString("SubOrderInfos"));
        JSONObject subOrderInfosObj = subOrderInfosArr.optJSONObject(0);

        JSONObject obj = AppUtil.toJsonObject(subOrderInfosObj.optString("DriverBaseInfo"));

        // For user type 4 (ship transport) the labels switch to vessel wording and the voyage row
        // is shown.
        if (App.getUserType() == 4) {//船运用户
            addTextViewByIdAndStr(R.id.already_sent_car_title_tv, "已派船只");
            addTextViewByIdAndStr(R.id.already_send_car_number_title_tv, "船号:");
            addTextViewByIdAndStr(R.id.hint_name, "船长:");

            showViewById(R.id.already_sent_car_voyage_layout);
            addTextViewByIdAndStr(R.id.already_send_car_voyage_txt, subOrderInfosObj.optString("Voyage"));
        }

        addTextViewByIdAndStr(R.id.already_send_car_number_txt, subOrderInfosObj.optString("TruckNumber"));
        addTextViewByIdAndStr(R.id.already_send_car_name_txt, obj.optString("Name"));
        addTextViewByIdAndStr(R.id.already_send_car_phone_txt, obj.optString("MobileTel"));

        String status = subOrderInfosObj.optString("DispatchStatus");
        JSONArray statusLog = AppUtil.toJsonArray(subOrderInfosObj.optString("Statuslogs"));

        // The status-log adapter is attached before its data is filled, and its list height is
        // fixed at the end of this method once the photo lists are laid out.
        StatusLogsAdapter statusLogsAdapter = new StatusLogsAdapter(this);
        statusLogsListView.setAdapter(statusLogsAdapter);
        statusLogsAdapter.fillNewData(statusLog);

        JSONArray ExtInfosArr = this.data.optJSONArray("ExtInfos");

        //读取 ExtInfos 中的 IsVendor 标记
        Boolean isVendor = false;
        // The first ExtInfos entry named IsVendor decides the flag and ends the loop. For example,
        // Value "true" gives true and "false" gives false, and with no such entry the flag stays
        // false.
        for (int i = 0; ExtInfosArr != null && i < ExtInfosArr.length(); i++) {
            JSONObject ExtInfosObj = ExtInfosArr.optJSONObject(i);
            if ("IsVendor".equals(ExtInfosObj.optString("Name"))) {
                if ("true".equals(ExtInfosObj.optString("Value"))) {
                    isVendor = true;
                    break;
                } else {
                    isVendor = false;
                    break;
                }
            }
        }

        // While the status is "已派车" (vehicle dispatched) there is no receipt to show, and
        // re-dispatch is offered only to vendors. In any other status the button is hidden and the
        // receipt section is shown.
        if ("已派车".equals(status)) {
            hideViewId(R.id.aleady_sent_car_receipt_layout, true);
            if (isVendor) {
                showViewById(R.id.already_send_car_afresh_btn);
            }

        } else {
            hideViewId(R.id.already_send_car_afresh_btn, true);

            showViewById(R.id.aleady_sent_car_receipt_layout);
        }
        // The same variable is reassigned for each photo section, so each adapter keeps its own
        // list.
        ArrayList<String> photoList = null;

        JSONArray loadedPicList = AppUtil.toJsonArray(this.data.optString("LoadedPicList"));
        // The loading-receipt section is shown only when LoadedPicList has at least one entry. Its
        // URLs are copied into strings for the full-screen viewer, while the JSON array feeds the
        // rows.
        if (loadedPicList.length() > 0) {//装货回单
            showViewById(R.id.pickup_goods_photo_layout);
            photoList = new ArrayList<>();
            for (int i = 0; i < loadedPicList.length(); i++) {
                String photo = loadedPicList.optString(i);
                photoList.add(photo);
            }
            PhotoAdapter pickUpGoodsAdapter = new PhotoAdapter(this, photoList);
            pickUpGoodsListView.setAdapter(pickUpGoodsAdapter);
            pickUpGoodsAdapter.fillNewData(loadedPicList);
            Utility.setListViewHeightBasedOnChildren(pickUpGoodsListView);
        }


        JSONObject signObj = AppUtil.toJsonObject(subOrderInfosObj.optString("SignBaseInfo"));

        // 获取签收材料照片的数组
        JSONArray singArr = AppUtil.toJsonArray(signObj.optString("SignMaterialPicList"));
        // Sign-off photos come from SignBaseInfo.SignMaterialPicList. If there are none, the
        // delivered label is hidden and the photo list is left without an adapter.
        if (singArr.length() < 1) {
            // 如果没有照片，隐藏指定的ID布局
            hideViewId(R.id.already_sent_car_songda_text, true);
        } else {
            // 如果有照片，将照片数组中的数据转换为字符串，并添加到照片列表中
            photoList = new ArrayList<>();
            for (int i = 0; i < singArr.length(); i++) {
                String photo = singArr.optString(i);
                photoList.add(photo);
            }

            // 创建照片适配器，并将照片列表传递给适配器，然后设置适配器到照片列表视图中
            PhotoAdapter photoAdapter = new PhotoAdapter(this, photoList);
            photoListView.setAdapter(photoAdapter);
            photoAdapter.fillNewData(singArr);
            // 设置照片列表的高度，根据子项的高度自适应
            Utility.setListViewHeightBasedOnChildren(photoListView);
        }
        Utility.setListViewHeightBasedOnChildren(statusLogsListView);
    }

    @Override
    /**
     * 处理按钮点击事件
     *
     */
    @OnClick({R.id.already_send_car_afresh_btn,R.id.already_sent_car_tel_layout,R.id.back_img,R.id.already_send_car_location_btn})
    public void onClick(View v) {
        super.onClick(v);

        // Only the four ids listed in the OnClick annotation reach this switch.
        switch (v.getId()) {
            case R.id.already_send_car_location_btn://定位信息
                doTask(0);
                break;
            case R.id.back_img:
                this.goBack();
                break;

            case R.id.already_sent_car_tel_layout://司机电话
                JSONObject subOrderInfosObj;

                // The driver's phone is read again from the first sub-order, as in initShow.
                if (this.data != null) {
                    JSONArray subOrderInfosArr = AppUtil.toJsonArray(this.data.optString("SubOrderInfos"));
                    subOrderInfosObj = subOrderInfosArr.optJSONObject(0);
                    JSONObject obj = null;
                    obj = AppUtil.toJsonObject(subOrderInfosObj.optString("DriverBaseInfo"));
                    this.tel(obj.optString("MobileTel"), "", "拨打");
                }
                break;

            case R.id.already_send_car_afresh_btn://重新派车
                // From Android M on, the dispatch page needs overlay permission. If it is missing,
                // the system settings screen opens and onActivityResult continues the flow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent1, OVERLAY_PERMISSION_REQ_CODE);
                    } else {
                        jumpPaiCarPages();
                    }
                } else {
                    jumpPaiCarPages();
                }
                break;
        }
    }

    /**
     * 跳转页面  派车
     */
    private void jumpPaiCarPages() {
        // These static AppCc fields are shared state for the React Native side and must be set
        // before the page opens. Request code 100 links the return to onActivityResult.
        AppCc.paiCar = 1;
        AppCc.page = "PaiCar";
        AppCc.orderId = data.optString("OrderID");
        this.open(ReactNativeActivity.class, 100, "page", "PaiCar");
    }


    @Override
    /**
     * 接收了一个请求码 、一个结果码和一个 Intent 对象
     *  如果是 OVERLAY_PERMISSION_REQ_CODE（表示之前请求的悬浮窗权限）的请求码且 App 的权限已经获取，则调用 jumpPaiCarPages 方法
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After the settings screen, the permission is re-checked only from M up to, but not
        // including, O. From O on, the dispatch page opens without re-checking.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    this.toast("请允许悬浮窗权限");
                } else {
                    jumpPaiCarPages();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jumpPaiCarPages();
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            JSONArray subOrderInfos = data.optJSONArray("SubOrderInfos");
            String truckNumber = subOrderInfos.optJSONObject(0).optString("TruckNumber");
            String name = subOrderInfos.optJSONObject(0).optJSONObject("DriverBaseInfo").optString("Name");

            // Combines the current location, both region codes and the geocoded destination. These
            // are empty or 0.0 if their lookups have not finished yet. "00" and 5000L are passed
            // as given.
            ShippingNoteInfo[] shippingNoteInfos = AppT.getShippingNoteInfo(data.optString("OrderID"), "00", startCountrySubdivisionCode, endCountrySubdivisionCode, App.getGdLocation().getLongitude(), App.getGdLocation().getLatitude(), endLongitude, endLatitude, App.getGdLocation().getAddress(), endLocationText, truckNumber, name, 5000L);
            // restart is called only from pause's success callback, so a failed pause skips the
            // restart. Both failure callbacks ignore the error.
            LocationOpenApi.pause(this, truckNumber, name, "", shippingNoteInfos, new OnResultListener() {

                @Override
                public void onSuccess(List<ShippingNoteInfo> successList) {
                    LocationOpenApi.restart(AlreadySentCarT.this, truckNumber, name, "", shippingNoteInfos, new OnResultListener() {

                        @Override
                        public void onSuccess(List<ShippingNoteInfo> successList) {

                        }

                        @Override
                        public void onFailure(String requestId, String errorMsg) {

                        }
                    });
                }

                @Override
                public void onFailure(String requestId, String errorMsg) {

                }
            });

            // Closes this page and, when a React Native context exists, emits "pageRefresh" so the
            // JS side reloads.
            this.back("name", "AlreadySentCarT");
            if (CommModule.mContext != null) {
                CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("pageRefresh", "");
            }
        }
    }

    // 重写 doTask 方法，根据不同的 flag 执行不同的任务
    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // 当 flag 为 0 时，执行 getTraces 方法
        if (flag == 0) {
            // 调用 getTraces 方法，并将 OrderID 传递给方法
            return HttpService.getTraces(this.data.optString("OrderID"));
        }

        // Flags 3 and 4 request the region code for the start and destination provinces, and
        // taskDone stores each result in the matching field.
        if (3 == flag) {
            return HttpService.findCityCode(this.data.optString("SProvince"));
        }

        if (4 == flag) {
            return HttpService.findCityCode(this.data.optString("DProvince"));
        }
        // Any other flag is delegated to the base class.
        return super.doTask(flag, params);
    }

    // 重写 taskDone 方法，当任务完成时执行的操作
    @Override
    public void taskDone(int flag, HttpResult result) {
        // A null result means no HTTP response, so the default error is shown and no field is
        // updated.
        super.taskDone(flag, result);
        if (result == null) {
            this.toast(DEFAULT_HTTP_ERROR);
            return;
        }
        // 检查 result 是否成功
        if (result.isSuccess()) {
            // 当 flag 为 0 时，打开 CarLocationT 页面，并将 result 中的 payload 字符串传递到该页面
            if (flag == 0) {
                // A trace result opens the map page, passing the payload string under the key
                // "AlreadySentCarT".
                this.open(CarLocationT.class, "AlreadySentCarT", result.payload.toString());
            } else if (3 == flag) {
                // A null payload leaves the previous code in place.
                if (result.payload != null && result.payload.toString() != "") {
                    startCountrySubdivisionCode = result.payload.toString();
                }
            } else if (4 == flag) {
                if (result.payload != null && result.payload.toString() != "") {
                    endCountrySubdivisionCode = result.payload.toString();
                }
            }
        } else {
            // Any unsuccessful result, whatever its flag, shows the server's return message.
            this.toast(result.returnMsg);
        }
    }



    /**
     * Reverse geocoding is not used here; only forward lookups are started.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Only CODE_AMAP_SUCCESS counts as success, and then only the first match is used. Other
        // codes show a map error and leave the destination defaults unchanged.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // A null result, a null list or an empty list leaves the destination defaults as they
            // are.
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                if (address != null) {
                    endLongitude = address.getLatLonPoint().getLongitude();
                    endLatitude = address.getLatLonPoint().getLatitude();
                    endLocationText = address.getFormatAddress();
                    Log.d("经纬度值与地址:", endLongitude + ":" + endLatitude + ":" + endLocationText);
                }
            }
        } else {
            MapToastUtil.showerror(this, rCode);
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


    /**
     * Renders one photo per row. The JSON array given to fillNewData feeds the rows, and the
     * string list given to the constructor feeds the full-screen viewer, so both must hold the
     * same URLs in the same order.
     */
    private class PhotoAdapter extends JsonArrayAdapter implements View.OnClickListener {

        private ArrayList<String> photoList;


        public PhotoAdapter(Activity context, ArrayList<String> photoList) {
            super(context);
            this.photoList = photoList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their inflated layout, and only the image and its tag are reset
            // for the new position.
            if (convertView == null)
                convertView = this.mInflater.inflate(R.layout.already_sent_car_listview_item,
                        null);

            ImageView photoImg = (ImageView) ViewHolder.get(convertView,
                    R.id.photo_item_img);
            String each = (String) this.getItem(position);

            // Each string item is loaded straight into the row's image as a URL or path.
            Glide.with(this.context).load(each).into(photoImg);

            photoImg.setOnClickListener(this);
            // The row position is stored on the image so the shared click handler knows which
            // photo was tapped.
            photoImg.setTag(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo_item_img:
                    // The tag set in getView becomes the viewer's starting index. For example,
                    // tapping the third row opens at position 2 of photoList.
                    int position = (Integer) v.getTag();
                    PictureConfig pictureConfig = new PictureConfig.Builder()
                            .setListData(photoList)   //设置图片数据
                            .setPosition(position)   //设置显示第几张
                            .setDownloadPath("pictureviewer")
                            .setIsShowNumber(true)
                            .needDownload(false)
                            .setPlacrHolder(R.drawable.img2)
                            .build();
                    //启动
                    ImagePagerActivity.startActivity(context, pictureConfig);


                    break;
            }
        }


    }
}
