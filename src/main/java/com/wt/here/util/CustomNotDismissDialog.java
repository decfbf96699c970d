package com.wt.here.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wt.here.R;

/**
 * 必须点按钮才能关闭的提示框：返回键和点外面都不会关闭。
 * 按钮只调用传入的监听，由监听自己dismiss；没有设置文字的按钮不显示。
 */
public class CustomNotDismissDialog extends android.app.Dialog {

	public CustomNotDismissDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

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

		/**
		 * 标题、内容和两个按钮
		 */
		public CustomNotDismissDialog createTitle() {
			return build(true, 16);
		}

		/**
		 * 标题加内容，一般只有确定按钮
		 */
		public CustomNotDismissDialog createTitleAndContent() {
			return build(true, 16);
		}

		/**
		 * 多行内容（可用\n分行），有标题时也显示标题
		 */
		public CustomNotDismissDialog createTwoLinesContent() {
			CustomNotDismissDialog dialog = build(title != null, 15);
			((TextView) dialog.findViewById(R.id.custom_dialog_message)).setLineSpacing(0, 1.3f);
			return dialog;
		}

		private CustomNotDismissDialog build(boolean showTitle, int messageSize) {
			final CustomNotDismissDialog dialog = new CustomNotDismissDialog(context, R.style.custom_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_not_dismiss_dialog, null);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			TextView titleTv = layout.findViewById(R.id.custom_dialog_title);
			if (showTitle && title != null) {
				titleTv.setText(title);
			} else {
				titleTv.setVisibility(View.GONE);
			}
			TextView messageTv = layout.findViewById(R.id.custom_dialog_message);
			messageTv.setTextSize(messageSize);
			if (message != null) {
				messageTv.setText(message);
			}

			CustomDialog.bindButtons(dialog, layout, positiveButtonText, positiveButtonClickListener,
					negativeButtonText, negativeButtonClickListener);
			return dialog;
		}
	}
}
