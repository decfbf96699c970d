/*
 * Single-method callback that receives a target class name as a string.
 */
package com.wt.here.t.fragment.listener;

public interface TaskRefreshListener {
    public void toRefresh(String toClass);
}
