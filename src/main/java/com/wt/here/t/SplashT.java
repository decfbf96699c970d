/*
 * Runs the launch screen: it gets privacy agreement once, checks runtime and overlay permissions,
 * then routes to the main tabs or to login, and prefetches dictionary data into the local
 * database. The flow is onCreate (directly or after the agreement dialog), then initOperation,
 * then judgePermission. That leads to delayEntryPage, either at once or after
 * onRequestPermissionsResult. delayEntryPage goes to jumpPages, either directly or after the
 * overlay settings screen returns through onActivityResult. jumpPages stores uri or notifyData and
 * posts a delayed message that mHandler turns into navigation. It also fires flags 203 to 209,
 * which doTask maps to HttpService calls and taskDone writes into DBManager.
 */
package com.wt.here.t;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.facebook.soloader.SoLoader;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.http.HttpResult;
import com.wt.here.t.db.DBManager;
import com.wt.here.t.user.AgreementT;
import com.wt.here.t.user.Jurisdiction;
import com.wt.here.t.user.LoginT;
import com.wt.here.util.JurisdictionDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SplashT extends BaseT {

    /**
     * Data URI of the launching intent, captured by jumpPages; message 2 is only posted when it is
     * non-null, and that handler reads its "id" query parameter.
     */
    private Uri uri;
    /**
     * "notifyData" extra of the launching intent, read by jumpPages on the non-deep-link path and
     * forwarded to TabMainActivity.
     */
    private String notifyData = null;
    /**
     设备类型：
     android.permission.READ_PHONE_STATE
     存储空间：
     android.permission.WRITE_EXTERNAL_STORAGE
     android.permission.READ_EXTERNAL_STORAGE
     位置信息：
     android.permission.ACCESS_FINE_LOCATION
     android.permission.ACCESS_COARSE_LOCATION
     相机：
     android.permission.CAMERA
     手机通话：
     android.permission.CALL_PHONE
     */
    String[] permissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES
    };
    /**
     * Rebuilt on every judgePermission call and holds only the entries of permissions that are not
     * yet granted.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Request code for the overlay settings screen; onActivityResult matches it before continuing
     * to jumpPages.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;
    boolean mShowRequestPermission = true;//用户是否禁止权限
    /**
     * Message 1 is the normal launch and message 2 the deep-link launch; both are posted by
     * jumpPages with a 500 ms delay and removed again in onDestroy.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                App.INSTANCE.tryDoHttpTaskByFlag(202);
                if (isLogin()) {
                    // With no often-used city saved, flag 11 fetches the user's line list, and
                    // taskDone stores its payload through App.setOftenCity.
                    if (StringUtils.isBlank(App.getOftenCity()))
                        executeWeb(11, null);
                    // Without a push payload the tabs open on the "OrderHall" page; otherwise the
                    // payload goes on as the "notifyData" extra, which TabMainActivity parses as
                    // JSON.
                    if (AppUtil.isNull(notifyData)) {
                        AppCc.page = "OrderHall";
                        open(TabMainActivity.class, true);
                    } else {
                        open(TabMainActivity.class, "notifyData", notifyData, true);
                    }
                } else {
                    alphaOpen(LoginT.class, true);
                }
            } else if (msg.what == 2) {
                if (isLogin()) {
                    // For a URI ending in ?id=123, AppCc.webOrderId becomes "123"; a URI without
                    // an id parameter stores null.
                    String id = uri.getQueryParameter("id");
                    AppCc.page = "OrderHall";
                    AppCc.webOrderId = id;
                    open(TabMainActivity.class, true);
                } else {
                    alphaOpen(LoginT.class, true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of true makes a first launch, where the key is absent, show the agreement
        // dialog.
        boolean isFirstStart = getSp("SP_JURISDICTION_AGREEMENT",true);
        if(isFirstStart) {
            JurisdictionDialog.Builder builder = new JurisdictionDialog.Builder(this);
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Routing starts only after agreement, and the flag is then cleared so later
                    // launches go straight to the permission check and jumpPages.
                    initOperation();
                    setSp("SP_JURISDICTION_AGREEMENT",false);
                }
            });
            builder.setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining ends the process, so neither permissions nor routing are ever
                    // reached.
                    System.exit(0);
                }
            });
            builder.setJurisdictionListener(new JurisdictionDialog.Builder.OnJurisdictionListener() {
                @Override
                public void onJurisdiction() {
                    open(Jurisdiction.class);
                }

                @Override
                public void onAgreement() {
                    open(AgreementT.class);
                }
            });

            builder.createPrivacyRights().show();
        }else{
            initOperation();
        }
    }

    /**
     * judgePermission may stop while the system permission dialog is shown, but initNetworkCargo
     * still starts immediately after it returns.
     */
    public void initOperation() {
        judgePermission();
        initNetworkCargo();
    }

    // 网货初始化
    private void initNetworkCargo() {
        // Authenticates the location SDK with four string resources; both outcomes are only
        // printed, so a failure never blocks routing.
        LocationOpenApi.auth(this,
                getString(R.string.networkCargo_appId),
                getString(R.string.networkCargo_appSecurity),
                getString(R.string.networkCargo_enterpriseSenderCode),
                getString(R.string.networkCargo_environment),
                new OnResultListener() {

                    @Override
                    public void onSuccess(List<ShippingNoteInfo> shippingNoteInfo) {
                        System.out.println("LocationOpenApi.init:onSuccess...............");
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        System.out.println("LocationOpenApi.init:" + errorCode + ":" + errorMsg);
                    }
                });
    }

    /**
     * The presence of intent data picks message 2 over message 1, and the 500 ms delay keeps the
     * splash visible while the rest of this method runs.
     */
    private void jumpPages(){
        Intent intent = getIntent();
        uri = intent.getData();
        if (uri != null){
            mHandler.sendEmptyMessageDelayed(2,500);
        } else {
            notifyData = getIntentString("notifyData");
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        App.setFaceConfig();//人脸配置
        SoLoader.init(this, false);//facebook

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each flag is mapped in doTask to one dictionary type, and taskDone caches each result.
        tryDoHttpTaskByFlag(209);
        tryDoHttpTaskByFlag(203);
        tryDoHttpTaskByFlag(204);
        tryDoHttpTaskByFlag(205);
        tryDoHttpTaskByFlag(206);
        tryDoHttpTaskByFlag(207);
        tryDoHttpTaskByFlag(208);
    }

    /**
     * On API 23 and above without overlay permission, the settings screen is opened and routing
     * waits for onActivityResult; otherwise jumpPages runs at once.
     */
    private void delayEntryPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(INSTANCE)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                jumpPages();
            }
        } else {
            jumpPages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both version branches call jumpPages without checking resultCode or the overlay state,
        // so routing continues however the user left that screen.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //低版本提示已经允许悬浮窗口
                jumpPages();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jumpPages();
            }
        }
    }

    /**
     * 分配权限
     */
    private void judgePermission() {
        // Cleared first so that repeated calls do not accumulate duplicate entries.
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        /*
         * 判断是否为空
         */
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            delayEntryPage();
        } else {//请求权限方法
            // This local array shadows the field, so only the missing permissions are requested,
            // under request code 6.
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(this, permissions, 6);
        }
    }

    // 处理权限申请后的回调函数。当允许某个权限时，grantResult = PERMISSION_GRANTED
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denials never stop the flow. For example, if CAMERA is denied with "don't ask again",
        // the rationale check returns false and mShowRequestPermission becomes false, but
        // delayEntryPage still runs.
        if (requestCode == 6) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//拒绝了权限
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (!showRequestPermission) {//选择了始终不再询问
                        mShowRequestPermission = false;
                    }
                }
            }
            delayEntryPage();
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // The dictionary flags pass type keys with a trailing comma. taskDone stores under the
        // same keys, so a request and its cached row stay paired. Unknown flags fall through to
        // the base class.
        if (11 == flag) {
            return HttpService.getUserLineList();
        } else if (203 == flag) {
            return HttpService.getAppDictType("ShipType,");
        } else if (204 == flag) {
            return HttpService.getAppDictType("Route,");
        } else if (205 == flag) {
            return HttpService.getAppDictType("FCSB,");
        } else if (206 == flag) {//尾气排放量标准 EMISSIONSTAND
            return HttpService.getAppDictType("EmissionStand,");
        } else if (207 == flag) {//车长
            return HttpService.getAppDictType("TruckLength,");
        } else if (208 == flag) {//轴数AXLENUMBER
            return HttpService.getAppDictType("AxleNumber,");
        } else if (209 == flag) {//车型
            return HttpService.getAppDictType("TruckType,");
        }
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        // A null result only shows a toast. An unsuccessful one is logged with its flag and
        // returnMsg, and nothing is written.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (11 == flag) {
                App.setOftenCity(result.payload.toString());
            } else if (203 == flag) {
                // Each dictionary branch casts the payload to String, skips blank data so an empty
                // reply does not overwrite the cache, and inserts it under a fixed endpoint string
                // plus its type key.
                String data = (String) result.payload;
                if (StringUtils.isNotBlank(data))
                    DBManager.getInstance(this).insertData("http://sphereapi.babatruck.com/app/Dictionary/Get", "ShipType,", data);
            } else if (204 == flag) {
                String data = (String) result.payload;
                if (StringUtils.isNotBlank(data))
                    DBManager.getInstance(this).insertData("http://sphereapi.babatruck.com/app/Dictionary/Get", "Route,", data);
            } else if (205 == flag) {
                String data = (String) result.payload;
                if (StringUtils.isNotBlank(data))
                    DBManager.getInstance(this).insertData("http://sphereapi.babatruck.com/app/Dictionary/Get", "FCSB,", data);
            } else if (206 == flag) {
                String data = (String) result.payload;
                if (StringUtils.isNotBlank(data))
                    DBManager.getInstance(this).insertData("http://sphereapi.babatruck.com/app/Dictionary/Get", "EmissionStand,", data);
            } else if (207 == flag) {
                String data = (String) result.payload;
                if (StringUtils.isNotBlank(data))
                    DBManager.getInstance(this).insertData("http://sphereapi.babatruck.com/app/Dictionary/Get", "TruckLength,", data);
            } else if (208 == flag) {
                String data = (String) result.payload;
                if (StringUtils.isNotBlank(data))
                    DBManager.getInstance(this).insertData("http://sphereapi.babatruck.com/app/Dictionary/Get", "AxleNumber,", data);
            } else if (209 == flag) {
                String data = (String) result.payload;
                if (StringUtils.isNotBlank(data))
                    DBManager.getInstance(this).insertData("http://sphereapi.babatruck.com/app/Dictionary/Get", "TruckType,", data);
            }
        } else {
            ALog.e(String.format("SplashT中flag:%s-----returnMsg:%s", flag, result.returnMsg));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending routing messages stops the handler from opening screens after this
        // activity is gone.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        getSp("msgFlag", false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during the splash calls exit() and consumes the event, so default back handling
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
