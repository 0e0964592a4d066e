/*
 * Drives click-to-dial from two entry points against a StubServer: the contact book's call dialog,
 * and the home screen's 点击拨号 tool with its contact picker. Both paths end in a "ctdCall" record in
 * the server store carrying the parent's number, plus the connecting toast. home() logs the
 * teacher in through ContactBookTest so the contacts database is filled before any picker or book
 * is opened. The helpers tapContact and confirmCall are also used by other tests, and they depend
 * on the group and contact names the store seeds.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.cache.ContactsCache;
import stubserver.StubServer;

/** Click-to-dial: the server places the call and counts the minutes left. */
@RunWith(RobolectricTestRunner.class)
public class ClickToDialTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The teacher's message home (this build's), after her login on the login screen. */
    private static Activity home() {
        // Uses the full login from ContactBookTest rather than a direct sign-in, so the contacts
        // database already holds the groups that the book and picker list.
        ContactBookTest.loginWithContacts("13800000001", "Teach1234");
        return AppDriver.start(new Intent(BaseApplication.getAppContext(), HuDongMsgActivity.class));
    }

    /** Taps the contact's row in its group of the older contact book or picker (ContactsActivity). */
    static void tapContact(Activity book, String group, String name) {
        ExpandableListView list = book.findViewById(R.id.contacts_expandaList_view);
        AppDriver.waitFor(() -> list.getExpandableListAdapter() != null, 10000);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            if (group.equals(((ContactsGroups) groups.getGroup(g)).getName())) {
                list.expandGroup(g);
                for (int c = 0; c < groups.getChildrenCount(g); c++) {
                    if (name.equals(((ContactsInformation) groups.getChild(g, c)).getName())) {
                        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no " + name + " in " + group);
    }

    /** A contact's row in the contact book: the call dialog's CTD row, then 拨打CTD电话; the confirm page, once its dialog shows. */
    private static Activity confirmCall(Activity book, AlertDialog last) {
        tapContact(book, "一年级(1)班家长", "刘洋家长");
        // Picks the CTD row in the latest dialog. The click on the popup window's content view
        // that follows is the 拨打CTD电话 choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.ctd_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        Activity confirm = AppDriver.next(book, 5000);
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != last, 5000);
        return confirm;
    }

    private static String minutes() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ctd_call_time_content)).getText().toString();
    }

    @Test
    public void aTeacherCallsAParentFromTheContactBookAndHerMinutesGoDown() {
        Activity home = home();
        home.findViewById(R.id.goto_contacts).performClick();
        Activity book = AppDriver.next(home, 5000);
        Activity confirm = confirmCall(book, null);
        // Before any call the teacher has used 0 minutes, with 100 left.
        assertTrue(minutes().contains("已用CTD免费通话时长0分钟,剩余时长100分钟"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.call_ctd).performClick();
        AppDriver.next(confirm, 5000);
        // The server records the call asynchronously, so the test polls until a ctdCall record
        // appears before reading its "ctds" number.
        AppDriver.waitFor(() -> !server.store().records("ctdCall").isEmpty(), 5000);
        assertEquals("13900000002", server.store().records("ctdCall").get(0).getString("ctds"));
        AppDriver.waitFor(() -> "系统正在为您接通电话，请注意接听".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A second pass through the confirm page passes the old dialog, so the minutes come from a
        // newly shown one: after one call, 1 used and 99 left.
        confirmCall(book, dialog);
        assertTrue(minutes().contains("已用CTD免费通话时长1分钟,剩余时长99分钟"));
    }

    /** The click-to-dial tool from the home screen, with 刘洋家长 picked on its contacts picker. */
    private Activity callScreenWithAParentPicked() {
        // the picker offers only contacts whose business is opened
        server.store().markOpened("13900000002");
        Activity home = home();
        GridView tools = home.findViewById(R.id.ed_tools_gridView);
        int at = 0;
        // Scans the tool grid's map items for the one whose "name" is 点击拨号. The loop stops at the
        // first match, and the tool's position is not fixed.
        while (!"点击拨号".equals(((Map<?, ?>) tools.getItemAtPosition(at)).get("name"))) {
            at++;
        }
        tools.performItemClick(null, at, 0);
        Activity call = AppDriver.next(home, 5000);
        call.findViewById(R.id.add).performClick();
        Activity picker = AppDriver.next(call, 5000);
        tapContact(picker, "一年级(1)班家长", "刘洋家长");
        picker.findViewById(R.id.title_finish_view).performClick();
        // Pauses the picker and resumes the call screen explicitly, so the call screen goes
        // through onResume as it would when returning from the picker.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(call);
        return call;
    }

    @Test
    public void theClickToDialToolHasTheTeacherPickAParentAndCallsThem() {
        Activity call = callScreenWithAParentPicked();

        call.findViewById(R.id.ctd_call).performClick();
        AppDriver.waitFor(() -> !server.store().records("ctdCall").isEmpty(), 5000);
        assertEquals("13900000002", server.store().records("ctdCall").get(0).getString("ctds"));
        AppDriver.waitFor(() -> "系统正在为您接通电话，请注意接听".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void withNobodyPickedNoCallIsPlaced() {
        AppDriver.signIn(server.store(), "13800000001");
        // Empties the checked groups in ContactsCache so the call screen starts with nobody
        // picked. Starting it alone raises the toast, and no tap is needed.
        ContactsCache.getInstance().setCheckedGroups(new ArrayList<>());
        AppDriver.start(new Intent("cn.teltaren.xxt.GdCtdPhoneActivity"));
        assertEquals("拨打电话或接收电话人电话不能为空！", ShadowToast.getTextOfLatestToast());
        // The empty pick is refused before any request reaches the server.
        assertTrue(server.store().records("ctdCall").isEmpty());
    }

    @Test
    public void refreshingThePickerKeepsTheParentPickedBeforeOnce() {
        Activity call = callScreenWithAParentPicked();

        call.findViewById(R.id.add).performClick();
        Activity again = AppDriver.next(call, 5000);
        // The reopened picker already counts the earlier pick as 已选择（1）人.
        AppDriver.waitFor(() -> "已选择（1）人".equals(AppDriver.text(again, R.id.check_contacts_countTv)), 10000);
        ExpandableListView list = again.findViewById(R.id.contacts_expandaList_view);
        // Keeps the current adapter so the wait below can tell when the refresh has replaced it
        // with a new one.
        ExpandableListAdapter before = list.getExpandableListAdapter();
        again.findViewById(R.id.contacts_refresh).performClick();
        // the contacts come back from the server and are listed anew
        AppDriver.waitFor(() -> list.getExpandableListAdapter() != before, 10000);
        assertEquals("已选择（1）人", AppDriver.text(again, R.id.check_contacts_countTv));
    }
}
