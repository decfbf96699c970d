/*
 * Lets a driver add a new vehicle or view and edit an existing one, collecting the plate, type,
 * emission standard, axle count, length, load, road transport permit number and up to four photos,
 * then sending them through HttpService. onCreate decides the mode from the "editData" intent
 * extra: with no ID the form starts empty, otherwise AuditStatus picks a read-only view or an
 * editable one. Photo picking goes through uploadImg into setBitmap and setImageFile, which store
 * the local file and put its path in the ImageView tag so the save checks see it. Saving runs
 * numbered tasks whose results reach taskDone, which stores each uploaded image URL and starts the
 * next task until the final add (0) or update (2) request. The change flags, image files and URLs
 * are fields shared by these steps, so the order of tasks decides which URL each request sends.
 */
package com.wt.here.t.siji;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.android.widgets.MyButton;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.Linkman;
import com.wt.here.mode.TruckTypeBean;
import com.wt.here.optionspopupwindow.CarTypePopWindow;
import com.wt.here.t.BasePhotoT;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.rn.CommModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CarTypePopWindow.InputCallBackListener so the pop window opened from the province
 * text can hand its choice back through refreshInput.
 */
public class SiJiCarAddT extends BasePhotoT implements CarTypePopWindow.InputCallBackListener {

    private final String TAG = "添加车辆页面";

    @ViewInject(R.id.root_view)
    private View rootView;
    @ViewInject(R.id.back_img)
    private ImageView backImg;

    @ViewInject(R.id.siji_save_skip_txt)
    private TextView saveSkipTxt;

    @ViewInject(R.id.siji_car_number_txt)
    private TextView carNumberTxt;// 车牌省份简称

    @ViewInject(R.id.siji_car_number_et)
    private ClearEditText carNumberEt;// 车牌号码

    @ViewInject(R.id.siji_car_mode_txt)
    private TextView carModeTxt;// 车型

    @ViewInject(R.id.siji_emission_stand_txt)
    private TextView emissionStandTxt;// 排放标准

    @ViewInject(R.id.siji_axle_number_txt)
    private TextView axleNumberTxt;// 车轴

    @ViewInject(R.id.siji_truck_length_txt)
    private TextView truckLengthTxt;//车长
    @ViewInject(R.id.siji_ton_et)
    private ClearEditText tonEt;// 车辆承重

    @ViewInject(R.id.siji_road_transport_permit_number_et)
    private ClearEditText roadTransportPermitNumberEt;// 道路运输证号码

    @ViewInject(R.id.siji_travel_img)
    private ImageView travelImg;//行驶证
    @ViewInject(R.id.siji_travel_reverse_img)
    private ImageView travelReverseImg;//行驶证反面年检页

    @ViewInject(R.id.siji_car_img)
    private ImageView carImg;//车头照

    @ViewInject(R.id.siji_road_transport_permit_img)
    private ImageView roadTransportPermitImg;//道路运输证照片

    @ViewInject(R.id.siji_car_save_btn)
    private MyButton carSaveBtn;
    @ViewInject(R.id.siji_car_edit_btn)
    private MyButton carEditBtn;

    /**
     * Which photo slot the last pick was for: 2 is the driving licence, 3 the truck-front photo,
     * 14 the licence reverse page and 7 the road transport permit. These numbers are separate from
     * the task flags, where 7 uploads the driving licence and 9 the permit.
     */
    private int uploadImgFlag;

    private File tracleReverseFile;
    private String tracleReverseUrl;

    private File carImageFile = null;
    /**
     * Set by setImageFile only when AuditStatus (tag) is 2 or 3, so for a new vehicle or status 0
     * they stay false. Both the edit button and taskDone read them to choose the upload chain.
     */
    private boolean tracleFlag = false, tracleReverseFlag = false, carFlag = false, roadTransportPermitFlag = false;

    /**
     * Path or URL lists handed to the full-screen viewer; each holds at most one entry because
     * setImageFile replaces index 0 instead of appending once the list is non-empty.
     */
    private ArrayList<String> carPicList, vehicleLicenceList, roadTransportPermitList,vehicleReverseLicenceList;

    private Linkman linkman;
    /**
     * The vehicle being edited, parsed from the "editData" extra; its ID being non-empty is what
     * switches the page from add to edit.
     */
    private JSONObject editData;
    /**
     * TruckType dictionary rows with Code and Name; it turns a stored type code into its display
     * name and fills the vehicle-type picker.
     */
    private JSONArray datas;
    /**
     * "back" names the calling screen ("addback", "MyCarT" or anything else) and controls the back
     * button, the skip text and where a successful add navigates to.
     */
    private String id, back;
    private String successId;
    /**
     * AuditStatus of the vehicle being edited; it stays 0 when adding, which is why the change
     * flags are never set on the add path.
     */
    private int tag;

