/*
 * Shows a bottom popup whose three options are all handled by this window's onClick. That method
 * always dismisses first, then reports 0 or 1 to the listener for the first two options and
 * nothing for the third.
 */
package com.wt.here.optionspopupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wt.here.R;

/**
 * 已报价货源的底部菜单：重新报价（状态0）、取消报价（状态1）、取消（只关闭）。
 */
public class QuotePopWindow extends PopupWindow implements View.OnClickListener {

	private QuoteCallBackListener listener;

	/**
	 * The Activity is used only as a context for the popup and the inflater.
	 */
	public QuotePopWindow(Activity context, QuoteCallBackListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.quote_pop_window, null);
		view.findViewById(R.id.quote_pop_window_again_tv).setOnClickListener(this);
		view.findViewById(R.id.quote_pop_window_cancel_quote_tv).setOnClickListener(this);
		view.findViewById(R.id.quote_pop_window_cancel_tv).setOnClickListener(this);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// 半透明黑色背景
		setBackgroundDrawable(new ColorDrawable(0x66000000));
	}

	@Override
	public void onClick(View v) {
		// 先关闭再回调，回调里可能弹出报价输入框
		dismiss();
		// The plain cancel view matches neither id, so it only dismisses.
		if (v.getId() == R.id.quote_pop_window_again_tv) {
			listener.quoteStatus(0);
		} else if (v.getId() == R.id.quote_pop_window_cancel_quote_tv) {
			listener.quoteStatus(1);
		}
	}

	/**
	 * 0 重新报价，1 取消报价
	 */
	public interface QuoteCallBackListener {
		void quoteStatus(int status);
	}
}
