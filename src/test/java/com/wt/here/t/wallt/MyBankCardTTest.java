/*
 * Covers binding and unbinding bank cards. The first test binds a personal card from the wallet,
 * where having no card leads to the add screen. It then unbinds the card from the list after
 * typing the withdrawal password. The second binds a company card, with bank, city and branch
 * chosen through picker screens, and reads the card back from the server. The third unbinds with
 * no withdrawal password, which goes through setting one, and then shows that delete with no card
 * selected is refused. pickBank is the bank picker round trip both add flows share.
 */
package com.wt.here.t.wallt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.mode.MyWallet;
import com.wt.here.mode.City;
import com.wt.here.t.siji.OftenRunCity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyBankCardTTest extends WalletTestCase {

    @Test
    public void bindsPersonalCardFromWalletAndUnbindsItWithThePassword() throws Exception {
        verifiedDriver("13800000003", 0);
        // Sets the withdrawal password that the unbind step types later.
        ok(HttpService.changeSetPassWord("123456"));
        MyWalletT wallet = launch(MyWalletT.class, null);
        // The bank entry is tapped only after the wallet has read the password state.
        waitFor("password state", () -> App.getCheckThePassWord() == 1);
        wallet.findViewById(R.id.my_wallet_my_bank_layout).performClick();

        AddBankT add = start(AddBankT.class); // no card yet
        pickBank(add);
        type(add, R.id.add_bank_bank_of_deposit_tv, "中国工商银行广州天河支行");
        type(add, R.id.add_bank_bank_card_number_et, CARD);
        // The number field shows the digits grouped in fours.
        assertEquals("6222 0212 3456 7890", text(add, R.id.add_bank_bank_card_number_et));
        add.findViewById(R.id.add_bank_finish_btn).performClick();

        MyBankCardT cards = start(MyBankCardT.class);
        waitFor("card list", () -> "（共1张）".equals(text(cards, R.id.bank_number_tv)));
        cards.findViewById(R.id.my_bank_card_unbundling_bank).performClick(); // the literal @OnClick id
        assertEquals("解绑银行卡", text(cards, R.id.my_bank_card_title));
        ListView list = cards.findViewById(R.id.my_bank_listview);
        // Selects the first card through the list's item click; the delete button acts on that
        // selection.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        cards.findViewById(R.id.my_bank_car_delete_btn).performClick();
        // With a password set, delete opens UpdateWithdrawalPasswordT and only the old-password
        // field is filled.
        UpdateWithdrawalPasswordT password = start(UpdateWithdrawalPasswordT.class);
        type(password, R.id.update_withdrawal_password_old_et, "123456");
        password.findViewById(R.id.update_withdrawal_password_finish_btn).performClick();
        waitFor("unbound", password::isFinishing);
        // Handing the password screen's result back is what makes the list reload to zero cards.
        deliverResult(cards, password);
        waitFor("empty list", () -> "（共0张）".equals(text(cards, R.id.bank_number_tv)));
    }

    @Test
    public void bindsCompanyCardWithTheChosenBranchCodeAndCity() throws Exception {
        verifiedDriver("13800000004", 1);
        // A MyWallet for company 3 under "MyWalletT", the way the card list's add entry opens this
        // screen.
        AddBankT add = launch(AddBankT.class, new Intent().putExtra("MyWalletT", new MyWallet(3))); // MyBankCardT's "add"
        add.findViewById(R.id.add_bank_company_rb).performClick();
        add.findViewById(R.id.add_bank_personal_rb).performClick(); // the bank rows hide, the deposit bank stays
        assertTrue(add.findViewById(R.id.add_bank_bank_of_deposit_tv).isShown());
        assertFalse(add.findViewById(R.id.add_bank_account_open_layout).isShown());
        add.findViewById(R.id.add_bank_company_rb).performClick();
        assertTrue(add.findViewById(R.id.add_bank_account_open_layout).isShown());
        // The account name comes from the company name verifiedDriver submitted in the audit info
        // for type 1.
        assertEquals("晋北运输公司", text(add, R.id.add_bank_name_tv));
        pickBank(add);
        add.findViewById(R.id.add_bank_account_open_layout).performClick();
        City city = new City(); // the picker hands back a city as its city list does
        city.setProvice("山西");
        city.setCity("太原");
        // Replies to the add screen with result code 200 and the city under "city", answering the
        // intent that opened OftenRunCity.
        shadowOf(add).receiveResult(waitForStart(OftenRunCity.class), 200, new Intent().putExtra("city", city));
        add.findViewById(R.id.add_bank_affiliated_bank_subbranch_layout).performClick();
        SelectAffiliatedBankSubbranch branches = start(SelectAffiliatedBankSubbranch.class);
        ListView found = branches.findViewById(R.id.select_affiliaend_bank_subbranch_listview);
        // Exactly one branch of the chosen bank exists in the chosen city.
        waitFor("branches of the bank in the city", () -> found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.filtrate_pop_content_txt).performClick();
        deliverResult(add, branches);
        assertEquals("中国工商银行太原迎泽支行", text(add, R.id.add_bank_affiliated_bank_subbranch_tv));
        type(add, R.id.add_bank_bank_of_deposit_tv, "中国工商银行太原迎泽支行");
        type(add, R.id.add_bank_bank_card_number_et, "6222081234567890123");
        add.findViewById(R.id.add_bank_finish_btn).performClick();
        waitFor("bound", add::isFinishing);
        JSONObject card = new JSONArray((String) HttpService.getAccountBoundList().payload).getJSONObject(0);
        // The branch code and city stored with the card are the picked ones, not typed text, and
        // IsCompany follows the company radio button.
        assertEquals("102161000052", card.getString("BankCode"));
        assertEquals("太原", card.getString("City"));
        assertTrue(card.getBoolean("IsCompany"));
    }

    @Test
    public void deleteAfterAnUnbindAsksForACardAgain() throws Exception {
        verifiedDriver("13800000005", 0);
        // Two cards are bound, so one remains after the first unbind.
        bindCard();
        ok(HttpService.bankCardBoundNew("6222021234567891", "", "张三", "", "中国工商银行广州天河支行"));
        MyBankCardT cards = launch(MyBankCardT.class, new Intent().putExtra("MyWalletT", "{}"));
        waitFor("card list", () -> "（共2张）".equals(text(cards, R.id.bank_number_tv)));
        cards.findViewById(R.id.my_bank_card_unbundling_bank).performClick();
        ListView list = cards.findViewById(R.id.my_bank_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        cards.findViewById(R.id.my_bank_car_delete_btn).performClick(); // no withdrawal password: the prompt to set one
        waitFor("prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // -1 equals Activity.RESULT_OK; with it the card list goes on to unbind the selected card.
        shadowOf(cards).receiveResult(waitForStart(SetWithdrawalPasswordT.class), -1, new Intent());
        waitFor("unbound", () -> "（共1张）".equals(text(cards, R.id.bank_number_tv)));
        cards.findViewById(R.id.my_bank_card_unbundling_bank).performClick();
        // After the reload no card is selected, so delete only shows a toast.
        cards.findViewById(R.id.my_bank_car_delete_btn).performClick();
        assertEquals("请选择一张银行卡", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the first bank of SelectBank's list (中国工商银行), as SelectBank hands it back. */
    private static void pickBank(AddBankT add) {
        add.findViewById(R.id.add_bank_affiliated_bank_layout).performClick();
        SelectBank banks = start(SelectBank.class);
        ListView list = banks.findViewById(R.id.select_bank_listview);
        // Waits for the bank list to load before tapping its first row.
        waitFor("banks", () -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.select_bank_cell_layout).performClick();
        // The picker's result carries the bank back, and the label check confirms the add screen
        // took it.
        deliverResult(add, banks);
        assertEquals("中国工商银行", text(add, R.id.add_bank_affiliated_bank_tv));
    }
}
