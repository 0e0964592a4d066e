/*
 * Drives the app's attendance and leave screens under Robolectric against a local StubServer,
 * checking both what the screens show and what the server's attendance store records. Before each
 * test, AppDriver.newProcess runs and a server starts on the default port; after it, that server
 * is stopped. Helpers sign in, build timestamps at 09:00, and complete the date pickers the
 * screens open, either as activities started for a result (the result is handed back through the
 * Robolectric shadow) or as dialogs. Tests seed leaves with the store's ask call, drive the
 * screens, then poll the store or the screen text with AppDriver.waitFor rather than asserting at
 * once.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;

import com.roomorama.caldroid.CaldroidFragment;

import hirondelle.date4j.DateTime;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import app.ui.dialog.ProgressDialogHelper;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.Fragment.MessageHomeTest;
import cn.teltaren.xxt.ui.listener.ClassManagementListener;
import cn.teltaren.xxt.utils.ContactUtils;
import stubserver.StubServer;

/** Attendance and leave against the server stand-in: class attendance, the child's calendar, leave. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceLeaveTest {

    /**
     * Account phone numbers used to sign in; launchAndLogin pairs them with their passwords where
     * a test goes through the login screen.
     */
    private static final String TEACHER = "13800000001";
    private static final String PARENT = "13900000001";

    /**
     * Not final because aCancelThatNeverReachedTheServerCanBeTriedAgain replaces it with a freshly
     * started server; stopServer stops whichever instance the field holds at that point.
     */
    private StubServer server;

    @Before
    public void startServer() {
        // Called before the server starts, so the app side is reset before any request can reach
        // the new server.
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Uses the current server's store, so it only works after startServer has run; tests that need
     * the extra argument of AppDriver.signIn call it directly.
     */
    private Role signIn(String phone) {
        return AppDriver.signIn(server.store(), phone);
    }

    /**
     * Callers pass a 1-based month: day(y, 3, 2) sets Calendar month 2, which is March, on day 2
     * at 09:00 local time.
     */
    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so two calls with the same arguments return
        // equal values.
        c.clear();
        c.set(year, month - 1, day, 9, 0);
        return c.getTimeInMillis();
    }

    /** Taps a tool of the class tools (the listener every tools list hands its taps to), on the "more apps" screen. */
    private static Activity openTool(Role role, int type, String name) {
        // Only the name and the type are set; the type selects which tool the listener opens.
        ClassManagerAppItem item = new ClassManagerAppItem(name);
        item.setType(type);
        // The item sits in the screen's "java_bean_list" extra, but the listener is then handed
        // the same item directly instead of a list row being tapped. The more screen is returned
        // so that callers can pass it to AppDriver.next and reach whatever the tool started.
        BaseActivity more = (BaseActivity) AppDriver.start(new Intent("cn.teltaren.xxt.MoreActivity")
                .putParcelableArrayListExtra("java_bean_list", new ArrayList<>(List.of(item))));
        new ClassManagementListener(more, role).response(item);
        return more;
    }

    @Test
    public void attendanceOpensOnlyForASchoolThatHasIt() {
        // The same account is signed in here with last argument 1 and below with 0; only the 1
        // case lands on the permission screen whose text starts with the not-opened notice.
        Activity notOpened = AppDriver.next(openTool(AppDriver.signIn(server.store(), "13800000002", 1), ContactUtils.ATTENDANCE, "考勤"), 5000);
        assertTrue(notOpened instanceof JXAttendancePremissionActivity);
        assertTrue(AppDriver.texts(notOpened).stream().anyMatch(t -> t.startsWith("学校还没开通考勤功能")));

        // Resets the app side again, so the second sign-in does not start from the first one's
        // state.
        AppDriver.newProcess();
        Activity opened = AppDriver.next(openTool(AppDriver.signIn(server.store(), "13800000002", 0), ContactUtils.ATTENDANCE, "考勤"), 5000);
        assertTrue(opened instanceof JXTeacherAttendanceActivity);
    }

    @Test
    public void teacherSeesTheClassAttendanceOfADay() {
        Activity home = AppDriver.launchAndLogin(TEACHER, "Teach1234", 0);
        // the tile asks the class list, which the home loads beside the tools
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "考勤") != null
                && !SPreferenceUtil.getInstance(home, 2).getString("class_list", "").isEmpty(), 10000);
        // The tool is tapped only after the wait above, because the tile needs the stored class
        // list.
        AppDriver.tap(MessageHomeTest.tool(home, "考勤"));
        // 王老师 has two classes: the tool asks which one
        Activity classes = AppDriver.next(home, 5000);
        assertTrue(classes instanceof SelectGradeActivity);
        // Taps the first class of the list; the next screen then shows that class, as the class
        // name asserted below confirms.
        AppDriver.tapItem(classes.findViewById(R.id.grade_listView), 0);
        Activity screen = AppDriver.next(classes, 5000);
        // today has no punch yet; then the day is picked on the date line
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("暂无考勤信息"), 10000);
        // After the date is confirmed, the screen asks for the picked day and the counts change
        // from their empty state.
        pickDayOnDialog(screen, R.id.jx_txt_time, day(2026, 3, 2));
        // Only the morning late count is waited on; the other counts are then read directly, which
        // relies on all of them being set from the same reply.
        AppDriver.waitFor(() -> "1人".equals(AppDriver.text(screen, R.id.jx_txt_am_chidao_num)), 10000);
        assertEquals("1人", AppDriver.text(screen, R.id.jx_txt_am_uncard_num));
        // The morning leave count must read zero even though the other counts for that day are
        // one.
        assertEquals("0人", AppDriver.text(screen, R.id.jx_txt_am_ask_leave_num));
        assertEquals("1人", AppDriver.text(screen, R.id.jx_txt_pm_zaotui_num));
        assertEquals("一年级(1)班", AppDriver.text(screen, R.id.jx_txt_class));

        // Tapping the morning section opens its detail screen; contains is used because a field
        // may list more than one name.
        screen.findViewById(R.id.jx_am_layout).performClick();
        Activity morning = AppDriver.next(screen, 5000);
        assertTrue(AppDriver.text(morning, R.id.jx_txt_attendance_late).contains("张明"));
        assertTrue(AppDriver.text(morning, R.id.jx_txt_attendance_go_uncard).contains("刘洋"));
    }

    @Test
    public void parentSeesTheChildsDayFromTheCalendar() {
        signIn(PARENT);
        // The "dt" extra sets the day the screen opens on.
        Activity screen = AppDriver.start(new Intent("cn.teltaren.xxt.JXParentAttendanceActivity")
                .putExtra("dt", day(2026, 3, 2)));
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("迟到"), 10000);
        List<String> texts = AppDriver.texts(screen);
        // The sublist runs from the first morning label to the last afternoon time, so it checks
        // the order of the day: morning arrival late at 08:12, leaving normal at 11:50, afternoon
        // arrival normal at 13:55, leaving early at 16:20.
        assertEquals(List.of("上午", "到校", "迟到", "08:12", "离校", "正常", "11:50", "下午", "到校", "正常", "13:55",
                "离校", "早退", "16:20"), texts.subList(texts.indexOf("上午"), texts.indexOf("16:20") + 1));

        // The calendar is looked up by its container id, so the screen must have attached the
        // Caldroid fragment by the time the wait above ends.
        CaldroidFragment calendar = (CaldroidFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.jx_parent_attendance_calendar);
        @SuppressWarnings("unchecked")
        List<DateTime> marked = (List<DateTime>) calendar.getCaldroidData().get(CaldroidFragment.DISABLE_DATES);
        assertEquals(List.of("2026-03-02", "2026-03-09"),
                marked.stream().map(d -> d.format("YYYY-MM-DD")).collect(Collectors.toList()));
    }

    /** The parent's leave screen, as the calendar screen's "请假管理" opens it. */
    private Activity manageLeave() {
        signIn(PARENT);
        // Unlike the calendar test, no "dt" extra is given, so the screen opens on its default
        // day.
        Activity calendar = AppDriver.start(new Intent("cn.teltaren.xxt.JXParentAttendanceActivity"));
        // The title bar's right button is what opens leave management from the calendar screen.
        calendar.findViewById(R.id.tv_common_right1).performClick();
        return AppDriver.next(calendar, 5000);
    }

    /** Taps a time field, picks the day at 09:00 on the date picker it opens and confirms. */
    private static void pickDate(Activity from, int field, long when) {
        from.findViewById(field).performClick();
        // The field opens its picker with startActivityForResult; Robolectric records that intent
        // without starting it, so the test starts it itself.
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity picker = AppDriver.start(asked);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        ((DatePicker) picker.findViewById(R.id.dpPicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.tpPicker);
        // Hour and minute are set to 09:00 to match daysFromNow, but seconds are not; that is why
        // the leave test compares times at minute precision.
        time.setHour(9);
        time.setMinute(0);
        picker.findViewById(R.id.tv_common_right1).performClick();
        // The result is handed back only if the picker finished; when the picker rejects the date
        // and stays open, the calling screen gets no result and its field keeps its old text.
        if (picker.isFinishing()) {
            shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
    }

    /**
     * Today plus the given number of days at 09:00:00.000; daysFromNow(-5) is five days back at
     * 09:00. Two calls on the same day return equal values unless the date changes between them.
     */
    private static long daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void parentAsksForLeaveAndCancelsIt() {
        Activity screen = manageLeave();
        ((EditText) screen.findViewById(R.id.et_leave_reason)).setText("发烧，去医院");
        // Start tomorrow and end the day after, so the range is valid and ends after it begins.
        pickDate(screen, R.id.tv_start_time, daysFromNow(1));
        pickDate(screen, R.id.tv_end_time, daysFromNow(2));
        screen.findViewById(R.id.btn_leave_confirm).performClick();
        // The cancel button appearing is the sign that the new leave is listed.
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("取消请假"), 10000);
        assertEquals("请假成功请等待审批", ShadowToast.getTextOfLatestToast());
        // The store holds the single leave this test filed, so index 0 is that leave.
        JSONObject leave = server.store().attendance().leaves().get(0);
        assertEquals("发烧，去医院", leave.getString("reason"));
        // Dividing by 60000 compares whole minutes: 09:00:00.000 and 09:00:59.999 both give the
        // same minute count, which absorbs the seconds the time picker does not set.
        assertEquals(daysFromNow(1) / 60000, leave.getLongValue("beginTime") / 60000);
        assertEquals(daysFromNow(2) / 60000, leave.getLongValue("endTime") / 60000);

        screen.findViewById(R.id.tv_cancel_leave).performClick();
        // The server's record is checked, not only the screen, so a cancel that only changes the
        // screen would fail here.
        AppDriver.waitFor(() -> server.store().attendance().leaves().get(0).getIntValue("status") == 4, 10000);
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("已经取消该请假"), 10000);
    }

    @Test
    public void aLeaveCannotEndBeforeItBegins() {
        Activity screen = manageLeave();
        ((EditText) screen.findViewById(R.id.et_leave_reason)).setText("家中有事");
        // The end is picked a day before the start, which must be refused.
        pickDate(screen, R.id.tv_start_time, daysFromNow(3));
        pickDate(screen, R.id.tv_end_time, daysFromNow(2));
        assertEquals("不能选择开始时间之前的日期", ShadowToast.getTextOfLatestToast());
        // The end field stays empty, so the rejected date was never taken.
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_end_time)).getText().toString());
        // Confirming with no end time shows the leave_end_time message and sends nothing, as the
        // empty store shows.
        screen.findViewById(R.id.btn_leave_confirm).performClick();
        assertEquals(screen.getString(R.string.leave_end_time), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().attendance().leaves().isEmpty());
    }

    @Test
    public void aLeaveApprovedMeanwhileCannotBeCancelled() {
        // Seeds a one-hour leave for the child's account starting tomorrow at 09:00; 3600000 ms is
        // one hour.
        server.store().attendance().ask(2001, daysFromNow(1), daysFromNow(1) + 3600000L, "看牙");
        Activity screen = manageLeave();
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("取消请假"), 10000);
        int leaveId = server.store().attendance().leaves().get(0).getIntValue("leaveId");
        // The teacher account decides the leave on the server while the parent's screen still
        // shows the cancel button.
        assertNull(server.store().attendance().decide(1001, leaveId, 1));

        screen.findViewById(R.id.tv_cancel_leave).performClick();
        // No screen change marks the end of this cancel, so the test lets about two seconds of
        // wall clock pass before reading the store.
        long answered = System.currentTimeMillis() + 2000;
        AppDriver.waitFor(() -> System.currentTimeMillis() > answered, 5000);
        // The decided status survives the parent's later cancel.
        assertEquals(1, server.store().attendance().leaves().get(0).getIntValue("status"));
    }

    @Test
    public void teacherApprovesAPendingLeaveFromTheAttendanceScreen() {
        server.store().attendance().ask(2001, daysFromNow(1), daysFromNow(2), "发烧");
        signIn(TEACHER);
        // The class id and name extras select the class the screen shows, without going through
        // the class picker.
        Activity attendance = AppDriver.start(new Intent("cn.teltaren.xxt.JXTeacherAttendanceActivity")
                .putExtra("selected_class_id", 310101L).putExtra("selected_class_name", "一年级(1)班"));
        // The visible new-message badge shows that the pending leave was counted before the list
        // is opened.
        AppDriver.waitFor(() -> attendance.findViewById(R.id.tv_new_msg_count).getVisibility() == View.VISIBLE, 10000);
        attendance.findViewById(R.id.iv_common_right2).performClick();
        Activity leaves = AppDriver.next(attendance, 5000);
        TabLayout tabs = leaves.findViewById(R.id.tabLayout_notify);
        // The first tab's title carries the pending count in parentheses, and it drops to zero
        // after approval.
        assertEquals("未审批(1)", tabs.getTabAt(0).getText().toString());
        AppDriver.waitFor(() -> AppDriver.texts(leaves).contains("发烧"), 10000);
        assertTrue(AppDriver.texts(leaves).contains("张明"));

        leaves.findViewById(R.id.btn_agree).performClick();
        // Status 1 after tapping agree is the same value the parent-side test sets through decide.
        AppDriver.waitFor(() -> server.store().attendance().leaves().get(0).getIntValue("status") == 1, 10000);
        AppDriver.waitFor(() -> "未审批(0)".equals(tabs.getTabAt(0).getText().toString()), 5000);
        // The approved leave's reason leaves the pending list once the count is updated.
        assertFalse(AppDriver.texts(leaves).contains("发烧"));
    }

    @Test
    public void kidLocationOpensItsPageOnlyOnceTheServiceIsOpened() {
        Role parent = signIn(PARENT);
        ClassManagerAppItem item = new ClassManagerAppItem("宝贝在哪儿");
        item.setType(ContactUtils.KID_WHERE);
        // The URL set on the item is the one the browser intent must carry once the service is
        // open.
        item.setUrl("http://127.0.0.1:18080/kid");
        BaseActivity host = (BaseActivity) AppDriver.start(new Intent("cn.teltaren.xxt.MoreActivity")
                .putParcelableArrayListExtra("java_bean_list", new ArrayList<>(List.of(item))));
        ClassManagementListener tools = new ClassManagementListener(host, parent);
        tools.response(item);
        // With the service not yet opened for this parent, the tool shows the tip screen instead
        // of the page.
        Activity tip = AppDriver.next(host, 10000);
        assertTrue(tip instanceof KidWhereTipActivity);
        assertTrue(AppDriver.texts(tip).contains("宝贝位置"));

        server.store().attendance().openKidWhere(parent.getUserId());
        // The same listener and item are used again, so only the server's change decides the
        // second outcome.
        tools.response(item);
        // A one-element array lets the lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] page = new Intent[1];
        AppDriver.waitFor(() -> (page[0] = shadowOf(host).getNextStartedActivity()) != null, 10000);
        assertEquals(BrowserActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/kid", page[0].getStringExtra("url"));
    }

    @Test
    public void teacherApprovesOnTheOlderApprovalScreens() {
        server.store().attendance().ask(2001, daysFromNow(1), daysFromNow(2), "去外婆家");
        signIn(TEACHER);
        // The older approval screen is started by class name, with no extras.
        Activity approvals = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TeacherAskLeaveInfoActivity.class));
        AppDriver.waitFor(() -> AppDriver.texts(approvals).contains("去外婆家"), 10000);
        assertTrue(AppDriver.texts(approvals).contains("未查看"));
        ListView list = ((PullToRefreshListView) approvals.findViewById(R.id.teacher_ask_leave_unchecked_refresh_id))
                .getRefreshableView();
        // The click uses the child view at index 1 together with position 1, which is the row this
        // test expects the seeded leave to occupy.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity detail = AppDriver.next(approvals, 5000);
        assertEquals("张明", AppDriver.text(detail, R.id.ask_leave_name));
        assertEquals("张明家长", AppDriver.text(detail, R.id.ask_leave_user_parent));

        // Submitting from the detail screen approves the leave, giving the same status 1 as the
        // newer screen.
        detail.findViewById(R.id.btn_submit).performClick();
        AppDriver.waitFor(() -> server.store().attendance().leaves().get(0).getIntValue("status") == 1, 10000);
    }

    @Test
    public void teacherSeesTheMonthsAttendanceExceptionsOnTheZjmScreen() {
        signIn(TEACHER);
        // Started by action with the class id and a day, so the screen covers that day's month.
        Activity screen = AppDriver.start(new Intent("cn.teltaren.xxt.ZJMTeacherAttendanceExceptionActivity")
                .putExtra("classId", 310101L).putExtra("time", day(2026, 3, 2)));
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("刘洋"), 10000);
        List<String> texts = AppDriver.texts(screen);
        // texts.toString() is the failure message, so a failing run shows everything the screen
        // listed.
        assertTrue(texts.toString(), texts.containsAll(List.of("张明", "IC20230101", "08:12", "16:20", "IC20230102", "08:00")));
        // This time must be absent from the screen even though other punch times of the month are
        // listed.
        assertFalse(texts.contains("07:40"));
    }

    /** Taps the screen's date button and confirms the day on the date dialog it opens. */
    private static void pickDayOnDialog(Activity screen, int button, long when) {
        screen.findViewById(button).performClick();
        // The date button opens a dialog, not an activity, so it is read as the latest dialog
        // right after the click.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        ((DatePicker) picker.findViewById(R.id.dpPicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.dialogRightBtn).performClick();
    }

    /** Taps a time field of the older leave screen and confirms the day on the date and time picker it opens. */
    private static void pickDay(Activity from, int field, long when) {
        from.findViewById(field).performClick();
        // Same start as pickDate, but the older picker's confirm button is create_text and no time
        // is set.
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity picker = AppDriver.start(asked);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        ((DatePicker) picker.findViewById(R.id.dpPicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.create_text).performClick();
        // The result is handed back without checking whether the picker finished, so this helper
        // assumes the date was accepted.
        shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void theOlderLeaveRequestNeedsTheAccountPassword() {
        signIn(PARENT);
        Activity screen = AppDriver.start(new Intent("cn.teltaren.xxt.ParentAttendanceManagementlActivity"));
        ((EditText) screen.findViewById(R.id.leave_edit_content)).setText("参加比赛");
        pickDay(screen, R.id.edit_start_time, daysFromNow(1));
        pickDay(screen, R.id.edit_end_time, daysFromNow(2));
        ((EditText) screen.findViewById(R.id.edit_login_pwd)).setText("wrong-pass");
        screen.findViewById(R.id.btn_submit).performClick();
        AppDriver.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(server.store().attendance().leaves().isEmpty());

        ((EditText) screen.findViewById(R.id.edit_login_pwd)).setText("Parent123");
        // More than 1.1 s of wall clock is let pass before submitting again with the right
        // password.
        long later = System.currentTimeMillis() + 1100;
        AppDriver.waitFor(() -> System.currentTimeMillis() > later, 3000);
        screen.findViewById(R.id.btn_submit).performClick();
        AppDriver.waitFor(() -> "请假成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("参加比赛", server.store().attendance().leaves().get(0).getString("reason"));
        // The password field is emptied once the request succeeds.
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_login_pwd)).getText().toString());
    }

    @Test
    public void teacherFilesLeaveForAParentPickedFromTheContacts() {
        signIn(TEACHER);
        Activity screen = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TeacherHelpAskLeaveActivity.class));
        // getLatestDialog is expected to be non-null here, so the screen has opened its loading
        // dialog; the wait ends once it closes.
        AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        screen.findViewById(R.id.add_contacts_btn).performClick();
        Activity picker = AppDriver.next(screen, 5000);
        ExpandableListView list = picker.findViewById(R.id.contacts_expandaList_view);
        // The adapter is set only once the contacts have loaded, so its presence is the sign the
        // lists are ready.
        AppDriver.waitFor(() -> list.getExpandableListAdapter() != null, 10000);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals("一年级(1)班家长", ((ContactsGroups) groups.getGroup(0)).getName());
        list.expandGroup(0);
        // The order of the two parents in the group is not fixed, so the row is picked by name.
        int child = ((ContactsInformation) groups.getChild(0, 0)).getName().equals("刘洋家长") ? 0 : 1;
        // A null view works because the click goes by flat position; getFlatListPosition turns
        // group 0, child N into the position the expanded list shows.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        // Picking a contact closes the picker at once.
        assertTrue(picker.isFinishing());
        // Pause and resume are called by hand so that the leave screen's resume step reads the
        // picked contact.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        // The receiver field lists picked names, each followed by a semicolon.
        assertTrue(AppDriver.text(screen, R.id.send_sms_receiver).startsWith("刘洋家长;"));

        ((EditText) screen.findViewById(R.id.leave_edit_content)).setText("家里有事");
        pickDay(screen, R.id.edit_start_time, daysFromNow(1));
        pickDay(screen, R.id.edit_end_time, daysFromNow(2));
        screen.findViewById(R.id.btn_submit).performClick();
        AppDriver.waitFor(() -> "请假成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        JSONObject leave = server.store().attendance().leaves().get(0);
        assertEquals(2002, leave.getIntValue("userId"));
        assertEquals(1001, leave.getIntValue("filedBy"));
        // A leave filed by the teacher is stored with status 1 straight away, and the account of
        // the teacher who filed it is kept in filedBy.
        assertEquals(1, leave.getIntValue("status"));
        ListView history = ((PullToRefreshListView) screen.findViewById(R.id.parent_ask_leave_history_list)).getRefreshableView();
        // The history list reloads after filing and holds exactly this leave.
        AppDriver.waitFor(() -> AppDriver.items(history).getCount() == 1, 10000);
    }

    @Test
    public void parentBindsTheChildsDeviceAndTheGuardScreenShowsIt() {
        signIn(PARENT);
        // as the older attendance detail opens it for a child with no device bound (type 1)
        Activity setting = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SecurityGuardSettingActivity.class)
                .putExtra("type", 1));
        ((EditText) setting.findViewById(R.id.security_guard_set_imei_code_tv)).setText("861234567890123");
        ((EditText) setting.findViewById(R.id.security_guard_set_phone_tv)).setText("1370000000");
        AppDriver.tap(setting.findViewById(R.id.security_guard_set_commit));
        assertEquals("定位套餐卡号为11位，请确定是否已正确输入！", ShadowToast.getTextOfLatestToast());

        ((EditText) setting.findViewById(R.id.security_guard_set_phone_tv)).setText("13700000000");
        AppDriver.tap(setting.findViewById(R.id.security_guard_set_commit));
        // A valid commit closes the setting screen, which is the sign the binding went through.
        AppDriver.waitFor(setting::isFinishing, 10000);

        Activity guard = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SecurityGuardActivity.class));
        AppDriver.waitFor(() -> "客服热线:10658888".equals(AppDriver.text(guard, R.id.security_guard_service_number_tv)), 10000);
        // Spaces are removed before comparing, since the guard screen may group the number's
        // digits.
        assertEquals("13700000000", AppDriver.text(guard, R.id.security_guard_phone_tv).replace(" ", ""));
    }

    @Test
    public void gdTeacherSeesTheSectionCountsOfThePickedDay() {
        signIn(TEACHER);
        Activity screen = AppDriver.start(new Intent("cn.teltaren.xxt.GDTeacherAttendanceActivity"));
        // Waiting on the zero late count means today's counts have been shown before a day is
        // picked.
        AppDriver.waitFor(() -> "0人".equals(AppDriver.text(screen, R.id.txt_am_chidao_num)), 10000);
        // the screen asks for today's counts twice; the second reply must not follow the picked day's
        AppDriver.settle(10000);
        pickDayOnDialog(screen, R.id.gd_teacher_attendance_info_date_select_btn, day(2026, 3, 2));
        AppDriver.waitFor(() -> "1人".equals(AppDriver.text(screen, R.id.txt_am_chidao_num)), 10000);
        assertEquals("1人", AppDriver.text(screen, R.id.txt_am_uncard_num));
    }

    @Test
    public void gdStudentListOfAClassWithoutStudentsShowsNone() {
        // 一年级(2)班's only parent has left: the class has no students
        server.store().removeAccount("13900000003");
        signIn(TEACHER);
        Activity screen = AppDriver.start(new Intent("cn.teltaren.xxt.GDTeacherAttendanceActivity"));
        AppDriver.waitFor(() -> "0人".equals(AppDriver.text(screen, R.id.txt_am_chidao_num)), 10000);
        screen.findViewById(R.id.gd_teacher_attendance_check_class_btn).performClick();
        Activity students = AppDriver.next(screen, 5000);
        // Before the removal takes effect on the second class, the first class lists two students.
        AppDriver.waitFor(() -> "找到2名相关学生".equals(AppDriver.text(students, R.id.gd_students_attendance_list_count)), 10000);

        students.findViewById(R.id.gd_students_attendance_list_title).performClick();
        Activity classes = AppDriver.next(students, 5000);
        // Row 1 of the class picker is the second class, whose only parent account was removed
        // above.
        AppDriver.tapItem(classes.findViewById(R.id.select_class_list), 1);
        AppDriver.waitFor(() -> "一年级(2)班".equals(AppDriver.text(students, R.id.gd_students_attendance_list_title)), 5000);
        AppDriver.waitFor(() -> "找到0名相关学生".equals(AppDriver.text(students, R.id.gd_students_attendance_list_count)), 10000);
        // The adapter count is checked as well as the label, so no leftover rows from the first
        // class remain.
        assertEquals(0, ((ListView) students.findViewById(R.id.gd_students_attendance_listview)).getAdapter().getCount());
    }

    @Test
    public void aCancelThatNeverReachedTheServerCanBeTriedAgain() {
        server.store().attendance().ask(2001, daysFromNow(1), daysFromNow(1) + 3600000L, "看牙");
        Activity screen = manageLeave();
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("取消请假"), 10000);
        // Stopping the server makes the cancel fail at the request, before it can reach the store.
        server.stop();
        try {
            screen.findViewById(R.id.tv_cancel_leave).performClick();
            AppDriver.waitFor(() -> screen.getString(R.string.toast_request_fail).equals(ShadowToast.getTextOfLatestToast()), 15000);
            // After the failure the cancel button stays and no cancelled message shows, so the
            // cancel can be tried again.
            assertTrue(AppDriver.texts(screen).contains("取消请假"));
            assertFalse(AppDriver.texts(screen).contains("已经取消该请假"));
        } finally {
            // Restarting in finally keeps a running server in the field for stopServer, even when
            // an assertion above fails.
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    @Test
    public void aPickedDateRangeReplacesTheLeaveRecords() {
        // One leave today and one five days back, each lasting an hour.
        server.store().attendance().ask(2001, daysFromNow(0), daysFromNow(0) + 3600000L, "发烧");
        server.store().attendance().ask(2001, daysFromNow(-5), daysFromNow(-5) + 3600000L, "看牙");
        for (JSONObject leave : server.store().attendance().leaves()) {
            // Both get status 1, the value an approval gives, so they belong on the records tab
            // rather than the pending one.
            leave.put("status", 1);
        }
        Activity home = AppDriver.launchAndLogin(TEACHER, "Teach1234", 0);
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "考勤") != null
                && !SPreferenceUtil.getInstance(home, 2).getString("class_list", "").isEmpty(), 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "考勤"));
        Activity classes = AppDriver.next(home, 5000);
        AppDriver.tapItem(classes.findViewById(R.id.grade_listView), 0);
        Activity screen = AppDriver.next(classes, 5000);
        screen.findViewById(R.id.iv_common_right2).performClick();
        Activity leaves = AppDriver.next(screen, 5000);
        ((TabLayout) leaves.findViewById(R.id.tabLayout_notify)).getTabAt(1).select();
        android.support.v7.widget.RecyclerView.Adapter<?>[] rows = new android.support.v7.widget.RecyclerView.Adapter<?>[1];
        // The records page is found by its type_page argument, not by position among the
        // fragments.
        for (android.support.v4.app.Fragment page : ((FragmentActivity) leaves).getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("type_page") == 2) {
                rows[0] = ((cn.teltaren.xxt.ui.fragment.LeaveListFragment) page).getRecycler().getAdapter();
            }
        }
        // the records open on today's range: the date header and today's leave
        AppDriver.waitFor(() -> AppDriver.texts(leaves).contains("发烧"), 10000);
        // Two items: the date header and today's leave; the older leave lies outside the opening
        // range.
        assertEquals(2, rows[0].getItemCount());

        // Moving the start five days back widens the range to cover the older leave.
        pickDayOnDialog(leaves, R.id.tv_select_start, daysFromNow(-5));
        // the header and the two leaves of the new range, each once
        AppDriver.waitFor(() -> rows[0].getItemCount() >= 3, 10000);
        // Asserting exactly 3 after waiting for at least 3 catches a reply that appends records
        // instead of replacing them.
        assertEquals(3, rows[0].getItemCount());
        assertTrue(AppDriver.texts(leaves).contains("看牙"));
    }

    @Test
    public void theTeacherAttendanceScreenIsNotLeftLoadingWhenTheTeacherComesBack() {
        AppDriver.launchAndLogin(TEACHER, "Teach1234", 0);
        // Built through an ActivityController so the test can later drive the activity's lifecycle
        // step by step.
        ActivityController<TeacherAttendanceActivity> screen = Robolectric.buildActivity(TeacherAttendanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherAttendanceActivity.class)).setup();
        AppDriver.waitFor(() -> "一年级(1)班".equals(AppDriver.text(screen.get(), R.id.txt_class)), 10000);
        // Waits for the first load's replies to finish before the lifecycle round trip starts.
        AppDriver.settle(10000);
        // the teacher switches to another app and back
        screen.pause().stop().restart().start().resume();
        AppDriver.settle(10000);
        // After returning, the loading dialog must not stay open.
        assertFalse(ProgressDialogHelper.isProgressShowing());
    }

    @Test
    public void leaveFiledOnAReopenedScreenNeedsItsTimesPickedAgain() throws Exception {
        AppDriver.launchAndLogin(TEACHER, "Teach1234", 0);
        // This first screen gets both times but is finished without submitting.
        Activity left = AppDriver.open(TeacherHelpAskLeaveActivity.class);
        pickDay(left, R.id.edit_start_time, daysFromNow(1));
        pickDay(left, R.id.edit_end_time, daysFromNow(2));
        left.finish();
        Activity screen = AppDriver.open(TeacherHelpAskLeaveActivity.class);
        // the first screen's late replies close the shared loading dialog, so wait on the class itself
        Field classId = TeacherHelpAskLeaveActivity.class.getDeclaredField("classId");
        classId.setAccessible(true);
        AppDriver.waitFor(() -> {
            try {
                Object id = classId.get(screen);
                // Both null and the empty string mean the class is not loaded yet.
                return id != null && !"".equals(id);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10000);
        screen.findViewById(R.id.add_contacts_btn).performClick();
        Activity picker = AppDriver.next(screen, 5000);
        ExpandableListView list = picker.findViewById(R.id.contacts_expandaList_view);
        AppDriver.waitFor(() -> list.getExpandableListAdapter() != null, 10000);
        list.expandGroup(0);
        // Picks the first parent of the first group; which parent does not matter here, since
        // nothing may be stored.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        ((EditText) screen.findViewById(R.id.leave_edit_content)).setText("家里有事");
        screen.findViewById(R.id.btn_submit).performClick();
        // The second screen does not keep the first screen's times, so the submit is refused for a
        // missing start time.
        assertEquals("请填写请假起始时间！", ShadowToast.getTextOfLatestToast());
        // Lets any late request run before checking that the store is still empty.
        AppDriver.settle(5000);
        assertTrue(server.store().attendance().leaves().isEmpty());
    }

    @Test
    public void kidLocationIsCheckedAgainAfterACheckFailed() {
        Activity home = AppDriver.launchAndLogin(PARENT, "Parent123", 0);
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "宝贝在哪儿") != null, 10000);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the failed check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // a moment without a network: the check fails
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.tap(MessageHomeTest.tool(home, "宝贝在哪儿"));
        assertEquals(home.getString(R.string.toast_no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The second tap runs the check again and reaches the tip screen, so the earlier failure
        // is not kept.
        AppDriver.tap(MessageHomeTest.tool(home, "宝贝在哪儿"));
        assertTrue(AppDriver.next(home, 10000) instanceof KidWhereTipActivity);
    }
}
