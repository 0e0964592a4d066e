/*
 * Drives a home screen for messages: a pull-to-refresh scroll view holds a header with class
 * details, a notice strip, a banner carousel, a group-chat list and a swipeable list of chat
 * messages. Message lists come from ChatMessageDao and reach the two MessageAdapters through the
 * handler (what 1) or refreshViews, while tool changes go through what 2. Contacts arrive as a
 * gzip payload after requestMessageList, which runs on pull, on a 60-second timer or after
 * loadContacts; onGetResultZip inflates, stores and may open a pending group chat. JSON replies
 * reach onGetResult and are routed by their "cmd" field to fill ads, notices and banners, build a
 * token URL or update committee data. The role field is swapped for BaseApplication's role
 * whenever a response rewrites it, so later calls see the newest values.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.RequestManager;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshSwipeScrollView;
import cn.teltaren.widget.pulltorefresh.SwipeScrollView;
import cn.teltaren.xxt.adapter.BaseListAdapter;
import cn.teltaren.xxt.adapter.MessageAdapter;
import cn.teltaren.xxt.api.business.BusinessListApi;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.request.committee.RequestManager2;
import cn.teltaren.xxt.http.home.HomeRequestApi;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.bean.CommitteeGroupUserList;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.ExtendHuoDongBean;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.HomeGuangGaoItem;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.bean.StudyCpAppLoginResponse;
import cn.teltaren.xxt.bean.ToolsBean;
import cn.teltaren.xxt.bean.activity.ActivityBean;
import cn.teltaren.xxt.bean.huodong.ExtendHuoDongItem;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.pcg.activity.CommunicationActivity;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.RoleUtil;
import cn.teltaren.xxt.util.EventBusUtil.RefreshEvent;
import cn.teltaren.xxt.utils.MessageTimeComparator;
import cn.teltaren.xxt.utils.ToolsManager;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.NoScrollListView;
import cn.teltaren.xxt.view.PageControlView;
import cn.teltaren.xxt.view.XxtScrollLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.chinaMobile.MobileAgent;
import com.gc.flashview.FlashView;
import com.gc.flashview.listener.FlashViewListener;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback types so that JSON replies land in onGetResult and zipped byte replies
 * land in onGetResultZip, with this activity passed as the listener.
 */
public class GuangdongHuDongMsgActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback, ResultZipCallback {
    /**
     * Chunk size for the gzip read loop in onGetResultZip; for example, a 3000-byte inflated
     * payload is copied in three reads of at most 1024 bytes.
     */
    private static final int BUFFER_SIZE = 1024;

    private final static byte MODE_FLAG = 1;
    XxtScrollLayout scrollLayout;
    PageControlView pageControl;
    ScrollLayoutHelper screenHelper;

    private static final float DEFAULT_SPACING_DP = 4.0f;

    private int userType;
    private SwipeMenuCreator menuCreator;
    private FlashView flashView;
    private RelativeLayout titleLayout;
    private CircleImageView avatarView;
    private TextView classNameView;
    private TextView teacherView;
    private LinearLayout scanLayout;
    /**
     * Per-user tools preference file, named from user id and user type; user 5 of type 2 gets
     * "5_2_toolsitem.xml".
     */
    private SharedPreferences toolsPrefs;
    SharedPreferences loginPrefs;
    private SharedPreferences.Editor toolsEditor;
    String chatGroupName;
    /**
     * Set by loadContacts and consumed once by onGetResultZip, which clears it before deciding
     * whether to open the group chat.
     */
    private boolean pendingGroupChat;
    /**
     * Registered in onCreate for three broadcast actions and unregistered in onDestroy.
     */
    private MyCenterReceiver centerReceiver;
    private CommitteeGroupUserList committeeGroups;
    private TextView dividerView;
    /**
     * The notice fields hold a token-style notice between the click that requests an app login and
     * the cmd 10084 reply that builds and opens its URL.
     */
    String noticeUrl;
    String noticeImage;
    String noticeTitle;
    String noticeId;
    int noticeNeedLogin;

