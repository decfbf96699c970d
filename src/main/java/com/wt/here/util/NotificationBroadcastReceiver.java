package com.wt.here.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.util.ALog;
import com.wt.here.App;

/**
 * 后台定位通知的操作（App.buildNotification）：
 * com.notification.click 通知上的关闭按钮：停止定位并移除通知；
 * com.notification.cancel 通知被移除：停止定位
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
	private static final String ACTION_CLICK = "com.notification.click";
	private static final String ACTION_CANCEL = "com.notification.cancel";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ALog.d("notification action:" + action);
		if (ACTION_CLICK.equals(action)) {
			App.resetGaodeLocation();
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
		} else if (ACTION_CANCEL.equals(action)) {
			App.resetGaodeLocation();
		}
	}
}
