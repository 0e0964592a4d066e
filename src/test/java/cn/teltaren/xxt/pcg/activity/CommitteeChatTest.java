package cn.teltaren.xxt.pcg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.lang.reflect.Field;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.torsalio.im.mqtt.manager.IMConfiguration;
import cn.torsalio.im.preferences.IMAppPreferences;
import stubserver.StubServer;

/** The parents' committee: the teacher sets it up, its members chat in it. */
@RunWith(RobolectricTestRunner.class)
public class CommitteeChatTest {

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

    private List<Object> committee() {
        return server.store().contacts().committeeOf(310101).getJSONArray("members");
    }

    /** A committee member opens the committee from its entry, with the push SDK set up as after a login. */
    public static Activity memberChat(StubServer server) throws ReflectiveOperationException {
        Field instance = IMAppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        IMAppPreferences prefs = IMAppPreferences.getInstance(RuntimeEnvironment.getApplication());
        IMConfiguration configuration = new IMConfiguration();
        configuration.setImHost("127.0.0.1");
        configuration.setImPort(18830);
        prefs.setIMConfiguration(configuration);
        prefs.setIMApiHost("http://127.0.0.1:" + StubServer.DEFAULT_PORT);
        prefs.setAccountToken("2001");
        prefs.setClientId("gd::2001::Android::1");
        prefs.setMqttServiceStart(true);
        Role role = AppDriver.signIn(server.store(), "13900000001");
        role.setIsCommittee(1);
        role.setCommitteeId(24001);
        role.setClassName("一年级(1)班");
        return AppDriver.next(AppDriver.open(EntryActivity.class), 5000);
    }

    private List<JSONObject> kept() {
        return server.store().messages().kept("24001");
    }

    private static JSONObject payload(JSONObject packet) {
        return JSON.parseObject(packet.getString("payload"));
    }

    @Test
    public void theTeacherCreatesTheCommitteeAndPicksAParent() {
        AppDriver.signIn(server.store(), "13800000001").setClassName("一年级(1)班");
        Activity entry = AppDriver.open(EntryActivity.class);
        AppDriver.tap(entry.findViewById(R.id.btnSetting));
        Activity settings = AppDriver.next(entry, 5000);
        ListView parents = settings.findViewById(R.id.lvContact);
        AppDriver.waitFor(() -> parents.getAdapter().getCount() == 2, 5000);
        parents.performItemClick(null, 0, 0); // 刘洋家长, sorted before 张明家长
        AppDriver.tap(settings.findViewById(R.id.tvOk));
        Activity chat = AppDriver.next(settings, 5000);
        assertEquals(List.of(2001, 2002), committee());
        assertTrue(AppDriver.texts(chat).contains("一年级(1)班家委群"));
    }

    @Test
    public void theTeacherTakesAParentOffTheCommitteeFromItsMembers() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity members = AppDriver.open(ParentCommiteeDetailTeacherActivity.class);
        GridView grid = members.findViewById(R.id.gridview);
        AppDriver.waitFor(() -> grid.getAdapter().getCount() == 3, 5000); // 王老师, 张明家长 and the add cell
        grid.performItemClick(null, 2, 2);
        Activity settings = AppDriver.next(members, 5000);
        ListView parents = settings.findViewById(R.id.lvContact);
        AppDriver.waitFor(() -> parents.getAdapter().getCount() == 2, 5000);
        parents.performItemClick(null, 1, 1); // 张明家长
        AppDriver.tap(settings.findViewById(R.id.tvOk));
        AppDriver.waitFor(settings::isFinishing, 5000);
        assertEquals(List.of(), committee());
    }

    @Test
    public void aMemberSendsATextThatTheServerKeepsAndTheChatShows() throws ReflectiveOperationException {
        Activity chat = memberChat(server);
        ((EditText) chat.findViewById(R.id.etInput)).setText("周五开家委会");
        AppDriver.tap(chat.findViewById(R.id.btnSend));
        AppDriver.waitFor(() -> kept().size() == 1, 5000);
        JSONObject sent = payload(kept().get(0));
        assertEquals("周五开家委会", sent.getString("content"));
        assertEquals(33, sent.getIntValue("subSendType"));
        assertTrue(AppDriver.texts(chat).contains("周五开家委会"));
        // kept in the chat store: the chat opened again shows it
        Activity again = AppDriver.open(EntryActivity.class);
        assertTrue(AppDriver.texts(AppDriver.next(again, 5000)).contains("周五开家委会"));
    }

    @Test
    public void aPictureIsUploadedFirstThenSent() throws Exception {
        Activity chat = memberChat(server);
        GridView more = chat.findViewById(R.id.gvMore);
        more.performItemClick(null, 0, 0); // 相册
        Intent picker = AppDriver.nextStarted(chat, 5000);
        File photo = new File(chat.getCacheDir(), "photo.png");
        writePicture(photo);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("imagePath", photo.getPath()));
        AppDriver.waitFor(() -> kept().size() == 1, 5000);
        JSONObject sent = payload(kept().get(0));
        assertEquals(2, sent.getIntValue("messageType"));
        String original = sent.getJSONArray("images").getJSONObject(0).getString("original");
        assertTrue(original, original.startsWith("http://127.0.0.1:18080/files/"));
    }

    @Test
    public void aTextOver250CharactersIsRefused() throws ReflectiveOperationException {
        Activity chat = memberChat(server);
        ((EditText) chat.findViewById(R.id.etInput)).setText("很".repeat(251));
        AppDriver.tap(chat.findViewById(R.id.btnSend));
        assertEquals("消息不能超过250字符！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, kept().size());
    }

    private static void writePicture(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
