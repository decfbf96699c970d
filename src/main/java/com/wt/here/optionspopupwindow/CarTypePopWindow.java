/*
 * Shows a full-width bottom popup with a grid of province abbreviations. The adapter highlights
 * the entry equal to current, and a tap passes that abbreviation to the listener and then
 * dismisses the window. The close view dismisses the window without any callback.
 */
package com.wt.here.optionspopupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wt.here.R;

/**
 * 车牌省份简称键盘，从底部弹出。当前的简称高亮，点一个简称就交给InputCallBackListener并关闭。
 */
public class CarTypePopWindow extends PopupWindow {

	/**
	 * 31 entries. The grid position is used directly as the array index in both getView and
	 * onItemClick.
	 */
	private static final String[] PROVINCES = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽",
			"黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕",
			"吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼"};

	private InputCallBackListener listener;

	/**
	 * @param current 现在显示的简称，键盘上对应的键高亮
	 */
	public CarTypePopWindow(final Context context, InputCallBackListener listener, final String current) {
		super(context);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.car_type_pop_window, null);

		GridView gridView = view.findViewById(R.id.car_type_pop_window_grid);
		gridView.setAdapter(new ArrayAdapter<String>(context, R.layout.car_type_pop_window_item, R.id.car_type_pop_window_item_tv, PROVINCES) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The superclass inflates or reuses the item layout and sets its text; only the
				// colors are adjusted here.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// Calling equals on the array entry means a null current simply highlights
				// nothing.
				if (PROVINCES[position].equals(current)) {
					tv.setBackgroundResource(R.color.ui_main);
					tv.setTextColor(0xFFFFFFFF);
				} else {
					// Both branches set the colors so that a recycled cell does not keep an old
					// highlight.
					tv.setBackgroundResource(R.color.ui_white);
					tv.setTextColor(context.getResources().getColor(R.color.ui_text));
				}
				return tv;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Calls the listener before dismissing; the listener field is fixed at
				// construction.
				CarTypePopWindow.this.listener.refreshInput(PROVINCES[position]);
				dismiss();
			}
		});
		view.findViewById(R.id.car_type_pop_window_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// A fully transparent drawable, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * 收到选中的省份简称
	 */
	public interface InputCallBackListener {
		void refreshInput(String str);
	}
}
