/*
 * Tests the parents' committee screens: a teacher sets up the committee from its entry screen, and
 * then members send texts and pictures in its chat. Each test gets a new stub server and a
 * moquette MQTT broker in @Before, and both are stopped in @After. The helpers chain together:
 * teacherHome logs in from the launcher and runs the MQTT service, committeeChat picks a parent
 * and opens the chat, and memberChat runs both in that order. Outcomes are checked on the server
 * side through the committee's members and the messages kept under topic 24001. On the device side
 * they are checked through the chat's visible texts, toasts and the IM database.
 */
package cn.teltaren.xxt.pcg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.HomeActivity;
import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.mqtt.manager.MqttManagerService;
import cn.torsalio.im.preferences.IMAppPreferences;
import io.moquette.broker.Server;
import stubserver.Messages;
import stubserver.StubServer;

/** The parents' committee: the teacher sets it up, its members chat in it. */
@RunWith(RobolectricTestRunner.class)
public class CommitteeChatTest {

    private StubServer server;
    private Server broker;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // The broker is started after the HTTP stub, on the port from Messages, and each test gets
        // its own broker.
        broker = AppDriver.startBroker(Messages.BROKER_PORT);
    }

    @After
    public void stopServer() {
        // The broker is stopped before the server, the reverse of the order they were started in.
        broker.stopServer();
        server.stop();
    }

    private List<Object> committee() {
        // The members array of committee 310101 is read from the store each time, so it reflects
        // the latest change made through the screens.
        return server.store().contacts().committeeOf(310101).getJSONArray("members");
    }

    /** The class teacher's way in from the launcher; its home's work after login (the push among it) runs. */
    private static Activity teacherHome() {
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        // The policy prompt is answered before the MQTT service runs, so the home screen's work
        // after login can continue.
        AppDriver.agreePolicy(home);
        AppDriver.runService(MqttManagerService.class, 10000);
        return home;
    }

    /**
     * From the committee's entry (nothing starts it: opened by its class), the teacher sets the
     * committee up with a parent (刘洋家长, sorted before 张明家长) and opens its chat.
     */
    private static Activity committeeChat() {
        Activity entry = AppDriver.open(EntryActivity.class);
        AppDriver.tap(entry.findViewById(R.id.btnSetting));
        Activity settings = AppDriver.next(entry, 5000);
        ListView parents = settings.findViewById(R.id.lvContact);
        // The settings list fills asynchronously, so the test waits until both parents are listed
        // before tapping row 0.
        AppDriver.waitFor(() -> parents.getAdapter().getCount() == 2, 5000);
        parents.performItemClick(null, 0, 0);
        AppDriver.tap(settings.findViewById(R.id.tvOk));
        // The chat is whatever starts after tvOk is tapped; the tests then look for the committee
        // name among its texts.
        return AppDriver.next(settings, 5000);
    }

    /** A committee member (the class teacher) in the committee's chat, logged in from the launcher. */
    public static Activity memberChat() {
        teacherHome();
        return committeeChat();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etInput)).setText(text);
        AppDriver.tap(chat.findViewById(R.id.btnSend));
    }

    private List<JSONObject> kept() {
        // Messages are read from the server's store for topic 24001, in the order they were kept;
        // the tests rely on that order when they index into the list.
        return server.store().messages().kept("24001");
    }

    private static JSONObject payload(JSONObject packet) {
        // The packet's payload field is itself JSON text, so it is parsed a second time to reach
        // content, messageType and senderId.
        return JSON.parseObject(packet.getString("payload"));
    }

    @Test
    public void theTeacherCreatesTheCommitteeAndPicksAParent() {
        Activity chat = memberChat();
        // The parent picked at row 0 is expected to leave the committee holding exactly userIds
        // 2001 and 2002, in that order.
        assertEquals(List.of(2001, 2002), committee());
        assertTrue(AppDriver.texts(chat).contains("一年级(1)班家委群"));
    }

    @Test
    public void theTeacherTakesAParentOffTheCommitteeFromItsMembers() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity members = AppDriver.open(ParentCommiteeDetailTeacherActivity.class);
        GridView grid = members.findViewById(R.id.gridview);
        // The grid shows two members plus an add cell, so 3 cells are expected; position 2 is the
        // add cell that opens the settings screen.
        AppDriver.waitFor(() -> grid.getAdapter().getCount() == 3, 5000); // 王老师, 张明家长 and the add cell
        grid.performItemClick(null, 2, 2);
        Activity settings = AppDriver.next(members, 5000);
        ListView parents = settings.findViewById(R.id.lvContact);
        AppDriver.waitFor(() -> parents.getAdapter().getCount() == 2, 5000);
        // Tapping row 1, an existing member, in settings takes that member off. After tvOk the
        // store's members list is expected to be empty.
        parents.performItemClick(null, 1, 1); // 张明家长
        AppDriver.tap(settings.findViewById(R.id.tvOk));
        AppDriver.waitFor(settings::isFinishing, 5000);
        assertEquals(List.of(), committee());
    }

    @Test
    public void aMemberSendsATextThatTheServerKeepsAndTheChatShows() {
        Activity chat = memberChat();
        send(chat, "周五开家委会");
        AppDriver.waitFor(() -> kept().size() == 1, 5000);
        JSONObject sent = payload(kept().get(0));
        assertEquals("周五开家委会", sent.getString("content"));
        // subSendType 33 is what the kept text message must carry; the test checks it against this
        // exact value.
        assertEquals(33, sent.getIntValue("subSendType"));
        assertTrue(AppDriver.texts(chat).contains("周五开家委会"));
        // kept in the chat store: the chat opened again shows it
        Activity again = AppDriver.open(EntryActivity.class);
        // Opening the entry again leads straight to the chat, which shows the earlier text, so it
        // was kept on the device and not only on screen.
        assertTrue(AppDriver.texts(AppDriver.next(again, 5000)).contains("周五开家委会"));
    }

    @Test
    public void theSendButtonShowsOnlyOnceTextIsTyped() {
        Activity chat = memberChat();
        View sendButton = chat.findViewById(R.id.btnSend);
        assertFalse(sendButton.isShown());
        assertTrue(chat.findViewById(R.id.ivAudio).isShown());
        ((EditText) chat.findViewById(R.id.etInput)).setText("下周一交班费");
        assertTrue(sendButton.isShown());
        assertFalse(chat.findViewById(R.id.ivAudio).isShown());
        AppDriver.tap(sendButton);
        AppDriver.waitFor(() -> kept().size() == 1, 5000);
        assertEquals("下周一交班费", payload(kept().get(0)).getString("content"));
    }

    @Test
    public void moreShowsItsGridAndASecondTapHidesIt() {
        Activity chat = memberChat();
        View more = chat.findViewById(R.id.gvMore);
        // Both the more grid and the expression pager start hidden, so the first ivMore tap shows
        // only the grid.
        assertFalse(more.isShown());
        assertFalse(chat.findViewById(R.id.vpExpression).isShown());
        AppDriver.tap(chat.findViewById(R.id.ivMore));
        assertTrue(more.isShown());
        AppDriver.tap(chat.findViewById(R.id.ivMore));
        assertFalse(more.isShown());
    }

    @Test
    public void aPictureIsUploadedFirstThenSent() throws Exception {
        Activity chat = memberChat();
        sendPicture(chat);
        AppDriver.waitFor(() -> kept().size() == 1, 5000);
        JSONObject sent = payload(kept().get(0));
        // messageType 2 marks a picture. The image's original URL is expected under the stub
        // server's files path, so the upload must finish before the message is sent.
        assertEquals(2, sent.getIntValue("messageType"));
        String original = sent.getJSONArray("images").getJSONObject(0).getString("original");
        assertTrue(original, original.startsWith("http://127.0.0.1:18080/files/"));
    }

    @Test
    public void aTextOver250CharactersIsRefused() {
        Activity chat = memberChat();
        send(chat, "很".repeat(251));
        assertEquals("消息不能超过250字符！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, kept().size());
    }

    /** The committee chat's texts the IM store of the signed-in account holds. */
    private static List<String> received() {
        List<String> texts = new ArrayList<>();
        // Messages are read from the IM database of whichever account is signed in, and only those
        // on topic 24001 are kept; their order comes from selectMessage.
        for (IMMessageEntity message : IMDAOManager.getManagerInstance(RuntimeEnvironment.getApplication()).selectMessage(0)) {
            if ("24001".equals(message.getTopic())) {
                texts.add(JSON.parseObject(message.getPayload()).getString("content"));
            }
        }
        return texts;
    }

    @Test
    public void twoTextsSentInTheChatReachTheOtherMember() {
        Activity home = teacherHome();
        Activity chat = committeeChat();
        send(chat, "周五开家委会");
        // Each send is confirmed as kept before the next one, so the server holds the two texts in
        // the order they were sent.
        AppDriver.waitFor(() -> kept().size() == 1, 5000);
        send(chat, "请准时参加");
        AppDriver.waitFor(() -> kept().size() == 2, 5000);

        // the teacher logs out (the push stops with it); the member 张明家长 logs in
        Activity login = AppDriver.logout(home);
        // The logout's services are run, and the test waits until the MQTT service is no longer
        // marked as stopping. Logging in before then could overlap with the teacher's session
        // still being torn down.
        AppDriver.runServices();
        AppDriver.waitFor(() -> !IMAppPreferences.getInstance(RuntimeEnvironment.getApplication()).getMqttServiceIsStopping(), 10000);
        Activity screen = AppDriver.login(login, "13900000001", "Parent123");
        // Login may pass through several screens, so the test follows each next one, waiting up to
        // 10 s each, until home is reached. The loop has no bound.
        while (!(screen instanceof HomeActivity)) {
            screen = AppDriver.next(screen, 10000);
        }
        // The member must be subscribed before the test waits for the two texts to appear in the
        // member's IM database.
        AppDriver.imSubscribed(15000);
        AppDriver.waitFor(() -> received().size() == 2, 10000);
        assertEquals(List.of("周五开家委会", "请准时参加"), received());
    }

    /** Picks a picture from the album (更多 → 相册) and hands it to the chat. */
    private static void sendPicture(Activity chat) throws IOException {
        GridView more = chat.findViewById(R.id.gvMore);
        // Item 0 of the more grid is the album entry, and it starts a picker whose intent is
        // captured.
        more.performItemClick(null, 0, 0); // 相册
        Intent picker = AppDriver.nextStarted(chat, 5000);
        File photo = new File(chat.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chat's album result is given through an imagePath extra, not through a data Uri as
        // in the notice screens.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("imagePath", photo.getPath()));
    }

    @Test
    public void aPictureSentAfterATextCarriesNoTextAndItsSender() throws Exception {
        Activity chat = memberChat();
        send(chat, "周五开家委会");
        AppDriver.waitFor(() -> kept().size() == 1, 5000);
        sendPicture(chat);
        AppDriver.waitFor(() -> kept().size() == 2, 5000);
        JSONObject sent = payload(kept().get(1));
        assertEquals(2, sent.getIntValue("messageType"));
        // The picture sent after a text carries an empty content, so the earlier text is not
        // repeated in it.
        assertEquals("", sent.getString("content"));
        // senderId 1001 is expected for the signed-in teacher who sent both messages.
        assertEquals(1001, sent.getIntValue("senderId"));
    }
}
