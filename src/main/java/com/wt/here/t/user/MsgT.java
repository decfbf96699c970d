/*
 * Shows messages in two tabs, deal messages and system messages, in a ViewPager with a scrolling
 * colour indicator. The selected tab is kept in tabIndex. The "mark all read" button asks for
 * confirmation and then sends setallisread with that index through flag 3. On success the button
 * is greyed and made unclickable, and only the refresh listener for the current tab is called.
 * Listeners are set through the two public setters and may be null. The back image and the back
 * key both leave through back("name", "MsgT").
 */
package com.wt.here.t.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.t.adapter.MsgPagerAdapter;
import com.wt.here.t.fragment.MsgDealFragment;
import com.wt.here.t.fragment.MsgSystemFragment;
import com.wt.here.util.CustomDialog;

/**
 * 消息列表
 *
 */
public class MsgT extends BaseT {

    private final String TAG = "消息页面";
    @ViewInject(R.id.msg_viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.msg_indicator)
    private ScrollIndicatorView scrollIndicatorView;
    @ViewInject(R.id.msg_yidu)
    private TextView yiduMsg;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Null until setMsgNotificationRefreshListener is called, and taskDone skips it while null.
     */
    private MsgNotificationRefreshListener refreshlistener;//刷新系统消息列表
    private MsgDealRefreshListener dealListener;//刷新交易消息列表
    //tab索引
    private int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);

        // 颜色填充效果
        scrollIndicatorView.setScrollBar(new ColorBar(this, ContextCompat.getColor(this, R.color.bg_common_green), dipToPix(this, 2)));
        // The indicator text colour moves between the green and the input background colour as
        // pages change.
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, R.color.bg_common_green, R.color.edit_input_bg));

        // With only two tabs, a limit of 1 keeps both fragments alive, so switching tabs does not
        // recreate either.
        viewPager.setOffscreenPageLimit(1);// 加载最近的两个页面

        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);

        // Parallel to fragmentsName: index 0 is deals and index 1 is system, the same values that
        // tabIndex takes and that are sent to the server.
        Class[] fragments = new Class[]{MsgDealFragment.class, MsgSystemFragment.class};

        String[] fragmentsName = new String[]{
                "交易",
                "系统"};
        MsgPagerAdapter msgPagerAdapter = new MsgPagerAdapter(getSupportFragmentManager(), fragments, fragmentsName);
        // 设置适配器
        indicatorViewPager.setAdapter(msgPagerAdapter);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // Keeps tabIndex equal to the visible page, so "mark all read" applies to the tab
                // the user is looking at.
                tabIndex = currentItem;
            }
        });
        boolean systemBl = getIntentBoolean("system");
        if (systemBl) {//是否直接进入系统消息
            // Jumps without a scroll animation.
            indicatorViewPager.setCurrentItem(1, false);
        }
    }

    //消息通知消息监听器
    public void setMsgNotificationRefreshListener(MsgNotificationRefreshListener refreshListeners) {
        this.refreshlistener = refreshListeners;
    }

    //交易消息
    public void setMsgDealRefreshListener(MsgDealRefreshListener dealRefresh) {
        this.dealListener = dealRefresh;
    }

    @OnClick({R.id.back_img, R.id.msg_yidu})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img://返回
                MsgT.this.back("name", "MsgT");
                break;
            case R.id.msg_yidu://已读所有消息
                // Once a success has made the button unclickable, no dialog or request follows for
                // the rest of this activity's life.
                if (yiduMsg.isClickable()) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("你确定要设置全部已读吗?");
                    builder.setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The request is only sent after the user confirms, and
                                    // cancelling just closes the dialog.
                                    doTask(3);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();

                }
                break;
        }
    }

    /**
     * Callback to reload the system tab after everything is marked read.
     */
    public interface MsgNotificationRefreshListener {
        void refreshSystem();
    }

    /**
     * Callback to reload the deal tab after everything is marked read.
     */
    public interface MsgDealRefreshListener {
        void refreshDeal();
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (3 == flag) {
            // tabIndex is sent as is: 0 for deals, 1 for system.
            return HttpService.setallisread(tabIndex);
        }
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult r) {
        // Runs before the null check, so BaseT sees every result, even a null one.
        super.taskDone(flag, r);

        if (r == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (r.isSuccess()) {
            if (3 == flag) {
                yiduMsg.setClickable(false);//所有消息已读，暂设置已读不可点击
                // Opaque grey, showing that the button is now inactive.
                yiduMsg.setTextColor(0xff999999);
                // Else-if chain: with tabIndex 0 and no deal listener set, the second test fails
                // on tabIndex and nothing is refreshed. The same happens for tab 1 with no system
                // listener.
                if (dealListener != null && tabIndex == 0) {
                    dealListener.refreshDeal();
                } else if (refreshlistener != null && tabIndex == 1) {
                    refreshlistener.refreshSystem();
                }
            }
        } else {
            toast(r.returnMsg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same exit path as the back image, and the key is consumed.
            this.back("name", "MsgT");
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
