/*
 * Sets a login password for the phone verified on the previous screen. It then registers and logs
 * in as one chain of requests. The tap handler checks both fields, then calls doTask with tag 0
 * (register) or tag 1 (login), chosen by registerFlag. taskDone moves the chain along: register
 * success sets the flag and starts login. Login success stores the session in App and preferences
 * and requests full user info. That info opens the driver authentication screen with AuditStatus
 * forced to -1.
 */
package com.wt.here.t.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.VerificationPhone;
import com.wt.here.t.BaseT;
import com.wt.here.t.siji.SiJiAuthNewT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置登录密码页面
 */
public class SettingPasswordT extends BaseT {

    // 密码输入框
    @ViewInject(R.id.set_pwd_input_et)
    private ClearEditText pwdInputEt;

    // 密码确认框
    @ViewInject(R.id.set_pwd_confirm_et)
    private ClearEditText pwdConfirmEt;

    // 密码是否可见
    @ViewInject(R.id.login_password_cb)
    private CheckBox loginPasswordCb;

    // 确认密码是否可见
    @ViewInject(R.id.affirm_password_cb)
    private CheckBox affirmPasswordCb;

    /**
     * Phone and identity from the intent extra "VerificationPhone". Register and login both read
     * it, and login success saves its phone, so the extra must be present before the button is
     * tapped.
     */
    private VerificationPhone vp;
    /**
     * Set to true after registration succeeds. If the chained login then fails, a later tap goes
     * straight to login instead of registering the same phone again.
     */
    private boolean registerFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_password);

        vp = (VerificationPhone) getIntent().getSerializableExtra("VerificationPhone");

        // Each checkbox switches the input type of its own field only. The pair of listeners is
        // identical apart from the field they touch.
        loginPasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pwdInputEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the caret, so it is put back at the end of the
                // current text.
                pwdInputEt.setSelection(pwdInputEt.getText().toString().length());
            }
        });
        affirmPasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdConfirmEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pwdConfirmEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                pwdConfirmEt.setSelection(pwdConfirmEt.getText().toString().length());
            }
        });
    }

    @Override
    @OnClick({R.id.back_img, R.id.set_pwd_btn})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.set_pwd_btn:

                if (StringUtils.isBlank(etTxt(pwdInputEt))) {
                    toast("登录密码不能为空");
                    return;
                }
                // The minimum length counts the text without spaces, but the maximum counts the
                // raw text. For example, "ab cd ef" is 8 characters long and 6 without spaces, so
                // it passes. "ab cd e" has only 5 without spaces, so it is rejected.
                if (etTxt(pwdInputEt).replaceAll(" ", "").length() < 6 || etTxt(pwdInputEt).length() > 12) {
                    toast("请输入6-12位登录密码");
                    return;
                }
                if (StringUtils.isBlank(etTxt(pwdConfirmEt))) {
                    toast("确认密码不能为空");
                    return;
                }

                if (etTxt(pwdConfirmEt).length() < 6 || etTxt(pwdConfirmEt).length() > 12) {
                    toast("请输入6-12位确认密码");
                    return;
                }
                // The two fields are compared exactly as typed, spaces included, even though only
                // the space-stripped password is sent.
                if (!StringUtils.equals(etTxt(pwdInputEt), etTxt(pwdConfirmEt))) {
                    toast("登录密码与确认密码不一致");
                    return;
                }
                if (registerFlag) {
                    doTask(1);
                } else {
                    doTask(0);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vp = null;
    }

    @Override
    public HttpResult doTask(int tag, Object... obj) throws Exception {
        switch (tag) {
            case 0:
                return HttpService.register(vp.getPhone(), etTxt(pwdInputEt).replaceAll(" ", ""), vp.getIdentity());
            case 1:
                // Login sends the password the same way registration does, with every space removed.
                return HttpService.login(vp.getPhone(), etTxt(pwdInputEt).replaceAll(" ", ""));
            case 2:
                return HttpService.getFullInfo();
        }
        return super.doTask(tag, obj);
    }

    @Override
    public void taskDone(int tag, HttpResult result) {
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (tag == 0) {
                toast("注册成功");
                // The flag is set before the chained login, so a login failure leaves later taps
                // on the login path.
                registerFlag = true;
                doTask(1);
            } else if (1 == tag) {
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                // Bank-card and password check values are reset before the new user's data is
                // stored, so nothing carries over from a previous session in App.
                App.setCheckTheBankCard("");
                App.setCheckTheBankCardContent("");
                App.setCheckThePassWord(0);
                App.setUserInfo((String) result.payload);
                App.setUserType(obj.optInt("UserType"));
                String token = obj.optString("Token");
                // The token and mobile are saved through setSp under fixed keys, after the user
                // type has been read from the same login payload.
                setSp("SP_LAST_LOGIN_USER_TOKEN", token);
                setSp("SP_LAST_LOGIN_USER_MOBILE", vp.getPhone());

                String alias = obj.optString("UserID");
                App.setJpushAlias(alias);
                App.setUserId(obj.optString("UserID"));
                App.setOftenCity("");

                // A successful login is followed by a full-info request, and the tag 2 result
                // opens the next screen.
                doTask(2);
            } else if (2 == tag) {
                JSONObject o = AppUtil.toJsonObject((String) result.payload);
                try {
                    // AuditStatus -1 is written only into o, which is parsed from the payload and
                    // passed to SiJiAuthNewT. App.setUserInfo stores the payload string itself,
                    // without this key.
                    o.put("AuditStatus", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                App.setUserInfo(result.payload.toString());
                open(SiJiAuthNewT.class, "tag", o.toString(), true);
            }
        } else {
            toast(result.returnMsg);
        }
        // Called after both success and failure handling, but a null result returns early and
        // never reaches it.
        super.taskDone(tag, result);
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
