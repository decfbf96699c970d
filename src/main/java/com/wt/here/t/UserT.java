/*
 * Shows the logged-in user's profile centre: it draws cached user JSON from App, refreshes it from
 * the server and sends taps to other screens. Server work is keyed by numeric action ids. doTask
 * picks the HttpService call for an id, and taskDone handles the reply for the same id, often
 * starting another id, as in 404 then 400 or 401 then 303. The field datas holds the latest user
 * JSON and gates several clicks. While resumed, the fragment puts its push handler in
 * JPushHandler.handlerOther and clears it on pause.
 */
package com.wt.here.t;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.bumptech.glide.Glide;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.core.JPushHandler;
import com.wt.here.http.HttpResult;
import com.wt.here.t.rn.ReactNativeActivity;
import com.wt.here.t.siji.SiJiAuthNewT;
import com.wt.here.t.user.BasicsT;
import com.wt.here.t.user.IdeaFeedbackT;
import com.wt.here.t.user.LoginT;
import com.wt.here.t.user.MsgT;
import com.wt.here.t.user.RechargeHonestyMoney;
import com.wt.here.t.user.SettingT;
import com.wt.here.t.user.ShareT;
import com.wt.here.t.wallt.MyWalletT;
import com.wt.here.util.BaseLazyFragment;
import com.wt.here.util.CustomDialog;
import com.wt.here.util.MyGridView;
import com.wt.here.util.MyRatingBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 我的 中心
 */
