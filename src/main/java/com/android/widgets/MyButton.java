/*
 * Adds no behavior of its own. Each constructor only forwards to the matching AppCompatButton
 * constructor, so it draws and acts like that button.
 */
package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 应用统一使用的按钮
 */
public class MyButton extends AppCompatButton {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
