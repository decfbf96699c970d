/*
 * doTask runs off the UI thread; taskDone then receives its result and flag.
 */
package com.android.util;

import com.wt.here.http.HttpResult;

public interface TaskDelegate {
	public HttpResult doTask(int flag, Object... param) throws Exception;

	public void taskDone(int flag, HttpResult result);
}
