package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.view.NoScrollPullToRefreshSwipeListView;
import stubserver.StubServer;

/** The older group lists: the JX class and discussion groups (10021 type 1), and the group picker. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionGroupsTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        ContactBookTest.loginWithContacts("13800000001", "Teach1234");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> names(ListAdapter rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((ContactsGroups) rows.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theJxListShowsClassAndDiscussionGroupsAndOpensAGroupsInfo() {
        Activity lists = AppDriver.start(new Intent(BaseApplication.getAppContext(), JxDiscussionGroupActivity.class));
        ListView others = ((NoScrollPullToRefreshSwipeListView) lists.findViewById(R.id.lv_otherGroup)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(others).getCount() == 1, 10000);
        assertEquals(List.of("一班家长交流"), names(AppDriver.items(others)));
        assertTrue(names(((ListView) lists.findViewById(R.id.lv_classGroup)).getAdapter()).contains("一年级(1)班"));

        others.performItemClick(AppDriver.items(others).getView(0, null, others), 0, 0);
        Activity info = AppDriver.next(lists, 5000);
        assertEquals("一班家长交流",
                ((TextView) info.findViewById(R.id.textview_groupinfo_activity_groupname)).getText().toString());
    }

    @Test
    public void thePickerHandsBackTheChosenGroup() {
        Activity picker = AppDriver.start(new Intent(BaseApplication.getAppContext(), DiscussionGroupActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.group_listview_class);
        AppDriver.waitFor(() -> names(list.getAdapter()).contains("一班家长交流"), 5000);
        int row = names(list.getAdapter()).indexOf("一班家长交流");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("8100001", shadowOf(picker).getResultIntent().getStringExtra("groupId"));
    }
}
