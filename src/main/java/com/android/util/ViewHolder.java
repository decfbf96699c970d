/*
 * Caches child views per list row, so findViewById runs once per id per recycled row.
 */
package com.android.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项子控件缓存，保存在convertView的tag中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// Stored under a keyed tag, leaving the row's plain tag free for other use.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag(com.wt.here.R.id.lib_view_holder);
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(com.wt.here.R.id.lib_view_holder, holder);
		}
		View child = holder.get(id);
		// A missing id stays null in the cache, so it is looked up again on the next call.
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
