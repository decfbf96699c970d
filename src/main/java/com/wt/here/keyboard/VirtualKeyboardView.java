/*
 * Inflates a keypad layout and exposes its back bar and key grid. It sets no adapter or click
 * listener, so the grid stays empty until a user such as PasswordMoneyView supplies them.
 */
package com.wt.here.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wt.here.R;

/**
 * 数字键盘：上方的收起栏和3列的按键表格，按键由使用者设置适配器和点击监听
 */
public class VirtualKeyboardView extends LinearLayout {
	private RelativeLayout layoutBack;
	private GridView gridView;

	public VirtualKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.keyboard_virtual_keyboard, this);
		layoutBack = findViewById(R.id.keyboard_back_layout);
		gridView = findViewById(R.id.keyboard_grid);
	}

	public RelativeLayout getLayoutBack() {
		return layoutBack;
	}

	public GridView getGridView() {
		return gridView;
	}
}
