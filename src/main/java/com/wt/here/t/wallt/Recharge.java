/*
 * Wallet top-up screen: the user picks one of five preset amounts or types an amount, chooses
 * Alipay or WeChat Pay, and submits. Clicks on the amount boxes, the text field and the payment
 * rows are routed through onClick, which keeps at most one box tagged "1" (selected) and toggles
 * the submit button, while the TextChange watcher toggles it as text appears or disappears.
 * Submitting resolves the amount into money and calls doTask with flag 0 (Alipay) or 1 (WeChat),
 * and taskDone then hands the server payload to the matching payment SDK. Alipay's result comes
 * back from a worker thread through mHandler as a dialog; a WeChat result is handled in onRestart
 * through the shared AppCc.weChatPayFlag.
 */
package com.wt.here.t.wallt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.android.AppCc;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wt.here.R;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.t.alipay.PayResult;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 钱包----充值
 */
public class Recharge extends BaseT{

    // 一百元
    @ViewInject(R.id.recharge_one_hundred_layout)
    private LinearLayout oneHundredLayout;
    /**
     * Each amount TextView's tag holds the amount as a numeric string that the submit branch
     * parses, while the matching layout's tag holds the selection state "0" or "1".
     */
    @ViewInject(R.id.recharge_one_hundred_tv)
    private TextView oneHundredTv;
    // 两百元
    @ViewInject(R.id.recharge_two_hundred_layout)
    private LinearLayout twoHundredLayout;
    @ViewInject(R.id.recharge_two_hundred_tv)
    private TextView twoHundredTv;
    // 三百元
    @ViewInject(R.id.recharge_three_hundred_layout)
    private LinearLayout threeHundredLayout;
    @ViewInject(R.id.recharge_three_hundred_tv)
    private TextView threeHundredTv;
    // 四百元
    @ViewInject(R.id.recharge_four_hundred_layout)
    private LinearLayout fourHundredLayout;
    @ViewInject(R.id.recharge_four_hundred_tv)
    private TextView fourHundredTv;
    // 五百元
    @ViewInject(R.id.recharge_five_hundred_layout)
    private LinearLayout fiveHundredLayout;
    @ViewInject(R.id.recharge_five_hundred_tv)
    private TextView fiveHundredTv;

    /**
     * Typed amount; when it is non-blank it wins over any selected preset box at submit time.
     */
    @ViewInject(R.id.recharge_input_moeny_et)
    private EditText inputMoneyEt;
    @ViewInject(R.id.recharge_alipay_img)
    private ImageView alipayImg;
    @ViewInject(R.id.recharge_wechat_pay_img)
    private ImageView wechatPayImg;
    @ViewInject(R.id.recharge_submit_btn)
    private Button submitBtn;

    /**
     * Filled in only by the submit branch or reset to 0 by the watcher; if no box is selected and
     * the field is blank at submit, it keeps its previous value.
     */
    private int money = 0; // 充值金额

    private int payTag = 1; // 支付方式的标示 1-支付宝 2-微信支付

    /**
     * The message code the Alipay worker thread sends to mHandler so handleMessage can tell the
     * payment result apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);

        // The WeChat API object must exist before onClick checks its supported API level and
        // before taskDone sends a PayReq through it.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID") ;

        // Every box starts with tag "0" because the click handlers call getTag().equals(...) on
        // each box, which would throw on a null tag.
        oneHundredLayout.setTag("0");
        twoHundredLayout.setTag("0");
        threeHundredLayout.setTag("0");
        fourHundredLayout.setTag("0");
        fiveHundredLayout.setTag("0");

        // The watcher and onClick both enable and disable submitBtn, so the button's state depends
        // on whichever of them ran last.
        inputMoneyEt.addTextChangedListener(new TextChange());

        registerHomeListener();
    }


    private void registerHomeListener(){
    }



    /**
     * 监听事件
     * @param v
     */
    @Override
    @OnClick({R.id.back_img, R.id.recharge_one_hundred_layout, R.id.recharge_two_hundred_layout,
              R.id.recharge_three_hundred_layout, R.id.recharge_four_hundred_layout,
              R.id.recharge_five_hundred_layout, R.id.recharge_input_moeny_et,
              R.id.recharge_alipay_layout, R.id.recharge_wechat_pay_layout,
              R.id.recharge_submit_btn})
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_img:
                back("name", "Recharge");
                break;
            case R.id.recharge_one_hundred_layout: // 一百元

