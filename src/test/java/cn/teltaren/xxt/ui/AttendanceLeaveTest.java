package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ui.UiUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.listener.ClassManagementListener;
import cn.teltaren.xxt.utils.ContactUtils;
import stubserver.StubServer;

/** Attendance and leave against the server stand-in: class attendance, the child's calendar, leave. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceLeaveTest {

    private static final String TEACHER = "13800000001";
    private static final String PARENT = "13900000001";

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

    /** The state a password login leaves: the account's first role and a session the server gave. */
    private Role signIn(String phone) {
        return signIn(phone, 0);
    }

    private Role signIn(String phone, int roleIndex) {
        Role role = UiUtil.decodeRoleItems(server.store().roles(phone).toJSONString()).get(roleIndex);
        BaseApplication.setRole(role);
        BaseApplication.setSession(server.store().newSession(phone));
        return role;
    }

    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 9, 0);
        return c.getTimeInMillis();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a tool of the class tools (the listener every tools list hands its taps to), on the "more apps" screen. */
    private static Activity openTool(Role role, int type, String name) {
        ClassManagerAppItem item = new ClassManagerAppItem(name);
        item.setType(type);
        BaseActivity more = (BaseActivity) AppDriver.start(new Intent("cn.teltaren.xxt.MoreActivity")
                .putParcelableArrayListExtra("java_bean_list", new ArrayList<>(List.of(item))));
        new ClassManagementListener(more, role).response(item);
        return more;
    }

    @Test
    public void attendanceOpensOnlyForASchoolThatHasIt() {
        Activity notOpened = AppDriver.next(openTool(signIn("13800000002", 1), ContactUtils.ATTENDANCE, "考勤"), 5000);
        assertTrue(notOpened instanceof JXAttendancePremissionActivity);
        assertTrue(AppDriver.texts(notOpened).stream().anyMatch(t -> t.startsWith("学校还没开通考勤功能")));

        AppDriver.newProcess();
        Activity opened = AppDriver.next(openTool(signIn("13800000002", 0), ContactUtils.ATTENDANCE, "考勤"), 5000);
        assertTrue(opened instanceof JXTeacherAttendanceActivity);
    }

    @Test
    public void teacherSeesTheClassAttendanceOfADay() {
        signIn(TEACHER);
        Activity screen = AppDriver.start(new Intent("cn.teltaren.xxt.JXTeacherAttendanceActivity")
                .putExtra("selected_class_id", 310101L).putExtra("selected_class_name", "一年级(1)班")
                .putExtra("selected_date", day(2026, 3, 2)));
        AppDriver.waitFor(() -> "1人".equals(text(screen, R.id.jx_txt_am_chidao_num)), 10000);
        assertEquals("1人", text(screen, R.id.jx_txt_am_uncard_num));
        assertEquals("0人", text(screen, R.id.jx_txt_am_ask_leave_num));
        assertEquals("1人", text(screen, R.id.jx_txt_pm_zaotui_num));
        assertEquals("一年级(1)班", text(screen, R.id.jx_txt_class));
    }
}
