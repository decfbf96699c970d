/*
 * Shows one waybill to a driver and lets them act on it: check in, open the pick-up, delivery or
 * reassignment screens, cancel, and correct rejected loading or unloading weight slips with
 * photos. Request code 0 fetches the waybill JSON into data, and show() picks the visible sections
 * from OrderStatus and from LoadingStatus and UnloadingStatus, where 3 means rejected. The slip
 * editor keeps a pair of lists per slip: grid entries for the adapters, and relative photo paths
 * that are joined with "|" and submitted. Picked photos go through pictureType, setImageFile and
 * upload codes 2 or 6, and taskDone splices each result into the grid ahead of its add slot. Each
 * successful change, and each OK result from a child screen, sets isRefresh and ends in a code 0
 * reload; the flag is handed back when the screen closes.
 */
package com.wt.here.t.siji;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.PhotosUpload;
import com.wt.here.t.BasePhotoT;
import com.wt.here.t.adapter.PhotosUploadAdapter;
import com.wt.here.t.adapter.PickUpPictureAdapter;
import com.wt.here.t.adapter.UpdatePhotosUploadAdapter;
import com.wt.here.util.CustomDialog;
import com.wt.here.util.ScrollGridLayoutManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运单详情
 */
public class WaybillDetails extends BasePhotoT {
    private final String TAG = "运单详情页面";
    /**
     * Waybill JSON from the latest successful code 0 reload, null until that first reload lands;
     * show(), onClick, doTask and taskDone all read it.
     */
    private JSONObject data;
    /**
     * Filled by the cancel dialog's message listener and sent with request code 5; it starts
     * empty, so a confirm with nothing typed sends an empty reason.
     */
    private String cacellMessage = "";//取消运单原因标识
    /**
     * Parsed taskData extra, read only in onCreate to get LogisticID.
     */
    private JSONObject jumpData;
    /**
     * Key for the code 0 reload: LogisticID from taskData, or the contentUrl extra when taskData
     * is blank.
     */
    private String orderId;
    /**
     * Set by every successful check-in, slip update or cancel and by OK results from the child
     * screens; the back button and back key then call back with this flag instead of goBack.
     */
    private boolean isRefresh = false;//页面是否需要刷新
    /**
     * Which grid the next picked photo belongs to: 0 for loading, 1 for unloading. The grid
     * callbacks set it just before pickPhoto, and setImageFile reads it to choose upload code 2 or
     * 6.
     */
    private int pictureType;

    @ViewInject(R.id.task_order_free_sv)
    private NestedScrollView sv;
    //装状态
    @ViewInject(R.id.waybill_status_tv)
    private TextView zhuangStatusTv;
    @ViewInject(R.id.order_state_txt)
    private TextView stateTxt;
    //卸状态
    @ViewInject(R.id.unload_status_tv)
    private TextView unloadStatus;

    @ViewInject(R.id.waybill_details_status_tv)
    private TextView detailsStatusTv;

    //装货地
    @ViewInject(R.id.order_zhuang_cargo_address_txt)
    private TextView zhuangCargoAddress;

    //收货地
    @ViewInject(R.id.order_song_cargo_address_txt)
    private TextView songCargoAddress;

    /**
     * The three loading-slip weight fields are enabled only while LoadingStatus is 3, through
     * rejectionStatus in show(); the edit validation and request code 3 read them.
     */
    @ViewInject(R.id.net_weight_tv)
    private EditText netWeightTv;

    @ViewInject(R.id.gross_weight_tv)
    private EditText grossWeightTv;

    @ViewInject(R.id.tare_weight_tv)
    private EditText tareWeightTv;

    @ViewInject(R.id.logistic_id_tv)
    private EditText logisticIdTv;

    /**
     * DispatchId of the first sub-order, captured in show() and used as the key of the
     * unloading-slip update in request code 4.
     */
    private String dispatchId;

    /**
     * Loading-photo adapters: the plain one is built when the rejected slip had no pictures yet,
     * the update one when server pictures are preloaded. taskDone code 2 notifies whichever one
     * getReUpload built.
     */
    private PhotosUploadAdapter photosUploadAdapter;
    private UpdatePhotosUploadAdapter updatePhotosUploadAdapter;

    /**
     * Unloading counterparts of the two adapters above, chosen the same way and notified by
     * taskDone code 6.
     */
    private PhotosUploadAdapter unPhotosUploadAdapter;
    private UpdatePhotosUploadAdapter unUpdatePhotosUploadAdapter;

    @ViewInject(R.id.pick_up_recyclerview)
    private RecyclerView pickUpRecyclerView;
    //卸-提货图片Recycler
    @ViewInject(R.id.unload_pick_up_recyclerview)
    private RecyclerView unloadPickUpRecyclerView;

    /**
     * Last photo picked for the loading grid; request code 2 uploads it, and taskDone stores it in
     * the new grid entry.
     */
    private File uploadFile;
    /**
     * Last photo picked for the unloading grid, uploaded by request code 6.
     */
    private File unUploadFile;

    //卸货实际装车毛重
    @ViewInject(R.id.unload_gross_weight_tv)
    private EditText unloadGrossWeightTv;

    //卸货装车时皮重
    @ViewInject(R.id.unload_trae_weight_tv)
    private EditText unloadTareWeightTv;

    //卸货实收/原发净重
    @ViewInject(R.id.unload_net_weight_tv)
    private EditText unloadNetWeightTv;

    /**
     * Grid entries behind the loading adapters: one per picture, plus a trailing blank add slot
     * while there are fewer than 10.
     */
    private List<PhotosUpload> photosUploadList = new ArrayList<PhotosUpload>();
    /**
     * Relative paths of the loading pictures, in the same order as the picture entries in
     * photosUploadList; request code 3 joins them, and the IsNeedLoadPic check counts them.
     */
    private List<String> uploadList = new ArrayList<String>();

