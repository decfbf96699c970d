/*
 * Collects a bank card binding form (holder name, spaced card number, bank, branch, opening city,
 * deposit bank) and submits it to either the personal or the company binding endpoint, depending
 * on the user type and the selected identity. Bank, city and branch come back from picker screens
 * through onActivityResult and are written into text views, with the branch code kept in the
 * view's tag for the company request. After a successful bind, the MyWallet tag passed in by the
 * caller decides what happens next: the page saves the card as the frequent card, returns it, or
 * fetches the account list and moves on to withdrawal.
 */
package com.wt.here.t.wallt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.BankMode;
import com.wt.here.mode.City;
import com.wt.here.mode.MyWallet;
import com.wt.here.t.BaseT;
import com.wt.here.t.siji.OftenRunCity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：添加银行卡页面
 */
public class AddBankT extends BaseT {

    @ViewInject(R.id.add_bank_name_tv)
    private ClearEditText nameTv;
    @ViewInject(R.id.add_bank_bank_card_number_et)
    private ClearEditText bankCardNumberEt;
    @ViewInject(R.id.add_bank_identity_rg)
    private RadioGroup identityRg;//身份单选
    @ViewInject(R.id.add_bank_affiliated_bank_tv)
    private TextView affiliatedBankTv;
    @ViewInject(R.id.add_bank_affiliated_bank_subbranch_tv)
    private TextView affiliatedBankSubbranchTv;
    @ViewInject(R.id.add_bank_account_open_tv)
    private TextView accountOpenTv;
    @ViewInject(R.id.add_bank_bank_of_deposit_tv)
    private ClearEditText bankOfDepositTv;
    @ViewInject(R.id.add_bank_finish_btn)
    private Button bankFinishBtn;

    /**
     * 0 selects the personal endpoint and 1 the company endpoint in doTask; only the radio group
     * listener changes it.
     */
    private int identity = 0;//用于判断是个人银行卡  公司银行卡

    /**
     * Read from the "MyWalletT" extra; its tag (1 to 4) chooses what taskDone does after a
     * successful bind.
     */
    private MyWallet myWallet;//用于接收上个页面的数据

    /**
     * Profile JSON from App; its "Name" or "Company" field pre-fills the holder field when the
     * identity changes.
     */
    private JSONObject data;

