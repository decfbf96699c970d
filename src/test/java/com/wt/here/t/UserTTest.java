/*
 * Tests the "mine" tab (indicator index 3) for two kinds of account. One is a fresh type-1 account
 * that is not yet reviewed, whose header, menu entries and started screens are checked. The other
 * is a type-0 account that is uploaded, approved and has its bond marked paid on the local test
 * server, then toggles a bond refund through the confirm dialog until the server pays the refund
 * first. openMineTab sets the shared tab field, so it must run before text, open or confirmBond.
 */
package com.wt.here.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.rn.ReactNativeActivity;
import com.wt.here.t.siji.SiJiAuthNewT;
import com.wt.here.t.user.BasicsT;
import com.wt.here.t.user.IdeaFeedbackT;
import com.wt.here.t.user.MsgT;
import com.wt.here.t.user.RechargeHonestyMoney;
import com.wt.here.t.user.SettingT;
import com.wt.here.t.user.ShareT;
import com.wt.here.t.wallt.MyWalletT;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserTTest extends AppTestCase {

    /**
     * Assigned in openMineTab; every other helper reads it and would fail with a null pointer if
     * called first.
     */
    private TabMainActivity tab;

    /** The "mine" tab of the main screen, once its header shows the given view. */
    private void openMineTab(int shown) {
        tab = launch(TabMainActivity.class, null);
        ((ViewGroup) tab.findViewById(R.id.tab_main_indicator)).getChildAt(3).performClick();
        // The condition needs the given header view to be both present and VISIBLE, so passing the
        // unverified or the verified layout tells which profile state has loaded.
        waitFor("profile", () -> tab.findViewById(shown) != null && tab.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * waitForStart returns the Intent of the started screen, so callers can check its extras as
     * well as its class.
     */
    private Intent open(int id, Class<? extends Activity> screen) {
        tab.findViewById(id).performClick();
        return waitForStart(screen);
    }

    /**
     * Taps the bond button, checks that the latest dialog's message starts with asks, confirms it,
     * and then waits until the button's label equals then. A paid bond therefore flips to the
     * cancel-refund label, and a second call flips it back.
     */
    private void confirmBond(String asks, String then) {
        tab.findViewById(R.id.user_recharge_honesty_money_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.custom_dialog_message)).getText().toString().startsWith(asks));
        confirm.findViewById(R.id.custom_dialog_positive_btn).performClick();
        waitFor(then, () -> then.equals(text(R.id.user_recharge_honesty_money_tv)));
    }

    @Test
    public void newOwnerSeesTheUnverifiedHeaderAndTheMenuOpensEachScreen() throws Exception {
        loginNewDriver("13800000007", 1);
        openMineTab(R.id.noReg_layout);
        assertEquals("您尚未充值诚信保证金", text(R.id.user_honesty_money_tv));
        assertEquals("owners have drivers", View.VISIBLE, tab.findViewById(R.id.user_my_driver).getVisibility());
        // On an unverified account the avatar opens SiJiAuthNewT, and the "tag" extra contains the
        // account's phone number.
        assertTrue(open(R.id.user_avatar_img, SiJiAuthNewT.class).getStringExtra("tag").contains("13800000007"));
        open(R.id.user_setting, SettingT.class);
        open(R.id.user_feedback, IdeaFeedbackT.class);
        open(R.id.user_share, ShareT.class);
        open(R.id.user_wallet, MyWalletT.class);
        open(R.id.user_message, MsgT.class);
        assertEquals("MyDriver", open(R.id.user_my_driver, ReactNativeActivity.class).getStringExtra("page"));
        assertEquals("MyVehicles", open(R.id.user_my_car, ReactNativeActivity.class).getStringExtra("page"));
        // The bond button passes the bond amount as the "UserT" extra of RechargeHonestyMoney.
        assertEquals("500", open(R.id.user_recharge_honesty_money_tv, RechargeHonestyMoney.class).getStringExtra("UserT"));
    }

    @Test
    public void verifiedDriverRefundsCancelsAndSeesTheServerWinWhenTheRefundIsPaidMeanwhile() throws Exception {
        loginNewDriver("13800000008", 0);
        // The uploaded image's id is reused for each image field of the audit info, so the header
        // can later load an avatar.
        String avatar = (String) HttpService.uploadImg("avatar", new File("src/main/res/drawable/newicon.png")).payload;
        HttpService.updateAuditInfo(avatar, "张三", "370102199001011234", avatar, "", "", 0, "", "", "", "", "", "", "");
        // Approving the driver review on the test server makes the tab show the verified header
        // with the submitted name.
        server.review("driver", "13800000008", true, null);
        // the bond paid: Alipay's notice for the order the app creates
        Matcher no = Pattern.compile("out_trade_no%22%3A%22(\\w+)").matcher((String) HttpService.aliBondTradeCreate("500").payload);
        assertTrue(no.find());
        // Calling the test server's notify endpoint with a success status marks the bond paid
        // without any real payment.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port()
                + "/Pay/AliNotify?trade_status=TRADE_SUCCESS&out_trade_no=" + no.group(1)).openStream()) {
            // Reading the whole response ensures the server has handled the notice before the tab
            // is opened.
            in.readAllBytes();
        }

        openMineTab(R.id.user_essential_information_layout);
        waitFor("bond", () -> "已付诚信保证金￥500".equals(text(R.id.user_honesty_money_tv)));
        assertEquals("退还诚信保证金", text(R.id.user_recharge_honesty_money_tv));
        assertEquals("张三", text(R.id.user_name_text));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.user_rezheng_img).getVisibility());
        // This type-0 account gets no my-driver entry, whereas the type-1 account in the other
        // test does.
        assertEquals(View.GONE, tab.findViewById(R.id.user_my_driver).getVisibility());
        waitFor("avatar", () -> ((ImageView) tab.findViewById(R.id.user_avatar_img)).getDrawable() != null);
        confirmBond("提交退还", "取消退款");
        // The second confirm cancels the pending refund, so the label returns to the refund text.
        confirmBond("退款正在处理中", "退还诚信保证金");
        confirmBond("提交退还", "取消退款");
        server.review("bond", "13800000008", true, null); // the back office pays the refund out meanwhile
        // The refund was paid in the meantime, so the cancel is refused: the label falls back to
        // the recharge text and a toast reports that no refund is pending.
        confirmBond("退款正在处理中", "充值诚信保证金");
        assertEquals("您没有退款中的诚信保证金", ShadowToast.getTextOfLatestToast());
        // For a verified account the avatar opens BasicsT instead of the auth screen.
        open(R.id.user_avatar_img, BasicsT.class);
    }
}
