/*
 * Runs the login screen. It prefills the last mobile number saved in shared preferences, checks
 * both fields and sends the login request through flag 0 of doTask. On success it stores the token
 * and mobile, resets session values in App and opens TabMainActivity. It then requests flags 2 and
 * 3, whose payloads taskDone stores in App. doTask maps each flag to an HttpService call, and
 * taskDone handles the result for the same flag. Back moves the task to the background instead of
 * closing the screen.
 */
package com.wt.here.t.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.util.AppUtil;
import com.android.util.ToastUtil;
import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.t.TabMainActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class LoginT extends BaseT {

    private final static String TAG = "登陆页面";
    @ViewInject(R.id.login_username_et)
    private ClearEditText usernameEt;
    @ViewInject(R.id.login_password_et)
    private ClearEditText passwordEt;
    @ViewInject(R.id.hide_password_cb)
    private CheckBox hidePasswordRb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Same key that taskDone writes after a successful login, so a blank value means no
        // earlier login and the field is left empty.
        String lastLoginMobile = getSp("SP_LAST_LOGIN_USER_MOBILE", "");
        if (StringUtils.isNotBlank(lastLoginMobile)) {
            usernameEt.setText(lastLoginMobile);
            // Puts the cursor after the prefilled number rather than at its start.
            usernameEt.setSelection(usernameEt.length());
        }
        hidePasswordRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // current text.
                passwordEt.setSelection(passwordEt.getText().toString().length());
            }
        });
    }


    // 重写BaseT

    @OnClick({R.id.login_submit_btn, R.id.login_to_reg_text, R.id.login_to_find_text, R.id.login_verification_code_to_login_text})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.login_to_reg_text) {
            open(VerificationPhoneT.class);
        } else if (v.getId() == R.id.login_to_find_text) {//找回密码
            // Request code 123 gets no handling in onActivityResult, which only reacts to request
            // code 300.
            open(FindPwdT.class, 123, "setting", "login");
        } else if (v.getId() == R.id.login_verification_code_to_login_text) {
            open(VerificationCodeLoginT.class);
        } else if (v.getId() == R.id.login_submit_btn) {
            // The mobile is checked before the password, so at most one hint toast shows per tap
            // and no request is sent while either field is blank.
            if (StringUtils.isBlank(usernameEt.getText().toString())) {
                toast("请输入手机号码");
                return;
            } else if (StringUtils.isBlank(passwordEt.getText().toString())) {
                toast("请输入密码");
                return;
            } else {
                hideKb();
                doTask(0);
            }
        }
    }


    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (flag == 0) {// 登录
            // Only the password is lowercased before sending, so "AbC1" goes out as "abc1".
            return HttpService.login(clearEtTxt(usernameEt), clearEtTxt(passwordEt).toLowerCase());
        } else if (2 == flag) { // 获取详细用户信息
            return HttpService.getFullInfo();
        } else if (3 == flag) { // 获取常用线路列表
            return HttpService.getUserLineList();
        }
        // Flags other than 0, 2 and 3 go to BaseT.
        return super.doTask(flag, params);
    }


    @Override
    public void taskDone(int flag, HttpResult r) {
        // A null result shows the default network error and returns before super.taskDone, unlike
        // every other path.
        if (r == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (r.isSuccess()) {
            if (flag == 0) {// 登录
                // The login payload is read as a JSON string, and its Token, UserType and UserID
                // fields are used. A missing field gives "" or 0 through the opt getters.
                JSONObject loginJo = AppUtil.toJsonObject((String) r.payload);

                String token = loginJo.optString("Token");
                setSp("SP_LAST_LOGIN_USER_TOKEN", token);
                setSp("SP_LAST_LOGIN_USER_MOBILE", etTxt(usernameEt));
                // Clears the bank card and password check values left in App by an earlier
                // session.
                App.setCheckTheBankCard("");
                App.setCheckTheBankCardContent("");
                App.setCheckThePassWord(0);
                App.setUserType(loginJo.optInt("UserType"));
                String alias = loginJo.optString("UserID");
                // The push alias and the App user id are both the UserID field.
                App.setJpushAlias(alias);
                getSp("msgFlag", false);
                App.setUserId(loginJo.optString("UserID"));
                loginCallBack();
                // Both follow-up requests are made after the main screen is opened. Their results
                // come back here under flags 2 and 3 and are only stored in App.
                executeWeb(2, null);// 获取个人信息
                executeWeb(3, null);// 常用线路

            } else if (2 == flag) { // 获取详细用户信息
                App.setUserInfo(r.payload.toString());
            } else if (3 == flag) { // 获取常用线路列表
                App.setOftenCity(r.payload.toString());
            }
        } else {
            toast(r.returnMsg);
        }
        // Reached for successful and failed results alike.
        super.taskDone(flag, r);
    }

    private void loginCallBack() {
        open(TabMainActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The main screen opens only when result code 200 comes back for request code 300. Any
        // other pair is ignored.
        if (resultCode == 200) {
            if (requestCode == 300) {
                loginCallBack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so this activity is kept and the app goes to the
            // background.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Static, so it is shared by every LoginT instance and outlives any one of them.
     */
    private static boolean isExit = false;// 是否退出

    /**
     * Any message it receives clears isExit, whatever its what value.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Two-press exit. The first call sets isExit, shows a hint and schedules a reset 2000 ms
     * later. A second call before the reset, for example 1500 ms later, calls exit(). A second
     * call after 2500 ms starts over with the hint.
     */
    private void exit1() {
        if (!isExit) {// 是否退出
            isExit = true; // 准备退出
            ToastUtil.defaultToast(getApplicationContext(), "再按一次后退键退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);// 2000毫秒后把变量设为false
        } else {
            Log.e(TAG, "exit application");
            exit();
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
