/*
 * Shows a province list in the left pane of a two-pane start-location picker and keeps the right
 * pane filled with the chosen province's cities. onCreate takes the global AppCc.addressList from
 * its third entry on. onCreateView copies the OftenRunType from the arguments into one City object
 * shared by every click. Both the first automatic pick and each row click write the province into
 * that City and replace R.id.rightContainer with a new OftenRightFragmentTest built from it.
 * newInstance returns one static instance, so each call with a non-null type overwrites that
 * instance's arguments.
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
import com.wt.here.mode.OftenRunType;
import com.wt.here.util.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class OftenLeftFragmentTest extends Fragment {
	
	private final String TAG = "选择城市与出发城市页面";
	//每次调用都是同一个实例
	private static OftenLeftFragmentTest leftFragment = null;
	
	private List<AreaTest> addressList = null;
	private City city = null;
	
	public static Fragment newInstance(OftenRunType orType) {
		if(leftFragment == null){
			leftFragment = new OftenLeftFragmentTest();
		}
		// With a null type, the arguments from an earlier call stay on the reused instance.
		if(orType != null){
			Bundle args = new Bundle();
			args.putSerializable("type", orType);
			leftFragment.setArguments(args);			
		}
        return leftFragment;
    } 
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addressList = new ArrayList<>();
		city = new City();
		if(AppCc.addressList != null && AppCc.addressList.size()>0){
			// subList gives a view starting at index 2, so with 10 global entries the list shows 8
			// and position 0 here is index 2 there.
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
			OftenRunType orType = (OftenRunType) args.getSerializable("type");
			// The type and run list travel to the right pane inside the City; type 1 there asks
			// for a destination next.
			city.setType(orType.getType());
			city.setOrList(orType.getList());
		}

		final ContentAdapterTest1 adapter =  new ContentAdapterTest1(getActivity(), addressList, new OnItemClickListener() {
			public void onItemClick(View view, final int position) {
				AreaTest area = addressList.get(position);
				if (area != null) {
					// Only the text before the first "-" is kept, so "A-B" becomes province "A".
					String[] split = area.getName().split("-");
					city.setProvice(split[0]);
					city.setPid(area.getId());
					city.setAreaTest(area.getSub());
					// The right pane compares this with AppCc.oftenProPosition to decide whether
					// to highlight its first row.
					AppCc.oftenProPos = position;

					FragmentManager fm = getFragmentManager();
					// 开启一个Fragment事务
					FragmentTransaction tx = fm.beginTransaction();
					Fragment contentFragment = OftenRightFragmentTest.newInstance(city);
					tx.replace(R.id.rightContainer, contentFragment);
					tx.commit();

				}
			}
		});
		leftListView.setAdapter(adapter);

		// Posted so it runs once the list is attached, which selects the first province by default
		// and fills the right pane; with an empty list both panes stay empty.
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
				city.setProvice(split[0]);
				city.setPid(area.getId());
				city.setAreaTest(area.getSub());

				adapter.setSelectedPosition(0);

				FragmentManager fm = getFragmentManager();
				// 开启一个Fragment事务
				FragmentTransaction tx = fm.beginTransaction();
				Fragment contentFragment = OftenRightFragmentTest.newInstance(city);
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
