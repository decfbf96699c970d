/*
 * Recovers the withdrawal password: the user proves identity with a bank card number, a name and
 * an SMS code sent to the stored phone, and on success is sent on to set a new password. User type
 * 0 shows the profile name read-only, while other types type a name. The code button's countdown
 * is reset whenever the code request fails, and the result of the password setup page closes this
 * one.
 */
package com.wt.here.t.wallt;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.MyWallet;
import com.wt.here.t.BaseT;
import com.wt.here.util.TimeButton;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 类描述：找回支付密码页面
 */
public class FindPayPassWord extends BaseT {
    @ViewInject(R.id.find_pay_password_name_tv)
    private TextView nameTv; //微信登录显示姓名

    @ViewInject(R.id.find_pay_password_phone_number_tv)
    private TextView phoneNumberTv; //手机号

    @ViewInject(R.id.find_pay_password_name_et)
    private ClearEditText nameEt; //手输入姓名

    @ViewInject(R.id.find_pay_password_bank_card_number_et)
    private ClearEditText bankCardNumberEt;//银行卡号

    @ViewInject(R.id.find_pay_password_verfiycode_et)
    private ClearEditText verfiyCodeEt;//验证码

    @ViewInject(R.id.find_pay_password_verfiycode_btn)
    private TimeButton verfiyCodeBtn;//获取验证码按钮

    private String accountNo;

    private JSONObject data;

    private final String TAG = "找回支付密码页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pay_password);

        // When a partial account number is passed in, the hint asks the user to complete that
        // card's number.
        accountNo = getIntentString("AccountNo");//接收跳转到忘记密码界面

        if (accountNo != null && !accountNo.isEmpty()) {
            editTextHintSize(String.format("请补全卡号为%s的银行卡号", accountNo), bankCardNumberEt);
        }
        editTextHintSize("请输入短信验证码", verfiyCodeEt);
        verfiyCodeBtn.onCreate(savedInstanceState);//设置按钮时间
        // The button shows "获取验证" before counting and is given a length of 60 * 1000.
        verfiyCodeBtn.setTextAfter("").setTextBefore("获取验证").setLenght(60 * 1000);

        data = App.getUserInfo();
        // Type 0 uses the profile name in nameTv, which doTask sends; other types must type it
        // into nameEt.
        if (App.getUserType() == 0) {
            nameTv.setText(data.optString("Name"));//设置姓名
        } else {
            editTextHintSize("请输入您的真实姓名", nameEt);
            showViewById(R.id.find_pay_password_name_et);
            hideViewId(R.id.find_pay_password_name_tv, true);
        }
        phoneNumberTv.setText(App.getUserMobile());//设置手机号
        // A phone shorter than 11 characters passes false to setBtnAfter; otherwise true is
        // passed.
        if (phoneNumberTv.getText().length() < 11) {
            verfiyCodeBtn.setBtnAfter(false);
        } else {
            verfiyCodeBtn.setBtnAfter(true);
        }


    }

    /**
     * 设置Hint字体大小
     *
     * @param content
     * @param editTextview
     */
    private void editTextHintSize(String content, ClearEditText editTextview) {
        SpannableString ss = new SpannableString(content);
        // The second argument true means 18 is in dip; the span covers the whole hint, so only the
        // hint size changes, not the typed text.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editTextview.setHint(new SpannedString(ss));
    }

    @OnClick({R.id.back_img, R.id.find_pay_password_verfiycode_btn, R.id.find_pay_password_finish_btn})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.find_pay_password_verfiycode_btn:
                // The button flag follows the network state, but the code request is sent in
                // either case.
                if (isNetOk()) {
                    if (!verfiyCodeBtn.getBtnFlag()) {
                        verfiyCodeBtn.setBtnFlag(true);
                    }
                } else {
                    verfiyCodeBtn.setBtnFlag(false);
                }
                doTask(0);
                break;

            case R.id.find_pay_password_finish_btn:
                // The name is required only for user type 1; the card and code are required for
                // every type.
                if (App.getUserType() == 1 && StringUtils.isBlank(etTxt(nameEt))) {
                    toast("请输入您的姓名");
                    return;
                } else if (StringUtils.isBlank(bankCardNumberEt.getText().toString())) {
                    toast("请输入银行卡号");
                    return;
                } else if (StringUtils.isBlank(verfiyCodeEt.getText().toString())) {
                    toast("请输入短信验证码");
                    return;
                } else {
                    doTask(1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        // Request 100 is the password setup page; once it returns data, this page closes and
        // reports its name.
        if (requestCode == 100) {
            back("page_name", "FindPayPassWord");
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (flag == 0) {//获取验证码
            return HttpService.getVerificationCode(tvTxt(phoneNumberTv), "TXMM");
        } else if (flag == 1) {//找回密码
            if (App.getUserType() == 0) {//微信登录
                // Both types send the same request; only the source of the name differs.
                return HttpService.getBackThePassword(etTxt(bankCardNumberEt), tvTxt(nameTv), tvTxt(phoneNumberTv), etTxt(verfiyCodeEt));
            }
            return HttpService.getBackThePassword(etTxt(bankCardNumberEt), etTxt(nameEt), tvTxt(phoneNumberTv), etTxt(verfiyCodeEt));
        }

        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // On a failed code request the countdown is stopped and the button re-enabled, so the user
        // can ask again.
        if (result == null) {
            if (flag == 0) {
                verfiyCodeBtn.setIsFlag(false);
                verfiyCodeBtn.clearTimer();
                verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
            }
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (flag == 0) {
                toast("验证码已发送");
            } else if (1 == flag) {
                toast("找回密码成功,请重新设置支付密码密码", 2500);

                // MyWallet(1) is passed under "setPasswordTag" to the setup page.
                open(SetWithdrawalPasswordT.class, 100, "setPasswordTag", new MyWallet(1));

            }
        } else {
            if (flag == 0) {
                verfiyCodeBtn.setIsFlag(false);
                verfiyCodeBtn.clearTimer();
                verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
                toast(result.returnMsg);
            } else {
                toast(result.returnMsg);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The button's timer is released before the activity is torn down.
        verfiyCodeBtn.onDestroy();
        super.onDestroy();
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
