/*
 * Verifies a phone number with an SMS code before opening the password-setting screen, and records
 * which identity radio button the user picked. It uses the same flag scheme as the login screen: 0
 * requests a code through getVerificationCode and 1 checks it through checkVC. taskDone opens
 * SettingPasswordT with a VerificationPhone (number plus identity) only when the check payload
 * reads "true". agreeMode starts true, and the next step is refused while it is true, so the user
 * must tap the agreement text to flip it to false before continuing.
 */
package com.wt.here.t.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.AppService;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.VerificationPhone;
import com.wt.here.t.BaseT;
import com.wt.here.util.TimeButton;

import org.apache.commons.lang.StringUtils;

public class VerificationPhoneT extends BaseT {
    private final String TAG = "验证手机页面";
    @ViewInject(R.id.verification_phone_username_et)
    private ClearEditText usernameEt;
    @ViewInject(R.id.verification_phone_verfiycode_et)
    private ClearEditText verfiycodeEt;
    @ViewInject(R.id.verification_phone_verfiycode_btn)
    private TimeButton verfiyCodeBtn;
    @ViewInject(R.id.verification_phone_tiaokuai_agree_txt)
    private TextView checkTxt;
    @ViewInject(R.id.identity_rg)
    private RadioGroup identityRg;
    @ViewInject(R.id.personal_rb)
    private RadioButton personalRb;
    @ViewInject(R.id.company_rb)
    private RadioButton companyRb;
    /**
     * True blocks the next step. Toggled by tapping the agreement text.
     */
    private boolean agreeMode = true;
    /**
     * 0 for personal, 1 for company, 4 for ship. It starts at 0 to match the initial radio
     * selection.
     */
    private int identity = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_phone);
        verfiyCodeBtn.onCreate(savedInstanceState);
        verfiyCodeBtn.setTextAfter("").setTextBefore("获取验证")
        .setLenght(60 * 1000);
        if (usernameEt.getText().length()<11) {
            verfiyCodeBtn.setBtnAfter(false);
        }
        updateServerUI();
        usernameEt.addTextChangedListener(new TextChange());
        // The check is set before the listener is attached, so no callback fires for it and
        // identity keeps its initial 0.
        identityRg.check(R.id.personal_rb);
        identityRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current selection rather than checkedId. A checked id outside
                // these three cases leaves identity unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.personal_rb:// 个人
                        identity = 0;
                        break;
                    case R.id.company_rb:// 公司
                        identity = 1;
                        break;
                    case R.id.ship_rb:// 船
                        identity = 4;
                        break;
                }
            }
        });
    }
    private void updateServerUI(){// 同意服务条款钩是否显示
        // Only the left drawable is set. inputon2 is shown while agreeMode is true, and inputon
        // otherwise.
        checkTxt.setCompoundDrawablesWithIntrinsicBounds(agreeMode?R.drawable.inputon2:R.drawable.inputon,0,0,0);
    }

    @Override
    @OnClick({R.id.back_img,R.id.verification_phone_verfiycode_btn,R.id.verification_phone_next_btn,R.id.verification_phone_tiaokuai_txt,R.id.verification_phone_tiaokuai_agree_txt})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:// 返回
                goBack();
                break;
            case R.id.verification_phone_verfiycode_btn:// 获取验证码
                // Blank or malformed numbers clear the button flag and stop here, the same as on
                // the login screen.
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
                if(isNetOk()){
                    if (!verfiyCodeBtn.getBtnFlag()) {
                        verfiyCodeBtn.setBtnFlag(true);
                    }
                }else{
                    verfiyCodeBtn.setBtnFlag(false);
                }
                // Flag 0 is mapped to HttpService.getVerificationCode in doTask.
                doTask(0);
                break;
            case R.id.verification_phone_next_btn:// 下一步按钮
                if (StringUtils.isBlank(usernameEt.getText().toString())) {
                    toast("请输入手机号");
                    return ;
                }else {
                    if (!AppService.isMobile(usernameEt.getText().toString())) {// 手机号验证
                        toast("请输入正确的手机号");
                        return ;
                    }
                }
                if (StringUtils.isBlank(verfiycodeEt.getText().toString())) {// 验证码为空
                    toast("请输入验证码");
                    return ;
                }
                // Checked last, after the number and code have passed their checks.
                if(agreeMode){
                    toast("请同意服务条款");
                    return ;
                }
                doTask(1);
                break;
            case R.id.verification_phone_tiaokuai_txt:// 服务条款
                open(AgreementT.class);
                break;
            case R.id.verification_phone_tiaokuai_agree_txt:// 是否同意服务条款
                // Each tap flips the flag and redraws the icon to match.
                this.agreeMode = !this.agreeMode;
                updateServerUI();
                break;
        }
    }
    @Override
    public HttpResult doTask(int flag, Object... args) throws Exception {
        if( flag == 0 ) {// 获取验证码
            return HttpService.getVerificationCode(etTxt(usernameEt),"ZC");
        }else if ( 1 == flag ) {// 查询验证码是否正确
            return HttpService.checkVC(etTxt(usernameEt),etTxt(verfiycodeEt));
        }
        return super.doTask(flag, args);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        // For flag 0, a missing response stops the countdown and restores the button so the user
        // can request again.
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
            if (flag == 0) {// 获取验证码
                toast("验证码已发送");
            }else if ( 1 == flag ) {// 查询验证码是否正确
                // The payload is compared as text. Only exactly "true" passes, and values such as
                // "false" or "True" are treated as a wrong code.
                boolean isCorrect= result.payload.toString().equals("true");
                if(isCorrect){
                    // Passes the number and selected identity under the key "VerificationPhone".
                    open(SettingPasswordT.class,"VerificationPhone", new VerificationPhone(etTxt(usernameEt),identity));
                }else{
                    toast("验证码不正确");
                }
            }
        } else {
            // A refused code request resets the button the same way as a null result, then shows
            // the server's returnMsg.
            if (flag == 0) {
                verfiyCodeBtn.setIsFlag(false);
                verfiyCodeBtn.clearTimer();
                verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
            }
            toast(result.returnMsg);
        }
        // Here the base handling runs after this screen's own handling.
        super.taskDone(flag, result);
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves this screen open. Request code 100 with any data closes it.
        if (data==null)
            return;
        if(requestCode == 100){
            finish();
        }
    }
    /**
     * Same rules as the login screen: the button is enabled only when clicks are allowed and the
     * field has exactly 11 characters.
     */
    class TextChange implements TextWatcher {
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
            if (usernameEt.getText().length() == 11) {
                bn = true;
            }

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

            // After a failed code request has cleared the flag, the next edit restores the
            // button's labels, its 60000 length and its clickability.
            if (!verfiyCodeBtn.getIsFlag()) {
                verfiyCodeBtn.setIsFlag(true);
                verfiyCodeBtn.setTextAfter("").setTextBefore("获取验证")
                        .setLenght(60 * 1000);
                verfiyCodeBtn.setBtnClick(true);
            }

        }

    }
    @Override
    protected void onDestroy() {
        // Releases the countdown button before the activity's own teardown.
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
