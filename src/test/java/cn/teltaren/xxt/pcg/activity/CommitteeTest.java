/*
 * Drives the parent-side committee detail screen under Robolectric against a StubServer on the
 * default port. It signs in by phone number, then reads the member names back out of the screen's
 * GridView adapter. Each test gets a fresh process and server from the @Before/@After pair, so
 * server state and the signed-in user never carry over between tests.
 */
package cn.teltaren.xxt.pcg.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CommitteeGroupUser;
import cn.teltaren.xxt.ui.BaseApplication;
import stubserver.StubServer;

/** The parents' committee group: its members as a parent sees them. */
@RunWith(RobolectricTestRunner.class)
public class CommitteeTest {

    private StubServer server;

    @Before
    public void startServer() {
        // The app is reset first and the server is started per test, so a store one test seeded or
        // changed never reaches the next.
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Activity members() {
        return AppDriver.start(new Intent(BaseApplication.getAppContext(), ParentCommiteeDetailParentActivity.class));
    }

    private static List<String> names(Activity detail) {
        // Names come from the adapter rather than from child views, so items the grid has not laid
        // out are still counted. Each item is cast to CommitteeGroupUser, so any other item type
        // fails with ClassCastException.
        ListAdapter grid = ((GridView) detail.findViewById(R.id.gridview)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((CommitteeGroupUser) grid.getItem(i)).getUserName());
        }
        return names;
    }

    @Test
    public void aParentSeesTheCommitteeOfHerClass() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity detail = members();
        // Polls for exactly two names because the grid fills only after the server replies. A
        // different count times out after 5000 ms.
        AppDriver.waitFor(() -> names(detail).size() == 2, 5000);
        assertEquals(List.of("王老师", "张明家长"), names(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.ivEmpty).getVisibility());
    }

    @Test
    public void aClassWithoutACommitteeShowsTheEmptyPicture() {
        AppDriver.signIn(server.store(), "13900000003");
        Activity detail = members();
        // The wait is on the empty picture instead of on the names, because the grid is also empty
        // before the reply arrives.
        AppDriver.waitFor(() -> detail.findViewById(R.id.ivEmpty).getVisibility() == View.VISIBLE, 5000);
        assertEquals(0, names(detail).size());
    }
}
