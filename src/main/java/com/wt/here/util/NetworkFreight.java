/*
 * Runs a timed pickup-and-delivery test over the waybill ids in orderIdList, with testI as the
 * current index. Task 4 fetches the waybill detail, and taskDone stores it. Tasks 5 and 6 then
 * resolve the start and end region codes from its provinces, and locationStart reports pickup
 * through LocationOpenApi. Five minutes after a successful start, locationStop reports delivery,
 * and a successful stop schedules task 4 again for the next id. The fields data, startCode,
 * endCode and testI carry state between steps, so each step depends on the previous one
 * succeeding.
 */
package com.wt.here.util;

import android.os.Bundle;
import android.os.Handler;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.widgets.DialogProgress;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.BaseT;

import java.util.List;

import org.json.JSONObject;

/**
 * 运单提运网络测试
 * 
 */
public class NetworkFreight extends BaseT {
	/**
	 * Waybill detail from task 4; tasks 5 and 6 read its SProvince and DProvince, so it must be
	 * set before they run.
	 */
	private JSONObject data;
	private DialogProgress progressDialog;
	/**
	 * Index into orderIdList for the waybill under test; it only advances after a successful stop,
	 * inside the delayed runnable.
	 */
	int testI=0;
	private String[] orderIdList={"621030800583"};
	Handler handler=new Handler();
	private String startCode = "";// 开始地区邮代码
	private String endCode = "";// 结束地区邮代
	private String starTime="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending five-minute stop or one-second next-order runnable so neither fires
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void locationStart(final String orderId,String scode,String dcode){
		ShippingNoteInfo info = new ShippingNoteInfo();
		info.setShippingNoteNumber(orderId);// 设置运单号 唯一
		info.setSerialNumber("0000");// 大部分都传0000
		
		info.setStartCountrySubdivisionCode(scode);// 设置开始地区邮代码
		info.setEndCountrySubdivisionCode(dcode);// 设置结束地区邮代码
		
		ShippingNoteInfo[] arr = new ShippingNoteInfo[] { info };// 编辑好的shippingNoteInfo类 放入数组中
		LocationOpenApi.start(NetworkFreight.this, "", "", "", arr, new OnResultListener() {
			@Override
			public void onSuccess(List<ShippingNoteInfo> infos) {
				// Pickup time, logged again next to the delivery time when the stop reports back.
				starTime=DateUtil.currentTime2();
				ALog.e("LocationOpenApi.start.onSuccess:运单提货成功<>orderId="+orderIdList[testI]+" "+starTime);
				toast("运单提货成功");
				// The delay is 1000*60*5 = 300000 ms; the stop then uses the current orderIdList
				// entry and the startCode and endCode fields.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						locationStop(orderIdList[testI],startCode, endCode);
					}
				}, 1000*60*5);//5分钟后送达
			}
			
			@Override
			public void onFailure(String errorCode, String errorMsg) {
				ALog.e("LocationOpenApi.start.onFailure:运单提货失败<>orderId="+orderIdList[testI]+" "+starTime);
				toast("运单提货失败");
			}
		});
	}
	
	public void locationStop(final String orderId,String scode,String dcode){
		
		// A new modal dialog is created for each stop, and both callbacks dismiss it.
		progressDialog = new DialogProgress(this, R.style.dialog,"请稍等...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		ShippingNoteInfo info = new ShippingNoteInfo();
		info.setShippingNoteNumber(orderId);// 设置运单号 唯一
		info.setSerialNumber("0000");// 大部分都传0000
		
		info.setStartCountrySubdivisionCode(scode);// 设置开始地区邮代码
		info.setEndCountrySubdivisionCode(dcode);// 设置结束地区邮代码
		
		ShippingNoteInfo[] arr = new ShippingNoteInfo[] { info };// 编辑好的shippingNoteInfo类 放入数组中
		LocationOpenApi.stop(NetworkFreight.this, "", "", "", arr, new OnResultListener() {
			@Override
			public void onSuccess(List<ShippingNoteInfo> infos) {
				ALog.e("LocationOpenApi.stop.onSuccess:运单送达成功<>orderId="+orderIdList[testI]+" "+starTime+" "+DateUtil.currentTime2());
				toast("运单送达成功");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Continues only while an id remains: with the single entry here, 0+1 < 1 is false
				// and the run ends after the first delivery.
				if((testI+1)<orderIdList.length){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The index advances just before refetching, so the logs written
							// before this point still name the finished waybill.
							testI=testI+1;
							doTask(4);
						}
					}, 1000);
				}
			}
			
			@Override
			public void onFailure(String errorCode, String errorMsg) {
				ALog.e("LocationOpenApi.stop.onFailure:运单送达失败<>orderId="+orderIdList[testI]+" "+starTime+" "+DateUtil.currentTime2());
				toast("运单送达失败");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}
	/**
	 * 异步任务
	 * 
	 * @param taskCode
	 *            当前任务请求到后台去的业务代码
	 * @param param
	 *            请求参数
	 * @return 对于类型和含义，完全根据后台接口
	 */
	@Override
	public HttpResult doTask(int taskCode, Object... param)
			throws Exception {
		// Codes 4, 5 and 6 form the chain; 5 and 6 both call findCityCode and differ only in which
		// province field they read from data.
		if (4 == taskCode) {
			return HttpService.getDetail(orderIdList[testI]);
		} else if (5 == taskCode) {
			return HttpService.findCityCode(data.optString("SProvince"));
		} else if (6 == taskCode) {
			return HttpService.findCityCode(data.optString("DProvince"));
		} else {
			return super.doTask(taskCode, param);
		}
	}

	/**
	 * 结束任务
	 * 
	 * @param taskCode
	 *            当前任务请求到后台去的业务代码
	 * @param result
	 *            异步返回结果
	 */
	@Override
	public void taskDone(int taskCode, HttpResult result) {
		// A null or failed result only shows a toast and ends the chain, since the next task is
		// issued only on success.
		if (null == result) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (4 == taskCode) {
				data = AppUtil
						.toJsonObject(result.payload.toString());
				doTask(5);
			} else if (5 == taskCode) {
				startCode = (String) result.payload;
				doTask(6);
			} else if (6 == taskCode) {
				endCode = (String) result.payload;
				ALog.e("orderId:"+data.optString("OrderID")+"<>startCode:"+startCode+"<>endCode:"+endCode);
				locationStart(orderIdList[testI], startCode, endCode);
			}
		} else {
			toast(result.returnMsg);
		}
		// Base handling runs after every case, errors included.
		super.taskDone(taskCode, result);
	}

}
