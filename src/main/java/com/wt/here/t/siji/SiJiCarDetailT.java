/*
 * Shows one vehicle's details to a driver, taken from the JSON passed in the intent extra
 * "carDetail". Rows are locked and read-only when AuditStatus is 1 or 3, and swapped to editable
 * labels when it is 2. Tapping a row opens UpdateBasicsT with a request code from 501 to 510.
 * onActivityResult writes the returned value into carDetail, sets rNRefresh and redraws through
 * successInit(3), so after any edit the screen shows the pending state. Network calls run through
 * doTask and taskDone, keyed by the flags 0 to 3. Deleting the vehicle, or leaving after an edit,
 * emits "formDelCar" to React Native through CommModule.mContext.
 */
package com.wt.here.t.siji;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.util.AppUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.Linkman;
import com.wt.here.t.BaseT;
import com.wt.here.t.rn.CommModule;
import com.wt.here.t.user.UpdateBasicsT;
import com.wt.here.util.CustomDialog;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the parsed vehicle JSON, three dictionary lists that turn stored codes into
 * display names, and the injected row layouts whose look and clickability follow the audit state.
 */
public class SiJiCarDetailT extends BaseT {
	/**
	 * Truck type dictionary entries, each read by its "Code" and "Name" keys; a null list makes
	 * the lookups fall through to an empty label.
	 */
	private JSONArray datas;
	/**
	 * Axle count dictionary entries, matched against carDetail's "AxleNumber" by "Code".
	 */
	private JSONArray axleNumberDatas;
	/**
	 * Emission standard dictionary entries, matched against carDetail's "EmissionStand" by either
	 * "Name" or "Code".
	 */
	private JSONArray emissionStandData;
	/**
	 * Top banner; its background color, together with carStatusTxt's color and text, signals the
	 * audit state.
	 */
	@ViewInject(R.id.siji_car_detail_status_layout)
	private RelativeLayout carStatusLayout;
	@ViewInject(R.id.siji_car_detail_car_number_layout)
	private RelativeLayout carNumberLayout;
	@ViewInject(R.id.siji_car_detail_travel_layout)
	private RelativeLayout travelLayout;
	@ViewInject(R.id.siji_car_detail_car_layout)
	private RelativeLayout carLayout;
	@ViewInject(R.id.siji_car_detail_road_transport_permit_layout)
	private RelativeLayout roadTransportPermitLayout;
	@ViewInject(R.id.siji_car_detail_road_transport_permit_number_layout)
	private RelativeLayout roadTransportPermitNumberLayout;
	@ViewInject(R.id.siji_car_detail_axle_layout)
	private RelativeLayout axleLayout;
	@ViewInject(R.id.siji_car_detail_car_type_layout)
	private RelativeLayout carTypeLayout;
	@ViewInject(R.id.siji_car_detail_car_length_layout)
	private RelativeLayout carLengthLayout;
	@ViewInject(R.id.siji_car_detail_car_weight_layout)
	private RelativeLayout carWeightLayout;
	@ViewInject(R.id.siji_car_detail_status_txt)
	private TextView carStatusTxt;
	@ViewInject(R.id.siji_car_detail_emission_stand_layout)
	private RelativeLayout emissionStandLayout;

	/**
	 * Working copy of the vehicle. onActivityResult writes edited values back into it, and the
	 * doTask flags read its "ID", "DriverMobile" and "TruckNumber" keys, so it must be set before
	 * any row or task is used.
	 */
	private JSONObject carDetail;
	/**
	 * Contact chosen through the picker (request code 10), read by doTask flag 0 when changing the
	 * driver.
	 */
	private Linkman linkman;

	/**
	 * Becomes true after the first successful field edit and never goes back to false. It decides
	 * whether back navigation only goes back or also sends "formDelCar" to React Native.
	 */
	private boolean rNRefresh = false;
	private final String TAG = "车辆详情页面";

