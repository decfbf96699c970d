/*
 * EditText that shows a clear icon as its right compound drawable only while it has focus, has
 * text and showText is true. Every constructor calls init, and the focus and text callbacks plus
 * setShowText recompute visibility through updateClearIcon. A touch released inside the icon's
 * area empties the text.
 */
package com.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.wt.here.R;

/**
 * 带清除图标的输入框：获得焦点且有内容时右侧显示图标，点击图标清空内容
 */
public class ClearEditText extends AppCompatEditText {
	private Drawable clearDrawable;
	/** false时不显示清除图标(如只读的输入框) */
	private boolean showText = true;

	public ClearEditText(Context context) {
		super(context);
		init(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * 布局里设置了右侧图标时用它作清除图标，否则用默认图标
	 */
	private void init(Context context) {
		// Index 2 is the right-hand drawable.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = ContextCompat.getDrawable(context, R.drawable.lib_clear_icon);
		}
		// Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, uses the drawable's own bounds.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		// Overridden callbacks can run during the superclass constructor, before init sets the
		// drawable; this check skips them.
		if (clearDrawable == null) {
			return;
		}
		boolean visible = showText && hasFocus() && !TextUtils.isEmpty(getText());
		Drawable[] drawables = getCompoundDrawables();
		// Drawables are replaced only when the shown state changes, avoiding needless resets on
		// every keystroke.
		if ((drawables[2] != null) != visible) {
			// The left, top and bottom drawables are kept as they are.
			setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
		}
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit zone runs from the icon's left edge (width minus the total right padding,
			// which includes the icon and its drawable padding) to the inner edge of the plain
			// right padding.
			int iconLeft = getWidth() - getTotalPaddingRight();
			int iconRight = getWidth() - getPaddingRight();
			if (event.getX() >= iconLeft && event.getX() <= iconRight) {
				// Clearing fires onTextChanged, which hides the icon; the event still goes on to
				// super below.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
}
