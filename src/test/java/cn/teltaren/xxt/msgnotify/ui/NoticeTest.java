package cn.teltaren.xxt.msgnotify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;

import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import stubserver.StubServer;

/** Notices: a teacher sends one to the parents of her class, a parent reads and confirms it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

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

    /** Logs in and waits until the contacts the login loads are in the user's database. */
    private static void loginWithContacts(String phone, String password) {
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        AppDriver.next(AppDriver.login(login, phone, password), 10000);
        AppDriver.waitFor(() -> {
            try {
                return !ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryGroups(2).isEmpty();
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    /** On the receiver picker, ticks the group of that name and confirms. */
    private static void pickGroup(Activity create, String name) {
        create.findViewById(R.id.chose_receiver_bt).performClick();
        Intent started = shadowOf(create).getNextStartedActivity();
        Activity picker = AppDriver.start(new Intent(started));
        ExpandableListView list = picker.findViewById(R.id.contacts_expandaList_view);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            if (name.equals(((ContactsGroups) row.findViewById(R.id.group_radioButton).getTag()).getName())) {
                row.findViewById(R.id.group_radioButton).performClick();
            }
        }
        picker.findViewById(R.id.contacts_chose_confirm).performClick();
        shadowOf(create).receiveResult(started, Activity.RESULT_OK, null);
    }

    private static Activity createScreen() {
        return AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.teacherCreateMsgNotifyActivity));
    }

    @Test
    public void aTeacherSendsANoticeToTheParentsOfHerClass() {
        loginWithContacts("13800000001", "Teach1234");
        Activity create = createScreen();
        pickGroup(create, "一年级(1)班家长");
        ((EditText) create.findViewById(R.id.send_msg_notify_content)).setText("明天上午八点开家长会，请准时参加");
        AppDriver.tap(create.findViewById(R.id.tv_common_right1));
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();

        AppDriver.waitFor(() -> server.store().notice(1) != null, 10000);
        JSONObject notice = server.store().notice(1);
        assertEquals("明天上午八点开家长会，请准时参加", notice.getString("content"));
        assertEquals(2, notice.getJSONArray("receivers").size());
        assertTrue(notice.getJSONArray("receivers").toJSONString().contains("\"userId\":2001"));
    }
}
