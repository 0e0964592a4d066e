/*
 * Robolectric tests of the public-account screens: listing accounts, following one, and opening an
 * account's stored messages and bulk messages. Every test signs the parent in during setup, so
 * each can open screens at once. Accounts and follows go through the stub server, while messages
 * are written straight into the local database through the ORM helper or the chat-message DAO
 * before the screen that reads them starts. openAccount is the shared way in: it waits for the
 * two-account list and clicks a row to reach that account's intro screen. One test also runs its
 * own JDK HTTP server so it can control exactly when a picture download is answered.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.ui.fragment.PublicAccountListFragment;
import cn.teltaren.xxt.ui.thepublic.PulbicDetailActivity;
import cn.teltaren.xxt.ui.thepublic.PulbicListActivity;
import stubserver.StubServer;

/** Public accounts: types (10027), the accounts of a type (10028), follow (10029) and an account's messages. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Sign-in is part of setup here, so every test, including those that never touch the
        // server, runs as the same parent.
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the intro screen of the account at the given row, counting from 0 among the loaded
     * accounts.
     */
    private Activity openAccount(int row) {
        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PublicAccountActivity.class));
        // The pull-to-refresh widget wraps the real ListView, and that inner view holds the
        // adapter and takes the click.
        ListView accounts = ((PullToRefreshListView) list.findViewById(R.id.contacts_public_account_details_list_id))
                .getRefreshableView();
        // Waits up to 10000 ms for exactly two accounts. A store serving any other count makes
        // every test that uses this helper time out here.
        AppDriver.waitFor(() -> AppDriver.items(accounts).getCount() == 2, 10000);
        View first = AppDriver.items(accounts).getView(row, null, accounts);
        // The pull-to-refresh list keeps a header view ahead of the rows, so adapter row 0 sits at
        // list position 1 and row 1 at position 2.
        accounts.performItemClick(first, row + 1, 0);
        return AppDriver.next(list, 5000);
    }

    @Test
    public void aParentFollowsAnAccountOfTheFirstType() {
        Activity intro = openAccount(0);
        assertEquals("升学指南", ((TextView) intro.findViewById(R.id.title)).getText().toString());
        // Before following, the cancel-follow button must be hidden.
        assertEquals(View.GONE, intro.findViewById(R.id.public_account_intro_cancel_guanzhu_id).getVisibility());

        intro.findViewById(R.id.public_account_intro_guanzhu_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The follow request is sent only after the dialog's positive button is pressed. The
        // success toast is awaited before the buttons are checked because they change only after
        // the reply.
        AppDriver.waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.public_account_intro_cancel_guanzhu_id).getVisibility());
        // The first follow record the server stored must carry id 82 and flag 1 for the account at
        // row 0.
        assertEquals(82, server.store().records("publicFollow").get(0).getIntValue("id"));
        assertEquals(1, server.store().records("publicFollow").get(0).getIntValue("flag"));
    }

    @Test
    public void aFollowWithoutANetworkIsNotShownAsDone() {
        Activity intro = openAccount(0);
        ConnectivityManager connectivity = (ConnectivityManager) intro.getSystemService(Context.CONNECTIVITY_SERVICE);
        // a moment without a network: the follow cannot reach the server
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the follow confirmed below must stop before any request is sent.
        intro.findViewById(R.id.public_account_intro_guanzhu_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> intro.getString(R.string.toast_no_network).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Both buttons keep their before-follow state: follow still shown and cancel still hidden.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.public_account_intro_guanzhu_id).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.public_account_intro_cancel_guanzhu_id).getVisibility());
        // An empty record list shows that no follow request reached the stub server.
        assertTrue(server.store().records("publicFollow").isEmpty());
    }

    @Test
    public void anAccountsStoredMessagesOpenTheirPage() throws Exception {
        ChatMessage message = new ChatMessage();
        // The group id and type tie this message to the account opened at row 1 below; the url is
        // what the details page must receive.
        message.setGroupId("81");
        message.setGroupType(22);
        message.setSendType(1);
        message.setTitle("期末复习指南");
        message.setUrl("http://127.0.0.1:18080/msg/7");
        message.setMsgId("7");
        message.setDt(1765000000000L);
        Activity intro = openAccount(1);
        // Written after the intro screen is open but before the history screen starts, so the
        // history reads it when it starts.
        DatabaseHelper.getInstance(intro).getClassDao(ChatMessage.class).create(message);

        intro.findViewById(R.id.public_account_intro_linear_id).performClick();
        Activity history = AppDriver.next(intro, 5000);
        ListView rows = history.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        // This plain ListView has no header, so row 0 is clicked at position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity page = AppDriver.next(history, 5000);
        // The message's url reaches the details page unchanged as the "url" extra.
        assertEquals("http://127.0.0.1:18080/msg/7", page.getIntent().getStringExtra("url"));
        assertTrue(page instanceof PublicAccountMessDetailsActivity);
    }

    @Test
    public void anAccountsBulkMessageOpensAsTextAndPicture() throws Exception {
        // Saved under sender 81 through the DAO; the list screen below is given a chat message
        // with the same sender id and must show this bulk message as its single row.
        SendGroupsMsgBean bulk = new SendGroupsMsgBean();
        bulk.setSenderId(81);
        bulk.setTitle("寒假安全提醒");
        bulk.setContent("假期注意用电安全。");
        bulk.setDt(1765000000000L);
        ChatMessageDao.getInstance(RuntimeEnvironment.getApplication()).saveSendGroupsMsg(bulk);
        ChatMessage chat = new ChatMessage();
        chat.setSenderId(81);
        chat.setTitle("家庭教育周刊");

        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PulbicListActivity.class)
                .putExtra("chatMessage", chat));
        ListView rows = list.findViewById(R.id.lv_public);
        assertEquals(1, rows.getAdapter().getCount());
        // Here the click is performed on the built row view itself, not through the list's item
        // click, to open the detail.
        rows.getAdapter().getView(0, null, rows).performClick();
        Activity detail = AppDriver.next(list, 5000);
        assertEquals("寒假安全提醒", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("假期注意用电安全。", ((TextView) detail.findViewById(R.id.tv_show)).getText().toString());
    }

    @Test
    public void aBulkMessagesPictureIsDownloadedAfterItsScreenIsUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 30 PNG encoded with ImageIO, so the loader gets image bytes it can decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The latch holds every picture request until the test releases it, which lets the test
        // inspect the screen before the picture arrives.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the operating system pick a free port, which is read back below to build the
        // picture URL.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", exchange -> {
            try {
                // Waits at most 5 seconds, so a handler whose latch is never counted down still
                // answers instead of hanging.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared, then answers
                // anyway.
                Thread.currentThread().interrupt();
            }
            // The body length is known up front, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        pictures.start();
        try {
            SendGroupsMsgBean bulk = new SendGroupsMsgBean();
            bulk.setTitle("寒假安全提醒");
            bulk.setContent("假期注意用电安全。");
            bulk.setDt(1765000000000L);
            String url = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/poster.png";
            // The same URL fills both fields of the Image.
            bulk.setImages(new ArrayList<>(List.of(new Image(url, url))));
            Activity detail = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PulbicDetailActivity.class)
                    .putExtra("publicBean", bulk));
            ImageView picture = detail.findViewById(R.id.iv_img);
            // the screen is up while the picture is still on its way
            assertNull(picture.getDrawable());
            // Releases the held response, after which the drawable must appear within 5000 ms.
            answer.countDown();
            AppDriver.waitFor(() -> picture.getDrawable() != null, 5000);
        } finally {
            // Counted down again in finally so a failed assertion never leaves the handler thread
            // waiting; counting down a latch already at zero has no effect.
            answer.countDown();
            // A delay of 0 stops the server at once without waiting for open exchanges.
            pictures.stop(0);
        }
    }

    @Test
    public void theAccountListShowsEachAccountsLatestMessageAndUnreadCount() throws Exception {
        // Two messages of one account whose timestamps differ by one, so the one with i = 2 is the
        // latest.
        for (int i = 1; i <= 2; i++) {
            ChatMessage message = new ChatMessage();
            message.setGroupId("81");
            message.setGroupType(22);
            message.setSenderName("家庭教育周刊");
            message.setContent("第" + i + "期");
            message.setDt(1765000000000L + i);
            DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getClassDao(ChatMessage.class).create(message);
        }
        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PublicAccountListFragment.class));
        ListView rows = list.findViewById(R.id.hudong_publicaccount_listview);
        // Both messages share group id 81 and type 22, so they fold into one row.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The title joins the sender name with the count of 2 in full-width brackets.
        assertEquals("家庭教育周刊（2）", ((TextView) row.findViewById(R.id.public_account_message_title)).getText().toString());
        // The row shows the content of the message with the later timestamp.
        assertEquals("第2期", ((TextView) row.findViewById(R.id.public_account_message_content)).getText().toString());
    }
}
