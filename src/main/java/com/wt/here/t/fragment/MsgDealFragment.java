/*
 * Shows the host screen's transaction-service messages (type 0 from HttpService.message) as a
 * paged list with pull-to-refresh and load-more. doTask builds the request for a task code (0
 * fetch page, 1 mark one read, 3 mark all read, 4 delete) and taskDone applies each result. Paging
 * state is shared through page, loadMore and haveMore. Row listeners set messageId or delId before
 * starting tasks 1 and 4. dealFlag records whether any loaded row is unread and drives the host
 * activity's mark-all-read view.
 */
package com.wt.here.t.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.siji.FreeOrderDT;
import com.wt.here.t.siji.WaybillDetails;
import com.wt.here.t.user.ActivePushHtml;
import com.wt.here.t.user.MsgT;
import com.wt.here.util.BaseLazyFragment;
import com.wt.here.util.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 我的消息-交易服务
 */
public class MsgDealFragment extends BaseLazyFragment{
	/**
	 * 1-based page sent to the server; recomputed from the adapter size on every fetch.
	 */
	private int page;																//页码
	private String carId;
	/**
	 * True while the pending fetch should append to the list instead of replacing it.
	 */
	private boolean loadMore;
	/**
	 * Whether another page may exist; recalculated after each fetch in taskDoneData.
	 */
	private boolean haveMore;
	/** 刷新图层 */
	private TwinklingRefreshLayout msgRefresh;
	private ListView msgListView;  													//消息列表
	private MsgAdapter msgAdapter;  
	private String delId; 															//删除参数
	private TextView yiduMsg;
	/**
	 * True when the last scan found an unread row; onFragmentStartLazy uses it to restore the
	 * shared mark-all-read view.
	 */
	private boolean dealFlag = false;
    /**
     * Read state of the row last tapped; onActivityResult skips its reload when the row was
     * already read.
     */
    private boolean isReadPage = false;
	@Override
	public void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_deal_fragment);
		// Looked up in the host activity rather than this fragment's layout, so the view's state
		// is shared with the activity.
		yiduMsg = (TextView)getActivity().findViewById(R.id.msg_yidu);
		msgRefresh = findViewById(R.id.msg_deal_fragment_refresh);
		msgListView = findViewById(R.id.msg_deal_fragment_listview);


		ProgressLayout headerView = new ProgressLayout(getActivity());
		LoadingView loadingView = new LoadingView(getActivity());
		msgRefresh.setHeaderView(headerView);
		msgRefresh.setBottomView(loadingView);
		msgRefresh.setOverScrollRefreshShow(false);
		msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
				if (AndroidUtil.netOk(getActivity())) {
					loadMore = false;
					executeWeb(0, null);
				} else {
					msgRefresh.finishRefreshing();// 关闭下拉刷新
					ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
				}
			}

			@Override
			public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
				// Load-more runs only when both hold; otherwise the footer must still be closed,
				// or the loading animation stays visible.
				if (haveMore && AndroidUtil.netOk(getActivity())) {
					loadMore = true;
					executeWeb(0, null);
				} else {
					msgRefresh.finishLoadmore();
					if(!AndroidUtil.netOk(getActivity())){
						ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
					} else if(!haveMore) {
						ToastUtil.centerToast(getActivity(), "没有更多的数据了");
						// Disables the gesture until a refresh or refreshDeal enables it again.
						msgRefresh.setEnableLoadmore(false);
					}
				}
			}
		});

		msgAdapter = new MsgAdapter(getActivity());
		msgListView.setAdapter(msgAdapter);
		doTask(0);
	}

	@Override
	protected void onFragmentStartLazy() {


		super.onFragmentStartLazy();
		// Brings the view's clickability and colour in line with dealFlag, changing it only when
		// the two differ.
		if(yiduMsg.isClickable()){
			if(dealFlag ){

			}else{
				yiduMsg.setClickable(false);
				yiduMsg.setTextColor(0xFF999999);
			}
		}else{
			if(dealFlag ){
				yiduMsg.setClickable(true);
				yiduMsg.setTextColor(0xFFFFFFFF);
			}else{

			}
		}

	}

	@Override
	public void onAttach(Context context) {
		// The host context is cast to MsgT, so this fragment can only be attached to that activity
		// type.
		super.onAttach(context);
		((MsgT) context).setMsgDealRefreshListener(dealListener);
	}
	/**
	 * 消息页面（交易服务）刷新消息监听
	 */
	private MsgT.MsgDealRefreshListener dealListener=new MsgT.MsgDealRefreshListener() {
		@Override
		public void refreshDeal() {
			// Forces a first-page reload and re-enables load-more in case the end of the list was
			// reached earlier.
			loadMore = false;
			if(haveMore == false){
				haveMore = true;
				msgRefresh.setEnableLoadmore(true);
			}
			doTask(0);
		}
	};

	@Override
	public HttpResult doTask(int taskCode, Object... params) throws Exception {
		if(0 == taskCode){
			// For load-more the next page comes from the row count at 10 rows per page: 20 rows
			// gives page 3.
			page = 1;
			if(loadMore){
				int itemCount = msgAdapter.getCount();
				page = itemCount / 10 + 1;
			}
			return HttpService.message( page,0);
		} else if(1 == taskCode){
			return HttpService.setRead(messageId);
		} else if(3 == taskCode){
			return HttpService.setallisread(0);
		}else if(4 == taskCode){
			return HttpService.deleteMessageByid(delId);
		}
		return null;
	}
	
	private String orderId;
	/**
	 * 回调刷新数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==2){
			
			judgeVersion("WaybillDetails", orderId, getActivity(), 100);
			
		}else{
			// A tapped unread row already triggers a reload through task 1, so only that case
			// falls through to a reload here.
			if (isReadPage) {
				return;
			}
			loadMore = false;
			doTask(0);
		}
	}
	/**
	 * 初始化全部已读图片
	 */
	private void initAllRead(JSONArray arr){
		if(null==arr) return;
		// Stops at the first unread row and enables the view; if every row is read, the last pass
		// leaves it disabled.
		for (int m=0; m < arr.length();m++) {
			Boolean msgBln = arr.optJSONObject(m).optBoolean("IsRead");//是否已读
			if (!msgBln){  //未读
				yiduMsg.setClickable(true);
				yiduMsg.setTextColor(0xFFFFFFFF);
				dealFlag = true;
				break;
			}else{
				yiduMsg.setClickable(false);
				yiduMsg.setTextColor(0xFF999999);
				dealFlag = false;
			}
		}

	}
	
	private String messageId;
	/**
	 * 点击后传递参数不同，进入详情界面
	 *
	 */
	private class MsgAdapter extends JsonArrayAdapter{
		public MsgAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound below, including new listeners, so each row acts on its
			// current JSON item.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.msg_cell, null);
			}
			TextView title = ViewHolder.get(convertView, R.id.msg_title);	//标题
			TextView content = ViewHolder.get(convertView, R.id.msg_content);//内容
			TextView time = ViewHolder.get(convertView, R.id.msg_time);		//时间
			ImageView readImg = ViewHolder.get(convertView, R.id.msg_read);    //是否已读标签
			RelativeLayout msgLayout = ViewHolder.get(convertView, R.id.msg_layout); 
			final JSONObject each = (JSONObject) getItem(position);
			final boolean isRead = each.optBoolean("IsRead");//是否已读
			if(isRead){  
				title.setTextColor(0xFF999999);
				msgLayout.setBackgroundResource(R.color.bg_color);
				readImg.setBackgroundResource(R.drawable.yidu);
			}else{
				title.setTextColor(0xFF333333);
				msgLayout.setBackgroundResource(R.color.layout_bg);
				readImg.setBackgroundResource(R.drawable.weidu);
			}
			title.setText(each.optString("Title"));  //标题
			content.setText(each.optString("Content"));//内容
			time.setText(DateUtil.formatShowDate(each.optString("CreateTime")));
			// The click listener reads the URL back from this tag.
			msgLayout.setTag(each.optString("ContentUrl"));
			msgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String contentUrl = (String) v.getTag();
                    isReadPage = isRead;
					// Marks the message read on the server before opening its detail screen.
					if(!isRead){  //说明未读
						messageId = each.optString("ID");
						executeWeb(1, null);
					}
					// Types "10" and "1" open FreeOrderDT, "11" opens WaybillDetails and "102"
					// opens ActivePushHtml under the key "Url". Any other type opens nothing,
					// although an unread row is still marked read.
					if("10".equals(each.optString("Type")) ||"1".equals(each.optString("Type"))){  //货源推荐
						open(FreeOrderDT.class,100, "contentUrl", contentUrl);
					} else if("11".equals(each.optString("Type"))){ // 运单提醒（司机）
						open(WaybillDetails.class, 200, "contentUrl", contentUrl);
					} else if("102".equals(each.optString("Type"))){  // 活动推送
						open(ActivePushHtml.class,100, "Url", contentUrl);
					}
				}
			});
			msgLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The id is kept in a field because task 4 reads delId rather than a
					// parameter.
					delId=each.optString("ID");
					CustomDialog.Builder  builder=new CustomDialog.Builder(getActivity());               
					builder.setMessage("你确定要删除本条信息吗？");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							loadMore = false;
	                		doTask(4);  
						}
					});
		            builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener(){
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }
		            });
		            builder.create().show();
		            
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});
			 
			return convertView;
		}
	}

	@Override
	public void taskDone(int taskCode, HttpResult result) {
		// A null result stops both the refresh and load-more animations, because it is not known
		// which one started the task.
		if (result == null) {
			if (msgRefresh != null) {
				msgRefresh.finishRefreshing();// 关闭下拉刷新
				msgRefresh.finishLoadmore();
			}
			toast(AppT.DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (taskCode == 0) {
				JSONArray datas = AppUtil.toJsonArray(result.payload.toString());
				taskDoneData(datas);
				// Every row in the list is checked for unread rows, not only the page just fetched.
				if (msgAdapter.getCount() > 0) {
					initAllRead(msgAdapter.getDatas());
				} else {
					yiduMsg.setClickable(false);
					yiduMsg.setTextColor(0xFF999999);
				}
			} else if (1 == taskCode) {
				// Reloads from page 1 so the row just opened is redrawn as read.
				loadMore = false;
				executeWeb(0, null);
			} else if(3 == taskCode){
				doTask(0);
			} else if(4 == taskCode) { 
				toast("删除成功");
				doTask(0);
			}
		}else{
			if (msgRefresh != null) {
				msgRefresh.finishRefreshing();// 关闭下拉刷新
				msgRefresh.finishLoadmore();
			}
			toast(result.returnMsg);
		}
	}
	private void taskDoneData(JSONArray datas) {
		// A refresh replaces the adapter data. A load-more appends each new object to the array
		// returned by getDatas and then notifies the adapter.
		if(!loadMore){
			msgAdapter.fillNewData(datas);
			msgRefresh.finishRefreshing();// 关闭下拉刷新
		}else{
			JSONArray existDatas = msgAdapter.getDatas();
			for (int i = 0; i < datas.length(); i++) {
				existDatas.put(datas.optJSONObject(i));
			}
			msgAdapter.notifyDataSetChanged();
			msgRefresh.finishLoadmore();
		}
		// Load-more is re-enabled before haveMore is recomputed. If haveMore ends up false, the
		// next load-more attempt shows the no-more-data toast and disables it again.
		if(haveMore == false){
			msgRefresh.setEnableLoadmore(true);
		}
		int itemCount = msgAdapter.getCount();
		// More pages are assumed while the total is a multiple of 10 and a load-more added rows. A
		// refresh of 10 rows gives 10 and true. Loading 3 more gives 13 and false. A load-more
		// returning 0 rows at 20 gives false. An empty refresh gives 0 and true.
		haveMore = itemCount % 10 == 0 && (!loadMore || datas.length() > 0);
		showListContent(msgListView, itemCount > 0 ? true : false);
	}
}
