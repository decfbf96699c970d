/*
 * Lets the user pick a driver from the left list and a truck from the right list, then submits
 * them together as the new assignment for one order. Tapping a row copies the driver's name and
 * mobile, or the truck number, from that row's views into the single shared truckInfo. The save
 * button wraps truckInfo with orderId into a TruckInfos object, serializes it with Gson and runs
 * request tag 2. doTask and taskDone share tags 0 (drivers), 1 (trucks) and 2 (assign), and each
 * list keeps its own refresh view, load-more flag and has-more flag.
 */
package com.wt.here.t.siji;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.TruckInfo;
import com.wt.here.mode.TruckInfos;
import com.wt.here.t.BaseT;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaybillReassignment extends BaseT {
	private ListView leftListView;
	private TwinklingRefreshLayout leftRefresh;
	private WaybillLeftAdapter waybillLeftAdapter;
	/**
	 * Order JSON parsed from the "reassignment" intent extra; it is read again after a successful
	 * save to choose the success message.
	 */
	private JSONObject data;
	private boolean leftLoadMore;
	private boolean leftHaveMore;
	private int leftPage;
	/**
	 * Id sent with the assignment: LogisticID when it is nonzero, otherwise OrderID.
	 */
	private String orderId;

	private ListView rightListView;
	private TwinklingRefreshLayout rightRefresh;
	private WaybillRightAdapter waybillRightAdapter;
	/**
	 * Accumulates both halves of the selection, so the driver and the truck can be picked in
	 * either order before saving.
	 */
	private TruckInfo truckInfo;
	/**
	 * Gson JSON of the TruckInfos built on save; it is set just before doTask(2) reads it.
	 */
	private String truckInfos;
	private boolean rightLoadMore;
	private boolean rightHaveMore;
	private int rightPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waybill_reassignment);
		data = AppUtil.toJsonObject(getIntentString("reassignment"));
		// optInt yields 0 when LogisticID is missing or not numeric, so such orders fall back to
		// OrderID.
		if (data.optInt("LogisticID") == 0) {
			orderId = data.optString("OrderID");
		} else {
			orderId = data.optString("LogisticID");
		}
		// Orders with status "已成交" hide the hint layout, and on success they get the "派车成功" toast
		// instead of "转派成功".
		if ("已成交".equals(data.optString("OrderStatus"))) {
			hideViewId(R.id.waybill_hint_layout, true);
		}
		truckInfo = new TruckInfo();
		leftRefresh = (TwinklingRefreshLayout) findViewById(R.id.waybill_left_refresh);
		leftListView = (ListView) findViewById(R.id.waybill_left_listview);
		ProgressLayout headerView = new ProgressLayout(this);
		LoadingView loadingView = new LoadingView(this);
		leftRefresh.setHeaderView(headerView);
		leftRefresh.setBottomView(loadingView);
		leftRefresh.setOverScrollRefreshShow(false);
		leftRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				if (AndroidUtil.netOk(WaybillReassignment.this)) {
					// Clearing the flag marks this request as a fresh first page rather than an
					// append.
					leftLoadMore = false;
					executeWeb(0, null);
				} else {
					leftRefresh.finishRefreshing();
					ToastUtil.centerToast(WaybillReassignment.this, AppT.NET_WORK_UNABLE);
				}
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				if (leftHaveMore && AndroidUtil.netOk(WaybillReassignment.this)) {
					leftLoadMore = true;
					executeWeb(0, null);
				} else {
					leftRefresh.finishLoadmore();
					if (!AndroidUtil.netOk(WaybillReassignment.this)) {
						ToastUtil.centerToast(WaybillReassignment.this, AppT.NET_WORK_UNABLE);
					} else {
						// With the network up and no further pages, loading more is switched off.
						// The truck list's success branch switches it back on, but this driver
						// list has no such step.
						if (!leftHaveMore) {
							ToastUtil.centerToast(WaybillReassignment.this, "没有更多的数据了");
							leftRefresh.setEnableLoadmore(false);
						}
					}
				}

			}
		});
		waybillLeftAdapter = new WaybillLeftAdapter(this);
		leftListView.setAdapter(waybillLeftAdapter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.i("WaybillReassignment", "第:   " + position + " 项被点击了");

				waybillLeftAdapter.changeSelected(position);
				// Name and phone are read from the tapped row's TextViews, so truckInfo receives
				// exactly the text the adapter displayed.
				TextView name = (TextView) view.findViewById(R.id.driver_name);
				TextView phone = (TextView) view.findViewById(R.id.driver_phone);
				truckInfo.setDriverName(name.getText().toString());
				truckInfo.setDriverMobile(phone.getText().toString());
			}
		});

		doTask(0);

		rightRefresh = (TwinklingRefreshLayout) findViewById(R.id.waybill_right_refresh);
		rightListView = (ListView) findViewById(R.id.waybill_right_listview);
		ProgressLayout rightHeaderView = new ProgressLayout(this);
		LoadingView rightLoadingView = new LoadingView(this);
		rightRefresh.setHeaderView(rightHeaderView);
		rightRefresh.setBottomView(rightLoadingView);
		rightRefresh.setOverScrollRefreshShow(false);
		rightRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				if (AndroidUtil.netOk(WaybillReassignment.this)) {
					// rightLoadMore must be set before the request, because doTask(1) uses it to
					// pick the page and taskDone uses it to choose between replacing and
					// appending.
					rightLoadMore = false;
					executeWeb(1, null);
				} else {
					rightRefresh.finishRefreshing();
					ToastUtil.centerToast(WaybillReassignment.this, AppT.NET_WORK_UNABLE);
				}
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				if (rightHaveMore && AndroidUtil.netOk(WaybillReassignment.this)) {
					rightLoadMore = true;
					executeWeb(1, null);
				} else {
					rightRefresh.finishLoadmore();
					if (!AndroidUtil.netOk(WaybillReassignment.this)) {
						ToastUtil.centerToast(WaybillReassignment.this, AppT.NET_WORK_UNABLE);
					} else {
						if (!rightHaveMore) {
							ToastUtil.centerToast(WaybillReassignment.this, "没有更多的数据了");
							rightRefresh.setEnableLoadmore(false);
						}
					}
				}

			}
		});
		waybillRightAdapter = new WaybillRightAdapter(this);
		rightListView.setAdapter(waybillRightAdapter);
		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("WaybillReassignment", "第:   " + position + " 项被点击了");
				waybillRightAdapter.changeSelected(position);
				// Only the truck number is taken from the row; the driver fields set from the left
				// list are left unchanged.
				TextView vehicle = (TextView) view.findViewById(R.id.driver_vehicle);
				truckInfo.setTruckNumber(vehicle.getText().toString());
			}
		});
		executeWeb(1, null);
	}

	@OnClick({R.id.waybill_save_btn, R.id.back_img})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.waybill_save_btn) {
			// Saving is refused until a driver has been picked, then a truck, and each case has
			// its own toast.
			if (truckInfo.getDriverName().equals("")) {
				toast("选择接单司机");
				return;
			} else if (truckInfo.getTruckNumber().equals("")) {
				toast("选择运输车辆");
				return;
			}
			// The payload always carries a one-element list holding the shared truckInfo.
			List<TruckInfo> traceInfoList = new ArrayList<TruckInfo>();
			traceInfoList.add(truckInfo);
			TruckInfos ct = new TruckInfos(orderId, traceInfoList);
			Gson gson = new Gson();
			truckInfos = gson.toJson(ct);
			doTask(2);
		} else if (v.getId() == R.id.back_img) {
			goBack();
		}

	};

	@Override
	public HttpResult doTask(int tag, Object... params) throws Exception {
		if (tag == 0) {
			return HttpService.getUserList("", 1);
		} else if (1 == tag) {
			// Page numbers start at 1, and ten rows make a page. For a load-more with 20 rows
			// shown, the request is for page 20/10+1 = 3.
			rightPage = 1;
			if (rightLoadMore) {
				rightPage = waybillRightAdapter.getCount() / 10 + 1;
			}
			return HttpService.getTruckLists("", 1, rightPage);
		} else if (2 == tag) {
			return HttpService.truckAssign(orderId, truckInfos);
		}
		return super.doTask(tag, params);
	}

	@Override
	public void taskDone(int tag, HttpResult result) {
		// A null result is handled as a transport failure: both spinners on the requesting side
		// are stopped before the generic error toast, so the refresh view does not stay busy.
		if (result == null) {
			if (tag == 0) {
				leftRefresh.finishRefreshing();
				leftRefresh.finishLoadmore();
			} else if (1 == tag) {
				rightRefresh.finishRefreshing();
				rightRefresh.finishLoadmore();
			}
			toast(AppT.DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (tag == 0) {
				JSONArray datas = AppUtil.toJsonArray(result.payload.toString());
				waybillLeftAdapter.fillNewData(datas);
				leftRefresh.finishRefreshing();
				leftRefresh.finishLoadmore();
				int count = waybillLeftAdapter.getCount();
				// Any full multiple of ten rows counts as possibly having more. For example, 10
				// rows gives true and 7 gives false; 0 also gives true.
				leftHaveMore = (count % 10 == 0);
				if (count > 0) {
					hideViewId(R.id.no_data_hint_right_img, true);
				} else {
					showViewById(R.id.no_data_hint_right_img);
				}
			} else if (1 == tag) {
				JSONArray datas = AppUtil.toJsonArray(result.payload.toString());
				// A refresh replaces the adapter's rows. A load-more appends each new object onto
				// the adapter's existing array in place, then notifies the list.
				if (!rightLoadMore) {
					waybillRightAdapter.fillNewData(datas);
					rightRefresh.finishRefreshing();
				} else {
					JSONArray existDatas = waybillRightAdapter.getDatas();
					for (int i = 0; i < datas.length(); i++) {
						existDatas.put(datas.optJSONObject(i));
					}
					waybillRightAdapter.notifyDataSetChanged();
					rightRefresh.finishLoadmore();
				}
				// Load-more is re-enabled here if the previous response had turned it off. This
				// check runs before rightHaveMore is recomputed from the new count.
				if (!rightHaveMore) {
					rightRefresh.setEnableLoadmore(true);
				}
				int count = waybillRightAdapter.getCount();
				// For example, after appending 10 rows to 20 the count is 30, which leaves more
				// possible; appending 4 gives 24, which ends paging.
				rightHaveMore = (count % 10 == 0);
				if (count > 0) {
					hideViewId(R.id.no_data_hint_right_img, true);
				} else {
					showViewById(R.id.no_data_hint_right_img);
				}
			} else if (2 == tag) {
				if("已成交".equals(data.optString("OrderStatus"))){
					toast("派车成功");
				}else{
					toast("转派成功");
				}
				// Returns to the previous screen with page=WaybillReassignment once the assignment
				// succeeds.
				back("page", "WaybillReassignment");
			}
		} else {
			// On a server-side failure, the null checks guard the stop calls, and the server's
			// returnMsg is shown for every tag.
			if (tag == 0) {
				if (null != leftRefresh) {
					leftRefresh.finishRefreshing();
					leftRefresh.finishLoadmore();
				}
			} else if (1 == tag) {
				if (null != rightRefresh) {
					rightRefresh.finishRefreshing();
					rightRefresh.finishLoadmore();
				}
			}
			toast(result.returnMsg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references to the order JSON and the selection when the screen is destroyed.
		data = null;
		truckInfo = null;
	}

	private class WaybillRightAdapter extends JsonArrayAdapter {
		/**
		 * Position of the highlighted truck row; -1 means none is highlighted.
		 */
		private int mSelect = -1;

		public WaybillRightAdapter(Activity context) {
			super(context);
		}

		public void changeSelected(int positon) {
			// The list is redrawn only when the selection actually changes, so repeated taps on
			// the same row cost nothing.
			if (positon != mSelect) {
				mSelect = positon;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below must reset text and colours; otherwise a
			// reused view would keep the previous row's highlight.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.waybill_reassignment_item_right, null);
			}
			TextView vehicle = ViewHolder.get(convertView, R.id.driver_vehicle);
			TextView type = ViewHolder.get(convertView, R.id.driver_type);
			LinearLayout rightLayout = ViewHolder.get(convertView, R.id.waybill_reassignment_item_right_layout);
			JSONObject each = (JSONObject) getItem(position);
			vehicle.setText(each.optString("TruckNumber"));
			// The row's TruckType code is matched against the "TruckType" dictionary entries by
			// Code to find a display Name. If the dictionary is null or has no match, the
			// description stays empty.
			JSONArray datas = datas4AppDict("TruckType");
			String truckTypeDesc = "";
			for (int i = 0; datas != null && i < datas.length(); i++) {
				JSONObject obj = datas.optJSONObject(i);
				if (each.optString("TruckType").equals(obj.optString("Code"))) {
					truckTypeDesc = obj.optString("Name");
					break;
				}
			}
			// Shows the length in metres followed by the type name; for example, Length 9.6 with a
			// matching name gives "9.6米" followed by that name.
			type.setText(each.optString("Length") + "米" + truckTypeDesc);

			// The selected row gets the dark blue background with white text, and every other row
			// is reset to the light grey background with grey text.
			if (mSelect == position) {
				rightLayout.setBackgroundResource(R.color.common_darker_blue);
				vehicle.setTextColor(Color.WHITE);
				type.setTextColor(Color.WHITE);
			} else {
				rightLayout.setBackgroundColor(0xffF2F2F2);
				vehicle.setTextColor(0xff333333);
				type.setTextColor(0xff797979);
			}

			return convertView;
		}
	}

	private class WaybillLeftAdapter extends JsonArrayAdapter {
		/**
		 * Position of the highlighted driver row; -1 means none is highlighted.
		 */
		private int mSelect = -1;

		public WaybillLeftAdapter(Activity context) {
			super(context);
		}

		public void changeSelected(int positon) {
			// The redraw is skipped when the same driver row is tapped again.
			if (positon != mSelect) {
				mSelect = positon;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; only a missing view is inflated from the left item
			// layout.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.waybill_reassignment_item_left, null);
			}

			TextView name = ViewHolder.get(convertView, R.id.driver_name);
			TextView phone = ViewHolder.get(convertView, R.id.driver_phone);
			LinearLayout leftLayout = ViewHolder.get(convertView, R.id.waybill_reassignment_item_left_layout);
			JSONObject each = (JSONObject) getItem(position);
			// Missing Name or MobileTel fields display as empty strings via optString, and those
			// empty values are what a tap later copies into truckInfo.
			name.setText(each.optString("Name"));
			phone.setText(each.optString("MobileTel"));

			// The highlight is recomputed for every bound row, so a recycled view never keeps an
			// old selection.
			if (mSelect == position) {
				leftLayout.setBackgroundResource(R.color.common_darker_blue);
				name.setTextColor(Color.WHITE);
				phone.setTextColor(Color.WHITE);
			} else {
				leftLayout.setBackgroundColor(0xffF2F2F2);
				name.setTextColor(0xff333333);
				phone.setTextColor(0xff797979);
			}

			return convertView;
		}
	}
}
