/*
 * Base activity that routes push messages, runtime permission requests, profile and vehicle
 * prompts, and app self-update for the screens that extend it. While resumed, it installs
 * pushHandler as the static JPushHandler.handler. Message code 22 feeds updateApp, while codes 20
 * and 21 store pushData and then either show an alert or open a target screen. Permission requests
 * use codes 13, 14 and 15, which onRequestPermissionsResult maps back to phone calls, the storage
 * check before downloading, and the install-unknown-apps check; objData carries the update payload
 * across these asynchronous rounds. The update flow compares dotted version strings, then offers
 * an already saved APK or hands the download URL to a browser, and APKUtil reports in-app download
 * progress through nHandler.
 */
package com.wt.here.t;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.AppT;
import com.android.CS;
import com.android.util.ALog;
import com.android.util.APKUtil;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.core.JPushHandler;
import com.wt.here.http.HttpResult;
import com.wt.here.t.db.DBManager;
import com.wt.here.t.siji.FreeOrderDT;
import com.wt.here.t.siji.SiJiAuthNewT;
import com.wt.here.t.siji.SiJiCarAddT;
import com.wt.here.t.siji.TaskOrderLT;
import com.wt.here.t.user.ActivePushHtml;
import com.wt.here.t.user.AddShip;
import com.wt.here.t.user.MsgT;
import com.wt.here.t.wallt.MyWalletT;
import com.wt.here.util.CustomDialog;
import com.wt.here.util.CustomNotDismissDialog;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseT extends AppT {
    public boolean taskRunning;
    /**
     * Last push payload parsed by pushHandler. alertPushMsg and openPushTargetAitivity read it,
     * and a successful action 203 in taskDone shows it again through alertPushMsg.
     */
    public JSONObject pushData;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * activity. It receives messages only while onResume has registered it with JPushHandler.
     */
    protected Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Code 22 treats the content as an update descriptor. It passes check=false, so
            // nothing is shown when the installed version is already current.
            if (msg.what == 22) {
                String content = msg.getData().getString("content");
                updateApp(content, false);
            } else {
                // Every message other than 22 replaces pushData, including codes other than 20 and
                // 21, which then do nothing further.
                pushData = AppUtil.toJsonObject(msg.getData().getString("content"));

                if (msg.what == 20) {
                    String alert = "";
                    if (null != pushData) {
                        alert = pushData.optString("notification_type");
                    }
                    // Code 20 asks the user through a dialog first; code 21 below skips the dialog
                    // and opens the target screen directly.
                    alertPushMsg();
                } else if (msg.what == 21) {
                    String alert = "";
                    if (null != pushData) {
                        alert = pushData.optString("notification_type");
                    }
                    openPushTargetAitivity(false, pushData);
                }
            }


        }
    };

    /**
     * Decimal entry filter: returning null keeps the typed text, and returning "" drops it. Typing
     * "." into an empty field becomes "0.". The check reads the whole existing text, not the
     * cursor position. For example, with dest "12.3456" the split gives ["12","3456"], the second
     * part has four characters, and any further input is refused, even before the dot.
     */
    protected InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Log.i("", "source=" + source + ",start=" + start + ",end=" + end + ",dest=" + dest.toString()
                    + ",dstart=" + dstart + ",dend=" + dend);
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            }
            // A trailing dot gives no second part: "12." splits to ["12"], so typing the first
            // decimal digit is allowed.
            String[] splitArray = dest.toString().split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // 小数点后最多四位
                if (dotValue.length() == 4) {
                    return "";
                }
            }
            return null;
        }
    };


    /**
     * Holds whichever update prompt is currently shown, so DOWN_OVER in nHandler can dismiss it
     * before installing.
     */
    private Dialog noticeDialog;
    private Dialog downloadDialog;
    /**
     * These two views are assigned only in showDownloadDialog and updated from nHandler on each
     * DOWN_UPDATE message.
     */
    private ProgressBar mProgress;
    private TextView percentTxt;
    /**
     * Created in updateApp for the server version and URL. nHandler, showDownloadDialog and the
     * install buttons all depend on it being set first.
     */
    private APKUtil apkUtil;
    private String version, apkUrl;
    private int versionCode;
    /**
     * Update payload saved when the user accepts a download. It is read again after permission
     * results 14 and 15 and after activity result 10012, which arrive later on separate callbacks.
     */
    private JSONObject objData;


    /**
     * Stores the call arguments in fields before asking, because a permission result arrives later
     * in onRequestPermissionsResult with code 13 and needs them to call tel. Below API 23,
     * permissions are granted at install time, so the call goes straight to tel.
     */
    protected void callPhonePermissions(String phone, String msg, String confirm) {
        this.phone = phone;
        this.msg = msg;
        this.confirm = confirm;
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(INSTANCE, Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(INSTANCE, new String[]{Manifest.permission.CALL_PHONE}, 13);
                return;
            } else {
                tel(phone, msg, confirm);
            }
        } else {
            tel(phone, msg, confirm);
        }
    }

    private String phone;
    private String msg;
    private String confirm;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes handled here come from this class: 13 from callPhonePermissions, 14 and 15
        // from imagePermissions. All other codes, such as 10 and 12, go to the superclass.
        switch (requestCode) {
            case 13://打电话
                // grantResults can be empty when the request is interrupted, so the length check
                // comes before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tel(phone, msg, confirm);
                } else {
                    // A rationale flag of true means the user can still be asked, so a plain
                    // explanation dialog (tag 0) is shown. Otherwise, tag 1 offers to open the
                    // app's settings page to grant the permission by hand.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                        //提示
                        String str = "为保证您正常使用拨打电话，需要获取您的电话使用权限，请允许。";
                        PermissionsDialog(str, "确定", 0);
                    } else {
                        //提示，并且跳转到设置中去手动打开
                        String str = "未取得您的电话使用权限，电话将不能拨打，请前往应用权限设置打开权限。";
                        PermissionsDialog(str, "去打开", 1);
                    }
                }
                break;
            case 14://存储空间
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, the download permission check resumes with the saved payload. The
                    // null guard covers a grant that arrives without any accepted update.
                    if (null != objData) {
                        imagePermissions(objData);
                    }

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        //提示
                        String str = "为保证您正常下载app，需要获取您的存储空间权限，请允许。";
                        PermissionsDialog(str, "确定", 0);
                    } else {
                        //提示，并且跳转到设置中去手动打开
                        String str = "未取得您的存储空间权限，将不能下载app，请前往应用权限设置打开权限。";
                        PermissionsDialog(str, "去打开", 1);
                    }
                }
                break;
            case 15:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDownloadDialog(objData);
                } else {
                    // On denial, this opens the system screen for allowing installs from this
                    // package. Result code 10012 makes onActivityResult rerun imagePermissions,
                    // which checks canRequestPackageInstalls again.
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 10012);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check reruns regardless of resultCode. If installs are still not allowed,
        // imagePermissions shows its prompt again.
        if (requestCode == 10012) {
            imagePermissions(objData);
        }
    }

    /**
     * Explanation dialog for a refused permission. Tag 1 opens the app details settings page after
     * dismissing, and any other tag only dismisses. The API 9 branch covers every device from API
     * 9 up; older versions use the legacy settings class with the package name as an extra.
     */
    protected void PermissionsDialog(String msg, String btnOK, final int tag) {
        CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("温馨提示");
        builder.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (tag == 1) {
                    Intent localIntent = new Intent();
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 9) {
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        localIntent.setAction(Intent.ACTION_VIEW);
                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    startActivity(localIntent);
                }
            }
        });
        builder.createTwoLinesContent().show();
    }

    /**
     * Same dialog as the three-argument overload, but the settings screen is started for a result
     * with the caller's request code, so the caller's onActivityResult sees the user's return.
     */
    protected void PermissionsDialog(String msg, String btnOK, final int tag, final int request) {
        CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("温馨提示");
        builder.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (tag == 1) {
                    Intent localIntent = new Intent();
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 9) {
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        localIntent.setAction(Intent.ACTION_VIEW);
                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    startActivityForResult(localIntent, request);
                }
            }
        });
        builder.createTwoLinesContent().show();
    }

    protected void telephoneBookPermissions() {
        // Only READ_CONTACTS is checked, yet both contact permissions are requested with code 12.
        // That code is not in this class's switch, so its result goes to the superclass.
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 12);
                return;
            } else {
                callPhoneContacts();
            }
        } else {
            callPhoneContacts();
        }
    }

    private void callPhoneContacts() {
        // The contact picker result returns with request code 10 to onActivityResult, where
        // subclasses must read it.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 10);
    }

    /**
     * Only asks for location; nothing follows a grant here. Code 10 results fall through to the
     * superclass handler, and on an already granted or pre-23 device the method does nothing.
     */
    protected void LocationPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
                return;
            }
        }
    }

    public int dipToPix(Context context, float dip) {
        // Converts using the display density and truncates. For example, 15 dip at density 1.5 is
        // 22.5 pixels and returns 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public boolean isLogin() {
        return App.isLogin();
    }

    public void addKeyValue2JsonObject(JSONObject obj, String key, Object value) {
        if (obj == null) {
            obj = new JSONObject();
        }
        // A failing put is logged through ALog instead of being thrown to the caller.
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            ALog.e(e);
        }
    }

    public String getImageUrl(String imgUrl) {
        // Blank values and values already containing the server base prefix are returned
        // unchanged. Other absolute http or https URLs are also kept. A relative path without
        // "upload" is placed under the base's upload/temp folder; one containing "upload" is
        // appended to the base directly. updateApp also passes download URLs through here.
        if (StringUtils.isBlank(imgUrl) || StringUtils.contains(imgUrl, "http://api.example/app/")) {
            return imgUrl;
        } else {
            if (StringUtils.contains(imgUrl, "http://") || StringUtils.contains(imgUrl, "https://")) {
                return imgUrl;
            } else {
                if (!StringUtils.contains(imgUrl, "upload")) {
                    return String.format("%s/upload/temp/%s", "http://api.example/app/", imgUrl);
                }
                return String.format("%s%s", "http://api.example/app/", imgUrl);
            }
        }
    }

    public JSONArray datas4AppDict(String name) {
        // Reads the dictionary cached in the local database under the key "TruckType,". When name
        // is "TruckType", the loop returns the first element's Details on its first pass; any
        // other name walks the array without effect and returns null.
        JSONArray app_dictionary = AppUtil.toJsonArray(DBManager.getInstance(getApplicationContext()).getData("TruckType,"));
        if (null != app_dictionary) {
            for (int i = 0; i < app_dictionary.length(); i++) {
                JSONObject appObj = app_dictionary.optJSONObject(i);
                if (name.equals("TruckType")) {
                    return appObj.optJSONArray("Details");
                }
            }
        }

        return null;
    }

    public JSONArray datasAppDict(String dataType, String goType, String key) {
        // The dataType and goType comparison does not depend on the element. When they match, the
        // first element's Details is returned, otherwise null. dataType must be non-null.
        JSONArray jsonArray = AppUtil.toJsonArray(DBManager.getInstance(getApplicationContext()).getData(key));

        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject appObj = jsonArray.optJSONObject(i);
                if (dataType.equals(goType)) {
                    return appObj.optJSONArray("Details");
                }
            }
        }

        return null;
    }

    public JSONArray datasAppDict(String dataType, String goType, JSONArray app_dictionary) {
        // Same rule as the key-based overload, applied to an array the caller already holds.
        if (null != app_dictionary) {
            for (int i = 0; i < app_dictionary.length(); i++) {
                JSONObject appObj = app_dictionary.optJSONObject(i);
                if (dataType.equals(goType)) {
                    return appObj.optJSONArray("Details");
                }
            }
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static handler is overwritten on each resume, so push messages reach whichever BaseT
        // screen was resumed most recently.
        JPushHandler.handler = pushHandler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handler only if it still points to this activity, so destroying a
        // background screen does not unhook the one in front.
        if (JPushHandler.handler == pushHandler) {
            JPushHandler.handler = null;
        }
    }

    public void alertPushMsg() {
        // Nothing is shown without a payload or with blank alert text.
        if (AppUtil.isNull(pushData)) {
            return;
        }
        final String alert = pushData.optString("alert");
        if (StringUtils.isNotBlank(alert)) {
            String type = "";
            if (null != pushData) {
                type = pushData.optString("notification_type");
            }
            // With no notification type, there is nowhere to navigate, so only a close button is
            // offered. Otherwise, the "view" button opens the target screen from pushData as it
            // stands at click time.
            if (StringUtils.isBlank(type)) {
                // The isFinishing check and the BadTokenException catch stop a crash when the
                // activity's window is gone by the time the dialog would appear.
                if (!isFinishing()) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(BaseT.this);
                    builder.setMessage(alert);
                    builder.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    try {
                        builder.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.d("CustomDialog", e.toString());
                    }

                }
            } else {
                if (!isFinishing()) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(BaseT.this);
                    builder.setMessage(alert);
                    builder.setPositiveButton("查看", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openPushTargetAitivity(false, pushData);
                        }
                    });
                    builder.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    try {
                        builder.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.d("CustomDialog", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Tag "0" and any unknown tag offer to open the profile form. Tag "2" (review failed) and tag
     * "3" (under review) only inform, with a single confirm button.
     */
    public void alerIsReg(int userType, String tag) {
        String content = "";
        if ("0".equals(tag)) {
            content = "您还没有填写资料";
            confirmDialog(content, tag);
        } else if ("2".equals(tag)) {
            content = "您的资料未审核通过,请前往个人资料修改后重新提交";
            onlyCancelDialog(content);
        } else if ("3".equals(tag)) {
            content = "您的资料正在审核,请等待审核通过后再报价";
            onlyCancelDialog(content);
        } else {
            content = "您还没有填写资料";
            confirmDialog(content, tag);
        }
    }

    public void alertBond(int userType) {
        // User type 2 gets the message that a refund is being processed and must be cancelled
        // first; every other type is told no deposit has been paid.
        if (2 == userType) {
            onlyCancelDialog("您的退款正在处理中，需取消退款即可抢一口价货源");
        } else {
            onlyCancelDialog("您尚未充值诚信金");
        }
    }

    private void confirmDialog(String content, final String tag) {
        CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(content);
        builder.setPositiveButton("前往填写", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the profile screen with request code 401 and forwards the same tag, so the
                // caller's onActivityResult can react when the user returns.
                open(SiJiAuthNewT.class, 401, "tag", tag);
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.createTitle().show();
    }

    private void onlyCancelDialog(String content) {
        CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.createTitleAndContent().show();
    }

    /**
     * Informational variant for tags "0", "2" and "3". Any other tag shows the dialog with an
     * empty message.
     */
    public void alerIsReg(String tag) {
        String content = "";
        if ("0".equals(tag)) {
            content = "您还没有填写个人资料，请完善您的资料";
        } else if ("2".equals(tag)) {
            content = "您的个人资料没有通过审核,请修改后重新提交";
        } else if ("3".equals(tag)) {
            content = "您的个人资料正在审核中，请耐心等待";
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(BaseT.this);
        builder.setMessage(content);
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.createTitleAndContent().show();
    }


    public void alertNoCar() {
        CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(BaseT.this);
        String title = "您还没有车辆";
        // User type 4 gets ship wording and the ship form; all other types get truck wording and
        // the car form. The type is read again when the button is clicked.
        if (App.getUserType() == 4) {
            title = "您还没有船只";
        }

        builder.setTitle("温馨提示");
        builder.setMessage(title);
        builder.setPositiveButton("前往添加", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (App.getUserType() == 4) {
                    open(AddShip.class, "back", "addback");
                } else {
                    open(SiJiCarAddT.class, "back", "addback");
                }

            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.createTitle().show();

    }

    @Override
    public HttpResult doTask(int action, Object... args) throws Exception {
        // Action 203 fetches the full user profile and action 204 fetches messages with arguments
        // 1 and 0. The args array is ignored for both, and every other action is delegated.
        if (action == 203) {
            return HttpService.getFullInfo();
        } else if (action == 204) {
            return HttpService.message(1, 0);
        }
        return super.doTask(action, args);
    }

    @Override
    public void taskDone(int action, HttpResult result) {
        // A null result only shows the default error toast and returns, so the superclass taskDone
        // is not called for it.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (result.isSuccess()) {
            if (action == 203) {
                // Saves the refreshed profile, then shows any pending push alert, which can now
                // rely on up-to-date user data.
                JSONObject userObj = AppUtil.toJsonObject((String) result.payload);
                App.setUserInfo(userObj.toString());
                alertPushMsg();
            } else if (action == 204) {

                // Stores the fetched message array globally in App.gMsg for other screens to read.
                App.gMsg = AppUtil.toJsonArray(result.payload.toString());
            }
        }
        super.taskDone(action, result);
    }

    public void openPushTargetAitivity(boolean async, JSONObject pushObj) {
        // A null payload leaves type empty, so none of the branches below dereference pushObj.
        // Unknown types open nothing.
        String type = "";
        if (null != pushObj) {
            type = pushObj.optString("notification_type");
        }
        if (StringUtils.equals(type, "orders")) {
            String orderId = pushObj.optString("orderid");
            open(FreeOrderDT.class, "msgOrderId", orderId);
        } else if (StringUtils.equals(type, "deal")) {
            String orderId = pushObj.optString("orderid");
            open(TaskOrderLT.class, "taskData", orderId);
        } else if (StringUtils.equals(type, "activity")) {
            String url = pushObj.optString("url");
            open(ActivePushHtml.class, "Url", url);
        } else if (StringUtils.equals(type, "driver_audit") || StringUtils.equals(type, "truck_audit")) {
            // Both audit types open the message list with the flag "system" set to true instead of
            // a detail screen.
            open(MsgT.class, "system", true);
        } else if (StringUtils.equals(type, "appwallet")) {
            open(MyWalletT.class);
        }
    }

    @Override
    protected void closeAllActivity() {
        super.closeAllActivity();
    }

    @Override
    protected void closeAllActivityExceptOne(String clsName) {
        super.closeAllActivityExceptOne(clsName);
    }

    public String formatShowAddress(JSONObject obj) {
        // Concatenates the start place (S-prefixed keys) and the destination (D-prefixed keys)
        // with no separator between them.
        String from = formatShowAddress(obj, "SProvince", "SCity", "SCaton");
        String to = formatShowAddress(obj, "DProvince", "DCity", "DCaton");

        return String.format("%s%s", from, to);
    }

    public String formatShowAddress(JSONObject obj, String prvn, String city, String caton) {
        String sProvince = obj.optString(prvn);
        String sCity = obj.optString(city);
        // When province and city hold the same text, the third field is shown instead of repeating
        // it. For example, province "A", city "A" and third field "X" give "AX", while "P", "C"
        // give "PC". Missing keys read as "", so both compare equal and only the third field
        // remains.
        if (StringUtils.equals(sProvince, sCity)) {
            return String.format("%s%s", sProvince, obj.optString(caton));
        } else {
            return String.format("%s%s", sProvince, sCity);
        }
    }

    public String formatShowAddress(JSONObject obj, String city, String caton) {
        String sProvince = obj.optString(city);
        String sCity = obj.optString(caton);
        // Joins two fields as read, with no equality check.
        return String.format("%s%s", sProvince, sCity);
    }

    /**
     * 地址显示拼接
     */
    public String formatShowAddress(JSONObject obj, String prvn, String city, String caton, String address) {
        String sProvince = obj.optString(prvn);
        String sCity = obj.optString(city);
        // In the equal case the address field follows the third field; otherwise the result is
        // province, city and third field, and the address is dropped.
        if (StringUtils.equals(sProvince, sCity)) {
            return String.format("%s%s%s", sProvince, obj.optString(caton), obj.optString(address));
        } else {
            return String.format("%s%s%s", sProvince, sCity, obj.optString(caton));
        }
    }


    public String formatShowAddressLine(JSONObject obj, String prvn, String city, String caton, String address) {
        String sProvince = obj.optString(prvn);
        String sCity = obj.optString(city);
        if (StringUtils.equals(sProvince, sCity)) {
            // Hyphen-separated form. Equal fields give "A-XAddr", and different ones give "P-C-X"
            // without the address.
            return String.format("%s-%s%s", sProvince, obj.optString(caton), obj.optString(address));
        } else {
            return String.format("%s-%s-%s", sProvince, sCity, obj.optString(caton));
        }
    }

    public String formatShowAddress1(JSONObject obj, String prvn, String city, String caton, String address) {
        String sProvince = obj.optString(prvn);
        String sCity = obj.optString(city);
        if (StringUtils.equals(sProvince, sCity)) {
            // The address argument is not read; the literal "****" takes its place. In the equal
            // case the city text leads, which is the same as the province.
            return String.format("%s %s%s", sCity, obj.optString(caton), "****");
        } else {
            return String.format("%s %s %s%s", sProvince, sCity, obj.optString(caton), "****");
        }
    }

    /**
     * 地址显示拼接
     */
    public String formatShowAddress(JSONObject obj, String prvn, String city, String caton, String address, boolean flag) {
        String sProvince = obj.optString(prvn);
        String sCity = obj.optString(city);
        // Unlike the five-argument overload, the address is also kept when province and city
        // differ. The boolean only selects this overload and is not read.
        if (StringUtils.equals(sProvince, sCity)) {
            return String.format("%s%s%s", sProvince, obj.optString(caton), obj.optString(address));
        } else {
            return String.format("%s%s%s%s", sProvince, sCity, obj.optString(caton), obj.optString(address));
        }
    }

    /**
     * 地址显示拼接
     */
    public String formatShowAddress1(JSONObject obj, String prvn, String city, String caton, String address, boolean flag) {
        String sProvince = obj.optString(prvn);
        String sCity = obj.optString(city);
        if (StringUtils.equals(sProvince, sCity)) {
            // Space-separated form of the same rule, e.g. "P C X Addr" when province and city
            // differ.
            return String.format("%s %s %s", sProvince, obj.optString(caton), obj.optString(address));
        } else {
            return String.format("%s %s %s %s", sProvince, sCity, obj.optString(caton), obj.optString(address));
        }
    }

    public String formatNaviAddress(JSONObject obj, String prvn, String city, String caton, String address) {
        String sProvince = obj.optString(prvn);
        String sCity = obj.optString(city);
        // The equal case leads with the city text, which matches the province there; otherwise all
        // four parts are joined without separators.
        if (StringUtils.equals(sProvince, sCity)) {
            return String.format("%s%s%s", sCity, obj.optString(caton), obj.optString(address));
        } else {
            return String.format("%s%s%s%s", sProvince, sCity, obj.optString(caton), obj.optString(address));
        }
    }

    /**
     * 无数据提示图的显示控制
     */
    public void showListContent(View view, boolean islist) {
        // The view argument is not read. A true flag hides the no-data image, and false shows it.
        if (islist) {
            hideViewId(R.id.no_data_hint_img, true);
        } else {
            showViewById(R.id.no_data_hint_img);
        }
    }

    public void showImg(boolean islist) {
        // Same toggle as showListContent without the unused view argument.
        if (islist) {
            hideViewId(R.id.no_data_hint_img, true);
        } else {
            showViewById(R.id.no_data_hint_img);
        }
    }

    private void showVersionAlert(final String updateUrl) {
        alertWithCancel("发现新版本，点击下载？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                AndroidUtil.brower(INSTANCE, updateUrl);
            }
        });
        CustomDialog.Builder builder = new CustomDialog.Builder(BaseT.this);
        builder.setMessage("发现新版本，点击下载？");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AndroidUtil.brower(INSTANCE, updateUrl);
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    protected void updateApp(String content, boolean check) {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Version names are split on dots and the first three parts parsed as integers, so both
        // the installed and server versions must have at least three numeric parts.
        String versionName = pi.versionName;
        String version1 = versionName.split("\\.")[0];
        String version2 = versionName.split("\\.")[1];
        String version3 = versionName.split("\\.")[2];
        Integer currentVersion1 = Integer.parseInt(version1);
        Integer currentVersion2 = Integer.parseInt(version2);
        Integer currentVersion3 = Integer.parseInt(version3);
        JSONObject dataObj = AppUtil.toJsonObject(content);
        version = dataObj.optString("Version");
        // A payload without a Version value ends the check silently, even for a user-initiated
        // check.
        if (StringUtils.isBlank(version)) {

            return;
        }
        version1 = version.split("\\.")[0];
        version2 = version.split("\\.")[1];
        version3 = version.split("\\.")[2];
        Integer apiVersion1 = Integer.parseInt(version1);
        Integer apiVersion2 = Integer.parseInt(version2);
        Integer apiVersion3 = Integer.parseInt(version3);
        // The download URL goes through getImageUrl, so a relative path from the server gets the
        // server base prefix.
        apkUrl = getImageUrl(dataObj.optString("DownLoadUrl"));
        ALog.e("当前版本：" + versionName);
        // Parts are compared in order, and no update is offered when the server version is lower
        // or equal. For example, installed 2.3.1 against server 2.3.1 stops here, server 2.4.0
        // passes on the second part (4 > 3), and server 1.9.9 against installed 2.0.0 stops on the
        // first part.
        if (apiVersion1 < currentVersion1 || apiVersion1.equals(currentVersion1) && (apiVersion2 < currentVersion2 || apiVersion2.equals(currentVersion2) && apiVersion3 <= currentVersion3)) {
            // check is true only for checks the user asked for, so automatic checks from pushes
            // stay silent when already current.
            if (check) {
                alertDialog("已是最新版本");
            }
            return;
        } else {
            // APKUtil gets nHandler, so its progress, finish and failure messages reach the UI
            // thread.
            apkUtil = new APKUtil(version, apkUrl, nHandler);
            // Without external storage, the dialog's button only tells the user to insert a card;
            // nothing is downloaded.
            if (!apkUtil.sdCardExist()) {
                alert("发现新版本，点击更新？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toast("请放入sd卡,以提供下载空间");
                    }
                });
                return;
            }
            File existSaveFile = apkUtil.getSaveFile();
            // If the APK for this version is already saved, the user is offered an install;
            // otherwise showNoticeDialog offers the download.
            if (existSaveFile.exists()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(INSTANCE);
                builder.setTitle("软件版本更新");
                builder.setMessage("新版本 " + version + " 已下载，是否现在就安装?");
                builder.setNeutralButton("点击安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        apkUtil.installApk(INSTANCE);
                    }
                });
                builder.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                noticeDialog = builder.create();
                noticeDialog.show();
            } else {
                showNoticeDialog(dataObj);
            }
        }
    }

    /**
     * Receives download events from APKUtil. DOWN_UPDATE needs mProgress and percentTxt, which
     * only showDownloadDialog assigns. DOWN_OVER dismisses both update dialogs before installing,
     * and DOWN_FAIL closes the progress dialog and toasts.
     */
    private Handler nHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CS.DOWN_UPDATE:
                    mProgress.setProgress(apkUtil.getProgress());
                    percentTxt.setText(apkUtil.getPercent() + "%");
                    break;
                case CS.DOWN_OVER:
                    if (noticeDialog != null) {
                        noticeDialog.dismiss();
                    }
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    apkUtil.installApk(INSTANCE);
                    break;
                case CS.DOWN_FAIL:
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    toast("下载失败");
                    break;
            }
        }
    };

    private void showNoticeDialog(final JSONObject dataObj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件版本更新");
        builder.setMessage("有最新版本 " + version + " 可供下载，是否现在就下载?");
        builder.setPositiveButton("点击下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A blank URL only shows a toast. Otherwise the payload is kept in objData for the
                // later permission rounds, and the URL is handed to any app that handles
                // ACTION_VIEW.
                if (StringUtils.isBlank(apkUrl)) {
                    toast("下载地址无效");
                } else {
                    objData = dataObj;
                    // 交给浏览器下载
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(apkUrl));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }

            }
        });
        // A forced update makes the prompt non-cancelable and gives it no dismiss button, so back
        // presses and outside taps cannot close it.
        if (dataObj.optBoolean("ForceUpdate")) {
            builder.setCancelable(false);
            builder.setNegativeButton(null, null);
        } else {
            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 下载前的权限检查
     */
    private void imagePermissions(JSONObject data) {
        // Storage is checked first (code 14), and its result reruns this method. On API 26 and up,
        // the install-unknown-apps permission comes next. If it is missing, the dialog requests it
        // with code 15, whose denial leads to the settings screen and activity result 10012. Below
        // API 23, the download dialog opens directly.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 14);
        } else if (Build.VERSION.SDK_INT >= 26) {
            boolean isPermission = getPackageManager().canRequestPackageInstalls();
            if (isPermission) {
                showDownloadDialog(data);
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("升级新版本安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setTitle("温馨提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(BaseT.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 15);
                    }
                });
                builder.createTitleAndContent().show();
            }
        } else {
            showDownloadDialog(data);
        }
    }

    private void showDownloadDialog(final JSONObject data) {
        // The dialog is not cancelable, so it closes only through the cancel button or nHandler's
        // finish and failure messages.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件版本更新中");
        builder.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(App.INSTANCE);
        View v = inflater.inflate(R.layout.download_dialog_progress, null);
        // These views are stored in fields because nHandler updates them from download progress
        // messages.
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        percentTxt = (TextView) v.findViewById(R.id.progress_txt);
        builder.setView(v);
        // A forced update gets no cancel button. Otherwise, cancelling calls
        // apkUtil.intercept(true) to stop the running download.
        if (!data.optBoolean("ForceUpdate")) {
            builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    apkUtil.intercept(true);
                }
            });
        }
        downloadDialog = builder.create();
        downloadDialog.show();
        // The download starts only after the dialog and its views exist, so the first progress
        // message has views to update. apkUtil must already be set by updateApp.
        apkUtil.downloadApk();
    }

}
