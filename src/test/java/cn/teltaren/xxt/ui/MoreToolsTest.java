/*
 * Drives the tools grid against five tools seeded locally: setup signs a parent in and writes
 * tools a1 to a5 to the tool database before the activity starts, so the grid has exactly five
 * cells. The test first taps a cell and checks that the launched intent carries that tool's appId.
 * It then taps settings to enter picking, and taps it again to try to save. Saving is refused with
 * three picks and accepted with four. The result is read back through ToolsManager as a
 * comma-joined list of appIds.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import cn.teltaren.xxt.db.CpDbHelper;
import cn.teltaren.xxt.utils.ToolsManager;
import stubserver.StubServer;

/** The Guangdong "more tools" screen: open a tool, and pick the tools for the home page (at least four). */
@RunWith(RobolectricTestRunner.class)
public class MoreToolsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        AppDriver.signIn(server.store(), "13900000001");
        // Ids 1 to 5 map to appIds a1 to a5, so grid position p holds appId a(p+1).
        List<FoundCpBean> cps = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            FoundCpBean cp = new FoundCpBean();
            cp.setId("" + i);
            cp.setAppId("a" + i);
            cp.setName("应用" + i);
            cp.setType(1);
            cps.add(cp);
        }
        // The rows must be saved before the activity starts, because the grid count is asserted
        // right after launch.
        CpDbHelper.getInstance(BaseApplication.getAppContext()).saveCpList(cps);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aToolOpensAndFourToolsArePickedForTheHomePage() {
        Activity tools = AppDriver.start(new Intent("cn.teltaren.xxt.ToolsActivity"));
        GridView grid = (GridView) tools.findViewById(R.id.guangdong_tools_gridview_id);
        assertEquals(5, grid.getAdapter().getCount());
        // Position 1 is the second seeded tool, so the started intent must carry appId a2. The
        // test allows 5000 ms for it.
        AppDriver.tapItem(grid, 1);
        assertEquals("a2", AppDriver.nextStarted(tools, 5000).getStringExtra("appId"));

        // The first settings tap switches the grid into picking, so the cell taps that follow
        // select tools instead of opening them.
        AppDriver.tap(tools.findViewById(R.id.guangdong_tools_settings_id));
        for (int i = 0; i < 3; i++) {
            AppDriver.tapItem(grid, i);
        }
        // Three picks (a1, a2, a3) are one short of the minimum, so the save is refused with a
        // toast and the screen stays open.
        AppDriver.tap(tools.findViewById(R.id.guangdong_tools_settings_id));
        assertEquals("至少选择4个功能到首页", ShadowToast.getTextOfLatestToast());
        assertFalse(tools.isFinishing());

        // Picking position 4 (a5) makes four. The save then finishes the screen with RESULT_OK,
        // the stored selection is a1,a2,a3,a5, and the fifth tool is marked checked with 1.
        AppDriver.tapItem(grid, 4);
        AppDriver.tap(tools.findViewById(R.id.guangdong_tools_settings_id));
        assertTrue(tools.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tools).getResultCode());
        assertEquals("a1,a2,a3,a5", ToolsManager.getInstance().getSelectedIds());
        assertEquals(1, ToolsManager.getInstance().getAllTools().get(4).getIscheck());
    }
}
