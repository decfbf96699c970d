/*
 * Base class for lazy-loading fragments that supplies shared helpers: starting numbered web tasks,
 * reading the host activity's intent extras, building address text from JSON, toggling view
 * visibility, opening activities with a slide transition and formatting amounts. executeWeb hands
 * the fragment, as a TaskDelegate, to SimpleOperation along with a flag. Subclasses override
 * doTask(int, Object...) and taskDone to handle that flag, and both are no-ops here. Navigation to
 * the React Native screen goes through jumpRn or judgeVersion, which check overlay permission
 * before storing the page and order id in AppCc.
 */
package com.wt.here.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.AppCc;
import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.android.util.ToastUtil;
import com.shizhefei.fragment.LazyFragment;
import com.wt.here.R;
import com.wt.here.http.HttpResult;
import com.wt.here.t.rn.ReactNativeActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 重写lazyFragment，添加一些通用方法
 */
public class BaseLazyFragment extends LazyFragment implements TaskDelegate {
    /**
     * Without a network no task is started and only a toast is shown; arg is passed on unchanged
     * to SimpleOperation.
     */
    protected void executeWeb(int flag, String progressText, Object... arg) {
        if (AndroidUtil.netOk(getActivity())) {
            SimpleOperation.execute(this, getActivity(), flag, progressText, arg);
        } else {
            ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
        }
    }

