/*
 * Screen that sets the withdrawal password. The finish button checks the two fields, then runs
 * task 0, which sends the password through HttpService.changeSetPassWord. On success, taskDone
 * marks the password as set and returns to the caller with "page_name"; on failure, it shows the
 * server message.
 */
package com.wt.here.t.wallt;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;

/**
 * 设置提现密码页面：输入两次6位数字密码，设置成功后带结果返回，调用方据此继续（解绑、提现等）
 */
public class SetWithdrawalPasswordT extends BaseT {

    @ViewInject(R.id.set_withdrawal_password_et)
    private EditText passwordEt; // 提现密码

    @ViewInject(R.id.set_withdrawal_password_again_et)
    private EditText againPasswordEt; // 确认提现密码

    private final String TAG = "设置提现密码页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_withdrawal_password);
    }

    @Override
    @OnClick({R.id.back_img, R.id.set_withdrawal_password_finish_btn})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.set_withdrawal_password_finish_btn:
                // matches needs the whole text to be six digits: "123456" passes, while "12345a"
                // and "1234567" fail.
                if (!etTxt(passwordEt).matches("\\d{6}")) {
                    toast("请输入6位数字的提现密码");
                    return;
                }
                // Compared only after the format check, so a mismatch message means the first
                // field is already valid.
                if (!etTxt(passwordEt).equals(etTxt(againPasswordEt))) {
                    toast("两次输入的密码不一致");
                    return;
                }
                doTask(0);
                break;
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (flag == 0) {
            // Only the first field is sent; the check in onClick has made it equal to the second.
            return HttpService.changeSetPassWord(etTxt(passwordEt));
        }
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result gets the default HTTP error message before any isSuccess call.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (flag == 0) {
                // 1 表示已设置提现密码，管理页面返回后据此隐藏“设置”入口
                App.setCheckThePassWord(1);
                toast("提现密码设置成功");
                back("page_name", "SetWithdrawalPasswordT");
            }
        } else {
            // A failed result shows the server's returnMsg and keeps the screen open for another
            // try.
            toast(result.returnMsg);
        }
    }
}
