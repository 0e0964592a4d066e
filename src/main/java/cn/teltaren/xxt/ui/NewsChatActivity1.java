/*
 * Runs one chat screen for a one-to-one session ("chat"), a group session ("gChat") or a
 * notice-style session whose input bar is hidden, and sends text, images, voice clips, notices and
 * homework as message records. On startup it reads the session identity from the intent, loads
 * stored records on a background task and hands them to the UI thread through mHandler, while a
 * local broadcast receiver appends incoming records that carry the same sessionId. Each newly
 * created outgoing record goes into chatList and the adapter before any network call; images and
 * voice are uploaded first, and the server's reply fills the record's content before the text chat
 * call sends it. Every chat-send or upload result sets the record's status, saves it and copies
 * the status into the adapter, and a successful send also rewrites the session row. The input area
 * switches between keyboard, emoji panel, extras panel and hold-to-talk recording, and
 * EasyPermissions gates the camera, album and recorder.
 */
package cn.teltaren.xxt.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.text2.TextHelper;
import app.common.TextSplitter;
import app.core.lib.common.screen.AppVersionUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.image.DrawableConverter;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.common.storage.AppCacheDirUtil;
import app.ui.UiUtil;

import async.task.BackgroundTask;
import async.task.TaskExecutor;

import cn.teltaren.ssp.xxtUitl.audio.AudioCallback;
import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.ChatListAdapter;
import cn.teltaren.xxt.adapter.ChatViewPagerAdapter;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.GroupBean;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.bean.xmpp.VoiceBean;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.http.media.voice.VoiceSendRequestApi;
import cn.teltaren.xxt.http.msg.MsgRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.view.CopyPopupWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 聊天
 */
