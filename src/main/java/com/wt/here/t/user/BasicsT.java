/*
 * Shows and edits a user's basic profile, which arrives as JSON text in the intent extra "tag".
 * Its AuditStatus picks the layout: "1" is read-only through initShow, "2" shows the rejection
 * reason and editable rows through editShow, "3" shows the pending banner through waitAuditShow,
 * and "0" asks the user to fill in their details. Tapping a row opens UpdateBasicsT with request
 * codes 501–507, or SiJiAuthNewT with 300 while unverified, and onActivityResult stores the
 * returned value and switches to the pending view. An avatar change runs face capture, then task 8
 * to upload the file, task 5 to set it as the avatar, and task 6 to refetch the full user info.
 * The methods share state through data, tag, photoList and avatorFile.
 */
package com.wt.here.t.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widgets.CircleImageView;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.t.face.BitmapUtil;
import com.wt.here.t.face.FaceDetectExpActivity;
import com.wt.here.t.face.ImageSaveUtil;
import com.wt.here.t.siji.SiJiAuthNewT;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息界面
 */
public class BasicsT extends BaseT {

	private final String TAG = "个人信息页面";


	@ViewInject(R.id.user_name_layout)
	private RelativeLayout name_layout;// 姓名布局

	@ViewInject(R.id.basics_user_bank_card_number_show_txt)
	private TextView bankCardNumberTxt;// 银行卡号

	@ViewInject(R.id.user_touxiang_layout)
	private RelativeLayout touXiangLayout;// 头像

	@ViewInject(R.id.basics_user_touxiang_img)
	private CircleImageView touXiangImg;// 头像

	@ViewInject(R.id.user_shiming_layout)
	private RelativeLayout shiMingLayout;// 是否实名

	@ViewInject(R.id.basics_user_status_layout)
	private RelativeLayout status_layout; // 状态栏

	@ViewInject(R.id.basics_user_status_txt)
	private TextView status_txt;

	@ViewInject(R.id.basics_shiming_state_txt)
	private TextView shiMingStateTxt;// 是否要简单认证一下

