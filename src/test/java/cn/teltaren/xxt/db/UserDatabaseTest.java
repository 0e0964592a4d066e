/*
 * Tests how the contacts loaded at login end up in the per-user database. One test logs in a
 * parent and polls the contacts table until the server's contacts appear. The other logs in an
 * account with two roles and switches role from the settings role list. It then checks that the
 * database file in use follows the chosen role's user id, and that the first role's rows stay in
 * their own file.
 */
package cn.teltaren.xxt.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.navigation.ActivityNames;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.setting.GDSettingSelectRoleActivity;
import stubserver.StubServer;

/** The logged-in user's database: the login's contact load is stored in it and read back. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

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

    /**
     * Reads every contact through ContactsDBHelper with an empty filter and collects the names. A
     * SQLException is rethrown as an AssertionError, so the polling lambdas that call this need no
     * checked exception.
     */
    private static List<String> contactNames() {
        List<String> names = new ArrayList<>();
        try {
            for (ContactsInformation c : ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryInfromation2("")) {
                names.add(c.getName());
            }
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
        return names;
    }

    @Test
    public void theLoginStoresTheContactsTheServerSentInTheUsersDatabase() {
        // the privacy policy was agreed at an earlier start (the home screen asks for it before it loads contacts)
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        // The login screen is opened directly by its action, built from the package prefix plus
        // the ActivityNames constant, skipping the launcher.
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        Activity selectRole = AppDriver.login(login, "13900000001", "Parent123");
        // Exactly one screen after the login is followed; success is then judged from the
        // database, not from what any screen shows.
        AppDriver.next(selectRole, 10000);
        AppDriver.waitFor(() -> contactNames().contains("王老师"), 10000);
    }

    /**
     * Clicks the row at the given position, passing a row view built by the adapter and the
     * position as both position and id, then returns the screen that choice starts.
     */
    private static Activity chooseRole(Activity selectRole, int position) {
        ListView roles = selectRole.findViewById(R.id.lv_role);
        roles.performItemClick(roles.getAdapter().getView(position, null, roles), position, position);
        return AppDriver.next(selectRole, 10000);
    }

    @Test
    public void aRoleSwitchOpensTheOtherRolesDatabase() {
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        // With the first role chosen, the database file is jxty2003_2.db; after switching to the
        // role whose user id is 2004 it becomes jxty2004_2.db, so the file name changes with the
        // role's user id.
        chooseRole(AppDriver.login(login, "13900000003", "Parent789"), 0);
        AppDriver.waitFor(() -> contactNames().contains("王老师"), 10000);
        assertEquals("jxty2003_2.db", DatabaseHelper.getInstance(BaseApplication.getAppContext()).getDatabaseName());

        // the "me" tab's switch-role row opens the role list with from_type 2
        Activity selectRole = AppDriver.start(new Intent(BaseApplication.getAppContext(), GDSettingSelectRoleActivity.class)
                .putExtra("from_type", 2));
        chooseRole(selectRole, 1);
        assertEquals(2004, BaseApplication.getRole().getUserId());
        // Exact equality with a one-name list shows the second role's database holds none of the
        // first role's contacts.
        AppDriver.waitFor(() -> contactNames().equals(List.of("李老师")), 10000);
        assertEquals("jxty2004_2.db", DatabaseHelper.getInstance(BaseApplication.getAppContext()).getDatabaseName());

        // the first role's contacts stay in its own file
        SQLiteDatabase first = SQLiteDatabase.openDatabase(BaseApplication.getAppContext()
                .getDatabasePath("jxty2003_2.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The cursor closes through try-with-resources before the finally block closes the
        // database.
        try (Cursor names = first.rawQuery("SELECT name FROM contactsinformation WHERE name = ?", new String[] {"王老师"})) {
            assertEquals(1, names.getCount());
        } finally {
            first.close();
        }
    }
}
