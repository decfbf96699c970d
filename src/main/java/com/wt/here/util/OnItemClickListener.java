/*
 * Callback reporting a clicked view together with its list position.
 */
package com.wt.here.util;

import android.view.View;

public interface OnItemClickListener {
	void onItemClick(View v, int position);
}
