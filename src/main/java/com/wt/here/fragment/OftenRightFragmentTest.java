/*
 * Shows the cities of the province picked on the left and turns a city pick into the activity's
 * result. newInstance puts the City into the arguments, and onCreateView reads it back, puts a
 * "全省" row at the head of its area list and wires clicks. A click stores the city name and id. For
 * type 1 it opens a dialog that starts OftenRunRoute to choose a destination, and onActivityResult
 * merges the start fields into the City that comes back. Any other type checks the pick against
 * existing runs and then finishes.
 */
package com.wt.here.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.AppCc;
import com.android.util.ToastUtil;
import com.wt.here.R;
import com.wt.here.adapter.RightContentAdapter1;
import com.wt.here.mode.AreaTest;
import com.wt.here.mode.City;
import com.wt.here.mode.OftenRun;
import com.wt.here.t.siji.OftenRunRoute;
import com.wt.here.util.CustomDialog;
import com.wt.here.util.OnItemClickListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OftenRightFragmentTest extends Fragment  {

	private final String TAG = "选择城市与出发城市页面";
	private City city = null;

	public static Fragment newInstance(City city) {
		OftenRightFragmentTest fragment = new OftenRightFragmentTest();
		Bundle args = new Bundle();
		args.putSerializable("pcode", city);
		fragment.setArguments(args);
        return fragment;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_right, container, false);
		Bundle args = getArguments();
		if(args != null){
			final Intent intent = new Intent();
			city = (City) args.getSerializable("pcode");
			final List<AreaTest> clist = city.getAreaTest();

			// Needs a non-blank province and at least one city; checking row 0 keeps the "全省" row
			// from being added twice when the list already starts with it.
			if (StringUtils.isNotBlank(city.getProvice()) && clist.size() > 0) {
				if (!clist.get(0).getName().equals("全省")) {
					clist.add(0, new AreaTest("","全省", "", city.getProvice()));
				}
			}
			// 初始化组件
			ListView rightListView = (ListView) view.findViewById(R.id.rightListView);
			final RightContentAdapter1 adapter = new RightContentAdapter1(getActivity(), clist, new OnItemClickListener() {
				public void onItemClick(View view, int position) {
					AreaTest area = clist.get(position);
					// As on the left pane, only the part before the first "-" becomes the city
					// name.
					String[] split = area.getName().split("-");
					city.setCity(split[0]);
					city.setCid(area.getId());
					intent.putExtra("city", city);
					// Reset here, so the next right pane highlights row 0 only when the left
					// pane's last pick was position 0.
					AppCc.oftenProPosition = 0;

					// Type 1 must also get a destination before the activity finishes; other types
					// finish with only a start.
					if(city.getType() == 1){
						popDialog();
					}else{
						if (city.getOrList() != null) {
							List<OftenRun> listCity = city.getOrList();
							boolean flag = false;
							for (OftenRun or : listCity) {
								// A pick matches a run when it equals that run's start city or
								// start province. It also matches when it is "全省" in the run's
								// province and the run's start city is blank or equals its
								// province. For example, "全省" in province P matches a run starting
								// in P with a blank start city.
								if (split[0].equals(or.getsCity()) || split[0].equals(or.getsProvince()) ||
										(split[0].equals("全省") && city.getProvice().equals(or.getsProvince())
												&& (StringUtils.isBlank(or.getsCity()) || or.getsCity().equals(or.getsProvince())))) {
									flag = true;
									break;
								}
							}
							if (flag) {
								ToastUtil.centerToast(getActivity(), "已有相同的城市了,请重新选择");
								return;
							}
						}
						// The caller receives result code 200 with the City under "city".
						getActivity().setResult(200, intent);
						getActivity().finish();
						// Runs after finish so the slide-out animation applies to leaving this
						// activity.
						closeTransition();
					}
				}
			});

			rightListView.setAdapter(adapter);

			rightListView.post(new Runnable() {
				@Override
				public void run() {

					// Highlights row 0, the "全省" row when one was added, only when the two global
					// positions agree.
					if(AppCc.oftenProPos == AppCc.oftenProPosition){
						adapter.setSelectedPosition(0);
					}
				}
			});
		}
        return view;
    }
	private void popDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setMessage("请继续添加目的城市");
		builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), OftenRunRoute.class);
				intent.putExtra("Route", city);
				// Request code 1 is the only code onActivityResult finishes on.
				startActivityForResult(intent,1);
				openTransition();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, which is what comes back when the started activity sets no result, is
		// skipped.
		if(data != null && !"".equals(data)){
			// The destination City returned by OftenRunRoute takes this pane's province and city,
			// so the final result holds both ends of the route.
			City c = (City)data.getSerializableExtra("city");
			c.setPid(city.getPid());
			c.setProvice(city.getProvice());
			c.setCid(city.getCid());
			c.setCity(city.getCity());
			if(requestCode == 1){
				Intent intent = new Intent();
				intent.putExtra("city", c);
				getActivity().setResult(200, intent);
				getActivity().finish();
				closeTransition();
			}
		}
	}
	public void closeTransition(){
		// Close and open use mirrored slide pairs, one for leaving and one for entering.
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	public void openTransition(){
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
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
