/*
 * Tests adding and removing often-run cities and routes on OftenRunNewT. Robolectric only records
 * started activities, so the test builds each picker from the captured intent and chooses a
 * province and city. It hands the picker's result back to the screen that opened it, then destroys
 * the picker. A route chains two pickers: after the origin, the city picker asks for a destination
 * in a dialog and starts OftenRunRoute. That result goes to the city picker before the city
 * picker's result goes to the main screen. carrier, opened, choose, text, answer, dialogMessage
 * and waitForToast are inherited.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.siji.OftenRunCity;
import com.wt.here.t.siji.OftenRunRoute;
import com.wt.here.t.siji.OrdersTestCase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OftenRunNewTTest extends OrdersTestCase {

    private static View slot(OftenRunNewT t, int list, int position) {
        ListView lv = t.findViewById(list);
        // Builds the slot's row view from the adapter for the given position, so its children can
        // be clicked and read.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The picker a screen started, set up; destroyed by the test (the pickers' left lists are shared instances). */
    private static <T extends Activity> ActivityController<T> picker(Class<T> cls, Intent opened) {
        // setup moves the picker through create, start and resume, so it is on screen and ready
        // for choose.
        return Robolectric.buildActivity(cls, opened).setup();
    }

    private static void handBack(Activity to, Intent opened, Activity picker) {
        // Delivers the picker's result code and intent to the opening activity's onActivityResult,
        // as the platform would once the picker finishes.
        shadowOf(to).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void oftenRunCitiesAndRoutesAreAddedAndDeleted() throws Exception {
        carrier("13700000051", false, false, false);
        OftenRunNewT t = launch(OftenRunNewT.class, null);

        slot(t, R.id.user_often_run_city_listview, 0).findViewById(R.id.user_often_run_city_tv).performClick();
        Intent opened = opened(t);
        ActivityController<OftenRunCity> city = picker(OftenRunCity.class, opened);
        choose(city.get(), "湖北", "武汉");
        handBack(t, opened, city.get());
        city.pause().stop().destroy();
        waitForToast("常跑城市添加成功");
        waitFor("city slot", () -> "武汉".equals(text(slot(t, R.id.user_often_run_city_listview, 0), R.id.user_often_run_city_tv)));

        slot(t, R.id.user_often_run_city_listview, 1).findViewById(R.id.user_often_run_city_tv).performClick();
        // Same city in the second slot: the picker shows the duplicate toast and leaves
        // RESULT_CANCELED, so no result is handed back.
        city = picker(OftenRunCity.class, opened(t));
        choose(city.get(), "湖北", "武汉");
        waitForToast("已有相同的城市了,请重新选择");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(city.get()).getResultCode());
        city.pause().stop().destroy();

        slot(t, R.id.user_often_run_route_listview, 0).findViewById(R.id.user_often_run_city_tv).performClick();
        opened = opened(t);
        city = picker(OftenRunCity.class, opened);
        choose(city.get(), "山西", "太原");
        // Picking an origin in the route slot does not return at once; the picker first asks, in a
        // dialog, for a destination.
        waitFor("next: destination", () -> "请继续添加目的城市".equals(dialogMessage()));
        answer(R.id.custom_dialog_positive_btn);
        Intent routeOpened = opened(city.get());
        ActivityController<OftenRunRoute> route = picker(OftenRunRoute.class, routeOpened);
        choose(route.get(), "湖北", "武汉");
        // Results are handed back innermost first: the city picker needs the destination before it
        // can return the whole route to the main screen.
        handBack(city.get(), routeOpened, route.get());
        handBack(t, opened, city.get());
        route.pause().stop().destroy();
        city.pause().stop().destroy();
        waitForToast("常跑线路添加成功");
        // The route slot shows origin and destination joined by a hyphen.
        waitFor("route slot", () -> "太原-武汉".equals(text(slot(t, R.id.user_often_run_route_listview, 0), R.id.user_often_run_city_tv)));

        slot(t, R.id.user_often_run_city_listview, 0).findViewById(R.id.user_often_run_city_clear_tv).performClick();
        answer(R.id.custom_dialog_positive_btn);
        waitForToast("常跑城市删除成功");
        // After the city is deleted, only the route remains in the server's line list, and its
        // destination city id is checked.
        JSONArray lines = new JSONArray((String) HttpService.getUserLineList().payload);
        assertEquals(1, lines.length());
        assertEquals("420100", lines.getJSONObject(0).optString("ECityId"));
    }
}