public class NewsChatActivity1 extends BaseActivity implements View.OnClickListener,
        AudioCallback, TextWatcher, View.OnTouchListener,
        EasyPermissions.PermissionCallbacks{

    private static final String TAG = "NewsChatActivity1";

    /**
     * Both are checkable toggles; onClick and more() uncheck the other toggles whenever one is
     * clicked, so the emoji, extras and voice states do not stay checked together.
     */
    private CheckBox iv_emoticons_normal, btnMore;// 笑脸,发送照片
    private TextView chat_btn_image, iv_homework, iv_notice, take_photo; // 添加照片,添加班级作业 ,发布通知 ,拍照
    private LinearLayout ll_more, ll_putin;
    private LinearLayout emojiContainer, photoContainer;
    private RelativeLayout edittext_layout;
    /**
     * Both are filled from R.id.btn_send: btnSend carries the click listener, and buttonSend's
     * visibility is switched by text changes and by the panel methods.
     */
    private Button btnSend, buttonSend;
    private EditText editText;
    private CheckBox cb_yuyin;
    private TextView tv_speaking;
    /**
     * The inner list of mPullList, obtained in initModule; every scroll-to-newest goes through it.
     */
    public ListView listView;
    private ImageView contactsDetail;
    private PullToRefreshListView mPullList;

    /**
     * Class id passed to group details and to the homework editor; it is computed once at the end
     * of init() and is -1 when none is found.
     */
    private int selectClassId;
    // 聊天的人
    private ContactsInformation personContacts;

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult;
     * REQUEST_CODE_OPEN_GROUP_DETAIL (101) is declared further down and must stay distinct from
     * these.
     */
    private static final byte OPEN_ALBUM = 3;// 打开相册的标记
    private static final byte OPEN_CAMERA = 4;// 打开相机的标记
    private static final byte CREATE_NOTICE = 5;// 创建通知
    private static final byte CREATE_HOMEWORK = 6;// 创建作业
    private Intent mIntent;
    private Bundle bundle;

    /**
     * Stops a second startRecord when ACTION_DOWN arrives while a recording is already running; it
     * is cleared on release or cancel.
     */
    private boolean isAudioBtnTouch = false;//按钮是否按下
    /**
     * Used to add the recording overlay in initAnim and to remove it in onDestroy, so both calls
     * must go through this same manager.
     */
    private WindowManager windowManager;
    private View mRecAudioDialog;
    private ImageView mRecAudioDialogImg;
    private TextView mRecAudioDialogTxt;
    /**
     * Rebuilt by intiRecToast before each show, so its text always matches the latest too-short or
     * error case.
     */
    private Toast mRecAudioShortToast;

    private AnimationDrawable mRecAudioImgAnim;
    private AnimationDrawable mAudioBtnSmallLeft;
    private AnimationDrawable mAudioBtnAnimRight;
    /* 音频处理 */
    private AudioUtility mAudioUtility;
    //接收@Chat消息
    private ChatMessageReceiver mChatReceiver;

    /**
     * Length of the latest recording in milliseconds, set in onRecordStop; sendAudiosFile divides
     * it back to seconds for the voice payload.
     */
    private int mRecordTime;

    /**
     * Files that deletetempfile deletes after an image upload succeeds.
     */
    private ArrayList<File> detelefile = new ArrayList<File>();
    private List<GridView> mLists;

    /**
     * Emoji pager state; newView passes these to ChatPublicUtil and reads back the values it
     * leaves behind.
     */
    private int oldPosition = 0; // 刚开始 第0个
    private int number = 0; // 分成几个页面
    private String possition; // 标示符,为表情标 和判断是否为空字符串

    /**
     * Session kind, set by getIntentValues to "chat", "gChat" or a notice kind; the default
     * matches neither "chat" nor "gChat", so none of the type-specific record builders run until
     * the intent sets it.
     */
    protected String mChatType = "exception";
    protected String mChatName;
    protected String mChatIcon;

    protected String sessionId;
    protected String groupJson;
    protected String senderId;
    protected long noticeId;
    private ContactsGroups contactsGroups;
    /**
     * Records for this session in display order; the background load replaces it wholesale, and
     * every send and every matching broadcast appends to it.
     */
    protected List<MessageRecordBean> chatList = new ArrayList<MessageRecordBean>();
    private ChatListAdapter chatAdapter;
    private TextView nodata_chatMsg;
    private String groupId;
    private String sendContent;
    /**
     * Importance level returned by the notice editor; 0 when the extra is absent.
     */
    private int msgNotifyImportantLevel;

    /**
     * Created on the thread that constructs the activity, so handleMessage runs on the UI thread
     * and can touch views; loadChatMessageData's worker reports only through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first shows the list and hides the empty text and the progress dialog,
            // so the loading dialog also closes on the failure message (what 2).
            mPullList.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            nodata_chatMsg.setVisibility(View.GONE);
            ProgressDialogHelper.dismissProgress();
            switch (msg.what) {
                case 2:
                    break;
                case 5:
                    // Message 5 is posted only after the worker has replaced chatList; the fresh
                    // adapter from loadChatMessageData is attached here and filled with the whole
                    // list.
                    listView.setAdapter(chatAdapter);
                    chatAdapter.appendToList(chatList);
                    chatAdapter.setUserUrl(role.getAvatarThumb());
                    // Selecting the count jumps to the newest record; when the count is 0 the list
                    // is swapped for the empty-state text just below.
                    listView.setSelection(chatAdapter.getCount());
                    if (chatAdapter.getCount() <= 0) {
                        listView.setVisibility(View.GONE);
                        mPullList.setVisibility(View.GONE);
                        nodata_chatMsg.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Returns false, so a view using this listener still gets its own touch handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Swaps the extras toggle for the send button while the input holds any text: typing "a" shows
     * the send button, and clearing the box brings the toggle back.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (!TextUtils.isEmpty(s)) {
            btnMore.setVisibility(View.GONE);
            buttonSend.setVisibility(View.VISIBLE);

        } else {
            btnMore.setVisibility(View.VISIBLE);
            buttonSend.setVisibility(View.GONE);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // 滚到最底端
    private void scrollToLastReadMessage() {

        // count - 1 is the index of the last row, so the newest record comes into view.
        listView.setSelection(listView.getCount() - 1);
    }

    // 动态添加消息啊，滚到最后一条数据
    private void addDataMessage(MessageRecordBean bean) {
        // Used for single outgoing records (image, voice, notice, homework); unlike the batch text
        // path, it notifies and scrolls at once. Both chatList and the adapter receive the record
        // so they stay in step for index-based reads.
        mPullList.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        nodata_chatMsg.setVisibility(View.GONE);
        chatList.add(bean);
        chatAdapter.appendToList(bean);
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * Text longer than 200 characters is split into chunks, one record each: a 450-character
     * message goes through TextSplitter, while a 200-character one becomes a single record. All
     * records are shown and the box is cleared before any network call, and each record is then
     * sent on its own, so one failing chunk is marked on its own.
     */
    private void sendChatMessage() {
        MessageRecordBean messageRecord = null;
        List<MessageRecordBean> list = new ArrayList<MessageRecordBean>();
        // sendContent was filled by the send-button branch of onClick, which rejects blank text
        // first.
        if (sendContent.length() > 200) {
            List<String> contentList = TextSplitter.getInstance().splitIntoChunks(
                    sendContent);
            for (int i = 0; i < contentList.size(); i++) {
                // Only a group chat attaches the parsed group; a one-to-one chat passes null.
                if (mChatType.equals("chat")) {
                    messageRecord = MessageRecordBean.getTextMessageRecord(
                            this, sessionId, mChatType, senderId,
                            contentList.get(i), null);
                } else if (mChatType.equals("gChat")) {
                    messageRecord = MessageRecordBean.getTextMessageRecord(
                            this, sessionId, mChatType, senderId,
                            contentList.get(i),
                            JsonParser.fromJson(groupJson, GroupBean.class));
                }
                chatList.add(messageRecord);
                chatAdapter.appendToList(messageRecord);
                list.add(messageRecord);
            }
        } else {
            if (mChatType.equals("chat")) {
                messageRecord = MessageRecordBean.getTextMessageRecord(this,
                        sessionId, mChatType, senderId, sendContent, null);
            } else if (mChatType.equals("gChat")) {
                messageRecord = MessageRecordBean.getTextMessageRecord(this,
                        sessionId, mChatType, senderId, sendContent,
                        JsonParser.fromJson(groupJson, GroupBean.class));
            }
            chatList.add(messageRecord);
            chatAdapter.appendToList(messageRecord);
            list.add(messageRecord);
        }
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
        // Clearing the box also fires afterTextChanged, which brings the extras toggle back.
        editText.setText("");
        // Network sends start only after the UI update, each with its own callback bound to its
        // record.
        for (int i = 0; i < list.size(); i++) {
            messageRecord = list.get(i);
            sendChatMessage(messageRecord);
        }
    }

    /**
     * Sends one record and settles its status from the reply; also the final step for images and
     * voice after their upload has filled the content.
     */
    private void sendChatMessage(final MessageRecordBean message) {

        MsgRequestApi.getInstance().chat(this, message, new ResultCallback() {

            @Override
            public void onGetResult(String s, String s1, JSONObject jsonObject, int status) throws JSONException {
                // Success needs a transport status of 0, a body and a body state of 1; the
                // server's msgId is then written onto the record and its status set to 1.
                if (status == 0 && jsonObject != null) {
                    try {
                        mPullList.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        nodata_chatMsg.setVisibility(View.GONE);
                        if (jsonObject.getInt("state") == 1) {
                            String msgId = jsonObject.getString("msgId");
                            message.setMessageId(msgId);
                            message.setStatus(1);
                            // Only a successful send also rewrites the session row; failures just
                            // save the record and refresh the adapter.
                            updateMessageAndSessions(message);
                        } else {
                            message.setStatus(2);
                            updateMessage(message);
                        }
                    } catch (Exception e) {
                        AppLogger.log("ChatActivity", "服务器返回数据异常==" + jsonObject);
                        message.setStatus(2);
                        updateMessage(message);
                        e.printStackTrace();
                    }
                } else {
                    message.setStatus(2);
                    updateMessage(message);
                }
            }
        });

    }


    // 重发消息
    public void againSendTextMessage(MessageRecordBean messageRecordBean) {
        // Entry points for resending a record of each kind; each reuses the normal send path and
        // prints any exception thrown while starting it.
        try {
            sendChatMessage(messageRecordBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void againSendImageMessage(MessageRecordBean messageRecordBean) {
        try {
            sendImageFile(messageRecordBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record's recordName is passed as the audio path, so the clip is re-uploaded from that
     * file.
     */
    public void againSendVoiceMessage(MessageRecordBean messageRecordBean) {
        try {
            sendAudiosFile(messageRecordBean, messageRecordBean.getRecordName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is made on every call, so a reload after group details starts from a fresh
     * adapter rather than appending to the old rows. The worker resets the unread count, replaces
     * chatList from the database and posts a message in finally: 5 on success, 2 on any exception.
     */
    private void loadChatMessageData() {
        chatAdapter = new ChatListAdapter(this);
        ProgressDialogHelper.showProgress(mContext, "正在加载聊天记录,请稍候...");
        BackgroundTask task = new BackgroundTask("asyncLoadChatTask") {
            @Override
            public void doTask(Object extObj) {
                Message msg = mHandler.obtainMessage();
                try {
                    SessionDBHelper.getInstance(NewsChatActivity1.this).
                            setUnreadToZero(sessionId);
                    chatList = MessageRecordDBHelper.getInstance(mContext).
                            queryAllMessageRecord(mChatType, sessionId);
                    msg.what = 5;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                } finally {
                    mHandler.sendMessage(msg);
                }
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    @Override
    protected int getLayout() {
        return R.layout.contact_chat_activity1;
    }

    /**
     * The receiver is registered before init(), but its onReceive compares against sessionId,
     * which init() sets; a record arriving before that finds a null sessionId and is skipped.
     */
    @Override
    protected void findWidgets() {
        registerChatReceiver();
        init();
    }

    /**
     * EventBus registration pairs with the unregister in onDestroy; onEvent is the method it
     * delivers posted Intents to.
     */
    @Override
    protected void asyncForData() {
        super.asyncForData();
        loadChatMessageData();
        EventBus.getDefault().register(this);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or editor changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case OPEN_ALBUM:
                case OPEN_CAMERA:
                    // Album and camera share one path: the picker returns an imagePath extra, and
                    // the image is compressed before the compressed file's path is uploaded. If no
                    // file exists at imagePath, nothing is sent and no message is shown.
                    if (data == null) {
                        Toast.makeText(this, "您取消了添加图片", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String imagePath = data.getStringExtra("imagePath");
                        File file = new File(imagePath);
                        if (file.exists()) {
                            File zoomFileBitMap = DrawableConverter.compressImage(this, imagePath);
                            String imagePathCompress = zoomFileBitMap.getPath();
                            uploadImage(imagePathCompress);
                        }
                    }

                    break;

                // The notice editor returns text, importance level and id, which go into fields
                // before updateNoticeMessage builds the record from them.
                case CREATE_NOTICE://发布通知
                    if (data != null) {
                        noticeContent = data.getStringExtra("content");
                        msgNotifyImportantLevel = data.getIntExtra("msgNotifyImportantLevel", 0);
                        noticeId = data.getLongExtra("noticeId", 0);
                        updateNoticeMessage();
                    }
                    break;

                case CREATE_HOMEWORK://发布作业
                    if (data != null) {
                        homeWorkContent = data.getStringExtra("content");
                        homeWorkType = data.getStringExtra("subject");
                        homeWorkId = data.getLongExtra("homeWorkId", 0);
                        updateHomeWorkMessage();
                    }
                    break;

                // Group details may change this session's records, so the whole history is
                // reloaded whatever the result extras hold.
                case REQUEST_CODE_OPEN_GROUP_DETAIL://打开群详情
                    loadChatMessageData();
                    break;

                default:
                    break;
            }

        }
    }

    // 表情初始化
    private void newView() {
        // Looks up the input-bar widgets, then lets ChatPublicUtil build the emoji grids and
        // copies its resulting state back into the fields. The pager gets the grid list, and four
        // dot views serve as page indicators.
        cb_yuyin = (CheckBox) findView(R.id.cb_yuyin);
        tv_speaking = (TextView) findView(R.id.tv_speaking);
        editText = (EditText) findView(R.id.et_sendmessage);
        edittext_layout = (RelativeLayout) findView(R.id.edittext_layout);
        buttonSend = (Button) findView(R.id.btn_send);
        ViewPager pager = (ViewPager) findView(R.id.vPager);
        emojiContainer = (LinearLayout) findView(R.id.ll_face_container);
        photoContainer = (LinearLayout) findView(R.id.ll_btn_container);
        iv_emoticons_normal = (CheckBox) findView(R.id.iv_emoticons_normal);
        chat_btn_image = (TextView) findView(R.id.chat_btn_image);
        iv_homework = (TextView) findView(R.id.iv_homework);
        iv_notice = (TextView) findView(R.id.iv_notice);
        take_photo = (TextView) findView(R.id.take_photo);
        btnMore = (CheckBox) findView(R.id.btn_more);
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        ll_more = (LinearLayout) findView(R.id.ll_more);

        ChatPublicUtil utils = new ChatPublicUtil();
        utils.initGridView(this, editText, mLists, number, oldPosition,
                possition);

        // editText is taken back from the utility and replaces the reference set in initModule.
        editText = utils.getEditText();
        mLists = utils.getmLists();
        number = utils.getNumber();
        oldPosition = utils.getOldPosition();
        possition = utils.getPossition();

        pager.setAdapter(new ChatViewPagerAdapter(this, mLists));

        ArrayList<View> dotViews = new ArrayList<View>();
        dotViews.add(findViewById(R.id.dot_0));
        dotViews.add(findViewById(R.id.dot_1));
        dotViews.add(findViewById(R.id.dot_2));
        dotViews.add(findViewById(R.id.dot_3));

        pager.addOnPageChangeListener(new MyOnPageChanger(dotViews, oldPosition));
    }

    /**
     * Registered with the manager from UiUtil and unregistered in onDestroy through the same
     * manager.
     */
    private void registerChatReceiver() {
        mChatReceiver = new ChatMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.teltaren.unifiedplatform.ACTION_MESSAGE_CHAT");
        UiUtil.getBroadcastManager(mContext).registerReceiver(mChatReceiver, filter);
    }

    /**
     * Resolves the session from three sources in priority order: a contact, then a contactsGroups
     * bundle entry, then plain intent extras. Does nothing when the intent has no extras.
     */
    private void getIntentValues() {
        if (bundle != null) {
            int customize_from_type = bundle.getInt("from_type");
            // from_type 300 is the only case that reads a contact; any other value leaves
            // personContacts null.
            if (customize_from_type == 300) {// 通讯录人联系人

                personContacts = (ContactsInformation) bundle.getSerializable("ContactsInformation");
            }

            contactsGroups = (ContactsGroups) bundle.getSerializable("contactsGroups");

            if (personContacts != null) {
                contactsDetail.setVisibility(View.GONE);
                // The one-to-one sessionId joins both parties as area.type.id with a dash: area
                // "a", user type 1 and user 7 chatting with contact type 3, id 9 gives
                // "a.1.7-a.3.9", and senderId is the left half "a.1.7".
                sessionId = role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId() + "-" + role.getAreaAbb() + "." + personContacts.getType() + "." + personContacts.getId();
                senderId = role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId();
                mChatType = "chat";
                mChatName = personContacts.getName();
                mChatIcon = personContacts.getAvatarThumb();
                normalTitleBar(mChatName);

            } else if (contactsGroups != null) {
                contactsDetail.setVisibility(View.VISIBLE);
                // The group sessionId is the group id and type joined by a dash, e.g. "g5-2"; the
                // group is serialized to groupJson so later records can carry it.
                sessionId = contactsGroups.getId() + "-" + contactsGroups.getType();
                senderId = role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId();
                mChatName = contactsGroups.getName();
                mChatIcon = contactsGroups.getThumb();
                mChatType = "gChat";
                groupId = contactsGroups.getId();
                GroupBean groupBean = new GroupBean(contactsGroups.getId(), contactsGroups.getName(), contactsGroups.getThumb(), contactsGroups.getType());
                groupJson = JsonParser.toJson(groupBean);
                rightIvTitleBar(mChatName, R.drawable.group_icon);


            } else {
                // Opened from an existing session: identity comes from string extras, and for a
                // group the contactsGroups object is rebuilt from groupJson, so group details and
                // the notice and homework buttons work as they do for a direct group open.
                sessionId = mIntent.getStringExtra("sessionId");
                senderId = mIntent.getStringExtra("senderId");
                groupJson = mIntent.getStringExtra("groupJson");
                mChatType = mIntent.getStringExtra("type");
                mChatIcon = mIntent.getStringExtra("sessionIcon");
                if (!TextUtils.isEmpty(mChatType)) {
                    switch (mChatType) {
                        case "chat":

                            mChatName = mIntent.getStringExtra("name");
                            contactsDetail.setVisibility(View.GONE);
                            normalTitleBar(mChatName);
                            break;
                        case "gChat":

                            contactsDetail.setVisibility(View.VISIBLE);
                            GroupBean groupBean = JsonParser.fromJson(groupJson, GroupBean.class);
                            mChatName = groupBean.getGroupName();
                            groupId = groupBean.getGroupId();
                            contactsGroups = new ContactsGroups();
                            contactsGroups.setId(groupBean.getGroupId());
                            contactsGroups.setName(groupBean.getGroupName());
                            contactsGroups.setThumb(groupBean.getGroupIcon());
                            contactsGroups.setType(groupBean.getGroupType());
                            rightIvTitleBar(mChatName, R.drawable.group_icon);
                            break;
                        // Notice-style sessions hide the whole input bar (ll_putin), leaving the
                        // screen for reading only.
                        case "system-icon_notice":
                        case "attendanceNotice":
                        case "classAttendance":
                            mChatName = mIntent.getStringExtra("name");
                            contactsDetail.setVisibility(View.GONE);
                            ll_putin.setVisibility(View.GONE);
                            normalTitleBar(mChatName);
                            break;
                    }
                }
            }

        }

    }

    /**
     * Order matters: initModule looks up views and the window manager, getIntentValues sets the
     * session identity, initAnim uses the window manager, and initSelectClassId needs mChatType
     * and mChatName.
     */
    private void init() {
        initModule();
        getIntentValues();
        initAnim();
        addListener();
        selectClassId = initSelectClassId();
    }

    private void initModule() {
        mIntent = getIntent();
        bundle = mIntent.getExtras();
        editText = (EditText) findViewById(R.id.et_sendmessage);
        ll_putin = (LinearLayout) findView(R.id.ll_putin);
        contactsDetail = (ImageView) findViewById(R.id.iv_common_right2);
        mPullList = (PullToRefreshListView) findViewById(R.id.chat_listview);
        listView = mPullList.getRefreshableView();
        nodata_chatMsg = (TextView) findViewById(R.id.nodata_chatMsg);
        btnSend = (Button) findViewById(R.id.btn_send);
        newView();

        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
    }

    /**
     * Returns -1 outside group chats. For user type 2 it returns the role's class id; otherwise it
     * searches the cached class_list JSON for a class whose name equals the chat name, so a group
     * named "Class 3" maps to that class item's id, and no cache or no match gives -1.
     */
    private int initSelectClassId() {
        if (!mChatType.equals("gChat")) {
            return -1;
        }
        if (role.getUserType() != 2) {
            String json = SPreferenceUtil.getInstance(this, 2).getString("class_list", "");
            if (TextUtils.isEmpty(json))
                return -1;
            List<ClassItem> list = JsonParser.fromJsonList(json, ClassItem.class);
            for (ClassItem item : list) {
                String name = item.getName();
                if (!TextUtils.isEmpty(name)) {
                    if (name.equals(mChatName)) {
                        return item.getId();
                    }
                }
            }
        } else {
            return role.getClassId();
        }
        return -1;
    }

    /**
     * Points the input's text watcher and the extras buttons at this activity, and sets the
     * long-press handler on the list.
     */
    private void addListener() {
        editText.addTextChangedListener(this);
        contactsDetail.setOnClickListener(this);
        chat_btn_image.setOnClickListener(this);
        take_photo.setOnClickListener(this);
        iv_homework.setOnClickListener(this);
        iv_notice.setOnClickListener(this);

        // Posting the scroll runs it after the current touch is handled, and returning false lets
        // the EditText still take focus and place the cursor. A View keeps only one touch
        // listener, so this one and the one set in initListener replace each other, and the last
        // one set is the one in effect.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mHandler.post(new Runnable() {
                    public void run() {
                        ll_putin.scrollTo(0, ll_putin.getHeight());
                    }
                });
                return false;
            }

        });

        // 长按弹出自定义对话框
        listView.setOnItemLongClickListener(longClick);
    }

    /**
     * Subtracts one from the list position before indexing the adapter, so the row at list
     * position 3 reads adapter item 2; returning true consumes the long press.
     */
    private AdapterView.OnItemLongClickListener longClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                       int position, long arg3) {
            showOperationPanle(view, position - 1);
            return true;
        }
    };

    /**
     * Returns early while chatList is empty; otherwise it opens a copy popup holding the record's
     * content text.
     */
    private void showOperationPanle(View view, int position) {
        if (chatList.size() == 0) return;
        String str = chatAdapter.getItem(position).getContent();
        CopyPopupWindow popupWindow = new CopyPopupWindow(this, str);
        popupWindow.showPopupWindow(view, 2);
    }

    // 语音相关
    private void intiRecToast(int resid) {
        // Inflates a fresh layout on each call and stores a new Toast in mRecAudioShortToast; the
        // callers show it right after.
        View view = LayoutInflater.from(this).inflate(
                R.layout.chat_record_audio_dialog, null);
        ImageView audiopic = (ImageView) view
                .findViewById(R.id.record_audio_dialog_img);
        TextView audioTip = (TextView) view
                .findViewById(R.id.record_audio_dialog_txt);
        TextView audioLength = (TextView) view
                .findViewById(R.id.record_audio_length);
        LinearLayout bg = (LinearLayout) view.findViewById(R.id.ll_record_bg);

        // 自定义背景颜色
        bg.setBackgroundResource(R.drawable.record_audio_dialog_bg);
        audioLength.setVisibility(View.GONE);

        audiopic.setImageResource(R.drawable.record_audio_too_short);
        audioTip.setText(resid);
        audioTip.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        mRecAudioShortToast = new Toast(mContext);
        mRecAudioShortToast.setGravity(Gravity.CENTER, 0, 0);
        mRecAudioShortToast.setDuration(Toast.LENGTH_SHORT);
        mRecAudioShortToast.setView(view);
    }

    /**
     * Creates the AudioUtility with this activity as callback, loads the recording and playback
     * animations, and adds the hidden recording overlay to the window once.
     */
    private void initAnim() {

        mAudioUtility = new AudioUtility(this, this);

        mRecAudioImgAnim = (AnimationDrawable) getResources()
                .getDrawable(R.drawable.chat_record_audio_dialog_anim);
        mAudioBtnSmallLeft = (AnimationDrawable) getResources().getDrawable(
                R.drawable.chat_audio_playing_left_anim);
        mAudioBtnAnimRight = (AnimationDrawable) getResources().getDrawable(
                R.drawable.chat_audio_playing_right_anim);

        mRecAudioDialog = LayoutInflater.from(this).inflate(
                R.layout.chat_record_audio_dialog, null);
        mRecAudioDialogImg = (ImageView) mRecAudioDialog
                .findViewById(R.id.record_audio_dialog_img);
        mRecAudioDialogTxt = (TextView) mRecAudioDialog
                .findViewById(R.id.record_audio_dialog_txt);

        LinearLayout bg = (LinearLayout) mRecAudioDialog.findViewById(R.id.ll_record_bg);
        TextView audioLength = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_length);
        audioLength.setVisibility(View.GONE);
        bg.setBackgroundResource(R.drawable.record_audio_dialog_bg);
        mRecAudioDialogTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        mRecAudioDialog.setVisibility(View.INVISIBLE);
        // The overlay is neither focusable nor touchable, so touches pass through to the
        // hold-to-talk view beneath it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(mRecAudioDialog, params);

        // 长按录音
        tv_speaking.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking with 0xFF keeps only the action code and drops the pointer-index bits of
                // multi-touch events.
                switch (event.getAction() & 0xFF) {
                    case MotionEvent.ACTION_DOWN:
                        // A second down while a recording is running is ignored.
                        if (!isAudioBtnTouch) {
                            mAudioUtility.startRecord();
                            isAudioBtnTouch = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A negative y means the finger was released above the top edge of the
                        // hold-to-talk view, which cancels instead of sending.
                        if (event.getY() < 0.0f) {
                            mAudioUtility.cancelRecord();// 取消录音
                            mRecAudioImgAnim.stop();
                            mRecAudioDialog.setVisibility(View.INVISIBLE);
                            isAudioBtnTouch = false;
                            AppLogger.log("取消发送录音");
                            return true;
                        }

                        AppLogger.log("发送录音");
                        // A finished clip reaches this activity through onRecordStop, which
                        // uploads it.
                        mAudioUtility.stopRecord();
                        isAudioBtnTouch = false;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mAudioUtility.cancelRecord();// 取消录音
                        mRecAudioImgAnim.stop();
                        mRecAudioDialog.setVisibility(View.INVISIBLE);
                        isAudioBtnTouch = false;
                        break;

                    // While dragging, the hint switches between release-to-cancel on a red
                    // background above the view and move-up-to-cancel on a transparent one inside
                    // it.
                    case MotionEvent.ACTION_MOVE:
                        if (event.getY() < 0.0f) {
                            mRecAudioDialogTxt
                                    .setText(getString(R.string.release_to_cancel));
                            mRecAudioDialogTxt.setBackgroundResource(R.drawable.public_light_red_color_btn);
                        } else {
                            mRecAudioDialogTxt
                                    .setText(getString(R.string.move_up_to_cancel));
                            mRecAudioDialogTxt.setBackgroundColor(Color.TRANSPARENT);
                        }
                        break;
                }
                // Every path consumes the touch, so the view keeps receiving move and up events
                // for the whole gesture.
                return true;
            }
        });

    }

    /**
     * Playback callbacks refresh the adapter so rows redraw their playing state.
     */
    @Override
    public void onPlayStart() {
        mAudioBtnSmallLeft.start();
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayCompletion() {
        mAudioBtnSmallLeft.stop();
        mAudioBtnAnimRight.stop();
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the overlay with a still frame while the recorder gets ready; onRecordStart then swaps
     * in the animation.
     */
    @Override
    public void onRecordPrepare() {
        mRecAudioDialog.setVisibility(View.VISIBLE);
        mRecAudioDialogImg.setImageResource(R.drawable.record_audio_start00);
        mRecAudioDialogTxt.setText(R.string.record_audio_dialog_prepare);
    }

    @Override
    public void onRecordStart() {
        mRecAudioDialog.setVisibility(View.VISIBLE);
        mRecAudioDialogImg.setImageDrawable(mRecAudioImgAnim);
        mRecAudioDialogTxt.setText(R.string.move_up_to_cancel);
        mRecAudioImgAnim.start();
    }

    @Override
    public void onRecordTooShort() {
        mRecAudioImgAnim.stop();
        mRecAudioDialog.setVisibility(View.INVISIBLE);
        intiRecToast(R.string.record_audio_dialog_too_short);
        mRecAudioShortToast.show();
    }

    @Override
    public void onRecordError() {
        mRecAudioImgAnim.stop();
        mRecAudioDialog.setVisibility(View.INVISIBLE);
        intiRecToast(R.string.record_audio_dialog_error);
        mRecAudioShortToast.show();
    }

    /**
     * Resolves the clip name inside the app's record directory; a 5-second clip becomes 5000 ms,
     * both in mRecordTime and in the record. A missing file shows a retry toast and sends nothing.
     */
    @Override
    public void onRecordStop(String file, int seconds) {
        mRecAudioImgAnim.stop();
        mRecAudioDialog.setVisibility(View.INVISIBLE);
        String recordDir = AppCacheDirUtil.getRecordDir(this)
                + File.separator + file;
        File audioFile = new File(recordDir);
        if (audioFile.exists()) {
            mRecordTime = seconds * 1000;
            uploadAudio(audioFile, seconds * 1000);
        } else {
            ToastUtil.showToast(this, "录音失败，请重试");
        }
    }

    /**
     * The parameter holds the compressed image path. The record is shown, saved as it stands, and
     * then uploaded.
     */
    private void uploadImage(final String audioFile) {
        MessageRecordBean messageRecordBean = null;
        if (mChatType.equals("chat")) {
            messageRecordBean = MessageRecordBean.getImageMessageRecord(mContext, sessionId, mChatType,
                    senderId, null, "", audioFile, 3);
        } else if (mChatType.equals("gChat")) {
            messageRecordBean = MessageRecordBean.getImageMessageRecord(mContext, sessionId, mChatType,
                    senderId, JsonParser.fromJson(groupJson, GroupBean.class), "", audioFile, 3);
        }

        addDataMessage(messageRecordBean);
        updateMessage(messageRecordBean);
        sendImageFile(messageRecordBean);
    }

    /**
     * Returns early on an empty path. Unlike uploadImage, the record is not saved before
     * sendAudiosFile; it is first saved when a result or failure reaches updateMessage.
     */
    private void uploadAudio(File audioFile, int seconds) {

        String audioPath = audioFile.getAbsolutePath();
        if (TextUtils.isEmpty(audioPath)) return;
        MessageRecordBean messageRecordBean = null;
        if (mChatType.equals("chat")) {
            messageRecordBean = MessageRecordBean.getVoiceMessageRecord(mContext, sessionId, mChatType,
                    senderId, null, audioPath, seconds);
        } else if (mChatType.equals("gChat")) {

            messageRecordBean = MessageRecordBean.getVoiceMessageRecord(mContext, sessionId, mChatType,
                    senderId, JsonParser.fromJson(groupJson, GroupBean.class), audioPath, seconds);

        }

        addDataMessage(messageRecordBean);
        sendAudiosFile(messageRecordBean, audioPath);


    }

    /**
     * Posts the clip to SENDVOICE_URL with area, user id and user type as path segments: area "a",
     * user 7 and type 1 give SENDVOICE_URL + "/a/7/1". A state of 1 puts a VoiceBean into the
     * record's content and the record is then sent as a chat message; other outcomes mark it with
     * status 2.
     */
    private void sendAudiosFile(final MessageRecordBean message, final String audioFile) {
        VoiceSendRequestApi.getInstance().audioSendMobile(mContext, URLHelper.SENDVOICE_URL
                + "/" + role.getAreaAbb() + "/"
                + role.getUserId() + "/" + role.getUserType(), new File(audioFile), new ResultCallback() {

            @Override
            public void onGetResult(String s, String s1, JSONObject jsonObject, int status) {
                AppLogger.log("ChatActivity", "语音请求返回数据==" + jsonObject);
                // Goes on for any transport status other than 1, as long as a body is present.
                if (status != 1 && jsonObject != null) {
                    try {
                        if (jsonObject.getInt("state") == 1) {

                            String audioUrl = jsonObject.getString("audio");
                            // The duration comes from mRecordTime, the latest recording, not from
                            // the record itself; 5000 ms becomes 5.
                            VoiceBean voiceBean = new VoiceBean(mRecordTime / 1000,
                                    audioUrl, audioFile);
                            message.setContent(JsonParser.toJson(voiceBean));
                            sendChatMessage(message);

                        } else {
                            message.setStatus(2);
                            updateMessage(message);

                        }
                    } catch (JSONException e) {
                        message.setStatus(2);
                        updateMessage(message);
                        AppLogger.log("ChatActivity", "语音出现异常==" + jsonObject);
                        e.printStackTrace();
                    }

                } else {
                    message.setStatus(2);
                    updateMessage(message);
                }
            }
        });

    }


    /**
     * Uploads the file at the record's preview path under the "msg" category. On state 1 the
     * original and thumbnail URLs become the record's content, the record is sent as a chat
     * message and the files in detelefile are deleted; anything else marks it with status 2.
     */
    private void sendImageFile(final MessageRecordBean message) {
        ImageSendRequestApi.getInstance().imageSendMobile(mContext, "msg",
                role.getAreaAbb(), "" + role.getUserId(),
                "" + role.getUserType(), new File(message.getPreview()), new ResultCallback() {

                    @Override
                    public void onGetResult(String s, String s1, JSONObject jsonObject, int status) {
                        AppLogger.log("ChatActivity", "图片返回数据==" + jsonObject);
                        if (status != 1 && jsonObject != null) {

                            try {
                                if (jsonObject.getInt("state") == 1) {

                                    String imageThumbUrl = jsonObject.getString("thumb");
                                    String image = jsonObject.getString("original");
                                    ImageBean imageBean = new ImageBean(image, imageThumbUrl);
                                    message.setContent(JsonParser.toJson(imageBean));

                                    sendChatMessage(message);
                                    deletetempfile();

                                } else {

                                    message.setStatus(2);
                                    updateMessage(message);
                                }
                            } catch (JSONException e) {
                                message.setStatus(2);
                                updateMessage(message);
                                AppLogger.log("NewsChatActivity", "发送图片出现异常==" + jsonObject);
                                e.printStackTrace();
                            }

                        } else {
                            message.setStatus(2);
                            updateMessage(message);
                        }
                    }
                });
    }

    /**
     * 照片发送后，删除照片
     */

    private void deletetempfile() {

        // Deletes each file in detelefile and ignores each delete's result; the list itself is
        // left as it is.
        for (File files : detelefile) {
            files.delete();
        }
    }

    /**
     * Both the back arrow and the system back key send the session update broadcast before
     * leaving.
     */
    @Override
    public void back(View view) {
        UiUtil.sendSessionUpdateBroadcast(mContext);
        super.back(view);
    }

    /**
     * Writes the session row rather than broadcasting: the stored session, or a new one when none
     * exists, is updated from the record, given this screen's name and icon, and saved. Database
     * errors are printed and otherwise ignored.
     */
    private void sendUpdateSessionBroadcast(MessageRecordBean messageRecordBean) {
        try {
            SessionBean oldSession = SessionDBHelper.getInstance(mContext).queryNewSessionById(sessionId);
            SessionBean newSession;
            if (oldSession == null) {
                newSession = new SessionBean().transToSessionBean(messageRecordBean);
            } else {
                newSession = oldSession.transToSessionBean(messageRecordBean);
            }
            newSession.setSessionName(mChatName);
            newSession.setSessionIcon(mChatIcon);
            SessionDBHelper.getInstance(mContext).saveOrUpdate(newSession);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 100 covers the camera plus external write. Once both are granted, the
     * annotation makes EasyPermissions call this method again, and this time it opens the camera.
     */
    @AfterPermissionGranted(100)
    private void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            selectPicFromCamera();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(cn.teltaren.xxt.R.string.request_camera_and_write),
                    100,
                    perms);
        }
    }

    /**
     * Code 102 covers recording plus external write; when granted, the bar switches to
     * hold-to-talk.
     */
    @AfterPermissionGranted(102)
    private void requestRecordPermission() {
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            showSendVoice();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.request_record),
                    102,
                    perms);
        }
    }

    /**
     * Code 200 covers reading storage for the album.
     */
    @AfterPermissionGranted(200)
    private void requestStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            selectPicFromLocal();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(cn.teltaren.xxt.R.string.request_storage_for_picture),
                    200,
                    perms);
        }
    }

    /**
     * Only a permanent denial opens the settings dialog, with a label chosen by request code; an
     * ordinary denial does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String writeString = "";
            if (requestCode == 100) {
                writeString = "相机和写入数据";
            } else if (requestCode == 200) {
                writeString = "存储";
            } else if (requestCode == 102) {
                writeString = "录音";
            }
            new AppSettingsDialog.Builder(NewsChatActivity1.this)
                    .setRationale(String.format(getString(cn.teltaren.xxt.R.string.refused_tip), writeString))
                    .build()
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Forwards the result to EasyPermissions so that the denial callback and the annotated retry
     * can run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Camera and album both open PreviewPopup and differ only in the openMethod extra; its
     * imagePath result comes back through onActivityResult.
     */
    public void selectPicFromCamera() {
        Intent intent = new Intent(this, PreviewPopup.class);
        intent.putExtra("openMethod", "camera");
        startActivityForResult(intent, OPEN_CAMERA);

    }

    /**
     * 从本地相册中选择图片
     */
    public void selectPicFromLocal() {
        Intent intent = new Intent(this, PreviewPopup.class);
        intent.putExtra("openMethod", "album");
        startActivityForResult(intent, OPEN_ALBUM);

    }

    // 收到的广播接受者
    private class ChatMessageReceiver extends BroadcastReceiver {

        /**
         * Appends a broadcast record only when its sessionId equals this screen's, then scrolls to
         * it and resets the session's unread count, since the record is already on screen. Records
         * for other sessions are ignored, and any exception, such as from a null action, is
         * printed and dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                String action = intent.getAction();
                if (action.equals(
                        "cn.teltaren.unifiedplatform.ACTION_MESSAGE_CHAT")) {
                    MessageRecordBean messageRecordBean = (MessageRecordBean) intent
                            .getSerializableExtra("message");
                    if (messageRecordBean != null) {
                        if (messageRecordBean.getSessionId().equals(
                                sessionId)) {
                            chatList.add(messageRecordBean);
                            chatAdapter.appendToList(messageRecordBean);
                            chatAdapter.notifyDataSetChanged();
                            scrollToLastReadMessage();
                            AppLogger.log("NewsChatActivity1", "onReceive: 接收到广播:新的聊天消息");
                            SessionDBHelper.getInstance(mContext).
                                    setUnreadToZero(sessionId);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 打开表情键盘
     */
    private void showSendEmoji() {
        // Opens the shared panel at keyboard height with the emoji grid visible and the extras
        // grid hidden.
        showEmotionLayout();
        edittext_layout.setVisibility(View.VISIBLE);
        emojiContainer.setVisibility(View.VISIBLE);
        photoContainer.setVisibility(View.GONE);
        tv_speaking.setVisibility(View.GONE);
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加号控件的点击试图
     */
    private void showSendPhoto() {
        // Same panel as showSendEmoji, with the extras grid visible and the emoji grid hidden.
        showEmotionLayout();

        edittext_layout.setVisibility(View.VISIBLE);
        emojiContainer.setVisibility(View.GONE);
        photoContainer.setVisibility(View.VISIBLE);
        tv_speaking.setVisibility(View.GONE);
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);
    }

    /**
     * 打开文本输入框
     */
    private void showSendText() {
        // When neither panel is showing, the soft keyboard is simply opened. Otherwise the content
        // height is locked while the panel is hidden, and a runnable posted 200 ms later releases
        // the lock, so the list does not jump as the keyboard takes the panel's place.
        edittext_layout.setVisibility(View.VISIBLE);

        if (!emojiContainer.isShown() && !photoContainer.isShown()) {
            mEmotionKeyboard.showSoftInput();
        } else {
            mEmotionKeyboard.lockContentHeight();
            mEmotionKeyboard.hideEmotionLayout(true);
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEmotionKeyboard.unlockContentHeightDelayed();
                }
            }, 200L);
        }
        tv_speaking.setVisibility(View.GONE);
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);


    }

    /**
     * 显示语音图标按钮
     */
    private void showSendVoice() {
        // Hides the keyboard, the text box and the panel, leaving only the hold-to-talk view.
        AppVersionUtil.hideKeyboard(mContext, editText);
        edittext_layout.setVisibility(View.GONE);
        ll_more.setVisibility(View.GONE);
        tv_speaking.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);


    }

    /**
     * Saves the record, then, if it belongs to this screen's type and session, copies its status
     * onto the matching adapter item and refreshes the list. A database error is printed and the
     * UI update still runs.
     */
    private void updateMessage(MessageRecordBean messageRecordBean) {
        try {
            MessageRecordDBHelper.getInstance(mContext).saveOrUpdate(messageRecordBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (messageRecordBean.getSessionType().equals(mChatType)
                && messageRecordBean.getSessionId().equals(sessionId)) {
            updateMessageStatus(messageRecordBean);
            chatAdapter.notifyDataSetChanged();
            listView.setSelection(listView.getCount() - 1);
        }

    }

    /**
     * Called only on a successful chat send, so only then is the session row rewritten.
     */
    private void updateMessageAndSessions(MessageRecordBean messageRecordBean) {
        updateMessage(messageRecordBean);
        // 回话更新广播
        sendUpdateSessionBroadcast(messageRecordBean);
    }

    /**
     * Filled by onActivityResult from the editors' results and read right away by the matching
     * update method.
     */
    private String noticeContent;
    private String homeWorkContent;
    private String homeWorkType;
    private long homeWorkId;

    /**
     * Builds a notice record from the fields onActivityResult just filled, shows it, then saves it
     * and updates the session row in one try, so a failed save skips the session update. No
     * network call is made here; the editor's result is only recorded and displayed.
     */
    private void updateNoticeMessage() {

        MessageRecordBean messageRecordBean = null;
        if (mChatType.equals("chat")) {
            messageRecordBean = MessageRecordBean.getNoticeMessageRecord(mContext, sessionId, mChatType,
                    senderId, noticeContent, msgNotifyImportantLevel, noticeId, null);
        } else if (mChatType.equals("gChat")) {
            messageRecordBean = MessageRecordBean.getNoticeMessageRecord(mContext, sessionId, mChatType,
                    senderId, noticeContent, msgNotifyImportantLevel, noticeId,
                    JsonParser.fromJson(groupJson, GroupBean.class));
        }

        addDataMessage(messageRecordBean);
        try {
            MessageRecordDBHelper.getInstance(mContext).saveOrUpdate(messageRecordBean);
            sendUpdateSessionBroadcast(messageRecordBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (messageRecordBean.getSessionType().equals(mChatType)
                && messageRecordBean.getSessionId().equals(sessionId)) {
            updateMessageStatus(messageRecordBean);
            chatAdapter.notifyDataSetChanged();
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /**
     * Same flow as updateNoticeMessage, using the subject and homework id returned by the homework
     * editor.
     */
    private void updateHomeWorkMessage() {
        MessageRecordBean messageRecordBean = null;
        if (mChatType.equals("chat")) {
            messageRecordBean = MessageRecordBean.getHomeWorkMessageRecord(mContext, sessionId, mChatType,
                    senderId, homeWorkContent, homeWorkType, homeWorkId, null);
        } else if (mChatType.equals("gChat")) {
            messageRecordBean = MessageRecordBean.getHomeWorkMessageRecord(mContext, sessionId, mChatType,
                    senderId, homeWorkContent, homeWorkType, homeWorkId,
                    JsonParser.fromJson(groupJson, GroupBean.class));

        }

        addDataMessage(messageRecordBean);
        try {
            MessageRecordDBHelper.getInstance(mContext).saveOrUpdate(messageRecordBean);
            sendUpdateSessionBroadcast(messageRecordBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (messageRecordBean.getSessionType().equals(mChatType) &&
                messageRecordBean.getSessionId().equals(sessionId)) {
            updateMessageStatus(messageRecordBean);
            chatAdapter.notifyDataSetChanged();
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /**
     * Copies the status onto the first adapter item whose id matches and stops there, so a later
     * item with the same id keeps its old status.
     */
    private void updateMessageStatus(MessageRecordBean messageRecordBean) {
        for (int i = 0; i < chatAdapter.getList().size(); i++) {
            MessageRecordBean messageRecord = chatAdapter.getList().get(i);
            if (messageRecordBean.getId() == messageRecord.getId()) {
                messageRecord.setStatus(messageRecordBean.getStatus());
                return;
            }
        }
    }

    // 显示表情布局
    private void showEmotionLayout() {
        // Sizes ll_more to the current keyboard height, or to the stored keyboard height when that
        // reads 0 or less, so the panel takes the same height the keyboard had. An open keyboard
        // is hidden inside a height lock.
        int softInputHeight = mEmotionKeyboard.getSupportSoftInputHeight();
        if (softInputHeight <= 0) {
            softInputHeight = mEmotionKeyboard.getKeyBoardHeight();
        }

        ll_more.getLayoutParams().height = softInputHeight;
        ll_more.setVisibility(View.VISIBLE);


        if (mEmotionKeyboard.isSoftInputShown()) {
            mEmotionKeyboard.lockContentHeight();
            AppVersionUtil.hideKeyboard(mContext, editText);
            mEmotionKeyboard.unlockContentHeightDelayed();
        }
    }

    /**
     * Removes the overlay added in initAnim, stops any playback held by the adapter, and
     * unregisters the receiver and EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecAudioDialog != null) {
            windowManager.removeView(mRecAudioDialog);
        }
        if (chatAdapter != null && chatAdapter.mAudioUtility != null) {
            chatAdapter.mAudioUtility.stopPlay();
        }
        if (mChatReceiver != null)
            UiUtil.getBroadcastManager(mContext).unregisterReceiver(mChatReceiver);
        EventBus.getDefault().unregister(this);
        AppLogger.log("NewsChatActivity", "onDestroy执行");
    }

    /**
     * Treats the whole band from the input's top edge to the bottom of the screen, across the full
     * width, as inside: with the input's top at y=1500, a touch at y=1600 returns false and one at
     * y=800 returns true. A null or non-EditText view returns false, and the strict bounds make
     * rawX 0 count as outside.
     */
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = screenHeight;
            int left = 0;
            int right = screenWidth;
            //判断触摸区域是否在输入框外
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * While a panel is open, an outside touch closes the panel and unchecks both toggles instead
     * of hiding the keyboard.
     */
    @Override
    protected void hideSoftInput(IBinder binder) {
        if (!emojiContainer.isShown() && !photoContainer.isShown()) {
            super.hideSoftInput(binder);
            return;
        }
        ll_more.setVisibility(View.GONE);
        iv_emoticons_normal.setChecked(false);
        btnMore.setChecked(false);
    }

    /**
     * Built in initComponent; every panel and keyboard switch goes through it, so it must exist
     * before any show method runs.
     */
    private EmotionKeyboard mEmotionKeyboard;

    /**
     * Binds the keyboard helper to the panel, the list and the input, which findWidgets must
     * already have looked up. The homework and notice buttons appear only for user type 1 in a
     * group, including a group rebuilt from groupJson.
     */
    @Override
    protected void initComponent() {
        mEmotionKeyboard = EmotionKeyboard.with(this)
                .setEmotionView(ll_more)//绑定表情面板
                .bindToContent(mPullList)//绑定内容view
                .bindToEditText(editText)//绑定输入框
                .build();//必须build

        if (role.getUserType() == 1 && contactsGroups != null) {
            iv_homework.setVisibility(View.VISIBLE);
            iv_notice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        cb_yuyin.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        /*
         * 输入框集点 下一步隐藏表情和更多面板
		 */
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release the bar returns to text mode and all three toggles are cleared;
                // returning false keeps the normal EditText touch handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showSendText();
                    iv_emoticons_normal.setChecked(false);
                    btnMore.setChecked(false);
                    cb_yuyin.setChecked(false);
                }
                return false;
            }
        });
    }

    /**
     * Reads btnMore's checked state after the click: checked opens the extras panel, unchecked
     * returns to text, and the other two toggles are cleared either way.
     */
    public void more(View v) {
        boolean checkedState = btnMore.isChecked();

        iv_emoticons_normal.setChecked(false);
        cb_yuyin.setChecked(false);

        if (checkedState) {
            showSendPhoto();
        } else {
            showSendText();
        }
    }

    @Override
    public void onBackPressed() {
        UiUtil.sendSessionUpdateBroadcast(mContext);
        AppLogger.log("NewsChatActivity", "onBackPressed执行");
        super.onBackPressed();
    }

    //群详情
    private static final int REQUEST_CODE_OPEN_GROUP_DETAIL = 101;

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.iv_common_right2) {
            // Passes the group, session, class id and chat name to group details; its result
            // triggers a history reload.
            Bundle bundle = new Bundle();
            bundle.putSerializable("contactsGroups", contactsGroups);
            bundle.putString("mChatType", mChatType);
            bundle.putString("sessionId", sessionId);
            bundle.putLong("selected_class_id", selectClassId);
            bundle.putString("selected_class_name", mChatName);
            IntentHelper.startActivityForResultWithBundle(this, GroupDetailActivity1.class, REQUEST_CODE_OPEN_GROUP_DETAIL, bundle);

        } else if (id == R.id.btn_send) {
            // Blank text is rejected and the box cleared; text flagged by the application's
            // sensitive-word check is dropped here without a message.
            sendContent = editText.getText().toString();
            if (TextHelper.isBlank(sendContent)) {
                ToastUtil.showToast(mContext, R.string.can_not_send_empty_content);
                editText.setText("");
                return;
            }
            BaseApplication baseApplication = (BaseApplication) getApplication();
            boolean containSensitive = baseApplication.isContainSensitive(title,
                    sendContent);
            if (containSensitive == true)
                return;

            sendChatMessage();

        } else if (id == R.id.chat_btn_image) {
            requestStoragePermission();

        } else if (id == R.id.take_photo) {//拍照
            requestCameraPermission();

        } else if (id == R.id.iv_notice) {//开启通知
            // from_type 100 with the chat name and groupId opens the notice editor, whose result
            // comes back as CREATE_NOTICE.
            Bundle bundle1 = new Bundle();
            bundle1.putInt("from_type", 100);
            bundle1.putString("selected_class_name", mChatName);
            bundle1.putString("groupId", groupId);
            ActivityNavigator.startActivityForResultWithExtras(this, ActivityNames.teacherCreateMsgNotifyActivity, CREATE_NOTICE, bundle1);

        } else if (id == R.id.iv_homework) {//班级作业
            Bundle bundle2 = new Bundle();
            bundle2.putInt("from_type", 100);
            bundle2.putString("selected_class_name", mChatName);
            bundle2.putInt("selected_class_id", selectClassId);

            ActivityNavigator.startActivityForResultWithExtras(this, ActivityNames.homeworkCreateActivity, CREATE_HOMEWORK, bundle2);

        } else if (id == R.id.iv_emoticons_normal) { // 点击表情按钮
            // Emoji toggle: checked opens the emoji panel, unchecked returns to text; the other
            // two toggles are cleared either way.
            boolean checkedState = iv_emoticons_normal.isChecked();

            btnMore.setChecked(false);
            cb_yuyin.setChecked(false);
            if (checkedState == true) {
                showSendEmoji();
            } else {
                showSendText();
            }

        } else if (id == R.id.cb_yuyin) {
            // Voice toggle: checked asks for the record permission, which switches to hold-to-talk
            // once granted; unchecked returns to text.
            boolean checkState = cb_yuyin.isChecked();
            iv_emoticons_normal.setChecked(false);
            btnMore.setChecked(false);
            if (checkState) {
                requestRecordPermission();
            } else {
                showSendText();
            }
        }

    }

    /**
     * 事件接收
     */
    public void onEvent(Intent intent) {
        // Receives Intents posted on EventBus; an IS_SUCCESS of 1 clears the adapter, while any
        // other value, or a missing extra read as 0, leaves it unchanged.
        int state = intent.getIntExtra("IS_SUCCESS", 0);
        if (state == 1) {
            chatAdapter.clear();
        }
    }
}