    private final String TAG = "添加银行卡页面";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank);
        myWallet = (MyWallet) getIntent().getSerializableExtra("MyWalletT");
        data = App.getUserInfo();
        // User type 0 never sees the identity choice, so identity stays 0 and doTask always takes
        // the personal route for it.
        if (App.getUserType() == 0) {//微信登录不需要选择个人银行卡还是公司卡
            hideViewId(R.id.add_bank_type_layout, true);
        } else {
            // Checked before the listener is attached, so this default does not run the listener
            // or change identity.
            identityRg.check(R.id.add_bank_personal_rb);//默认选中"个人银行卡"
            identityRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.add_bank_personal_rb:
                            identity = 0;
                            // Company-only fields such as the branch are hidden again when
                            // switching back to personal.
                            hideViewId(R.id.add_bank_company_layout, true);//隐藏公司的公户卡号
                            nameTv.setText(data.optString("Name"));
                            nameTv.setHint("请输入持卡人");
                            editTextAfter(nameTv);
                            break;
                        case R.id.add_bank_company_rb:
                            identity = 1;
                            showViewById(R.id.add_bank_company_layout);
                            nameTv.setText(data.optString("Company"));
                            nameTv.setHint("请输入您的公司名称");
                            editTextAfter(nameTv);
                            break;
                    }
                }
            });
        }
        // Runs for every user type, so the holder field starts with the profile name even before
        // any radio change.
        nameTv.setText(data.optString("Name"));//设置持卡人
        editTextAfter(nameTv);
        // Attaches the card-number formatter, which also controls whether the finish button is
        // enabled.
        initEditText();
    }

    /**
     * 将焦点移到editText最后
     */
    public void editTextAfter(ClearEditText clearEditText) {
        // Empty fields are skipped; otherwise the cursor goes to the end of the pre-filled text.
        if (clearEditText.length() > 0) {
            clearEditText.setSelection(clearEditText.length());
        }
    }

    /**
     * 每四位插入一个空格进行分隔以及用来判断什么按钮是否可以点击
     */
    private void initEditText() {
        // Android calls beforeTextChanged, onTextChanged and afterTextChanged in that order for
        // each edit, and the three callbacks share the fields below.
        bankCardNumberEt.addTextChangedListener(new TextWatcher() {
            int beforeTextLength = 0;
            int onTextLength = 0;
            // Marks an edit that needs reformatting; it also stops the setText in afterTextChanged
            // from formatting again, because the nested onTextChanged sees it true and clears it.
            boolean isChanged = false;

            int location = 0;// 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            // Number of spaces in the text before the edit, used to move the cursor when
            // formatting adds spaces.
            int konggeNumberB = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                onTextLength = s.length();
                buffer.append(s.toString());
                // Reformats only when the length changed and the text is longer than 3 characters;
                // a same-length replacement or a short number is left as typed.
                if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextLength = s.length();
                // The buffer is refilled with the new text in onTextChanged, so it is emptied here
                // first.
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    // ----------------记录光标的位置
                    location = bankCardNumberEt.getSelectionEnd();

                    // Strips every space so grouping always starts from bare digits, whatever
                    // spacing the user typed or deleted.
                    int index = 0;
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    // Inserting at 4, 9, 14 and 19 gives groups of four: 16 digits become "1234
                    // 5678 9012 3456" (length 19, so no space at 19), while 19 digits get a fourth
                    // space followed by the last three. Digits past the fourth space stay in one
                    // group.
                    while (index < buffer.length()) {
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // Example: the old text "1234" has no space, and typing "5" gives cursor 5;
                    // the result "1234 5" has one space, so the cursor moves to 6, after the 5.
                    // When spaces drop, the cursor is not moved left.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }


                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamps the cursor into the new text so setSelection stays in range.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // This setText runs the watcher again; that nested pass refills the buffer
                    // with the formatted text but skips formatting because isChanged is cleared.
                    bankCardNumberEt.setText(str);
                    Editable etable = bankCardNumberEt.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
                // The buffer now holds the text as displayed, spaces included, so a 5-digit entry
                // "1234 5" already counts as 6.
                if (buffer.length() >= 6) { //满足卡号的最小长度时 更改按钮的状态
                    bankFinishBtn.setEnabled(true);
                } else {
                    bankFinishBtn.setEnabled(false);
                }
            }
        });
    }

    @OnClick({R.id.back_img, R.id.add_bank_affiliated_bank_layout, R.id.add_bank_affiliated_bank_subbranch_layout,
            R.id.add_bank_account_open_layout, R.id.add_bank_finish_btn, R.id.add_bank_exclamatory_mark})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.add_bank_account_open_layout://开户地

                // Request codes 102, 103 and 104 used here are matched in onActivityResult.
                open(OftenRunCity.class, 103, "OftenRunCity", null);
                break;
            case R.id.add_bank_affiliated_bank_layout://所属银行
                open(SelectBank.class, 102);
                break;
            case R.id.add_bank_affiliated_bank_subbranch_layout://所属银行支行
                // The branch picker needs both the bank name and the opening city, so if either is
                // missing it stops with a prompt.
                if (StringUtils.isBlank(tvTxt(affiliatedBankTv))) {
                    toast("请选择所属银行");
                    return;
                } else if (StringUtils.isBlank(tvTxt(accountOpenTv))) {
                    toast("请选择开户地");
                    return;
                }
                // The third argument is left empty; the picker returns its choice as a BankMode
                // under request code 104.
                BankMode bm = new BankMode(tvTxt(affiliatedBankTv), tvTxt(accountOpenTv), "");
                open(SelectAffiliatedBankSubbranch.class, 104, "AddBankT", bm);
                break;
            case R.id.add_bank_exclamatory_mark:
                toast("可以添加他人银行卡，用于提现付款给他人", 5000);
                break;

            case R.id.add_bank_finish_btn:

                // Only the holder, deposit bank and card number are required before submitting.
                if (StringUtils.isBlank(tvTxt(nameTv))) {
                    toast("请输入持卡人");
                    return;
                } else if (StringUtils.isBlank(etTxt(bankOfDepositTv))) {
                    toast("请输入开户行");
                    return;
                } else if (StringUtils.isBlank(etTxt(bankCardNumberEt))) {
                    toast("请输入持卡人本人银行卡号");
                    return;
                } else {
                    doTask(1);//确认添加银行卡
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without returning an intent leaves the form unchanged.
        if (data == null)
            return;
        switch (requestCode) {
            // Comes back from the withdrawal page opened in taskDone; this page then closes,
            // reporting its page name.
            case 101:
                back("page_name", "AddBankT");
                break;
            case 102://所属银行
                String bankName = data.getStringExtra("SelectBank");
                affiliatedBankTv.setText(bankName);
                break;
            case 103://所属开户地
                City city = (City) data.getSerializableExtra("city");
                if (StringUtils.isNotBlank(city.getCity())) {
                    // "全省" marks a whole-province choice, so the province name is shown instead of
                    // a city.
                    if (city.getCity().equals("全省")) {
                        accountOpenTv.setText(city.getProvice());
                    } else {
                        accountOpenTv.setText(city.getCity());
                    }
                }
                break;
            case 104://所属银行支行
                BankMode bm = (BankMode) data.getSerializableExtra("SelectAffiliatedBankSubbranch");
                affiliatedBankSubbranchTv.setText(bm.getBankName());
                // The branch code is kept in the view tag, and doTask reads it back for the
                // company binding.
                affiliatedBankSubbranchTv.setTag(bm.getBankCode());//支行code
                break;
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        if (flag == 1) {//添加银行卡
            // Personal route: user type 0, or type 1 or 4 with identity 0. Any other type or
            // identity uses the company endpoint with branch code and opening city; for example,
            // type 1 with the company radio checked (identity 1) goes to the company call.
            if (App.getUserType() == 0 || (App.getUserType() == 1 && identity == 0) || (App.getUserType() == 4 && identity == 0)) {
                // Spaces added by the formatter are removed so the server gets bare digits.
                return HttpService.bankCardBoundNew(etTxt(bankCardNumberEt).replaceAll(" ", ""), "", tvTxt(nameTv), "", etTxt(bankOfDepositTv));
            } else {//如果是公司账号
                //公账户绑卡新接口
                return HttpService.companyCardBoundBankCode(clearEtTxt(bankCardNumberEt).replaceAll(" ", ""), "", tvTxt(nameTv), "",
                        etTxt(bankOfDepositTv), (String) affiliatedBankSubbranchTv.getTag(), tvTxt(accountOpenTv));
            }
        } else if (flag == 4) {
            // Flag 4 looks up the city id by name; taskDone stores it in accountOpenTv's tag.
            return HttpService.getCityId(tvTxt(accountOpenTv));
        } else if (flag == 5) {//获取用户账户信息接口
            return HttpService.getAccountBoundList();
        }
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result is treated as a network failure for every flag.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (flag == 1) {
                // The server's returnMsg is used as the bank name of the bound card.
                String bankName = result.returnMsg;
                // Tags 1 and 4 both continue with flag 5, the account list request, to get the new
                // card's ID.
                if (myWallet.getTag() == 1) {//点击的是体现界面的添加
                    toast("银行卡绑定成功");
                    //跳转取取款界面
                    doTask(5);
                } else if (myWallet.getTag() == 2) {
                    JSONObject obj2 = new JSONObject();
                    try {
                        obj2.put("AccountNo", etTxt(bankCardNumberEt).replaceAll(" ", ""));
                        obj2.put("BankName", bankName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Tags 2 and 3 save the card as the frequent card: the number, plus a JSON
                    // holding AccountNo and BankName.
                    App.setCheckTheBankCard(etTxt(bankCardNumberEt).replaceAll(" ", ""));//存储用户常用银行卡号
                    App.setCheckTheBankCardContent(obj2.toString());//存储用户常用银行卡各种信息，做下次直接使用（个人 1）
                    toast("银行卡绑定成功");
                    open(MyBankCardT.class, "MyWalletT", obj2, true);
                } else if (myWallet.getTag() == 3) {
                    JSONObject obj2 = new JSONObject();
                    try {
                        obj2.put("AccountNo", etTxt(bankCardNumberEt).replaceAll(" ", ""));
                        obj2.put("BankName", bankName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    App.setCheckTheBankCard(etTxt(bankCardNumberEt).replaceAll(" ", ""));//存储用户常用银行卡号
                    App.setCheckTheBankCardContent(obj2.toString());//存储用户常用银行卡各种信息，做下次直接使用（个人 1）
                    myWallet.setAccountNo(etTxt(bankCardNumberEt).replaceAll(" ", ""));
                    myWallet.setBankName(bankName);
                    toast("银行卡绑定成功");
                    // Tag 3 returns the updated wallet to the caller instead of opening a new
                    // page.
                    back("AddBankT_Data", myWallet);
                } else if (myWallet.getTag() == 4) {//添加银行卡成功，直接跳转回取款页面
                    toast("银行卡绑定成功");
                    //跳转取取款界面
                    doTask(5);
                }

            } else if (4 == flag) {
                String data = (String) result.payload;
                accountOpenTv.setTag(data);
            } else if (5 == flag) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // Takes the last entry of the list as the card just added.
                JSONObject dataObj = datas.optJSONObject(datas.length() - 1);//倒序添加
                if (myWallet.getTag() == 1) {//点击的是提现界面的添加银行卡
                    // Carries the money and face flag over from the incoming wallet so the
                    // withdrawal page keeps the amount.
                    MyWallet wallet = new MyWallet(dataObj.optString("ID"), dataObj.optString("AccountNo"), dataObj.optString("BankName"), myWallet.getMoney(),
                            myWallet.getIsFace());
                    // Request code 101 makes onActivityResult close this page when the withdrawal
                    // page returns data.
                    open(BankWithdrawDepositT.class, 101, "AccountNo", wallet, true);
                } else {//从银行卡列表跳转
                    // Other tags return only the new card's ID and account number to the caller.
                    back("AddBankT", new MyWallet(dataObj.optString("ID"), dataObj.optString("AccountNo")));
                }
            }
        } else {
            toast(result.returnMsg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


}
