/*
 * Shows each JSON address record of a route as a list row, with an icon for its place in the
 * sequence and a one-line address. getView reuses a recycled row when one is passed in and fetches
 * its child views through ViewHolder.get. It then takes the record from getItem and formats it
 * with formatShowAddress, passing fixed JSON key names.
 */
package com.wt.here.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.wt.here.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class AddressCountAdapter extends JsonArrayAdapter {

    public AddressCountAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.order_free_address_cout_item, null);
        }

        ImageView addressImg = (ImageView) ViewHolder.get(convertView, R.id.order_free_address_cout_address_img);
        TextView addresstv = (TextView) ViewHolder.get(convertView, R.id.order_free_address_cout_address_tv);

        JSONObject each = (JSONObject) getItem(position);
        // Position 0 is tested first, so a one-row list shows only the start icon. With three rows
        // the icons run start, pass, end.
        if (position == 0) {
            addressImg.setImageResource(R.drawable.ic_start);
        } else if (position == getLength() - 1) {
            addressImg.setImageResource(R.drawable.ic_end);
        } else {
            addressImg.setImageResource(R.drawable.ic_pass);
        }

        addresstv.setText(formatShowAddress(each, "DProvince", "DCity", "DCaton", "Address"));
        return convertView;
    }


	/**
	 * The four key parameters name the JSON fields to read, in printing order.
	 */
	public String formatShowAddress(JSONObject each, String province, String city, String zone, String address) {
		String provinceVal = each.optString(province);
		String cityVal = each.optString(city);
		// optString yields an empty string for an absent key. Equal province and city values are
		// printed once: province "A", city "A", then "Z" and "X" gives "A Z X", while city "B"
		// gives "A B Z X".
		if (StringUtils.equals(provinceVal, cityVal)) {
			return String.format("%s %s %s", provinceVal, each.optString(zone), each.optString(address));
		} else {
			return String.format("%s %s %s %s", provinceVal, cityVal, each.optString(zone), each.optString(address));
		}
	}
}
