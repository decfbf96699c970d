/*
 * Screen where a driver confirms delivery of an order by uploading receipt photos and signing the
 * sub-order. On creation it reads the order JSON from the intent, looks up region codes for the
 * start and destination provinces (actions 3 and 4), and geocodes the destination address with the
 * AMap geocoder. Each picked photo is uploaded (action 2) and its returned path is collected in
 * uploadList. Pressing save sends the joined paths to the sign service, through action 1 or action
 * 5. Action 1 also stops location reporting with the start and end data gathered earlier; action 5
 * skips that step.
 */
package com.wt.here.t.siji;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

public class TaskQianShouT extends BasePhotoT implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Order JSON parsed from the "data" intent extra; read again when the sign request completes
     * to build the shipping note.
     */
    private JSONObject data;

    @ViewInject(R.id.photos_upload_recyclerview)
    private RecyclerView photosUploadRecyclerView;
    private PhotosUploadAdapter photosUploadAdapter;
    /**
     * Photo tiles shown by the adapter; it starts with a single entry that has no file and an
     * empty address, and uploaded photos are inserted before that last entry.
     */
    private List<PhotosUpload> photosUploadList = new ArrayList<>(); //所有图片的list
    /**
     * Server-side paths of the uploaded photos, in upload order; joined with "|" when the sign
     * request is sent.
     */
    private List<String> uploadList = new ArrayList<>();

    /**
     * Taken from the first SubOrderInfos entry; stays null when that array is missing or empty.
     */
    private String dispatchId;
    /**
     * Last picked file; set before action 2 runs, because doTask(2) and its result handler both
     * read it.
     */
    private File uploadFile;

    /**
     * Filled by actions 3 and 4; an empty value or the failure marker sends the submit through
     * action 5 instead of action 1.
     */
    private String startCountrySubdivisionCode = "";
    private String endCountrySubdivisionCode = "";
    private DialogProgress progressDialog = null;
    private GeocodeSearch geocoderSearch; // 搜索模块，也可以叫做地理编码与反编码
    /**
     * Destination coordinates and text stay 0.0 and empty until the geocode callback returns, so a
     * submit made before then uses these defaults.
     */
    private Double endLongitude = 0.0;
    private Double endLatitude = endLongitude;
    private String endLocationText = "";
    private final String TAG = "送达页面";

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        setContentView(R.layout.task_qianshou);
        progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
        data = AppUtil.toJsonObject(getIntentString("data"));

        // Only the first sub-order is used, both for the dispatch id here and for the truck and
        // driver data at submit time.
        JSONArray dataArray = AppUtil.toJsonArray(data.optString("SubOrderInfos"));
        if (dataArray != null && dataArray.length() > 0) {
            dispatchId = dataArray.optJSONObject(0).optString("DispatchId");
        }

        //图片添加
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 3);
        photosUploadRecyclerView.setLayoutManager(linearLayoutManager);
        // Seeds the list with the entry that has no file and an empty address, which keeps its
        // place at the end of the list.
        photosUploadList.add(new PhotosUpload(null, ""));
        photosUploadAdapter = new PhotosUploadAdapter(this, photosUploadList);
        photosUploadRecyclerView.setAdapter(photosUploadAdapter);
        photosUploadAdapter.setOnItemChooseCallback(new PhotosUploadAdapter.OnItemChooseCallback() {
            @Override
            public void choosePicture(int position) {

                pickPhoto(R.id.task_qianshou_view, 4);
            }

            @Override
            public void delPicture(int position, File file) {
                // Only the path list is trimmed here and the local file deleted; position is
                // expected to match the index in uploadList.
                if (uploadList != null) {
                    uploadList.remove(position);
                    if (file != null) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }

            @Override
            public void openPhoto(String photoUrl) {
                ArrayList<String> listData = new ArrayList<>();
                listData.add(photoUrl);
                PictureConfig config = new PictureConfig.Builder()
                        .setListData(listData)  //数据源
                        .setPosition(0)  //图片下标
                        .setDownloadPath("pictureviewer")//图片下载地址
                        .setIsShowNumber(false)//是否显示数字下标
                        .needDownload(false) //长按是否可以下载
                        .setPlacrHolder(R.drawable.ap_loading)
                        .build();
                ImagePagerActivity.startActivity(TaskQianShouT.this, config);
            }
        });

        // Region-code lookups for the start and destination provinces; their results land in
        // taskDone.
        executeWeb(3, null);
        executeWeb(4, null);

        LocationPermissions();

        try {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            // The full destination address is geocoded, with the destination city passed to the
            // query; the answer arrives asynchronously in onGeocodeSearched.
            String name = formatNaviAddress(data, "DProvince", "DCity", "DCaton", "DAddress");
            GeocodeQuery query = new GeocodeQuery(name, data.optString("DCity"));
            geocoderSearch.getFromLocationNameAsyn(query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 10 is handled here; any other code goes to the base class.
        switch (requestCode) {
            case 10:
                // Reacts only when the first permission is denied. If the system says a rationale
                // should be shown, the explaining dialog is used (mode 0); otherwise the dialog
                // that sends the user to settings (mode 1).
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        PermissionsDialog("示例速运运单提货,送达,需要获取您的位置信息权限，用于货主查看位置信息，请允许。", "确定", 0);
                    } else {
                        PermissionsDialog("未取得您的位置信息权限，示例速运在运单提货,送达将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @OnClick({R.id.back_img, R.id.task_save_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.task_save_btn:
                // At least one receipt must have uploaded successfully before signing is allowed.
                if (uploadList.size() < 1) {
                    toast("请上传回单");
                    return;
                }
                // When the stored flag is false, a dialog is shown first. Both of its buttons
                // still go on to submit; the confirm button also writes the flag and resets the
                // location service.
                boolean openLoacation = getSp("SP_OPEN_LOACATION", false);
                if (openLoacation == false) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.open_loacation));
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    setSp("SP_OPEN_LOACATION", false);
                                    App.resetGaodeLocation();
                                    OnClickGood();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    OnClickGood();
                                }
                            });
                    builder.setpositiveButtonTextColor(0xff019804);
                    builder.create().show();
                } else {
                    OnClickGood();
                }
                break;
        }
    }

    /**
     * Picks the sign action. Action 5 is used if either region code is still empty or holds the
     * failure marker; only when both lookups succeeded does action 1 run, which also stops
     * location reporting.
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
    public void setImageFile(File file) {
        super.setImageFile(file);

        this.uploadFile = file;
        doTask(2);
    }

    @Override
    public HttpResult doTask(int actionId, Object... paras) throws Exception {
        // Actions 1 and 5 send the same sign request; they differ only in how taskDone handles the
        // result.
        if (1 == actionId) {
            StringBuilder photoUrl = getStringBuilder();
            return HttpService.subOrderSign(dispatchId, photoUrl.toString(), "");
        } else if (2 == actionId) {
            return HttpService.uploadImg("signpic", this.uploadFile);
        } else if (3 == actionId) {
            return HttpService.findCityCode(data.optString("SProvince"));
        } else if (4 == actionId) {
            return HttpService.findCityCode(data.optString("DProvince"));
        } else if (5 == actionId) {
            StringBuilder photoUrl = getStringBuilder();
            return HttpService.subOrderSign(dispatchId, photoUrl.toString(), "");
        }
        return super.doTask(actionId, paras);
    }

    /**
     * Joins uploaded paths with "|" and adds no trailing separator: ["a","b","c"] gives "a|b|c", a
     * single path gives just that path, and an empty list gives "".
     */
    private StringBuilder getStringBuilder() {
        StringBuilder photoUrl = new StringBuilder();
        for (int i = 0; i < uploadList.size(); i++) {
            String photo = uploadList.get(i);
            if (uploadList.size() == 1 || uploadList.size() - 1 == i) {
                photoUrl.append(photo);
            } else {
                photoUrl.append(photo).append("|");
            }
        }
        return photoUrl;
    }

    @Override
    public void taskDone(int actionId, HttpResult hr) {
        // A null result shows the generic error and returns early, so the base taskDone is not
        // called in that case.
        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            if (1 == actionId) {
                // After a successful sign, reporting continues in a try block. Any exception there
                // (for example a missing SubOrderInfos or DriverBaseInfo object) still dismisses
                // the dialog and leaves the page with the success toast.
                App app = new App();
                app.uploadLocation2Server();
                try {
                    if (!isFinishing()) {
                        this.progressDialog.setCanceledOnTouchOutside(false);
                        this.progressDialog.show();
                    }
                    JSONArray dataArray = data.optJSONArray("SubOrderInfos");
                    String truckId = dataArray.optJSONObject(0).optString("TruckNumber");
                    String merchant = dataArray.optJSONObject(0).optJSONObject("DriverBaseInfo")
                            .optString("Name");
                    String orderId = data.optString("OrderID");
                    // The shipping note combines the current AMap location as the start point with
                    // the geocoded destination and the two region codes.
                    ShippingNoteInfo[] shippingNoteInfos = AppT.getShippingNoteInfo(orderId, "0000",
                            startCountrySubdivisionCode, endCountrySubdivisionCode,
                            App.getGdLocation().getLongitude(), App.getGdLocation().getLatitude(),
                            endLongitude, endLatitude,
                            App.getGdLocation().getAddress(), endLocationText,
                            truckId, merchant, 5000L);
                    // Both callbacks of stop end the same way, so the page closes and success is
                    // shown whether or not the stop call succeeds.
                    LocationOpenApi.stop(this, truckId, merchant, "", shippingNoteInfos, new OnResultListener() {
                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            ALog.e("doTask(0):LocationOpenApi.start:onFailure");
                            back("page", "TaskQianShouT");
                            toast("运单送达成功");
                        }

                        @Override
                        public void onSuccess(List<ShippingNoteInfo> list) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            ALog.e("doTask(0):LocationOpenApi.start:onSuccess");
                            back("page", "TaskQianShouT");
                            toast("运单送达成功");
                        }
                    });
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    back("page", "TaskQianShouT");
                    toast("运单送达成功");
                }
            } else if (2 == actionId) {
                // The full returned address is kept in the adapter for viewing, while uploadList
                // stores the result with a fixed number of leading characters cut off.
                String result = (String) hr.payload;
                String resultPath = "";
                // Strip the server prefix from the returned image address
                if ("http://api.hauler.example/app/".equals("http://api.hauler.example/app/")
                        || "http://test.hauler.example/app/".equals("http://api.hauler.example/app/")) {
                    resultPath = result.substring(27);
                } else {
                    resultPath = result.substring(33);
                }
                // Trace: the list starts with size 1, so the first upload goes in at index 0 and
                // the size becomes 2. After four uploads the size is 5, so a fifth upload replaces
                // the last entry and the size stays 5.
                if (photosUploadList.size() < 5) {
                    photosUploadList.add(photosUploadList.size() - 1, new PhotosUpload(uploadFile, result));
                } else {
                    photosUploadList.set(photosUploadList.size() - 1, new PhotosUpload(uploadFile, result));
                }
                uploadList.add(resultPath);
                if (photosUploadAdapter != null)
                    photosUploadAdapter.notifyDataSetChanged();
            } else if (3 == actionId) {
                // Only a non-null result replaces the code; otherwise the field keeps its previous
                // value, empty at start.
                if (hr.payload != null && hr.payload.toString() != "") {
                    startCountrySubdivisionCode = hr.payload.toString();
                }
            } else if (4 == actionId) {
                if (hr.payload != null && hr.payload.toString() != "") {
                    endCountrySubdivisionCode = hr.payload.toString();
                }
            } else if (5 == actionId) {
                // Fallback sign path, taken without region codes: it only uploads the current
                // location and leaves the page.
                App app = new App();
                app.uploadLocation2Server();
                back("page", "TaskQianShouT");
                toast("运单送达成功");
            }
        } else {
            if (2 == actionId) {
                toast("回单上传失败,请重新提交");
            } else if (3 == actionId || 4 == actionId) {
                // When either lookup fails with the failure marker, both codes are set to it. That
                // forces action 5 on submit even if the other lookup succeeded.
                if (hr.returnMsg != null && hr.returnMsg.equals("查询失败")) {
                    startCountrySubdivisionCode = hr.returnMsg;
                    endCountrySubdivisionCode = hr.returnMsg;
                }
            } else {
                // Covers failed sign requests from actions 1 and 5 by showing the server message.
                toast(hr.returnMsg);
            }
        }
        super.taskDone(actionId, hr);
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
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Takes only the first match. Its coordinates and formatted address become the destination
        // values used when action 1 builds the shipping note.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                if (address != null) {
                    endLongitude = address.getLatLonPoint().getLongitude();
                    endLatitude = address.getLatLonPoint().getLatitude();
                    endLocationText = address.getFormatAddress();
                }
            }
        } else {
            // On a failed search the destination values keep their defaults and an error is shown
            // for the returned code.
            MapToastUtil.showerror(this, rCode);
        }
    }

}
