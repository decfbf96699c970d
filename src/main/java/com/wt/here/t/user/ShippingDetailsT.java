/*
 * Shows the settlement details of one waybill from JSON passed in the intent. initShow picks a
 * layout from PayStatus and calls signInTotal for the quantity shown. Only when the status is
 * neither pending reconciliation nor pending payment does it list the payment records from Bills
 * through ShippingAdapter. It then fills the shared fields and sizes the list to its rows.
 */
package com.wt.here.t.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.t.BaseT;
import com.wt.here.util.Utility;

import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ShippingDetailsT extends BaseT {
	/**
	 * Sits inside sv, and its height is set from its children at the end of initShow.
	 */
	@ViewInject(R.id.shipping_details_listview) private ListView shippingListView;
	@ViewInject(R.id.shipping_details_sv) private ScrollView sv;
	private final String TAG = "结算明细页面";
	private ShippingAdapter shippingAdapter;
	/**
	 * Parsed once in onCreate and read by initShow, signInTotal and nothing else.
	 */
	private JSONObject data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_datails_list);
		sv.smoothScrollTo(0, 0);
		// The TaskOrderLT extra wins, and BalanceData is used only when it is blank.
		if (StringUtils.isNotBlank(getIntentString("TaskOrderLT"))){
			data = AppUtil.toJsonObject(getIntentString("TaskOrderLT"));
		} else {
			data = AppUtil.toJsonObject(getIntentString("BalanceData"));
		}
		initShow();
	}

	private void initShow() {
		// If parsing gave null, no field is filled and the layout keeps its defaults.
		if (data == null) return;
		// Pending reconciliation is the only status that shows the PreNum quantity, and every
		// other status shows RealNum.
		if ("待对账".equals(data.optString("PayStatus"))){
			hideViewId(R.id.shipping_details_orders_layout, true);
			addTextViewByIdAndStr(R.id.shipping_details_orders_balance_state_txt, data.optString("PayStatus"));
			signInTotal("PreNum");
		} else if ("待付款".equals(data.optString("PayStatus"))){
			hideViewId(R.id.payment_layout, true);
			addTextViewByIdAndStr(R.id.shipping_details_orders_balance_state_txt, data.optString("PayStatus"));
			signInTotal("RealNum");
		} else {
			// Only this branch gives the list an adapter, so the other two statuses show no
			// payment rows.
			shippingAdapter = new ShippingAdapter(this);
			shippingListView.setAdapter(shippingAdapter);
			shippingAdapter.fillNewData(data.optJSONArray("Bills"));
			addTextViewByIdAndStr(R.id.shipping_details_orders_balance_state_txt, data.optString("PayStatus"));
			signInTotal("RealNum");
		}

		addTextViewByIdAndStr(R.id.shipping_details_waybill_number_txt, data.optString("LogisticID"));
		// The formatted date has its dashes replaced with dots.
		addTextViewByIdAndStr(R.id.shipping_details_waybill_date_txt, DateUtil.formatShowDate3(data.optString("CreateTime")).replace("-", "."));
		addTextViewByIdAndStr(R.id.shipping_details_orders_settlement_amount_txt, String.format("%s元", data.optString("TotalLogisticMoney")));
		// optString yields "" for a missing key, so RealCost "350" with Unit "吨" shows "350元/吨",
		// while missing values leave only the literal parts.
		addTextViewByIdAndStr(R.id.shipping_details_orders_price_txt,String.format("%s元/%s", data.optString("RealCost"), data.optString("Unit")));
		addTextViewByIdAndStr(R.id.shipping_details_orders_other_cost_txt, String.format("%s元", data.optString("OtherMoney")));
		// A blank remark is shown as "无".
		if (StringUtils.isBlank(data.optString("BillCheckRemark"))){
			addTextViewByIdAndStr(R.id.shipping_details_orders_surcharges_txt, "无");
		} else {
			addTextViewByIdAndStr(R.id.shipping_details_orders_surcharges_txt, data.optString("BillCheckRemark"));
		}
		Utility.setListViewHeightBasedOnChildren(shippingListView);
	}

	/**
	 * Reads the quantity under the given key with its spaces removed, and shows "无" when it is
	 * blank.
	 */
	private void signInTotal(String signInFlag){
		String RealNum = data.optString(signInFlag).replace(" ", "");
		if (StringUtils.isBlank(RealNum)){
			addTextViewByIdAndStr(R.id.shipping_details_orders_unit_txt, "无");
		} else {
			// 小数部分为 0 时按整数显示
			int IntValue = RealNum.substring(RealNum.indexOf(".")+1).replace("0", "").length() == 0 ? 0 : 1;
			// Everything after the first dot is kept and its zeros are removed. "12.00" leaves "",
			// so 0 is chosen and optInt shows "12". "12.50" leaves "5" and shows the raw "12.50".
			// With no dot, indexOf is -1 and the whole string is tested, so "30" leaves "3" and
			// shows raw.
			if (IntValue == 0){
				addTextViewByIdAndStr(R.id.shipping_details_orders_unit_txt, String.format("%s%s", data.optInt(signInFlag), data.optString("Unit")));
			} else {
				addTextViewByIdAndStr(R.id.shipping_details_orders_unit_txt, String.format("%s%s", data.optString(signInFlag), data.optString("Unit")));
			}
		}
	}

	@OnClick({R.id.back_img})
	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
			case R.id.back_img:
				goBack();
				break;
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
	 * Each row is one payment record from Bills, and convertView is reused when the list recycles
	 * a row.
	 */
	private class ShippingAdapter extends JsonArrayAdapter {

		public ShippingAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView =  mInflater.inflate(R.layout.shipping_datails_line, null);
			}
			TextView payTimeTxt = ViewHolder.get(convertView, R.id.shipping_details_orders_payment_time_txt);
			TextView moneyTimeTxt = ViewHolder.get(convertView, R.id.shipping_details_orders_payment_money_txt);
			TextView payWayTxt = ViewHolder.get(convertView, R.id.shipping_details_orders_payment_way_txt);
			TextView account = ViewHolder.get(convertView, R.id.shipping_details_orders_payment_account_txt);
			JSONObject each = (JSONObject) getItem(position);

			payTimeTxt.setText(DateUtil.formatShowDate4(each.optString("PayTime")).replace("-","."));
			// Always two decimals with at least one integer digit, so 1234.5 prints as "1234.50".
			DecimalFormat df = new DecimalFormat("######0.00");
			moneyTimeTxt.setText(df.format(each.optDouble("PayMoney")) + "元");
			payWayTxt.setText(each.optString("PayMethod"));
			account.setText(each.optString("BankAccount"));
			return convertView;
		}
	}
}
