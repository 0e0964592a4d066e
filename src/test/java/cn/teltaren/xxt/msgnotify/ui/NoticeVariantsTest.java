/*
 * Robolectric tests that drive the Guangdong, Fujian and Zhejiang notice screens against a stub
 * server running in the same JVM. Each test starts from a new app process and a fresh server. Most
 * tests then seed a notice through the server's own Notice handler and sign in a teacher or a
 * parent. They then drive the list, create, picker and detail activities by tapping views. Each
 * test checks what the screens show, what the server's store recorded, or both. The store numbers
 * notices from 1, so a seeded notice is notice 1 and the next one sent is notice 2.
 */
package cn.teltaren.xxt.msgnotify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import stubserver.Notice;
import stubserver.StubServer;

/** The province variants of the notice screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeVariantsTest {

    private StubServer server;

    @Before
    public void startServer() {
        // The app process is renewed before the server starts, so no sign-in or screen from an
        // earlier test carries over.
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        // Stopping releases the default port, which the next test's StubServer.start binds again.
        server.stop();
    }

    /** A notice from the teacher 1001 to the parents of 一年级(1)班, signed 王老师. */
    private void sent(String content) {
        // Request fields for code 100104, sent as teacher 1001 (userType 1) and marked important.
        Map<String, Object> p = new HashMap<>();
        p.put("userId", 1001);
        p.put("userType", 1);
        // One receiver group, given as a JSON array because the handler reads a list of group
        // objects.
        p.put("groups", JSON.parseArray("[{\"groupId\":\"3101012\",\"groupType\":2}]"));
        p.put("content", content);
        p.put("sign", "王老师");
        p.put("important", 1);
        // Calls the handler directly on the store rather than over the network. A failed seed then
        // fails here on state != 1, instead of showing up later as a timed-out wait.
        assertEquals(1, new Notice(server.store()).handle("100104", p).getIntValue("state"));
    }

    @Test
    public void theTeachersGuangdongListShowsWhatSheSentAndOpensIt() {
        sent("周五下午放学时间提前到三点");
        AppDriver.signIn(server.store(), "13800000001");
        // currentTab 1 opens the list on its sent tab; the recreate test below passes the same
        // extra.
        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TeacherMsgNotifyListActivityGD.class)
                .putExtra("currentTab", 1));
        AppDriver.waitFor(() -> AppDriver.texts(list).contains("周五下午放学时间提前到三点"), 10000);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.teacher_msg_notify_list_view)).getRefreshableView();
        // Clicks position 2 of the inner ListView of the pull-to-refresh wrapper; no view is
        // passed, only the position.
        rows.performItemClick(null, 2, 0);
        // Returns the activity that list started within 5000 ms; the instanceof check confirms the
        // click opened the teacher's detail screen.
        Activity detail = AppDriver.next(list, 5000);
        assertTrue(detail instanceof TeacherMsgNotifyDetailActivity);
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("周五下午放学时间提前到三点"), 5000);
    }

    @Test
    public void theGuangdongSentListKeepsItsTypeWhenThePhoneIsTurned() {
        sent("周五下午放学时间提前到三点");
        // Logs in through the real login flow with a password, unlike signIn, which writes the
        // session straight from the store.
        AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        ActivityController<TeacherMsgNotifyListActivityGD> list = Robolectric.buildActivity(TeacherMsgNotifyListActivityGD.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherMsgNotifyListActivityGD.class).putExtra("currentTab", 1)).setup();
        AppDriver.waitFor(() -> AppDriver.texts(list.get()).contains("周五下午放学时间提前到三点"), 10000);

        // Recreating the activity imitates a rotation; the list must reload the sent notices
        // rather than fall back to its empty-list text.
        list.recreate();
        AppDriver.waitFor(() -> AppDriver.texts(list.get()).contains("周五下午放学时间提前到三点"), 10000);
        assertFalse(AppDriver.texts(list.get()).contains("最近没有收到通知"));
    }

    @Test
    public void theFujianScreenSendsAgainToTheSameParentWithHerSignature() {
        sent("本周五家长开放日");
        AppDriver.signIn(server.store(), "13800000001");
        Activity create = AppDriver.start(new Intent("cn.teltaren.xxt.TeacherCreateMsgNotifyActivityFJ")
                .putExtra("sendmore", "1").putExtra("addnewsms", "2001").putExtra("usertype", "2").putExtra("name", "张明家长;"));
        TextView signature = create.findViewById(R.id.msg_notify_signature_tv);
        // The signature is filled in from the server, so the wait passes only once it matches the
        // sign seeded by sent.
        AppDriver.waitFor(() -> "王老师".equals(signature.getText().toString()), 10000);
        assertEquals("再发一条", ((TextView) create.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("开放日改到下周一");
        AppDriver.tap(create.findViewById(R.id.send_msg_notify_bt));
        AppDriver.waitFor(create::isFinishing, 10000);
        // Notice 2, because sent already stored notice 1.
        JSONObject notice = server.store().notice(2);
        assertEquals("开放日改到下周一", notice.getString("content"));
        assertEquals("王老师", notice.getString("sign"));
        assertEquals(1, notice.getJSONArray("receivers").size());
        assertEquals(2001, notice.getJSONArray("receivers").getJSONObject(0).getIntValue("userId"));
    }

    @Test
    public void theZhejiangListsShowTheNoticeToBothSides() {
        sent("下周三学校运动会");
        AppDriver.signIn(server.store(), "13800000001");
        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TeacherMsgNotifyListActivityZJM.class));
        // The list is tapped on article_author before its rows are awaited; zhejiangNewNotice
        // makes the same tap before looking for the create button.
        AppDriver.tap(list.findViewById(R.id.article_author));
        AppDriver.waitFor(() -> AppDriver.texts(list).contains("下周三学校运动会"), 10000);

        // Starts a second process on the same store, so the parent 13900000001 sees the teacher's
        // seeded notice.
        AppDriver.newProcess();
        AppDriver.signIn(server.store(), "13900000001");
        Activity parent = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ParentMsgNotifyListActivityZJM.class));
        AppDriver.waitFor(() -> AppDriver.texts(parent).contains("下周三学校运动会"), 10000);
        ((PullToRefreshListView) parent.findViewById(R.id.parent_msg_notify_refresh_id)).getRefreshableView().performItemClick(null, 1, 0);
        // Position 1 was clicked in the parent's list, unlike position 2 in the Guangdong
        // teacher's list.
        Activity detail = AppDriver.next(parent, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("下周三学校运动会"), 5000);
    }

    @Test
    public void theZhejiangTeacherSendsToAClassPickedFromHerClasses() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity create = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TeacherCreateMsgNotifyActivityZJ.class));
        AppDriver.tap(create.findViewById(R.id.chose_receiver_bt));
        Activity picker = AppDriver.next(create, 5000);
        ExpandableListView classes = picker.findViewById(R.id.contacts_expandaList_view);
        AppDriver.waitFor(() -> classes.getExpandableListAdapter() != null, 10000);
        // Position 0 is the first group row, so the whole first class is picked without expanding
        // it.
        classes.performItemClick(null, 0, 0);
        AppDriver.tap(picker.findViewById(R.id.title_finish_view));
        // Robolectric does not run the lifecycle when the picker finishes, so pausing the picker
        // and resuming create lets create read the choice in onResume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(create);
        assertEquals("一年级(1)班;", ((TextView) create.findViewById(R.id.msg_notify_receiver_text_view)).getText().toString());

        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("明天上午九点开家长会");
        AppDriver.tap(create.findViewById(R.id.send_msg_notify_bt));
        AppDriver.waitFor(create::isFinishing, 10000);
        // Notice 1, as nothing was seeded; the class's receivers must include parent 2001.
        JSONObject notice = server.store().notice(1);
        assertEquals("明天上午九点开家长会", notice.getString("content"));
        assertEquals("王老师", notice.getString("sign"));
        assertTrue(notice.getJSONArray("receivers").toJSONString().contains("2001"));
    }

    @Test
    public void theFujianTeacherPicksOneParentInTheReceiverPicker() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity create = AppDriver.start(new Intent("cn.teltaren.xxt.TeacherCreateMsgNotifyActivityFJ"));
        AppDriver.tap(create.findViewById(R.id.chose_receiver_bt));
        Intent asked = AppDriver.nextStarted(create, 5000);
        Activity picker = AppDriver.start(new Intent(asked));
        ExpandableListView list = picker.findViewById(R.id.contacts_expandaList_view);
        AppDriver.waitFor(() -> list.getExpandableListAdapter() != null, 10000);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        list.expandGroup(0);
        // Scans the first group's children until the name matches. If no child matches, getChild
        // runs past the end and the test fails there.
        int child = 0;
        while (!((ContactsInformation) groups.getChild(0, child)).getName().equals("张明家长")) {
            child++;
        }
        // With the group expanded, the child's packed position is turned into a flat list
        // position, which performItemClick expects.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        AppDriver.tap(picker.findViewById(R.id.contacts_chose_confirm));
        assertTrue(picker.isFinishing());
        // The result carries no data, so create must take the chosen parent from state kept
        // outside the result intent.
        shadowOf(create).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(((TextView) create.findViewById(R.id.msg_notify_receiver_text_view)).getText().toString().startsWith("张明家长;"));

        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("请带孩子参加周六的义卖");
        AppDriver.tap(create.findViewById(R.id.send_msg_notify_bt));
        AppDriver.waitFor(create::isFinishing, 10000);
        JSONObject notice = server.store().notice(1);
        assertEquals("请带孩子参加周六的义卖", notice.getString("content"));
        // Exactly one receiver: the single parent, not the whole class.
        assertEquals(1, notice.getJSONArray("receivers").size());
        assertEquals(2001, notice.getJSONArray("receivers").getJSONObject(0).getIntValue("userId"));
    }

    /** The Zhejiang teacher's notice list and the new-notice screen its create button opens. */
    private static Activity zhejiangNewNotice() {
        // Shared by the two tests below; the caller must already be signed in.
        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TeacherMsgNotifyListActivityZJM.class));
        AppDriver.tap(list.findViewById(R.id.article_author));
        // Waits until the create button exists, which follows the article_author tap.
        AppDriver.waitFor(() -> list.findViewById(R.id.create_msg_notify_bt) != null, 5000);
        AppDriver.tap(list.findViewById(R.id.create_msg_notify_bt));
        return AppDriver.next(list, 5000);
    }

    @Test
    public void theZhejiangTeacherCreatesANoticeFromHerSentList() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity create = zhejiangNewNotice();
        AppDriver.tap(create.findViewById(R.id.chose_receiver_bt));
        Activity picker = AppDriver.next(create, 5000);
        ExpandableListView groups = picker.findViewById(R.id.contacts_expandaList_view);
        AppDriver.waitFor(() -> groups.getExpandableListAdapter() != null, 10000);
        groups.expandGroup(0);
        int child = 0;
        while (!((ContactsInformation) groups.getExpandableListAdapter().getChild(0, child)).getName().equals("张明家长")) {
            child++;
        }
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        AppDriver.tap(picker.findViewById(R.id.contacts_chose_confirm));
        // Here create itself is paused and resumed, to make it refresh its receiver text after the
        // picker's confirm.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(create);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(create);
        assertEquals("张明家长;", ((TextView) create.findViewById(R.id.msg_notify_receiver_text_view)).getText().toString());

        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("下周一体检，请空腹到校");
        AppDriver.tap(create.findViewById(R.id.send_msg_notify_bt));
        AppDriver.waitFor(create::isFinishing, 10000);
        JSONObject notice = server.store().notice(1);
        assertEquals("下周一体检，请空腹到校", notice.getString("content"));
        assertEquals(2001, notice.getJSONArray("receivers").getJSONObject(0).getIntValue("userId"));
    }

    @Test
    public void theZhejiangTeacherAttachesAPhotoPickedFromTheAlbum() throws Exception {
        AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        Activity create = zhejiangNewNotice();
        AppDriver.tap(create.findViewById(R.id.zjm_createMsg_imageView));
        // The image view opens a popup window; its pick-photo button is clicked in place.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        Intent picker = AppDriver.nextStarted(create, 5000);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        File photo = new File(create.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40 by 30 PNG, so the screen can decode the file it is handed.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file Uri as the pick result. The grid must then hold one Image whose path is
        // this file.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        GridView images = create.findViewById(R.id.image_gridview);
        assertEquals(1, images.getAdapter().getCount());
        assertEquals(photo.getPath(), ((Image) images.getAdapter().getItem(0)).getFilePath());
    }

    @Test
    public void theClassPickersBoxChecksAllAgainAfterOneClassWasTakenOut() {
        AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        Activity create = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TeacherCreateMsgNotifyActivityZJ.class));
        AppDriver.tap(create.findViewById(R.id.chose_receiver_bt));
        Activity picker = AppDriver.next(create, 5000);
        ExpandableListView classes = picker.findViewById(R.id.contacts_expandaList_view);
        AppDriver.waitFor(() -> classes.getExpandableListAdapter() != null, 10000);
        // Check-all selects both classes, so the count reads 2.
        AppDriver.tap(picker.findViewById(R.id.check_all_check));
        AppDriver.waitFor(() -> "已选择（2）班".equals(AppDriver.text(picker, R.id.check_contacts_countTv)), 5000);
        // Clicking class 0 unchecks it, and the count drops to 1.
        classes.performItemClick(null, 0, 0);
        assertEquals("已选择（1）班", AppDriver.text(picker, R.id.check_contacts_countTv));
        // Check-all tapped again must select every class again, bringing the count back to 2.
        AppDriver.tap(picker.findViewById(R.id.check_all_check));
        AppDriver.waitFor(() -> "已选择（2）班".equals(AppDriver.text(picker, R.id.check_contacts_countTv)), 5000);
    }
}
