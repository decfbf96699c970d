// Stand-in for lcodecore's ProgressLayout: the refresh header, a spinner centred in the strip
// that TwinklingRefreshLayout slides in above the list.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressLayout extends FrameLayout {

    public ProgressLayout(Context context) {
        super(context);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
    }
}
