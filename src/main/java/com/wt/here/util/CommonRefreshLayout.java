/*
 * Refresh layout that installs a ProgressLayout header and a LoadingView footer in each of its
 * constructors. Layouts built in code and from XML get the same views without the setup
 * WithdrawalRecordFragment does by hand.
 */
package com.wt.here.util;

import android.content.Context;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

/**
 * 刷新的布局集成
 */
public class CommonRefreshLayout extends TwinklingRefreshLayout {
    public CommonRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public CommonRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after the superclass constructor, so these views replace whatever header and footer it
     * set.
     */
    private void init(Context context) {
        ProgressLayout headerView = new ProgressLayout(context);
        LoadingView loadingView = new LoadingView(context);
        this.setHeaderView(headerView);
        this.setBottomView(loadingView);
    }

}
