/*
 * Tests FreeOrderDT, the order detail screen opened by order id, for carriers set up by
 * OrdersTestCase.carrier. The first test takes a bidding order through a quote, a requote, a
 * cancel and a new quote, checking the stored value with myQuote after each step. It also copies
 * the order id and calls the shipper. The second test shows a fixed-price grab being refused until
 * the account has a profile, a truck and a bond, and then succeeding. It also checks that a
 * multi-stop order lists its stops and starts the React Native grab page.
 */
package com.wt.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.ListView;

import com.android.AppCc;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.rn.ReactNativeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FreeOrderDTTest extends OrdersTestCase {

    /** FreeOrderDT as a push "orders" opens it, once the order is shown. */
    private static FreeOrderDT open(String orderId) {
        // The order is shown once the order id label ends with the id, which is the condition the
        // helper waits for.
        FreeOrderDT dt = launch(FreeOrderDT.class, new Intent().putExtra("msgOrderId", orderId));
        waitFor("detail", () -> text(dt, R.id.order_id_tv).endsWith(orderId));
        return dt;
    }

    private static String myQuote(String orderId) throws Exception {
        // The carrier's quote is the Value of the first ExtInfos entry; an empty string means
        // there is no quote.
        JSONArray ext = new JSONObject((String) HttpService.getCustomerOrderInfo(orderId).payload).getJSONArray("ExtInfos");
        return ext.getJSONObject(0).optString("Value");
    }

    @Test
    public void pushedBiddingOrderIsQuotedRequotedCancelledCopiedAndItsShipperCalled() throws Exception {
        carrier("13700000001", true, true, false);
        // With the permission granted up front, tapping the phone icon goes straight to the dial
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        FreeOrderDT dt = open(BIDDING);
        assertEquals("立即报价", text(dt, R.id.order_yao_baojia_txt));
        assertEquals("晋北煤业有限公司", text(dt, R.id.order_free1_company_name));

        click(dt, R.id.order_bao_deal_layout);
        // An empty price is refused with a toast, and myQuote confirms that nothing was stored.
        enterPrice("");
        waitForToast("请输入金额");
        assertEquals("", myQuote(BIDDING));
        enterPrice("105");
        waitForToast("报价成功");
        assertEquals("105", myQuote(BIDDING));
        assertEquals("您的报价为105元/吨,请耐心等待货主确认", text(dt, R.id.order_shipper_quote_txt));

        click(dt, R.id.order_bao_deal_layout);
        // Once a quote exists, the same layout opens a popup offering a requote or a cancel
        // instead of a fresh entry.
        popup().getContentView().findViewById(R.id.quote_pop_window_again_tv).performClick();
        enterPrice("99.5");
        waitForToast("重新报价成功");
        assertEquals("99.5", myQuote(BIDDING));

        click(dt, R.id.order_bao_deal_layout);
        popup().getContentView().findViewById(R.id.quote_pop_window_cancel_quote_tv).performClick();
        waitForToast("取消报价成功");
        assertEquals("", myQuote(BIDDING));
        assertEquals("立即报价", text(dt, R.id.order_yao_baojia_txt));
        click(dt, R.id.order_bao_deal_layout); // quoting again after the cancel is a new quote
        enterPrice("101");
        waitForToast("报价成功");
        assertEquals("101", myQuote(BIDDING));

        click(dt, R.id.order_id_tv);
        waitForToast("订单编号已复制，快去粘贴吧~");
        // The clipboard holds exactly the order id.
        assertEquals(BIDDING, dt.getSystemService(ClipboardManager.class).getText().toString());
        click(dt, R.id.left_phone_img);
        waitFor("tel", () -> "13512340003".equals(dialogMessage()));
        answer(R.id.custom_dialog_positive_btn);
        assertEquals("tel:13512340003", nextStartedActivity().getDataString());
    }

    @Test
    public void fixedPriceGrabNeedsAuditTruckAndBond() throws Exception {
        String[] refusals = {"您还没有填写资料", "您还没有车辆", "您尚未充值诚信金"};
        // The flags grow with i: at i=0 all are false and the profile refusal shows, at i=1 only
        // the truck is missing, and at i=2 only the bond is missing.
        for (int i = 0; i < refusals.length; i++) {
            // Appending i to the number gives each round its own new account.
            carrier("1370000001" + i, i > 0, i > 1, false);
            open(FIXED).findViewById(R.id.order_bao_deal_layout).performClick();
            String refusal = refusals[i];
            waitFor(refusal, () -> refusal.equals(dialogMessage()));
        }

        carrier("13700000014", true, true, true);
        FreeOrderDT dt = open(FIXED);
        click(dt, R.id.order_bao_deal_layout);
        waitForToast("抢单成功");
        assertEquals("您已抢到该货源，快去订单列表查看吧！", text(dt, R.id.order_shipper_quote_txt));
        // The grabbed order is the first entry on page 1 of the carrier's truck orders.
        assertEquals(FIXED, new JSONArray((String) HttpService.getTruckOrders(1).payload).getJSONObject(0).optString("OrderID"));

        // with the profile now current, a fixed-price order opens the React Native grab page
        FreeOrderDT multiStop = open("2105010003");
        ListView stops = multiStop.findViewById(R.id.order_free_address_cout_listview);
        // The wait lasts until the adapter holds both stops, because they are not asserted as
        // present as soon as the detail shows.
        waitFor("stops", () -> stops.getAdapter().getCount() == 2);
        assertEquals("江苏 苏州 吴江区 吴江钢材中转库",
                text(stops.getAdapter().getView(0, null, stops), R.id.order_free_address_cout_address_tv));
        click(multiStop, R.id.order_bao_deal_layout);
        assertEquals("GrabOrders", waitForStart(ReactNativeActivity.class).getStringExtra("page"));
        // The grab sets AppCc.orderId to the order id followed by "-1".
        assertEquals("2105010003-1", AppCc.orderId);

        // Opening from the order list passes the order as JSON under "OrderLT" instead of an id,
        // and the stops still load.
        FreeOrderDT fromList = launch(FreeOrderDT.class, new Intent().putExtra("OrderLT", "{\"OrderID\":\"2105010003\"}"));
        ListView listStops = fromList.findViewById(R.id.order_free_address_cout_listview);
        waitFor("stops from the order list", () -> listStops.getAdapter() != null && listStops.getAdapter().getCount() == 2);
    }
}
