/*
 * Tests the message centre against the test server, which creates messages as reviews and orders
 * happen. Approving a driver and a truck yields two system messages, and a shipper accepting an
 * order yields one trade message. The screen shows the trade list unless the intent carries the
 * system extra. box reads page one of a message type straight from the server, so read and delete
 * flags can be checked there. Pages hold ten messages, so eleven rejected profiles span two pages.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.util.AppUtil;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.siji.SiJiCarDetailT;
import com.wt.here.t.siji.WaybillDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MsgTTest extends AppTestCase {

    private static final String MOBILE = "13800001111";

    private static void submitProfile() {
        // Only a name, ID number and ID photo path are filled. Each submission gives the back
        // office something to review, and each review adds a system message.
        HttpService.updateAuditInfo("", "张三", "110101199003077777", "idcard/a.jpg", "", "", 0, "", "", "", "", "", "", "");
    }

    /** An approved driver with an approved truck: the back office's two system messages. Returns the truck id. */
    private String approvedDriverWithTruck() throws Exception {
        loginNewDriver(MOBILE, 0);
        submitProfile();
        server.review("driver", MOBILE, true, null);
        // addTruck returns the new truck as a JSON string payload; its ID is what the truck review
        // and the truck detail screen refer to.
        JSONObject truck = new JSONObject((String) HttpService.addTruck("京A12345", "1", "1", "1", "30", "", "", "", "",
                "2", "", "", "").payload);
        server.review("truck", truck.optString("ID"), true, null);
        return truck.optString("ID");
    }

    private static JSONArray box(int type) {
        // Reads page 1 only; the tests pass 0 for the trade box and 1 for the system box, and rows
        // come newest first.
        return AppUtil.toJsonArray((String) HttpService.message(1, type).payload);
    }

    private static View row(ListView list, int position) {
        // A row built through getView with no recycled view is bound to that position, so the
        // click does not depend on which rows the ListView has laid out itself.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.msg_layout);
    }

    private static void confirm() {
        // Presses the positive button of the most recent dialog, so it must follow the action that
        // opened the confirm dialog; otherwise an older dialog would be answered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_positive_btn).performClick();
    }

    @Test
    public void tradeMessageOpensItsWaybillAndIsMarkedRead() throws Exception {
        approvedDriverWithTruck();
        HttpService.truckOrder("2105010002", 3000f);
        // The shipper's acceptance creates the trade message, and its response carries the waybill
        // ID that the message should open.
        String waybillId = server.shipper("accept", "2105010002", MOBILE).optString("LogisticID");

        MsgT msgT = launch(MsgT.class, null);
        ListView list = msgT.findViewById(R.id.msg_deal_fragment_listview);
        waitFor("trade messages", () -> list.getAdapter().getCount() == 1);
        row(list, 0).performClick();

        Intent waybill = waitForStart(WaybillDetails.class);
        // The waybill screen receives that ID in its contentUrl extra.
        assertEquals(waybillId, waybill.getStringExtra("contentUrl"));
        // The read flag is set by a request sent after the click, so it is polled rather than
        // checked at once.
        waitFor("read flag", () -> box(0).optJSONObject(0).optBoolean("IsRead"));
    }

    @Test
    public void systemMessagesOpenProfileAndTruck() throws Exception {
        String truckId = approvedDriverWithTruck();

        MsgT msgT = launch(MsgT.class, new Intent().putExtra("system", true));
        ListView list = msgT.findViewById(R.id.msg_system_fragment_listview);
        waitFor("system messages", () -> list.getAdapter().getCount() == 2);
        // newest first: the truck's review, then the driver's
        row(list, 0).performClick();
        // The truck's message opens the car detail screen with the truck as JSON in carDetail; the
        // ID must match the one returned by approvedDriverWithTruck.
        assertEquals(truckId, new JSONObject(waitForStart(SiJiCarDetailT.class).getStringExtra("carDetail")).optString("ID"));
        row(list, 1).performClick();
        // The driver's message opens BasicsT with the profile JSON in tag, whose AuditStatus is
        // "1" after approval.
        assertEquals("1", new JSONObject(waitForStart(BasicsT.class).getStringExtra("tag")).optString("AuditStatus"));
        waitFor("both read", () -> box(1).optJSONObject(0).optBoolean("IsRead") && box(1).optJSONObject(1).optBoolean("IsRead"));
    }

    @Test
    public void readAllStaysOfferedAfterAReadPageAndOpeningAMessageReloadsPageOne() throws Exception {
        elevenSystemMessages();
        // the oldest message, alone on page 2, is already read
        HttpService.setRead(AppUtil.toJsonArray((String) HttpService.message(2, 1).payload).optJSONObject(0).optString("ID"));
        MsgT msgT = launch(MsgT.class, new Intent().putExtra("system", true));
        ListView list = msgT.findViewById(R.id.msg_system_fragment_listview);
        TwinklingRefreshLayout refresh = msgT.findViewById(R.id.msg_system_fragment_refresh);
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        refresh.startLoadMore();
        waitFor("second page", () -> list.getAdapter().getCount() == 11);
        // Page two holds only the already-read message, yet read-all must stay clickable because
        // page one still holds unread ones.
        assertTrue(msgT.findViewById(R.id.msg_yidu).isClickable());

        row(list, 0).performClick();
        // Opening a message reloads from page one, so the count drops from 11 to 10 and row 0 is
        // now read.
        waitFor("page 1 again, first row read", () -> list.getAdapter().getCount() == 10
                && ((JSONObject) list.getAdapter().getItem(0)).optBoolean("IsRead"));
    }

    @Test
    public void readAllDeleteAndLoadMore() throws Exception {
        elevenSystemMessages();
        MsgT msgT = launch(MsgT.class, new Intent().putExtra("system", true));
        ListView list = msgT.findViewById(R.id.msg_system_fragment_listview);
        TwinklingRefreshLayout refresh = msgT.findViewById(R.id.msg_system_fragment_refresh);
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        refresh.startLoadMore();
        waitFor("second page", () -> list.getAdapter().getCount() == 11);

        // long press, confirm: the message is gone on the server and the list reloads from page 1
        String deleted = box(1).optJSONObject(0).optString("ID");
        // List row 0 and page-1 row 0 are the same message, since both are newest first.
        row(list, 0).performLongClick();
        confirm();
        waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 10);
        JSONArray left = box(1);
        // Eleven minus the one deleted leaves ten, all on page one, and none may carry the deleted
        // ID.
        assertEquals(10, left.length());
        for (int i = 0; i < left.length(); i++) {
            assertNotEquals(deleted, left.optJSONObject(i).optString("ID"));
        }

        // read all of the system tab: every message is read and the button greys out
        View readAll = msgT.findViewById(R.id.msg_yidu);
        // Read-all starts clickable because every message is still unread.
        assertTrue(readAll.isClickable());
        readAll.performClick();
        confirm();
        // The button greys out only after the server has marked everything read, hence the wait.
        waitFor("all read", () -> !readAll.isClickable());
        JSONArray first = box(1);
        for (int i = 0; i < first.length(); i++) {
            assertTrue(first.optJSONObject(i).optBoolean("IsRead"));
        }

        // a new message shows on a pull-down refresh, and read-all is offered again
        submitProfile();
        // The rejection adds a newer, unread message whose Content ends with the given reason. It
        // becomes row 0 after the refresh and makes read-all clickable again.
        server.review("driver", MOBILE, false, "姓名不符");
        refresh.startRefresh();
        waitFor("refreshed", () -> readAll.isClickable());
        assertTrue(((JSONObject) list.getAdapter().getItem(0)).optString("Content").endsWith("姓名不符"));
    }

    /** Eleven rejected submissions: eleven system messages, one more than a page. */
    private void elevenSystemMessages() throws Exception {
        loginNewDriver(MOBILE, 0);
        // Each pass submits and then rejects, with a numbered reason, so the eleven messages are
        // distinct.
        for (int i = 0; i < 11; i++) {
            submitProfile();
            server.review("driver", MOBILE, false, "照片不清晰" + i);
        }
    }
}
