/*
 * Covers the truck forms and the driver's truck list against the test server. The tests add a
 * truck from the React Native vehicles page, open a listed truck to locate and delete it, set the
 * escort driver's mobile from the phone book, show the map for a truck with no trace, and edit
 * rejected trucks on two forms. Each test logs in a fresh driver and caches the picker
 * dictionaries, then checks the record HttpService reads back. Contacts is registered as the
 * contacts provider, and its single row's number is set through a static field before each pick.
 */
package com.wt.here.t.siji;

import static com.wt.here.FormSteps.addTruck;
import static com.wt.here.FormSteps.cacheDictionaries;
import static com.wt.here.FormSteps.choose;
import static com.wt.here.FormSteps.fields;
import static com.wt.here.FormSteps.find;
import static com.wt.here.FormSteps.fromMyVehicles;
import static com.wt.here.FormSteps.pick;
import static com.wt.here.FormSteps.tap;
import static com.wt.here.FormSteps.text;
import static com.wt.here.FormSteps.toasted;
import static com.wt.here.FormSteps.truck;
import static com.wt.here.FormSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.rn.CommModule;
import com.wt.here.t.user.MyCarT;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SiJiCarDetailTTest extends AppTestCase {

    /** A truck added from React Native's "my vehicles" page, with pickers from the cached dictionaries and four photos. */
    @Test
    public void truckAddedFromMyVehiclesPage() throws Exception {
        loginNewDriver("13800000931", 0);
        cacheDictionaries();
        // The screen is started the way the React Native page starts it; the final event assertion
        // depends on that.
        var add = fromMyVehicles(SiJiCarAddT.class, null);
        // The plate is typed in lower case; the later assertion shows it is stored upper-cased
        // behind a province prefix supplied by the form.
        type(add, R.id.siji_car_number_et, "a88888");
        int[] pickers = {R.id.siji_car_mode_layout, R.id.siji_emission_stand_layout, R.id.siji_axle_number_layout, R.id.siji_truck_length_layout};
        String[] choices = {"高栏", "国六", "6轴", "13"};
        // The two arrays pair by index: each tap opens a picker, and choose selects the entry with
        // that label.
        for (int i = 0; i < 4; i++) {
            tap(add, pickers[i]);
            choose(choices[i]);
        }
        type(add, R.id.siji_ton_et, "31");
        type(add, R.id.siji_road_transport_permit_number_et, "320500123456");
        pick(add, R.id.siji_road_transport_permit_layout, R.id.siji_road_transport_permit_img);
        pick(add, R.id.siji_travel_layout, R.id.siji_travel_img);
        pick(add, R.id.siji_travel_reverse_layout, R.id.siji_travel_reverse_img);
        pick(add, R.id.siji_car_layout, R.id.siji_car_img);
        tap(add, R.id.siji_car_save_btn);
        waitFor("added", add::isFinishing);
        var t = new JSONArray((String) HttpService.getTruckList().payload).getJSONObject(0);
        // Some pickers are stored as codes, while others keep their text. Here the truck type "高栏"
        // is saved as 2 and the axle choice "6轴" as 6, whereas the emission standard and length
        // keep their text.
        assertEquals("苏A88888 2 国六 6 13 31 320500123456", fields(t, "TruckNumber", "TruckType", "EmissionStand", "AxleNumber", "Length", "Ton", "TransportPermitNum"));
        for (String folder : new String[]{"/carcard/", "/carpic/", "/yscard/", "/xszfmcard/"}) {
            assertTrue(folder, fields(t, "VehicleLicenceUrl", "CarPicUrl", "TransportPermitUrl", "VehicleReverseUrl").contains(folder));
        }
        // Saving notifies the JS side with a "formDelCar" event whose payload is the screen's
        // class name.
        assertTrue(CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .getEmittedEvents().contains(Pair.create("formDelCar", (Object) "SiJiCarAddT")));
    }

    /** My trucks: a row's detail locates the driver and deletes the truck; its pencil takes an 11-digit mobile from the contacts. */
    @Test
    public void truckFromListGetsDriverIsLocatedAndDeleted() throws Exception {
        loginNewDriver("13800000941", 0);
        cacheDictionaries();
        String id = addTruck("京A10001").optString("ID");
        // This single trace point is the position the map marker must show, at latitude 31.32.
        HttpService.uploadLocation("{\"traceInfos\":[{\"longitude\":120.62,\"latitude\":31.32,\"address\":\"苏州\",\"time\":\"2024-05-01 08:00:00\"}]}");
        // The provider is registered and the contacts permission granted, so the contact picked
        // through the pencil can be read back.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        var list = launch(MyCarT.class, null);
        row(list, R.id.user_my_car_layout).performClick();
        var detail = launch(SiJiCarDetailT.class, waitForStart(SiJiCarDetailT.class));
        assertEquals("京A10001 3轴", text(detail, R.id.siji_car_detail_car_number_txt) + " " + text(detail, R.id.siji_car_detail_axle_txt));
        tap(detail, R.id.siji_car_detail_location_layout);
        var map = launch(CarLocationT.class, waitForStart(CarLocationT.class));
        // currentMarker is private, so it is read by reflection, and the marker's latitude must
        // match the uploaded trace within 1e-6.
        assertEquals(31.32, ((Marker) ReflectionHelpers.getField(map, "currentMarker")).getPosition().latitude, 1e-6);

        // The first number is 10 digits once its spaces are removed and is refused with a toast.
        // The second is saved as 13900001234, so the +86 prefix and the spaces are dropped.
        for (String number : new String[]{"138 0000 123", "+86 139 0000 1234"}) {
            Contacts.number = number;
            row(list, R.id.mycar_edit_content).performClick();
            var contacts = shadowOf(list).getNextStartedActivityForResult();
            // -1 is Activity.RESULT_OK. The returned uri names contact 7, the _id the provider's
            // row carries, although the provider answers every query with that same row.
            shadowOf(list).receiveResult(contacts.intent, -1, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        }
        toasted("修改随车司机成功");
        assertTrue(ShadowToast.showedToast("请添加11位数的手机号码"));
        // The contact's display name is stored without its inner space.
        assertEquals("赵六 13900001234", fields(truck(id), "DriverName", "DriverMobile"));

        tap(detail, R.id.siji_car_detail_delete);
        choose(null);
        // The delete must go through the confirmation first; the truck list is empty only once the
        // detail screen has finished.
        waitFor("deleted", detail::isFinishing);
        assertEquals(0, new JSONArray((String) HttpService.getTruckList().payload).length());
    }

    /** A driver with no uploaded trace: the truck's map says it has no position. */
    @Test
    public void truckOfDriverWithoutTraceShowsNoPosition() throws Exception {
        loginNewDriver("13800000942", 0);
        cacheDictionaries();
        addTruck("京A10002");
        var list = launch(MyCarT.class, null);
        row(list, R.id.user_my_car_layout).performClick();
        var detail = launch(SiJiCarDetailT.class, waitForStart(SiJiCarDetailT.class));
        tap(detail, R.id.siji_car_detail_location_layout);
        launch(CarLocationT.class, waitForStart(CarLocationT.class));
        // No trace was uploaded for this driver, so the map screen's dialog carries the
        // no-position message.
        assertEquals("未能获取到车辆位置", OrdersTestCase.dialogMessage());
    }

    /** The whole-form editor (React Native opens it with the record) fetches the truck types it lacks, then saves. */
    @Test
    public void fullEditFetchesMissingTruckTypesAndSaves() throws Exception {
        loginNewDriver("13800000943", 0);
        // Only these three dictionaries are cached, leaving truck types out, so the editor must
        // fetch them when its type picker opens.
        cacheDictionaries("TruckLength,", "EmissionStand,", "AxleNumber,");
        String id = addTruck("京A10003").optString("ID");
        // The truck is rejected with a reason before the editors are opened on it.
        server.review("truck", id, false, "车型不符");
        var edit = fromMyVehicles(SiJiCarEdit.class, truck(id));
        // The editor shows the labels of the stored values for emission standard, axle count and
        // length.
        assertEquals("国五 3轴 9.6", text(edit, R.id.siji_emission_stand_txt) + " " + text(edit, R.id.siji_axle_number_txt)
                + " " + text(edit, R.id.siji_truck_length_txt));
        tap(edit, R.id.siji_car_mode_layout);
        // the fetch shows a progress dialog first: wait for the picker's own confirm button
        waitFor("truck types fetched", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定") != null);
        choose("自卸");
        tap(edit, R.id.siji_car_edit_btn);
        waitFor("saved", edit::isFinishing);
        // The chosen type "自卸" is stored as code 4, and the audit status reads 3 after the save.
        assertEquals("4 3", fields(truck(id), "TruckType", "AuditStatus"));
    }

    /** A rejected truck edited on the add form (started with the record as editData): the length is asked for before the choices are saved. */
    @Test
    public void rejectedTruckEditAsksForTheLengthThenSaves() throws Exception {
        loginNewDriver("13800000944", 0);
        cacheDictionaries();
        String id = addTruck("京A10004").optString("ID");
        server.review("truck", id, false, "车长不符");
        // The editData extra opens the add form on the existing record instead of a blank one.
        var edit = launch(SiJiCarAddT.class, new Intent().putExtra("editData", truck(id).toString()));
        tap(edit, R.id.siji_emission_stand_layout);
        choose("国六");
        tap(edit, R.id.siji_axle_number_layout);
        choose("6轴");
        pick(edit, R.id.siji_travel_reverse_layout, R.id.siji_travel_reverse_img);
        // A picked photo is uploaded right away, and its toast appears before any save.
        toasted("上传图片成功");
        tap(edit, R.id.siji_car_edit_btn);
        // The first save stops with a toast asking for the length; nothing is stored until a
        // length is picked.
        toasted("请选择车长");
        tap(edit, R.id.siji_truck_length_layout);
        choose("13");
        tap(edit, R.id.siji_car_edit_btn);
        waitFor("saved", edit::isFinishing);
        assertEquals("国六 6 13", fields(truck(id), "EmissionStand", "AxleNumber", "Length"));
    }

    /**
     * Each test adds exactly one truck, so the helper waits for a single row and returns the view
     * with the given id from row 0.
     */
    private View row(MyCarT list, int id) {
        ListView rows = list.findViewById(R.id.user_my_car_listview);
        waitFor("truck list", () -> rows.getAdapter().getCount() == 1);
        return rows.getAdapter().getView(0, null, rows).findViewById(id);
    }

    /** The phone book: one contact with one mobile number. */
    public static class Contacts extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider instance itself; tests set
         * the number before each contact pick.
         */
        static String number;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor carries both the contact columns (_id, has_phone_number, display_name)
            // and the phone columns (data1 for the number, data2 for its type), so the same row
            // answers the contact lookup and the phone query.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "has_phone_number", "display_name", "data1", "data2"});
            c.addRow(new Object[]{7, 1, "赵 六", number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
