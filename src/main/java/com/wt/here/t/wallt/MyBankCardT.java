/*
 * Lists the user's bound bank cards with pull-to-refresh, lets them add a card, and lets them
 * unbind one after picking it with a radio button. doTask chooses each request by flag: 0 checks
 * whether a payment password exists, 1 unbinds the card in accountNoFlag, and 2 loads the card
 * list. taskDone then handles each result. The activity keeps the chosen card in accountNoFlag and
 * accountNoInt, and the adapter keeps bankFlag and a position-keyed bankMap; the cancel,
 * password-return and unbind-success paths reset these. Child screens report back through
 * onActivityResult by request code: 100 for adding a card, 200 for updating the password, 300 for
 * setting a password, which then triggers the unbind.
 */
package com.wt.here.t.wallt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.MyWallet;
import com.wt.here.t.BaseT;
import com.wt.here.util.CommonRefreshLayout;
import com.wt.here.util.CustomNotDismissDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包--银行卡管理页面
 */

public class MyBankCardT extends BaseT {
    @ViewInject(R.id.my_bank_listview)
    private ListView mListView;

    @ViewInject(R.id.my_bank_card_title)
    // 标题
    private TextView bankCardTitle;

    @ViewInject(R.id.bank_number_tv)
    private TextView bankNumberTv;

    @ViewInject(R.id.my_bank_refreshlayout)
    private CommonRefreshLayout refreshLayout;

    private MyBankCardAdapter mBCAdapter;

    /**
     * Parsed from the "MyWalletT" intent extra; if it is null, onCreate stops after setting the
     * layout, so the list, refresh listener and item listener are never set up.
     */
    private JSONObject data; // 我的钱包的跳转数据

    /**
     * Full account number of the chosen card, read from the radio button's tag; null when nothing
     * is chosen. Delete and the flag-1 unbind request both read it.
     */
    private String accountNoFlag; // 标识

    /**
     * Row id of the chosen card, used as the bankMap key to uncheck it later; -1 means none.
     */
    private Integer accountNoInt = -1; // 标识

    private final String TAG = "我的银行卡页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_card_list);