	/**
	 * Holds only the current avatar URL and is handed to ImagePagerActivity when the avatar image
	 * is tapped.
	 */
	private ArrayList<String> photoList; // 放置照片地址
	/**
	 * Temporary copy of the captured face image, kept from onActivityResult until task 8 is done;
	 * taskDone deletes it.
	 */
	private File avatorFile;
	/**
	 * The AuditStatus string. onCreate, editShow and onClick compare it with "0" to "3".
	 */
	private String tag;
	/**
	 * Parsed profile. onActivityResult also writes new document URLs into it, so initShow and
	 * later taps see the updated values.
	 */
	private JSONObject data;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basics_user);

		// The whole profile comes in extra "tag"; the field named tag keeps only its AuditStatus.
		data = AppUtil.toJsonObject(getIntentString("tag"));

		tag = data.optString("AuditStatus");

		// An AuditStatus outside "0" to "3" matches no branch, so the status bar and rows stay as
		// the layout defines them.
		if ("1".equals(tag)) {// 已经认证
			status_layout.setVisibility(View.GONE);
			// Disabling the avatar row stops a verified user from starting a new avatar upload.
			touXiangLayout.setEnabled(false);
			addTextViewByIdAndStr(R.id.basics_shiming_state_txt, "已通过认证，不可修改");
			initShow();
		} else if ("2".equals(tag)) {// 审核未通过
			status_layout.setVisibility(View.VISIBLE);
			status_layout.setBackgroundColor(0xFFFCEFEF);
			status_txt.setTextColor(0xFFE15F61);
			// The %s placeholder is filled with the profile's "RejcetReson" value.
			status_txt.setText(String.format("您的基本信息被拒绝了," + "拒绝原因为:%s", data.optString("RejcetReson")));// 请重新认证
			editShow();
		} else if ("3".equals(tag)) {// "待审核"
			// waitAuditShow ends by calling initShow, so a pending profile is shown read-only,
			// like a verified one.
			waitAuditShow();
		} else if ("0".equals(tag)) {// 未认证过
			status_layout.setVisibility(View.VISIBLE);
			status_layout.setBackgroundColor(0xFFFCEFEF);
			status_txt.setTextColor(0xFFE15F61);
			status_txt.setText("您还未填写基本信息,请填写");// 请认证
		}

		// An empty Avatar or the default image path shows the local placeholder and disables
		// tapping. photoList is filled in showImg or after an avatar upload, so it stays null until then.
		if (StringUtils.isBlank(data.optString("Avatar")) ||
				data.optString("Avatar").equals("/Contents/Images/none.png")) {
			// 没有头像
			touXiangImg.setClickable(false);// 不能点击放大看
			touXiangImg.setImageResource(R.drawable.img2);
		} else {
			// 有头像
			touXiangImg.setClickable(true);
			showImg();
		}

	}

	// 展示我的头像
	private void showImg() {
		// Glide uses the application context, so the load does not hold a reference to this
		// activity.
		Glide.with(getApplicationContext())
		.load(data.optString("Avatar"))
		.into(touXiangImg);
		photoList = new ArrayList<String>();
		photoList.add(data.optString("Avatar"));
	}

	// 已认证不能修改
	private void initShow() {
		// Each row has an editable TextView and a "_success" TextView; here every row shows the
		// success view and hides the editable one, which makes it read-only.
		if (data == null) {
			return;
		}
		// 姓名
		showViewById(R.id.basics_name_txt_successs);
		hideViewId(R.id.basics_name_txt, true);
		addTextViewByIdAndStr(R.id.basics_name_txt_successs, data.optString("Name"));
		// 电话
		showViewById(R.id.basics_phone_txt_successs);
		hideViewId(R.id.basics_phone_txt, true);
		addTextViewByIdAndStr(R.id.basics_phone_txt_successs, data.optString("MobileTel"));
		// 星级
		showViewById(R.id.basics_xingji_txt_successs);
		hideViewId(R.id.basics_xingji_txt, true);
		addTextViewByIdAndStr(R.id.basics_xingji_txt_successs,
				data.optString("CommemtLevel") + "星");
		// 好评度
		showViewById(R.id.basics_haoping_txt_successs);
		hideViewId(R.id.basics_haoping_txt, true);
		addTextViewByIdAndStr(R.id.basics_haoping_txt_successs,
				data.optString("HighScoreCount") + "次");
		// 是否实名认证
		if (data.optInt("AuditStatus") != 1) {
			addTextViewByIdAndStr(R.id.basics_shiming_txt_successs,
					"待认证");

		} else {
			addTextViewByIdAndStr(R.id.basics_shiming_txt_successs,
					"已认证");
		}
		// 身份证正面
		findViewById(R.id.basics_user_sfz_layout).setClickable(false);
		showViewById(R.id.basics_user_sfz_txt_success);
		hideViewId(R.id.basics_user_sfz_txt, true);
		// 身份证反面
		findViewById(R.id.basics_user_sfzfm_layout).setClickable(false);
		showViewById(R.id.basics_user_sfzfm_txt_success);
		hideViewId(R.id.basics_user_sfzfm_txt, true);

		shiMingLayout.setClickable(false);
		name_layout.setClickable(false);// 姓名不可改

		// 货车数;
		String type = data.optString("Trucks");
		String unit = "";
		// 不同级别的用户不同的操作
		if (App.getUserType() == 4) {
			// 是平台
			hideViewId(R.id.user_qualificationcode_line, true);
			hideViewId(R.id.user_qualificationcode_layout, true);
			// 隐藏驾驶证
			hideViewId(R.id.basics_user_jsz_top_view, true);
			hideViewId(R.id.basics_user_jsz_layout, true);
			hideViewId(R.id.basics_user_qualification_certificate_line, true);// 隐藏班轮资质
			hideViewId(R.id.basics_user_qualification_certificate_layout, true);
			unit = "艘";
			addTextViewByIdAndStr(R.id.basics_my_car_number_tv, "我的船只");
		} else {
			showViewById(R.id.basics_qualificationcode_txt_successs);
			hideViewId(R.id.basics_qualificationcode_txt, true);
			addTextViewByIdAndStr(R.id.basics_qualificationcode_txt_successs,
					data.optString("QualificationsNum"));
			findViewById(R.id.basics_user_jsz_layout).setClickable(false);
			showViewById(R.id.basics_user_jsz_txt_success);
			hideViewId(R.id.basics_user_jsz_txt, true);
			findViewById(R.id.basics_user_qualification_certificate_layout).setClickable(false);
			showViewById(R.id.basics_user_qualification_certificate_txt_success);
			hideViewId(R.id.basics_user_qualification_certificate_txt, true);
			unit = "辆";
			// 企业
			if (App.getUserType() == 1) {
				// 隐藏驾驶证
				hideViewId(R.id.basics_user_jsz_top_view, true);
				hideViewId(R.id.basics_user_jsz_layout, true);
				// 展示企业信息
				showViewById(R.id.basics_user_permit_number_line);// 平台经营许可
				showViewById(R.id.basics_user_permit_number_layout);
				showViewById(R.id.basics_user_permit_number_txt_success);
				hideViewId(R.id.basics_user_permit_number_txt, true);

				showViewById(R.id.user_company_layout);
				showViewById(R.id.basics_company_name_txt_successs);
				hideViewId(R.id.basics_company_name_txt, true);
				addTextViewByIdAndStr(R.id.basics_company_name_txt_successs,
						data.optString("Company"));

				findViewById(R.id.user_company_name_layout).setClickable(false);
				showViewById(R.id.basics_enterprise_name_txt_successs);
				hideViewId(R.id.basics_enterprise_name_txt, true);
				addTextViewByIdAndStr(R.id.basics_enterprise_name_txt_successs,
						data.optString("LegalPerson"));

				findViewById(R.id.user_enterprise_name_layout).setClickable(false);

				findViewById(R.id.user_business_license_layout).setClickable(false);
				showViewById(R.id.basics_business_license_txt_success);
				hideViewId(R.id.basics_business_license_txt, true);
				// 公司地址
				showViewById(R.id.basics_company_address_txt_successs);
				hideViewId(R.id.basics_company_address_txt, true);
				addTextViewByIdAndStr(R.id.basics_company_address_txt_successs,
						data.optString("CompanyAddress"));

				findViewById(R.id.user_company_address_layout).setClickable(false);
			}
		}

		// 车辆数
		showViewById(R.id.basics_carNum_txt_successs);
		hideViewId(R.id.basics_carNum_txt, true);
		int length = AppUtil.toJsonArray(type).length();
		addTextViewByIdAndStr(R.id.basics_carNum_txt_successs,
				length + unit);
	}

	// 编辑
	private void editShow() {// 需要修改的页面
		// The name row stays editable and phone, rating and praise stay read-only. For user type
		// 1, the company fields are filled into their editable views.
		if (data == null) {
			return;
		}
		showViewById(R.id.basics_name_txt);
		hideViewId(R.id.basics_name_txt_successs, true);
		addTextViewByIdAndStr(R.id.basics_name_txt, data.optString("Name"));

		showViewById(R.id.basics_phone_txt_successs);
		hideViewId(R.id.basics_phone_txt, true);
		addTextViewByIdAndStr(R.id.basics_phone_txt_successs,
				data.optString("MobileTel"));
		// 星级
		showViewById(R.id.basics_xingji_txt_successs);
		hideViewId(R.id.basics_xingji_txt, true);
		addTextViewByIdAndStr(R.id.basics_xingji_txt_successs,
				data.optString("CommemtLevel") + "星");
		// 好评度
		showViewById(R.id.basics_haoping_txt_successs);
		hideViewId(R.id.basics_haoping_txt, true);
		addTextViewByIdAndStr(R.id.basics_haoping_txt_successs,
				data.optString("HighScoreCount") + "次");

		// Only status "2" reaches this method from onCreate, so the "待审核" branch applies only if
		// it is called with status "3".
		if ("2".equals(tag)) {
			// 未通过
			shiMingLayout.setClickable(true);
			addTextViewByIdAndStr(R.id.basics_shiming_txt_successs,
					"未通过");
			addTextViewByIdAndStr(R.id.basics_shiming_state_txt,
					"未通过认证，请重新认证");
		} else if ("3".equals(tag)) {
			// 待审核
			shiMingLayout.setClickable(true);
			addTextViewByIdAndStr(R.id.basics_shiming_txt_successs,
					"待审核");
			addTextViewByIdAndStr(R.id.basics_shiming_state_txt,
					"系统正在审核您的资料");
		}

		showViewById(R.id.basics_user_sfz_txt);
		hideViewId(R.id.basics_user_sfz_txt_success, true);

		showViewById(R.id.basics_user_jsz_txt);
		hideViewId(R.id.basics_user_jsz_txt_success, true);
		// 车辆数
		showViewById(R.id.basics_carNum_txt_successs);
		hideViewId(R.id.basics_carNum_txt, true);
		// Unlike initShow, the unit here is always 辆, whatever the user type.
		String type = data.optString("Trucks");
		int length = AppUtil.toJsonArray(type).length();
		addTextViewByIdAndStr(R.id.basics_carNum_txt_successs,
				length + "辆");

		if (App.getUserType() == 1) {// 企业
			hideViewId(R.id.basics_user_jsz_top_view, true);
			hideViewId(R.id.basics_user_jsz_layout, true);

			showViewById(R.id.user_company_layout);
			addTextViewByIdAndStr(R.id.basics_company_name_txt,
					data.optString("Company"));

			addTextViewByIdAndStr(R.id.basics_enterprise_name_txt,
					data.optString("LegalPerson"));

			showViewById(R.id.basics_business_license_txt);
			hideViewId(R.id.basics_business_license_txt_success, true);

			addTextViewByIdAndStr(R.id.basics_company_address_txt,
					data.optString("CompanyAddress"));
		}
	}

	@Override
	@OnClick({ R.id.back_img, R.id.user_touxiang_layout,
			R.id.basics_user_touxiang_img, R.id.user_name_layout,
			R.id.user_company_name_layout, R.id.user_enterprise_name_layout,
			R.id.user_company_address_layout, R.id.basics_user_sfz_layout,
			R.id.basics_user_jsz_layout, R.id.user_business_license_layout })
	public void onClick(View v) {
		// Every edit row first checks for status "0" and opens SiJiAuthNewT with request 300
		// instead. When that screen returns, onActivityResult closes this one.
		if (v.getId() == R.id.back_img) {
			// 返回键

			back("name", "BasicsT");

		} else if (v.getId() == R.id.user_touxiang_layout) {
			// 上传头像
			judgeFace();
		} else if (v.getId() == R.id.basics_user_touxiang_img) {
			// 头像
			PictureConfig config = new PictureConfig.Builder()
					.setListData(photoList)//传集合
					.setPosition(0)//初始化位置
					.setDownloadPath("pictureviewer")//设置图片路径
					.setIsShowNumber(true)//是否显示数字
					.needDownload(false)//是否长按显示下载选择框
					.setPlacrHolder(R.drawable.img2)
					.build();
			ImagePagerActivity.startActivity(this, config);

		} else if (v.getId() == R.id.user_name_layout) {
			if ("0".equals(tag)) {//未认证
				open(SiJiAuthNewT.class, 300, "tag", "0");
				return;
			}
			// 修改姓名
			TextView ph_vi = (TextView) v.findViewById(R.id.basics_name_txt);
			open(UpdateBasicsT.class, 501, "BasicsT_name", ph_vi.getText().toString());

		} else if (v.getId() == R.id.user_company_name_layout) {// 公司名称
			if ("0".equals(tag)) {
				open(SiJiAuthNewT.class, 300, "tag", "0");//未认证
				return;
			}
			// 修改公司名称
			TextView ph_vi = (TextView) v
					.findViewById(R.id.basics_company_name_txt);
			open(UpdateBasicsT.class, 502, "BasicsT_company_name", ph_vi.getText()
					.toString());

		} else if (v.getId() == R.id.user_enterprise_name_layout) {// 企业法人
			if ("0".equals(tag)) {
				open(SiJiAuthNewT.class, 300, "tag", "0");//未认证
				return;
			}
			// 修改企业法人
			TextView ph_vi = (TextView) v
					.findViewById(R.id.basics_enterprise_name_txt);
			open(UpdateBasicsT.class, 503, "BasicsT_enterprise_name", ph_vi.getText()
					.toString());

		} else if (v.getId() == R.id.user_company_address_layout) {// 公司地址
			if ("0".equals(tag)) {
				open(SiJiAuthNewT.class, 300, "tag", "0");//未认证
				return;
			}
			// 修改公司地址
			TextView ph_vi = (TextView) v
					.findViewById(R.id.basics_company_address_txt);
			open(UpdateBasicsT.class, 504, "BasicsT_company_address", ph_vi.getText()
					.toString());

		} else if (v.getId() == R.id.basics_user_sfz_layout) {// 身份证正面
			if ("0".equals(tag)) {
				open(SiJiAuthNewT.class, 300, "tag", "0");//未认证
				return;
			}
			// 修改身份证正面
			open(UpdateBasicsT.class, 505, "BasicsT_id_card", data.optString("IdCardUrl"));

		} else if (v.getId() == R.id.basics_user_jsz_layout) {// 驾驶证

			if ("0".equals(tag)) {
				open(SiJiAuthNewT.class, 300, "tag", "0");//未认证
				return;
			}
			// 修改驾驶证
			open(UpdateBasicsT.class, 506, "BasicsT_driver_licence", data.optString("DriverLicenceUrl"));

		} else if (v.getId() == R.id.user_business_license_layout) {// 营业执照

			if ("0".equals(tag)) {
				open(SiJiAuthNewT.class, 300, "tag", "0");//未认证
				return;
			}
			open(UpdateBasicsT.class, 507, "BasicsT_ business_license", data.optString("BizLicneseUrl"));

		}
	}


	/**
	 * A request code separate from 300 and 501–507, so onActivityResult can tell a face-capture
	 * result apart from an edit result.
	 */
	private static final int REQUEST_TRACK_FACE = 1;
	/**
	 * Set to true once task 5 succeeds.
	 */
	private boolean faceTag = false;
	private void judgeFace() {
		Intent itTrack = new Intent(this, FaceDetectExpActivity.class);
		startActivityForResult(itTrack, REQUEST_TRACK_FACE);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TRACK_FACE) {
			if (resultCode == Activity.RESULT_OK) {
				// Copies the captured head image into a file with a random name in the app files
				// directory. That file is deleted once task 8 finishes.
				Bitmap bmp = ImageSaveUtil.loadCameraBitmap(this, "best_head.jpg");
				File f = new File(getFilesDir(), UUID.randomUUID().toString() + "c2.jpg");
				BitmapUtil.saveBitmap(f.getAbsolutePath(), bmp);
				avatorFile = f;
				executeWeb(8, null);
			}
		} else {
			// An edit screen that returns no Intent changes nothing here.
			if (data == null) {
				return;
			}
			String value = data.getStringExtra("UpdateBasics_content");
			// Codes 505–507 save the new URL into data. Codes 501–504 call waitAuditShow first
			// because it ends in initShow, which rewrites these rows from the old data; setting
			// the returned value afterwards keeps the edited text visible.
			switch (requestCode) {
				case 505:
					toast("身份证修改成功");
					try {
						this.data.put("IdCardUrl", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					waitAuditShow();
					break;
				case 506:
					toast("驾驶证修改成功");
					try {
						this.data.put("DriverLicenceUrl", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					waitAuditShow();
					break;
				case 507:
					toast("营业执照修改成功");
					try {
						this.data.put("BizLicneseUrl", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					waitAuditShow();
					break;
				case 501:
					toast("姓名修改成功");
					waitAuditShow();
					addTextViewByIdAndStr(
							R.id.basics_name_txt_successs,
							value);
					break;
				case 502:
					toast("公司名称修改成功");
					waitAuditShow();
					addTextViewByIdAndStr(
							R.id.basics_company_name_txt_successs,
							value);
					break;
				case 503:
					toast("企业法人修改成功");
					waitAuditShow();
					addTextViewByIdAndStr(
							R.id.basics_enterprise_name_txt_successs,
							value);
					break;
				case 504:
					toast("公司地址修改成功");
					waitAuditShow();
					addTextViewByIdAndStr(
							R.id.basics_company_address_txt_successs,
							value);
					break;
				case 300:
					// Returning from the verification screen closes this screen as well.
					back("name", "BasicsT");
					break;
			}
		}
	}

	/**
	 * Switches to the pending-review state: a teal banner, the avatar row disabled, and each
	 * document row marked "不可修改", then all rows redrawn read-only by initShow.
	 */
	private void waitAuditShow() {
		status_layout.setVisibility(View.VISIBLE);
		status_layout.setBackgroundColor(0xFFE6F9F6);
		status_txt.setTextColor(0xFF1EB4B4);
		status_txt.setText("您的基本信息正在审核中,需等待后台审核");
		touXiangLayout.setEnabled(false);
		addTextViewByIdAndStr(R.id.basics_shiming_state_txt,
				"待认证中，不可修改");
		addTextViewByIdAndStr(R.id.basics_user_sfz_txt_success,
				"不可修改");

		addTextViewByIdAndStr(R.id.basics_user_sfzfm_txt_success,
				"不可修改");

		addTextViewByIdAndStr(R.id.basics_user_jsz_txt_success,
				 "不可修改");

		addTextViewByIdAndStr(R.id.basics_business_license_txt_success,
				"不可修改");

		addTextViewByIdAndStr(
				R.id.basics_user_qualification_certificate_txt_success,
				"不可修改");

		addTextViewByIdAndStr(
				R.id.basics_user_permit_number_txt_success, "不可修改");
		initShow();
	}

	@Override
	public HttpResult doTask(int what, Object... params) throws Exception {
		// Task 5 sends the avatar path that taskDone stored on the image under app_touxiang after
		// task 8. Task 7 builds no request here and falls through to super.doTask.
		if(5 == what){//上传用户的头像
			return HttpService.modifyavatar(App.getUserId_2(), touXiangImg.getTag(R.id.app_touxiang).toString());

		}else if(6 == what){//用户信息
			return HttpService.getFullInfo();

		}else if(7 == what){

		}else if (8 == what) {
			return HttpService.uploadImg("avatar", avatorFile);
		}
		return super.doTask(what, params);
	}

	@Override
	public void taskDone(int what, HttpResult result) {
		// The temporary file is deleted before the null check, so it is removed even when the
		// upload returns no result.
		if (8 == what && avatorFile != null && avatorFile.exists()) {
			avatorFile.delete();
		}
		if(result == null){
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if(result.isSuccess()){
			if(5 == what){//上传用户的头像
				faceTag = true;
				toast("头像上传成功");

				//重新请求服务器获取用户信息
				executeWeb(6, null);

			}else if(6 == what){//用户信息
				// The payload is parsed and re-serialised before it is saved through
				// App.setUserInfo.
				JSONObject json = AppUtil.toJsonObject((String) result.payload);
				App.setUserInfo(json.toString());

			}else if (8 == what) {
				// 上传头像成功
				if (avatorFile != null && avatorFile.exists()) {
					avatorFile.delete();
				}
				String strs = (String) result.payload;
				// The full URL is used to show the image, and the part after its first 28
				// characters is kept for task 5. A payload shorter than 28 characters makes
				// substring throw.
				String bitstrs = strs.substring(28);
				Glide.with(getApplicationContext())
						.load(strs)
						.into(touXiangImg);
				touXiangImg.setTag(R.id.app_touxiang, bitstrs);
				photoList = new ArrayList<String>();
				photoList.add(strs);
				touXiangImg.setClickable(true);
				// A successful upload starts task 5, and a successful task 5 then starts task 6.
				executeWeb(5, null);
			}
		}else{
			toast( result.returnMsg );
		}
		// super.taskDone runs on success and failure, but not when the result is null, because
		// that case returns early.
		super.taskDone(what, result);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts, since a held key sends repeats with a count above zero.
		// Other keys return false without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back("name", "BasicsT");
			return true;
		}
		return false;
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
