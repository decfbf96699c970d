/*
 * Base activity that registers each page with ActivityTaskManager on create and drops it on
 * destroy, and records the last resumed page's class name in AppCc.currentPage. After
 * setContentView it wires fields and methods annotated with ViewInject and OnClick by reflection.
 * Navigation helpers start pages with slide transitions and pack extras from a key/value map.
 * Network helpers check connectivity and hand work to SimpleOperation with this page as the
 * TaskDelegate; subclasses override doTask(int, Object...) and taskDone. The remaining members
 * show toasts and dialogs, read intent extras and forward preference access to AppCc.
 */
package com.android;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.util.ActivityTaskManager;
import com.android.util.AndroidUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.android.util.ToastUtil;
import com.android.widget.ClearEditText;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wt.here.R;
import com.wt.here.http.HttpResult;
import com.wt.here.util.CustomDialog;

import org.apache.commons.lang.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity基类：页面跳转、网络任务、提示，以及setContentView后的控件注入(@ViewInject)和点击绑定(@OnClick)
 */
public class AppT extends AppCompatActivity implements TaskDelegate, View.OnClickListener {
	public static final String NET_WORK_UNABLE = "网络不可用,请检查网络设置";
	public static final String DEFAULT_HTTP_ERROR = "访问失败,请稍后再试";
	public static final String DEFAULT_TASK_TEXT = SimpleOperation.DEFAULT_PROGRESS_TEXT;

