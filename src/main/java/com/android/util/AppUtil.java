/*
 * Converts strings to org.json objects without throwing, logging parse errors through ALog, and
 * tests values for emptiness.
 */
package com.android.util;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

	/**
	 * 字符串转JSONObject：空串(如没传的参数)得到空的JSONObject，格式不对时返回null
	 */
	public static JSONObject toJsonObject(String json) {
		if (StringUtils.isBlank(json)) {
			return new JSONObject();
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			ALog.e(e);
			return null;
		}
	}

	/**
	 * 字符串转JSONArray，空串或格式不对时返回null
	 */
	public static JSONArray toJsonArray(String json) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			ALog.e(e);
			return null;
		}
	}

	/**
	 * null、空白或"null"文本都算空
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		String text = obj.toString();
		// JSONObject.NULL prints as "null", so it counts as empty, as does a value like " NULL "
		// after trimming.
		return StringUtils.isBlank(text) || "null".equalsIgnoreCase(text.trim());
	}
}
