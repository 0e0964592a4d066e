/*
 * Robolectric tests that drive the app against a local stub server and check what the
 * contact-details screens show, or which screen they open next. Each test gets a fresh driver
 * setup and a server on the default port before it runs, and the server is stopped after it, so no
 * test sees another's seeded data. A test either signs a user straight into the server's store and
 * starts a screen by intent, or goes through the full launch-and-login path. It then reads view
 * texts, or the class and extras of the next started activity.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.GroupUser;
import stubserver.StubServer;

/** The old details screen as the cents task "complete my profile" opens it, a group member's details, and the free user's public-account row. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDetailsTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        // Stopped after each test so that the next startServer can bind the same default port
        // again.
        server.stop();
    }

    @Test
    public void theProfileTaskShowsTheParentHerOwnDetails() {
        // Signs the parent account in directly through the store instead of going through the
        // login screen.
        AppDriver.signIn(server.store(), "13900000001");
        // as CentMainActivity's task S100027 starts it
        Activity details = AppDriver.start(new Intent("cn.teltaren.xxt.ContactsDetailsActivity")
                .putExtra("details", "").putExtra("type", "1").putExtra("isChangePhone", 0));
        // With the extras above (empty details, type "1", isChangePhone 0), the screen shows the
        // own-profile title and fills the student fields from the signed-in parent's data.
        assertEquals("我的资料", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("张明家长", ((TextView) details.findViewById(R.id.studentParents)).getText().toString());
        assertEquals("张明", ((TextView) details.findViewById(R.id.studentsName)).getText().toString());
        assertEquals("20230101", ((TextView) details.findViewById(R.id.stuNumber)).getText().toString());
    }

    @Test
    public void aTeacherWithAOneCharacterNameOpensHerOwnDetails() {
        // The one-character username is written into the stored account's first role before login,
        // so the details screen must show a name of length one unchanged.
        server.store().markOpened("13800000001");
        server.store().account("13800000001").getJSONArray("roles").getJSONObject(0).put("username", "王");
        // Goes through the real login with role index 0, unlike the signIn shortcut used by the
        // other tests.
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The data-modify item exists only once tab 3's content is built, so the test polls for it
        // for up to 5000 ms before tapping.
        AppDriver.waitFor(() -> home.findViewById(R.id.item_data_modify) != null, 5000);
        AppDriver.tap(home.findViewById(R.id.item_data_modify));
        Activity details = AppDriver.next(home, 5000);
        assertEquals("王", ((TextView) details.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void theFreeUsersPublicAccountRowOpensTheAccounts() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity free = AppDriver.start(new Intent(BaseApplication.getAppContext(), GroupContactsFreeUserActivity.class));
        AppDriver.tap(free.findViewById(R.id.name));
        Activity accounts = AppDriver.next(free, 5000);
        assertEquals(PublicAccountActivity.class, accounts.getClass());
        // The public-account row hands the accounts screen groupType 22, the same group type
        // PublicAccountTest stores account messages under.
        assertEquals(22, accounts.getIntent().getIntExtra("groupType", 0));
    }

    @Test
    public void aGroupMemberOpensTheContactsDetails() {
        ContactBookTest.loginWithContacts("13900000001", "Parent123");
        GroupUser teacher = new GroupUser();
        teacher.setId(1001L);
        teacher.setName("王老师");
        teacher.setType(1);
        // The member list reaches the screen as a parcelable list under KEY_GROUPUSERS, holding
        // only the one teacher built above.
        Activity members = AppDriver.start(new Intent("cn.teltaren.xxt.GroupMembersActivity")
                .putParcelableArrayListExtra("KEY_GROUPUSERS", new ArrayList<>(List.of(teacher))));
        ListView list = (ListView) members.findViewById(R.id.groupMember_listview);
        // getView builds row 0 fresh, and the click goes to position 0 with id 0, the same route a
        // tap on the first member takes through the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity details = AppDriver.next(members, 5000);
        assertEquals("王老师", ((TextView) details.findViewById(R.id.user_name)).getText().toString());
    }
}
