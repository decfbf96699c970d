/*
 * Account screen with links to the registration agreement and the permissions page, plus account
 * cancellation. Cancelling asks for confirmation in a dialog, and confirming calls doTask with tag
 * 3, which maps to HttpService.cancellation. taskDone handles the result: on success it shows a
 * toast, logs out and opens the login screen, and on failure it shows the server message.
 */
package com.wt.here.t.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.util.CustomDialog;

public class UserRelated extends BaseT {
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_related);
	}

	@OnClick({R.id.back_img, R.id.user_agreement_layout, R.id.user_jurisdiction_layout, R.id.user_cancel_account_layout})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.user_agreement_layout: //注册协议
				open(AgreementT.class);
				break;
			case R.id.user_jurisdiction_layout: //我的权限
				open(Jurisdiction.class);
				break;
			case R.id.user_cancel_account_layout: //注销账号
				CustomDialog.Builder cancelAccountBuilder = new CustomDialog.Builder(this);
				cancelAccountBuilder.setMessage(getResources().getString(R.string.cancellation_message));
				cancelAccountBuilder.setPositiveButton("确定注销", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Tag 3 is the only tag this class handles itself.
						doTask(3);
					}
				});
				cancelAccountBuilder.setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				cancelAccountBuilder.setpositiveButtonTextColor(0xFF019804);
				cancelAccountBuilder.create().show();
				break;
			case R.id.back_img:
				goBack();
				break;
		}
	}

	@Override
	public HttpResult doTask(int tag, Object... obj) throws Exception {
		if (3 == tag) {
			return HttpService.cancellation();
		}
		// Any other tag is handled by BaseT.
		return super.doTask(tag, obj);
	}

	@Override
	public void taskDone(int tag, HttpResult result) {
		// A null result shows the default error and returns without calling super.taskDone.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		// A failure shows the server's message for any tag, and a success with any other tag does
		// nothing here.
		if (result.isSuccess() && 3 == tag) {
			toast("已退出账号");
			App.logout();
			open(LoginT.class, true);
		} else if (!result.isSuccess()) {
			toast(result.returnMsg);
		}
		super.taskDone(tag, result);
	}
}
