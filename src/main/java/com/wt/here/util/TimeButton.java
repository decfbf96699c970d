package com.wt.here.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.wt.here.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取短信验证码按钮：点击时先执行页面的点击监听，页面设定 btnFlag 为true时开始倒计时，
 * 倒计时中按钮不可点击并显示剩余秒数，结束后恢复 textBefore 的文字。
 * 倒计时的结束时间按按钮id保存，页面关闭后再打开（onCreate）继续倒计时。
 */
public class TimeButton extends Button implements View.OnClickListener {
	private static final Map<Integer, Long> END_TIMES = new HashMap<>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnClickListener clickListener;
	/** 倒计时时长（毫秒） */
	private long lenght = 60 * 1000;
	private String textBefore = "";
	private String textAfter = "";
	/** 本次点击是否开始倒计时 */
	private boolean btnFlag;
	/** 不在倒计时中，可以再次获取 */
	private boolean btnClick = true;
	/** 文字和时长已设定；页面在请求失败时置为false，输入时重新设定 */
	private boolean isFlag = true;
	/** 手机号已填好，按钮显示为可用颜色 */
	private boolean btnAfter;
	private long endTime;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - System.currentTimeMillis();
			if (left <= 0) {
				END_TIMES.remove(getId());
				btnClick = true;
				setText(textBefore);
				setEnabled(true);
				refreshColor();
				return;
			}
			setText((left + 999) / 1000 + "秒" + textAfter);
			long next = left % 1000;
			handler.postDelayed(this, next == 0 ? 1000 : next);
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(this);
		refreshColor();
	}

	/**
	 * 页面的点击监听在倒计时判断之前执行
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
		if (btnFlag) {
			start(System.currentTimeMillis() + lenght);
		}
	}

	private void start(long end) {
		endTime = end;
		END_TIMES.put(getId(), end);
		btnClick = false;
		setEnabled(false);
		refreshColor();
		handler.removeCallbacks(tick);
		tick.run();
	}

	/**
	 * 页面关闭前仍在进行的倒计时继续
	 */
	public void onCreate(Bundle savedInstanceState) {
		Long end = END_TIMES.get(getId());
		if (end != null && end > System.currentTimeMillis()) {
			start(end);
		}
	}

	/**
	 * 停止计时，结束时间保留给下次打开
	 */
	public void onDestroy() {
		handler.removeCallbacks(tick);
	}

	/**
	 * 取消倒计时，恢复可获取状态
	 */
	public void clearTimer() {
		handler.removeCallbacks(tick);
		END_TIMES.remove(getId());
		btnClick = true;
		refreshColor();
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		if (btnClick) {
			setText(textBefore);
		}
		return this;
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	public void setBtnFlag(boolean btnFlag) {
		this.btnFlag = btnFlag;
	}

	public boolean getBtnFlag() {
		return btnFlag;
	}

	public void setBtnClick(boolean btnClick) {
		this.btnClick = btnClick;
	}

	public boolean getBtnClick() {
		return btnClick;
	}

	public void setIsFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}

	public boolean getIsFlag() {
		return isFlag;
	}

	/**
	 * true 可用颜色，false 置灰
	 */
	public void setBtnAfter(boolean btnAfter) {
		this.btnAfter = btnAfter;
		refreshColor();
	}

	private void refreshColor() {
		setTextColor(ContextCompat.getColor(getContext(),
				btnAfter && btnClick ? R.color.time_button_text : R.color.time_button_text_disabled));
	}
}
