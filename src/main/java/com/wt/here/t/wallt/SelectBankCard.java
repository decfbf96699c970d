/*
 * Lists the user's bound bank cards plus a final "use a new card" row, and returns the tapped card
 * or one added on the next screen. onCreate starts one load through doTask, which calls
 * getAccountBoundList, and taskDone appends an empty JSON object to serve as the last row. Radio
 * state lives in the adapter's bankMap, keyed by position. The card whose ID equals the
 * "BankWithdrawDepositT" extra is shown as checked until the first tap. Tapping a card sends
 * MyWallet(ID, account number) back under "SelectBankCard". Tapping the last row opens AddBankT
 * with request code 300, and onActivityResult passes that result back.
 */
package com.wt.here.t.wallt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.MyWallet;
import com.wt.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBankCard extends BaseT {

    @ViewInject(R.id.select_bank_card_pull_to_refresh_listview)
    private ListView mListView;

    private SelectBankCardAdapter sBCAdapter;
    /**
     * Makes sure the placeholder row is appended only on the first successful load.
     */
    private boolean isFlag = true;
    /**
     * ID of the card the caller has currently chosen, compared with each row's "ID" in getView.
     */
    private String bankId;
    /**
     * Account number of the last tapped row. It is null until the first tap, and getView uses that
     * to apply the bankId preselection.
     */
    private String accountNoFlag;
    /**
     * Position of the last tapped row, or -1 before any tap. On the first tap, the entry for -1 is
     * set to false.
     */
    private Integer accountNoInt = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bank_card);
        bankId = getIntentString("BankWithdrawDepositT");
        mListView.setDivider(null);//设置去除线
        sBCAdapter = new SelectBankCardAdapter(this);
        mListView.setAdapter(sBCAdapter);
        executeWeb(0, null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The id is used as the row position below, both as the bankMap key and to spot
                // the last row.
                if (id == -1) {
                    return;
                }

                RadioButton bankRb = (RadioButton) ViewHolder.get(view, R.id.select_bank_card_item_rb);
                TextView bankName = (TextView) ViewHolder.get(view, R.id.select_bank_card_item_bank_name_tv);

                String accountNo = bankName.getTag().toString();

                // A different card clears the old position's check. Tapping the same card again
                // leaves it checked.
                if (!accountNo.equals(accountNoFlag)) {
                    sBCAdapter.getBankMap().put(accountNoInt, false);
                }

                accountNoFlag = accountNo;
                accountNoInt = (int) id;
                sBCAdapter.getBankMap().put((int) id, true);
                sBCAdapter.notifyDataSetChanged();

                // The last row is the placeholder. For example, with 3 cards the length is 4, so
                // id 3 opens AddBankT and ids 0 to 2 return a card.
                if (sBCAdapter.getLength() - 1 == id) {
                    open(AddBankT.class, 300, "MyWalletT", new MyWallet(4));
                } else {
                    // The radio button's tag holds the row's "ID", and accountNo comes from the
                    // name view's tag.
                    MyWallet my = new MyWallet(bankRb.getTag().toString(), accountNo);
                    back("SelectBankCard", my);
                }
            }
        });

    }

    @OnClick({R.id.back_img})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, for example when the add screen closes without data, keeps this screen
        // open.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 300:
                MyWallet mw = (MyWallet) data.getSerializableExtra("AddBankT");
                // The added card's MyWallet goes straight back to this screen's caller.
                back("SelectBankCard", mw);
                break;
            default:
                break;
        }
    }

    @Override
    public HttpResult doTask(int id, Object... object) throws Exception {
        if (id == 0) {
            return HttpService.getAccountBoundList();
        }
        return super.doTask(id, object);
    }

    @Override
    public void taskDone(int id, HttpResult result) {
        super.taskDone(id, result);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (id == 0) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                if (isFlag) {
                    // The empty object becomes the last row. getView labels it as the new-card
                    // row, and its ID and AccountNo read as empty strings.
                    datas.put(new JSONObject());
                    isFlag = false;
                }
                sBCAdapter.fillNewData(datas);
            }
        } else {
            toast(result.returnMsg);
        }
    }

    private class SelectBankCardAdapter extends JsonArrayAdapter {

        /**
         * Checked state per row position. It is filled lazily in getView and changed by
         * onItemClick.
         */
        private Map<Integer, Boolean> bankMap;

        public Map<Integer, Boolean> getBankMap() {
            return bankMap;
        }

        public SelectBankCardAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.select_bank_card_item, null);
                // bankMap holds one entry per row, keyed by position. Rows not yet in it are
                // added as false each time a new row view is inflated.
                if (bankMap == null) {
                    bankMap = new HashMap<>();
                }
                if (getDatas() != null && getDatas().length() > 0) {
                    for (int i = 0; i < getDatas().length(); i++) {
                        if (!bankMap.containsKey(i)) {
                            bankMap.put(i, false);
                        }
                    }
                }
            }

            TextView bankNameTv = (TextView) ViewHolder.get(convertView, R.id.select_bank_card_item_bank_name_tv);
            RadioButton bankCardRb = (RadioButton) ViewHolder.get(convertView, R.id.select_bank_card_item_rb);
            JSONObject data = (JSONObject) getItem(position);

            // 最后一行为提示行：使用新卡提现
            if (getLength() - 1 == position) {
                bankNameTv.setText("使用新卡提现");
            } else {
                // The label is cleared first, because the view may be recycled. A row with a blank
                // AccountNo therefore shows no text.
                bankNameTv.setText("");
                if (StringUtils.isNotBlank(data.optString("AccountNo"))) {
                    String accountNo = data.optString("AccountNo");
                    // Only the last four digits are shown. For example, "123456789" becomes
                    // "BankName(6789)", and numbers of four digits or fewer are shown whole.
                    if (accountNo.length() > 4) {
                        String beforeFourAccountNo = accountNo.substring(accountNo.length() - 4, accountNo.length());
                        bankNameTv.setText(String.format("%s(%s)", data.optString("BankName"), beforeFourAccountNo));
                    } else {
                        bankNameTv.setText(String.format("%s(%s)", data.optString("BankName"), accountNo));
                    }

                }
            }

            // Rows that don't match bankId follow bankMap. The matching row is checked until the
            // first tap, after which it also follows bankMap.
            if (!bankId.equals(data.optString("ID"))) {
                bankCardRb.setChecked(bankMap.get(position));
            } else {
                if (accountNoFlag == null) {
                    bankCardRb.setChecked(true);
                } else {
                    bankCardRb.setChecked(bankMap.get(position));
                }
            }
            // onItemClick reads both tags, the account number from the name view and the card ID
            // from the radio button.
            bankNameTv.setTag(data.optString("AccountNo"));
            bankCardRb.setTag(data.optString("ID"));

            return convertView;
        }

    }

}
