/*
 * Manages the user's frequent cities and frequent routes, shown in two lists. Task 0 loads all
 * entries and splits them on IsRoute. The list adapters call back delCity and addCity. Deleting
 * sets cityId and runType and then runs task 1. Adding opens the picker with request code 0 (city)
 * or 1 (route), and the City it returns drives task 2 or task 3. Every successful change reloads
 * via task 0, and runType decides which list is rebuilt.
 */
package com.wt.here.t.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.android.AppCc;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.City;
import com.wt.here.mode.OftenRun;
import com.wt.here.mode.OftenRunType;
import com.wt.here.t.BaseT;
import com.wt.here.t.adapter.OftenRunCityAdapter;
import com.wt.here.t.siji.OftenRunCity;
import com.wt.here.util.CustomDialog;
import com.wt.here.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常跑地
 */
public class OftenRunNewT extends BaseT implements OftenRunCityAdapter.CallBackListener
{
    @ViewInject(R.id.user_often_run_city_listview)
	private ListView orCityListView;

    @ViewInject(R.id.user_often_run_route_listview)
	private ListView orRouteKListView;
    
	/**
	 * ID of the entry to delete, copied in only when the delete dialog is confirmed.
	 */
	private String cityId = null;
	private OftenRunType orTypeCity = null; //城市数据
	private OftenRunType orTypeRoute = null; //路线数据
	
	private City city = null;
	
	/**
	 * List type of the last action: -1 before any add or delete, 0 for city, 1 for route. It picks
	 * which list is rebuilt after a reload and the wording of the delete toast.
	 */
	private Integer runType = -1;
	
	private OftenRunCityAdapter orCityAdapter = null;
	private OftenRunCityAdapter orRouteAdapter = null;
	
