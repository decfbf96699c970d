/*
 * Supplies the key views for a keypad grid from a list of maps, each read through its "name"
 * entry. Position 11 shows the delete label whatever its name says. That key, and any key whose
 * name is empty or missing, gets the function-key background; every other key gets the normal key
 * background.
 */
package com.wt.here.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wt.here.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 数字键盘的12个键：每项的 "name" 是键上的字，第12个键（位置11）是删除键
 */
public class KeyBoardAdapter extends BaseAdapter {
	/**
	 * Must match the index that the grid's click handler treats as delete; PasswordMoneyView uses
	 * the same 11.
	 */
	private static final int DELETE_POSITION = 11;

	private Context mContext;
	private ArrayList<Map<String, String>> valueList;

	public KeyBoardAdapter(Context mContext, ArrayList<Map<String, String>> valueList) {
		this.mContext = mContext;
		this.valueList = valueList;
	}

	@Override
	public int getCount() {
		return valueList.size();
	}

	@Override
	public Object getItem(int position) {
		return valueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view directly, so the key layout's root must be a TextView for these
		// casts to hold.
		TextView keyTxt = (TextView) convertView;
		if (keyTxt == null) {
			keyTxt = (TextView) LayoutInflater.from(mContext).inflate(R.layout.keyboard_key_item, parent, false);
		}
		String name = valueList.get(position).get("name");
		if (position == DELETE_POSITION) {
			keyTxt.setText("删除");
		} else {
			keyTxt.setText(name);
		}
		// 删除键和空白键用功能键的底色
		boolean funcKey = position == DELETE_POSITION || name == null || name.length() == 0;
		// The background is set on every bind so that a recycled view never keeps another key's
		// color.
		keyTxt.setBackgroundResource(funcKey ? R.color.keyboard_func_key_bg : R.color.keyboard_key_bg);
		return keyTxt;
	}
}
