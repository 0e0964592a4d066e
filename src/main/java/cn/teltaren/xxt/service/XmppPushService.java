/*
 * An IntentService that handles one push intent at a time on a worker thread. It reads the JSON
 * "body" extra and splits it into a type and a data payload. "gbean" shows a toast on the main
 * thread. Four third-party chat types either record a track point and broadcast, or post a browser
 * notification, depending on foreground state. Every other type is parsed as a chat message and
 * saved as a friend, a message record and a session; the unread count is then raised, the message
 * is broadcast and, when the app is in the background, a notification is posted.
 */
package cn.teltaren.xxt.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ui.UiUtil;
import app.core.lib.common.screen.AppVersionUtil;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;

import cn.teltaren.xxt.bean.FriendBean;
import cn.teltaren.xxt.bean.GroupBean;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.bean.TrackPointBean;
import cn.teltaren.xxt.bean.xmpp.ChatDataBean;
import cn.teltaren.xxt.db.FriendDBHelper;
import cn.teltaren.xxt.db.GroupDBHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.db.TrackPointDBHelper;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.xmppcore.XmppUtil;

import java.sql.SQLException;

public class XmppPushService extends IntentService {
    private static final String TAG = "XmppPushService";
    /**
     * When this activity class is on top, chat-like messages are broadcast with the chat action
     * instead of the session action.
     */
    private static final String KEY_CHAT_ACTIVITY = "cn.teltaren.xxt.ui.NewsChatActivity1";
    public XmppPushService() {
        super("XmppPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Foreground state is sampled once per intent, before parsing, and the same value decides
        // both the third-party branch and whether a notification is posted.
        boolean isForeground = AppVersionUtil.isAppForeground(this);
        String body = intent.getStringExtra("body");
        AppLogger.log(TAG, "IM消息体 body:", body);
        // A missing or empty body ends the intent without any work.
        if (!TextUtils.isEmpty(body)) {
            String type = JsonParser.getString(body, "type");
            String data = JsonParser.getString(body, "data");
            handleMessage(context, type, data, isForeground);
        }


    }

    /**
     * 处理消息
     */
    private void handleMessage(Context context, String type, String body, boolean isForeground) {
        // The "gbean" type and the four third-party types have their own handlers; every other
        // type falls to the default chat-record path.
        switch (type) {
            case "gbean":
                handlerGoldenBean(context, body);
                break;
            case "yx_gChat":
            case "yx_chat":
            case "pz_chat":
            case "pz_gChat":
                handlerThreeYouXuePush(context, body, isForeground, type);
                break;
            default:
                // The whole default path is one try block, so an exception at any step skips the
                // remaining saves, the broadcast and the notification, and is only printed.
                try {
                    ChatDataBean rMsg = JsonParser.parseObject(body, ChatDataBean.class);
                    FriendBean sender = rMsg.getSender();
                    // The sender row is saved carrying the id of the message that delivered it.
                    sender.setMessageId(rMsg.getMessageId());
                    //1.将朋友(发送方)插入朋友信息中
                    FriendDBHelper.getInstance(context).saveOrUpdate(sender);
                    //2. 将消息插入消息表中
                    MessageRecordBean messageBean = new MessageRecordBean().transToRecord(context, rMsg.getMessageId(), type, rMsg);
                    MessageRecordDBHelper.getInstance(context).saveOrUpdate(messageBean);
                    //3. 更新当前会话
                    //3.1 查询出当前会话
                    SessionBean sessionBean = SessionDBHelper.getInstance(context).
                            queryNewSessionById(rMsg.getSession());
                    // With no stored session for the message's session id, a new one is built from
                    // the message; otherwise the stored session is updated through its own
                    // transToSessionBean.
                    if (sessionBean == null) {
                        sessionBean = new SessionBean().transToSessionBean(messageBean);
                    } else {
                        sessionBean = sessionBean.transToSessionBean(messageBean);
                    }
                    GroupBean group = rMsg.getGroup();
                    // This is the default broadcast action, which the type switch below may
                    // replace with the chat or article-summary action.
                    String action = "cn.teltaren.unifiedplatform.ACTION_MESSAGE_SESSION";
                    // Sets the session name and icon per type: "chat" takes them from the sender,
                    // and "gChat" from the group, which is also saved. Types not listed keep what
                    // transToSessionBean set and the session action.
                    switch (type) {
                        case "chat":
                            sessionBean.setSessionName(sender.getUserName());
                            sessionBean.setSessionIcon(sender.getUserIcon());
                            if (AppVersionUtil.isTopActivity(context, KEY_CHAT_ACTIVITY)) {
                                action = "cn.teltaren.unifiedplatform.ACTION_MESSAGE_CHAT";
                            }
                            break;
                        case "attendanceNotice":
                        case "classAttendance":
                        case "system-icon_notice":
                            // Notice types fall back to the sender's name when the message carries
                            // no group.
                            if (group == null) {
                                sessionBean.setSessionName(sender.getUserName());
                            } else {
                                sessionBean.setSessionName(group.getGroupName());
                            }
                            if (AppVersionUtil.isTopActivity(context, KEY_CHAT_ACTIVITY)) {
                                action = "cn.teltaren.unifiedplatform.ACTION_MESSAGE_CHAT";
                            }
                            break;
                        case "article_summary":
                            sessionBean.setSessionName(sender.getUserName());
                            // Article summaries always use their own action, whatever activity is
                            // on top.
                            action = "cn.teltaren.unifiedplatform.ACTION_MESSAGE_ARTICLE_SUMMARY_SESSION";
                            break;
                        case "gChat":
                            // The group types expect a non-null group; a null one throws here and
                            // the outer catch ends the handling before the session is saved.
                            GroupDBHelper.getInstance(context).saveOrUpdate(group);
                            sessionBean.setSessionName(group.getGroupName());
                            sessionBean.setSessionIcon(group.getGroupIcon());
                            if (AppVersionUtil.isTopActivity(context, KEY_CHAT_ACTIVITY)) {
                                action = "cn.teltaren.unifiedplatform.ACTION_MESSAGE_CHAT";
                            }
                            break;
                        case "ework_gChat":
                            sessionBean.setSessionName(group.getGroupName());
                            break;
                        default:
                            break;
                    }
                    //3.2 保存或更新当前会话
                    SessionDBHelper.getInstance(context).saveOrUpdate(sessionBean);
                    // 3.3 增加未读数
                    SessionDBHelper.getInstance(context).increaseUnread(sessionBean.getSessionId(), sessionBean.getUnreadCount());
                    Intent intent = new Intent(action);
                    intent.putExtra("message", messageBean);
                    intent.putExtra("sessionId", sessionBean.getSessionId());
                    UiUtil.getBroadcastManager(context).sendBroadcast(intent);
                    // A system notification is posted only when the app was not in the foreground
                    // when the intent started.
                    if (!isForeground) {
                        XmppUtil.sendNotification1(context, rMsg, type, messageBean.getType(), sessionBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    //处理金币提示
    private void handlerGoldenBean(final Context context, String data) {
        final String txt = JsonParser.getString(data, "txt");
        // onHandleIntent runs on a worker thread, so the toast is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                UiUtil.showToast(context, txt);
            }
        });
    }

    //处理友学推送
    private void handlerThreeYouXuePush(Context context, String body, boolean isForeground, String type) {
        //1.获取到body
        //无论前台后台，一个格式；；
        ChatDataBean rMsg = JsonParser.parseObject(body, ChatDataBean.class);
        if (isForeground) {  //前台；
            // In the foreground, "pz_gChat" is ignored entirely. The other three types store a
            // track point with unread count 1, using the message id as both session id and message
            // id, then vibrate and broadcast the skipType.
            if (!type.equals("pz_gChat")) {
                try {
                    TrackPointBean bean = new TrackPointBean();
                    bean.setSessionId(rMsg.getMessageId());
                    bean.setUnreadCount(1);
                    bean.setMessageId(rMsg.getMessageId());
                    bean.setType(rMsg.getSkipType());
                    bean.setUrl(rMsg.getUrl());
                    TrackPointDBHelper.getInstance(context).saveOrUpdate(bean);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                XmppUtil.shake(context);  //震动
                Intent intent = new Intent("cn.teltaren.unifiedplatform.ACTION_TAB_MESSAGE_THREE_PUSH");
                intent.putExtra("skipType", rMsg.getSkipType());
                UiUtil.getBroadcastManager(context.getApplicationContext()).sendBroadcast(intent);
            }
        } else {
            int skipType = rMsg.getSkipType();
            String title = "收到来自江西人人通的消息";
            // skipType values 1, 2 and 3 pick their own titles, and any other value keeps the
            // default title set above.
            switch (skipType) {
                case 1:
                    title = "收到来自家长问的消息";
                    break;
                case 2:
                    title = "收到来自老师答的消息";
                    break;
                case 3:
                    title = "收到来自都在学的消息";
                    break;
            }
            String url = rMsg.getUrl();//跳转的网址
            // Without a URL no notification is posted, because the notification's only target is
            // BrowserActivity opened with that URL under "threeURL".
            if (!TextUtils.isEmpty(url)) {
                String txt = rMsg.getTxt();
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("threeURL", rMsg.getUrl());
                XmppUtil.testNotify(context, intent, title, txt, rMsg.getSession());
            }
        }

    }
}
