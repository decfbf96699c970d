/*
 * Hosts two waybill tabs, in progress and historical, in a ViewPager with a scroll indicator whose
 * titles show counts from HttpService.getLogisticStatCount (flag 5). Each tab keeps its own filter
 * string, chosen in a TaskScreenPopupWindow that calls back into type(). While resumed, a Handler
 * is registered with JPushHandler; message 29 reloads the counts and marks the history tab for
 * refresh the next time it is selected. curViewPagerItem tracks the visible tab and decides which
 * filter and fragment each refresh uses.
 */
package com.wt.here.t.siji;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.AppT;
import com.android.util.AppUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.core.JPushHandler;
import com.wt.here.http.HttpResult;
import com.wt.here.t.adapter.TaskPagerAdapter;
import com.wt.here.t.fragment.HistoricalWaybillFragment;
import com.wt.here.t.fragment.WaybillInProgressFragment;
import com.wt.here.t.user.LoginT;
import com.wt.here.util.BaseLazyFragment;
import com.wt.here.util.TaskScreenPopupWindow;

import org.json.JSONObject;

public class TaskLT extends BaseLazyFragment implements TaskScreenPopupWindow.TaskScreenListener{

	/**
	 * Filter for tab 0; screenRightStr is the filter for tab 1. Both start empty.
	 */
	private String screenLeftStr = "";
	private String screenRightStr = "";

	private TaskPagerAdapter taskPagerAdapter;

	private ScrollIndicatorView scrollIndicatorView;

	private ViewPager viewPager;

	private IndicatorViewPager indicatorViewPager;

	/**
	 * Index of the visible tab, kept by the page change listener.
	 */
	private int curViewPagerItem = 0;

	/**
	 * Set to 1 by a push message and cleared once the history tab has been refreshed on selection.
	 */
	private int waybillCancle = 0;

