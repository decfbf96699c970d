package com.wt.here.t.wallt;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.MyWallet;
import com.wt.here.t.BaseT;

/**
 * 提现密码页面。tag 1：修改提现密码（原密码、新密码、确认新密码）；
 * tag 2：解绑银行卡，先验证提现密码，再解绑带入的卡号，成功后带结果返回。
 */
public class UpdateWithdrawalPasswordT extends BaseT {

    @ViewInject(R.id.update_withdrawal_password_title)
    private TextView titleTv;

    @ViewInject(R.id.update_withdrawal_password_old_et)
    private EditText oldPasswordEt; // 原提现密码（解绑时为提现密码）

    @ViewInject(R.id.update_withdrawal_password_new_et)
    private EditText newPasswordEt; // 新提现密码

    @ViewInject(R.id.update_withdrawal_password_again_et)
    private EditText againPasswordEt; // 确认新提现密码

    private MyWallet myWallet;

    private final String TAG = "修改提现密码页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_withdrawal_password);

        myWallet = (MyWallet) getIntent().getSerializableExtra("WithdrawalPasswordManagementT_MyWallet");
        if (myWallet.getTag() == 2) {
            titleTv.setText("解绑银行卡");
            oldPasswordEt.setHint("请输入提现密码");
            hideViewId(R.id.update_withdrawal_password_new_layout, true);
        }
    }

    @Override
    @OnClick({R.id.back_img, R.id.update_withdrawal_password_finish_btn})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.update_withdrawal_password_finish_btn:
                if (!etTxt(oldPasswordEt).matches("\\d{6}")) {
                    toast("请输入6位数字的提现密码");
                    return;
                }
                if (myWallet.getTag() == 2) {
                    doTask(1);
                    return;
                }
                if (!etTxt(newPasswordEt).matches("\\d{6}")) {
                    toast("请输入6位数字的新提现密码");
                    return;
                }
                if (!etTxt(newPasswordEt).equals(etTxt(againPasswordEt))) {
                    toast("两次输入的新密码不一致");
                    return;
                }
                doTask(0);
                break;
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (flag == 0) { // 修改提现密码
            return HttpService.changeThePassWord(etTxt(oldPasswordEt), etTxt(newPasswordEt));
        } else if (flag == 1) { // 验证提现密码
            return HttpService.checkThePassWord(etTxt(oldPasswordEt));
        } else if (flag == 2) { // 解绑银行卡
            return HttpService.removeBoundByCUPNo(myWallet.getAccountNo());
        }
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (flag == 0) {
                toast("提现密码修改成功");
                back("page_name", "UpdateWithdrawalPasswordT");
            } else if (flag == 1) {
                doTask(2);
            } else if (flag == 2) {
                toast("银行卡解绑成功", 2500);
                back("page_name", "UpdateWithdrawalPasswordT");
            }
        } else if (flag == 1 && result.returnCode == 120) {
            toast("您输入提现密码不正确,请重新输入");
        } else {
            toast(result.returnMsg);
        }
    }
}
