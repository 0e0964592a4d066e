/*
 * Checks that the Guizhou found page lists the role's web apps together with apps saved in
 * CpDbHelper. It opens a BrowserActivity for a web app row and an app launch for a found app row.
 * It also expects ToolsManager to mark the launched app as checked for the role. Sign-in happens
 * in setup, so every test here starts signed in.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.H5Item;
import cn.teltaren.xxt.db.CpDbHelper;
import cn.teltaren.xxt.utils.ToolsManager;
import stubserver.StubServer;

/** The Guizhou found page: the role's web apps and the found page's apps, each opened from its row. */
@RunWith(RobolectricTestRunner.class)
public class GuiZhouFoundTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Signing in during setup gives every test the role that setHtml5Items and ToolsManager
        // use below.
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aWebAppOpensItsPageAndAnAppIsRememberedAsOpened() throws Exception {
        Context app = BaseApplication.getAppContext();
        H5Item web = new H5Item();
        web.setId("h1");
        web.setName("成长档案");
        web.setUrl("http://127.0.0.1:18080/h5/growth");
        // One web item on the role and one saved app make two rows: the web item at 0 and the app
        // at 1.
        BaseApplication.getRole().setHtml5Items(List.of(web));
        FoundCpBean cp = new FoundCpBean();
        cp.setId("11");
        cp.setAppId("a11");
        cp.setName("口算练习");
        cp.setType(1);
        CpDbHelper.getInstance(app).saveCpList(List.of(cp));

        Activity found = AppDriver.start(new Intent(app, GuiZhouFoundActivity.class));
        ListView list = (ListView) found.findViewById(R.id.guizhou_found_main_refresh_id);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        list.performItemClick(rows.getView(0, null, list), 0, 0);
        // A web row opens BrowserActivity with its url and name as the url and title extras.
        Intent page = AppDriver.nextStarted(found, 5000);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/h5/growth", page.getStringExtra("url"));
        assertEquals("成长档案", page.getStringExtra("title"));

        list.performItemClick(rows.getView(1, null, list), 1, 0);
        // The app row's launch carries its appId, "a11".
        assertEquals("a11", AppDriver.nextStarted(found, 5000).getStringExtra("appId"));
        // the app is kept as opened for the role, as the next list shows
        assertEquals(1, ToolsManager.getInstance().getTools(BaseApplication.getRole()).get(1).getIscheck());
        // Only the launched entry is marked; the entry at index 0 keeps ischeck 0.
        assertEquals(0, ToolsManager.getInstance().getTools(BaseApplication.getRole()).get(0).getIscheck());
    }
}
