/*
 * Shows a vehicle's last known position on an AMap map, read from JSON passed in the intent under
 * one of two keys. onCreate picks the key and calls initMap, which wires the marker listeners and
 * has addMarkersToMap place one marker with an info window. When no usable coordinate exists, a
 * dialog is shown and Location() makes this activity the map's LocationSource. The map then calls
 * activate and deactivate, and device fixes arrive in onLocationChanged. MapView lifecycle calls
 * are forwarded from the activity, and location updates stop in onPause.
 */
package com.wt.here.t.siji;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.t.BaseT;
import com.wt.here.util.CustomDialog;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarLocationT extends BaseT implements AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,LocationSource, AMapLocationListener {

	private MapView mapView;
	private AMap aMap;
	
	//大头针Marker 
	private Marker currentMarker;

	/**
	 * Callback handed over by the map in activate; it is cleared in deactivate so that late fixes
	 * are dropped.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	
	private JSONObject carLocationObj=null;
	
	private final String TAG="车辆位置页面";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_location);
		mapView = (MapView)findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		// The "AlreadySentCarT" payload takes precedence; "SiJiCarDetailT" is read only when it is
		// null or empty.
		if(null !=getIntentString("AlreadySentCarT") && !"".equals(getIntentString("AlreadySentCarT"))){ //已指派车辆跳转过来  列表形式
			carLocationObj =AppUtil.toJsonObject(getIntentString("AlreadySentCarT"));
			if(carLocationObj==null || carLocationObj.toString()=="") return;
			initMap();
		}else{
			carLocationObj= AppUtil.toJsonObject(getIntentString("SiJiCarDetailT"));
			// With no detail payload the map is fetched directly, without setUpMap, so no marker
			// listeners are set and only the device's own location is shown.
			if(StringUtils.isBlank(getIntentString("SiJiCarDetailT"))){
				if (aMap == null) {
					aMap = mapView.getMap();
				}
				alertCar("未能获取到车辆位置");
				//调用系统自带的定位
				Location();
			}else{
				initMap();
			}
		}

	}
	
	
	/**
	 * 初始化AMap对象
	 */
	private void initMap(){
		// The null check makes setUpMap run once per activity instance, and Location() later
		// relies on aMap being non-null.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}
	
	
	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		addMarkersToMap();// 往地图上添加marker
	}
	
	
	

	/**
	 * 在地图上添加marker（只处理第一条数据）
	 */
	private void addMarkersToMap() {
		// Same test as in onCreate, so the JSON shape read here matches the branch that loaded
		// carLocationObj.
		if(null !=getIntentString("AlreadySentCarT") && !"".equals(getIntentString("AlreadySentCarT"))) {
			JSONArray jsonArr = carLocationObj.optJSONArray("SubOrderInfos");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				// DriverBaseInfo and its Traces are JSON-encoded strings, so each needs its own
				// parse step.
				JSONObject jsonObj1 = AppUtil.toJsonObject(jsonObj.optString("DriverBaseInfo"));
				JSONArray jsonArr1 = AppUtil.toJsonArray(jsonObj1.optString("Traces"));
				// With 3 traces this reads index 2; with none it reads index -1, optJSONObject
				// returns null, and the own-location fallback runs.
				JSONObject obj = jsonArr1.optJSONObject(jsonArr1.length()-1); //长度-1为最后一条位置
				// A point counts as missing only when both Lat and Lng are 0.0; (0.0, 116.4) is
				// still placed.
				if (obj!=null&&(obj.optDouble("Lat") != 0.0 || obj.optDouble("Lng") != 0.0)) {
					LatLng latLng = new LatLng(obj.optDouble("Lat"), obj.optDouble("Lng"));
					MarkerOptions markerOption1 = new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
							.title("车牌号:" + jsonObj.optString("TruckNumber"))
							.snippet("司机:" + jsonObj1.optString("Name") + "\n电话:" + jsonObj1.optString("MobileTel") + "\n地址:" + obj.optString("Address"))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_gps)).draggable(true);
					ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
					markerOptionlst.add(markerOption1);
					// addMarkers returns the created markers in list order, so get(0) is the
					// single marker built just above.
					Marker marker=aMap.addMarkers(markerOptionlst, true).get(0);
					marker.showInfoWindow();
					this.currentMarker=marker;
					//设置地图点击事件监听器
					aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
						@Override
						public void onMapClick(LatLng point) {
							if(currentMarker.isInfoWindowShown()){
								currentMarker.hideInfoWindow();
							}
						}
					});

					// Both branches return, so only the first sub-order is ever examined.
					return;
				} else {
					//调用系统自带的定位
					Location();
					alertCar("未能获取到车辆位置");
					return;
				}
			}
		}
		else {
			// In this shape Traces, TruckNumber, Name and MobileTel all sit at the top level of
			// the payload.
			JSONArray jsonArr = AppUtil.toJsonArray(carLocationObj.optString("Traces"));

			// The first trace is the latest position. An empty array gives null at index 0, so
			// the own-location fallback still runs.
			for (int i = 0; i < Math.max(jsonArr.length(), 1); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				double lat = jsonObj == null ? 0.0 : jsonObj.optDouble("Lat");
				double lng = jsonObj == null ? 0.0 : jsonObj.optDouble("Lng");
				// Same rule as the other branch: the fallback runs only when both coordinates are
				// exactly zero.
				if (lat != 0.0 || lng != 0.0) {
					LatLng latLng = new LatLng(lat, lng);
					MarkerOptions markerOption1 = new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
							.title("车牌号:" + carLocationObj.optString("TruckNumber"))
							.snippet("司机:" + carLocationObj.optString("Name") + "\n电话:" + carLocationObj.optString("MobileTel") + "\n地址:" + jsonObj.optString("Address"))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_gps)).draggable(true);
					ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
					markerOptionlst.add(markerOption1);
					Marker marker=aMap.addMarkers(markerOptionlst, true).get(0);
					marker.showInfoWindow();
					this.currentMarker=marker;
					//设置地图点击事件监听器
					aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
						@Override
						public void onMapClick(LatLng point) {
							if(currentMarker.isInfoWindowShown()){
								currentMarker.hideInfoWindow();
							}
						}
					});

					return;
				} else {
					//调用系统自带的定位
					Location();
					alertCar("未能获取到车辆位置");
					return;
				}
			}
		}
	}

	/**
	 * 调用系统自带的定位
	 */
	private void Location() {
		// Registering this LocationSource and enabling my-location makes the map call activate
		// with its listener.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}
	
	@Override
	@OnClick(R.id.back_img)
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId() == R.id.back_img) {
			goBack();
		}
	}

	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// mlocationClient is already null if deactivate ran in onPause, hence the check.
		if(null != mlocationClient){
			mlocationClient.onDestroy();
		}
	}
	
	
	/**
	 * 记录被点击的marker
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		this.currentMarker=marker;
		// Returning false leaves the map's default click handling in place after the marker is
		// recorded.
		return false;
	}
	
	
	
	/**
	 * 点击infowindow时将其隐藏
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A client is created only when none exists; deactivate nulls the field so the next
		// activate builds a new one.
		if (mlocationClient == null) {
			try {
				mlocationClient = new AMapLocationClient(this);
				mLocationOption = new AMapLocationClientOption();
				// 设置定位监听
				mlocationClient.setLocationListener(this);
				// 设置为高精度定位模式
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				// 设置定位参数
				mlocationClient.setLocationOption(mLocationOption);
				mlocationClient.startLocation();
			} catch (Exception e) {
				// A failure while creating or starting the client is only printed, and no location
				// is shown.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Reset after onDestroy so that activate never reuses a destroyed client.
		mlocationClient = null;
	}

	/**
	 * 定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// An error code of 0 marks a successful fix; other codes are only logged with their
			// error text, and the blue dot is not updated.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * 对话框
	 */
	private void alertCar(String content){
		// The dialog has a single confirm button, which only dismisses it.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.createAlone().show();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping location here ends GPS use while the activity is not in front.
		deactivate();
	}

}
