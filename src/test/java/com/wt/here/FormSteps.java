/*
 * Helpers shared by the form tests, working against the stub Backend and the Robolectric
 * application. They fill the local dictionary store, create identity and truck records through
 * HttpService, write JPEG pictures into the cache directory, and drive views, popup windows and
 * picker dialogs through shadows. picture supplies the files that submitIdentity, addTruck and
 * pick upload or hand over. addTruck returns the record that truck fetches for the new ID, and
 * choose uses find to reach the list and the confirm button of the latest dialog. Calls that need
 * a session, such as getFullInfo, expect the driver to be logged in first.
 */
package com.wt.here;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wt.here.core.HttpService;
import com.wt.here.t.db.DBManager;
import com.wt.here.t.rn.CommModule;
import com.wt.here.t.rn.ReactNativeActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.Backend;

/** Steps the identity, truck and ship tests share. */
public final class FormSteps {

    /** Caches the dictionaries (all when none is named) as SplashT does at launch. */
    public static void cacheDictionaries(String... codes) {
        // With no codes given, the seven default codes are used. Rows are stored under each code
        // string as written, trailing comma included, which is the key SplashTTest later reads
        // with "TruckType,".
        for (String code : codes.length > 0 ? codes : new String[]{"TruckType,", "TruckLength,", "EmissionStand,", "AxleNumber,", "ShipType,", "Route,", "FCSB,"}) {
            // Each dictionary is fetched one request at a time, and its payload string is stored
            // under the "Dictionary/Get" endpoint name and the code.
            DBManager.getInstance(RuntimeEnvironment.getApplication())
                    .insertData("Dictionary/Get", code, (String) HttpService.getAppDictType(code).payload);
        }
    }

    /** An identity record sent as the verification form sends it, then reviewed; returns the full info. */
    public static String submitIdentity(Backend server, String mobile, String name, String qualification, boolean pass) throws Exception {
        // Uploads a blank 64x48 picture into the "idcard" folder; the payload is the stored file's
        // URL.
        String idUrl = (String) HttpService.uploadImg("idcard", picture(null)).payload;
        // The URL is sent without its first 28 characters. Apart from the caller's name and
        // qualification, every field is fixed.
        HttpService.updateAuditInfo("", name, "11010519491231002X", idUrl.substring(28), "", "", 0, "", "", "", "", qualification, "", "");
        // The stub server reviews the driver with this mobile number, passing or rejecting them
        // with the given reason text.
        server.review("driver", mobile, pass, "证件不全");
        // Read after the review, so the returned info already carries the verdict.
        return HttpService.getFullInfo().payload.toString();
    }

    /** A truck with its four photos, added through HttpService; returns its record. */
    public static JSONObject addTruck(String number) throws Exception {
        String[] urls = new String[4];
        // The folder order fixes which URL goes where: urls[0] and urls[1] come from the first two
        // folders, and urls[2] and urls[3] from the last two.
        String[] folders = {"carcard", "carpic", "yscard", "xszfmcard"};
        for (int i = 0; i < 4; i++) {
            // Each URL is cut the same way as the identity picture, dropping its first 28
            // characters.
            urls[i] = ((String) HttpService.uploadImg(folders[i], picture(null)).payload).substring(28);
        }
        // The add reply is parsed only to take its ID. The returned record comes from a separate
        // getTruck request, so it shows what the server stored.
        return truck(new JSONObject((String) HttpService.addTruck(number, "1", "国五", "9.6", "18", urls[0], urls[1],
                "", "", "3", "320500000001", urls[2], urls[3]).payload).optString("ID"));
    }

    public static JSONObject truck(String id) throws Exception {
        return new JSONObject((String) HttpService.getTruck(id).payload);
    }

    /** A JPEG on white, with the text drawn large in black when given. */
    public static File picture(String text) throws Exception {
        // Without text the image is a 64x48 placeholder. With text it is 1500x260, so 90px text on
        // baseline 165 spans roughly y 75 to 165 and fits.
        Bitmap bitmap = Bitmap.createBitmap(text == null ? 64 : 1500, text == null ? 48 : 260, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(90);
            new Canvas(bitmap).drawText(text, 40, 165, paint);
        }
        // The nanoTime name gives each call its own file, so pick can tell its picture apart by
        // absolute path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Takes a new picture from the album through PhotoPicker and waits until the image slot holds it. */
    public static File pick(Activity activity, int triggerId, int imageId) throws Exception {
        // Created before the tap so its path can later be matched against the image view's tag.
        File picture = picture(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(activity, triggerId);
        // Clicks the photo item in the latest popup window; the album intent that item starts is
        // read on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_photo).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the album request with the picture's file URI, as a picking app would.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Polls until the image view's tag equals the picture's absolute path.
        AppTestCase.waitFor("picked", () -> picture.getAbsolutePath().equals(activity.findViewById(imageId).getTag()));
        return picture;
    }

    /** Marks the row with this text in the picker dialog shown last (none: keeps its value) and confirms. */
    public static void choose(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Null when the dialog has no ListView. The loop then never runs, and the dialog keeps its
        // current value.
        ListView list = find(root, ListView.class, null);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Compared with equals. Every matching row is checked, and a null text matches no row.
            if (list.getAdapter().getItem(i).equals(text)) {
                list.setItemChecked(i, true);
            }
        }
        // The confirm button is found by its text among the dialog's views.
        find(root, TextView.class, "确定").performClick();
    }

    /** React Native's "my vehicles" page (UserT opens it) starts the class through CommModule, with the record when given. */
    public static <T extends Activity> T fromMyVehicles(Class<T> cls, JSONObject record) {
        // The React Native page is launched before the module is looked up through
        // CommModule.mContext.
        AppTestCase.launch(ReactNativeActivity.class, new Intent().putExtra("page", "MyVehicles"));
        CommModule module = CommModule.mContext.getNativeModule(CommModule.class);
        // A null record takes the add path with only the class name. Otherwise the record's JSON
        // text goes with it to startActivityFromDelCar.
        if (record == null) {
            module.startActivityFromAddCar(cls.getName());
        } else {
            module.startActivityFromDelCar(cls.getName(), record.toString());
        }
        // Waits for the intent the module started, then launches the class with it, so the
        // returned activity gets the extras the module put in.
        return AppTestCase.launch(cls, AppTestCase.waitForStart(cls));
    }

    /**
     * Joins the optString values, adding a space only once the builder is non-empty. So "" then
     * "x" gives "x", while "x" then "" gives "x " with a trailing space; missing keys count as "".
     */
    public static String fields(JSONObject o, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String key : keys) {
            b.append(b.length() > 0 ? " " : "").append(o.optString(key));
        }
        return b.toString();
    }

    public static void toasted(String text) {
        // Only the latest toast counts, and its text must match exactly.
        AppTestCase.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view of the type under root (a TextView showing the text, when given). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, the root is cast to TextView, so text should only be passed with a
        // TextView type.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Depth-first, parent before children and children in index order. A view that is not a
        // ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
