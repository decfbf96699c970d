/*
 * The account settings screen shows the user's mobile and the app version, and holds two on/off
 * switches for message push and voice. It also links to password change, about, related pages,
 * logout and a version check. initShow compares the installed version name with App.gVersion,
 * using compareVersion, to decide between "V<version>" and an update hint. It then draws each
 * switch from its saved preference. The switches are pairs of images: tapping the visible one
 * shows the other and writes the new value with setSp. Network work goes through doTask tags 1, 2
 * and 3, and taskDone routes each result. Authorization failures send the user back to login.
 */
package com.wt.here.t.user;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.core.JPushHandler;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.util.CustomDialog;

/**
 * 设置页面
 */
public class SettingT extends BaseT {

    // 版本号
    @ViewInject(R.id.user_versions_txt)
    private TextView versionsTxt;

    // 消息
    @ViewInject(R.id.user_setting_msg_fLayout)
    private FrameLayout msgLayout;

    // 消息打开按钮
    @ViewInject(R.id.user_setting_msg_dakai_img)
    private ImageView msgDakaiImg;

    // 消息关闭按钮
    @ViewInject(R.id.user_setting_msg_guanbi_img)
    private ImageView msgGuanbiImg;

    // 语音布局
    @ViewInject(R.id.user_setting_yuyin_fLayout)
    private FrameLayout yuYingLayout;

    // 语音打开按钮
    @ViewInject(R.id.user_setting_yuyin_dakai_img)
    private ImageView yuyinDakaiImg;

    // 语音关闭按钮
    @ViewInject(R.id.user_setting_yuyin_guanbi_img)
    private ImageView yuyinGuanbiImg;


