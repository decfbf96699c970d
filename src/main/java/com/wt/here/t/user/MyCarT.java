/*
 * Shows the user's vehicles in a pull-to-refresh list. From there the user can open a vehicle's
 * detail, add a vehicle, or change a vehicle's accompanying driver by picking a phone contact.
 * Each server call is a numbered task. doTask builds the request for tasks 0–4 from the fields id,
 * linkman and mobileTels, which must be set first, and taskDone handles the result with the same
 * number. Task 0 reloads the list and rebuilds the comma-joined phone numbers of registered
 * drivers. Returning from the detail, add or contact-picker screens leads back to task 0, directly
 * or through task 2.
 */
package com.wt.here.t.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.Linkman;
import com.wt.here.t.BaseT;
import com.wt.here.t.siji.CarLocationT;
import com.wt.here.t.siji.SiJiCarAddT;
import com.wt.here.t.siji.SiJiCarDetailT;
import com.wt.here.util.CommonRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的车辆
 */
public class MyCarT extends BaseT {
	
    @ViewInject(R.id.user_my_car_listview)
	private ListView mListView;
    
    @ViewInject(R.id.user_my_car_refreshlayout)
	private CommonRefreshLayout refreshLayout;
	
	private CarAdapter cAdapter;
	
	/**
	 * Vehicle ID taken from the tag of the tapped row; task 1 and task 2 both read it, so the
	 * click handler sets it before either runs.
	 */
	private String id;
	/**
	 * Contact picked in onActivityResult; task 2 sends its name and phone as the new driver.
	 */
	private Linkman linkman;
	/**
	 * Last list payload from task 0; it stays null until a load succeeds, which lets the back
	 * handlers tell "never loaded" from "loaded but empty".
	 */
	private JSONArray carArr;
	/**
	 * Code/Name dictionary of truck types, loaded once here and searched by getView to turn a
	 * row's TruckType code into its display name.
	 */
	private JSONArray dataTruckType;
	/**
	 * Comma-joined mobiles of registered drivers, rebuilt on every successful task 0 and sent as
	 * one string by task 4.
	 */
	private StringBuffer mobileTels;
	