    /**
     * Builds the tag format FragmentPagerAdapter gives its pages, for looking up an existing page
     * fragment: viewId 5 and index 1 give android:switcher:5:1.
     */
    protected String getFragmentTag(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Converts dp to pixels with the display density and truncates: 10 dp at density 1.5 gives 15,
     * and 3 dp gives 4 because 4.5 is cut down.
     */
    protected int dipToPix(Context ctx, float dip) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, ctx.getResources().getDisplayMetrics());
        return size;
    }

    /**
     * Returns an empty string only when the intent has no extras; a key missing from existing
     * extras gives null.
     */
    public String getIntentString(String key) {
        Bundle bundle = getActivity().getIntent().getExtras();
        return bundle == null ? "" : bundle.getString(key);
    }

    /**
     * Gives 0 both when there are no extras and when the key is absent; getIntentBoolean gives
     * false in the same two cases.
     */
    public int getIntentInt(String key) {
        Bundle bundle = getActivity().getIntent().getExtras();
        return bundle == null ? 0 : bundle.getInt(key);
    }

    public boolean getIntentBoolean(String key) {
        Bundle bundle = getActivity().getIntent().getExtras();
        return bundle == null ? false : bundle.getBoolean(key);
    }

    /**
     * optString yields an empty string for absent keys, so a missing city or zone simply drops out
     * of the result.
     */
    protected String formatShowAddress(JSONObject each, String city, String zone) {
        String mCity = each.optString(city);
        String mZone = each.optString(zone);
        return String.format("%s%s", mCity, mZone);
    }

    /**
     * When province and city are equal, the zone follows the province: province A, city A and zone
     * B give AB. Otherwise the zone is left out, so province A and city C give AC.
     */
    protected String formatShowAddress(JSONObject each, String province, String city, String zone) {
        String mProvince = each.optString(province);
        String mCity = each.optString(city);
        if (StringUtils.equals(mProvince, mCity)) {
            return String.format("%s%s", mProvince, each.optString(zone));
        } else {
            return String.format("%s%s", mProvince, mCity);
        }
    }

    /**
     * Makes the same choice as the four-argument formatShowAddress, joined by a hyphen: A, A and B
     * give A-B.
     */
    protected String formatShowAddressLine(JSONObject each, String province, String city, String zone) {
        String mProvince = each.optString(province);
        String mCity = each.optString(city);
        if (StringUtils.equals(mProvince, mCity)) {
            return String.format("%s-%s", mProvince, each.optString(zone));
        } else {
            return String.format("%s-%s", mProvince, mCity);
        }
    }

    /**
     * Always keeps the hyphen, so absent city and zone keys give "-" on its own.
     */
    protected String formatStartAddress(JSONObject each, String city, String zone) {
        String mCity = each.optString(city);
        String mZone = each.optString(zone);
        return String.format("%s-%s", mCity, mZone);
    }

    /**
     * Runs task flag with the default progress text and no parameters.
     */
    protected void doTask(int flag) {
        executeWeb(flag, AppT.DEFAULT_TASK_TEXT);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
    }

    /**
     * Returns null for every flag; subclasses override it and call this for flags they do not
     * handle.
     */
    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        return null;
    }

    /**
     * Toggles no_data_hint_img: GONE when ok, VISIBLE otherwise.
     */
    protected void showListContent(View listView, boolean ok) {
        if (ok) {
            hideViewId(R.id.no_data_hint_img, true);
        } else {
            showViewById(R.id.no_data_hint_img);
        }
    }

    /**
     * Sets the given view to GONE when ok and shows it otherwise, so callers pass the id of a view
     * meant to appear only when the list is empty.
     */
    protected void showListContent(int listViewId, boolean ok) {
        if (ok) {
            hideViewId(listViewId, true);
        } else {
            showViewById(listViewId);
        }
    }

    /**
     * gone chooses GONE, which frees the layout space, over INVISIBLE, which keeps it.
     */
    protected void hideViewId(int id, boolean gone) {
        findViewById(id).setVisibility(gone ? View.GONE : View.INVISIBLE);
    }

    protected void showViewById(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    protected void showViewByIdInvisible(int id) {
        findViewById(id).setVisibility(View.INVISIBLE);
    }

    /**
     * The transition is applied after startActivity and after any finish, because
     * overridePendingTransition affects the transition that was just started.
     */
    protected void open(Class<? extends Activity> cls, boolean finish) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivity(intent);
        if (finish) {
            getActivity().finish();
        }
        openTransition();
    }

    protected void open(Class<? extends Activity> cls, int reCode, String key, Object cityName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, cityName);
        open(cls, reCode, map);
    }

    /**
     * Starts the activity for a result, so reCode comes back to onActivityResult.
     */
    protected void open(Class<? extends Activity> cls, int reCode, Map<String, Object> map) {
        startActivityForResult(openWithMap(cls, map), reCode);
        openTransition();
    }

    protected void openTransition() {
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Null values are skipped. The boxed types and String are tested before Serializable because
     * each is also Serializable and would otherwise be stored as a serialized object rather than a
     * typed extra. A Bundle is merged whole and its key is ignored, and anything else is stored as
     * its String.valueOf text.
     */
    @SuppressWarnings("unchecked")
    protected Intent openWithMap(Class<? extends Activity> cls, Map<String, Object> map) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        Set entrySet = map.entrySet();
        Iterator it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
            if (entry.getValue() == null) {
                continue;
            }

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
                intent.putExtras((Bundle) entry.getValue());
            } else {
                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return intent;
    }

    protected void toast(String toast) {
        ToastUtil.centerToast(getActivity(), toast);
    }

    /**
     * 更新textview中的内容
     */
    public void addTextViewByIdAndStr(int id, String showString) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(showString);
    }

    protected final int JUMP_RN_PAICAR = 0x0001;    //新单信息
    protected final int JUMP_RN_WAYBILL_DETAILS = 0x0002;//运单详情
    protected final int JUMP_RN_LOADED= 0x0003;
    protected final int JUMP_RN_SIGN= 0x0004;

    public void open(Class<? extends Activity> cls, int reCode) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivityForResult(intent, reCode);
        openTransition();
    }

    public void open(Class<? extends Activity> cls) {
        open(cls, false);
    }

    /**
     * Wraps one key-value pair; openWithMap drops a null value, leaving the intent without extras.
     */
    public void open(Class<? extends Activity> cls, String key, Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        open(cls, map);
    }

    public void open(Class<? extends Activity> cls, Map<String, Object> map) {
        startActivity(openWithMap(cls, map));
        openTransition();
    }

    /**
     * Stores the page and order id in AppCc's static fields before opening ReactNativeActivity for
     * a result, which also receives the page name as the page extra.
     */
    private void jumpPaiCarPages(String page,String orderId,int requestCode) {
        AppCc.page=page;
        AppCc.orderId=orderId;
        open(ReactNativeActivity.class,requestCode,"page",page);
    }
    /**
     * From API 23 on, without overlay permission, the system overlay settings screen for this
     * package is opened with requestCode and no navigation happens. With permission, or below API
     * 23, it navigates with jumpRequestCode.
     */
    public void  jumpRn(String page,String key,String orderId,int requestCode, Context applicationContext,int jumpRequestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(applicationContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + applicationContext.getPackageName()));
                startActivityForResult(intent, requestCode);
            } else {
                jumpPaiCarPages(page,orderId,jumpRequestCode);
            }
        } else {
            jumpPaiCarPages(page,orderId,jumpRequestCode);
        }
    }
    public void judgeVersion(String page,String orderId, Context applicationContext,int jumpRequestCode){
        // API 23 to 25 requires overlay permission and only toasts without it. Below 23 and from
        // 26 on, navigation happens without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 26) {
            if (!Settings.canDrawOverlays(applicationContext)) {
                toast("请允许悬浮窗权限");
            } else {
                jumpPaiCarPages(page,orderId,jumpRequestCode);
            }
        } else {
            jumpPaiCarPages(page,orderId,jumpRequestCode);
        }
    }

    /**
     * Cuts off rather than rounds: 12.349 gives 12.34, -1.005 gives -1.00 because ROUND_DOWN moves
     * toward zero, and 5 gives 5.00. After setScale(2) the optional third digit of the pattern
     * never appears. The input must be a decimal string, or the BigDecimal constructor throws
     * NumberFormatException.
     */
    public String getBalance(String tranAmount) {
        BigDecimal bg = new BigDecimal(tranAmount);
        BigDecimal numBig=bg.setScale(2,BigDecimal.ROUND_DOWN);
        DecimalFormat df = new DecimalFormat("0.00#");
        String tranAmount2=df.format(numBig);
        return tranAmount2;
    }
}
