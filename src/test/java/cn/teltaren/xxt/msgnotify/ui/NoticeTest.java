/*
 * Runs the notice and back-to-school-plan flows end to end against a stub server, checking what
 * the server's store recorded or what the screens show. Each test starts from cleared static app
 * state and a new server. It logs a teacher or parent in through the app's own screens, then
 * drives the create, picker, list and detail screens. Notices a test only needs to read are put
 * straight into the store through the server's Notice handler instead of being sent by the app.
 * Helpers chain AppDriver steps in a user's order, each waiting for the screen the step before
 * opened.
 */
package cn.teltaren.xxt.msgnotify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.alibaba.fastjson.JSON;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import app.navigation.ActivityNames;
import app.ui.dialog.ProgressDialogHelper;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.Fragment.MessageHomeTest;
import cn.teltaren.xxt.ui.HomeActivity;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import stubserver.Notice;
import stubserver.StubServer;

/** Notices: a teacher sends one to the parents of her class, a parent reads and confirms it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * A new server per test, so notice 1 is always the first notice the test creates.
     */
    private StubServer server;

    @Before
    public void startServer() {
        // Static state goes first: otherwise the cached HTTP client, role, session and database of
        // the last test would carry into this one and talk to the old server.
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        // Stopping frees the default port for the next test's server.
        server.stop();
    }

    /** Logs in and waits until the contacts the login loads are in the user's database. */
    private static void loginWithContacts(String phone, String password) {
        // The policy is marked as accepted up front, so the home loads contacts without the
        // consent dialog; otherwise contactsLoaded would time out.
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        // Opens the login screen directly by its manifest action, skipping splash and guest home.
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        // login returns the screen the login screen opens, and next starts the one that screen
        // opens in turn, with ten seconds for each step.
        AppDriver.next(AppDriver.login(login, phone, password), 10000);
        // The receiver pickers read groups from the user's database, so no picker may open before
        // these rows exist.
        contactsLoaded();
    }

    /** Waits until the contacts the login loads are in the user's database (a home loads them once the policy is accepted). */
    private static void contactsLoaded() {
        AppDriver.waitFor(() -> {
            try {
                // queryGroups(2) is non-empty once the login's contacts are stored; an
                // SQLException fails the test instead of being polled again.
                return !ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryGroups(2).isEmpty();
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    /** The back-to-school plan as the user reaches it: the home's 更多 tile, and 返校计划 in its list (the tenth of the server's tools). */
    private static Activity schoolPlan(Activity home) {
        // The tiles arrive in a server reply, so the test waits for 更多. tap then waits out the
        // double-tap guard before clicking.
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "更多") != null, 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "更多"));
        Activity more = AppDriver.next(home, 5000);
        // The tool list is also filled by a reply; click climbs from the matching text view to the
        // row that listens.
        AppDriver.waitFor(() -> AppDriver.texts(more).contains("返校计划"), 10000);
        AppDriver.click(more, "返校计划");
        // The screen this opens depends on the role: the tests below get a create screen for a
        // teacher and a plan list for a parent.
        return AppDriver.next(more, 5000);
    }

    /** On the receiver picker, ticks the group of that name and confirms. */
    private static void pickGroup(Activity create, String name) {
        // The picker's intent is taken from the create screen and started by hand, so both screens
        // run at once and the result is fed back afterwards.
        AppDriver.tap(create.findViewById(R.id.chose_receiver_bt));
        Intent started = shadowOf(create).getNextStartedActivity();
        Activity picker = AppDriver.start(new Intent(started));
        ExpandableListView list = picker.findViewById(R.id.contacts_expandaList_view);
        // Group rows are built straight from the adapter rather than read off the screen, so every
        // group is checked. The radio button's tag carries the row's ContactsGroups. A name
        // matching no group ticks nothing.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            if (name.equals(((ContactsGroups) row.findViewById(R.id.group_radioButton).getTag()).getName())) {
                row.findViewById(R.id.group_radioButton).performClick();
            }
        }
        picker.findViewById(R.id.contacts_chose_confirm).performClick();
        // Hands the create screen an OK result with no data intent, as Android would once the
        // picker finishes.
        shadowOf(create).receiveResult(started, Activity.RESULT_OK, null);
    }

    private static Activity createScreen() {
        // Opens the notice create screen by its manifest action, without going through the home.
        return AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.teacherCreateMsgNotifyActivity));
    }

    @Test
    public void aTeacherSendsANoticeToTheParentsOfHerClass() {
        loginWithContacts("13800000001", "Teach1234");
        Activity create = createScreen();
        pickGroup(create, "一年级(1)班家长");
        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("明天上午八点开家长会，请准时参加");
        // The title bar's right action asks for confirmation first; the dialog's submit button is
        // what sends.
        AppDriver.tap(create.findViewById(R.id.tv_common_right1));
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();

        // Sending runs in the background, so the test polls the store until notice 1 appears.
        AppDriver.waitFor(() -> server.store().notice(1) != null, 10000);
        JSONObject notice = server.store().notice(1);
        assertEquals("明天上午八点开家长会，请准时参加", notice.getString("content"));
        // The parent group resolves to two receivers, one of them user 2001, the parent who logs
        // in with Parent123 in the tests below.
        assertEquals(2, notice.getJSONArray("receivers").size());
        assertTrue(notice.getJSONArray("receivers").toJSONString().contains("\"userId\":2001"));
    }

    /** Notice 1: the teacher 1001 to the parents of 一年级(1)班, important (to be confirmed). */
    private void sent() {
        // The request body of the handler's notice command, built as the app would send it:
        // teacher 1001, sent to the class's parent group.
        Map<String, Object> p = new HashMap<>();
        p.put("userId", 1001);
        p.put("userType", 1);
        p.put("groups", JSON.parseArray("[{\"groupId\":\"3101012\",\"groupType\":2}]"));
        p.put("content", "明天上午八点开家长会，请准时参加");
        p.put("sign", "王老师");
        p.put("important", 2);
        // The test expects state 1 back; anything else fails here, before any screen is involved.
        assertEquals(1, new Notice(server.store()).handle("100104", p).getIntValue("state"));
    }

    @Test
    public void aParentConfirmsTheNoticeAndTheTeacherSeesWhoHasNot() {
        // The notice exists before the parent logs in, so the list's first load returns it.
        sent();
        loginWithContacts("13900000001", "Parent123");
        Activity list = AppDriver.start(new Intent("cn.teltaren.xxt.ParentMsgNotifyListActivity"));
        AppDriver.waitFor(() -> AppDriver.texts(list).contains("明天上午八点开家长会，请准时参加"), 10000);
        // getRefreshableView is the inner ListView, where position 0 is the pull header, so the
        // notice is at position 1.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.parent_msg_notify_refresh_id)).getRefreshableView();
        // A null view is passed; the list's listener gets only position and id.
        rows.performItemClick(null, 1, 1);
        Activity detail = AppDriver.next(list, 5000);
        Button confirm = detail.findViewById(R.id.btn_commit);
        assertEquals("确认收到", confirm.getText().toString());
        confirm.performClick();
        // The detail screen finishes once the confirm is handled, so isFinishing marks the end of
        // that round trip.
        AppDriver.waitFor(detail::isFinishing, 10000);
        // The store records the confirmation as an entry holding the parent's user id 2001 in
        // responsed.
        assertTrue(server.store().notice(1).getJSONArray("responsed").contains("2:2001"));

        // A second session in the same test: the same server keeps notice 1 and its confirmation,
        // while the parent's role, session and database are cleared before the teacher logs in.
        AppDriver.newProcess();
        loginWithContacts("13800000001", "Teach1234");
        // Opens the sent notice's detail directly, with the extras a sent-list row would pass.
        Activity sentDetail = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.teacherMsgNotifyDetailActivity)
                .putExtra("notifyId", "1").putExtra("msgNotifyType", 2));
        // The detail lists the parent who has not confirmed; the parent who confirmed must not be
        // listed.
        AppDriver.waitFor(() -> AppDriver.texts(sentDetail).contains("刘洋家长"), 10000);
        assertFalse(AppDriver.texts(sentDetail).contains("张明家长"));
    }

    @Test
    public void aTeacherSendsAPlanWithADocumentAndAParentConfirmsIt() throws Exception {
        // The full launch path (splash, guest home, login) leaves the policy unaccepted, so
        // agreePolicy must come before contacts can load.
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        AppDriver.agreePolicy(home);
        contactsLoaded();
        Activity create = schoolPlan(home);
        // For a teacher, the 返校计划 tool opens the plan create screen.
        assertTrue(create instanceof SchoolPlanCreateMsgNotifyActivity);
        pickGroup(create, "一年级(1)班家长");
        // the document picker is the phone's storage: it hands back a file
        File document = new File(create.getFilesDir(), "开学须知.pdf");
        Files.write(document.toPath(), "返校前请完成健康登记".getBytes(StandardCharsets.UTF_8));
        // The add button starts a document picker, which is not run; its result comes back at once
        // with the file's path under SELECTED_DOCUMENT.
        AppDriver.tap(create.findViewById(R.id.iv_remind_add));
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_DOCUMENT", new ArrayList<>(List.of(document.getPath()))));
        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("下周一返校，请家长阅读返校须知");
        AppDriver.tap(create.findViewById(R.id.tv_common_right1));
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();

        AppDriver.waitFor(() -> server.store().notice(1) != null, 10000);
        JSONObject plan = server.store().notice(1);
        // The store tags a plan with kind plan. It keeps the uploaded file's original name, so the
        // check shows the upload carried the name through.
        assertEquals("plan", plan.getString("kind"));
        assertEquals("开学须知.pdf", plan.getJSONArray("documents").getJSONObject(0).getString("originalFileName"));

        // the teacher logs out; the parent logs in on the login screen
        Activity screen = AppDriver.login(AppDriver.logout(home), "13900000001", "Parent123");
        // After the login, more than one screen can open before the home. Each one is followed in
        // turn; next fails on its timeout if nothing opens.
        while (!(screen instanceof HomeActivity)) {
            screen = AppDriver.next(screen, 10000);
        }
        Activity plans = schoolPlan(screen);
        // For a parent, the same tool opens the plan list instead of a create screen.
        assertTrue(plans instanceof TeacherDocumentListActivity);
        AppDriver.waitFor(() -> AppDriver.texts(plans).contains("下周一返校，请家长阅读返校须知"), 10000);
        ((PullToRefreshListView) plans.findViewById(R.id.teacher_msg_notify_list_view)).getRefreshableView()
                .performItemClick(null, 1, 1);
        // The row click at position 1 (past the pull header) opens the plan's detail.
        Activity detail = AppDriver.next(plans, 5000);
        // The detail's document list is filled from a reply, so the test waits for the file name
        // before confirming.
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("开学须知.pdf"), 10000);
        // tap waits past the double-tap guard; a plain click could land within it after the row
        // tap.
        AppDriver.tap(detail.findViewById(R.id.btn_commit));
        AppDriver.waitFor(detail::isFinishing, 10000);
        // The same confirmation entry as for an ordinary notice shows the parent's confirm of the
        // plan reached the store.
        assertTrue(server.store().notice(1).getJSONArray("responsed").contains("2:2001"));
    }

    @Test
    public void aPlanForAFixedClassIsSentToTheParentsOfThatClass() {
        // The fixed-class path skips the picker, so only the login and its contacts are needed.
        loginWithContacts("13800000001", "Teach1234");
        // the plan screen for one class, as a class's page would hand it (nothing in the app does yet)
        Activity create = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SchoolPlanCreateMsgNotifyActivity.class)
                .putExtra("from_type", 100).putExtra("groupId", "9310101").putExtra("selected_class_name", "一年级(1)班"));
        // the class id reply is in: the screen has taken the class as its receiving group
        AppDriver.waitFor(() -> !((List<?>) ReflectionHelpers.getField(create, "groupsList")).isEmpty(), 10000);
        // A fixed class whose id reply came in must not close the screen.
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("下周一返校，请家长阅读返校须知");
        // With the group already taken from the class, the send needs no picker step.
        AppDriver.tap(create.findViewById(R.id.tv_common_right1));
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        AppDriver.waitFor(() -> server.store().notice(1) != null, 10000);
        // The fixed class reaches the same two parents as the picker path does.
        assertEquals(2, server.store().notice(1).getJSONArray("receivers").size());
    }

    @Test
    public void aNoticeWithoutReceiversOrContentIsNotSent() {
        loginWithContacts("13800000001", "Teach1234");
        // No group is picked on this screen, so the first send has content but no receivers.
        Activity create = createScreen();
        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("明天上午八点开家长会，请准时参加");
        AppDriver.tap(create.findViewById(R.id.tv_common_right1));
        // The check on receivers runs first; the toast shows and nothing is sent.
        assertEquals("接收人不能为空", ShadowToast.getTextOfLatestToast());

        // Receivers are now present and the content is cleared, so the second check is the one
        // that fires.
        pickGroup(create, "一年级(1)班家长");
        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("");
        AppDriver.tap(create.findViewById(R.id.tv_common_right1));
        assertEquals("通知内容不能为空", ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the server.
        assertTrue(server.store().notices().isEmpty());
    }

    @Test
    public void theSendPasswordGuardsTheScreenAndLocksItAfterThreeMisses() {
        loginWithContacts("13800000001", "Teach1234");
        // Lock settings live in preference instance 1, separate from the instance 0 that holds the
        // policy flag.
        SPreferenceUtil lock = SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 1);
        lock.setBoolean("OPEN_PWD", true);
        lock.setString("PWD", "1357");
        Activity create = createScreen();
        // With the password turned on, the create screen asks for it at once by starting the
        // password screen.
        Intent asked = AppDriver.nextStarted(create, 5000);
        assertEquals("cn.teltaren.xxt." + ActivityNames.enterPasswordActivity, asked.getAction());
        // three misses on the lock screen: it answers "200" and stores when it locked
        lock.setLong("PWS_DT", System.currentTimeMillis());
        // The lock screen itself is not run; its answer is handed straight back, and the create
        // screen finishes on it.
        shadowOf(create).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("content", "200"));
        assertTrue(create.isFinishing());

        // A new create screen finds the lock time just stored and finishes at once with the locked
        // toast, before asking for the password again.
        Activity again = createScreen();
        assertTrue(again.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("由于你之前连续输错3次"));
    }

    @Test
    public void theTypeChooserShowsBothTypesAndHandsTheChosenOneBack() {
        // The launch path goes through the home, so 通知 is reached as a user would reach it.
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("通知"), 5000);
        AppDriver.click(home, "通知");
        Activity create = AppDriver.next(home, 5000);
        AppDriver.tap(create.findViewById(R.id.chose_receiver_type_bt));
        Intent asked = AppDriver.nextStarted(create, 5000);
        // The chooser is started from the create screen's own intent, so its result can be fed
        // back to it.
        Activity chooser = AppDriver.start(asked);
        assertTrue(AppDriver.texts(chooser).containsAll(List.of("普通通知", "重要通知", "完成")));
        AppDriver.click(chooser, "重要通知");
        AppDriver.click(chooser, "完成");
        // The chooser's result intent is forwarded by hand, since the test runs both screens side
        // by side.
        shadowOf(create).receiveResult(asked, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The chosen type's label shows on the create screen.
        assertEquals("重要通知", AppDriver.text(create, R.id.msg_notify_type_text_view));
    }

    @Test
    public void theSentTabStillListsTheSentNoticeWhenThePhoneIsTurned() {
        // The notice exists before the teacher's history list loads.
        sent();
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("通知"), 5000);
        AppDriver.click(home, "通知");
        Activity create = AppDriver.next(home, 5000);
        AppDriver.tap(create.findViewById(R.id.tv_goto_history));
        // Built through a controller so the test can recreate the activity, as a turned phone
        // would.
        ActivityController<TeacherMsgNotifyListActivity1> history = Robolectric.buildActivity(
                TeacherMsgNotifyListActivity1.class, AppDriver.nextStarted(create, 5000)).setup();
        ((android.support.v4.view.ViewPager) history.get().findViewById(R.id.viewPager_notify)).setCurrentItem(1);
        // Page 1 of the pager is where the sent notice appears; its list is filled by a reply.
        AppDriver.waitFor(() -> AppDriver.texts(history.get()).contains("明天上午八点开家长会，请准时参加"), 10000);

        // Recreation replaces the activity, so history.get() returns the new instance. The page is
        // chosen again, and the check is whether the list loads again, not which page is restored.
        history.recreate();
        ((android.support.v4.view.ViewPager) history.get().findViewById(R.id.viewPager_notify)).setCurrentItem(1);
        AppDriver.waitFor(() -> AppDriver.texts(history.get()).contains("明天上午八点开家长会，请准时参加"), 10000);
    }

    /** The teacher's new school plan after a tap on its document button, with the document on the phone. */
    private static Activity planAskingForA(File document) throws Exception {
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        // The document goes where the caller names it, before the picker can scan.
        Files.write(document.toPath(), "返校前请完成健康登记".getBytes(StandardCharsets.UTF_8));
        // Storage permissions are granted so the picker may read external storage when it scans.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity create = schoolPlan(home);
        // Tapping add starts the document picker; the callers start it themselves.
        AppDriver.tap(create.findViewById(R.id.iv_remind_add));
        return create;
    }

    @Test
    public void thePlansDocumentPickerListsTheDocumentsOnThePhone() throws Exception {
        // Placed in external storage, where the picker's scan looks.
        File document = new File(android.os.Environment.getExternalStorageDirectory(), "开学须知.pdf");
        Activity create = planAskingForA(document);
        Activity picker = AppDriver.next(create, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(picker).contains("开学须知.pdf"), 5000);
        // One document found and none yet chosen, as the two counters show.
        assertTrue(AppDriver.texts(picker).containsAll(List.of("选择文档(1)", "确定(0)")));
        ((CheckBox) ((RecyclerView) picker.findViewById(R.id.rv_document)).getChildAt(0).findViewById(R.id.cb_document)).performClick();
        // Ticking the box changes the confirm button's counter to 1, so the text is matched with
        // the new count.
        AppDriver.click(picker, "确定(1)");
        assertEquals(List.of(document.getAbsolutePath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_DOCUMENT"));
    }

    @Test
    public void aParentConfirmsAPlanWithTheButtonOnItsRow() {
        Map<String, Object> p = new HashMap<>();
        p.put("userId", 1001);
        p.put("userType", 1);
        p.put("groups", JSON.parseArray("[{\"groupId\":\"3101012\",\"groupType\":2}]"));
        p.put("content", "下周一返校，请家长阅读返校须知");
        // A second command of the handler creates the plan directly in the store.
        assertEquals(1, new Notice(server.store()).handle("100110", p).getIntValue("state"));
        Activity plans = schoolPlan(AppDriver.launchAndLogin("13900000001", "Parent123", 0));
        AppDriver.waitFor(() -> AppDriver.texts(plans).contains("下周一返校，请家长阅读返校须知"), 10000);
        ListView rows = ((PullToRefreshListView) plans.findViewById(R.id.teacher_msg_notify_list_view)).getRefreshableView();
        // Child 1 is the first data row after the pull header; its report button confirms without
        // opening the detail.
        AppDriver.tap(rows.getChildAt(1).findViewById(R.id.msgnotify_report));
        // The row shows 已确认 once the server's reply arrives.
        AppDriver.waitFor(() -> AppDriver.texts(plans).contains("已确认"), 10000);
        assertTrue(server.store().notice(1).getJSONArray("responsed").contains("2:2001"));
    }

    @Test
    public void thePlansDocumentPickerListsEachDocumentOnceWhenTheUserComesBackToIt() throws Exception {
        Activity create = planAskingForA(new File(android.os.Environment.getExternalStorageDirectory(), "开学须知.pdf"));
        // The picker is built through a controller so its lifecycle can be stepped by hand.
        ActivityController<DocumentListActivity> picker = Robolectric.buildActivity(DocumentListActivity.class,
                AppDriver.nextStarted(create, 5000)).setup();
        AppDriver.waitFor(() -> AppDriver.texts(picker.get()).contains("选择文档(1)"), 5000);
        // the user switches to another app and back: the picker scans the phone again
        picker.pause().stop().restart().start().resume();
        // The rescan shows a progress dialog; the count is checked only after it hides, so a scan
        // still running cannot pass.
        AppDriver.waitFor(() -> !ProgressDialogHelper.isProgressShowing(), 5000);
        assertTrue(AppDriver.texts(picker.get()).contains("选择文档(1)"));
        // The adapter still holds one item after the rescan, so a second scan of the same file is
        // not added on top of the first.
        assertEquals(1, ((RecyclerView) picker.get().findViewById(R.id.rv_document)).getAdapter().getItemCount());
    }
}