        data = AppUtil.toJsonObject(getIntentString("MyWalletT"));
        if (data == null) {
            return;
        }

        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // With no network the spinner is stopped at once and a toast is shown; otherwise
                // flag 2 is handed to executeWeb to reload the list.
                if (AndroidUtil.netOk(MyBankCardT.this)) {
                    executeWeb(2, null);
                } else {
                    refreshLayout.finishRefreshing();
                    ToastUtil.centerToast(MyBankCardT.this, AppT.NET_WORK_UNABLE);
                }
            }
        });
        mListView.setDivider(null); // 去掉底部横线
        mBCAdapter = new MyBankCardAdapter(this);
        mListView.setAdapter(mBCAdapter);

        doTask(2);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that report id -1 are ignored.
                if (id == -1) {
                    return;
                }
                // Picking a card only counts in unbind mode, when the radio buttons are visible.
                if (mBCAdapter.bankFlag) {
                    RadioButton bankRb = ViewHolder.get(view, R.id.my_bank_card_bank_rb); // 单选按钮
                    // getView sets this tag to the row's full AccountNo, so the value here is the
                    // whole number, not the four shown digits.
                    String accountNo = bankRb.getTag().toString(); // 银行卡号
                    if (!accountNo.equals(accountNoFlag)) {
                        // 比较两个字符串的内容是否相等
                        mBCAdapter.getBankMap().put(accountNoInt, false); // 由于相邻两个条目的position不同，所以把之前选择的单选按钮设为未选择状态
                    }
                    accountNoFlag = accountNo;
                    accountNoInt = (int) id;
                    mBCAdapter.getBankMap().put((int) id, true); // 记录相邻两个条目的position
                    mBCAdapter.notifyDataSetChanged(); // 刷新Adapter
                }
            }
        });
    }

    // 显示添加银行卡按钮的布局
    private void shouAddBandButton() {
        bankCardTitle.setText("我的银行卡");
        mBCAdapter.setFlag(false);

        showViewById(R.id.my_bank_card_unbundling_bank);
        hideViewId(R.id.my_bank_bottom_layout, true);
    }


    // 点击事件
    @Override
    @OnClick(value = {R.id.back_img, 2131296817, R.id.my_bank_car_delete_btn, R.id.my_bank_car_cancel_btn,
            2131296815, R.id.add_bank_tv})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.add_bank_tv: // 添加银行卡
                // Request code 100 is the one handled when a card has been added; MyWallet(3) is
                // the payload under "MyWalletT".
                open(com.wt.here.t.wallt.AddBankT.class, 100, "MyWalletT", new MyWallet(3));
                break;
            case R.id.my_bank_card_unbundling_bank: // 解绑银行卡
                bankCardTitle.setText("解绑银行卡");
                showViewById(R.id.my_bank_bottom_layout);
                hideViewId(R.id.my_bank_card_unbundling_bank, true);
                mBCAdapter.setFlag(true); // 设置单选按钮可见
                break;
            case R.id.my_bank_car_cancel_btn: // 取消
                bankCardTitle.setText("我的银行卡"); // 把标题显示为我的银行卡
                showViewById(R.id.my_bank_card_unbundling_bank);
                hideViewId(R.id.my_bank_bottom_layout, true);

                // This sets bankFlag directly and then redraws, which has the same effect as
                // setFlag(false); accountNoInt keeps its value here.
                mBCAdapter.bankFlag = false;
                mBCAdapter.getBankMap().put(accountNoInt, false);
                mBCAdapter.notifyDataSetChanged(); // 刷新适配器

                if (accountNoFlag != null) { // 清空标识,每次重新点击的时候都要重新选择
                    accountNoFlag = null;
                }
                break;
            case R.id.my_bank_car_delete_btn: // 删除
                // Delete needs a chosen card first, and nothing is sent until one is picked.
                if (StringUtils.isBlank(accountNoFlag)) {
                    toast("请选择一张银行卡");
                    return;
                }
                // When getCheckThePassWord() is 0, the server is asked first (flag 0); otherwise
                // the password update screen opens at once with the chosen account and request
                // code 200.
                if (App.getCheckThePassWord() == 0) {
                    //判断是否设置过支付密码
                    doTask(0);
                } else {
                    open(UpdateWithdrawalPasswordT.class, 200, "WithdrawalPasswordManagementT_MyWallet", new MyWallet(2, accountNoFlag));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that closes without a result intent changes nothing here, not even the
        // list.
        if (data == null) {
            return;
        }

        // Request code 100 means a card may have been added, so the no-data text is hidden and the
        // list is reloaded.
        if (requestCode == 100) {
            // 添加银行卡
            MyWallet serializableExtra = (MyWallet) data.getSerializableExtra("AddBankT_Data");
            //隐藏无数据显示
            hideViewId(R.id.my_bank_card_no_data_tv, true);
            showViewById(R.id.my_bank_card_unbundling_bank);
            doTask(2);
        } else if (requestCode == 200) {
            // After the password update screen returns, the selection is cleared in both the
            // adapter and the activity, unbind mode ends, and the list is reloaded.
            mBCAdapter.getBankMap().put(accountNoInt, false);
            mBCAdapter.notifyDataSetChanged();
            accountNoFlag = null;
            accountNoInt = -1;

            shouAddBandButton();
            doTask(2);
        } else if (requestCode == 300) {
            //设置支付密码页面返回后解绑银行卡
            doTask(1);
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... paramAry) throws Exception {
        if (flag == 0) {
            return HttpService.getThePassWord();
        } else if (flag == 1) {
            // accountNoFlag is read when the request runs, so it must still hold the chosen card
            // when the set-password screen returns with code 300.
            return HttpService.removeBoundByCUPNo(accountNoFlag);
        } else if (flag == 2) {
            return HttpService.getAccountBoundList();
        }
        return super.doTask(flag, paramAry);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result only stops the refresh spinner; no toast is shown.
        if (result == null) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
            return;
        }
        if (result.isSuccess()) {
            if (flag == 0) {
                // 跳转提现密码管理
                open(UpdateWithdrawalPasswordT.class, 200, "WithdrawalPasswordManagementT_MyWallet", new MyWallet(2, accountNoFlag));
            } else if (flag == 1) {
                // After a successful unbind the page leaves unbind mode, clears the selection and
                // reloads the list with flag 2.
                toast("银行卡解绑成功", 2500);
                bankCardTitle.setText("我的银行卡"); // 显示为我的银行卡
                hideViewId(R.id.my_bank_bottom_layout, true); // 隐藏底部布局
                mBCAdapter.setFlag(false);
                accountNoFlag = null;
                accountNoInt = -1;
                doTask(2);
            } else if (flag == 2) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // fillNewDataRefresh rebuilds bankMap, so any earlier check marks are dropped with
                // the old rows.
                mBCAdapter.fillNewDataRefresh(datas);

                // For example, three cards show "（共3张）" together with the unbind button; an empty
                // array shows "（共0张）", hides the button and shows the no-data text.
                if (datas.length() < 1) {
                    bankNumberTv.setText("（共0张）");
                    hideViewId(R.id.my_bank_card_unbundling_bank, true);
                    showViewById(R.id.my_bank_card_no_data_tv);
                } else {
                    bankNumberTv.setText("（共" + datas.length() + "张）");
                    showViewById(R.id.my_bank_card_unbundling_bank);
                    hideViewId(R.id.my_bank_card_no_data_tv, true);
                }
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                }
            }
        } else if (flag == 0 && result.returnCode == 120) {
            //未设置支付密码
            CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(this);
            // A returnCode of 120 on flag 0 means no password is set. The dialog opens
            // SetWithdrawalPasswordT with code 300, and when that screen returns, the card is
            // unbound with flag 1.
            builder.setTitle("温馨提示");
            builder.setMessage("您的密码还未设置,请您去设置");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    open(SetWithdrawalPasswordT.class, 300, "setPasswordTag", new MyWallet(1));
                }
            });
            builder.createTwoLinesContent().show();
        } else if (flag == 1 && result.returnCode == 120) {
            //输入提现密码解绑失败
            toast("银行卡解绑失败,请重新输入提现密码", 2500);
        } else {
            // Any other failure, including a flag-2 error, stops the spinner and shows the
            // server's message.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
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

    // 适配器
    private class MyBankCardAdapter extends JsonArrayAdapter {

        private boolean bankFlag = false; // 默认第一次进来是从银行卡管理页面进来就是未选择状态（即单选按钮不可选状态）

        private Map<Integer, Boolean> bankMap; // 通过对比position得到选中的条目是否该改单选按钮的状态

        public MyBankCardAdapter(Activity activity) {
            super(activity);
        }

        /**
         * Returns the live map, which the activity changes directly; it can be null until a fill
         * or the first getView creates it.
         */
        public Map<Integer, Boolean> getBankMap() {
            return bankMap;
        }

        // 初始化每一个单选框的状态集合
        public void fillNewDataRefresh(JSONArray datas) {
            // Rebuilt on every fill with one unchecked entry per row; three rows give {0:false,
            // 1:false, 2:false}.
            bankMap = new HashMap<>();
            if (datas != null && datas.length() > 0) {
                for (int i = 0; i < datas.length(); i++) {
                    bankMap.put(i, false);
                }
            }
            fillNewData(datas);
        }


        /**
         * Switching the flag and redrawing is what shows or hides every row's radio button.
         */
        private void setFlag(boolean flag) {
            bankFlag = flag;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_bank_card_item, null);
                // The map is built all-false here only when no fill has created it yet.
                if (bankMap == null) {
                    bankMap = new HashMap<>();
                    if (getDatas() != null && getDatas().length() > 0) {
                        for (int i = 0; i < getDatas().length(); i++) {
                            bankMap.put(i, false);
                        }
                    }
                }
            }
            LinearLayout bankLayout = ViewHolder.get(convertView, R.id.my_bank_card_item_layout);
            RadioButton bankRb = ViewHolder.get(convertView, R.id.my_bank_card_bank_rb); // 单选框
            ImageView bankImg = ViewHolder.get(convertView, R.id.select_bank_photo_img); // 银行卡图片
            TextView cardNameTv = ViewHolder.get(convertView, R.id.my_bank_card_name_tv); // 银行卡名称
            TextView cardNumberTv = ViewHolder.get(convertView, R.id.my_bank_card_number_tv); // 银行卡卡号

            final JSONObject each = (JSONObject) getItem(position);

            // 如果单选框可勾选，显示，否则隐藏
            if (bankFlag) {
                bankRb.setVisibility(View.VISIBLE);
            } else {
                bankRb.setVisibility(View.GONE);
            }

            cardNameTv.setText(each.optString("BankName"));
            String accountNo = each.optString("AccountNo");
            // Only the trailing four digits are shown; "6222021234567890" shows "7890", and
            // shorter numbers are shown whole.
            if(accountNo.length()>4){
                cardNumberTv.setText(accountNo.substring(accountNo.length()-4,accountNo.length()));
            }else{
                cardNumberTv.setText(accountNo);
            }

            // The radio button holds the full account number for the item click listener. The bank
            // image below is chosen by exact name match, with several spellings accepted for some
            // banks, and any other name gets the default image.
            bankRb.setTag(each.optString("AccountNo"));

            // 根据银行名称设置对应的银行图片
            if (each.optString("BankName").equals("农业银行") ||
                    each.optString("BankName").equals("中国农业银行")) {
                bankImg.setImageResource(R.drawable.nongye_ban);
            } else if (each.optString("BankName").equals("工商银行") ||
                    each.optString("BankName").equals("中国工商银行")) {
                bankImg.setImageResource(R.drawable.gongshang_bank);
            } else if (each.optString("BankName").equals("建设银行") ||
                    each.optString("BankName").equals("中国建设银行")) {
                bankImg.setImageResource(R.drawable.jianshe_bank);
            } else if (each.optString("BankName").equals("中国邮政储蓄银行") ||
                    each.optString("BankName").equals("邮政储蓄") || each.optString("BankName").equals("邮政储蓄银行")) {
                bankImg.setImageResource(R.drawable.youzheng_bank);
            } else if (each.optString("BankName").equals("招商银行")) {
                bankImg.setImageResource(R.drawable.zhaoshang_bank);
            } else if (each.optString("BankName").equals("中国银行")) {
                bankImg.setImageResource(R.drawable.zhongguo_bank);
            } else if (each.optString("BankName").equals("平安银行")) {
                bankImg.setImageResource(R.drawable.pingan_bank);
            } else if (each.optString("BankName").equals("交通银行")) {
                bankImg.setImageResource(R.drawable.jiaotong_bank);
            } else if (each.optString("BankName").equals("中信银行")) {
                bankImg.setImageResource(R.drawable.zhongxin_bank);
            } else if (each.optString("BankName").equals("兴业银行")) {
                bankImg.setImageResource(R.drawable.xingye_bank);
            } else if (each.optString("BankName").equals("光大银行")) {
                bankImg.setImageResource(R.drawable.guangda_bank);
            } else if (each.optString("BankName").equals("民生银行")) {
                bankImg.setImageResource(R.drawable.minsheng_bank);
            } else if (each.optString("BankName").equals("北京银行")) {
                bankImg.setImageResource(R.drawable.beijing_bank);
            } else if (each.optString("BankName").equals("广发银行")) {
                bankImg.setImageResource(R.drawable.guangfa_bank);
            } else if (each.optString("BankName").equals("南京银行")) {
                bankImg.setImageResource(R.drawable.nanjing_bank);
            } else if (each.optString("BankName").equals("江苏银行")) {
                bankImg.setImageResource(R.drawable.jiangsu_bank);
            } else if (each.optString("BankName").equals("上海银行")) {
                bankImg.setImageResource(R.drawable.shanghai_bank);
            } else if (each.optString("BankName").equals("浦发银行")) {
                bankImg.setImageResource(R.drawable.pufa_bank);
            } else {
                bankImg.setImageResource(R.drawable.bank_default);
            }

            bankLayout.setTag(accountNo);
            // The checked state is restored from the map by position on every bind, since a
            // recycled radio button keeps its last checked state.
            if (bankMap != null && bankMap.size() > 0) {
                bankRb.setChecked(bankMap.get(position));
            }

            return convertView;
        }
    }
}