    /**
     * Loaded from preferences in initShow only. The click handlers write the preferences directly
     * and do not update these fields.
     */
    private boolean msgFlag = true;
    private boolean yuyingFlag = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_setting);
        initShow();
    }

    /**
     * 界面初始化
     */
    private void initShow() {
        addTextViewByIdAndStr(R.id.user_often_route_txt, App.getUserMobile());
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(
                    getPackageName(),
                    0
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pi.versionName;
        // The server version is used only when App.gVersion is set. Otherwise the installed name
        // is shown as is.
        if (App.gVersion != null) {
            // Dot-separated parts are compared in order, numerically where both are digits: a
            // server "Version" newer than the installed name, such as "2.10" against "2.9",
            // shows "版本可更新" instead of the version.
            if (compareVersion(App.gVersion.optString("Version"), versionName) > 0) {
                versionsTxt.setTextColor(0xFF1EB4B4);
                versionsTxt.setText("版本可更新");
            } else if (versionName != null) {
                versionsTxt.setText("V" + versionName);
            }
        } else {
            versionsTxt.setText("V" + versionName);
        }
        // Both switches show as off when no value has been saved yet.
        msgFlag = getSp("msgFlag", false);
        yuyingFlag = getSp("yuyingFlag", false);
        if (msgFlag) {
            showViewById(R.id.user_setting_msg_dakai_img);
            hideViewId(R.id.user_setting_msg_guanbi_img, true);
        } else {
            showViewById(R.id.user_setting_msg_guanbi_img);
            hideViewId(R.id.user_setting_msg_dakai_img, true);
        }

        if (yuyingFlag) {
            showViewById(R.id.user_setting_yuyin_dakai_img);
            hideViewId(R.id.user_setting_yuyin_guanbi_img, true);
        } else {
            showViewById(R.id.user_setting_yuyin_guanbi_img);
            hideViewId(R.id.user_setting_yuyin_dakai_img, true);
        }

    }

    /**
     * Returns a positive value when a is the newer version, a negative one when b is, and zero
     * when they are equal. Missing trailing parts count as "0", so "1.0" and "1" compare equal.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                // Leading zeros are stripped, but the lookahead keeps the last character, so "007"
                // becomes "7" and "000" becomes "0" rather than empty.
                x = x.replaceFirst("^0+(?=.)", "");
                y = y.replaceFirst("^0+(?=.)", "");
                // Once leading zeros are gone, a longer digit string is the larger number. This
                // avoids integer parsing and overflow on long parts. Equal lengths fall back to
                // string order: "12" against "9" gives 2-1 = 1, positive.
                c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            } else {
                // If either part has a non-digit, plain string order is used instead, so "1a"
                // against "1b" is negative.
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    @OnClick({R.id.back_img, R.id.user_setting_logout_btn, R.id.user_setting_update_pwd_layout,
            R.id.user_about_us_layout, R.id.user_setting_msg_dakai_img, R.id.user_setting_msg_guanbi_img,
            R.id.user_setting_yuyin_dakai_img, R.id.user_setting_yuyin_guanbi_img, R.id.user_versions_layout,
            R.id.user_related_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.user_setting_logout_btn:
                // Logout only runs after the user confirms. Cancel just closes the dialog.
                final CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("确定要注销当前帐号吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doTask(1);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.user_setting_update_pwd_layout:
                open(FindPwdT.class, 123, "setting", "setting");
                break;
            case R.id.user_about_us_layout:
                open(AboutUsT.class);
                break;
            case R.id.user_related_layout:
                open(UserRelated.class);
                break;
            // The visible image shows the current state. Tapping the "on" image swaps to the "off"
            // image and saves false, and the reverse case saves true.
            case R.id.user_setting_msg_dakai_img:
                showViewById(R.id.user_setting_msg_guanbi_img);
                hideViewId(R.id.user_setting_msg_dakai_img, true);
                //关掉消息推送
                setSp("msgFlag", false);
                break;
            case R.id.user_setting_msg_guanbi_img:
                showViewById(R.id.user_setting_msg_dakai_img);
                hideViewId(R.id.user_setting_msg_guanbi_img, true);
                //打开消息推送
                setSp("msgFlag", true);
                break;
            case R.id.user_setting_yuyin_dakai_img:
                showViewById(R.id.user_setting_yuyin_guanbi_img);
                hideViewId(R.id.user_setting_yuyin_dakai_img, true);
                //关掉语音
                setSp("yuyingFlag", false);
                break;
            case R.id.user_setting_yuyin_guanbi_img:
                showViewById(R.id.user_setting_yuyin_dakai_img);
                hideViewId(R.id.user_setting_yuyin_guanbi_img, true);
                //打开语音
                setSp("yuyingFlag", true);
                break;
            // pushHandler is installed as the static JPushHandler.handler when the check starts.
            // onDestroy clears it so that static field stops holding this screen's handler.
            case R.id.user_versions_layout:
                doTask(2);
                JPushHandler.handler = pushHandler;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JPushHandler.handler = null;
    }

    @Override
    public HttpResult doTask(int tag, Object... obj) throws Exception {
        // Tag 1 logs out, tag 2 checks the version and tag 3 cancels the account. Any other tag
        // goes to BaseT.
        if (1 == tag) {
            return HttpService.loginOut();
        } else if (2 == tag) {
            return HttpService.checkVersion();
        } else if (3 == tag) {
            return HttpService.cancellation();
        }
        return super.doTask(tag, obj);
    }

    @Override
    public void taskDone(int tag, HttpResult result) {
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (1 == tag) {
                // After server logout, local state is cleared, the login screen opens and every
                // other activity is closed.
                App.logout();
                open(LoginT.class, true);
                closeAllActivity();
            } else if (2 == tag) {
                // The check result payload goes to JPushHandler as type 26, the same what value
                // pushHandler reacts to.
                JPushHandler.handleMessage(26, (String) result.payload);
            } else if (3 == tag) {
                toast("已退出账号");
                App.logout();
                open(LoginT.class, true);
            }
        } else {
            // These two exact server messages mean the session is no longer accepted. Instead of
            // showing a toast, the user is logged out locally and sent to login.
            if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
                App.logout();
                open(LoginT.class, true);
            } else {
                toast(result.returnMsg);
            }
        }
        super.taskDone(tag, result);
    }

    // 版本检查结果
    private Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 26 is handled. The "content" string from the message data goes to
            // updateApp with true.
            if (msg.what == 26) {
                String content = msg.getData().getString("content");
                updateApp(content, true);
            }
        }
    };

    @Override
    public void closeAllActivity() {
        super.closeAllActivity();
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
