/*
 * Left pane of the destination picker. It works like the start picker but takes the City from its
 * arguments and fills only its e-prefixed destination fields. The first automatic pick and every
 * row click both replace R.id.rightContainer with a RouteRightFragmentTest that carries this City.
 * newInstance reuses one static instance and always overwrites its arguments.
 */
package com.wt.here.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.AppCc;
import com.wt.here.R;
import com.wt.here.adapter.ContentAdapterTest1;
import com.wt.here.mode.AreaTest;
import com.wt.here.mode.City;
import com.wt.here.util.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RouteLeftFragmentTest extends Fragment {
	
	private final String TAG = "目的城市页面";
	//每次调用都是同一个实例
	private static RouteLeftFragmentTest leftFragment = null;
	
	private List<AreaTest> addressList = null;

	private City city = null;
	
	public static Fragment newInstance(City city) {
		if(leftFragment == null){
			leftFragment = new RouteLeftFragmentTest();
		}	
		// Unlike the start picker, the arguments are replaced on every call, even when city is
		// null.
		Bundle args = new Bundle();
		args.putSerializable("city", city);
		leftFragment.setArguments(args);			
        return leftFragment;
    } 
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addressList = new ArrayList<>();
		// Only a placeholder; onCreateView replaces it with the City from the arguments.
		city = new City();
		if(AppCc.addressList != null && AppCc.addressList.size()>0){
			// Same view from index 2 of the global list as in the start picker, so positions line
			// up between the two.
			addressList = AppCc.addressList.subList(2,AppCc.addressList.size());
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_left, container, false);
		ListView leftListView =  (ListView) view.findViewById(R.id.leftListView);

		leftListView.setSelection(1);

		Bundle args = getArguments();
		if(args != null){
			city = (City) args.getSerializable("city");
		}else{
			city = new City();
		}

		final ContentAdapterTest1 adapter =  new ContentAdapterTest1(getActivity(), addressList, new OnItemClickListener() {
			public void onItemClick(View view, final int position) {
				AreaTest area = addressList.get(position);
				if (area != null) {
					String[] split = area.getName().split("-");
					// Writing only the destination fields leaves the start province and city from
					// the start picker unchanged in the same object.
					city.seteProvice(split[0]);
					city.setePid(area.getId());
					city.seteAreaTest(area.getSub());
					// Shares the global position with the start picker; the right pane compares it
					// with AppCc.oftenProPosition.
					AppCc.oftenProPos = position;

					FragmentManager fm = getFragmentManager();
					// 开启一个Fragment事务
					FragmentTransaction tx = fm.beginTransaction();
					Fragment contentFragment = RouteRightFragmentTest.newInstance(city);
					tx.replace(R.id.rightContainer, contentFragment);
					tx.commit();

				}
			}
		});
		leftListView.setAdapter(adapter);

		// Posted to run after layout, so the first province is picked and shown by default unless
		// the list is empty.
		leftListView.post(new Runnable() {
			@Override
			public void run() {
				if (addressList.isEmpty()) {
					return;
				}
				AreaTest area = addressList.get(0);
				if (area == null) {
					return;
				}
				String[] split = area.getName().split("-");
				city.seteProvice(split[0]);
				city.setePid(area.getId());
				city.seteAreaTest(area.getSub());

				adapter.setSelectedPosition(0);

				FragmentManager fm = getFragmentManager();
				// 开启一个Fragment事务
				FragmentTransaction tx = fm.beginTransaction();
				Fragment contentFragment = RouteRightFragmentTest.newInstance(city);
				tx.replace(R.id.rightContainer, contentFragment);
				tx.commit();
			}
		});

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
