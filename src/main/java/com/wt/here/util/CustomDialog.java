package com.wt.here.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wt.here.R;

/**
 * 通用提示框：消息加“取消/确定”两个按钮，点外面或返回键可关闭。
 * 按钮只调用传入的监听，由监听自己决定是否dismiss（如拨号时没有权限，对话框保持打开）；
 * 没有设置文字的按钮不显示。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 提示框的两个按钮：有文字才显示，点击调用监听（没有监听时关闭）；两个都在时才显示中间的分隔线
	 */
	static void bindButtons(Dialog dialog, View layout, String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		bindButton(dialog, layout.findViewById(R.id.custom_dialog_positive_btn), positiveText, positiveListener,
				DialogInterface.BUTTON_POSITIVE);
		bindButton(dialog, layout.findViewById(R.id.custom_dialog_negative_btn), negativeText, negativeListener,
				DialogInterface.BUTTON_NEGATIVE);
		if (positiveText == null || negativeText == null) {
			layout.findViewById(R.id.custom_dialog_btn_line).setVisibility(View.GONE);
		}
	}

	private static void bindButton(final Dialog dialog, TextView button, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, which);
				} else {
					dialog.dismiss();
				}
			}
		});
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		// 0 表示保持布局里的颜色
		private int positiveButtonTextColor;
		private MessageListener messageListener;
		// 提货/卸货确认框的内容，默认是提货的文字
		private String netWeight;
		private String leftNetWeight = "提货净重：";
		private String hintMessage = "请确认是否提货无误？";

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setpositiveButtonTextColor(int color) {
			this.positiveButtonTextColor = color;
			return this;
		}

		/**
		 * 取消运单框里输入的原因，每次修改都会回调。
		 */
		public Builder setMessageListener(MessageListener messageListener) {
			this.messageListener = messageListener;
			return this;
		}

		public Builder setNetWeight(String netWeight) {
			this.netWeight = netWeight;
			return this;
		}

		public Builder setLeftNetWeight(String leftNetWeight) {
			this.leftNetWeight = leftNetWeight;
			return this;
		}

		public Builder setHintMessage(String hintMessage) {
			this.hintMessage = hintMessage;
			return this;
		}

		/**
		 * 只有消息和按钮
		 */
		public CustomDialog create() {
			return build(R.layout.custom_dialog, false);
		}

		/**
		 * 拨号确认：号码用大字显示
		 */
		public CustomDialog createTel() {
			CustomDialog dialog = build(R.layout.custom_dialog, false);
			((TextView) dialog.findViewById(R.id.custom_dialog_message)).setTextSize(20);
			return dialog;
		}

		/**
		 * 标题加内容
		 */
		public CustomDialog createTitleAndContent() {
			return build(R.layout.custom_dialog, true);
		}

		/**
		 * 只有一个按钮的提示
		 */
		public CustomDialog createAlone() {
			return build(R.layout.custom_dialog, false);
		}

		/**
		 * 取消运单：输入取消原因，原因经MessageListener交给调用方
		 */
		public CustomDialog waybillCancellCreate() {
			CustomDialog dialog = build(R.layout.custom_dialog_waybill_cancell, true);
			EditText reasonEt = dialog.findViewById(R.id.custom_dialog_reason_et);
			reasonEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (messageListener != null) {
						messageListener.messsage(s.toString().trim());
					}
				}
			});
			return dialog;
		}

		/**
		 * 提货/卸货确认：显示输入的净重
		 */
		public CustomDialog waybillTiCreate() {
			CustomDialog dialog = build(R.layout.custom_dialog_waybill_ti, false);
			((TextView) dialog.findViewById(R.id.custom_dialog_message)).setText(hintMessage);
			((TextView) dialog.findViewById(R.id.custom_dialog_left_net_weight)).setText(leftNetWeight);
			((TextView) dialog.findViewById(R.id.custom_dialog_net_weight)).setText(netWeight + "吨");
			return dialog;
		}

		private CustomDialog build(int layoutId, boolean showTitle) {
			final CustomDialog dialog = new CustomDialog(context, R.style.custom_dialog);
			View layout = LayoutInflater.from(context).inflate(layoutId, null);
			dialog.setContentView(layout);

			TextView titleTv = layout.findViewById(R.id.custom_dialog_title);
			if (titleTv != null) {
				if (showTitle && title != null) {
					titleTv.setText(title);
				} else if (!showTitle) {
					titleTv.setVisibility(View.GONE);
				}
			}
			TextView messageTv = layout.findViewById(R.id.custom_dialog_message);
			if (messageTv != null && message != null) {
				messageTv.setText(message);
			}

			bindButtons(dialog, layout, positiveButtonText, positiveButtonClickListener,
					negativeButtonText, negativeButtonClickListener);
			if (positiveButtonText != null && positiveButtonTextColor != 0) {
				((TextView) layout.findViewById(R.id.custom_dialog_positive_btn)).setTextColor(positiveButtonTextColor);
			}
			return dialog;
		}

		public interface MessageListener {
			void messsage(String msg);
		}
	}
}
