/*
 * Resets the account password with an SMS verification code, in a mode chosen by the intent extra
 * "setting". With "login" the user types a phone number; with any other value the stored mobile
 * number is shown read-only. Clicks validate the input and start background work through
 * doTask(what): 2 requests a code for the stored number, 1 submits phone, code and the lower-cased
 * new password, and 0 requests a code for the typed number. taskDone reacts per task id: it resets
 * the countdown button after a failed code request and leaves the page after a successful reset. A
 * TextWatcher, attached only in "login" mode, drives the code button's enabled state from the
 * typed length.
 */
package com.wt.here.t.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.AppService;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.util.TimeButton;

import org.apache.commons.lang.StringUtils;

public class FindPwdT extends BaseT{
	private final String TAG="重置密码页面";
	@ViewInject(R.id.find_pwd_username_et)
	private ClearEditText usernameEt;
	
	@ViewInject(R.id.find_pwd_username_txt)
	private TextView usernameTxt;
	
	@ViewInject(R.id.find_pwd_verfiycode_et)
	private ClearEditText codeEt;
	
	@ViewInject(R.id.find_pwd_pwd_et)
	private ClearEditText passwordEt;
	
	@ViewInject(R.id.reset_password_cb)
	private CheckBox resetPasswordCb;
	
	@ViewInject(R.id.find_pwd_verfiycode_btn)
	private TimeButton verfiyCodeBtn;
	/**
	 * Only the exact value "login" selects the editable phone-number mode; any other value,
	 * including null, selects the stored-number mode.
	 */
	private String setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		setting=getIntentString("setting");
		verfiyCodeBtn.onCreate(savedInstanceState);
		verfiyCodeBtn.setTextAfter("").setTextBefore("获取验证").setLenght(60000);
		// The field is normally empty at this point, so in "login" mode the button starts greyed
		// until TextChange sees 11 characters.
		if(usernameEt.getText().length()<11){
			verfiyCodeBtn.setBtnAfter(false);
		}
		if("login".equals(setting)){//在登录界面点击忘记密码
			usernameEt.setVisibility(View.VISIBLE);
			usernameTxt.setVisibility(View.GONE);
			usernameEt.addTextChangedListener(new TextChange());
			
		}else{
			usernameEt.setVisibility(View.GONE);
			usernameTxt.setVisibility(View.VISIBLE);
			usernameTxt.setText(App.getUserMobile());//注册手机号
			// No watcher is attached in this mode, so the button is enabled immediately for the
			// stored number.
			verfiyCodeBtn.setEnabled(true);//可点击
			verfiyCodeBtn.setBtnAfter(true);	
		}
		//密码在明文和密文中切换
		resetPasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {  
                if (isChecked) {  
                	passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
                } else {  
                	passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD); 
                }  
                // Puts the cursor after the last character once the input type has changed.
                passwordEt.setSelection(passwordEt.getText().toString().length()); // 设置光标位置
            }  
        });  
		
	}
	
	@OnClick({R.id.back_img,R.id.find_pwd_verfiycode_btn,R.id.find_pwd_submit_btn})
	public void onClick(View view){//界面点击监听
		super.onClick(view);
		if(view.getId()== R.id.back_img) {
			goBack();
		}else if(view.getId()==R.id.find_pwd_verfiycode_btn){
			// A blank or malformed number clears the button flag and returns without a request. A
			// valid number sets the flag only when the network is reachable, but doTask() runs in
			// either case.
			if("login".equals(setting)){//忘记密码
				if(StringUtils.isBlank(usernameEt.getText().toString())){
					toast("请输入手机号");
					verfiyCodeBtn.setBtnFlag(false);
					return;
				}else if(!AppService.isMobile(usernameEt.getText().toString())){
					toast("请输入正确的手机号");
					verfiyCodeBtn.setBtnFlag(false);
					return;
				}else{
					if(isNetOk()){
						if(!verfiyCodeBtn.getBtnFlag())
							verfiyCodeBtn.setBtnFlag(true);
					}else{
						verfiyCodeBtn.setBtnFlag(false);
					}
				}
				doTask();
			}else{
				if(isNetOk()){
					if(!verfiyCodeBtn.getBtnFlag())
						verfiyCodeBtn.setBtnFlag(true);
				}else{
					verfiyCodeBtn.setBtnFlag(false);
				}
				// Id 2 requests the code for the stored mobile number shown in usernameTxt.
				doTask(2);
			}
		}else if(view.getId()==R.id.find_pwd_submit_btn){
			if("login".equals(setting)){//忘记密码
				if(StringUtils.isBlank(usernameEt.getText().toString())){
					toast("请输入手机号");
					return;
				}else if(!AppService.isMobile(usernameEt.getText().toString())){
					toast("请输入正确的手机号");
					return;
				}
				else if(StringUtils.isBlank(codeEt.getText().toString())){
					toast("请输入验证码");
					return;
				}else if(StringUtils.isBlank(passwordEt.getText().toString())){
					toast("请输入您的密码");
					return;
				}else if(etTxt(passwordEt).replaceAll(" ", "").length()<6||etTxt(passwordEt).replaceAll(" ", "").length()>12){
					toast("请输入6-12位登录密码");
					return;
				}
			}else{
				if(StringUtils.isBlank(codeEt.getText().toString())){
					toast("请输入验证码");
					return;
				}else if(StringUtils.isBlank(passwordEt.getText().toString())){
					toast("请输入您的密码");
					return;
				}else if(etTxt(passwordEt).replaceAll(" ", "").length()<6||etTxt(passwordEt).replaceAll(" ", "").length()>12){
					toast("请输入6-12位登录密码");
					return;
				}
			}
			hideKb();
			// Id 1 submits the reset, after the keyboard has been hidden.
			doTask(1);
		}
	}
	
	@Override
	public HttpResult doTask(int what, Object... args) throws Exception {
		if (what == 0) {// 获取验证码
			return HttpService.getVerificationCode(etTxt(usernameEt),"ZHMM");
		}else if(1==what){//重置密码
			// The password is lower-cased before sending, so "AbC123" goes out as "abc123".
			if("login".equals(setting))
				return HttpService.getBackPassword(clearEtTxt(usernameEt),clearEtTxt(codeEt),clearEtTxt(passwordEt).toLowerCase());
			else
				return HttpService.getBackPassword(tvTxt(usernameTxt),clearEtTxt(codeEt),clearEtTxt(passwordEt).toLowerCase());
		}else if(2==what){//用当前账号手机号获取验证码
			return HttpService.getVerificationCode(tvTxt(usernameTxt),"ZHMM");
		}
		// Any other id is handled by BaseT.
		return super.doTask(what, args);
	}
	
	@Override
	public void taskDone(int what, HttpResult result) {
		// A null result is treated as a request failure. For code requests (0 or 2) the countdown
		// is cleared and the button re-enabled so the user can ask again, then a generic error
		// toast is shown.
		if (result == null) {
			if(what == 0||what==2){
				verfiyCodeBtn.setIsFlag(false);//使能改为不能点击再次获取验证
				verfiyCodeBtn.clearTimer();//恢复初始状态
				verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
			}
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if(what == 0||2==what){
				toast("验证码已发送");
			}else if (1 == what) {
				toast("密码重置成功");
				goBack();
			}
			
		} else {
			// A server-side failure resets the code button the same way as a null result, then
			// shows the server's returnMsg.
			if(what == 0||2==what){
				verfiyCodeBtn.setIsFlag(false);//使能改为不能点击再次获取验证
				verfiyCodeBtn.clearTimer();//恢复初始状态
				verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
			}
			toast(result.returnMsg);
		}
		// Reached only with a non-null result, because the null branch returns early.
		super.taskDone(what, result);
	}

	//验证是否输入手机号
	private class TextChange implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Exactly 11 characters counts as a complete number; 10 or 12 characters both grey the
			// button.
			boolean isUserNameFlag=usernameEt.getText().length()==11?true:false;
			if(verfiyCodeBtn.getBtnClick()){//在方法中获取验证码
				if(isUserNameFlag){
					verfiyCodeBtn.setEnabled(true);//可点击
					verfiyCodeBtn.setBtnAfter(true);
				}else{
					verfiyCodeBtn.setEnabled(false);
					verfiyCodeBtn.setBtnAfter(false);//置灰色填写手机号
				}
			}else{//还没有点击获取验证码
				// Until getBtnClick() is true the button stays disabled even with a valid number;
				// only its appearance follows the length.
				verfiyCodeBtn.setEnabled(false);//不可点击
				if(isUserNameFlag){
					verfiyCodeBtn.setBtnAfter(true);
				}else{
					verfiyCodeBtn.setBtnAfter(false);//置灰色填写手机号
				}
			}
			
			// After taskDone clears the flag, the next edit reapplies the countdown labels and
			// length and sets btnClick. Later edits then take the enabling branch above.
			if(!verfiyCodeBtn.getIsFlag()){
				verfiyCodeBtn.setIsFlag(true);
				verfiyCodeBtn.setTextAfter("").
				 setTextBefore("获取验证").setLenght(60000);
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
	protected void onDestroy() {
		// The countdown button is torn down before the activity's own destroy logic runs.
		verfiyCodeBtn.onDestroy();
		super.onDestroy();
	}

}
