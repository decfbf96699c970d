/*
 * Builds the left column of a two-pane city picker, plus the recommended list shown when its 推荐
 * row is chosen. onCreate takes the shared province list from AppCc and the often-run cities from
 * App. initData then assembles the recommended rows: current location, often-run cities and search
 * history, each under a header row with an empty id. Tapping a province fills the one shared city
 * object and swaps a StartRightFragmentTest into rightContainer. Tapping 全国 instead returns
 * straight to the calling activity. AppCc's position fields and search history are shared with the
 * right pane.
 */
package com.wt.here.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.android.AppCc;
import com.android.util.AppUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.adapter.ContentAdapterTest;
import com.wt.here.mode.AreaTest;
import com.wt.here.mode.City;
import com.wt.here.mode.ProCity;
import com.wt.here.t.rn.CommModule;
import com.wt.here.util.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartLeftFragmentTest extends Fragment{

	private final String TAG = "选择城市页面";
	private List<AreaTest> addressList = null;
	private List<AreaTest> tuiJianList = null;
	/**
	 * city and at1 are single instances reused on every tap; each tap overwrites their fields
	 * before city is handed to the right pane.
	 */
	private City city = null;
	private AreaTest at1 = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addressList = new ArrayList<AreaTest>();
		tuiJianList = new ArrayList<AreaTest>();
		city = new City();
		at1 = new AreaTest();
		
		JSONArray runArr = AppUtil.toJsonArray(App.getOftenCity());
		
		// Replaces the empty list created above with the shared AppCc list, so adapter positions
		// index the same rows the app holds.
		addressList = AppCc.addressList;
		ProCity pc = null;
		List<ProCity> cityNameList = new ArrayList<ProCity>();
		if(runArr != null){
			for (int i = 0; i < runArr.length(); i++) {
				JSONObject obj = runArr.optJSONObject(i);
				// Route entries (IsRoute true) are skipped; only plain city entries become
				// province and city pairs.
				if(!obj.optBoolean("IsRoute")){
					pc = new ProCity(obj.optString("SProvince"),obj.optString("SCity"));
					cityNameList.add(pc);
				}
			}
		}
		
		tuiJianList = initData(addressList, cityNameList);
	}
	
	/**
	 * 初始化数据
	 * @param addressList
	 * @param cityNameList
	 * @return
	 */
	private List<AreaTest> initData(List<AreaTest> addressList, List<ProCity> cityNameList){
		
		// Header rows carry an empty id, and matched cities follow their header, so the list reads
		// header, rows, header, rows.
		List<AreaTest> tuiJianList = new ArrayList<AreaTest>();
		//当前位置
		tuiJianList.add(new AreaTest("", "当前位置"));
		initLocation(addressList, tuiJianList);
		
		//常跑城市
		tuiJianList.add(new AreaTest("", "常跑城市"));
		String[] splitPro = null;
		String[] splitCity = null;
		// Names are compared on the part before the first "-". For each province, each often-run
		// city in that province adds its first matching sub-entry. Rows therefore follow the order
		// of addressList, not of the often-run list, and a city listed twice adds two rows.
		for (AreaTest at : addressList) {
			splitPro = at.getName().split("-");
			for(ProCity pc : cityNameList){
				if(pc.getPro().equals(splitPro[0])){
					List<AreaTest> atList1 = at.getSub();
					for(AreaTest at1 : atList1){
						splitCity = at1.getName().split("-");
						if(pc.getCity().equals(splitCity[0])){
							tuiJianList.add(new AreaTest(at1.getId(), pc.getCity()));
							break;
						}
					}
				}
			}
		}
		
		//搜索记录
		tuiJianList.add(new AreaTest("", "搜索记录"));
		initSearch(tuiJianList);
		
		return tuiJianList;
	}
	
	private void initSearch(List<AreaTest> tuiJianList){
		// Each history City becomes a row carrying both city and province ids, so the right pane
		// can fall back to the province for province-level entries.
		if(AppCc.searchList.size() > 0){
			for(int i = 0 ;i < AppCc.searchList.size(); i++){
				City c = AppCc.searchList.get(i);
				tuiJianList.add(new AreaTest(c.getCid(),c.getCity(),c.getPid(),c.getProvice()));
			}
		}
	}
	
	/**
	 * 初始化当前位置数据
	 * @param addressList
	 * @param tuiJianList
	 */
	private void initLocation(List<AreaTest> addressList, List<AreaTest> tuiJianList){
		AMapLocation location = App.getGdLocation();
		String city = location.getCity();
		String pro = location.getProvince();
		String citySubs = "";
		String proSubs = "";
		// Strips the suffix before matching: "广东省" becomes "广东", "北京市" becomes "北京", and a city
		// "深圳市" becomes "深圳". 省 is checked before 市.
		if(pro != null){
			if(pro.contains("省"))
				proSubs = pro.substring(0, pro.indexOf("省"));
			else if(pro.contains("市"))
				proSubs = pro.substring(0, pro.indexOf("市"));
		}
		if(city != null && city.contains("市")){
			citySubs = city.substring(0, city.indexOf("市"));
		}
		String[] splitPro = null;
		String[] splitCity = null;
		// At most one row per matching province is added, because the inner loop stops at the
		// first city match. If nothing matches, the 当前位置 header stands with no row below it.
		for (AreaTest at : addressList) {
			splitPro = at.getName().split("-");
			if(splitPro[0].equals(proSubs)){
				List<AreaTest> atList1 = at.getSub();
				for(AreaTest at1 : atList1){
					splitCity = at1.getName().split("-");
					if(splitCity[0].equals(citySubs)){
						tuiJianList.add(new AreaTest(at1.getId(), citySubs));
						break;
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_left, container, false);
		
		ListView leftListView = (ListView) view.findViewById(R.id.leftListView);
		// Scrolls to the province that was saved when a city was last confirmed.
		leftListView.setSelection(AppCc.sProPosition);
		final ContentAdapterTest adapter = new ContentAdapterTest(getActivity(), addressList, new OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				AreaTest area = addressList.get(position);
				if(area != null){
					String[] split = area.getName().split("-");
					//全国
					if(split[0].equals("全国")){
						// Choosing 全国 skips the right pane. It returns result code 200 with a City
						// named "全国-quanguo", closes the activity, and notifies the React Native
						// side when its context exists.
						Intent intent = new Intent();
						intent.putExtra("city", new City("", "全国"+"-"+"quanguo"));
						getActivity().setResult(200, intent);
						getActivity().finish();
						if(CommModule.mContext != null){
							AppCc.startCity = new City("", "", "全国", "全国");
							CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formStartAddress", "全国"+"---");
						}
						getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						// sProPos records the tapped row, while sProPosition and sCityPosition are
						// reset to 0, so the next opening starts at the top.
						AppCc.sProPos = position;
						AppCc.sProPosition = 0;
						AppCc.sCityPosition = 0;
						//搜索历史
						if(AppCc.searchList.size() > 0){
							boolean flag = true;
							for(int i=0;i < AppCc.searchList.size();i++){
								City c = AppCc.searchList.get(i);
								if(split[0].equals(c.getCity())){
									flag = false;
									break;
								}
							}
							if(flag){
								AppCc.searchList.add(new City("", "全国"));
							}
						}else{
							AppCc.searchList.add(new City("", "全国"));
						}
						// Caps history at six: adding a seventh entry drops the oldest, at index
						// 0. One removal is enough, since a tap adds at most one entry.
						if(AppCc.searchList.size() > 6){
							AppCc.searchList.remove(0);
						}
						return;
					}else if(split[0].equals("推荐")){//推荐
						// The 推荐 row gets its city list swapped for the recommended list built in
						// onCreate.
						at1.setSub(tuiJianList);
						city.setProvice(split[0]);
						city.setAreaTest(at1.getSub());
					}else{
						city.setProvice(split[0]);
						city.setPid(area.getId());
						city.setAreaTest(area.getSub());
					}
					
					// Only sProPos is set here; sProPosition is committed by the right pane when a
					// city is actually chosen.
					AppCc.sProPos = position;
					//加载右侧内容
					FragmentManager manager = getFragmentManager();
					FragmentTransaction tx = manager.beginTransaction();
					Fragment contentFragment = StartRightFragmentTest.newInstance(city);
					tx.replace(R.id.rightContainer, contentFragment);
					tx.commit();
				}
			}
		});
		leftListView.setAdapter(adapter);
		
		//自动展开
		leftListView.post(new Runnable() {
			@Override
			public void run() {
				// Reopens the province saved last time, loads its cities into the right pane as a
				// tap on that row would, and highlights the row.
				if(addressList == null || addressList.size() == 0)
					return;
				AreaTest area = addressList.get(AppCc.sProPosition);
				String[] split = area.getName().split("-");
				if(area == null)
					return;
				if(split[0].equals("推荐")){
					at1.setSub(tuiJianList);
					city.setProvice(split[0]);
					city.setAreaTest(at1.getSub());
				}else{
					city.setProvice(split[0]);
					city.setPid(area.getId());
					city.setAreaTest(area.getSub());
				}
				adapter.setSelectedPosition(AppCc.sProPosition);
				//加载右侧内容
				FragmentManager manager = getFragmentManager();
				FragmentTransaction tx = manager.beginTransaction();
				Fragment contentFragment = StartRightFragmentTest.newInstance(city);
				tx.replace(R.id.rightContainer, contentFragment);
				tx.commit();
			}
		});
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaves an empty recommended list in place after destruction.
		tuiJianList = null;
		tuiJianList = new ArrayList<AreaTest>();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
