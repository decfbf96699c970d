/*
 * Keeps a process-wide, lazily created singleton list of live activities, guarded by synchronized
 * methods on the instance. AppT adds each page in onCreate and removes it in onDestroy, so the
 * list holds strong references only until then; the close methods finish pages chosen by list
 * membership or class name.
 */
package com.android.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的Activity，按打开顺序保存；以类名指定页面
 */
public class ActivityTaskManager {
	private static ActivityTaskManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityTaskManager() {
	}

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public synchronized void putActivity(Activity activity) {
		// contains() makes repeated registration a no-op.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 从管理中移除(不关闭)最近打开的、类名为name的页面
	 */
	public synchronized void removeActivity(String name) {
		// Scans from the end, so when several pages share one class only the latest opened is
		// removed.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass().getName().equals(name)) {
				activities.remove(i);
				return;
			}
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized boolean isEmpty() {
		return activities.isEmpty();
	}

	public synchronized int size() {
		return activities.size();
	}

	/**
	 * 关闭所有页面
	 */
	public synchronized void closeAllActivity() {
		// Copied and cleared before finishing, so iteration runs over the copy and the later
		// removeActivity calls from the closing pages find nothing left.
		List<Activity> list = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : list) {
			// Pages already finishing are skipped rather than finished twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭类名不是name的所有页面
	 */
	public synchronized void closeAllActivityExceptOne(String name) {
		List<Activity> list = new ArrayList<Activity>();
		for (Activity activity : activities) {
			if (!activity.getClass().getName().equals(name)) {
				list.add(activity);
			}
		}
		// Every page whose class name equals name stays tracked and open; if none matches, all
		// pages close.
		activities.removeAll(list);
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