    @Override
    protected void onPause() {
        // Cancelling stops further runs of the periodic contacts request while the screen is not
        // in front; nulling the field lets startRefreshTimer build a new Timer.
        super.onPause();
        GlobalState.sessionState = 0;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private Intent pendingIntent;
    Context activityContext;
    ArrayList<ToolsBean> toolsList;
    MessageAdapter msgAdapter;
    MessageAdapter groupAdapter;
    NoScrollListView groupListView;
    SwipeMenuListView msgListView;
    private TextView moreToolsView;
    LinearLayout noticeLayout;
    private TextView noticeContent;
    private ImageView noticeCloseView;
    PullToRefreshSwipeScrollView refreshLayout;
    private LinearLayout headerLayout;
    private ExtendHuoDongBean currentNotice;

    /**
     * Rebuilt from bannerList on every cmd 10075 reply and handed to the FlashView.
     */
    private List<String> imageUris = new ArrayList<String>();

    /**
     * The DAO loaders replace these lists instead of filling them, so the adapters must be given
     * the new objects through setData before a redraw shows the change.
     */
    ArrayList<SendGroupsMsgBean> messageList = new ArrayList<SendGroupsMsgBean>();
    ArrayList<SendGroupsMsgBean> groupMessageList = new ArrayList<SendGroupsMsgBean>();
    private ArrayList<SendGroupsMsgBean> extraMessageList = new ArrayList<SendGroupsMsgBean>();
    private ArrayList<PublicCountDetailsList> publicCountList = new ArrayList<PublicCountDetailsList>();
    /**
     * Stays null if getInstance throws; refreshViews tries to open it again.
     */
    ChatMessageDao database = null;
    private List<GuangGaoBean> adList = new ArrayList<GuangGaoBean>();
    SwipeScrollView swipeScrollView = null;
    /**
     * Notices have type 1 and only the first one is shown in the strip; every other type goes to
     * bannerList.
     */
    private List<ExtendHuoDongBean> noticeList = new ArrayList<ExtendHuoDongBean>();
    List<ExtendHuoDongBean> bannerList = new ArrayList<ExtendHuoDongBean>();
    public int unreadCount = 0;
    private Timer refreshTimer = null;
    ContactsInformation contactsInfo = null;
    ContactsGroups currentGroup = null;
    private List<ActivityBean> activityList = new ArrayList<ActivityBean>();
    /**
     * Reloaded from ContactsDao in onResume, openGroupChat and the broadcast receiver; a non-empty
     * result updates BaseApplication's class count.
     */
    List<ContactsGroups> classGroups = null;

    /**
     * Each adapter in this list is notified in refreshViews and onEventMainThread, after the tools
     * list has been re-sorted.
     */
    List<BaseListAdapter> adapterList = new ArrayList<BaseListAdapter>();
    /**
     * Built during construction on the main thread, so it runs on the main looper and other
     * threads can post to it. Message 1 rebinds both message lists to their adapters, and message
     * 2 re-sorts tools and redraws through refreshViews.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // message lists changed
                    msgAdapter.setData(messageList);
                    msgAdapter.notifyDataSetChanged();
                    groupAdapter.setData(groupMessageList);
                    groupAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // tools changed
                    refreshViews();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.guangdong_hudong_msg_layout);
        this.activityContext = this;
        // The loading dialog is skipped for user id 112 and for level-1 roles in the
        // cn.teltaren.xxt.guangdong package; onEventMainThread and onGetResult close it later.
        if (role != null && role.getUserId() != 112) {
            if (!("cn.teltaren.xxt.guangdong").equals(pkName) || role.getLevel() != 1) {
                DialogUtil.showProgressDialog(this, "\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019...");
            }
        }
        // From here on role is read from BaseApplication and used without null checks, so a
        // missing role would fail at the next line.
        role = BaseApplication.getRole();
        userType = BaseApplication.getRole().getUserType();
        try {
            database = ChatMessageDao.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginPrefs = getSharedPreferences("login.xml", Context.MODE_PRIVATE);
        messageList.clear();
        // The preference file name depends on role, so role must be loaded first.
        toolsPrefs = getSharedPreferences(role.getUserId() + "_" + role.getUserType() + "_" + "toolsitem.xml", Context.MODE_PRIVATE);
        toolsEditor = toolsPrefs.edit();
        // Subscribes to RefreshEvent, which onEventMainThread handles on the main thread;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // setupViews must run before setupAdapters, because the adapters are attached to list
        // views found in setupViews.
        setupViews();
        setupAdapters();
        centerReceiver = new MyCenterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.teltaren.xxt.guangdong.updatemembercount");
        intentFilter.addAction("cn.teltaren.xxt.guangdong.loadcontacts.error");
        intentFilter.addAction("com.gd.msg.tools.update");
        // Broadcasts for member-count updates, contacts load errors and tool updates all go to
        // MyCenterReceiver, which forwards them to the handler.
        registerReceiver(centerReceiver, intentFilter);

        screenHelper = new ScrollLayoutHelper();
        startRefreshTimer();
        if (role != null && role.getUserId()!= 112) {
            // Ten seconds after creation the class list is fetched and the role rebuilt from it;
            // user id 112 skips this.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchClassList();
                }
            },1000*10);
        }

        ToolsManager.getInstance().init(activityContext, role, 300);
        toolsList = ToolsManager.getInstance().getTools(role);
        // Posted rather than called directly, so the first tools sort and redraw happen after
        // onCreate returns and the views are in place.
        handler.sendEmptyMessage(2);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Class groups and the avatar are reloaded on every resume, because other screens or
        // earlier responses may have changed them.
        loadClassGroups();
        refreshViews();
        if (avatarView !=null && role !=null) {
            avatarView.setImageUrl(role.getAvatarThumb(), RequestManager.getImageLoader());
        }
    }

    private void loadClassGroups() {
        // 加载本地数据
        try {
            classGroups = ContactsDao.getInstance(activityContext).getContactsGroups();
        } catch (SQLException e) {
            e.printStackTrace();
        }
		/*加载班级群数量*/
        if (classGroups != null && classGroups.size()>0) {
            // Only a non-empty group list updates the count; an empty or failed load leaves the
            // previous count in place.
            BaseApplication.setClassCount(classGroups.size());
        }
    }