	private Handler pushWaybillRefreshHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 29 means comes from JPushHandler; here it is the waybill refresh push.
			if(msg.what == 29){//推送的运单刷新消息
				doTask(5);
				waybillCancle = 1;
			}
		}
	};

	private final String TAG = "运单页面";

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_list);
		scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.task_indicator);
		viewPager = (ViewPager) findViewById(R.id.task_viewPager);

		scrollIndicatorView.setScrollBar(new ColorBar(getContext(), ContextCompat.getColor(getActivity(), R.color.bg_common_green), dipToPix(getContext(), 2.0F)));
		scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(getActivity(),R.color.edit_input_bg,R.color.common_title_text));
		// With only two pages, a limit of 2 keeps the unselected page alive as well.
		viewPager.setOffscreenPageLimit(2);

		indicatorViewPager = new IndicatorViewPager(scrollIndicatorView,viewPager);


		Class<?>[] fragments = new Class<?>[]{WaybillInProgressFragment.class,HistoricalWaybillFragment.class};
		// Initial titles without counts; taskDone flag 5 replaces them.
		String[] fragmentsName = new String[]{"进行中","历史运单"};
		taskPagerAdapter = new TaskPagerAdapter(getActivity().getSupportFragmentManager(), fragments,fragmentsName);
		indicatorViewPager.setAdapter(taskPagerAdapter);
		doTask(5);
		indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
			@Override
			public void onIndicatorPageChange(int preItem, int currentItem) {
				if(currentItem == 0){
					curViewPagerItem = currentItem;
				}else{
					curViewPagerItem = currentItem;//记录当前viewpager 切换位置索引
					// After a push, selecting the history tab refreshes it once with an empty
					// filter; the cast relies on getCurrentFragment returning the newly selected
					// page.
					if(waybillCancle == 1){
						//判断当前是否在HistoricalWaybillFragment
						HistoricalWaybillFragment historicalWaybillFragment = (HistoricalWaybillFragment) taskPagerAdapter.getCurrentFragment();
						if(historicalWaybillFragment != null){
							historicalWaybillFragment.getStatusRefresh("",1);
						}
						waybillCancle = 0;	
					}
				}
			}
		});


		LinearLayout scrennLayout = (LinearLayout)findViewById(R.id.task_screnn_layout);
		scrennLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String screen = "";
				if(curViewPagerItem == 0){
					screen = screenLeftStr;
				} else {
					screen = screenRightStr;
				}
				// The popup gets the visible tab's filter and index, and TaskLT as its listener
				// for type().
				TaskScreenPopupWindow sharePopWindow = new TaskScreenPopupWindow(getActivity(),screen, TaskLT.this,getActivity(),curViewPagerItem);
				sharePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		// Registered on each resume; onDestroyViewLazy removes it only if it is still this
		// fragment's handler.
		JPushHandler.handlerWaybillRefresh = pushWaybillRefreshHandler;
	}

	public void topAndCurFragmentRefresh(boolean isRn){
		// Tab titles are refreshed along with the list, so counts stay in step after a change.
		doTask(5);
		// The current tab's filter; isRn switches to the in-progress tab, which gets its own.
		getCurrentFragmentRefresh(curViewPagerItem,curViewPagerItem == 0 || isRn ? screenLeftStr : screenRightStr,isRn);
	}

	/**
	 * 根据当前fragment 刷新列表
	 * @param currentItem
	 * @param type
	 * @param isRn
	 */
	private void getCurrentFragmentRefresh(int currentItem,String type,boolean isRn){
		// The cast depends on currentItem matching the page getCurrentFragment returns.
		if(currentItem == 0){
			WaybillInProgressFragment waybillInProgressFragment = (WaybillInProgressFragment) taskPagerAdapter.getCurrentFragment();
			if(waybillInProgressFragment != null){
				waybillInProgressFragment.getStatusRefresh(type);
			}
		}else{//当前不在第一个fragment
			if(isRn){//取消后刷新
				// Jumps to the in-progress tab without animation, then refreshes the fragment
				// getCurrentFragment returns as the in-progress one.
				indicatorViewPager.setCurrentItem(0,false);
				WaybillInProgressFragment waybillInProgressFragment = (WaybillInProgressFragment) taskPagerAdapter.getCurrentFragment();
				if(waybillInProgressFragment != null){
					waybillInProgressFragment.getStatusRefresh(type);
				}
			}else{//单纯历史刷新
				HistoricalWaybillFragment historicalWaybillFragment = (HistoricalWaybillFragment) taskPagerAdapter.getCurrentFragment();
				if(historicalWaybillFragment != null){
					historicalWaybillFragment.getStatusRefresh(type,0);
				}
			}
		}
	}

	@Override
	public void type(String type) {
		// The filter is stored for the visible tab only, so each tab keeps its own selection. isRn
		// is false, so no tab switch happens.
		if(curViewPagerItem == 0){
			screenLeftStr = type;
		}else{
			screenRightStr = type;
		}
		//根据当前页面的位置调用不同页面的刷新方法
		getCurrentFragmentRefresh(curViewPagerItem,type,false);
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
		// The static slot is cleared only if it still holds this handler, so another instance's
		// registration survives. Pending message 29 is then dropped so no refresh runs after the
		// view is gone.
		if (JPushHandler.handlerWaybillRefresh == pushWaybillRefreshHandler) {
			JPushHandler.handlerWaybillRefresh = null;
		}
		pushWaybillRefreshHandler.removeMessages(29);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		if(5 == flag){
			return HttpService.getLogisticStatCount();
		}else{
			return super.doTask(flag, params);
		}
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null) {
			toast(AppT.DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if(5 == flag){//运单数量统计
				JSONObject data = AppUtil.toJsonObject(result.payload.toString());
				Integer deliveryingCount = data.optInt("DeliveryingCount");
				Integer paidCount = data.optInt("PaidCount");
				String deliveryingCountStr = "";
				String paidCountStr = "";
				// Counts above 99 are capped, e.g. 120 shows "进行中（99+）" while 5 shows "进行中（5）".
				if(deliveryingCount > 99){
					deliveryingCountStr = "进行中（99+）";
				}else{
					deliveryingCountStr = "进行中（"+deliveryingCount+"）";
				}
				if(paidCount > 99){
					paidCountStr = "历史运单（99+）";
				}else{
					paidCountStr = "历史运单（"+paidCount+"）";
				}
				String[] fragmentsNames = new String[]{deliveryingCountStr,paidCountStr};
				taskPagerAdapter.setFragmentsName(fragmentsNames);
			}
		} else {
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

}
