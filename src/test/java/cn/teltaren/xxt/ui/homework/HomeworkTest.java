/*
 * Tests homework end to end with Robolectric against a stub server. A teacher creates it from the
 * type chooser or the class chat, parents list and open it and report it done, and the teacher
 * checks who read it, reminds the rest and views the report. Several tests seed homework 1
 * directly through the server's Homework handler with assigned() and then mark reads or finishes
 * in the store. For a teacher, the test waits until the local contacts database holds the parent
 * names before opening the check or report screens. Screens are opened by implicit intents whose
 * actions are built from ActivityNames.
 */
package cn.teltaren.xxt.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.navigation.ActivityNames;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.homework.create.HomeworkCreateActivity1;
import stubserver.Homework;
import stubserver.StubServer;

/** Homework: a teacher assigns it, parents see it and feed back, the teacher checks and reports. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    private StubServer server;

    @Before
    public void startServer() {
        // Every test starts from a new process state with its own server, so homework ids start
        // again at 1.
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void loginAs(String phone, String password) {
        // The login screen is opened by its action name. next waits for the screen the login
        // starts, so the session is in place before the test continues.
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        AppDriver.next(AppDriver.login(login, phone, password), 10000);
    }

    private static List<ContactsInformation> contacts() {
        try {
            // An empty filter queries every stored contact. The SQLException is rethrown unchecked
            // so the helper can be called inside waitFor lambdas, which cannot throw checked
            // exceptions.
            return ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryInfromation2("");
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(List<ContactsInformation> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactsInformation c : contacts) {
            names.add(c.getName());
        }
        return names;
    }

    private static Activity createScreen() {
        Activity choose = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.chooseHomeWorkTypeActivity));
        // The interactive homework option opens the create screen. The wait then holds until the
        // class checkbox and subject button have their labels, which arrive from the server.
        choose.findViewById(R.id.hudongLinearlayout).performClick();
        Activity create = AppDriver.next(choose, 5000);
        AppDriver.waitFor(() -> ((CheckBox) create.findViewById(R.id.grade_1)).getText().length() > 0
                && ((RadioButton) create.findViewById(R.id.subject_2)).getText().length() > 0, 10000);
        return create;
    }

    /** The create screen as the class chat of 一年级(1)班 opens it. */
    private static Activity classChatCreateScreen() {
        // Opens the create screen with the extras the class chat passes: from_type 100 and the
        // name and id of class 310101.
        return AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.homeworkCreateActivity)
                .putExtra("from_type", 100).putExtra("selected_class_name", "一年级(1)班").putExtra("selected_class_id", 310101));
    }

    /** Picks 数学, types the content, sends and confirms, and waits until the create screen closes. */
    private static void send(Activity create, String content) {
        ((RadioButton) create.findViewById(R.id.subject_2)).setChecked(true);
        ((EditText) create.findViewById(R.id.homework_content)).setText(content);
        // The right button asks for confirmation, and the dialog's submit button sends. The create
        // screen finishing is the sign that the send has completed.
        create.findViewById(R.id.tv_common_right1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        AppDriver.waitFor(create::isFinishing, 10000);
    }

    /** The check screen of homework 1. */
    private static Activity checkScreen() {
        // The id is passed as a long (1L). getLongExtra returns its default for an extra stored as
        // an int, so writing 1 here would lose the id.
        return AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.homeworkCheckActivity)
                .putExtra("id_java_bean", 1L));
    }

    @Test
    public void aTeacherAssignsHomeworkToHerClass() {
        loginAs("13800000001", "Teach1234");
        Activity create = createScreen();
        assertTrue(create instanceof HomeworkCreateActivity1);
        assertEquals("一年级(1)班", ((CheckBox) create.findViewById(R.id.grade_1)).getText().toString());
        ((CheckBox) create.findViewById(R.id.grade_1)).setChecked(true);
        send(create, "完成数学练习册第十二页全部习题");
        assertEquals("发送作业成功！", ShadowToast.getTextOfLatestToast());
        // The first homework the store keeps gets id 1. It holds the content, the subject name of
        // subject_2, and the id of the ticked class.
        JSONObject homework = server.store().homework(1);
        assertEquals("完成数学练习册第十二页全部习题", homework.getString("content"));
        assertEquals("数学", homework.getString("subjectName"));
        assertEquals(310101, homework.getIntValue("classId"));
    }

    @Test
    public void aVoiceTheTeacherRecordsReachesTheServerWithTheHomework() {
        loginAs("13800000001", "Teach1234");
        Activity create = createScreen();
        ((CheckBox) create.findViewById(R.id.grade_1)).setChecked(true);
        ((RadioButton) create.findViewById(R.id.subject_2)).setChecked(true);
        ((EditText) create.findViewById(R.id.homework_content)).setText("听录音，跟读课文第三课两遍");
        // Granting the recording permission up front keeps a permission request from stopping the
        // recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        create.findViewById(R.id.iv_voice_add).performClick();
        // tap to start, three seconds of speech, tap to stop
        AppDriver.touch(create.findViewById(R.id.record_audio_dialog_img), MotionEvent.ACTION_DOWN);
        AppDriver.speak(3);
        AppDriver.touch(create.findViewById(R.id.record_audio_dialog_img), MotionEvent.ACTION_DOWN);
        create.findViewById(R.id.tv_common_right1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();

        AppDriver.waitFor(create::isFinishing, 10000);
        JSONObject audio = JSON.parseArray(server.store().homework(1).getString("audios")).getJSONObject(0);
        // The duration is stored in milliseconds, so three seconds gives 3000.
        assertEquals(3000, audio.getIntValue("duration"));
        String url = audio.getString("url");
        // The stored file name is the part of the URL after the last slash. Its upload must be
        // exactly 6 + 150 * 32 = 4806 bytes long.
        assertEquals(6 + 150 * 32, server.store().upload(url.substring(url.lastIndexOf('/') + 1)).length);
    }

    @Test
    public void homeworkAssignedFromTheClassChatGoesToThatClassAndBackToTheChat() {
        loginAs("13800000001", "Teach1234");
        Activity create = classChatCreateScreen();
        assertTrue(create instanceof HomeworkCreateActivity1);
        AppDriver.waitFor(() -> ((RadioButton) create.findViewById(R.id.subject_2)).getText().length() > 0, 10000);
        send(create, "背诵古诗两首并默写一遍");
        // When started from the chat, the create screen returns RESULT_OK with the new id 1 under
        // "homeWorkId".
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals(1L, shadowOf(create).getResultIntent().getLongExtra("homeWorkId", 0));
        assertEquals(310101, server.store().homework(1).getIntValue("classId"));
    }

    /** Homework 1, for class 一年级(1)班, as the teacher 1001 would have sent it; due in a day. */
    private void assigned() {
        // Builds the request parameters as the app would and calls handler "10069" directly,
        // without going through the UI. lastDt is one day ahead: now plus 86400000 ms, which is 24
        // hours.
        Map<String, Object> p = new HashMap<>();
        p.put("userId", 1001);
        p.put("userType", 1);
        p.put("subjectId", "1");
        p.put("classIds", "310101");
        p.put("lastDt", String.valueOf(System.currentTimeMillis() + 86400000L));
        p.put("content", "朗读课文第三课并背诵第二段");
        // The handler must answer with state 1; otherwise the tests that build on homework 1 would
        // start without it.
        assertEquals(1, new Homework(server.store()).handle("10069", p).getIntValue("state"));
    }

    @Test
    public void aParentSeesTheHomeworkOfTheChildsClass() {
        assigned();
        loginAs("13900000001", "Parent123");
        Activity list = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.homeworkListActivity));
        AppDriver.waitFor(() -> AppDriver.texts(list).contains("朗读课文第三课并背诵第二段"), 10000);
    }

    @Test
    public void aTeacherSeesWhoHasNotReadItAndRemindsThem() {
        assigned();
        // a parent has read it
        server.store().homework(1).getJSONArray("read").add(7001);
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        loginAs("13800000001", "Teach1234");
        // Waits until the teacher's local contacts hold the parent names before opening the check
        // screen, which is then expected to list them.
        AppDriver.waitFor(() -> texts(contacts()).contains("刘洋家长"), 10000);

        Activity check = checkScreen();
        // With one parent read, the unread header shows 1. Only the unread parent's name appears.
        AppDriver.waitFor(() -> AppDriver.texts(check).contains("未查阅（1）"), 10000);
        assertTrue(AppDriver.texts(check).contains("刘洋家长"));
        assertFalse(AppDriver.texts(check).contains("张明家长"));
        check.findViewById(R.id.btn_remind).performClick();
        AppDriver.waitFor(() -> "已提醒1位家长".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The remind button records the unread parent, user 2002, in the store's "reminded" list.
        assertEquals(2002, server.store().homework(1).getJSONArray("reminded").getJSONObject(0).getIntValue("userId"));
    }

    @Test
    public void aParentOpensItAndReportsItDone() {
        assigned();
        loginAs("13900000001", "Parent123");
        Activity detail = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.homeworkDetailActivity)
                .putExtra("id_java_bean", 1L));
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("朗读课文第三课并背诵第二段"), 10000);
        // Just opening the detail marks it read: this parent's id, 7001, is now in the read list.
        assertTrue(server.store().homework(1).getJSONArray("read").contains(7001));

        detail.findViewById(R.id.homework_finished).performClick();
        Activity finished = AppDriver.next(detail, 5000);
        ListView options = finished.findViewById(R.id.listView);
        AppDriver.waitFor(() -> options.getAdapter() != null && options.getAdapter().getCount() == 3, 10000);
        // Selects the option at row 1, passing its view as a real click would.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        finished.findViewById(R.id.btn_commit).performClick();
        AppDriver.waitFor(finished::isFinishing, 10000);
        // Option row 1 is stored as the value 2 for parent 7001 under "finished".
        assertEquals(2, server.store().homework(1).getJSONObject("finished").getIntValue("7001"));
    }

    @Test
    public void theReportCountsWhoReadItAndHowLongItTook() {
        assigned();
        server.store().homework(1).getJSONArray("read").add(7001);
        // Seeds a read and a finish value of 2 for 7001, the same value the report test above
        // produced through the UI.
        server.store().homework(1).getJSONObject("finished").put("7001", 2);
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        loginAs("13800000001", "Teach1234");
        AppDriver.waitFor(() -> texts(contacts()).contains("刘洋家长"), 10000);

        Activity report = AppDriver.start(new Intent("cn.teltaren.xxt.HomeworkReportActivity").putExtra("id_java_bean", 1L));
        AppDriver.waitFor(() -> AppDriver.texts(report).contains("已查阅 1人"), 10000);
        // One of two parents has read it, so the report shows 1 read, 1 unread, and 50%.
        assertTrue(AppDriver.texts(report).containsAll(List.of("未查阅 1人", "50%")));
        ((RadioButton) report.findViewById(R.id.rb_report_finish)).setChecked(true);
        // Each radio button switches the report to another view. The test waits for that view's
        // text before going on.
        AppDriver.waitFor(() -> AppDriver.texts(report).contains("已完成 1人"), 10000);
        ((RadioButton) report.findViewById(R.id.rb_report_time)).setChecked(true);
        AppDriver.waitFor(() -> AppDriver.texts(report).contains("30-60分钟"), 10000);
        // the row of 30-60分钟 names who took that long
        ListView rows = report.findViewById(R.id.lv_report);
        // Row 1 of the time breakdown is the one for finish value 2. Its only parent makes
        // "1人占100%".
        assertEquals("1人占100%", AppDriver.rowText(rows, 1, R.id.tv_report_percent));
        GridView persons = rows.getAdapter().getView(1, null, rows).findViewById(R.id.gv_persons);
        assertEquals(1, persons.getAdapter().getCount());
        // The person grid in that row holds the single contact whose finish value was seeded.
        assertEquals("张明家长", ((ContactsInformation) persons.getAdapter().getItem(0)).getName());
    }

    @Test
    public void theOlderDetailShowsTheHomeworkAndOpensWhoFinishedIt() {
        assigned();
        server.store().homework(1).getJSONArray("read").add(7001);
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        loginAs("13800000001", "Teach1234");
        AppDriver.waitFor(() -> texts(contacts()).contains("刘洋家长"), 10000);
        HomeworkListBean bean = new HomeworkListBean();
        bean.setId(1L);
        bean.setContent("朗读课文第三课并背诵第二段");
        // The older detail screen takes a HomeworkListBean under "bean" and shows the bean's
        // content as given.
        Activity details = AppDriver.start(new Intent("cn.teltaren.xxt.HomeworkDetailsActivity").putExtra("bean", bean));
        assertEquals("朗读课文第三课并背诵第二段", AppDriver.text(details, R.id.details_content));
        details.findViewById(R.id.homework_details_ok).performClick();
        // The ok button starts the report screen. The test starts that intent itself and waits for
        // the read count.
        Activity report = AppDriver.start(AppDriver.nextStarted(details, 5000));
        AppDriver.waitFor(() -> AppDriver.texts(report).contains("已查阅 1人"), 10000);
    }

    @Test
    public void electronicHomeworkOpensThePageTheServerGives() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity choose = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.chooseHomeWorkTypeActivity));
        choose.findViewById(R.id.dzzy_linearlayout).performClick();
        Activity page = AppDriver.next(choose, 5000);
        WebView web = page.findViewById(R.id.webview);
        // The web view must load exactly the URL the server returns for electronic homework.
        AppDriver.waitFor(() -> "http://127.0.0.1:18080/cp/623".equals(shadowOf(web).getLastLoadedUrl()), 10000);
    }

    @Test
    public void homeworkWithoutEnoughContentOrAClassIsNotSent() {
        loginAs("13800000001", "Teach1234");
        Activity create = createScreen();
        ((EditText) create.findViewById(R.id.homework_content)).setText("太短了");
        create.findViewById(R.id.tv_common_right1).performClick();
        // Content is checked first. "太短了" has three characters, under the 10-character minimum, so
        // this toast appears before any class check.
        assertEquals("请输入作业内容，不少于10个字", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.homework_content)).setText("完成数学练习册第十二页全部习题");
        create.findViewById(R.id.tv_common_right1).performClick();
        // The 15-character content passes the length check, so the missing class is reported next.
        assertEquals("请选择班级！", ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the server, so the store holds no homework.
        assertTrue(server.store().homeworks().isEmpty());
    }

    @Test
    public void homeworkPastItsEndIsShownExpired() {
        assigned();
        // Moving endDt one second into the past makes the list show the homework as expired
        // instead of unread.
        server.store().homework(1).put("endDt", System.currentTimeMillis() - 1000);
        loginAs("13900000001", "Parent123");
        Activity list = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.homeworkListActivity));
        AppDriver.waitFor(() -> AppDriver.texts(list).contains("已过期"), 10000);
        assertFalse(AppDriver.texts(list).contains("未读"));
    }

    @Test
    public void aPullAfterEveryParentReadItLeavesNoOneToRemind() {
        assigned();
        server.store().homework(1).getJSONArray("read").add(7001);
        AppDriver.agreePolicy(AppDriver.launchAndLogin("13800000001", "Teach1234", 0));
        AppDriver.waitFor(() -> texts(contacts()).contains("刘洋家长"), 10000);
        Activity check = checkScreen();
        AppDriver.waitFor(() -> AppDriver.texts(check).contains("未查阅（1）"), 10000);
        // Marks the remaining parents read in the store only after the check screen has loaded.
        // The screen therefore changes only if the pull refreshes it.
        server.store().homework(1).getJSONArray("read").addAll(List.of(7002, 7005));
        View pull = check.findViewById(R.id.homework_check_listview);
        // Drags the pull list to refresh. Afterwards no parent is unread and the remind button is
        // hidden.
        AppDriver.drag(pull, false);
        AppDriver.waitFor(() -> AppDriver.texts(check).contains("未查阅（0）"), 10000);
        assertEquals(View.GONE, check.findViewById(R.id.btn_remind).getVisibility());
    }

    @Test
    public void aTapOnTheAllReadRowKeepsTheCheckOpen() {
        assigned();
        server.store().homework(1).getJSONArray("read").addAll(List.of(7001, 7002, 7005));
        AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        Activity check = checkScreen();
        AppDriver.waitFor(() -> AppDriver.texts(check).contains("您的学生都已查阅作业"), 10000);
        // Climbs from the view holding the text to the row that is a direct child of the list, so
        // the touch lands on that row.
        View row = AppDriver.find(check.getWindow().getDecorView(), "您的学生都已查阅作业");
        ListView list = ((PullToRefreshListView) check.findViewById(R.id.homework_check_listview)).getRefreshableView();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // Touches the row at its vertical centre, for example top 0 and height 100 give y 50. Raw
        // down and up events go through the list's own click handling.
        int y = row.getTop() + row.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        // Lets a second pass so any finish the tap caused would have happened before the asserts.
        AppDriver.settle(1000);
        assertFalse(check.isFinishing());
        assertTrue(AppDriver.texts(check).contains("您的学生都已查阅作业"));
    }

    @Test
    public void homeworkFromTheClassChatSkipsTheClassesChosenLastTime() {
        AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        Activity create = createScreen();
        ((CheckBox) create.findViewById(R.id.grade_2)).setChecked(true);
        send(create, "完成数学练习册第十二页全部习题");

        Activity chat = classChatCreateScreen();
        AppDriver.waitFor(() -> ((CheckBox) chat.findViewById(R.id.grade_2)).getText().length() > 0
                && ((RadioButton) chat.findViewById(R.id.subject_2)).getText().length() > 0, 10000);
        send(chat, "背诵古诗两首并默写一遍");
        assertEquals(2, server.store().homeworks().size());
        // The second homework, sent from the chat of class 310101, goes only to that class and
        // ignores the earlier grade_2 choice.
        assertEquals(310101, server.store().homework(2).getIntValue("classId"));
    }
}
