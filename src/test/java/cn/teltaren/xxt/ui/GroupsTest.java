/*
 * Exercises group details opened from a chat and from class management against a stub server,
 * checking each effect both on screen and in the server's store. groupDetails, memberNames and
 * rename drive the details screen. remindScreen builds a fixed member list for the remind screen.
 * Most tests log in with ContactBookTest.loginWithContacts, because groupDetails takes its group
 * from the loaded contact book. A screen that another screen starts for a result is started by
 * hand, and its result is fed back with receiveResult.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.GroupUser;

import java.util.ArrayList;
import java.util.List;
import stubserver.StubServer;

/** Group info from a group chat (members, rename, exit) and from the class apps (members, group card). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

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

    /** The group chat's info button opens the group's details with the group of the chat. */
    private static Activity groupDetails(int type) {
        // The first contact-book group of the given type is used, so the contact book has to be
        // loaded first. Class id 310101 is fixed. The method returns only once the name view has
        // text and the title is set, so callers can tap at once.
        ContactsGroups group = ContactBookTest.groups(type).get(0);
        Intent intent = new Intent(BaseApplication.getAppContext(), GroupDetailActivity1.class)
                .putExtra("contactsGroups", group)
                .putExtra("selected_class_id", 310101L)
                .putExtra("selected_class_name", "一年级(1)班");
        Activity details = AppDriver.start(intent);
        AppDriver.waitFor(() -> ((TextView) details.findViewById(R.id.tv_group_name)).getText().length() > 0
                && details.getTitle() != null, 5000);
        return details;
    }

    private static List<String> memberNames(Activity details) {
        // A null adapter ends the loop with an empty list, so callers can poll this before the
        // grid is filled; every item is cast to GroupUser.
        ListAdapter grid = ((GridView) details.findViewById(R.id.studentsInfo_gridview)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; grid != null && i < grid.getCount(); i++) {
            names.add(((GroupUser) grid.getItem(i)).getName());
        }
        return names;
    }

    private static void rename(Activity details, String name) {
        // Nothing is awaited here, so callers poll the store or the name view after renaming.
        AppDriver.tap(details.findViewById(R.id.rl_set_groupname));
        // The latest dialog is the rename dialog that the tap above just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.modifygroupname_edit)).setText(name);
        dialog.findViewById(R.id.modifygroupedit_ok).performClick();
    }

    @Test
    public void theCreatorRenamesHerDiscussionGroupAndLeavesIt() {
        ContactBookTest.loginWithContacts("13800000001", "Teach1234");
        // Type 21 is the discussion group in these tests; the class-group check further down uses
        // 20.
        Activity details = groupDetails(21);
        // Waiting for a known member first means the details have loaded before the rename dialog
        // is used.
        AppDriver.waitFor(() -> memberNames(details).contains("王老师"), 5000);

        rename(details, "一班家委会");
        // The new name has to reach the store for group 8100001 before the details' own name view
        // is checked.
        AppDriver.waitFor(() -> "一班家委会".equals(server.store().contacts().name("8100001")), 5000);
        AppDriver.waitFor(() -> "一班家委会".equals(((TextView) details.findViewById(R.id.tv_group_name)).getText().toString()), 5000);

        AppDriver.tap(details.findViewById(R.id.tv_exit_group));
        // Leaving is confirmed with the alert's NEGATIVE button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The exit has to be recorded in the store before the contact book is checked.
        AppDriver.waitFor(() -> server.store().contacts().hasLeft("8100001", 1, 1001), 5000);
        // her only discussion group is gone from her contact book too
        AppDriver.waitFor(() -> ContactBookTest.groups(21).isEmpty(), 5000);
    }

    @Test
    public void aParentListsHerClassesMembersAndSetsHerGroupCard() {
        ContactBookTest.loginWithContacts("13900000001", "Parent123");
        Activity manage = AppDriver.start(new Intent("cn.teltaren.xxt.ClassManagementActivity"));
        // The member count text "3人" marks the class data as loaded.
        AppDriver.waitFor(() -> "3人".equals(((TextView) manage.findViewById(R.id.studentsNum)).getText().toString()), 5000);

        AppDriver.tap(manage.findViewById(R.id.grouperInfo));
        Activity members = AppDriver.next(manage, 5000);
        ListAdapter list = ((ListView) members.findViewById(R.id.groupMember_listview)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((GroupUser) list.getItem(i)).getName());
        }
        // containsAll lets the list hold other members and any order.
        assertTrue(names.containsAll(List.of("王老师", "张明家长", "刘洋家长")));

        AppDriver.tap(manage.findViewById(R.id.linearlayoutGroupCard));
        // The group card screen is taken from the recorded intent and started by hand, so its
        // result can be handed back to manage later.
        Intent started = shadowOf(manage).getNextStartedActivity();
        Activity edit = AppDriver.start(started);
        ((EditText) edit.findViewById(R.id.groupCard_edit)).setText("张明爸爸");
        AppDriver.tap(edit.findViewById(R.id.tv_common_right1));
        // The new card is stored for group 9310101 and user 2001.
        AppDriver.waitFor(() -> "张明爸爸".equals(server.store().contacts().card("9310101", 2001)), 5000);
        AppDriver.waitFor(edit::isFinishing, 5000);
        // Passes the edit screen's result code and data to manage as if it had returned; the
        // groupCard view is expected to show the new card after that.
        shadowOf(manage).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("张明爸爸", ((TextView) manage.findViewById(R.id.groupCard)).getText().toString());
    }

    private static Activity remindScreen() {
        // Each row is id, name and type; for example {2001L, "张明家长", 2} becomes a GroupUser with
        // id 2001 and type 2. classId goes in as an int extra, 310101.
        ArrayList<GroupUser> users = new ArrayList<>();
        for (Object[] m : new Object[][] {{1001L, "王老师", 1}, {2001L, "张明家长", 2}, {2002L, "刘洋家长", 2}}) {
            GroupUser user = new GroupUser();
            user.setId((Long) m[0]);
            user.setName((String) m[1]);
            user.setType((Integer) m[2]);
            users.add(user);
        }
        // the class members grid's delete cell hands the members over, as StudentsInfoAdapter does
        return AppDriver.start(new Intent(BaseApplication.getAppContext(), DeleteGroupMembersActivity.class)
                .putExtra("classId", 310101).putParcelableArrayListExtra("KEY_GROUPUSERS", users));
    }

    @Test
    public void aTeacherRemindsTheParentsToSwitchClassButNotWithNobodyPicked() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity remind = remindScreen();
        // With nobody picked, the tap only shows a toast, and no remindConvertClass record reaches
        // the store.
        AppDriver.tap(remind.findViewById(R.id.tv_remind));
        assertEquals("请选择要提醒的班级成员！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().records("remindConvertClass").isEmpty());

        // After the title's right button is tapped, the remind request carries familyIds 2001 and
        // 2002, the two type-2 members, and the screen finishes.
        AppDriver.tap(remind.findViewById(R.id.tv_common_right1));
        AppDriver.tap(remind.findViewById(R.id.tv_remind));
        AppDriver.waitFor(remind::isFinishing, 10000);
        assertEquals("已提醒家长转班", ShadowToast.getTextOfLatestToast());
        // The ids are sorted before comparing, so the order the app sends them in does not matter.
        assertEquals(List.of("2001", "2002"), server.store().records("remindConvertClass").get(0)
                .getJSONArray("familyIds").toJavaList(String.class).stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void aGroupCannotBeRenamedToNothingAndAClassGroupCannotBeLeft() {
        ContactBookTest.loginWithContacts("13800000001", "Teach1234");
        Activity details = groupDetails(21);
        // A name of only spaces counts as empty: a toast is shown and the store keeps "一班家长交流".
        rename(details, "   ");
        assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("一班家长交流", server.store().contacts().name("8100001"));

        Activity classGroup = groupDetails(20);
        // The details of a type-20 group hide the exit entry.
        assertEquals(View.GONE, classGroup.findViewById(R.id.tv_exit_group).getVisibility());
    }

    @Test
    public void theCreatorRenamesHerGroupThenChangesItsMembersAndTheNameStays() {
        ContactBookTest.loginWithContacts("13800000001", "Teach1234");
        Activity details = groupDetails(21);
        AppDriver.waitFor(() -> memberNames(details).contains("王老师"), 5000);
        rename(details, "一班家委会");
        AppDriver.waitFor(() -> "一班家委会".equals(((TextView) details.findViewById(R.id.tv_group_name)).getText().toString()), 5000);

        ((GridView) details.findViewById(R.id.studentsInfo_gridview)).performItemClick(null, 0, 0);
        // The click on grid position 0 starts the next activity, the member list tapped below.
        Activity members = AppDriver.next(details, 5000);
        // The contact "陈静家长" is picked under the section "一年级(2)班家长".
        ClickToDialTest.tapContact(members, "一年级(2)班家长", "陈静家长");
        // The picker is finished, then paused, and the details are resumed by hand to play the
        // return; the new member is expected on the server afterwards.
        members.findViewById(R.id.title_finish_view).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(members);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        AppDriver.waitFor(() -> DiscussionGroupsTest.serverMembers(server, "8100001").contains("陈静家长"), 10000);
        // The name set before the member change has to survive it.
        assertEquals("一班家委会", server.store().contacts().name("8100001"));
    }
}
