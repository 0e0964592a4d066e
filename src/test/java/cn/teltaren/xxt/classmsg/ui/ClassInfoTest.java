/*
 * Tests the class-information screen against the stub server. A signed-in teacher opens a known
 * class, sees its school, head teacher and member count, and then opens the member list and the
 * QR-code screen. An unknown class id instead leaves the details empty and shows the server's
 * message as a toast. Every test sets up a new app process and its own server, and stops that
 * server afterwards.
 */
package cn.teltaren.xxt.classmsg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Class info: the class's school, head teacher and members, the member list, the class QR code. */
@RunWith(RobolectricTestRunner.class)
public class ClassInfoTest {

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
     * Opens the screen by its intent action rather than by its class, passing the class id and a
     * display name as extras; the same name is passed for every id.
     */
    private static Activity classInfo(long classId) {
        return AppDriver.start(new Intent("cn.teltaren.xxt.ClassInformationActivity")
                .putExtra("classId", classId).putExtra("className", "一年级(1)班"));
    }

    @Test
    public void aTeacherSeesHerClassAndItsMembersAndQrCode() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity info = classInfo(310101L);
        // The head-teacher text appears only once the server's answer has been shown, so waiting
        // for it lets the school and member-count checks run on loaded data.
        AppDriver.waitFor(() -> AppDriver.texts(info).contains("班主任：王老师"), 5000);
        assertTrue(AppDriver.texts(info).contains("学校：实验小学"));
        assertTrue(AppDriver.texts(info).contains("班级成员：3人"));

        AppDriver.tap(info.findViewById(R.id.classinfo_members_layout));
        Activity members = AppDriver.next(info, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(members).contains("班级成员(3)"), 5000);
        // The member count shown on the info screen and the member list's adapter size must agree,
        // at three.
        assertEquals(3, ((ListView) members.findViewById(R.id.member_list)).getAdapter().getCount());

        AppDriver.tap(info.findViewById(R.id.classinfo_qr_code_layout));
        // Only the move to the QR screen is awaited here; its content is checked through the
        // store.
        AppDriver.next(info, 5000);
        // the server draws the class's join address as a QR picture
        AppDriver.waitFor(() -> server.store().upload("1") != null, 5000);
    }

    @Test
    public void anUnknownClassShowsTheServersMessage() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity info = classInfo(999L);
        AppDriver.waitFor(() -> "班级不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The head-teacher field is still empty text, so the failed load wrote nothing into it.
        assertEquals("", ((TextView) info.findViewById(R.id.classinfo_headmaster)).getText().toString());
    }
}
