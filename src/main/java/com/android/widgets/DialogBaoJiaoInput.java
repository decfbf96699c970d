/*
 * Dialog for entering a price amount. It shows a "元/unit" label, prefills the field with a default
 * value and validates the text when OK is pressed. A valid entry is parsed to a Float and sent
 * with the caller's flag through InputCallBackListener, then the dialog closes. Cancel only
 * dismisses. The listener, flag and labels come from the full constructor, and onCreate reads them
 * when the dialog is first shown.
 */
package com.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.ToastUtil;
import com.wt.here.R;

import org.apache.commons.lang.StringUtils;

public class DialogBaoJiaoInput extends Dialog implements android.content.DialogInterface.OnKeyListener, View.OnClickListener {
	private EditText inputEt;
	private ImageView singleImg;
	private ImageView totalImg;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;

	private Activity INSTANCE;

	private InputCallBackListener listener;
	private String title,fl;
	private String placeholder;
	private int inputType;
	private Object defaultVal;
	private int flag;
	private int num;
	private String unit;
	private TextView titleTxt;

	public DialogBaoJiaoInput(
			Context context) {
		super(context);
	}

	public DialogBaoJiaoInput(Context context,
							  InputCallBackListener listener,
							  String placeholder,
							  int inputType,
							  int flag,
							  Object defaultVal,
							  int num,
							  String unit ) {
		super(context, R.style.dialog);
		// The context must be an Activity, or this cast throws; it is used as the toast context.
		this.INSTANCE = (Activity) context;
		this.listener = listener;
		this.placeholder = placeholder;
		this.inputType = inputType;
		this.flag = flag;
		this.defaultVal = defaultVal;
		this.num = num;
		this.unit = unit;
		// Sets the dim flag with a dim amount of 0, so the screen behind is not visibly darkened.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_baojia_input);
		TextView tv=findViewById(R.id.show_price);
		// For example, unit "kg" shows "元/kg".
		tv.setText("元/"+unit);

		findViewById(R.id.cancel_txt).setOnClickListener(this);
		findViewById(R.id.ok_txt).setOnClickListener(this);
		singleImg = (ImageView) findViewById(R.id.single_img);
		totalImg = (ImageView) findViewById(R.id.total_img);
		singleImg.setOnClickListener(this);
		totalImg.setOnClickListener(this);
		leftLayout = (LinearLayout) findViewById(R.id.left_baojia);
		rightLayout = (LinearLayout) findViewById(R.id.right_baojia);

		// onClick has no case for these two layouts or the two images, so their clicks do nothing.
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);



		inputEt = (EditText) findViewById(R.id.input_et);
		inputEt.setHint(placeholder);
		// -1 keeps the input type set in the layout.
		if (inputType != -1) {
			inputEt.setInputType(inputType);
		}
		// String.valueOf turns a null default into the text "null".
		inputEt.setText(String.valueOf(defaultVal));
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.cancel_txt){
			inputEt.getText().toString().startsWith(".");
			dismiss();
		}else
		if(R.id.ok_txt == v.getId()){
			// An empty field or text starting with "." shows a toast and keeps the dialog open.
			// Otherwise the text is parsed, for example "12.5" becomes 12.5f.
			if(StringUtils.isEmpty(inputEt.getText().toString())){
				ToastUtil.centerToast(INSTANCE, "请输入金额");
				return;
			}else
			if(inputEt.getText().toString().startsWith(".")){
				ToastUtil.centerToast(INSTANCE, "请输入正确的金额");
			}else{
				// With no listener the value is dropped and the dialog just closes.
				if(listener != null){
					listener.refreshInput(flag,Float.valueOf(inputEt.getText().toString()));
				}
				dismiss();
			}
		}
	}

	@Override
	public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
		switch (arg1) {
			case android.view.KeyEvent.KEYCODE_SEARCH:
			case android.view.KeyEvent.KEYCODE_HOME:
				return true;
			default:

		}
		return false;
	}

	public interface InputCallBackListener{
		public void refreshInput(int flag,Float msg);
	}
}
