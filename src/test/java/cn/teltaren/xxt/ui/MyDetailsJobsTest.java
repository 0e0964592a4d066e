/*
 * Exercises the profile screens and the phone-change flow against the stub server; each test signs
 * in for itself and then checks both the screen and the server's stored records. The phone change
 * runs in order: request a code, wait for the stub to record the SMS, wait for confirm to enable,
 * then submit the code read back from the store. The rejection test covers the local format check
 * and the server's in-use answer. The detail tests cover the JX, JX1 and ZJ screens: loading
 * server data, renaming the student, uploading a cropped avatar, and choosing a new class, which
 * forces a fresh login.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import stubserver.StubServer;

/** My details and changing the account's phone. */
@RunWith(RobolectricTestRunner.class)
public class MyDetailsJobsTest {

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

    @Test
    public void aChangedPhoneLogsInAndTheOldOneIsGone() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity screen = AppDriver.open(ChangePhoneActivity.class);
        ((EditText) screen.findViewById(R.id.tel_num_et)).setText("13700000002");
        screen.findViewById(R.id.login_code_btn).performClick();
        // The code only exists once the stub has recorded the SMS, so the test waits for it before
        // typing it in. The confirm button enables on its own schedule, hence the second wait.
        AppDriver.waitFor(() -> server.store().lastSms("13700000002") != null, 10000);
        AppDriver.waitFor(() -> screen.findViewById(R.id.confirm_btn).isEnabled(), 5000);
        ((EditText) screen.findViewById(R.id.et_verifiction_code)).setText(server.store().lastSms("13700000002"));
        screen.findViewById(R.id.confirm_btn).performClick();
        // A successful change returns the app to login. The store then holds only the new number:
        // the old account is gone and the parent's password has carried over.
        Activity login = AppDriver.next(screen, 10000);
        assertTrue(login instanceof NewsLoginActivity);
        assertNull(server.store().account("13900000001"));
        assertTrue(server.store().checkPassword("13700000002", "Parent123"));
    }

    @Test
    public void aPhoneInUseOrMalformedGetsNoCode() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity screen = AppDriver.open(ChangePhoneActivity.class);
        ((EditText) screen.findViewById(R.id.tel_num_et)).setText("12345");
        screen.findViewById(R.id.login_code_btn).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.tel_num_et)).setText("13800000001");
        screen.findViewById(R.id.login_code_btn).performClick();
        AppDriver.waitFor(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(server.store().lastSms("13800000001"));
        assertFalse(screen.findViewById(R.id.confirm_btn).isEnabled());
    }

    @Test
    public void myDetailsShowTheServersDataAndARenameIsSaved() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity details = AppDriver.open(MyDetailsInfoActivityJX.class);
        // The grade text appearing marks the server's details as loaded. School and class are then
        // asserted without any further wait.
        AppDriver.waitFor(() -> "一年级".equals(((TextView) details.findViewById(R.id.detail_grade)).getText().toString()), 10000);
        assertEquals("实验小学", ((TextView) details.findViewById(R.id.detail_school)).getText().toString());
        assertEquals("一年级(1)班", ((TextView) details.findViewById(R.id.detail_class)).getText().toString());

        // The right title button toggles editing. The first tap lets the name be changed, and the
        // second asks for confirmation in a dialog.
        details.findViewById(R.id.tv_common_right1).performClick();
        ((EditText) details.findViewById(R.id.studentsName)).setText("张小明");
        details.findViewById(R.id.tv_common_right1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppDriver.find(confirm.getWindow().getDecorView(), "确定").performClick();
        // The rename is checked on the server side, by reading the stored role until its stuName
        // changes.
        AppDriver.waitFor(() -> "张小明".equals(server.store().storedRole(2001, 2).getString("stuName")), 10000);
    }

    @Test
    public void aPickedAndCroppedAvatarIsUploadedAndSaved() throws Exception {
        AppDriver.signIn(server.store(), "13900000001");
        Activity details = AppDriver.open(MyDetailsInfoActivityJX.class);
        details.findViewById(R.id.detail_user_icon).performClick();
        // The icon tap starts a picker. The test answers it with a three-byte file listed under
        // selected_images, as the picker's result.
        Intent pick = shadowOf(details).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ArrayList<String> selected = new ArrayList<String>(Arrays.asList(photo.getAbsolutePath()));
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_images", selected));

        // Next the app requests a crop and names an output Uri. The test writes the cropped bytes
        // to that path itself before replying OK, since no crop app runs here.
        Intent crop = shadowOf(details).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), new byte[] {4, 5, 6});
        shadowOf(details).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Success shows first as an avatarThumb under /files/ in the stored role, and then as the
        // success toast.
        AppDriver.waitFor(() -> server.store().storedRole(2001, 2).getString("avatarThumb").contains("/files/"), 10000);
        AppDriver.waitFor(() -> "更换头像成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void aClassChosenFromTheServersListIsSavedAndAsksForANewLogin() {
        AppDriver.signIn(server.store(), "13900000001");
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()); // the user's database, open since login
        Activity details = AppDriver.open(MyDetailsInfoActivityJX.class);
        AppDriver.waitFor(() -> "一年级".equals(((TextView) details.findViewById(R.id.detail_grade)).getText().toString()), 10000);
        details.findViewById(R.id.tv_common_right1).performClick();
        // In edit mode the class row starts the class chooser. Its intent is run as a real
        // activity so that its list loads from the server.
        details.findViewById(R.id.detail_class_layout).performClick();
        Intent choose = shadowOf(details).getNextStartedActivity();
        Activity classes = AppDriver.start(choose);
        ListView list = classes.findViewById(R.id.chose_list_view);
        // The server lists two classes. Row 1 is the second, and its id 310102 is what the chooser
        // returns as checkedId.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        list.performItemClick(null, 1, 1);
        classes.findViewById(R.id.tv_common_right1).performClick();
        Intent chosen = shadowOf(classes).getResultIntent();
        assertEquals("310102", chosen.getStringExtra("checkedId"));
        // Handing the chooser's result back to the details screen updates the class label before
        // anything is saved.
        shadowOf(details).receiveResult(choose, Activity.RESULT_OK, chosen);
        assertEquals("一年级(2)班", ((TextView) details.findViewById(R.id.detail_class)).getText().toString());

        // Saving a class change ends on the login screen, and the store then holds classId 310102.
        details.findViewById(R.id.tv_common_right1).performClick();
        AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Activity login = AppDriver.next(details, 10000);
        assertTrue(login instanceof NewsLoginActivity);
        assertEquals(310102, server.store().storedRole(2001, 2).getIntValue("classId"));
    }

    @Test
    public void theClassChoiceListsTheTeachersClassesFromTheServer() {
        AppDriver.signIn(server.store(), "13800000001");
        // The chooser is started by an action string built from ActivityNames, not by its class.
        Activity choose = AppDriver.start(new Intent("cn.teltaren.xxt." + app.navigation.ActivityNames.selectGradeActivity));
        ListView list = choose.findViewById(R.id.grade_listView);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        // The full screen text is passed as the failure message, so a mismatch shows everything
        // that is on screen.
        assertTrue(AppDriver.texts(choose).toString(), AppDriver.texts(choose).containsAll(Arrays.asList("一年级(1)班", "一年级(2)班")));
    }

    @Test
    public void theOlderDetailsScreenOpensWithTheParentsPhone() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity details = AppDriver.open(MyDetailsInfoActivityJX1.class);
        // The parent label is asserted straight after opening, with no wait for the server.
        assertTrue(AppDriver.texts(details).toString(), AppDriver.texts(details).contains("家长:13900000001"));
    }

    @Test
    public void theZjDetailsShowTheServersClassAndARenameIsSaved() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity details = AppDriver.open(MyDetailsInfoActivityZJ.class);
        // the role shows the class at once; the loading dialog closes when the server's details are in
        AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("一年级(1)班", ((TextView) details.findViewById(R.id.className)).getText().toString());
        // On this screen one text view serves as both edit and save: tap once to edit and again to
        // submit. After the save its label reads 编辑 again.
        TextView edit = details.findViewById(R.id.detais_perfect_information);
        edit.performClick();
        ((EditText) details.findViewById(R.id.studentsName)).setText("张小明");
        edit.performClick();
        AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // The success toast is awaited first, so the stored stuName can then be checked directly.
        AppDriver.waitFor(() -> "修改资料成功!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("张小明", server.store().storedRole(2001, 2).getString("stuName"));
        assertEquals("编辑", edit.getText().toString());
    }
}
