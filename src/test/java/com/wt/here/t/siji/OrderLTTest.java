/*
 * Tests OrderLT, the order list, in its hall mode (extra 0) and its recommended mode (extra 1) for
 * carriers from OrdersTestCase. The hall test loads five orders and finds no more on load-more. It
 * quotes one row, grabs another, and then narrows the list by start and end city and by the
 * carrier's own lines. The location tests feed fixes to the app's location listener. A usable fix
 * sets the start city id, which the hall, the city picker and the recommended list then use. A fix
 * with an error code leaves the stored location object in place.
 */
package com.wt.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.mode.AreaTest;

import org.json.JSONObject;
import org.junit.Test;

public class OrderLTTest extends OrdersTestCase {

    /** The list row of an order, built as the list shows it. */
    private static View row(ListView list, String orderId) {
        // Scans the adapter's JSON items by OrderID and builds a fresh view for the match; it
        // throws instead of returning null when the id is absent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (orderId.equals(((JSONObject) list.getAdapter().getItem(i)).optString("OrderID"))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + orderId);
    }

    /** Taps the start or end label, picks in the picker it opens and hands the pick back. */
    private static void filter(OrderLT hall, int label, Class<? extends Activity> picker, String province, String city) {
        // The tap starts the picker, and opened() retrieves the Intent it used.
        hall.findViewById(label).performClick();
        Intent opened = opened(hall);
        Activity a = launch(picker, opened);
        choose(a, province, city);
        // The picker's result is handed to the list by hand through receiveResult, as if the list
        // had received it from the picker.
        shadowOf(hall).receiveResult(opened, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    @Test
    public void hallIsFilteredQuotedAndGrabbed() throws Exception {
        carrier("13700000041", true, true, true);
        OrderLT hall = launch(OrderLT.class, new Intent().putExtra("OrderHallLT", 0));
        ListView list = hall.findViewById(R.id.order_list_listview);
        waitFor("hall", () -> list.getAdapter().getCount() == 5);
        ((TwinklingRefreshLayout) hall.findViewById(R.id.order_list_refreshlayout)).startLoadMore();
        waitForToast("没有更多的数据了");

        row(list, BIDDING).findViewById(R.id.cargo_baojia_rectangle_btn).performClick();
        enterPrice("88");
        waitForToast("报价成功");
        // The row is rebuilt on every poll, so the label reflects the reloaded item rather than a
        // stale view.
        waitFor("quoted row", () -> "待成交".equals(text(row(list, BIDDING), R.id.cargo_fee_txt)));
        row(list, "2105010005").findViewById(R.id.cargo_baojia_round_btn).performClick();
        waitForToast("抢单成功");
        waitFor("grabbed row", () -> "已抢到".equals(text(row(list, "2105010005"), R.id.cargo_fee_txt)));

        filter(hall, R.id.cargo_start_layout, StartRunCity.class, "山西", "大同");
        waitFor("from 大同", () -> list.getAdapter().getCount() == 1 && row(list, FIXED) != null);
        assertEquals("大同", text(hall, R.id.cargo_start_txt));
        // Choosing the whole province as the end leaves no order between the two places.
        filter(hall, R.id.cargo_end_layout, EndRunCity.class, "湖北", "全省");
        waitFor("大同 → 湖北", () -> list.getAdapter().getCount() == 0);

        // Adding a line with only a province code is enough for the my-lines filter to match an
        // order.
        HttpService.addUserLine("420000", "", "", "");
        click(hall, R.id.cargo_my_xianlu_layout);
        waitFor("often-run", () -> list.getAdapter().getCount() == 1 && row(list, BIDDING) != null);
        // The my-lines filter resets the start label to its default text.
        assertEquals("出发地", text(hall, R.id.cargo_start_txt));
    }

    @Test
    public void locatedCityIsLookedUpInTheAreaTree() throws Exception {
        carrier("13700000042", false, false, false);
        // Only the province and the city are overridden; the listener looks the city up in the
        // area tree to set App.startCityId.
        new App.GaodeAMapLocationListener1().onLocationChanged(new AMapLocation("gps") {
            public String getProvince() { return "山西省"; }
            public String getCity() { return "大同市"; }
        });
        waitFor("大同", () -> "140200".equals(App.startCityId));

        OrderLT hall = launch(OrderLT.class, new Intent().putExtra("OrderHallLT", 0));
        ListView list = hall.findViewById(R.id.order_list_listview);
        waitFor("from here", () -> "大同".equals(text(hall, R.id.cargo_start_txt)) && list.getAdapter().getCount() == 1);
        App.setOftenCity(""); // as right after registering
        StartRunCity picker = launch(StartRunCity.class, null);
        waitFor("推荐", () -> picker.findViewById(R.id.rightListView) != null);
        // Item 1 of the picker's right-hand list is the located city, with its name and area id.
        AreaTest here = (AreaTest) ((ListView) picker.findViewById(R.id.rightListView)).getAdapter().getItem(1);
        assertEquals("大同 140200", here.getName() + " " + here.getId());

        OrderLT recommended = launch(OrderLT.class, new Intent().putExtra("OrderHallLT", 1));
        ListView rec = recommended.findViewById(R.id.order_list_listview);
        waitFor("recommended", () -> rec.getAdapter().getCount() == 5);
        // After a line with province and city codes is added, a refresh narrows the recommended
        // list to the one matching order.
        HttpService.addUserLine("140000", "140200", "", "");
        ((TwinklingRefreshLayout) recommended.findViewById(R.id.order_list_refreshlayout)).startRefresh();
        waitFor("on my line", () -> rec.getAdapter().getCount() == 1);
        row(rec, FIXED).findViewById(R.id.recommend_cargo_layout).performClick();
        // Tapping a recommended row opens FreeOrderDT with the order as JSON under "OrderLT".
        assertEquals(FIXED, new JSONObject(waitForStart(FreeOrderDT.class).getStringExtra("OrderLT")).optString("OrderID"));
    }

    @Test
    public void failedLocationFixKeepsTheLastPosition() {
        // The stored object is kept so that identity, not just its fields, can be compared after
        // the failed fix.
        AMapLocation fix = App.getGdLocation();
        new App.GaodeAMapLocationListener1().onLocationChanged(new AMapLocation("gps") {
            public int getErrorCode() { return 12; } // no location permission
        });
        // The failed fix does not replace the app's location object.
        assertSame(fix, App.getGdLocation());
    }
}
