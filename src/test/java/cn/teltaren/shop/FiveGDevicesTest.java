/*
 * Robolectric test that opens the device list with a title and an id extra, follows one device to
 * its detail page, then checks that ordering starts the browser page and creates exactly one order
 * on the StubServer.
 */
package cn.teltaren.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BrowserActivity;
import stubserver.StubServer;

/** The 5G devices of the home screen's recommended strip, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FiveGDevicesTest {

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
    public void aParentPicksADeviceOpensItsDetailAndOrdersIt() {
        AppDriver.signIn(server.store(), "13900000003");
        // The screen must show the title extra, as the wait below checks; the id extra is given as
        // the string "2".
        Activity devices = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FiveGDevicesActivity.class)
                .putExtra("title", "5G终端").putExtra("id_java_bean", "2"));
        AppDriver.waitFor(() -> AppDriver.texts(devices).containsAll(List.of("5G终端", "儿童手表", "0人已开通")), 10000);

        AppDriver.click(devices, "儿童手表");
        Activity detail = AppDriver.next(devices, 5000);
        // The click must open ProductDetailActivity, whose texts include the device name, its
        // subtitle and its formatted price.
        assertTrue(detail instanceof ProductDetailActivity);
        assertTrue(AppDriver.texts(detail).containsAll(List.of("儿童手表", "5G定位手表", "¥ 299.0")));

        ((CheckBox) devices.findViewById(R.id.cb_5g)).setChecked(true);
        // The checkbox is ticked and the open button pressed on the list activity, not on the
        // detail activity opened above.
        devices.findViewById(R.id.btn_open).performClick();
        // getNextStartedActivity returns an intent recorded for the list activity, so the test can
        // read the BrowserActivity target and its url extra without running the browser.
        Intent page = shadowOf(devices).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/pay/201", page.getStringExtra("url"));
        // The order appears asynchronously, so the test polls up to 10 seconds for exactly one
        // record before it checks that the record's orderStatus is 1.
        AppDriver.waitFor(() -> server.store().shop().orders(2003).size() == 1, 10000);
        assertEquals(1, server.store().shop().orders(2003).get(0).getIntValue("orderStatus"));
    }
}
