/*
 * Callback invoked with an integer content length on completion.
 */
package com.wt.here.t.navi;

public interface ICallBack {

    void onCompleted(int lenOfContent);
    
}
