package com.wt.here.t.wallt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** A verified driver with money in a wallet, as the wallet screens expect to find them. */
public abstract class WalletTestCase extends AppTestCase {

    protected static final String CARD = "6222021234567890"; // 中国工商银行 by its bin

    /** A driver whose identity the back office passed (MyWalletT lets only those in). */
    protected void verifiedDriver(String mobile, int type) throws Exception {
        loginNewDriver(mobile, type);
        ok(HttpService.updateAuditInfo("", "张三", "11010519900101001X", "idcard/a.jpg", "", "", type,
                type == 1 ? "晋北运输公司" : "", "", "", "", "", "", ""));
        server.review("driver", mobile, true, "");
        App.setUserInfo(HttpService.getFullInfo().payload.toString());
    }

    /** A verified driver paid 800 for seed order 2105010004 (company 3), with card CARD, password 123456: the card's ID. */
    protected String paidDriver(String mobile) throws Exception {
        verifiedDriver(mobile, 0);
        String truck = new JSONObject((String) ok(HttpService.addTruck("晋A12345", "1", "国五", "13", "30",
                "", "", "张三", mobile, "6", "", "", "")).payload).getString("ID");
        server.review("truck", truck, true, "");
        ok(HttpService.truckOrder("2105010004", 100f));
        String id = server.shipper("accept", "2105010004", mobile).getString("LogisticID");
        ok(HttpService.truckAssign(id, "{\"orderId\":\"" + id + "\",\"truckInfos\":[{\"truckNumber\":\"晋A12345\","
                + "\"driverName\":\"张三\",\"driverMobile\":\"" + mobile + "\"}]}"));
        ok(HttpService.changeOrderStatus(id, "Presence"));
        ok(HttpService.orderStatusLoaded(id, "", "40", "30", "10"));
        ok(HttpService.orderStatusArrived(id, "", "40", "30", "10"));
        server.shipper("sign", id, "");
        server.shipper("pay", id, "800");
        ok(HttpService.changeSetPassWord("123456"));
        return bindCard();
    }

    protected static String bindCard() throws Exception {
        return new JSONObject((String) ok(HttpService.bankCardBoundNew(CARD, "", "张三", "", "中国工商银行广州天河支行"))
                .payload).getString("ID");
    }

    protected static HttpResult ok(HttpResult r) {
        assertTrue(r.returnMsg, r.isSuccess());
        return r;
    }

    /** The activity the app started, brought up as the system would. */
    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, waitForStart(cls)).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void deliverResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(text(root))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }
}
