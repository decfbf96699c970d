/*
 * Shows the cities of the province chosen in the left pane and finishes the picker with the tapped
 * city. newInstance passes a City under "pcode", and onCreateView reads it back. It adds a 全省 row
 * for ordinary provinces and binds the list. A tap completes the City, records it in AppCc's
 * search history and commits the left pane's position. It then returns the City to the caller and
 * to the React Native event emitter.
 */
package com.wt.here.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.AppCc;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.wt.here.R;
import com.wt.here.adapter.RightContentAdapter;
import com.wt.here.mode.AreaTest;
import com.wt.here.mode.City;
import com.wt.here.t.rn.CommModule;
import com.wt.here.util.OnItemClickListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StartRightFragmentTest extends Fragment{

	private final String TAG = "选择城市页面";
	/**
	 * Replaced in onCreateView by the argument; each tap writes the chosen city into it before it
	 * is returned.
	 */
	private City city = new City();
	

	public static Fragment newInstance(City city){
		StartRightFragmentTest fragment = new StartRightFragmentTest();
		Bundle args = new Bundle();
		args.putSerializable("pcode", city);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_right, container, false);
		
		Bundle args = getArguments();
		if(args != null){
			Intent intent = new Intent();
			city = (City) args.getSerializable("pcode");
			final List<AreaTest> clist = city.getAreaTest();
			// A 全省 row at index 0 lets the user pick the whole province. It is skipped for 全国, for
			// 推荐 and for a blank province or empty list. It is also skipped when the first row is
			// already 全省, so a list that has one gains no second.
			if(StringUtils.isNotBlank(city.getProvice()) && !city.getProvice().equals("全国") && !city.getProvice().equals("推荐")
					&& clist != null && clist.size() > 0 && !clist.get(0).getName().equals("全省")){
				clist.add(0, new AreaTest("", "全省", "", city.getProvice()));
			}
			ListView rightListView = (ListView) view.findViewById(R.id.rightListView);
			final RightContentAdapter adapter = new RightContentAdapter(getActivity(), clist, new OnItemClickListener() {
				
				@Override
				public void onItemClick(View view, int position) {
					//选中城市
					AreaTest area = clist.get(position);
					String[] split = area.getName().split("-");
					// Fills in the city name and id; recommended rows with a blank id take the
					// province name and id from the row itself.
					city.setCity(split[0]);
					city.setCid(area.getId());
					if(city.getProvice().equals("推荐") && StringUtils.isBlank(area.getId())){
						city.setProName(area.getProName());
						city.setPid(area.getProId());
					}
					
					//搜索历史
					if(AppCc.searchList.size() > 0){
						boolean flag = true;
						for(int i=0;i < AppCc.searchList.size();i++){
							City c = AppCc.searchList.get(i);
							// The choice is left out of history if its name matches any entry's
							// city or province, or if the row's province name does.
							if(split[0].equals(c.getCity()) || split[0].equals(c.getProvice()) 
									|| StringUtils.isNotBlank(area.getProName()) && area.getProName().equals(c.getProvice())
									|| StringUtils.isNotBlank(area.getProName()) && area.getProName().equals(c.getCity())){
								flag = false;
								break;
							}
						}
						if(flag){
							// A 全省 choice stores a province-level entry with the province id and
							// name; any other choice stores the city id and name. The list is then
							// capped at six by dropping the oldest.
							if(area.getName().equals("全省"))
								AppCc.searchList.add(new City(city.getPid(), "", city.getProvice(), ""));
							else
								AppCc.searchList.add(new City(area.getId(), split[0]));
						}
					}else{
						if(area.getName().equals("全省"))
							AppCc.searchList.add(new City(city.getPid(), "", city.getProvice(), ""));
						else
							AppCc.searchList.add(new City(area.getId(), split[0]));
					}
					if(AppCc.searchList.size() > 6){
						AppCc.searchList.remove(0);
					}
					
					// Saves the left pane's tapped province together with this row, so the next
					// opening restores both.
					AppCc.sProPosition = AppCc.sProPos;
					AppCc.sCityPosition = position;
					intent.putExtra("city", city);
					getActivity().setResult(200,intent);
					getActivity().finish();
					if(CommModule.mContext != null){
						AppCc.startCity = city;
						// The event payload joins province, province id, city and city id with
						// "-".
						CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formStartAddress", city.getProvice()+"-"+city.getPid()+"-"+city.getCity()+"-"+city.getCid());
					}
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			});
			rightListView.setAdapter(adapter);
			
			//自动展开
			rightListView.post(new Runnable() {
				@Override
				public void run() {
					// Highlights the saved city only when this pane is showing the saved province.
					if(AppCc.sProPos == AppCc.sProPosition)
						adapter.setSelectedPosition(AppCc.sCityPosition);
				}
			});
		}
		
		return view;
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
