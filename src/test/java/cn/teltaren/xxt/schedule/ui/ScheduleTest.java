/*
 * Exercises the timetable screens: viewing, creating, changing and deleting a class's timetable,
 * each checked both on screen and in the server store. paint drives the setup screen by picking a
 * course from the first course page and then tapping a grid cell. After a submit, days reads what
 * was written back into the store. Every test signs in or launches first, then opens the screen
 * and waits for the server's answer before touching it.
 */
package cn.teltaren.xxt.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.schedule.utils.Utils;
import cn.teltaren.xxt.ui.Fragment.MessageHomeTest;
import stubserver.StubServer;

/** Class timetables against the server stand-in: view, create, change, delete. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        // Cleared before each test because openTimetable takes a non-null course list as the sign
        // that the server has answered. A list left from an earlier test would let it return
        // before this test's fetch.
        Utils.setScheduleCoursesList(null);
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The timetable screen by its action (class tool, parent shortcut), once the server has answered. */
    private static Activity openTimetable() {
        // The screen is resolved by intent action, the package prefix plus the ActivityNames
        // entry, as the class tool and parent shortcut start it. The wait allows up to 10000 ms
        // for the course list.
        Activity detail = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.jxScheduleDetailActivity));
        AppDriver.waitFor(() -> Utils.getScheduleCoursesList() != null, 10000);
        return detail;
    }

    /** Picks the course at index in the course pages, then taps the grid cell at position. */
    private static void paint(Activity setup, int course, int position) {
        ViewGroup pages = setup.findViewById(R.id.jx_setup_schedule_courses_list);
        // The course pages fill asynchronously. Only child 0 is used, so course must be an index
        // on that first page.
        AppDriver.waitFor(() -> pages.getChildCount() > 0, 5000);
        GridView page = (GridView) pages.getChildAt(0);
        // Passes the adapter's own view for that index, with the index as both position and id, so
        // the course is selected the way an item tap selects it.
        page.performItemClick(page.getAdapter().getView(course, null, page), course, course);
        RecyclerView grid = setup.findViewById(R.id.jx_setup_schedule_recyclerView);
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid the cell
        // out, so the tap waits for the holder to exist.
        AppDriver.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null, 5000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private JSONArray days(int classId) {
        // Synchronized on the store, the same monitor the last test holds when it edits timetables
        // directly. Returns null when the store holds no timetable for the class, which the delete
        // test relies on.
        synchronized (server.store()) {
            JSONObject timetable = server.store().timetables().get(classId);
            return timetable == null ? null : timetable.getJSONArray("timetable");
        }
    }

    @Test
    public void aParentSeesTheClassTimetable() {
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "课程表") != null, 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "课程表"));
        Activity detail = AppDriver.next(home, 5000);
        assertTrue(detail instanceof JXScheduleDetailActivity);
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("语文"), 10000);
        List<String> texts = AppDriver.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("第一节", "数学", "英语", "体育")));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("该课程表来自：王老师")));
    }

    @Test
    public void aTeacherCreatesTheFirstTimetableOfAClass() {
        AppDriver.signIn(server.store(), "13800000002", 0);
        Activity detail = openTimetable();
        AppDriver.waitFor(() -> detail.findViewById(R.id.content_layout).getVisibility() == View.GONE, 10000);
        detail.findViewById(R.id.creat_custom_question_btn).performClick();
        Activity choose = AppDriver.next(detail, 5000);
        assertTrue(choose instanceof JXAddScheduleClassChoseActivity);
        AppDriver.waitFor(() -> AppDriver.texts(choose).contains("一年级(2)班"), 10000);
        choose.findViewById(R.id.add_schedule_next_bt).performClick();

        Activity setup = AppDriver.next(choose, 5000);
        paint(setup, 1, 1); // 数学, Monday's first period
        setup.findViewById(R.id.jx_setup_schedule_btn_submit).performClick();
        AppDriver.waitFor(() -> "更新课程表成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Course index 1 is expected to be stored as id "2" in the first slot of day 0.
        // lastModifyName records the signed-in teacher.
        assertEquals("2", days(310102).getJSONObject(0).getJSONArray("courseIds").getString(0));
        assertEquals("李老师", server.store().timetables().get(310102).getString("lastModifyName"));
        Activity shown = AppDriver.next(setup, 5000);
        assertTrue(shown instanceof JXScheduleDetailActivity);
    }

    @Test
    public void aTeacherChangesThenDeletesATimetableFromTheList() {
        AppDriver.signIn(server.store(), "13800000001", 0);
        Activity detail = openTimetable();
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("语文"), 10000);
        detail.findViewById(R.id.setting_schedule_text).performClick();
        Activity list = AppDriver.next(detail, 5000);
        assertTrue(list instanceof JXScheduleListActivity);
        ListView rows = list.findViewById(android.R.id.list);
        // This teacher's seeded class has exactly one timetable, so the list must settle at one
        // row.
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 1, 10000);
        assertTrue(AppDriver.texts(list).contains("一年级(1)班课程表"));

        // A fresh row view is built from the adapter, so the tap reaches the modify button as the
        // adapter wires it rather than depending on a laid-out row.
        AppDriver.items(rows).getView(0, null, rows).findViewById(R.id.schedule_modify_bt).performClick();
        Activity setup = AppDriver.next(list, 5000);
        paint(setup, 3, 1); // 音乐 over 语文, Monday's first period
        setup.findViewById(R.id.jx_setup_schedule_btn_submit).performClick();
        AppDriver.waitFor(() -> "更新课程表成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        JSONArray monday = days(310101).getJSONObject(0).getJSONArray("courseIds");
        // Only slot 0 changes, to "4". The following three Monday ids are expected to stay as
        // seeded.
        assertEquals(List.of("4", "2", "3", "5"), monday.subList(0, 4));

        AppDriver.items(rows).getView(0, null, rows).findViewById(R.id.schedule_clear_bt).performClick();
        // Delete asks for confirmation in a dialog, and the wait covers the time before that
        // dialog carries its submit button.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.public_exit_submit) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.public_exit_submit).performClick();
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 0, 10000);
        // After the delete the store holds no timetable for the class, so days returns null rather
        // than an empty array.
        assertNull(days(310101));
    }

    @Test
    public void cellsBeyondADaysPeriodsOrWithAnUnknownCourseStayEmpty() {
        // The seeded timetable is replaced before sign-in so that the first fetch sees it. Monday
        // has an unknown id "99" then "6", Tuesday has an empty list, and the other five days have
        // no courseIds at all.
        synchronized (server.store()) {
            server.store().timetables().get(310101).put("timetable", JSON.parseArray(
                    "[{\"courseIds\":[\"99\",\"6\"]},{\"courseIds\":[]},{},{},{},{},{}]"));
        }
        AppDriver.signIn(server.store(), "13900000001", 0);
        Activity detail = openTimetable();
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("科学"), 10000);
        List<String> texts = AppDriver.texts(detail);
        assertFalse(texts.toString(), texts.contains("语文"));
        // 科学 appears exactly once, from Monday's "6". The "99" cell and every cell of the days
        // without ids stay blank, and the seeded 语文 no longer shows.
        assertEquals(1, texts.stream().filter(t -> t.equals("科学")).count());
    }
}
