/*
 * Builds the popup used to pick freight-income query conditions. The constructor inflates one of
 * two layouts by type. For type 0 it sets up a range calendar bounded by the start and end
 * strings, which getDate parses. It then sizes the window to full width and to the display height
 * minus a bottom bar and the status bar. getStatusBarHeight supplies that status bar height both
 * here and in the touch handler from setOutClose, which dismisses the popup when a touch is
 * released far enough down. onClick dismisses the window from any view it is attached to.
 */
package com.wt.here.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.savvi.rangedatepicker.CalendarPickerView;
import com.wt.here.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 运费收入的查询条件选择
 */
public class FreightIncomePopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Kept after construction because setOutClose and getAndroiodScreenProperty read display
	 * metrics and system services from it later.
	 */
	private Context context;
	/**
	 * Expected in the "yyyy.MM.dd" form that getDate parses; for type 0 they become the first and
	 * last selectable calendar days.
	 */
	private String sTime, eTime;

	public FreightIncomeListener freightIncomeListener;

	public FreightIncomePopupWindow(final Context context,String sTime,String eTime, Activity parent,
									int type,FreightIncomeListener freightIncomeListener) {
		super(context);
		this.context = context;
		this.sTime = sTime;
		this.eTime = eTime;
		this.freightIncomeListener = freightIncomeListener;
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A type of 0 selects the calendar layout; every other value selects the other layout with
		// no calendar setup.
		if (type == 0) {
			view = inflater.inflate(R.layout.freight_income_left_popwindow, null);
			CalendarPickerView calendar_view = view.findViewById(R.id.calendar_view);
			ArrayList<Date> dateList = new ArrayList<>();
			dateList.add(getDate(sTime));
			dateList.add(getDate(eTime));
			// init limits the selectable range to the parsed start and end, RANGE mode lets the
			// user pick a span, and both bounds are highlighted through dateList, so both strings
			// must parse.
			calendar_view.init(getDate(sTime),getDate(eTime))
					.inMode(CalendarPickerView.SelectionMode.RANGE)
					.withSelectedDate(new Date())
					.withDeactivateDates(null)
					.withHighlightedDates(dateList);
		} else {
			view = inflater.inflate(R.layout.historical_waybill_popup_window, null);
			TextView task_cancelled_tv = (TextView)view.findViewById(R.id.task_cancelled_tv);
		}

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// 第一种获取屏幕宽高的方法
		Display display = parent.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int x = point.x;
		int y = point.y;
		//获取底部bar高度
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts the 44dp bar to pixels and adds the status bar: at density 2.0, 44*2+0.5 = 88.5
		// rounds to 89, and with a 48px status bar heightScreen is 137.
		int heightScreen = Math.round(44.0f * scale + 0.5f) +
				getStatusBarHeight();//44是底部bar的dp高度
		Log.i("TaskScreenPopupWindow","x = "+x+",y = "+y+"height="+heightScreen);
		// The window stops short of that strip, e.g. a display height of 1920 with heightScreen
		// 137 gives a height of 1783.
		this.setHeight(y - heightScreen);
		// A focusable PopupWindow takes input focus, so the back key and touches reach the popup
		// rather than the activity underneath.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// A PopupWindow needs a background drawable set for outside touches and the back key to
		// dismiss it.
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Returns null whenever parsing throws, including for a null string, because every exception
	 * is swallowed; the pattern must match the strings passed to the constructor.
	 */
	public Date getDate(String str) {
		//这里的日期类型参数要与你自己的PickerView保持一致
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
			Date date = formatter.parse(str);
			return date;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(){
		int result = 0;
		// Looks up the platform's "status_bar_height" dimension by name; an id of 0 means it was
		// not found, and the height stays 0.
		int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = Resources.getSystem().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Reads the default display's metrics, logs them, and returns the width in dp: a 1080px width
	 * at density 3.0 gives 360.
	 */
	public int getAndroiodScreenProperty() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;       // 屏幕宽度（像素）

		int height = dm.heightPixels;     // 屏幕高度（像素）

		float density = dm.density;             // 屏幕密度（0.75 / 1.0 /1.5）

		int densityDpi = dm.densityDpi;         // 屏幕密度dpi（120 / 160 / 240）

		// The cast truncates, so a 1080px width at density 2.75 gives 392, not 392.7.
		int screenWidth = (int) (width / density);// 屏幕宽度(dp)

		int screenHeight = (int) (height / density);// 屏幕高度(dp)

		Log.d("h_bl", "屏幕宽度（像素）：" + width);
		Log.d("h_bl", "屏幕高度（像素）：" + height);
		Log.d("h_bl", "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
		Log.d("h_bl", "屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
		Log.d("h_bl", "屏幕宽度（dp）：" + screenWidth);
		Log.d("h_bl", "屏幕高度（dp）：" + screenHeight);
		return screenWidth;
	}

	/*
 * 监听弹窗外的触屏操作
 */
	protected void setOutClose(View view) {
		// The listener returns true for every event, so it consumes all touches on the given view,
		// not only the one that dismisses.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top edge inside the touched view is the base for the dismiss
				// threshold below.
				int height = view.findViewById(R.id.screen_pop_layout).getTop();
				int width = view.findViewById(R.id.screen_pop_layout).getWidth();
				int y = (int) event.getY();

				//获取底部bar高度
				float scale = context.getResources().getDisplayMetrics().density;
				int heightScreen = Math.round(44.0f * scale + 0.5f) +
						getStatusBarHeight();//44是底部bar的dp高度
                Log.i("TaskScreenPopupWindow",",y = "+y+"height="+height+"heightScreen:"+heightScreen+"width:"+width);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// With the panel top at 0 and heightScreen 137, a release at y=200 dismisses;
					// a release at y=100, or any non-UP action, keeps the popup open.
					if (y > heightScreen + height) {//弹窗以下
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Callback with one string argument, passed in through the constructor and stored in a public
	 * field.
	 */
	public interface FreightIncomeListener {
		public void type(String num);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
