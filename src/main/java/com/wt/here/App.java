/*
 * Tracks the device position with the AMap location client, matches the current city against the
 * shared area list, and posts each successful fix to the server as JSON. Fixes arrive in
 * GaodeAMapLocationListener1, which stores them in the static aLocation, asks addressHandler to
 * look up the city when the stored one no longer matches, and calls uploadLocation2Server on the
 * instance set in onCreate. Requests run through SimpleOperation with this object as the delegate,
 * and doTask and taskDone branch on flag 200 (location upload) and flag 202 (version check). The
 * rest sets up face detection and the notification, and wraps preference keys in static accessors.
 */
package com.wt.here;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapsInitializer;
import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.google.gson.Gson;
import com.wt.here.core.HttpService;
import com.wt.here.core.JPushHandler;
import com.wt.here.http.HttpResult;
import com.wt.here.mode.AreaTest;
import com.wt.here.mode.ContentType;
import com.wt.here.mode.UploadData;
import com.wt.here.t.face.Config;
import com.wt.here.util.NotificationBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own TaskDelegate, so every request started here through SimpleOperation comes back
 * to doTask and taskDone on this instance.
 */
public class App extends AppCc implements TaskDelegate{
    public App(){}
    /**
     * Set in onCreate. Static methods such as setFaceConfig and startGaodeLocation reach the
     * context through getInstance, so they must run after the application has been created.
     */
    public static App INSTANCE;
    public static App getInstance() { return INSTANCE;}
    public static final int UPLOAD_LOCATION_2_SERVER_TIME = 5000;

    /**
     * 极光设置别名
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation"; //设置通道名称 
    private NotificationManager notificationManager = null;  //状态栏通知栏的管理类


    /**
     * Wall-clock milliseconds of the last successful upload, written only in taskDone. It is zero
     * until then, so the first mTs logged equals the current epoch time.
     */
    private long lastUploadLocationTs;
    /**
     * Set true when doTask starts an upload and cleared only after a successful one, so it stays
     * true after a failed upload.
     */
    private boolean uploadLocationTaskRunning;

    /**
     * Builds the notification with the my_service_notification layout. On API 26 and above a
     * channel whose id is the package name is registered first, because a builder there needs a
     * channel id. Registering an existing id again only updates that channel.
     */
    private Notification buildNotification() {
        Notification.Builder builder = null;
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            NotificationChannel notificationChannel = new NotificationChannel(channelId,NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(getApplicationContext(), channelId); //获取构建器
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        //自定义布局
        Intent intentClick = new Intent(this, NotificationBroadcastReceiver.class);
        intentClick.setAction("com.notification.click");
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
        // action and makes a new one, which the notification_del view sends to
        // NotificationBroadcastReceiver.
        PendingIntent delClickIntentClick = PendingIntent.getBroadcast(this, 0, intentClick, PendingIntent.FLAG_CANCEL_CURRENT);
        final RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.my_service_notification);
        remoteView.setOnClickPendingIntent(R.id.notification_del,delClickIntentClick);
        Intent cacelIntent = new Intent(this, NotificationBroadcastReceiver.class);
        cacelIntent.setAction("com.notification.cancel");
        PendingIntent.getBroadcast(this, 2, cacelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        
        builder.setSmallIcon(R.drawable.newicon).setCustomContentView(remoteView);//设置通知小ICON
        // build() exists from API 16. Older releases only offer getNotification.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            return builder.getNotification();
        }
        return notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        initUmeng();
        initJpush();
    }
    /**
     * Dropped by clearCache on low memory, so readers must handle null.
     */
    public static JSONArray cityArr;
    public static JSONArray gMsg;
    /**
     * Filled by taskDone from the flag 202 response.
     */
    public static JSONObject gVersion;


    public void setNetworkCargo() {
    }


    private void initJpush() {
    }

