/*
 * Drives ordering a product from its detail screen through the open-service screen, checking both
 * what the screens show and the orders the StubServer's shop store records. Each test first clears
 * the app's static state and starts a fresh server, then signs an account in directly. It taps
 * through screens with AppDriver, which starts each intent a screen fires and runs the main looper
 * until the awaited text appears. Payment never happens in the app: the test marks the order paid
 * on the server store and reopens the product to see the new state.
 */
package cn.teltaren.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.navigation.ActivityNames;
import cn.teltaren.shop.model.Category;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BrowserActivity;
import stubserver.StubServer;

/** Ordering and using a product against the server stand-in; paying is billing, done only by the test. */
@RunWith(RobolectricTestRunner.class)
public class OpenBusinessTest {

    private StubServer server;

    @Before
    public void startServer() {
        // Clears what the previous test in the same JVM left in the app's statics, open dialogs
        // and HTTP client before this test sets anything up.
        AppDriver.newProcess();
        // Every test binds the same default port, and stopServer releases it after each one.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the action name from the package prefix and the ActivityNames entry, so
     * AppDriver.start resolves the screen through the manifest; an action the manifest does not
     * declare fails with an AssertionError.
     */
    private static Activity product(long productId) {
        return AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.productDetailsActivityNew)
                .putExtra("productId", productId));
    }

    @Test
    public void aParentOrdersAProductOnItsPageAndUsesItOnceBillingHasPaid() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity detail = product(101);
        // The order button appears only once the product's details have come back over HTTP, so
        // the test waits for its label instead of clicking at once.
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("立即开通"), 10000);
        AppDriver.click(detail, "立即开通");
        Activity open = AppDriver.next(detail, 5000);
        // The total is the product's price with two decimals; product 101 shows 10.00 here and a
        // plain 10 on its detail page.
        assertTrue(AppDriver.texts(open).containsAll(List.of("开通服务", "同步课堂", "合计：￥10.00")));

        open.findViewById(R.id.btn_open).performClick();
        // Opening does not pay in the app; it starts the in-app browser on the server's pay page
        // for the product.
        Intent page = AppDriver.nextStarted(open, 10000);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/pay/101", page.getStringExtra("url"));
        // The server writes the order when the app's request reaches it, which can be after the
        // browser intent is seen, so the test waits until user 2001's order at index 0 names
        // product 101.
        AppDriver.waitFor(() -> server.store().shop().orders(2001).get(0).getLongValue("cpId") == 101, 10000);
        JSONObject order = server.store().shop().orders(2001).get(0);
        // Status 1 is the order before pay is called; the reservation test below expects the same
        // value for an order not yet confirmed.
        assertEquals(1, order.getIntValue("orderStatus"));

        // The old detail screen does not reload, so the test opens a new one to see the paid
        // state.
        server.store().shop().pay(order.getLongValue("id"));
        Activity again = product(101);
        // Once paid, the button reads 开始使用 and the subscriber count includes this parent.
        AppDriver.waitFor(() -> AppDriver.texts(again).containsAll(List.of("开始使用", "已有1家长订购")), 10000);
        AppDriver.click(again, "开始使用");
        assertEquals("http://127.0.0.1:18080/cp/101", AppDriver.nextStarted(again, 10000).getStringExtra("url"));
    }

    @Test
    public void aProductOpenedBySmsIsReservedThroughTheOtherPaymentAndNotPaid() {
        AppDriver.signIn(server.store(), "13900000003");
        Activity detail = product(102);
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("立即开通"), 10000);
        AppDriver.click(detail, "立即开通");
        Activity open = AppDriver.next(detail, 5000);
        // The other payment path asks for confirmation in a dialog whose submit button uses the
        // app's shared dialog id.
        open.findViewById(R.id.other_pay).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        AppDriver.waitFor(() -> "订购申请已提交，请留意短信确认".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The reservation is recorded for user 2003 with status 1, the same unpaid status as a
        // browser order.
        assertEquals(1, server.store().shop().orders(2003).get(0).getIntValue("orderStatus"));

        // A second reservation of the same product is refused with a toast, and the order count
        // stays at one.
        open.findViewById(R.id.other_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        AppDriver.waitFor(() -> "已有该产品的订单".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(1, server.store().shop().orders(2003).size());
    }

    @Test
    public void onlyOneServiceOfTheCartIsOpenedAtATime() {
        AppDriver.signIn(server.store(), "13900000001");
        Category category = new Category();
        category.setCategoryId(1);
        category.setCategoryName("学习辅导");
        Activity shop = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ProductCategoryActivity.class)
                .putParcelableArrayListExtra("category", new ArrayList<>(List.of(category))).putExtra("index", 0));
        // Both products of the category start with an add button; after the first tap that row's
        // button is hidden, so on the second tap index 0 is the other product.
        AppDriver.waitFor(() -> visible(shop, R.id.add_cart).size() == 2, 10000);
        visible(shop, R.id.add_cart).get(0).performClick();
        AppDriver.waitFor(() -> visible(shop, R.id.add_cart).size() == 1, 10000);
        visible(shop, R.id.add_cart).get(0).performClick();
        // With product 101 at 10.00, the 15.00 total means the second product added 5.00.
        AppDriver.waitFor(() -> AppDriver.texts(shop).contains("合计：￥15.00"), 10000);

        shop.findViewById(R.id.payment).performClick();
        Activity open = AppDriver.next(shop, 5000);
        // The open screen lists one check box per cart item, and only the first starts checked, as
        // the 10.00 total shows.
        AppDriver.waitFor(() -> visible(open, R.id.cb_5g).size() == 2, 5000);
        assertTrue(AppDriver.texts(open).contains("合计：￥10.00"));
        ((CheckBox) visible(open, R.id.cb_5g).get(1)).setChecked(true);
        // Checking the second raises the total to 10.00 + 5.00 = 15.00, and the open button then
        // refuses two services at once.
        assertTrue(AppDriver.texts(open).contains("合计：￥15.00"));
        open.findViewById(R.id.btn_open).performClick();
        assertEquals("一次只能选中一个服务开通", ShadowToast.getTextOfLatestToast());

        ((CheckBox) visible(open, R.id.cb_5g).get(0)).setChecked(false);
        ((CheckBox) visible(open, R.id.cb_5g).get(1)).setChecked(false);
        // With nothing checked the button refuses again, with its own toast.
        open.findViewById(R.id.btn_open).performClick();
        assertEquals("请选择需要开通的服务", ShadowToast.getTextOfLatestToast());
        // Neither refused tap started a screen, and user 2001 still has two orders, so nothing was
        // ordered.
        assertNull(shadowOf(open).getNextStartedActivity());
        assertEquals(2, server.store().shop().orders(2001).size());
    }

    /**
     * Lists the views with this id in depth-first layout order; a view under a hidden parent is
     * left out even if it is itself visible.
     */
    private static List<View> visible(Activity activity, int id) {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // Stopping here prunes the whole subtree of a GONE or INVISIBLE view, which is how rows
        // whose button the app hid drop out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
