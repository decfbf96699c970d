/*
 * A full-width filter popup that highlights the filter value it was opened with and reports the
 * chosen value back through TaskScreenListener. The constructor picks one of two layouts by type
 * and wires every option to onClick. It marks the current option and sizes the window to the
 * display height minus a 44dp strip and the status bar. onClick maps each option id to a fixed
 * status string, passes it to the listener and dismisses. setOutClose can additionally make
 * touches below the content close the window.
 */
package com.wt.here.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wt.here.R;

public class TaskScreenPopupWindow extends PopupWindow implements
		View.OnClickListener {
	private Context context;
	/**
	 * Currently selected filter; "" means all, and a value matching no option leaves nothing
	 * highlighted.
	 */
	private String data;
	public TaskScreenListener taskScreenListener;
	
	
	public TaskScreenPopupWindow(final Context context,String data,TaskScreenListener taskScreenListener,Activity mActivity,int type) {
		super(context);
		this.context=context;
		this.data=data;
		this.taskScreenListener=taskScreenListener;
		// 实例化，创建一弹出窗口并指明布局
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=null;
		// Type 0 shows the eight task-status options; any other type shows the three-option
		// historical waybill list.
		if(type==0){
			view = inflater.inflate(R.layout.task_screen_popup_window, null);
			TextView allTv=(TextView) view.findViewById(R.id.task_all_tv);
			TextView assignedTv=(TextView) view.findViewById(R.id.task_assigned_tv);
			TextView presenceTv=(TextView) view.findViewById(R.id.task_presence_tv);
			TextView loadedTv=(TextView) view.findViewById(R.id.task_loaded_tv);
			TextView loadingRTv=(TextView) view.findViewById(R.id.task_loadingr_tv);
			TextView arrivedTv=(TextView) view.findViewById(R.id.task_arrived_tv);
			TextView unloadingRTv=(TextView) view.findViewById(R.id.task_unloadingr_tv);
			TextView signedTv=(TextView) view.findViewById(R.id.task_signed_tv);
			allTv.setOnClickListener(this);
			assignedTv.setOnClickListener(this);
			presenceTv.setOnClickListener(this);
			loadedTv.setOnClickListener(this);
			loadingRTv.setOnClickListener(this);
			arrivedTv.setOnClickListener(this);
			unloadingRTv.setOnClickListener(this);
			signedTv.setOnClickListener(this);
			

			// These strings match the ones onClick sends, so reopening with the last reported
			// value highlights that option.
			if(this.data.equals("")){
				allTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				allTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}else if(this.data.equals("Assigned")){
				assignedTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				assignedTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}else if(this.data.equals("Presence")){
				presenceTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				presenceTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}else if(this.data.equals("Loaded")){
				loadedTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				loadedTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}
			else if(this.data.equals("LoadingR")){
				loadingRTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				loadingRTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}
			else if(this.data.equals("Arrived")){
				arrivedTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				arrivedTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}
			else if(this.data.equals("UnloadingR")){
				unloadingRTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				unloadingRTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}
			else if(this.data.equals("Signed")){
				signedTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				signedTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}
		}else{
			view = inflater.inflate(R.layout.historical_waybill_popup_window, null);
			TextView allTv=(TextView) view.findViewById(R.id.task_all_tv);
			TextView completedTv=(TextView) view.findViewById(R.id.task_completed_tv);
			TextView cancelled=(TextView) view.findViewById(R.id.task_cancelled_tv);
			allTv.setOnClickListener(this);
			completedTv.setOnClickListener(this);
			cancelled.setOnClickListener(this);
			// Paid and Cancel here correspond to the completed and cancelled options.
			if(this.data.equals("")){
				allTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				allTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}else if(this.data.equals("Paid")){
				completedTv.setBackgroundResource(R.drawable.task_screen_select_bg);
				completedTv.setTextColor(context.getResources().getColor(R.color.bg_color));
			}else if(this.data.equals("Cancel")){
				cancelled.setBackgroundResource(R.drawable.task_screen_select_bg);
				cancelled.setTextColor(context.getResources().getColor(R.color.bg_color));
			}
		}
		setContentView(view);
		// 设置窗口大小
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The size comes from the activity's default display, so the height follows that screen.
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int x = size.x;
		int y = size.y;
		
		final float scale = context.getResources().getDisplayMetrics().density;
		// The offset is a 44dp strip plus the status bar: at density 2, Math.round(88.5f) = 89 px,
		// and with a 48 px status bar the offset is 137, so a 1920 px display gives a window 1783
		// px tall.
		int heightScreen=Math.round(44*scale+0.5f)+getStatusBarHeight();
		Log.i("TaskScreenPopupWindow",
				"x = " + x + ","
						+ "y = " + y+"height=" + heightScreen);
		y=y-heightScreen;
		
		setHeight(y);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

	}
	 /**
	  * Reads the platform status_bar_height dimension from system resources, returning 0 when that
	  * resource id is not found.
	  */
	 public static int getStatusBarHeight() {
	        int statusBarHeight = 0;
	        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
	        if (resourceId > 0) {
	            // 根据资源ID获取响应的尺寸值
	            statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
	        }
	        return statusBarHeight;
	    }

	// 设置外部可点击
	protected void setOutClose(View view) {
		// Consumes every touch. On release, it dismisses when the touch y lies below the top of
		// screen_pop_layout plus the same 44dp and status bar offset used for the window height,
		// recomputed on each event.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.screen_pop_layout).getTop();
				int width= view.findViewById(R.id.screen_pop_layout).getWidth();
				int y = (int) event.getY();
				final float scale = context.getResources().getDisplayMetrics().density;
				int heightScreen=Math.round(44*scale+0.5f)+getStatusBarHeight();
				Log.i("TaskScreenPopupWindow",
						",y = " + y+"height=" + height+ "heightScreen:" + heightScreen+"width:"+width);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > (height+heightScreen) ) {
						dismiss();
					 } 
				}
				return true;
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Each id maps to the same string the constructor checks; an unknown id skips the listener
		// but still dismisses the window.
		if(v.getId()==R.id.task_all_tv){
			taskScreenListener.type("");
		}else if(v.getId()==R.id.task_assigned_tv){
			taskScreenListener.type("Assigned");
		}else if(v.getId()==R.id.task_presence_tv){
			taskScreenListener.type("Presence");
		}else if(v.getId()==R.id.task_loaded_tv){
			taskScreenListener.type("Loaded");
		}else if(v.getId()==R.id.task_loadingr_tv){
			taskScreenListener.type("LoadingR");
		}else if(v.getId()==R.id.task_arrived_tv){
			taskScreenListener.type("Arrived");
		}else if(v.getId()==R.id.task_unloadingr_tv){
			taskScreenListener.type("UnloadingR");
		}else if(v.getId()==R.id.task_signed_tv){
			taskScreenListener.type("Signed");
		}else if(v.getId()==R.id.task_completed_tv){
			taskScreenListener.type("Paid");
		}else if(v.getId()==R.id.task_cancelled_tv){
			taskScreenListener.type("Cancel");
		}
		dismiss();
	}
	/**
	 * Receives the chosen filter string, with "" meaning all.
	 */
	public interface TaskScreenListener {
		public void type(String data);

	}

}
