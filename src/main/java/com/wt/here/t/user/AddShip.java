/*
 * Collects a ship's details in a form, checks them, uploads two photos and then submits the ship
 * record. onCreate loads three picker lists and decides which header buttons show, based on the
 * "editData" and "back" intent extras. Pickers, a date dialog and a radio group fill the form.
 * Photo picks are routed by uploadImgFlag into preview images, tags and path lists. On save,
 * doTask and taskDone run as a chain: certificate upload (flag 2), ship photo upload (flag 3),
 * submit (flag 1). Each step's result feeds the next, and the final navigation depends on the
 * "back" value.
 */
package com.wt.here.t.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.android.widgets.MyButton;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.TruckTypeBean;
import com.wt.here.t.BasePhotoT;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.rn.CommModule;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddShip extends BasePhotoT {

    @ViewInject(R.id.add_ship_back_img)
    private ImageView backImg;            //  左上角返回按钮

    @ViewInject(R.id.add_ship_save_btn)
    private MyButton saveBtn;            //  保存按钮

    @ViewInject(R.id.add_ship_skip_txt)
    private TextView saveSkipTxt;    //  跳过文本

    @ViewInject(R.id.ship_mode_txt)
    private TextView shipModeTxt;     //  船型文本

    @ViewInject(R.id.battening_equipment_txt)
    private TextView batteningEquipmentTxt;

    @ViewInject(R.id.often_run_routes_txt)
    private TextView oftenRunRoutesTxt;

    @ViewInject(R.id.construction_time_txt)
    private TextView constructionTimeTxt;

    @ViewInject(R.id.ship_location_rg)
    private RadioGroup locationRg;

    @ViewInject(R.id.ship_number_et)
    private ClearEditText shipNumberEt;           //  船号编辑框

    @ViewInject(R.id.ship_mmsi_et)
    private ClearEditText mmsiEt;           //  MMSI编辑框

    @ViewInject(R.id.ship_long_et)
    private ClearEditText longEt;

    @ViewInject(R.id.ship_width_et)
    private ClearEditText widthEt;

    @ViewInject(R.id.ship_ton_et)
    private ClearEditText tonEt;

    @ViewInject(R.id.ship_regnumber_et)
    private ClearEditText regnumberEt;

    @ViewInject(R.id.ship_inspection_nubmer_et)
    private ClearEditText inspectionNubmerEt;

    @ViewInject(R.id.ship_operation_certificate_img)
    private ImageView operationCertificateImg;       // 船只营运证图片

    @ViewInject(R.id.ship_photos_img)
    private ImageView shipPhotosImg;       //  船只照片图片

    /**
     * Parsed from the "editData" intent extra; in the shown code it is only used to read the ship
     * ID.
     */
    private JSONObject editData; // 传入的数据

    private String id;       //  修改是需要id

    private String back;  //  跳往的页面标识

    private int tag;

    /**
     * Photo slot being picked: 9 for the operation certificate, 10 for the ship photo. uploadImg
     * sets it before pickPhoto, and setBitmap and setImageFile read it to decide which view and
     * file get the result.
     */
    private int uploadImgFlag;

    /**
     * Each entry is expected to carry "Name" and "Code". An empty array makes the matching picker
     * show an error toast instead of opening.
     */
    private JSONArray shipTypeDatas;   //  船型的数据

    private JSONArray routeDatas;

    private JSONArray fcsbDatas;

    private String operationCertificateUrl;  //  营运证的路径

    private String shipPhotosUrl;  //  船只照片的服务器路径

    /**
     * Last chosen index, passed back to setSelectOptions so the picker reopens on the previous
     * choice. The three selection indices below work the same way.
     */
    private int selectOptionShipMode = 0; //  选择船型

    /**
     * 0 when the front radio button is checked and 1 for the other one. It is sent as-is in the
     * flag 1 submit.
     */
    private int shipLocation = 0;

    private int selectOptionBatteningEquipment = 0;

    private int selectOptionOftenRunRoutes = 0;

    /**
     * Compressed image kept for the flag 2 upload and deleted after a successful submit.
     * shipPhotosFile plays the same role for flag 3.
     */
    private File operationCertificateFile;

    private File shipPhotosFile;

    /**
     * Holds at most one local path, because setImageFile overwrites index 0. It feeds the
     * full-screen viewer. shipPhotosList works the same way.
     */
    private ArrayList<String> operationCertificateList;

    private ArrayList<String> shipPhotosList;

    private final String TAG = "添加船只页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ship);

        // The default is checked before the listener is attached, so the listener does not fire
        // for it; shipLocation keeps its initial 0, which already matches the front button.
        locationRg.check(R.id.front_rb);
        locationRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current checked id rather than checkedId. Any id other than
                // the two buttons leaves shipLocation unchanged.
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.front_rb:
                        shipLocation = 0;
                        break;
                    case R.id.alter_rb:
                        shipLocation = 1;
                        break;
                }
            }
        });

        // The three dictionaries are loaded once here and reused every time a picker opens.
        shipTypeDatas = datasAppDict("ShipType", "ShipType", "ShipType,");

        routeDatas = datasAppDict("Route","Route","Route,");

        fcsbDatas = datasAppDict("FCSB","FCSB","FCSB,");

        editData = AppUtil.toJsonObject(getIntentString("editData"));
        // optString yields an empty string when "ID" is missing, which sends the screen into the
        // add-ship branch below.
        id = editData.optString("ID");

        back = getIntentString("back");


        initPhotoList();

        // Only when there is no ID does this show the save button and hide the edit/delete layout.
        // A non-empty ID leaves both as the layout defines them.
        if (!StringUtils.isNotEmpty(id)) {    //  新增船只
            saveBtn.setVisibility(View.VISIBLE);
            hideViewId(R.id.add_ship_editAndDel_layout, true);  //  隐藏修改删除


            // All three branches show the back image. Only the fallback branch, used when "back"
            // is neither "addback" nor "MyCarT", also offers the skip text.
            if ("addback".equals(back)) {
                showViewById(R.id.add_ship_back_img);

            } else if ("MyCarT".equals(back)) {
                showViewById(R.id.add_ship_back_img);

            } else {
                showViewById(R.id.add_ship_back_img);
                showViewById(R.id.add_ship_skip_txt);
            }
        }
    }

    private void initPhotoList() {
        operationCertificateList = new ArrayList<>();
        shipPhotosList = new ArrayList<>();
    }


    @Override
    @OnClick({2131296351, 2131297108, 2131296354, 2131296355, 2131296353, 2131297119, 2131297125, 2131297118,
            2131297124, 2131296460, 2131296866, 2131296551
    })

    public void onClick(View v) {
        super.onClick(v);
        View tView = null;
        switch (v.getId()) {
            case R.id.construction_time_layout:
                // The dialog allows 30 years either side of the current year. On confirm, the
                // chosen date is written into the text view as dashed year-month-day. Save
                // validation later reads that text view.
                DatePickDialog dialog = new DatePickDialog(this);
//设置上下年分限制
                dialog.setYearLimt(30);
//设置标题
                dialog.setTitle("选择时间");
//设置类型
                dialog.setType(DateType.TYPE_YMD);
//设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");

//设置选择回调
                dialog.setOnChangeLisener(null);
//设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        constructionTimeTxt.setText(sdf.format(date));
                    }
                });

                dialog.show();
                break;
            case R.id.often_run_routes_layout:
                // The soft keyboard is hidden before the picker opens so it does not cover the
                // picker.
                tView = getWindow().peekDecorView();
                if (tView != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(tView.getWindowToken(), 0);
                }

                if (routeDatas.toString() != null && routeDatas.length() > 0) {

                    // Both lists are filled in the same order, so the picker's options1 index
                    // points to the same entry in each. That index selects the TruckTypeBean whose
                    // name is displayed.
                    final List<TruckTypeBean> truckTypeBeanList = new ArrayList<>();
                    final List<String> selectList = new ArrayList<>();
                    for (int i = 0; i < routeDatas.length(); i++) {
                        JSONObject obj = routeDatas.optJSONObject(i);
                        TruckTypeBean tyBean = new TruckTypeBean(obj.optString("Name"), obj.optString("Code"));
                        truckTypeBeanList.add(tyBean);
                        selectList.add(obj.optString("Name"));
                    }

                    OptionsPickerView optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {

                            selectOptionOftenRunRoutes = options1;
                            TruckTypeBean tyBean = truckTypeBeanList.get(options1);
                            oftenRunRoutesTxt.setText(tyBean.getName());
                            // The Code goes into the view's tag while the Name is shown as text.
                            oftenRunRoutesTxt.setTag(tyBean.getCode());
                        }
                    }).setTitleText("选择常跑航线").setContentTextSize(18)
                            .setDividerColor(Color.LTGRAY).setSubmitColor(0xFF1EB4B4).setCancelColor(0xFF1EB4B4)
                            .isRestoreItem(true).setLineSpacingMultiplier(2).setSelectOptions(selectOptionOftenRunRoutes).build();
                    optionsPickerView.setPicker(selectList);
                    optionsPickerView.show();
                } else {
                    toast("常跑航线显示出错,请返回上个页面重新加载");
                }
                break;

            case R.id.battening_equipment_layout:
                tView = getWindow().peekDecorView();
                if (tView != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(tView.getWindowToken(), 0);
                }

                if (fcsbDatas.toString() != null && fcsbDatas.length() > 0) {

                    final List<TruckTypeBean> truckTypeBeanList = new ArrayList<>();
                    final List<String> selectList = new ArrayList<>();
                    for (int i = 0; i < fcsbDatas.length(); i++) {
                        JSONObject obj = fcsbDatas.optJSONObject(i);
                        TruckTypeBean tyBean = new TruckTypeBean(obj.optString("Name"), obj.optString("Code"));
                        truckTypeBeanList.add(tyBean);
                        selectList.add(obj.optString("Name"));
                    }

                    OptionsPickerView optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {

                            // Same flow as the route picker, over the sealing-equipment
                            // dictionary, with its own remembered index.
                            selectOptionBatteningEquipment = options1;
                            TruckTypeBean tyBean = truckTypeBeanList.get(options1);
                            batteningEquipmentTxt.setText(tyBean.getName());
                            batteningEquipmentTxt.setTag(tyBean.getCode());
                        }
                    }).setTitleText("选择封舱设备").setContentTextSize(18)
                            .setDividerColor(Color.LTGRAY).setSubmitColor(0xFF1EB4B4).setCancelColor(0xFF1EB4B4)
                            .isRestoreItem(true).setLineSpacingMultiplier(2).setSelectOptions(selectOptionBatteningEquipment).build();
                    optionsPickerView.setPicker(selectList);
                    optionsPickerView.show();
                } else {
                    toast("封舱设备显示出错,请返回上个页面重新加载");
                }
                break;

            case R.id.add_ship_skip_txt:   //  跳过
                open(TabMainActivity.class, true);
                break;

            case R.id.ship_photos_layout:  //  隐藏虚拟键盘后选择船只照片
                View etView = getWindow().peekDecorView();
                if (etView != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(etView.getWindowToken(), 0);
                }

                // Hides the keyboard, then starts picking with slot 10, so the result lands in the
                // ship photo views.
                uploadImg(10);
                break;

            case R.id.ship_operation_certificate_layout:  //  隐藏虚拟键盘后选择船舶营运证
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                uploadImg(9);
                break;

            case R.id.ship_photos_img:  //   查看船只照片
                // Opens the viewer on the single stored path at position 0.
                openPhoto(shipPhotosList, 0, "", true, false, R.drawable.img2, this);
                break;

            case R.id.ship_operation_certificate_img:  //   查看船只营运证
                openPhoto(operationCertificateList, 0, "", true, false, R.drawable.img2, this);
                break;

            case R.id.add_ship_back_img:  //  返回
                // These two entry points just pop back. Any other entry reloads user info (flag 6)
                // and opens the main tabs.
                if ("addback".equals(back) || "MyCarT".equals(back)) {  //  如果是点击添加按钮过来的页面或者添加的过来的
                    goBack();  //  直接返回上一级
                } else {
                    executeWeb(6, null);  //  获取刷新数据信息
                    open(TabMainActivity.class, true);
                }
                break;

            case R.id.ship_mode_layout:     //  点击打开选择船型窗口
                View tasetView = getWindow().peekDecorView();
                if (tasetView != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(tasetView.getWindowToken(), 0);
                }

                if (shipTypeDatas.toString() != null && shipTypeDatas.length() > 0) {
                    final List<TruckTypeBean> truckTypeBeanList = new ArrayList<>();
                    final List<String> selectList = new ArrayList<>();
                    for (int i = 0; i < shipTypeDatas.length(); i++) {
                        JSONObject obj = shipTypeDatas.optJSONObject(i);
                        TruckTypeBean tyBean = new TruckTypeBean(obj.optString("Name"), obj.optString("Code"));
                        truckTypeBeanList.add(tyBean);
                        selectList.add(obj.optString("Name"));
                    }

                    OptionsPickerView optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            selectOptionShipMode = options1;
                            TruckTypeBean tyBean = truckTypeBeanList.get(options1);
                            // Unlike the other two pickers, only the name is written here; the
                            // view's tag is not set.
                            shipModeTxt.setText(tyBean.getName());
                        }
                    }).setTitleText("选择船型").setContentTextSize(18)
                            .setDividerColor(Color.LTGRAY).setSubmitColor(0xFF1EB4B4).setCancelColor(0xFF1EB4B4)
                            .isRestoreItem(true).setLineSpacingMultiplier(2).setSelectOptions(selectOptionShipMode).build();
                    optionsPickerView.setPicker(selectList);
                    optionsPickerView.show();

                } else {

                    toast("车型显示出错,请返回上个页面重新加载");
                }
                break;

            case R.id.add_ship_save_btn:
                // Checks run in a fixed order and stop at the first failure with its own toast. A
                // form missing both ship number and type only reports the ship number.
                if (etIsNull(shipNumberEt)) {
                    toast("请输入船号");
                    return;
                }

                String shipMode = shipModeTxt.getText().toString();
                // The placeholder text counts as "not chosen", just like an empty string.
                if (shipMode.equals("选择船型") || StringUtils.isEmpty(shipMode)) {
                    toast("请选择船型"); //请选择
                    return;
                }

                if (etIsNull(longEt)) {
                    toast("请输入船只长度");
                    return;
                }

                if (etIsNull(widthEt)) {
                    toast("请输入船只宽度");
                    return;
                }

                if (etIsNull(tonEt)) {
                    toast("请输入船只吨位");
                    return;
                }

                if (etIsNull(regnumberEt)) {
                    toast("请输入船舶登记号");
                    return;
                }

                if (etIsNull(inspectionNubmerEt)) {
                    toast("请输入船检登记号");
                    return;
                }

                if (etIsNull(mmsiEt)) {
                    toast("请输入MMSI(九位码)");
                    return;
                }

                // Photos are validated through the image views' tags, which only setImageFile
                // fills with the compressed file's path.
                if (StringUtils.isBlank((String) operationCertificateImg.getTag())) {
                    toast("请上传船舶营运证");
                    return;
                }

                if (StringUtils.isBlank((String) shipPhotosImg.getTag())) {
                    toast("请上传船只照片");
                    return;
                }

                String batteningEquipment = batteningEquipmentTxt.getText().toString();
                if (batteningEquipment.equals("选择封舱设备") || StringUtils.isEmpty(batteningEquipment)) {
                    toast("请选择封舱设备"); //请选择
                    return;
                }

                String oftenRunRoutes = oftenRunRoutesTxt.getText().toString();
                if (oftenRunRoutes.equals("选择常跑航线") || StringUtils.isEmpty(oftenRunRoutes)) {
                    toast("请选择常跑航线"); //请选择
                    return;
                }

                String constructionTime = constructionTimeTxt.getText().toString();
                if (constructionTime.equals("选择建造时间") || StringUtils.isEmpty(constructionTime)) {
                    toast("请选择建造时间"); //请选择
                    return;
                }

                hideKb();
                // Starts a chain of three requests. Flag 2 uploads the certificate, its taskDone
                // stores the URL and runs flag 3 for the ship photo, and that taskDone runs flag 1
                // to submit. addShip reads both stored URLs, so it must come last. A failed upload
                // ends the chain at its own toast.
                doTask(2);  //  先上传营运证，再上传船只照片，最后提交船只信息
                break;
        }
    }

    private void openPhoto(ArrayList<String> list, int position, String downloadPath, boolean isShowNumber, boolean needDownload, int resId, Context context) {
        // Only the list, position and context come from the arguments. The download path, number
        // display, download switch and placeholder are fixed values here.
        PictureConfig config = new PictureConfig.Builder()
                .setListData(list)   //图片链接集合
                .setPosition(position)                   //图片开始位置角标
                .setDownloadPath("pictureviewer")     //自定义下载路径
                .setIsShowNumber(true)           //是否显示数字下标
                .needDownload(false)               //是否需要下载
                .setPlacrHolder(R.drawable.img2)     //占位图片
                .build();

        ImagePagerActivity.startActivity(context, config);
    }

    private void uploadImg(int flag) {
        // Must be set before pickPhoto, because setBitmap and setImageFile rely on it to tell the
        // two photo slots apart.
        this.uploadImgFlag = flag;
        pickPhoto(R.id.root_view, flag);
    }

    @Override
    public void setBitmap(Bitmap bm) {
        super.setBitmap(bm);

        // Swaps the hint text for the image preview of whichever slot was being picked. Any flag
        // other than 9 or 10 changes nothing.
        switch (uploadImgFlag) {
            case 9:  //   船舶营运证
                hideViewId(R.id.ship_operation_certificate_txt, true);
                showViewById(R.id.ship_operation_certificate_img);
                operationCertificateImg.setImageBitmap(bm);
                break;

            case 10:  //   船只照片
                hideViewId(R.id.ship_photos_txt, true);
                showViewById(R.id.ship_photos_img);
                shipPhotosImg.setImageBitmap(bm);
                break;
        }
    }

    //  设置压缩的照片
    @Override
    public void setImageFile(File flie) {
        super.setImageFile(flie);
        switch (uploadImgFlag) {
            case 9: // 船舶营运证
                operationCertificateFile = flie;
                // The absolute path in the tag is what save validation checks. The list is kept to
                // one entry, so picking again replaces the earlier photo instead of adding a
                // second.
                operationCertificateImg.setTag(flie.getAbsolutePath());
                if (operationCertificateList != null) {
                    if (operationCertificateList.size() > 0) {
                        operationCertificateList.set(0, flie.getAbsolutePath());
                    } else {
                        operationCertificateList.add(flie.getAbsolutePath());
                    }
                }
                break;

            case 10:  //   船只照片
                shipPhotosFile = flie;
                // Same bookkeeping as the certificate case, for the ship photo file, tag and list.
                shipPhotosImg.setTag(flie.getAbsolutePath());
                if (shipPhotosList != null) {
                    if (shipPhotosList.size() > 0) {
                        shipPhotosList.set(0, flie.getAbsolutePath());
                    } else {
                        shipPhotosList.add(flie.getAbsolutePath());
                    }
                }
                break;
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... args) throws Exception {

        // Flag 1 sends operationCertificateUrl and shipPhotosUrl, which only taskDone for flags 2
        // and 3 fill in. Both uploads must succeed before this submit runs.
        if (1 == (flag)) {
            return HttpService.addShip(etTxt(shipNumberEt), etTxt(tonEt), tvTxt(shipModeTxt),
                    etTxt(regnumberEt), etTxt(inspectionNubmerEt), etTxt(longEt), etTxt(widthEt), shipLocation,
                    tvTxt(batteningEquipmentTxt), tvTxt(oftenRunRoutesTxt), tvTxt(constructionTimeTxt),
                    operationCertificateUrl, shipPhotosUrl, etTxt(mmsiEt));
        }

        if (2 == (flag)) {
            // Both uploads use the same "shippic" category and differ only in the file sent.
            return HttpService.uploadImg("shippic", operationCertificateFile);
        }
        if (3 == (flag)) {
            return HttpService.uploadImg("shippic", shipPhotosFile);
        }
        // Flag 6 fetches the full user info. taskDone stores it through App.setUserInfo.
        if (6 == (flag)) {
            return HttpService.getFullInfo();
        }
        // Any other flag is handled by the base class.
        return super.doTask(flag, args);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {

        // A null result gets the default network-error toast and returns before super.taskDone is
        // reached.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (result.isSuccess()) {
            if (1 == flag) { // 添加船只
                if ("MyCarT".equals(back)) {  //  添加船只成功之后跳往某一页面
                    toast("添加船只成功");

                    // The "formDelCar" event with "SiJiCarAddT" is only emitted when the React
                    // Native context in CommModule exists.
                    if (CommModule.mContext != null) {
                        CommModule.mContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("formDelCar", "SiJiCarAddT");
                    }

                    // In this branch user info is reloaded only when the stored "Trucks" array is
                    // empty. The "addback" branch always reloads it.
                    JSONArray trucksArr = App.getUserInfo().optJSONArray("Trucks");
                    if (trucksArr.length() <= 0) {
                        executeWeb(6, null);
                    }
                    back("tag", "SiJiCarAddT");

                } else if ("addback".equals(back)) {  //  添加船只成功之后返回上一页面
                    toast("添加船只成功");

                    if (CommModule.mContext != null) {
                        CommModule.mContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("formDelCar", "SiJiCarAddT");
                    }
                    executeWeb(6, null);
                    back("tag", "SiJiCarAddT");
                } else {
                    executeWeb(6, null);  //  获取刷新数据信息
                    open(TabMainActivity.class);
                }

                // Local compressed images are removed only after a successful submit. A failed
                // upload or submit keeps them, so the user can tap save again.
                if (operationCertificateFile != null && operationCertificateFile.exists()) {
                    operationCertificateFile.delete();
                }

                if (shipPhotosFile != null && shipPhotosFile.exists()) {
                    shipPhotosFile.delete();
                }
            } else if (2 == (flag)) {
                String imgUrl = (String) result.payload;
                // Drops the first 28 characters of the returned payload and keeps the rest as the
                // stored URL. A payload shorter than 28 characters would make substring throw.
                operationCertificateUrl = imgUrl.substring(28);
                // Starting the ship photo upload from here keeps the uploads in order.
                doTask(3);
            } else if (3 == (flag)) {
                String imgUrl = (String) result.payload;
                shipPhotosUrl = imgUrl.substring(28);
                doTask(1);
            } else if (6 == (flag)) {
                // This stored user info is what the "Trucks" check above reads on a later
                // successful submit.
                App.setUserInfo(result.payload.toString());
            }
        } else {
            // Upload failures get a fixed message naming which image failed. Other failures,
            // including the submit, show the server's returnMsg.
            if (2 == (flag)) {
                toast("船舶营运证上传失败,请重新提交");
            } else if (3 == (flag)) {
                toast("船只照片上传失败,请重新提交");
            } else {
                toast(result.returnMsg);
            }

        }
        // Runs for success and failure alike, but not for a null result.
        super.taskDone(flag, result);
    }

    /**
     * Only delegates to the base class; onPause below does the same.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
