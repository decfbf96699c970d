/*
 * Base list adapter backed by a single JSONArray; counts and items come straight from the array,
 * and item ids are positions.
 */
package com.android.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/**
 * 以JSONArray为数据的列表适配器，子类实现getView
 */
public abstract class JsonArrayAdapter extends BaseAdapter {
	protected Activity context;
	protected LayoutInflater mInflater;
	private JSONArray datas = new JSONArray();

	public JsonArrayAdapter(Activity context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * 用新数据替换全部数据并刷新，null视为空
	 */
	public void fillNewData(JSONArray datas) {
		// The passed array is kept, not copied, so later changes to it show after
		// notifyDataSetChanged.
		this.datas = datas == null ? new JSONArray() : datas;
		notifyDataSetChanged();
	}

	/**
	 * 当前数据(追加数据后调用notifyDataSetChanged)
	 */
	public JSONArray getDatas() {
		return datas;
	}

	public int getLength() {
		return datas.length();
	}

	@Override
	public int getCount() {
		return datas.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null for an out-of-range position instead of throwing.
		return datas.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
