/*
 * Receives push broadcasts and forwards push messages to JPushHandler. A message is sent on as
 * message 20 with the alert text added. Alternatively it goes out as message 21 when an activity
 * is open, and otherwise the app is relaunched from SplashT with the message attached. onReceive
 * itself only reads the intent's extras.
 */
package com.wt.here;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.util.ActivityTaskManager;
import com.wt.here.core.JPushHandler;
import com.wt.here.t.SplashT;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    // 语音合成发音人
    private String voicer="xiaoyan";
    private int mPercentForBuffering = 0;
    private int mPercentForPlaying = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
    }


    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    /**
     * A null msg is replaced by an empty object. A failure to add the alert is swallowed, and the
     * message is still sent.
     */
    private void notifyPushMsg(JSONObject msg,String message) {
        if(null == msg) msg = new JSONObject();
        try { msg.put("alert",message); } catch (JSONException e) {}
        JPushHandler.handleMessage(20,msg.toString());
    }

    // 没有打开的页面时，从启动页重新进入
    private void doPushMsgIntent(Context context,JSONObject msg) {
        // Any open activity means the app is running, so the message goes straight to
        // JPushHandler.
        if(!ActivityTaskManager.getInstance().isEmpty()){
            JPushHandler.handleMessage(21, msg.toString());
        }else {
            ActivityTaskManager.getInstance().closeAllActivity();
            Intent i = new Intent();
            // NEW_TASK is needed because the activity is started from a receiver context rather
            // than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(context, SplashT.class);
            // ""+msg turns a null msg into the text "null" instead of throwing.
            i.putExtra("notifyData", ""+msg);
            context.startActivity(i);
        }
    }
}
