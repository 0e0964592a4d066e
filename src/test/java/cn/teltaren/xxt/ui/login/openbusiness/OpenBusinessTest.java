/*
 * Robolectric tests walk the business-opening flows against a stub server that refuses real
 * billing. They cover the order screen's SMS code, the server's refusal even with the right code,
 * network errors while the server is stopped, the order-SMS content, experience codes, the
 * tell-teacher notice, and the chain of screens from a study app's try button down to the order
 * SMS. The choose helper clicks through list screens by row name, and openBusinessPage reaches the
 * open-business page as a level-0 parent. Each test restarts the server, and tests that stop it
 * start it again in a finally block.
 */
package cn.teltaren.xxt.ui.login.openbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.BusinessAllList;
import cn.teltaren.xxt.bean.OpenBussinessItem;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.jx.business.activity.ExperienceCodeActivity;
import stubserver.StubServer;

/** Opening a business is the carrier's billing: the flows run up to the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class OpenBusinessTest {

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

    private Role signIn(String phone) {
        return AppDriver.signIn(server.store(), phone);
    }

    @Test
    public void anOrderWithTheRightCodeIsRefusedAndTheAccountStaysUnopened() {
        Role role = signIn("13900000002");
        // The account starts at level 0, and the refused order must leave it there.
        assertEquals(0, role.getLevel());
        BusinessAllList bean = new BusinessAllList();
        BusinessAllList.BusinessBean business = new BusinessAllList.BusinessBean();
        business.setName("家校通基础版");
        business.setPrice("5");
        business.setBusinessCode("XXT01");
        bean.setBusinessBean(business);
        Activity order = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), OpenBusinessJXActivity.class)
                .putExtra("bean", bean));
        // The order screen fills its phone field from the signed-in account.
        assertEquals("13900000002", ((EditText) order.findViewById(R.id.open_business_jx_phone_edittext)).getText().toString());

        order.findViewById(R.id.open_business_jx_code_btn).performClick();
        // The code button makes the server record an SMS for this number; the wait lasts until one
        // exists.
        AppDriver.waitFor(() -> server.store().lastSms("13900000002") != null, 10000);
        ((EditText) order.findViewById(R.id.open_business_jx_verifiction_code)).setText("000000".equals(server.store().lastSms("13900000002")) ? "111111" : "000000");
        order.findViewById(R.id.open_business_jx_submit).performClick();
        // A wrong code gives the toast 验证码错误.
        AppDriver.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

        ((EditText) order.findViewById(R.id.open_business_jx_verifiction_code)).setText(server.store().lastSms("13900000002"));
        order.findViewById(R.id.open_business_jx_submit).performClick();
        // Even the right code is refused by the billing step, so the screen stays open, the
        // account stays unopened, and the role level stays 0.
        AppDriver.waitFor(() -> "业务未开通：计费平台未确认订购".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(order.isFinishing());
        assertFalse(server.store().account("13900000002").getBooleanValue("opened"));
        assertEquals(0, server.store().roles("13900000002").getJSONObject(0).getIntValue("level"));
    }

    @Test
    public void aChildsOrderThatCannotReachTheServerShowsTheNetworkError() {
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        BusinessAllList bean = new BusinessAllList();
        BusinessAllList.BusinessBean business = new BusinessAllList.BusinessBean();
        business.setName("家校通基础版");
        business.setBusinessCode("XXT01");
        bean.setBusinessBean(business);
        Activity order = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), OpenBusinessJXOnlyActivity.class)
                .putExtra("bean", bean));
        // The server stops only after the screen opens, so just the submit request fails; the
        // finally block starts a new server so the @After stop has one to stop.
        server.stop();
        try {
            order.findViewById(R.id.open_business_jx_submit).performClick();
            AppDriver.waitFor(() -> ShadowToast.showedToast("网络连接出错，请检查网络..."), 20000);
        } finally {
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    @Test
    public void anOrderCodeThatCannotReachTheServerShowsTheNetworkError() {
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        Activity order = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), OpenBusinessJXActivity.class)
                .putExtra("bean", new BusinessAllList()));
        server.stop();
        try {
            order.findViewById(R.id.open_business_jx_code_btn).performClick();
            AppDriver.waitFor(() -> ShadowToast.showedToast("网络连接出错，请检查网络..."), 20000);
        } finally {
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    @Test
    public void theOrderSmsIsAddressedToTheBillingNumberAndOnlyATestOpensTheAccount() {
        signIn("13900000002");
        Activity sms = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), OpenBusinessGetSmsModelActivity.class)
                .putExtra("student", "刘洋").putExtra("classId", "310101").putExtra("business", "XXT01"));
        TextView content = sms.findViewById(R.id.open_business_getsms_model_content_text);
        AppDriver.waitFor(() -> content.getText().length() > 0, 10000);
        // The content is KT plus the business code, then the class id and the student name, each
        // after a #: XXT01, 310101 and 刘洋 give KTXXT01#310101#刘洋.
        assertEquals("KTXXT01#310101#刘洋", content.getText().toString());
        TextView hint = sms.findViewById(R.id.open_business_getsms_model_hint_text);
        assertTrue(hint.getText().toString().startsWith("以上信息将发送至10658000"));
        assertTrue(sms.findViewById(R.id.open_business_getsms_model_open_button).isEnabled());
        // Showing the SMS screen does not open the account.
        assertFalse(server.store().account("13900000002").getBooleanValue("opened"));

        // Only the store call opens the account, after which its role has level 2 and isFreeUser
        // 1.
        server.store().markOpened("13900000002");
        assertEquals(2, server.store().roles("13900000002").getJSONObject(0).getIntValue("level"));
        assertEquals(1, server.store().roles("13900000002").getJSONObject(0).getIntValue("isFreeUser"));
    }

    @Test
    public void anExperienceCodeIsCheckedBeforeAndByTheServer() {
        signIn("13900000002");
        Activity redeem = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ExperienceCodeActivity.class));
        redeem.findViewById(R.id.btn_experience_ok).performClick();
        // An empty code is refused on the device: the toast is already shown when the click
        // returns, with no wait.
        assertEquals("请输入正确的体验码哦~", ShadowToast.getTextOfLatestToast());
        ((EditText) redeem.findViewById(R.id.et_code)).setText("TRIAL2024");
        redeem.findViewById(R.id.btn_experience_ok).performClick();
        // A non-empty code reaches the server, which refuses it.
        AppDriver.waitFor(() -> "体验码无效或已使用".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Waits for the list screen's rows from the server and taps the one with the name. */
    private static Activity choose(Activity from, String name) {
        Activity list = AppDriver.next(from, 10000);
        ListView rows = list.findViewById(R.id.open_business_select_city_list);
        AppDriver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10000);
        // Searches the rows in order by name and clicks the first match, passing its index as both
        // position and id; if no row matches, the test fails with an AssertionError.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((OpenBussinessItem) rows.getAdapter().getItem(i)).getName())) {
                rows.performItemClick(null, i, i);
                return list;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * A level-0 parent tries a study app: its detail's 体验 opens the open-business page by its action
     * (nothing in this version's home opens the ZJ study page: it is started by its action, as Android would).
     */
    private static Activity openBusinessPage() {
        AppDriver.launchAndLogin("13900000002", "Parent456", 0);
        // The study screen is started by its action string alone, as an implicit intent.
        Activity study = AppDriver.start(new Intent("cn.teltaren.xxt.StudyActivity"));
        ListView apps = (ListView) study.getWindow().getDecorView().findViewById(R.id.found_cp_list_id);
        AppDriver.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() > 0, 10000);
        AppDriver.tapItem(apps, 0);
        Activity detail = AppDriver.next(study, 5000);
        View tryIt = detail.findViewById(R.id.cpdetail_tiyan_id);
        // The try button can be tapped only once it is both shown and enabled.
        AppDriver.waitFor(() -> tryIt.isShown() && tryIt.isEnabled(), 10000);
        AppDriver.tap(tryIt);
        return AppDriver.next(detail, 5000);
    }

    @Test
    public void aLevel0ParentTryingAStudyAppIsOfferedTheOpenBusinessPage() {
        assertTrue(openBusinessPage() instanceof OpenBusinessActivity);
    }

    @Test
    public void theOpenBusinessScreensLeadByTheirWordsFromTheClassAndBusinessToTheOrderSms() {
        Activity page = openBusinessPage();
        assertTrue(AppDriver.texts(page).containsAll(List.of("业务开通", "立即开通", "扫一扫开通")));
        AppDriver.click(page, "立即开通");
        Activity form = AppDriver.next(page, 5000);
        EditText name = form.findViewById(R.id.open_business_input_name_edittext);
        assertEquals("请输入孩子姓名", name.getHint().toString());
        name.setText("刘洋");
        AppDriver.click(form, "学校班级");
        // Each choose call clicks a row on one list screen and returns that screen, which starts
        // the next list: city, then district, then school, then the class row.
        Activity school = choose(choose(choose(form, "广州"), "天河区"), "实验小学");
        choose(school, "一年级(1)班");
        // After the class is picked, the form's class field is filled.
        AppDriver.waitFor(() -> ((TextView) form.findViewById(R.id.et_class)).getText().length() > 0, 5000);

        AppDriver.click(form, "开通业务");
        choose(form, "家校通基础版");
        AppDriver.waitFor(() -> "家校通基础版".equals(((TextView) form.findViewById(R.id.tv_bus)).getText().toString()), 5000);
        AppDriver.click(form, "提交");
        Activity sms = AppDriver.next(form, 5000);
        // The last screen shows the same order SMS text that the direct SMS test expects.
        AppDriver.waitFor(() -> AppDriver.texts(sms).contains("KTXXT01#310101#刘洋"), 10000);
        assertTrue(AppDriver.texts(sms).containsAll(List.of("业务开通", "确认开通", "刘洋", "家校通基础版")));
    }

    @Test
    public void theTellTeacherNoticeLeadsBackToLogin() {
        Activity notice = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                cn.teltaren.xxt.ui.login.open.TellTeacherJxAcivity.class));
        notice.findViewById(R.id.btnTellTeacher).performClick();
        // The notice's button starts the login screen.
        assertTrue(AppDriver.next(notice, 5000) instanceof cn.teltaren.xxt.ui.login.NewsLoginActivity);
    }

    @Test
    public void leavingTheTellTeacherNoticeEndsItsCountdown() {
        Activity notice = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                cn.teltaren.xxt.ui.login.open.TellTeacherJxAcivity.class));
        notice.findViewById(R.id.btnTellTeacher).performClick();
        AppDriver.nextStarted(notice, 5000);
        // the 5 s countdown would have reached zero by now
        long end = System.currentTimeMillis() + 7000;
        // The wait polls until 7 s of wall-clock time have passed.
        AppDriver.waitFor(() -> System.currentTimeMillis() > end, 10000);
        // No further activity was started from the notice after it was left.
        assertNull(shadowOf(notice).getNextStartedActivity());
    }
}
