/*
 * Hosts each education fragment in a bare FragmentActivity under Robolectric, with a fresh
 * StubServer and a signed-in parent for each test. The tests check that the server's data becomes
 * list rows, a banner and the pages that open. The information test reads rows from the adapter
 * inside the header wrapper but clicks positions on the list itself, where the advert header takes
 * position 0.
 */
package cn.teltaren.xxt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BrowserActivity;
import stubserver.StubServer;

/** The FJ home's education tabs: information (10073, banner 10071) and the video page. */
@RunWith(RobolectricTestRunner.class)
public class EducationFragmentsTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Shows the fragment as a tab of the home pager would. */
    private static FragmentActivity host(Fragment fragment) {
        // setup takes the host through its lifecycle to a resumed state, so the fragment added
        // next is created right away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment immediately, so its views exist when host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void informationRowsOpenTheirPage() {
        FragmentActivity host = host(new EducationInfoFragment());
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.lv_education)).getRefreshableView();
        // The list wraps its adapter to add headers; the inner adapter counts only the server's
        // rows, so the wait is for exactly two.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AppDriver.waitFor(() -> rows.getCount() == 2, 10000);
        View first = rows.getView(0, null, list);
        assertEquals("如何培养孩子的阅读习惯", ((TextView) first.findViewById(R.id.education_info_subject)).getText().toString());
        AppDriver.waitFor(() -> host.findViewById(R.id.home_fujian_flashview).getVisibility() == View.VISIBLE, 10000);

        // position 0 is the advert header above the rows: it opens no row
        AppDriver.tapItem(list, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
        // Adapter row 0 sits at list position 1, after the header, and its intent carries the
        // row's page and subject as extras.
        list.performItemClick(first, 1, 0);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/site/edu/33", page.getStringExtra("url"));
        assertEquals("如何培养孩子的阅读习惯", page.getStringExtra("title"));
    }

    @Test
    public void theVideoPageIsTheServersPageForTheUser() {
        FragmentActivity host = host(new EducationVideoFragment());
        WebView page = host.findViewById(R.id.home_video_webview);
        // The URL carries the signed-in user's id, type, area and school, and is already loaded
        // when host returns, with no wait.
        assertEquals("http://127.0.0.1:18080/mobile3/activity/eduResource/wap1.html?userId=2001&userType=2&area=gd&schoolId=3101",
                shadowOf(page).getLastLoadedUrl());
    }
}
