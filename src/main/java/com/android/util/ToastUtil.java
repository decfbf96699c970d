/*
 * Shows short toasts, either centred on screen or at the system's default position.
 */
package com.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 屏幕中间显示的短提示
	 */
	public static void centerToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 系统默认位置的短提示
	 */
	public static void defaultToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
