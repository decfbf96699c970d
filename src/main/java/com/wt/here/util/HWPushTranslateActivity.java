/*
 * Handles a tap on a push notification. It reads the intent's data URI as a JSON string and takes
 * the nested JSON object stored as a string under "n_extras". If ActivityTaskManager holds more
 * than one entry, it finishes and passes the payload to JPushHandler with code 21. Otherwise it
 * starts SplashT with the payload in the "notifyData" extra. Missing data, a blank extras value or
 * malformed JSON just finish the activity.
 */
package com.wt.here.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.util.ALog;
import com.android.util.ActivityTaskManager;
import com.wt.here.core.JPushHandler;
import com.wt.here.t.BaseT;
import com.wt.here.t.SplashT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HWPushTranslateActivity extends BaseT {

	private static final String TAG = "OpenClickActivity";
	/**
	 * The value under this key is itself a JSON string, so it is parsed a second time.
	 */
	private static final String KEY_EXTRAS = "n_extras";
	private static final String KEY_TITLE = "n_title";
	private static final String KEY_CONTENT = "n_content";
	private static final String KEY_MSGID = "msg_id";
	private static final String KEY_WHICH_PUSH_SDK = "rom_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleOpenClick();
	}


	private void handleOpenClick() {
		Log.d(TAG, "用户点击打开了通知");
		String data = null;
		if (getIntent().getData() != null) {
			data = getIntent().getData().toString();
		}
		if (data == null) {
			finish();
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			String content = json.optString(KEY_EXTRAS);
			// isNotBlank treats a missing key, which optString turns into an empty string, the
			// same as whitespace: the activity finishes without routing.
			if(StringUtils.isNotBlank(content)){
				JSONObject jsonObject = new JSONObject(content);
				ALog.e("push object:" + jsonObject);
				doPushMsgIntent(this,jsonObject);
			}else{
				finish();
			}
		} catch (JSONException e) {
			Log.w(TAG, "parse notification error");
			finish();
		}
	}

	private void doPushMsgIntent(Context context, JSONObject nExtras) {
		if(ActivityTaskManager.getInstance().size() > 1){
			finish();
			JPushHandler.handleMessage(21,nExtras.toString());
		}else {
			Intent i = new Intent();
			// NEW_TASK lets SplashT start in its own task, and CLEAR_TOP removes any activities
			// above an existing SplashT; this branch does not finish the current activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClass(context,SplashT.class);
			i.putExtra("notifyData", nExtras.toString());
			context.startActivity(i);
		}
	}

}
