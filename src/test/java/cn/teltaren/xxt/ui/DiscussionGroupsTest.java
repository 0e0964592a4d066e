/*
 * Covers the older group screens for a teacher who is logged in with contacts in setUp: the JX
 * list of class and discussion groups, creating a discussion group and changing its members, and
 * the group picker's result. Member changes are checked on the server through serverMembers, which
 * calls the store's contacts handler directly, so the app's local cache cannot hide a missed
 * update. The member-change test reuses ClickToDialTest.tapContact and the same manual
 * pause/resume used there to return from a picker.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.navigation.ActivityNames;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.view.NoScrollPullToRefreshSwipeListView;
import stubserver.StubServer;

/** The older group lists: the JX class and discussion groups (10021 type 1), and the group picker. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionGroupsTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        ContactBookTest.loginWithContacts("13800000001", "Teach1234");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Casts each row to ContactsGroups, so it only suits adapters whose items are groups.
     */
    private static List<String> names(ListAdapter rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((ContactsGroups) rows.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theJxListShowsClassAndDiscussionGroupsAndOpensAGroupsInfo() {
        Activity lists = AppDriver.start(new Intent(BaseApplication.getAppContext(), JxDiscussionGroupActivity.class));
        // The list is wrapped in a pull-to-refresh view. getRefreshableView gives the inner
        // ListView, whose rows AppDriver.items reads.
        ListView others = ((NoScrollPullToRefreshSwipeListView) lists.findViewById(R.id.lv_otherGroup)).getRefreshableView();
        // The discussion groups arrive from the server after start, so the test waits for the
        // single row before reading names.
        AppDriver.waitFor(() -> AppDriver.items(others).getCount() == 1, 10000);
        assertEquals(List.of("一班家长交流"), names(AppDriver.items(others)));
        assertTrue(names(((ListView) lists.findViewById(R.id.lv_classGroup)).getAdapter()).contains("一年级(1)班"));

        others.performItemClick(AppDriver.items(others).getView(0, null, others), 0, 0);
        Activity info = AppDriver.next(lists, 5000);
        assertEquals("一班家长交流",
                ((TextView) info.findViewById(R.id.textview_groupinfo_activity_groupname)).getText().toString());
    }

    /** The group's members as the server's 10026 lists them. */
    static List<String> serverMembers(StubServer server, String groupId) {
        List<String> names = new ArrayList<>();
        for (Object u : server.store().contacts().handle("address:10026", "10026",
                new HashMap<>(Map.of("groupId", groupId, "userId", 1001))).getJSONArray("users")) {
            names.add(((JSONObject) u).getString("name"));
        }
        return names;
    }

    @Test
    public void aTeacherCreatesADiscussionGroupAndChangesItsMembersFromItsDetails() {
        Activity lists = AppDriver.start(new Intent(BaseApplication.getAppContext(), JxDiscussionGroupActivity.class));
        lists.findViewById(R.id.add_disgroup).performClick();
        Activity picker = AppDriver.next(lists, 5000);
        ClickToDialTest.tapContact(picker, "一年级(1)班家长", "张明家长");
        ClickToDialTest.tapContact(picker, "一年级(1)班家长", "刘洋家长");
        // The group-chat button brings up the naming dialog filled in next.
        picker.findViewById(R.id.group_chat_btn).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.setgroupname_edit)).setText("春游家长群");
        name.findViewById(R.id.setgroupedit_ok).performClick();
        // The picker finishes once the group is created, so its finishing marks the end of the
        // request.
        AppDriver.waitFor(picker::isFinishing, 10000);
        // the contact book the picker fetched again (10021) holds it
        ContactsGroups created = ContactBookTest.groups(21).stream().filter(g -> "春游家长群".equals(g.getName())).findFirst().get();
        // The server lists the creator 王老师 first, then the picked parents in tap order.
        assertEquals(List.of("王老师", "张明家长", "刘洋家长"), serverMembers(server, created.getId()));

        // its chat's info button opens its details; the members open the picker with them ticked
        Activity chat = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsChatActivity).putExtra("contactsGroups", created));
        chat.findViewById(R.id.iv_common_right2).performClick();
        Activity details = AppDriver.next(chat, 5000);
        GridView grid = details.findViewById(R.id.studentsInfo_gridview);
        AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000);
        grid.performItemClick(null, 0, 0);
        Activity members = AppDriver.next(details, 5000);
        // Tapping 张明家长 again unticks him, and 陈静家长 from class (2) is added, so the server should
        // end up with 王老师, 刘洋家长 and 陈静家长.
        ClickToDialTest.tapContact(members, "一年级(1)班家长", "张明家长");
        ClickToDialTest.tapContact(members, "一年级(2)班家长", "陈静家长");
        members.findViewById(R.id.title_finish_view).performClick();
        // Pauses the picker and resumes the details screen explicitly, so the details screen goes
        // through onResume as on a real return.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(members);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        // Polls the server because the member update is sent after the details screen resumes.
        AppDriver.waitFor(() -> serverMembers(server, created.getId()).equals(List.of("王老师", "刘洋家长", "陈静家长")), 10000);
    }

    @Test
    public void thePickerHandsBackTheChosenGroup() {
        Activity picker = AppDriver.start(new Intent(BaseApplication.getAppContext(), DiscussionGroupActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.group_listview_class);
        AppDriver.waitFor(() -> names(list.getAdapter()).contains("一班家长交流"), 5000);
        // The row's position is looked up by name because the list order is not fixed by the test.
        int row = names(list.getAdapter()).indexOf("一班家长交流");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // A click finishes the picker at once with RESULT_OK, and the chosen group's id is in the
        // "groupId" extra.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("8100001", shadowOf(picker).getResultIntent().getStringExtra("groupId"));
    }
}