public class UserT extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Star bar showing CommemtLevel; initDatas makes it an indicator, so the user cannot change
     * it.
     */
    private MyRatingBar startTv;
    private ImageView avatarImg;
    /**
     * honestyMoneyTv shows the bond state or paid amount; rechargeHonestyMoneyTv is the bond
     * button, whose text follows BondStatus.
     */
    private TextView rechargeHonestyMoneyTv, honestyMoneyTv;
    private MyGridView gridview;
    /**
     * Compared in onActivityResult to tell the overlay-permission return from ordinary screen
     * results.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;
    private final String TAG="我的页面";
    /**
     * Static, so it is shared by every instance; the 307 handler sets it true when any fetched
     * message is unread.
     */
    public static boolean msgFlag = false;

    /**
     * Latest user JSON, taken from App in initDatas; the avatar, profile and bond clicks only
     * toast while it is null.
     */
    private JSONObject datas;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center);
        sv = (ScrollView) findViewById(R.id.user_center_sv);
        avatarImg = (ImageView) findViewById(R.id.user_avatar_img);
        startTv = (MyRatingBar) findViewById(R.id.user_start_tv);
        rechargeHonestyMoneyTv = (TextView) findViewById(R.id.user_recharge_honesty_money_tv);
        honestyMoneyTv = (TextView) findViewById(R.id.user_honesty_money_tv);
        findViewById(R.id.user_avatar_img).setOnClickListener(this);
        findViewById(R.id.user_recharge_honesty_money_tv).setOnClickListener(this);
        findViewById(R.id.user_avatar_img).setOnClickListener(this);
        findViewById(R.id.user_mine).setOnClickListener(this);
        findViewById(R.id.user_wallet).setOnClickListener(this);
        findViewById(R.id.user_message).setOnClickListener(this);
        findViewById(R.id.user_my_driver).setOnClickListener(this);
        findViewById(R.id.user_my_car).setOnClickListener(this);
        findViewById(R.id.user_setting).setOnClickListener(this);
        findViewById(R.id.user_share).setOnClickListener(this);
        findViewById(R.id.user_feedback).setOnClickListener(this);
        // Resets the scroll position to the top when the view is built.
        sv.smoothScrollTo(0, 0);
        // Draws whatever user info App already holds, before the server refresh started in
        // onFragmentStartLazy returns.
        initDatas();

    }

    private int width;
    private ScrollView sv;

    @Override
    public HttpResult doTask(int actionId, Object... paras) throws Exception {
        // Ids 303 and 304 make the same request, as do 403 and 404; the id only selects what
        // taskDone does with the reply. Any other id goes to the base class.
        if (actionId == 303)
            return HttpService.getFullInfo();
        else if (actionId == 304)
            return HttpService.getFullInfo();
        else if (actionId == 306)
            return HttpService.getUserLineList();
        else if (actionId == 307) return HttpService.message(1, 0);
        else if (actionId == 400) return HttpService.boundOut();
        else if (actionId == 401) return HttpService.boundOutCancel();
        else if (actionId == 402) return HttpService.getBondAmount();
        else if (actionId == 403) return HttpService.detail();
        else if (actionId == 404) return HttpService.detail();
        else return super.doTask(actionId, paras);
    }

    /**
     * @Description: 异步任务执行完成后调用
     */
    @Override
    public void taskDone(int actionId, HttpResult result) {
        // Success path; a null result skips both branches and reaches only the super call.
        if (null != result && result.isSuccess()) {
            if (actionId == 303) {
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                // Stores the fresh profile in App first, because initDatas reloads datas from
                // App.getUserInfo rather than using obj.
                App.setUserInfo(obj.toString());
                datas = obj;
                initDatas();
            } else if (actionId == 304) {
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                App.setUserInfo(data.toString());
                // optInt gives 0 when the field is missing, so such a user is sent to SiJiAuthNewT
                // like status 0. Both pages open with request code 300, and onActivityResult
                // re-renders on return.
                int auditstatus = data.optInt("AuditStatus");

                // 0、2 去司机认证页面；1、3 去基础信息页面
                if (auditstatus == 0) {
                    open(SiJiAuthNewT.class, 300, "tag", data.toString());
                } else if (1 == auditstatus) {
                    open(BasicsT.class, 300, "tag", data.toString());
                } else if (2 == auditstatus) {
                    open(SiJiAuthNewT.class, 300, "tag", data.toString());
                } else if (3 == auditstatus) {
                    open(BasicsT.class, 300, "tag", data.toString());
                }else {//就意味着AuditStatus返回了未知字段
                    toast("后台出问题了请联系相关人员");
                }

            } else if (actionId == 306) {
                JSONArray arrRun = AppUtil.toJsonArray((String) result.payload);
                // Caches the line list globally in App.cityArr; nothing on this screen reads it.
                App.cityArr = arrRun;

            } else if (actionId == 307) {
                App.gMsg = AppUtil.toJsonArray(result.payload.toString());
                // Scans until the first unread message. For [read, unread, read] it stops at index
                // 1 with msgFlag true. With all messages read it ends false, and an empty array
                // leaves msgFlag unchanged.
                for (int i=0;i< App.gMsg.length(); i++) {
                    // optBoolean gives false when IsRead is missing, so such a message counts as
                    // unread.
                    Boolean msgBln = App.gMsg.optJSONObject(i).optBoolean("IsRead");
                    if(msgBln){
                        msgFlag = false;
                    }else {
                        msgFlag = true;
                        break;
                    }
                }
            } else  if (400 ==actionId) {
                // After a refund request or cancellation, action 303 refetches the profile so
                // BondStatus, the texts and the button redraw.
                doTask(303);
            } else  if (401 ==actionId) {
                doTask(303);
            } else  if (402 ==actionId) {
                // Hands the reply message to the recharge page under the key "UserT". Request code
                // 500 makes onActivityResult start action 303 when that page returns data.
                open(RechargeHonestyMoney.class, 500, "UserT", result.returnMsg);
            } else  if (403 ==actionId) {
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                // For example, Bond "200" is shown as 已付诚信保证金￥200.
                honestyMoneyTv.setText(String.format("已付诚信保证金￥%s", obj.optString("Bond")));
            } else  if (404 ==actionId) {
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                Double.valueOf(obj.optDouble("Bond"));
                // The stored BondStatus chooses the follow-up: 1 starts action 400, 2 starts
                // action 401, and any other value starts action 303.
                int bondStatus = datas.optInt("BondStatus");
                if (1 == bondStatus) {
                    doTask(400);
                } else  if (2 == bondStatus) {
                    doTask(401);
                }else{
                    doTask(303);
                }

            }
        } else if (null != result) {
            // These two auth-failure messages log the user out and open the login screen, whatever
            // the action id.
            if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
                App.logout();
                open(LoginT.class, true);
            }else if(400 ==actionId||401 ==actionId){
                toast(result.returnMsg);
                doTask(303);
            } else  if (307 == actionId) {
                // Failures of the message fetch are only logged, with no toast.
                ALog.e("Message/GetMsgInfos:"+result.returnMsg);
            } else {
                toast(result.returnMsg);
            }
        }
        // Runs for every result, including null, after the handling above.
        super.taskDone(actionId, result);

    }

    /**
     * @Description: 设置数据
     */
    private void initDatas() {
        // When App holds no user info, datas becomes null and no view is touched.
        JSONObject userJson = App.getUserInfo();
        datas = userJson;
        if (null == userJson) {

        } else {
            //头像地址
            if (StringUtils.isNotBlank(userJson.optString("Avatar"))&&!userJson.optString("Avatar").equals("/Contents/Images/none.png")) {
                // Loads the avatar only when the field is non-blank and not the default
                // placeholder path; otherwise the layout's own image stays.
                Glide.with(getApplicationContext()).load(userJson.optString("Avatar")).into(avatarImg);
            }
            // The driver entry is shown only for user type 1.
            if (App.getUserType() == 1 ) showViewById(R.id.user_my_driver);

            // Compared as a string here, whereas the 304 branch reads the same field with optInt.
            String auditStatus = (String)datas.opt("AuditStatus"); //实名是否认证成功
            // Only "0" shows the not-registered layout; any other value, including a missing one,
            // shows the profile block.
            if("0".equals(auditStatus)){
                showViewById(R.id.noReg_layout);
                hideViewId(R.id.user_essential_information_layout,true);

            }else{
                hideViewId(R.id.noReg_layout,true);
                showViewById(R.id.user_essential_information_layout);
                addTextViewByIdAndStr(R.id.user_name_text,datas.optString("Name") ); //姓名
                addTextViewByIdAndStr(R.id.user_phone_tv,App.getUserMobile() ); //手机号
                addTextViewByIdAndStr(R.id.user_star_tv, datas.optString("CommemtLevel")+ "星"); //综合服务评分
                startTv.setIsIndicator(true);
                startTv.setStarRating((float) datas.optDouble("CommemtLevel"));
                // BondStatus drives both the texts here and the button's action in onClick: 0
                // unpaid, 1 paid, 2 refund in progress. Other values leave both texts as they
                // were.
                int bondStatus = datas.optInt("BondStatus");
                if(0 == bondStatus){ //未交纳
                    honestyMoneyTv.setText("您尚未充值诚信保证金");
                    rechargeHonestyMoneyTv.setText("充值诚信保证金");

                }else  if(1 == bondStatus) { //已缴费
                   // Action 403 fetches the bond detail so the paid amount replaces the status
                   // text once it returns.
                   executeWeb(403,null);
                    rechargeHonestyMoneyTv.setText("退还诚信保证金");

                } else  if(2 == bondStatus) { //退款中
                    executeWeb(403,null);
                    rechargeHonestyMoneyTv.setText("取消退款");
                }


            }

            // Only status "1" shows the certification badge.
            if ("1".equals(auditStatus)) {
                showViewById(R.id.user_rezheng_img);
            } else {
                hideViewId(R.id.user_rezheng_img, true);
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_setting: {//设置
                open(SettingT.class);
            }
            break;
            case R.id.user_feedback: {//意见反馈
                open(IdeaFeedbackT.class);
            }
            break;
            case R.id.user_share: {
                open(ShareT.class);
            }
            break;
            // The avatar and the "mine" entry both start action 304, whose reply picks the auth
            // page or the basics page.
            case R.id.user_avatar_img: {
                if (null == datas) {
                    toast("网速不好请稍等");
                } else {
                    doTask(304);
                }
            }
            break;

            case R.id.user_mine: {
                if (null == datas) {
                    toast("网速不好请稍等");
                } else {
                    doTask(304);
                }
            }
            break;
            case R.id.user_wallet: {//钱包
                // Request code 501 makes onActivityResult redraw from App's cached user info.
                open(MyWalletT.class, 501);
            }
            break;

            case R.id.user_message: {
                open(MsgT.class, 400);
            }
            break;

            case R.id.user_my_driver: {
                // Sets the static AppCc.page and freeOrderId before the React Native screen opens.
                // Request code 10 resets freeOrderId to null on return, but only when a result
                // Intent arrives.
                AppCc.page ="MyDriver";
                AppCc.freeOrderId = "0";
                open(ReactNativeActivity.class,  10,"page", "MyDriver");
            }
            break;
            case R.id.user_my_car: {
                AppCc.page ="MyVehicles";
                AppCc.freeOrderId = "0";
                open(ReactNativeActivity.class,  10,"page", "MyVehicles");
            }
            break;
            case R.id.user_recharge_honesty_money_tv: {
                if (null == datas) {
                    toast("网速不好请稍等");
                    // This break leaves the whole switch, so no bond action runs without user
                    // data.
                    break;
                }
                int bondStatus = datas.optInt("BondStatus");
                if(0 == bondStatus){
                    // Unpaid: action 402 fetches the bond amount, and its reply opens the recharge
                    // page.
                    doTask(402);
                } else  if(1 == bondStatus) { //已缴费
                    final CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                    builder.setMessage("提交退还诚信保证金后，1-3个工作日即可到账，一口价货源将不可抢,是否确认?");
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Action 404 reads the bond detail, and taskDone then starts action
                            // 400 because BondStatus is 1.
                            doTask(404);
                        }
                    });
                    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else  if(2 == bondStatus) { //退款中
                    final CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                    builder.setMessage("退款正在处理中，取消退款即可抢一口价货源,是否确认?");
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Same action 404; taskDone starts action 401 because BondStatus is 2.
                            doTask(404);
                        }
                    });
                    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // On Android 6.0 to 7.1 the Refuel page opens only once the overlay permission is
            // granted. On 8.0 and above it opens directly, and below 6.0 nothing happens.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    toast("请允许悬浮窗权限");
                } else {
                    jumpPaiCarPages();
                }
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jumpPaiCarPages();
            }
        } else {
            // Results without an Intent are ignored, so returning from the recharge or wallet page
            // without data does not refresh.
            if (null == data) return;
            switch (requestCode) {
                case 500:
                    doTask(303);
                    break;
                case 501:
                    initDatas();
                    break;
                case 300:
                    initDatas();
                    break;
                case 10:
                    AppCc.freeOrderId = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles no message types; it is only placed in JPushHandler.handlerOther while the fragment
     * is resumed.
     */
    private Handler pushHandlerUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    private void jumpPaiCarPages(){
            // Sets AppCc.page to match the "page" extra before launching the React Native screen.
            AppCc.page = "Refuel";
            open(ReactNativeActivity.class, "page", "Refuel");
    }


    @Override
    public void onResumeLazy() {
        JPushHandler.handlerOther = pushHandlerUser;
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // Each lazy start refetches the full profile; the 303 reply stores it in App and redraws.
        executeWeb(303, null);

    }


    @Override
    public void onPauseLazy() {
        // Clears the shared slot so pushes are not sent to a paused fragment.
        JPushHandler.handlerOther = null;
    }



}