    private void initUmeng(){
    }
    /**
     * 百度人脸配置
     */
    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    /**
     * Initializes the face SDK with the application instance and the license values from Config.
     * It then edits the SDK's current config and writes it back, so INSTANCE must already be set.
     */
    public static void setFaceConfig() {
        // 应用上下文
        // 申请License取得的APPID
        // assets目录下License文件名
        FaceSDKManager.getInstance().initialize(getInstance(), Config.licenseID, Config.licenseFileName);
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
            livenessList.add(LivenessTypeEnum.Mouth); // 嘴巴开合活体检测
            config.setLivenessTypeList(livenessList);
        // 活体动作不随机排序
        config.setLivenessRandom(false);
        config.setBlurnessValue(0.3F); // 模糊度
        config.setBrightnessValue(70); // 亮度
        config.setCropFaceValue(500); // 裁剪人脸大小
        config.setHeadPitchValue(30); // 俯仰角度大小
        config.setHeadRollValue(30); // 左右滚角角度大小
        config.setHeadYawValue(30); // 上下偏航角度大小
        config.setMinFaceSize(200); // 最小人脸阀值
        config.setNotFaceValue(0.1f); // 非人脸范围
        config.setOcclusionValue(0.3f); // 遮挡范围
        config.setCheckFaceQuality(true); // 是否进行质量检测
        config.setFaceDecodeNumberOfThreads(2); // 人脸线程数配置
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    private String userId;
    public void uploadLocation2Server(){
        // Milliseconds since the last successful upload. It is only logged, and the upload below
        // goes ahead whatever its value.
        long mTs = System.currentTimeMillis() - lastUploadLocationTs;
        ALog.d("lastUploadLocationTs:"+lastUploadLocationTs);
        ALog.d("mTs:"+mTs);
        List<UploadData> udList = new ArrayList<>();
        // Empty when no user id is stored, since getUserId_2 defaults to "".
        userId = App.getUserId_2();
        Date date = new Date();
        //设置要获取到什么样的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取String类型的时间
        String time = sdf.format(date);
        // getGdLocation never returns null. Before the first fix it yields the placeholder
        // AMapLocation with no coordinates set.
        UploadData ud = new UploadData(App.getGdLocation().getLongitude(),
                App.getGdLocation().getLatitude(),
                App.getGdLocation().getAddress(),
                time);
        udList.add(ud);
        Gson g = new Gson();
        ContentType ct = new ContentType(userId,udList);
        // Handed to the task with it, so each upload sends the position it was started for.
        String contentType = g.toJson(ct);
        // Flag 200 is the one doTask maps to the location upload. Without network nothing is sent.
        if(!AndroidUtil.netOk(App.INSTANCE)){return;}
        SimpleOperation.execute(this,  this, 200, null, contentType);
    }
    /**
     * The privacy flags are set before the client is created. Any exception from creating or
     * configuring the client is printed, and location then simply does not start.
     */
    public static void startGaodeLocation() {
        MapsInitializer.updatePrivacyShow(App.getInstance(),true,true);
        MapsInitializer.updatePrivacyAgree(App.getInstance(),true);
        try {
            //初始化定位
            mlocationClient = new AMapLocationClient(App.getInstance());
            //设置定位回调监听
            GaodeAMapLocationListener1 aLocationLostener = new App.GaodeAMapLocationListener1();
            mlocationClient.setLocationListener(aLocationLostener);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // Every 5000 ms, and each successful fix triggers an upload, so uploads follow the
            // same pace.
            mLocationOption.setInterval(5000); //设置定位间隔时间
            mLocationOption.setNeedAddress(true);//设置是否返回地址信息
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setGpsFirst(true);//设置是否优先返回GPS定位结果
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();  //启动定位
            // The return value is discarded. This only makes sure aLocation holds a placeholder
            // before the first fix arrives.
            getGdLocation();
        } catch (Exception e) {e.printStackTrace();}
    }

    public static AMapLocationClient mlocationClient;
    /**
     * Shared by the listener, addressHandler and uploadLocation2Server, and replaced only by fixes
     * with error code 0.
     */
    public static AMapLocation aLocation;
    public static AMapLocation getGdLocation() {
        if (aLocation == null)
            aLocation = new AMapLocation("App");
        return aLocation;
    }
    /**
     * Filled by addressHandler when a matching sub-area is found, and left as "" until then.
     */
    public static String startCityId = "";
    public static String startCityText = "";
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * message 1 is handled there rather than on the thread that sends it.
     */
    public static Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cuts the province at its first 省 or, failing that, at its first 市, and cuts the city
            // at its first 市. For example, 广东省 gives 广东 and 北京市 gives 北京. An area matches when its
            // name before the first '-' equals the province; its sub-areas are then matched
            // against the city the same way.
            if (msg.what == 1) {
                List<AreaTest> addressList = AppCc.addressList;
                AMapLocation location = getGdLocation();
                String city = location.getCity();
                String pro = location.getProvince();
                String citySubs = "";
                String proSubs = "";
                // If neither suffix is present, proSubs stays "" and only an area whose name
                // starts with '-' can match.
                if(pro.contains("省")){
                    int i1 = pro.indexOf("省");
                    proSubs = pro.substring(0,i1);
                }else if(pro.contains("市")){
                    int i1 = pro.indexOf("市");
                    proSubs = pro.substring(0,i1);
                }
                if(city.contains("市")){
                    int i1 = city.indexOf("市");
                    citySubs = city.substring(0,i1);
                }
                for (AreaTest at: addressList) {
                    String[] splitPro = at.getName().split("-");
                    if (splitPro[0].equals(proSubs)){
                        List<AreaTest> atList1 =  at.getSub();
                        for (AreaTest at1: atList1){
                            String[] splitCity = at1.getName().split("-");
                            if (splitCity[0].equals(citySubs)){
                                startCityId = at1.getId();
                                startCityText = splitCity[0];
                                // Leaves only the inner loop. The outer loop keeps scanning, so a
                                // later province entry with the same name can overwrite the
                                // result.
                                break;
                            }
                        }
                    }
                }

            }
        }
    };
    //异步获取定位结果
    public static class GaodeAMapLocationListener1 implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Error code 0 marks a successful fix in AMap. Failed fixes leave aLocation unchanged
            // and trigger no upload.
            if (location != null && location.getErrorCode() == 0) {
                aLocation = location;
                // Looks up the city again when none is stored yet, or when the stored short name
                // plus 市 differs from the fix's city. For example, a stored 杭州 against 杭州市 skips
                // the lookup.
                if(startCityText ==  null || "".equals(startCityText)
                        || !(startCityText+"市").equals(location.getCity())) {
                    // The thread only posts message 1. The lookup itself runs on addressHandler's
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            addressHandler.sendEmptyMessage(1);
                        }
                    }).start();
            }
                ALog.d("location:lat"+getGdLocation().getLatitude()
                        + " lng:"+getGdLocation().getLongitude()
                        + " Address"+getGdLocation().getAddress());
                App.getInstance().uploadLocation2Server();
            } else {
                Log.e("AmapError", "location Error, location is null");
            }
        }
    }

    public static void setCheckThePassWord(int str){setSp("SP_CHECK_THE_PASSWORD", str);} //检测是否设置密码
    public static int getCheckThePassWord(){return getSp("SP_CHECK_THE_PASSWORD", 0);}

    public static void setCheckTheBankCard(String str){setSp("SP_CHECK_THE_BANK_CARD", str);} //检测是否绑定银行卡
    public static String getCheckTheBankCard(){return getSp("SP_CHECK_THE_BANK_CARD", "");}

    public static void setCheckTheBankCardContent(String str){setSp("SP_CHECK_THE_ BANK_CARD_CONTENT", str);} //检测银行卡的内容
    public static String getCheckTheBankCardContent(){return getSp("SP_CHECK_THE_ BANK_CARD_CONTENT", "");}



    public static void setOftenCity(String str){setSp("SP_OFTEN_CITY", str);} //常用城市
    public static String getOftenCity(){return getSp("SP_OFTEN_CITY", "");}

    public static void setUserId(String str){setSp("SP_LAST_LOGIN_USER_USERID", str);} //用户ID
    /**
     * Returns "" when no user is stored.
     */
    public static String getUserId_2(){return getSp("SP_LAST_LOGIN_USER_USERID", "");}


    public static void setUserInfo(String str){setSp("SP_LAST_LOGIN_USER_INFO", str);}
    public static JSONObject getUserInfo(){return getJsonObjectSp("SP_LAST_LOGIN_USER_INFO");}

    public static void setUserType(int n){setSp("SP_LAST_LOGIN_USER_TYPE", n);}
    public static int getUserType(){return getSp("SP_LAST_LOGIN_USER_TYPE", 0);}

    public static void setOrderInfo(String str){setSp("SP_LAST_LOGIN_ORDER_INFO", str);}
    public static JSONArray getOrderInfo(){return getJsonArraySp("SP_LAST_LOGIN_ORDER_INFO");}

    /**
     * Logged in means a non-blank stored token.
     */
    public static boolean isLogin(){return StringUtils.isNotBlank(getToken());}
    public static String getToken(){return getSp("SP_LAST_LOGIN_USER_TOKEN", "");}
    public static String getUserMobile(){return getSp("SP_LAST_LOGIN_USER_MOBILE", "");}

    public static void setJpushAlias(String userId){
    }
    /**
     * Stops updates but keeps the client, the last fix in aLocation, and the resolved start city.
     */
    public static void resetGaodeLocation(){
        if(null != mlocationClient){
            mlocationClient.stopLocation();
            Log.d("高德地图","停止定位了<<<<<<");
        }
    }

    /**
     * Passes no payload, so it suits flag 202. Flag 200 expects the JSON string that
     * uploadLocation2Server supplies as args[0].
     */
    public void tryDoHttpTaskByFlag(int i){
        if(!AndroidUtil.netOk(App.INSTANCE)){return;}
        SimpleOperation.execute(this,  this, i, null, null);
    }
    @Override
    public HttpResult doTask(int flag, Object... args) throws Exception {
        if(200 == flag){
            uploadLocationTaskRunning = true;
            return HttpService.uploadLocation((String) args[0]);
        }else  if(202 == flag){
            return HttpService.checkVersion();
        }
        return null;
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        // A null or failed result changes nothing, so lastUploadLocationTs keeps its old value.
        if(result == null || !result.isSuccess()){return;}
        if(200 == flag){
            uploadLocationTaskRunning = false;
            lastUploadLocationTs = System.currentTimeMillis();
        }else  if(202 == flag){
            // The version check payload is kept for SettingT and passed on as handler message 22.
            gVersion = AppUtil.toJsonObject((String) result.payload);
            JPushHandler.handleMessage(22, (String)result.payload);
        }
    }

    /**
     * Clears the user info, token, order info and user id, then stops location. The stored user
     * type and mobile number are kept.
     */
    public static void logout() {
        removeSp("SP_LAST_LOGIN_USER_INFO");
        removeSp("SP_LAST_LOGIN_USER_TOKEN");
        removeSp("SP_LAST_LOGIN_ORDER_INFO");
        removeSp("SP_LAST_LOGIN_USER_USERID");
        resetGaodeLocation();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 清理缓存
        clearCache();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    private static void clearCache() {
        cityArr = null;
    }
    
}
