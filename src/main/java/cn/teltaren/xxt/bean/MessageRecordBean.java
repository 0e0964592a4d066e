/*
 * Holds one chat or notification message as a row of the ORMLite table messageRecord, and builds
 * such rows in two ways. The static builders create outgoing messages from the logged-in user.
 * Each one stamps the current time, marks the record as the user's own, and turns the sender (and,
 * for group chats, the group) into JSON with fastjson. transToRecord instead fills this instance
 * from a received ChatDataBean, choosing fields by message type. Both paths call showSendTime,
 * which reads the record MessageRecordDBHelper returns for the session, so the result depends on
 * what was stored before.
 */
package cn.teltaren.xxt.bean;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cn.teltaren.xxt.bean.xmpp.ChatDataBean;
import cn.teltaren.xxt.bean.xmpp.ExpandBean;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.ui.BaseApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

@DatabaseTable(tableName = "messageRecord")
public class MessageRecordBean implements Serializable {

    /**
     * Keeps the serialised version fixed at 1, so compatible field changes do not by themselves
     * stop older serialised instances from loading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ORMLite fills in this primary key when the row is inserted; a freshly built record holds 0
     * until then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * 消息id
     */
    @DatabaseField
    private String messageId;

    /**
     * 消息类型
     */
    @DatabaseField
    private String type;

    /**
     * 消息的内容
     */
    @DatabaseField
    private String content;

    /**
     * 消息的标题
     */
    @DatabaseField
    private String title;

    /**
     * 接收消息成功:3 发送成功:2 发送中:1 发送失败:0
     */
    @DatabaseField
    private int status;

    /**
     * 会话id
     */
    @DatabaseField
    private String sessionId;

    /**
     * 消息的发送时间
     */
    @DatabaseField
    private long sendTime;

    /**
     * No builder here sets this column; it is only read and written through its accessors.
     */
    @DatabaseField
    private String extra;

    /**
     * 会话类型(聊天:"chat",群聊:"gChat" , 系安通知:"system-xxx")
     */
    @DatabaseField
    private String sessionType;

    /**
     * 发送人id
     */
    @DatabaseField
    private String senderId;

    /**
     * 是否为我的信息 1:是 2:否
     */
    @DatabaseField
    private int isMyMessage;

    /**
     * 是否显示此条信息的发送时间：1为显示 2为不显示
     */
    @DatabaseField
    private int showSendTime;

    /**
     * 发送人名称信息
     */
    @DatabaseField
    private String senderJson;

    /**
     * 群id
     */
    @DatabaseField
    private String groupId;

    /**
     * 录音名称
     */
    @DatabaseField
    private String recordName;

    /**
     * 缩略图链接
     */
    @DatabaseField
    private String thumbnail;

    /**
     * 图片预览链接
     */
    @DatabaseField
    private String preview;


    /**
     * 语音持续时间
     */
    @DatabaseField
    private int duration;

    /**
     * 群数据信息
     */
    @DatabaseField
    private String groupJson;

    /**
     * 作业id
     */
    @DatabaseField
    private long homeWorkId;
    /**
     * 通知id
     */
    @DatabaseField
    private long noticeId;
    /**
     * 通知等级
     */
    @DatabaseField
    private int noticeLevel;
    /**
     * 作业科目类型
     */
    @DatabaseField
    private String subjectType;
    /**
     * h5链接
     */
    @DatabaseField
    private String h5Url;
    /**
     * 考勤设置弹窗未打开 isopen:2
     */
    @DatabaseField
    private String isopen;
    /**
     * 获得勋章的等级level
     */
    @DatabaseField
    private String level;
    /**
     * 达标判断  serviceLaw
     */
    private String medalType;
    /**
     * 获得qq币个数
     */
    private int num;

    /**
     * 小黑板消息逻辑
     */
    @DatabaseField
    private int popupType;
    /**
     * 商城弹窗进度
     */
    @DatabaseField
    private String activityPercent;
    /**
     * 商品goodId
     */
    @DatabaseField
    private String goodId;

    /**
     * 打开h5链接
     */
    @DatabaseField
    private String imageUrl;
    /**
     * 聊天界面对话框内容
     */
    @DatabaseField
    private String dialogContent;

    /**
     * 考勤通知需要跳转到设置界面
     */
    @DatabaseField
    private long classId;

