/*
 * Single-method callback that hands an integer count to its implementer.
 */
package com.wt.here.t.fragment.listener;

public interface TaskRefreshCountListener {
    public void taskRefreshCount(int count);
}
