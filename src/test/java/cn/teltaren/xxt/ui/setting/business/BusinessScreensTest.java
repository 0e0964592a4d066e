/*
 * Checks the province business-order screens against a stub server where billing never confirms an
 * order. The GD test builds a business bean by hand and opens the order screen with it. It then
 * walks through the missing-code check, the SMS code request and the refused order. The GZ test
 * sees an order pending and tries it, then marks the account opened on the server and sees the
 * order in the audited list. The FJ test only reads the user's orders.
 */
package cn.teltaren.xxt.ui.setting.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.lang.reflect.Field;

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
import stubserver.StubServer;

/** The province business screens: opening a business is billing, so an order ends at the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class BusinessScreensTest {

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

    @Test
    public void theGdOrderTakesTheCodeSentToOnesOwnPhoneAndIsRefused() throws Exception {
        AppDriver.signIn(server.store(), "13900000002");
        // The order screen reads its business from the "bean" extra; only name, price and code are
        // set, and the price field shows the price with a monthly unit, so "5" becomes "5元/月".
        BusinessAllList bean = new BusinessAllList();
        BusinessAllList.BusinessBean business = new BusinessAllList.BusinessBean();
        business.setName("家校通基础版");
        business.setPrice("5");
        business.setBusinessCode("XXT01");
        bean.setBusinessBean(business);
        Activity order = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BusinessOpenDetailGDActivity.class)
                .putExtra("bean", bean));
        assertEquals("5元/月", ((EditText) order.findViewById(R.id.etPrice)).getText().toString());

        order.findViewById(R.id.btnOpenBusiness).performClick();
        // Without a code the order is refused locally, and no SMS has been recorded in the store
        // for the account.
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().lastSms("13900000002"));

        order.findViewById(R.id.btnGetVerifictionCode).performClick();
        AppDriver.waitFor(() -> "请求成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        ((EditText) order.findViewById(R.id.etVerifictionCode)).setText(server.store().lastSms("13900000002"));
        order.findViewById(R.id.btnOpenBusiness).performClick();
        AppDriver.waitFor(() -> "业务未开通：计费平台未确认订购".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A refused order leaves the screen open and the first role's level at 0 on the server.
        assertFalse(order.isFinishing());
        assertEquals(0, server.store().roles("13900000002").getJSONObject(0).getIntValue("level"));
        // the code button's countdown holds the shared AsyncTask thread until it counts past 0: end it
        Field remaining = BusinessOpenDetailGDActivity.class.getDeclaredField("remainingSeconds");
        remaining.setAccessible(true);
        remaining.setInt(order, -1);
    }

    @Test
    public void theGzListShowsTheOrderNotPassedUntilBillingOpensTheAccount() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity list = AppDriver.start(new Intent("cn.teltaren.xxt.BusinessListActivityGz"));
        android.widget.ListView pending = (android.widget.ListView) list.findViewById(R.id.business_gz_pending_listview);
        // The pending list is a plain ListView, so its adapter is read directly; the headers show
        // one pending and no audited orders.
        AppDriver.waitFor(() -> pending.getAdapter().getCount() == 1, 10000);
        assertEquals("未审核(1)", AppDriver.text(list, R.id.business_gz_pending));
        assertEquals("已审核(0)", AppDriver.text(list, R.id.business_gz_audited));

        // Builds the first row's view from the adapter and clicks it, which places that order
        // again.
        AppDriver.items(pending).getView(0, null, pending).performClick();
        AppDriver.waitFor(() -> "业务未开通：计费平台未确认订购".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // the reply reloads the list (10093) before its toast: that answer, of the account not opened, lands first
        AppDriver.settle(10000);

        // Flips the account to opened in the store; the audited header click reloads, the count
        // becomes 1, and the business name appears in its first row.
        server.store().markOpened("13900000001");
        list.findViewById(R.id.business_gz_audited).performClick();
        AppDriver.waitFor(() -> "已审核(1)".equals(AppDriver.text(list, R.id.business_gz_audited)), 10000);
        assertEquals("家校通基础版", AppDriver.rowText((android.widget.ListView) list.findViewById(R.id.business_gz_audited_listview), 0, R.id.business_status_name));
    }

    @Test
    public void theFjListShowsTheUsersOrders() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity list = AppDriver.open(BusinessListActivityFJ.class);
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.business_fj_listview);
        // The FJ list is a plain ListView and must show exactly one order row.
        AppDriver.waitFor(() -> rows.getAdapter().getCount() == 1, 10000);
        assertEquals("家校通基础版", AppDriver.rowText(rows, 0, R.id.business_status_name));
    }
}