    private void refreshViews() {
        // The DAO may have failed to open in onCreate, so it is retried here before it is used for
        // the tools sort.
        if (database == null) {
            try {
                database = ChatMessageDao.getInstance(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MessageTimeComparator.sortByTime(toolsList, database);
        for (BaseListAdapter adapter : adapterList) {
            adapter.notifyDataSetChanged();
        }
        // Called from both the handler and onGetResult; runOnUiThread runs at once on the main
        // thread and posts the work from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msgAdapter.setData(messageList);
                msgAdapter.notifyDataSetChanged();
                groupAdapter.notifyDataSetChanged();
            }
        });
    }

    private void startRefreshTimer() {
        // A Timer is created only once; the task is scheduled only for non-112 users in the
        // cn.teltaren.xxt.guangdong package, otherwise the timer holds no task.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            if (role != null && role.getUserId() != 112 && pkName.equals("cn.teltaren.xxt.guangdong")) {
                // First run is immediate (delay 0), then every 60000 ms; requestMessageList
                // therefore runs on the timer's own thread.
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        requestMessageList();
                    }
                }, 0, 60000L);
            }
        }
    }

    private void setupAdapters() {
        groupAdapter = new MessageAdapter(this, groupMessageList, handler, role);
        groupListView.setAdapter(groupAdapter);
        msgAdapter = new MessageAdapter(this, messageList, handler, role);
        msgListView.setAdapter(msgAdapter);

    }

    private void setupViews() {

        refreshLayout = (PullToRefreshSwipeScrollView) this.findViewById(R.id.guangdong_msg_refreshlistview_id);
        // Only pulling down from the top triggers a refresh.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<SwipeScrollView> refreshView) {
                // A pull starts the same zipped contacts request that the timer uses.
                requestMessageList();
            }
        });
        // The header is inflated without a parent; all header views are looked up in it, and it is
        // added to the scroll view at the end of this method.
        headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.guangdong_hudong_msg_content_layout, null);

        titleLayout = (RelativeLayout) headerLayout.findViewById(R.id.guangdong_parent_titlelayout);
        // User type 1 hides the class title block; all other types show it.
        if (role.getUserType() == 1) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
        avatarView = (CircleImageView) headerLayout.findViewById(R.id.guangdong_hudong_image_icon1);
        avatarView.setImageUrl(role.getAvatarThumb(), RequestManager.getImageLoader());
        teacherView = (TextView) headerLayout.findViewById(R.id.guangdong_hudong_banzhuren_id);
        classNameView = (TextView) headerLayout.findViewById(R.id.guangdong_parent_classview_id);
        if (role.getClassName() != null) {
            // A class named "Class 3" with 40 students is shown as "Class 3(40)人".
            classNameView.setText(role.getClassName() + "(" + String.valueOf(role.getClassStudents()) + ")" + "人");
        }
        if (role.getClassTeacher() == null) {
            teacherView.setVisibility(View.GONE);
        } else {
            teacherView.setText("班主任：" + role.getClassTeacher());
        }

        scanLayout = (LinearLayout) headerLayout.findViewById(R.id.guangdong_hudong_scan_id);
        scanLayout.setOnClickListener(this);

        scrollLayout = (XxtScrollLayout) headerLayout
                .findViewById(R.id.guangdong_ScrollLayoutTest);
        // Looked up in the activity layout, not in the header.
        moreToolsView = (TextView) findViewById(R.id.guangdong_more_tools_id);
        noticeLayout = (LinearLayout) headerLayout.findViewById(R.id.guangdong_txt_notice_linear);
        noticeCloseView = (ImageView) headerLayout.findViewById(R.id.guangdong_txt_notice_close_img);
        noticeContent = (TextView) headerLayout.findViewById(R.id.guangdong_txt_notice_content);
        dividerView = (TextView) headerLayout.findViewById(R.id.txt_line);
        noticeLayout.setOnClickListener(this);
        noticeCloseView.setOnClickListener(this);
        moreToolsView.setOnClickListener(this);
        flashView = (FlashView) headerLayout.findViewById(R.id.guangdong_hudong_image_id);
        groupListView = (NoScrollListView) headerLayout.findViewById(R.id.guangdong_hudong_qunliao_listview);
        groupListView.setOnItemClickListener(groupItemClickListener);
        msgListView = (SwipeMenuListView) headerLayout.findViewById(R.id.guangdong_hudong_msg_listView);
        msgListView.setOnItemClickListener(msgItemClickListener);
        // Each row gets a single red delete item 90 dp wide, so the click listener can ignore the
        // item index.
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(230, 50, 36)));
                deleteItem.setWidth(dpToPx(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        msgListView.setMenuCreator(menuCreator);
        msgListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row position is used directly as an index into messageList, so the adapter's
                // rows must match that list.
                deleteMessage(position);
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // The header lives inside the pull-to-refresh view's scroll view, which is also handed the
        // swipe list.
        swipeScrollView = refreshLayout.getRefreshableView();
        swipeScrollView.addView(headerLayout);
        swipeScrollView.setSwipeMenuListView(msgListView);

    }

    /**
     * Converts using the screen density; 90 dp at density 2.0 gives 180 px, and the cast drops any
     * fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Replaces both list objects under the activity lock; the adapters keep their old lists until
     * setData is called.
     */
    final synchronized void loadLocalMessages() {
        messageList = MessageTimeComparator.loadMessages(role);
        groupMessageList = MessageTimeComparator.loadGroupMessages(role);
    }

    /**
     * The clear empties the list objects the adapters currently hold before new lists from the DAO
     * replace the fields; user type 1 reads teacher messages, all others parent messages.
     */
    final synchronized void loadMessagesFromDb() {
        messageList.clear();
        groupMessageList.clear();
        if (role.getUserType() == 1) {
            messageList = database.queryTeacherMessages();
        } else {
            messageList = database.queryParentMessages();
        }
        groupMessageList = database.queryGroupMessages();

    }

    /**
     * Only messages of send type 1, 3, 4, 5, 14, 16 or 40 can be deleted; any other type just
     * shows a toast.
     */
    private void deleteMessage(int position) {
        SendGroupsMsgBean msg = messageList.get(position);
        if (msg.getSendType() == 1 || msg.getSendType() == 3 || msg.getSendType() == 40 || msg.getSendType() == 4 || msg.getSendType() == 16 || msg.getSendType() == 5 || msg.getSendType() == 14) {
            // Removes the entry at position, then rebinds the adapter and deletes the same message
            // from the DAO.
            for (int i = messageList.size() - 1; i >= 0; i--) {
                if (i == position) {
                    messageList.remove(i);
                    break;
                }
            }
            msgAdapter.setData(messageList);
            msgAdapter.notifyDataSetChanged();
            database.deleteMessage(msg);
        } else {
            Toast.makeText(activityContext, "只能删除聊天记录！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs requestMessageList on the main thread after a 10 ms delay.
     */
    final void scheduleRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                requestMessageList();
            }
        }, 10);
    }

    public void onEvent(RefreshEvent event) {

    }

    /**
     * EventBus calls this on the main thread. User type 1 reloads teacher messages, types 2 and 3
     * reload parent messages, and any other type keeps the current list.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (role.getUserType() == 1) {
            messageList = database.queryTeacherMessages();
        } else if (role.getUserType() == 2 || role.getUserType() == 3) {
            messageList = database.queryParentMessages();
        }

        groupMessageList = database.queryGroupMessages();
        extraMessageList = database.queryExtraMessages();

        // Message 1 hands the fresh lists to both adapters; the progress dialog from onCreate is
        // closed once the data is shown.
        handler.sendEmptyMessage(1);
        MessageTimeComparator.sortByTime(toolsList, database);
        for (BaseListAdapter adapter : adapterList) {
            adapter.notifyDataSetChanged();
        }
        DialogUtil.closeProgressDialog();
    }

    /**
     * Sorts messageList by creation time, oldest first; every message must have a non-null
     * createTime for compareTo.
     */
    final void sortMessages() {
        Collections.sort(messageList, new Comparator<SendGroupsMsgBean>() {
            @Override
            public int compare(SendGroupsMsgBean arg0, SendGroupsMsgBean arg1) {
                return arg0.getCreateTime().compareTo(arg1.getCreateTime());
            }
        });
    }


    /**
     * Sends a statistics request carrying the given content; the leading flag is true only when
     * there is no role, and the reply arrives in onGetResult.
     */
    protected void sendStatEvent(String content) {
        if (role == null) {
            MessageApi.getInstance().sendRequest(activityContext, true, 103, 0, 2, content, 1, "2", "1",
                    networkType, this);
        } else {
            MessageApi.getInstance().sendRequest(activityContext, false, 103, 0, 2, content, 1, "2", "1", networkType,
                    this);
        }
    }

    /**
     * Opens ChatActivity for the tapped message, passing contact id, name, avatar, the serialized
     * message and its send type; a null row only shows a toast.
     */
    public AdapterView.OnItemClickListener msgItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

            SendGroupsMsgBean msg = (SendGroupsMsgBean) arg0.getItemAtPosition(arg2);
            if (msg == null) {
                Toast.makeText(activityContext, "读取聊天数据失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activityContext, ChatActivity.class);
            intent.putExtra("contactId", msg.getContactId());
            intent.putExtra("contactName", msg.getContactName());
            intent.putExtra("contactHead", msg.getContactHeadPic());
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", msg);
            bundle.putInt("sendType", msg.getSendType());
            intent.putExtras(bundle);
            intent.putExtra("isself", false);
            startActivity(intent);
        }
    };

    /**
     * A row with no message starts loadContacts(0), which fetches data and then opens the first
     * group; otherwise the group name is saved for later lookup and the chat is opened.
     */
    public AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            SendGroupsMsgBean groupMsg = (SendGroupsMsgBean) arg0.getItemAtPosition(arg2);
            if (groupMsg == null) {
                loadContacts(0);
            } else {
                chatGroupName = groupMsg.getContactName();
                openGroupChat(groupMsg);
            }

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guangdong_more_tools_id) {
            // The more-tools page opens only if RoleUtil.checkClassAccess allows the role's level;
            // the statistics event is sent only in the cn.teltaren.xxt.guangdong package.
            if (RoleUtil.checkClassAccess(activityContext, role.getLevel())) {
                if (pkName.equals("cn.teltaren.xxt.guangdong")) {
                    sendStatEvent("user_more_functions");
                    MobileAgent.onEvent(this, "user_more_functions");
                }
                Navigator.open(context, PrefKeys.MORE_TOOLS_KEY, 1);
            }
        } else if (id == R.id.guangdong_txt_notice_linear) {
            // The strip is visible only when noticeList has items, so the first notice is used. A
            // URL without "token" opens directly, with city, user, role, session, class, school
            // and phone parameters appended when needLogin is 1.
            if (!noticeList.get(0).getUrl().contains("token")) {
                noticeUrl = noticeList.get(0).getUrl();
                if (noticeList.get(0).getNeedLogin() == 1) {
                    noticeUrl = noticeList.get(0).getUrl()+"&CityId="+role.getAreaAbb() + "&UserId=" + role.getUserId() + "&RoleType=" + role.getUserType() + "&Session=" + BaseApplication.getSession()
                            + "&classId=" + role.getClassId() + "&schoolId=" + role.getSchoolId() + "&phone="+role.getPhone();
                }
                openBrowser(noticeUrl, noticeList.get(0).getId(), noticeList.get(0).getTitle());
            } else {
                // For a token URL the notice is stored in fields and an app login is requested;
                // the cmd 10084 reply in onGetResult finishes the URL and opens it.
                noticeImage = noticeList.get(0).getImage();
                noticeId = noticeList.get(0).getId()+"";
                noticeTitle = noticeList.get(0).getTitle();
                noticeUrl = noticeList.get(0).getUrl();
                noticeNeedLogin = noticeList.get(0).getNeedLogin();
                FoundCpApi.getInstance(activityContext).requestAppLogin("", this);
            }
        } else if (id == R.id.guangdong_txt_notice_close_img) {
            // Closing saves the notice as checked, so the cmd 10075 handler hides it again on
            // later loads.
            noticeLayout.setVisibility(View.GONE);
            hideNotice();
        } else if (id == R.id.guangdong_hudong_scan_id) {
            // Opens the scan screen through an implicit action built from "gd" and
            // PrefKeys.SCAN_KEY, passing the class id as a long.
            Intent intent = new Intent();
            intent.setAction("gd" + PrefKeys.SCAN_KEY);
            intent.putExtra("type", 1);
            intent.putExtra("classId", Long.parseLong(String.valueOf(role.getClassId())));
            intent.putExtra("className", role.getClassName());
            intent.putExtra("classThumb", "");
            startActivity(intent);
        }

    }

    /**
     * currentNotice is set by the cmd 10075 reply; it is marked checked and saved, and a save
     * failure is only printed.
     */
    private void hideNotice() {
        currentNotice.setIsChecked(1);
        try {
            database.saveExtendHuoDong(currentNotice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onGetResult(String url, String requestUrl, JSONObject jsonObject, int status) {
        // The pull indicator is stopped for every JSON reply before any checks.
        refreshLayout.onRefreshComplete();
        try {
            // Status 1 returns at once, leaving any progress dialog open; replies with cmd -1 fall
            // through to the dialog close with no other effect.
            if (status == 1) {
                return;
            }
            if (jsonObject != null && jsonObject.getInt("cmd") != -1) {
                if (status == 0) {
                    int cmd = jsonObject.getInt("cmd");
                    // Ad replies replace adList with the returned items; a missing object or item
                    // list leaves adList unchanged.
                    if (cmd == 10071) {
                        HomeGuangGaoItem guangGaoItem = FastJsonUtil.parseObject(jsonObject.toString(),
                                HomeGuangGaoItem.class);
                        if (guangGaoItem == null) {
                            return;
                        }
                        if (guangGaoItem.getItems() == null) {
                            return;
                        }
                        adList.clear();
                        ArrayList<GuangGaoBean> items = guangGaoItem.getItems();
                        List<GuangGaoBean> beans = new ArrayList<GuangGaoBean>();
                        for (GuangGaoBean item : items) {
                            adList.add(item);
                            beans.add(item);
                        }
                    } else if (cmd==10075){
                        // Each notice reply also starts a getActivityItems request, whose reply
                        // comes back to this method. An empty or missing item list hides the
                        // banner and its divider.
                        HomeRequestApi.getInstance().getActivityItems(activityContext, (ResultCallback) this);
                      ExtendHuoDongItem response=FastJsonUtil.parseObject(jsonObject.toString(), ExtendHuoDongItem.class);
                        if(response==null || response.getItems()==null||response.getItems().size()==0){
                            dividerView.setVisibility(View.GONE);
                            flashView.setVisibility(View.GONE);
                            return;
                        }
                        imageUris.clear();
                        noticeList.clear();
                        bannerList.clear();
                        for(ExtendHuoDongBean bean:response.getItems()){
                            // The item type must be a numeric string; 1 means notice, anything
                            // else means banner.
                            if (Integer.parseInt(bean.getType())==1){
                                noticeList.add(bean);
                            }else{
                                bannerList.add(bean);
                            }
                        }
                        if (noticeList !=null && noticeList.size()>0){
                            noticeLayout.setVisibility(View.VISIBLE);
                            noticeContent.setText(Html.fromHtml(noticeList.get(0).getTitle()));
                            currentNotice = noticeList.get(0);
                            currentNotice.setUserId(role.getUserId());
                            currentNotice.setIsChecked(0);
                            // A non-zero autoHide is in seconds; 5 hides and saves the notice
                            // after 5000 ms.
                            if (currentNotice.getAutoHide() != 0) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideNotice();
                                        noticeLayout.setVisibility(View.GONE);
                                    }
                                }, currentNotice.getAutoHide() * 1000);
                            }
                            try {
                                // Looks up this notice for this user: a saved copy marked checked
                                // keeps the strip hidden, and an unknown notice is saved unchecked
                                // so a later close can update it.
                                ExtendHuoDongBean item = database.getExtendHuoDong(role.getUserId(), Integer.parseInt(currentNotice.getId()));
                                if(item!=null){
                                    if (item.getIsChecked()==1){
                                        noticeLayout.setVisibility(View.GONE);
                                    }
                                }else{
                                    database.saveExtendHuoDong(currentNotice);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            noticeLayout.setVisibility(View.GONE);
                        }
                            if(bannerList !=null && bannerList.size()>0){
                                dividerView.setVisibility(View.VISIBLE);
                                flashView.setVisibility(View.VISIBLE);
                            }else{
                                dividerView.setVisibility(View.GONE);
                                flashView.setVisibility(View.GONE);
                            }

                        for(int i=0;i<bannerList.size();i++){
                            imageUris.add(bannerList.get(i).getImage());
                        }
                            flashView.setImageUris(imageUris);
                            // The clicked page index points into bannerList, and the banner's id
                            // is passed as the browser "type".
                            flashView.setOnPageClickListener(new FlashViewListener() {
                                @Override
                                public void onClick(int position) {
                                    openBrowser(bannerList.get(position).getUrl(), bannerList.get(position).getId(), bannerList.get(position).getTitle());
                                }
                            });
                    }else if (cmd == 10084) {
                        // When the token is non-empty and the notice needs login, the last 8
                        // characters of the stored URL are dropped before the token and user
                        // parameters are appended; a 50-character URL keeps its first 42.
                        // Otherwise the stored URL opens unchanged.
                        StudyCpAppLoginResponse response = FastJsonUtil.parseObject(jsonObject.toString(), StudyCpAppLoginResponse.class);
                        String token=response.getToken();
                        if(!TextUtils.isEmpty(token)&&noticeNeedLogin==1){
                            noticeUrl=noticeUrl.substring(0,noticeUrl.length()-8)+token+"&CityId="+role.getAreaAbb()+"&UserId=" + role.getUserId() + "&RoleType=" + role.getUserType() + "&Session=" + BaseApplication.getSession()
                                    + "&classId=" + role.getClassId() + "&schoolId=" + role.getSchoolId() + "&phone="+role.getPhone();
                        }
                        openBrowserWithImage(noticeUrl, noticeImage, Integer.parseInt(noticeId)+"", noticeTitle);
                    } else if (cmd == 100023) {
                        // Committee fields are copied into the shared role, the local reference is
                        // refreshed, and the committee group users are requested; their reply is
                        // cmd 100151.
                        BaseApplication.getRole().setIsCommittee(jsonObject.getInt("isCommittee"));
                        BaseApplication.getRole().setCommitteeJid(jsonObject.getString("committeeJid"));
                        BaseApplication.getRole().setCommitteeId(jsonObject.getInt("committeeId"));
                        BaseApplication.getRole().setLevel(jsonObject.getInt("level"));
                        role = BaseApplication.getRole();
                        RequestManager2.getInstance(activityContext).getCommitteeGroupUsers(role.getClassId(), this);
                    } else if (cmd == 100151) {
                        // A non-empty committee list updates BaseApplication's committee count and
                        // redraws; an empty or missing list changes nothing.
                        committeeGroups = FastJsonUtil.parseObject(jsonObject.toString(), CommitteeGroupUserList.class);
                        if (committeeGroups != null && committeeGroups.getItems() != null && committeeGroups.getItems().size() > 0) {
                            BaseApplication.setCommitteeCount(committeeGroups.getItems().size());
                            refreshViews();
                        }
                    }
                } else {
                    ToastUtil.showToast(activityContext, "\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
            // Reached by every reply except status 1 and the early returns above; JSON read errors
            // are only printed.
            DialogUtil.closeProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens BrowserActivity with the url, image and title, plus type 1 and isOnly true.
     */
    protected void openBrowserWithImage(String url, String imgUrl, String id, String titleName) {
        Intent intent = new Intent(this,
                BrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("imageUrl", imgUrl);
        bundle.putString("title", titleName);
        bundle.putInt("type",1);
        bundle.putBoolean("isOnly",true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The "type" extra carries whatever id the caller passes; NEW_TASK is added to the launch
     * flags.
     */
    private void openBrowser(String url, String type, String titleName) {
        Intent intent = new Intent(this,
                BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("title", titleName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openGroupChat(SendGroupsMsgBean msg) {
        /*
         * groups  GlobalState.loadState
         * 1、加载中、失败、加载完成
         * 2、一个班、多个班
         */
        try {
            // Groups are always re-read from the database so the choice below uses current data.
            classGroups = null;
            classGroups = ContactsDao.getInstance(activityContext).getContactsGroups();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (classGroups != null) {
            // One group opens CommunicationActivity directly; several open the class group list
            // with fromtype 1; none shows a toast.
            if (classGroups.size() == 1) {
                currentGroup = classGroups.get(0);
                if (role.getUserType() != 1) {
                    // For non-teachers the group takes the role's class name when one is set,
                    // otherwise it keeps its own name.
                    currentGroup.setName(role.getClassName() == null ? currentGroup.getName() : role.getClassName());
                }
                Intent intent = new Intent(getApplicationContext(), CommunicationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("groups", currentGroup);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (classGroups.size() > 1) {
                Intent intent = new Intent();
                intent.putExtra("fromtype", 1);
                intent.setClass(getApplicationContext(), GuangdongClassGroupListActivity.class);
                startActivity(intent);
            } else {
                // A load state of 3 gives the fetch-failed toast; any other value gives the
                // still-loading toast.
                if (GlobalState.loadState == 3) {
                    Toast.makeText(activityContext, "班群信息获取失败，请手动刷新通讯录！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activityContext, "加载班级数据，等等哦！", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (GlobalState.loadState == 3) {
                Toast.makeText(activityContext, "班群信息获取失败，请手动刷新通讯录！", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activityContext, "加载班级数据，等等哦！", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus and receiver registrations made in onCreate.
        EventBus.getDefault().unregister(this);
        if (centerReceiver != null) {
            unregisterReceiver(centerReceiver);
        }
    }

    /**
     * On status 0 with code 10000 the role is rebuilt from the class list and stored in
     * BaseApplication and this activity; every other outcome only closes the dialog. Status 0
     * requires a non-null jsonObject.
     */
    private void fetchClassList() {
        DialogUtil.showProgressDialog(activityContext, "获取班级列表中,请稍候...");
        BusinessListApi.getInstance(activityContext).requestClassList(new ResultCallback() {
            @Override
            public void onGetResult(String requestUrl, String url, JSONObject jsonObject, int status) {
                if(status==0){
                    int code = jsonObject.optInt("code");
                    if (code != 10000) {
                        DialogUtil.closeProgressDialog();
                    } else {
                        BaseApplication.setRole(RoleUtil.parseRole(jsonObject.toString(), role, 0));
                        GuangdongHuDongMsgActivity.this.role = BaseApplication.getRole();
                        DialogUtil.closeProgressDialog();
                    }
                } else {
                    DialogUtil.closeProgressDialog();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK re-sorts and redraws the tools.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this.handler.sendEmptyMessage(2);
        }
    }

    /**
     * Same class-list fetch as fetchClassList; on success it takes the group name at index in
     * groupMessageList, marks a group chat as pending and fetches contacts, after which
     * onGetResultZip opens the chat. The index must exist in that list.
     */
    final void loadContacts(final int index) {
        DialogUtil.showProgressDialog(activityContext, "加载中,请稍候...");
        BusinessListApi.getInstance(activityContext).requestClassList(new ResultCallback() {
            @Override
            public void onGetResult(String requestUrl, String url, JSONObject jsonObject, int status) {
                if(status==0){
                    int code = jsonObject.optInt("code");
                    if (code != 10000) {
                        DialogUtil.closeProgressDialog();
                    } else {
                        BaseApplication.setRole(RoleUtil.parseRole(jsonObject.toString(), role, 0));
                        GuangdongHuDongMsgActivity.this.role = BaseApplication.getRole();
                        DialogUtil.closeProgressDialog();
                        chatGroupName = groupMessageList.get(index).getContactName();
                        pendingGroupChat = true;
                        requestMessageList();
                    }
                } else {
                    DialogUtil.closeProgressDialog();
                }
            }
        });
    }

    final void requestMessageList() {
        // State 2 marks a contacts fetch in flight and onGetResultZip sets it to 1. The zipped
        // reply goes to onGetResultZip, and this may run on the timer thread.
        GlobalState.loadState = 2;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", "10021");
        map.put("type", "1");
        ApiRequestManager.getInstance((Context) this).fetchContactsZip(map, role.getUserId(), activityContext, this);
    }

    public class MyCenterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A member-count update reloads groups, updates the class count and rebinds the
            // message lists; tool updates redraw tools, and a contacts load error only redraws the
            // group list.
            if ("cn.teltaren.xxt.guangdong.updatemembercount".equals(action)) {
				/*刷新群管理成员数量*/
                try {
                    classGroups = ContactsDao.getInstance(GuangdongHuDongMsgActivity.this.activityContext).getContactsGroups();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
				/*加载班级群数量*/
                if (classGroups != null && classGroups.size()>0) {
                    BaseApplication.setClassCount(classGroups.size());
                }
                handler.sendEmptyMessage(1);
            } else if ("com.gd.msg.tools.update".equals(action)) {
                handler.sendEmptyMessage(2);
            } else if ("cn.teltaren.xxt.guangdong.loadcontacts.error".equals(action)) {
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * bindLayout records the page count and redraws tools when the last page is reached; with 3
     * children, index 2 gives 3 == 3 and sends message 2.
     */
    class ScrollLayoutHelper {


        public ScrollLayoutHelper() {

        }

        public void bindLayout(final XxtScrollLayout scrollLayout) {

            this.childCount = scrollLayout.getChildCount();
            scrollLayout.setOnScreenChangeListenerDataLoad(new XxtScrollLayout.OnScreenChangeListenerDataLoad() {
                @Override
                public void onScreenChange(int currentIndex) {
                    onPageChanged(currentIndex);
                }
            });
        }

        private int childCount;

        private void onPageChanged(int currentIndex) {
            if (childCount == currentIndex+1) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onGetResultZip(String requestUrl, String url, byte[] content, int status) {
        // Set before decoding, so the state becomes 1 even when the payload cannot be inflated or
        // parsed.
        GlobalState.loadState = 1;
        try {
            GZIPInputStream zipIn = new GZIPInputStream(new ByteArrayInputStream(content));
            int count;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte data[] = new byte[BUFFER_SIZE];
            //读取内容
            while ((count = zipIn.read(data, 0, BUFFER_SIZE)) != -1) {
                out.write(data, 0, count);
            }
            byte[] datas = out.toByteArray();
            out.close();
            zipIn.close();
            ContactsBean contacts = parseContactsBean(new String(datas));
            // A payload that does not parse is replaced by an empty bean and is neither saved nor
            // used to open a chat.
            if (contacts == null) {
                contacts = new ContactsBean();
            } else {
                try {
                    contacts.setUserId(role.getUserId());
                    ContactsDao.getInstance(activityContext).saveContacts(contacts);
                    DialogUtil.closeProgressDialog();
                    try {
                        // The group is found by chatGroupName, set by a group click or
                        // loadContacts.
                        currentGroup = ContactsDao.getInstance(activityContext).queryGroupByName(chatGroupName);
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    // The pending flag is read and cleared together, so a group chat opens at most
                    // once per request; the cn.teltaren.xxt.guangdong package opens
                    // CommunicationActivity, any other opens ChatActivity.
                    boolean openChat = pendingGroupChat;
                    pendingGroupChat = false;
                    if (currentGroup != null && openChat) {
                        if (pkName.equals("cn.teltaren.xxt.guangdong")) {
                            Intent intent = new Intent(getApplicationContext(), CommunicationActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("groups",currentGroup);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("groups", currentGroup);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when parsing throws; the raw JSON is logged only after a parse that did not
     * throw.
     */
    private static ContactsBean parseContactsBean(final String json) {
        ContactsBean contacts = null;
        try {
            contacts = FastJsonUtil.parseObject(json, ContactsBean.class);
            LogUtil.showLog("GroupAndOneListActivity", "通讯录数据=="+json);
        } catch (Exception e) {
            contacts = null;
        }
        return contacts;
    }

}
