/*
 * Gates the user's path to the forget, set and update withdrawal-password screens on two values
 * read from App: the bank-card value and the password flag, where 1 means a password exists.
 * onCreate and onActivityResult both hide the set-password row and its divider once the flag is 1,
 * so setting is offered only before a password exists. Any missing prerequisite is reported
 * through bankCardHint's one-button dialog instead of opening a screen. Task id 0 fetches the
 * account number, and taskDone either warns that no bank card exists or opens the forget screen
 * with the returned JSON.
 */
package com.wt.here.t.wallt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.MyWallet;
import com.wt.here.t.BaseT;
import com.wt.here.util.CustomNotDismissDialog;

import org.json.JSONObject;

public class WithdrawalPasswordManagementT extends BaseT {

    private final String TAG = "提现密码管理页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_password_management);

        // Checked once at creation; if the set screen changes the flag, onActivityResult repeats
        // this check.
        if (App.getCheckThePassWord()==1){
            hideViewId(R.id.set_withdrawal_password_layout, true);
            hideViewId(R.id.set_withdrawal_password_line, true);
        }

    }

    @Override
    @OnClick({R.id.back_img,R.id.forget_withdrawal_password_layout,R.id.set_withdrawal_password_layout,
            R.id.update_withdrawal_password_layout, 2131296642})
    public void onClick(final View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.forget_withdrawal_password_layout:
                // The bank-card check runs before the password check, so a user lacking both sees
                // only the bank-card hint.
                if ("".equals(App.getCheckTheBankCard())){

                    bankCardHint("您的银行卡未添加,请您先去添加银行卡");

                }else {
                    if(App.getCheckThePassWord()==1){

                        open(ForgetWithdrawalPasswordT.class);

                    }else {

                        bankCardHint("您的提现密码未设置,请您先去设置提现密码");

                    }
                }
                break;
            case R.id.set_withdrawal_password_layout:
                if ("".equals(App.getCheckTheBankCard())){

                    bankCardHint("您的银行卡未添加,请您先去添加银行卡");

                } else {

                    MyWallet myWallet=new MyWallet(0);// 1为更新密码，0为设置密码

                    // Request code 100 ties this launch to the branch in onActivityResult that
                    // re-reads the password flag when the screen returns.
                    open(SetWithdrawalPasswordT.class,100,"setPasswordTag",myWallet);
                }
                break;
            case R.id.update_withdrawal_password_layout:

                if ("".equals(App.getCheckTheBankCard())){

                    bankCardHint("您的银行卡未添加,请您先去添加银行卡");

                }else {
                    if(App.getCheckThePassWord()==1){

                        MyWallet myWallet=new MyWallet(1);// 1为更新密码，0为设置密码

                        // Opened without a request code, so returning from the update screen does
                        // not refresh the rows here.
                        open(UpdateWithdrawalPasswordT.class,"WithdrawalPasswordManagementT_MyWallet",myWallet);

                    }else {

                        bankCardHint("您的提现密码未设置,请您先去设置提现密码");

                    }
                }
                break;
        }
    }

    /**
     * Builds a titled CustomNotDismissDialog with the given message; the confirm listener
     * dismisses it explicitly.
     */
    private void bankCardHint(String contextStr) {
        final CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(contextStr);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.createTwoLinesContent().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no result Intent nothing is refreshed, even for request 100, so the set screen must
        // return data for the set row to be hidden.
        if (data == null)
            return;

        if (requestCode==100){

            if (App.getCheckThePassWord()==1){
                hideViewId(R.id.set_withdrawal_password_layout, true);
                hideViewId(R.id.set_withdrawal_password_line, true);
            }

        }
    }

    @Override
    public HttpResult doTask(int id, Object... tParams) throws Exception {
        // Only id 0 is handled here, by requesting the account number; other ids go to BaseT.
        if (id==0){
            return HttpService.getAccountNo();
        }

        return super.doTask(id, tParams);
    }

    @Override
    public void taskDone(int id, HttpResult result) {
        super.taskDone(id, result);
        // super.taskDone runs first, so the base handling happens even when the result is null.
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (id == 0) {
                JSONObject panDatas = AppUtil.toJsonObject(result.payload.toString());
                // optString yields an empty string for a missing key, so both a missing AccountNo
                // and "0" lead to the add-bank-card dialog rather than the forget screen.
                if (panDatas.optString("AccountNo").equals("0")||panDatas.optString("AccountNo").equals("")){
                    final CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(this);
                    builder.setMessage("您还未添加银行卡\n\n请您先去添加银行卡");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.createTwoLinesContent().show();
                }else {
                    // The whole parsed JSON object is handed to the forget screen under this key.
                    open(ForgetWithdrawalPasswordT.class, "WithdrawalPasswordManagementT_forgetPassword", panDatas);
                }
            }
        } else {
            // Failures show only the server's returnMsg; no screen is opened.
            toast(result.returnMsg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
