/*
 * Runs the pickup screen for a dispatched order: it reads the order JSON from the intent, lets the
 * driver attach photos in a grid, and confirms pickup with the server. On create it starts two
 * lookups for the start and destination area codes (tasks 3 and 4) and an AMap geocode of the
 * destination address. These fill shared fields that are read later when pickup is confirmed. Each
 * picked photo is uploaded at once (task 2), and its returned path is appended to uploadList.
 * Confirming joins those paths with "|" and sends a "Loaded" status change (task 1 or 5). After a
 * successful task 1 it starts the location-reporting API with the collected codes and coordinates,
 * and returns to the caller whether that start succeeds or fails.
 */
package com.wt.here.t.siji;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.AppT;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.widgets.DialogProgress;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.PhotosUpload;
import com.wt.here.t.BasePhotoT;
import com.wt.here.t.adapter.PhotosUploadAdapter;
import com.wt.here.util.CustomDialog;
import com.wt.here.util.MapToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提货页面
 *
 */
public class PickUpGoods extends BasePhotoT implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Bound through the ViewInject annotation rather than findViewById; onCreate uses it right
     * after setContentView.
     */
    @ViewInject(R.id.photos_upload_recyclerview)
    private RecyclerView photosUploadRecyclerView;
    /**
     * Display model for the grid; it starts with one placeholder entry (null file, empty url) that
     * later photos are inserted before, until the fifth photo replaces it.
     */
    private List<PhotosUpload> photosUploadList = new ArrayList<>();//展示
    private PhotosUploadAdapter photosUploadAdapter;
    /**
     * Server paths of uploaded photos in upload order; delPicture removes from it by the adapter's
     * position.
     */
    private List<String> uploadList = new ArrayList<>();//上传
    /**
     * The file last passed to setImageFile; task 2 uploads it and taskDone pairs it with the
     * returned url.
     */
    private File uploadFile;

    /**
     * Order JSON from the intent extra "data"; read again in doTask and taskDone.
     */
    private JSONObject data;
    /**
     * Stays null if SubOrderInfos is empty or absent, and is then passed as is to changeStatus.
     */
    private String dispatchId;//调度Id

    /**
     * Empty until task 3 returns a non-null payload; OnClickGood treats empty or the text "查询失败"
     * as a missing code.
     */
    private String startCountrySubdivisionCode = "";//最新行政区域编码 用于上报数据
    private String endCountrySubdivisionCode = "";//最新行政区域编码 用于上报数据

    /**
     * Shown while the location API starts after pickup, and dismissed in each of its outcomes.
     */
    private DialogProgress progressDialog = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.pick_up_goods);
        progressDialog = new DialogProgress(PickUpGoods.this, R.style.dialog, "请稍等...");
        data = AppUtil.toJsonObject(getIntentString("data"));
        // optString yields the field's text, which toJsonArray parses; only the first entry's
        // DispatchId is used.
        JSONArray SubOrderInfosArray = AppUtil.toJsonArray(data.optString("SubOrderInfos"));
        if (SubOrderInfosArray != null && SubOrderInfosArray.length() > 0) {
            dispatchId = SubOrderInfosArray.optJSONObject(0).optString("DispatchId");
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        photosUploadRecyclerView.setLayoutManager(gridLayoutManager);
        // Seeds the placeholder so the grid starts with a single add cell.
        photosUploadList.add(new PhotosUpload(null, ""));
        photosUploadAdapter = new PhotosUploadAdapter(this, photosUploadList);
        photosUploadRecyclerView.setAdapter(photosUploadAdapter);

        photosUploadAdapter.setOnItemChooseCallback(new PhotosUploadAdapter.OnItemChooseCallback() {
            @Override
            public void choosePicture(int pos) {
                // The position is ignored; the chosen image comes back through setImageFile.
                pickPhoto(R.id.pickup_goods_view, 4);
            }

            @Override
            public void delPicture(int pos, File file) {
                if (uploadList != null) {
                    // pos must be a valid index into uploadList, else remove throws
                    // IndexOutOfBoundsException.
                    uploadList.remove(pos);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void openPhoto(String imageUrl) {
                // Opens a viewer on this single image, with no download and no page number.
                ArrayList<String> iListData = new ArrayList<>();
                iListData.add(imageUrl);
                PictureConfig pictureConfig = new PictureConfig.Builder()
                        .setListData(iListData)//图片数据List<String> ，
                        .setPosition(0)//图片下标（从第position张图片开始浏览）
                        .setDownloadPath("pictureviewer")//图片下载地址
                        .setIsShowNumber(false)//是否显示图片数字下标
                        .needDownload(false)//是否长按下载图片
                        .setPlacrHolder(R.drawable.ap_loading)//占位图资源
                        .build();
                ImagePagerActivity.startActivity(PickUpGoods.this, pictureConfig);
            }
        });
        // Both lookups finish asynchronously in taskDone; if the user confirms before they
        // succeed, OnClickGood falls back to task 5.
        executeWeb(3, null);//获取初始位置编码
        executeWeb(4, null);//获取目标位置编码

        LocationPermissions();
        // 经纬度值与详细地址
        try {
            // 地理搜索类
            geocoderSearch = new GeocodeSearch(this);

            //根据地址 获取经纬度
            geocoderSearch.setOnGeocodeSearchListener(this);
            // Builds the destination address from the D* fields and limits the search to DCity;
            // the first match fills endLongitude, endLatitude and endLocationText in
            // onGeocodeSearched.
            GeocodeQuery query = new GeocodeQuery(formatNaviAddress(data, "DProvince", "DCity", "DCaton", "DAddress"), data.optString("DCity"));
            //发起异步地理编码请求
            geocoderSearch.getFromLocationNameAsyn(query);
        } catch (AMapException e) {
            // On failure the destination fields keep their defaults of 0.0 and empty, and task 1
            // still sends them.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {//定位
                // Only the first grant result is checked; an empty result array shows no dialog.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // The rationale check separates a first denial, answered with a confirm dialog
                    // (mode 0), from a permanent one, answered with a dialog pointing to the
                    // settings (mode 1).
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {//用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
                        PermissionsDialog("恒超物流运单提货,送达,需要获取您的位置信息权限,用于货主查看位置信息，请允许。", "确定", 0);
                    } else {//已经拒绝或者"不再提醒"
                        PermissionsDialog("未取得您的位置信息权限,恒超物流运单提货,送达,需要获取您的位置信息权限,用于货主查看位置信息。请前往应用权限设置打开权限。", "去打开", 1);
                    }
                }
                break;
            }
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @OnClick({R.id.back_img, R.id.pickup_goods_save_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.pickup_goods_save_btn://确定提货
                // The flag records whether periodic location upload was turned on. Either dialog
                // button goes on to pickup, but only confirm saves the flag and starts location,
                // so later taps skip the dialog.
                boolean openLoacation = getSp("SP_OPEN_LOACATION", false);
                if (openLoacation) {
                    OnClickGood();
                } else {
                    CustomDialog.Builder cancelAccountBuilder = new CustomDialog.Builder(PickUpGoods.this);
                    cancelAccountBuilder.setMessage(getResources().getString(R.string.open_loacation));
                    cancelAccountBuilder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setSp("SP_OPEN_LOACATION", true);//是否开通定时定位上传位置
                            App.startGaodeLocation();//开启定位
                            OnClickGood();
                        }
                    });

                    cancelAccountBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            OnClickGood();
                        }
                    });
                    // Opaque ARGB green for the confirm button text.
                    cancelAccountBuilder.setpositiveButtonTextColor(0xFF019804);
                    cancelAccountBuilder.create().show();
                }

                break;
        }
    }

    /**
     * Chooses the status call: task 5 when either area code is empty or holds the failure text,
     * task 1 when both are known. For example, start "" with a known end code gives task 5. Both
     * tasks send the same request; only task 1's completion starts location reporting, which uses
     * the codes.
     */
    public void OnClickGood() {
        if (startCountrySubdivisionCode.equals("查询失败") || endCountrySubdivisionCode.equals("查询失败")) {
            doTask(5);
        } else if (startCountrySubdivisionCode.equals("") || endCountrySubdivisionCode.equals("")) {
            doTask(5);
        } else {
            doTask(1);
        }
    }

    @Override
    public void setImageFile(File f) {
        // The upload starts as soon as the base class hands over the chosen file.
        super.setImageFile(f);
        uploadFile = f;
        doTask(2);
    }

    @Override
    public HttpResult doTask(int taskCode, Object... params) throws Exception {
        if (1 == taskCode) {//提货运单
            // Joins paths with "|" and no trailing separator: ["a","b","c"] gives "a|b|c", one
            // path gives "a", and an empty list gives "" while the status is still sent.
            StringBuilder photoUrl = new StringBuilder();
            for (int i = 0; i < uploadList.size(); i++) {
                String photo = uploadList.get(i);
                if (uploadList.size() == 1 || uploadList.size() - 1 == i) {//最后一张不加分隔符
                    photoUrl.append(photo);
                } else {
                    photoUrl.append(photo).append("|");
                }
            }
            return HttpService.changeStatus(dispatchId, "Loaded", photoUrl.toString());
        } else if (2 == taskCode) {//上传图片
            // Uploads uploadFile under the name "signpic"; on success the payload is the image url
            // used in taskDone.
            return HttpService.uploadImg("signpic", uploadFile);
        } else if (3 == taskCode) {//获取初始省/市/区县编码
            // Looked up by province name alone; task 4 does the same for the destination.
            return HttpService.findCityCode(data.optString("SProvince"));
        } else if (4 == taskCode) {//获取目标省/市/区县编码
            return HttpService.findCityCode(data.optString("DProvince"));
        } else if (5 == taskCode) {//提货运单  (不用上传 startCountrySubdivisionCode & endCountrySubdivisionCode)
            StringBuilder photoUrl = new StringBuilder();
            for (int i = 0; i < uploadList.size(); i++) {
                String photo = uploadList.get(i);
                if (uploadList.size() == 1 || uploadList.size() - 1 == i) {//最后一张不加分隔符
                    photoUrl.append(photo);
                } else {
                    photoUrl.append(photo).append("|");
                }
            }
            return HttpService.changeStatus(dispatchId, "Loaded", photoUrl.toString());
        }
        // Unknown codes fall back to the base class.
        return super.doTask(taskCode, params);
    }

    @Override
    public void taskDone(int taskCode, HttpResult hr) {
        // A null result shows the default error and returns before super.taskDone.
        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        } else {
            if (hr.isSuccess()) {
                if (1 == taskCode) {//提货运单
                    // Sends one position report through a new App instance.
                    App app = new App();
                    app.uploadLocation2Server();//上传一次位置
                    try {
                        // The dialog is shown only while the activity is not finishing.
                        if (!isFinishing()) {
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                        }
                        ALog.e("doTask(0)调用提货");
                        JSONArray arr = data.optJSONArray("SubOrderInfos");
                        // A missing SubOrderInfos or DriverBaseInfo throws here; the catch below
                        // still reports success. driverPhone receives the driver's Name field.
                        String plate = arr.optJSONObject(0).optString("TruckNumber");//车牌号
                        String driverPhone = arr.optJSONObject(0).optJSONObject("DriverBaseInfo").optString("Name");//司机姓名
                        // The start position and address come from App's current location, and the
                        // destination ones from the geocode callback.
                        ShippingNoteInfo[] shippingNoteInfos = AppT.getShippingNoteInfo(data.optString("OrderID"), "0000",
                                startCountrySubdivisionCode, endCountrySubdivisionCode,
                                App.getGdLocation().getLongitude(),
                                App.getGdLocation().getLatitude(),
                                endLongitude, endLatitude,
                                App.getGdLocation().getAddress(),
                                endLocationText,
                                plate, driverPhone, 5000L);
                        // Both callbacks close the dialog, return with page=PickUpGoods and show
                        // the success toast, because the status change already succeeded; a
                        // reporting failure is only logged.
                        LocationOpenApi.start(PickUpGoods.this, plate, driverPhone, "", shippingNoteInfos, new OnResultListener() {
                            @Override
                            public void onSuccess(List<ShippingNoteInfo> dataList) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                ALog.e("doTask(0):LocationOpenApi.start:onSuccess");
                                back("page", "PickUpGoods");
                                toast("运单提货成功");
                            }

                            @Override
                            public void onFailure(String errorCode, String errorMsg) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                ALog.e("doTask(0):LocationOpenApi.start:onFailure");
                                back("page", "PickUpGoods");
                                toast("运单提货成功");
                            }
                        });
                    } catch (Exception e) {
                        ALog.e("PickUpGoods:doTask(0):LocationOpenApi.start:catch:" + e.getMessage());
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        back("page", "PickUpGoods");
                        toast("运单提货成功");
                    }
                } else if (2 == taskCode) {//上传图片
                    // The full url is shown in the grid, while upUrl is what the status change
                    // sends. upUrl keeps the url from a fixed offset on; since the condition
                    // compares equal literals, the first branch (offset 27) runs, so the url must
                    // be at least that long.
                    String url = (String) hr.payload;
                    String upUrl;
                    if ("http://api.example/app/".equals("http://api.example/app/") || "http://testapi.example/app/".equals("http://api.example/app/")) {
                        upUrl = url.substring(27);
                    } else {
                        upUrl = url.substring(33);
                    }
                    // With the placeholder plus three photos (size 4), the new photo goes in at
                    // index 3, before the placeholder. At size 5 the fifth photo overwrites the
                    // placeholder, so the grid holds five photos and no add cell.
                    if (photosUploadList.size() < 5) {
                        photosUploadList.add(photosUploadList.size() - 1, new PhotosUpload(uploadFile, url));//插入到添加按钮前
                    } else {
                        photosUploadList.set(photosUploadList.size() - 1, new PhotosUpload(uploadFile, url));//替换
                    }
                    uploadList.add(upUrl);//上传
                    if (photosUploadAdapter != null) {
                        photosUploadAdapter.notifyDataSetChanged();
                    }
                } else if (3 == taskCode) {//获取初始区县编码
                    // A null payload leaves the code empty, which routes pickup to task 5.
                    if (hr.payload != null && hr.payload.toString() != "") {
                        startCountrySubdivisionCode = hr.payload.toString();
                    }
                } else if (4 == taskCode) {//获取目标区县编码
                    if (hr.payload != null && hr.payload.toString() != "") {
                        endCountrySubdivisionCode = hr.payload.toString();
                    }
                } else if (5 == taskCode) {//提货运单
                    // Same finish as task 1, without starting the location API.
                    App app = new App();
                    app.uploadLocation2Server();//上传一次位置
                    back("page", "PickUpGoods");
                    toast("运单提货成功");
                }
            } else {
                // Upload failures get a fixed retry message; the others show the server's
                // returnMsg.
                if (2 == taskCode) {
                    toast("提货图片上传失败,请重新提交");
                } else {
                    toast(hr.returnMsg);
                }
            }
        }
        // Every non-null result, successful or not, also reaches the base handler.
        super.taskDone(taskCode, hr);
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
     * 地址或经纬度搜索回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only the first geocode match is used; a non-success code shows an error through
        // MapToastUtil and keeps the defaults.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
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

    /**
     * Only forward geocoding is requested in onCreate, so this callback does nothing.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
    }


    private final String TAG = "提货页面";
    private GeocodeSearch geocoderSearch;
    /**
     * Defaults stay in place until onGeocodeSearched succeeds; task 1 sends whatever they hold at
     * that time.
     */
    private Double endLongitude = 0.0;
    private Double endLatitude = 0.0;
    private String endLocationText = "";

}
