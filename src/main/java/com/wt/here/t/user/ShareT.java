/*
 * Offers four actions: going back, sharing a download link by SMS, and sharing it to a WeChat chat
 * or to WeChat Moments. onCreate registers with the WeChat SDK and keeps the handle in api.
 * onClick later uses that handle to send a webpage message with a title, a description and a
 * thumbnail of the app icon. The SMS path opens the messaging app with a prefilled body instead.
 */
package com.wt.here.t.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wt.here.R;
import com.wt.here.t.BaseT;
import com.wt.here.util.WXUtil;

public class ShareT extends BaseT {
	/**
	 * Set by regToWx during onCreate, so it is ready before any click can send a WeChat request.
	 */
	private IWXAPI api;
	private final String TAG = "分享页面";
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		
		//微信注册
		regToWx();
	}
	
	//微信注册
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}
	
	/**
	 * xUtils binds these four view ids to this handler; super.onClick runs before the switch.
	 */
	@OnClick({R.id.back_img, R.id.share_weixin, R.id.share_friend,R.id.duanxin})
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		switch (view.getId()) {
			case R.id.back_img:
				goBack();
				break;
			case R.id.duanxin:
				sendSMS("http://d.firim.top/vb43");
				break;
			case R.id.share_weixin:
				//调用微信分享
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://d.firim.top/vb43";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "示例运输App";
				msg.description = "海量货源等你抢\n结算稳定不用愁";
				// The icon is decoded again on every tap and turned into the message's thumbnail
				// bytes.
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.newicon);
				msg.thumbData = WXUtil.bmpToByteArray(thumb, true, 100);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction tag joins the type and the millisecond clock, so "webpage" at
				// 12345 ms gives "webpage12345" and each request gets its own tag.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession sends to a chat, while the Moments branch below is the same
				// except for its longer title and WXSceneTimeline.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				break;
			case R.id.share_friend:
				//调用微信分享朋友圈
				WXWebpageObject webpageFriend = new WXWebpageObject();
				webpageFriend.webpageUrl = "http://d.firim.top/vb43";
				WXMediaMessage msgFriend = new WXMediaMessage(webpageFriend);
				msgFriend.title = "示例运输App--海量货源等你抢,结算稳定不用愁";
				msgFriend.description = "海量货源等你抢\n结算稳定不用愁";
				Bitmap thumbFriend = BitmapFactory.decodeResource(getResources(), R.drawable.newicon);
				msgFriend.thumbData = WXUtil.bmpToByteArray(thumbFriend, true, 100);
				
				SendMessageToWX.Req reqFriend = new SendMessageToWX.Req();
				reqFriend.transaction = buildTransaction("webpage");
				reqFriend.message = msgFriend;
				reqFriend.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(reqFriend);
				break;
		}
	}
	
	private String buildTransaction(final String type){
		// A null type gives only the millisecond digits.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
    
    /**
     * 打开短信应用并填入分享内容
     * @param webUrl
     */
    private void sendSMS(String webUrl) {
    	// The link and the text are joined with no space between them.
    	String smsBody = webUrl+"点击下载示例运输App--海量货源等你抢,结算稳定不用愁";  
    	Uri smsToUri = Uri.parse("smsto:");  
    	Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);  
    	sendIntent.putExtra("sms_body", smsBody);  
    	sendIntent.setType("vnd.android-dir/mms-sms");  
    	// Opened with request code 1002.
    	startActivityForResult(sendIntent, 1002);  
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
