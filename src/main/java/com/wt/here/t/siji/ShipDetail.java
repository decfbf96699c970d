/*
 * Shows one ship's details to a driver, taken from the JSON passed in the "carDetail" intent
 * extra, and styles the page by the record's AuditStatus value. onCreate picks successInit or
 * failInit to fill the rows. Tapping an editable row opens UpdateBasicsT with a request code from
 * 501 to 514, and onActivityResult writes the returned value back into carDetail and redraws the
 * page as pending review. After any such edit the shared rNRefresh flag is set, so leaving the
 * page notifies the React Native side. The delete button goes through a confirmation dialog to
 * doTask and taskDone under flag 1.
 */
package com.wt.here.t.siji;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.wt.here.t.BaseT;
import com.wt.here.t.rn.CommModule;
import com.wt.here.t.user.UpdateBasicsT;
import com.wt.here.util.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机用船只详情页面，可以查看船只详细信息
 */
public class ShipDetail extends BaseT {

	/**
	 * Banner at the top of the page, whose background color successInit and failInit set from the
	 * audit status.
	 */
	@ViewInject(R.id.ship_detail_status_layout)
	private RelativeLayout statusLayout;
	
	/**
	 * Banner text holding the audit status message; for a rejected ship it also carries the
	 * RejectReson value.
	 */
	@ViewInject(R.id.ship_detail_status_txt)
	private TextView statusTxt;
	
	// 船只编号
	@ViewInject(R.id.ship_number_detail_layout)
	private RelativeLayout shipNumberLayout;
	
	// 驾驶舱位置
	@ViewInject(R.id.ship_location_detail_layout)
	private RelativeLayout shipLocatioinLayout;
	
	// 船只型号
	@ViewInject(R.id.ship_mode_detail_layout)
	private RelativeLayout shipModeLayout;
	
	// 船舶营运证
	@ViewInject(R.id.ship_operation_certificate_detail_layout)
	private RelativeLayout shipOperationCertificateLayout;
	
	// 船只照片
	@ViewInject(R.id.ship_photos_detail_layout)
	private RelativeLayout shipPhotosLayout;
	
	// 船舶登记号
	@ViewInject(R.id.ship_regnumber_detail_layout)
	private RelativeLayout shipRegnumberLayout;
	
	// 船检登记号
	@ViewInject(R.id.ship_inspection_nubmer_detail_layout)
	private RelativeLayout shipInspectionNubmerLayout;
	
	// MMSI(九位码)
	@ViewInject(R.id.ship_mmsi_detail_layout)
	private RelativeLayout mmsiLayout;
	
	// 船长
	@ViewInject(R.id.ship_long_detail_layout)
	private RelativeLayout shipLongLayout;
	
	// 船宽
	@ViewInject(R.id.ship_width_detail_layout)
	private RelativeLayout shipWidthLayout;
	
	// 吨位
	@ViewInject(R.id.ship_ton_detail_layout)
	private RelativeLayout shipTonLayout;
	
	// 封舱设备
	@ViewInject(R.id.battening_equipment_detail_layout)
	private RelativeLayout batteningEquipmentLayout;
	
	// 常跑航线
	@ViewInject(R.id.often_run_routes_detail_layout)
	private RelativeLayout oftenRunRoutesLayout;
	
	// 建造时间
	@ViewInject(R.id.construction_time_layout)
	private RelativeLayout constructionTimeLayout;
	
	/**
	 * Dictionary arrays loaded in onCreate through datasAppDict, keyed by ship type, route and
	 * FCSB.
	 */
	private JSONArray shipTypeDatas;
	private JSONArray routeDatas;
	private JSONArray fcsbDatas;
	// 外部传入船只信息JSONObject对象
	private JSONObject carDetail;
	/**
	 * Starts false and becomes true after the first edit result in onActivityResult; nothing in
	 * this class resets it. While true, both the back image and the hardware back key return with
	 * the "SiJiCarDetailT" tag and emit "formDelCar" instead of calling plain goBack.
	 */
	private boolean rNRefresh = false;
	/**
	 * Fixed label string for this page.
	 */
	private final String TAG = "船只详情页面";
	
