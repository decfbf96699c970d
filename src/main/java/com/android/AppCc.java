/*
 * Holds app-wide state for the whole process in static fields of the Application subclass, and
 * wraps one private SharedPreferences file. onCreate publishes the instance in INSTANCE and then
 * fills addressList from the bundled area.json. Every preference helper reaches the file through
 * INSTANCE, so none may run before onCreate. Pages read and write the order, page and city fields
 * directly, with no locking or reset, so a value lasts until something overwrites it or the
 * process ends.
 */
package com.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.util.AppUtil;
import com.wt.here.mode.AreaTest;
import com.wt.here.mode.City;
import com.wt.here.util.NowadayLocation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Application基类：全局状态与SharedPreferences读写
 */
public class AppCc extends Application {
	public static AppCc INSTANCE;

	/** 打开的RN页面、订单号等，原生页面与RN页面之间共享 */
	public static String page;
	public static String orderId;
	public static String freeOrderId;
	public static String subOrderId;
	public static String webOrderId;
	public static String jGOrderId;
	/** 当前显示的页面(Activity类名) */
	public static String currentPage;
	public static boolean isOrderHallLT;
	public static int paiCar;
	/** 微信支付结果：1 支付成功待处理 */
	public static int weChatPayFlag;

	/** 省市区数据：assets/area.json（全国、推荐两项在前，其后为各省及其城市，id为行政区划代码） */
	public static List<AreaTest> addressList = new ArrayList<AreaTest>();
	/** 城市选择：最近搜索的城市 */
	public static List<City> searchList = new ArrayList<City>();
	public static City startCity = new City();
	public static City endCity = new City();
	/** 城市选择列表中被选中的位置 */
	public static int sProPos;
	public static int sProPosition;
	public static int sCityPosition;
	public static int eProPos;
	public static int oftenProPos;
	public static int oftenProPosition;

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		try (InputStream in = getAssets().open("area.json")) {
			// On an IOException the stack trace is printed and addressList keeps the empty list it
			// was initialised with.
			addressList = NowadayLocation.jsonToProvince(IOUtils.toString(in, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences sp() {
		return INSTANCE.getSharedPreferences(CS.SHARE_PREFER, Context.MODE_PRIVATE);
	}

	public static String getSp(String key, String defaultValue) {
		return sp().getString(key, defaultValue);
	}

	public static int getSp(String key, int defaultValue) {
		return sp().getInt(key, defaultValue);
	}

	public static boolean getSp(String key, boolean defaultValue) {
		return sp().getBoolean(key, defaultValue);
	}

	public static void setSp(String key, String value) {
		// apply() updates the in-memory copy at once, so a following getSp sees the value, and it
		// writes to disk in the background.
		sp().edit().putString(key, value).apply();
	}

	public static void setSp(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}

	public static void setSp(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}

	public static void removeSp(String key) {
		sp().edit().remove(key).apply();
	}

	/** 没有保存或内容不是JSON时返回null */
	public static JSONObject getJsonObjectSp(String key) {
		String json = getSp(key, "");
		// An empty string covers both a missing key and a stored empty value; a malformed value
		// makes toJsonObject log and return null.
		return json.isEmpty() ? null : AppUtil.toJsonObject(json);
	}

	public static JSONArray getJsonArraySp(String key) {
		// Null when the key is missing, blank or not a JSON array, since toJsonArray returns null
		// for all three.
		return AppUtil.toJsonArray(getSp(key, ""));
	}
}
