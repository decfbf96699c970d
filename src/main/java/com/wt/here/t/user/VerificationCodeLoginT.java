/*
 * Signs a user in with a phone number and an SMS code. onCreate fills in the last mobile saved in
 * shared preferences and sets up the countdown button, and a TextWatcher then keeps that button in
 * step with the field's length. onClick checks the input and starts work keyed by an integer flag:
 * 0 requests a code and 1 logs in. doTask maps each flag to an HttpService call, and taskDone
 * handles the result for the same flag. A successful login stores the token and mobile, resets
 * several App-level values, opens the main tab screen and issues flags 2 and 3, whose results are
 * cached in App.
 */
package com.wt.here.t.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.AppService;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.t.TabMainActivity;
import com.wt.here.util.TimeButton;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/** 验证码登录界面 */
public class VerificationCodeLoginT extends BaseT {
    private final String TAG = "验证码登录页面";
    @ViewInject(R.id.vcl_username_et)
    private ClearEditText usernameEt;
    @ViewInject(R.id.vcl_verfiycode_et)
    private ClearEditText codeEt;
    @ViewInject(R.id.vcl_verfiycode_btn)
    private TimeButton verfiyCodeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_code_login);
        // Paired with verfiyCodeBtn.onDestroy in this activity's onDestroy.
        verfiyCodeBtn.onCreate(savedInstanceState);
        // Written after each successful login (see taskDone flag 1), so a returning user sees the
        // number they last used.
        String  lastLoginMobile= getSp("SP_LAST_LOGIN_USER_MOBILE", "");
        if( StringUtils.isNotBlank(lastLoginMobile) ){
            usernameEt.setText(lastLoginMobile);
            // Puts the cursor after the prefilled number instead of at position 0.
            usernameEt.setSelection(usernameEt.length());
            verfiyCodeBtn.setEnabled(true);
            verfiyCodeBtn.setBtnAfter(true);
        }
        // The countdown length is 60 * 1000, i.e. 60000, and the idle label is restored to "获取验证".
        verfiyCodeBtn.setTextAfter("").setTextBefore("获取验证")
        .setLenght(60 * 1000);
        // Runs after the prefill, so a saved value shorter than 11 characters undoes the
        // setBtnAfter(true) above. For example, a saved "1380013" has 7 characters and ends with
        // setBtnAfter(false).
        if (usernameEt.getText().length()<11) {
            verfiyCodeBtn.setBtnAfter(false);
        }
        usernameEt.addTextChangedListener(new TextChange());
    }
    
    @Override
    @OnClick({R.id.back_img,R.id.vcl_verfiycode_btn,R.id.vcl_login_btn})
    public void onClick(View v) {
        super.onClick(v);
        if( v.getId() == R.id.back_img ){
            goBack();
        }else if ( v.getId() == R.id.vcl_verfiycode_btn ) {//获取验证码按钮
            // On blank or malformed input the button flag is cleared and no request is made.
            if (StringUtils.isBlank(usernameEt.getText().toString())) {// 电话为空
                toast("请输入手机号");
                verfiyCodeBtn.setBtnFlag(false);
                return ;
            } else {
                if (!AppService.isMobile(usernameEt.getText().toString())) {// 手机号验证
                    toast("请输入正确的手机号");
                    verfiyCodeBtn.setBtnFlag(false);
                    return ;
                }
            }
            // The button flag is set only when the network is reachable and cleared otherwise.
            if(isNetOk()){
                if (!verfiyCodeBtn.getBtnFlag()) {
                    verfiyCodeBtn.setBtnFlag(true);
                }
            }else{
                verfiyCodeBtn.setBtnFlag(false);
            }
            doTask();
        } else if ( v.getId() == R.id.vcl_login_btn ) {//登录
            if (StringUtils.isBlank(usernameEt.getText().toString())) {// 电话为空
                toast("请输入手机号");
                return;
            } else {
                if (!AppService.isMobile(usernameEt.getText().toString())) {// 手机号验证
                    toast("请输入正确的手机号");
                    return;
                }
            }
            if (StringUtils.isBlank(codeEt.getText().toString())) {// 验证码为空
                toast("请输入4位短信验证码");
                return;
            }
            // Flag 1 is mapped to HttpService.loginCode in doTask.
            doTask(1);
        }
    }
    @Override
    public HttpResult doTask(int flag, Object... args) throws Exception {
        // The flag values here must match the branches in taskDone.
        if ( flag == 0 ) {// 获取验证码
            return HttpService.getVerificationLoginCode(etTxt(usernameEt),"ZC");
        }else if( 1 == flag ){// 验证码登录
            return HttpService.loginCode(etTxt(usernameEt),etTxt(codeEt));
        }else if( 2 == flag ){// 获取所有信息
            return HttpService.getFullInfo();
        }else if( 3 == flag ){// 常用线路
            return HttpService.getUserLineList();
        }
        // Any other flag falls through to BaseT.
        return super.doTask(flag, args);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result means no usable response. For flag 0 the countdown is stopped and the
        // button relabelled and re-enabled, so the user can ask again at once.
        if( result == null ){
            if( flag == 0 ){// 获取验证码
                if (flag == 0) {
                    verfiyCodeBtn.setIsFlag(false);
                    verfiyCodeBtn.clearTimer();
                    verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
                }
            }
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if( result.isSuccess() ){
            if( flag == 0 ){// 获取验证码
                toast("验证码已发送");
            }else if( 1 == flag ){// 验证码登录
                // The login payload is a JSON string carrying Token, UserType and UserID. The opt*
                // reads give empty or zero values when a key is absent.
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                String token = data.optString("Token");
                setSp("SP_LAST_LOGIN_USER_TOKEN", token);
                setSp("SP_LAST_LOGIN_USER_MOBILE", etTxt(usernameEt));
                App.setCheckTheBankCard("");// 用户登录成功之后给默认银行卡
                App.setCheckTheBankCardContent("");// 用户登录成功之后给默认银行卡
                App.setCheckThePassWord(0);// 用户登录成功之后密码验证方式
                App.setUserType(data.optInt("UserType"));// 用户登录成功之后保存UserType
                // The same UserID value becomes both the push alias and the App user id.
                String jpushAlias = data.optString("UserID");
                App.setJpushAlias(jpushAlias);
                getSp("msgFlag", false);
                App.setUserId(data.optString("UserID"));
                loginCallBack();// 登录回调
                // Both follow-up requests start after the main screen has been opened. Their
                // results land in the flag 2 and flag 3 branches below.
                executeWeb(2, null);// 获取用户详情
                executeWeb(3, null);// 常用线路
            }else if( 2 == flag ){// 获取用户详情
                App.setUserInfo(result.payload.toString());// 获取用户详情
            }else if( 3 == flag ){// 常用线路
                App.setOftenCity(result.payload.toString());
            }
        }else {
            // A server-side refusal of a code request resets the button the same way as a null
            // result. Every failed flag shows the server's returnMsg.
            if( flag == 0 ){// 获取验证码
                verfiyCodeBtn.setIsFlag(false);
                verfiyCodeBtn.clearTimer();
                verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
            }
            toast(result.returnMsg);
        }
    }
    /**登录回调*/
    private void loginCallBack(){
        open(TabMainActivity.class);// 跳转到首页
    }
    /**
     * Only afterTextChanged acts. It recomputes the button state after every edit of the phone
     * field.
     */
    private class TextChange implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean bn = false;
            // Only an exact length of 11 counts. For example, 10 or 12 characters both leave bn
            // false.
            if (usernameEt.getText().length() == 11) {
                bn = true;
            }

            // When clicks are not currently allowed, the button stays disabled whatever the
            // length, and only its appearance follows bn.
            if (verfiyCodeBtn.getBtnClick()) {
                if (bn) {
                    verfiyCodeBtn.setEnabled(true);
                    verfiyCodeBtn.setBtnAfter(true);
                } else {
                    verfiyCodeBtn.setEnabled(false);
                    verfiyCodeBtn.setBtnAfter(false);
                }
            } else {
                verfiyCodeBtn.setEnabled(false);
                if (bn) {
                    verfiyCodeBtn.setBtnAfter(true);
                } else {
                    verfiyCodeBtn.setBtnAfter(false);
                }
            }

            // getIsFlag is false after a failed code request, because taskDone clears it. The next
            // edit then restores the labels and length and allows clicks again.
            if (!verfiyCodeBtn.getIsFlag()) {
                verfiyCodeBtn.setIsFlag(true);
                verfiyCodeBtn.setTextAfter("").setTextBefore("获取验证")
                        .setLenght(60 * 1000);
                verfiyCodeBtn.setBtnClick(true);
            }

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
    @Override
    public void onDestroy() {
        // Releases the countdown button before the activity itself is torn down.
        verfiyCodeBtn.onDestroy();
        super.onDestroy();
    }
}
