/*
 * Checks the wallet screen of a paid driver. It covers the total and per-row balances, and that
 * the fund details entry opens CapitalSubsidiaryT for company 3. It also checks that the bank
 * entry goes to the card list once a card is known, and that pull to refresh reads the balances
 * again.
 */
package com.wt.here.t.wallt;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;

import org.junit.Test;

public class MyWalletTTest extends WalletTestCase {

    @Test
    public void showsBalancesPerWalletAndOpensItsEntries() throws Exception {
        String card = paidDriver("13800000001");
        MyWalletT wallet = launch(MyWalletT.class, null);
        waitFor("total balance", () -> "800.00".equals(text(wallet, R.id.my_wallet_money)));
        waitFor("password and card state", () -> App.getCheckThePassWord() == 1 && CARD.equals(App.getCheckTheBankCard()));
        ListAdapter rows = ((ListView) wallet.findViewById(R.id.my_wallet_listview)).getAdapter();
        // Three wallet rows; the third is the company 3 wallet holding the 800.
        assertEquals(3, rows.getCount());
        assertEquals("800.00", text(rows.getView(2, null, null).findViewById(R.id.wallet_item_money_tv)));

        rows.getView(2, null, null).findViewById(R.id.wallet_item_fund_details_layout).performClick();
        assertEquals(3, waitForStart(CapitalSubsidiaryT.class).getIntExtra("companyId", 0));
        wallet.findViewById(R.id.my_wallet_my_bank_layout).performClick();
        waitForStart(MyBankCardT.class); // the card is cached: straight to the list

        // Taking 100 from company 3's wallet on the server leaves 700.00 once the screen
        // refreshes.
        ok(HttpService.transactionWallerPay(100, card, 3)); // pull to refresh reads the balances again
        ((TwinklingRefreshLayout) wallet.findViewById(R.id.my_wallet_refreshlayout)).startRefresh();
        waitFor("refreshed balance", () -> "700.00".equals(text(wallet, R.id.my_wallet_money)));
    }
}
