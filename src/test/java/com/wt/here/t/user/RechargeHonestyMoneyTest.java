/*
 * Tests paying the bond on RechargeHonestyMoney. In the paid case, PaidPayTask replaces the SDK's
 * PayTask: payV2 reports success without a checkout and records the order string. The test then
 * takes out_trade_no from that string and posts the payment notice to the server itself before
 * checking BondStatus. The other case leaves PayTask as it is and expects a failure dialog with
 * BondStatus unchanged. A screen opened with a wrong amount is refused.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RechargeHonestyMoneyTest extends AppTestCase {

    /** The Alipay checkout, for the tests only: the user pays; the order string is kept. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Static so the test can read it after the screen's payment call returns; it holds the
         * last order string passed to payV2.
         */
        static String order;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            order = orderInfo;
            Map<String, String> result = new HashMap<>();
            // The screen answers this status with its success dialog, as the paid case asserts.
            result.put("resultStatus", "9000");
            return result;
        }
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paysTheBondThroughAlipay() throws Exception {
        loginNewDriver("13800000011", 0);
        RechargeHonestyMoney bond = open();
        bond.findViewById(R.id.recharge_honesty_money_recharge_btn).performClick();
        AlertDialog dialog = payDialog("支付成功");

        // Alipay's asynchronous notice completes the bond on the server
        String biz = PaidPayTask.order.replaceAll(".*biz_content=([^&]*).*", "$1");
        // biz_content holds URL-encoded JSON up to the next "&"; the regex keeps that value alone,
        // and it is decoded before out_trade_no is read.
        String trade = new JSONObject(URLDecoder.decode(biz, "UTF-8")).getString("out_trade_no");
        // The notice endpoint answers "success" once it accepts the trade.
        assertEquals("success", post("out_trade_no=" + trade + "&trade_status=TRADE_SUCCESS"));
        // BondStatus turns 1 only after the notice; the unpaid case shows it stays 0 without one.
        assertEquals(1, new JSONObject(HttpService.getFullInfo().payload.toString()).getInt("BondStatus"));
        // Confirming the success dialog finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("back to the mine tab", bond::isFinishing);
    }

    @Test
    public void unpaidCheckoutAndWrongAmountAreRefused() throws Exception {
        loginNewDriver("13800000012", 0);
        open().findViewById(R.id.recharge_honesty_money_recharge_btn).performClick();
        payDialog("支付失败"); // the Alipay stand-in answers "not paid"
        assertEquals(0, new JSONObject(HttpService.getFullInfo().payload.toString()).getInt("BondStatus"));

        // The screen takes its amount from the UserT extra; a value other than the server's bond
        // amount brings the wrong-amount toast.
        RechargeHonestyMoney wrong = launch(RechargeHonestyMoney.class, new Intent().putExtra("UserT", "100"));
        wrong.findViewById(R.id.recharge_honesty_money_recharge_btn).performClick();
        waitFor("wrong amount refused", () -> "诚信保证金金额不正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** As UserT opens it: with the amount in wallet/GetBondAmount's message. */
    private static RechargeHonestyMoney open() {
        RechargeHonestyMoney bond = launch(RechargeHonestyMoney.class,
                new Intent().putExtra("UserT", HttpService.getBondAmount().returnMsg));
        assertEquals("500", ((TextView) bond.findViewById(R.id.recharge_honesty_money_money_tv)).getText().toString());
        return bond;
    }

    private static AlertDialog payDialog(String message) {
        // The result dialog appears only after the payment call returns, so it is polled until the
        // latest dialog is an AlertDialog.
        waitFor("payment result", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    /** Alipay's notice: a form POST to the order's notify_url. */
    private String post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HttpRequest.baseUrl + "Pay/AliNotify").openConnection();
        // With output enabled, HttpURLConnection sends a POST, and the form is written as its
        // UTF-8 body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request, and the whole reply is returned as text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
