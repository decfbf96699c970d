/*
 * Runs a screen where a driver confirms pickup of a waybill's goods by entering a net weight,
 * optionally attaching up to ten pickup photos, and reporting the pickup to the server. Photos are
 * picked through the base class; each chosen file triggers upload action 2, whose result adds the
 * photo to the grid list and its server path to uploadList. Pressing save checks the weight, the
 * photo requirement, the GPS provider and the fine-location permission in that order, then shows a
 * confirmation dialog. Confirming runs action 1, which sends the joined photo paths with the
 * weight, and taskDone handles both actions' results.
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

import androidx.annotation.NonNull;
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

public class WaybliiPickUpGoods extends BasePhotoT {


    @ViewInject(R.id.photos_upload_recyclerview)
    private RecyclerView photosUploadRecyclerView;

    /**
     * Built once in onCreate over photosUploadList, so list changes only show after
     * notifyDataSetChanged.
     */
    private PhotosUploadAdapter photosUploadAdapter;

    /**
     * Grid items; starts with one empty item (null file, blank path) that stays last as the add
     * slot until ten photos fill the list.
     */
    private List<PhotosUpload> photosUploadList = new ArrayList<>();

    /**
     * Server paths of uploaded photos in upload order, joined with "|" for action 1; it grows
     * alongside photosUploadList, one entry behind while the add slot is present.
     */
    private List<String> uploadList = new ArrayList<>();

    @ViewInject(R.id.waybill_gross_weight_et)
    private ClearEditText grossWeightEt;

    @ViewInject(R.id.waybill_tare_weight_et)
    private ClearEditText tareWeightEt;

    @ViewInject(R.id.waybill_net_weight_et)
    private ClearEditText netWeightEt;

    @ViewInject(R.id.waybill_max_gross_weight_tv)
    private TextView maxGrossWeightEt;


    /**
     * Waybill JSON passed in the intent extra "data"; read for sub order ids, PreNum and
     * IsNeedLoadPic.
     */
    private JSONObject data;
    /**
     * Stays empty if no dispatch id is found in onCreate, and is sent as is in action 1.
     */
    private String subOrderId = "";
    /**
     * Last picked file, set in setImageFile and read by both doTask(2) and taskDone(2).
     */
    private File uploadFile;
    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    private int LOCATION_SERVICE_GPS = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waybill_pick_up_goods);


        // Everything below reads from data, so this must run before the sub order and weight
        // labels are set up.
        data = AppUtil.toJsonObject(this.getIntentString("data"));


        // A waybill with a non-empty SubOrderInfos array counts as a group waybill and takes its
        // id from there.
        JSONArray subOrderInfosArray = AppUtil.toJsonArray(data.optString("SubOrderInfos"));

        boolean isGroupWaybill = subOrderInfosArray != null && subOrderInfosArray.length() > 0;
        if (!isGroupWaybill) {
            JSONArray extInfos = AppUtil.toJsonArray(data.optString("ExtInfos"));
            // Takes the Value of the first ExtInfos entry whose Name is DispatchId; later matches
            // are ignored by the break.
            for (int i = 0; i < extInfos.length(); i++) {
                JSONObject extInfoObj = extInfos.optJSONObject(i);
                if (extInfoObj.optString("Name").equals("DispatchId")) {
                    subOrderId = extInfoObj.optString("Value");
                    break;
                }
            }
        } else {
            // only the first sub order is used
            JSONObject subOrderInfosObj = subOrderInfosArray.optJSONObject(0);
            subOrderId = subOrderInfosObj.optString("DispatchId");
        }


        // Shows the waybill's PreNum as the maximum net weight in tons the vehicle may pick up;
        // the value is only displayed, not checked on save.
        maxGrossWeightEt.setText("该车辆可提货净重最大为" + data.optString("PreNum") + "吨");


        // Three photos per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        photosUploadRecyclerView.setLayoutManager(gridLayoutManager);

        // The placeholder item the adapter offers for choosing a new picture.
        photosUploadList.add(new PhotosUpload(null, ""));
        photosUploadAdapter = new PhotosUploadAdapter(this, photosUploadList);
        photosUploadRecyclerView.setAdapter(photosUploadAdapter);

        photosUploadAdapter.setOnItemChooseCallback(new PhotosUploadAdapter.OnItemChooseCallback() {
            @Override
            public void choosePicture(int position) {
                // Opens the base class picker; the chosen file comes back through setImageFile.
                pickPhoto(R.id.waybill_pickup_goods_view, 5);
            }

            @Override
            public void delPicture(int position, File file) {
                // Removes the server path at the grid position, which lines up with uploadList
                // because photos are inserted in the same order in both lists, then deletes the
                // local file if it exists.
                if (uploadList != null) {
                    uploadList.remove(position);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void openPhoto(String imageDir) {
                ArrayList<String> imagePaths = new ArrayList<>();
                imagePaths.add(imageDir);
                // Views a single image starting at index 0, with no counter and no download on
                // long press.
                PictureConfig config = new PictureConfig.Builder()
                        .setListData(imagePaths)   //图片数据List<String> list

                        .setPosition(0)   //图片下标（从第position张图片开始浏览）

                        .setDownloadPath("pictureviewer")   //图片下载保存路径

                        .setIsShowNumber(false)//是否显示数字下标

                        .needDownload(false)    //长按是否弹出下载框

                        .setPlacrHolder(R.drawable.ap_loading)    //占位图

                        .build();
                ImagePagerActivity.startActivity(WaybliiPickUpGoods.this, config);

            }
        });


        // Asks for location permission up front, since the pickup report needs the device
        // position.
        LocationPermissions();

        netWeightEt.setFilters(new InputFilter[]{lengthFilter});


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Matches the code 10 passed to requestPermissions from onClick and onActivityResult;
            // only a denial is handled here, so after a grant the pickup dialog appears on the
            // next save press.
            case 10:
                //所要申请的权限结果
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Rationale true means the user may still be asked again, so dialog type 0
                    // explains why; false after a denial means further prompts are blocked, so
                    // type 1 points to app settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(WaybliiPickUpGoods.this, Manifest.permission.ACCESS_FINE_LOCATION)) {//判断是否勾选禁止后不再询问
                        PermissionsDialog("示例货运运单提货,送达,需要获取您的位置信息权限，用于货主查看位置信息,请您前往设置中打开示例货运中的应用权限->位置信息打开权限。", "确定", 0);

                    } else {
                        PermissionsDialog("未取得您的位置信息权限，示例货运将不能上传您的位置用于货主查看，请前往应用权限->位置信息打开权限。", "去打开", 1);

                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    @OnClick({R.id.back_img, R.id.waybill_save_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            // Validation runs in order and stops at the first failure, each with its own toast.
            case R.id.waybill_save_btn:
                String netWeight = netWeightEt.getText().toString();
                if (StringUtils.isBlank(netWeight)) {
                    toast("请输入货物净重");
                    return;
                }
                // Text that does not parse, such as "abc", gets the same message as an empty
                // field.
                double num;
                try {
                    num = Double.parseDouble(netWeight);
                } catch (NumberFormatException e) {
                    toast("请输入货物净重");
                    return;
                }
                // Rejects zero and negatives, so "0" or "-1.5" stops here while "0.5" passes.
                if (num <= 0) {
                    toast("请输入大于0的货物净重");
                    return;
                }

                // When the waybill demands a pickup note, at least one uploaded photo path must
                // exist.
                boolean isNeedLoadPic = data.optBoolean("IsNeedLoadPic");
                if (isNeedLoadPic) {
                    if (uploadList.size() < 1) {
                        toast("此运单需要上传提货单");
                        return;
                    }
                }


                // The GPS provider must be on before permission is checked; otherwise the user is
                // offered the location settings screen.
                LocationManager loacationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gps = loacationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (gps) {
                    // Runtime permissions exist only from Android M, so older versions go straight
                    // to the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        int permission = ContextCompat.checkSelfPermission(WaybliiPickUpGoods.this,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(WaybliiPickUpGoods.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                        } else {//有权限直接执行操作位置的代码
                            onPickUpClick();

                        }

                    } else {
                        onPickUpClick();
                    }

                } else {

                    // Confirm opens location settings for a result, and onActivityResult repeats
                    // the GPS and permission checks when the user returns.
                    final CustomDialog.Builder cancelAccountBuilder = new CustomDialog.Builder(this);
                    cancelAccountBuilder.setMessage(getResources().getString(R.string.open_loacation));
                    cancelAccountBuilder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent i = new Intent();
                                    i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(i, LOCATION_SERVICE_GPS);
                                }
                            });
                    cancelAccountBuilder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    cancelAccountBuilder.setpositiveButtonTextColor(0xff019804);
                    cancelAccountBuilder.create().show();


                }


                break;
        }
    }


    private void onPickUpClick() {
        // Only the positive button moves on; closing the dialog leaves the screen unchanged so the
        // user can edit and save again.
        CustomDialog.Builder tiAccountBuilder = new CustomDialog.Builder(this);
        tiAccountBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        App.startGaodeLocation();
                        doTask(1);
                    }
                });
        tiAccountBuilder.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        tiAccountBuilder.setpositiveButtonTextColor(0xff019804);

        // Shows the entered net weight in the confirmation so the driver can check it before
        // submitting.
        tiAccountBuilder.setNetWeight(etTxt(netWeightEt));

        tiAccountBuilder.waybillTiCreate().show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the save flow's GPS and permission branch after returning from settings,
        // continuing straight to the confirmation when both pass.
        if (requestCode == LOCATION_SERVICE_GPS) {
            LocationManager loacationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps = loacationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(WaybliiPickUpGoods.this,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WaybliiPickUpGoods.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                    } else {//有权限直接执行操作位置的代码
                        onPickUpClick();

                    }
                } else {
                    onPickUpClick();
                }
            } else {
                // Longer toast, 4000, when the user came back from settings still without GPS.
                toast("系统检测到未开启GPS定位服务将不能提货,请开启", 4000);
            }
        }
    }


    @Override
    public void setImageFile(File file) {
        super.setImageFile(file);
        // Kept in a field because doTask takes no file argument and taskDone needs the same file
        // for the grid item.
        uploadFile = file;
        doTask(2);
    }

    @Override
    public HttpResult doTask(int action, Object... args) throws Exception {
        // Action 1 reports the pickup; action 2 uploads one image; other codes go to the base
        // class.
        if (1 == action) {
            StringBuilder photoUrl = new StringBuilder();
            for (int i = 0; i < uploadList.size(); i++) {
                String photo = uploadList.get(i);
                // Every path except the last is followed by "|", so ["a","b","c"] becomes "a|b|c"
                // and one path stays bare.
                if (uploadList.size() == 1 || uploadList.size() - 1 == i) {
                    photoUrl.append(photo);
                } else {
                    photoUrl.append(photo).append("|");
                }
            }
            // Sends the dispatch id, joined photo paths and entered net weight, with "0" in the
            // other two arguments.
            return HttpService.orderStatusLoaded(subOrderId, photoUrl.toString(), "0", etTxt(netWeightEt), "0");
        } else if (2 == action) {
            // Uploads under the "signpic" type; the server returns the image path as the payload.
            return HttpService.uploadImg("signpic", uploadFile);
        }

        return super.doTask(action, args);
    }

    @Override
    public void taskDone(int action, HttpResult result) {
        // A null result gets the default network error and skips the base handling below.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (1 == action) {
                // After a successful pickup, the location is reported and the screen returns with
                // page set to this class name.
                App app = new App();
                app.uploadLocation2Server();

                toast("运单提货成功");
                back("page", "WaybliiPickUpGoods");
            } else if (2 == action) {
                // The full path is kept in the grid item for viewing, while the shortened form
                // goes into uploadList for the pickup request.
                String imagePath = (String) result.payload;

                String httpImgUrl;

                // Both comparisons are between fixed strings; with the first pair equal, the first
                // 27 characters of the returned path are dropped.
                if ("http://api.shipper.example/app/".equals("http://api.shipper.example/app/")
                        || "http://testapi.shipper.example/app/".equals("http://api.shipper.example/app/")) {

                    httpImgUrl = imagePath.substring(27);
                } else {
                    httpImgUrl = imagePath.substring(33);
                }

                // Below ten items the photo goes just before the placeholder; at ten the last item
                // is replaced, so after nine photos the tenth takes the placeholder's slot and
                // later uploads overwrite it.
                if (photosUploadList.size() < 10) {
                    photosUploadList.add(photosUploadList.size() - 1, new PhotosUpload(uploadFile, imagePath));
                } else {
                    photosUploadList.set(photosUploadList.size() - 1, new PhotosUpload(uploadFile, imagePath));
                }

                // Keeps uploadList in step with the grid: with 3 items (2 photos plus placeholder)
                // and 2 paths the path is added, while at 10 items and 10 paths the last path is
                // overwritten to match the replaced photo.
                if (uploadList.size() < photosUploadList.size()) {
                    uploadList.add(httpImgUrl);
                } else {
                    uploadList.set(uploadList.size() - 1, httpImgUrl);
                }

                if (photosUploadAdapter != null) {
                    photosUploadAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // An image failure gets a fixed retry message; other failures show the server's
            // returnMsg.
            if (2 == action) {
                toast("提货图片上传失败,请重新提交");
            } else {
                toast(result.returnMsg);
            }
        }

        // Reached for every non-null result, success or failure, after the handling above.
        super.taskDone(action, result);
    }
}
