/*
 * Hosts the main screen as four fragment pages, OrderHallLT, TaskLT, SettlementT and UserT, in a
 * non-swipeable SViewPager driven by a bottom FixedIndicatorView. The current instance, the
 * adapter and the IndicatorViewPager are kept in static fields so that replaceBottom can switch
 * tabs from outside. While resumed, the activity registers two handlers with JPushHandler. Message
 * 30 shows or hides the bottom bar, and message 31 stores the phone number dialed when the
 * call-permission result (code 13) arrives. Back presses go to the current tab's React instance
 * manager, and activity results are fanned out to every fragment.
 */
package com.wt.here.t;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.util.AppUtil;
import com.android.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.wt.here.R;
import com.wt.here.core.JPushHandler;
import com.wt.here.t.siji.OrderHallLT;
import com.wt.here.t.siji.TaskLT;
import com.wt.here.t.user.SettlementT;
import com.wt.here.t.user.TaskWaybill;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TabMainActivity extends BaseT {
    /**
     * Set to the live activity in onCreate; replaceBottom uses it as the toast context.
     */
    private static TabMainActivity mInstance = null;
    private static final String TAG = "TabMainActivity";
    /**
     * Passed to TaskLT.topAndCurFragmentRefresh each time tab 1 is selected again.
     */
    private static boolean isRn = false;
    // 是否退出
    private static boolean isExit = false;

    @ViewInject(R.id.tab_main_indicator)
    private FixedIndicatorView indicator;
    @ViewInject(R.id.tab_main_viewPager)
    private SViewPager viewPager;
    @ViewInject(R.id.tab_main_bottom_layout)
    private LinearLayout bottomLyout;

    private static MyAdapter myAdapter;
    private int curItem = 0;
    /**
     * Static so that replaceBottom can reach it without an instance, which requires onCreate to
     * have run first.
     */
    private static IndicatorViewPager indicatorViewPager;
    /**
     * Clears isExit when the 2000 ms message posted by curExit arrives, which closes the
     * double-press window.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private String phone;

    public static  TabMainActivity getInstance(){
        if(mInstance == null){
            mInstance = new TabMainActivity();
        }
        return mInstance;
    }
    /**
     * Jumps to the tab without animation; a priceType of 0 shows the bidding toast and any other
     * value shows the grab-order toast.
     */
    public static void replaceBottom(int position, int priceType){
        indicatorViewPager.setCurrentItem(position, false);
        if(priceType == 0){
            ToastUtil.centerToast(getInstance(),"竞价成功，请等待货主成交");
        }else {
            ToastUtil.centerToast(getInstance(),"抢单成功");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_main_activity);
        mInstance = TabMainActivity.this;
        // 底部标签
        indicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColorId(this, R.color.bg_common_green,R.color.edit_input_bg));
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // This order sets tab positions 0 to 3, which must match tabNames and tabIcons in
        // MyAdapter and the curItem checks in onKeyDown.
        Class[] fragments = new Class[]{OrderHallLT.class,TaskLT.class,SettlementT.class, UserT.class};
        myAdapter = new MyAdapter(getSupportFragmentManager(), fragments);
        indicatorViewPager.setAdapter(myAdapter);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                curItem = currentItem;
                // The first time tab 1 becomes current, only isFirstBottomTab is cleared. Each
                // later switch casts the current fragment to TaskLT, since position 1 holds
                // TaskLT, and refreshes it.
                if(currentItem == 1) {
                    if(isFirstBottomTab){
                        isFirstBottomTab = false;
                    } else{
                        TaskLT taskLT = (TaskLT) myAdapter.getCurrentFragment();
                        if (taskLT != null) taskLT.topAndCurFragmentRefresh(isRn);
                    }
                }
            }
        });
        // With swiping off, pages change only through the indicator or setCurrentItem. An
        // offscreen limit of 4 with four pages keeps every page alive.
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(4);//设置预加载页面数量
        //打开推送目标页面
        String notifyData = getIntentString("notifyData");
        // The payload comes from SplashT's push path and is parsed to JSON before
        // openPushTargetAitivity handles it.
        if(StringUtils.isNotBlank(notifyData)){
            JSONObject notifyDataJson = AppUtil.toJsonObject(notifyData);
            openPushTargetAitivity(false, notifyDataJson);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 13){
            // Request code 13 is the call-phone request. The number dialed is the one last
            // delivered by message 31.
            if(grantResults.length == 0) return;
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意
                if (phone != null) tel(phone, "", "拨打");
            }else {
                boolean dontAsk = !ActivityCompat.shouldShowRequestPermissionRationale(TabMainActivity.this, android.Manifest.permission.CALL_PHONE);
                if (!dontAsk) {
                    PermissionsDialog("为保证您正常使用拨打电话，需要获取您的电话使用权限，请允许。", "确定", 0);//第一次拒绝
                }else{
                    PermissionsDialog("未取得您的电话使用权限，电话将不能拨打，请前往应用权限设置打开权限。", "去打开", 1);//不再询问
                }
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume; onDestroy clears them only while they are still this
        // instance's handlers, so a newer registration is not wiped.
        JPushHandler.handlerTab = tabHandler;
        JPushHandler.handlerCallPhoneRefresh = pushCallPhoneRefreshHandler;
    }

    public Handler tabHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 30){
                // The bundle's boolean "content" selects visible for true and gone for false; the
                // null check covers a bottom layout that was not injected.
                boolean fg = msg.getData().getBoolean("content");
                if(bottomLyout != null){
                    if(fg) {bottomLyout.setVisibility(View.VISIBLE);
                    }else {bottomLyout.setVisibility(View.GONE);}
                }
            }
        }
    };

    private Handler pushCallPhoneRefreshHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 31) {
                phone = msg.getData().getString("content");
            }
        }
    };

    /**
     * Lets the tab-change listener skip the refresh on the first selection of tab 1.
     */
    private boolean isFirstBottomTab = true;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (JPushHandler.handlerTab == tabHandler) JPushHandler.handlerTab = null;
        if (JPushHandler.handlerCallPhoneRefresh == pushCallPhoneRefreshHandler) JPushHandler.handlerCallPhoneRefresh = null;
        // Nulled only after both have been unregistered from JPushHandler above.
        pushCallPhoneRefreshHandler = null;
        tabHandler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Tabs 0 to 2 hand back to their static React instance managers when those exist;
                // tab 1 uses TaskWaybill's manager. Otherwise the task moves to the background
                // instead of finishing. The back event is consumed in every case.
                if (curItem == 0 && OrderHallLT.mReactInstanceManager != null) {
                    OrderHallLT.mReactInstanceManager.onBackPressed();
                }else if(curItem == 1 && TaskWaybill.mReactInstanceManager != null) {
                    TaskWaybill.mReactInstanceManager.onBackPressed();
                }else if(curItem == 2 && SettlementT.mReactInstanceManager != null) {
                    SettlementT.mReactInstanceManager.onBackPressed();
                }else {
                    this.moveTaskToBack(true);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A second press within 2000 ms of the first calls exit(). The first press sets isExit and
     * schedules the reset in mHandler.
     */
    private void curExit(){
        if (!isExit) {
            isExit = true;
            ToastUtil.defaultToast(getApplicationContext(), "再按一次后退键退出程序");
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Log.e(TAG, "exit application");
            exit();
        }
    }

    /**
     * Builds one tab view and one fragment per entry in fragmentsClass, both looked up by
     * position.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private Class[] fragmentsClass;
        private String[] tabNames = {"货源大厅", "运单", "结算中心", "我的"};
        private int[] tabIcons = {R.drawable.menu_goodslist_selector,
                R.drawable.menu_mylist_selector,
                R.drawable.menu_quote_selector,
                R.drawable.menu_mine_selector};
        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager, Class[] fragments) {
            super(fragmentManager);
            this.inflater = LayoutInflater.from(TabMainActivity.this);
            fragmentsClass = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsClass.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses convertView when the indicator supplies one, and inflates a new item only
            // when it is null.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) inflater.inflate(R.layout.tab_main_activity_item, container, false);
            }
            textView.setText(tabNames[position]);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            try {
                // newInstance needs a public no-argument constructor; any failure is printed and a
                // blank Fragment is returned instead of crashing.
                Fragment fragment = (Fragment) fragmentsClass[position].newInstance();
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new Fragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Each attached fragment gets the result; a null or empty list returns early.
        if (fragments == null || fragments.size() <= 0) return;//防止首次进入fragment为null的时候导致空指针
        for (Fragment f : fragments) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