	/**
	 * Loads the three dictionaries before parsing carDetail, because successInit and failInit read
	 * them. A null carDetail returns right after setContentView, leaving every row in its layout
	 * default. An AuditStatus other than 1, 2 or 3 (optInt gives 0 when the key is absent)
	 * likewise configures nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siji_car_detail);

		datas = datas4AppDict("TruckType");// 获取车辆类型的集合
		axleNumberDatas = datasAppDict("AxleNumber", "AxleNumber", "AxleNumber,");// 获取车轴数列表
		emissionStandData = datasAppDict("EmissionStand", "EmissionStand", "EmissionStand,");// 获取排放标准列表
		carDetail = AppUtil.toJsonObject(getIntentString("carDetail"));// 获取传过来的车辆详情

		if (carDetail == null) {
			return;
		}

		int status = carDetail.optInt("AuditStatus");// 审核状态：1 已审核，2 未通过，3 待审核

		// 等审核和成功 的初始化（输入框不可编辑）
		if (1 == status || 3 == status) {
			// Status 1 and 3 share the locked layout; successInit only varies the banner and the
			// status label between them.
			successInit(status);
		} else if (2 == status) {
			failInit(status);
		}
	}

	// 审核成功的初始化
	private void successInit(int status) {
		// Shows every "_txt" label, hides its "_fail_txt" twin, fills the labels from carDetail,
		// then makes all rows unclickable. onActivityResult calls this with 3 after each edit, so
		// it also turns an editable screen into the pending, locked one and replaces the red
		// banner set by failInit.
		showViewById(R.id.siji_car_detail_car_prove_txt);// 显示已审核标签
		hideViewId(R.id.siji_car_detail_car_prove_fail_txt, true);// 隐藏审核未通过标签

		// Only 1 and 3 change the banner and status label; for any other value the rows below are
		// still filled and locked.
		if (status == 1) {
			carStatusLayout.setBackgroundColor(0xffe5e5e5);// 设置灰色背景
			carStatusTxt.setTextColor(0xff666666);// 设置字体颜色灰色
			carStatusTxt.setText("您的车辆信息已经审核通过,不可修改");// 状态
			addTextViewByIdAndStr(R.id.siji_car_detail_car_prove_txt, "已审核");// 权证
		} else if (status == 3) {
			carStatusLayout.setBackgroundColor(0xffe6f9f6);// 设置背景颜色
			carStatusTxt.setTextColor(0xff1eb4b4);// 设置字体颜色
			carStatusTxt.setText("您的车辆信息正在审核中,需等待后台审核");// 状态
			addTextViewByIdAndStr(R.id.siji_car_detail_car_prove_txt, "待审核");// 权证
		}

		showViewById(R.id.siji_car_detail_car_number_txt);// 显示车牌号码已加密标签
		hideViewId(R.id.siji_car_detail_car_number_fail_txt, true);// 隐藏车牌号码未通过
		addTextViewByIdAndStr(R.id.siji_car_detail_car_number_txt,
				carDetail.optString("TruckNumber"));// 车牌号码加密

		showViewById(R.id.siji_car_detail_travel_txt);// 显示行驶证加密标签
		hideViewId(R.id.siji_car_detail_travel_fail_txt, true);// 隐藏行驶证未通过
		addTextViewByIdAndStr(R.id.siji_car_detail_travel_txt, "已加密");// 行驶证加密

		showViewById(R.id.siji_car_detail_travel_reverse_txt);// 显示行驶证副本加密标签
		hideViewId(R.id.siji_car_detail_travel_reverse_fail_txt, true);// 隐藏行驶证副本未通过
		addTextViewByIdAndStr(R.id.siji_car_detail_travel_reverse_txt, "已加密");// 行驶证副本加密

		showViewById(R.id.siji_car_detail_car_txt);// 显示车头照加密标签
		hideViewId(R.id.siji_car_detail_car_fail_txt, true);// 隐藏车头照未通过
		addTextViewByIdAndStr(R.id.siji_car_detail_car_txt, "已加密");// 车头照加密

		showViewById(R.id.siji_car_detail_road_transport_permit_txt);// 显示道路许可证加密标签
		hideViewId(R.id.siji_car_detail_road_transport_permit_fail_txt, true);// 隐藏道路许可证未通过标签
		addTextViewByIdAndStr(R.id.siji_car_detail_road_transport_permit_txt,
				"已加密");// 道路许可证加密

		showViewById(R.id.siji_car_detail_road_transport_permit_number_txt);// 显示许可证号可证加密标签
		hideViewId(R.id.siji_car_detail_road_transport_permit_number_fail_txt,
				true);// 隐藏许可证号未通过标签
		if (carDetail.optString("TransportPermitNum") != null) {
			addEditTextByStr(R.id.siji_car_detail_road_transport_permit_number_txt,
					carDetail.optString("TransportPermitNum"));// 许可证号
		}

		// Linear scan for the dictionary entry whose "Code" equals the stored axle code; the first
		// match wins and no match leaves the label empty. A stored "3", for example, shows the
		// Name of the entry with Code "3".
		String axleNumberStr = "";
		// 匹配轴数
		for (int i = 0; axleNumberDatas != null && i < axleNumberDatas.length(); i++) {
			JSONObject jsonObject = axleNumberDatas.optJSONObject(i);
			if (carDetail.optString("AxleNumber").equals(jsonObject.optString("Code"))) {
				axleNumberStr = jsonObject.optString("Name");
				break;
			}
		}
		showViewById(R.id.siji_car_detail_axle_txt);// 显示车轴数加密标签
		hideViewId(R.id.siji_car_detail_axle_fail_txt, true);// 隐藏车轴数未通过标签
		addTextViewByIdAndStr(R.id.siji_car_detail_axle_txt, axleNumberStr);// 车轴数信息

		// Same lookup for the truck type; an unmatched or missing "TruckType" shows an empty
		// label.
		String truckTypeDesc = "";
		// 匹配载运
		for (int i = 0; datas != null && i < datas.length(); i++) {
			JSONObject jsonObject = datas.optJSONObject(i);
			if (carDetail.optString("TruckType").equals(jsonObject.optString("Code"))) {
				truckTypeDesc = jsonObject.optString("Name");
				break;
			}
		}
		showViewById(R.id.siji_car_detail_car_type_txt);// 显示载运类型加密标签
		hideViewId(R.id.siji_car_detail_car_type_fail_txt, true);// 隐藏载运类型未通过标签
		addTextViewByIdAndStr(R.id.siji_car_detail_car_type_txt, truckTypeDesc);// 载运类型

		// Accepts either the name or the code, because case 510 stores whatever string the edit
		// screen returned. If "EmissionStand" already holds a name, the entry with that Name
		// matches and the same text is shown.
		String emissionStandText = "";
		for (int i = 0; emissionStandData != null && i < emissionStandData.length(); i++) {
			JSONObject jsonObject = emissionStandData.optJSONObject(i);
			if (carDetail.optString("EmissionStand").equals(jsonObject.optString("Name"))
					|| carDetail.optString("EmissionStand").equals(jsonObject.optString("Code"))) {
				emissionStandText = jsonObject.optString("Name");
				break;
			}
		}

		showViewById(R.id.siji_car_detail_emission_stand_txt);// 车辆排放标准加密标签
		hideViewId(R.id.siji_car_detail_emission_stand_fail_txt, true);// 隐藏车辆排放标准未通过标签
		addTextViewByIdAndStr(R.id.siji_car_detail_emission_stand_txt, emissionStandText);// 车辆排放标准信息

		showViewById(R.id.siji_car_detail_car_length_txt);// 显示车长加密标签
		hideViewId(R.id.siji_car_detail_car_length_fail_txt, true);// 隐藏车长未通过标签
		// optString gives an empty string for a missing key, so a vehicle without "Length" shows
		// only the unit "米".
		addTextViewByIdAndStr(R.id.siji_car_detail_car_length_txt,
				String.format("%s米", carDetail.optString("Length")));// 车长信息

		showViewById(R.id.siji_car_detail_car_weight_txt);// 显示载重加密标签
		hideViewId(R.id.siji_car_detail_car_weight_fail_txt, true);// 隐藏载重未通过标签
		addTextViewByIdAndStr(R.id.siji_car_detail_car_weight_txt,
				String.format("%s吨", carDetail.optString("Ton")));// 载重信息

		// 审核成功之后这些输入框的所有都不可点击
		carNumberLayout.setClickable(false);// 车牌号码
		// With carNumberLayout above, setClickable(false) stops touches on these rows from
		// reaching onClick, so no edit screen can be opened while the vehicle is approved or
		// pending.
		travelLayout.setClickable(false);// 行驶证加密
		carLayout.setClickable(false);// 车头照加密
		roadTransportPermitLayout.setClickable(false);// 道路许可证
		roadTransportPermitNumberLayout.setClickable(false);// 道路许可证号
		axleLayout.setClickable(false);// 车轴数
		carTypeLayout.setClickable(false);// 车辆载运类型
		carLengthLayout.setClickable(false);// 车长
		carWeightLayout.setClickable(false);// 载重
		emissionStandLayout.setClickable(false);// 排放标准
	}

	// 审核失败的初始化（需要修改输入框）
	private void failInit(int status) {
		// 失败修改状态
		if (status == 2) {
			// In the shown code failInit is only called from onCreate with status 2, so this red
			// banner with the server's "RejectReson" text is always shown there.
			carStatusLayout.setBackgroundColor(0xfffcefef);// 设置红色背景
			carStatusTxt.setTextColor(0xffe15f61);// 设置字体颜色红色
			carStatusTxt.setText(String.format("您的车辆信息被拒绝了,拒绝原因为:%s", carDetail.optString("RejectReson")));// 状态
			addTextViewByIdAndStr(R.id.siji_car_detail_car_prove_txt, "未通过");// 权证
		}

		// 审核失败之后 如果是单独修改字段的就单独修改相关字段
		hideViewId(R.id.siji_car_detail_car_number_txt, true);// 隐藏加密车牌号码标签
		// Mirror of successInit: hides each "_txt" label, shows its "_fail_txt" twin and fills it
		// with the plain value or "可修改". The rows below only get the white selector background;
		// their clickability is not changed here.
		showViewById(R.id.siji_car_detail_car_number_fail_txt);// 显示车牌号码可修改标签
		addTextViewByIdAndStr(R.id.siji_car_detail_car_number_fail_txt, carDetail.optString("TruckNumber"));// 明文车牌号码

		hideViewId(R.id.siji_car_detail_travel_txt, true);// 隐藏加密行驶证标签
		showViewById(R.id.siji_car_detail_travel_fail_txt);// 显示行驶证可修改标签
		addTextViewByIdAndStr(R.id.siji_car_detail_travel_fail_txt, "可修改");

		hideViewId(R.id.siji_car_detail_car_txt, true);// 隐藏加密车头照标签
		showViewById(R.id.siji_car_detail_car_fail_txt);// 显示车头照可修改标签
		addTextViewByIdAndStr(R.id.siji_car_detail_car_fail_txt, "可修改");

		hideViewId(R.id.siji_car_detail_road_transport_permit_txt, true);// 隐藏（加密）道路许可证
		showViewById(R.id.siji_car_detail_road_transport_permit_fail_txt);// 显示（可更改）道路许可证
		addTextViewByIdAndStr(R.id.siji_car_detail_road_transport_permit_fail_txt, "可修改");

		hideViewId(R.id.siji_car_detail_road_transport_permit_number_txt, true);// 隐藏（加密）许可证号
		showViewById(R.id.siji_car_detail_road_transport_permit_number_fail_txt);// 显示（可修改）许可证号

		if (carDetail.optString("TransportPermitNum") != null) {
			addTextViewByIdAndStr(R.id.siji_car_detail_road_transport_permit_number_fail_txt,
					carDetail.optString("TransportPermitNum"));// 明文许可证号
		}

		// Same axle lookup as in successInit, here writing into the editable label.
		String axleNumberStr = "";
		// 匹配轴数
		for (int i = 0; axleNumberDatas != null && i < axleNumberDatas.length(); i++) {
			JSONObject jsonObject = axleNumberDatas.optJSONObject(i);
			if (carDetail.optString("AxleNumber").equals(jsonObject.optString("Code"))) {
				axleNumberStr = jsonObject.optString("Name");
				break;
			}
		}
		addTextViewByIdAndStr(R.id.siji_car_detail_axle_fail_txt, axleNumberStr);// 车轴数信息
		hideViewId(R.id.siji_car_detail_axle_txt, true);// 隐藏车轴数信息加密标签
		showViewById(R.id.siji_car_detail_axle_fail_txt);// 显示车轴数可修改标签

		hideViewId(R.id.siji_car_detail_car_type_txt, true);// 隐藏载运类型加密标签
		showViewById(R.id.siji_car_detail_car_type_fail_txt);// 显示载运类型可修改标签

		String truckTypeDesc = "";
		// 匹配载运
		for (int i = 0; datas != null && i < datas.length(); i++) {
			JSONObject jsonObject = datas.optJSONObject(i);
			if (carDetail.optString("TruckType").equals(jsonObject.optString("Code"))) {
				truckTypeDesc = jsonObject.optString("Name");
				break;
			}
		}
		addTextViewByIdAndStr(R.id.siji_car_detail_car_type_fail_txt, truckTypeDesc);// 载运类型

		hideViewId(R.id.siji_car_detail_emission_stand_txt, true);// 隐藏排放标准加密标签
		showViewById(R.id.siji_car_detail_emission_stand_fail_txt);// 显示排放标准可修改标签
		// Unlike successInit, the raw stored emission value is shown without a dictionary lookup.
		addTextViewByIdAndStr(R.id.siji_car_detail_emission_stand_fail_txt, carDetail.optString("EmissionStand"));

		hideViewId(R.id.siji_car_detail_car_length_txt, true);// 隐藏车长加密标签
		showViewById(R.id.siji_car_detail_car_length_fail_txt);// 显示车长可修改标签
		addTextViewByIdAndStr(R.id.siji_car_detail_car_length_fail_txt,
				String.format("%s米", carDetail.optString("Length")));// 车长信息

		hideViewId(R.id.siji_car_detail_car_weight_txt, true);// 隐藏载重加密标签
		showViewById(R.id.siji_car_detail_car_weight_fail_txt);// 显示载重可修改标签
		addTextViewByIdAndStr(R.id.siji_car_detail_car_weight_fail_txt,
				String.format("%s吨", carDetail.optString("Ton")));// 载重

		// 审核失败之后 所有输入框都可点击，灰色变白色
		carNumberLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);// 车牌号码
		travelLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);// 行驶证加密
		roadTransportPermitLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);// 道路许可证加密
		roadTransportPermitNumberLayout
				.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);// 道路许可证号
		axleLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);// 车轴数
		carTypeLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);// 车辆载运类型
		carLengthLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);// 车长
		carWeightLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);// 载重
		emissionStandLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);// 排放标准
	}

	/**
	 * Routes every injected click by view id after the base handler runs. Each field row opens
	 * UpdateBasicsT with its own request code (501 to 510) and a tag string, passing carDetail;
	 * that code selects the matching case in onActivityResult.
	 */
	@Override
	@OnClick({ R.id.back_img, R.id.siji_car_detail_delete, R.id.siji_car_detail_location_layout,
			R.id.siji_car_detail_car_number_layout, R.id.siji_car_detail_travel_layout, R.id.siji_car_detail_car_layout,
			R.id.siji_car_detail_car_type_layout, R.id.siji_car_detail_car_length_layout,
			R.id.siji_car_detail_car_weight_layout, R.id.siji_car_detail_road_transport_permit_layout,
			R.id.siji_car_detail_road_transport_permit_number_layout, R.id.siji_car_detail_axle_layout,
			R.id.siji_car_detail_emission_stand_layout })
	public void onClick(View v) {
		super.onClick(v);

		// Same rule as onKeyDown. Without edits it just goes back; after an edit it returns with
		// the tag "SiJiCarDetailT" and, if the React Native bridge context exists, emits
		// "formDelCar".
		if (v.getId() == R.id.back_img) {
			if (!rNRefresh) {
				goBack();
			} else {
				back("tag", "SiJiCarDetailT");

				// 发送刷新
				if (CommModule.mContext != null) {
					CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar",
							"SiJiCarDetailT");
				}
			}
		}

