/*
 * Logs through android.util.Log under one tag; String.valueOf turns a null message into the text
 * "null", and the Throwable overload adds the stack trace.
 */
package com.android.util;

import android.util.Log;

import com.android.CS;

/**
 * 日志输出，统一使用应用的TAG
 */
public class ALog {

	public static void d(String msg) {
		Log.d(CS.APP_TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(CS.APP_TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(CS.APP_TAG, String.valueOf(e.getMessage()), e);
	}
}
