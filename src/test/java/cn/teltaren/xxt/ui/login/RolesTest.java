/*
 * Covers what follows a successful login when an account has more than one role. Both the newer
 * and the older role screens must make the tapped role current and open home. A separate flow
 * binds a role to a CP product. The role tests log in through the login screen or seed
 * BaseApplication directly from the stub store's role JSON. They then check BaseApplication's
 * current role and the store's records.
 */
package cn.teltaren.xxt.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.navigation.ActivityNames;
import app.ui.UiUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.PermissionResult;
import cn.teltaren.xxt.bean.RoleInformation;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.HomeActivity;
import stubserver.StubServer;

/** Choosing one of several roles after login, and binding the role to a CP product. */
@RunWith(RobolectricTestRunner.class)
public class RolesTest {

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
    public void anAccountWithTwoRolesChoosesTheSecondAndGetsItsHome() {
        // Account 13800000002 has two roles, so login stops on the role-choice screen that
        // AppDriver.login returns.
        Activity roles = AppDriver.login(LoginJobsTest.loginScreen(), "13800000002", "Teach5678");
        ListView list = roles.findViewById(R.id.lv_role);
        // The role list fills asynchronously; tapping before both rows exist would hit the wrong
        // or a missing position.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000);
        // Position 1 is the second role, whose user id 1003 is checked once home opens.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity home = AppDriver.next(roles, 10000);
        assertTrue(home instanceof HomeActivity);
        assertEquals(1003, BaseApplication.getRole().getUserId());
    }

    @Test
    public void bindingTheRoleToAProductIsStoredAndClosesTheScreen() {
        // The store's role JSON is decoded with the app's own UiUtil decoder, so the seeded role
        // has the same shape a login would produce.
        List<cn.teltaren.xxt.bean.Role> mine = UiUtil.decodeRoleItems(server.store().roles("13900000001").toJSONString());
        BaseApplication.setRole(mine.get(0));
        // Setting the role and a new store session directly puts the app in a signed-in state
        // without going through the login screens.
        BaseApplication.setSession(server.store().newSession("13900000001"));
        PermissionResult result = new PermissionResult();
        result.setCpId(77);
        RoleInformation info = new RoleInformation();
        info.setFamilyName("张明家长");
        info.setSchoolName("实验小学");
        info.setClassName("一年级(1)班");
        result.setRoleInformation(info);

        // The bind screen is started by its action name with the PermissionResult under the extra
        // 'result'; cp id 77 is what the store should record.
        Activity bind = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.bindRoleActivity).putExtra("result", result));
        assertTrue(AppDriver.texts(bind).containsAll(Arrays.asList("张明家长", "实验小学", "一年级(1)班")));
        bind.findViewById(R.id.roleInfo).performClick();
        AppDriver.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A success toast and a finishing activity show that the screen closes itself once the
        // bind is stored.
        assertTrue(bind.isFinishing());
        // The store's list for 2001 holds exactly 77, so one bind request was recorded.
        assertEquals(Arrays.asList(77), server.store().boundCps(2001));
    }

    @Test
    public void theOlderRoleSwitchMakesTheTappedRoleCurrentAndOpensHome() {
        AppDriver.signIn(server.store(), "13800000002");
        // The older screen reads its rows from BaseApplication's items, so they are seeded from
        // the store before the screen starts.
        BaseApplication.setItems(UiUtil.decodeRoleItems(server.store().roles("13800000002").toJSONString()));
        Activity roles = AppDriver.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                cn.teltaren.xxt.ui.setting.SettingSelectRoleActivity.class).putExtra("type", "2"));
        ListView list = roles.findViewById(R.id.lv_role);
        // No wait is needed here, because the rows come from the items already set, not from the
        // server.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(AppDriver.next(roles, 10000) instanceof HomeActivity);
        assertEquals(1003, BaseApplication.getRole().getUserId());
    }
}
