// Stand-in for lcodecore's RefreshListenerAdapter: the callbacks of TwinklingRefreshLayout.
// A subclass overrides the ones it handles; one it leaves alone has nothing to wait for, so its
// spinner is closed at once.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** The list was pulled down past the header (or startRefresh was called). */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        refreshLayout.finishRefreshing();
    }

    /** The list was pulled up past the footer at its end (or startLoadMore was called). */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
        refreshLayout.finishLoadmore();
    }
}
