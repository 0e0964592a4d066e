/*
 * Exercises the contact book end to end: a login loads contacts into the user's database, the
 * group screen lists them, search filters them, and the details screen hands the number to the
 * dialer. loginWithContacts, groups and first are shared with other tests. They poll the database,
 * read it by group type, and find views by class when a screen's ids are not used. Each test
 * starts a fresh process and a StubServer on the default port, and stops the server afterwards.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import stubserver.StubServer;

/** The contact book: loaded at login into the user's database, listed by group, searched, a contact's details and dial. */
@RunWith(RobolectricTestRunner.class)
public class ContactBookTest {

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
    static void loginWithContacts(String phone, String password) {
        // Stores IS_AGREE_POLICY as true before the login screen starts, so the login runs with
        // the policy already agreed to.
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        // AppDriver.login returns an activity. Waiting for the next one it starts lets the login's
        // follow-up screen come up.
        AppDriver.next(AppDriver.login(login, phone, password), 10000);
        // Finishing the login screen does not mean the contacts are stored yet, so the test polls
        // until group type 20 has rows.
        AppDriver.waitFor(() -> !groups(20).isEmpty(), 10000);
    }

    /**
     * Reads the groups of one type from ContactsDBHelper. The checked SQLException is rethrown as
     * an AssertionError so callers, including lambdas, need no try block.
     */
    static List<ContactsGroups> groups(int type) {
        try {
            return ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryGroups(type);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Collects the names of one group's children in adapter order. The cast expects
     * ContactsInformation items.
     */
    private static List<String> children(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            names.add(((ContactsInformation) adapter.getChild(group, i)).getName());
        }
        return names;
    }

    /**
     * Does a depth-first, pre-order search that returns the view itself when it already matches,
     * then the first match among its descendants, or null when there is none.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTeacherFindsAParentOfHerClassAndDialsThem() {
        loginWithContacts("13800000001", "Teach1234");
        Activity book = AppDriver.start(new Intent("cn.teltaren.xxt.GroupContactsActivity"));
        AppDriver.tap(book.findViewById(R.id.group_parent));
        // After the tap on group_parent, the parent list lives in the fragment tagged "2", so its
        // list is looked up through that fragment's view.
        ExpandableListView list = ((android.support.v4.app.FragmentActivity) book).getSupportFragmentManager().findFragmentByTag("2").getView()
                .findViewById(R.id.contacts_expandaList_view);
        assertEquals("一年级(1)班家长", ((ContactsGroups) list.getExpandableListAdapter().getGroup(0)).getName());
        assertEquals(List.of("刘洋家长", "张明家长"), children(list, 0));

        // tap a parent: the details screen shows them, and dialling hands their number to the dialer
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Activity details = AppDriver.next(book, 5000);
        assertEquals("刘洋家长", ((TextView) details.findViewById(R.id.user_name)).getText().toString());
        details.findViewById(R.id.callphone_layout).performClick();
        // Dialling only starts an ACTION_DIAL intent with a tel: URI; no call is placed.
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getData().toString());
    }

    @Test
    public void searchFindsByNameAndSaysWhenNothingMatches() {
        loginWithContacts("13800000001", "Teach1234");
        Activity book = AppDriver.start(new Intent("cn.teltaren.xxt.GroupContactsActivity"));
        book.findViewById(R.id.contacts_search_edit).performClick();
        Activity search = AppDriver.next(book, 5000);
        // The search screen's fields are found by type: the first EditText and the first ListView
        // under the decor view.
        EditText edit = first(search.getWindow().getDecorView(), EditText.class);
        ListView results = first(search.getWindow().getDecorView(), ListView.class);
        edit.setText("刘洋");
        assertEquals(1, results.getAdapter().getCount());
        // "赵" matches no contact, so the list empties and the not-found message names the query.
        edit.setText("赵");
        assertEquals(0, results.getAdapter().getCount());
        assertTrue(AppDriver.texts(search).contains("没有找到“赵”相关的联系人"));
    }
}
