/*
 * Runs the full push path for a public-account article. The app logs in through its launch screen
 * and subscribes to a local MQTT broker; the stub server then publishes a packet that lands in the
 * local chat table under account 81. The test walks the screens from the account list to the
 * message page and saves the page as a favourite. It checks that the server's favourite record
 * points at the pushed message and at the parent.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.db.ChatMessageDao;
import io.moquette.broker.Server;
import stubserver.Messages;
import stubserver.StubServer;

/** A public account's message: pushed to the user, its page, and the favourite kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountMessageTest {

    private StubServer server;
    private Server broker;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // The broker is started before login so the app has something to subscribe to. Teardown
        // stops it before the stub server.
        broker = AppDriver.startBroker(Messages.BROKER_PORT);
    }

    @After
    public void stopServer() {
        broker.stopServer();
        server.stop();
    }

    /** An article of 家庭教育周刊 (81), as the IM server pushes it on the parent's topic. */
    private static JSONObject article(String title, String url) {
        JSONObject packet = new JSONObject();
        packet.put("to", "/u/2001");
        packet.put("bizSys", "system");
        packet.put("bizType", "private");
        // The payload is a JSON string nested inside the packet. groupId 81 is the account the
        // test later queries, and the title is reused as the content.
        packet.put("payload", "{\"sendType\":1,\"groupType\":22,\"groupId\":\"81\",\"senderName\":\"家庭教育周刊\","
                + "\"title\":\"" + title + "\",\"url\":\"" + url + "\",\"content\":\"" + title + "\"}");
        return packet;
    }

    @Test
    public void aPushedMessageIsOpenedFromItsAccountAndKeptAsAFavourite() throws Exception {
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        AppDriver.agreePolicy(home);
        // The packet is sent only after the app reports its IM subscription, allowing 15000 ms for
        // it.
        AppDriver.imSubscribed(15000);
        JSONObject sent = server.store().messages().send(article("期末复习指南", "http://127.0.0.1:18080/msg/7"));
        ChatMessageDao messages = ChatMessageDao.getInstance(RuntimeEnvironment.getApplication());
        // queryMessages throws a checked exception, so it is wrapped for use in the lambda. One
        // row for account 81 means the push was received and stored.
        AppDriver.waitFor(() -> {
            try {
                return messages.queryMessages(81).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);

        // the accounts (the message home's 公众号 row opens them), 家庭教育周刊, 查看历史消息, its row
        Activity accounts = AppDriver.open(PublicAccountActivity.class);
        ListView rows = ((PullToRefreshListView) accounts.findViewById(R.id.contacts_public_account_details_list_id))
                .getRefreshableView();
        // Two accounts are listed. Adapter row 1 is this account, and it is clicked at list
        // position 2 because list positions count the pull-to-refresh header ahead of the adapter
        // rows.
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 2, 10000);
        View weekly = AppDriver.items(rows).getView(1, null, rows);
        rows.performItemClick(weekly, 2, 0);
        Activity intro = AppDriver.next(accounts, 5000);
        intro.findViewById(R.id.public_account_intro_linear_id).performClick();
        Activity history = AppDriver.next(intro, 5000);
        AppDriver.tapItem(history.findViewById(R.id.listview), 0);
        Activity page = AppDriver.next(history, 5000);

        // The title image opens a popup, and its favourite item is reached through the activity's
        // popupWindow field.
        page.findViewById(R.id.title_image).performClick();
        ((PublicAccountMessDetailsActivity) page).popupWindow.getContentView()
                .findViewById(R.id.fujian_shouye_shoucang_id).performClick();
        AppDriver.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The favourite's id must be the muuid the server assigned when sending, and its userId
        // must be 2001, the user the packet was addressed to.
        JSONObject favorite = server.store().records("favorite").get(0);
        assertEquals(sent.getIntValue("muuid"), favorite.getIntValue("id"));
        assertEquals(2001, favorite.getIntValue("userId"));
    }
}
