/*
 * Lets the user edit a single field of their own profile, a truck record or a ship record. The
 * field is picked by whichever known intent string extra is non-blank, tested in a fixed order.
 * onCreate shows the matching widget and fills it from the intent value or from a JSON record
 * parsed into data: a text box, a plate prefix plus box, a photo, a dictionary picker, a date
 * field or a radio group. The save button becomes clickable only after saveTxt or setBitmap runs.
 * onClick then checks the input and starts a numbered task. doTask turns each task id into an
 * HttpService call, and taskDone chains a photo upload into the record update before passing the
 * new value back with back("UpdateBasics_content", ...). The same chain of intent keys is repeated
 * in onCreate, onClick, doTask and taskDone, so adding or reordering a key means changing all
 * four.
 */
package com.wt.here.t.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.TruckTypeBean;
import com.wt.here.optionspopupwindow.CarTypePopWindow;
import com.wt.here.t.BasePhotoT;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 修改各项信息
 */
public class UpdateBasicsT extends BasePhotoT implements CarTypePopWindow.InputCallBackListener {
    @ViewInject(R.id.update_basics_title_tv)
    private TextView titleTv;
    @ViewInject(R.id.update_basics_car_mode_tv)
    private TextView carModeTv;
    @ViewInject(R.id.update_basics_car_mode_left_tv)
    private TextView carModeLeftTv;
    @ViewInject(R.id.update_basics_content_et)
    private ClearEditText contentEt;
    @ViewInject(R.id.update_basics_car_number_tv)
    private TextView carNumberTv;
    @ViewInject(R.id.update_basics_car_number_et)
    private ClearEditText carNumberEt;
    @ViewInject(R.id.update_basics_photo_img)
    private ImageView photoImg;

    @ViewInject(R.id.update_basics_photo_tv)
    private TextView photoTv;
    @ViewInject(R.id.update_basics_save_tv)
    private TextView saveTv;
    @ViewInject(R.id.update_basics_ship_location_rg)
    private RadioGroup locationRg;

