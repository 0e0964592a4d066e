/*
 * Opens the Guangdong message home by its class. The tests check the more-tools gate for opened
 * and unopened parents, a delayed re-read of a missing class name, and a committee chat message
 * that reaches the home's group list. The opened flag comes from markOpened on the stub server
 * before sign-in.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.pcg.activity.CommitteeChatTest;
import stubserver.StubServer;

/** The GD message home, opened by its class: its more-tools entry behind the opened-business gate, its lists. */
@RunWith(RobolectricTestRunner.class)
public class GuangdongHuDongMsgActivityTest {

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

    private static Activity home() {
        return AppDriver.start(new Intent(BaseApplication.getAppContext(), GuangdongHuDongMsgActivity.class));
    }

    @Test
    public void anOpenedParentGetsTheToolsPage() {
        server.store().markOpened("13900000001");
        AppDriver.signIn(server.store(), "13900000001");
        Activity home = home();
        AppDriver.tap(home.findViewById(R.id.guangdong_more_tools_id));
        // The gate passes for an opened parent and starts the ToolsActivity action.
        assertEquals("cn.teltaren.xxt.ToolsActivity", AppDriver.nextStarted(home, 5000).getAction());
    }

    @Test
    public void tenSecondsAfterOpeningTheClassIsReadAgain() {
        // The class name is cleared on the signed-in role, so the home has to fetch it again.
        AppDriver.signIn(server.store(), "13800000001").setClassName(null);
        Activity home = home();
        // Advances the main looper by 10 seconds, so delayed work posted by the home runs.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        AppDriver.waitFor(() -> "一年级(1)班".equals(BaseApplication.getRole().getClassName()), 5000);
        // A dialog shown during the re-read has to be closed once the name is back.
        assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTextSentInTheCommitteeChatShowsInTheHomesGroupList() {
        // memberChat prepares the signed-in chat; the home is opened after it, and both stay
        // alive.
        Activity chat = CommitteeChatTest.memberChat();
        Activity home = home();
        ((EditText) chat.findViewById(R.id.etInput)).setText("周五开家委会");
        AppDriver.tap(chat.findViewById(R.id.btnSend));
        ListView groups = home.findViewById(R.id.guangdong_hudong_qunliao_listview);
        AppDriver.waitFor(() -> groups.getAdapter().getCount() == 1, 5000);
        // The new group row shows the sent text in its content view.
        assertEquals("周五开家委会", AppDriver.rowText(groups, 0, R.id.msg_list_textview_content));
    }

    @Test
    public void aParentWithoutTheBusinessIsToldToOpenIt() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity home = home();
        AppDriver.tap(home.findViewById(R.id.guangdong_more_tools_id));
        assertEquals("开通业务后才能使用该功能", ShadowToast.getTextOfLatestToast());
        // Apart from the toast nothing happens: no activity is started.
        assertNull(org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
    }
}
