/*
 * Callback that receives the password once its input is complete.
 */
package com.wt.here.keyboard;

public interface OnPasswordInputFinish {
    /**
     * 实现输入密码完成接口
     */
    void inputFinish(String password);
}