	/**
	 * Loads the dictionaries, parses the ship record, then picks the page layout from its audit
	 * status.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any of the injected views or the id-based helpers are used
		// by the init methods below.
		setContentView(R.layout.ship_detail);
		
		// 初始化字典信息，用作后面选择字典值的数据源
		shipTypeDatas = datasAppDict("ShipType", "ShipType", "ShipType,");
		// Same pattern as the ship type dictionary: the three arguments are the dictionary key,
		// the key again and the key with a trailing comma.
		routeDatas = datasAppDict("Route", "Route", "Route,");
		fcsbDatas = datasAppDict("FCSB", "FCSB", "FCSB,");
		
		// 获取本页面所用的船只信息
		carDetail = AppUtil.toJsonObject(getIntentString("carDetail"));
		// With no parseable record the page stays unfilled; row taps then reach the carDetail null
		// checks in onClick and show a toast.
		if (carDetail == null) return;
		
		// 根据审核状态初始化本页面
		int tag = carDetail.optInt("AuditStatus");
		// 1 means approved, 2 rejected and 3 under review, as the branch comments say. Any other
		// value still goes to successInit but leaves the status banner unchanged, because
		// successInit only restyles it for 1 and 3.
		if (1 == tag) {
			successInit(tag);//审核通过时的ui
		} else if (2 == tag) {
			failInit(tag);//审核拒绝时的ui
		} else if (3 == tag) {
			successInit(tag);//审核中时的ui
		} else {//其他状态时的ui
			successInit(tag);
		}
	}
	
	/**
	 * One handler serves the back image, the delete button and all fourteen detail rows. Each row
	 * passes a distinct request code from 501 to 514 and a field key to UpdateBasicsT, and
	 * onActivityResult must use the same codes. For example, the MMSI row uses 514 even though it
	 * sits between the inspection number and the length rows.
	 */
	@OnClick({R.id.ship_detail_back_img, R.id.ship_detail_delete, R.id.ship_number_detail_layout,
		R.id.ship_location_detail_layout, R.id.ship_mode_detail_layout, R.id.ship_operation_certificate_detail_layout,
		R.id.ship_photos_detail_layout, R.id.ship_regnumber_detail_layout, R.id.ship_inspection_nubmer_detail_layout,
		R.id.ship_mmsi_detail_layout, R.id.ship_long_detail_layout, R.id.ship_width_detail_layout, R.id.ship_ton_detail_layout,
		R.id.often_run_routes_detail_layout, R.id.construction_time_layout, R.id.battening_equipment_detail_layout,
		})
	@Override
	public void onClick(View v) {
		// The base class gets the click first, then this method dispatches on the view id.
		super.onClick(v);
		if(v.getId() == R.id.ship_detail_back_img) {// 返回按钮
			// Without any edit this is a normal back step; after an edit the return carries a tag
			// so the caller can refresh.
			if (rNRefresh == false) {
				goBack();
			} else {
				back("tag", "SiJiCarDetailT");
				// The event is emitted only when a React Native context exists; otherwise only the
				// back call happens.
				if (CommModule.mContext != null) {
					CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", "SiJiCarDetailT");
				}
			}
		} else if(v.getId() == R.id.ship_detail_delete) {// 删除按钮
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("确定要删除此船只吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Closes the dialog, then runs the deletion task under flag 1. Its result is
					// handled in taskDone under the same flag.
					doTask(1);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else if (v.getId() == R.id.ship_number_detail_layout) {// 船只编号
			if (carDetail != null) {
				// UpdateBasicsT receives the whole record plus the field key, so it can show the
				// current value; the new value comes back in the "UpdateBasics_content" extra.
				open(UpdateBasicsT.class, 501, "ShipDetail_ship_number", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_location_detail_layout) {// 驾驶舱位置
			if (carDetail != null) {
				open(UpdateBasicsT.class, 502, "ShipDetail_ship_loaction", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_mode_detail_layout) {// 船只型号
			if (carDetail != null) {
				open(UpdateBasicsT.class, 503, "ShipDetail_ship_mode", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_operation_certificate_detail_layout) {// 船舶营运证
			if (carDetail != null) {
				open(UpdateBasicsT.class, 504, "ShipDetail_ship_operation_certificate", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_photos_detail_layout) {// 船只照片
			if (carDetail != null) {
				open(UpdateBasicsT.class, 505, "ShipDetail_ship_photos", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_regnumber_detail_layout) {// 船舶登记号
			if (carDetail != null) {
				open(UpdateBasicsT.class, 506, "ShipDetail_ship_regnumber", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_inspection_nubmer_detail_layout) {// 船检登记号
			if (carDetail != null) {
				open(UpdateBasicsT.class, 507, "ShipDetail_ship_inspection_nubmer", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_long_detail_layout) {// 船长
			if (carDetail != null) {
				open(UpdateBasicsT.class, 508, "ShipDetail_ship_long", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_width_detail_layout) {// 船宽
			if (carDetail != null) {
				open(UpdateBasicsT.class, 509, "ShipDetail_ship_width", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_ton_detail_layout) {// 吨位
			if (carDetail != null) {
				open(UpdateBasicsT.class, 510, "ShipDetail_ship_ton", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.battening_equipment_detail_layout) {// 封舱设备
			if (carDetail != null) {
				open(UpdateBasicsT.class, 511, "ShipDetail_battening_equipment", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.often_run_routes_detail_layout) {// 常跑航线
			if (carDetail != null) {
				open(UpdateBasicsT.class, 512, "ShipDetail_often_run_routes", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.construction_time_layout) {// 建造时间
			if (carDetail != null) {
				open(UpdateBasicsT.class, 513, "ShipDetail_construction_time", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		} else if (v.getId() == R.id.ship_mmsi_detail_layout) {// MMSI(九位码)
			// The MMSI branch is checked last, but its request code 514 still matches the MMSI
			// case in onActivityResult.
			if (carDetail != null) {
				open(UpdateBasicsT.class, 514, "ShipDetail_mmsi", carDetail);
			} else {
				toast("未能获取到数据,请返回上个页面重新进入");
			}
		}
	}
	
	
	// 审核通过或审核中时的ui界面
	private void successInit(int tag) {
		if (tag == 1) {
			//审核通过时的bar改变
			statusLayout.setBackgroundColor(0xffe5e5e5);
			statusTxt.setTextColor(0xff666666);
			statusTxt.setText("您的船只信息已经审核通过,不可修改");
			// The short status label beside the title mirrors the banner: "已审核" for approved,
			// "待审核" for pending.
			addTextViewByIdAndStr(R.id.ship_detail_car_prove_txt, "已审核");
		} else if (tag == 3) {
			statusLayout.setBackgroundColor(0xffe6f9f6);
			statusTxt.setTextColor(0xff1eb4b4);
			statusTxt.setText("您的船只信息正在审核中,需等待后台审核");
			addTextViewByIdAndStr(R.id.ship_detail_car_prove_txt, "待审核");
		}
		
		// 船只编号
		showViewById(R.id.ship_number_detail_txt);
		// Hiding the fail text keeps only one of the two text views visible per row, so this
		// method can also switch a page that failInit drew back to normal mode.
		hideViewId(R.id.ship_number_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.ship_number_detail_txt, carDetail.optString("ShipNumber"));
		
		// 驾驶舱位置
		String Position;
		// A missing CockpitPosition also reads as 0 and shows as front-mounted; every nonzero
		// value shows as rear-mounted.
		if (carDetail.optInt("CockpitPosition") == 0) {
			Position = "前置";
		} else {
			Position = "后置";
		}
		showViewById(R.id.ship_location_detail_txt);
		hideViewId(R.id.ship_location_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.ship_location_detail_txt, Position);
		
		// 船只型号
		showViewById(R.id.ship_mode_detail_txt);
		hideViewId(R.id.ship_mode_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.ship_mode_detail_txt, carDetail.optString("ShipType"));
		
		// 船舶营运证
		showViewById(R.id.ship_operation_certificate_detail_txt);
		hideViewId(R.id.ship_operation_certificate_detail_fail_txt, true);
		// The certificate and photo rows always show the fixed "已加密" text instead of the stored
		// value.
		addTextViewByIdAndStr(R.id.ship_operation_certificate_detail_txt, "已加密");
		
		// 船只照片
		showViewById(R.id.ship_photos_detail_txt);
		hideViewId(R.id.ship_photos_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.ship_photos_detail_txt, "已加密");
		
		// 船舶登记号
		showViewById(R.id.ship_regnumber_detail_txt);
		hideViewId(R.id.ship_regnumber_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.ship_regnumber_detail_txt, carDetail.optString("Regnumber"));
		
		// 船检登记号
		showViewById(R.id.ship_inspection_nubmer_detail_txt);
		hideViewId(R.id.ship_inspection_nubmer_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.ship_inspection_nubmer_detail_txt, carDetail.optString("InspectionNubmer"));
		
		// MMSI(九位码)
		showViewById(R.id.ship_mmsi_detail_txt);
		hideViewId(R.id.ship_mmsi_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.ship_mmsi_detail_txt, carDetail.optString("MMSI"));
		
		// 船长
		showViewById(R.id.ship_long_detail_txt);
		hideViewId(R.id.ship_long_detail_fail_txt, true);
		// The unit is appended to the raw string. For example, Length "32.5" shows as "32.5米", and
		// a missing Length shows as just "米". Width and tonnage follow the same pattern with 米 and
		// 吨.
		addTextViewByIdAndStr(R.id.ship_long_detail_txt, String.format("%s米", carDetail.optString("Length")));
		
		// 船宽
		showViewById(R.id.ship_width_detail_txt);
		hideViewId(R.id.ship_width_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.ship_width_detail_txt, String.format("%s米", carDetail.optString("Width")));
		
		// 吨位
		showViewById(R.id.ship_ton_detail_txt);
		hideViewId(R.id.ship_ton_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.ship_ton_detail_txt, String.format("%s吨", carDetail.optString("Ton")));
		
		// 封舱设备
		showViewById(R.id.battening_equipment_detail_txt);
		hideViewId(R.id.battening_equipment_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.battening_equipment_detail_txt, carDetail.optString("Equipment"));
		
		// 常跑航线
		showViewById(R.id.often_run_routes_detail_txt);
		hideViewId(R.id.often_run_routes_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.often_run_routes_detail_txt, carDetail.optString("Route"));
		
		// 建造时间
		showViewById(R.id.construction_time_detail_txt);
		hideViewId(R.id.construction_time_detail_fail_txt, true);
		addTextViewByIdAndStr(R.id.construction_time_detail_txt, carDetail.optString("ConstructionTime"));
		
		// Once these rows are not clickable, their ids in the @OnClick list no longer fire for
		// this page.
		shipNumberLayout.setClickable(false);
		shipLocatioinLayout.setClickable(false);
		shipModeLayout.setClickable(false);
		shipOperationCertificateLayout.setClickable(false);
		shipPhotosLayout.setClickable(false);
		shipRegnumberLayout.setClickable(false);
		shipInspectionNubmerLayout.setClickable(false);
		mmsiLayout.setClickable(false);
		shipLongLayout.setClickable(false);
		shipWidthLayout.setClickable(false);
		shipTonLayout.setClickable(false);
		batteningEquipmentLayout.setClickable(false);
		oftenRunRoutesLayout.setClickable(false);
		constructionTimeLayout.setClickable(false);
	}
	
	// 审核拒绝时的ui界面
	private void failInit(int tag) {
		if (tag == 2) {
			statusLayout.setBackgroundColor(0xFFFCEFEF);
			statusTxt.setTextColor(0xFFE15F61);
			// RejectReson is read under that exact key; if the key is missing, the reason after
			// the colon is empty.
			statusTxt.setText(String.format("您的船只信息被拒绝了,拒绝原因为:%s", carDetail.optString("RejectReson")));
			addTextViewByIdAndStr(R.id.ship_detail_car_prove_txt, "未通过");
		}
		
		// 船只编号
		showViewById(R.id.ship_number_detail_fail_txt);
		hideViewId(R.id.ship_number_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_number_detail_fail_txt, carDetail.optString("ShipNumber"));
		
		// 驾驶舱位置
		String Position;
		if (carDetail.optInt("CockpitPosition") == 0) {
			Position = "前置";
		} else {
			Position = "后置";
		}
		showViewById(R.id.ship_location_detail_fail_txt);
		hideViewId(R.id.ship_location_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_location_detail_fail_txt, Position);
		
		// 船只型号
		showViewById(R.id.ship_mode_detail_fail_txt);
		hideViewId(R.id.ship_mode_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_mode_detail_fail_txt, carDetail.optString("ShipType"));
		
		// 船舶营运证
		showViewById(R.id.ship_operation_certificate_detail_fail_txt);
		hideViewId(R.id.ship_operation_certificate_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_operation_certificate_detail_fail_txt, "已加密");
		
		// 船只照片
		showViewById(R.id.ship_photos_detail_fail_txt);
		hideViewId(R.id.ship_photos_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_photos_detail_fail_txt, "已加密");
		
		// 船舶登记号
		showViewById(R.id.ship_regnumber_detail_fail_txt);
		hideViewId(R.id.ship_regnumber_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_regnumber_detail_fail_txt, carDetail.optString("Regnumber"));
		
		// 船检登记号
		showViewById(R.id.ship_inspection_nubmer_detail_fail_txt);
		hideViewId(R.id.ship_inspection_nubmer_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_inspection_nubmer_detail_fail_txt, carDetail.optString("InspectionNubmer"));
		
		// MMSI(九位码)
		showViewById(R.id.ship_mmsi_detail_fail_txt);
		hideViewId(R.id.ship_mmsi_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_mmsi_detail_fail_txt, carDetail.optString("MMSI"));
		
		// 船长
		showViewById(R.id.ship_long_detail_fail_txt);
		hideViewId(R.id.ship_long_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_long_detail_fail_txt, String.format("%s米", carDetail.optString("Length")));
		
		// 船宽
		showViewById(R.id.ship_width_detail_fail_txt);
		hideViewId(R.id.ship_width_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_width_detail_fail_txt, String.format("%s米", carDetail.optString("Width")));
		
		// 吨位
		showViewById(R.id.ship_ton_detail_fail_txt);
		hideViewId(R.id.ship_ton_detail_txt, true);
		addTextViewByIdAndStr(R.id.ship_ton_detail_fail_txt, String.format("%s吨", carDetail.optString("Ton")));
		
		// 封舱设备
		showViewById(R.id.battening_equipment_detail_fail_txt);
		hideViewId(R.id.battening_equipment_detail_txt, true);
		addTextViewByIdAndStr(R.id.battening_equipment_detail_fail_txt, carDetail.optString("Equipment"));
		
		// 常跑航线
		showViewById(R.id.often_run_routes_detail_fail_txt);
		hideViewId(R.id.often_run_routes_detail_txt, true);
		addTextViewByIdAndStr(R.id.often_run_routes_detail_fail_txt, carDetail.optString("Route"));
		
		// 建造时间
		showViewById(R.id.construction_time_detail_fail_txt);
		hideViewId(R.id.construction_time_detail_txt, true);
		addTextViewByIdAndStr(R.id.construction_time_detail_fail_txt, carDetail.optString("ConstructionTime"));
		
		// The same selector drawable goes on all fourteen rows, giving visual feedback on the taps
		// that open UpdateBasicsT.
		shipNumberLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		shipLocatioinLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		shipModeLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		shipOperationCertificateLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		shipPhotosLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		shipRegnumberLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		shipInspectionNubmerLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		mmsiLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		shipLongLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		shipWidthLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		shipTonLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		batteningEquipmentLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		oftenRunRoutesLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
		constructionTimeLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
	}
	
	
	// 从通讯录选择联系人
	private void callPhoneContacts() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * 该方法为系统在user对权限进行选择后返回选择的结果的方法
	 * 类似于onActivityResult(int requestCode, int resultCode, Intent data)方法
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 12 (the contacts permission) is handled here; every other code is
		// passed to the base class.
		switch (requestCode) {
		case 12:// 通讯录权限回调
			// Any other value is treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhoneContacts();
			} else {// grantResulst[0] == -1，权限被拒绝时的操作。
				// 是否应该弹出一个解释Dialog,否则提示前往设置页面打开权限
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")) {
					PermissionsDialog("为保证您正常使用通讯录，需要获取您的通讯录使用权限，请允许。", "确定", 0);
				} else {
					PermissionsDialog("未取得您的通讯录使用权限，通讯录将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	
	/**
	 * Maps task flags to HTTP calls using the record's ShipID. Flag 1 deletes the ship and flag 3
	 * fetches tracking registration data; any other flag goes to the base class. It reads
	 * carDetail directly, so it relies on onCreate having parsed a record.
	 */
	@Override
	public HttpResult doTask(int flag, Object...params) throws Exception {
		// 删除船只
		if (1 == flag) {
			return HttpService.deleteShip(carDetail.optString("ShipID"));
		} else if (3 == flag) {
			return HttpService.getTruck(carDetail.optString("ShipID"));
		}
		return super.doTask(flag, params);
	}
	
	// 请求后台返回信息后
	@Override
	public void taskDone(int flag, HttpResult result) {
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (1 == flag) {
				toast("删除船只成功");
				// After a successful delete the page always returns with the refresh tag and
				// notifies React Native, whatever the value of rNRefresh.
				back("tag", "SiJiCarDetailT");
				if (CommModule.mContext != null) {
					CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", "SiJiCarDetailT");
				}
			} else if (3 == flag) {
				// The flag 3 payload is parsed as JSON, and its Registered boolean decides whether
				// the location section is shown or hidden.
				JSONObject jsonObject = AppUtil.toJsonObject(result.payload.toString());
				if (jsonObject.optBoolean("Registered")) {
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
	
	// 重写返回功能
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is Android's back key code, and this branch repeats the back image logic in onClick.
		// Returning true consumes the key so the default finish does not also run.
		if (keyCode == 4) {
			if (rNRefresh == false) {
				goBack();
			} else {
				back("tag", "SiJiCarDetailT");
				if (CommModule.mContext != null) {
					CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", "SiJiCarDetailT");
				}
			}
            return true;
        }
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 接收 UpdateBasicsT 修改后的返回结果
	 * 请求码 501~514 分别对应各项船只信息，请求码 300 时关闭本页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent ends here before the switch, so even request code 300 only closes the
		// page when an Intent comes back.
		if (data == null) return;
		
		String content = data.getStringExtra("UpdateBasics_content");
		switch (requestCode) {
		case 300:
			finish();
			break;
		case 501:// 船号
			toast("船号修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				carDetail.put("ShipNumber", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 502:// 驾驶舱位置
			toast("驾驶舱位置修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			String location;
			// The editor returns "0" for front-mounted; any other string is shown as rear-mounted.
			// Because the string is also stored in CockpitPosition, successInit's optInt reads it
			// back and shows the same label.
			if (content.equals("0")) {
				location = "前置";
			} else {
				location = "后置";
			}
			addTextViewByIdAndStr(R.id.ship_location_detail_txt, location);
			try {
				carDetail.put("CockpitPosition", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 503:// 船只型号
			toast("船型修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			// This direct write is overwritten when successInit(3) refills the same text view from
			// carDetail a few lines later.
			addTextViewByIdAndStr(R.id.ship_mode_detail_txt, content);
			try {
				carDetail.put("ShipType", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 504:// 船舶营运证
			toast("船舶营运证修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				// The certificate is stored under "TaxiLicenseUrl", which successInit never reads,
				// so the row keeps showing "已加密".
				carDetail.put("TaxiLicenseUrl", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 505:// 船只照片
			toast("船只照片修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				carDetail.put("ShipPhotos", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 506:// 船舶登记号
			toast("船舶登记号修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			addTextViewByIdAndStr(R.id.ship_regnumber_detail_txt, content);
			try {
				carDetail.put("Regnumber", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 507:// 船检登记号
			toast("船检登记号修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			addTextViewByIdAndStr(R.id.ship_inspection_nubmer_detail_txt, content);
			try {
				carDetail.put("InspectionNubmer", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 508:// 船长
			toast("船长修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				// For example, content "30" is stored as Length "30", and successInit(3) then
				// shows "30米" in the length row.
				carDetail.put("Length", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 509:// 船宽
			toast("船宽修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				carDetail.put("Width", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 510:// 吨位
			toast("吨位修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				carDetail.put("Ton", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 511:// 封舱设备
			toast("封舱设备修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				carDetail.put("Equipment", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 512:// 常跑航线
			toast("常跑航线修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				carDetail.put("Route", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 513:// 建造时间
			toast("建造时间修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				carDetail.put("ConstructionTime", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;
		case 514:// MMSI(九位码)
			toast("MMSI(九位码)修改成功");
			if (rNRefresh == false) {
				rNRefresh = true;
			}
			try {
				carDetail.put("MMSI", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			successInit(3);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Only delegates to the base class, with no page-specific work on resume.
	 */
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Only delegates to the base class, with no page-specific work on pause.
	 */
	public void onPause() {
		super.onPause();
	}
	

}
