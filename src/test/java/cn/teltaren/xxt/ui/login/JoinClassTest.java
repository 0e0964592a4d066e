/*
 * Drives the join-class screen the way a newly registered account reaches it, against a stub
 * server seeded with that account. Each test opens the screen with the registration extras and
 * walks the city, district, school, grade and class pickers in order through the pick helper. It
 * then fills the student name and teacher phone and submits. The stub store is read directly
 * afterwards to see whether a class-bound role was added.
 */
package cn.teltaren.xxt.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.setting.GDSettingSelectRoleActivity;
import stubserver.StubServer;

/** A new account joins a class through the five pickers and logs in with the new role. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassTest {

    private StubServer server;

    /**
     * Runs before each test, so every test gets a fresh stub server whose store holds the one
     * account that joinScreen opens the screen for.
     */
    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        server.store().addAccount("13700000003", "Newbie2024");
    }

    @After
    public void stopServer() {
        // Stopped after every test, so the next test's start on the same DEFAULT_PORT does not
        // meet a server still running.
        server.stop();
    }

    private static Activity joinScreen() {
        // The phone and password extras are the ones seeded in startServer, so the account the
        // screen works for exists in the store.
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), JoinClassActivity.class)
                .putExtra("from_type", JoinClassActivity.FROM_REGISTER)
                .putExtra(JoinClassActivity.KEY_PHONE, "13700000003")
                .putExtra(JoinClassActivity.KEY_PWD, "Newbie2024"));
    }

    private static void pick(Activity join, int button, String choice) {
        // The dialog count is taken before the click, so the wait below only passes once a new
        // dialog is shown and never on an earlier picker's dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        join.findViewById(button).performClick();
        AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown, 10000);
        // The latest shown dialog is the one this click opened, because the count check above
        // proved a new one appeared.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their string form, so any item type works as long as its
            // toString gives the shown name.
            if (choice.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Position and id are both i, and no row view is passed, which is enough to fire
                // the list's item-click handler.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing choice fails at once with its name, instead of letting a later picker time out
        // with nothing selected.
        throw new AssertionError("no choice " + choice);
    }

    private static void chooseClass(Activity join) {
        // The order matters: each level's list is offered only after the one above is chosen, as
        // the second test shows with the school button.
        pick(join, R.id.btn_city, "广州");
        pick(join, R.id.btn_town, "天河区");
        pick(join, R.id.btn_school, "实验小学");
        pick(join, R.id.btn_grade, "一年级");
        pick(join, R.id.btn_class, "一年级(1)班");
    }

    @Test
    public void joiningWithTheTeachersPhoneAddsTheRoleAndLogsIn() {
        Activity join = joinScreen();
        chooseClass(join);
        ((EditText) join.findViewById(R.id.et_student_name)).setText("周小红");
        ((EditText) join.findViewById(R.id.et_teacher_phone)).setText("13800000001");
        AppDriver.tap(join.findViewById(R.id.btn_join_class));

        // A successful join shows a dialog carrying btn_dialog_submit; the test waits for that
        // button rather than for any dialog.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit).performClick();
        Activity roles = AppDriver.next(join, 10000);
        assertTrue(roles instanceof GDSettingSelectRoleActivity);
        assertTrue(AppDriver.texts(roles).toString(), AppDriver.texts(roles).contains("周小红家长"));
        JSONObject role = (JSONObject) server.store().account("13700000003").getJSONArray("roles").get(0);
        // 310101 is the same class id that the open-business test sees for 一年级(1)班 in the same
        // stub store.
        assertEquals(310101, role.getIntValue("classId"));
    }

    @Test
    public void aLevelOpensOnlyAfterTheOneAboveAndAWrongTeacherPhoneFails() {
        Activity join = joinScreen();
        // Tapping school with no district chosen shows a toast at once and opens no dialog, so no
        // wait is needed before the assert.
        join.findViewById(R.id.btn_school).performClick();
        assertEquals("请先选择区县", ShadowToast.getTextOfLatestToast());
        chooseClass(join);
        ((EditText) join.findViewById(R.id.et_student_name)).setText("周小红");
        ((EditText) join.findViewById(R.id.et_teacher_phone)).setText("13800000002");
        // As in pick, the count comes before the tap so that only the result dialog satisfies the
        // wait.
        int shown = ShadowDialog.getShownDialogs().size();
        AppDriver.tap(join.findViewById(R.id.btn_join_class));
        AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown, 10000);
        assertEquals(join.getString(R.string.title_join_failed), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        // the account keeps only its role bound to no class
        JSONArray roles = server.store().account("13700000003").getJSONArray("roles");
        // A single role left in the store means the failed join added none.
        assertEquals(1, roles.size());
        assertEquals(-1, roles.getJSONObject(0).getIntValue("accountId"));
    }
}