    /**
     * Unloading grid entries, with the same add-slot rule as photosUploadList.
     */
    private List<PhotosUpload> unPhotosUploadList = new ArrayList<PhotosUpload>();
    /**
     * Relative paths of the unloading pictures, joined by request code 4 and counted by the
     * IsNeedSignPic check.
     */
    private List<String> unUploadList = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waybill_details);

        // Starts the scroll view at the top before any content has loaded.
        sv.smoothScrollTo(0, 0);
        // taskData wins when it is present; contentUrl is only the fallback id.
        if (StringUtils.isBlank(getIntentString("taskData"))) {//无taskData时使用contentUrl
            orderId = getIntentString("contentUrl");
        } else {//从taskData中取运单号
            jumpData = AppUtil.toJsonObject(getIntentString("taskData"));
            orderId = jumpData.optString("LogisticID");
        }
        // Nothing is shown yet: code 0 loads the waybill, and taskDone fills the page through
        // show().
        doTask(0);



    }

    /**
     * Set only in getReUpload. taskDone code 2 reads it again to decide which loading adapter to
     * notify, so it has to be set before a loading upload finishes.
     */
    JSONArray loadedPicList = null;
    /**
     * Set in getReUpload from the first sub-order and read again by taskDone code 6 to make the
     * same adapter choice for unloading.
     */
    JSONArray signMaterialPicList = null;

    //提货图片
    public void getLoadedPicList() {

            // Read-only view of the loading pictures. It parses LoadedPicList from data into a
            // local array, and a null or empty result hides the whole section.
            JSONArray loadedPicList = AppUtil.toJsonArray(data.optString("LoadedPicList"));
            if (loadedPicList!=null&&loadedPicList.length()>0){

                showViewById(R.id.pick_up_recyclerview_layout);
                // Layout manager and adapter are rebuilt on every call, so each reload shows the
                // fresh list.
                ScrollGridLayoutManager gridLayoutManager = new ScrollGridLayoutManager(this, 3);
                pickUpRecyclerView.setLayoutManager(gridLayoutManager);
                PickUpPictureAdapter pickUpPictureAdapter = new PickUpPictureAdapter(this, loadedPicList);
                // The decoration is added only when none exists: show() runs after every reload,
                // and RecyclerView adds the offsets of every decoration, so each extra copy would
                // widen the gaps.
                if (pickUpRecyclerView.getItemDecorationCount() == 0) pickUpRecyclerView.addItemDecoration(new MyItemDecoration());
                pickUpRecyclerView.setAdapter(pickUpPictureAdapter);

            }else{
                hideViewId(R.id.pick_up_recyclerview_layout,true);
            }



    }

    //卸货图片，只取第一个子订单
    public void getUnLoadedPicList(JSONArray subOrderInfos) {

        // With no sub-orders the array stays null and the section is hidden.
        JSONArray signMaterialPicList = null;
        if (subOrderInfos.length() > 0) {
            JSONObject subOrderInfosObj = subOrderInfos.optJSONObject(0);
            // SignBaseInfo is a JSON string inside the sub-order, and SignMaterialPicList is a
            // JSON string inside that, hence the two parse steps.
            String SignBaseInfo = subOrderInfosObj.optString("SignBaseInfo");
            JSONObject signBaseInfo = AppUtil.toJsonObject(SignBaseInfo);
            signMaterialPicList = AppUtil.toJsonArray(signBaseInfo.optString("SignMaterialPicList"));

        }

        if (signMaterialPicList!=null&&signMaterialPicList.length()>0){
            showViewById(R.id.unload_pick_up_recyclerview_layout);
            ScrollGridLayoutManager gridLayoutManager = new ScrollGridLayoutManager(this, 3);
            unloadPickUpRecyclerView.setLayoutManager(gridLayoutManager);
            PickUpPictureAdapter pickUpPictureAdapter = new PickUpPictureAdapter(this, signMaterialPicList);
            // Same single-decoration guard as the loading grid.
            if (unloadPickUpRecyclerView.getItemDecorationCount() == 0) unloadPickUpRecyclerView.addItemDecoration(new MyItemDecoration());
            unloadPickUpRecyclerView.setAdapter(pickUpPictureAdapter);
        }else{
            hideViewId(R.id.unload_pick_up_recyclerview_layout,true);
        }


    }

    /**
     * Gives each cell a 10-pixel gap on its right and bottom and none on its left or top, which
     * spaces the three columns and the rows.
     */
    class MyItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 10, 10);//左上右下间距
        }
    }

    /**
     * Receives the file picked after pickPhoto. pictureType 0 stores it as the loading file and
     * requests upload code 2; any other value stores it as the unloading file and requests code 6.
     */
    @Override
    public void setImageFile(File file) {
        super.setImageFile(file);
        if (pictureType == 0) {//接收照片回传数据，更新到uploadFile
            uploadFile = file;
            doTask(2);
        } else {
            unUploadFile = file;
            doTask(6);
        }

    }

    /**
     * Fills both parallel lists from pictures already on the server, so preloaded pictures are
     * sent again with new ones. Each URL becomes a grid entry with no local file, and its trimmed
     * path joins the path list. With fewer than 10 URLs a blank add slot is appended: 3 URLs give
     * 4 grid entries and 3 paths, while 10 URLs give 10 entries and no slot. The passed grid list
     * is filled and then returned.
     */
    private List<PhotosUpload> getPhotosUploadList(JSONArray imgSource, List<PhotosUpload> photosUploadList, List<String> uploadList) {

        for (int i = 0; i < imgSource.length(); i++) {
            //照片已上传，url赋值给调整适配需要的标识
            String photosIMG = imgSource.optString(i);
            photosUploadList.add(new PhotosUpload(null, "", photosIMG));
            // The path is the URL with a fixed-length leading part cut off; a URL shorter than
            // that cut makes substring throw StringIndexOutOfBoundsException.
            String substring;
            //按图片服务器地址截去前缀，保留相对路径
            if ("http://api.freight.example/app/".equals("http://api.freight.example/app/") || "http://testapi.freight.example/app/".equals("http://api.freight.example/app/")) {
                substring = photosIMG.substring(27);
            } else {
                substring = photosIMG.substring(33);
            }
            uploadList.add(substring);
        }
        //加号状态标为空
        if (imgSource.length() < 10) {
            // The slot stays last, which taskDone relies on when it inserts new uploads at size -
            // 1.
            photosUploadList.add(new PhotosUpload(null, ""));
        }
        return photosUploadList;
    }

    /**
     * 更新照片显示，并设定照片移除动作
     */
    private void recyclerViewShow(RecyclerView popupRecyclerView, List<String> uploadlist, UpdatePhotosUploadAdapter updatephotosUploadAdapter, int picturetype) {

        // Editable grid for pictures preloaded from the server; getPhotosUploadAdapter sets the
        // same three callbacks on the plain adapter.
        ScrollGridLayoutManager gridLayoutManager = new ScrollGridLayoutManager(this, 3);
        popupRecyclerView.setLayoutManager(gridLayoutManager);
        popupRecyclerView.setAdapter(updatephotosUploadAdapter);
        updatephotosUploadAdapter.setOnItemChooseCallback(new UpdatePhotosUploadAdapter.OnItemChooseCallback() {

            @Override
            public void choosePicture(int position) {
                // Records which grid asked, because setImageFile later receives only the file.
                pictureType = picturetype;

                pickPhoto(R.id.waybill_details_layout, 5);
            }

            @Override
            public void delPicture(int position, File uploadFile) {
                // position is used directly as the index into the path list, so that list has to
                // keep the same order as the grid's picture entries; getPhotosUploadList and
                // taskDone append to both in step. A local file passed by the adapter is deleted
                // if it still exists.
                if (uploadlist != null) {
                    uploadlist.remove(position);
                    if (uploadFile != null && uploadFile.exists()) {
                        uploadFile.delete();
                    }
                }
            }

            // 查看大图
            @Override
            public void openPhoto(String photoUrl) {
                // Opens a one-picture viewer for the tapped URL, with page numbers and download
                // turned off.
                ArrayList<String> listData = new ArrayList<String>();
                listData.add(photoUrl);
                PictureConfig build = new PictureConfig.Builder()  //书写配置，最后需要调用build进行实例化
                        .setListData(listData)  //集合数据
                        .setPosition(0)  //默认选中位置
                        .setDownloadPath("pictureviewer")  //图片下载保存地址
                        .setIsShowNumber(false)  //是否显示页码
                        .needDownload(false)  //是否显示下载按钮
                        .setPlacrHolder(R.drawable.ap_loading) //占位图
                        .build();
                ImagePagerActivity.startActivity(WaybillDetails.this, build);
            }
        });
    }

    /**
     * 初始化 PhotosUploadAdapter 适配器
     */
    private void getPhotosUploadAdapter(RecyclerView uploadRecyclerpopupRecyclerView, List<String> uploadList, PhotosUploadAdapter photosUploadAdapter, int picturetype) {

        // Same wiring as recyclerViewShow, for the plain adapter used when the rejected slip had
        // no pictures yet.
        ScrollGridLayoutManager gridLayoutManager = new ScrollGridLayoutManager(this, 3);
        uploadRecyclerpopupRecyclerView.setLayoutManager(gridLayoutManager);
        uploadRecyclerpopupRecyclerView.setAdapter(photosUploadAdapter);
        photosUploadAdapter.setOnItemChooseCallback(new PhotosUploadAdapter.OnItemChooseCallback() {

            @Override
            public void choosePicture(int position) {
                // Records the grid for setImageFile, as in recyclerViewShow.
                pictureType = picturetype;

                pickPhoto(R.id.waybill_details_layout, 5);
            }

            @Override
            public void delPicture(int position, File uploadFile) {
                // Same position-as-index removal as in recyclerViewShow.
                if (uploadList != null) {
                    uploadList.remove(position);
                    if (uploadFile != null && uploadFile.exists()) {
                        uploadFile.delete();
                    }
                }
            }

            // 查看大图
            @Override
            public void openPhoto(String photoUrl) {
                ArrayList<String> listData = new ArrayList<String>();
                listData.add(photoUrl);
                PictureConfig build = new PictureConfig.Builder()  //书写配置，最后需要调用build进行实例化
                        .setListData(listData)  //集合数据
                        .setPosition(0)  //默认选中位置
                        .setDownloadPath("pictureviewer")  //图片下载保存地址
                        .setIsShowNumber(false)  //是否显示页码
                        .needDownload(false)  //是否显示下载按钮
                        .setPlacrHolder(R.drawable.ap_loading) //占位图
                        .build();
                ImagePagerActivity.startActivity(WaybillDetails.this, build);
            }
        });
    }

    /**
     * Status badge in one call: label, color int and background drawable.
     */
    private void setTextStyle(TextView zhuangStatusTv, String txt, int ColorInt, int bg) {
        zhuangStatusTv.setText(txt);
        zhuangStatusTv.setTextColor(ColorInt);
        zhuangStatusTv.setBackgroundResource(bg);
    }

    /**
     * Builds the correction editor for rejected slips. If loading is rejected, it builds the
     * editable loading grid, then the editable unloading grid when unloading is also rejected, or
     * else the read-only unloading pictures. If only unloading is rejected, it builds the editable
     * unloading grid plus the read-only loading pictures. If neither status is 3 it does nothing,
     * so callers may call it without checking.
     */
    private void getReUpload(JSONArray subOrderInfos) {

        if (data.optInt("LoadingStatus") == 3) {//是否提货待修改 被驳回 LoadingStatus 装车状态 1待确认 2正常 3被驳回
            showViewById(R.id.waybill_update_status_layout);

            //装车图片
            loadedPicList = AppUtil.toJsonArray(data.optString("LoadedPicList"));
            // Server pictures are preloaded only when the list parses to at least one entry and
            // the raw string is not "[]"; otherwise an empty plain grid starts with just the add
            // slot.
            if (loadedPicList.length() >= 1 && !data.optString("LoadedPicList").equals("[]")) {
                List<PhotosUpload> list = getPhotosUploadList(loadedPicList, photosUploadList, uploadList);
                updatePhotosUploadAdapter = new UpdatePhotosUploadAdapter(this, list);
                recyclerViewShow(pickUpRecyclerView, uploadList, updatePhotosUploadAdapter, 0);
            } else {
                // The slot is added here because getPhotosUploadList is skipped; after a reload
                // the list was cleared, so this is its only entry.
                photosUploadList.add(new PhotosUpload(null, ""));
                photosUploadAdapter = new PhotosUploadAdapter(this, photosUploadList);
                getPhotosUploadAdapter(pickUpRecyclerView, uploadList, photosUploadAdapter, 0);
            }


            if (data.optInt("UnloadingStatus") == 3) {//卸货图片  是否为被驳回

                showViewById(R.id.unload_layout);

                // Stored in the field rather than a local so that taskDone code 6 can read it
                // after an unloading upload.
                if (subOrderInfos.length() > 0) {
                    JSONObject subOrderInfosObj = subOrderInfos.optJSONObject(0);
                    String SignBaseInfo = subOrderInfosObj.optString("SignBaseInfo");
                    JSONObject signBaseInfo = AppUtil.toJsonObject(SignBaseInfo);
                    signMaterialPicList = AppUtil.toJsonArray(signBaseInfo.optString("SignMaterialPicList"));

                }

                // Preloading also needs a first entry that is not empty and not the literal "[]";
                // optString returns an empty string for an empty array, so that case falls to the
                // empty grid.
                String unloadingPic = signMaterialPicList.optString(0);
                // 上传图片显示
                if (signMaterialPicList.length() >= 1 && !unloadingPic.equals("[]") && !unloadingPic.equals("")) {
                    List<PhotosUpload> unLoadedList = getPhotosUploadList(signMaterialPicList, unPhotosUploadList, unUploadList);
                    unUpdatePhotosUploadAdapter = new UpdatePhotosUploadAdapter(this, unLoadedList);
                    recyclerViewShow(unloadPickUpRecyclerView, unUploadList, unUpdatePhotosUploadAdapter, 1);
                } else {
                    unPhotosUploadList.add(new PhotosUpload(null, ""));
                    unPhotosUploadAdapter = new PhotosUploadAdapter(this, unPhotosUploadList);
                    getPhotosUploadAdapter(unloadPickUpRecyclerView, unUploadList, unPhotosUploadAdapter, 1);
                }

            } else {
                // Unloading not rejected: its pictures are shown read-only.
                getUnLoadedPicList(subOrderInfos);
            }

        } else if (data.optInt("UnloadingStatus") == 3) {//是否卸货待修改 被驳回

            // Only unloading rejected: the edit button and the unloading section are shown, and
            // the editable grid is built as in the branch above.
            showViewById(R.id.waybill_update_status_layout);
            showViewById(R.id.unload_layout);

            if (subOrderInfos.length() > 0) {
                JSONObject subOrderInfosObj = subOrderInfos.optJSONObject(0);
                String SignBaseInfo = subOrderInfosObj.optString("SignBaseInfo");
                JSONObject signBaseInfo = AppUtil.toJsonObject(SignBaseInfo);
                signMaterialPicList = AppUtil.toJsonArray(signBaseInfo.optString("SignMaterialPicList"));

            }
            String unloadingPic = signMaterialPicList.optString(0);
            // 卸货车上传图片显示
            if (signMaterialPicList.length() >= 1 && !unloadingPic.equals("[]") && !unloadingPic.equals("")) {
                List<PhotosUpload> unLoadedList = getPhotosUploadList(signMaterialPicList, unPhotosUploadList, unUploadList);
                unUpdatePhotosUploadAdapter = new UpdatePhotosUploadAdapter(this, unLoadedList);
                recyclerViewShow(unloadPickUpRecyclerView, unUploadList, unUpdatePhotosUploadAdapter, 1);
            } else {
                unPhotosUploadList.add(new PhotosUpload(null, ""));
                unPhotosUploadAdapter = new PhotosUploadAdapter(this, unPhotosUploadList);
                getPhotosUploadAdapter(unloadPickUpRecyclerView, unUploadList, unPhotosUploadAdapter, 1);
            }

            if (data.optInt("LoadingStatus") != 3) {//是否为被驳回 为正常  提货显示
                getLoadedPicList();
            }
        }
    }

    /**
     * Sets a slip's badge and enables or disables its three weight fields; show() passes true for
     * all three only for status 3, so only a rejected slip can be edited.
     */
    public void rejectionStatus(TextView textView, String txt, int ColorInt, int bg, EditText editText1, EditText editText2, EditText editText3, boolean bl1, boolean bl2, boolean bl3) {
        setTextStyle(textView, txt, ColorInt, bg);
        editText1.setEnabled(bl1);
        editText2.setEnabled(bl2);
        editText3.setEnabled(bl3);
    }

    //判断显示信息
    private void show() {

        // Parsed once and passed to every helper that needs the first sub-order.
        JSONArray subOrderInfos = AppUtil.toJsonArray(data.optString("SubOrderInfos"));
        //订单状态
        String orderStatus = data.optString("OrderStatus");
        // Each OrderStatus value picks which bottom buttons and photo sections appear. onClick
        // reads OrderStatus again instead of the button label set here, so the label is display
        // only.
        if (orderStatus.equals("已成交")) {//已成交显示派车

            showViewById(R.id.waybill_details_bottom_layout);
            showViewById(R.id.waybill_details_zhuang_pai_layout);
            hideViewId(R.id.waybill_details_status_layout, true);
            // Deal closed: the status button is hidden and only the reassign button shows,
            // labelled for dispatching a vehicle.
            addTextViewByIdAndStr(R.id.waybill_details_zhuang_pai_tv, "派车");

        } else if (orderStatus.equals("待签到")) {//待签到
            detailsStatusTv.setText("签到");
            showViewById(R.id.waybill_details_bottom_layout);
            showViewById(R.id.waybill_details_zhuang_pai_layout);
        } else if (orderStatus.equals("待提货")) {
            // Awaiting pick-up: the edit button is hidden first, and getReUpload shows it again if
            // a slip was rejected.
            detailsStatusTv.setText("提货");

            showViewById(R.id.waybill_details_bottom_layout);
            hideViewId(R.id.waybill_update_status_layout, true);
            getReUpload(subOrderInfos);

        } else if (orderStatus.equals("待送达")) {//待送达 unload_layout

            detailsStatusTv.setText("送达");
            // Awaiting delivery: cancel is hidden and the pick-up section shown; a rejection in
            // either slip builds the editor instead of the read-only pictures.
            hideViewId(R.id.waybill_details_cancel_layout, true);
            showViewById(R.id.waybill_details_bottom_layout);
            showViewById(R.id.pick_up_layout);

            if (data.optInt("LoadingStatus") != 3 && data.optInt("UnloadingStatus") != 3) {//是否为被驳回 1 为待确认 2 为正常
                getLoadedPicList();
                hideViewId(R.id.waybill_update_status_layout, true);
            } else {
                getReUpload(subOrderInfos);
            }
        } else if (orderStatus.equals("待签收")) {

            // Awaiting sign-off: with no rejection the whole bottom bar is hidden; with one, the
            // bar stays only for the edit button, as status and cancel are hidden.
            showViewById(R.id.pick_up_layout);
            showViewById(R.id.unload_layout);

            if (data.optInt("LoadingStatus") != 3 && data.optInt("UnloadingStatus") != 3) {//是否为被驳回 1 为待确认 2 为正常
                getLoadedPicList();
                getUnLoadedPicList(subOrderInfos);
                hideViewId(R.id.waybill_details_bottom_layout, true);
            } else {
                showViewById(R.id.waybill_details_bottom_layout);
                hideViewId(R.id.waybill_details_status_layout, true);
                hideViewId(R.id.waybill_details_cancel_layout, true);
                getReUpload(subOrderInfos);
            }
        } else if (orderStatus.equals("已取消")) {//已取消
            // Cancelled: costs and the contact icons are hidden, the CancelOrderReason text is
            // shown, and no actions are offered.
            hideViewId(R.id.total_cost_layout, true);
            hideViewId(R.id.right_line_img, true);
            hideViewId(R.id.right_phone_img, true);
            //是否显示取消原因
            showViewById(R.id.cancellation_reason_layout);
            addTextViewByIdAndStr(R.id.cancellation_reason_tv, data.optString("CancelOrderReason"));
            hideViewId(R.id.waybill_details_bottom_layout, true);

        } else if (orderStatus.equals("已完成") || orderStatus.equals("待付款")) {//已完成 待付款
            // Completed or awaiting payment: both picture sets read-only, no actions.
            showViewById(R.id.pick_up_layout);
            showViewById(R.id.unload_layout);
            getLoadedPicList();
            getUnLoadedPicList(subOrderInfos);
            hideViewId(R.id.waybill_details_bottom_layout, true);
        }
        //是否竟价
        if (data.optInt("PriceType") == 0) {//0：运费竟价
            ((ImageView) findViewById(R.id.price_img)).setImageResource(R.drawable.ico_bidding);
        }

        //判断装车状态
        addTextViewByIdAndStr(R.id.net_weight_tv, data.optString("NetWeight"));

        // Loading badge: codes 0 to 2 use the normal style and lock the weight fields, while 3
        // uses the red style, unlocks them and shows LoadingReason. Any other value leaves the
        // badge as the layout defines it.
        if (data.optInt("LoadingStatus") == 0) {
            rejectionStatus(zhuangStatusTv, "待上传", -13781003, R.drawable.waybill_in_progress_status_bg, grossWeightTv, tareWeightTv, netWeightTv, false, false, false);
        } else if (data.optInt("LoadingStatus") == 1) {
            rejectionStatus(zhuangStatusTv, "待确认", -13781003, R.drawable.waybill_in_progress_status_bg, grossWeightTv, tareWeightTv, netWeightTv, false, false, false);
        } else if (data.optInt("LoadingStatus") == 2) {
            rejectionStatus(zhuangStatusTv, "正常", -13781003, R.drawable.waybill_in_progress_status_bg, grossWeightTv, tareWeightTv, netWeightTv, false, false, false);
        } else if (data.optInt("LoadingStatus") == 3) {
            rejectionStatus(zhuangStatusTv, "装车驳回", -50384, R.drawable.waybill_in_progress_status_red_bg, grossWeightTv, tareWeightTv, netWeightTv, true, true, true);
            showViewById(R.id.reasons_for_rejection_tv);
            addTextViewByIdAndStr(R.id.reasons_for_rejection_tv, "驳回原因：" + data.optString("LoadingReason"));

        }
        //判断卸货状态
        if (data.optInt("UnloadingStatus") == 0) {
            // Unloading badge: the same mapping on UnloadingStatus, with UnloadingReason shown for
            // code 3.
            rejectionStatus(unloadStatus, "待上传", -13781003, R.drawable.waybill_in_progress_status_bg, unloadGrossWeightTv, unloadTareWeightTv, unloadNetWeightTv, false, false, false);
        } else if (data.optInt("UnloadingStatus") == 1) {
            rejectionStatus(unloadStatus, "待确认", -13781003, R.drawable.waybill_in_progress_status_bg, unloadGrossWeightTv, unloadTareWeightTv, unloadNetWeightTv, false, false, false);
        } else if (data.optInt("UnloadingStatus") == 2) {
            rejectionStatus(unloadStatus, "正常", -13781003, R.drawable.waybill_in_progress_status_bg, unloadGrossWeightTv, unloadTareWeightTv, unloadNetWeightTv, false, false, false);
        } else if (data.optInt("UnloadingStatus") == 3) {
            rejectionStatus(unloadStatus, "卸车驳回", -50384, R.drawable.waybill_in_progress_status_red_bg, unloadGrossWeightTv, unloadTareWeightTv, unloadNetWeightTv, true, true, true);
            showViewById(R.id.unload_reasons_for_rejection_tv);
            addTextViewByIdAndStr(R.id.unload_reasons_for_rejection_tv, "驳回原因：" + data.optString("UnloadingReason"));
        }
        addTextViewByIdAndStr(R.id.unload_net_weight_tv, data.optString("UnLoadingNetWeight"));

        // With no sub-orders dispatchId keeps its previous value, which is null before any
        // sub-order has been seen.
        if (subOrderInfos.length() > 0) {
            JSONObject subOrderInfosObj = subOrderInfos.optJSONObject(0);
            dispatchId = subOrderInfosObj.optString("DispatchId");
            String statuslogs = subOrderInfosObj.optString("Statuslogs");
            AppUtil.toJsonArray(statuslogs);

        }

        //运单状态及时间
        addTextViewByIdAndStr(R.id.waybill_status_time_tv, data.optString("OrderStatus") + "(" + DateUtil.formatShowDate(data.optString("LastTime")) + ")");
        //发货人公司
        addTextViewByIdAndStr(R.id.order_free1_company_name, data.optJSONObject("CustomerBaseInfo").optString("CompanyName"));
        //创建时间
        addTextViewByIdAndStr(R.id.create_time_tv, "创建时间：" + DateUtil.formatShowDate(data.optString("CreateTime")));
        //成交时间
        addTextViewByIdAndStr(R.id.dealed_time_tv, "成交时间：" + DateUtil.formatShowDate(data.optString("DealedTime")));
        //运单编号
        logisticIdTv.setText("运单编号：" + data.optString("OrderID"));

        //装货地完整地址
        String start = formatShowAddressLine(data, "SProvince", "SCity", "SCaton", "");
        // The region part is black and the street address grey; the text is HTML, so Html.fromHtml
        // renders the two font colors.
        String startMsg = "<font color=\"#000000\">" + start + "</font><font color=\"#666666\"> " + data.optString("SAddress") + "</font>";
        zhuangCargoAddress.setText(Html.fromHtml(startMsg));

        //收货地完整地址
        String end = formatShowAddressLine(data, "DProvince", "DCity", "DCaton", "");
        String endMsg = "<font color=\"#000000\">" + end + "</font><font color=\"#666666\"> " + data.optString("DAddress") + "</font>";
        songCargoAddress.setText(Html.fromHtml(endMsg));

        //预计提货时间
        addTextViewByIdAndStr(R.id.pre_pick_up_time_txt, "提货日期：" + DateUtil.formatShowDate(data.optString("PrePickUpTime")));
        //预计到达时间
        addTextViewByIdAndStr(R.id.pre_arr_time, "卸货日期：" + DateUtil.formatShowDate(data.optString("PreArrTime")));
        //发货人姓名
        addTextViewByIdAndStr(R.id.pick_con_name, "发   货  人: " + data.optString("ConName"));
        //收货人姓名
        addTextViewByIdAndStr(R.id.recipient_name_tv, "卸  货   人:" + data.optString("RecipientName"));
        //合计费用
        addTextViewByIdAndStr(R.id.total_cost_tv, data.optString("TotalMoney") + "元");
        //计算数量
        addTextViewByIdAndStr(R.id.calculated_quantity_tv, "计算数量: " + data.optString("PreNum") + data.optString("Unit"));
        //运费
        addTextViewByIdAndStr(R.id.freight_tv, "运费: " + data.optString("PreCost") + "元/" + data.optString("Unit"));
        //手续费
        addTextViewByIdAndStr(R.id.rate_tv, "手  续  费： " + data.optString("Rate") + "%");
        //装车费
        addTextViewByIdAndStr(R.id.top_loading_fee_tv, "装车费： " + data.optString("LoadingFee") + "元");
        //信息费
        addTextViewByIdAndStr(R.id.top_message_fee_tv, "信  息  费：" + data.optString("MessageFee") + "元");
        //卸车费
        addTextViewByIdAndStr(R.id.top_discharge_fee_tv, "卸车费：" + data.optString("DischargeFee") + "元");
        //途耗扣款
        addTextViewByIdAndStr(R.id.deduction_tv, "途耗扣款：" + data.optString("NormallossAmount") + "元");
        //其他费用
        addTextViewByIdAndStr(R.id.other_expenses_tv, "其他费用：" + data.optString("OtherMoney") + "元");
        //货物类型
        addTextViewByIdAndStr(R.id.goods_type_tv, data.optString("GoodsType"));
        //定价成本(单价)
        addTextViewByIdAndStr(R.id.pre_cost_tv, data.optString("PriceCost") + " 元/吨");
        //支付方式
        addTextViewByIdAndStr(R.id.pay_methods_tv, data.optString("Paymethods"));
        //途耗
        addTextViewByIdAndStr(R.id.normalloss_tv, data.optString("Normalloss") + "‰");
        //运费单价
        addTextViewByIdAndStr(R.id.price_cost_tv, data.optString("PreCost") + "元/" + data.optString("Unit"));
        //提货时是否需要上传图片
        addTextViewByIdAndStr(R.id.is_need_load_pics_tv, data.optString("IsNeedLoadPics"));
        //卸货时是否需要上传签收单
        addTextViewByIdAndStr(R.id.is_need_sign_pics_tv, data.optString("IsNeedSignPics"));
        //三方单号
        if (StringUtils.isBlank(data.optString("ThirdOrderID"))) {
            // A blank ThirdOrderID shows a placeholder instead of an empty field.
            addTextViewByIdAndStr(R.id.third_order_id_tv, "无");
        } else {
            addTextViewByIdAndStr(R.id.third_order_id_tv, data.optString("ThirdOrderID"));
        }

        // The fee amounts shown above in yuan are shown again here per ton.
        addTextViewByIdAndStr(R.id.message_fee_tv, data.optString("MessageFee") + " 元/吨");
        addTextViewByIdAndStr(R.id.loading_fee_tv, data.optString("LoadingFee") + " 元/吨");
        addTextViewByIdAndStr(R.id.discharge_fee_tv, data.optString("DischargeFee") + " 元/吨");
        //备注
        addTextViewByIdAndStr(R.id.remark_tv, data.optString("Remark"));
    }

    @Override
    @OnClick({R.id.back_img, R.id.logistic_id_tv, R.id.waybill_details_status_layout, R.id.waybill_details_zhuang_pai_layout, R.id.right_phone_img, R.id.waybill_update_status_layout, R.id.waybill_details_cancel_layout})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                // Same exit rule as onKeyDown: the refresh flag goes back with the result only
                // when something changed.
                if (isRefresh) {//是否刷新
                    back("isRefresh", true);
                } else {
                    goBack();
                }
                break;
            case R.id.logistic_id_tv://复制点击事件
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the bare OrderID, without the label that logisticIdTv shows.
                cm.setText(data.optString("OrderID"));
                toast("运单编号已复制，快去粘贴吧~");
                break;
            case R.id.right_phone_img://拨打电话
                // Calls the ConTel number from data through the base class's permission-checking
                // call helper.
                callPhonePermissions(data.optString("ConTel"), "", "拨打");
                break;

            case R.id.waybill_details_cancel_layout://取消运单
                // 取消运单 dialog
                CustomDialog.Builder cancelAccountBuilder = new CustomDialog.Builder(this);
                cancelAccountBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doTask(5);
                    }
                });
                cancelAccountBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                cancelAccountBuilder.setpositiveButtonTextColor(0xff019804);
                cancelAccountBuilder.setMessageListener(new CustomDialog.Builder.MessageListener() {
                    @Override
                    public void messsage(String msg) {
                        cacellMessage = msg;
                    }
                });
                cancelAccountBuilder.waybillCancellCreate().show();
                break;

            case R.id.waybill_update_status_layout://修改

                // Unloading values are read before either branch, so the loading branch can also
                // check them when both slips were rejected and submit everything after one
                // confirmation.
                String unLoadingGrossWeight = null;
                String unLoadingTareWeight = null;
                String unLoadingNetWeight = null;

                BigDecimal unLoadingGrossWeightBDec = null;
                BigDecimal unLoadingTareWeighBDec = null;
                BigDecimal unLoadingNetWeightBDec = null;

                if (data.optInt("UnloadingStatus") == 3) {
                    unLoadingGrossWeight = etTxt(unloadGrossWeightTv);
                    unLoadingTareWeight = etTxt(unloadTareWeightTv);
                    unLoadingNetWeight = etTxt(unloadNetWeightTv);

                    //空值留给下方校验提示
                    if (StringUtils.isNotBlank(unLoadingGrossWeight) && StringUtils.isNotBlank(unLoadingTareWeight) && StringUtils.isNotBlank(unLoadingNetWeight)) {
                        // BigDecimal values are parsed only when all three fields are non-blank;
                        // blank input leaves them null, and the blank checks below return before
                        // the null values are used.
                        unLoadingGrossWeightBDec = new BigDecimal(unLoadingGrossWeight);
                        unLoadingTareWeighBDec = new BigDecimal(unLoadingTareWeight);
                        unLoadingNetWeightBDec = new BigDecimal(unLoadingNetWeight);
                    }

                }

                // Both slips may be rejected. Loading checks run first, then the unloading checks,
                // and a single type 0 dialog sends code 3, whose success chains to code 4.
                if (data.optInt("LoadingStatus") == 3) {

                    String grossWeight = etTxt(grossWeightTv);
                    String tareWeight = etTxt(tareWeightTv);
                    String netWeight = etTxt(netWeightTv);

                    if (StringUtils.isBlank(grossWeight)) {
                        toast("请输入提货单毛重");
                        return;
                    }

                    if (StringUtils.isBlank(tareWeight)) {
                        toast("请输入提货单车辆皮重");
                        return;
                    }

                    if (StringUtils.isBlank(netWeight)) {
                        toast("请输入提货单原发净重");
                        return;
                    }
                    //大于零起处理...
                    if (!(NumberUtils.toDouble(grossWeight) > 0)) {
                        toast("请输入大于0的提货单毛重");
                        return;
                    }

                    if (!(NumberUtils.toDouble(tareWeight) > 0)) {
                        toast("请输入大于0的提货单车辆皮重");
                        return;
                    }

                    if (!(NumberUtils.toDouble(netWeight) > 0)) {
                        toast("请输入大于0的提货单原发净重");
                        return;
                    }

                    BigDecimal grossWeightBDec = new BigDecimal(grossWeight);
                    BigDecimal tareWeighBDec = new BigDecimal(tareWeight);
                    BigDecimal netWeightBDec = new BigDecimal(netWeight);

                    // compareTo returns 1 when net exceeds gross; that case gets its own message
                    // before the sum check.
                    if (netWeightBDec.compareTo(grossWeightBDec) == 1) {//大于0则前大于后
                        toast("请输入提货单实收净重小于毛重的重量");
                        return;
                    }

                    // Gross must equal tare plus net exactly. compareTo ignores scale, so a gross
                    // of 40.0 with tare 15 and net 25 passes, while tare 15 and net 24.9 fails.
                    if (grossWeightBDec.compareTo(netWeightBDec.add(tareWeighBDec)) != 0) {
                        toast("提货单毛重=皮重+净重，输入有误，请重新输入");
                        return;
                    }

                    // At least one loading path is needed when IsNeedLoadPic is true; preloaded
                    // and newly uploaded pictures both count.
                    boolean isNeedLoadPic = data.optBoolean("IsNeedLoadPic");
                    if (isNeedLoadPic && uploadList.size() < 1) {
                        toast("此运单需要上传提货单");
                        return;
                    }


                    // The unloading slip is checked only when it was rejected too, under the same
                    // rules as the loading slip.
                    if (data.optInt("UnloadingStatus") == 3) {
                        if (StringUtils.isBlank(unLoadingGrossWeight)) {
                            toast("请输入卸货单毛重");
                            return;
                        }

                        if (StringUtils.isBlank(unLoadingTareWeight)) {
                            toast("请输入卸货单车辆皮重");
                            return;
                        }

                        if (StringUtils.isBlank(unLoadingNetWeight)) {
                            toast("请输入卸货单实收净重");
                            return;
                        }
                        //大于零起处理...
                        if (!(NumberUtils.toDouble(unLoadingGrossWeight) > 0)) {
                            toast("请输入大于0的卸货单毛重");
                            return;
                        }

                        if (!(NumberUtils.toDouble(unLoadingTareWeight) > 0)) {
                            toast("请输入大于0的卸货单车辆皮重");
                            return;
                        }

                        if (!(NumberUtils.toDouble(unLoadingNetWeight) > 0)) {
                            toast("请输入大于0的卸货单实收净重");
                            return;
                        }

                        boolean isNeedSignPic = data.optBoolean("IsNeedSignPic");
                        if (isNeedSignPic&&unUploadList.size() < 1) {
                            toast("此运单需要上传卸货单");
                            return;
                        }

                        // The decimals are non-null here, since the blank checks above have
                        // already returned for any empty field.
                        if (unLoadingNetWeightBDec.compareTo(unLoadingGrossWeightBDec) == 1) {//大于0则前大于后
                            toast("请输入卸货单实收净重小于毛重的重量");
                            return;
                        }

                        if (unLoadingGrossWeightBDec.compareTo(unLoadingNetWeightBDec.add(unLoadingTareWeighBDec)) != 0) {
                            toast("卸货单毛重=皮重+净重，输入有误，请重新输入");
                            return;
                        }

                    }

                    // Type 0 maps to request code 3 in updateDialog.
                    updateDialog("请确认是否已修改完成？", "确定", 0);

                } else if (data.optInt("UnloadingStatus") == 3) {

                    // Only unloading rejected: the same checks as above, then a type 1 dialog
                    // sends code 4 directly.
                    if (StringUtils.isBlank(unLoadingGrossWeight)) {
                        toast("请输入卸货单毛重");
                        return;
                    }

                    if (StringUtils.isBlank(unLoadingTareWeight)) {
                        toast("请输入卸货单车辆皮重");
                        return;
                    }

                    if (StringUtils.isBlank(unLoadingNetWeight)) {
                        toast("请输入卸货单实收净重");
                        return;
                    }
                    //大于零起处理...
                    if (!(NumberUtils.toDouble(unLoadingGrossWeight) > 0)) {
                        toast("请输入大于0的卸货单毛重");
                        return;
                    }

                    if (!(NumberUtils.toDouble(unLoadingTareWeight) > 0)) {
                        toast("请输入大于0的卸货单车辆皮重");
                        return;
                    }

                    if (!(NumberUtils.toDouble(unLoadingNetWeight) > 0)) {
                        toast("请输入大于0的卸货单实收净重");
                        return;
                    }
                    boolean isNeedSignPic = data.optBoolean("IsNeedSignPic");
                    if (isNeedSignPic&&unUploadList.size() < 1) {
                        toast("此运单需要上传卸货单");
                        return;
                    }
                    if (unLoadingNetWeightBDec.compareTo(unLoadingGrossWeightBDec) == 1) {//大于0则前大于后
                        toast("请输入卸货单实收净重小于毛重的重量");
                        return;
                    }

                    if (unLoadingGrossWeightBDec.compareTo(unLoadingNetWeightBDec.add(unLoadingTareWeighBDec)) != 0) {
                        toast("卸货单毛重=皮重+净重，输入有误，请重新输入");
                        return;
                    }

                    updateDialog("请确认是否已修改完成？", "确定", 1);

                }

                break;

            case R.id.waybill_details_status_layout://签到
                // Check-in asks for confirmation (type 2, request code 1). Pick-up and delivery
                // open their screens with request codes 10 and 11, which onActivityResult watches.
                // Any other status does nothing.
                String orderStatus = data.optString("OrderStatus");
                if (orderStatus.equals("待签到")) {
                    updateDialog("请确认是否到达提货签到点？", "签到", 2);
                } else if (orderStatus.equals("待提货")) {
                    open(WaybliiPickUpGoods.class, 10, "data", data.toString());
                } else if (orderStatus.equals("待送达")) {
                    open(WaybliiServiceGoods.class, 11, "data", data.toString());
                }
                break;

            case R.id.waybill_details_zhuang_pai_layout://装派车
                // Opened with request code 12, which onActivityResult watches, passing the whole
                // waybill JSON.
                open(WaybillReassignment.class, 12, "reassignment", data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation dialog that maps type to request: 0 to code 3 (loading slip, possibly followed
     * by 4), 1 to code 4 (unloading slip), 2 to code 1 (check-in). Any other type only closes the
     * dialog.
     */
    public void updateDialog(String message, String positiveButton, final int type) {
        CustomDialog.Builder cancelAccountBuilder = new CustomDialog.Builder(this);
        cancelAccountBuilder.setMessage(message);
        cancelAccountBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (type == 0) {
                    doTask(3);
                } else if (type == 1) {
                    doTask(4);
                } else if (type == 2) {
                    doTask(1);
                }
            }
        });
        cancelAccountBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cancelAccountBuilder.setpositiveButtonTextColor(0xff019804);
        cancelAccountBuilder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, so holding the key does not exit several
        // times; returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isRefresh) {//是否刷新
                back("isRefresh", true);
            } else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10, 11 and 12 match the pick-up, delivery and reassignment screens opened from
        // onClick. Only RESULT_OK sets the flag and reloads; other results leave the page as it
        // is.
        if (requestCode == 10 && resultCode == RESULT_OK) {//提货 刷新页面
            if (!isRefresh) {
                isRefresh = true;
            }

            doTask(0);
        } else if (requestCode == 11 && resultCode == RESULT_OK) {//送达 刷新页面
            if (!isRefresh) {
                isRefresh = true;
            }
            doTask(0);

        } else if (requestCode == 12 && resultCode == RESULT_OK) {//派车  刷新 页面
            if (!isRefresh) {
                isRefresh = true;
            }
            doTask(0);

        }
    }

    @Override
    public HttpResult doTask(int what, Object... param) throws Exception {

        // Request codes map to server calls: 0 reload by orderId, 1 check-in, 2 and 6 photo
        // uploads, 3 and 4 slip updates, 5 cancel. Any other code goes to the base class.
        if (what == 0) {
            return HttpService.OrderStatusArrived(orderId);
        } else if (1 == what) {

            // Check-in sends the status text Presence for the current OrderID.
            return HttpService.wayBillChangeOrderStatus(data.optString("OrderID"), "Presence");


        } else if (2 == what) {//上传提货图片

            return HttpService.uploadImg("signpic", uploadFile);

        } else if (3 == what) {

            //装车图片多张处理
            StringBuilder photoUrl = new StringBuilder();
            // Joins paths with "|" and no trailing separator: ["a", "b", "c"] becomes "a|b|c", a
            // single path stays "a", and an empty list sends an empty string.
            for (int i = 0; i < uploadList.size(); i++) {
                String picture = uploadList.get(i);
                if (uploadList.size() == 1 || uploadList.size() == i + 1) {
                    photoUrl.append(picture);
                } else {
                    photoUrl.append(picture).append("|");
                }
            }

            // The weights are sent exactly as typed, after onClick has validated them, in the
            // order gross, net, tare.
            return HttpService.updateOrderStatusLoaded(data.optString("OrderID"),
                    photoUrl.toString(), etTxt(grossWeightTv), etTxt(netWeightTv), etTxt(tareWeightTv));
        } else if (4 == what) {


            StringBuilder photoUrl = new StringBuilder();
            for (int i = 0; i < unUploadList.size(); i++) {
                String picture = unUploadList.get(i);
                if (unUploadList.size() == 1 || unUploadList.size() == i + 1) {
                    photoUrl.append(picture);
                } else {
                    photoUrl.append(picture).append("|");
                }
            }

            // The unloading slip is keyed by the first sub-order's dispatchId, not by orderId, and
            // uses the same join as code 3.
            return HttpService.OrderStatusArrived(dispatchId,
                    photoUrl.toString(), etTxt(unloadGrossWeightTv), etTxt(unloadNetWeightTv), etTxt(unloadTareWeightTv));
        } else if (5 == what) {
            // Sends the reason captured by the cancel dialog.
            return HttpService.cncelLogisticOrder(data.optString("OrderID"), cacellMessage);
        } else if (6 == what) {//上传卸货图片

            // Same upload call as code 2, with the unloading file.
            return HttpService.uploadImg("signpic", unUploadFile);
        }

        return super.doTask(what, param);
    }

    @Override
    public void taskDone(int what, HttpResult result) {

        // A null result only shows the default error and skips super.taskDone; any non-null
        // result, success or failure, reaches super.taskDone at the end.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
        } else {
            if (result.isSuccess()) {//服务器返回成功结果

                if (what == 0) {
                    // The four photo lists are cleared before show() because getReUpload appends
                    // to them; without this, every reload would add the pictures and add slots
                    // again.
                    data = AppUtil.toJsonObject((String) result.payload);
                    photosUploadList.clear(); uploadList.clear();//重新加载后照片列表重新填充
                    unPhotosUploadList.clear(); unUploadList.clear();
                    show();
                } else if (1 == what) {//签到

                    // Check-in done: the page is flagged as changed and reloaded, so show()
                    // switches to the next status.
                    toast("签到成功");
                    if (!isRefresh) {
                        isRefresh = true;
                    }
                    doTask(0);
                } else if (2 == what) {//上传提货图片

                    // The payload is the uploaded picture's URL: the full URL goes into the grid
                    // entry and the trimmed path into uploadList.
                    String payload = (String) result.payload;
                    String substring;
                    //按图片服务器地址截去前缀，保留相对路径
                    if ("http://api.freight.example/app/".equals("http://api.freight.example/app/") || "http://testapi.freight.example/app/".equals("http://api.freight.example/app/")) {
                        substring = payload.substring(27);
                    } else {
                        substring = payload.substring(33);
                    }

                    //装车图片处理
                    if (photosUploadList.size() < 10) {
                        // Below 10 entries the new picture goes in front of the trailing add slot;
                        // at 10 it replaces the slot. From 3 pictures plus the slot (size 4), it
                        // lands at index 3 and the slot moves to 4. From 9 pictures plus the slot
                        // (size 10), the slot is overwritten, leaving 10 pictures and no slot.
                        photosUploadList.add(photosUploadList.size() - 1, new PhotosUpload(uploadFile, payload));
                    } else {
                        photosUploadList.set(photosUploadList.size() - 1, new PhotosUpload(uploadFile, payload));
                    }
                    uploadList.add(substring);

                    // Repeats getReUpload's choice, so the adapter that shows photosUploadList is
                    // the one notified.
                    if (loadedPicList.length() >= 1 && !data.optString("LoadedPicList").equals("[]")) {
                        if (updatePhotosUploadAdapter != null)
                            updatePhotosUploadAdapter.notifyDataSetChanged();
                    } else {
                        if (photosUploadAdapter != null)
                            photosUploadAdapter.notifyDataSetChanged();
                    }

                } else if (3 == what) {//修改提货单

                    // If unloading was also rejected, a successful loading update goes straight on
                    // to the unloading slip, and the toast and reload happen in code 4.
                    if (data.optInt("UnloadingStatus") == 3) {//卸货是否待修改被驳回
                        doTask(4);
                    } else {
                        toast("提货磅单修改成功");
                        if (!isRefresh) {
                            isRefresh = true;
                        }
                        doTask(0);
                    }


                } else if (4 == what) {//修改送达磅单

                    // data has not been reloaded yet, so both statuses still read 3 when both
                    // slips were sent, and the message names both.
                    if (data.optInt("LoadingStatus") == 3 && data.optInt("UnloadingStatus") == 3) {
                        toast("提货磅单和送达磅单修改成功");
                    } else {
                        toast("送达磅单修改成功");
                    }
                    if (!isRefresh) {
                        isRefresh = true;
                    }
                    doTask(0);

                } else if (5 == what) {//取消运单
                    toast("运单取消成功");
                    if (!isRefresh) {
                        isRefresh = true;
                    }
                    // Reloaded so show() takes the cancelled branch and drops the action buttons.
                    doTask(0);
                } else if (6 == what) {//上传卸货图片

                    String payload = (String) result.payload;
                    String substring;
                    //按图片服务器地址截去前缀，保留相对路径
                    if ("http://api.freight.example/app/".equals("http://api.freight.example/app/") || "http://testapi.freight.example/app/".equals("http://api.freight.example/app/")) {
                        substring = payload.substring(27);
                    } else {
                        substring = payload.substring(33);
                    }
                    // Unloading counterpart of code 2: the same slot handling, with the adapter
                    // chosen from signMaterialPicList as in getReUpload.
                    String unloadingPic = signMaterialPicList.optString(0);
                    //卸货图片
                    if (unPhotosUploadList.size() < 10) {
                        unPhotosUploadList.add(unPhotosUploadList.size() - 1, new PhotosUpload(unUploadFile, payload));
                    } else {
                        unPhotosUploadList.set(unPhotosUploadList.size() - 1, new PhotosUpload(unUploadFile, payload));
                    }
                    unUploadList.add(substring);

                    if (signMaterialPicList.length() >= 1 && !unloadingPic.equals("[]") && !unloadingPic.equals("")) {
                        if (unUpdatePhotosUploadAdapter != null)
                            unUpdatePhotosUploadAdapter.notifyDataSetChanged();
                    } else {
                        if (unPhotosUploadAdapter != null)
                            unPhotosUploadAdapter.notifyDataSetChanged();
                    }

                }

            } else {//服务器返回错误结果
                // Server-side failure: its returnMsg is shown, and nothing is reloaded or changed
                // locally.
                toast(result.returnMsg);
            }
            super.taskDone(what, result);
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
}
