/*
 * Opens the more-apps screen by its action with an empty tool list and waits for the 学习辅导
 * category. It then taps apps and checks where each tap leads for different users and stub states.
 * The outcomes are a browser page, a refusal toast until an order is paid, the join-class page,
 * the join-request list, an APK download with its install intent, or the bind-role screen.
 * more(phone) signs in and then calls more(), which only opens and waits. The home-tile test
 * reaches the screen from the home instead.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.service.APKDownloadService;
import cn.teltaren.xxt.ui.Fragment.MessageHomeTest;
import cn.teltaren.xxt.ui.classcircle.RequestJoinListActivity;
import cn.teltaren.xxt.ui.login.BindRoleActivity;
import cn.teltaren.xxt.ui.login.JoinClassActivity;
import stubserver.StubServer;

/** More apps: the apps on order by category, and the server's permission answer on a tap (/mobile/product/use). */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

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

    /** Opened by its action with the home's tools, as the home's "more" tile does. */
    private Activity more(String phone) {
        AppDriver.signIn(server.store(), phone);
        return more();
    }

    private Activity more() {
        Intent intent = new Intent("cn.teltaren.xxt.MoreActivity");
        // An empty list is passed under java_bean_list, so the extra is present but carries no
        // tools.
        intent.putParcelableArrayListExtra("java_bean_list", new ArrayList<ClassManagerAppItem>());
        Activity more = AppDriver.start(intent);
        // Every test relies on this up-to-10000 ms wait for 学习辅导 before it taps an app.
        AppDriver.waitFor(() -> AppDriver.texts(more).contains("学习辅导"), 10000);
        return more;
    }

    @Test
    public void aTeacherOpensAnAppThatTeachersMayUse() {
        // 13800000001 signs in as the teacher of the test name. The parent tests use 13900000001.
        Activity more = more("13800000001");
        assertTrue(AppDriver.texts(more).containsAll(List.of("更多应用", "家校互动", "学习辅导", "同步课堂", "5G终端")));
        AppDriver.click(more, "同步课堂");
        Activity page = AppDriver.next(more, 10000);
        assertTrue(page instanceof BrowserActivity);
        assertEquals("http://127.0.0.1:18080/cp/101", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void anUnpaidAppIsRefusedUntilItsOrderIsPaid() {
        Activity more = more("13900000001");
        AppDriver.click(more, "口算练习");
        // The refusal shows only as a toast, so the test polls for it and then confirms that no
        // activity was started.
        AppDriver.waitFor(() -> "您尚未开通该产品".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(shadowOf(more).getNextStartedActivity());

        // After pay(9002) on the stub shop, the same tap must open the app's url instead of the
        // toast.
        server.store().shop().pay(9002);
        AppDriver.click(more, "口算练习");
        assertEquals("http://127.0.0.1:18080/cp/102", AppDriver.next(more, 10000).getIntent().getStringExtra("url"));
    }

    @Test
    public void aParentOfNoClassIsSentToJoinOne() {
        // The stored role is changed before more() signs in, so the sign-in already carries
        // accountId -1.
        server.store().storedRole(2001, 2).put("accountId", -1);
        Activity more = more("13900000001");
        AppDriver.click(more, "同步课堂");
        // A one-slot array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        final Intent[] join = new Intent[1];
        AppDriver.waitFor(() -> (join[0] = shadowOf(more).getNextStartedActivity()) != null, 10000);
        assertEquals(JoinClassActivity.class.getName(), join[0].getComponent().getClassName());
        assertEquals(-1, join[0].getIntExtra("from_type", 0));
    }

    @Test
    public void theHomesMoreTileOpensTheAppsWhoseProductIsDownloadedOrBoundFromAnotherRole() {
        // The permission is granted before the app launches, ahead of the download below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.store().shop().pay(9003); // billing: the account's other role (陈亮's, 第二中学) holds 口算练习
        Activity home = AppDriver.launchAndLogin("13900000003", "Parent789", 0);
        // The more tile is looked up through MessageHomeTest's tool helper once the home's tools
        // have appeared.
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "更多") != null, 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "更多"));
        Activity more = AppDriver.next(home, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(more).contains("学习辅导"), 10000);

        // 2: an app product, not installed here, is downloaded from the file the server serves, and its install offered
        AppDriver.click(more, "儿童手表");
        // APKDownloadService is run for up to 10000 ms before the install intent is awaited.
        AppDriver.runService(APKDownloadService.class, 10000);
        Intent install = AppDriver.nextStarted(more, 10000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("下载完毕"));
        // The install offer is recognised by the standard APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // 214: the product the other role holds is bound to this one first
        AppDriver.click(more, "口算练习");
        Activity bind = AppDriver.next(more, 10000);
        assertTrue(bind instanceof BindRoleActivity);
        assertTrue(AppDriver.texts(bind).containsAll(List.of("陈静家长", "第二中学")));
        AppDriver.tap(bind.findViewById(R.id.roleInfo));
        // Choosing the role finishes the bind screen. The stub must then hold 102, the id in
        // 口算练习's url above, bound to user 2003.
        AppDriver.waitFor(bind::isFinishing, 10000);
        assertEquals(List.of(102), server.store().boundCps(2003));
    }

    @Test
    public void theApprovingTeacherAuditsTheWaitingJoinApplicationsFirst() {
        server.store().storedRole(1001, 1).put("subRoleType", 5); // 孙浩's application to 王老师's class waits
        Activity more = more("13800000001");
        AppDriver.click(more, "同步课堂");
        // For this teacher the tap opens RequestJoinListActivity instead of the app page of the
        // first test.
        assertEquals(RequestJoinListActivity.class.getName(), AppDriver.nextStarted(more, 10000).getComponent().getClassName());
    }

    @Test
    public void aJoinRequestWaitingForAuditOpensItsJoinPage() {
        // addJoinRecord returns the record id, which the join page must receive as id_java_bean.
        // This route gives from_type 2, where the no-class test got -1.
        int record = server.store().addJoinRecord("13900000001", new JSONObject());
        Activity more = more("13900000001");
        AppDriver.click(more, "同步课堂");
        final Intent[] join = new Intent[1];
        AppDriver.waitFor(() -> (join[0] = shadowOf(more).getNextStartedActivity()) != null, 10000);
        assertEquals(JoinClassActivity.class.getName(), join[0].getComponent().getClassName());
        assertEquals(2, join[0].getIntExtra("from_type", 0));
        assertEquals(record, join[0].getIntExtra("id_java_bean", 0));
    }
}
