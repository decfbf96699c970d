/*
 * Shows a full-width popup whose PasswordMoneyView displays an amount and takes a password. When
 * input finishes, the password goes to the MoneyCallBackListener and the popup closes. The cancel
 * text and the keyboard's back area only close it. The constructor does all the wiring, so the
 * caller only needs to create the popup and show it.
 */
package com.wt.here.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.wt.here.R;

public class PopEnterPassword extends PopupWindow{
	private PasswordMoneyView pwdView;
	private View mMenuView;
	private Activity mContext;
	private MoneyCallBackListener moneyCallBackListener;
	
	public interface MoneyCallBackListener{
		public void moenyCallBack(String pwd);
	}
	
	public PopEnterPassword(Activity context,double money,MoneyCallBackListener moneyCallBackListener) {
		super(context);
		this.moneyCallBackListener = moneyCallBackListener;
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_enter_password, null);
		pwdView = (PasswordMoneyView) mMenuView.findViewById(R.id.pwd_view);
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish(String password) {
				// The listener runs before dismiss, so it receives the password while the popup is
				// still showing.
				PopEnterPassword.this.moneyCallBackListener.moenyCallBack(password);
				PopEnterPassword.this.dismiss();
			}
		});
		
		pwdView.getTextViewCancel().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PopEnterPassword.this.dismiss();
			}
		});
		
		pwdView.getVirtualKeyboardView().getLayoutBack().setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            PopEnterPassword.this.dismiss();
	        }
	    });
		
		pwdView.setTextViewMoney(money);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// Focusable plus a background drawable lets outside touches and the back key close the
		// popup. 0x66000000 is black at about 40% opacity.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.pop_add_ainm);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		this.setBackgroundDrawable(dw);
	}

}