	/**
	 * Per-page reference to this activity, unlike the static application instance in AppCc.
	 */
	protected AppT INSTANCE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		// Registers the page so closeAllActivity and exit can finish it; repeated calls for one
		// page add it only once.
		ActivityTaskManager.getInstance().putActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Holds the class name of the page resumed last; it is not cleared on pause, so it may
		// name a page that is no longer in front.
		AppCc.currentPage = getClass().getName();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the framework teardown, so the manager no longer holds or finishes
		// this page.
		ActivityTaskManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after the layout is inflated so findViewById can resolve ids; only this
		// int overload injects, so a page that passes a View to setContentView gets no injection.
		injectViews();
	}

	/**
	 * 本类及父类(到AppT为止)中@ViewInject的字段取对应id的控件，@OnClick的方法设为对应id控件的点击监听
	 */
	private void injectViews() {
		// Walks from the concrete class up to, but not including, AppT, so annotations on AppT or
		// its ancestors are ignored; subclass members are handled before those of their
		// superclasses.
		for (Class<?> cls = getClass(); cls != null && cls != AppT.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				// getDeclaredFields includes private fields, which need setAccessible before set.
				field.setAccessible(true);
				try {
					// An id absent from the layout leaves the field null; a field whose type does
					// not fit the view makes set throw an IllegalArgumentException.
					field.set(this, findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			// Handler methods must take exactly one View argument, because invoke passes only the
			// clicked view; a mismatch fails when the view is clicked, not here.
			for (final Method method : cls.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(AppT.this, v);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						} catch (InvocationTargetException e) {
							// Unwraps the handler's own exception so that a RuntimeException it
							// threw surfaces unchanged; a checked one is wrapped.
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException) {
								throw (RuntimeException) cause;
							}
							throw new RuntimeException(cause);
						}
					}
				};
				// One listener serves every listed id, and ids not in the layout are skipped.
				// Because superclasses are visited later, a superclass handler for the same id
				// replaces the subclass's.
				for (int id : onClick.value()) {
					View view = findViewById(id);
					if (view != null) {
						view.setOnClickListener(listener);
					}
				}
			}
		}
	}

	/**
	 * 子类按控件id处理点击，先调用super.onClick(v)
	 */
	@Override
	public void onClick(View v) {
	}

	// ---------------- 页面跳转 ----------------

	public void open(Class<? extends Activity> cls) {
		open(cls, false);
	}

	public void open(Class<? extends Activity> cls, boolean finish) {
		// With finish true, the current page closes after the new one is launched.
		startActivity(new Intent(this, cls));
		openTransition();
		if (finish) {
			finish();
		}
	}

	/**
	 * 淡入淡出打开
	 */
	public void alphaOpen(Class<? extends Activity> cls, boolean finish) {
		startActivity(new Intent(this, cls));
		// Uses the platform fade animations instead of the slide pair in openTransition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if (finish) {
			finish();
		}
	}

	public void open(Class<? extends Activity> cls, int reCode) {
		// The opened page's result comes back to onActivityResult with reCode.
		startActivityForResult(new Intent(this, cls), reCode);
		openTransition();
	}

	public void open(Class<? extends Activity> cls, String key, Object value) {
		open(cls, key, value, false);
	}

	public void open(Class<? extends Activity> cls, String key, Object value, boolean finish) {
		// A null value adds no extra, since putExtras skips nulls.
		startActivity(openWithMap(cls, singleMap(key, value)));
		openTransition();
		if (finish) {
			finish();
		}
	}

	public void open(Class<? extends Activity> cls, int reCode, String key, Object value) {
		open(cls, reCode, key, value, false);
	}

	public void open(Class<? extends Activity> cls, int reCode, String key, Object value, boolean finish) {
		startActivityForResult(openWithMap(cls, singleMap(key, value)), reCode);
		openTransition();
		if (finish) {
			finish();
		}
	}

	protected void openTransition() {
		// overridePendingTransition affects only the transition just requested, so it is called
		// right after startActivity or finish.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	protected void backTransition() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	private Map<String, Object> singleMap(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	protected Intent openWithMap(Class<? extends Activity> cls, Map<String, Object> map) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		putExtras(intent, map);
		return intent;
	}

	/**
	 * Boolean/Integer/Long/String/Short/Serializable/Bundle按原类型放入，其余(如JSONObject)放入其文本
	 */
	private void putExtras(Intent intent, Map<String, Object> map) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}

			// Boolean, Integer, Long, String and Short are matched before the general Serializable
			// branch. A value that is neither Serializable nor a Bundle, such as a JSONObject,
			// arrives as its toString text, so the receiver must parse it.
			if (entry.getValue() instanceof Boolean) {
				intent.putExtra(entry.getKey(), (Boolean) entry.getValue());
			} else if (entry.getValue() instanceof Integer) {
				intent.putExtra(entry.getKey(), (Integer) entry.getValue());
			} else if (entry.getValue() instanceof Long) {
				intent.putExtra(entry.getKey(), (Long) entry.getValue());
			} else if (entry.getValue() instanceof String) {
				intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
			} else if (entry.getValue() instanceof Short) {
				intent.putExtra(entry.getKey(), (Short) entry.getValue());
			} else if (entry.getValue() instanceof Serializable) {
				intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
			} else if (entry.getValue() instanceof Bundle) {
				// The key is ignored; all entries of the Bundle are merged into the intent's
				// extras.
				intent.putExtras((Bundle) entry.getValue());
			} else {
				intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
	}

	/**
	 * 关闭本页面
	 */
	public void goBack() {
		finish();
		// The back animation is set after finish so it applies to the closing of this page.
		backTransition();
	}

	/**
	 * 带一个返回值关闭本页面(RESULT_OK)
	 */
	public void back(String key, Object value) {
		Intent intent = new Intent();
		putExtras(intent, singleMap(key, value));
		// With a null value the result is still RESULT_OK, only without the extra.
		setResult(RESULT_OK, intent);
		goBack();
	}

	protected void closeAllActivity() {
		ActivityTaskManager.getInstance().closeAllActivity();
	}

	protected void closeAllActivityExceptOne(String clsName) {
		ActivityTaskManager.getInstance().closeAllActivityExceptOne(clsName);
	}

	/**
	 * 退出程序：关闭所有页面
	 */
	public void exit() {
		closeAllActivity();
		// finish also covers this page if it is missing from the manager's list.
		finish();
	}

	// ---------------- 网络任务 ----------------

	public boolean isNetOk() {
		return AndroidUtil.netOk(this);
	}

	/**
	 * 有网络时在后台执行doTask(flag, args)，完成后回调taskDone；progressText不为null时显示进度框
	 */
	protected void executeWeb(int flag, String progressText, Object... args) {
		if (isNetOk()) {
			SimpleOperation.execute(this, this, flag, progressText, args);
		} else {
			// When offline, nothing is handed to SimpleOperation, so the work for this flag is not
			// started.
			toast(NET_WORK_UNABLE);
		}
	}

	/**
	 * 有网络时在后台执行doTask(flag)，不显示进度框
	 */
	public void tryDoHttpTaskByFlag(int flag) {
		if (isNetOk()) {
			// Offline it returns silently; the progress text and the args array are both passed as
			// null.
			SimpleOperation.execute(this, this, flag, null, null);
		}
	}

	protected void doTask(int flag) {
		// Starts the network task with the default progress text and no args; a call such as
		// doTask(5) resolves to this overload, not to the doTask(int, Object...) that does the
		// work.
		executeWeb(flag, DEFAULT_TASK_TEXT);
	}

	protected void doTask() {
		// Flag 0 is the default.
		doTask(0);
	}

	@Override
	public HttpResult doTask(int flag, Object... args) throws Exception {
		// Subclasses override this with the request for each flag; the base version does nothing
		// and returns null.
		return null;
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
	}

	// ---------------- 提示与取值 ----------------

	public void toast(String msg) {
		ToastUtil.centerToast(this, msg);
	}

	/**
	 * 屏幕中间显示duration毫秒的提示(最长为系统长提示的时长)
	 */
	public void toast(String msg, int duration) {
		// Example: duration 1500 picks LENGTH_SHORT and the toast is cancelled after 1.5 s; the
		// timer can only cut a toast short.
		final Toast toast = Toast.makeText(this, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// A Handler on the main looper, so cancel runs on the UI thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}

	public String tvTxt(TextView tv) {
		return tv.getText().toString().trim();
	}

	public String etTxt(EditText et) {
		return et.getText().toString().trim();
	}

	public String clearEtTxt(ClearEditText et) {
		return et.getText().toString().trim();
	}

	public boolean etIsNull(EditText et) {
		// Whitespace-only input counts as empty.
		return StringUtils.isBlank(etTxt(et));
	}

	/**
	 * 收起软键盘
	 */
	public void hideKb() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The focused view's window token identifies the window; with nothing focused the call
			// is skipped.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// ---------------- 控件显示 ----------------

	public void hideViewId(int id, boolean gone) {
		// The id must exist in the current layout. gone true removes the view from layout, while
		// false hides it but keeps its space.
		findViewById(id).setVisibility(gone ? View.GONE : View.INVISIBLE);
	}

	public void showViewById(int id) {
		findViewById(id).setVisibility(View.VISIBLE);
	}

	public void addTextViewByIdAndStr(int id, String showString) {
		((TextView) findViewById(id)).setText(showString);
	}

	/**
	 * 批量设置TextView内容，键为控件id
	 */
	public void addTextViewByIdAndStr(Map<Integer, String> args) {
		// Each key is a view id that must resolve to a TextView.
		for (Map.Entry<Integer, String> entry : args.entrySet()) {
			addTextViewByIdAndStr(entry.getKey(), entry.getValue());
		}
	}

	public void addEditTextByStr(int id, String showString) {
		((EditText) findViewById(id)).setText(showString);
	}

	/**
	 * 金额保留两位小数(舍去多余位数)，如"12.349"为"12.34"，"5"为"5.00"
	 */
	public String getBalance(String amount) {
		// amount must be a numeric string, or the BigDecimal constructor throws. ROUND_DOWN
		// truncates toward zero, so negative amounts are cut the same way.
		BigDecimal bg = new BigDecimal(amount);
		BigDecimal numBig = bg.setScale(2, BigDecimal.ROUND_DOWN);
		// With the scale fixed at 2, the optional third digit of the pattern never appears.
		return new DecimalFormat("0.00#").format(numBig);
	}

	// ---------------- 对话框 ----------------

	/**
	 * 提示框，点“确定”后执行listener并关闭
	 */
	public void alert(String msg, final DialogInterface.OnClickListener listener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// listener must not be null; it runs before the dialog is dismissed.
				listener.onClick(dialog, which);
				dialog.dismiss();
			}
		});
		builder.createAlone().show();
	}

	/**
	 * 带“取消”的提示框，点“确定”后执行listener并关闭
	 */
	public void alertWithCancel(String msg, final DialogInterface.OnClickListener listener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// As in alert, listener runs first and then the dialog closes; the cancel button
				// only closes it.
				listener.onClick(dialog, which);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 只有“确定”的消息框
	 */
	public void alertDialog(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.createAlone().show();
	}

	public String getIntentString(String key) {
		Bundle bundle = getIntent().getExtras();
		// The empty result is returned only when there are no extras at all; a missing key with
		// other extras present gives null.
		return bundle == null ? "" : bundle.getString(key);
	}

	public int getIntentInt(String key) {
		Bundle bundle = getIntent().getExtras();
		// A missing key and missing extras both give 0.
		return bundle == null ? 0 : bundle.getInt(key);
	}

	public boolean getIntentBoolean(String key) {
		Bundle bundle = getIntent().getExtras();
		return bundle == null ? false : bundle.getBoolean(key);
	}

	public String getSp(String key, String defaultValue) {
		// Forwards to AppCc, so every page shares the same preference file.
		return AppCc.getSp(key, defaultValue);
	}

	public int getSp(String key, int defaultValue) {
		return AppCc.getSp(key, defaultValue);
	}

	public boolean getSp(String key, boolean defaultValue) {
		return AppCc.getSp(key, defaultValue);
	}

	public void setSp(String key, String value) {
		AppCc.setSp(key, value);
	}

	public void setSp(String key, int value) {
		AppCc.setSp(key, value);
	}

	public void setSp(String key, boolean value) {
		AppCc.setSp(key, value);
	}

	/**
	 * 确认后拨打电话，title不为空时显示在号码前
	 */
	public void tel(final String phone, String title, String posButton) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		if (StringUtils.isNotEmpty(title)) {
			// Title and phone are joined with no separator, so the title has to carry its own
			// punctuation.
			builder.setMessage(String.format("%s%s", title, phone));
		} else {
			builder.setMessage(phone);
		}
		builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The permission is only checked at click time, not requested; when it is denied a
				// toast shows and the dialog stays open.
				if (ActivityCompat.checkSelfPermission(AppT.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					toast("请获取拨打电话权限");
					return;
				}
				// ACTION_CALL places the call directly instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.createTel().show();
	}

	/**
	 * 运单的位置上报信息(交通部网络货运定位)
	 */
	public static ShippingNoteInfo[] getShippingNoteInfo(String orderId, String serial, String startCode, String endCode,
														 double startLng, double startLat, Double endLng, Double endLat,
														 String startText, String endText, String vehicleNo, String driverName,
														 long interval) {
		ShippingNoteInfo info = new ShippingNoteInfo();
		info.setShippingNoteNumber(orderId);
		info.setSerialNumber(serial);
		info.setStartCountrySubdivisionCode(startCode);
		info.setEndCountrySubdivisionCode(endCode);
		info.setStartLongitude(startLng);
		info.setStartLatitude(startLat);
		info.setEndLongitude(endLng);
		info.setEndLatitude(endLat);
		info.setStartLocationText(startText);
		info.setEndLocationText(endText);
		info.setVehicleNumber(vehicleNo);
		info.setDriverName(driverName);
		info.setInterval(interval);
		// Returns a one-element array holding this single info; the end coordinates are boxed
		// Double and may be null, while the start ones are primitives.
		return new ShippingNoteInfo[]{info};
	}
}