	private final String TAG="常跑地页面";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_often_run_list_new);
		// Resets the shared AppCc selection positions before anything is shown.
		initPosition();
		doTask(0);
		// Empty adapters are installed so both lists exist before the first task-0 response
		// arrives.
		if(null == orCityAdapter){
			getCityListView(new ArrayList<OftenRun>());
		}
		if (null == orRouteAdapter) {
			getRouteListView(new ArrayList<OftenRun>());
		}
		
	}
	
	/**
	 * 重置常跑地选中位置
	 */
	private void initPosition() {
		AppCc.oftenProPos = 0;
		AppCc.oftenProPosition = 0;
	}
	
	@Override
	@OnClick({ R.id.back_img })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.back_img:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public HttpResult doTask(int task, Object... params) throws Exception
	{
		if (task == 0){
			return HttpService.getUserLineList();
		}else if(1 == task){
			return HttpService.deleteUserLine(cityId);
		}else if(2 == task) {
			// A city is sent with empty end province and city; task 3 sends a route with both
			// ends.
			return HttpService.addUserLine(city.getPid(),city.getCid(),"","");
		}else if(3 == task){
			return HttpService.addUserLine(city.getPid(),city.getCid(),city.getePid(),city.geteCid());
		}else{
			return super.doTask(task, params);
		}
	}
	
	@Override
	public void taskDone(int task, HttpResult result)
	{
		if (result == null)
		{
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()){
			if (task == 0) {
				JSONArray data = AppUtil.toJsonArray((String) result.payload);
				List<OftenRun> cityList = new ArrayList<OftenRun>();
				List<OftenRun> routeList = new ArrayList<OftenRun>();
				for (int i=0; i<data.length(); i++) {
					try {
						JSONObject dataObj= data.getJSONObject(i);
						// IsRoute true puts an entry in the route list, otherwise in the city
						// list; an element that fails to parse is skipped.
						if (dataObj.optBoolean("IsRoute")) {
							OftenRun routeItem = getOftenRun(dataObj);
							routeList.add(routeItem);
						}else {
							OftenRun cityItem = getOftenRun(dataObj);
							cityList.add(cityItem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// After an add or delete only the list of that type is rebuilt; for example,
				// runType 1 rebuilds just the routes and keeps the current city adapter.
				if (runType.intValue() == -1) {
					getCityListView(cityList);
					getRouteListView(routeList);
				}else if (runType.intValue() == 0) {
					getCityListView(cityList);
				}else {
					getRouteListView(routeList);
				}
				// Stores the raw payload in App after every successful load.
				App.setOftenCity(result.payload.toString());
			}else if (1 == task) {
				String cityStr = "";
				if (runType.intValue() == 0) {
					cityStr = "城市";
				}else {
					cityStr = "线路";
				}
				toast("常跑" + cityStr + "删除成功");
				doTask(0);
			}else if (2 == task) {
				//添加一个城市
				toast("常跑城市添加成功");
				doTask(0);
			}else if (3 == task) {
				//添加一个路线
				toast("常跑线路添加成功");
				doTask(0);
			}
		}else{
			toast(result.returnMsg);
		}
		super.taskDone(task, result);
	}
	/**
	 * 获取城市列表
	 * @param cityList
	 */
	private void getCityListView(List<OftenRun> cityList) {
		// The OftenRunType wrapper built here is what addCity passes to the picker, so it always
		// reflects the latest loaded list.
		orTypeCity = new OftenRunType(cityList,0);
		orCityAdapter = new OftenRunCityAdapter(this, 0,cityList,this);
		orCityListView.setAdapter(orCityAdapter);
		Utility.setListViewHeightBasedOnChildren(orCityListView);
	}
	/**
	 * 获取路线列表
	 * @param routeList
	 */
	private void getRouteListView(List<OftenRun> routeList) {
		orTypeRoute = new OftenRunType(routeList,1);
		orRouteAdapter = new OftenRunCityAdapter(this, 1,routeList,this);
		orRouteKListView.setAdapter(orRouteAdapter);
		Utility.setListViewHeightBasedOnChildren(orRouteKListView);
	}
	
	/**
	 * 设置城市信息
	 * @param dataObj
	 * @return
	 */
	private OftenRun getOftenRun(JSONObject dataObj) {
		OftenRun oftenRun = new OftenRun();
		oftenRun.setId(dataObj.optString("Id"));
		oftenRun.setsProvince(dataObj.optString("SProvince"));
		oftenRun.setsCity(dataObj.optString("SCity"));
		oftenRun.seteProvince(dataObj.optString("EProvince"));
		oftenRun.seteCity(dataObj.optString("ECity"));
		return oftenRun;
	}

	@Override
	public void delCity(String id, Integer type) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		String cityStr = "";
		if (type.intValue() == 0) {
			cityStr = "城市";
		}else {
			cityStr = "线路";
		}
		builder.setMessage("你确定要清除当前常跑"+cityStr+"吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cityId = id;
						runType = type;
						doTask(1);
					}

				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void addCity(Integer type) {
		// runType is set before the picker opens so that the reload after the add rebuilds the
		// matching list.
		runType = type;
		if (type.intValue() == 0) {
			// The request code equals the type, which onActivityResult maps to task 2 for 0 and
			// task 3 for 1.
			open(OftenRunCity.class, 0,"OftenRunCity",orTypeCity);
		}else {
			open(OftenRunCity.class, 1,"OftenRunCity",orTypeRoute);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A return without data means nothing was picked, so nothing is added.
		if(data == null || "".equals(data)){
			return;
		}
		
		initPosition();
		
		// The picked City supplies the province and city IDs that tasks 2 and 3 read.
		city = (City)data.getSerializableExtra("city");
		if(requestCode == 0){
			doTask(2);
		}else if(1 == requestCode){
			doTask(3);
		}
		
	}

	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {   
            // Returns with a name extra identifying this screen to the caller.
            back("name","OftentRunT");  
            return true;   
        } else {   
            return super.onKeyDown(keyCode, event);   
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
