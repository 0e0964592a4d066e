/*
 * Starts GuangdongLoadDataService through Robolectric, posts a list of IMMessageEntity pushes on
 * the default EventBus, and reads back through ChatMessageDao what the service wrote. The
 * signed-in user is parent 13900000001 with an opened account. Of two private chat pushes, only
 * the one with receiverId 2001 should be kept. The second test puts a push whose payload lacks
 * groupId first, so one odd entry for another parent must not stop the rest of the list from being
 * stored.
 */
package cn.teltaren.xxt.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.torsalio.im.db.model.IMMessageEntity;
import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * The GD message service (this build starts LoadDataService: MqttPushTest) keeps the pushed chat
 * messages meant for the signed-in role in the user's database.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadDataServiceTest {

    private StubServer server;
    private Context app;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        app = BaseApplication.getAppContext();
        // markOpened comes before signIn, so the account is already opened when the session is set
        // up.
        server.store().markOpened("13900000001");
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Two private chat pushes from the class teacher: one to the parent (2001), one to another parent. */
    private static ArrayList<IMMessageEntity> pushes() {
        ArrayList<IMMessageEntity> pushes = new ArrayList<>();
        // The two pushes differ only in receiverId, which the muuid repeats, so the kept row shows
        // which push survived.
        for (String to : new String[]{"2001", "2002"}) {
            IMMessageEntity push = new IMMessageEntity();
            push.setMuuid("m-" + to);
            // A fixed timestamp, so assertKeptOnlyTheParents can compare getDt exactly.
            push.setCreateTime(1765700000000L);
            push.setBizSys("chat");
            push.setBizType("private");
            push.setPayload("{\"content\":\"明天春游\",\"senderId\":1001,\"senderName\":\"王老师\",\"receiverId\":\""
                    + to + "\",\"groupId\":\"0\",\"sendType\":1}");
            pushes.add(push);
        }
        return pushes;
    }

    private List<ChatMessage> kept() {
        try {
            // queryAll throws a checked exception. Wrapping it in AssertionError lets kept() be
            // called inside waitFor's lambda.
            return ChatMessageDao.getInstance(app).queryAll();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void assertKeptOnlyTheParents() {
        // Waits until anything is stored, then demands exactly one row: m-2001, with the payload's
        // content and the push's createTime.
        AppDriver.waitFor(() -> kept().size() > 0, 10000);
        List<ChatMessage> kept = kept();
        assertEquals(1, kept.size());
        assertEquals("m-2001", kept.get(0).getMsgId());
        assertEquals("明天春游", kept.get(0).getContent());
        assertEquals(1765700000000L, kept.get(0).getDt());
    }

    @Test
    public void theGuangdongServiceStoresTheMessagesPostedOnTheEventBus() {
        ServiceController<GuangdongLoadDataService> service = Robolectric.buildService(GuangdongLoadDataService.class,
                new Intent(app, GuangdongLoadDataService.class)).create().startCommand(0, 1);
        EventBus.getDefault().post(pushes());
        assertKeptOnlyTheParents();
        // The default EventBus is process-wide, so the service is destroyed before anything else
        // is posted.
        service.destroy();
    }

    @Test
    public void aChatMessageWithoutAGroupIdForAnotherParentDoesNotStopTheParentsOwn() {
        ServiceController<GuangdongLoadDataService> service = Robolectric.buildService(GuangdongLoadDataService.class,
                new Intent(app, GuangdongLoadDataService.class)).create().startCommand(0, 1);
        ArrayList<IMMessageEntity> pushes = pushes();
        IMMessageEntity other = pushes.remove(1);
        // The same push with groupId removed from its payload, moved to the front so it is handled
        // before the parent's own.
        other.setPayload("{\"content\":\"明天春游\",\"senderId\":1001,\"senderName\":\"王老师\",\"receiverId\":\"2002\",\"sendType\":1}");
        pushes.add(0, other);
        EventBus.getDefault().post(pushes);
        assertKeptOnlyTheParents();
        service.destroy();
    }
}