	private final String TAG="我的车辆页面";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_car_list);
		dataTruckType =  datas4AppDict("TruckType");
		// Only pull-down refresh is used; the whole list comes back in one task-0 response.
		refreshLayout.setEnableLoadmore(false);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
		{
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout)
            {
            	// When offline no request is made, so taskDone will never run; the refresh
            	// indicator has to be stopped here or it would spin forever.
            	if (AndroidUtil.netOk(MyCarT.this)) {
            		executeWeb(0, null);
				}else {
					refreshLayout.finishRefreshing();
					ToastUtil.centerToast(MyCarT.this, AppT.NET_WORK_UNABLE);
				}
            }
        });
		
		mListView.setDivider(null);
		cAdapter = new CarAdapter(INSTANCE);
		mListView.setAdapter(cAdapter);
		
		doTask();
	}
	
	@Override
	public HttpResult doTask(int task, Object... params) throws Exception
	{
		if (task == 0)
		{
			return HttpService.getTruckList();
		}else if (1 == task) 
		{
			return HttpService.getTruck(id);
		}else if (2 == task)
		{
			return HttpService.changeDriver(id, linkman.getName(), linkman.getPhone());
		}else if (3 == task) 
		{
			return HttpService.getFullInfo();
		}else if (task == 4) 
		{
			return HttpService.getDriverTraces(mobileTels.toString());
		}
		else
		{
			return super.doTask(task, params);
		}
	}
	
	@Override
	public void taskDone(int task, HttpResult result)
	{
		super.taskDone(task, result);
		// A null result means the request itself failed; the indicator is finished so a pull-down
		// refresh does not hang.
		if (result == null)
		{
			if (refreshLayout != null) {
				refreshLayout.finishRefreshing();
			}
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess())
		{
		
			if (task == 0)
			{
				carArr = AppUtil.toJsonArray((String) result.payload);
				mobileTels = new StringBuffer();
				// The flag keeps the first number from getting a leading comma: rows with
				// Registered true/false/true and mobiles A, B, C give "A,C".
				boolean flag = false;
				for (int i = 0; i < carArr.length(); i++) {
					JSONObject obj = carArr.optJSONObject(i);
					//只收集已注册司机的手机号
					if (obj.optBoolean("Registered") == true) {
						if (flag == false) {
							mobileTels.append(obj.optString("DriverMobile"));
							flag = true;
						}else {
							mobileTels.append(",").append(obj.optString("DriverMobile"));
						}
					}
				}
				cAdapter.fillNewData(carArr);
				// Switches between the list and the empty view based on the freshly filled row
				// count.
				showListContent(mListView, cAdapter.getCount() > 0);
				if (refreshLayout != null) {
					refreshLayout.finishRefreshing();
				}
			}else if (1 == task) 
			{
				JSONObject carDetail = AppUtil.toJsonObject((String) result.payload);
				// Opened with request code 300 so that returning from the detail screen reloads
				// the list.
				open(SiJiCarDetailT.class, 300, "carDetail", carDetail);
			}else if (2 == task) 
			{
				
				toast("修改随车司机成功");
				// Jumps to the top first so the reloaded list is seen from its first row after the
				// driver change.
				if (mListView.getFirstVisiblePosition() != 0) {
					mListView.setSelection(0);
				}
				doTask(0);
				
			}else if (3 == task) 
			{
				//刷新用户信息
				App.setUserInfo(result.payload.toString());
			}else if (4 == task) 
			{
				// Hands the raw trace payload to the location screen, tagged with this screen's
				// name.
				open(CarLocationT.class, "MyCarT", result.payload.toString());
			}
			
		}
		else
		{
			if (refreshLayout != null) {
				refreshLayout.finishRefreshing();
			}
			toast(result.returnMsg);
		}
	}
	
	@Override
	@OnClick({ R.id.back_img, R.id.user_save_car_txt })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.back_img:
			// With a loaded but empty vehicle list, user info is refreshed through task 3 before
			// leaving; when carArr is null the refresh is skipped.
			if (carArr != null && carArr.length() <= 0) {
				executeWeb(3, null);
			}
			goBack();
			break;
			
		case R.id.user_save_car_txt:
			// Request code 302 makes onActivityResult reload the list after the add screen closes.
			open(SiJiCarAddT.class, 302, "back", "MyCarT");
			break;
			
		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Any return without intent data, including a cancelled contact pick, reloads the list.
		// The 300 and 302 branches below run only when data did come back.
		if (intent == null) {
			executeWeb(0, null);
			return;
		}
		
		switch (requestCode)
		{
		// Request 10 is the contact picker started by callPhoneContacts.
		case 10:
			if (resultCode == RESULT_OK)
			{
				Uri uri = intent.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				linkman = getContactPhone1(cursor);
				cursor.close();
				// Checks run in order: both fields missing, phone missing, name missing, then
				// length. Only a contact that passes all of them reaches task 2.
				if ((linkman.getName() == null && linkman.getPhone() == null) || ("".equals(linkman.getName()) && "".equals(linkman.getPhone()))) {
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
				
				// The length is checked after spaces and the 86 prefix are removed, so "+86 138
				// 0013 8000" arrives as 11 digits and passes.
				if (linkman.getPhone().length() != 11 ) {
					toast("请添加11位数的手机号码");
					return;
				}
				
				doTask(2);
			}
			break;
		case 300:
			
			executeWeb(0, null);
			break;
			
		case 302:
			executeWeb(0, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds each vehicle JSON object to a row and serves as the click listener for every row, so
	 * clicks reach the activity's id field and tasks.
	 */
	private class CarAdapter extends JsonArrayAdapter implements View.OnClickListener
	{
		
		public CarAdapter(Activity context)
		{
			super(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.user_my_car_cell, null);
			}
			
			TextView nameAndTelTxt = ViewHolder.get(convertView, R.id.mycar_name_and_tel_txt);
			TextView carNumberTxt = ViewHolder.get(convertView, R.id.mycar_car_number_txt);
			TextView catTypeTxt = ViewHolder.get(convertView, R.id.mycar_car_type_txt);
			TextView carLengthTxt = ViewHolder.get(convertView, R.id.mycar_car_length_txt);
			TextView weightTxt = ViewHolder.get(convertView, R.id.mycar_weight_txt);
			ImageView editContentImg = ViewHolder.get(convertView, R.id.mycar_edit_content);
			ImageView carStatus = ViewHolder.get(convertView, R.id.user_my_car_status_img);
			LinearLayout myCarLayout = ViewHolder.get(convertView, R.id.user_my_car_layout);
			RelativeLayout layout = ViewHolder.get(convertView, R.id.user_my_car_Rlayout);
			JSONObject each = (JSONObject) getItem(position);
			
			boolean regIstered = each.optBoolean("Registered");
			int tag = each.optInt("AuditStatus");
			// AuditStatus 1, 2 and 3 each pick a badge; other values set no background here.
			if (1 == tag) {
				carStatus.setBackgroundResource(R.drawable.yishenhe);
			}else if (2 == tag) {
				carStatus.setBackgroundResource(R.drawable.weitongguo);
			}else if (3 == tag) {
				carStatus.setBackgroundResource(R.drawable.daishenhe);
			}
			// Unregistered drivers are drawn in red with an extra label, and their numbers are
			// left out of mobileTels.
			if (regIstered == true) {
				nameAndTelTxt.setTextColor(Color.parseColor("#333333"));
				nameAndTelTxt.setText( String.format("跟车: %s %s", each.optString("DriverName"), each.optString("DriverMobile")));
			}else {
				nameAndTelTxt.setTextColor(Color.parseColor("#ff2800"));
				nameAndTelTxt.setText( String.format("跟车: %s %s %s", each.optString("DriverName"), each.optString("DriverMobile"), "未注册" ));
			}
			
			carNumberTxt.setText( each.optString("TruckNumber"));
			
			String truckTypeDesc = "";
			// Linear search of the dictionary; truckTypeDesc stays empty when the dictionary is
			// null or no Code matches.
			for (int i = 0; dataTruckType != null && i < dataTruckType.length(); i++) {
				JSONObject obj = dataTruckType.optJSONObject(i);
				if (each.optString("TruckType").equals(obj.optString("Code"))) {
					truckTypeDesc = obj.optString("Name");
					break;
				}
			}
			
			catTypeTxt.setText(truckTypeDesc);
			carLengthTxt.setText(String.format("%s%s", each.optString("Length"), "米(车长)"));
			weightTxt.setText(String.format("%s%s", each.optString("Ton"), "吨(载重)"));
			
			// The vehicle ID is stored as the view tag because the one shared onClick has no
			// position to read.
			editContentImg.setTag(each.optString("ID"));
			editContentImg.setOnClickListener(this);
			myCarLayout.setTag(each.optString("ID"));
			myCarLayout.setOnClickListener(this);
			return convertView;
		}
		@Override
		public void onClick(View v)
		{
			  if (v.getId() == R.id.mycar_edit_content){
				// Tapping the edit icon changes the driver through a permission check and then the
				// contact picker; tapping the row loads the detail via task 1.
				id = (String) v.getTag();
				telephoneBookPermissions();
			}else if (v.getId() == R.id.user_my_car_layout) {
				id = (String) v.getTag();
				doTask(1);
			}
		}
	}
	
	private void callPhoneContacts() {
		Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent,10);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Code 12 is handled as the contacts permission; when it is granted the picker opens
		// straight away.
		case 12:
			//读取通讯录权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhoneContacts();
			}else {
				// The rationale check returns false after a permanent denial, so that case gets
				// the dialog pointing to app settings instead of a plain re-ask.
				boolean flagName = ActivityCompat.shouldShowRequestPermissionRationale(
						this, Manifest.permission.READ_CONTACTS);
				if (flagName) {
					PermissionsDialog("为保证您正常使用通讯录，需要获取您的通讯录使用权限，请允许。", "确定", 0);
				}else {
					PermissionsDialog("未取得您的通讯录使用权限，通讯录将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
				}
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);
			break;
		}
	}
	
    /**
     * Reads the picked contact's phone rows and keeps only numbers of type 2 (Phone.TYPE_MOBILE);
     * a later mobile row overwrites an earlier one. The returned Linkman stays empty when the
     * contact has no number or no mobile entry, and onActivityResult rejects that.
     */
    private Linkman getContactPhone1(Cursor cursor) { 
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        Linkman linkman = new Linkman();
        int phoneNum = cursor.getInt(phoneColumn); 
        if (phoneNum > 0) { 
        	// 获得联系人的ID号 
        	int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID); 
        	String contactId = cursor.getString(idColumn); 
        	// 获得联系人的电话号码列表 
        	Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
        			null, 
        			ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, 
        			null, 
        			null); 
        	if (phone.moveToFirst()) { 
        		for (; !phone.isAfterLast(); phone.moveToNext()) { 
        			int nameIndex = phone.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME); 
        			int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER); 
        			int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE); 
        			int phone_type = phone.getInt(typeindex); 
        			String phoneNumber = phone.getString(index);
        			// Removes all spaces so that "+86 138 0013 8000" becomes "+8613800138000"
        			// before the country-code check.
        			phoneNumber = phoneNumber.replaceAll(" +", "");
        			String name = phone.getString(nameIndex);
        			name = name.replaceAll(" +", "");
        			switch (phone_type) { 
        			case 2: 
        				// Strips "+86" or a bare "86" prefix, turning "+8613800138000" into
        				// "13800138000".
        				if (phoneNumber.startsWith("+86")) {
        					linkman.setPhone(phoneNumber.substring(3));	
						}else if (phoneNumber.startsWith("86")) {
							 linkman.setPhone(phoneNumber.substring(2));
						}else {
							linkman.setPhone(phoneNumber);
						}
        				 linkman.setName(name);
        				break; 
        			} 
        		} 
        		if (!phone.isClosed()) { 
        			phone.close(); 
        		} 
        	} 
        } 
		return linkman; 
    }
    
    @Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {   
	        // Same empty-list user-info refresh as the back icon, then returns with this screen's
	        // name as an extra.
	        if (carArr != null && carArr.length() <= 0) {
				executeWeb(3, null);
			}
            back("name","MyCarT");   
            return true;   
        } else {   
            return super.onKeyDown(keyCode, event);   
        }   
    }
    
	@Override
	public void onResume() {//oncreat->onstart->onresume
		super.onResume();
	}

	@Override
	public void onPause() {//onpause->onstop->ondestroy
		super.onPause();
	}	
}
