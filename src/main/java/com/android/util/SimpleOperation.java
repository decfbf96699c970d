/*
 * Runs a TaskDelegate's doTask on an AsyncTask background thread and hands the HttpResult, with
 * the same flag, to taskDone on the UI thread. It can show a DialogProgress while the task runs.
 * Callers go through the static execute methods, because the constructor is private.
 */
package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.widgets.DialogProgress;
import com.wt.here.R;
import com.wt.here.http.HttpResult;

public class SimpleOperation extends AsyncTask<Object, Void, HttpResult> {
	private final TaskDelegate delegate;
	private final int flag;
	private final Context activity;
	private final boolean showProgress;
	public static final String DEFAULT_PROGRESS_TEXT = "获取数据中 ...";
	public String progressText = "获取数据中 ...";

	private DialogProgress progressDialog;

	/**
	 * A null text turns the progress dialog off; any other text is shown in it.
	 */
	private SimpleOperation(TaskDelegate delegate, Context activity, int flag,
							String text) {
		this.delegate = delegate;
		this.activity = activity;
		this.flag = flag;
		if (text == null) {
			showProgress = false;
		} else {
			showProgress = true;
			this.progressText = text;
		}
	}

	@Override
	protected void onPreExecute() {
		// The dialog is only created for an Activity context, so other contexts run with no
		// dialog.
		if (showProgress && activity instanceof Activity) {
			progressDialog = new DialogProgress(activity,R.style.dialog,progressText);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * 网络请求取消后，取消进度框显示
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (showProgress && progressDialog != null)
			progressDialog.dismiss();
	}

	public static void execute(TaskDelegate delegate, Context activity) {
		// Uses flag 0, the default text and a null parameter.
		execute(delegate, activity, 0, DEFAULT_PROGRESS_TEXT, null);
	}

	public static void execute(TaskDelegate delegate, Context activity,
							   int flag, String text, Object param) {
		SimpleOperation operation = new SimpleOperation(delegate, activity,
				flag, text);
		// The parameter becomes the single element of the array that doTask receives, even when it
		// is null.
		operation.execute(param);
	}

	@Override
	protected HttpResult doInBackground(Object... param) {
		// Any exception is printed and turned into a null result, so taskDone must accept null.
		try {
			return delegate.doTask(flag, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(HttpResult result) {
		if (progressDialog != null && activity != null)
			progressDialog.dismiss();
		delegate.taskDone(flag, result);
	}

}
