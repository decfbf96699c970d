/*
 * Records the unloading of a waybill. It reads the waybill JSON passed in the intent, picks the
 * dispatch id to report against and shows the original net weight. Each picked image is uploaded
 * at once through task 2, and its returned path is kept in uploadList and shown in a three-column
 * grid. Saving checks the weight and any required photos, then needs GPS on and fine-location
 * permission before a confirm dialog starts task 1, which posts the arrival. taskDone handles both
 * results, either refreshing the grid or leaving the page.
 */
package com.wt.here.t.siji;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WaybliiServiceGoods extends BasePhotoT {
    @ViewInject(R.id.service_max_gross_weight_tv)
    private TextView maxGrossWeightEt; //原发净重
    @ViewInject(R.id.service_unloading_gross_weight_et)
    private ClearEditText unLoadingGrossWeight; //卸货实收毛重
    @ViewInject(R.id.service_unloading_tare_weight_et)
    private ClearEditText unLoadingTareWeight; //卸货实收皮重
    @ViewInject(R.id.service_unloading_net_weight_et)
    private ClearEditText unLoadingNetWeight; //卸货实收净重
    @ViewInject(R.id.photos_upload_recyclerview)
    private RecyclerView photosUploadRecyclerView;
    private PhotosUploadAdapter photosUploadAdapter;
    /**
     * Grid items; index 0 starts as an empty placeholder tile, and uploaded photos are inserted in
     * front of the last item.
     */
    private List<PhotosUpload> photosUploadList = new ArrayList<>();
    /**
     * Parallel to the uploaded photos in the grid; task 1 joins these paths into one request
     * value.
     */
    private List<String> uploadList = new ArrayList<>(); //服务器返回的图片地址集合
    /**
     * Set by setImageFile and read by both doTask(2) and taskDone(2), so it always refers to the
     * most recently picked image.
     */
    private File uploadFile;
    private JSONObject data; //运单整体json对象
    /**
     * Stays empty if neither source below yields a dispatch id; that empty value is still sent by
     * task 1.
     */
    private String subOrderId = "";
    /**
     * Request code for the location settings screen; it matches case 10 in onActivityResult, and
     * the same number is also used for the permission request.
     */
    private int LOCATION_SERVICE_GPS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.waybill_service_goods);
        //初始化界面
        data = AppUtil.toJsonObject(getIntentString("data"));
        // An empty or absent SubOrderInfos sends the lookup to the ExtInfos name/value pairs
        // instead.
        JSONArray subOrderInfos = AppUtil.toJsonArray(data.optString("SubOrderInfos"));
        //如果子订单不存在，拿一级目录DispatchId
        if (!(null != subOrderInfos && subOrderInfos.length() > 0)) { //只有一个子订单
            JSONArray extInfos = AppUtil.toJsonArray(data.optString("ExtInfos"));
            // Takes the Value of the first entry whose Name equals DispatchId; later matches are
            // ignored.
            for (int i = 0; i < extInfos.length(); i++) {
                JSONObject extInfoObj = extInfos.optJSONObject(i);
                if (extInfoObj.optString("Name").equals("DispatchId")) {
                    subOrderId = extInfoObj.optString("Value");
                    break;
                }
            }
        } else { //存在多个子订单，拿第一个子订单DispatchId
            // The break makes this loop read only index 0, so with sub-orders [A, B] the id comes
            // from A.
            for (int i = 0; i < subOrderInfos.length(); i++) {
                JSONObject subOrderInfosObj = subOrderInfos.optJSONObject(i);
                subOrderId = subOrderInfosObj.optString("DispatchId");
                break;
            }
        }
        maxGrossWeightEt.setText("该运单”原发净重“为" + data.optString("NetWeight") + "吨");

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);// 布局管理器。
        photosUploadRecyclerView.setLayoutManager(mLayoutManager);
        // Placeholder item with no file and an empty path; it stays last until the grid holds ten
        // items.
        photosUploadList.add(new PhotosUpload(null,""));
        photosUploadAdapter = new PhotosUploadAdapter(this, photosUploadList);
        photosUploadRecyclerView.setAdapter(photosUploadAdapter);
        photosUploadAdapter.setOnItemChooseCallback(new PhotosUploadAdapter.OnItemChooseCallback() {
            @Override
            public void choosePicture(int position) {
                //添加图片
                pickPhoto(R.id.waybill_service_view, 5);
            }

            @Override
            public void delPicture(int position, File file) {
                if (null != uploadList) {
                    // Removes by the adapter's position, which assumes grid positions and
                    // uploadList indexes line up for uploaded photos.
                    uploadList.remove(position);
                    if (null != file && file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void openPhoto(String url) {
                // Shows only the tapped image, so the viewer opens at index 0 without a number
                // indicator.
                ArrayList<String> list = new ArrayList<>();
                list.add(url);
                PictureConfig pictureConfig = new PictureConfig.Builder()
                        .setListData(list)//数据
                        .setPosition(0)//图片下标（从第position张图片开始浏览）
                        .setDownloadPath("pictureviewer")//图片下载地址
                        .setIsShowNumber(false)//是否显示数字下标
                        .needDownload(false)//是否需要下载
                        .setPlacrHolder(R.drawable.ap_loading)//占位图
                        .build();
                ImagePagerActivity.startActivity(WaybliiServiceGoods.this, pictureConfig);
            }
        });

        //定位权限
        LocationPermissions();

        // Applies the inherited lengthFilter to the net weight field only; the gross and tare
        // fields get no filter.
        unLoadingNetWeight.setFilters(new InputFilter[]{lengthFilter});
    }

    // 定位权限
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Acts only on a denial. A grant does nothing here, so the confirm dialog appears
                // only when save is tapped again.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // True when the user denied without choosing not to be asked again; that case
                    // shows the first message with mode 0, otherwise the second with mode 1.
                    boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    if (flag) {
                        PermissionsDialog("示例货运运单提货,送达,需要获取您的位置信息权限，用于货主查看位置信息,请您前往设置中打开示例货运中的应用权限->位置信息打开位置信息权限。", "确定", 0);
                    } else {
                        PermissionsDialog("未取得您的位置信息权限，示例货运将不能上传您的位置用于货主查看，请前往应用权限->位置信息打开位置信息权限。", "去打开", 1);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // Returning from the location settings screen re-runs the same GPS and permission
                // checks as the save button.
                boolean ok = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (ok) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{
                                    android.Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                        } else {
                            onServiceGoodsClick();
                        }
                    } else {
                        onServiceGoodsClick();
                    }
                } else {
                    // GPS is still off, so unloading is blocked and only a five-second toast is
                    // shown.
                    toast("系统检测到未开启GPS定位服务将不能卸货,请开启", 5000);
                }
        }
    }

    //确认卸货对话框
    private void onServiceGoodsClick() {
        // Shows the entered net weight for a last check; only the positive button starts the
        // arrival request (task 1).
        CustomDialog.Builder tiAccountBuilder = new CustomDialog
                .Builder(WaybliiServiceGoods.this);
        tiAccountBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doTask(1);
                    }
                });
        tiAccountBuilder.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        tiAccountBuilder.setpositiveButtonTextColor(0xFF019804);
        // Reads the field when the dialog is built, so the value shown matches what task 1 will
        // send unless it is edited afterwards.
        tiAccountBuilder.setNetWeight(etTxt(unLoadingNetWeight));
        tiAccountBuilder.setLeftNetWeight("实收净重：");
        tiAccountBuilder.setHintMessage("请确认是否卸货无误？");
        tiAccountBuilder.waybillTiCreate().show();
    }

    @Override
    @OnClick({R.id.service_save_btn, R.id.back_img})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.service_save_btn:
                //卸货实收净重
                String netWeight = unLoadingNetWeight.getText().toString();
                // Checks run in order: blank, then unparsable or not positive, then required
                // photos, then GPS, then permission.
                if (StringUtils.isBlank(netWeight)) {
                    toast("请输入货物净重");
                    return;
                }
                double parsedWeight;
                try {
                    parsedWeight = Double.parseDouble(netWeight);
                } catch (NumberFormatException e) {
                    // Unparsable text is treated as 0, so input like "abc" gets the same message
                    // as "0" or "-1", while "12.5" passes.
                    parsedWeight = 0;
                }
                if (parsedWeight <= 0) {
                    toast("请输入大于0的货物净重");
                    return;
                }

                boolean isNeedSignPic = data.optBoolean("IsNeedSignPic");
                // uploadList holds only successful uploads, so a photo whose upload failed does
                // not count toward this requirement.
                if (isNeedSignPic && uploadList.size() < 1) {
                    toast("此运单需要上传卸货单");
                    return;
                }

                boolean ok = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (ok) {
                    // Runtime permission checks apply only from API 23; older versions go straight
                    // to the confirm dialog.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{
                                    android.Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                        } else {
                            onServiceGoodsClick();
                        }
                    } else {
                        onServiceGoodsClick();
                    }
                } else {
                    CustomDialog.Builder cancelAccountBuilder = new CustomDialog.Builder(this);
                    cancelAccountBuilder.setMessage(getResources().getString(R.string.open_loacation));
                    cancelAccountBuilder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //跳转到位置信息设置界面
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The result returns to onActivityResult with code 10, which rechecks
                            // GPS before going on.
                            startActivityForResult(intent, LOCATION_SERVICE_GPS);
                        }
                    });
                    cancelAccountBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    cancelAccountBuilder.setpositiveButtonTextColor(0xFF019804);
                    cancelAccountBuilder.create().show();
                }
                break;
        }
    }

    @Override
    public void setImageFile(File file) {
        super.setImageFile(file);
        uploadFile = file;
        // Starts the upload right away, so each picked image becomes one separate upload request.
        doTask(2);
    }

    @Override
    public HttpResult doTask(int action, Object... params) throws Exception {
        if (1 == action) {
            StringBuilder photoUrl = new StringBuilder();
            // Joins paths with "|" and no trailing separator: [a, b, c] gives "a|b|c", [a] gives
            // "a", and an empty list gives "".
            for (int i = 0; i < uploadList.size(); i++) {
                String photo = uploadList.get(i);
                if (uploadList.size() != 1 && (uploadList.size() - 1 != i)) {
                    photoUrl.append(photo).append("|");
                } else {
                    photoUrl.append(photo);
                }
            }
            // Sends the dispatch id, the joined photo paths and the entered net weight, with two
            // fixed "0" arguments.
            return HttpService.orderStatusArrived(subOrderId, photoUrl.toString(), "0", etTxt(unLoadingNetWeight), "0");
        } else if (2 == action) {
            return HttpService.uploadImg("signpic", uploadFile);
        }
        return super.doTask(action, params);
    }

    @Override
    public void taskDone(int action, HttpResult result) {
        // A null result skips super.taskDone because of the early return.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        } else if (result.isSuccess()) {
            if (1 == action) {
                // After a successful arrival the location state is reset and the page goes back,
                // passing its own name under the key "page".
                App.resetGaodeLocation();

                toast("运单卸货成功,您可手动关闭GPS定位服务", 4000);
                back("page", "WaybliiServiceGoods");
            } else if (2 == action) {
                // The full returned path is kept for display in the grid, while only a suffix from
                // a fixed offset is stored for the arrival request.
                String imagePath = (String) result.payload;
                String photoUrl;
                if("http://sphereapi.example/app/".equals("http://sphereapi.example/app/")
                        || "http://testapi.example/app/".equals("http://sphereapi.example/app/")){
                    photoUrl = imagePath.substring(27);
                }else {
                    photoUrl = imagePath.substring(33);
                }
                //设置图片
                if (photosUploadList.size() < 10) {
                    photosUploadList.add(photosUploadList.size() - 1, new PhotosUpload(uploadFile, imagePath));
                } else {
                    photosUploadList.set(photosUploadList.size() - 1, new PhotosUpload(uploadFile, imagePath));
                }
                uploadList.add(photoUrl);
                if (null != photosUploadAdapter) {
                    photosUploadAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // A failed image upload gets a fixed retry message, while other failures show the
            // server's returnMsg.
            if (2 == action) {
                toast("卸货图片上传失败,请重新提交");
            } else {
                toast(result.returnMsg);
            }
        }
        super.taskDone(action, result);
    }
}
