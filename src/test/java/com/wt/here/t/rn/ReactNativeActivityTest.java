/*
 * Checks how each React Native page is started and how back presses reach it. Every page runs the
 * "sphere" module in a root view with an initialRoute prop, and its current context carries
 * CommModule. The pages checked are the order hall tab, the settlement tab, TaskWaybill in a plain
 * host activity, and ReactNativeActivity. For ReactNativeActivity, a back press is emitted to JS
 * as hardwareBackPress, and the activity then finishes.
 */
package com.wt.here.t.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.wt.here.AppTestCase;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.siji.OrderHallLT;
import com.wt.here.t.user.SettlementT;
import com.wt.here.t.user.TaskWaybill;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReactNativeActivityTest extends AppTestCase {

    /** The page runs "sphere" from its route in the view it hosts, on a context holding the app's CommModule. */
    private static ReactApplicationContext assertStarted(View host, ReactApplicationContext context, String route) {
        // The ReactRootView is taken as the first child of the view that hosts the page.
        ReactRootView root = (ReactRootView) ((ViewGroup) host).getChildAt(0);
        assertEquals("sphere", root.getJSModuleName());
        assertEquals(route, root.getAppProperties().getString("initialRoute"));
        // Returns the context so that callers can go on to check which activity it reports as
        // current.
        assertNotNull(context.getNativeModule(CommModule.class));
        return context;
    }

    /**
     * Returns the view of the first fragment of the given class, or null if the tab activity holds
     * none.
     */
    private static View tab(TabMainActivity tabs, Class<? extends Fragment> page) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        return null;
    }

    @Test
    public void pagesStartTheirRouteWithCommModuleAndHandBackPressesOn() throws Exception {
        loginNewDriver("13800000002", 1);
        TabMainActivity tabs = launch(TabMainActivity.class, null);
        assertStarted(tab(tabs, OrderHallLT.class), OrderHallLT.mReactInstanceManager.getCurrentReactContext(), "OrderHall");
        // The settlement tab's React Native page starts only once the pager has moved to it.
        TabMainActivity.replaceBottom(2, 0);
        waitFor("settlement page", () -> SettlementT.mReactInstanceManager != null);
        // The settlement page's context reports the tab activity as its current activity.
        assertSame(tabs, assertStarted(tab(tabs, SettlementT.class),
                SettlementT.mReactInstanceManager.getCurrentReactContext(), "SettlementCenter").getCurrentActivity());

        // A bare FragmentActivity built and set up by Robolectric serves as the host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskWaybill waybill = new TaskWaybill(); // nothing in the app hosts it
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, waybill).commitNow();
        assertStarted(waybill.getView(), TaskWaybill.mReactInstanceManager.getCurrentReactContext(), "TaskWaybill");
        TaskWaybill.mReactInstanceManager = null; // keeps tab 1's back key native in later tests

        ReactNativeActivity rn = launch(ReactNativeActivity.class, new Intent().putExtra("page", "MyDriver"));
        // ReactNativeActivity's context is the static CommModule.mContext, and its root view sits
        // inside android.R.id.content.
        ReactApplicationContext context = assertStarted(rn.findViewById(android.R.id.content), CommModule.mContext, "MyDriver");
        assertSame(rn, context.getCurrentActivity());
        // onKeyDown returns true and first emits the back event to JS.
        assertTrue(rn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Pair.create("hardwareBackPress", null),
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEmittedEvents().get(0));
        assertTrue("the JS side leaves the press to the page", rn.isFinishing());
    }
}
