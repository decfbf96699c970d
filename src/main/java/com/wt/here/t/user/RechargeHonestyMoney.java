/*
 * Shows a bond amount passed in by the previous screen and pays it through Alipay. Tapping
 * recharge sends the displayed amount to the server to create an order. The order string that
 * comes back in taskDone is handed to the Alipay SDK's payV2 on a worker thread. The SDK's result
 * map is posted to mHandler, which shows a success or failure dialog on the main thread. Only
 * after success does the dialog's button leave the page.
 */
package com.wt.here.t.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.t.alipay.PayResult;

import java.util.Map;

/**
 * 充值诚信金
 */
public class RechargeHonestyMoney extends BaseT {

    /**
     * Message.what value that marks an Alipay result, so mHandler acts on these messages and
     * ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 1;

    @ViewInject(R.id.recharge_honesty_money_money_tv)
    private TextView moneyTv;

    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_honesty_money);
        // The amount comes from the intent extra keyed "UserT". The request later sends this
        // displayed text, not any stored field, so whatever is shown is what gets charged.
        moneyTv.setText(getIntentString("UserT"));
    }

    @Override
    @OnClick({R.id.back_img, R.id.recharge_honesty_money_recharge_btn})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.recharge_honesty_money_recharge_btn:
                // Tag 0 requests order creation. taskDone handles its result under the same tag.
                doTask(0);
                break;
        }
    }

    @Override
    public HttpResult doTask(int tag, Object... obj) throws Exception {
        switch (tag) {
            case 0:
                return HttpService.aliBondTradeCreate(tvTxt(moneyTv));
        }
        return super.doTask(tag, obj);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the activity's
     * main thread. So the dialog below is built on the UI thread even though payV2 runs on a
     * worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    AlertDialog.Builder builder = new AlertDialog.Builder(RechargeHonestyMoney.this);
                    builder.setTitle("温馨提示");
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        builder.setMessage("支付成功");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                // Only the success button leaves the page, passing back a "name"
                                // of "RechargeHonestyMoney". On failure the button has no
                                // listener, so the dialog just closes and the user stays here to
                                // retry.
                                RechargeHonestyMoney.this.back("name", "RechargeHonestyMoney");
                            }
                        });
                    } else {
                        builder.setMessage("支付失败");
                        builder.setPositiveButton("确定", null);
                    }
                    // Not cancelable, so back or an outside tap cannot dismiss it and the user
                    // must press the button.
                    builder.setCancelable(false);
                    builder.show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void taskDone(int tag, HttpResult result) {
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (!result.isSuccess()) {
            toast(result.returnMsg);
            return;
        }
        switch (tag) {
            case 0:
                // On success the payload is the order string that payV2 consumes unchanged.
                final String orderInfo = (String) result.payload;
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(RechargeHonestyMoney.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // payV2 blocks until the Alipay flow finishes, so it runs on a new thread. It
                // returns its result map to the main thread through mHandler.
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
        }
    }
}
