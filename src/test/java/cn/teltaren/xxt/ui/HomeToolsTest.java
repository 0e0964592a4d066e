/*
 * Signs a user in against a fresh stub server and opens the Zhejiang home-tools chooser. It picks
 * the chooser's first tool, confirms, and checks that the tool's imageId was written to that
 * user's preferences. Each test runs in a new app process with its own server, which @After stops.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Choosing the home tools: the choice is kept per user. */
@RunWith(RobolectricTestRunner.class)
public class HomeToolsTest {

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
    public void aChosenToolIsSavedForTheUser() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity tools = AppDriver.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ZheJiangHomeToolsActivity.class));
        ListView list = ((cn.teltaren.widget.pulltorefresh.PullToRefreshListView) tools
                .findViewById(R.id.home_zhejiang_home_tools_listview_id)).getRefreshableView();
        // Header rows come before the adapter's items in ListView positions. So the click position
        // for item 0 is the header count, while getView and getItem use index 0.
        int position = list.getHeaderViewsCount();
        list.performItemClick(AppDriver.items(list).getView(0, null, list), position, 0);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> chosen = (HashMap<String, Object>) AppDriver.items(list).getItem(0);
        tools.findViewById(R.id.home_zhejiang_tools_ok_id).performClick();
        // The preferences file name starts with 2001, the UserId the other tests see for this
        // phone, which is how the choice stays per user. A missing key reads as empty, so the
        // assert fails instead of throwing.
        String saved = tools.getSharedPreferences("2001_checkassiant", Context.MODE_PRIVATE).getString("images", "");
        assertEquals(String.valueOf(chosen.get("imageId")), saved);
    }
}
