/*
 * Lets a driver view, correct or delete one registered truck, starting from a JSON record passed
 * in the intent under "carDetail". onCreate picks a layout from AuditStatus: approved or
 * under-review records are shown read-only by successInit, and rejected ones are filled in and
 * left editable by failInit. The four dictionary fields share getEmissionStandPicker, which writes
 * the chosen Name into a TextView and its Code into that view's tag. The four photo slots go
 * through uploadImg and the BasePhotoT callbacks keyed by uploadImgFlag, which store the uploaded
 * URL in each ImageView's tag. onClick checks these texts and tags, then doTask and taskDone run
 * the update, delete or dictionary requests and notify React Native listeners after a change.
 */
package com.wt.here.t.siji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.TruckTypeBean;
import com.wt.here.optionspopupwindow.CarTypePopWindow;
import com.wt.here.t.BasePhotoT;
import com.wt.here.t.rn.CommModule;
import com.wt.here.util.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CarTypePopWindow.InputCallBackListener so the plate-prefix popup opened from
 * carNumberTxt can hand its choice back through refreshInput.
 */
public class SiJiCarEdit extends BasePhotoT implements CarTypePopWindow.InputCallBackListener {


    @ViewInject(R.id.siji_car_detail_status_layout)
    private RelativeLayout carStatusLayout;
    @ViewInject(R.id.siji_car_detail_status_txt)
    private TextView carStatusTxt;
    @ViewInject(R.id.siji_car_number_txt)
    private TextView carNumberTxt;// 车牌号第一位 键盘输入
    @ViewInject(R.id.siji_car_number_et)
    private ClearEditText carNumberEt;// 车牌号后六位
    @ViewInject(R.id.siji_car_mode_txt)
    private TextView carModeTxt;
    @ViewInject(R.id.siji_car_mode_layout)
    private LinearLayout carTypeLayout;// 车辆类型
    @ViewInject(R.id.siji_emission_stand_layout)
    private LinearLayout emissionStandLayout;// 排放标准
    @ViewInject(R.id.siji_emission_stand_txt)
    private TextView emissionStandTxt;// 排放标准
    @ViewInject(R.id.siji_axle_number_layout)
    private LinearLayout axleLayout;// 轴数
    @ViewInject(R.id.siji_axle_number_txt)
    private TextView axleNumberTxt;// 轴数
    @ViewInject(R.id.siji_truck_length_layout)
    private LinearLayout carLengthLayout;// 车长
    @ViewInject(R.id.siji_truck_length_txt)
    private TextView truckLengthTxt;// 车长
    @ViewInject(R.id.siji_ton_et)
    private ClearEditText tonEt;// 准牵引总质量
    @ViewInject(R.id.siji_road_transport_permit_number_et)
    private ClearEditText roadTransportPermitNumberEt;// 道路运输许可证号
    @ViewInject(R.id.siji_road_transport_permit_layout)
    private RelativeLayout roadTransportPermitLayout;// 道路运输证
    @ViewInject(R.id.siji_road_transport_permit_img)
    private ImageView roadTransportPermitImg;
    @ViewInject(R.id.siji_travel_layout)
    private RelativeLayout travelLayout;
    @ViewInject(R.id.siji_travel_img)
    private ImageView travelImg;
    @ViewInject(R.id.siji_travel_reverse_layout)
    private RelativeLayout travelReverseLayout;// 行驶证反面年检页
    @ViewInject(R.id.siji_travel_reverse_img)
    private ImageView travelReverseImg;
    @ViewInject(R.id.siji_car_layout)
    private RelativeLayout carLayout;
    @ViewInject(R.id.siji_car_img)
    private ImageView carImg;
    /**
     * Parsed from the intent extra; its "ID" identifies the truck for both update and delete, and
     * when it is null onCreate stops before any data is shown.
     */
    private JSONObject carDetail;
    /**
     * Each of these four lists holds at most one entry, in slot 0: the server URL from the record,
     * or a local file path after a new pick. openPhoto hands the list to the full-screen viewer.
     */
    private ArrayList<String> carPicList = new ArrayList<>(); // 车头照
    private ArrayList<String> vehicleLicenceList = new ArrayList<>(); // 车辆行驶证主页
    private ArrayList<String> vehicleReverseLicenceList = new ArrayList<>(); // 车辆行驶证反面
    private ArrayList<String> roadTransportPermitList = new ArrayList<>(); // 道路运输证
    /**
     * Remembers which photo slot the current pick is for (3 car head, 2 licence, 7 transport
     * permit, 14 licence reverse page). The BasePhotoT result callbacks carry no slot of their
     * own, so they branch on this value.
     */
    private int uploadImgFlag;
    private JSONArray datas;// 车型
    /**
     * Each *SelectOption is the index of the current choice within its dictionary array. It
     * preselects the picker wheel and stays 0 until the record's value matches an entry or the
     * user picks one.
     */
    private int truckTypeSelectOption = 0;
    private JSONArray emissionStandData;// 排放标准
    private int emissionStandSelectOption = 0;
    private JSONArray axleNumberData;// 轴数
    private int axleNumberSelectOption = 0;
    private JSONArray truckLengthData;// 车长
    private int truckLengthSelectOption = 0;
    /**
     * False unless changed elsewhere; the back button returns a refresh tag and emits an event
     * only when it is true, and otherwise just calls goBack.
     */
    private boolean rNRefresh = false;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.siji_car_edit);
        // The dictionaries come from base-class helpers and may be null or empty. In that case the
        // matching picker click fetches the list from the server (flags 11 to 14) instead of
        // opening at once.
        datas = datas4AppDict("TruckType");
        emissionStandData = datasAppDict("EmissionStand", "EmissionStand",
                "EmissionStand,");
        truckLengthData = datasAppDict("TruckLength", "TruckLength",
                "TruckLength,");
        axleNumberData = datasAppDict("AxleNumber", "AxleNumber", "AxleNumber,");
        // If no record is obtained, setup ends here before the watcher or any data is attached, so
        // the screen keeps its layout defaults.
        carDetail = AppUtil.toJsonObject(getIntentString("carDetail"));
        if (carDetail == null) {
            return;
        }
        // The watcher is attached in every audit state; in the read-only state the field is also
        // disabled, so the user cannot type into it.
        carNumberEt.addTextChangedListener(new CarNumberTextWatcher());
        int state = carDetail.optInt("AuditStatus");// 1-通过 2-拒绝 3-审核中
        // Only 1 (approved), 2 (rejected) and 3 (under review) lead to an init branch; any other
        // AuditStatus leaves the fields empty.
        if (1 == state || 3 == state) {
            successInit(state);
        } else if (2 == state) {//审批 拒绝
            failInit();
        }
    }

    @SuppressLint("SetTextI18n")
    private void successInit(int state) {

        // State 1 gets grey colours and a "cannot be changed" message, and state 3 gets teal
        // colours and a "waiting for review" message. The rest of the method is the same for both
        // states.
        if (state == 1) {//审批 通过
            carStatusLayout.setBackgroundColor(0xffe5e5e5);
            carStatusTxt.setTextColor(0xff666666);
            carStatusTxt.setText("您的车辆信息已经审核通过,不可修改");
        } else if (state == 3) {//审核中
            carStatusLayout.setBackgroundColor(0xffe6f9f6);
            carStatusTxt.setTextColor(0xff1eb4b4);
            carStatusTxt.setText("您的车辆信息正在审核中,需等待后台审核");
        }
        // 展示的信息,不可点击
        /* ========初始化图片========== */
        hideViewId(R.id.siji_road_transport_permit_txt, true);
        // Each photo slot swaps its placeholder text for its image view, because the record
        // already has images to show.
        showViewById(R.id.siji_road_transport_permit_img);
        hideViewId(R.id.siji_travel_txt, true);
        showViewById(R.id.siji_travel_img);
        hideViewId(R.id.siji_travel_reverse_txt, true);
        showViewById(R.id.siji_travel_reverse_img);
        hideViewId(R.id.siji_car_txt, true);
        showViewById(R.id.siji_car_img);

        /*=============初始化信息===============*/
        // 车牌号第一位 键盘输入
        carNumberEt.setShowText(false);
        // The plate remainder and the two text fields below are disabled and have their clear icon
        // hidden, so the record can only be read.
        carNumberEt.setEnabled(false);
        // The plate is split into its first character and the rest; for example "ABC1234" becomes
        // "A" in carNumberTxt and "BC1234" in the edit text. An empty TruckNumber makes
        // substring(0, 1) throw StringIndexOutOfBoundsException.
        addTextViewByIdAndStr(R.id.siji_car_number_txt,
                carDetail.optString("TruckNumber").substring(0, 1));
        addEditTextByStr(R.id.siji_car_number_et, carDetail
                .optString("TruckNumber").substring(1, carDetail.optString(
                        "TruckNumber").length()));
        // 车辆类型
        // 车型名称
        String carName = "";
        // This is a linear search of the truck-type dictionary by Code. If nothing matches, the
        // mode text is left empty.
        for (int j = 0; datas != null && j < datas.length(); j++) {
            JSONObject obj = datas.optJSONObject(j);
            if (carDetail.optString("TruckType").equals(obj.optString("Code"))) {
                carName = obj.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_car_mode_txt, carName);

        String emissionStand = "";
        // The stored value is compared with both Name and Code, so a record that keeps either form
        // still resolves to the display Name and the wheel index.
        for (int j = 0; emissionStandData != null && j < emissionStandData.length(); j++) {
            JSONObject obj = emissionStandData.optJSONObject(j);
            if (carDetail.optString("EmissionStand").equals(obj.optString("Name"))
                    || carDetail.optString("EmissionStand").equals(obj.optString("Code"))) {
                emissionStandSelectOption = j;
                emissionStand = obj.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_emission_stand_txt, emissionStand);
        // The tag keeps the raw stored value rather than the matched entry's Code, so updateTruck
        // would send whatever form the record held until a new pick replaces it.
        emissionStandTxt.setTag(carDetail
                .optString("EmissionStand"));

        String axleNumber = "";
        for (int j = 0; axleNumberData != null && j < axleNumberData.length(); j++) {
            JSONObject obj = axleNumberData.optJSONObject(j);
            if (carDetail.optString("AxleNumber").equals(obj.optString("Code"))) {
                axleNumberSelectOption = j;
                axleNumber = obj.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_axle_number_txt, axleNumber);
        // In this state the length is shown as stored, without a dictionary lookup.
        addTextViewByIdAndStr(R.id.siji_truck_length_txt,
                carDetail.optString("Length"));
        truckLengthTxt.setTag(carDetail
                .optString("Length"));
        // 准牵引总质量
        tonEt.setShowText(false);
        tonEt.setEnabled(false);
        addEditTextByStr(R.id.siji_ton_et, carDetail.optString("Ton"));
        // 道路运输许可证号
        roadTransportPermitNumberEt.setShowText(false);
        roadTransportPermitNumberEt.setEnabled(false);
        addEditTextByStr(R.id.siji_road_transport_permit_number_et,
                carDetail.optString("TransportPermitNum"));
        // 道路运输证
        Glide.with(this).load(carDetail.optString("TransportPermitUrl"))
                .into(roadTransportPermitImg);
        // 行驶证
        Glide.with(this).load(carDetail.optString("VehicleLicenceUrl"))
                .into(travelImg);
        // 车头
        Glide.with(this).load(carDetail.optString("CarPicUrl")).into(carImg);
        // A URL goes into a viewer list only when it is non-empty, so the viewer never gets an
        // empty entry.
        if (carDetail.optString("CarPicUrl").length() > 0) {
            carPicList.add(carDetail.optString("CarPicUrl"));
        }
        if (carDetail.optString("VehicleLicenceUrl").length() > 0) {
            vehicleLicenceList.add(carDetail.optString("VehicleLicenceUrl"));
        }
        if (carDetail.optString("TransportPermitUrl").length() > 0) {
            roadTransportPermitList
                    .add(carDetail.optString("TransportPermitUrl"));
        }
        // 不可点击的item
        carNumberTxt.setClickable(false);
        // The item layouts are made unclickable so no picker or photo pick can start. The
        // setOnClickListener calls below make the three images clickable again, so they still open
        // the full-screen viewer.
        carTypeLayout.setClickable(false);
        emissionStandLayout.setClickable(false);
        axleLayout.setClickable(false);
        carLengthLayout.setClickable(false);
        roadTransportPermitLayout.setClickable(false);
        travelLayout.setClickable(false);
        travelReverseLayout.setClickable(false);
        carLayout.setClickable(false);
        carImg.setOnClickListener(this);
        travelImg.setOnClickListener(this);
        roadTransportPermitImg.setOnClickListener(this);

        hideViewId(R.id.bo_layout, true);// 隐藏底部按钮
    }

    @SuppressLint("SetTextI18n")
    private void failInit() {
        // A rejection shows red colours and the server's "RejectReson" text inside the message.
        carStatusLayout.setBackgroundColor(0xfffcefef);
        carStatusTxt.setTextColor(0xffe15f61);
        carStatusTxt.setText(String
                .format("您的车辆信息被拒绝了,拒绝原因为:%s", carDetail.optString("RejectReson")));
        /* ========初始化图片========== */
        hideViewId(R.id.siji_road_transport_permit_txt, true);
        showViewById(R.id.siji_road_transport_permit_img);
        hideViewId(R.id.siji_travel_txt, true);
        showViewById(R.id.siji_travel_img);
        hideViewId(R.id.siji_car_txt, true);
        showViewById(R.id.siji_car_img);

        /*===========init data===============*/
        // 车牌号第一位 键盘输入
        addTextViewByIdAndStr(R.id.siji_car_number_txt,
                carDetail.optString("TruckNumber").substring(0, 1));
        addEditTextByStr(R.id.siji_car_number_et, carDetail
                .optString("TruckNumber").substring(1, carDetail.optString(
                        "TruckNumber").length()));
        // 车辆类型
        // 车型名称
        String carName = "";
        for (int j = 0; datas != null && j < datas.length(); j++) {
            JSONObject obj = datas.optJSONObject(j);
            if (carDetail.optString("TruckType").equals(obj.optString("Code"))) {
                // Storing the matched index makes the truck-type picker open on the record's
                // current type.
                truckTypeSelectOption = j;
                carName = obj.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_car_mode_txt, carName);
        // The tag holds the record's TruckType, which has just matched a dictionary Code, so an
        // unchanged type is sent back to updateTruck in the same form.
        carModeTxt.setTag(carDetail.optString("TruckType"));

        String emissionStand = "";
        for (int j = 0; emissionStandData != null && j < emissionStandData.length(); j++) {
            JSONObject obj = emissionStandData.optJSONObject(j);
            if (carDetail.optString("EmissionStand").equals(obj.optString("Name"))
                    || carDetail.optString("EmissionStand").equals(obj.optString("Code"))) {
                emissionStandSelectOption = j;
                emissionStand = obj.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_emission_stand_txt, emissionStand);
        emissionStandTxt.setTag(carDetail.optString("EmissionStand"));

        String axleNumber = "";
        for (int j = 0; axleNumberData != null && j < axleNumberData.length(); j++) {
            JSONObject obj = axleNumberData.optJSONObject(j);
            // Here the axle count accepts either Name or Code, just like the emission standard and
            // the length below.
            if (carDetail.optString("AxleNumber").equals(obj.optString("Name"))
                    || carDetail.optString("AxleNumber").equals(obj.optString("Code"))) {
                axleNumberSelectOption = j;
                axleNumber = obj.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_axle_number_txt, axleNumber);
        axleNumberTxt.setTag(carDetail
                .optString("AxleNumber"));

        // The length is resolved through the dictionary, so the display shows its Name and the
        // picker opens at its index.
        String carLength = "";
        for (int j = 0; truckLengthData != null && j < truckLengthData.length(); j++) {
            JSONObject obj = truckLengthData.optJSONObject(j);
            if (carDetail.optString("Length").equals(obj.optString("Name"))
                    || carDetail.optString("Length").equals(obj.optString("Code"))) {
                truckLengthSelectOption = j;
                carLength = obj.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_truck_length_txt, carLength);
        truckLengthTxt.setTag(carDetail
                .optString("Length"));

        // 准牵引总质量
        addEditTextByStr(R.id.siji_ton_et, carDetail.optString("Ton"));
        // 道路运输许可证号
        addEditTextByStr(R.id.siji_road_transport_permit_number_et,
                carDetail.optString("TransportPermitNum"));
        // 车头
        Glide.with(this).load(carDetail.optString("CarPicUrl")).into(carImg);
        // 行驶证
        Glide.with(this).load(carDetail.optString("VehicleLicenceUrl")).into(travelImg);
        // 道路运输证
        Glide.with(this).load(carDetail.optString("TransportPermitUrl")).into(roadTransportPermitImg);

        // In the editable state each image opens the viewer for its current photo, and each
        // surrounding layout starts a new pick through uploadImg.
        carImg.setOnClickListener(this); // 车头
        travelImg.setOnClickListener(this);  // 行驶证
        travelReverseImg.setOnClickListener(this);  // 行驶证反面年检页
        roadTransportPermitImg.setOnClickListener(this);  // 道路运输证
        roadTransportPermitLayout.setOnClickListener(this);
        travelLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);

        // Putting the existing URL into the image tag lets a resubmission pass the upload checks
        // in onClick without uploading that photo again.
        if (carDetail.optString("CarPicUrl").length() > 0) {
            String carUrl = carDetail.optString("CarPicUrl");
            carImg.setTag(carUrl);
            carPicList.add(carUrl);
        }
        if (carDetail.optString("VehicleLicenceUrl").length() > 0) {
            String vehicleLicenceUrl = carDetail.optString("VehicleLicenceUrl");
            travelImg.setTag(vehicleLicenceUrl);
            vehicleLicenceList.add(vehicleLicenceUrl);
        }
        String vehicleReverseUrl = carDetail.optString("VehicleReverseUrl");
        // The reverse page counts as present only when it is non-empty and not the server's
        // "/Contents/Images/none.png" path. Otherwise its placeholder text stays and its tag stays
        // unset, so submitting asks for a new upload of that page.
        if (vehicleReverseUrl != null && vehicleReverseUrl.length() > 0 && !vehicleReverseUrl.equals("/Contents/Images/none.png")) {
            hideViewId(R.id.siji_travel_reverse_txt, true);
            showViewById(R.id.siji_travel_reverse_img);
            Glide.with(this).load(carDetail.optString("VehicleReverseUrl")).into(travelReverseImg);
            travelReverseLayout.setOnClickListener(this);
            travelReverseImg.setTag(vehicleReverseUrl);
            vehicleReverseLicenceList.add(vehicleReverseUrl);
        }
        // The transport permit URL follows the same rule as the car head and licence: its tag and
        // viewer list are filled only when it is non-empty.
        if (carDetail.optString("TransportPermitUrl").length() > 0) {
            String roadTransportPermitUrl = carDetail
                    .optString("TransportPermitUrl");
            roadTransportPermitImg.setTag(roadTransportPermitUrl);
            roadTransportPermitList.add(roadTransportPermitUrl);
        }
    }

    @OnClick({R.id.back_img, R.id.siji_car_layout, R.id.siji_car_img,
            R.id.siji_car_mode_layout, R.id.siji_car_number_txt,
            R.id.siji_emission_stand_layout,
            R.id.siji_road_transport_permit_layout, R.id.siji_travel_layout,
            R.id.siji_travel_reverse_layout, R.id.siji_axle_number_layout, R.id.siji_truck_length_layout, R.id.siji_car_edit_btn
            , R.id.siji_car_detail_delete
            , R.id.siji_travel_img, R.id.siji_travel_reverse_img, R.id.siji_road_transport_permit_img
    })
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then runs the screen's own handling.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                // When rNRefresh is set, closing the screen returns the tag "SiJiCarDetailT" and
                // emits "formDelCar" to React Native, but only if CommModule holds a context.
                if (rNRefresh) {
                    back("tag", "SiJiCarDetailT");// RN刷新 tag
                    if (CommModule.mContext != null) {
                        CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", "SiJiCarDetailT");
                    }
                } else {
                    goBack();
                }
                break;
            case R.id.siji_axle_number_layout://轴数
                // Hides the soft keyboard before a picker or photo chooser opens so it doesn't
                // cover the bottom sheet. The same block is repeated in every case below that
                // opens one.
                View ids = getWindow().peekDecorView();
                if (null != ids) {
                    InputMethodManager inputmanger = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(ids.getWindowToken(), 0);
                }
                // If the axle data is already loaded, the picker opens now. Otherwise doTask(12)
                // fetches it, and taskDone case 12 stores it and then opens the same picker.
                if (axleNumberData != null && axleNumberData.length() > 0) {
                    getEmissionStandPicker(axleNumberData, 1, axleNumberSelectOption, "选择车轴");
                } else {
                    doTask(12);
                }
                break;
            case R.id.siji_car_detail_delete:// 删除车辆
                // Deletion only runs after confirmation; only the positive button starts
                // doTask(1), and the negative button just dismisses the dialog.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("确定要删除此车辆吗?");
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                doTask(1);
                            }
                        });
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            case R.id.siji_car_edit_btn:
                // 修改车辆
                //车牌号验证
                if (etIsNull(carNumberEt)) {
                    toast("请输入车牌号");
                    return;
                }
                // The edit text must hold exactly six characters after the prefix; for example, a
                // prefix plus "BC1234" passes, while "BC123" is rejected.
                if (carNumberEt.length() != 6) {
                    toast("请输入车牌号后6位字母或数字");
                    return;
                }
                String car = carModeTxt.getText().toString();
                // A picker field counts as unset while it still shows its placeholder label (such
                // as "选择车型") or is empty.
                if (("选择车型").equals(car) || StringUtils.isEmpty(car)) {
                    toast("请选择车型");
                    return;
                }
                String emissionStand=emissionStandTxt.getText().toString();
                if (("选择排放标准").equals(emissionStand) || StringUtils.isEmpty(emissionStand)) {
                    toast("请选择排放标准");
                    return;
                }
                String axle_number=axleNumberTxt.getText().toString();
                if (("选择车轴").equals(axle_number) || StringUtils.isEmpty(axle_number)) {
                    toast("请选择车轴");
                    return;
                }
                String truck_length=truckLengthTxt.getText().toString();
                if (("选择车长").equals(truck_length) || StringUtils.isEmpty(truck_length)) {
                    toast("请选择车长");
                    return;
                }
                if (etIsNull(tonEt)) {
                    toast("请输入准牵引总质量");
                    return;
                }
                if (etIsNull(roadTransportPermitNumberEt)) {
                    toast("请输入道路运输许可证号");
                    return;
                }
                // An image tag holds the uploaded or existing URL. A blank tag means no photo is
                // available for that slot, whatever the image view currently shows.
                if (StringUtils.isBlank((String) roadTransportPermitImg
                        .getTag())) {
                    toast("请上传道路运输许可证");
                    return;
                }
                // 证件照
                if (StringUtils.isBlank((String) travelImg.getTag())) {
                    toast("请上传行驶证");
                    return;
                }
                if (StringUtils.isBlank((String) travelReverseImg.getTag())) {
                    toast("请上传行驶证反面年检页");
                    return;
                }
                if (StringUtils.isBlank((String) carImg.getTag())) {
                    toast("请上传车头照");
                    return;
                }
                // The keyboard is hidden before the update request starts; its result comes back
                // in taskDone with service 0.
                hideKb();
                doTask(0);
                break;
            case R.id.siji_car_img:
                // Opens the full-screen viewer at the first car-head photo, which is either the
                // record's URL or the most recently picked local file.
                openPhoto(carPicList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_car_layout:
                View ids2 = getWindow().peekDecorView();
                if (null != ids2) {
                    InputMethodManager inputmanger = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(ids2.getWindowToken(), 0);
                }
                // Slot 3 routes the picked photo's callbacks to carImg and carPicList.
                uploadImg(3);
                break;
            case R.id.siji_car_mode_layout://车型
                View ids3 = getWindow().peekDecorView();
                if (null != ids3) {
                    InputMethodManager inputmanger = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(ids3.getWindowToken(), 0);
                }
                if (datas != null && datas.length() > 0) {
                    getEmissionStandPicker(datas, 3, truckTypeSelectOption, "选择车型");
                } else {
                    doTask(14);
                }
                break;
            case R.id.siji_car_number_txt://车牌
                View ids4 = getWindow().peekDecorView();
                if (null != ids4) {
                    InputMethodManager inputmanger = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(ids4.getWindowToken(), 0);
                }
                //汉字列表
                CarTypePopWindow pw = new CarTypePopWindow(this, this, tvTxt(carNumberTxt));
                View rootView = findViewById(R.id.root_view);
                pw.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.siji_emission_stand_layout://排放标准
                View ids5 = getWindow().peekDecorView();
                if (null != ids5) {
                    InputMethodManager inputmanger = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(ids5.getWindowToken(), 0);
                }
                if (emissionStandData != null && emissionStandData.length() > 0) {
                    // Kind 0 tells the shared picker to write the choice into emissionStandTxt and
                    // emissionStandSelectOption.
                    getEmissionStandPicker(emissionStandData, 0, emissionStandSelectOption, "选择排放标准");
                } else {
                    doTask(11);
                }
                break;
            case R.id.siji_road_transport_permit_img:
                openPhoto(roadTransportPermitList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_road_transport_permit_layout:
                View ids6 = getWindow().peekDecorView();
                if (null != ids6) {
                    InputMethodManager inputmanger = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(ids6.getWindowToken(), 0);
                }
                // Slot 7 routes the picked photo's callbacks to roadTransportPermitImg and its
                // list.
                uploadImg(7);
                break;
            case R.id.siji_travel_img://行驶证
                openPhoto(vehicleLicenceList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_travel_layout:
                View ids7 = getWindow().peekDecorView();
                if (null != ids7) {
                    InputMethodManager inputmanger = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(ids7.getWindowToken(), 0);
                }
                // Slot 2 routes the picked photo's callbacks to travelImg and vehicleLicenceList.
                uploadImg(2);
                break;
            case R.id.siji_travel_reverse_img:
                openPhoto(vehicleReverseLicenceList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_travel_reverse_layout:
                View ids11 = getWindow().peekDecorView();
                if (null != ids11) {
                    InputMethodManager inputmanger = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(ids11.getWindowToken(), 0);
                }
                // Slot 14 routes the picked photo's callbacks to travelReverseImg and
                // vehicleReverseLicenceList.
                uploadImg(14);
                break;
            case R.id.siji_truck_length_layout://车长
                View ids8 = getWindow().peekDecorView();
                if (null != ids8) {
                    InputMethodManager inputmanger = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(ids8.getWindowToken(), 0);
                }
                if (truckLengthData != null && truckLengthData.length() > 0) {
                    // Kind 2 is the truck length, and a missing list is fetched through flag 13
                    // first.
                    getEmissionStandPicker(truckLengthData, 2, truckLengthSelectOption, "选择车长");
                } else {
                    doTask(13);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // Flag 0 builds the update from the screen's current state. The plate is the prefix text
        // joined to the edit text, and each coded field and photo comes from its view's tag, not
        // from the displayed text.
        if (flag == 0) {// 修改车辆
            return HttpService.updateTruck(String.format("%s%s",
                    tvTxt(carNumberTxt), etTxt(carNumberEt)),// 车牌号
                    (String) carModeTxt.getTag(), //车型
                    (String) emissionStandTxt.getTag(), //排放标准
                    (String) truckLengthTxt.getTag(), //车长
                    etTxt(tonEt), // 准牵引总质量
                    (String) travelImg.getTag(), // 行驶证
                    (String) carImg.getTag(), // 车头照
                    carDetail.optString("ID"), "", "",
                    (String) axleNumberTxt.getTag(), // 车轴
                    etTxt(roadTransportPermitNumberEt), // 道路运输许可证号
                    (String) roadTransportPermitImg.getTag(),// 道路运输证
                    (String) travelReverseImg.getTag()// 行驶证反面
            );
        } else if (1 == flag) {
            // 删除车辆
            return HttpService.deleteTruck(carDetail.optString("ID"));
        } else if (11 == flag) {//排放标准
            return HttpService.getAppDictType("EmissionStand,");
        } else if (12 == flag) {//轴数
            return HttpService.getAppDictType("AxleNumber,");
        } else if (13 == flag) {//车长
            return HttpService.getAppDictType("TruckLength,");
        } else if (14 == flag) {//车型
            return HttpService.getAppDictType("TruckType,");
        }
        // Any other flag is passed on to BasePhotoT's own doTask.
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int service, HttpResult returnObject) {
        // A null result only shows the generic HTTP error and returns before super.taskDone runs.
        if (returnObject == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (returnObject.isSuccess()) {
            // Update and delete end the same way: a success toast, a return with this class's
            // simple name as the tag, and a "formDelCar" event to React Native when CommModule has
            // a context.
            if (service == 0) {
                toast("修改车辆成功");
                back("tag", SiJiCarEdit.class.getSimpleName());// RN刷新 tag
                if (CommModule.mContext != null) {
                    CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", SiJiCarEdit.class.getSimpleName());
                }
            } else if (1 == service) {
                toast("删除车辆成功");
                back("tag", SiJiCarEdit.class.getSimpleName());// RN刷新 tag
                if (CommModule.mContext != null) {
                    CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", SiJiCarEdit.class.getSimpleName());
                }
            } else if (11 == service) {//排放标准
                // A non-empty reply replaces the in-memory list and is cached in shared
                // preferences under that type's key. An empty reply keeps the earlier list, and
                // the picker is opened either way.
                JSONArray data = AppUtil.toJsonArray((String) returnObject.payload);
                if (data != null && data.length() > 0) {
                    emissionStandData = datasAppDict("EmissionStand", "EmissionStand", data);
                    setSp("SP_APP_DICT_EMISSIONSTAND", data.toString());
                }
                getEmissionStandPicker(emissionStandData, 0, emissionStandSelectOption, "选择排放标准");
            } else if (12 == service) {//轴数
                JSONArray data = AppUtil.toJsonArray((String) returnObject.payload);
                if (data != null && data.length() > 0) {
                    axleNumberData = datasAppDict("AxleNumber", "AxleNumber", data);
                    setSp("SP_APP_DICT_AXLENUMBER", data.toString());
                }
                getEmissionStandPicker(axleNumberData, 1, axleNumberSelectOption, "选择车轴");
            } else if (13 == service) {//车长
                JSONArray data = AppUtil.toJsonArray((String) returnObject.payload);
                if (data != null && data.length() > 0) {
                    truckLengthData = datasAppDict("TruckLength", "TruckLength", data);
                    setSp("SP_APP_DICT_TRUCKLENGTH", data.toString());
                }
                getEmissionStandPicker(truckLengthData, 2, truckLengthSelectOption, "选择车长");
            } else if (14 == service) {//车型
                JSONArray data = AppUtil.toJsonArray((String) returnObject.payload);
                if (data != null && data.length() > 0) {
                    // Truck types are taken from the reply, which is also cached under
                    // SP_APP_DICT.
                    datas = datasAppDict("TruckType", "TruckType", data);
                    setSp("SP_APP_DICT", data.toString());
                }
                // Kind 3 makes the picker write into carModeTxt and truckTypeSelectOption.
                getEmissionStandPicker(datas, 3, truckTypeSelectOption, "选择车型");
            }
        } else {
            // On failure the server's returnMsg is shown and no field changes.
            toast(returnObject.returnMsg);
        }
        // The base class gets every non-null result, whether it succeeded or failed.
        super.taskDone(service, returnObject);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setBitmap(Bitmap bm) {
        super.setBitmap(bm);
        // Shows the picked bitmap as a preview in the slot named by uploadImgFlag, replacing that
        // slot's placeholder text. A flag outside 2, 3, 7 and 14 changes nothing here.
        switch (uploadImgFlag) {
            case 3:// 车头照
                hideViewId(R.id.siji_car_txt, true);
                showViewById(R.id.siji_car_img);
                carImg.setImageBitmap(bm);
                break;
            case 2:// 行驶证
                hideViewId(R.id.siji_travel_txt, true);
                showViewById(R.id.siji_travel_img);
                travelImg.setImageBitmap(bm);
                break;
            case 7:// 道路运输证
                hideViewId(R.id.siji_road_transport_permit_txt, true);
                showViewById(R.id.siji_road_transport_permit_img);
                roadTransportPermitImg.setImageBitmap(bm);
                break;
            case 14:// 行驶证反面年检页
                hideViewId(R.id.siji_travel_reverse_txt, true);
                showViewById(R.id.siji_travel_reverse_img);
                travelReverseImg.setImageBitmap(bm);
                break;
            default:
                break;
        }
    }

    @Override
    public void setImageResponse(String url) {
        // Stores the uploaded URL in the slot's image tag, which is what the onClick checks and
        // updateTruck read.
        switch (uploadImgFlag) {
            case 3:// 车头照
                carImg.setTag(url);
                break;
            case 2:// 行驶证
                travelImg.setTag(url);
                break;
            case 7:// 道路运输证
                roadTransportPermitImg.setTag(url);
                break;
            case 14:// 行驶证反面年检页
                travelReverseImg.setTag(url);
                break;
            default:
                break;
        }
        super.setImageResponse(url);
    }

    @Override
    public void setImageFile(File file) {
        super.setImageFile(file);
        // Slot 0 of the slot's list is overwritten with the picked file's absolute path, or the
        // path is added if the list is empty. The list never grows past one entry, so the viewer
        // shows the new photo instead of the old URL.
        switch (uploadImgFlag) {
            case 3:// 车头照
                if (carPicList != null) {
                    if (carPicList.size() > 0) {
                        carPicList.set(0, file.getAbsolutePath());
                    } else {
                        carPicList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 2:// 行驶证
                if (vehicleLicenceList != null) {
                    if (vehicleLicenceList.size() > 0) {
                        vehicleLicenceList.set(0, file.getAbsolutePath());
                    } else {
                        vehicleLicenceList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 7:// 道路运输证
                if (roadTransportPermitList != null) {
                    if (roadTransportPermitList.size() > 0) {
                        roadTransportPermitList.set(0, file.getAbsolutePath());
                    } else {
                        roadTransportPermitList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 14:// 行驶证反面年检页
                if (vehicleReverseLicenceList != null) {
                    if (vehicleReverseLicenceList.size() > 0) {
                        vehicleReverseLicenceList.set(0, file.getAbsolutePath());
                    } else {
                        vehicleReverseLicenceList.add(file.getAbsolutePath());
                    }
                }
                break;
            default:
                break;
        }
    }

    //    3-车型 2-车长 1-车轴 0-排放标准
    public void getEmissionStandPicker(JSONArray datas, final int options, int selectOptions, String title) {
        // The Name/Code beans and the Name strings are built in the same order, so the wheel index
        // returned on selection also indexes truckTypeBeanList.
        final List<TruckTypeBean> truckTypeBeanList = new ArrayList<>();
        List<String> emissionStandSelectList = new ArrayList<>();
        for (int i = 0; i < datas.length(); i++) {
            JSONObject obj = datas.optJSONObject(i);
            TruckTypeBean tyBean = new TruckTypeBean(
                    obj.optString("Name"),
                    obj.optString("Code"));
            truckTypeBeanList.add(tyBean);
            emissionStandSelectList.add(obj.optString("Name"));
        }
        OptionsPickerView emissionStandOptionsPickerView = new OptionsPickerBuilder(SiJiCarEdit.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                TruckTypeBean tyBean = truckTypeBeanList.get(options1);
                // The kind chosen by the caller decides which field gets the pick. For example,
                // kind 1 with wheel index 2 stores 2 in axleNumberSelectOption, shows entry 2's
                // Name and tags the view with its Code. A kind outside 0 to 3 changes nothing.
                if (options == 0) {
                    emissionStandSelectOption = options1;
                    emissionStandTxt.setText(tyBean.getName());
                    emissionStandTxt.setTag(tyBean.getCode());
                } else if (options == 1) {
                    axleNumberSelectOption = options1;
                    axleNumberTxt.setText(tyBean.getName());
                    axleNumberTxt.setTag(tyBean.getCode());
                } else if (options == 2) {
                    truckLengthSelectOption = options1;
                    truckLengthTxt.setText(tyBean.getName());
                    truckLengthTxt.setTag(tyBean.getCode());
                } else if (options == 3) {
                    truckTypeSelectOption = options1;
                    carModeTxt.setText(tyBean.getName());
                    carModeTxt.setTag(tyBean.getCode());
                }
            }
        })
                .setTitleText(title)
                .setContentTextSize(18)//设置滚轮文字大小
                .setDividerColor(0xFFCCCCCC)//设置分割线的颜色
                .setSubmitColor(0xff1eb4b4)//确定按钮文字颜色
                .setCancelColor(0xff1eb4b4)//取消按钮文字颜色
                .isRestoreItem(true)
                .setLineSpacingMultiplier(2)
                .setSelectOptions(selectOptions)//默认选中项
                .build();
        // Only the first level is filled, so the picker shows a single column of Names.
        emissionStandOptionsPickerView.setPicker(emissionStandSelectList);//一级选择器
        emissionStandOptionsPickerView.show();
    }

    /**
     * Builds a viewer config that starts at index within the list, shows a number indicator, turns
     * off long-press saving and uses img2 as the placeholder. It then starts the pager activity.
     */
    private void openPhoto(ArrayList<String> list, int index, String name, boolean enableDelete, boolean enableDownload, int placeholderResId, Context context) {
        //图片大图浏览 config
        PictureConfig config = new PictureConfig.Builder()
                .setListData(list)//需要传递进来的数据
                .setPosition(index)//点击开始的图片位置
                .setDownloadPath("pictureviewer")//图片下载地址
                .setIsShowNumber(true)//是否显示数字indicator
                .needDownload(false)//是否需要长按保存
                .setPlacrHolder(R.drawable.img2)//占位图
                .build();
        ImagePagerActivity.startActivity(context, config);
    }

    /**
     * 从拍照、相册中获取图片
     */
    private void uploadImg(int reqFlag) {
        // The flag has to be set before pickPhoto, because the later setBitmap, setImageFile and
        // setImageResponse callbacks read it to find the slot.
        uploadImgFlag = reqFlag; // 图片REQ_FLAG
        pickPhoto(R.id.root_view, reqFlag);
    }

    @Override
    public void refreshInput(String str) {
        // Called by CarTypePopWindow with the chosen character; doTask(0) later joins it with the
        // edit text to form the plate.
        carNumberTxt.setText(str);
    }

    /**
     * Keeps the plate remainder in upper case and requires a letter as its first character.
     */
    private class CarNumberTextWatcher implements TextWatcher {

        private String mBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves the text before each edit so an edit that breaks the first-character rule can
            // be undone.
            mBefore = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text is skipped, so the field can be cleared without a warning.
            if (editable.length() > 0) {
                String carNumberStr = carNumberEt.getText().toString();
                StringBuffer sb = new StringBuffer();
                char[] c = carNumberStr.toCharArray();
                for (int i = 0; i < c.length; i++) {
                    String reg = "[a-zA-Z]";
                    // The first character is checked on the first pass of the loop. For example,
                    // typing "1BC" puts the saved text back and shows the warning before any
                    // rewrite.
                    if (!carNumberStr.substring(0, 1).matches(reg)) {
                        carNumberEt.setText(mBefore);
                        toast("车牌首位必须为字母");
                        return;
                    }
                    // Characters at or above 'a' pass through toUpperCase and all others are
                    // copied unchanged, so "bc1234" becomes "BC1234".
                    if (c[i] >= 'a') {
                        sb.append(("" + c[i]).toUpperCase());
                    } else {
                        sb.append(c[i]);
                    }
                }
                // The watcher is detached while the text is replaced so the setText call doesn't
                // re-enter afterTextChanged, and it is attached again right after.
                carNumberEt.removeTextChangedListener(this);
                carNumberEt.setText(sb.toString());
                carNumberEt.addTextChangedListener(this);
                // Moves the cursor to the end, since replacing the text would otherwise reset its
                // position.
                carNumberEt.setSelection(editable.length());
            }
        }
    }

}
