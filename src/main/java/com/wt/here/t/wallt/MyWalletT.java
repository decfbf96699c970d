/*
 * Runs the "my wallet" screen: the total balance, a list of per-company wallets, and entries for
 * withdrawal, fund details, bank cards and withdrawal password. Each numeric request code maps to
 * an HttpService call in doTask(int, Object...), and the branch of taskDone with the same code
 * handles its result. The screen shares state across these branches: the cached default card in
 * App, the MyWallet object later screens receive, and the flags moneyFlag, authFlag and
 * isRefreshFace. Before a protected action runs, isAuth must refresh authFlag.
 */
package com.wt.here.t.wallt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.MyWallet;
import com.wt.here.t.BaseT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletT extends BaseT {

    /**
     * Holds the total balance text; the code-6 result also reads it, and if it is blank the
     * balance is fetched before any withdrawal continues.
     */
    @ViewInject(R.id.my_wallet_money)
    private TextView money;                  // 钱包中钱
    @ViewInject(R.id.my_wallet_listview)
    private ListView walletListView;
    @ViewInject(R.id.my_wallet_refreshlayout)
    private TwinklingRefreshLayout walletRefreshLayout;

    private WalletAdapter walletAdapter;
    /**
     * One shared carrier that results and row clicks fill with balance, face flag, company and
     * bank fields, then pass to AddBankT or BankWithdrawDepositT.
     */
    private MyWallet myWallet;
    /**
     * Set when a withdrawal check finds no balance shown yet, so that the code-0 result goes on to
     * the bank-card step instead of only updating the balance; this class never clears it.
     */
    private boolean moneyFlag = false;
    /**
     * Written only by isAuth, so every reader must call isAuth just before checking it.
     */
    private boolean authFlag = true;
    /**
     * Becomes true only in the code-5 result; from then on both back paths call back("page_name",
     * "MyWalletT") instead of goBack().
     */
    private boolean isRefreshFace = false;//判断是否刷新了人脸识别
    private final String TAG = "我的钱包页面";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet);

        // 自定义刷新头部
        ProgressLayout headerView = new ProgressLayout(this);
        walletRefreshLayout.setHeaderView(headerView);
        // Only pull-down refresh is used; the list is not paged.
        walletRefreshLayout.setEnableLoadmore(false);
        walletRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-down reloads the wallet list (code 9). When offline no result will arrive,
                // so the spinner has to be closed here or it would keep spinning.
                if (AndroidUtil.netOk(MyWalletT.this))
                    executeWeb(9, null);                //获取我的钱包列表
                else {
                    refreshLayout.finishRefreshing();
                    ToastUtil.centerToast(MyWalletT.this, AppT.NET_WORK_UNABLE);
                }
            }

        });
        walletAdapter = new WalletAdapter(this);
        walletListView.setAdapter(walletAdapter);
        myWallet = new MyWallet();

        // Loads the wallet list, records whether a withdrawal password exists (code 4), and caches
        // the default bank card in App (code 7), which the card buttons below depend on.
        doTask(9);                           // 获取我的钱包列表
        executeWeb(4, null);               //验证提现密码
        executeWeb(7, null);               // 我绑定银行或者默认银行卡
    }


    @OnClick({R.id.back_img, R.id.my_wallet_cash_withdrawal_layout, R.id.my_wallet_fund_details_layout,
            R.id.my_wallet_bank_card_layout, R.id.my_wallet_withdrawal_password_layout,
            R.id.my_wallet_my_bank_layout, R.id.my_wallet_setting_extract_password_layout,
            R.id.my_wallet_money})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_img:   //返回
                // Uses the same back rule as onKeyDown, so the button and the hardware key behave
                // alike.
                if (isRefreshFace) {
                    back("page_name", "MyWalletT");
                } else
                    goBack();
                break;
            case R.id.my_wallet_cash_withdrawal_layout:  //现金提现
                // isAuth shows its own alert when the audit status is not "1", so a false authFlag
                // needs no further handling here.
                isAuth();
                if (authFlag) doTask(1);
                break;
            case R.id.my_wallet_fund_details_layout:   //资金明细
                isAuth();
                if (authFlag) open(CapitalSubsidiaryT.class);
                break;
            case R.id.my_wallet_bank_card_layout:   //查看默认银行卡
                isAuth();
                if (authFlag) {
                    // An empty cached card means no default card is known yet; code 2 fetches it
                    // and its result opens either AddBankT or MyBankCardT, otherwise the cached
                    // JSON is passed on directly.
                    if ("".equals(App.getCheckTheBankCard())) {
                        doTask(2);
                    } else {
                        open(MyBankCardT.class, "MyWalletT", App.getCheckTheBankCardContent());
                    }
                }
                break;
            case R.id.my_wallet_my_bank_layout://我的银行卡
                isAuth();
                if (authFlag) {
                    if ("".equals(App.getCheckTheBankCard())) {
                        doTask(2);
                    } else
                        open(MyBankCardT.class, "MyWalletT", App.getCheckTheBankCardContent());
                }
                break;
            case R.id.my_wallet_withdrawal_password_layout://提现密码管理
                isAuth();
                if (authFlag) open(WithdrawalPasswordManagementT.class);
                break;
            case R.id.my_wallet_setting_extract_password_layout: //设置提现密码
                isAuth();
                if (authFlag) open(WithdrawalPasswordManagementT.class);
                break;
            case R.id.my_wallet_money:   //钱包余额

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A closed screen that returns no Intent causes no reload.
        if (data == null) return;
        switch (requestCode) {
            // 101 comes from AddBankT and 102 from BankWithdrawDepositT; after either one, the
            // list and balances are reloaded with code 9.
            case 101:  //添加银行以后
                doTask(9);
                break;
            case 102:   //提现之后
                doTask(9);
                break;
        }
    }


    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        // Codes 0 and 5 call the same service, and so do 2 and 7; they differ only in how taskDone
        // uses the result. Code 3 is not mapped here and falls through to the base class.
        if (what == 0) {  //获取个人账户信息
            return HttpService.detail();
        } else if (1 == what) {   //获取账户列表
            return HttpService.getAccountBoundList();
        } else if (2 == what) {  //获取用户默认账户信息
            return HttpService.getAccountNo();
        } else if (4 == what) {    //获取提现密码
            return HttpService.getThePassWord();
        } else if (5 == what) {  //获取个人账户信息(下拉刷新)
            return HttpService.detail();
        } else if (6 == what) { //获取当前是周几，再判断是否能提现
            return HttpService.getDateTimes();
        } else if (7 == what) {   //查看默认账户
            return HttpService.getAccountNo();
        } else if (8 == what) {   //获取个人信息
            return HttpService.getFullInfo();
        } else if (9 == what) {   //获取我的钱包列表
            return HttpService.GetAccountList();
        }
        return super.doTask(what, params);
    }

    @Override
    public void taskDone(int what, HttpResult httpResult) {
        super.taskDone(what, httpResult);
        // A null result means the request produced no response; the spinner is closed so a
        // pull-down refresh does not hang.
        if (httpResult == null) {
            if (walletRefreshLayout != null) {
                walletRefreshLayout.finishRefreshing();
            }
            toast(DEFAULT_HTTP_ERROR);
        } else if (httpResult.isSuccess()) {
            if (what == 0) {   //获取个人账户余额
                // With Balance 12.5, the "%s" format shows "¥ 12.5", while the code-5 branch with
                // "%.2f" shows "¥ 12.50".
                JSONObject obj = AppUtil.toJsonObject(httpResult.payload.toString());
                money.setText(String.format("¥ %s", obj.optDouble("Balance")));
                myWallet.setMoney(obj.optDouble("Balance"));
                myWallet.setIsFace(obj.optInt("IsFace"));
                /**
                 * flag=true
                 * 1、查看账户是否绑定
                 * 2、没绑定则进入银行添加
                 * 3、否则进入提现
                 */
                if (moneyFlag) {
                    // Reached from the code-6 path after the balance was fetched: with no cached
                    // card the account list (code 1) is requested, otherwise withdrawal opens with
                    // the cached account number.
                    if ("".equals(App.getCheckTheBankCard())) {
                        doTask(1);
                    } else {
                        myWallet.setAccountNo(App.getCheckTheBankCard());
                        open(BankWithdrawDepositT.class, 102, "AccountNo", myWallet);
                    }
                }


            } else if (what == 1) {  //获取账户列表
                // An empty list means no bank account is bound, so AddBankT opens with tag 1;
                // otherwise the first account in the list becomes the withdrawal account.
                JSONArray datas = AppUtil.toJsonArray((String) httpResult.payload);
                if (datas.length() < 1) {
                    myWallet.setTag(1);
                    open(AddBankT.class, 101, "MyWalletT", myWallet);
                } else {
                    JSONObject jsoObj = datas.optJSONObject(0);
                    myWallet.setBankName(jsoObj.optString("BankName"));
                    myWallet.setAccountNo(jsoObj.optString("AccountNo"));
                    myWallet.setBankId(jsoObj.optString("ID"));
                    open(BankWithdrawDepositT.class, 102, "AccountNo", myWallet);
                }

            } else if (what == 2) { //查看是否有默认银行卡
                JSONObject obj = AppUtil.toJsonObject(httpResult.payload.toString());
                // "0" and an empty string both mean no default card. A card found here fills the
                // App cache only when the cache is empty, so a value cached earlier is kept.
                if (obj.optString("AccountNo").equals("0") || obj.optString("AccountNo").equals("")) {
                    myWallet.setTag(2);
                    open(AddBankT.class, "MyWalletT", myWallet);
                } else {//有默认账户信息
                    if ("".equals(App.getCheckTheBankCard())) {
                        App.setCheckTheBankCard(obj.optString("AccountNo"));
                        App.setCheckTheBankCardContent(httpResult.payload.toString());
                    }
                    open(MyBankCardT.class, "MyWalletT", obj);

                }
            } else if (what == 4)  //把提现密码的状态保存下来
            {
                // Success means a withdrawal password exists (1); the failure branch records 0 for
                // return code 120.
                App.setCheckThePassWord(1);// 验证提现密码
            } else if (what == 5) { //获取个人账户余额（下拉刷新）
                JSONObject obj = AppUtil.toJsonObject(httpResult.payload.toString());
                money.setText(String.format("¥ %.2f", obj.optDouble("Balance")));
                myWallet.setMoney(obj.optDouble("Balance"));
                myWallet.setIsFace(obj.optInt("IsFace"));

                if (walletRefreshLayout != null) {
                    walletRefreshLayout.finishRefreshing();
                }
                // Code 5 is reached only through code 8, which first stores the full user info
                // that isAuth later reads.
                isRefreshFace = true;
            } else if (what == 6)   //判断是否能提现
            {
                // The payload is compared as the string "true"; any other successful payload
                // counts as not a withdrawal day and shows the toast.
                if (httpResult.payload.equals("true")) {
                    if (StringUtils.isBlank(tvTxt(money))) {
                        if (!moneyFlag) moneyFlag = true;
                        doTask(0);
                    } else {
                        if ("".equals(App.getCheckTheBankCard())) {
                            doTask(1);
                        } else {
                            myWallet.setAccountNo(App.getCheckTheBankCard());
                            open(BankWithdrawDepositT.class, 102, "AccountNo", myWallet);
                        }
                    }
                } else
                    toast("只有周二和周五才能使用提现功能");
            } else if (what == 7) {   //查看默认银行卡信息
                JSONObject obj = AppUtil.toJsonObject(httpResult.payload.toString());
                // Unlike code 2, this branch always overwrites the cache and clears it when no
                // card exists, so it is the one that resets a stale value.
                if (obj.optString("AccountNo").equals("0") || obj.optString("AccountNo").equals("")) {
                    App.setCheckTheBankCard("");
                    App.setCheckTheBankCardContent("");
                } else {
                    App.setCheckTheBankCard(obj.optString("AccountNo"));
                    App.setCheckTheBankCardContent(httpResult.payload.toString());
                }

            } else if (what == 8) {   //获取全部信息
                JSONObject payload = AppUtil.toJsonObject((String) httpResult.payload);
                // Stores the user info, which includes the AuditStatus that isAuth checks, before
                // refreshing the balance.
                App.setUserInfo(payload.toString());
                executeWeb(5, null);   //获取我的钱包余额
            } else if (what == 9) { //获取我的钱包列表
                // payload carries the per-company wallet array for the list, while onlyPayLoad
                // carries the object whose Money field is the total shown at the top.
                JSONArray datas = AppUtil.toJsonArray(httpResult.payload.toString());
                JSONObject dataObj = AppUtil.toJsonObject(httpResult.onlyPayLoad.toString());
                money.setText(getBalance(dataObj.optString("Money")));
                myWallet.setMoney(dataObj.optDouble("Money"));
                walletAdapter.fillNewData(datas);
                walletRefreshLayout.finishRefreshing();
            }
        } else {
            // Return code 120 has a meaning only for codes 4 and 6; for any other code or return
            // code, the refresh is ended and the server message is shown.
            if (what == 4 && httpResult.returnCode == 120) //没设置提现密码
                App.setCheckThePassWord(0);
            else if (what == 6 && httpResult.returnCode == 120) {
                if (httpResult.payload.equals("false")) {
                    toast("只有周二和周五才能使用提现功能");
                }
            } else {
                if (walletRefreshLayout != null) {
                    walletRefreshLayout.finishRefreshing();
                }
                toast(httpResult.returnMsg);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key (returning true) stops the default finish, so the isRefreshFace
        // rule decides how the screen is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //  这里重写回退按钮的方法  
            if (isRefreshFace) {
                back("page_name", "MyWalletT");
            }else
                goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 功能:检查账户审核状态
     */
    private void isAuth() {
        // Only "1" passes. Any other value, including an empty one when the field is missing,
        // blocks the action and is passed to alerIsReg.
        String tag = App.getUserInfo().optString("AuditStatus");
        if (StringUtils.equals(tag, "1"))
            authFlag = true;
        else {
            authFlag = false;
            alerIsReg(tag);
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

    /**
     * 我的钱包的项
     */
    private class WalletAdapter extends JsonArrayAdapter implements View.OnClickListener {
        public WalletAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Recycled rows are reused as they are; ViewHolder.get then resolves the child views.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_wallet_item, null);
            }
            TextView componyTv = ViewHolder.get(convertView, R.id.wallet_item_company_tv);
            TextView moneyTv = ViewHolder.get(convertView, R.id.wallet_item_money_tv);
            LinearLayout topLayout = ViewHolder.get(convertView, R.id.wallet_item_top_layout);
            LinearLayout cashWithdrawalLayout = ViewHolder.get(convertView, R.id.wallet_item_cash_withdrawal_layout);
            LinearLayout fundDetailsLayout = ViewHolder.get(convertView, R.id.wallet_item_fund_details_layout);
            // Listeners and tags are set on every bind, because a recycled row must point at its
            // new position's JSON and not the old one.
            cashWithdrawalLayout.setOnClickListener(this);
            fundDetailsLayout.setOnClickListener(this);

            JSONObject each = (JSONObject) getItem(position);

            componyTv.setText(each.optString("Walletname") + "（元）");
            moneyTv.setText(getBalance(each.optString("Balance")));
            cashWithdrawalLayout.setTag(each);
            fundDetailsLayout.setTag(each);

            // CompanyId 1 gets one set of backgrounds and every other company gets the "other"
            // set; both branches set all three views, so no recycled style remains.
            if (each.optInt("CompanyId") == 1) {
                topLayout.setBackgroundResource(R.drawable.wallet_item_top_bg);
                cashWithdrawalLayout.setBackgroundResource(R.drawable.wallet_item_bottom_left_bg);
                fundDetailsLayout.setBackgroundResource(R.drawable.wallet_item_bottom_right_bg);

            } else {
                topLayout.setBackgroundResource(R.drawable.wallet_item_top_other_bg);
                cashWithdrawalLayout.setBackgroundResource(R.drawable.wallet_item_bottom_left_other_bg);
                fundDetailsLayout.setBackgroundResource(R.drawable.wallet_item_bottom_right_other_bg);
            }

            return convertView;
        }

        @Override
        public void onClick(View view) {
            // The tag is the row's JSON object set in getView, so a click always acts on the
            // wallet of that row.
            JSONObject each = (JSONObject) view.getTag();
            if (view.getId() == R.id.wallet_item_cash_withdrawal_layout) {  //现金提现
                isAuth();
                if (authFlag) {
                    // The row's own balance, face flag and company replace the values in myWallet;
                    // then code 1 picks or adds the bank account and opens withdrawal with them.
                    myWallet.setMoney(each.optDouble("Balance"));
                    myWallet.setIsFace(each.optInt("IsFace"));
                    myWallet.setCompanyId(each.optInt("CompanyId"));
                    doTask(1);
                }
            } else if (view.getId() == R.id.wallet_item_fund_details_layout) { //资金明细
                isAuth();
                if (authFlag)
                    open(CapitalSubsidiaryT.class, "companyId", each.optInt("CompanyId"));
            }
        }
    }
}
