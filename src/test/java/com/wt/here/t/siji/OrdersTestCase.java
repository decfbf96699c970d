package com.wt.here.t.siji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.AppCc;
import com.android.widgets.DialogBaoJiaoInput;
import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpRequest;
import com.wt.here.mode.City;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** Order jobs start from a carrier; back office, shippers and Alipay act as they would (review, shipper, HTTP). */
public abstract class OrdersTestCase extends AppTestCase {

    static final String FIXED = "2105010001";    // 一口价, 大同 → 唐山, 2 trucks, needs loading photos
    static final String BIDDING = "2105010002";  // 竞价, 太原 → 武汉

    /** No located or picked city is carried between tests. */
    @Before
    @After
    public void noCityYet() {
        AppCc.startCity = new City();
        AppCc.endCity = new City();
        AppCc.searchList.clear();
        AppCc.sProPos = AppCc.sProPosition = AppCc.sCityPosition = 0;
        App.aLocation = null;
        App.startCityId = App.startCityText = "";
    }

    /** A logged-in driver with approved identity, approved truck, paid bond as asked; the app keeps the login's profile. */
    protected void carrier(String mobile, boolean audited, boolean truck, boolean bond) throws Exception {
        loginNewDriver(mobile, 0);
        App.setOftenCity(HttpService.getUserLineList().payload.toString()); // as LoginT does after its login
        if (audited) {
            HttpService.updateAuditInfo("", "王建军", "110101199003071234", "idcard/front.jpg", "", "", 0,
                    "", "", "", "", "", "", "");
            server.review("driver", mobile, true, "");
        }
        if (truck) {
            JSONObject t = new JSONObject((String) HttpService.addTruck(truck(mobile), "4", "国五", "13", "32",
                    "", "", "", "", "3", "", "", "").payload);
            server.review("truck", t.optString("ID"), true, "");
        }
        if (bond) {
            String order = URLDecoder.decode((String) HttpService.aliBondTradeCreate("500").payload, "UTF-8");
            Map<String, Object> notice = new HashMap<>();
            notice.put("out_trade_no", order.replaceFirst("(?s).*\"out_trade_no\":\"([^\"]+)\".*", "$1"));
            notice.put("trade_status", "TRADE_SUCCESS");
            HttpRequest.request("Pay/AliNotify", true, notice, false, false);
        }
    }

    static String truck(String mobile) {
        return "晋B" + mobile.substring(6);
    }

    /** The fixed-price order grabbed (as its detail does) and its truck dispatched (as the PaiCar page does). */
    protected String dispatchedWaybill(String mobile) throws Exception {
        String id = new JSONObject((String) HttpService.truckOrderPriceType(FIXED).payload).optString("LogisticID");
        HttpService.truckAssign(id, "{\"orderId\":\"" + id + "\",\"truckInfos\":[{\"truckNumber\":\"" + truck(mobile) + "\","
                + "\"driverName\":\"王建军\",\"driverMobile\":\"" + mobile + "\"}]}");
        return id;
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Taps a button of the latest dialog. */
    public static void answer(int button) {
        click(ShadowDialog.getLatestDialog(), button);
    }

    /** The intent of the activity a screen last started for a result. */
    public static Intent opened(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Types a price into the quote dialog once it shows and confirms it. */
    static void enterPrice(String price) {
        waitFor("price dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogBaoJiaoInput
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_et)).setText(price);
        click(d, R.id.ok_txt);
    }

    static PopupWindow popup() {
        waitFor("popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the latest CustomDialog / CustomNotDismissDialog. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null ? null : d.findViewById(R.id.custom_dialog_message);
        return tv == null ? null : tv.getText().toString();
    }

    private static boolean tap(ListView list, String name) {
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_cityName);
            if (name.equals(((TextView) v).getText().toString())) return v.performClick();
        }
        return false;
    }

    /** Taps a province in a city picker's left list, then a city (names as listed) in its right list. */
    public static void choose(Activity picker, String province, String city) {
        tap(picker.findViewById(R.id.leftListView), province);
        waitFor(province + city, () -> tap(picker.findViewById(R.id.rightListView), city));
    }
}
