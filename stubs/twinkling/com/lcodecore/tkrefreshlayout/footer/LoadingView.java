// Stand-in for lcodecore's LoadingView: the load-more footer, a small spinner centred in the
// strip that TwinklingRefreshLayout slides in below the list.
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
    }
}
