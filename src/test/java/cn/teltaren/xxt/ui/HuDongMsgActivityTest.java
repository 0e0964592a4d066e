/*
 * Robolectric tests of the message home screen: which role tools and message rows a signed-in
 * parent sees, and how the screen registers and releases its broadcast receiver. Each test gets a
 * fresh driver setup and stub server, and signs the parent in through the store. A homework
 * message can be written straight into the local message store before the screen starts, and the
 * screen is expected to pick it up from there. Checks read all visible texts, the tool grid's
 * backing maps, the next started intent, and the application's receiver registry after the
 * lifecycle has run.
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import stubserver.StubServer;

/** The message home of this build (HuDongMsgActivity): the role's tools and the rows read from the user's messages. */
@RunWith(RobolectricTestRunner.class)
public class HuDongMsgActivityTest {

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

    /** A homework message the user got now, as the message service stores it. */
    static void saveHomework(String content) throws Exception {
        SendGroupsMsgBean homework = new SendGroupsMsgBean();
        // The first test's "(1)" count under the homework row relies on this being the only
        // message saved before the screen starts.
        homework.setSendType(7);
        homework.setContent(content);
        // Stamped with the current time so that it is the latest message when the screen reads the
        // store.
        homework.setDt(System.currentTimeMillis());
        // Saved through the DAO instance for the application context, the store the screen reads
        // when it starts.
        ChatMessageDao.getInstance(RuntimeEnvironment.getApplication()).saveSendGroupsMsg(homework);
    }

    @Test
    public void aParentsHomeShowsTheParentsToolsAndTheLatestHomeworkWithItsUnreadCount() throws Exception {
        AppDriver.signIn(server.store(), "13900000001");
        saveHomework("背诵第三课");

        Activity home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HuDongMsgActivity.class));
        // Rows are filled after the screen is up, so the test waits up to 5000 ms for the saved
        // content before reading all the texts.
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("背诵第三课"), 5000);
        List<String> texts = AppDriver.texts(home);
        // The text list itself is the failure message, so a missing label prints everything that
        // was found.
        assertTrue(texts.toString(), texts.containsAll(List.of("看相册", "班级公告", "发起群聊", "查考勤", "热门活动",
                "作业(1)", "老师说", "您还没有收到新短信~", "公众号", "暂时没有新文章~")));
        // These two tool labels must not appear for a parent account.
        assertFalse(texts.toString(), texts.contains("发通知") || texts.contains("布置作业"));

        GridView tools = home.findViewById(R.id.ed_tools_gridView);
        // Each grid item is a map whose "name" key holds the tool label, and position 0 must be
        // the album tool.
        assertEquals("看相册", ((Map<?, ?>) tools.getItemAtPosition(0)).get("name"));
        tools.performItemClick(tools.getChildAt(0), 0, 0);
        // nextStarted returns the intent fired by the click within 2000 ms, and its component is
        // compared by class name.
        assertEquals(ClassAlbumActivity.class.getName(), AppDriver.nextStarted(home, 2000).getComponent().getClassName());
    }

    /** Android 14 refuses a receiver registered without saying whether other apps may reach it; the home's own is kept to the app. */
    @Test
    public void theHomeOpensWhereThePlatformChecksReceiversExportFlags() throws Exception {
        // Turns on Robolectric's check that rejects receivers registered without an export flag,
        // so the test passes only if the screen's start-up registration survives it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            AppDriver.signIn(server.store(), "13900000001");
            saveHomework("背诵第三课");

            Activity home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HuDongMsgActivity.class));
            AppDriver.waitFor(() -> AppDriver.texts(home).contains("背诵第三课"), 5000);
        } finally {
            // Cleared in finally so the strict check does not carry over into later tests in the
            // same JVM, even when this one fails.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    /** A home the user has left takes its message receiver with it: no broadcast reaches the closed screen. */
    @Test
    public void aClosedHomeNoLongerReceivesMessageBroadcasts() throws Exception {
        AppDriver.signIn(server.store(), "13900000001");
        // Drives the activity through setup and then pause, stop and destroy, so anything
        // registered while starting should be released by the end.
        Robolectric.buildActivity(HuDongMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HuDongMsgActivity.class)).setup().pause().stop().destroy();

        // Asks the shadow application which receivers would still get the message-change action.
        // An instance of the screen's own receiver type in that list would mean it outlived the
        // screen.
        List<android.content.BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ActionNames.MESSAGE_CHANGE_ACTION));
        assertFalse(receivers.toString(), receivers.stream().anyMatch(r -> r instanceof HuDongMsgActivity.MessageChangeReceiver));
    }
}
