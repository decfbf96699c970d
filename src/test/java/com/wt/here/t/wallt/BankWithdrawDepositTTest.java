/*
 * Drives withdrawals from the wallet. The first test withdraws 12.5 from the company 3 wallet row
 * and then 70 from the total, each confirmed with the password in a popup, and checks the total
 * shown after each result comes back. The second opens the withdrawal screen directly with a
 * MyWallet under "AccountNo". It checks the keypad's amount rules, the balance limit and the
 * wrong-password dialog. The helpers press keypad grid positions, so amounts and passwords are
 * written as positions, not digits.
 */
package com.wt.here.t.wallt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.mode.MyWallet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BankWithdrawDepositTTest extends WalletTestCase {

    @Test
    public void withdrawsAKeyedAmountFromAWalletRowAfterThePassword() throws Exception {
        paidDriver("13800000005");
        MyWalletT wallet = launch(MyWalletT.class, null);
        ListView rows = wallet.findViewById(R.id.my_wallet_listview);
        // Both the three rows and the password state must be loaded before the row is tapped; row
        // 2 is the company 3 wallet that paidDriver paid.
        waitFor("wallets", () -> rows.getAdapter().getCount() == 3 && App.getCheckThePassWord() == 1);
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.wallet_item_cash_withdrawal_layout).performClick();

        BankWithdrawDepositT withdraw = start(BankWithdrawDepositT.class); // with the row's balance and company
        // The limit is the 800 paid for the seed order.
        assertEquals("注：最多可提现800.0元,提现之后1~3个工作日到账", text(withdraw, R.id.bank_withdraw_remind_money_tv));
        assertEquals("中国工商银行(7890)", text(withdraw, R.id.bank_car_number_tv));
        keys(withdraw, 0, 1, 9, 4); // 1 2 . 5
        assertEquals("12.5", text(withdraw, R.id.withdraw_deposit_money_et));
        withdraw.findViewById(R.id.bank_withdraw_deposit_finish_btn).performClick();
        enterPassword("123456");
        waitFor("withdrawal applied", withdraw::isFinishing);
        assertEquals("提现已申请，请等待财务审核，谢谢。", ShadowToast.getTextOfLatestToast());
        deliverResult(wallet, withdraw);
        // The total only changes after the finished screen's result is handed back: 800 - 12.5 =
        // 787.50, shown with two decimals.
        waitFor("balance after withdrawal", () -> "787.50".equals(text(wallet, R.id.my_wallet_money)));

        wallet.findViewById(R.id.my_wallet_cash_withdrawal_layout).performClick(); // 现金提现: from the total
        BankWithdrawDepositT fromTotal = start(BankWithdrawDepositT.class);
        // The limit is now the new total, 787.5, written here with one decimal.
        assertEquals("注：最多可提现787.5元,提现之后1~3个工作日到账", text(fromTotal, R.id.bank_withdraw_remind_money_tv));
        keys(fromTotal, 6, 10); // 7 0
        fromTotal.findViewById(R.id.bank_withdraw_deposit_finish_btn).performClick();
        enterPassword("123456");
        waitFor("withdrawal from the total", fromTotal::isFinishing);
        deliverResult(wallet, fromTotal);
        // 787.50 - 70 = 717.50.
        waitFor("total after withdrawal", () -> "717.50".equals(text(wallet, R.id.my_wallet_money)));
    }

    @Test
    public void keypadAmountRulesAndRefusedAmountsAndPassword() throws Exception {
        // The 800 balance is what the 9001 entry below exceeds; company 3 goes on the wallet
        // separately.
        MyWallet w = new MyWallet(paidDriver("13800000006"), CARD, "中国工商银行", 800, 0);
        w.setCompanyId(3);
        App.setCheckThePassWord(1); // as MyWalletT found it
        BankWithdrawDepositT withdraw = launch(BankWithdrawDepositT.class, new Intent().putExtra("AccountNo", w));

        keys(withdraw, 9);              // a leading "." becomes "0."
        assertEquals("0.", text(withdraw, R.id.withdraw_deposit_money_et));
        keys(withdraw, 0, 1, 2, 9);     // a third decimal and a second "." are dropped
        assertEquals("0.12", text(withdraw, R.id.withdraw_deposit_money_et));
        keys(withdraw, 11, 11, 11, 11); // delete back to empty
        assertEquals("", text(withdraw, R.id.withdraw_deposit_money_et));

        keys(withdraw, 8, 10, 10, 0);   // 9001 > 800
        withdraw.findViewById(R.id.bank_withdraw_deposit_finish_btn).performClick();
        assertEquals("输入的金额不能大于账户余额", ShadowToast.getTextOfLatestToast());

        // Four deletes clear 9001 and position 4 types 5, an amount within the balance, so the
        // password popup opens.
        keys(withdraw, 11, 11, 11, 11, 4);
        withdraw.findViewById(R.id.bank_withdraw_deposit_finish_btn).performClick();
        // 111111 differs from the 123456 that paidDriver set, so the password check fails.
        enterPassword("111111");
        waitFor("wrong password notice", () -> ShadowDialog.getLatestDialog() != null // not the check's progress dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message) != null);
        assertEquals("您输入提现密码不正确,请重新输入",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)));
    }

    /** Taps keys of the amount keypad (0-8: 1-9, 9: ".", 10: 0, 11: delete). */
    private static void keys(BankWithdrawDepositT withdraw, int... positions) {
        tap(withdraw.findViewById(R.id.virtualKeyboardView), positions);
    }

    private static void tap(View keyboard, int... positions) {
        // Each position is passed both as the position and the id, with a null view; the grid is
        // looked up again for every tap.
        for (int p : positions) ((GridView) keyboard.findViewById(R.id.keyboard_grid)).performItemClick(null, p, p);
    }

    /** Types digits on the keypad of the password popup (PopEnterPassword). */
    private static void enterPassword(String digits) {
        // Takes the most recently shown popup, so this must run right after the tap that opens it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View keyboard = pop.getContentView().findViewById(R.id.keyboard_pwd_keyboard);
        // '0' maps to position 10 and '1' to '9' map to 0 to 8, e.g. '6' gives '6' - '1' = 5.
        for (char c : digits.toCharArray()) tap(keyboard, c == '0' ? 10 : c - '1');
    }
}
