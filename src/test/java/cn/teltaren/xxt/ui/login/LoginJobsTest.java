/*
 * Exercises every way into the app: SMS-code login, the remembered account, one-key SIM login,
 * password reset, registration, and the older login screen. Every test runs against a fresh stub
 * server and reads SMS codes, sessions and passwords straight from its store, so the UI flow and
 * the server side are checked together. The static helpers loginScreen, page, type and text are
 * reused by RolesTest. In page, type 1 is the code-login page and type 2 is the password page.
 */
package cn.teltaren.xxt.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.setting.GDSettingSelectRoleActivity;
import core.app.base.ui.captcha.CaptchaManager;
import stubserver.StubServer;

/** Ways in: code login, remembered account, one-key login, password reset and registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private StubServer server;

    @Before
    public void startServer() {
        // The process reset, the server start and the permission grant all happen before any
        // screen is started by a test.
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Granting RECEIVE_SMS up front means a permission check for receiving SMS passes rather
        // than prompting during the code flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Activity loginScreen() {
        // The login screen is reached by an implicit action built from the package prefix and the
        // name in ActivityNames, the same way other screens start it.
        return AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
    }

    /**
     * Login pages are fragments told apart by their ARGS_PAGE argument; an unknown type fails with
     * an AssertionError rather than returning null.
     */
    static View page(Activity login, int type) {
        for (Fragment fragment : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageFragment && fragment.getArguments().getInt(PageFragment.ARGS_PAGE) == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((EditText) root.findViewById(id)).getText().toString();
    }

    @Test
    public void codeLoginWithTheCodeTheServerSentOpensTheRoleChoice() {
        Activity login = loginScreen();
        View page = page(login, 1);
        type(page, R.id.jx_login_editText_personName, "13900000001");
        page.findViewById(R.id.btn_get_verification_code).performClick();
        // The code is only read once the stub store has recorded an SMS for the phone, because the
        // request is asynchronous.
        AppDriver.waitFor(() -> server.store().lastSms("13900000001") != null, 10000);

        type(page, R.id.login_editText_password, server.store().lastSms("13900000001"));
        page.findViewById(R.id.login_btn).performClick();
        // AppDriver.next waits for the activity that login starts; a role-choice screen here means
        // the code was accepted.
        Activity roles = AppDriver.next(login, 10000);
        assertTrue(roles instanceof GDSettingSelectRoleActivity);
        assertTrue(server.store().hasSession("13900000001"));
    }

    @Test
    public void aWrongCodeIsRefusedAndACodeWorksOnce() {
        Activity login = loginScreen();
        View page = page(login, 1);
        type(page, R.id.jx_login_editText_personName, "13900000001");
        page.findViewById(R.id.btn_get_verification_code).performClick();
        AppDriver.waitFor(() -> server.store().lastSms("13900000001") != null, 10000);
        // The real code is kept so the test can later prove that the wrong attempt did not consume
        // it.
        String code = server.store().lastSms("13900000001");

        // The wrong code is chosen to differ from the real one: if the server sent 000000, the
        // test types 111111, otherwise 000000.
        type(page, R.id.login_editText_password, code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.login_btn).performClick();
        AppDriver.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(server.store().hasSession("13900000001"));
        // The first use succeeds and the second fails, so the refused login left the code unused
        // and the store lets a code work only once.
        assertTrue(server.store().useSmsCode("13900000001", code));
        assertFalse(server.store().useSmsCode("13900000001", code));
    }

    @Test
    public void aCodeForAnUnknownPhoneIsRefused() {
        // 13700000009 is a phone the stub store has no account for.
        View page = page(loginScreen(), 1);
        type(page, R.id.jx_login_editText_personName, "13700000009");
        page.findViewById(R.id.btn_get_verification_code).performClick();
        AppDriver.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // No SMS was recorded, so the refusal happens before any code is sent.
        assertNull(server.store().lastSms("13700000009"));
    }

    @Test
    public void theNextStartFillsTheRememberedAccountAndPassword() {
        // A successful password login comes first; the second loginScreen is a new instance that
        // must read back what that login stored.
        AppDriver.login(loginScreen(), "13800000001", "Teach1234");
        View page = page(loginScreen(), 2);
        // Spaces are stripped, so any grouping the field applies to the shown number does not
        // affect the comparison.
        assertEquals("13800000001", text(page, R.id.jx_login_editText_personName).replace(" ", ""));
        assertEquals("Teach1234", text(page, R.id.login_editText_password));
    }

    /**
     * The type extra chooses the screen's job: the tests use 1 for password reset and 3 for
     * registration.
     */
    private static Activity quickLogin(int type) {
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), QuickLoginActivity.class).putExtras(extras));
    }

    @Test
    public void resetPasswordSendsANewPasswordThatLogsIn() {
        Activity reset = quickLogin(1);
        type(reset.getWindow().getDecorView(), R.id.tel_num_et, "13900000001");
        // The captcha is read from the CaptchaManager singleton, which holds the same code the
        // screen shows, so the check before sending passes.
        type(reset.getWindow().getDecorView(), R.id.et_random_auth_key, CaptchaManager.getInstance().getCode());
        reset.findViewById(R.id.login_code_btn).performClick();
        AppDriver.waitFor(() -> server.store().lastSms("13900000001") != null, 10000);

        type(reset.getWindow().getDecorView(), R.id.et_verifiction_code, server.store().lastSms("13900000001"));
        reset.findViewById(R.id.login_submit_btn).performClick();
        Activity login = AppDriver.next(reset, 10000);
        assertTrue(login instanceof NewsLoginActivity);
        // After the reset, the latest SMS to the phone is the new password and no longer the
        // verification code read above.
        String password = server.store().lastSms("13900000001");
        // The old password no longer works, so the reset really replaced it in the store.
        assertFalse(server.store().checkPassword("13900000001", "Parent123"));
        assertTrue(AppDriver.login(login, "13900000001", password) instanceof GDSettingSelectRoleActivity);
    }

    @Test
    public void theCaptchaMustMatchBeforeACodeIsSent() {
        Activity reset = quickLogin(1);
        type(reset.getWindow().getDecorView(), R.id.tel_num_et, "13900000001");
        // A two-character entry is refused before any comparison; the toast is shown
        // synchronously, so the assert needs no wait.
        type(reset.getWindow().getDecorView(), R.id.et_random_auth_key, "12");
        reset.findViewById(R.id.login_code_btn).performClick();
        assertEquals("请先输入图片数字", ShadowToast.getTextOfLatestToast());
        // A full-length wrong value is built to differ from the real code even ignoring case:
        // zzzz, unless the code is zzzz, then yyyy.
        String wrong = CaptchaManager.getInstance().getCode().equalsIgnoreCase("zzzz") ? "yyyy" : "zzzz";
        type(reset.getWindow().getDecorView(), R.id.et_random_auth_key, wrong);
        reset.findViewById(R.id.login_code_btn).performClick();
        assertEquals(reset.getString(R.string.tip_input_right), ShadowToast.getTextOfLatestToast());
        // Neither refusal sent an SMS, since the captcha gates the code request.
        assertNull(server.store().lastSms("13900000001"));
    }

    @Test
    public void registrationAfterTheCodeOpensJoinClassAndTheAccountLogsIn() {
        Activity register = quickLogin(3);
        View root = register.getWindow().getDecorView();
        type(root, R.id.tel_num_et, "13700000001");
        type(root, R.id.et_random_auth_key, CaptchaManager.getInstance().getCode());
        register.findViewById(R.id.login_code_btn).performClick();
        AppDriver.waitFor(() -> server.store().lastSms("13700000001") != null, 10000);

        type(root, R.id.et_verifiction_code, server.store().lastSms("13700000001"));
        // 'short1' has six characters and is refused for length; the privacy box ticked next stays
        // ticked for the later attempts.
        type(root, R.id.et_new_password, "short1");
        register.findViewById(R.id.cb_privacy_policy).performClick();
        register.findViewById(R.id.login_submit_btn).performClick();
        assertEquals("请输入大于8位的密码", ShadowToast.getTextOfLatestToast());
        // 'onlyletters' passes the length rule and is refused because it has no digit;
        // 'Newbie2024' mixes both and is accepted.
        type(root, R.id.et_new_password, "onlyletters");
        register.findViewById(R.id.login_submit_btn).performClick();
        assertEquals("密码需要由数字和字母组成", ShadowToast.getTextOfLatestToast());

        type(root, R.id.et_new_password, "Newbie2024");
        register.findViewById(R.id.login_submit_btn).performClick();
        Activity join = AppDriver.next(register, 10000);
        assertTrue(join instanceof JoinClassActivity);
        // The store holds the password typed last, so neither refused attempt was saved.
        assertTrue(server.store().checkPassword("13700000001", "Newbie2024"));
    }

    @Test
    public void anAccountRegisteredWithoutAClassReachesTheHomeAndItsJoinPrompt() {
        // from the launcher: the guest home, whose privacy policy the user accepts, then 我的's login
        Activity splash = AppDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cn.teltaren.xxt"));
        // The splash waits on an activity it started for a result; answering RESULT_OK with an
        // empty intent lets it move on to the guest home.
        shadowOf(splash).receiveResult(AppDriver.nextStarted(splash, 5000), Activity.RESULT_OK, new Intent());
        Activity guest = AppDriver.next(splash, 5000);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        ((FragmentTabHost) guest.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppDriver.waitFor(() -> guest.findViewById(R.id.go_login_btn) != null, 5000);
        guest.findViewById(R.id.go_login_btn).performClick();
        Activity login = AppDriver.next(guest, 5000);
        // The registration link lives on page 2 of the login screen.
        page(login, 2).findViewById(R.id.login_registration_account).performClick();

        Activity register = AppDriver.next(login, 5000);
        View root = register.getWindow().getDecorView();
        type(root, R.id.tel_num_et, "13700000002");
        type(root, R.id.et_random_auth_key, CaptchaManager.getInstance().getCode());
        register.findViewById(R.id.login_code_btn).performClick();
        AppDriver.waitFor(() -> server.store().lastSms("13700000002") != null, 10000);
        type(root, R.id.et_verifiction_code, server.store().lastSms("13700000002"));
        type(root, R.id.et_new_password, "Newbie2024");
        register.findViewById(R.id.cb_privacy_policy).performClick();
        register.findViewById(R.id.login_submit_btn).performClick();
        Activity join = AppDriver.next(register, 10000);
        // 跳过: the account logs in with no class
        join.findViewById(R.id.tv_jump).performClick();
        // Skipping passes through one intermediate activity before home, so next is chained twice.
        Activity home = AppDriver.next(AppDriver.next(join, 10000), 10000);
        // The dialog must be showing and have a title view, so an earlier dialog that is still
        // referenced does not satisfy the wait.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title) != null, 10000);
        assertEquals(home.getString(R.string.title_join_class),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
    }

    /** A ready China Mobile SIM whose line number is the given one. */
    private static void sim(String number) {
        // The SIM is faked through Robolectric's TelephonyManager shadow, so one-key login reads
        // this state and number instead of real hardware.
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimOperator("46000");
        shadowOf(phone).setLine1Number(number);
    }

    @Test
    public void oneKeyLoginLogsInTheSimsAccountAndOpensItsRoleChoice() {
        sim("13800000002");
        Activity login = loginScreen();
        page(login, 2).findViewById(R.id.one_key_btn).performClick();
        // One-key login gets a longer wait of 20000 than the other flows.
        Activity roles = AppDriver.next(login, 20000);
        assertTrue(roles instanceof GDSettingSelectRoleActivity);
        // 李老师 in the role list shows that the roles belong to the SIM's account, 13800000002.
        assertTrue(AppDriver.texts(roles).contains("李老师"));
        assertTrue(server.store().hasSession("13800000002"));
    }

    @Test
    public void oneKeyLoginWithASimWhoseNumberHasNoAccountIsRefused() {
        sim("13700000009");
        Activity login = loginScreen();
        View page = page(login, 2);
        page.findViewById(R.id.one_key_btn).performClick();
        AppDriver.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // No activity was started and the button is clickable again, so a refused one-key login
        // leaves the screen usable for another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(page.findViewById(R.id.one_key_btn).isClickable());
    }

    @Test
    public void theOlderLoginScreenLogsInWithThePasswordAndTheNextStartFillsIt() {
        Activity login = AppDriver.open(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        type(root, R.id.jx_login_editText_personName, "13800000001");
        // 'Teach12' is a wrong password for this account; the test waits for any toast, then
        // checks that no session was created.
        type(root, R.id.login_editText_password, "Teach12");
        login.findViewById(R.id.login_btn).performClick();
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertFalse(server.store().hasSession("13800000001"));

        type(root, R.id.login_editText_password, "Teach1234");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppDriver.next(login, 10000) instanceof GDSettingSelectRoleActivity);
        // A fresh LoginActivity must show the account and password from the successful login, just
        // as the newer screen does.
        View again = AppDriver.open(LoginActivity.class).getWindow().getDecorView();
        assertEquals("13800000001", text(again, R.id.jx_login_editText_personName).replace(" ", ""));
        assertEquals("Teach1234", text(again, R.id.login_editText_password));
    }
}
