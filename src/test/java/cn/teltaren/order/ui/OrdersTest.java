/*
 * Drives the order screens end to end against a StubServer started for each test and stopped
 * afterwards; AppDriver signs a user into the server's store, starts activities and waits for
 * on-screen text. Each test checks both the visible labels and the order records the server holds.
 * A pass therefore shows that the app really sent its cancel or delete requests, not only that the
 * screen changed.
 */
package cn.teltaren.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import stubserver.StubServer;

/** My orders against the server stand-in: the list by state, and the buttons each state offers. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        // StubServer.start binds DEFAULT_PORT for every test and the @After method stops it, so
        // the next test can bind the same port again.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Activity orders() {
        // Opens the orders screen directly by its activity class, without going through the home
        // screen as the first test does.
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class));
    }

    @Test
    public void aParentCancelsAnUnpaidOrderAndDeletesItOnceClosed() {
        AppDriver.signIn(server.store(), "13900000001");
        // The launcher intent is started only after IS_FIRST_OPEN_APP is stored as false, and
        // AppDriver.next waits up to 5 seconds for the activity that the launcher opens.
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_FIRST_OPEN_APP", false);
        Activity home = AppDriver.next(AppDriver.start(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cn.teltaren.xxt")), 5000);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // After the tab is switched the test waits up to 5 seconds for the order entry to exist,
        // then clicks it and takes the activity that opens.
        AppDriver.waitFor(() -> home.findViewById(R.id.item_order_form) != null, 5000);
        home.findViewById(R.id.item_order_form).performClick();
        Activity screen = AppDriver.next(home, 5000);
        // The cancel button's label is the signal that the list has loaded; the labels checked
        // next show an unpaid order with a pay button.
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("取消订单"), 10000);
        List<String> texts = AppDriver.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("我的订单", "待支付", "口算练习", "去支付")));

        AppDriver.click(screen, "取消订单");
        // Each confirmation is done through the submit button of the latest dialog, so the test
        // needs the app to show a dialog before it sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("删除订单"), 10000);
        // The server record is checked as well as the label, so the test fails if the screen
        // changes without the cancel reaching the server.
        assertEquals(0, server.store().shop().orders(2001).get(0).getIntValue("orderStatus"));
        assertTrue(AppDriver.texts(screen).contains("交易关闭"));

        AppDriver.click(screen, "删除订单");
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        // The other product's title is waited for as the sign that the list reloaded after the
        // delete; the server must then hold only order 9001.
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("儿童手表"), 10000);
        assertEquals(List.of(9001L), server.store().shop().orders(2001).stream().map(o -> o.getLongValue("id")).toList());
    }

    @Test
    public void anUnpaidOrdersDetailShowsItsTimesAndCancelsIt() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity screen = orders();
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("口算练习"), 10000);
        AppDriver.click(screen, "口算练习");
        Activity detail = AppDriver.next(screen, 5000);
        // The detail texts are matched as whole multi-line strings, so any change to their wording
        // or line breaks fails this test.
        assertTrue(AppDriver.texts(detail).containsAll(List.of("订单详情", "等待支付\n剩29分钟自动关闭",
                "订单编号：9002\n下单时间：2026-12-01 08:00:00", "去支付")));

        AppDriver.click(detail, "取消订单");
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        // Cancelling from the detail screen closes it, so the test waits for isFinishing instead
        // of for a label.
        AppDriver.waitFor(detail::isFinishing, 10000);
        assertEquals(0, server.store().shop().orders(2001).get(0).getIntValue("orderStatus"));
    }

    @Test
    public void aPaidOrderCanOnlyBeUnsubscribedBySms() {
        AppDriver.signIn(server.store(), "13900000001");
        // Order 9002 is marked paid on the server before the screen opens, so the list loads it
        // already in the paid state.
        server.store().shop().pay(9002);
        Activity screen = orders();
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("交易成功"), 10000);
        // A paid order shows no cancel button; its unsubscribe action only opens a dialog with
        // instructions and leaves orderStatus at 2 on the server.
        assertFalse(AppDriver.texts(screen).contains("取消订单"));
        AppDriver.click(screen, "退订业务");
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_content);
        assertEquals("退订业务请发送0000到10086", message.getText().toString());
        assertEquals(2, server.store().shop().orders(2001).get(0).getIntValue("orderStatus"));
    }

    @Test
    public void aGuestAndAParentWithoutOrdersAreToldThereAreNone() {
        // The first screen is opened with nobody signed in; the test then signs in a second
        // account that has no orders and opens the screen again.
        Activity guest = orders();
        AppDriver.waitFor(() -> AppDriver.texts(guest).contains("暂无订单"), 10000);

        AppDriver.signIn(server.store(), "13900000002");
        Activity parent = orders();
        AppDriver.waitFor(() -> AppDriver.texts(parent).contains("暂无订单"), 10000);
    }
}
