package cn.teltaren.xxt.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.UiUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import stubserver.StubServer;

/** The home tab (JXHuDongFragment): the class's tools from the server (100228) and the ads (10071). */
@RunWith(RobolectricTestRunner.class)
public class MessageHomeTest {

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

    /** Starts the app with the account's saved role, as a start after a login does; returns its home. */
    private Activity home(String phone) {
        Role role = UiUtil.decodeRoleItems(server.store().roles(phone).toJSONString()).get(0);
        SPreferenceUtil prefs = SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0);
        prefs.setSerializable("CURRENT_ROLE", role);
        prefs.setBoolean("IS_FIRST_OPEN_APP", false);
        return AppDriver.next(AppDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("cn.teltaren.xxt")), 5000);
    }

    private static View tool(Activity home, String name) {
        RecyclerView tools = home.findViewById(R.id.rv_tools);
        // the grid as the user scrolls it into view: laid out at full height
        tools.measure(View.MeasureSpec.makeMeasureSpec(tools.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tools.layout(0, 0, tools.getWidth(), 2000);
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView label = tools.getChildAt(i).findViewById(R.id.hudongName);
            if (name.contentEquals(label.getText())) {
                return tools.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theHomeShowsTheClassToolsForTheRoleAndTheAds() {
        Activity home = home("13900000001");
        AppDriver.waitFor(() -> tool(home, "课后辅导") != null, 10000);
        for (String name : List.of("通知", "作业", "通讯录", "班级相册", "课程表", "成绩查询")) {
            assertTrue(name, tool(home, name) != null);
        }
        assertNull(tool(home, "考勤"));
        ViewPager ads = home.findViewById(R.id.id_viewpager);
        AppDriver.waitFor(() -> ads.getAdapter() != null, 10000);
        assertEquals(server.store().seeded("homeAds").size(), ads.getAdapter().getCount());
    }

    @Test
    public void aParentOfAnOpenedAccountGetsTheClassGroup() {
        server.store().markOpened("13900000001");
        home("13900000001");
        AppDriver.waitFor(() -> "9310101".equals(BaseApplication.getRole().getGroupId()), 10000);
    }

    @Test
    public void aCpToolOfAnAccountNotOpenedAsksToJoinAClass() {
        Activity home = home("13900000002");
        AppDriver.waitFor(() -> tool(home, "课后辅导") != null, 10000);
        AppDriver.tap(tool(home, "课后辅导"));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, home.getString(R.string.tip_join_class), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
