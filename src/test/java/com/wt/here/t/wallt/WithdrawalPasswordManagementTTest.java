/*
 * Walks the withdrawal password screens: setting, changing, and recovering through a bound card
 * and an SMS code. Each new password is checked against the server with checkThePassWord. The set
 * screen's length and match rules get their own test. setPassword drives the set screen the app
 * just opened and returns it finished, ready for deliverResult to its parent.
 */
package com.wt.here.t.wallt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WithdrawalPasswordManagementTTest extends WalletTestCase {

    @Test
    public void setsChangesAndRecoversTheWithdrawalPassword() throws Exception {
        verifiedDriver("13800000007", 0);
        // The bound card lets the wallet read a card state and later gives the recovery list its
        // one row.
        bindCard();
        MyWalletT wallet = launch(MyWalletT.class, null);
        // The password entry is tapped only once the wallet has read the card state.
        waitFor("card state", () -> CARD.equals(App.getCheckTheBankCard()));
        wallet.findViewById(R.id.my_wallet_withdrawal_password_layout).performClick();
        WithdrawalPasswordManagementT manage = start(WithdrawalPasswordManagementT.class);

        manage.findViewById(R.id.set_withdrawal_password_layout).performClick();
        SetWithdrawalPasswordT set = setPassword("123456");
        deliverResult(manage, set);
        // Once a password exists, the set entry is hidden.
        assertEquals(View.GONE, manage.findViewById(R.id.set_withdrawal_password_layout).getVisibility());

        manage.findViewById(R.id.update_withdrawal_password_layout).performClick();
        UpdateWithdrawalPasswordT update = start(UpdateWithdrawalPasswordT.class);
        type(update, R.id.update_withdrawal_password_old_et, "123456");
        type(update, R.id.update_withdrawal_password_new_et, "222222");
        type(update, R.id.update_withdrawal_password_again_et, "222222");
        update.findViewById(R.id.update_withdrawal_password_finish_btn).performClick();
        waitFor("password changed", update::isFinishing);
        // Confirms on the server that 222222 replaced 123456.
        ok(HttpService.checkThePassWord("222222"));

        manage.findViewById(R.id.forget_withdrawal_password_layout).performClick();
        ForgetWithdrawalPasswordT forget = start(ForgetWithdrawalPasswordT.class);
        ListView list = forget.findViewById(R.id.forget_withdrawal_password_pull_to_refresh_listview);
        waitFor("bound cards", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.forget_withdrawal_password_item_layout).performClick();
        FindPayPassWord find = start(FindPayPassWord.class);
        // The recovery screen shows the logged-in mobile.
        assertEquals("13800000007", text(find, R.id.find_pay_password_phone_number_tv));
        find.findViewById(R.id.find_pay_password_verfiycode_btn).performClick();
        waitFor("sms code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Recovery needs the bound card number together with the SMS code sent to that mobile.
        type(find, R.id.find_pay_password_bank_card_number_et, CARD);
        type(find, R.id.find_pay_password_verfiycode_et, server.lastSmsCode("13800000007"));
        find.findViewById(R.id.find_pay_password_finish_btn).performClick();
        // A passed check opens the set screen. Its result goes back to the recovery screen, and
        // that screen's result to the card list, which then finishes.
        deliverResult(find, setPassword("333333"));
        deliverResult(forget, find);
        assertTrue(forget.isFinishing());
        ok(HttpService.checkThePassWord("333333"));
    }

    @Test
    public void refusesShortOrUnequalPasswords() throws Exception {
        SetWithdrawalPasswordT set = launch(SetWithdrawalPasswordT.class, null);
        // Five digits are refused before the match check is reached.
        type(set, R.id.set_withdrawal_password_et, "12345");
        set.findViewById(R.id.set_withdrawal_password_finish_btn).performClick();
        assertEquals("请输入6位数字的提现密码", ShadowToast.getTextOfLatestToast());
        type(set, R.id.set_withdrawal_password_et, "123456");
        // Two digits are swapped at the same length, so only the match check fails.
        type(set, R.id.set_withdrawal_password_again_et, "123465");
        set.findViewById(R.id.set_withdrawal_password_finish_btn).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
    }

    /** The set-password screen the app just opened: the same 6 digits twice, then back. */
    private static SetWithdrawalPasswordT setPassword(String digits) {
        SetWithdrawalPasswordT set = start(SetWithdrawalPasswordT.class);
        type(set, R.id.set_withdrawal_password_et, digits);
        type(set, R.id.set_withdrawal_password_again_et, digits);
        set.findViewById(R.id.set_withdrawal_password_finish_btn).performClick();
        // Waits for the screen to finish so its result is set before it is returned.
        waitFor("password set", set::isFinishing);
        return set;
    }
}