                // Clearing the field fires TextChange, which sets money to 0 and disables submit;
                // the next lines re-enable it, so this order must stay.
                if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
                    inputMoneyEt.setText("");
                }

                submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
                submitBtn.setEnabled(true);

                // Because only one box can carry "1" at a time, the else-if chain needs to reset
                // only the first other box it finds selected; for example, with 300 selected and
                // 100 clicked, the chain skips 200 and resets 300.
                oneHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
                oneHundredLayout.setTag("1");
                if (!twoHundredLayout.getTag().equals("0")) {
                    twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    twoHundredLayout.setTag("0");
                }else if (!threeHundredLayout.getTag().equals("0")) {
                    threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    threeHundredLayout.setTag("0");
                }else if (!fourHundredLayout.getTag().equals("0")) {
                    fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fourHundredLayout.setTag("0");
                }else if (!fiveHundredLayout.getTag().equals("0")) {
                    fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fiveHundredLayout.setTag("0");
                }
                break;
            case R.id.recharge_two_hundred_layout: // 两百元

                if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
                    inputMoneyEt.setText("");
                }

                submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
                submitBtn.setEnabled(true);

                twoHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
                twoHundredLayout.setTag("1");
                // Same single-selection reset as the 100 case, checking the boxes in a different
                // order; the order does not matter while at most one box is "1".
                if (!oneHundredLayout.getTag().equals("0")) {
                    oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    oneHundredLayout.setTag("0");
                }else if (!threeHundredLayout.getTag().equals("0")) {
                    threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    threeHundredLayout.setTag("0");
                }else if (!fourHundredLayout.getTag().equals("0")) {
                    fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fourHundredLayout.setTag("0");
                }else if (!fiveHundredLayout.getTag().equals("0")) {
                    fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fiveHundredLayout.setTag("0");
                }
                break;
            case R.id.recharge_three_hundred_layout: // 三百元

                if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
                    inputMoneyEt.setText("");
                }

                submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
                submitBtn.setEnabled(true);

                threeHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
                threeHundredLayout.setTag("1");
                if (!twoHundredLayout.getTag().equals("0")) {
                    twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    twoHundredLayout.setTag("0");
                }else if (!oneHundredLayout.getTag().equals("0")) {
                    oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    oneHundredLayout.setTag("0");
                }else if (!fourHundredLayout.getTag().equals("0")) {
                    fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fourHundredLayout.setTag("0");
                }else if (!fiveHundredLayout.getTag().equals("0")) {
                    fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fiveHundredLayout.setTag("0");
                }
                break;
            case R.id.recharge_four_hundred_layout: // 四百元

                if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
                    inputMoneyEt.setText("");
                }

                submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
                submitBtn.setEnabled(true);

                fourHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
                fourHundredLayout.setTag("1");
                if (!twoHundredLayout.getTag().equals("0")) {
                    twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    twoHundredLayout.setTag("0");
                }else if (!threeHundredLayout.getTag().equals("0")) {
                    threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    threeHundredLayout.setTag("0");
                }else if (!oneHundredLayout.getTag().equals("0")) {
                    oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    oneHundredLayout.setTag("0");
                }else if (!fiveHundredLayout.getTag().equals("0")) {
                    fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fiveHundredLayout.setTag("0");
                }
                break;
            case R.id.recharge_five_hundred_layout: // 五百元

                if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
                    inputMoneyEt.setText("");
                }

                submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
                submitBtn.setEnabled(true);

                fiveHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
                fiveHundredLayout.setTag("1");
                if (!twoHundredLayout.getTag().equals("0")) {
                    twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    twoHundredLayout.setTag("0");
                }else if (!threeHundredLayout.getTag().equals("0")) {
                    threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    threeHundredLayout.setTag("0");
                }else if (!oneHundredLayout.getTag().equals("0")) {
                    oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    oneHundredLayout.setTag("0");
                }else if (!fourHundredLayout.getTag().equals("0")) {
                    fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fourHundredLayout.setTag("0");
                }
                break;
            case R.id.recharge_input_moeny_et:

                // Clicking the field deselects any preset box and, if the field is still empty,
                // disables submit, since there is then no amount to pay.
                if (inputMoneyEt.getText().length() == 0 && submitBtn.isEnabled()) {
                    submitBtn.setBackgroundResource(R.color.line_bg);
                    submitBtn.setEnabled(false);
                }
                // Clears the one selected preset, if any, so a blank field plus no selected box
                // leaves nothing to submit.
                if (!oneHundredLayout.getTag().equals("0")) {
                    oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    oneHundredLayout.setTag("0");
                }else if (!twoHundredLayout.getTag().equals("0")) {
                    twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    twoHundredLayout.setTag("0");
                }else if (!threeHundredLayout.getTag().equals("0")) {
                    threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    threeHundredLayout.setTag("0");
                }else if (!fourHundredLayout.getTag().equals("0")) {
                    fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fourHundredLayout.setTag("0");
                }else if (!fiveHundredLayout.getTag().equals("0")) {
                    fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
                    fiveHundredLayout.setTag("0");
                }
                break;
            case R.id.recharge_alipay_layout: // 支付宝

                // payTag is the only record of the chosen method; the two icons are swapped only
                // when the choice actually changes.
                if (payTag != 1) {
                    payTag = 1;
                    alipayImg.setImageResource(R.drawable.ic_alipay_yes);
                    wechatPayImg.setImageResource(R.drawable.ic_alipay_no);
                }

                break;
            case R.id.recharge_wechat_pay_layout: // 微信支付

                if (payTag != 2) {
                    payTag = 2;
                    alipayImg.setImageResource(R.drawable.ic_alipay_no);
                    wechatPayImg.setImageResource(R.drawable.ic_alipay_yes);
                }

                break;
            case R.id.recharge_submit_btn: // 充值

                // Integer.parseInt throws NumberFormatException on text that is not a plain
                // integer, for example "10.5".
                if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
                    money = Integer.parseInt(inputMoneyEt.getText().toString());
                }else{
                    // With a blank field, the amount comes from whichever box is tagged "1"; for
                    // example, if the 200 box is selected, money becomes the integer parsed from
                    // twoHundredTv's tag.
                    if(oneHundredLayout.getTag().equals("1")){
                        money = Integer.parseInt((String) oneHundredTv.getTag());
                    }else if(twoHundredLayout.getTag().equals("1")){
                        money = Integer.parseInt((String) twoHundredTv.getTag());
                    }else if(threeHundredLayout.getTag().equals("1")){
                        money = Integer.parseInt((String) threeHundredTv.getTag());
                    }else if(fourHundredLayout.getTag().equals("1")){
                        money = Integer.parseInt((String) fourHundredTv.getTag());
                    }else if(fiveHundredLayout.getTag().equals("1")){
                        money = Integer.parseInt((String) fiveHundredTv.getTag());
                    }
                }

                // Only the flag is passed to doTask; the flag chosen here decides which branch of
                // taskDone handles the server's reply.
                if(payTag == 1){ // 支付宝

                    doTask(0);

                    // 判断微信版本是否支持微信支付
                }else{ // 微信支付
                    // WeChat Pay is attempted only when the installed WeChat app reports a
                    // supported API level at or above this threshold; otherwise the user is told
                    // the version is too old and nothing is requested.
                    boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
                    if (isPaySupported) {
                        doTask(1);
                    } else {
                        toast("当前微信版本过低,不能进行支付操作");
                    }
                }

                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The flag is a static field on AppCc, read here when the screen comes back after leaving
        // for WeChat; it is reset to 0 before closing so a later restart does not close the screen
        // again.
        if (AppCc.weChatPayFlag == 1) {
            AppCc.weChatPayFlag = 0;

            back("name", "Recharge");
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // Adds nothing to the base class's request handling; taskDone receives its result with the
        // same flag.
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result is treated as a network failure and shown with the base class's default
        // error text.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {

            if (flag == 0) { // 支付宝

                // For Alipay the payload is used as the complete order string handed to the SDK
                // unchanged.
                final String orderInfo = (String) result.payload;
                // payV2 returns only once the payment flow ends, so it runs on a new thread and
                // its result map is posted back to mHandler for the UI work.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(Recharge.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());

                        // The message carries the raw result map; handleMessage casts msg.obj back
                        // to Map<String, String>.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }else if (1 == flag) {
                // For WeChat the payload is parsed as JSON whose fields are copied one by one into
                // the PayReq.
                JSONObject object = AppUtil.toJsonObject((String) result.payload);
                // Any result_code other than "FAIL", including a missing one, is treated as
                // usable; a null object falls through to the generic server error toast.
                if(object!=null && !object.optString("result_code").equals("FAIL")) {
                    PayReq req = new PayReq();
                    req.appId = object.optString("appid");
                    req.partnerId = object.optString("mch_id");
                    req.prepayId = object.optString("prepay_id");
                    req.nonceStr = object.optString("nonce_str");
                    req.timeStamp = object.optString("timestamp");
                    // The package field is built from the prepay id, for example prepay_id "wx123"
                    // gives "prepay_id=wx123".
                    req.packageValue = String.format("prepay_id=%s", object.optString("prepay_id"));
                    req.sign = object.optString("sign");
                    api.sendReq(req);}
                else if(object != null && object.optString("result_code").equals("FAIL")){
                    toast("微信充值异常,请重新再试");
                }else
                {
                    toast("服务器请求错误");
                }
            }
        } else {
            toast(result.returnMsg);
        }
    }

    /**
     * 监听返回事件
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first runs back(...) and then still passes the event to the superclass, so
        // both run for the same key press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            back("name", "Recharge");
        }
        return super.onKeyDown(keyCode, event);
    }

    // 输入金额时监听事件
    private class TextChange implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String inputEt = s.toString();
            // An emptied field resets money to 0 and disables submit, even if a preset box was
            // selected before typing began.
            if (inputEt.length() <= 0) {
                money = 0;
                if (submitBtn.isEnabled()) {
                    submitBtn.setBackgroundResource(R.color.line_bg);
                    submitBtn.setEnabled(false);
                }
            } else {
                // Any non-empty text enables submit, including text that will fail to parse as an
                // integer.
                if (!submitBtn.isEnabled()) {
                    submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
                    submitBtn.setEnabled(true);
                }
            }
        }
    }

    /**
     * Shared by onCreate, the submit branch and taskDone; it is assigned only in onCreate.
     */
    private IWXAPI api;


    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on that thread's looper, which is what lets the dialog code touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // PayResult is built from the map the worker thread sent; only its status
                    // string decides the dialog text.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    AlertDialog.Builder builder = new AlertDialog.Builder(Recharge.this);
                    builder.setTitle("温馨提示");

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success, confirming the dialog closes this screen through back(...),
                        // the same call the back button uses.
                        builder.setMessage("支付成功");

                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                back("name", "Recharge");
                            }
                        });
                    } else {
                        builder.setMessage("支付失败");
                        // On failure, confirming only dismisses the dialog, leaving the user on
                        // this screen to try again.
                        builder.setPositiveButton("确定", null);
                    }
                    // Non-cancelable, so the dialog can only be closed with its button, which
                    // makes the success path always go through back(...).
                    builder.setCancelable(false);

                    // 显示对话框
                    builder.show();

                    break;
                default:
                    break;
            }
        };
    };


}
