/*
 * Checks what a product's detail screen shows to a parent and to a teacher, and the screens it
 * leads to: news, evaluations, a teacher's invitation of a class family, adding a family by phone,
 * and publishing an evaluation. Each test resets the app's process state and starts a fresh
 * StubServer. It then signs an account in, or logs in through the screens, and taps and waits for
 * text with AppDriver. The server's shop store is the shared state: tests write to it directly
 * (pay) and read it back to see what the app sent.
 */
package cn.teltaren.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** A product's detail screen and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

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

    /** Opens a product as the in-app browser does, by the screen's action. */
    private static Activity product(long productId) {
        // The product id goes in as a long extra; the families screen below gets its product id as
        // a String.
        return AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.productDetailsActivityNew)
                .putExtra("productId", productId));
    }

    @Test
    public void aParentReadsAProductFollowsItAndOpensItsNewsAndEvaluations() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity detail = product(101);
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("同步课堂"), 10000);
        // Before ordering, the parent sees the price, a subscriber count of zero and one
        // evaluation; all of these texts come from the server's answer.
        assertTrue(AppDriver.texts(detail).containsAll(List.of("￥10", "已有0家长订购", "评价(1)", "孩子每天都看",
                "关注", "口算练习", "立即开通")));

        // Following turns the label to 已关注 once the server answers, and the server then lists
        // product 101 among user 2001's follows.
        detail.findViewById(R.id.tv_guanzhu_state).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("已关注"), 10000);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().shop().follows(2001).contains(101L));

        // The news and evaluation screens each load their own content, so each wait is for a text
        // that only the server's reply supplies.
        detail.findViewById(R.id.tv_information).performClick();
        Activity news = AppDriver.next(detail, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(news).contains("同步课堂上新了"), 10000);
        assertTrue(AppDriver.texts(news).contains("同步课堂资讯"));

        detail.findViewById(R.id.tv_all_evaluation).performClick();
        Activity evaluations = AppDriver.next(detail, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(evaluations).contains("孩子每天都看"), 10000);
        assertTrue(AppDriver.texts(evaluations).contains("陈静家长"));
    }

    @Test
    public void aTeacherRecommendsAProductToAFamilyOfTheClass() {
        // Logs in through the real screens rather than signIn, choosing the account's first role.
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppDriver.waitFor(() -> AppDriver.texts(home).containsAll(List.of("分类", "同步课堂")), 10000);
        AppDriver.click(home, "同步课堂");
        Activity detail = AppDriver.next(home, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("同步课堂"), 10000);
        // A teacher sees no price and gets 开始使用 where a parent gets the order button.
        assertFalse(AppDriver.texts(detail).contains("￥10"));
        assertTrue(AppDriver.texts(detail).contains("开始使用"));

        detail.findViewById(R.id.tv_tuijian_state).performClick();
        Activity classes = AppDriver.next(detail, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(classes).contains("一年级(1)班"), 5000);
        AppDriver.click(classes, "一年级(1)班");
        Activity families = AppDriver.next(classes, 5000);
        // The family row shows the parent's phone with its middle digits masked and an invite
        // button.
        AppDriver.waitFor(() -> AppDriver.texts(families).containsAll(List.of("张明家长", "139****0001", "邀请")), 10000);

        AppDriver.click(families, "邀请");
        // Inviting turns the row's button to 待确认, and the server records an unpaid order (status
        // 1) for product 101 on the invited family's user 2001.
        AppDriver.waitFor(() -> AppDriver.texts(families).contains("待确认"), 10000);
        assertEquals("邀请发送成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(101L, server.store().shop().orders(2001).get(0).getLongValue("cpId"));
        assertEquals(1, server.store().shop().orders(2001).get(0).getIntValue("orderStatus"));
    }

    @Test
    public void aTeacherAddsAFamilyByPhoneAndStudentName() {
        AppDriver.signIn(server.store(), "13800000001");
        // Opened directly, with the product id as a String extra and the class id as a long.
        Activity families = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), InvitedParentsActivity.class)
                .putExtra("productId", "101").putExtra("classId", 310101L));
        AppDriver.waitFor(() -> AppDriver.texts(families).contains("刘洋家长"), 10000);
        families.findViewById(R.id.iv_common_right2).performClick();
        Activity add = AppDriver.next(families, 5000);
        ((EditText) add.findViewById(R.id.et_family_phone)).setText("13900000002");
        ((EditText) add.findViewById(R.id.et_stu_name)).setText("张明");
        // A phone and a student name that do not belong to the same family of the class are
        // refused, and user 2002 gets no order.
        add.findViewById(R.id.btn_invite).performClick();
        AppDriver.waitFor(() -> "本班没有该学生的家长".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(server.store().shop().orders(2002).isEmpty());

        ((EditText) add.findViewById(R.id.et_stu_name)).setText("刘洋");
        add.findViewById(R.id.btn_invite).performClick();
        // With the matching name the add screen finishes itself, which is what the test waits for.
        AppDriver.waitFor(add::isFinishing, 10000);
        assertEquals("邀请发送成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(101L, server.store().shop().orders(2002).get(0).getLongValue("cpId"));
    }

    @Test
    public void onlyAParentWhoHasPaidPublishesAnEvaluation() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity unpaid = product(102);
        AppDriver.waitFor(() -> AppDriver.texts(unpaid).contains("立即开通"), 10000);
        // Before payment the publish link is GONE, not merely disabled.
        assertEquals(View.GONE, unpaid.findViewById(R.id.tv_publish_evaluation).getVisibility());

        // Paying order 9002 on the server makes this parent a payer of product 102; only a newly
        // opened detail screen shows the link.
        server.store().shop().pay(9002);
        Activity detail = product(102);
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("评价(0)"), 10000);
        detail.findViewById(R.id.tv_publish_evaluation).performClick();
        Activity publish = AppDriver.next(detail, 5000);
        ((EditText) publish.findViewById(R.id.et_evaluation_content)).setText("题目难度合适");
        ((CheckBox) publish.findViewById(R.id.cb_public_name)).setChecked(true);
        // Publishing under the parent's name; the reopened product then shows the count, the name
        // and the text together.
        publish.findViewById(R.id.btn_publish_evaluation).performClick();
        AppDriver.waitFor(publish::isFinishing, 10000);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        Activity again = product(102);
        AppDriver.waitFor(() -> AppDriver.texts(again).containsAll(List.of("评价(1)", "张明家长", "题目难度合适")), 10000);
    }
}
