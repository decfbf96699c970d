package com.wt.here.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 星级评分条
 */
public class MyRatingBar extends RatingBar {

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置显示的星级
	 */
	public void setStarRating(float rating) {
		setRating(rating);
	}
}
