/*
 * Shows a paged list of the driver's truck orders from HttpService.getTruckOrders, with
 * pull-to-refresh and load-more through a TwinklingRefreshLayout. Requests go through doTask and
 * taskDone, keyed by flag: 0 loads a page of orders, and 1 loads the address list of a tapped
 * order before opening FreeOrderDT. The fields page, loadMore and haveMore carry state between the
 * refresh listener, doTask and taskDone. loadMore must be set before each flag-0 request, because
 * it picks both the page number and whether results replace or extend the list.
 */
package com.wt.here.t.siji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;
import com.wt.here.t.user.LoginT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteT extends BaseT{

	@ViewInject(R.id.quote_listview)
	private ListView quoteListView;
	@ViewInject(R.id.quote_refresh)
	private TwinklingRefreshLayout quoteRefresh;
	private QuoteAdapter quoteAdapter;

	/**
	 * One-based page number sent to getTruckOrders, recomputed on every flag-0 request.
	 */
	private int page;
	/**
	 * True while a flag-0 request appends a page, false while it replaces the whole list; taskDone
	 * reads it to pick which animation to finish.
	 */
	private boolean loadMore;
	/**
	 * Whether another page may exist; taskDone recomputes it after each list load, and onLoadMore
	 * checks it.
	 */
	private boolean haveMore;
	
	/**
	 * Dictionary entries with Code and Name, used to turn an order's PreTruckType code into a
	 * display name; getView tolerates it being null.
	 */
	private JSONArray dataTruckType;

	/**
	 * The order tapped last, set by the adapter's click handler. doTask flag 1 reads its OrderID,
	 * and taskDone flag 1 adds addressCountList to it before passing it to FreeOrderDT.
	 */
	private JSONObject addressCountObj;
	private final String TAG = "报价记录页面";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_list);
		dataTruckType = this.datas4AppDict("TruckType");
		ProgressLayout headerView = new ProgressLayout(this);
		LoadingView footerView = new LoadingView(this);
		quoteRefresh.setHeaderView(headerView);
		quoteRefresh.setBottomView(footerView);
		quoteRefresh.setOverScrollRefreshShow(false);
		quoteRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				// Without network the header animation is finished here, since no request will
				// reach taskDone to finish it.
				if (isNetOk()) {
					loadMore = false;
					executeWeb(0, null);
				} else {
					quoteRefresh.finishRefreshing();
					toast(AppT.NET_WORK_UNABLE);
				}
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				// When haveMore is false, load-more is disabled after the toast; taskDone
				// re-enables it after the next successful list load.
				if (isNetOk() && haveMore) {
					loadMore = true;
					executeWeb(0, null);
				} else {
					quoteRefresh.finishLoadmore();
					if (!isNetOk()) {
						toast(AppT.NET_WORK_UNABLE);
					} else {
						if (!haveMore) {
							toast("没有更多的数据了");
							quoteRefresh.setEnableLoadmore(false);
						}
					}

				}
			}
		});
		quoteAdapter = new QuoteAdapter(this);
		quoteListView.setAdapter(quoteAdapter);
		// onCreate and onActivityResult call doTask directly, while the refresh listener goes
		// through executeWeb.
		doTask(0);
	}
	
	@OnClick(value = { R.id.back_img })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		if (flag == 0) {
			taskRunning = true;
			page = 1;
			if (loadMore) {
				// Assumes pages of ten rows, e.g. 20 rows loaded gives 20 / 10 + 1 = 3, so page 3
				// is requested.
				page = quoteAdapter.getCount() / 10 + 1;
			}
			return HttpService.getTruckOrders(page);
		} else if (1 == flag) {
			// addressCountObj must already be set by the adapter's click handler before flag 1
			// runs.
			return HttpService.getLogisticAddress(addressCountObj.optString("OrderID"));
		}else {
			return super.doTask(flag, params);
		}
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null) {
			// Only flag-0 requests start a refresh animation, so only they must finish one here.
			if (flag == 0) {
				if (loadMore) quoteRefresh.finishLoadmore(); else quoteRefresh.finishRefreshing();
			}
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (flag == 0) {//报价列表
				JSONArray datas = AppUtil.toJsonArray((String) result.payload);
				if (!loadMore) {
					quoteAdapter.fillNewData(datas);
					quoteRefresh.finishRefreshing();
				} else {
					// New rows are appended to the adapter's own array in place, so
					// notifyDataSetChanged is needed to redraw the list.
					JSONArray existDatas = quoteAdapter.getDatas();
					for (int i = 0; i < datas.length(); i++) {
						existDatas.put(datas.optJSONObject(i));
					}
					quoteAdapter.notifyDataSetChanged();
					quoteRefresh.finishLoadmore();
				}
				// Undoes the disabling done in onLoadMore when the last page was reached.
				if (!haveMore) {
					quoteRefresh.setEnableLoadmore(true);
				}
				int count = quoteAdapter.getCount();
				// A full multiple of ten may mean more pages. E.g. a refresh leaving 20 rows gives
				// true, 23 rows gives false, and a load-more returning 0 rows keeps 20 but gives
				// false.
				haveMore = count % 10 == 0 && (!loadMore || datas.length() > 0);
				showListContent(quoteListView,
						count <= 0 ? false : true);
			}else if(1 == flag){
				JSONArray datas = AppUtil.toJsonArray((String) result.payload);
				try {
					// A JSONException is only printed; the details screen opens either way.
					addressCountObj.put("addressCountList", datas);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Request code 100 is the one onActivityResult reloads on.
				open(FreeOrderDT.class, 100,"QuoteT",addressCountObj);
			}
		} else {
			if (flag == 0) {
				if (loadMore) quoteRefresh.finishLoadmore(); else quoteRefresh.finishRefreshing();
			}
			// These two server messages end the session: the user is logged out and sent to
			// LoginT.
			if ("未授权的请求".equals(result.returnMsg)
					|| "无效的授权".equals(result.returnMsg)) {
				App.logout();
				open(LoginT.class, true);
			} else {
				toast(result.returnMsg);
			}
		}
	}

	/**
	 * Binds each JSONObject of the list to a task_history_cell row and handles row taps.
	 */
	private class QuoteAdapter extends JsonArrayAdapter implements View.OnClickListener {

		public QuoteAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each optional field below sets its visibility in both
			// branches, or a reused row would keep the previous order's state.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.task_history_cell,
						null);
			}
			TextView timeTxt, startAddressTxt, endAddressTxt, cargoTypeTxt, cargoWeightTxt,carTypeTxt,carLengthTxt,fee_social_time_txt, stateTxt,categoryTxt,priceTv,task_history_address_count_tv;
			LinearLayout quoteLayout,priceLayout;

			timeTxt = ViewHolder.get(convertView, R.id.task_history_time_txt);
			startAddressTxt = ViewHolder.get(convertView,R.id.task_history_start_address_txt);
			endAddressTxt = ViewHolder.get(convertView,	R.id.task_history_end_address_txt);
			cargoTypeTxt = ViewHolder.get(convertView,R.id.task_history_type_txt);
			cargoWeightTxt = ViewHolder.get(convertView,R.id.task_history_weight_txt);
			carTypeTxt = ViewHolder.get(convertView,R.id.task_history_car_type_txt);
			carLengthTxt = ViewHolder.get(convertView,R.id.task_history_car_length_txt);
			fee_social_time_txt = ViewHolder.get(convertView,R.id.task_history_fee_time_txt);
			stateTxt = ViewHolder.get(convertView,R.id.task_history_going_txt);//状态
			quoteLayout = ViewHolder.get(convertView, R.id.task_history_layout);
			categoryTxt = ViewHolder.get(convertView,R.id.task_history_category_txt);
			priceLayout = ViewHolder.get(convertView, R.id.task_history_price_layout);
			priceTv =  ViewHolder.get(convertView,R.id.task_history_price_tv);
			task_history_address_count_tv = ViewHolder.get(convertView,R.id.task_history_address_count_tv);
			
			final JSONObject each = (JSONObject)getItem(position);
			int priceType = each.optInt("PriceType");
			// PriceType 1 marks a fixed-price order, shown with TotalMoney, e.g. "一口价￥800".
			if(priceType == 1){
				priceLayout.setVisibility(View.VISIBLE);
				priceTv.setText(String.format("一口价￥%s", each.optString("TotalMoney")));
			}else{
				priceLayout.setVisibility(View.GONE);
			}
			int addressCount = each.optInt("AddressCount");//货物地址数
	        // Only orders with more than one address get the badge, e.g. AddressCount 3 shows
	        // "多卸x3".
	        if(addressCount > 1){
	        	task_history_address_count_tv.setVisibility(View.VISIBLE);
	        	task_history_address_count_tv.setText(String.format("多卸x%s", addressCount));
	        }else{
	        	task_history_address_count_tv.setVisibility(View.GONE);
	        }
	        
			if(each.optInt("OrderType") == 0){
        		categoryTxt.setText("零担");
        	}else if(each.optInt("OrderType") == 1){
        		categoryTxt.setText("整车");
        	}
			
			String tihuoTime = DateUtil.showDatailTime1(DateUtil.formatShowDate3(each.optString("PrePickUpTime")));
			timeTxt.setText(tihuoTime);
			
	        // An empty combined city and district string is shown as 未知.
	        if(StringUtils.isEmpty(formatShowAddress(each,"SCity","SCaton"))){
	        	startAddressTxt.setText("未知");
	        }else{
	        	startAddressTxt.setText(formatShowAddress(each,"SCity","SCaton"));
	        }
	        
	        if(StringUtils.isEmpty(formatShowAddress(each,"DCity","DCaton"))){
	        	endAddressTxt.setText("未知");
	        }else{
	        	endAddressTxt.setText(formatShowAddress(each,"DCity","DCaton"));
	        }
	        
	        if(StringUtils.isBlank(each.optString("GoodsType"))){
	        	cargoTypeTxt.setVisibility(View.GONE);
	        }else{
	        	cargoTypeTxt.setVisibility(View.VISIBLE);
	        	cargoTypeTxt.setText(each.optString("GoodsType"));
	        }
	        
	        // Spaces are stripped first. Then blank, "0" and "0.0" all hide the weight field.
	        String num = each.optString("PreNum").replaceAll(" ", "");
	        if(!StringUtils.isBlank(num) && !"0".equals(num) && !"0.0".equals(num)){
	        	cargoWeightTxt.setVisibility(View.VISIBLE);
	        	int zeroWide = num.indexOf(".");
		        // Checks the digits after the dot, so "12.0" is all zeros and "12.5" is not. With no
		        // dot, indexOf is -1 and the whole string is checked, so "3" is not.
	        	// A zero fraction is shown through optInt, so "12.0" appears as 12. Otherwise the
	        	// raw string is kept.
	        	if(num.substring(zeroWide+1).matches("0+")){//取小数部分
	        		// Units other than 吨 with a positive Weight get the tonnage in brackets, e.g.
	        		// PreNum "12.0", Unit "件", Weight "3" gives "12件(3吨)".
	        		if(!each.optString("Unit").equals("吨") && each.optDouble("Weight") > 0){
	        			cargoWeightTxt.setText(String.format("%s%s(%s吨)", each.optInt("PreNum"),each.optString("Unit"),each.optString("Weight")));
	        		}else{
	        			cargoWeightTxt.setText(String.format("%s%s", each.optInt("PreNum"),each.optString("Unit")));
	        		}
		        }else{
		        	// Here PreNum keeps its fractional part, e.g. "12.5件(3吨)".
		        	if(!each.optString("Unit").equals("吨") && each.optDouble("Weight") > 0){
	        			cargoWeightTxt.setText(String.format("%s%s(%s吨)", each.optString("PreNum"),each.optString("Unit"),each.optString("Weight")));
	        		}else{
	        			cargoWeightTxt.setText(String.format("%s%s", each.optString("PreNum"),each.optString("Unit")));
	        		}
		        	
		        }
	        }else{
	        	cargoWeightTxt.setVisibility(View.GONE);
	        }
	        
			String carType = "";
			// Linear search that stops at the first matching Code; with no match carType stays
			// empty.
			for(int i=0;dataTruckType != null &&  i< dataTruckType.length(); i++){
				JSONObject obj = dataTruckType.optJSONObject(i);
				if(each.optString("PreTruckType").equals(obj.optString("Code"))){
					carType = obj.optString("Name");
					break;
				}
			}
			
			// A blank PreTruckType means any truck type is accepted.
			if(StringUtils.isBlank(each.optString("PreTruckType"))){
				carTypeTxt.setText("不限车型");
			}else{
				carTypeTxt.setText(carType);
			}
			
			// Blank or "0" hides the length. The literal 不限车长 is shown unchanged, and anything
			// else gets 米 appended, e.g. "9.6" becomes "9.6米".
			if(!StringUtils.isBlank(each.optString("PreTruckLength")) && !"0".equals(each.optString("PreTruckLength"))){
				carLengthTxt.setVisibility(View.VISIBLE);
				if("不限车长".equals(each.optString("PreTruckLength"))){
					carLengthTxt.setText(each.optString("PreTruckLength"));
				}else{
					carLengthTxt.setText(String.format("%s米", each.optString("PreTruckLength")));
				}
			}else{
				carLengthTxt.setVisibility(View.GONE);
			}
			
			String date = DateUtil.showDetailTime2(DateUtil.tsParseToLong(DateUtil.formatShowDate(each.optString("CreateTime"))));
			fee_social_time_txt.setText(date);//报价时间
			
			//判断报价状态得出相关信息
			JSONArray arr = each.optJSONArray("ExtInfos");
			// Only the IsOwned entry matters: Value 0, 1 or 2 picks the label, colour and border,
			// and any other value shows 未知 with no colour or border change.
			for(int i=0;i<arr.length();i++){
				JSONObject obj = arr.optJSONObject(i);
				if("IsOwned".equals(obj.optString("Name"))){
					if("0".equals(obj.optString("Value"))){//待成交
						stateTxt.setTextColor(0xff1eb4b4);
						stateTxt.setBackgroundResource(R.drawable.task_history_going_txt_green_border);
						stateTxt.setText("待成交");
					}else if("1".equals(obj.optString("Value"))){//已抢到
						stateTxt.setTextColor(0xffe15f61);
						stateTxt.setBackgroundResource(R.drawable.task_history_going_txt_red_border);
						stateTxt.setText("已抢到");
					}else if("2".equals(obj.optString("Value"))){//被抢
						stateTxt.setTextColor(0xff666666);
						stateTxt.setBackgroundResource(R.drawable.task_history_going_txt_gray_border);
						stateTxt.setText("已被抢");
					}else{
						stateTxt.setText("未知");
					}
				}
				
			}

			// The row carries its order as tag, so onClick knows which order was tapped without
			// tracking positions.
			quoteLayout.setTag(each);
			quoteLayout.setOnClickListener(this);
			return convertView;
		}
		//报价列表点击查看报价详情
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.task_history_layout) {
				addressCountObj = (JSONObject) v.getTag();
				// Orders with several addresses first fetch the address list (flag 1), and
				// taskDone then opens the details. Others open the details directly.
				if(addressCountObj.optInt("AddressCount")>1){
					doTask(1);
				}else{
					open(FreeOrderDT.class, 100,"QuoteT",addressCountObj);
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only returns that carry an Intent trigger a reload.
		if (data == null) {
			return;
		}
		if (requestCode == 100) {
			// Reset so doTask requests page 1 and taskDone replaces the list instead of appending.
			loadMore = false;
			doTask(0);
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
