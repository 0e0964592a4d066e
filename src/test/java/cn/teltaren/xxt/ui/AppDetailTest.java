/*
 * Covers the detail screen of a seeded app: its try button, its order button, and how account
 * level and role gate them. detail(index) parses an entry of the store's seeded foundCps into a
 * FoundCpBean and starts the screen with it. It waits until the name view shows that app's name,
 * which signals that the screen has bound the bean. installListenApp registers a package with
 * Robolectric's package manager so that try can launch it. The started-activity and
 * started-service queues show whether a tap launched, downloaded or ordered.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.service.APKDownloadService;
import stubserver.Found;
import stubserver.StubServer;

/** App detail: try (download, or login token and launch), order, and the level and role rules. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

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

    /** The detail screen of a seeded app, opened as the app-list click opens it. */
    private Activity detail(int index) {
        // The seeded JSON goes through toJSONString and FastJsonUtil, so the screen receives a
        // FoundCpBean built the same way the app list builds it.
        FoundCpBean cp = FastJsonUtil.parseObject(server.store().seeded("foundCps").getJSONObject(index).toJSONString(),
                FoundCpBean.class);
        Activity detail = AppDriver.start(new Intent("cn.teltaren.xxt.GuangdongFoundDetailActivity")
                .putExtra("id", cp.getId()).putExtra("object", cp));
        TextView name = (TextView) detail.findViewById(R.id.guangdong_cpdetail_name_id);
        AppDriver.waitFor(() -> cp.getName().equals(name.getText().toString()), 5000);
        return detail;
    }

    private static void installListenApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "cn.example.listen";
        // Both the package and its launcher component are registered, and the launch checked later
        // must name cn.example.listen.MainActivity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName("cn.example.listen", "cn.example.listen.MainActivity"));
    }

    @Test
    public void clickingAFreeWebAppOpensItsPage() {
        server.store().markOpened("13900000001"); // an opened account (level 2)
        AppDriver.signIn(server.store(), "13900000001");
        Activity study = AppDriver.start(new Intent("cn.teltaren.xxt.StudyActivity"));
        ListView list = (ListView) study.getWindow().getDecorView().findViewById(R.id.found_cp_list_id);
        // Three seeded apps are expected. Index 0 is the free web app whose page is /cp/301.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 5000);
        list.performItemClick(null, 0, 0);
        Activity page = AppDriver.next(study, 5000);
        assertTrue(page instanceof FoundBrowserActivity);
        // The check uses the WebView's last loaded url, which must be exactly the /cp/301 address
        // on the local server.
        AppDriver.waitFor(() -> "http://127.0.0.1:18080/cp/301".equals(
                shadowOf(((android.webkit.WebView) page.findViewById(R.id.webview))).getLastLoadedUrl()), 5000);
    }

    @Test
    public void tryingAnInstalledAppLaunchesItWithATokenOnlyOncePaid() {
        installListenApp();
        AppDriver.signIn(server.store(), "13900000001");
        Activity detail = detail(1);
        detail.findViewById(R.id.cpdetail_tiyan_id).performClick();
        // Waits for the progress dialog to close, so the first tap's server round trip has
        // finished before the test asserts that nothing launched.
        AppDriver.waitFor(() -> !DialogUtil.isProgressDialogShowing(), 5000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No cpLogin record exists yet, so the unpaid try never reached the token step.
        assertTrue(server.store().records("cpLogin").isEmpty());

        // Marks app 302 as paid for user 2001, the signed-in parent, so the same button now
        // launches.
        Found.pay(server.store(), 2001, "302");
        detail.findViewById(R.id.cpdetail_tiyan_id).performClick();
        Intent[] launched = new Intent[1];
        AppDriver.waitFor(() -> (launched[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertEquals("cn.example.listen.MainActivity", launched[0].getComponent().getClassName());
        // The token handed to the launched app must equal the one the server recorded for the
        // cpLogin call.
        assertEquals(server.store().records("cpLogin").get(0).getString("token"), launched[0].getStringExtra("token"));
    }

    @Test
    public void tryingAnAppThatIsNotInstalledDownloadsIt() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity detail = detail(1);
        detail.findViewById(R.id.cpdetail_tiyan_id).performClick();
        // Read straight after the click with no wait, so the download service must be started
        // within the tap itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(APKDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/cp/302.apk", service.getStringExtra("downloadUrl"));
    }

    @Test
    public void aParentOrdersOnTheOrderPage() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity parentDetail = detail(1);
        parentDetail.findViewById(R.id.cpdetail_dinggou_id).performClick();
        // Read from the detail activity's own shadow, not the application's. The order screen is
        // started by action fj.OrdersActivity with appId 302.
        Intent order = shadowOf(parentDetail).getNextStartedActivity();
        assertEquals("fj.OrdersActivity", order.getAction());
        assertEquals("302", order.getStringExtra("appId"));
        Activity orders = AppDriver.start(order);
        // Starting the recorded intent shows the order page loaded from the server, with 口算练习
        // among its texts.
        AppDriver.waitFor(() -> AppDriver.texts(orders).contains("口算练习"), 10000);
        assertTrue(AppDriver.texts(orders).contains("我的订单"));
    }

    @Test
    public void aTeacherMayNotOrder() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity teacherDetail = detail(1);
        teacherDetail.findViewById(R.id.cpdetail_dinggou_id).performClick();
        // The role check answers with a toast and starts nothing.
        assertEquals("只有家长角色才可以订购！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(teacherDetail).getNextStartedActivity());
    }

    @Test
    public void belowLevelTwoTheButtonsAreDisabled() {
        // setLevel(1) is applied to signIn's result before the screen opens, so the screen binds
        // with level 1 and all three buttons come up disabled.
        AppDriver.signIn(server.store(), "13900000001").setLevel(1);
        Activity detail = detail(1);
        assertFalse(detail.findViewById(R.id.cpdetail_tiyan_id).isEnabled());
        assertFalse(detail.findViewById(R.id.cpdetail_dinggou_id).isEnabled());
        assertFalse(detail.findViewById(R.id.cpdetail_zhixun_id).isEnabled());
    }
}
