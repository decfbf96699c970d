/*
 * React Native native module, exposed to JavaScript as "commModule", that bridges the JS screens
 * to app-wide native state and Android navigation. Synchronous getters read static fields of App
 * and AppCc and return them straight to the JS caller, mostly turning blank strings into null.
 * Navigation methods resolve a fully-qualified class name with Class.forName, start or finish
 * activities, and rethrow any failure as JSApplicationIllegalArgumentException. Phone calls go
 * through a runtime-permission check and then a confirmation dialog. The constructor stores the
 * context in a static field, which sendEvent and onShare depend on, so both need a constructed
 * module.
 */
package com.wt.here.t.rn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.AppCc;
import com.android.util.ActivityTaskManager;
import com.android.util.AppUtil;
import com.android.util.ToastUtil;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.JPushHandler;
import com.wt.here.optionspopupwindow.SharePopWindow;
import com.wt.here.t.TabMainActivity;
import com.wt.here.t.db.DBManager;
import com.wt.here.t.user.LoginT;
import com.wt.here.util.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CommModule extends ReactContextBaseJavaModule {
    /**
     * Overwritten by every constructor call, so the most recently built module's context is the
     * one shared by sendEvent and onShare.
     */
    public static ReactApplicationContext mContext;
    public static final String MODULE_NAME = "commModule";

    public CommModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * Events are dropped silently while mContext is still null; otherwise JS listeners subscribed
     * to eventName receive the string payload through the device event emitter.
     */
    public static void sendEvent(String eventName, String params) {
        if (mContext != null) {
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    /**
     * 用户类型
     */
    @SuppressLint("StringFormatInvalid")
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getUserType() {
        // Blocking synchronous methods hand their return value directly to the JS caller instead
        // of through a promise; the same applies to every method annotated this way below.
        return  App.getUserType();
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * An empty map is returned, so the module exposes no constants to JS.
     */
    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    /**
     * 当前页面
     *
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String page() {
        String type = AppCc.page;
        // Falls back to "OrderHall" when AppCc.page is null, empty or whitespace-only.
        return StringUtils.isNotBlank(type)?type:"OrderHall";
    }
    /**
     * 获取车长车型
     *
     */

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String truckType() {
        // Unlike most getters here, a missing dictionary yields an empty string rather than null.
        JSONArray truckTypes = datas4AppDict("TruckType");
        String message = truckTypes != null ? truckTypes.toString() : "";
        return StringUtils.isNotBlank(message)?message:"";
    }

    /**
     * 获取运输方式
     *
     */

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String truckTypeNew(String id,String name) {
        // "ShipType," is the database key read by datasAppDict; a missing result becomes null, not
        // an empty string.
        JSONArray shipTypes = datasAppDict(id,name, "ShipType,");
        String message = shipTypes != null ? shipTypes.toString() : null;
        return StringUtils.isNotBlank(message)?message:null;
    }

    /**
     * 获取用户token
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String token() {
        String token = App.getToken();
        return StringUtils.isNotBlank(token)?token:null;
    }
    /**
     * 移动端下单成功后传递的  订单号
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String orderId() {
        String mainOrderId = AppCc.orderId;
        return StringUtils.isNotBlank(mainOrderId)?mainOrderId:null;
    }
    /**
     * 零担
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String freeOrderId() {
        String mainOrderId = AppCc.freeOrderId;
        return StringUtils.isNotBlank(mainOrderId)?mainOrderId:null;
    }
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void setFreeOrderId(String orderId) {
        // Stored without a blank check; freeOrderId still reports a blank value as null.
        AppCc.freeOrderId=orderId;
    }


    /**
     * 子订单号
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String subOrderId() {
        String unitOrderId = AppCc.subOrderId;
        return StringUtils.isNotBlank(unitOrderId)?unitOrderId:null;
    }
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void uploadLocation() {
       App app=new App();
       app.uploadLocation2Server();
    }

    //判断是 原生页面 还是rn页面  页面标识
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String currentPage() {
        String currentPage = AppCc.currentPage;
        return StringUtils.isNotBlank(currentPage)?currentPage:null;
    }


    /**
     * 获取用户信息
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String userInfo() {
        String message = App.getUserInfo().toString();
        return StringUtils.isNotBlank(message)?message:null;
    }

    /**
     * 获取用户ID
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String userId() {
        String Id =  App.getUserId_2();
        return StringUtils.isNotBlank(Id)?Id:null;
    }

    /**
     * 获取当前 订单是否是同城零担
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isOrderHallLT() {
        return AppCc.isOrderHallLT;
    }

    /**
     * 重新登录
     */

    @ReactMethod
    public void logout() {
        try {
            // The activity is captured before the session is cleared; with no current activity
            // only App.logout runs and no login screen is opened.
            Activity currentActivity = getCurrentActivity();
            App.logout();
            if (currentActivity != null) {
                currentActivity.startActivity(new Intent(currentActivity, LoginT.class));
                currentActivity.finish();
            }
        } catch (Exception e) {
            // Any failure reaches JS as an error carrying the original message.
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }
    /**
     * 当前所在城市
     *
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String locationCity() {
        StringBuilder stringBuilder = new StringBuilder();
        // Both parts must be non-empty, e.g. text "X" and id "101" give "X-101"; otherwise a
        // single space is returned, never an empty string.
        if(StringUtils.isNotEmpty(App.startCityText) && StringUtils.isNotEmpty(App.startCityId)){
            stringBuilder.append(App.startCityText + "-" + App.startCityId);
        }else {
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }


    /**
     * 跟新 用户信息
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void setUserInfo(String LoginKey) {
        App.setUserInfo(LoginKey);
    }


    @ReactMethod(isBlockingSynchronousMethod = true)
    public String webOrderId() {
        String webId=AppCc.webOrderId;
        // Read-once value: the field is cleared, so a second call returns null until it is set
        // again, whereas jGOrderId leaves its field untouched.
        AppCc.webOrderId=null;
        return webId;
    }
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String jGOrderId() {
        String jGOrderId=AppCc.jGOrderId;
        return jGOrderId;
    }



    /**
     * Always reads the "TruckType," entry from the database; idCode only gates the result, so when
     * it equals "TruckType" the Details array of the first stored element is returned, and any
     * other value yields null.
     */
    public JSONArray datas4AppDict(String idCode) {
        JSONArray costTypes = AppUtil.toJsonArray(DBManager.getInstance(
                getCurrentActivity()).getData(
                "TruckType" + ","));
        if (costTypes != null) {
            for (int i = 0; i < costTypes.length(); i++) {
                JSONObject costType = costTypes.optJSONObject(i);
                // The condition does not depend on i, so the first iteration decides the result.
                if (idCode.equals("TruckType")) {
                    return costType.optJSONArray("Details");
                }
            }
        }
        return null;
    }

    /**
     * paramCode2 is the database key; the first element's Details array is returned only when
     * idCode equals paramCode, so truckTypeNew gets data only when JS passes identical id and
     * name.
     */
    public JSONArray datasAppDict(String idCode,String paramCode,String paramCode2) {
        JSONArray costTypes = AppUtil.toJsonArray(DBManager.getInstance(
                getCurrentActivity()).getData(
                paramCode2));
        if (costTypes != null) {
            for (int i = 0; i < costTypes.length(); i++) {
                JSONObject costType = costTypes.optJSONObject(i);
                if (idCode.equals(paramCode)) {
                    return costType.optJSONArray("Details");
                }
            }
        }
        return null;
    }

    @ReactMethod
    /**
     * 从 添加车辆 调到 车辆详情
     * */
    public void startActivityFromAddCar(String currentActivity) {
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                // The target must be a fully-qualified class name; a ClassNotFoundException is
                // caught below and rethrown to JS.
                Class toActivity = Class.forName(currentActivity);
                Intent intent = new Intent(activity, toActivity);
                // Tells the opened screen it was reached from the "MyCarT" flow via the "back"
                // extra.
                intent.putExtra("back","MyCarT");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }
    @ReactMethod
    public void nativeFinsh(int type) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // A non-zero type reports RESULT_OK to the launching activity; type 0 finishes without
            // setting a result, so the caller sees the Android default, RESULT_CANCELED.
            if(type!=0){
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
            // The slide animation replaces the default exit transition and must follow finish.
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }
    //带参
    @ReactMethod
    public void nativeFinshIntent() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent();
            // Always returns the fixed extra page="value" with RESULT_OK.
            intent.putExtra("page", "value");
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    /**
     * 添加车辆 _本地 返回
     * */
    @ReactMethod
    public void nativeBackFinsh() {
        Activity activity = getCurrentActivity();
        activity.finish();
    }
    //添加车辆 _进行车辆详情后跳转回添加车辆 返回
    @ReactMethod
    public void nativeBackFinsh(String paramCode,boolean paramCode2) {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent();
        // The caller chooses both the extra key and its boolean value, returned with RESULT_OK.
        intent.putExtra(paramCode, paramCode2);
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();
    }

    @ReactMethod
    /**
     * 从 tab_car 车辆列表 调到车辆详情
     * */
    public void startActivityFromDelCar(String currentActivity,String paramString) {
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                Class toActivity = Class.forName(currentActivity);
                Intent intent = new Intent(activity, toActivity);
                // The car detail string is forwarded unchanged under the "carDetail" extra.
                intent.putExtra("carDetail", paramString);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }


    @ReactMethod
    public void startActivityMain(String currentActivity) {
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                Class toActivity = Class.forName(currentActivity);
                Intent intent = new Intent(activity, toActivity);
                activity.startActivity(intent);
                activity.finish();
                // Zero animation resources suppress the transition, so the switch to the new
                // screen appears instant.
                activity.overridePendingTransition(0, 0);
                // AppCc.currentPage is passed as the key of the entry to remove from
                // ActivityTaskManager.
                ActivityTaskManager.getInstance().removeActivity(AppCc.currentPage);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void startActivity(String currentActivity) {
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                Class toActivity = Class.forName(currentActivity);
                Intent intent = new Intent(activity, toActivity);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    // 传值加跳转
    @ReactMethod
    public void startActivityPage(String paramCode,String paramCode2,
                                      String currentActivity) {
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                Class toActivity = Class.forName(currentActivity);
                Intent intent = new Intent(activity, toActivity);
                // Exactly one string extra is attached, under the caller-supplied key.
                intent.putExtra( paramCode, paramCode2);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    /**
     * Activity 最小化
     */
    @ReactMethod
    public void finishApp() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // Moves the whole task to the background, so the app keeps running; closeAllActivity
            // is called only when there is no current activity.
            activity.moveTaskToBack(true);
        }else {
            ActivityTaskManager.getInstance().closeAllActivity();
        }
    }
    @ReactMethod
    public void showTabbar(boolean isShow) {
        /**
         * 发送Handler ，刷新 底部的 tabbar是否 显示隐藏
         * */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread, so the JS call returns without waiting; message code 30
                // and the flag go to JPushHandler.handleMessageTab.
                JPushHandler.handleMessageTab(30, isShow);
            }
        }).start();
    }
    /**
     * 拨打电话 与主页的Activity等分开跳转
     * */

    @ReactMethod
    public void callPhone(String tel) {
        // The empty title makes the dialog show the bare number; because string literals are
        // interned, this "" is the same object that tel compares with !=.
        callPhonePermissions(tel,"","拨打");
    }

    @SuppressLint("WrongConstant")
    protected void callPhonePermissions(String tel,String title,String posTitle)
    {
        Activity activity = getCurrentActivity();
        // Runtime permission checks only exist from API 23 (M); on older versions the dialog is
        // shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // Request code 13 asks for CALL_PHONE, and message 31 with the number is posted to
                // JPushHandler; no dialog is shown on this path.
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CALL_PHONE }, 13);
                JPushHandler.handleMessageCallPhoneRefresh(31, tel);
            } else {
                tel(tel,title,posTitle);
            }
        } else {
            tel(tel,title,posTitle);
        }
    }

     public void tel(String phone,String title,String posButton){
        final Activity currentActivity = getCurrentActivity();
        CustomDialog.Builder builder = new CustomDialog.Builder(currentActivity);
        // A title is prefixed to the number with no separator, e.g. title "Tel:" and phone "123"
        // give "Tel:123".
        if(title != ""){//实际值非null
            builder.setMessage(String.format("%s%s",title,phone));
        }else {
            builder.setMessage(phone);
        }


        builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL dials immediately without the dialer's own confirmation; NEW_TASK
                // lets it start as a separate task.
                Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Permission is checked again at click time because it may have changed while the
                // dialog was open; when missing, a toast is shown and the dialog stays open.
                if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.centerToast(currentActivity, "请获取拨打电话权限");
                    return;
                }
                currentActivity.startActivity(mIntent);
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
      * 点击分享，根据传入的参数弹出分享框
     * */
    @ReactMethod
    public void onShare(String data) {
        // The JS string is parsed into a JSONObject that configures the share popup.
        JSONObject jsonObject=  AppUtil.toJsonObject(data);
        //底部弹出框 ，动态创建一个根视图，popupWindow 依附于它显示在底部
        SharePopWindow sharePopWindow = new SharePopWindow(getCurrentActivity(),jsonObject);
        // A new root view built from the static mContext serves only as the anchor for showing the
        // popup at the bottom with zero offsets.
        RNGestureHandlerEnabledRootView mReactRootView = new RNGestureHandlerEnabledRootView(mContext);
        //在底部显示popupWindow
        sharePopWindow.showAtLocation(mReactRootView, Gravity.BOTTOM, 0, 0);
    }

    @ReactMethod
    public void jumpWaybill(int index) {
        Activity mActivity = getCurrentActivity();
        // Non-blocking React methods run off the main thread, so the tab switch is posted to the
        // UI thread, calling replaceBottom(1, index) on the TabMainActivity instance.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TabMainActivity.getInstance().replaceBottom(1,index);
            }
        });
    }

}
