/*
 * Tests the term settings screen: syncing term dates from the server, picking an end date in its
 * date dialog, and saving through TermUtil. Each test signs in the teacher and opens the screen by
 * its action. pickEnd clicks the end row, sets the dialog's DatePicker to today plus a day offset,
 * confirms, and returns that day so tests can compare it as a yyyy-MM-dd string. Saved ends are
 * read back with TermUtil.getTermEndTime, which gives -1 when nothing was saved.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.util.TermUtil;
import stubserver.StubServer;

/** Term dates and week count against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TermWeekSettingTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        AppDriver.signIn(server.store(), "13800000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The setting screen by its action (the home screens' term setting button). */
    private static Activity open() {
        return AppDriver.start(new Intent("cn.teltaren.xxt.TermWeekSettingActivity"));
    }

    /** Picks the term's end in the date dialog, days from today. */
    private static Calendar pickEnd(Activity setting, int days) {
        setting.findViewById(R.id.term_end_time_linear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Offsets from the real today, so the checks hold whatever day the tests run.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        ((DatePicker) dialog.findViewById(R.id.dpPicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE));
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        return day;
    }

    private static String date(Calendar day) {
        // %tF formats a Calendar or epoch milliseconds as yyyy-MM-dd, the form the screen shows
        // its dates in.
        return String.format("%tF", day);
    }

    @Test
    public void syncShowsTheSchoolsTermThenANewEndIsKept() {
        Activity setting = open();
        // Before a sync the screen shows zero weeks.
        assertTrue(AppDriver.texts(setting).contains("本学期周数: 0周"));
        setting.findViewById(R.id.term_week_sync_btn).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(setting).contains("本学期周数: 21周"), 10000);
        assertTrue(AppDriver.texts(setting).containsAll(List.of("2025-09-01", "2026-01-23")));
        // Syncing also stores the school's end, without pressing complete.
        assertEquals(1769140800000L, TermUtil.getTermEndTime(setting, BaseApplication.getRole()));

        // An end 60 days ahead replaces the synced end on screen; complete then saves it and
        // finishes the screen.
        Calendar end = pickEnd(setting, 60);
        assertTrue(AppDriver.texts(setting).contains(date(end)));
        setting.findViewById(R.id.complete_setting_btn).performClick();
        assertTrue(setting.isFinishing());
        // Compared as dates only, because the picker sets the day and not the time of day.
        assertEquals(date(end), String.format("%tF", TermUtil.getTermEndTime(setting, BaseApplication.getRole())));
    }

    @Test
    public void anEndBeforeTodayIsRefused() {
        Activity setting = open();
        // An end 10 days in the past is refused with a toast, and the following complete then
        // saves no end.
        pickEnd(setting, -10);
        assertEquals("期末时间必须大于等于今天", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.complete_setting_btn).performClick();
        assertEquals(-1, TermUtil.getTermEndTime(setting, BaseApplication.getRole()));
    }

    /** The variant whose settings name com.kuaike.app also sends the dates to the server and stays open for its answer. */
    @Test
    public void theSubmittingVariantSendsTheDatesToTheServer() {
        Activity setting = open();
        ((XXTBaseActivity) setting).pkName = "com.kuaike.app";
        setting.findViewById(R.id.term_week_sync_btn).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(setting).contains("2025-09-01"), 10000);
        Calendar end = pickEnd(setting, 30);
        setting.findViewById(R.id.complete_setting_btn).performClick();
        AppDriver.waitFor(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Unlike the default branch, this screen stays open after the server confirms.
        assertFalse(setting.isFinishing());
        assertEquals(date(end), String.format("%tF", server.store().term(3101).getLongValue("end")));
        // The start is still the synced value, since only the end was changed.
        assertEquals(1756699200000L, server.store().term(3101).getLongValue("start"));
    }

    @Test
    public void anEndLessThanFiveDaysAfterTheStartIsNotKept() {
        // the user's own start and login, not the class's signed-in state
        AppDriver.newProcess();
        AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        Activity setting = open();
        // Confirms the start dialog without changing its date, then picks an end 3 days from
        // today.
        setting.findViewById(R.id.term_start_time_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        Calendar end = pickEnd(setting, 3);
        // The too-close end is not shown, and complete saves no end.
        assertFalse(AppDriver.texts(setting).contains(date(end)));
        setting.findViewById(R.id.complete_setting_btn).performClick();
        assertEquals(-1, TermUtil.getTermEndTime(setting, BaseApplication.getRole()));
    }
}
