/*
 * Collects a six-digit password from a keypad grid. The constructor inflates the layout, builds
 * twelve key maps, attaches a KeyBoardAdapter, and sets a click listener that edits the password
 * buffer and redraws the six boxes as dots. The callback fires when the sixth digit is entered,
 * and later digits are ignored until delete shortens the entry. The owner fills in the amount and
 * wires up the cancel view.
 */
package com.wt.here.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wt.here.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 输入6位提现密码：显示金额、6个密码格和数字键盘，输满6位时回调 OnPasswordInputFinish
 */
public class PasswordMoneyView extends LinearLayout {
	private static final int PASSWORD_LENGTH = 6;
	/**
	 * Same index the KeyBoardAdapter labels as delete.
	 */
	private static final int DELETE_POSITION = 11;

	private TextView textViewCancel;
	private TextView textViewMoney;
	private TextView[] passwordTvs;
	private VirtualKeyboardView virtualKeyboardView;
	private ArrayList<Map<String, String>> valueList;
	/**
	 * Digits entered so far, never more than six. The buffer is not cleared after the callback
	 * fires.
	 */
	private StringBuilder password = new StringBuilder();
	private OnPasswordInputFinish onPasswordInputFinish;

	public PasswordMoneyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.keyboard_password_money, this);
		textViewCancel = findViewById(R.id.keyboard_pwd_cancel_txt);
		textViewMoney = findViewById(R.id.keyboard_pwd_money_txt);
		passwordTvs = new TextView[]{
				findViewById(R.id.keyboard_pwd_1_txt),
				findViewById(R.id.keyboard_pwd_2_txt),
				findViewById(R.id.keyboard_pwd_3_txt),
				findViewById(R.id.keyboard_pwd_4_txt),
				findViewById(R.id.keyboard_pwd_5_txt),
				findViewById(R.id.keyboard_pwd_6_txt)};
		virtualKeyboardView = findViewById(R.id.keyboard_pwd_keyboard);

		// 1-9，空白，0，删除
		valueList = new ArrayList<>();
		// Traced: i = 1 to 9 gives "1" to "9" at positions 0 to 8, i = 10 gives "" at position 9,
		// i = 11 gives "0" at position 10, and i = 12 gives "" at position 11, which the adapter
		// shows as delete.
		for (int i = 1; i < 13; i++) {
			Map<String, String> map = new HashMap<>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 11) {
				map.put("name", "0");
			} else {
				map.put("name", "");
			}
			valueList.add(map);
		}
		virtualKeyboardView.getGridView().setAdapter(new KeyBoardAdapter(context, valueList));
		virtualKeyboardView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == DELETE_POSITION) {
					// Delete on an empty entry does nothing.
					if (password.length() > 0) {
						password.deleteCharAt(password.length() - 1);
						showPassword();
					}
					return;
				}
				String name = valueList.get(position).get("name");
				// The blank key at position 9 is ignored, and so is any digit once six are in.
				if (name.length() == 0 || password.length() >= PASSWORD_LENGTH) {
					return;
				}
				password.append(name);
				showPassword();
				// Fires only on the append that reaches six, so each fill triggers it once;
				// deleting and retyping a digit triggers it again.
				if (password.length() == PASSWORD_LENGTH && onPasswordInputFinish != null) {
					onPasswordInputFinish.inputFinish(password.toString());
				}
			}
		});
	}

	/**
	 * 已输入的位显示圆点
	 */
	private void showPassword() {
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			// Boxes past the entered length are cleared, so a delete removes its dot.
			passwordTvs[i].setText(i < password.length() ? "●" : "");
		}
	}

	public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
		this.onPasswordInputFinish = onPasswordInputFinish;
	}

	public TextView getTextViewCancel() {
		return textViewCancel;
	}

	public VirtualKeyboardView getVirtualKeyboardView() {
		return virtualKeyboardView;
	}

	public void setTextViewMoney(double money) {
		// Always shows two decimals; for example, 12.5 is shown as ¥12.50.
		textViewMoney.setText(String.format("¥%.2f", money));
	}
}
