/*
 * Right pane of the destination picker. It lists the cities of the destination province, checks
 * the full start-and-destination pair against the existing run list, and finishes with result 200
 * and the completed City. The City arrives through the arguments from RouteLeftFragmentTest and
 * already holds the start province and city set by the start picker.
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
import com.android.util.ToastUtil;
import com.wt.here.R;
import com.wt.here.adapter.RightContentAdapter1;
import com.wt.here.mode.AreaTest;
import com.wt.here.mode.City;
import com.wt.here.mode.OftenRun;
import com.wt.here.util.OnItemClickListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RouteRightFragmentTest extends Fragment {

    private final String TAG = "目的城市页面";
    private City city =new City();

    public static Fragment newInstance(City city) {
        RouteRightFragmentTest fragment = new RouteRightFragmentTest();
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
            // Lists the destination province's cities. The "全省" row added below takes geteProvice()
            // as its last argument.
            final List<AreaTest> clist = city.geteAreaTest();
            // Adds the "全省" row only for a non-blank destination province with at least one city,
            // and only if row 0 is not one already.
            if (StringUtils.isNotBlank(city.geteProvice()) && clist.size() > 0) {
                if (!clist.get(0).getName().equals("全省")) {
                    clist.add(0, new AreaTest("","全省", "", city.geteProvice()));
                }
            }
            // 初始化组件
            ListView rightListView = (ListView) view.findViewById(R.id.rightListView);
            final RightContentAdapter1 adapter = new RightContentAdapter1(getActivity(), clist, new OnItemClickListener() {
                public void onItemClick(View view, int position) {
                    AreaTest area =clist.get(position);
                    String[] split = area.getName().split("-");

                    // The run list carried over from the start picker; each OftenRun holds start
                    // and destination provinces and cities.
                    List<OftenRun> listCity =city.getOrList();
                    boolean flag = false;
                    for (OftenRun or : listCity) {
                        String orSCity = or.getsCity();
                        String orSPro = or.getsProvince();
                        String orECity = or.geteCity();
                        String orEPro = or.geteProvince();
                        String sCity = city.getCity();
                        String sPro = city.getProvice();
                        String eCity = split[0];
                        String ePro = city.geteProvice();
						// Both provinces must match, and then each side must match separately. A
						// side matches when the run's city is blank and the pick is its province
						// or "全省", or the cities are equal, or the run's city equals its own
						// province. For example, an existing run from P1/C1 to P2/C2 rejects a new
						// pick from P1/C1 to P2/C2. A run from P1 to P2 with both cities blank
						// rejects "全省" to "全省" in the same provinces.
						if (orSPro.equals(sPro) && orEPro.equals(ePro) &&
                                ((StringUtils.isBlank(orSCity) && (orSPro.equals(sCity)||sCity.equals("全省")))
                                        || (sCity.equals("全省") && orSCity.equals(sCity)) || (orSPro.equals(orSCity))
                                        || orSCity.equals(sCity)) &&
                                ((StringUtils.isBlank(orECity) && (orEPro.equals(eCity)||eCity.equals("全省")))
                                        || (eCity.equals("全省") && orECity.equals(eCity)) || (orEPro.equals(orECity))
                                        || orECity.equals(eCity))) {
                            flag = true;
                            break;
                        }
                    }
                    if(flag){
                        ToastUtil.centerToast(getActivity(), "已有相同的常跑路线,请重新选择");
                        return;
                    }
                    // Destination city and id are only written once the pick passes the duplicate
                    // check, so a rejected pick leaves the City unchanged.
                    city.seteCity(split[0]);
                    city.seteCid(area.getId());
                    intent.putExtra("city", city);
                    // The caller receives result code 200 with the City under "city", the same
                    // contract as the start picker.
                    getActivity().setResult(200, intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
                }
            });

            rightListView.setAdapter(adapter);

            rightListView.post(new Runnable() {
                @Override
                public void run() {

                    // Highlights row 0 only when the last left-pane pick matches
                    // AppCc.oftenProPosition, which the start picker resets to 0.
                    if (AppCc.oftenProPos == AppCc.oftenProPosition) {
                        adapter.setSelectedPosition(0);
                    }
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
