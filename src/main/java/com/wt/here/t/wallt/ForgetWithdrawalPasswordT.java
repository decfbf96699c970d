/*
 * Loads the user's bound bank cards into a list, showing each as the bank name plus the last four
 * digits of the account number. doTask's flag 0 builds the list request, and taskDone turns a
 * successful flag-0 payload into the adapter's rows. Tapping a row opens FindPayPassWord with
 * request code 100, passing only the last four digits. When that screen returns a result intent,
 * this page closes and passes its page name back.
 */
package com.wt.here.t.wallt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 忘记支付密码页面
 *
 */

public class ForgetWithdrawalPasswordT extends BaseT {

	@ViewInject(R.id.forget_withdrawal_password_pull_to_refresh_listview)
	private ListView mListView;

	private ForgetWithdrawalPasswordAdapter fWPAdapter;

	private final String TAG = "忘记支付密码页面";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_withdrawal_password_list);

		mListView.setDivider(null);
		fWPAdapter = new ForgetWithdrawalPasswordAdapter(this);
		mListView.setAdapter(fWPAdapter);

		doTask(0);
	}

	@Override
	@OnClick(value = {R.id.back_img})
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_img) {
			goBack();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... paramAry) throws Exception {
		// Flag 0 is the only request this page builds itself; any other flag is passed to BaseT.
		if (flag == 0) {
			return HttpService.getAccountBoundList();

		}
		return super.doTask(flag, paramAry);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// A null result counts as a network failure and only shows the default error toast.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (flag == 0) {
				// The payload is a JSON array string, and its rows replace the adapter's current
				// data.
				JSONArray datas = AppUtil.toJsonArray((String) result.payload);
				fWPAdapter.fillNewData(datas);
			}
		} else {
			toast(result.returnMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// Code 100 is the one row clicks use, so only a result from FindPayPassWord closes this
		// page.
		if (requestCode == 100) {
			back("page_name", "ForgetWithdrawalPasswordT");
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

	// Adapter
	private class ForgetWithdrawalPasswordAdapter extends JsonArrayAdapter {
		public ForgetWithdrawalPasswordAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.forget_withdrawal_password_item, null);
			}
			LinearLayout bankNameLayout = ViewHolder.get(convertView, R.id.forget_withdrawal_password_item_layout);
			TextView bankNameTv = ViewHolder.get(convertView, R.id.forget_withdrawal_password_bank_name_tv);

			final JSONObject each = (JSONObject) getItem(position);
			// Rows with a blank AccountNo are shown with an empty label.
			bankNameTv.setText("");
			if(StringUtils.isNotBlank(each.optString("AccountNo"))){
				String accountNo=each.optString("AccountNo");
				// For "6222021234567890" the label becomes "BankName(7890)"; a number of four
				// characters or fewer is shown whole.
				if(accountNo.length()>4){
					String beforeFourAccountNo=accountNo.substring(accountNo.length()-4,accountNo.length());
					bankNameTv.setText(String.format("%s(%s)",each.optString("BankName"),beforeFourAccountNo));
				}else{
					bankNameTv.setText(String.format("%s(%s)",each.optString("BankName"),accountNo));
				}
			}
			bankNameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String accountNo=each.optString("AccountNo");
					// This is the same trimming as the label, so the next screen gets only the
					// trailing four digits (or the whole short number), never the full account
					// number.
					String beforeFourAccountNo=accountNo.length()>4?accountNo.substring(accountNo.length()-4,accountNo.length()):accountNo;
					open(com.wt.here.t.wallt.FindPayPassWord.class, 100, "AccountNo",beforeFourAccountNo);
				}
			});
			return convertView;
		}
	}
}
