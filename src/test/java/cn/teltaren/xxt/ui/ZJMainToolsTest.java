/*
 * Drives the more-tools screen against a local stub server, with a signed-in role that has two web
 * tools and three apps, one app already saved as on the home page. The setup fills the role, the
 * static app list and the role's preference file before the screen starts, so everything the
 * screen reads is in place when it opens. The test checks that only the tools not yet on the home
 * page are listed and that they open their targets. It then checks that setting mode refuses a
 * pick below four and saves the pick as comma-separated id lists.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.H5Item;
import cn.teltaren.xxt.bean.PreferenceToolsEntity;
import cn.teltaren.xxt.bean.Role;
import stubserver.StubServer;

/** The Zhejiang home's more tools: the tools not yet on the home page open, and a pick of four is saved. */
@RunWith(RobolectricTestRunner.class)
public class ZJMainToolsTest {

    private StubServer server;
    /**
     * The role's own preference file, named from the role; the test reads the saved id lists back
     * from it after the screen finishes.
     */
    private SharedPreferences settings;

    @Before
    public void startServer() {
        // Resets app state so no sign-in or static list from an earlier test leaks in; it must
        // come before the server start and the sign-in.
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        Role role = AppDriver.signIn(server.store(), "13900000001");
        List<H5Item> webApps = new ArrayList<>();
        // Ids h1 and h2, with urls ending /h5/1 and /h5/2, so study-grid position 1 must open
        // /h5/2.
        for (int i = 1; i <= 2; i++) {
            H5Item web = new H5Item();
            web.setId("h" + i);
            web.setName("工具" + i);
            web.setUrl("http://127.0.0.1:18080/h5/" + i);
            webApps.add(web);
        }
        role.setHtml5Items(webApps);
        List<FoundCpBean> cps = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            FoundCpBean cp = new FoundCpBean();
            cp.setId("" + i);
            cp.setAppId("a" + i);
            cp.setName("应用" + i);
            cp.setType(1);
            cps.add(cp);
        }
        // as the ZJ home leaves them: its apps, and the first one on the home page
        ZJMainToolsActivity.setCpList(cps);
        Context app = BaseApplication.getAppContext();
        settings = app.getSharedPreferences(PreferenceToolsEntity.getPreferenceName(app, role), 0);
        // Saved before the screen opens, so a1 already counts as on the home page and is left out
        // of the apps grid: three apps give two rows.
        settings.edit().putString("cp_tools_ids", "a1").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void toolsNotOnTheHomePageOpenAndFourArePicked() {
        Activity tools = AppDriver.start(new Intent("cn.teltaren.xxt.ZJMainToolsActivity"));
        GridView apps = (GridView) tools.findViewById(R.id.gvSa);
        GridView study = (GridView) tools.findViewById(R.id.gvTools);
        assertEquals(2, apps.getAdapter().getCount());
        // No study tool is saved yet, so both web tools are listed.
        assertEquals(2, study.getAdapter().getCount());
        AppDriver.tapItem(study, 1);
        assertEquals("http://127.0.0.1:18080/h5/2", AppDriver.nextStarted(tools, 5000).getStringExtra("url"));
        AppDriver.tapItem(apps, 0);
        assertEquals("a3", AppDriver.nextStarted(tools, 5000).getStringExtra("appId"));

        // Enters setting mode, where the apps grid lists all three apps, a1 included.
        AppDriver.tap(tools.findViewById(R.id.tvSetting));
        assertEquals(3, apps.getAdapter().getCount());
        AppDriver.tapItem(study, 0);
        AppDriver.tapItem(study, 1);
        AppDriver.tap(tools.findViewById(R.id.tvSetting));
        // Both study tools plus a1 make three picks, one short of four, so the screen shows the
        // toast and stays open.
        assertEquals("至少选择四个功能到首页", ShadowToast.getTextOfLatestToast());
        assertFalse(tools.isFinishing());
        // This tap makes four picks and the next tap saves and finishes; the saved list shows this
        // position held a2, placed before the earlier a1.
        AppDriver.tapItem(apps, 1);
        AppDriver.tap(tools.findViewById(R.id.tvSetting));
        assertTrue(tools.isFinishing());
        assertEquals("h1,h2", settings.getString("study_tools_ids", null));
        assertEquals("a2,a1", settings.getString("cp_tools_ids", null));
    }
}
