/*
 * Shows the user's system messages as a paged list with pull-to-refresh and load-more, and drives
 * the host activity's mark-all-read button from the rows' IsRead flags. Work is routed by task id:
 * doTask issues the HTTP call for an id and taskDone handles its result. Id 0 loads a page, 1
 * marks one message read, 3 marks all read, 4 deletes, 5 fetches the user profile and 6 fetches a
 * truck. The fields loadMore, page, haveMore, messageId, delId and carId are set before a task
 * runs and read when it runs or completes, so they must be set first. Tapping a row marks it read
 * and opens a screen chosen by its Type, and long-pressing asks to delete it.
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
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.siji.SiJiAuthNewT;
import com.wt.here.t.siji.SiJiCarDetailT;
import com.wt.here.t.user.ActivePushHtml;
import com.wt.here.t.user.BasicsT;
import com.wt.here.t.user.MsgT;
import com.wt.here.util.BaseLazyFragment;
import com.wt.here.util.CustomDialog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgSystemFragment extends BaseLazyFragment {
	private ListView msgListView;
	private MsgAdapter msgAdapter;
	/**
	 * True while the last load suggests another page of 10 exists; it is recomputed in
	 * taskDoneData and checked before each load-more.
	 */
	private boolean haveMore;
	private TwinklingRefreshLayout msgRefresh;
	/**
	 * Records whether the mark-all-read button should be enabled, so that state can be restored
	 * when this fragment starts again.
	 */
	private boolean systemFlag = false;
	private TextView yiduMsg;
	/**
	 * Id of the message chosen by long press; task 4 reads it after the dialog is confirmed.
	 */
	private String delId;
	private int page;
	private String messageId; // 消息状态设置为已读
	private boolean loadMore; // 数据是否加载更多
	private String carId; // 车辆ID
	/**
	 * Holds the IsRead flag of the last tapped row; onActivityResult reloads only when that row
	 * was unread, since its read state has changed.
	 */
	private boolean isSysReadPage=true; // 是否为已读系统消息页面

	@Override
	public void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_system_fragment);
		// The mark-all-read button comes from the host activity's layout, not this fragment's
		// view, so other pages of the activity share the same view.
		yiduMsg = (TextView) getActivity().findViewById(R.id.msg_yidu);
		msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.msg_system_fragment_refresh);
		msgListView = (ListView) findViewById(R.id.msg_system_fragment_listview);
		ProgressLayout headerView = new ProgressLayout(getActivity());
		LoadingView loadingView = new LoadingView(getActivity());
		msgRefresh.setHeaderView(headerView);
		msgRefresh.setBottomView(loadingView);
		msgRefresh.setOverScrollRefreshShow(false);
		msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				if (AndroidUtil.netOk(getActivity())) {
					// A refresh always starts from page 1, so loadMore is cleared before the
					// request.
					loadMore = false;
					executeWeb(0, null);
				} else {
					refreshLayout.finishRefreshing();
					toast(AppT.NET_WORK_UNABLE);
				}
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				// 判断是否有更多的数据可加载
				if (haveMore && AndroidUtil.netOk(getActivity())) {
					loadMore = true;
					executeWeb(0, null);
				} else {
					refreshLayout.finishLoadmore();
					if (!AndroidUtil.netOk(getActivity())) {
						ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
					} else if (!haveMore) {
						ToastUtil.centerToast(getActivity(), "没有更多的数据了");
						// Load more stays off until taskDoneData or refreshSystem turns it back
						// on.
						refreshLayout.setEnableLoadmore(false);
					}
				}
			}
		});
		msgAdapter = new MsgAdapter(getActivity());
		msgListView.setAdapter(msgAdapter);
		doTask(0);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		((MsgT) context).setMsgNotificationRefreshListener(mnrListener);
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		// Reapplies systemFlag to the shared button, which may have been changed while another
		// page was showing.
		if (yiduMsg.isClickable() && systemFlag == false) {
			yiduMsg.setClickable(false);
			yiduMsg.setTextColor(0xff999999);
		} else if (yiduMsg.isClickable() == false && systemFlag) {
			yiduMsg.setClickable(true);
			yiduMsg.setTextColor(0xffffffff);
		}
	}

	@Override
	public HttpResult doTask(int id, Object... params) throws Exception {
		if (id == 0) {
			page = 1;
			if (loadMore) {
				// The page number is derived from the rows already held, at 10 per page: with 20
				// rows the next request asks for page 3.
				page = msgAdapter.getCount() / 10 + 1;
			}
			return HttpService.message(page, 1);
		} else if (1 == id) {
			return HttpService.setRead(messageId);
		} else if (3 == id) {
			return HttpService.setallisread(1);
		} else if (4 == id) {
			return HttpService.deleteMessageByid(delId);
		} else if (5 == id) {
			return HttpService.getFullInfo();
		} else if (6 == id) {
			return HttpService.getTruck(carId);
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any returning screen can trigger this reload.
		if(!isSysReadPage){  // 已读页面不请求网络
			loadMore = false;
			doTask(0);
		}
	}

	/**
	 * Enables the shared mark-all-read button as soon as one row is unread, and disables it when
	 * all rows are read. Only the array passed in is scanned.
	 */
	private void initAllRead(JSONArray arr) {
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject dataElement = arr.optJSONObject(i);
				Boolean msgBln = dataElement.optBoolean("IsRead");
				// The loop stops at the first unread row, and each read row before it disables the
				// button, so an all-read array leaves it disabled and an empty one leaves it
				// unchanged.
				if (!msgBln) {
					yiduMsg.setClickable(true);
					yiduMsg.setTextColor(0xffffffff);
					systemFlag = true;
					break;
				} else {
					yiduMsg.setClickable(false);
					yiduMsg.setTextColor(0xff999999);
					systemFlag = false;
				}
			}
		}
	}

	@Override
	public void taskDone(int id, HttpResult result) {
		// A null result gives no hint which gesture was pending, so both the refresh and the
		// load-more indicators are stopped.
		if (result == null) {
			if (null != msgRefresh) {
				msgRefresh.finishRefreshing();
				msgRefresh.finishLoadmore();
			}
			toast(AppT.DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (id == 0) {
				JSONArray datas = AppUtil.toJsonArray(result.payload.toString());
				taskDoneData(datas);
				// The scan covers every row the adapter holds, including earlier pages, not only
				// the page just received.
				if (msgAdapter.getCount() > 0) {
					initAllRead(msgAdapter.getDatas());
				}
				// 如果无数据已读按钮不可点击
				else {
					yiduMsg.setClickable(false);
					yiduMsg.setTextColor(0xff999999);
				}
			} else if (1 == id) {
				// Reloading from page 1 after marking one message read updates that row and the
				// button state.
				loadMore = false;
				executeWeb(0, null);
			} else if (3 == id) {
				doTask(0);
			} else if (4 == id) {
				toast("删除成功");
				doTask(0);
			} else if (5 == id) {
				JSONObject payload = AppUtil.toJsonObject((String) result.payload);
				// The profile is stored before the next screen opens, and that screen also gets it
				// as "tag"; AuditStatus 0 and 2 open SiJiAuthNewT, 1 and 3 open BasicsT, and any
				// other value only shows a toast.
				App.setUserInfo(payload.toString());
				int audit = payload.optInt("AuditStatus");
				if (audit == 0) {
					open(SiJiAuthNewT.class, 300, "tag", payload.toString());
				} else if (1 == audit) {
					open(BasicsT.class, 300, "tag", payload.toString());
				} else if (2 == audit) {
					open(SiJiAuthNewT.class, 300, "tag", payload.toString());
				} else if (3 == audit) {
					open(BasicsT.class, 300, "tag", payload.toString());
				} else {
					toast("数据出问题了请联系相关人员");
				}
			} else if (6 == id) {
				String carDetail = result.payload.toString();
				// A blank payload means nothing came back for carId, so the user is told instead
				// of the detail screen being opened.
				if (StringUtils.isNotBlank(carDetail)) {
					open(SiJiCarDetailT.class, 300, "carDetail", carDetail);
				} else {
					toast("此车辆不存在请删除该消息");
				}
			}
		} else {
			if (null != msgRefresh) {
				msgRefresh.finishRefreshing();
				msgRefresh.finishLoadmore();
			}
			toast(result.returnMsg);
		}
	}

	private void taskDoneData(JSONArray datas) {
		if (!loadMore) {
			msgAdapter.fillNewData(datas);
			msgRefresh.finishRefreshing();
		} else {
			// Load more appends the new page in place to the adapter's own array, then notifies
			// the list.
			JSONArray existDatas = msgAdapter.getDatas();
			for (int i = 0; i < datas.length(); i++) {
				existDatas.put(datas.optJSONObject(i));
			}
			msgAdapter.notifyDataSetChanged();
			msgRefresh.finishLoadmore();
		}

		// This uses haveMore from before this response, re-enabling load more if an earlier
		// response turned it off.
		if (!haveMore) {
			msgRefresh.setEnableLoadmore(true);
		}
		// 判断是否有更多的数据可以加载
		int count = msgAdapter.getCount();
		// Worked case: a refresh returning 10 rows gives count 10 and haveMore true; a following
		// load more returning 0 rows keeps count 10 but fails the second test, so haveMore becomes
		// false; 15 rows fail the modulo test. An empty refresh gives count 0, which still passes.
		haveMore = count % 10 == 0 && (!loadMore || datas.length() > 0);
		showListContent(msgListView, count > 0);
	}

	private class MsgAdapter extends JsonArrayAdapter {
		public MsgAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.msg_cell, null);
			}
			TextView title = (TextView) ViewHolder.get(convertView, R.id.msg_title);
			TextView content = (TextView) ViewHolder.get(convertView, R.id.msg_content);
			TextView time = (TextView) ViewHolder.get(convertView, R.id.msg_time);
			ImageView readImg = (ImageView) ViewHolder.get(convertView, R.id.msg_read);
			RelativeLayout msgLayout = (RelativeLayout) ViewHolder.get(convertView, R.id.msg_layout);
			// Row data is captured in final locals so the listeners below act on the row they were
			// bound with.
			final JSONObject each = (JSONObject) getItem(position);
			// IsRead 是否已读
			final boolean isRead = each.optBoolean("IsRead");
			if (isRead) {
				title.setTextColor(0xff999999);
				msgLayout.setBackgroundResource(R.color.bg_color);
				readImg.setBackgroundResource(R.drawable.yidu);
			} else {
				title.setTextColor(0xff333333);
				msgLayout.setBackgroundResource(R.color.layout_bg);
				readImg.setBackgroundResource(R.drawable.weidu);
			}
			title.setText(each.optString("Title"));
			content.setText(each.optString("Content"));
			time.setText(DateUtil.formatShowDate(each.optString("CreateTime")));
			msgLayout.setTag(each.optString("ContentUrl"));
			msgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String contentUrl = (String) v.getTag();
					// Recorded before anything opens, so onActivityResult knows whether to reload.
					isSysReadPage = isRead;
					if (!isRead) {
						// Only unread rows send task 1, and its success reloads the list.
						messageId = each.optString("ID");
						executeWeb(1, null);
					}
					// Type "101" uses ContentUrl as the truck id rather than a link, and "102"
					// opens it as a page; any other Type only marks an unread row read.
					if ("100".equals(each.optString("Type"))) {
						doTask(5);
					} else if ("101".equals(each.optString("Type"))) {
						carId = each.optString("ContentUrl");
						doTask(6);
					} else if ("102".equals(each.optString("Type"))) {
						open(ActivePushHtml.class, 100, "Url", contentUrl);
					}
				}
			});
			msgLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					delId = each.optString("ID");
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setMessage("你确定要删除本条信息吗？");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Clearing loadMore makes the list reload from page 1 once
									// task 4 succeeds.
									loadMore = false;
									doTask(4);
								}
							});
					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					// Returning true consumes the long press.
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * msg通知刷新回调接口
	 */
	private MsgT.MsgNotificationRefreshListener mnrListener = new MsgT.MsgNotificationRefreshListener() {

		@Override
		public void refreshSystem() {
			// The host activity calls this; it resets paging and re-enables load more before
			// reloading page 1.
			loadMore = false;
			if (haveMore == false) {
				haveMore = true;
				msgRefresh.setEnableLoadmore(true);
			}
			doTask(0);
		}
	};
}
