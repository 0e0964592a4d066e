/*
 * Exercises the settings screens against a stub server. It covers the password change with its
 * client-side rules and the server's rejection, and the four-digit local lock set and checked
 * through the on-screen number pad. It also covers the lockout after three wrong entries, clearing
 * the picture cache, cancelling an account, the welcome guide and the clear-data menu. Most tests
 * use signIn to set up the state a login leaves without the login screen, then open a settings
 * activity directly; the last test instead navigates from a real login's home tab. Assertions read
 * both the UI (toasts, result intents, finishing state) and the server's store.
 */
package cn.teltaren.xxt.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.common.storage.AppCacheDirUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.teltaren.xxt.ui.welcome.WelcomeToActivity;
import stubserver.StubServer;

/** Settings: change password, local lock, clear data, account cancellation, the welcome guide. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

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

    /** The state a password login leaves: the account's first role and a session of the server's. */
    private Role signIn(String phone) {
        return AppDriver.signIn(server.store(), phone);
    }

    /**
     * Fills all three password fields and submits in one call; each call overwrites the earlier
     * text, so one screen can take several attempts in a row.
     */
    private static void changePassword(Activity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.setting_account_change_password_old)).setText(old);
        ((EditText) screen.findViewById(R.id.setting_account_change_password_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.setting_account_change_password_new_re)).setText(again);
        screen.findViewById(R.id.setting_change_password_submit).performClick();
    }

    @Test
    public void aChangedPasswordLogsInAndTheOldOneNoLonger() {
        signIn("13900000001");
        Activity screen = AppDriver.open(SettingAccountChangePasswordActivity.class);
        changePassword(screen, "Parent123", "Parent2024", "Parent2024");
        // A successful change returns the user to the login screen; next waits up to 10 seconds
        // for it.
        Activity login = AppDriver.next(screen, 10000);
        assertTrue(login instanceof NewsLoginActivity);
        assertEquals("修改密码成功,请重新登录", ShadowToast.getTextOfLatestToast());
        // Checking both passwords on the store proves the new one replaced the old one rather than
        // being added beside it.
        assertTrue(server.store().checkPassword("13900000001", "Parent2024"));
        assertFalse(server.store().checkPassword("13900000001", "Parent123"));
    }

    @Test
    public void passwordChangeRulesAndAWrongOldPassword() {
        signIn("13900000001");
        Activity screen = AppDriver.open(SettingAccountChangePasswordActivity.class);
        // Three rule checks are asserted immediately, so their toasts are shown synchronously on
        // submit: a six-character new password, a mismatched confirmation, then a new password
        // equal to the old one.
        changePassword(screen, "Parent123", "abc123", "abc123");
        assertEquals("请输入大于8位的密码", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "Parent123", "Parent2024", "Parent2025");
        assertEquals("两次输入的新密码不一致，请检查", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "Parent123", "Parent123", "Parent123");
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
        // Unlike the earlier toasts, the wrong-old-password toast is awaited because it arrives
        // asynchronously; afterwards the stored password must be unchanged.
        changePassword(screen, "Wrong1234", "Parent2024", "Parent2024");
        AppDriver.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(server.store().checkPassword("13900000001", "Parent123"));
    }

    /**
     * Types each digit by finding the key in the number pad (view nk) whose label is that digit
     * and clicking it.
     */
    private static void press(Activity lock, String digits) {
        ViewGroup keyboard = lock.findViewById(R.id.nk);
        for (char digit : digits.toCharArray()) {
            AppDriver.find(keyboard, String.valueOf(digit)).performClick();
        }
    }

    @Test
    public void theLocalLockIsSetTwiceThenOpensOnlyWithItsDigits() {
        signIn("13900000001");
        Activity set = AppDriver.open(SettingPasswordActivity.class);
        // The lock is set by entering the same four digits twice; after the second entry the
        // screen finishes and returns content "100".
        press(set, "1357");
        press(set, "1357");
        assertTrue(set.isFinishing());
        assertEquals("100", shadowOf(set).getResultIntent().getStringExtra("content"));

        Activity check = AppDriver.open(EnterPasswordActivity.class);
        // Wrong digits leave the check screen open; the right digits finish it with the same "100"
        // content as setting did.
        press(check, "2468");
        assertFalse(check.isFinishing());
        press(check, "1357");
        assertTrue(check.isFinishing());
        assertEquals("100", shadowOf(check).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void threeWrongLockEntriesLockItForFiveMinutes() {
        signIn("13900000001");
        // Writes the lock digits straight into preference store 1 under "PWD", so the check screen
        // has digits to compare without going through the setting screen.
        SPreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), 1).setString("PWD", "1357");
        Activity check = AppDriver.open(EnterPasswordActivity.class);
        press(check, "0000");
        press(check, "0000");
        press(check, "0000");
        // Three wrong entries in a row give the lockout toast and a result content of "200",
        // unlike the "100" of a correct entry.
        assertEquals("你已经连续输错3次，请等5分钟再试！", ShadowToast.getTextOfLatestToast());
        assertEquals("200", shadowOf(check).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void clearingPicturesDeletesTheImageCache() throws Exception {
        // Puts a file in the picture cache directory, creating the directory first in case it does
        // not exist yet, so its deletion can be observed.
        File picture = new File(AppCacheDirUtil.getPictureDir(RuntimeEnvironment.getApplication()), "cached.jpg");
        picture.getParentFile().mkdirs();
        assertTrue(picture.createNewFile());
        Activity clear = AppDriver.open(cn.teltaren.xxt.ui.setting.detail.ClearDataActivity.class);
        clear.findViewById(R.id.clear_pic_data).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picture.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("清除成功!"));
    }

    @Test
    public void cancellingTheAccountRemovesItFromTheServer() {
        signIn("13900000003");
        Activity settings = AppDriver.open(SettingDetailActivity.class);
        // The test waits up to 10 seconds for the cancellation entry to become visible before
        // clicking it.
        AppDriver.waitFor(() -> settings.findViewById(R.id.setting_function_logout).getVisibility() == View.VISIBLE, 10000);
        settings.findViewById(R.id.setting_function_logout).performClick();
        Activity logout = AppDriver.next(settings, 5000);
        logout.findViewById(R.id.btn_apply_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog's OK button is found by the app's own ok string inside the
        // dialog's decor view.
        AppDriver.find(confirm.getWindow().getDecorView(), logout.getString(R.string.ok)).performClick();
        Activity result = AppDriver.next(logout, 10000);
        assertTrue(result instanceof LogoutResultActivity);
        assertTrue(AppDriver.texts(result).contains("注销成功"));
        // Cancellation must remove both the account and its session from the server store.
        assertNull(server.store().account("13900000003"));
        assertFalse(server.store().hasSession("13900000003"));
    }

    @Test
    public void theWelcomeGuideOpensAgainFromSettingsWithASkipButton() {
        signIn("13900000001");
        Activity settings = AppDriver.open(SettingDetailActivity.class);
        settings.findViewById(R.id.setting_welcome).performClick();
        Activity welcome = AppDriver.next(settings, 5000);
        assertTrue(welcome instanceof WelcomeToActivity);
        // When the guide is opened from settings, its skip button (image_tiaoguo) is visible.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.image_tiaoguo).getVisibility());
    }

    @Test
    public void clearDataOpensFromTheSettingsAndNamesEachCache() {
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        ((android.support.v4.app.FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("设置"), 5000);
        AppDriver.click(home, "设置");
        Activity settings = AppDriver.next(home, 5000);
        AppDriver.click(settings, "清除数据");
        Activity clear = AppDriver.next(settings, 5000);
        // Exact list equality checks the four cache entries and cancel in order; any extra text on
        // the screen also fails it.
        assertEquals(java.util.List.of("清除聊天缓存数据", "清除音频缓存数据", "清除图片缓存数据", "清除文件缓存数据", "取消"),
                AppDriver.texts(clear));
    }
}
