/*
 * Checks the ZJM message home for a signed-in parent. A homework saved with
 * HuDongMsgActivityTest's helper shows up in its rows, the other rows show their empty texts, and
 * the public-account row starts PublicAccountListFragment.
 */
package cn.teltaren.xxt.ui;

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
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.fragment.PublicAccountListFragment;
import stubserver.StubServer;

/** The ZJM message home: its rows read from the user's messages, the public-account row opening the account list. */
@RunWith(RobolectricTestRunner.class)
public class ZJMainHuDongMsgActivityTest {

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
    public void theHomeListsTheLatestHomeworkAndOpensThePublicAccounts() throws Exception {
        AppDriver.signIn(server.store(), "13900000001");
        // Saved before the screen starts, so the screen's first load reads it.
        HuDongMsgActivityTest.saveHomework("背诵第三课");

        Activity home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ZJMainHuDongMsgActivity.class));
        // The rows fill asynchronously, so the homework text is awaited before all texts are read
        // at once.
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("背诵第三课"), 5000);
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("作业(1)", "聊天", "暂时没有新的聊天~", "校园公告",
                "暂时没有新公告~", "公众号", "暂时没有新文章~")));

        ListView rows = home.findViewById(R.id.hudong_listview);
        int publicRow = -1;
        // Each row item is a map; the public-account row is found by its type "6" instead of a
        // fixed position.
        for (int i = 0; i < rows.getCount(); i++) {
            if ("6".equals(((Map<?, ?>) rows.getItemAtPosition(i)).get("type"))) {
                publicRow = i;
            }
        }
        rows.performItemClick(null, publicRow, 0);
        // Only the started intent's component is checked, read with a 2000 ms limit.
        assertEquals(PublicAccountListFragment.class.getName(), AppDriver.nextStarted(home, 2000).getComponent().getClassName());
    }
}