    /**
     * Last picked index of each picker, passed to setSelectOptions so reopening a picker starts on
     * the previous choice.
     */
    private int truckTypeSelectOption = 0;//车型
    private int emissionStandSelectOption = 0;//排放标准
    private int axleNumberSelectOption = 0;//车轴
    private int truckLengthSelectOption = 0;//车长


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siji_car_add);
        // The other three dictionaries are loaded here too; if one comes back empty, its picker
        // click fetches it from the server instead (tasks 11 to 13).
        datas = datas4AppDict("TruckType");
        emissionStandData = datasAppDict("EmissionStand", "EmissionStand", "EmissionStand,");//排放标准
        truckLengthData = datasAppDict("TruckLength", "TruckLength", "TruckLength,");//车长
        axleNumberData = datasAppDict("AxleNumber", "AxleNumber", "AxleNumber,");//车轴

        // editData is read before the mode is chosen because its ID decides between editing and
        // adding.
        editData = AppUtil.toJsonObject(getIntentString("editData"));
        id = editData.optString("ID");
        back = getIntentString("back");
        initPhotoList();
        // The watcher is attached before editCard fills the plate field, so the prefilled number
        // is also checked and uppercased.
        carNumberEt.addTextChangedListener(new CarNumberTextWatcher());
        // AuditStatus 1 gives the read-only view; 0, 2, 3 and any other value give the editable
        // form, and an unknown value also shows a toast about a backend problem.
        if (StringUtils.isNotEmpty(id)) {// 更新
            tag = editData.optInt("AuditStatus");
            if (tag == 0) {
                editCard();
            } else if (1 == tag) {
                finishCard();
            } else if (2 == tag) {
                editCard();
            } else if (3 == tag) {
                editCard();
            } else {
                editCard();
                toast("后台出问题了请联系相关人员");
            }
        } else {
            // Add mode: only the save button is shown and the edit/delete row is hidden.
            carSaveBtn.setVisibility(View.VISIBLE);
            hideViewId(R.id.siji_car_editAndDel_layout, true);
            //跳过
            if ("addback".equals(back)) {
                showViewById(R.id.back_img);
            } else if ("MyCarT".equals(back)) {
                showViewById(R.id.back_img);
            } else {
                // When the caller is neither "addback" nor "MyCarT", the skip text is also shown
                // so the user can go to the main tabs without adding a vehicle.
                showViewById(R.id.back_img);
                showViewById(R.id.siji_save_skip_txt);
            }
        }


    }

    /**
     * Each list starts empty so finishCard, editCard and setImageFile can add to it without null
     * checks.
     */
    private void initPhotoList(){
        carPicList = new ArrayList<>();
        vehicleLicenceList = new ArrayList<>();
        roadTransportPermitList = new ArrayList<>();
        vehicleReverseLicenceList = new ArrayList<>();
    }

    /**
     * 只读展示车辆信息
     */
    private void finishCard() {
        // Read-only mode: the photo rows and the province text stop responding to clicks, and each
        // editable field is swapped for a text view holding the stored value.
        findViewById(R.id.siji_travel_layout).setClickable(false);
        findViewById(R.id.siji_car_layout).setClickable(false);
        hideViewId(R.id.siji_travel_txt, true);
        showViewById(R.id.siji_travel_img);
        hideViewId(R.id.siji_car_txt, true);
        showViewById(R.id.siji_car_img);
        addTextViewByIdAndStr(R.id.siji_car_title_txt, "修改车辆信息");
        hideViewId(R.id.siji_save_skip_txt, true);
        showViewById(R.id.back_img);
        findViewById(R.id.siji_car_number_txt).setClickable(false);
        hideViewId(R.id.siji_car_number_et, true);
        showViewById(R.id.siji_car_number_txt1);
        // Splits the stored plate into its first character (province text) and the rest (number
        // field); for "X12345" the views get "X" and "12345". TruckNumber must have at least one
        // character, since substring(0, 1) throws on an empty string.
        addTextViewByIdAndStr(R.id.siji_car_number_txt, editData.optString("TruckNumber").substring(0, 1));
        addEditTextByStr(R.id.siji_car_number_txt1, editData.optString("TruckNumber").substring(1));
        findViewById(R.id.siji_car_mode_layout).setClickable(false);
        String truckTypeDesc = "";
        // Linear search for the row whose Code matches the stored TruckType; with no match, or no
        // dictionary, the label stays empty.
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject each = datas.optJSONObject(i);
            if (editData.optString("TruckType").equals(each.optString("Code"))) {
                truckTypeDesc = each.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_car_mode_txt, truckTypeDesc);
        hideViewId(R.id.siji_ton_et, true);
        showViewById(R.id.siji_ton_txt);
        addEditTextByStr(R.id.siji_ton_txt, editData.optString("Ton"));
        hideViewId(R.id.siji_road_transport_permit_number_et, true);
        showViewById(R.id.siji_road_transport_permit_number_txt);
        addEditTextByStr(R.id.siji_road_transport_permit_number_txt, editData.optString("TransportPermitNum"));
        Glide.with(this).load(editData.optString("CarPicUrl")).into(carImg);
        Glide.with(this).load(editData.optString("VehicleLicenceUrl")).into(travelImg);
        Glide.with(this).load(editData.optString("TransportPermitUrl")).into(roadTransportPermitImg);

        // The images stay clickable even in read-only mode so onClick can open them in the viewer.
        carImg.setOnClickListener(this);
        travelImg.setOnClickListener(this);
        roadTransportPermitImg.setOnClickListener(this);
        // Each stored URL, when present, becomes both the ImageView tag and the viewer list entry
        // with its first 28 characters removed; for a 40-character URL the last 12 are kept.
        if (editData.optString("CarPicUrl").length() > 0) {
            String carUrl = editData.optString("CarPicUrl").substring(28);
            carImg.setTag(carUrl);
            carPicList.add(carUrl);
        }
        if (editData.optString("VehicleLicenceUrl").length() > 0) {
            String vehicleLicenceUrl = editData.optString("VehicleLicenceUrl").substring(28);
            travelImg.setTag(vehicleLicenceUrl);
            vehicleLicenceList.add(vehicleLicenceUrl);
        }
        if (editData.optString("TransportPermitUrl").length() > 0) {
            String roadTransportPermitUrl = editData.optString("TransportPermitUrl").substring(28);
            roadTransportPermitImg.setTag(roadTransportPermitUrl);
            roadTransportPermitList.add(roadTransportPermitUrl);
        }
    }

    /**
     * 编辑
     */
    private void editCard() {
        // With AuditStatus 0 the placeholder texts for the licence and truck photos stay visible;
        // for other statuses the stored images are shown in their place.
        if (tag != 0) {
            hideViewId(R.id.siji_travel_txt, true);
            showViewById(R.id.siji_travel_img);
            hideViewId(R.id.siji_car_txt, true);
            showViewById(R.id.siji_car_img);
        }
        addTextViewByIdAndStr(R.id.siji_car_title_txt, "修改车辆信息");
        hideViewId(R.id.siji_save_skip_txt, true);
        // The back image is shown and the skip text and save button hidden, so only the edit
        // button can submit.
        backImg.setVisibility(View.VISIBLE);
        saveSkipTxt.setVisibility(View.GONE);
        carSaveBtn.setVisibility(View.GONE);
        showViewById(R.id.siji_car_editAndDel_layout);


        // Same split as finishCard, but the number goes into the editable plate field; the watcher
        // then uppercases it.
        addTextViewByIdAndStr(R.id.siji_car_number_txt, editData.optString("TruckNumber").substring(0, 1));
        addEditTextByStr(R.id.siji_car_number_et, editData.optString("TruckNumber").substring(1));

        addEditTextByStr(R.id.siji_ton_et, editData.optString("Ton"));
        addEditTextByStr(R.id.siji_road_transport_permit_number_et, editData.optString("TransportPermitNum"));
        String truckTypeDesc = "";
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject each = datas.optJSONObject(i);
            if (editData.optString("TruckType").equals(each.optString("Code"))) {
                truckTypeDesc = each.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_car_mode_txt, truckTypeDesc);
        // The tag holds the type code, which doTask sends; the label only holds the name.
        carModeTxt.setTag(editData.optString("TruckType"));

        Glide.with(this).load(editData.optString("CarPicUrl")).into(carImg);
        Glide.with(this).load(editData.optString("VehicleLicenceUrl")).into(travelImg);

        carImg.setOnClickListener(this);
        travelImg.setOnClickListener(this);
        roadTransportPermitImg.setOnClickListener(this);
        // Here the truck and licence tags keep the full stored URL, so an unchanged photo's tag is
        // sent as is by task 2. The permit URL still loses its first 28 characters.
        if (editData.optString("CarPicUrl").length() > 0) {
            String carUrl = editData.optString("CarPicUrl");
            carImg.setTag(carUrl);
            carPicList.add(carUrl);
        }
        if (editData.optString("VehicleLicenceUrl").length() > 0) {
            String vehicleLicenceUrl = editData.optString("VehicleLicenceUrl");
            travelImg.setTag(vehicleLicenceUrl);
            vehicleLicenceList.add(vehicleLicenceUrl);
        }
        if (editData.optString("TransportPermitUrl").length() > 0) {
            String roadTransportPermitUrl = editData.optString("TransportPermitUrl").substring(28);
            roadTransportPermitImg.setTag(roadTransportPermitUrl);
            roadTransportPermitList.add(roadTransportPermitUrl);
        }
    }

    @OnClick({R.id.back_img, R.id.siji_save_skip_txt, R.id.siji_travel_layout, R.id.siji_travel_reverse_layout,R.id.siji_car_layout, R.id.siji_car_mode_layout,
            R.id.siji_road_transport_permit_layout, R.id.siji_car_edit_btn, R.id.siji_car_save_btn, R.id.siji_car_img, R.id.siji_travel_img,
            R.id.siji_travel_reverse_img,R.id.siji_road_transport_permit_img,R.id.siji_truck_length_layout,R.id.siji_axle_number_layout,R.id.siji_emission_stand_layout,R.id.siji_car_number_txt})
    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below adds this screen's own
        // handling.
        super.onClick(v);
        InputMethodManager inputmanger;
        View rootView;
        int id = v.getId();
        switch (id) {
            case R.id.back_img:
                // Callers "addback" and "MyCarT" just go back; otherwise the user info is
                // refreshed (task 6) and the main tab screen is opened.
                if ("addback".equals(back) || "MyCarT".equals(back)) {
                    goBack();
                } else {
                    executeWeb(6, null);
                    open(TabMainActivity.class, true);
                }
                break;
            case R.id.siji_save_skip_txt:
                open(TabMainActivity.class, true);
                break;
            case R.id.siji_car_save_btn:// 保存
                // Add-mode save: checks each required field in turn and stops at the first one
                // that fails, with a toast naming it.
                String carNumberStrAdd = carNumberEt.getText().toString();
                String regAdd = "[a-zA-Z]";
                if (etIsNull(carNumberEt)) {
                    toast("请输入车牌号");
                    return;
                }
                // Only the six characters after the province are typed here, so the first must be
                // a letter and the length exactly 6; "a12345" passes, "123456" fails on the first
                // rule and "A1234" on the second. An empty field is caught by etIsNull before
                // substring could throw.
                if (!carNumberStrAdd.substring(0, 1).matches(regAdd)) {
                    toast("车牌首位必须为字母");
                    return ;
                }else if (carNumberEt.length()!= 6) {
                    toast("请输入车牌号后6位字母或数字");
                    return ;
                }
                if (StringUtils.isNotBlank(carNumberStrAdd)) {
                    // Uppercases every character at or above 'a'; digits and uppercase letters are
                    // below 'a' and stay as they are, so "ab12cd" becomes "AB12CD".
                    StringBuffer sb = new StringBuffer();
                    char[] c=carNumberStrAdd.toCharArray();
                    for(int i=0;i<c.length;i++)
                    {
                        if(c[i]>= 'a')
                        {
                            sb.append((""+c[i]).toUpperCase());
                        }else{
                            sb.append(c[i]);
                        }
                    }
                    carNumberEt.setText(sb.toString());
                }
                String car1 = carModeTxt.getText().toString();
                // Each picker label still showing its placeholder, or empty, counts as not chosen.
                if ("选择车型".equals(car1) || StringUtils.isEmpty(car1)) {
                    toast("请选择车型");
                    return;
                }
                String emissionStandAdd = emissionStandTxt.getText().toString();
                if (emissionStandAdd.equals("选择排放标准") || StringUtils.isEmpty(emissionStandAdd)) {
                    toast("请选择排放标准");
                    return;
                }
                String axleNumber = axleNumberTxt.getText().toString();
                if (axleNumber.equals("选择车轴") || StringUtils.isEmpty(axleNumber)) {
                    toast("请选择车轴");
                    return;
                }
                String truckLength = truckLengthTxt.getText().toString();
                if (truckLength.equals("选择车长") || StringUtils.isEmpty(truckLength)) {
                    toast("请选择车长");
                    return;
                }
                if (etIsNull(tonEt)) {
                    toast("请输入车辆承重");
                    return;
                }

                if (etIsNull(roadTransportPermitNumberEt)) {
                    toast("请输入道路运输许可证号");
                    return;
                }
                // The add path requires all four photos, including the road transport permit,
                // whose tag is set by setImageFile or editCard.
                if (StringUtils.isBlank((String) roadTransportPermitImg.getTag())) {
                    toast("请上传道路运输许可证");
                    return;
                }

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
                hideKb();
                // Starts the add chain with the driving-licence upload. With every change flag
                // false, taskDone continues 7 → 14 → 8 → 9 → 0, uploading the reverse page, truck
                // photo and permit before the add request.
                doTask(7);
                break;
            case R.id.siji_car_edit_btn:// 编辑
                // Edit-mode submit: the same plate checks and upper-casing as the add path, then
                // the required fields. The permit number and permit photo are not required here.
                String carNumberStr = carNumberEt.getText().toString();
                String reg = "[a-zA-Z]";
                if (etIsNull(carNumberEt)) {
                    toast("请输入车牌号");
                    return;
                }
                if (!carNumberStr.substring(0, 1).matches(reg)) {
                    toast("车牌首位必须为字母");
                    return ;
                }else if (carNumberEt.length()!= 6) {
                    toast("请输入车牌号后6位字母或数字");
                    return ;
                }
                if (StringUtils.isNotBlank(carNumberStr)) {
                    StringBuffer sb = new StringBuffer();
                    char[] c=carNumberStr.toCharArray();
                    for(int i=0;i<c.length;i++)
                    {
                        if(c[i]>= 'a')
                        {
                            sb.append((""+c[i]).toUpperCase());
                        }else{
                            sb.append(c[i]);
                        }
                    }
                    carNumberEt.setText(sb.toString());
                }
                String car = carModeTxt.getText().toString();
                if ("选择车型".equals(car) || StringUtils.isEmpty(car)) {
                    toast("请选择车型");
                    return;
                }
                String emissionStand = emissionStandTxt.getText().toString();
                if (emissionStand.equals("选择排放标准") || StringUtils.isEmpty(emissionStand)) {
                    toast("请选择排放标准");
                    return;
                }
                String truckLengthStr = truckLengthTxt.getText().toString();
                if (truckLengthStr.equals("选择车长") || StringUtils.isEmpty(truckLengthStr)) {
                    toast("请选择车长");
                    return;
                }
                String axleNumberStr = axleNumberTxt.getText().toString();
                if (axleNumberStr.equals("选择车轴") || StringUtils.isEmpty(axleNumberStr)) {
                    toast("请选择车轴");
                    return;
                }
                if (etIsNull(tonEt)) {
                    toast("请输入准牵引总质量");
                    return;
                }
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
                hideKb();
                // Chooses the chain from the change flags. Neither changed: update (2) at once
                // with the tag URLs. Licence only: 7 → 2. Truck photo only: 8 → 2. Both: 7 → 14 →
                // 8 → 2. Each chain finishes in the update request.
                if (!tracleFlag && !carFlag) {// 两个图片都没有变
                    doTask(2);
                } else if (tracleFlag && !carFlag) {// 行驶证照片改变
                    doTask(7);
                } else if (!tracleFlag && carFlag) {// 车头照改变
                    doTask(8);
                } else if (tracleFlag && carFlag) {//都改变了
                    doTask(7);

                }

                break;
            case R.id.siji_car_mode_layout:// 车型选择
                // Each picker and photo click first hides the soft keyboard, using the decor
                // view's window token when the decor view exists.
                inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                rootView = getWindow().peekDecorView();
                if (rootView != null) {
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                if (datas != null && datas.length() > 0) {
                    // Builds parallel lists from the dictionary: beans keep Name and Code for the
                    // callback, strings feed the wheel; the chosen index picks the bean from the
                    // first list.
                    final List<TruckTypeBean> truckTypeBeanList = new ArrayList<>();
                    final List<String> selectList = new ArrayList<>();
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject obj = datas.optJSONObject(i);
                        TruckTypeBean tyBean = new TruckTypeBean(obj.optString("Name"), obj.optString("Code"));
                        truckTypeBeanList.add(tyBean);
                        selectList.add(obj.optString("Name"));
                    }
                    //选项选择器
                    OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // The chosen type's name becomes the label and its code the tag that
                            // doTask sends.
                            truckTypeSelectOption = options1;
                            TruckTypeBean tyBean = truckTypeBeanList.get(truckTypeSelectOption);
                            carModeTxt.setText(tyBean.getName());
                            carModeTxt.setTag(tyBean.getCode());
                        }
                    }).setTitleText("选择车型")
                            .setContentTextSize(18)
                            .setDividerColor(Color.LTGRAY)
                            .setSubmitColor(0xFF1EB4B4)
                            .setCancelColor(0xFF1EB4B4)
                            .isRestoreItem(true)
                            .setLineSpacingMultiplier(2.0f)
                            .setSelectOptions(truckTypeSelectOption)
                            .build();
                    pvOptions.setPicker(selectList);
                    pvOptions.show();
                } else {
                    // The type dictionary is not fetched here, unlike the other three; when it is
                    // missing only a toast asks the user to go back and reload.
                    toast("车型显示出错,请返回上个页面重新加载");
                }

                break;
            case R.id.siji_emission_stand_layout:// 排放标准
                inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                rootView = getWindow().peekDecorView();
                if (rootView != null) {
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                // When the cached dictionary is empty, task 11 fetches it and taskDone opens the
                // picker afterwards.
                if (emissionStandData != null && emissionStandData.length() > 0) {
                    getEmissionStandPicker();
                } else {
                    doTask(11);
                }
                break;
            case R.id.siji_axle_number_layout://车轴
                inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                rootView = getWindow().peekDecorView();
                if (rootView != null) {
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                if (axleNumberData != null && axleNumberData.length() > 0) {
                    getAxleNumberPicker();
                } else {
                    doTask(12);
                }
                break;
            case R.id.siji_truck_length_layout:// 车长
                inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                rootView = getWindow().peekDecorView();
                if (rootView != null) {
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                if (truckLengthData != null && truckLengthData.length()>0) {
                    getTruckLengthPicker();
                }else{
                    doTask(13);
                }
                break;
            case R.id.siji_travel_layout:
                inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                rootView = getWindow().peekDecorView();
                if (rootView != null) {
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                // The number given to uploadImg marks which slot setBitmap and setImageFile will
                // fill when the picked photo comes back.
                uploadImg(2);
                break;
            case R.id.siji_travel_reverse_layout:
                inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                rootView = getWindow().peekDecorView();
                if (rootView != null) {
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                uploadImg(14);
                break;
            case R.id.siji_car_layout:// 上传车头图片
                inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                rootView = getWindow().peekDecorView();
                if (rootView != null) {
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                uploadImg(3);
                break;
            case R.id.siji_road_transport_permit_layout:
                inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                rootView = getWindow().peekDecorView();
                if (rootView != null) {
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                uploadImg(7);

                break;
            case R.id.siji_travel_img:
                // Tapping a shown photo opens the viewer on that slot's list, starting at index 0.
                openPhoto(vehicleLicenceList, 0, "", true, false, R.drawable.img2, SiJiCarAddT.this);
                break;
            case R.id.siji_travel_reverse_img:
                openPhoto(vehicleReverseLicenceList, 0, "", true, false, R.drawable.img2, SiJiCarAddT.this);
                break;
            case R.id.siji_car_img:
                openPhoto(carPicList, 0, "", true, false, R.drawable.img2, SiJiCarAddT.this);
                break;
            case R.id.siji_road_transport_permit_img:
                openPhoto(roadTransportPermitList, 0, "", true, false, R.drawable.img2, SiJiCarAddT.this);
                break;
            case R.id.siji_car_number_txt:
                inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                rootView = getWindow().peekDecorView();
                if (rootView != null) {
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                // The pop window receives the current province text; the new choice comes back
                // through refreshInput.
                CarTypePopWindow pw = new CarTypePopWindow(this, this, tvTxt(carNumberTxt));
                rootView = findViewById(R.id.root_view);
                pw.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Dictionaries for the three secondary pickers, filled in onCreate and replaced in taskDone
     * when tasks 11 to 13 succeed.
     */
    private JSONArray emissionStandData;
    private JSONArray truckLengthData;
    private JSONArray axleNumberData;

    /**
     * 排放标准
     */
    public void getEmissionStandPicker() {
        // Expects emissionStandData to be non-null, since length() is read without a check;
        // onClick and taskDone both call this method.
        final List<TruckTypeBean> truckTypeBeanList = new ArrayList<>();
        final List<String> emissionStandSelectList = new ArrayList<>();
        for (int i = 0; i < emissionStandData.length(); i++) {
            JSONObject obj = emissionStandData.optJSONObject(i);
            TruckTypeBean tyBean = new TruckTypeBean(obj.optString("Name"), obj.optString("Code"));
            truckTypeBeanList.add(tyBean);
            emissionStandSelectList.add(obj.optString("Name"));
        }
        //选项选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The index is stored before being used, so the next opening of the picker
                // preselects it.
                emissionStandSelectOption = options1;
                TruckTypeBean tyBean = truckTypeBeanList.get(emissionStandSelectOption);
                emissionStandTxt.setText(tyBean.getName());
                emissionStandTxt.setTag(tyBean.getCode());
            }
        }).setTitleText("选择排放标准")
                .setContentTextSize(18)
                .setDividerColor(Color.LTGRAY)
                .setSubmitColor(0xFF1EB4B4)
                .setCancelColor(0xFF1EB4B4)
                .isRestoreItem(true)
                .setLineSpacingMultiplier(2.0f)
                .setSelectOptions(emissionStandSelectOption)
                .build();
        pvOptions.setPicker(emissionStandSelectList);
        pvOptions.show();
    }

    /**
     * 车轴
     */
    public void getAxleNumberPicker() {
        // Same pattern as the emission picker: wheel strings from Name, bean Code saved as the
        // label's tag.
        final List<TruckTypeBean> truckTypeBeanList = new ArrayList<>();
        final List<String> selectList = new ArrayList<>();
        for (int i = 0; i < axleNumberData.length(); i++) {
            JSONObject obj = axleNumberData.optJSONObject(i);
            TruckTypeBean tyBean = new TruckTypeBean(obj.optString("Name"), obj.optString("Code"));
            truckTypeBeanList.add(tyBean);
            selectList.add(obj.optString("Name"));
        }
        //选项选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                axleNumberSelectOption = options1;
                TruckTypeBean tyBean = truckTypeBeanList.get(axleNumberSelectOption);
                axleNumberTxt.setText(tyBean.getName());
                axleNumberTxt.setTag(tyBean.getCode());
            }
        }).setTitleText("选择车轴")
                .setContentTextSize(18)
                .setDividerColor(Color.LTGRAY)
                .setSubmitColor(0xFF1EB4B4)
                .setCancelColor(0xFF1EB4B4)
                .isRestoreItem(true)
                .setLineSpacingMultiplier(2.0f)
                .setSelectOptions(axleNumberSelectOption)
                .build();
        pvOptions.setPicker(selectList);
        pvOptions.show();
    }

    /**
     * 车长
     */
    public void getTruckLengthPicker() {
        // Same pattern for truck length; its tag is sent by the update request, while the add
        // request sends the label text.
        final List<TruckTypeBean> truckTypeBeanList = new ArrayList<>();
        final List<String> selectList = new ArrayList<>();
        for (int i = 0; i < truckLengthData.length(); i++) {
            JSONObject obj = truckLengthData.optJSONObject(i);
            TruckTypeBean tyBean = new TruckTypeBean(obj.optString("Name"), obj.optString("Code"));
            truckTypeBeanList.add(tyBean);
            selectList.add(obj.optString("Name"));
        }
        //选项选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                truckLengthSelectOption = options1;
                TruckTypeBean tyBean = truckTypeBeanList.get(truckLengthSelectOption);
                truckLengthTxt.setText(tyBean.getName());
                truckLengthTxt.setTag(tyBean.getCode());
            }
        }).setTitleText("选择车长")
                .setContentTextSize(18)
                .setDividerColor(Color.LTGRAY)
                .setSubmitColor(0xFF1EB4B4)
                .setCancelColor(0xFF1EB4B4)
                .isRestoreItem(true)
                .setLineSpacingMultiplier(2.0f)
                .setSelectOptions(truckLengthSelectOption)
                .build();
        pvOptions.setPicker(selectList);
        pvOptions.show();
    }

    private void openPhoto(ArrayList<String> list, int position, String downloadPath, boolean isShowNumber, boolean needDownload, int resId, Context context) {
        // Builds the viewer config from list and position; the download path, number display,
        // download switch and placeholder are set to fixed values here.
        PictureConfig config = new PictureConfig.Builder()
                .setListData(list)
                .setPosition(position)
                .setDownloadPath("pictureviewer")
                .setIsShowNumber(true)
                .needDownload(false)
                .setPlacrHolder(R.drawable.img2)
                .build();
        ImagePagerActivity.startActivity(context, config);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 12 is the contacts permission. When it is granted the contact picker opens;
        // when it is denied the dialog text depends on whether Android would still show a
        // rationale. Other codes go to the base class.
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhoneContacts();
                } else {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                        PermissionsDialog("为保证您正常使用通讯录，需要获取您的通讯录使用权限，请允许。", "确定", 0);
                    } else {
                        PermissionsDialog("未取得您的通讯录使用权限，通讯录将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }

    }

    private void callPhoneContacts() {
        // Opens the system contact list; the picked contact comes back under request code 10.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 10);
    }

    private void uploadImg(int flag) {
        // The flag is stored before pickPhoto so the later setBitmap and setImageFile calls know
        // which slot the image belongs to.
        uploadImgFlag = flag;
        pickPhoto(R.id.root_view, flag);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        // Swaps the slot's placeholder text for its ImageView and shows the picked bitmap; a flag
        // other than the four slots changes nothing.
        switch (uploadImgFlag) {
            case 2:
                hideViewId(R.id.siji_travel_txt, true);
                showViewById(R.id.siji_travel_img);
                travelImg.setImageBitmap(bitmap);
                break;
            case 3:
                hideViewId(R.id.siji_car_txt, true);
                showViewById(R.id.siji_car_img);
                carImg.setImageBitmap(bitmap);
                break;
            case 14:
                hideViewId(R.id.siji_travel_reverse_txt, true);
                showViewById(R.id.siji_travel_reverse_img);
                travelReverseImg.setImageBitmap(bitmap);
                break;
            case 7:
                hideViewId(R.id.siji_road_transport_permit_txt, true);
                showViewById(R.id.siji_road_transport_permit_img);
                roadTransportPermitImg.setImageBitmap(bitmap);
                break;
        }
    }

    @Override
    public void setImageFile(File file) {
        super.setImageFile(file);
        // Stores the picked file for its upload task and puts the absolute path in the ImageView
        // tag, which is what the save checks test. The change flag is raised only when AuditStatus
        // is 2 or 3, and the viewer list gets its single entry replaced or added.
        switch (uploadImgFlag) {
            case 2:
                tracleImageFile = file;
                travelImg.setTag(file.getAbsolutePath());
                if ((2 == tag || 3 == tag) && !tracleFlag) {
                    tracleFlag = true;
                }
                if (vehicleLicenceList != null) {
                    if (vehicleLicenceList.size() > 0) {
                        vehicleLicenceList.set(0, file.getAbsolutePath());
                    } else {
                        vehicleLicenceList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 3:
                carImageFile = file;
                carImg.setTag(file.getAbsolutePath());
                if ((2 == tag || 3 == tag) && !carFlag) {
                    carFlag = true;
                }
                if (carPicList != null) {
                    if (carPicList.size() > 0) {
                        carPicList.set(0, file.getAbsolutePath());
                    } else {
                        carPicList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 14:
                tracleReverseFile = file;
                travelReverseImg.setTag(file.getAbsolutePath());
                if ((2 == tag || 3 == tag) && !tracleReverseFlag) {
                    tracleReverseFlag = true;
                }
                if (vehicleReverseLicenceList != null) {
                    if (vehicleReverseLicenceList.size() > 0) {
                        vehicleReverseLicenceList.set(0, file.getAbsolutePath());
                    } else {
                        vehicleReverseLicenceList.add(file.getAbsolutePath());
                    }
                }
                break;
            case 7:
                roadTransportPermitFile = file;
                roadTransportPermitImg.setTag(file.getAbsolutePath());
                if ((2 == tag || 3 == tag) && !roadTransportPermitFlag) {
                    roadTransportPermitFlag = true;
                }
                if (roadTransportPermitList != null) {
                    if (roadTransportPermitList.size() > 0) {
                        roadTransportPermitList.set(0, file.getAbsolutePath());
                    } else {
                        roadTransportPermitList.add(file.getAbsolutePath());
                    }
                }
                break;
        }
    }


    /**
     * Local files waiting to be uploaded and the URLs returned for them; the add and update
     * requests read the URLs after the upload chain has set them.
     */
    private File tracleImageFile;
    private String tracleImageUrl;
    private File roadTransportPermitFile;
    private String roadTransportPermitUrl;
    private String carImageUrl;

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (flag == 0) {// 添加车辆信息
            // Add request: the plate is the province text followed by the six typed characters, so
            // "X" and "AB12CD" give "XAB12CD". Emission standard and length are sent as their
            // displayed names, type and axle count as codes.
            return HttpService.addTruck(String.format("%s%s", tvTxt(carNumberTxt), etTxt(carNumberEt)),
                    (String) carModeTxt.getTag(), tvTxt(emissionStandTxt), tvTxt(truckLengthTxt), etTxt(tonEt),
                    tracleImageUrl, carImageUrl, "", "".replaceAll("", ""), (String) axleNumberTxt.getTag(),etTxt
                            (roadTransportPermitNumberEt), roadTransportPermitUrl,tracleReverseUrl);
        } else if (2 == flag) {// 更新车辆信息
            // Each changed photo sends the URL from its upload; an unchanged one sends its
            // ImageView tag, which editCard set to the stored URL.
            String travelUrl = "";
            String carUrl = "";
            if (!tracleFlag && !carFlag) {// 两个图片都没有变
                travelUrl = (String) travelImg.getTag();
                carUrl = (String) carImg.getTag();
            } else if (tracleFlag && !carFlag) {// 行驶证照片改变
                travelUrl = tracleImageUrl;
                carUrl = (String) carImg.getTag();
            } else if (!tracleFlag && carFlag) {// 车头照改变
                travelUrl = (String) travelImg.getTag();
                carUrl = carImageUrl;
            } else if (tracleFlag && carFlag) {//都改变了
                travelUrl = tracleImageUrl;
                carUrl = carImageUrl;

            }

            // Unlike the add request, this one sends emission standard and length as tag codes and
            // includes the vehicle ID.
            HttpResult hr = HttpService.updateTruck(String.format("%s%s", tvTxt(carNumberTxt), etTxt(carNumberEt)),
                    (String) carModeTxt.getTag(), (String) emissionStandTxt.getTag(), (String) truckLengthTxt.getTag(), etTxt(tonEt),
                    travelUrl, carUrl, id, "", "".replaceAll("", ""), (String) axleNumberTxt.getTag(),
                    etTxt(roadTransportPermitNumberEt), roadTransportPermitUrl,tracleReverseUrl);
            return hr;
        } else if (5 == flag) {//随车司机
        } else if (6 == flag) {
            // Fetches full user info; taskDone stores it with App.setUserInfo.
            return HttpService.getFullInfo();
        } else if (7 == flag) {// 行驶证照片上传
            // Each upload sends one local file under its own type name; taskDone reads the
            // returned URL and starts the next step.
            return HttpService.uploadImg("carcard", tracleImageFile);
        } else if (8 == flag) {// 车头照片上传
            return HttpService.uploadImg("carpic", carImageFile);
        } else if (9 == flag) {// 道路运输证照片上传
            return HttpService.uploadImg("yscard", roadTransportPermitFile);
        }else if(flag ==11){//排放标准
            // Dictionary fetches for the three secondary pickers when the cached copy is empty.
            return HttpService.getAppDictType("EmissionStand,");
        }else if(flag ==12){//车轴
            return HttpService.getAppDictType("AxleNumber,");
        }else if(flag ==13){//车长
            return HttpService.getAppDictType("TruckLength,");
        }else if(flag ==14){//行驶证反面年检图
            return HttpService.uploadImg("xszfmcard", tracleReverseFile);
        }
        // Flags not handled here, and flag 5, go to the base class.
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        // A null result means the task did not return a result, so only the default error toast is
        // shown.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (flag == 0) {// 添加车辆信息
                // From "MyCarT": after the toast, the React Native side gets a "formDelCar" event
                // if its context exists, user info is refreshed only when the stored Trucks array
                // is empty, and the page goes back with a tag.
                if ("MyCarT".equals(back)) {
                    toast("添加车辆成功");
                    if (CommModule.mContext != null) {
                        CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("formDelCar", "SiJiCarAddT");
                    }
                    JSONArray trucksArr = App.getUserInfo().optJSONArray("Trucks");
                    if (trucksArr.length() <= 0) {
                        executeWeb(6, null);
                    }
                    back("tag", "SiJiCarAddT");
                } else if ("addback".equals(back)) {
                    toast("添加车辆成功");
                    if (CommModule.mContext != null) {
                        CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("formDelCar", "SiJiCarAddT");
                    }
                    executeWeb(6, null);
                    back("tag", "SiJiCarAddT");
                } else {
                    // A caller other than the two named ones goes on to the main tabs after
                    // refreshing user info.
                    executeWeb(6, null);
                    open(TabMainActivity.class);

                }
                // The local photo files are deleted only after a successful add, so a failed
                // request can be retried with the same files.
                if (tracleImageFile != null && tracleImageFile.exists()) {
                    tracleImageFile.delete();
                }
                if (carImageFile != null && carImageFile.exists()) {
                    carImageFile.delete();
                }

            } else if (2 == flag) {// 更新车辆信息
                // After an update, only the files whose photos were replaced are deleted.
                if (tracleFlag && !carFlag) {// 行驶证照片改变
                    if (tracleImageFile != null && tracleImageFile.exists()) {
                        tracleImageFile.delete();
                    }
                } else if (!tracleFlag && carFlag) {// 车头照改变
                    if (carImageFile != null && carImageFile.exists()) {
                        carImageFile.delete();
                    }
                } else if (tracleFlag && carFlag) {//都改变了
                    if (tracleImageFile != null && tracleImageFile.exists()) {
                        tracleImageFile.delete();
                    }
                    if (carImageFile != null && carImageFile.exists()) {
                        carImageFile.delete();
                    }

                }
                toast("修改车辆信息成功");
                back("tag", "SiJiCarAddT");
            } else if (5 == flag) {//随车司机
                toast("修改随车司机成功");
                back("tag", "SiJiCarAddT");
            } else if (6 == flag) {
                // Stores the refreshed user profile for the rest of the app.
                App.setUserInfo(result.payload.toString());
            } else if (7 == flag) {// 行驶证照片上传
                // Keeps the uploaded licence URL without its first 28 characters. If only the
                // licence changed, the update follows at once; otherwise the reverse-page upload
                // (14) comes next.
                String payload = (String) result.payload;
                tracleImageUrl = payload.substring(28);
                if (tracleFlag && !carFlag && !roadTransportPermitFlag) {// 行驶证照片改变
                    doTask(2);
                } else if (tracleFlag && carFlag) {//都改变了
                    doTask(14);
                } else {
                    doTask(14);
                }
            } else if (8 == flag) {// 车头照片上传
                String payload = (String) result.payload;
                if ("http://api.example/app/".equals("http://api.example/app/")) {
                    carImageUrl = payload.substring(27);
                } else {
                    carImageUrl = payload.substring(33);
                }
                // The URL kept is the payload minus its first 28 characters, for example the last
                // 12 of a 40-character payload. Only the truck photo changed, or both photos
                // changed: update next. Otherwise, on the add path, the permit upload (9) follows.
                carImageUrl = payload.substring(28);
                if (!tracleFlag && carFlag) {// 车头照改变
                    doTask(2);
                } else if (tracleFlag && carFlag) {//都改变了
                    doTask(2);
                } else {
                    doTask(9);
                }
            } else if (9 == flag) {// 道路运输证照片上传
                String payload = (String) result.payload;
                if ("http://api.example/app/".equals("http://api.example/app/")) {
                    roadTransportPermitUrl = payload.substring(27);
                } else {
                    roadTransportPermitUrl = payload.substring(33);
                }
                // Same trimming for the permit URL. On the add path no flag is set, so the last
                // branch sends the add request (0).
                roadTransportPermitUrl = payload.substring(28);
                if (tracleFlag && !carFlag) {// 行驶证照片改变
                    doTask(2);
                } else if (tracleFlag && carFlag) {//都改变了
                    doTask(8);
                } else {
                    doTask(0);
                }

            }else if(flag ==11){//排放标准
                // A non-empty fetched dictionary replaces the in-memory copy and is cached in
                // shared preferences under its key; the picker opens in either case.
                JSONArray data = AppUtil.toJsonArray((String) result.payload);
                if (data != null && data.length() > 0) {
                    emissionStandData = datasAppDict("EmissionStand", "EmissionStand", data);
                    setSp("SP_APP_DICT_EMISSIONSTAND", data.toString());
                }
                getEmissionStandPicker();
            }else if(flag ==12){//车轴
                JSONArray data = AppUtil.toJsonArray((String) result.payload);
                if (data != null && data.length() > 0) {
                    axleNumberData = datasAppDict("AxleNumber", "AxleNumber", data);
                    setSp("SP_APP_DICT_AXLENUMBER", data.toString());
                }
                getAxleNumberPicker();
            }else if(flag ==13){//车长
                JSONArray data = AppUtil.toJsonArray((String) result.payload);
                if (data != null && data.length() > 0) {
                    truckLengthData = datasAppDict("TruckLength", "TruckLength", data);
                    setSp("SP_APP_DICT_TRUCKLENGTH", data.toString());
                }
                getTruckLengthPicker();
            }else if(flag ==14){//行驶证反面年检图
                String payload = (String) result.payload;
                // Reverse-page URL kept with its first 28 characters removed. The update follows
                // only when the licence alone changed; in the other cases the truck-photo upload
                // (8) comes next.
                tracleReverseUrl = payload.substring(28);
                if (tracleFlag && !carFlag && !roadTransportPermitFlag) {// 行驶证照片改变
                    doTask(2);
                } else if (tracleFlag && carFlag) {//都改变了
                    doTask(8);
                } else {
                    doTask(8);
                }
            }

        } else {
            // For upload failures of 7 and 8 a specific toast is shown and is then followed by the
            // server message; 14 gets only its own message.
            if (7 == flag) {
                toast("行驶证上传失败,请重新提交");
            } else if (8 == flag) {
                toast("车头照上传失败,请重新提交");
            }
            if(14 == flag){
                toast("行驶证反面年检页上传失败,请重新提交");
            }else {
                toast(result.returnMsg);
            }

        }
        // The base class sees every result after this screen's handling, success or failure.
        super.taskDone(flag, result);
    }

    @Override
    public void refreshInput(String str) {
        // Shows the string handed back by the pop window as the province part of the plate.
        carNumberTxt.setText(str);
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
     * Keeps the plate field in uppercase and stops a first character that is not a letter from
     * being typed.
     */
    private class CarNumberTextWatcher implements TextWatcher {
        private String mBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text before each edit is saved so a rejected edit can be undone.
            mBefore = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field is left alone, which also ends the extra call caused by
            // setText(mBefore) when the previous text was empty.
            if (editable.length() > 0) {
                String str = carNumberEt.getText().toString();

                StringBuffer sb = new StringBuffer();
                char[] c=str.toCharArray();
                for(int i=0;i<c.length;i++)
                {
                    String reg = "[a-zA-Z]";
                    // If the first character is not a letter, the previous text is restored and
                    // the method returns; that setText runs the watcher once more on the restored
                    // text.
                    if (!str.substring(0, 1).matches(reg)) {
                        carNumberEt.setText(mBefore);
                        toast("车牌首位必须为字母");
                        return;
                    }
                    if(c[i]>= 'a')
                    {
                        sb.append((""+c[i]).toUpperCase());
                    }else{
                        sb.append(c[i]);
                    }
                }
                // The listener is removed while the uppercased text is set, so setText does not
                // call afterTextChanged again, and then it is added back.
                carNumberEt.removeTextChangedListener(this);
                carNumberEt.setText(sb.toString());
                // Add text changed listener again
                carNumberEt.addTextChangedListener(this);
                // Move cursor to end
                carNumberEt.setSelection(editable.length());
            }
        }
    }
}
