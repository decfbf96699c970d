/*
 * Drives the main tab screen for a logged-in driver through its tab bar, its pager and its
 * handling of the back key. The indicator has four children, and the pager does not take touches.
 * Back on a tab without a React Native page moves the task to the background and leaves the
 * activity alive. On the settlement tab, back is first emitted to the JS side as a
 * hardwareBackPress event and then the activity finishes. The static replaceBottom switches tabs
 * from outside the activity and shows a toast that its second argument selects.
 */
package com.wt.here.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.viewpager.SViewPager;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.t.rn.CommModule;
import com.wt.here.t.user.SettlementT;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TabMainActivityTest extends AppTestCase {

    @Test
    public void fourTabsSwitchByTapBackGoesToTheTabPageWaybillJumpToasts() throws Exception {
        loginNewDriver("13800000001", 1);
        TabMainActivity tab = launch(TabMainActivity.class, null);
        FixedIndicatorView indicator = tab.findViewById(R.id.tab_main_indicator);
        SViewPager pager = tab.findViewById(R.id.tab_main_viewPager);
        assertEquals(4, indicator.getChildCount());
        assertEquals("货源大厅", ((TextView) indicator.getChildAt(0)).getText().toString());
        assertEquals("我的", ((TextView) indicator.getChildAt(3)).getText().toString());
        // A false return for an ACTION_DOWN shows that the pager consumes no touches, so pages
        // change only through the indicator or through code.
        assertFalse("no swiping", pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        indicator.getChildAt(3).performClick();
        waitFor("mine tab", () -> pager.getCurrentItem() == 3);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // moveTaskToBack is checked through the Robolectric shadow, and the isFinishing check that
        // follows proves the activity was not closed.
        assertTrue("no React Native page on tab 3: task to back", shadowOf(tab).isTaskMovedToBack());
        assertFalse(tab.isFinishing());

        // The first argument is the page index and the second picks the toast, so 0 and 1 on the
        // same page give the two different messages asserted below.
        TabMainActivity.replaceBottom(1, 0);
        waitFor("waybill tab", () -> pager.getCurrentItem() == 1);
        assertEquals("竞价成功，请等待货主成交", ShadowToast.getTextOfLatestToast());
        TabMainActivity.replaceBottom(1, 1);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());

        indicator.getChildAt(2).performClick();
        // The wait also covers the settlement page's ReactInstanceManager being set, so the next
        // back press has a React Native page to reach.
        waitFor("settlement page", () -> pager.getCurrentItem() == 2 && SettlementT.mReactInstanceManager != null);
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The event is at index 0 because it is the first one emitted on this context, and it
        // carries no payload.
        assertEquals(Pair.create("hardwareBackPress", null), CommModule.mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEmittedEvents().get(0));
        assertTrue("the page leaves the press to the activity", tab.isFinishing());
    }
}