    /**
     * Local image chosen through the photo picker, set in setImageFile. The upload tasks send it,
     * and taskDone deletes it after a successful save.
     */
    private File photoFile;
    /**
     * Raw intent value for the profile keys (name, company, address and the three profile photos).
     * Car and ship branches that show a photo read their URL into a local variable instead, so
     * this field stays null for them.
     */
    private String content;
    private int identity;
    /**
     * Dictionary rows, each with "Name" and "Code", loaded for picker branches. Every loop checks
     * it for null, so a missing dictionary leaves the lists empty instead of failing.
     */
    private JSONArray datas;
    /**
     * Record parsed from the intent JSON for car and ship keys. It supplies "ID" or "ShipID" for
     * updates, and for ships every field that is not being edited.
     */
    private JSONObject data;
    /**
     * Server path of the last uploaded image, taken from the upload result in taskDone. The
     * follow-up update request sends it, and it is returned to the caller behind a fixed address
     * prefix.
     */
    private String photoUrl;
    /**
     * Cockpit position sent for the ship location key: 0 when the front radio button is checked, 1
     * for the other.
     */
    private int shipLocation = 0;
    /**
     * Image list for the full-screen viewer. photoShow and setImageFile keep exactly one entry at
     * index 0, replacing it when a new image arrives.
     */
    private ArrayList<String> photoList;
    private boolean photoFlag = false;
    /**
     * Picker row to preselect. onCreate sets it to the row matching the stored value, and each
     * picker choice updates it, so reopening the picker starts on the last choice.
     */
    private int selectOption = 0;
    /**
     * Rows for the picker, index-aligned with selectList. The picker's options1 index is used to
     * read both lists, so they must be filled together and in the same order.
     */
    List<TruckTypeBean> truckTypeBeanList;
    List<String> selectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_basics);
        // The save view starts non-clickable. saveTxt, which runs on the first edit, or setBitmap,
        // which runs on the first new photo, makes it clickable, so an untouched screen cannot
        // submit.
        saveTv.setClickable(false);
        photoList = new ArrayList<>();
        identity = App.getUserType();
        // Only the first non-blank key in this chain is used. For example, an intent carrying both
        // "BasicsT_name" and "BasicsT_id_card" opens the name editor. If no key matches, the
        // screen shows only its default layout and the save case finds no branch to run.
        if (StringUtils.isNotBlank(getIntentString("BasicsT_name"))) {
            content = getIntentString("BasicsT_name");
            titleTv.setText("修改姓名");
            inputContent();
            contentEt.setHint("请输入修改的姓名");
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_name"))) {
            content = getIntentString("BasicsT_company_name");
            titleTv.setText("修改公司名称");
            inputContent();
            contentEt.setHint("请输入修改的公司名称");
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_enterprise_name"))) {
            content = getIntentString("BasicsT_enterprise_name");
            titleTv.setText("修改企业法人");
            inputContent();
            contentEt.setHint("请输入修改的企业法人");
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_address"))) {
            content = getIntentString("BasicsT_company_address");
            titleTv.setText("修改公司地址");
            // The address may span several lines, unlike the other text fields, so the single-line
            // mode is turned off before the text is filled in.
            this.contentEt.setSingleLine(false);
            inputContent();
            contentEt.setHint("请输入修改的公司地址");
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card"))) {
            content = getIntentString("BasicsT_id_card");
            titleTv.setText("修改身份证");
            // For photo fields the text box is hidden and the photo layout is shown. The intent
            // value is treated as an image URL and loaded into photoImg.
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence"))) {
            content = getIntentString("BasicsT_driver_licence");
            titleTv.setText("修改驾驶证");
            photoTv.setText("驾驶证");
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {
            content = getIntentString("BasicsT_ business_license");
            titleTv.setText("修改营业执照");
            photoTv.setText("营业执照");
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_car_number"))) {
            showViewById(R.id.update_basics_license_plate_number_layout);
            hideViewId(R.id.update_basics_content_et, true);
            // The intent value here is a JSON record, not plain text. Its "ID" identifies the
            // truck in the update request.
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_car_number"));
            titleTv.setText("修改车牌号");
            // The stored plate is split into the first character, shown in carNumberTv and chosen
            // later through CarTypePopWindow, and the rest, which goes into the edit box. For
            // example, "X123456" becomes "X" and "123456".
            if (StringUtils.isNotBlank(data.optString("TruckNumber")) && data.optString("TruckNumber").length() >= 1) {
                carNumberTv.setText(data.optString("TruckNumber").substring(0, 1));
                carNumberEt.setText(data.optString("TruckNumber").substring(1));
                // The cursor moves to the end of the prefilled text so typing appends to it.
                carNumberEt.setSelection(carNumberEt.length());
            }
            // The watcher is added only after the text is prefilled, so filling it in does not
            // call saveTxt and the save button stays disabled until the user actually types.
            carNumberEt.addTextChangedListener(new TextChange());
            carNumberEt.setHint("请输入修改的车牌号");
            // The soft keyboard is opened after a delay (see popKeyboard), so the plate box is
            // ready for typing as soon as the screen opens.
            popKeyboard(carNumberEt);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_travel"));
            titleTv.setText("修改行驶证");
            photoTv.setText("行驶证");
            // This local shadows the field content. The image URL comes from the record key
            // "VehicleLicenceUrl", not from the intent string itself.
            String content = data.optString("VehicleLicenceUrl");
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel_reverse"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_travel_reverse"));
            titleTv.setText("修改行驶证反面年检页");
            photoTv.setText("行驶证反面年检页");
            String content = data.optString("VehicleReverseUrl");
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car"));
            titleTv.setText("修改车头照");
            photoTv.setText("车头照");
            String content = data.optString("CarPicUrl");
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_type"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("车型");
            titleTv.setText("修改车型");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_type"));
            // The truck type dictionary gives rows of Name and Code. The record stores the code,
            // while the screen shows the name.
            datas = datas4AppDict("TruckType");
            String carModes = "";
            // Looks up the display name for the stored code and stops at the first match. If no
            // code matches, the label stays empty and the tag below still holds the original code.
            for (int i = 0; datas != null && i < datas.length(); ++i) {
                JSONObject carmode = datas.optJSONObject(i);
                if (data.optString("TruckType").equals(carmode.optString("Code"))) {
                    carModes = carmode.optString("Name");
                    break;
                }
            }
            carModeTv.setText(carModes);
            // The tag keeps the type code that doTask(5) sends, while the text shows the name. For
            // example, a row with Name "N" and Code "C" shows "N" and sends "C".
            carModeTv.setTag(data.optString("TruckType"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            // Builds the picker rows. Unlike the lookup above, this loop does not break, so if
            // codes repeat, selectOption points to the last matching row.
            for (int i = 0; datas != null && i < datas.length(); i++) {
                // This local shadows the field data, which is why the comparison below has to use
                // this.data to reach the record.
                JSONObject data = datas.optJSONObject(i);
                TruckTypeBean tyBean = new TruckTypeBean(data.optString("Name"), data.optString("Code"));
                truckTypeBeanList.add(tyBean);
                selectList.add(data.optString("Name"));
                // Preselects the picker row whose Code equals the record's TruckType, so the
                // picker opens on the current value.
                if (this.data.optString("TruckType").equals(data.optString("Code"))) {
                    selectOption = i;
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("车长(米)");
            titleTv.setText("修改车长");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_length"));
            // For truck length the record and the request both use the display Name. The match
            // below compares names rather than codes, and no tag is set.
            datas = datasAppDict("TruckLength", "TruckLength", "TruckLength,");
            carModeTv.setText(data.optString("Length"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject data = datas.optJSONObject(i);
                    TruckTypeBean tyBean = new TruckTypeBean(data.optString("Name"), data.optString("Code"));
                    truckTypeBeanList.add(tyBean);
                    selectList.add(data.optString("Name"));
                    if (this.data.optString("Length").equals(data.optString("Name"))) {
                        selectOption = i;
                    }
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_weight"))) {
            // Numeric and text fields for a truck or ship go through inputCar with the value read
            // from the record. The edit box stays visible, unlike the picker and photo branches.
            titleTv.setText("修改载重");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_weight"));
            inputCar(data.optString("Ton"));
            // Load weight accepts a decimal number, so the keyboard and input type allow digits
            // plus a decimal point.
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            contentEt.setHint("请输入修改的载重");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_driver"))) {
            titleTv.setText("修改随车司机");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_driver"));
            inputCar(data.optString("DriverName"));
            contentEt.setHint("请输入修改的随车司机");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_tel"))) {
            titleTv.setText("修改手机号");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_tel"));
            inputCar(data.optString("DriverMobile"));
            // Switches the edit box to a phone keyboard for the driver's mobile number. The 11- or
            // 14-character format check happens only at save time in onClick.
            contentEt.setInputType(InputType.TYPE_CLASS_PHONE);
            contentEt.setHint("请输入修改的手机号");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"));
            titleTv.setText("修改道路运输许可证");
            photoTv.setText("道路运输许可证");
            String content = data.optString("TransportPermitUrl");
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit_number"))) {
            titleTv.setText("修改道路运输许可证号");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit_number"));
            inputCar(data.optString("TransportPermitNum"));
            // Limits typed characters to those listed in the string resource qualificationcode_et.
            // Characters outside that set cannot be entered.
            contentEt.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.qualificationcode_et)));
            contentEt.setHint("请输入道路运输许可证号");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("车轴");
            titleTv.setText("修改车轴");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_axle"));
            // Axle count works like truck type: the record stores a Code, the label shows its
            // Name, and the tag carries the code that doTask(5) sends.
            datas = datasAppDict("AxleNumber", "AxleNumber", "AxleNumber,");
            String carAxle = "";
            for (int i = 0; datas != null && i < datas.length(); ++i) {
                JSONObject axle = datas.optJSONObject(i);
                if (data.optString("AxleNumber").equals(axle.optString("Code"))) {
                    carAxle = axle.optString("Name");
                    break;
                }
            }
            carModeTv.setText(carAxle);
            // The tag must be set here even if no name matched, because doTask(5) and taskDone
            // call carModeTv.getTag().toString() for the axle key.
            carModeTv.setTag(data.optString("AxleNumber"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject carmodes = datas.optJSONObject(i);
                    TruckTypeBean tyBean = new TruckTypeBean(carmodes.optString("Name"), carmodes.optString("Code"));
                    truckTypeBeanList.add(tyBean);
                    selectList.add(carmodes.optString("Name"));
                    if (data.optString("AxleNumber").equals(carmodes.optString("Code"))) {
                        selectOption = i;
                    }
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_number"))) {
            titleTv.setText("修改船号");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_number"));
            inputCar(data.optString("ShipNumber"));
            contentEt.setHint("请输入修改的船号");

        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_loaction"))) {
            titleTv.setText("修改驾驶舱位置");
            showViewById(R.id.update_basics_ship_location_layout);
            hideViewId(R.id.update_basics_content_et, true);
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_loaction"));
            // A CockpitPosition of 0, or a missing value (optInt returns 0), checks the front
            // button. Any other value checks the second button. The listener is attached after
            // this, so the initial check does not enable saving.
            if (data.optInt("CockpitPosition") == 0) {
                locationRg.check(R.id.update_basics_front_rb);
            } else {
                locationRg.check(R.id.update_basics_alter_rb);
            }
            locationRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Reads the checked button id from the group, then updates shipLocation and
                    // enables saving. shipLocation keeps its initial 0 until the user changes the
                    // choice.
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.update_basics_front_rb:
                            shipLocation = 0;
                            saveTxt();
                            break;
                        case R.id.update_basics_alter_rb:
                            shipLocation = 1;
                            saveTxt();
                            break;
                    }
                }
            });
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("船型");
            titleTv.setText("修改船型");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_mode"));
            datas = datasAppDict("ShipType", "ShipType", "ShipType,");
            // Ship type, sealing equipment, routes and emission standard all store and send the
            // display Name, so these branches compare names and set no tag.
            carModeTv.setText(data.optString("ShipType"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject data = datas.optJSONObject(i);
                    TruckTypeBean tyBean = new TruckTypeBean(data.optString("Name"), data.optString("Code"));
                    truckTypeBeanList.add(tyBean);
                    selectList.add(data.optString("Name"));
                    if (this.data.optString("ShipType").equals(data.optString("Name"))) {
                        selectOption = i;
                    }
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_operation_certificate"));
            titleTv.setText("修改船舶运营证");
            photoTv.setText("船舶运营证");
            String content = data.optString("TaxiLicenseUrl");
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_photos"));
            titleTv.setText("修改船只照片");
            photoTv.setText("船只照片");
            String content = data.optString("ShipPhotos");
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_regnumber"))) {
            titleTv.setText("修改船舶登记号");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_regnumber"));
            inputCar(data.optString("Regnumber"));
            contentEt.setHint("请输入修改的船舶登记号");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_inspection_nubmer"))) {
            titleTv.setText("修改船检登记号");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_inspection_nubmer"));
            inputCar(data.optString("InspectionNubmer"));
            contentEt.setHint("请输入修改的船检登记号");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_long"))) {
            titleTv.setText("修改船长");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_long"));
            inputCar(data.optString("Length"));
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            contentEt.setHint("请输入修改的船长");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_width"))) {
            titleTv.setText("修改船宽");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_width"));
            inputCar(data.optString("Width"));
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            contentEt.setHint("请输入修改的船宽");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_ton"))) {
            titleTv.setText("修改吨位");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_ton"));
            inputCar(data.optString("Ton"));
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            contentEt.setHint("请输入修改的吨位");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("封舱设备");
            titleTv.setText("修改封舱设备");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_battening_equipment"));
            datas = datasAppDict("FCSB", "FCSB", "FCSB,");
            carModeTv.setText(data.optString("Equipment"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject data = datas.optJSONObject(i);
                    TruckTypeBean tyBean = new TruckTypeBean(data.optString("Name"), data.optString("Code"));
                    truckTypeBeanList.add(tyBean);
                    selectList.add(data.optString("Name"));
                    if (this.data.optString("Equipment").equals(data.optString("Name"))) {
                        selectOption = i;
                    }
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("常跑航线");
            titleTv.setText("修改常跑航线");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_often_run_routes"));
            datas = datasAppDict("Route", "Route", "Route,");
            carModeTv.setText(data.optString("Route"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject data = datas.optJSONObject(i);
                    TruckTypeBean tyBean = new TruckTypeBean(data.optString("Name"), data.optString("Code"));
                    truckTypeBeanList.add(tyBean);
                    selectList.add(data.optString("Name"));
                    if (this.data.optString("Route").equals(data.optString("Name"))) {
                        selectOption = i;
                    }
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("建造时间");
            titleTv.setText("修改建造时间");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_construction_time"));
            // Construction time has no dictionary and no picker lists. onClick opens a date dialog
            // for this key instead of the options picker.
            carModeTv.setText(data.optString("ConstructionTime"));
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_mmsi"))) {
            titleTv.setText("修改MMSI");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_mmsi"));
            inputCar(data.optString("MMSI"));
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            // MMSI input is digits only and capped at nine characters by the length filter. Longer
            // pasted text is cut to nine.
            contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            contentEt.setHint("请输入修改的MMSI(九位码)");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("排放标准");
            titleTv.setText("修改排放标准");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_emission_stand"));
            datas = datasAppDict("EmissionStand", "EmissionStand", "EmissionStand,");
            carModeTv.setText(data.optString("EmissionStand"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject data = datas.optJSONObject(i);
                    TruckTypeBean tyBean = new TruckTypeBean(data.optString("Name"), data.optString("Code"));
                    truckTypeBeanList.add(tyBean);
                    selectList.add(data.optString("Name"));
                    if (this.data.optString("EmissionStand").equals(data.optString("Name"))) {
                        selectOption = i;
                    }
                }
            }
        }
    }

    /**
     * Loads the URL into the image view with Glide, makes the image open the full-screen viewer on
     * click, and keeps the URL in the tag. It also puts the URL at index 0 of photoList, so the
     * viewer shows this one image.
     */
    private void photoShow(String content, ImageView photoImg) {
        com.bumptech.glide.Glide.with(getApplicationContext()).load(content).into(photoImg);
        photoImg.setOnClickListener(this);
        photoImg.setTag(content);

        // photoList is created in onCreate before any branch calls this method. The null check
        // only matters if that order changes.
        if (photoList != null) {
            if (photoList.size() > 0) {
                photoList.set(0, content);
            } else {
                photoList.add(content);
            }
        }
    }

    /**
     * 输入内容
     */
    private void inputContent() {
        // Uses the field content, which holds the raw intent value for the profile text keys. The
        // cursor goes to the end, the keyboard is requested, and the watcher is added last so the
        // prefill does not enable saving.
        if (StringUtils.isNotBlank(content)) {
            contentEt.setText(content);
            contentEt.setSelection(content.length());
        }
        popKeyboard(contentEt);
        contentEt.addTextChangedListener(new TextChange());
    }

    /**
     * 输入内容
     */
    private void inputCar(String content) {
        // Same steps as inputContent, but takes the value read from the JSON record. The parameter
        // shadows the field, so the field content is not changed here.
        if (StringUtils.isNotBlank(content)) {
            contentEt.setText(content);
            contentEt.setSelection(content.length());
        }
        popKeyboard(contentEt);
        contentEt.addTextChangedListener(new TextChange());
    }

    /**
     * Any change to a watched box enables the save button through saveTxt. It stays enabled even
     * if the text is edited back to its original value.
     */
    class TextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // saveTxt acts only once, so calling it on every keystroke costs nothing after the
            // first edit.
            saveTxt();
        }
    }

    /**
     * 弹出键盘
     *
     * @param editText
     */
    private void popKeyboard(final EditText editText) {
        // Opens the soft keyboard for the given box 500 ms later on a java.util.Timer thread. The
        // task cancels its own timer after running once, so each call creates a timer that ends
        // after one use.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        },
                500);
    }

    private void saveTxt() {
        // Enabling is one-way: nothing in this class turns the save view back off. The color -1 is
        // the ARGB int for opaque white.
        if (!saveTv.isClickable()) {
            saveTv.setClickable(true);
            saveTv.setTextColor(-1);
        }
    }

    @OnClick({R.id.back_img, R.id.update_basics_save_tv, R.id.update_basics_photo_img,
            R.id.update_basics_photo_layout, R.id.update_basics_car_number_tv, R.id.update_basics_car_mode_layout})
    @Override
    public void onClick(View v) {
        // The base class handles the click first. The switch below then handles only the ids
        // listed in the OnClick annotation.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.update_basics_save_tv:
                // Save repeats onCreate's key order. Text fields toast and stop when the input is
                // blank. Photo fields start the upload task for their document type, and the
                // others start their update task directly.
                if (StringUtils.isNotBlank(getIntentString("BasicsT_name"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写姓名");
                        return;
                    } else {
                        doTask();
                    }
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_name"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写公司名称");
                        return;
                    } else {
                        doTask();
                    }
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_enterprise_name"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写企业法人");
                        return;
                    } else {
                        doTask();
                    }
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_address"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写公司地址");
                        return;
                    } else {
                        doTask();
                    }
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card"))) {
                    // The photo keys start an upload task that sends photoFile. The save view
                    // becomes clickable for them only through setBitmap, which runs when a new
                    // picture is picked.
                    doTask(2);
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence"))) {
                    doTask(3);
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {
                    doTask(4);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_car_number"))) {
                    // Plate check, in order: the box is not empty, its first character is a Latin
                    // letter, and it holds exactly 6 characters. The prefix in carNumberTv is not
                    // checked here.
                    String carNumberStr = carNumberEt.getText().toString();
                    String reg = "[a-zA-Z]";
                    if (etIsNull(carNumberEt)) {
                        toast("请输入车牌号");
                        return;
                    } else if (!(carNumberStr.substring(0, 1)).matches(reg)) {
                        toast("车牌首位必须为字母");
                        return;
                    } else if (carNumberEt.length() != 6) {
                        toast("请输入车牌号后6位字母或数字");
                        return;
                    } else {
                        if (StringUtils.isNotBlank(carNumberStr)) {
                            //判断String中有没有小写字母，如果有就转成大写字母
                            StringBuffer sb = new StringBuffer();
                            char[] c = carNumberStr.toCharArray();
                            for (int i = 0; i < c.length; i++) {
                                // Characters with codes of 97 or more are upper-cased, which
                                // covers a to z. Digits and capital letters pass through
                                // unchanged, so "a12b34" becomes "A12B34".
                                if (c[i] >= 97) {
                                    sb.append((c[i] + "").toUpperCase());
                                } else {
                                    sb.append(c[i]);
                                }
                            }
                            // The upper-cased text is written back before doTask(5), which reads
                            // the box again for the request. The resulting text change only calls
                            // saveTxt again.
                            carNumberEt.setText(sb.toString());
                        }
                        doTask(5);
                    }
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel"))) {
                    doTask(6);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel_reverse"))) {
                    doTask(13);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car"))) {
                    doTask(7);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_type"))) {
                    String car = carModeTv.getText().toString();
                    // Blocks saving while the label is empty or still shows the "选择车型" prompt
                    // text.
                    if (car.equals("选择车型") || StringUtils.isEmpty(car)) {
                        toast("请选择车型");
                        return;
                    } else {
                        doTask(5);
                    }
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
                    // No return is needed here because the break after the chain follows right
                    // away.
                    if (StringUtils.isBlank(tvTxt(carModeTv))) {
                        toast("请选择车长");
                    } else {
                        doTask(5);
                    }
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_weight"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写载重");
                        return;
                    } else {
                        doTask(5);
                    }

                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_driver"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写随车司机");
                        return;
                    } else {
                        doTask(8);
                    }
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_tel"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写手机号");
                        return;
                    } else {
                        // Accepts 11 characters, or 14 characters starting with "+86" (the prefix
                        // plus 11 digits). Anything else shows a format toast and nothing is sent.
                        if (contentEt.getText().length() == 11 || (contentEt.getText().toString().startsWith("+86") && contentEt.getText().length() == 14)) {
                            doTask(8);
                        } else {
                            toast("请输入正确格式的手机号码");
                        }
                    }
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"))) {
                    doTask(9);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit_number"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写道路运输许可证号");
                        return;
                    } else {
                        doTask(5);
                    }
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
                    if (StringUtils.isBlank(tvTxt(carModeTv))) {
                        toast("请选择车轴");
                    } else {
                        doTask(5);
                    }
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_number"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写船号");
                        return;
                    } else {
                        doTask(12);
                    }
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_loaction"))) {
                    // The cockpit position needs no check, because the radio group always has one
                    // button checked from onCreate.
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate"))) {
                    doTask(10);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))) {
                    doTask(11);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_regnumber"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_inspection_nubmer"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_long"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_width"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_ton"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_mmsi"))) {
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand"))) {
                    doTask(5);
                }
                break;
            case R.id.update_basics_car_number_tv:
                // Hides the keyboard before the plate prefix popup opens, so it does not cover the
                // popup.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The popup receives the current prefix and reports the chosen one back through
                // refreshInput, which this class implements.
                CarTypePopWindow pw = new CarTypePopWindow(this, this, tvTxt(carNumberTv));
                View rootView = findViewById(R.id.root_view);
                pw.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.update_basics_photo_layout:
                // v is the clicked photo layout, so its window token is used to close the keyboard
                // before the photo picker opens.
                if (v != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Each photo key passes its own pick code to pickPhoto. The chosen image returns
                // through setBitmap and setImageFile, which set the preview and photoFile for the
                // later upload.
                if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card"))) {
                    uploadImg(0);
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence"))) {
                    uploadImg(1);
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {
                    uploadImg(6);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel"))) {
                    uploadImg(2);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car"))) {
                    uploadImg(3);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"))) {
                    uploadImg(7);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate"))) {
                    uploadImg(9);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))) {
                    uploadImg(10);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel_reverse"))) {
                    uploadImg(14);
                }
                break;
            case R.id.update_basics_photo_img:
                // Opens the full-screen viewer on photoList. That list holds either the server URL
                // from photoShow or the local path from setImageFile, always at position 0.
                PictureConfig config = new PictureConfig.Builder()
                        .setListData(photoList)//图片地址集合
                        .setPosition(0)//图片位置
                        .setDownloadPath("pictureviewer")//图片下载保存地址
                        .setIsShowNumber(true)//是否显示数字下标
                        .needDownload(false)//是否需要图片下载功能
                        .setPlacrHolder(R.drawable.img2)//占位图资源文件
                        .build();
                ImagePagerActivity.startActivity(this, config);
                break;
            case R.id.update_basics_car_mode_layout:
                View view1 = getWindow().peekDecorView();
                if (view1 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                // The construction time key opens a year-month-day date dialog with a 30-year
                // limit. The chosen date is written as yyyy-MM-dd into carModeTv, which doTask(12)
                // sends as ConstructionTime.
                if (StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))) {
                    DatePickDialog dialog = new DatePickDialog(this);
                    dialog.setYearLimt(30);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            carModeTv.setText(sdf.format(date));
                            saveTxt();
                        }
                    });
                    dialog.show();
                } else {
                    // The picker title follows the active key. Any other key that reaches this
                    // branch gets the truck type title.
                    final String title;
                    if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode"))) {
                        title = "修改船型";
                    } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment"))) {
                        title = "修改封舱设备";
                    } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes"))) {
                        title = "修改常跑航线";
                    } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand"))) {
                        title = "修改排放标准";
                    } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
                        title = "修改车轴";
                    } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
                        title = "修改车长";
                    } else {
                        title = "修改车型";
                    }
                    OptionsPickerView optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // options1 indexes both selectList and truckTypeBeanList, which are
                            // filled in the same loop in onCreate. Storing it in selectOption
                            // preselects the same row if the picker is reopened.
                            selectOption = options1;
                            TruckTypeBean truckTypeBean = null;
                            truckTypeBean = truckTypeBeanList.get(options1);
                            // Both branches set the label. Only when the user type is not 4 is the
                            // tag also replaced with the chosen code, so for type 4 the tag keeps
                            // its value from onCreate.
                            if (App.getUserType() == 4) {
                                carModeTv.setText(truckTypeBean.getName());
                            } else {
                                carModeTv.setText(truckTypeBean.getName());
                                carModeTv.setTag(truckTypeBean.getCode());
                            }
                            saveTxt();
                        }
                    }).setTitleText(title).setContentTextSize(18).setDividerColor(0xFFCCCCCC).setSubmitColor(0xFF1EB4B4).setCancelColor(0xFF1EB4B4).isRestoreItem(true).setLineSpacingMultiplier(2.00f).setSelectOptions(selectOption).build();
                    // The picker shows the names collected in onCreate for the active key. If the
                    // dictionary was missing, the list is empty.
                    optionsPickerView.setPicker(selectList);//添加数据源
                    optionsPickerView.show();
                }
                break;
        }
    }

    /**
     * Called by CarTypePopWindow with the chosen plate prefix. Changing the prefix alone counts as
     * an edit and enables saving.
     */
    @Override//车牌号输入解决方案
    public void refreshInput(String input) {
        carNumberTv.setText(input);
        saveTxt();
    }

    private void uploadImg(int pick) {
        // Opens the base class photo picker anchored on the root view. The pick code tells it
        // which document is being captured.
        pickPhoto(R.id.root_view, pick);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // A new picture enables saving directly, because photo fields have no text watcher. The
        // preview is replaced by the chosen bitmap.
        super.setBitmap(bitmap);
        saveTv.setClickable(true);
        saveTv.setTextColor(-1);
        photoImg.setImageBitmap(bitmap);
    }

    @Override
    public void setImageFile(File imageFile) {
        super.setImageFile(imageFile);
        // Stores the file that the upload tasks send, and points the tag and the viewer list at
        // its local path, so tapping the preview shows the new image before it is uploaded.
        photoFile = imageFile;
        photoImg.setTag(imageFile.getAbsolutePath());
        if (!photoFlag) {
            photoFlag = true;
        }
        if (photoList != null) {
            if (photoList.size() > 0) {
                photoList.set(0, imageFile.getAbsolutePath());
            } else {
                photoList.add(imageFile.getAbsolutePath());
            }
        }
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        if (0 == taskId) {
            if (StringUtils.isNotBlank(getIntentString("BasicsT_name"))) {

            } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_name"))) {

            } else if (StringUtils.isNotBlank(getIntentString("BasicsT_enterprise_name"))) {

            } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_address"))) {

            } else if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card"))) {

            } else if (StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence"))) {

            } else if (StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {

            }
        } else {
            // Task ids used by this screen: 1 reloads the full user info; 2, 3, 4, 6, 7, 9, 10, 11
            // and 13 upload photoFile under a document type string; 5 updates a truck; 8 changes
            // the driver; 12 updates a ship.
            if (1 == taskId) {
                return HttpService.getFullInfo();
            } else if (2 == taskId) {
                return HttpService.uploadImg("idcard", photoFile);
            } else if (3 == taskId) {
                return HttpService.uploadImg("drivecard", photoFile);
            } else if (4 == taskId) {
                return HttpService.uploadImg("yycard", photoFile);
            } else if (5 == taskId) {
                if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_car_number"))) {
                    // updateTruck takes fourteen positional arguments. Each key fills one slot and
                    // leaves the rest "" or "0", with the truck ID always eighth. In order: plate,
                    // type code, emission standard, length, load, registration photo, front photo,
                    // ID, driver, mobile, axle, permit number, permit photo, reverse-page photo.
                    return HttpService.updateTruck(String.format("%s%s", tvTxt(carNumberTv), etTxt(carNumberEt)), "", "", "0", "0", "", "", data.optString("ID"), "", "", "0", "", "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel"))) {
                    return HttpService.updateTruck("", "", "", "0", "0", photoUrl, "", data.optString("ID"), "", "", "0", "", "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel_reverse"))) {
                    return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), "", "", "0", "", "", photoUrl);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car"))) {
                    return HttpService.updateTruck("", "", "", "0", "0", "", photoUrl, data.optString("ID"), "", "", "0", "", "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_type"))) {
                    // Sends the tag, which holds the dictionary code set in onCreate or by the
                    // picker, rather than the displayed name.
                    return HttpService.updateTruck("", carModeTv.getTag().toString(), "", "0", "0", "", "", data.optString("ID"), "", "", "0", "", "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
                    return HttpService.updateTruck("", "", "", tvTxt(carModeTv), "0", "", "", data.optString("ID"), "", "", "0", "", "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_weight"))) {
                    return HttpService.updateTruck("", "", "", "0", etTxt(contentEt), "", "", data.optString("ID"), "", "", "0", "", "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_driver"))) {
                    return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), etTxt(contentEt), "", "0", "", "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_tel"))) {
                    return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), "", etTxt(contentEt), "0", "", "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"))) {
                    return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), "", "", "0", "", photoUrl, "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit_number"))) {
                    return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), "", "", "0", etTxt(contentEt), "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
                    return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), "", "", carModeTv.getTag().toString(), "", "", "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand"))) {
                    return HttpService.updateTruck("", "", tvTxt(carModeTv), "0", "0", "", "", data.optString("ID"), "", "", "0", "", "", "");
                }
            } else if (6 == taskId) {
                return HttpService.uploadImg("carcard", photoFile);
            } else if (7 == taskId) {
                return HttpService.uploadImg("carpic", photoFile);
            } else if (8 == taskId) {
                // changeDriver takes the truck ID, a driver name and a mobile number. Only the
                // edited one is filled, and the other is passed as "".
                if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_driver"))) {
                    return HttpService.changeDriver(data.optString("ID"), etTxt(contentEt), "");
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_tel"))) {
                    return HttpService.changeDriver(data.optString("ID"), "", etTxt(contentEt));
                }
            } else if (9 == taskId) {
                return HttpService.uploadImg("yscard", photoFile);
            } else if (10 == taskId) {
                return HttpService.uploadImg("shippic", photoFile);
            } else if (11 == taskId) {
                return HttpService.uploadImg("shippic", photoFile);
            } else if (12 == taskId) {
                // updateShip is sent the whole record. Each field is copied from data except the
                // one being edited. A key missing from the record goes out as "" (optString) or 0
                // (optInt), so data must hold every field.
                if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_number"))) {
                    return HttpService.updateShip(data.optString("ShipID"), etTxt(contentEt), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_loaction"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), shipLocation, data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            tvTxt(carModeTv), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate"))) {
                    // For ship photos, the newly uploaded photoUrl replaces the TaxiLicensePic or
                    // ShipPhotosPic slot, and every other slot keeps its record value.
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), photoUrl,
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            photoUrl, data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_regnumber"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), etTxt(contentEt), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_inspection_nubmer"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), etTxt(contentEt),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_long"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            etTxt(contentEt), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_width"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), etTxt(contentEt), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_ton"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), etTxt(contentEt),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), tvTxt(carModeTv),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            tvTxt(carModeTv), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), tvTxt(carModeTv), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), data.optString("MMSI"));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_mmsi"))) {
                    return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"),
                            data.optString("ShipType"), data.optString("Regnumber"), data.optString("InspectionNubmer"),
                            data.optString("Length"), data.optString("Width"), data.optInt("CockpitPosition"), data.optString("Equipment"),
                            data.optString("Route"), data.optString("ConstructionTime"), data.optString("TaxiLicensePic"),
                            data.optString("ShipPhotosPic"), etTxt(contentEt));
                }
            } else if (13 == taskId) {
                return HttpService.uploadImg("xszfmcard", photoFile);
            }
        }
        // Ids not handled above, and any branch whose key did not match, fall through to the base
        // class with the original parameters.
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        super.taskDone(taskId, result);
        // A null result is treated as a network failure: a generic error toast is shown and
        // nothing is chained or returned.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        } else {
            if (result.isSuccess()) {
                // Task 0 follows a profile upload or save. For profile photos it only reloads the
                // user info with task 1. For text fields it returns the typed text right away and
                // then reloads.
                if (0 == taskId) {
                    if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card")) || StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence")) || StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {
                        executeWeb(1, null);
                    } else {
                        back("UpdateBasics_content", etTxt(contentEt));
                        executeWeb(1, null);

                    }
                } else if (1 == taskId) {
                    // The reloaded user info is stored through App.setUserInfo. For profile photos
                    // the image address built from photoUrl is returned to the caller, and the
                    // temporary local file is deleted.
                    JSONObject userInfo = AppUtil.toJsonObject((String) result.payload);
                    App.setUserInfo(userInfo.toString());
                    if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card")) || StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence")) || StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {
                        if ("http://api.example/app/".equals("http://api.example/app/")) {
                            back("UpdateBasics_content", "http://image.example/" + photoUrl);
                        } else {
                            back("UpdateBasics_content", "http://192.168.1.139:6666/Upload/" + photoUrl);
                        }
                    }
                    if (photoFile != null && photoFile.exists()) {
                        photoFile.delete();
                    }
                } else if (2 == taskId || 3 == taskId || 4 == taskId || 6 == taskId || 7 == taskId || 9 == taskId || 10 == taskId || 11 == taskId || 13 == taskId) {
                    // The upload payload is cut at index 28 to get the stored path. For example, a
                    // 40-character payload leaves its last 12 characters in photoUrl.
                    photoUrl = result.payload.toString().substring(28);
                    // Chains each upload into its save step: truck documents (6, 7, 9, 13) go to
                    // task 5, ship images (10, 11) to task 12, and profile documents (2, 3, 4) to
                    // task 0.
                    if (6 == taskId || 7 == taskId || 9 == taskId || 13 == taskId) {
                        doTask(5);
                    } else if (10 == taskId || 11 == taskId) {
                        doTask(12);
                    } else {
                        doTask(0);
                    }
                } else if (5 == taskId) {
                    // After a truck update the caller gets a value in the same form it displays:
                    // the joined plate, an image address, "name-code" for type and axle, the label
                    // for emission standard and length, or the edited text.
                    if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_car_number"))) {
                        back("UpdateBasics_content", String.format("%s%s", tvTxt(carNumberTv), etTxt(carNumberEt)));
                    } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel")) || StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car")) || StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit")) || StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel_reverse"))) {
                        if ("http://api.example/app/".equals("http://api.example/app/")) {
                            back("UpdateBasics_content", "http://image.example/" + photoUrl);
                        } else {
                            back("UpdateBasics_content", "http://192.168.1.139:6666/Upload/" + photoUrl);
                        }
                        if (photoFile != null && photoFile.exists()) {
                            photoFile.delete();
                        }
                    } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_type")) || StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
                        // Returns the display name and the code joined by a hyphen. For example,
                        // label "N" with tag "C" returns "N-C".
                        back("UpdateBasics_content", String.format("%s-%s", carModeTv.getText().toString(), carModeTv.getTag().toString()));
                    } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand")) || StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
                        back("UpdateBasics_content", tvTxt(carModeTv));
                    } else {
                        back("UpdateBasics_content", etTxt(contentEt));
                    }
                } else if (8 == taskId) {
                    back("UpdateBasics_content", etTxt(contentEt));
                } else if (12 == taskId) {
                    // After a ship update, photo keys return the image address and delete the
                    // local file. Picker and date keys return the label, the cockpit key returns
                    // "0" or "1", and the rest return the typed text.
                    if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate")) || StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))) {
                        if ("http://api.example/app/".equals("http://api.example/app/")) {
                            back("UpdateBasics_content", "http://image.example/" + photoUrl);
                        } else {
                            back("UpdateBasics_content", "http://192.168.1.139:6666/Upload/" + photoUrl);
                        }
                        if (photoFile != null && photoFile.exists()) {
                            photoFile.delete();
                        }
                    } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode")) || StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment")) || StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes")) || StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))) {
                        back("UpdateBasics_content", tvTxt(carModeTv));
                    } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_loaction"))) {
                        back("UpdateBasics_content", String.valueOf(shipLocation));
                    } else {
                        back("UpdateBasics_content", etTxt(contentEt));
                    }
                }
            } else {
                // Upload failures show a message naming the document. Any other failed task shows
                // the server's returnMsg, and no chained task is started.
                if (2 == taskId) {
                    toast("身份证上传失败,请重新提交");
                } else if (3 == taskId) {
                    toast("驾驶证上传失败,请重新提交");
                } else if (4 == taskId) {
                    toast("营业执照上传失败,请重新提交");
                } else if (6 == taskId) {
                    toast("行驶证上传失败,请重新提交");
                } else if (7 == taskId) {
                    toast("车头照上传失败,请重新提交");
                } else if (9 == taskId) {
                    toast("道路运营许可证上传失败,请重新提交");
                } else if (10 == taskId) {
                    toast("船舶营运证上传失败,请重新提交");
                } else if (11 == taskId) {
                    toast("船只照片上传失败,请重新提交");
                } else if (13 == taskId) {
                    toast("行驶证反面年检页上传失败,请重新提交");
                } else {
                    toast(result.returnMsg);
                }

            }
        }
    }
}
