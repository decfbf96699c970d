/*
 * Bottom popup that shares a cargo listing to WeChat. The constructor registers with the WeChat
 * SDK and wires three buttons. onClick closes the popup, and the two share buttons then call share
 * with the chat or moments scene. share turns the listing's JSON fields into a web page message
 * whose link carries the order number as the id parameter, then hands it to the SDK. Cancel only
 * closes the popup.
 */
package com.wt.here.optionspopupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wt.here.R;
import com.wt.here.util.WXUtil;

import org.json.JSONObject;

/**
 * 货源分享的底部菜单：微信好友、朋友圈、取消。分享的是货源网页，链接带上货源编号（id），
 * 与启动页处理的链接参数一致。
 */
public class SharePopWindow extends PopupWindow implements View.OnClickListener {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private Activity activity;
	private JSONObject data;
	private IWXAPI api;

	public SharePopWindow(Activity activity, JSONObject data) {
		super(activity);
		this.activity = activity;
		this.data = data;
		// The same app id creates and registers the API, so every later share from this popup goes
		// through this registered instance.
		api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		api.registerApp(APP_ID);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.share_pop_window, null);
		view.findViewById(R.id.share_pop_window_weixin).setOnClickListener(this);
		view.findViewById(R.id.share_pop_window_friend).setOnClickListener(this);
		view.findViewById(R.id.share_pop_window_cancel).setOnClickListener(this);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes input focus, such as the back key, while it is shown.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x66000000));
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means every button, cancel included, closes the popup; only the two
		// share ids go on to share.
		dismiss();
		if (v.getId() == R.id.share_pop_window_weixin) {
			share(SendMessageToWX.Req.WXSceneSession);
		} else if (v.getId() == R.id.share_pop_window_friend) {
			share(SendMessageToWX.Req.WXSceneTimeline);
		}
	}

	private void share(int scene) {
		// 没有装微信时SDK发不出去，直接提示
		if (!api.isWXAppInstalled()) {
			ToastUtil.centerToast(activity, "您还没有安装微信");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// appendQueryParameter encodes the order number; optString gives an empty string for a
		// missing OrderID instead of throwing.
		webpage.webpageUrl = Uri.parse(activity.getString(R.string.share_order_url)).buildUpon()
				.appendQueryParameter("id", data.optString("OrderID")).build().toString();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// 例如 "济南 → 上海 煤炭"
		msg.title = String.format("%s → %s %s", data.optString("SCity"), data.optString("DCity"), data.optString("GoodsType"));
		msg.description = "海量货源等你抢\n结算稳定不用愁";
		Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.newicon);
		msg.thumbData = WXUtil.bmpToByteArray(thumb, true, 100);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current time in milliseconds gives each request its own transaction
		// string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
