/*
 * Checks the chat screen end to end against the stub server. A parent logs in through the login
 * screen, the teacher is found among the contacts the login stores locally, and the chat is opened
 * with that contact as the contact page does. Sent texts, pictures and voice clips are checked in
 * three places: the screen's texts, the local records under the chat's session id, and the
 * messages the server kept. Incoming messages go through the push service's onStartCommand with a
 * JSON body. Official notices are pushed while the app counts as in the background, so each one
 * raises a notification whose intent opens the chat.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.navigation.ActivityNames;
import javax.imageio.ImageIO;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.service.XmppPushService;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import stubserver.StubServer;

/** One-to-one chat from a contact: a text is sent (100131), shown, stored locally and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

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

    /** Logs the parent in and waits for the contacts the login loads. */
    private static ContactsInformation loginAndFindTeacher() {
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        // Waits for the screen that follows the login before any contact is looked for.
        AppDriver.next(AppDriver.login(login, "13900000001", "Parent123"), 10000);
        final ContactsInformation[] teacher = new ContactsInformation[1];
        // The assignment inside the condition keeps the contact it found, so the method returns it
        // once the name appears.
        AppDriver.waitFor(() -> (teacher[0] = find("王老师")) != null, 10000);
        return teacher[0];
    }

    /** Logs the parent in and opens the chat with the teacher from the contacts, as the contact's page does. */
    private static NewsChatActivity1 chatWithTeacher() throws SQLException {
        Intent intent = new Intent(BaseApplication.getAppContext(), NewsChatActivity1.class)
                .putExtra("from_type", 300).putExtra("ContactsInformation", loginAndFindTeacher());
        return (NewsChatActivity1) AppDriver.start(intent);
    }

    /** The contact of the downloaded book that bears name, or null. */
    public static ContactsInformation find(String name) {
        try {
            // Scans the contacts the helper returns for an empty argument. The first contact with
            // an equal name wins, and if none matches the method returns null.
            for (ContactsInformation c : ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryInfromation2("")) {
                if (name.equals(c.getName())) {
                    return c;
                }
            }
        } catch (SQLException e) {
            // SQL failures are turned into assertion errors, so callers inside lambdas need not
            // declare them.
            throw new AssertionError(e);
        }
        return null;
    }

    private static void send(NewsChatActivity1 chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    private static List<MessageRecordBean> stored(NewsChatActivity1 chat) {
        try {
            // Reads the chat's records by its session id, the same key the server's kept message
            // carries as imSession.
            return MessageRecordDBHelper.getInstance(chat).queryAllMessageRecord("chat", chat.sessionId);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTextIsSentShownAndStored() throws SQLException {
        NewsChatActivity1 chat = chatWithTeacher();
        send(chat, "老师好，张明今天请假");
        // Status 1 on the stored record marks a confirmed send. The failed-picture test waits for
        // 2 instead.
        AppDriver.waitFor(() -> stored(chat).size() == 1 && stored(chat).get(0).getStatus() == 1, 10000);
        assertTrue(AppDriver.texts(chat).contains("老师好，张明今天请假"));
        JSONObject kept = server.store().messages().chats().get(0);
        assertEquals(chat.sessionId, kept.getString("imSession"));
        assertEquals("老师好，张明今天请假", kept.getString("content"));
        // The local record carries the message id the server kept, which ties the two together.
        assertEquals(kept.getString("msgId"), stored(chat).get(0).getMessageId());
    }

    /** The chat's list as the next frame lays it out. */
    private static ListView laidOutList(NewsChatActivity1 chat) {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_listview)).getRefreshableView();
        // Measures and lays out the list at its current size, so rows bound since the last layout
        // exist as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    /** Picks a picture in the chat as the gallery would hand it back. */
    public static void pickPicture(NewsChatActivity1 chat) throws IOException {
        // Permission is granted first, so the image button goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.chat_btn_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        File file = new File(chat.getCacheDir(), "gallery.png");
        // ImageIO writes a real 40 by 30 PNG to the cache directory.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        // The gallery's reply carries the one path under imagePath.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", file.getPath()));
    }

    @Test
    public void aPictureIsUploadedThenSent() throws IOException, SQLException {
        NewsChatActivity1 chat = chatWithTeacher();
        pickPicture(chat);
        AppDriver.waitFor(() -> stored(chat).size() == 1 && stored(chat).get(0).getStatus() == 1, 10000);
        JSONObject kept = server.store().messages().chats().get(0);
        assertEquals("img", kept.getString("messageType"));
        // The img message's content is itself JSON. Its original field is the uploaded file's URL,
        // and the last part of that path is the store's upload name.
        String original = JSON.parseObject(kept.getString("content")).getString("original");
        assertTrue(original, original.startsWith("http://127.0.0.1:18080/files/"));
        assertTrue(server.store().upload(original.substring(original.lastIndexOf('/') + 1)).length > 0);
    }

    @Test
    public void aVoiceIsUploadedThenSent() throws IOException, SQLException {
        NewsChatActivity1 chat = chatWithTeacher();
        // voice mode, then hold to talk three seconds and let go
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.cb_yuyin).performClick();
        // Touch down, three seconds of speech, then touch up, so the voice message's duration
        // should read 3.
        AppDriver.touch(chat.findViewById(R.id.tv_speaking), MotionEvent.ACTION_DOWN);
        AppDriver.speak(3);
        AppDriver.touch(chat.findViewById(R.id.tv_speaking), MotionEvent.ACTION_UP);
        AppDriver.waitFor(() -> server.store().messages().chats().size() == 1, 10000);
        JSONObject voice = JSON.parseObject(server.store().messages().chats().get(0).getString("content"));
        assertEquals(3, voice.getIntValue("duration"));
        assertTrue(voice.getString("url").startsWith("http://127.0.0.1:18080/files/"));
    }

    @Test
    public void aPictureThatCannotBeUploadedIsShownAsFailed() throws IOException, SQLException {
        NewsChatActivity1 chat = chatWithTeacher();
        // Waits for the empty-chat placeholder first, so the later check that it is gone shows the
        // failed message took its place.
        AppDriver.waitFor(() -> chat.findViewById(R.id.nodata_chatMsg).getVisibility() == View.VISIBLE, 10000);
        // With the server stopped, the upload cannot get through.
        server.stop();
        try {
            pickPicture(chat);
            // Status 2 on the single stored record marks the failed send.
            AppDriver.waitFor(() -> stored(chat).size() == 1 && stored(chat).get(0).getStatus() == 2, 15000);
            assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_listview).getVisibility());
            assertEquals(View.GONE, chat.findViewById(R.id.nodata_chatMsg).getVisibility());
            // The resend icon is looked up in the laid-out rows, which is why laidOutList is used.
            View resend = laidOutList(chat).findViewById(R.id.right_chat_fails_icon);
            assertEquals(View.VISIBLE, resend.getVisibility());
        } finally {
            // Restarted in finally so that the check below and the After step have a running
            // server.
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
        assertTrue(server.store().messages().chats().isEmpty());
    }

    @Test
    public void aClassGroupChatOpenedByItsActionSendsToTheGroup() throws SQLException {
        loginAndFindTeacher();
        // Takes the first group the helper returns for 20.
        ContactsGroups group = ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryGroups(20).get(0);
        // the class group list opens the chat by its action name with the group
        NewsChatActivity1 chat = (NewsChatActivity1) AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsChatActivity)
                .putExtra("contactsGroups", group));
        send(chat, "明天的春游照常进行");
        AppDriver.waitFor(() -> server.store().messages().chats().size() == 1, 10000);
        JSONObject kept = server.store().messages().chats().get(0);
        // A group session id is the group's id and type joined by a dash. For example, id 7 and
        // type 2 give 7-2.
        assertEquals(group.getId() + "-" + group.getType(), kept.getString("imSession"));
        assertEquals(group.getId(), kept.getJSONObject("group").getString("groupId"));
    }

    @Test
    public void aSendAfterTheSessionEndedElsewhereGoesBackToTheLogin() throws SQLException {
        NewsChatActivity1 chat = chatWithTeacher();
        // the account logged in on another phone: the server no longer knows this session
        server.store().endSession(BaseApplication.getSession());
        send(chat, "还在吗");
        // The send leads back to the login screen, and nothing is kept on the server.
        assertTrue(AppDriver.next(chat, 10000) instanceof NewsLoginActivity);
        assertTrue(server.store().messages().chats().isEmpty());
    }

    @Test
    public void aBlankTextIsRefused() throws SQLException {
        NewsChatActivity1 chat = chatWithTeacher();
        send(chat, "   ");
        // Spaces alone count as blank, so the toast shows and nothing reaches the server.
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().messages().chats().isEmpty());
    }

    @Test
    public void chatPushesCountAsUnreadUntilTheChatIsOpened() throws SQLException {
        ContactsInformation teacher = loginAndFindTeacher();
        Role role = BaseApplication.getRole();
        // An address is area, user type and user id joined by dots, for example sh.2.1001. A
        // one-to-one session is the parent's address, a dash, then the teacher's address in the
        // same area.
        String me = role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId();
        String session = me + "-" + role.getAreaAbb() + "." + teacher.getType() + "." + teacher.getId();
        XmppPushService service = Robolectric.buildService(XmppPushService.class).create().get();
        int startId = 0;
        // Message ids are built from each text's length and first character, so the two differ:
        // m5请 and m6明.
        for (String text : new String[] {"请带好雨具", "明天八点集合"}) {
            // the XMPP listener hands each chat push to the push service
            String body = "{\"type\":\"chat\",\"data\":{\"messageId\":\"m" + text.length() + text.charAt(0)
                    + "\",\"messageType\":\"txt\",\"session\":\"" + session + "\",\"txt\":\"" + text
                    + "\",\"sender\":{\"userId\":\"" + teacher.getId() + "\",\"userName\":\"王老师\",\"userType\":1}}}";
            // Each push gets its own start id, 1 and then 2, as successive service starts would.
            service.onStartCommand(new Intent().putExtra("body", body), 0, ++startId);
        }
        SessionDBHelper sessions = SessionDBHelper.getInstance(BaseApplication.getAppContext());
        // Two pushes while the chat is closed leave 2 unread, and the session takes the sender's
        // name.
        AppDriver.waitFor(() -> unread(sessions, session) == 2, 10000);
        assertEquals("王老师", sessions.queryNewSessionById(session).getSessionName());

        AppDriver.start(new Intent(BaseApplication.getAppContext(), NewsChatActivity1.class)
                .putExtra("from_type", 300).putExtra("ContactsInformation", teacher));
        // Opening the chat brings the unread count down to 0.
        AppDriver.waitFor(() -> unread(sessions, session) == 0, 10000);
    }

    /** A message of a type this version does not know comes before the teacher's text: the chat opens and shows both rows. */
    @Test
    public void aMessageOfAnUnknownTypeStillLetsTheChatOpen() throws SQLException {
        ContactsInformation teacher = loginAndFindTeacher();
        Role role = BaseApplication.getRole();
        String session = role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId() + "-" + role.getAreaAbb() + "." + teacher.getType() + "." + teacher.getId();
        XmppPushService service = Robolectric.buildService(XmppPushService.class).create().get();
        // file comes first and txt second. Their send times are one second apart, so the txt
        // message is the newer one.
        String[] types = {"file", "txt"};
        for (int i = 0; i < types.length; i++) {
            String body = "{\"type\":\"chat\",\"data\":{\"messageId\":\"m" + i + "\",\"messageType\":\"" + types[i] + "\",\"session\":\""
                    + session + "\",\"sendTime\":" + (System.currentTimeMillis() + i * 1000) + ",\"txt\":\"明天八点集合\","
                    + "\"sender\":{\"userId\":\"" + teacher.getId() + "\",\"userName\":\"王老师\",\"userType\":1}}}";
            service.onStartCommand(new Intent().putExtra("body", body), 0, i + 1);
        }
        MessageRecordDBHelper records = MessageRecordDBHelper.getInstance(BaseApplication.getAppContext());
        // Both messages are stored, including the one of the unknown type.
        AppDriver.waitFor(() -> records.queryAllMessageRecord("chat", session).size() == 2, 10000);

        NewsChatActivity1 chat = (NewsChatActivity1) AppDriver.start(new Intent(BaseApplication.getAppContext(), NewsChatActivity1.class)
                .putExtra("from_type", 300).putExtra("ContactsInformation", teacher));
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.chat_listview)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(messages).getCount() == 2, 5000);
        // Lays the list out so the bound rows' texts can be read.
        laidOutList(chat);
        assertTrue(AppDriver.texts(chat).contains("明天八点集合"));
    }

    /**
     * A gift notice in the official chat between two other notices, so that whichever way the list
     * binds its rows another row is bound after the gift: 领取 on the gift, confirmed, claims its
     * good (100119), and the gift row is the one marked opened and named by the success dialog.
     */
    @Test
    public void aClaimedGiftNoticeIsTheRowMarkedOpened() throws SQLException {
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        AppDriver.agreePolicy(home);
        Role role = BaseApplication.getRole();
        // The gift sits between two plain notices. Its jsonStr carries isopen 1, the good g1 and
        // popupType 1.
        String session = pushOfficialNotices(home, List.of(
                "\"messageId\":\"notice1\",\"txt\":\"积分规则已更新\"",
                "\"messageId\":\"gift1\",\"txt\":\"恭喜获得奖励\",\"jsonStr\":{\"isopen\":\"1\",\"goodId\":\"g1\","
                        + "\"title\":\"10元话费\",\"content\":\"领取10元话费\",\"popupType\":1}",
                "\"messageId\":\"notice2\",\"txt\":\"本周积分已结算\""));
        MessageRecordDBHelper records = MessageRecordDBHelper.getInstance(BaseApplication.getAppContext());
        NewsChatActivity1 chat = openOfficialChat(session, 3);
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.chat_listview)).getRefreshableView();

        // The count before the claim, so the assert can expect exactly one more.
        int claims = claims(role);
        // The first 领取 is the gift row's button and the second is the confirm button in the dialog
        // it opens.
        AppDriver.tap(AppDriver.find(laidOutList(chat), "领取"));
        AppDriver.tap(AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "领取"));
        AppDriver.waitFor(() -> "领取成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.public_title)).getText().toString()), 10000);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.public_content)).getText().toString();
        assertTrue(shown, shown.startsWith("10元话费"));
        assertEquals(claims + 1, claims(role));
        // After the claim only gift1 has isopen 0 and every other row has none. This is checked on
        // the bound items here and on the stored records below.
        for (int i = 0; i < AppDriver.items(messages).getCount(); i++) {
            MessageRecordBean shownRow = (MessageRecordBean) AppDriver.items(messages).getItem(i);
            assertEquals(shownRow.getMessageId(), "gift1".equals(shownRow.getMessageId()) ? "0" : null, shownRow.getIsopen());
            // the rebound gift is drawn in its own row, each row still shows its own notice
            View view = messages.getChildAt(i + messages.getHeaderViewsCount() - messages.getFirstVisiblePosition());
            assertEquals(shownRow.getContent(), ((TextView) view.findViewById(R.id.content)).getText().toString());
            // a claimed gift can't be claimed again
            assertEquals(View.GONE, view.findViewById(R.id.btn_gain_gift).getVisibility());
        }
        for (MessageRecordBean stored : records.queryAllMessageRecord("system-icon_notice", session)) {
            assertEquals(stored.getMessageId(), "gift1".equals(stored.getMessageId()) ? "0" : null, stored.getIsopen());
        }
    }

    /**
     * A gift notice, the newest of many official notices, whose gift the parent claimed in the gift
     * list shows the gained image; scrolled back to the older notices, the rows that take over its
     * view show none.
     */
    @Test
    public void aClaimedGiftsImageStaysWithItsNotice() throws SQLException {
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        AppDriver.agreePolicy(home);
        List<String> notices = new ArrayList<>();
        // Twenty plain notices come before the gift, enough rows that scrolling back shows rows
        // that take over the gift row's view.
        for (int i = 0; i < 20; i++) {
            notices.add("\"messageId\":\"notice" + i + "\",\"txt\":\"积分通知" + i + "\"");
        }
        // the reward 阅读之星 (userRewardId 1) comes last, as a popupType 3 gift notice
        notices.add("\"messageId\":\"gift1\",\"txt\":\"恭喜获得阅读之星\",\"jsonStr\":{\"isopen\":\"1\",\"goodId\":\"1\",\"popupType\":3}");
        String session = pushOfficialNotices(home, notices);
        MessageRecordDBHelper records = MessageRecordDBHelper.getInstance(BaseApplication.getAppContext());
        Activity gifts = AppDriver.start(new Intent("cn.teltaren.xxt.GiftListActivity"));
        RecyclerView rows = gifts.findViewById(R.id.rv_RecyclerView);
        AppDriver.waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() > 0, 10000);
        rows.getChildAt(0).performClick();
        // Claiming the first reward in the gift list should set the gift notice's stored extra to
        // 2, which the wait below checks.
        AppDriver.next(gifts, 10000).findViewById(R.id.btn_exchange).performClick();
        AppDriver.waitFor(() -> records.queryAllMessageRecord("system-icon_notice", session).stream()
                .anyMatch(r -> "gift1".equals(r.getMessageId()) && "2".equals(r.getExtra())), 10000);

        // 21 rows: the 20 notices plus the gift.
        NewsChatActivity1 chat = openOfficialChat(session, 21);
        // Only the gift row shows the image, and its text is the notice text with a note the app
        // appends.
        assertEquals(List.of("恭喜获得阅读之星\n\n注: 仅支持充值给江西移动号码哦"), withGiftImage(laidOutList(chat)));
        // the parent scrolls back to the older notices
        AppDriver.drag(chat.findViewById(R.id.chat_listview), false);
        List<String> shown = withGiftImage(laidOutList(chat));
        // After scrolling back, any row that shows the image must still be the gift's own row.
        assertTrue(shown.toString(), shown.stream().allMatch(text -> text.startsWith("恭喜获得阅读之星")));
    }

    /**
     * Pushes official notices (each its data's own fields) through the push service while the app
     * is in the background, so each is notified, waits until all are stored and returns their session.
     */
    private static String pushOfficialNotices(Activity home, List<String> notices) throws SQLException {
        Role role = BaseApplication.getRole();
        // The official sender's address is system.0.100001. The session is that address, a dash,
        // then the user's area, type and id joined by dots.
        String session = "system.0.100001-" + role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId();
        // One running process of this package marked IMPORTANCE_CACHED makes the app count as in
        // the background, so each push is notified.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(home.getPackageName(), 1, null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(app));
        XmppPushService service = Robolectric.buildService(XmppPushService.class).create().get();
        for (int i = 0; i < notices.size(); i++) {
            // Each notice is the caller's fields plus a shared messageType, send times one second
            // apart in list order, the session and the official sender.
            String body = "{\"type\":\"system-icon_notice\",\"data\":{" + notices.get(i) + ",\"messageType\":\"system-txt\","
                    + "\"sendTime\":" + (System.currentTimeMillis() + i * 1000) + ",\"session\":\"" + session + "\","
                    + "\"sender\":{\"userId\":\"system.0.100001\",\"userName\":\"官方消息\",\"userType\":1}}}";
            service.onStartCommand(new Intent().putExtra("body", body), 0, i + 1);
        }
        MessageRecordDBHelper records = MessageRecordDBHelper.getInstance(BaseApplication.getAppContext());
        // Returns only when every notice is stored.
        AppDriver.waitFor(() -> records.queryAllMessageRecord("system-icon_notice", session).size() == notices.size(), 10000);
        return session;
    }

    /** The official chat as a tap on its pushes' notification opens it, once it lists all rows. */
    private static NewsChatActivity1 openOfficialChat(String session, int rows) {
        NotificationManager notifications = (NotificationManager) BaseApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the session's hashCode as its id, and its content
        // intent's saved intent is started as a tap would start it.
        Intent open = shadowOf(shadowOf(notifications).getNotification(session.hashCode()).contentIntent).getSavedIntent();
        NewsChatActivity1 chat = (NewsChatActivity1) AppDriver.start(open);
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.chat_listview)).getRefreshableView();
        // Waits until the list holds the given number of rows, for at most 5 seconds.
        AppDriver.waitFor(() -> AppDriver.items(messages).getCount() == rows, 5000);
        return chat;
    }

    /** The texts of the laid out rows of the list that show a gift status image. */
    private static List<String> withGiftImage(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.iv_gift_status);
            // A row counts only if it has the gift image view, shows it and has a drawable set.
            // Rows without that view are skipped.
            if (image != null && image.getVisibility() == View.VISIBLE && image.getDrawable() != null) {
                texts.add(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString());
            }
        }
        return texts;
    }

    /** The user's exchange records of the good g1 the server keeps. */
    private int claims(Role role) {
        // Counts this user's exchange records for g1 in the store. The stream count is a long and
        // is narrowed to int.
        return (int) server.store().records("centsExchanges").stream()
                .filter(r -> r.getIntValue("userId") == role.getUserId() && "g1".equals(r.getString("goodId"))).count();
    }

    private static int unread(SessionDBHelper sessions, String session) {
        try {
            // Returns -1 while the session is not stored yet, so waits for 2 or for 0 cannot pass
            // on a session that is missing.
            return sessions.queryNewSessionById(session) == null ? -1 : sessions.queryNewSessionById(session).getUnreadCount();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }
}
