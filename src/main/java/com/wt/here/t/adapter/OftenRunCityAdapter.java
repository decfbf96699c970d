/*
 * Shows a fixed grid of six slots for frequently run places. The first slots are filled from
 * cityList and the rest are empty "add" slots. The type field picks the label: 0 shows one place,
 * and any other value shows a start-end route. Filled slots offer a clear button tagged with the
 * entry's id, while empty slots make the text itself tappable. Both report through
 * CallBackListener with the same type.
 */
package com.wt.here.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.util.ViewHolder;
import com.wt.here.R;
import com.wt.here.mode.OftenRun;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OftenRunCityAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;
    private List<OftenRun> cityList = null;
    private Integer type;
    private CallBackListener listener;

    public OftenRunCityAdapter(Context context,Integer type,List<OftenRun> cityList,CallBackListener listener) {
        super();
        this.context = context;
        this.type = type;
        this.cityList = cityList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Always six slots, whatever the list size: with eight entries only the first six appear,
        // and with two entries slots 2 to 5 are empty.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the list end return the empty string literal, and callers test for it
        // with ==, which matches because the same interned literal comes back each time.
        if (position + 1 > cityList.size()){
            return "";
        }

        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty slot always gets a newly inflated view, so it never keeps the text, colour,
        // background or disabled state that a filled slot left on a recycled view.
        if (convertView == null || getItem(position) == "") {
            convertView =  LayoutInflater.from(context).inflate(R.layout.user_often_run_city_item, null);
        }

        TextView cityTv = (TextView) ViewHolder.get(convertView, R.id.user_often_run_city_tv);
        TextView cityClearTv = (TextView) ViewHolder.get(convertView, R.id.user_often_run_city_clear_tv);

        if (getItem(position) != ""){
            OftenRun oftenRun = (OftenRun) getItem(position);

            if (type == 0){
                // The start city is preferred, and when it is blank the start province stands in.
                if (StringUtils.isBlank(oftenRun.getsCity())){
                    cityTv.setText(oftenRun.getsProvince());
                } else {
                    cityTv.setText(oftenRun.getsCity());
                }
            } else {
                // Each end uses its city, or its province when the city is blank; for example, a
                // blank start city with province P and end city C gives "P-C".
                StringBuilder route = new StringBuilder();
                if (StringUtils.isBlank(oftenRun.getsCity())){
                    route.append(oftenRun.getsProvince());
                    route.append("-");
                } else {
                    route.append(oftenRun.getsCity());
                    route.append("-");
                }

                if (StringUtils.isBlank(oftenRun.geteCity())){
                    route.append(oftenRun.geteProvince());
                } else {
                    route.append(oftenRun.geteCity());
                }
                cityTv.setText(route.toString());
            }


            cityTv.setTextColor(0xff333333);
            cityTv.setBackgroundResource(R.drawable.user_often_city_txt_bg);
            // Disabled so that tapping a filled slot cannot reach addCity; removal goes through
            // the clear button instead.
            cityTv.setEnabled(false);
            cityClearTv.setVisibility(View.VISIBLE);
            cityClearTv.setOnClickListener(this);
            // The id travels in the tag and is read back as a String in onClick.
            cityClearTv.setTag(oftenRun.getId());
        } else {
            // For type 0 the layout's own text is left as inflated.
            if (type == 1){
                cityTv.setText("添加常跑线路");
            }
            cityClearTv.setVisibility(View.GONE);
            cityTv.setOnClickListener(this);
            cityTv.setEnabled(true);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_often_run_city_clear_tv){
            String id = (String) v.getTag();
            if (listener != null){
                listener.delCity(id,type);
            }
        } else if (v.getId() == R.id.user_often_run_city_tv) {
            if (listener != null){
                listener.addCity(type);
            }
        }
    }

    /**
     * Implemented by the host; type is handed back unchanged so one listener can tell which list
     * the tap came from.
     */
    public interface CallBackListener{
        void delCity(String id,Integer type);
        void addCity(Integer type);
    }
}
