package com.wt.here.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wt.here.R;

/**
 * 首次启动的《用户协议》《隐私政策》确认框。两个书名号可点，分别交给OnJurisdictionListener；
 * 只能通过“同意”或“不同意”按钮离开，返回键和点外面都不会关闭。
 */
public class JurisdictionDialog extends android.app.Dialog {

	public JurisdictionDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private static final String AGREEMENT = "《用户协议》";
		private static final String JURISDICTION = "《隐私政策》";

		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private OnJurisdictionListener jurisdictionListener;

		public Builder(Context context) {
			this.context = context;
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

		public Builder setJurisdictionListener(OnJurisdictionListener jurisdictionListener) {
			this.jurisdictionListener = jurisdictionListener;
			return this;
		}

		public JurisdictionDialog createPrivacyRights() {
			final JurisdictionDialog dialog = new JurisdictionDialog(context, R.style.custom_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.jurisdiction_dialog, null);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			String content = "欢迎使用！我们非常重视您的个人信息和隐私保护。在您使用我们的服务前，请您务必仔细阅读"
					+ AGREEMENT + "和" + JURISDICTION
					+ "，了解我们收集和使用您个人信息的情况。您点击“同意”即表示您已阅读并同意上述条款，我们将尽全力保护您的个人信息安全。";
			SpannableString ss = new SpannableString(content);
			int agreementStart = content.indexOf(AGREEMENT);
			ss.setSpan(new LinkSpan() {
				@Override
				public void onClick(View widget) {
					if (jurisdictionListener != null) {
						jurisdictionListener.onAgreement();
					}
				}
			}, agreementStart, agreementStart + AGREEMENT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			int jurisdictionStart = content.indexOf(JURISDICTION);
			ss.setSpan(new LinkSpan() {
				@Override
				public void onClick(View widget) {
					if (jurisdictionListener != null) {
						jurisdictionListener.onJurisdiction();
					}
				}
			}, jurisdictionStart, jurisdictionStart + JURISDICTION.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView contentTv = layout.findViewById(R.id.jurisdiction_dialog_content);
			contentTv.setText(ss);
			contentTv.setMovementMethod(LinkMovementMethod.getInstance());

			TextView positiveBtn = layout.findViewById(R.id.jurisdiction_dialog_positive_btn);
			positiveBtn.setText(positiveButtonText);
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			TextView negativeBtn = layout.findViewById(R.id.jurisdiction_dialog_negative_btn);
			negativeBtn.setText(negativeButtonText);
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			return dialog;
		}

		/**
		 * 协议链接：主题色，不带下划线
		 */
		private abstract class LinkSpan extends ClickableSpan {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(context.getResources().getColor(R.color.ui_main));
				ds.setUnderlineText(false);
			}
		}

		public interface OnJurisdictionListener {
			void onJurisdiction();

			void onAgreement();
		}
	}
}
