/*
 * Collects feedback text of at most MAX_COUNT characters and keeps a live character count on
 * screen. A TextWatcher trims any excess input back to the limit and refreshes the count after
 * every edit. The submit button rejects blank text, otherwise starts a background task that sends
 * the text with App.getUserId_2(), and always hides the keyboard. taskDone shows the outcome and
 * leaves the page on success.
 */
package com.wt.here.t.user;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.widgets.MyButton;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;

import org.apache.commons.lang.StringUtils;

public class IdeaFeedbackT extends BaseT {
	private final String TAG = "意见反馈页面";

	// 限制最多输入字数
	private static final int MAX_COUNT = 200;

	@ViewInject(R.id.idea_content_txt)
	private EditText contentEt;
	@ViewInject(R.id.idea_left_zishu_txt)
	private TextView leftZishuTxt;
	@ViewInject(R.id.idea_btn)
	private MyButton ideaBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea_feedback);

		contentEt.addTextChangedListener(mTextWatcher);
		contentEt.setSelection(contentEt.length());
		contentEt.setFocusable(true);
		contentEt.setFocusableInTouchMode(true);
		contentEt.requestFocus();
		// Together with requestFocus above, asks the window to show the soft keyboard on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// 软键盘自动弹出
		// 统计
		setLeftCount();
	}

	private void setLeftCount() {// 显示已输入字符数
		leftZishuTxt.setText(String.valueOf(getInputCount()));
	}

	private long getInputCount() {// 取已输入字符数
		return calculateLength(contentEt.getText().toString());
	}

	/**
	 * Adds 1 per character, so the result equals c.length(); for example, "ab你" gives 3.
	 * Math.round leaves the whole-number total unchanged.
	 */
	private long calculateLength(CharSequence c) {// 统计字数
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			len += 1;
		}
		return Math.round(len);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void afterTextChanged(Editable s) {
			// Captured before trimming. Each loop pass deletes the character just before the
			// cursor and moves the cursor back one. For example, 203 characters with the cursor at
			// the end delete [202,203), [201,202) and [200,201), stopping at 200.
			editStart = contentEt.getSelectionStart();
			editEnd = contentEt.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			contentEt.removeTextChangedListener(mTextWatcher);

			while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}

			contentEt.setText(s);
			// setText resets the selection, so the cursor is put back where trimming left it.
			contentEt.setSelection(editStart);
			// 恢复监听器
			contentEt.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	@OnClick({ R.id.back_img, R.id.idea_rel, R.id.idea_btn })
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.back_img) {
			goBack();
		} else if (view.getId() == R.id.idea_btn) {
			// Blank means empty or whitespace only; the keyboard is hidden after either branch.
			if (StringUtils.isBlank(etTxt(contentEt))) {
				toast("请输入反馈意见");
			} 
			else {

				doTask(0);
			}
			InputMethodManager boardManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boardManager.hideSoftInputFromWindow(ideaBtn.getWindowToken(), 0);
		}
	}

	@Override
	public HttpResult doTask(int what, Object... args) throws Exception {

		// Ignores what: every task sends the same request with the current text.
		return HttpService.insertproblem(App.getUserId_2(),
				etTxt(contentEt));
	}

	@Override
	public void taskDone(int what, HttpResult result) {
		// A null result gets the generic error toast; only a successful result leaves the page.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			toast("反馈成功");
			goBack();
		} else {
			toast(result.returnMsg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
