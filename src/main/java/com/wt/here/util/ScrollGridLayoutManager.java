package com.wt.here.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 放在滚动布局中的网格：自身不纵向滚动，由外层滚动
 */
public class ScrollGridLayoutManager extends GridLayoutManager {

	public ScrollGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
