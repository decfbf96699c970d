/*
 * Binds each JSONObject in the list to a row: the status text comes straight from StatusName, and
 * the time comes from CreateTime passed through DateUtil.formatShowDate.
 */
package com.wt.here.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.wt.here.R;

import org.json.JSONObject;

/**
 * 派车状态记录：每行显示状态和时间（StatusName、CreateTime）
 */
public class StatusLogsAdapter extends JsonArrayAdapter {

    public StatusLogsAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. A recycled row keeps its layout
        // and only gets new text below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.status_logs_item, null);
        }
        TextView statusTv = (TextView) ViewHolder.get(convertView, R.id.status_logs_status_tv);
        TextView timeTv = (TextView) ViewHolder.get(convertView, R.id.status_logs_time_tv);
        JSONObject each = (JSONObject) getItem(position);
        // optString yields an empty string for a missing key, so an absent field shows as blank
        // text rather than failing.
        statusTv.setText(each.optString("StatusName"));
        timeTv.setText(DateUtil.formatShowDate(each.optString("CreateTime")));
        return convertView;
    }
}