    /**
     * 图片上传进度
     */
    @DatabaseField
    private int progress;

    /**
     * Builds an outgoing text message of type txt, with the text as content. For gChat it stores
     * the group id and group JSON only when groupBean is non-null; unlike the other builders, a
     * null groupBean is accepted here. It then writes sender JSON as for chat. Any other or empty
     * sessionType gets neither group data nor sender JSON.
     */
    public static MessageRecordBean getTextMessageRecord(Context context, String sessionId, String sessionType,
                                                         String senderId, String txt, GroupBean groupBean) {
        MessageRecordBean record = new MessageRecordBean();
        record.setSessionId(sessionId);
        record.setSenderId(senderId);
        record.setContent(txt);
        record.setType("txt");
        record.setSendTime(new Date().getTime());
        record.setSessionType(sessionType);
        // 1 marks the record as sent by the current user, following the isMyMessage encoding of 1
        // for yes and 2 for no.
        record.setIsMyMessage(1);
        // A null or empty sessionType fails both checks, so the record is returned without
        // senderJson or group data.
        if (!TextUtils.isEmpty(sessionType) && sessionType.equals("gChat")) {
            try {
                if (null != groupBean) {
                    record.setGroupId(groupBean.getGroupId());
                    record.setGroupJson(JSON.toJSONString(groupBean));
                }
                // Sender details come from the role held by BaseApplication, not from the caller;
                // senderId is the only caller-supplied part of the sender JSON.
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(sessionType) && sessionType.equals("chat")) {
            try {
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The new record has not been stored, so the lookup compares against an earlier stored
        // record and never against this one.
        record.setShowSendTime(showSendTime(context, sessionType, sessionId, new Date()));
        return record;
    }

    /**
     * Builds an outgoing notice of type icon_notice, with the notice title as content plus
     * noticeId and noticeLevel. For gChat, groupBean must be non-null because it is read outside
     * the try block, so any exception there propagates to the caller.
     */
    public static MessageRecordBean getNoticeMessageRecord(Context context, String sessionId, String sessionType,
                                                           String senderId, String title, int noticeLevel, long noticeId, GroupBean groupBean) {
        MessageRecordBean record = new MessageRecordBean();
        record.setSessionId(sessionId);
        record.setSenderId(senderId);
        record.setContent(title);
        record.setNoticeLevel(noticeLevel);
        record.setNoticeId(noticeId);
        record.setType("icon_notice");
        record.setSendTime(new Date().getTime());
        record.setSessionType(sessionType);
        record.setIsMyMessage(1);
        if (!TextUtils.isEmpty(sessionType) && sessionType.equals("gChat")) {
            record.setGroupId(groupBean.getGroupId());
            record.setGroupJson(JSON.toJSONString(groupBean));
            try {
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(sessionType) && sessionType.equals("chat")) {
            try {
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        record.setShowSendTime(showSendTime(context, sessionType, sessionId, new Date()));
        return record;
    }

    /**
     * Has the same shape as the notice builder, but uses type icon_homework, the title as content,
     * and subjectType plus homeworkId. Here too groupBean must be non-null for gChat, since it is
     * read outside the try block.
     */
    public static MessageRecordBean getHomeWorkMessageRecord(Context context, String sessionId, String sessionType,
                                                             String senderId, String title, String subjectType, long homeworkId, GroupBean groupBean) {
        MessageRecordBean record = new MessageRecordBean();
        record.setSessionId(sessionId);
        record.setSenderId(senderId);
        record.setContent(title);
        record.setSubjectType(subjectType);
        record.setHomeWorkId(homeworkId);
        record.setType("icon_homework");
        record.setSendTime(new Date().getTime());
        record.setSessionType(sessionType);
        record.setIsMyMessage(1);
        if (!TextUtils.isEmpty(sessionType) && sessionType.equals("gChat")) {
            record.setGroupId(groupBean.getGroupId());
            record.setGroupJson(JSON.toJSONString(groupBean));
            try {
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(sessionType) && sessionType.equals("chat")) {
            try {
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        record.setShowSendTime(showSendTime(context, sessionType, sessionId, new Date()));
        return record;
    }

    /**
     * Builds an outgoing img message. It leaves content null and instead stores the caller's
     * status plus the thumbnail and preview links. groupBean must be non-null for gChat.
     */
    public static MessageRecordBean getImageMessageRecord(Context context, String sessionId, String sessionType,
                                                          String senderId, GroupBean groupBean, String thumbnail, String preview, int status) {
        MessageRecordBean record = new MessageRecordBean();
        record.setSessionId(sessionId);
        record.setSenderId(senderId);
        record.setType("img");
        record.setSendTime(new Date().getTime());
        record.setSessionType(sessionType);
        record.setIsMyMessage(1);
        if (!TextUtils.isEmpty(sessionType) && sessionType.equals("gChat")) {
            record.setGroupId(groupBean.getGroupId());
            record.setGroupJson(JSON.toJSONString(groupBean));
            try {
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(sessionType) && sessionType.equals("chat")) {
            try {
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These are set after the sender branch; an exception swallowed there does not skip them.
        record.setStatus(status);
        record.setThumbnail(thumbnail);
        record.setPreview(preview);
        record.setShowSendTime(showSendTime(context, sessionType, sessionId, new Date()));
        return record;
    }

    /**
     * Builds an outgoing voice message that names the local recording file in recordName and
     * stores a duration derived from time. groupBean must be non-null for gChat.
     */
    public static MessageRecordBean getVoiceMessageRecord(Context context, String sessionId, String sessionType,
                                                          String senderId, GroupBean groupBean, String recordName, int time) {
        MessageRecordBean record = new MessageRecordBean();
        record.setSessionId(sessionId);
        record.setSenderId(senderId);
        record.setType("voice");
        record.setSendTime(new Date().getTime());
        record.setSessionType(sessionType);
        record.setIsMyMessage(1);
        if (!TextUtils.isEmpty(sessionType) && sessionType.equals("gChat")) {
            record.setGroupId(groupBean.getGroupId());
            record.setGroupJson(JSON.toJSONString(groupBean));
            try {
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(sessionType) && sessionType.equals("chat")) {
            try {
                FriendBean friend = new FriendBean();
                friend.setUserIcon(BaseApplication.getRole().getAvatarThumb());
                friend.setUserId(senderId);
                friend.setUserName(BaseApplication.getRole().getUsername());
                friend.setUserType(BaseApplication.getRole().getUserType());
                record.setSenderJson(JSON.toJSONString(friend));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        record.setRecordName(recordName);
        // Integer division truncates toward zero. For example, time 2500 gives duration 2, and any
        // time from 0 to 999 gives 0.
        record.setDuration(time / 1000);
        record.setShowSendTime(showSendTime(context, sessionType, sessionId, new Date()));
        return record;
    }

    /**
     * Returns 1 to show the send-time label or 2 to hide it. It compares sendTime with the send
     * time of the record MessageRecordDBHelper returns for this session type and id. A
     * SQLException is printed and then treated like an empty history.
     */
    public static int showSendTime(Context context, String sessionType, String sessionId, Date sendTime) {
        MessageRecordBean lastShowSendTimeRecord = null;
        try {
            lastShowSendTimeRecord = MessageRecordDBHelper.getInstance(context).getLastShowSendTimeRecord(sessionType,
                    sessionId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An empty history, including one caused by a failed query, always yields 1.
        if (null == lastShowSendTimeRecord) {
            // 1.当前为空记录直接返回显示时间
            return 1;
        } else {
            // 2.记录之前的发送时间用于比较
            long lastSendTime = lastShowSendTimeRecord.getSendTime();
            long time = sendTime.getTime();
            // Both divisions truncate. Example: a last send time of 1,000,000 ms and a current
            // time of 1,059,999 ms give 59 s and 0 minutes, so the result is 2. At 1,060,000 ms
            // the gap is 60 s, 1 minute, so the result is 1. A sendTime earlier than the stored
            // one gives a gap of 0 or less, which also yields 2.
            long second = (time - lastSendTime) / 1000;
            long minute = second / 60;
            if (minute >= 1) {// 发送时间间隔大于1分钟
                return 1;
            } else {// 发送时间间隔小于1分钟
                return 2;
            }
        }
    }

    /**
     * Fills this instance from a received ChatDataBean and returns it. If sessionType is not one
     * of the seven accepted values, it returns null and changes no field. sessionType, bean and
     * the bean's sender must be non-null, because they are dereferenced directly. Status 3
     * (received) is set only for txt, img and voice; every other type keeps the status the
     * instance already had.
     */
    public MessageRecordBean transToRecord(Context context, String messageId, String sessionType, ChatDataBean bean) {
        if (sessionType.equals("chat") || sessionType.equals("gChat") ||
                sessionType.equals("system-icon_notice") || sessionType.equals("ework_gChat") ||
                sessionType.equals("classAttendance") || sessionType.equals("attendanceNotice") ||
                sessionType.equals("article_summary")) {
            this.messageId = messageId;
            this.sessionId = bean.getSession();
            this.senderId = bean.getSender().getUserId();
            // Only gChat stores the group id and group JSON, and ework_gChat keeps the bean's url
            // in h5Url. The other accepted session types store neither.
            if (sessionType.equals("gChat")) {
                this.groupId = bean.getGroup().getGroupId();
                this.groupJson = JSON.toJSONString(bean.getGroup());
            } else if (sessionType.equals("ework_gChat")) {
                this.h5Url = bean.getUrl();
            }
            // A switch on a String throws if getMessageType returns null. A message type that
            // matches no case sets no content, but still reaches the common fields after the
            // switch.
            switch (bean.getMessageType()) {
                case "txt":
                    this.content = bean.getTxt();
                    this.status = 3;
                    break;
                case "img":
                    // Image and voice payloads are stored as their JSON text in content, not as
                    // separate columns.
                    this.content = JSON.toJSONString(bean.getImg());
                    this.status = 3;
                    break;
                case "voice":
                    this.content = JSON.toJSONString(bean.getVoice());
                    this.status = 3;
                    // Each received voice message gets a new file name: chat_record_friend, then
                    // the current millisecond clock, then .wav. Two messages handled in the same
                    // millisecond would get the same name.
                    this.recordName = "chat_record_friend" + System.currentTimeMillis() + ".wav";
                    break;
                case "icon_notice":
                    this.content = JSON.toJSONString(bean.getInLink());
                    break;
                case "icon_homework":
                    this.content = JSON.toJSONString(bean.getInLink());
                    break;
                case "tips":
                    this.content = bean.getTxt();
                    break;
                case "system-txt":
                    this.content = bean.getTxt();
                    // The expand data decides which popup fields are filled; without it, only
                    // content is set for system-txt.
                    ExpandBean expandBean = bean.getJsonStr();
                    if (null != expandBean) {
                        this.isopen = expandBean.getIsopen();
                        String goodId = expandBean.getGoodId();
                        // Tests the isopen field just copied from expandBean. A non-empty value
                        // leads to one of three cases, checked in order: a non-empty goodId, then
                        // a non-empty medalType, otherwise level and popupType.
                        if (!TextUtils.isEmpty(isopen)) {//小黑板
                            String medalType = expandBean.getMedalType();
                            if (!TextUtils.isEmpty(goodId)) {
                                this.goodId = goodId;
                                this.dialogContent = expandBean.getContent();
                                // A popupType of 3 stops here. The break leaves the whole switch,
                                // so title, imageUrl and activityPercent stay unset, while the
                                // common fields after the switch are still filled.
                                if (expandBean.getPopupType() == 3) {//前往上课
                                    this.popupType = 3;
                                    break;
                                }
                                this.title = expandBean.getTitle();
                                this.imageUrl = expandBean.getUrl();
                                this.dialogContent = expandBean.getContent();
                                this.activityPercent = expandBean.getActivityPercent();
                            } else if (!TextUtils.isEmpty(medalType)) {//用户勋章
                                // medalType and num are not database columns, so these values are
                                // lost once the record is stored and loaded back.
                                this.medalType = expandBean.getMedalType();
                                this.num = expandBean.getNum();
                            } else {
                                this.level = expandBean.getLevel();
                                this.popupType = expandBean.getPopupType();
                            }
                        } else if (sessionType.equals("classAttendance")) {
                            this.classId = expandBean.getClassId();
                            break;
                        } else if (sessionType.equals("attendanceNotice")) {
                            this.imageUrl = expandBean.getUrl();
                        }
                    }
                    break;
                case "ework_homework":
                    this.content = bean.getTxt();
                    break;
                case "share":
                    this.content = bean.getTxt();
                    this.title = bean.getTitle();
                    this.h5Url = bean.getUrl();
                    break;
                case "article":
                    // Requires inLink and its params to be present, with params parsing to a JSON
                    // object. The title is read from those params, while content keeps the whole
                    // inLink as JSON.
                    JSONObject paramsJo = JSON.parseObject(bean.getInLink().getParams());
                    this.title = paramsJo.getString("title");
                    this.content = JSON.toJSONString(bean.getInLink());
                    break;
            }
            // These common fields are set for every accepted session type, even when the message
            // type matched no case.
            this.type = bean.getMessageType();
            // sendTime comes from the bean, while the showSendTime check below measures against
            // the current time instead.
            this.sendTime = bean.getSendTime();
            this.sessionType = sessionType;
            // This passes the session id, as the other callers do. The lookup therefore uses
            // this message's session as the key.
            this.showSendTime = showSendTime(context, sessionType, this.sessionId, new Date());
            // The current user's full id is the area abbreviation, user type and user id joined by
            // dots; for example, area a, type 2 and id 9 give a.2.9. Only an exact string match
            // with senderId marks the message as the user's own.
            String userId = BaseApplication.getRole().getAreaAbb() + "." + BaseApplication.getRole().getUserType() + "." + BaseApplication.getRole().getUserId();
            if (this.senderId.equals(userId)) {
                this.isMyMessage = 1;
            } else {
                this.isMyMessage = 2;
            }
            // The whole received sender object is stored as JSON, whereas the outgoing builders
            // assemble it from the logged-in role.
            this.senderJson = JSON.toJSONString(bean.getSender());
        } else {
            return null;
        }
        return this;
    }

    public String getActivityPercent() {
        return activityPercent;
    }

    public long getClassId() {
        return classId;
    }

    /**
     * The meaning depends on type. It holds plain text for txt, tips, system-txt, share and
     * ework_homework, JSON for img, voice, icon_notice, icon_homework and article, and null for
     * outgoing img and voice.
     */
    public String getContent() {
        return content;
    }

    public String getDialogContent() {
        return dialogContent;
    }

    /**
     * Whole seconds, as stored by the voice builder; 0 for other types.
     */
    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public String getGoodId() {
        return goodId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupJson() {
        return groupJson;
    }

    public String getH5Url() {
        return h5Url;
    }

    public long getHomeWorkId() {
        return homeWorkId;
    }

    /**
     * 0 until ORMLite has inserted the row.
     */
    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 1 for messages sent by the current user and 2 for others; every builder here sets 1.
     */
    public int getIsMyMessage() {
        return isMyMessage;
    }

    public String getIsopen() {
        return isopen;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Always null on records loaded from the database, because this field is not a column.
     */
    public String getMedalType() {
        return medalType;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public int getNoticeLevel() {
        return noticeLevel;
    }

    /**
     * Always 0 on records loaded from the database, because this field is not a column.
     */
    public int getNum() {
        return num;
    }

    public int getPopupType() {
        return popupType;
    }

    public String getPreview() {
        return preview;
    }

    public int getProgress() {
        return progress;
    }

    public String getRecordName() {
        return recordName;
    }

    /**
     * The builders store epoch milliseconds from Date.getTime, which is the unit showSendTime
     * compares in.
     */
    public long getSendTime() {
        return sendTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderJson() {
        return senderJson;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionType() {
        return sessionType;
    }

    /**
     * 1 to show the send-time label and 2 to hide it, as returned by showSendTime.
     */
    public int getShowSendTime() {
        return showSendTime;
    }

    public int getStatus() {
        return status;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setActivityPercent(String activityPercent) {
        this.activityPercent = activityPercent;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupJson(String groupJson) {
        this.groupJson = groupJson;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public void setHomeWorkId(long homeWorkId) {
        this.homeWorkId = homeWorkId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsMyMessage(int isMyMessage) {
        this.isMyMessage = isMyMessage;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMedalType(String medalType) {
        this.medalType = medalType;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public void setNoticeLevel(int noticeLevel) {
        this.noticeLevel = noticeLevel;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    /**
     * Should be epoch milliseconds, to match what showSendTime subtracts.
     */
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderJson(String senderJson) {
        this.senderJson = senderJson;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Callers who set this by hand must use the same encoding of 1 to show and 2 to hide.
     */
    public void setShowSendTime(int showSendTime) {
        this.showSendTime = showSendTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

}