		// 删除
		else if (v.getId() == R.id.siji_car_detail_delete) {
			// Deletion only runs after confirmation. The positive button dismisses the dialog and
			// starts flag 1, which taskDone turns into a toast, a return and the same "formDelCar"
			// event.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("确定要删除此车辆吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doTask(1);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();

		}

		// 定位
		else if (v.getId() == R.id.siji_car_detail_location_layout) {

			// Starts flag 2 at once, with no confirmation; taskDone then opens CarLocationT with
			// the first trace returned.
			doTask(2);

		}

		// 车牌号码
		else if (v.getId() == R.id.siji_car_detail_car_number_layout) {
			// Each row checks carDetail, because onCreate may have returned early without it.
			if (carDetail != null) {
				open(UpdateBasicsT.class, 501, "SiJiCarDetailT_car_number", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
		// 行驶证
		else if (v.getId() == R.id.siji_car_detail_travel_layout) {
			if (carDetail != null) {
				open(UpdateBasicsT.class, 502, "SiJiCarDetailT_detail_travel", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
		// 车头照
		else if (v.getId() == R.id.siji_car_detail_car_layout) {
			if (carDetail != null) {
				open(UpdateBasicsT.class, 503, "SiJiCarDetailT_detail_car", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
		// 车辆载运类型
		else if (v.getId() == R.id.siji_car_detail_car_type_layout) {
			if (carDetail != null) {
				open(UpdateBasicsT.class, 504, "SiJiCarDetailT_detail_car_type", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
		// 车长
		else if (v.getId() == R.id.siji_car_detail_car_length_layout) {
			if (carDetail != null) {
				open(UpdateBasicsT.class, 505, "SiJiCarDetailT_detail_car_length", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
		// 载重
		else if (v.getId() == R.id.siji_car_detail_car_weight_layout) {
			if (carDetail != null) {
				open(UpdateBasicsT.class, 506, "SiJiCarDetailT_detail_car_weight", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
		// 道路许可证
		else if (v.getId() == R.id.siji_car_detail_road_transport_permit_layout) {
			if (carDetail != null) {
				open(UpdateBasicsT.class, 507, "SiJiCarDetailT_detail_car_road_transport_permit", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
		// 道路许可证号可证
		else if (v.getId() == R.id.siji_car_detail_road_transport_permit_number_layout) {
			if (carDetail != null) {
				open(UpdateBasicsT.class, 508, "SiJiCarDetailT_detail_car_road_transport_permit_number", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
		// 车轴数
		else if (v.getId() == R.id.siji_car_detail_axle_layout) {
			if (carDetail != null) {
				open(UpdateBasicsT.class, 509, "SiJiCarDetailT_detail_car_axle", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
		// 车辆排放标准
		else if (v.getId() == R.id.siji_car_detail_emission_stand_layout) {
			if (carDetail != null) {
				open(UpdateBasicsT.class, 510, "SiJiCarDetailT_detail_car_emission_stand", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
	}

	// 请求联系人
	private void callPhoneContacts() {
		// Request code 10 ties the picked contact to case 10 of onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 10);
	}

	// 权限回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 12 is handled here. A grant opens the contact picker. A denial shows an
		// explanation when the system says a rationale is appropriate, and otherwise a prompt
		// pointing to the app's permission settings.
		switch (requestCode) {
		case 12:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhoneContacts();
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
					PermissionsDialog("为保证您正常使用通讯录，需要获取您的通讯录使用权限，请允许。", "确定", 0);
				} else {
					PermissionsDialog("未取得您的通讯录使用权限，通讯录将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
				}
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
	}

	/**
	 * Runs the request for a flag and returns its HttpResult for taskDone. Flag 0 changes the
	 * driver to linkman, 1 deletes the vehicle, 2 fetches traces by the driver's mobile and 3
	 * fetches the vehicle; other flags go to the base class. Flag 0 needs linkman set by the
	 * contact picker first.
	 */
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// 更换司机
		if (flag == 0) {
			return HttpService.changeDriver(carDetail.optString("ID"), linkman.getName(), linkman.getPhone());
		}
		// 删除车辆
		else if (1 == flag) {
			return HttpService.deleteTruck(carDetail.optString("ID"));
		}
		// 定位
		else if (2 == flag) {
			return HttpService.getDriverTraces(carDetail.optString("DriverMobile"));
		}
		// 获取车辆信息
		else if (3 == flag) {
			return HttpService.getTruck(carDetail.optString("ID"));
		}
		return super.doTask(flag, params);
	}

	/**
	 * A null result shows the default error and returns without calling super.taskDone. Otherwise
	 * a success is handled per flag, a failure shows the server's returnMsg, and super.taskDone
	 * runs last. Flag 0 has no success handling.
	 */
	@Override
	public void taskDone(int flag, HttpResult result) {
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {

			// 更换司机
			if (flag == 0) {
			}
			// 删除车辆
			else if (1 == flag) {
				toast("删除车辆成功");

				back("tag", "SiJiCarDetailT");

				// 发送刷新
				if (CommModule.mContext != null) {
					CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar",
							"SiJiCarDetailT");
				}
			}
			// 定位
			else if (2 == flag) {
				// The payload is read as a JSON array and only its first element is used, tagged
				// with this vehicle's plate. An empty array passes null to CarLocationT.
				JSONArray arr = AppUtil.toJsonArray(result.payload.toString());
				JSONObject obj = null;
				if (arr.length() > 0) {
					obj = arr.optJSONObject(0);
					try {
						obj.put("TruckNumber", carDetail.optString("TruckNumber"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				open(CarLocationT.class, "SiJiCarDetailT", obj);
			}
			// 获取车辆信息
			else if (3 == flag) {
				// "Registered" controls the location row: true shows it, and false or a missing
				// key hides it.
				JSONObject dJObject = AppUtil.toJsonObject(result.payload.toString());
				if (dJObject.optBoolean("Registered")) {// 注册了就显示定位按钮否则就隐藏定位按钮
					showViewById(R.id.siji_car_detail_location_layout);
				} else {
					hideViewId(R.id.siji_car_detail_location_layout, true);
				}
			}
		} else {
			toast(result.returnMsg);
		}

		super.taskDone(flag, result);
	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by returning true and follows the same rule as the back icon, so
		// the system's default back handling does not run for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!rNRefresh) {
				goBack();
			} else {
				back("tag", "SiJiCarDetailT");

				// 发送刷新
				if (CommModule.mContext != null) {
					CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar",
							"SiJiCarDetailT");
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result without an Intent is ignored, including 300, so the finish() below only runs
		// when that result carries data. name is read once from "UpdateBasics_content" and shared
		// by the 501 to 510 cases.
		super.onActivityResult(requestCode, resultCode, data);
		// 避免传过来的数据为空
		if (data == null) {
			return;
		}

		String name = data.getStringExtra("UpdateBasics_content");

		switch (requestCode) {
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				// Checks run in this order: name and phone both missing, then phone, then name,
				// then a phone that is not 11 characters; only a contact passing all of them
				// starts the task. getContactPhone1 sets both fields only from a mobile number, so
				// a contact without one hits the first message.
				Uri contactData = data.getData();
				Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
				cursor.moveToFirst();
				linkman = getContactPhone1(cursor);
				cursor.close();
				if ((linkman.getName() == null && linkman.getPhone() == null)
						|| ("".equals(linkman.getName()) && "".equals(linkman.getPhone()))) {
					toast("联系人和电话号码有误");
					return;
				}

				if (linkman.getPhone() == null || "".equals(linkman.getPhone())) {
					toast("手机号码未添加");
					return;
				}
				if (linkman.getName() == null || "".equals(linkman.getName())) {
					toast("联系人未添加");
					return;
				}
				if (linkman.getPhone().length() != 11) {
					toast("请添加11位数的手机号码");
					return;
				}

				doTask();
			}
			break;

		case 501:
			// Each edit case shows a toast, updates the visible label where the value is text,
			// records the new value in carDetail, sets rNRefresh and redraws through
			// successInit(3), which swaps the editable labels back to the locked ones.
			toast("车牌号码修改成功");
			addTextViewByIdAndStr(R.id.siji_car_detail_car_number_fail_txt, name);// 车牌号码
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("TruckNumber", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 502:
			toast("行驶证修改成功");
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("VehicleLicenceUrl", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 503:
			toast("车头照修改成功");
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("CarPicUrl", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 504:
			// 载运类型要截取数据
			String[] carType = name.split("-");
			toast("车型修改成功");
			addTextViewByIdAndStr(R.id.siji_car_detail_car_type_fail_txt, carType[0]);// 车型
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("TruckType", carType[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 505:
			toast("车长修改成功");
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("Length", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 506:
			toast("载重修改成功");
			// 载重保留小数点后两位
			BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(name));
			double douWeight = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			addTextViewByIdAndStr(R.id.siji_car_detail_car_weight_fail_txt, String.format("%s吨", douWeight));// 载重
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("Ton", douWeight);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 507:
			toast("道路运输许可证修改成功");
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("TransportPermitUrl", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 508:
			toast("道路运输许可证号修改成功");
			addTextViewByIdAndStr(R.id.siji_car_detail_road_transport_permit_number_fail_txt, name);
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("TransportPermitNum", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 509:
			// A missing or one-character result skips the update and only redraws the locked view,
			// with no toast.
			if (name == null || name == "" || name.length() <= 1) {
				successInit(3);
				return;
			}
			// 车轴数要截取数据
			String axleNumberStr[] = name.split("-");
			toast("车轴修改成功");
			addTextViewByIdAndStr(R.id.siji_car_detail_axle_fail_txt, axleNumberStr[0]);
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("AxleNumber", axleNumberStr[1]);// 修改接口参数
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 510:
			toast("排放标准修改成功");
			if (!rNRefresh) {
				rNRefresh = true;
			}
			try {
				carDetail.put("EmissionStand", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		case 300:
			// Request code 300 closes this screen when that result arrives with data.
			finish();
			break;
		}
	}

	/**
	 * Builds a Linkman from the picked contact row. When the contact has a phone, it queries all
	 * phone rows for that contact id and keeps only type 2, the mobile type. If the contact has no
	 * mobile number, it returns a Linkman on which neither setter was called.
	 */
	private Linkman getContactPhone1(Cursor cursor) {
		Linkman linkman = new Linkman();
		int phoneColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人电话的cursor
			Cursor phone = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null,
					null);
			if (phone.moveToFirst()) {
				// Walks every row; each later mobile number replaces the earlier one, so the last
				// one wins.
				for (; !phone.isAfterLast();) {
					int index = phone.getColumnIndex(Phone.DATA1);
					int typeindex = phone.getColumnIndex(Phone.DATA2);

					int phone_type = phone.getInt(typeindex);
					String phoneNumber = phone.getString(index);
					phoneNumber = phoneNumber.replaceAll(" +", "");
					int displayNameIndex = phone.getColumnIndex(Contacts.DISPLAY_NAME);
					// 取得联系人名称
					String displayName = phone.getString(displayNameIndex);
					displayName = displayName.replaceAll(" +", "");
					switch (phone_type) {
					case 2:
						// Spaces have already been removed, so "+86 123 4567 8901" becomes
						// "+8612345678901" and then "12345678901". A number starting with "86"
						// loses those two digits.
						if (phoneNumber.startsWith("+86")) {
							linkman.setPhone(phoneNumber.substring(3));
						} else if (phoneNumber.startsWith("86")) {
							linkman.setPhone(phoneNumber.substring(2));
						} else {
							linkman.setPhone(phoneNumber);
						}
						linkman.setName(displayName);
						break;
					}
					phone.moveToNext();
				}
				if (!phone.isClosed()) {
					phone.close();
				}
			}
		}
		return linkman;

	}

}
