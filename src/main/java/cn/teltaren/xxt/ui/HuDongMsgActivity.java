/*
 * Builds a home screen of message rows and tool shortcuts whose contents depend on the running
 * package name (pkName) and on whether the user type is 1. Each row is a map of strings (name,
 * type, image, context, time, unRead) filled mostly from ChatMessageDao's latest stored records
 * and added to messageItems, which posting what 1 to uiHandler redraws. Tools go into toolItems,
 * which either a single grid redraws on what 2 or ToolPageHandler splits into pages of four.
 * Refreshes come from lifecycle callbacks, a one-minute Timer, pull to refresh, broadcasts and
 * network replies, and each rebuild clears messageItems before loadMessageList adds rows again.
 * onGetResult handles server replies by cmd code: public account details, slideshow ads, a text or
 * image notice, and a token for the notice link.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.lib.common.account.AccountUtil;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.RequestManager;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.adapter.MessageListAdapter;
import cn.teltaren.xxt.adapter.ToolGridAdapter;
import cn.teltaren.xxt.adapter.ToolPageAdapter;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.home.HomeAdApi;
import cn.teltaren.xxt.api.notice.ApiClient;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ExtendHuoDongBean;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.HomeGuangGaoItem;
import cn.teltaren.xxt.bean.IStudyMessBean;
import cn.teltaren.xxt.bean.PublicCountDetailBean;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.bean.StudyCpAppLoginResponse;
import cn.teltaren.xxt.bean.huodong.ExtendHuoDongItem;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.ssp.util.encryption.CustomDES3Util;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.util.EventBusUtil.RefreshEvent;
import cn.teltaren.xxt.utils.MessageTimeComparator;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.NoScrollListView;
import cn.teltaren.xxt.view.PageControlView;
import cn.teltaren.xxt.view.XxtScrollLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.gc.flashview.FlashView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the activity's own click handling (onClick, by view id) and network replies (onGetResult,
 * by cmd code) arrive through the interfaces implemented here.
 */
public class HuDongMsgActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {

	private LinearLayout toolsLayout;  // 引导页布局
	private GridView toolGridView;  //工具引导页
	private LinearLayout contentView;
	XxtScrollLayout toolScrollLayout;  //引导页ScrollView
	private TextView toolsNameText;  // “引导页”字样的TextView
	private TextView gotoContactsText;  
	LinearLayout noticeLayout;  //文字通知根布局
	private ImageView noticeCloseImage;  //文字通知关闭按钮
	private TextView noticeContentText; //文字通知文字内容

	FrameLayout imageNoticeFrame;  //图片通知的整个布局
	private ImageView imageNoticeCloseImage; //图片通知关闭按钮
	private NetworkImageView imageNoticeImage; //图片通知内容ImageView

	public ToolPageHandler toolHandler;  //引导页handler
	ToolGridAdapter toolAdapter;  //引导页Adapter
	/**
	 * Shared by toolAdapter and by every ToolPageAdapter that ToolPageHandler creates, so the
	 * build methods clear and refill this same list instead of replacing it.
	 */
	List<Map<String,String>> toolItems;
	/**
	 * Declared here but not filled by any method in this class.
	 */
	List<ChatMessage> chatMessages;
	private int currentPage;
	private ToolPageBinder toolPageBinder;  //绑定引导页的翻页监听

	/**
	 * Copied from the role in onCreate; the rest of the class reads role.getUserType() directly.
	 */
	int userType;

	/**
	 * Taken from the current notice in the cmd 10075 reply; a value of 1 makes the notice link
	 * carry the user's city, id, role, session, class, school and phone as query parameters.
	 */
	private int needLogin = 0;
	/**
	 * Set from the current notice only when its type is 2, then passed to the browser as the image
	 * when the image notice is tapped.
	 */
	private String noticeImage="";
	private String noticeTitle ="";
	/**
	 * The address opened when a notice is tapped; it stays empty until a cmd 10075 reply (or, for
	 * token links, a cmd 10084 reply) sets it.
	 */
	private String noticeLink ="";
	
	private int noticeType; //通知类型，1,文字，2，图片
	private ExtendHuoDongBean currentNotice; // 当前通知

	/**
	 * Raw notice address from the server; kept so the cmd 10084 reply can rebuild noticeLink from
	 * it once a token arrives.
	 */
	private String noticeUrl = "";
	/**
	 * Six placeholders filled by openClassCourse in this order: user id, user type (formatted with
	 * %s), school id, first class id, week day, area abbreviation.
	 */
	public  static final String CLASS_COURSE_URL = "/mobile/pull/webapp/classcourse/list?userId=%d&accountType=%s&schoolId=%d&classId=%d&weekDay=%d&areaAbb=%s";
	/**
	 * Same as CLASS_COURSE_URL without classId; used for non-teacher users, who need no class
	 * list.
	 */
	public  static final String CLASS_COURSE_URL_NO_CLASS = "/mobile/pull/webapp/classcourse/list?userId=%d&accountType=%s&schoolId=%d&weekDay=%d&areaAbb=%s";


	PullToRefreshScrollView refreshView;  //下拉时使用
	/**
	 * The list that messageAdapter displays; it must be changed on the main thread and followed by
	 * uiHandler what 1 so the adapter sees the new rows.
	 */
	List<Map<String,String>> messageItems = new ArrayList<Map<String,String>>();;
	MessageListAdapter messageAdapter;
	NoScrollListView messageListView;  //消息列表
	
	/**
	 * Items from each cmd 10028 reply are appended and no code here removes them, so each save
	 * passes every detail gathered since the activity was created.
	 */
	private ArrayList<PublicCountDetailsList> publicCountDetails = new ArrayList<PublicCountDetailsList>();
	/**
	 * Stays null if ChatMessageDao.getInstance throws in onCreate; onStart and onResume try again
	 * while it is null.
	 */
	private ChatMessageDao dbHelper = null;

	/**
	 * Parsed from the current notice's id; used as the key when looking the notice up in the local
	 * store and passed to the browser for text notices.
	 */
	private int noticeId = 0;   //通知的id
	FlashView adSlideshow;   //广告轮播位
	/**
	 * Cleared and refilled on each cmd 10071 reply; AdPageClickListener looks items up by
	 * slideshow position, so this list and the slideshow's image list must keep the same order.
	 */
	List<GuangGaoBean> adItems = new ArrayList<GuangGaoBean>();;  
	ArrayList<String> imageUris;
	/**
	 * Set to the newest type 22 message only when a type 22 query returns rows; otherwise it keeps
	 * whatever an earlier build stored.
	 */
	private SendGroupsMsgBean latestGroupMessage;  //公众号条目显示的最新消息
	/**
	 * The public account row shows this list's size as its unRead count.
	 */
	private List<SendGroupsMsgBean> groupMessages;
	ScrollView scrollView = null;

	/**
	 * Items from each cmd 10075 reply are appended, and the first element becomes currentNotice,
	 * so a later reply does not replace the notice shown first.
	 */
	private List<ExtendHuoDongBean> extendHuoDongBeans = new ArrayList<ExtendHuoDongBean>();
	public int pageIndex = 0;

	/**
	 * Created in onCreate and again in onResume when null; onPause cancels it and sets it back to
	 * null.
	 */
	private Timer refreshTimer = null;
	/**
	 * A float so the division in ToolPageHandler keeps its fraction: 9 tools / 4f = 2.25, and
	 * Math.ceil makes that 3 pages.
	 */
	private static final float COLUMN_COUNT = 4f;
	
	Intent pendingIntent;
	Context activityContext;

	/**
	 * Bound to the main looper, so anything posted here from a Timer thread or network callback
	 * runs on the UI thread.
	 */
	Handler uiHandler = new UiHandler(this);

	@Override
	protected void onRestart() {
		super.onRestart();
		// On cn.teltaren.xxt.guangdong, setting GlobalState.skipRestartRefresh keeps the current list
		// on restart. Other packages always rebuild it.
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			if (!GlobalState.skipRestartRefresh) {
				// The build methods only append rows, so the list has to be emptied first or every
				// restart would double the rows.
				messageItems.clear();
				loadMessageList();
				// Set to 1 while the list is on screen and back to 0 in onPause.
				GlobalState.messagePageVisible = 1;
				uiHandler.sendEmptyMessage(1);
				uiHandler.sendEmptyMessage(2);
			}
		} else{
			messageItems.clear();
			loadMessageList();
			GlobalState.messagePageVisible = 1;
			uiHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling and clearing the field lets onResume create a fresh Timer, because a
		// cancelled java.util.Timer refuses new schedules.
		GlobalState.messagePageVisible = 0;
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_msg_layout);
		activityContext = this;
		// The dialog is closed by the tool build methods once toolItems is filled.
		if(!isFinishing()) {
			DialogUtil.showProgressDialog(this, "正在加载，请稍候...");
		}
		toolItems = new ArrayList<Map<String, String>>();
		// role must be set before initViews, which reads it for the tools section, and before any
		// build method, all of which dereference it.
		role = BaseApplication.getRole();
		userType = BaseApplication.getRole().getUserType();
		try {
			// A failure here leaves dbHelper null; the lifecycle callbacks below retry.
			dbHelper = ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		messageItems.clear();
		// initViews must run first: initAdapters attaches adapters to the grid and list views that
		// initViews looks up.
		initViews();
		initAdapters();
		// The receiver is kept in a field so onDestroy can unregister the same instance.
		msgChangeReceiver = new MessageChangeReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(ActionNames.MESSAGE_CHANGE_ACTION);
		localIntentFilter.addAction(ActionNames.RECEIVED_ACTION);
		localIntentFilter.addAction(ActionNames.ACTION_HOME_DATA);
		// Not exported: only this app's own services may send these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(msgChangeReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgChangeReceiver, localIntentFilter);
		}
		// Must exist before toolHandler handles a "1" message, since that handler calls
		// toolPageBinder.bindScrollLayout.
		toolPageBinder = new ToolPageBinder();
		// This constructor calls Handler's no-argument constructor, which binds to the calling
		// thread's looper, here the main thread.
		toolHandler = new ToolPageHandler(this, 1);  // 申请工具页的handler
		// cn.teltaren.xxt builds its tools at once. The other packages defer it to a posted task so
		// it runs after onCreate returns.
		if (pkName.equals("cn.teltaren.xxt")) {
			loadToolsByApp(); // 载入工具页
			uiHandler.sendEmptyMessage(2);
		} else {
			uiHandler.post(new LoadToolsTask(this));
		}
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			// The ads reply comes back through HomeAdCallback, which posts a list rebuild.
			requestHomeAds();
		}
		// Called on the UI thread, runOnUiThread runs the task at once, so the first message list
		// is built before onCreate continues.
		runOnUiThread(new InitViewsTask(this));
		// A Timer is created for every package even when nothing is scheduled on it, so onPause
		// has one to cancel.
		refreshTimer = new Timer();
		// The periodic refresh runs only on cn.teltaren.xxt.guangdong, for users other than 112. It
		// starts at once and repeats every 60000 ms, which is one minute.
		if (role != null && role.getUserId() != 112 && pkName.equals("cn.teltaren.xxt.guangdong")) {
			refreshTimer.schedule(new CreateRefreshTask(this), 0L, 60000L);
		}
		// Sends the notice request only for teltaren.xxt.gz.
		loadGzNotice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(msgChangeReceiver);
	}


	private void initAdapters(){
		// Both adapters hold the list objects themselves, so later clear and add calls on
		// toolItems and messageItems reach them once notified.
		toolAdapter = new ToolGridAdapter(this, toolItems);
		toolGridView.setAdapter(toolAdapter);
		messageAdapter = new MessageListAdapter(this,messageItems);
		messageListView.setAdapter(messageAdapter);
	}

	private void initViews(){
		// The pull-to-refresh wrapper whose inner ScrollView receives contentView at the end of
		// this method.
		refreshView = (PullToRefreshScrollView)findViewById(R.id.msg_refreshlistview_id);
		// Only pulling from the top starts a refresh; RefreshListener handles it.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView.setOnRefreshListener(new RefreshListener(this));

		// Inflated without a parent; it gets one when added to the refreshable ScrollView below.
		contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.hudong_msg_content_layout, null);
		// adSlideshow is found only for these three packages and stays null otherwise; onGetResult
		// touches it only under the same three package names.
		if (pkName.equals("teltaren.xxt.gz") || pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")) {
			if (pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher"))
				adSlideshow = (FlashView) contentView.findViewById(R.id.zj_found_slideshowView);
			else
				adSlideshow = (FlashView) contentView.findViewById(R.id.found_slideshowView);
		}

		placeholderLayout = new LinearLayout(activityContext);
		toolsLayout = (LinearLayout) contentView.findViewById(R.id.linear_tools_id);
		toolScrollLayout = (XxtScrollLayout)contentView.findViewById(R.id.ScrollLayoutTest);
		toolsNameText = (TextView) contentView.findViewById(R.id.tools_name);
		// Looked up in the activity layout rather than contentView, unlike the other views here.
		gotoContactsText = (TextView) findViewById(R.id.goto_contacts);
		noticeLayout = (LinearLayout) contentView.findViewById(R.id.txt_notice_linear);
		noticeCloseImage = (ImageView) contentView.findViewById(R.id.txt_notice_close_img);
		noticeContentText = (TextView) contentView.findViewById(R.id.txt_notice_content);

		imageNoticeFrame = (FrameLayout) contentView.findViewById(R.id.img_notice_framelayout);
		imageNoticeCloseImage = (ImageView) contentView.findViewById(R.id.img_notice_close_img);
		imageNoticeImage = (NetworkImageView) contentView.findViewById(R.id.img_notice_networkimage);

		// All five views share onClick, which tells them apart by view id.
		noticeLayout.setOnClickListener(this);
		imageNoticeFrame.setOnClickListener(this);
		noticeCloseImage.setOnClickListener(this);
		imageNoticeCloseImage.setOnClickListener(this);
		gotoContactsText.setOnClickListener(this);
		messageListView = (NoScrollListView) contentView.findViewById(R.id.hudong_listview);
		toolGridView = (NoScrollGridView) contentView.findViewById(R.id.ed_tools_gridView);

		// Only cn.teltaren.xxt shows the plain tool grid. Every other package uses the paged tools
		// layout.
		if (pkName.equals("cn.teltaren.xxt")) {
			toolsLayout.setVisibility(View.GONE);
			toolGridView.setVisibility(View.VISIBLE);
		} else {
			toolsLayout.setVisibility(View.VISIBLE);
			toolGridView.setVisibility(View.GONE);
		}

		// messageItemClickListener subclasses ToolItemClickListener without changes, so the single
		// tool grid routes taps the same way as the paged grids.
		toolGridView.setOnItemClickListener(this.messageItemClickListener);
		// On teltaren.xxt.gz, non-teacher users see no tools section at all.
		if (role != null && role.getUserType() != 1 && pkName.equals("teltaren.xxt.gz")) {
			toolsNameText.setVisibility(View.GONE);
			toolsLayout.setVisibility(View.GONE);
		}

		// Rows are routed by their "type" value to other screens.
		messageListView.setOnItemClickListener(new ListItemClickListener(this));
		scrollView = refreshView.getRefreshableView();
		// A ScrollView takes one direct child; contentView holds every section of the screen.
		scrollView.addView(contentView);
	}
	

	/**
	 * Fills toolItems for each package using literal type codes rather than GlobalState constants,
	 * and closes the loading dialog at the end; the tool sets match those of the build*Tools
	 * methods below.
	 */
	private void buildToolList() {
		toolItems.clear();
		gotoContactsText.setVisibility(View.VISIBLE);
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			gotoContactsText.setVisibility(View.VISIBLE);
			// User type 1 gets the teaching tools title; every other type gets the learning tools
			// title.
			if (role.getUserType() == 1) {
				toolsNameText.setText("教学工具");
			} else {
				toolsNameText.setText("学习工具");
			}

			if (role.getUserType() == 1) {
				Map<String,String> m1 = new HashMap<String, String>();
				m1.put("name", "布置作业");
				m1.put("type", "0");
				m1.put("image", R.drawable.h_send_homework+"");
				toolItems.add(m1);
				Map<String,String> m2 = new HashMap<String, String>();
				m2.put("name", "发通知(短信)");
				m2.put("type", "28");
				m2.put("image", R.drawable.h_class_notic+"");
				toolItems.add(m2);
				Map<String,String> m3 = new HashMap<String, String>();
				m3.put("name", "看相册");
				m3.put("type", "4");
				m3.put("image", R.drawable.h_class_album+"");
				toolItems.add(m3);
				Map<String,String> m6 = new HashMap<String, String>();
				m6.put("name", "考勤");
				m6.put("type", "29");
				m6.put("image", R.drawable.f_grade_icon+"");
				toolItems.add(m6);
				Map<String,String> m7 = new HashMap<String, String>();
				m7.put("name", "查课程");
				m7.put("type", "2");
				m7.put("image", R.drawable.h_course_select+"");
				toolItems.add(m7);
				
			} else {
				Map<String,String> result = new HashMap<String, String>();
				result.put("name", "看相册");
				result.put("type", "4");
				result.put("image", R.drawable.h_class_album+"");
				toolItems.add(result);
				Map<String,String> m3 = new HashMap<String, String>();
				m3.put("name", "查成绩");
				m3.put("type", "3");
				m3.put("image", R.drawable.h_grade_icon+"");
				toolItems.add(m3);
				Map<String,String> m4 = new HashMap<String, String>();
				m4.put("name", "考勤");
				m4.put("type", "29");
				m4.put("image", R.drawable.f_grade_icon+"");
				toolItems.add(m4);
				Map<String,String> m5 = new HashMap<String, String>();
				m5.put("name", "成长树");
				m5.put("type", "8");
				m5.put("image", R.drawable.h_student_tree+"");
				toolItems.add(m5);
				Map<String,String> m6 = new HashMap<String, String>();
				m6.put("name", "查课程");
				m6.put("type", "2");
				m6.put("image", R.drawable.h_course_select+"");
				toolItems.add(m6);
			}
			
		} else if (pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")) {
			buildDefaultTools();
			
		} else if (pkName.equals("cn.teltaren.xxt")) {
			gotoContactsText.setVisibility(View.GONE);
			if (role.getUserType() == 1) {
				Map<String,String> m1 = new HashMap<String, String>();
				m1.put("name", "布置作业");
				m1.put("type", "0");
				m1.put("image", R.drawable.h_send_homework+"");
				toolItems.add(m1);
				
			}
			Map<String,String> m2 = new HashMap<String, String>();
			m2.put("name", "发通知");
			m2.put("type", "7");
			m2.put("image", R.drawable.h_class_notic+"");
			toolItems.add(m2);
			Map<String,String> m3 = new HashMap<String, String>();
			m3.put("name", "看相册");
			m3.put("type", "4");
			m3.put("image", R.drawable.h_class_album+"");
			toolItems.add(m3);
			Map<String,String> m4 = new HashMap<String, String>();
			m4.put("name", "班级公告");
			m4.put("type", "2");
			m4.put("image", R.drawable.f_course_select+"");
			toolItems.add(m4);
			Map<String,String> m5 = new HashMap<String, String>();
			m5.put("name", "发起群聊");
			m5.put("type", "5");
			m5.put("image", R.drawable.f_group_icon+"");
			toolItems.add(m5);
			Map<String,String> m6 = new HashMap<String, String>();
			m6.put("name", "查考勤");
			m6.put("type", "26");
			m6.put("image", R.drawable.f_grade_icon+"");
			toolItems.add(m6);

			if (role.getUserType() == 1) {
				// HashMap equality compares contents; removing and re-adding m3 moves the album
				// tool to the end of a teacher's list.
				toolItems.remove(m3);
				toolItems.add(m3);
			} else {
				// Non-teachers lose the notice tool, keeping album, announcement, group chat,
				// attendance and hot activity.
				toolItems.remove(m2);
			}
			if (role.getUserType() == 1) {
				Map<String,String> m7 = new HashMap<String, String>();
				m7.put("name", "点击拨号");
				m7.put("type", "27");
				m7.put("image", R.drawable.tools_8+"");
				toolItems.add(m7);
			}
			Map<String,String> m7 = new HashMap<String, String>();
			m7.put("name", "热门活动");
			m7.put("type", "30");
			m7.put("image", R.drawable.fj_hot+"");
			toolItems.add(m7);
		}else if(pkName.equals("teltaren.xxt.gz")){
			gotoContactsText.setVisibility(View.VISIBLE);
			if (role.getUserType() == 1) {
				Map<String,String> m1 = new HashMap<String, String>();
				m1.put("name", "布置作业");
				m1.put("type", "0");
				m1.put("image", R.drawable.h_send_homework+"");
				toolItems.add(m1);

				Map<String,String> m2 = new HashMap<String, String>();
				m2.put("name", "发短信");
				m2.put("type", "7");
				m2.put("image", R.drawable.h_msg_icon+"");
				toolItems.add(m2);

				// Already inside a user type 1 branch, so this check never drops the announcement
				// tool.
				if (role!=null&&role.getUserType() == 1) {
					Map<String,String> m3 = new HashMap<String, String>();
					m3.put("name", "发公告");
					m3.put("type", "10");
					m3.put("image", R.drawable.h_announce_select+"");
					toolItems.add(m3);
				}

				Map<String,String> m7 = new HashMap<String, String>();
				m7.put("name", "查课程");
				m7.put("type", "2");
				m7.put("image", R.drawable.h_course_select+"");
				toolItems.add(m7);	
			}
		}
		// Closes the dialog opened in onCreate.
		DialogUtil.closeProgressDialog();
	}


	/**
	 * Picks the tool builder by package name; a package not listed leaves toolItems unchanged and
	 * the loading dialog open.
	 */
	final void loadToolsByApp() {
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			buildGuangdongTools();
		} else if (pkName.equals("cn.teltaren.xxt")) {
			buildXxtTools();
		} else if(pkName.equals("teltaren.xxt.gz")){
			buildGzTools();
		} else if(pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")) {
			buildZhejiangTools();
		}
	}

	/**
	 * Fills toolItems for cn.teltaren.xxt.guangdong with GlobalState type constants: five teaching
	 * tools for user type 1, five learning tools for other types.
	 */
	private void buildGuangdongTools() {
		toolItems.clear();
		gotoContactsText.setVisibility(View.VISIBLE);
		// Repeats the package test already made by loadToolsByApp, the only caller shown.
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			gotoContactsText.setVisibility(View.VISIBLE);
			if (role.getUserType() == 1) {
				toolsNameText.setText("教学工具");
			} else {
				toolsNameText.setText("学习工具");
			}

			if (role.getUserType() == 1) {
				Map<String,String> m1 = new HashMap<String, String>();
				m1.put("name", "布置作业");
				m1.put("type", GlobalState.TOOL_TYPE_HOMEWORK);
				m1.put("image", R.drawable.h_send_homework+"");
				toolItems.add(m1);      
				Map<String,String> m2 = new HashMap<String, String>();
				m2.put("name", "发通知(短信)");
				m2.put("type", GlobalState.TOOL_TYPE_SEND_NOTICE_SMS);
				m2.put("image", R.drawable.h_class_notic+"");
				toolItems.add(m2);
				Map<String,String> m3 = new HashMap<String, String>();
				m3.put("name", "看相册");
				m3.put("type", GlobalState.TOOL_TYPE_ALBUM);
				m3.put("image", R.drawable.h_class_album+"");
				toolItems.add(m3);
				Map<String,String> m6 = new HashMap<String, String>();
				m6.put("name", "考勤");
				m6.put("type", GlobalState.TOOL_TYPE_ATTENDANCE);
				m6.put("image", R.drawable.f_grade_icon+"");
				toolItems.add(m6);
				Map<String,String> m7 = new HashMap<String, String>();
				m7.put("name", "查课程");
				m7.put("type", GlobalState.TOOL_TYPE_COURSE);
				m7.put("image", R.drawable.h_course_select+"");
				toolItems.add(m7);
			} else {
				Map<String,String> result = new HashMap<String, String>();
				result.put("name", "看相册");
				result.put("type", GlobalState.TOOL_TYPE_ALBUM);
				result.put("image", R.drawable.h_class_album+"");
				toolItems.add(result);
				Map<String,String> m3 = new HashMap<String, String>();
				m3.put("name", "查成绩");
				m3.put("type", GlobalState.TOOL_TYPE_SCORE);
				m3.put("image", R.drawable.h_grade_icon+"");
				toolItems.add(m3);
				Map<String,String> m4 = new HashMap<String, String>();
				m4.put("name", "考勤");
				m4.put("type", GlobalState.TOOL_TYPE_ATTENDANCE);
				m4.put("image", R.drawable.f_grade_icon+"");
				toolItems.add(m4);
				Map<String,String> m5 = new HashMap<String, String>();
				m5.put("name", "成长树");
				m5.put("type", GlobalState.TOOL_TYPE_GROWTH_TREE);
				m5.put("image", R.drawable.h_student_tree+"");
				toolItems.add(m5);
				Map<String,String> m6 = new HashMap<String, String>();
				m6.put("name", "查课程");
				m6.put("type", GlobalState.TOOL_TYPE_COURSE);
				m6.put("image", R.drawable.h_course_select+"");
				toolItems.add(m6);
			}
		} 
		// Closes the dialog opened in onCreate once toolItems is ready.
		DialogUtil.closeProgressDialog();
	}
	
	/**
	 * Fills toolItems for cn.teltaren.xxt. For user type 1 the final order is homework, notice,
	 * class announcement, group chat, attendance, album, dialling, hot activity (8 tools); for
	 * other types it is album, class announcement, group chat, attendance, hot activity (5 tools).
	 */
	private void buildXxtTools() {
		toolItems.clear();
		gotoContactsText.setVisibility(View.VISIBLE);
		// The later call wins: the contacts link is hidden for this package.
		gotoContactsText.setVisibility(View.GONE);
		if (role.getUserType() == 1) {
			Map<String,String> m1 = new HashMap<String, String>();
			m1.put("name", "布置作业");
			m1.put("type", GlobalState.TOOL_TYPE_HOMEWORK);
			m1.put("image", R.drawable.h_send_homework+"");
			toolItems.add(m1);
		}
		Map<String,String> m2 = new HashMap<String, String>();
		m2.put("name", "发通知");
		m2.put("type", GlobalState.TOOL_TYPE_SEND_NOTICE);
		m2.put("image", R.drawable.h_class_notic+"");
		toolItems.add(m2);
		Map<String,String> m3 = new HashMap<String, String>();
		m3.put("name", "看相册");
		m3.put("type", GlobalState.TOOL_TYPE_ALBUM);
		m3.put("image", R.drawable.h_class_album+"");
		toolItems.add(m3);
		Map<String,String> m4 = new HashMap<String, String>();
		m4.put("name", "班级公告");
		m4.put("type", GlobalState.TOOL_TYPE_COURSE);
		m4.put("image", R.drawable.f_course_select+"");
		toolItems.add(m4);
		Map<String,String> m5 = new HashMap<String, String>();
		m5.put("name", "发起群聊");
		m5.put("type", GlobalState.TOOL_TYPE_GROUP_CHAT);
		m5.put("image", R.drawable.f_group_icon+"");
		toolItems.add(m5);
		Map<String,String> m6 = new HashMap<String, String>();
		m6.put("name", "查考勤");
		m6.put("type", GlobalState.TOOL_TYPE_CHECK_ATTENDANCE);
		m6.put("image", R.drawable.f_grade_icon+"");
		toolItems.add(m6);

		if (role.getUserType() == 1) {
			// Moving the album tool behind the attendance tool for teachers, as in buildToolList.
			toolItems.remove(m3);
			toolItems.add(m3);
		} else {
			// The notice tool exists only for teachers in this package.
			toolItems.remove(m2);
		}
		if (role.getUserType() == 1) {
			Map<String,String> m7 = new HashMap<String, String>();
			m7.put("name", "点击拨号");
			m7.put("type", GlobalState.TOOL_TYPE_CLICK_TEL);
			m7.put("image", R.drawable.tools_8+"");
			toolItems.add(m7);
		}
		Map<String,String> m8 = new HashMap<String, String>();
		m8.put("name", "热门活动");
		m8.put("type", GlobalState.TOOL_TYPE_HOT_ACTIVITY);
		m8.put("image", R.drawable.fj_hot+"");
		toolItems.add(m8);
		DialogUtil.closeProgressDialog();
	}
	
	/**
	 * Fills toolItems for teltaren.xxt.gz: user type 1 gets homework, SMS, announcement and course
	 * (one page of 4 tools); other types get an empty list, so ToolPageHandler builds no pages.
	 */
	private void buildGzTools() {
		toolItems.clear();
		gotoContactsText.setVisibility(View.VISIBLE);
		gotoContactsText.setVisibility(View.VISIBLE);
		if (role.getUserType() == 1) {
			Map<String,String> m1 = new HashMap<String, String>();
			m1.put("name", "布置作业");
			m1.put("type", GlobalState.TOOL_TYPE_HOMEWORK);
			m1.put("image", R.drawable.h_send_homework+"");
			toolItems.add(m1);

			Map<String,String> m2 = new HashMap<String, String>();
			m2.put("name", "发短信");
			m2.put("type", GlobalState.TOOL_TYPE_SEND_NOTICE);
			m2.put("image", R.drawable.h_msg_icon+"");
			toolItems.add(m2);

			if (role!=null&&role.getUserType() == 1) {
				Map<String,String> m3 = new HashMap<String, String>();
				m3.put("name", "发公告");
				m3.put("type", GlobalState.TOOL_TYPE_ANNOUNCEMENT);
				m3.put("image", R.drawable.h_announce_select+"");
				toolItems.add(m3);
			}

			Map<String,String> m7 = new HashMap<String, String>();
			m7.put("name", "查课程");
			m7.put("type", GlobalState.TOOL_TYPE_COURSE);
			m7.put("image", R.drawable.h_course_select+"");
			toolItems.add(m7);	
		}
		DialogUtil.closeProgressDialog();
	}
	/**
	 * buildDefaultTools appends without clearing, so the clear must come first; it also hides the
	 * contacts link that is made visible here.
	 */
	private void buildZhejiangTools() {
		toolItems.clear();
		gotoContactsText.setVisibility(View.VISIBLE);
		buildDefaultTools();
		DialogUtil.closeProgressDialog();
	}

	/**
	 * Opens the class course web page in BrowserActivity, or shows a toast when role is null or a
	 * teacher has no class in GlobalState.classList.
	 */
	final void openClassCourse() {
		if (role == null) {
			ToastUtil.showToast(context, "获取用户信息失败，无法使用此功能");
		}else if(role.getUserType()==1&&(GlobalState.classList==null||GlobalState.classList.getItems().size()<=0)){
			ToastUtil.showToast(context, "获取用户信息失败，无法使用此功能");
		}else {
			String format = "";
			if (role.getUserType() == 1) {
				// For example, user 5, type 1, school 7, first class 9, week day 3 and area "ab"
				// give
				// "/mobile/pull/webapp/classcourse/list?userId=5&accountType=1&schoolId=7&classId=9&weekDay=3&areaAbb=ab".
				format = String.format(CLASS_COURSE_URL, role.getUserId(), role.getUserType()
						, role.getSchoolId(), GlobalState.classList.getItems().get(0).getId(),
						DateUtil.getWeekOfDate(DateUtil.getCurrentTime()), role.getAreaAbb());
			} else {
				format = String.format(CLASS_COURSE_URL_NO_CLASS, role.getUserId(), role.getUserType()
						, role.getSchoolId(), DateUtil.getWeekOfDate(DateUtil.getCurrentTime()), role.getAreaAbb());
			}
			Intent i = new Intent(getApplicationContext(),BrowserActivity.class);
			// The path is appended to ApiConfig.BASE_URL; fromType 1 travels in the extras bundle.
			i.putExtra("url", ApiConfig.BASE_URL + format);
			Bundle b = new Bundle();
			b.putInt("fromType", 1);
			i.putExtras(b);
			startActivity(i);
		}
		
	}
	/**
	 * Opens the exam list web page, passing area, user id, the decoded login account and a fixed
	 * platform value; without a role or account it shows a toast and stops.
	 */
	final void openExam() {
		String account = getLoginAccount();
		// getLoginAccount returns "" when nothing is stored or decoding fails, so both cases end
		// here with the toast.
		if (role == null || account == null || account.equals("")) {
			ToastUtil.showToast(context, "获取用户信息失败，无法使用此功能");
			return;
		}
		Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
		i.putExtra("url", ApiConfig.BASE_URL + "/mobile/pull/webapp/exam/list?" + 
				"&areaAbb=" + role.getAreaAbb()+ "&userid=" + role.getUserId()+
				"&account=" + account+"&platform=android");
		Bundle b = new Bundle();
		b.putInt("fromType", 1);
		i.putExtras(b);
		startActivity(i);
	}

	/**
	 * Reads the encoded "uname" from the private login.xml preferences and decodes it with
	 * CustomDES3Util; an empty value or a decoding exception yields "".
	 */
	private String getLoginAccount() {
		SharedPreferences sp = getSharedPreferences("login.xml", Context.MODE_PRIVATE);
		String uname = sp.getString("uname", "");
		if(!uname.equals("")) {
			try {
				return CustomDES3Util.decode(uname);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}


	/**
	 * Appends the tool set used by the zhejiang and android.teacher packages without clearing
	 * toolItems first, so callers clear it; 8 tools for any user type, giving 2 pages of 4.
	 */
	private void buildDefaultTools() {
		gotoContactsText.setVisibility(View.GONE);
		// User type 1 starts with notice and homework; other types start with homework and score.
		if (role!=null&&role.getUserType()==1) {
			Map<String,String> m1 = new HashMap<String, String>();
			m1.put("name", "发通知");
			m1.put("type", "7");
			m1.put("image", R.drawable.h_class_notic+"");
			toolItems.add(m1);
			Map<String,String> m11 = new HashMap<String, String>();
			m11.put("name", "布置作业");
			m11.put("type", "0");
			m11.put("image", R.drawable.zj_send_homework+"");
			toolItems.add(m11);
		}else {
			Map<String,String> m1 = new HashMap<String, String>();
			m1.put("name", "作业");
			m1.put("type", "0");
			m1.put("image", R.drawable.zj_send_homework+"");
			toolItems.add(m1);
			Map<String,String> m11 = new HashMap<String, String>();
			m11.put("name", "成绩");
			m11.put("type", "5");
			m11.put("image", R.drawable.jx_score+"");
			toolItems.add(m11);
		}
		
		Map<String,String> m15 = new HashMap<String, String>();
		m15.put("name", "课表查询");
		m15.put("type", "6");
		m15.put("image", R.drawable.zj_course_select+"");
		toolItems.add(m15);
		
		Map<String,String> m2 = new HashMap<String, String>();
		m2.put("name", "考勤查询");
		m2.put("type", "26");
		m2.put("image", R.drawable.zj_attendance+"");
		toolItems.add(m2);
		
		
		Map<String,String> m3 = new HashMap<String, String>();
		m3.put("name", "班级相册");
		m3.put("type", "4");
		m3.put("image", R.drawable.jx_photo+"");
		toolItems.add(m3);
		
		Map<String,String> m5 = new HashMap<String, String>();
		m5.put("name", "校园公告");
		m5.put("type", "10");
		m5.put("image", R.drawable.zj_class_notic+"");
		toolItems.add(m5);
		// Both user types get a comment tool with type "11"; only its label differs.
		if (role!=null&&role.getUserType()==1) {
			Map<String,String> m6 = new HashMap<String, String>();
			m6.put("name", "点评学生");
			m6.put("type", "11");
			m6.put("image", R.drawable.zj_teacher_comment+"");
			toolItems.add(m6);
		}else {
			Map<String,String> m6 = new HashMap<String, String>();
			m6.put("name", "教师点评");
			m6.put("type", "11");
			m6.put("image", R.drawable.zj_teacher_comment+"");
			toolItems.add(m6);
		}
		Map<String,String> m4 = new HashMap<String, String>();
		m4.put("name", "更多");
		m4.put("type", "12");
		m4.put("image", R.drawable.zj_more+"");
		toolItems.add(m4);
	}



	/**
	 * Builds placeholder rows with fixed text and no database reads. role must be non-null, as the
	 * first check dereferences it; synchronized on the activity like the other builders.
	 */
	final synchronized void buildMessageList(){
		Map<String,String> colum1 = new HashMap<String, String>();
		colum1.put("name", "作业");
		colum1.put("type", "2");
		// For user id 112 or -1 the homework row gets fixed text; for others it has no "context"
		// key at all.
		if (role.getUserId() == 112 || role.getUserId() == -1) {
			if (role.getUserType() == 1) {
				colum1.put("context", "还没收到家长的反馈~");
			} else {
				colum1.put("context", "老师还没有布置新的作业~");
			}
			
		}
		colum1.put("image", R.drawable.h_send_homework+"");
		messageItems.add(colum1);
		
		Map<String,String> colum2 = new HashMap<String, String>();
		colum2.put("name", "聊天");
		
		colum2.put("type", "9");
		colum2.put("image", R.drawable.h_group_icon+"");
		colum2.put("context", "暂时没有新的聊天~");
		messageItems.add(colum2);
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			if (role.getUserType() == 1) {
				Map<String,String> colum5 = new HashMap<String, String>();
				colum5.put("name", "通知");
				colum5.put("context", "暂时没有新的通知~");
				
				colum5.put("type", "15");
				colum5.put("image", R.drawable.h_class_notic+"");
				messageItems.add(colum5);
			}else {
				Map<String,String> colum5 = new HashMap<String, String>();
				colum5.put("type", "15");
				colum5.put("name", "老师说");
				colum5.put("context", "您还没有收到新的老师说~");
				colum5.put("image", R.drawable.h_class_notic+"");
				messageItems.add(colum5);
			}
		}else {
			Map<String,String> colum3 = new HashMap<String, String>();
			if (role.getUserType() == 1) {
				colum3.put("name", "短信");
			} else {
				colum3.put("name", "老师说");
			}
			colum3.put("type", "5");
			colum3.put("context", "您还没有收到新短信~");
			colum3.put("time", "");
			colum3.put("unRead", "");
			colum3.put("image", R.drawable.h_msg_icon+"");
			messageItems.add(colum3);
		}
		Map<String,String> now = new HashMap<String, String>();
		now.put("type", "6");
		now.put("image", R.drawable.h_public_accont_icon+"");
		now.put("context", "暂时没有新文章~");
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			now.put("name", "每周精选");
			messageItems.add(now);
			Map<String,String> colum4 = new HashMap<String, String>();
			colum4.put("name", "热门话题");
			colum4.put("type", "7");
			colum4.put("image", R.drawable.istudy_mess_icon+"");
			colum4.put("context", "暂时没有话题精选~");
			messageItems.add(colum4);
		}else if (pkName.equals("teltaren.xxt.gz")) {
			now.put("name", "资讯");
			now.put("image", R.drawable.h_public_zixun_icon+"");
			messageItems.add(now);
			
			Map<String,String> colum5 = new HashMap<String, String>();
			colum5.put("name", "校园公告");
			colum5.put("type", "7");
			colum5.put("image", R.drawable.f_school_notice+"");
			colum5.put("context", "暂时没有新公告~");
			messageItems.add(colum5);
			
			Map<String,String> colum8 = new HashMap<String, String>();
			colum8.put("name", "和校园新闻");
			colum8.put("type", "10");
			colum8.put("context", "暂时没有新新闻~");
			colum8.put("image", R.drawable.xiaoyuan_news_bg+"");
			if (role.getUserId() == 112 || role.getUserId() == -1) {
				messageItems.add(0,colum8);
			}else {
				messageItems.add(colum8);
			}
			
			Map<String,String> colum9 = new HashMap<String, String>();
			colum9.put("name", "平安E校");
			colum9.put("type", "11");
			colum9.put("context", "暂时没有新考勤记录~");
			colum9.put("image", R.drawable.h_public_pingan_icon+"");
			messageItems.add(colum9);
		}
		else {
			now.put("name", "公众号");
			messageItems.add(now);
		}
		
		// Sorting happens before the activity row is added, so that row sits at index 0 whatever
		// its time.
		Collections.sort(messageItems, new MessageTimeComparator());
		
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			Map<String,String> colum6 = new HashMap<String, String>();
			colum6.put("name", "活动");
			colum6.put("type", "8");
			colum6.put("image", R.drawable.act_icon+"");
			colum6.put("context", "暂时没有新的活动~");
			messageItems.add(0,colum6);		
		}
	
	}

	/**
	 * Builds every package's rows from ChatMessageDao in one method; it covers the same ground as
	 * loadMessageList's per-package builders. role and dbHelper must both be non-null.
	 */
	private synchronized void buildMessageListFromDb() {
		Map<String, String> colum1 = new HashMap<String, String>();
		colum1.put("name", "作业");
		colum1.put("type", "2");
		SendGroupsMsgBean dpsHortou = dbHelper
				.getLatestMessage(7);
		if (dpsHortou != null && role.getUserId() != 112
				&& role.getUserId() != -1) {

			// Times are stored as strings of getDt, which is what MessageTimeComparator later
			// reads from the "time" key.
			colum1.put("time", dpsHortou.getDt() + "");
			colum1.put("context", dpsHortou.getContent());
			colum1.put("unRead", dpsHortou.getUnreadcount() + "");
		} else {
			if (role.getUserType() == 1) {
				colum1.put("context", "还没收到家长的反馈~");
			} else {
				colum1.put("context", "老师还没有布置新的作业~");
			}

		}
		if (pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher"))
			colum1.put("image", R.drawable.zj_send_homework + "");
		else
			colum1.put("image", R.drawable.h_send_homework + "");
		messageItems.add(colum1);
		
		SendGroupsMsgBean checkChatDb = dbHelper.getLatestChatMsg();
		Map<String, String> colum2 = new HashMap<String, String>();
		colum2.put("name", "聊天");
		
		colum2.put("type", "9");
		if (pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher"))
			colum2.put("image", R.drawable.zj_group_chat + "");
		else
			colum2.put("image", R.drawable.h_group_icon + "");
		if (checkChatDb != null && role.getUserId() != 112
				&& role.getUserId() != -1) {
			if (TextUtils.isEmpty(checkChatDb.getContent())) {
				colum2.put("context", checkChatDb.getSenderName() + ": ");
			} else {
				colum2.put("context",
						checkChatDb.getSenderName() + ": "
								+ checkChatDb.getContent());
			}

			colum2.put("unRead", checkChatDb.getUnreadcount() + "");
			colum2.put("time", checkChatDb.getDt() + "");
			// Media checks run after the text is set; a message with both audio and images ends up
			// showing "[图片]", since that check comes last.
			if (checkChatDb.getAudios() != null
					&& checkChatDb.getAudios().size() > 0)
				colum2.put("context", "[音频]");
			if (checkChatDb.getImages() != null
					&& checkChatDb.getImages().size() > 0)
				colum2.put("context", "[图片]");
		} else
			colum2.put("context", "暂时没有新的聊天~");
		messageItems.add(colum2);
		
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			if (role.getUserType() == 1) {
				Map<String, String> colum5 = new HashMap<String, String>();
				colum5.put("name", "通知");
				SendGroupsMsgBean sgmb = dbHelper.getLatestMessage(4);
				
				// "".equals(null) is false, so a null content passes the first test and is caught
				// by the null test; both empty and null content fall back to the fixed text.
				colum5.put(
						"context",
						(sgmb != null && !"".equals(sgmb.getContent()) && sgmb
								.getContent() != null) ? sgmb.getSenderName() + ":"
								+ sgmb.getContent() : "暂时没有新的通知~");

				colum5.put("type", "15");
				colum5.put("image", R.drawable.h_class_notic + "");
				colum5.put("unRead", sgmb == null ? "0" : sgmb.getUnreadcount()
						+ "");
				messageItems.add(colum5);
			} else {
				Map<String, String> colum5 = new HashMap<String, String>();
				colum5.put("type", "15");
				SendGroupsMsgBean sgmb = dbHelper.getLatestMessage(4);
				colum5.put("name", "老师说");
				colum5.put(
						"context",
						(sgmb != null && !"".equals(sgmb.getContent()) && sgmb
								.getContent() != null) ? sgmb.getSenderName() + ":"
								+ sgmb.getContent() : "您还没有收到新的老师说~");
				colum5.put("image", R.drawable.h_class_notic + "");
				colum5.put("unRead", sgmb == null ? "0" : sgmb.getUnreadcount()
						+ "");
				messageItems.add(colum5);
			}
		}else {
			// An exception from any query in this block skips only the SMS row; the other rows are
			// still added.
			try {
				groupMessages = dbHelper.getMsgListByType(22);
				if (groupMessages.size()>0) {
					// Newest first, so index 0 is the latest public account message.
					Collections.sort(groupMessages,new GuangdongGroupComparator(this));
					latestGroupMessage = groupMessages.get(0);
				}
				
				Map<String, String> colum3 = new HashMap<String, String>();
				SendGroupsMsgBean sgmb = null;
				// Teachers see type 4 messages in the SMS row; other users see type 6 as the
				// teacher-says row.
				if (role.getUserType() == 1) {
					sgmb = dbHelper.getLatestMessage(4);
					colum3.put("name", "短信");
				} else {
					sgmb = dbHelper.getLatestMessage(6);
					colum3.put("name", "老师说");
				}
				colum3.put("type", "5");
				colum3.put(
						"context",
						(sgmb != null && !"".equals(sgmb.getContent()) && sgmb
								.getContent() != null) ? sgmb.getSenderName() + ":"
								+ sgmb.getContent() : "您还没有收到新短信~");
				if(sgmb != null&&role.getUserId() != 112&&role.getUserId()!= -1){
					colum3.put("time", sgmb.getDt() + "");
					colum3.put("unRead", sgmb.getUnreadcount() + "");
				}
				if ( pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")) 
					colum3.put("image", R.drawable.jx_send_sms+"");
				else
						colum3.put("image", R.drawable.h_msg_icon+"");
				messageItems.add(colum3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		Map<String, String> now = new HashMap<String, String>();
		now.put("type", "6");
		now.put("image", R.drawable.h_public_accont_icon + "");
		if (latestGroupMessage != null && role.getUserId() != 112
				&& role.getUserId() != -1) {
			now.put("time", latestGroupMessage.getDt()+"");
			now.put("context", latestGroupMessage.getContent());
			// The count is the size of the whole type 22 list, not a per-message unread count.
			now.put("unRead", groupMessages.size()+"");
		} else
			now.put("context", "暂时没有新文章~");
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			now.put("name", "每周精选");
			List<IStudyMessBean> weekMsgs = null;
			try {
				weekMsgs = ChatMessageDao.getInstance(getApplicationContext())
				.getIStudyMessList(role.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			messageItems.add(now);
			Map<String, String> colum4 = new HashMap<String, String>();
			colum4.put("name", "热门话题");
			colum4.put("type", "7");
			colum4.put("image", R.drawable.istudy_mess_icon + "");
			if (role.getUserId() != 112 && role.getUserId()!= -1
					&& weekMsgs != null && weekMsgs.size() > 0) {
				IStudyMessBean sm = weekMsgs.get(0);
				colum4.put("context", sm.getATitle());
				colum4.put("time", sm.getDateCreate() + "");
				int unreadCout = 0;
				for (IStudyMessBean msg : weekMsgs) {
					if (msg.getIsRead() == 0) {
						unreadCout++;
					}
				}
				// Capped so the badge shows at most 10: with 14 unread items the row stores "10".
				if (unreadCout > 10) {
					unreadCout = 10;
				}
				// The list is cleared once counted, as only its first title and the count are
				// kept.
				weekMsgs.clear();
				colum4.put("unRead", unreadCout+"");
			}else colum4.put("context", "暂时没有话题精选~");
			messageItems.add(colum4);
		} else if (pkName.equals("teltaren.xxt.gz")) {
			now.put("name", "资讯");
			now.put("image", R.drawable.h_public_zixun_icon + "");
			
			messageItems.add(now);
			Map<String, String> colum5 = new HashMap<String, String>();
			colum5.put("name", "校园公告");
			colum5.put("type", "7");
			colum5.put("image", R.drawable.f_school_notice+"");
			SendGroupsMsgBean xyNotice = dbHelper
					.getLatestMessage(9);
			if (xyNotice != null && role.getUserId() != 112
					&& role.getUserId() != -1) {
				colum5.put("time", xyNotice.getDt() + "");
				colum5.put("context", xyNotice.getContent());
				colum5.put("unRead", xyNotice.getUnreadcount() + "");
			}else colum5.put("context", "暂时没有新公告~");
			messageItems.add(colum5);
			
			Map<String,String> colum8 = new HashMap<String, String>();
			colum8.put("name", "和校园新闻");
			colum8.put("type", "10");
			SendGroupsMsgBean xyNews = dbHelper
					.getLatestMessage(10);
			if (xyNews != null && role.getUserId() != 112
					&& role.getUserId() != -1) {
				colum8.put("time", xyNews.getDt() + "");
				colum8.put("context", xyNews.getTitle());
				colum8.put("unRead", xyNews.getUnreadcount() + "");
			}else colum8.put("context", "暂时没有新新闻~");
			colum8.put("image", R.drawable.xiaoyuan_news_bg+"");
			// For user id 112 or -1 the news row goes to the top before sorting; otherwise it goes
			// to the end.
			if (role.getUserId() == 112 || role.getUserId() == -1) {
				messageItems.add(0,colum8);
			}else {
				messageItems.add(colum8);
			}
			
			Map<String,String> colum9 = new HashMap<String, String>();
			colum9.put("name", "平安E校");
			colum9.put("type", "11");
			SendGroupsMsgBean xykaoqin = dbHelper.getLatestMessage(11);
			if (xykaoqin != null && role.getUserId() != 112
					&& role.getUserId() != -1) {
				colum9.put("time", xykaoqin.getDt() + "");
				colum9.put("context", xykaoqin.getContent());
				colum9.put("unRead", xykaoqin.getUnreadcount() + "");
			}else colum9.put("context", "暂时没有新考勤记录~");
			colum9.put("image", R.drawable.h_public_pingan_icon+"");
			messageItems.add(colum9);
			
		} else {
			if(pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")){
				Map<String, String> colum5 = new HashMap<String, String>();
				colum5.put("name", "校园公告");
				colum5.put("type", "7");
				colum5.put("image", R.drawable.zj_class_notic+"");
				SendGroupsMsgBean xyNotice = dbHelper
						.getLatestMessage(9);
				if (xyNotice != null && role.getUserId() != 112
						&& role.getUserId() != -1) {
					colum5.put("time", xyNotice.getDt() + "");
					colum5.put("context", xyNotice.getContent());
					colum5.put("unRead", xyNotice.getUnreadcount() + "");
				}else colum5.put("context", "暂时没有新公告~");
				messageItems.add(colum5);
				
				Map<String,String> colum9 = new HashMap<String, String>();
				colum9.put("name", "考勤");
				colum9.put("type", "11");
				SendGroupsMsgBean xykaoqin = dbHelper.getLatestMessage(11);
				if (xykaoqin != null && role.getUserId() != 112
						&& role.getUserId() != -1) {
					colum9.put("time", xykaoqin.getDt() + "");
					colum9.put("context", xykaoqin.getContent());
					colum9.put("unRead", xykaoqin.getUnreadcount() + "");
				}else colum9.put("context", "暂时没有新考勤记录~");
				colum9.put("image", R.drawable.zj_attendance+"");
				messageItems.add(colum9);
				
				now.put("name", "公众号");
				// When role is null, the user is a free user, or the id is 112, every row added so
				// far is dropped and only the public account row remains.
				if (role == null
						|| role.getIsFreeUser() == 1
						|| role.getUserId() == 112) {
					messageItems.clear();
				}
				messageItems.add(now);
			}else {
				now.put("name", "公众号");
				messageItems.add(now);
			}
		}
		Collections.sort(messageItems, new MessageTimeComparator());
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			Map<String, String> colum6 = new HashMap<String, String>();
			colum6.put("name", "活动");
			colum6.put("type", "8");
			colum6.put("image", R.drawable.act_icon + "");
			SendGroupsMsgBean activitys = dbHelper
					.getLatestMessage(8);
			// Read before the check so that, when no type 8 message applies, stored activity
			// content can still fill the row.
			String context = dbHelper.getActivityContent(role.getUserId());
			if (activitys != null && role.getUserId() != 112
					&& role.getUserId() != -1) {
				colum6.put("context", activitys.getContent());
				colum6.put("unRead", activitys.getUnreadcount() + "");
			} else if (!context.equals(""))
				colum6.put("context", context);
			else
				colum6.put("context", "暂时没有新的活动~");
			messageItems.add(0, colum6);
		}
	}

	/**
	 * Appends the package's rows to messageItems without clearing it, so callers clear first (as
	 * reloadMessages does) and then send uiHandler what 1; a package not listed adds nothing.
	 */
	final synchronized void loadMessageList() {
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			buildGuangdongMessages();
		} else if(pkName.equals("cn.teltaren.xxt")){
			buildXxtMessages();
		} else if(pkName.equals("teltaren.xxt.gz")){
			buildGzMessages();
		} else if(pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")) {
			buildZhejiangMessages();
		}
	}
	
	/**
	 * Builds the guangdong rows: homework, chat, notice or teacher-says, weekly picks, hot topics,
	 * then the activity row placed first after sorting.
	 */
	private void buildGuangdongMessages() {
		Map<String,String> colum1 = new HashMap<String, String>();
		colum1.put("name", "作业");
		colum1.put("type", "2");
		SendGroupsMsgBean dpsHortou = dbHelper.getLatestMessage(7);
		// Stored records are shown only for user ids other than 112 and -1; those two ids always
		// get the fixed text.
		if(dpsHortou!=null&&role.getUserId() != 112&&role.getUserId() != -1){
			colum1.put("time", dpsHortou.getDt()+"");
			colum1.put("context", dpsHortou.getContent());
			colum1.put("unRead", dpsHortou.getUnreadcount()+"");
		}else {
			if (role.getUserType() == 1) {
				colum1.put("context", "还没收到家长的反馈~");
			} else {
				colum1.put("context", "老师还没有布置新的作业~");
			}

		}
		
		colum1.put("image", R.drawable.h_send_homework+"");
		messageItems.add(colum1);


		SendGroupsMsgBean checkChatDb = dbHelper.getLatestChatMsg();
		Map<String,String> colum2 = new HashMap<String, String>();
		colum2.put("name", "聊天");
		colum2.put("type", "9");
		colum2.put("image", R.drawable.h_group_icon+"");
		if(checkChatDb!=null&&role.getUserId() != 112&&role.getUserId() != -1){
			if(TextUtils.isEmpty(checkChatDb.getContent())){
				colum2.put("context", checkChatDb.getSenderName()+": ");
			}else {
				colum2.put("context", checkChatDb.getSenderName()+": "+checkChatDb.getContent());
			}
			
			colum2.put("unRead", checkChatDb.getUnreadcount()+"");
			colum2.put("time", checkChatDb.getDt()+"");
			if(checkChatDb.getAudios()!=null&&checkChatDb.getAudios().size()>0)colum2.put("context", "[音频]");
			if(checkChatDb.getImages()!=null&&checkChatDb.getImages().size()>0)colum2.put("context", "[图片]");
		}else colum2.put("context", "暂时没有新的聊天~");
		messageItems.add(colum2);

		// Both branches read message type 4; only the row label and empty text differ by user
		// type.
		if (role.getUserType() == 1) {
			Map<String,String> colum5 = new HashMap<String, String>();
			colum5.put("name", "通知");
			SendGroupsMsgBean sgmb = dbHelper.getLatestMessage(4);

			colum5.put("context",(sgmb!=null&&!"".equals(sgmb.getContent())&&sgmb.getContent()!=null)? sgmb.getSenderName()+":"+sgmb.getContent():"暂时没有新的通知~");

			colum5.put("type", "15");
			colum5.put("image", R.drawable.h_class_notic+"");
			colum5.put("unRead", sgmb==null?"0":sgmb.getUnreadcount()+"");
			messageItems.add(colum5);
		}else {
			Map<String,String> colum5 = new HashMap<String, String>();
			colum5.put("type", "15");
			SendGroupsMsgBean sgmb = dbHelper.getLatestMessage(4);
			colum5.put("name", "老师说");
			colum5.put("context", (sgmb!=null&&!"".equals(sgmb.getContent())&&sgmb.getContent()!=null)?sgmb.getSenderName()+":"+sgmb.getContent():"您还没有收到新的老师说~");
			colum5.put("image", R.drawable.h_class_notic+"");
			colum5.put("unRead", sgmb==null?"0":sgmb.getUnreadcount()+"");
			messageItems.add(colum5);
		}
		Map<String,String> now = new HashMap<String, String>();
		now.put("type", "6");
		now.put("image", R.drawable.h_public_accont_icon+"");
		// This method does not query type 22 itself; the weekly picks row uses whatever
		// latestGroupMessage holds from an earlier query.
		if (latestGroupMessage!=null&&role.getUserId() != 112&&role.getUserId() != -1) {
			now.put("time", latestGroupMessage.getDt()+"");
			now.put("context", latestGroupMessage.getContent());
			now.put("unRead", groupMessages.size()+"");
			
			// Requests the account's details with the arguments 2, 100 and 0L; the reply arrives
			// in onGetResult through this activity as the ResultCallback.
			ApiRequestManager.getInstance(activityContext).requestPublicDetails(latestGroupMessage.getGropuId(),2,100,0L ,
					this);
		} else now.put("context", "暂时没有新文章~");
		now.put("name", "每周精选");
		List<IStudyMessBean> weekMsgs = null;
		try {
			// Hot topics come from the stored study messages of this user; a failing query leaves
			// weekMsgs null and the fixed text is used.
			weekMsgs = ChatMessageDao.getInstance(getApplicationContext())
			.getIStudyMessList(role.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		messageItems.add(now);
		Map<String, String> colum4 = new HashMap<String, String>();
		colum4.put("name", "热门话题");
		colum4.put("type", "7");
		colum4.put("image", R.drawable.istudy_mess_icon + "");
		if (role.getUserId() != 112 && role.getUserId()!=-1
				&& weekMsgs != null && weekMsgs.size() > 0) {
			IStudyMessBean sm = weekMsgs.get(0);
			colum4.put("context", sm.getATitle());
			colum4.put("time", sm.getDateCreate() + "");
			int unreadCout = 0;
			for (IStudyMessBean msg : weekMsgs) {
				if (msg.getIsRead() == 0) {
					unreadCout++;
				}
			}
			// At most 10 is shown: 14 unread becomes "10".
			if (unreadCout > 10) {
				unreadCout = 10;
			}
			weekMsgs.clear();
			colum4.put("unRead", unreadCout+"");

		}else colum4.put("context", "暂时没有话题精选~");
		messageItems.add(colum4);
		// Rows are ordered by MessageTimeComparator before the activity row is inserted, which
		// keeps activity at index 0.
		Collections.sort(messageItems, new MessageTimeComparator());

		Map<String,String> colum6 = new HashMap<String, String>();
		colum6.put("name", "活动");
		colum6.put("type", "8");
		colum6.put("image", R.drawable.act_icon+"");
		SendGroupsMsgBean activitys = dbHelper.getLatestMessage(8);
		String context = dbHelper.getActivityContent(role.getUserId());
		if(activitys!=null&&role.getUserId() != 112&&role.getUserId()!=-1){
			colum6.put("context", activitys.getContent());
			colum6.put("unRead", activitys.getUnreadcount()+"");
		}else if(!context.equals(""))colum6.put("context", context);
		else colum6.put("context", "暂时没有新的活动~");
		messageItems.add(0,colum6);
	}

	/**
	 * Builds the cn.teltaren.xxt rows: homework, chat, SMS or teacher-says, and the public account
	 * row, then sorts them by time.
	 */
	private void buildXxtMessages() {
		Map<String,String> colum1 = new HashMap<String, String>();
		colum1.put("name", "作业");
		colum1.put("type", "2");
		SendGroupsMsgBean dpsHortou = dbHelper.getLatestMessage(7);
		if(dpsHortou!=null&&role.getUserId() != 112&&role.getUserId() != -1){
			colum1.put("time", dpsHortou.getDt()+"");
			colum1.put("context", dpsHortou.getContent());
			colum1.put("unRead", dpsHortou.getUnreadcount()+"");
		}else {
			if (role.getUserType() == 1) {
				colum1.put("context", "还没收到家长的反馈~");
			} else {
				colum1.put("context", "老师还没有布置新的作业~");
			}

		}
		
		colum1.put("image", R.drawable.h_send_homework+"");
		messageItems.add(colum1);


		SendGroupsMsgBean checkChatDb = dbHelper.getLatestChatMsg();
		Map<String,String> colum2 = new HashMap<String, String>();
		colum2.put("name", "聊天");
		colum2.put("type", "9");
		colum2.put("image", R.drawable.h_group_icon+"");
		if(checkChatDb!=null&&role.getUserId() != 112&&role.getUserId() != -1){
			if(TextUtils.isEmpty(checkChatDb.getContent())){
				colum2.put("context", checkChatDb.getSenderName()+": ");
			}else {
				colum2.put("context", checkChatDb.getSenderName()+": "+checkChatDb.getContent());
			}
			
			colum2.put("unRead", checkChatDb.getUnreadcount()+"");
			colum2.put("time", checkChatDb.getDt()+"");
			if(checkChatDb.getAudios()!=null&&checkChatDb.getAudios().size()>0)colum2.put("context", "[音频]");
			if(checkChatDb.getImages()!=null&&checkChatDb.getImages().size()>0)colum2.put("context", "[图片]");
		}else colum2.put("context", "暂时没有新的聊天~");
		messageItems.add(colum2);
		
		try {
			// Type 22 holds public account messages; sorting newest first makes index 0 the latest
			// one shown in the account row.
			groupMessages = dbHelper.getMsgListByType(22);
			if (groupMessages.size()>0) {
				Collections.sort(groupMessages,new XxtGroupComparator(this));
				latestGroupMessage = groupMessages.get(0);
			}
			
			Map<String, String> colum3 = new HashMap<String, String>();
			SendGroupsMsgBean sgmb = null;
			// User type 1 reads type 4 as the SMS row; other users read type 6 as the teacher-says
			// row.
			if (role.getUserType() == 1) {
				sgmb = dbHelper.getLatestMessage(4);
				colum3.put("name", "短信");
			} else {
				sgmb = dbHelper.getLatestMessage(6);
				colum3.put("name", "老师说");
			}
			colum3.put("type", "5");
			colum3.put(
					"context",
					(sgmb != null && !"".equals(sgmb.getContent()) && sgmb
							.getContent() != null) ? sgmb.getSenderName() + ":"
							+ sgmb.getContent() : "您还没有收到新短信~");
					// Time and unread count are added only for real users, so rows for ids 112 and
					// -1 carry no "time" key.
					if(sgmb != null&&role.getUserId() != 112&&role.getUserId()!= -1){
						colum3.put("time", sgmb.getDt() + "");
						colum3.put("unRead", sgmb.getUnreadcount() + "");
					}
					colum3.put("image", R.drawable.h_msg_icon+"");
					messageItems.add(colum3);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String,String> now = new HashMap<String, String>();
		now.put("type", "6");
		now.put("image", R.drawable.h_public_accont_icon+"");
		if (latestGroupMessage!=null&&role.getUserId() != 112&&role.getUserId() != -1) {
			now.put("time", latestGroupMessage.getDt()+"");
			now.put("context", latestGroupMessage.getContent());
			// The badge is the number of type 22 messages stored.
			now.put("unRead", groupMessages.size()+"");
			
			// Fetches details for the newest account; the reply is handled in onGetResult.
			ApiRequestManager.getInstance(activityContext).requestPublicDetails(latestGroupMessage.getGropuId(),2,100,0L ,
					this);
		} else now.put("context", "暂时没有新文章~");
		now.put("name", "公众号");
	
		messageItems.add(now);
		Collections.sort(messageItems, new MessageTimeComparator());
	}
	
	/**
	 * Builds the teltaren.xxt.gz rows: homework, chat, SMS or teacher-says, news, announcements,
	 * campus news and attendance, then sorts them by time.
	 */
	private void buildGzMessages() {
		Map<String,String> colum1 = new HashMap<String, String>();
		colum1.put("name", "作业");
		colum1.put("type", "2");
		SendGroupsMsgBean dpsHortou = dbHelper.getLatestMessage(7);
		if(dpsHortou!=null&&role.getUserId() != 112&&role.getUserId() != -1){
			colum1.put("time", dpsHortou.getDt()+"");
			colum1.put("context", dpsHortou.getContent());
			colum1.put("unRead", dpsHortou.getUnreadcount()+"");
		}else {
			if (role.getUserType() == 1) {
				colum1.put("context", "还没收到家长的反馈~");
			} else {
				colum1.put("context", "老师还没有布置新的作业~");
			}

		}
		
		colum1.put("image", R.drawable.h_send_homework+"");
		messageItems.add(colum1);


		SendGroupsMsgBean checkChatDb = dbHelper.getLatestChatMsg();
		Map<String,String> colum2 = new HashMap<String, String>();
		colum2.put("name", "聊天");
		colum2.put("type", "9");
		colum2.put("image", R.drawable.h_group_icon+"");
		if(checkChatDb!=null&&role.getUserId() != 112&&role.getUserId() != -1){
			if(TextUtils.isEmpty(checkChatDb.getContent())){
				colum2.put("context", checkChatDb.getSenderName()+": ");
			}else {
				colum2.put("context", checkChatDb.getSenderName()+": "+checkChatDb.getContent());
			}
			
			colum2.put("unRead", checkChatDb.getUnreadcount()+"");
			colum2.put("time", checkChatDb.getDt()+"");
			if(checkChatDb.getAudios()!=null&&checkChatDb.getAudios().size()>0)colum2.put("context", "[音频]");
			if(checkChatDb.getImages()!=null&&checkChatDb.getImages().size()>0)colum2.put("context", "[图片]");
		}else colum2.put("context", "暂时没有新的聊天~");
		messageItems.add(colum2);
		
		try {
			groupMessages = dbHelper.getMsgListByType(22);
			if (groupMessages.size()>0) {
				Collections.sort(groupMessages,new GzGroupComparator(this));
				latestGroupMessage = groupMessages.get(0);
			}
			
			Map<String, String> colum3 = new HashMap<String, String>();
			SendGroupsMsgBean sgmb = null;
			if (role.getUserType() == 1) {
				sgmb = dbHelper.getLatestMessage(4);
				colum3.put("name", "短信");
			} else {
				sgmb = dbHelper.getLatestMessage(6);
				colum3.put("name", "老师说");
			}
			colum3.put("type", "5");
			colum3.put(
					"context",
					(sgmb != null && !"".equals(sgmb.getContent()) && sgmb
							.getContent() != null) ? sgmb.getSenderName() + ":"
							+ sgmb.getContent() : "您还没有收到新短信~");
					if(sgmb != null&&role.getUserId() != 112&&role.getUserId()!= -1){
						colum3.put("time", sgmb.getDt() + "");
						colum3.put("unRead", sgmb.getUnreadcount() + "");
					}
					colum3.put("image", R.drawable.h_msg_icon+"");
					messageItems.add(colum3);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String,String> now = new HashMap<String, String>();
		now.put("type", "6");
		now.put("image", R.drawable.h_public_accont_icon+"");
		if (latestGroupMessage!=null&&role.getUserId() != 112&&role.getUserId() != -1) {
			now.put("time", latestGroupMessage.getDt()+"");
			now.put("context", latestGroupMessage.getContent());
			now.put("unRead", groupMessages.size()+"");
			
			ApiRequestManager.getInstance(activityContext).requestPublicDetails(latestGroupMessage.getGropuId(),2,100,0L ,
					this);
		} else now.put("context", "暂时没有新文章~");
		now.put("name", "资讯");
		now.put("image", R.drawable.h_public_zixun_icon+"");
		messageItems.add(now);
		
		Map<String,String> colum5 = new HashMap<String, String>();
		colum5.put("name", "校园公告");
		colum5.put("type", "7");
		colum5.put("image", R.drawable.f_school_notice+"");
		// Type 9 feeds the announcement row, type 10 the campus news row and type 11 the
		// attendance row below.
		SendGroupsMsgBean xyNotice = dbHelper.getLatestMessage(9);
		if(xyNotice!=null&&role.getUserId() != 112&&role.getUserId()!= -1){
			colum5.put("time", xyNotice.getDt()+"");
			colum5.put("context", xyNotice.getContent());
			colum5.put("unRead", xyNotice.getUnreadcount()+"");
		}else colum5.put("context", "暂时没有新公告~");
		messageItems.add(colum5);
		
		Map<String,String> colum8 = new HashMap<String, String>();
		colum8.put("name", "和校园新闻");
		colum8.put("type", "10");
		SendGroupsMsgBean xyNews = dbHelper.getLatestMessage(10);
		if(xyNews!=null&&role.getUserId() != 112&&role.getUserId()!= -1){
			colum8.put("time", xyNews.getDt()+"");
			// The news row shows the message title rather than its content.
			colum8.put("context", xyNews.getTitle());
			colum8.put("unRead", xyNews.getUnreadcount()+"");
		}else colum8.put("context", "暂时没有新新闻~");
		colum8.put("image", R.drawable.xiaoyuan_news_bg+"");
		// For ids 112 and -1 the campus news row is inserted first; the sort below then decides
		// the final order.
		if (role.getUserId() == 112 || role.getUserId() == -1) {
			messageItems.add(0,colum8);
		}else {
			messageItems.add(colum8);
		}
			
		Map<String,String> colum9 = new HashMap<String, String>();
		colum9.put("name", "平安E校");
		colum9.put("type", "11");
		SendGroupsMsgBean xykaoqin = dbHelper.getLatestMessage(11);
		if(xykaoqin!=null&&role.getUserId() != 112&&role.getUserId()!= -1){
			colum9.put("time", xykaoqin.getDt()+"");
			colum9.put("context", xykaoqin.getContent());
			colum9.put("unRead", xykaoqin.getUnreadcount()+"");
		}else colum9.put("context", "暂时没有新考勤记录~");
		colum9.put("image", R.drawable.h_public_pingan_icon+"");
		messageItems.add(colum9);
	
		Collections.sort(messageItems, new MessageTimeComparator());
	}
	
	/**
	 * Builds the zhejiang and android.teacher rows; the public account row is built early but
	 * added last so a clear for restricted users leaves it alone in the list.
	 */
	private void buildZhejiangMessages() {
		
		Map<String,String> colum1 = new HashMap<String, String>();
		colum1.put("name", "作业");
		colum1.put("type", "2");
		SendGroupsMsgBean dpsHortou = dbHelper.getLatestMessage(7);
		if(dpsHortou!=null&&role.getUserId() != 112&&role.getUserId() != -1){
			colum1.put("time", dpsHortou.getDt()+"");
			colum1.put("context", dpsHortou.getContent());
			colum1.put("unRead", dpsHortou.getUnreadcount()+"");
		}else {
			if (role.getUserType() == 1) {
				colum1.put("context", "还没收到家长的反馈~");
			} else {
				colum1.put("context", "老师还没有布置新的作业~");
			}

		}
		
		colum1.put("image", R.drawable.zj_send_homework+"");
		messageItems.add(colum1);


		SendGroupsMsgBean checkChatDb = dbHelper.getLatestChatMsg();
		Map<String,String> colum2 = new HashMap<String, String>();
		colum2.put("name", "聊天");
		colum2.put("type", "9");
		colum2.put("image", R.drawable.zj_group_chat+"");
		if(checkChatDb!=null&&role.getUserId() != 112&&role.getUserId() != -1){
			if(TextUtils.isEmpty(checkChatDb.getContent())){
				colum2.put("context", checkChatDb.getSenderName()+": ");
			}else {
				colum2.put("context", checkChatDb.getSenderName()+": "+checkChatDb.getContent());
			}
			
			colum2.put("unRead", checkChatDb.getUnreadcount()+"");
			colum2.put("time", checkChatDb.getDt()+"");
			if(checkChatDb.getAudios()!=null&&checkChatDb.getAudios().size()>0)colum2.put("context", "[音频]");
			if(checkChatDb.getImages()!=null&&checkChatDb.getImages().size()>0)colum2.put("context", "[图片]");
		}else colum2.put("context", "暂时没有新的聊天~");
		messageItems.add(colum2);
		
		try {
			groupMessages = dbHelper.getMsgListByType(22);
			if (groupMessages.size()>0) {
				Collections.sort(groupMessages,new ZhejiangGroupComparator(this));
				latestGroupMessage = groupMessages.get(0);
			}
			
			Map<String, String> colum3 = new HashMap<String, String>();
			SendGroupsMsgBean sgmb = null;
			if (role.getUserType() == 1) {
				sgmb = dbHelper.getLatestMessage(4);
				colum3.put("name", "短信");
			} else {
				sgmb = dbHelper.getLatestMessage(6);
				colum3.put("name", "老师说");
			}
			colum3.put("type", "5");
			colum3.put(
					"context",
					(sgmb != null && !"".equals(sgmb.getContent()) && sgmb
							.getContent() != null) ? sgmb.getSenderName() + ":"
							+ sgmb.getContent() : "您还没有收到新短信~");
					if(sgmb != null&&role.getUserId() != 112&&role.getUserId()!= -1){
						colum3.put("time", sgmb.getDt() + "");
						colum3.put("unRead", sgmb.getUnreadcount() + "");
					}
					// This method runs only for the two packages tested here, so the SMS row takes
					// the jx_send_sms icon.
					if (pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher"))
						colum3.put("image", R.drawable.jx_send_sms+"");
					else colum3.put("image", R.drawable.h_msg_icon+"");
					messageItems.add(colum3);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String,String> now = new HashMap<String, String>();
		now.put("type", "6");
		now.put("image", R.drawable.h_public_accont_icon+"");
		if (latestGroupMessage!=null&&role.getUserId() != 112&&role.getUserId() != -1) {
			now.put("time", latestGroupMessage.getDt()+"");
			now.put("context", latestGroupMessage.getContent());
			now.put("unRead", groupMessages.size()+"");
			
			ApiRequestManager.getInstance(activityContext).requestPublicDetails(latestGroupMessage.getGropuId(),2,100,0L ,
					this);
		} else now.put("context", "暂时没有新文章~");
		
		Map<String,String> colum5 = new HashMap<String, String>();
		colum5.put("name", "校园公告");
		colum5.put("type", "7");
		colum5.put("image", R.drawable.zj_class_notic+"");
		SendGroupsMsgBean xyNotice = dbHelper.getLatestMessage(9);
		if(xyNotice!=null&&role.getUserId() != 112&&role.getUserId()!= -1){
			colum5.put("time", xyNotice.getDt()+"");
			colum5.put("context", xyNotice.getContent());
			colum5.put("unRead", xyNotice.getUnreadcount()+"");
		}else colum5.put("context", "暂时没有新公告~");
		messageItems.add(colum5);
		
		Map<String,String> colum9 = new HashMap<String, String>();
		colum9.put("name", "考勤");
		colum9.put("type", "11");
		SendGroupsMsgBean xykaoqin = dbHelper.getLatestMessage(11);
		if(xykaoqin!=null&&role.getUserId() != 112&&role.getUserId()!= -1){
			colum9.put("time", xykaoqin.getDt()+"");
			colum9.put("context", xykaoqin.getContent());
			colum9.put("unRead", xykaoqin.getUnreadcount()+"");
		}else colum9.put("context", "暂时没有新考勤记录~");
		colum9.put("image", R.drawable.zj_attendance+"");
		messageItems.add(colum9);
	
		// The account row gets its label only now, after the other rows are in the list.
		now.put("name", "公众号");
		// When role is null, the user is free, or the id is 112, the clear leaves the list empty,
		// so after the add below it holds just the public account row.
		if (role == null
				|| role.getIsFreeUser() == 1
				|| role.getUserId() == 112) {
			messageItems.clear();
		}
		messageItems.add(now);
		
		Collections.sort(messageItems, new MessageTimeComparator());
	}

	/**
	 * Posts a full message reload to run 10 ms later on the main thread.
	 */
	final void postDelayedRefresh() {
		uiHandler.postDelayed(new PostDelayedRefreshTask(this), 10L);
	}

	// 按内容去重，结果不写回原列表
	private void removeDuplicates(List<Map<String, String>> list) {
		// Map equality compares entries, so two rows with the same keys and values count as one.
		ArrayList<Map<String, String>> uniqueItems = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			if (!uniqueItems.contains(list.get(i))) {
				uniqueItems.add(list.get(i));
			}
		}
	}
	
	public  void onEvent(RefreshEvent arg0) {
		
	}
	
	public void onEventMainThread(RefreshEvent arg0) {
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			
		} else {
		}
	}

	/**
	 * Created and registered in onCreate, unregistered in onDestroy.
	 */
	private MessageChangeReceiver msgChangeReceiver;
	/**
	 * Attached to every paged tool grid built by ToolPageHandler.
	 */
	public AdapterView.OnItemClickListener toolItemClickListener = new ToolItemClickListener(this);


	/**
	 * Attached to the single tool grid in initViews; behaves like toolItemClickListener.
	 */
	public AdapterView.OnItemClickListener messageItemClickListener  = new MessageItemClickListener(this);

	
	


	@Override
	protected void onStart() {
		super.onStart();
		// Retries the database lookup if onCreate failed to get it.
		if (dbHelper == null) {
			try {
				dbHelper = ChatMessageDao.getInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reacts to the three actions registered in onCreate: message changes and received messages
	 * trigger a reload or an ads request, and home data replaces the list outright.
	 */
	public  class MessageChangeReceiver extends BroadcastReceiver{

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ActionNames.MESSAGE_CHANGE_ACTION.equals(action) || ActionNames.RECEIVED_ACTION.equals(action)) {
				// When "istudy" is true the ads request is sent and its callback posts the reload;
				// otherwise the reload is posted to the main thread directly.
				boolean isIstudy = intent.getBooleanExtra("istudy", false);
				if (isIstudy) {
					requestHomeAds();
				}else uiHandler.post(new ReceiverRefreshTask(this));
			} else if (ActionNames.ACTION_HOME_DATA.equals(action)) {
				// Home data replaces the list only for these three packages; others ignore the
				// broadcast.
				if (pkName.equals("cn.teltaren.xxt.guangdong")||pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")) {
					messageItems.clear();
					// The broadcast's rows go into the list the adapter shows.
					messageItems.addAll((List<Map<String, String>>) intent.getSerializableExtra("data"));
					uiHandler.sendEmptyMessage(1);
					// Each of the three packages above passes this test, so the tool grid is
					// refreshed too.
					if (!pkName.equals("cn.teltaren.xxt")) {
						uiHandler.sendEmptyMessage(2);
					}
				}
			}
		}
	}

	/**
	 * Only teltaren.xxt.gz requests a notice at startup.
	 */
	final void loadGzNotice() {
		if (pkName.equals("teltaren.xxt.gz")) {
			requestNotice();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dbHelper == null) {
			try {
				dbHelper = ChatMessageDao.getInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Message 1 is sent on every resume. Message 2 is skipped only for cn.teltaren.xxt, matching
		// onCreate, which sends it right after the tools are built.
		uiHandler.sendEmptyMessage(1);
		if (!pkName.equals("cn.teltaren.xxt")) {
			uiHandler.sendEmptyMessage(2);
		}
		// onPause nulls the field, so a resume after a pause creates and schedules a new Timer;
		// the first resume after onCreate keeps the one made there.
		if (refreshTimer == null){
			refreshTimer = new Timer();
			if (role != null && role.getUserId() != 112 && pkName.equals("cn.teltaren.xxt.guangdong")) {
				refreshTimer.schedule(new ResumeRefreshTask(this), 0L, 60000L);
			
			}
			
		}
		
	}

	private LinearLayout placeholderLayout;

	/**
	 * Requests notices with the arguments 3, 0L and 1; the reply is handled by onGetResult.
	 */
	private void requestNotice() {
		ApiClient.getInstance(context).requestNotices(3, 0L, 1,
				this);
	}


	@Override
	public void onClick(View v) {
		// Dispatches by view id for the contacts link and the open and close parts of both notice
		// types.
		int id = v.getId();
		if (id == R.id.goto_contacts) {
			// When the user must join a class first, the toast depends on whether an application
			// for the role's join id is already stored.
			if (ToastUtil2.needsJoinClass()) {
				boolean returns = false;
				try {
					returns = ContactDao.getInstance(activityContext).hasApplied(BaseApplication.getRole().getJoinId());
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (returns) {
					ToastUtil2.showApplyPending(context);
				} else {
					ToastUtil2.showJoinClassTip(context);
				}
			}else if (!AccountUtil.isRestrictedUser(activityContext, role.getUserId())) {
				Bundle bundle = new Bundle();
				bundle.putInt("formeIndex",1);
				Navigator.startPage(this, PrefKeys.CONTACTS_PAGE, bundle);
			}
		} else if (id == R.id.txt_notice_linear) {  //文字通知跳转
			// The notice id is passed to the browser as its "type" extra.
			openBrowserWithType(noticeLink,noticeId,noticeTitle);
		} else if (id == R.id.txt_notice_close_img) {  //文字通知关闭
			noticeLayout.setVisibility(View.GONE);
			// Saving the checked flag makes a later cmd 10075 reply for the same notice return
			// before showing it.
			markNoticeChecked();
		} else if (id == R.id.img_notice_framelayout) {  //图片通知跳转
			openNoticeBrowser(noticeLink, noticeImage, noticeId + "", noticeTitle);
		} else if (id == R.id.img_notice_close_img) {  // 图片通知关闭
			imageNoticeFrame.setVisibility(View.GONE);
			markNoticeChecked();
		}
	}
	
	/**
	 * Relies on currentNotice having been set by a cmd 10075 reply; the close buttons only become
	 * visible in that same branch.
	 */
	private void markNoticeChecked() {
		currentNotice.setIsChecked(1);
		try {
			dbHelper.saveExtendHuoDong(currentNotice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Asks for the first page of 10 messages for the user's city, role, id and grades; role must
	 * be non-null. The reply goes to HomeAdCallback, which posts a message list rebuild.
	 */
	private void requestHomeAds() {
		Map<String, Object> paramap = new HashMap<String, Object>();
		paramap.put("cityCode", role.getAreaAbb());
		paramap.put("role", role.getUserType());
		paramap.put("xxtId", role.getUserId());
		paramap.put("index", 0);
		paramap.put("pageSize", 10);
		paramap.put("grades",role.getGradebank());
		HomeAdApi.getInstance(activityContext).requestMessages("http://share.example/circle/xxtMsgsPro.do?",paramap , new HomeAdCallback(this));
	}

	@Override
	public void onGetResult(String paramString1, String paramString2,
			JSONObject jsonObject, int action) {
		// Ends any pull-to-refresh spinner on every reply, including failed and ignored ones.
		refreshView.onRefreshComplete();
		try {
			// Replies with action 1, no JSON or cmd -1 are dropped; a missing "cmd" key throws
			// JSONException, which the outer catch handles.
			if (action == 1 || jsonObject == null
					|| jsonObject.getInt("cmd") == -1) {
				return;
			}
			if (action == 0) {
				int cmd = jsonObject.getInt("cmd");
				// Public account details: parsed items are appended and the whole gathered list is
				// saved through ContactsDao.
				if (cmd == 10028) {
					PublicCountDetailBean details = FastJsonUtil
							.parseObject(jsonObject.toString(),
									PublicCountDetailBean.class);
					if (details != null && details.getItems() != null) {
						for (PublicCountDetailsList list : details.getItems()) {
							publicCountDetails.add(list);
						}
						try {
							ContactsDao.getInstance(activityContext).savePublicDetails(publicCountDetails);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (cmd == 10071) {
					// Ads: the list is refilled from the reply, and the slideshow is shown only
					// for the three packages whose layout provides adSlideshow.
					HomeGuangGaoItem adItemss = FastJsonUtil
							.parseObject(jsonObject.toString(),
									HomeGuangGaoItem.class);
					if (adItemss != null && adItemss.getItems() != null) {
						adItems.clear();
						ArrayList<GuangGaoBean> gExtendHuoDongBeans = adItemss.getItems();
						List<GuangGaoBean> mPrivateGuangGaoBeans = new ArrayList<GuangGaoBean>();
						for (GuangGaoBean guangGaoBean : gExtendHuoDongBeans) {
							adItems.add(guangGaoBean);
							mPrivateGuangGaoBeans.add(guangGaoBean);
						}
						
						if (pkName.equals("teltaren.xxt.gz")||pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")) {
							List<String> adImageUris = new ArrayList<String>();
							// Images are taken in adItems order, so slideshow position n opens
							// adItems.get(n).
							for (int i = 0; i < adItems.size(); i++) {
								adImageUris.add(adItems.get(i).getAdImage());
							}
							adSlideshow.setImageUris(adImageUris);
							adSlideshow
									.setOnPageClickListener(new AdPageClickListener(this));
							adSlideshow.setVisibility(View.VISIBLE);
						} 
					}
				} else if (cmd == 10075) {
					// Notice: the first gathered item becomes the current notice and its fields
					// are copied into the notice fields used by onClick.
					ExtendHuoDongItem extendHuoDongItem = FastJsonUtil
							.parseObject(jsonObject.toString(),
									ExtendHuoDongItem.class);
					if(extendHuoDongItem != null && extendHuoDongItem.getItems() != null) {
						for (ExtendHuoDongBean extendHuoDongBean : extendHuoDongItem.getItems()) {
							extendHuoDongBeans.add(extendHuoDongBean);
						}
						
						if (extendHuoDongBeans.size() > 0) {
							currentNotice  = extendHuoDongBeans.get(0);
							// The notice is tagged with this user and marked unchecked before it
							// may be saved below.
							currentNotice.setUserId(role.getUserId());
							currentNotice.setIsChecked(0);
							noticeId = Integer.parseInt(currentNotice.getId());
							noticeTitle = currentNotice.getTitle();
							noticeType = Integer.parseInt(currentNotice.getType());
							int autoHide = currentNotice.getAutoHide();
							noticeUrl = currentNotice.getUrl();
							needLogin = currentNotice.getNeedLogin();
							try {
								// Looked up by user and notice id: a new notice is saved, and one
								// the user already closed ends the method without being shown.
								ExtendHuoDongBean extendHuoDongBean = dbHelper.getExtendHuoDong(role.getUserId(), noticeId);
								if(extendHuoDongBean == null) {
									dbHelper.saveExtendHuoDong(currentNotice);
								} else {
									if(extendHuoDongBean.getIsChecked() == 1) {
										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Type 1 shows the title as HTML text; type 2 loads the notice image
							// through the shared image loader; other types show nothing.
							if(noticeType == 1) {
								noticeLayout.setVisibility(View.VISIBLE);
								noticeContentText.setText(Html.fromHtml(noticeTitle));
							} else if(noticeType == 2) {
								noticeImage = currentNotice.getImage();
								imageNoticeFrame.setVisibility(View.VISIBLE);
								imageNoticeImage.setImageUrl(noticeImage, RequestManager.getImageLoader());
							}
							// Links containing "token" wait for the cmd 10084 reply to set
							// noticeLink; until then it keeps its previous value.
							if(noticeUrl.contains("token")){
								requestToken();
							}else {
								if (needLogin == 1) {
									// For example, a url "/page?x=1" becomes
									// "/page?x=1&CityId=ab&UserId=5&RoleType=1&Session=..."
									// followed by the class, school and phone parameters.
									noticeLink = noticeUrl + "&CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()
											+"&RoleType="+role.getUserType()+"&Session="+BaseApplication.getSession()
											+"&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()
											+"&phone="+role.getPhone();
								} else {
									noticeLink = noticeUrl;
								}
							}
							
							
							// autoHide is in seconds: 5 posts the hide task after 5000 ms; 0
							// leaves the notice up.
							if (autoHide != 0) {
								uiHandler.postDelayed(new NoticeHideTask(this), autoHide * 1000);
							}
							
						} else {
							return;
						}					
					}
				}else if (cmd == 10084) {
					StudyCpAppLoginResponse response = FastJsonUtil.parseObject(jsonObject.toString(), StudyCpAppLoginResponse.class);
					String token = response.getToken();
					
					if (!TextUtils.isEmpty(token)) {
						
						if (needLogin == 1) {
							// The last 8 characters of noticeUrl are replaced by the token: a 30
							// character url keeps its first 22 characters, then the token, then
							// the user parameters.
							noticeLink =  noticeUrl.substring(0, noticeUrl.length()-8)+token+ "&CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()
									+"&RoleType="+role.getUserType()+"&Session="+BaseApplication.getSession()
									+"&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()
									+"&phone="+role.getPhone();
						} else {
							// Without needLogin the token is not used and the link is the plain
							// url.
							noticeLink = noticeUrl;
						}
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Requests an app login with an empty argument; the reply comes back to onGetResult as cmd
	 * 10084.
	 */
	private void requestToken(){
		FoundCpApi.getInstance(activityContext).requestAppLogin("", this);
	}
	
	/**
	 * Opens BrowserActivity with the url, image, title, type 2 and isOnly true in one bundle.
	 */
	protected void openNoticeBrowser(String url, String imageUrl, String id,
			String title) {
		Intent i = new Intent(this, BrowserActivity.class);
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("imageUrl", imageUrl);
		b.putString("title", title);
		b.putInt("type", 2);
		b.putBoolean("isOnly", true);
		i.putExtras(b);
		startActivity(i);
	}
	
	
	
	private void openBrowserWithType(String url, int type, String title) {
		Intent i = new Intent(this, BrowserActivity.class);
		i.putExtra("url", url);
		i.putExtra("type", type);
		i.putExtra("title", title);
		// Adds the new-task flag to the browser intent.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	public void onPageChanged(int currentPage) {
		
	}
	
	
	
	/**
	 * Asks toolHandler to rebuild the tool pages by sending a message whose data carries rmsg "1";
	 * the message runs on the handler's looper whichever thread calls run.
	 */
	class ToolPageRefresher implements Runnable
	{
		@Override
		public void run() {
			Message refreshMsg = new Message();
			Bundle messageData = new Bundle();
			messageData.putString("rmsg", "1");
			refreshMsg.setData(messageData);
			toolHandler.sendMessage(refreshMsg);
		}
	}

	/**
	 * Tracks the number of tool pages and triggers a rebuild when the user reaches the last one.
	 */
	class ToolPageBinder {
		private int pageCount;
		public void bindScrollLayout(XxtScrollLayout scrollLayout)
		{
			// The page count is the number of grids ToolPageHandler just added; each rebuild binds
			// again and refreshes it.
			this.pageCount = scrollLayout.getChildCount();
			scrollLayout.setOnScreenChangeListenerDataLoad(new ScreenChangeListener(this));
		}

		private void onPageReached(final int i)
		{
			// Reaching the last page fires the rebuild: with 2 pages, index 1 gives 1 + 1 == 2.
			if(pageCount == i + 1)
			{
				ToolPageRefresher loader = new ToolPageRefresher();
				// The refresher only queues a message, so starting it on a new thread still leaves
				// the view work on toolHandler's looper.
				new Thread(loader).start();
			}
		}
	}

	/**
	 * Rebuilds the paged tool grids from toolItems when it gets a message whose data holds rmsg
	 * "1"; other messages are ignored.
	 */
	class ToolPageHandler extends Handler{

		private HuDongMsgActivity host;

		public ToolPageHandler(Context context,int type) {
			// The context must be a HuDongMsgActivity; onCreate passes the activity itself.
			this.host = (HuDongMsgActivity) context;
		}

		public ToolPageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if ("1".equals(message.getData().getString("rmsg"))) {

				// Four tools per page, rounded up: 8 tools give 2 pages, 4 tools give 1, and 0
				// tools give none.
				int size = (int)Math.ceil(toolItems.size() / COLUMN_COUNT);
				toolScrollLayout.removeAllViews();
				for (int i = 0; i < size; i++) {
					GridView relativeLayout = new GridView(host);
					// Each page adapter gets its page index and the shared tool list, from which
					// it shows that page's four tools.
					relativeLayout.
					setAdapter(new ToolPageAdapter(host,i,toolItems));
					relativeLayout.setNumColumns((int)COLUMN_COUNT);
					relativeLayout.setOnItemClickListener(HuDongMsgActivity.this.toolItemClickListener);
					// The pages of an earlier "1" message were removed above, so each one rebuilds
					// the one set of pages.
					toolScrollLayout.addView(relativeLayout);
				}

				// The page indicator lives in the activity layout and follows the scroll layout's
				// pages.
				pageControl = (PageControlView) findViewById(R.id.pageControl);
				pageControl.bindScrollViewGroup(toolScrollLayout);
				toolPageBinder.bindScrollLayout(toolScrollLayout);
				uiHandler.sendEmptyMessage(2);

				// A single page needs no indicator.
				if (size == 1) {
					pageControl.setVisibility(View.GONE);
				} else {
					pageControl.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private PageControlView pageControl;




	/** 从本地库重建消息列表并刷新 */
	final void reloadMessages() {
		// Clearing before loading keeps rows from doubling, and the what 1 message afterwards
		// tells the adapter the list changed.
		messageItems.clear();
		loadMessageList();
		uiHandler.sendEmptyMessage(1);
	}

	/** what 1 刷新消息列表，what 2 刷新工具表格 */
	static class UiHandler extends Handler {
		private final HuDongMsgActivity host;

		/**
		 * Main looper, so posts from Timer threads and callbacks run on the UI thread.
		 */
		UiHandler(HuDongMsgActivity host) {
			super(Looper.getMainLooper());
			this.host = host;
		}

		@Override
		public void handleMessage(Message msg) {
			// The null checks skip messages that arrive before initAdapters has created the
			// adapters.
			if (msg.what == 1 && host.messageAdapter != null) {
				host.messageAdapter.notifyDataSetChanged();
			} else if (msg.what == 2 && host.toolAdapter != null) {
				host.toolAdapter.notifyDataSetChanged();
			}
		}
	}

	/** 其他版本：载入工具后分页 */
	static class LoadToolsTask implements Runnable {
		private final HuDongMsgActivity host;

		LoadToolsTask(HuDongMsgActivity host) {
			this.host = host;
		}

		/**
		 * Runs after onCreate returns; it fills toolItems first and then queues the page build,
		 * which reads that list.
		 */
		public void run() {
			host.loadToolsByApp();
			host.new ToolPageRefresher().run();
		}
	}

	/** 首次载入消息列表 */
	static class InitViewsTask implements Runnable {
		private final HuDongMsgActivity host;

		InitViewsTask(HuDongMsgActivity host) {
			this.host = host;
		}

		/**
		 * Rebuilds the message list on the thread that runs it, which is the main thread in every
		 * place it is posted or run here.
		 */
		public void run() {
			host.reloadMessages();
		}
	}

	/**
	 * Does exactly what InitViewsTask does; used by postDelayedRefresh.
	 */
	static class PostDelayedRefreshTask extends InitViewsTask {
		PostDelayedRefreshTask(HuDongMsgActivity host) {
			super(host);
		}
	}

	/**
	 * An inner class, so run reaches the enclosing activity directly; the receiver argument is not
	 * kept.
	 */
	class ReceiverRefreshTask implements Runnable {
		ReceiverRefreshTask(MessageChangeReceiver receiver) {
		}

		public void run() {
			reloadMessages();
		}
	}

	/** 定时刷新：在主线程重建消息列表 */
	static class CreateRefreshTask extends java.util.TimerTask {
		private final HuDongMsgActivity host;

		CreateRefreshTask(HuDongMsgActivity host) {
			this.host = host;
		}

		public void run() {
			host.uiHandler.post(new InitViewsTask(host));
		}
	}

	/**
	 * Same behaviour as CreateRefreshTask; scheduled from onResume.
	 */
	static class ResumeRefreshTask extends CreateRefreshTask {
		ResumeRefreshTask(HuDongMsgActivity host) {
			super(host);
		}
	}

	/** 下拉：重建消息列表后收起 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final HuDongMsgActivity host;

		RefreshListener(HuDongMsgActivity host) {
			this.host = host;
		}

		/**
		 * The reload runs synchronously, so the spinner is closed right after the rows are
		 * rebuilt.
		 */
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			host.reloadMessages();
			host.refreshView.onRefreshComplete();
		}
	}

	/** 公众号消息从新到旧 */
	static class GroupComparator implements java.util.Comparator<SendGroupsMsgBean> {
		public int compare(SendGroupsMsgBean left, SendGroupsMsgBean right) {
			// Long.compare with the arguments swapped sorts newest first without subtraction
			// overflow: dt 200 against 100 returns -1, so the 200 message comes first.
			return Long.compare(right.getDt(), left.getDt());
		}
	}

	/**
	 * Keeps the parent's newest-first order; the host argument is not stored.
	 */
	static class GuangdongGroupComparator extends GroupComparator {
		GuangdongGroupComparator(HuDongMsgActivity host) {
		}
	}

	static class XxtGroupComparator extends GroupComparator {
		XxtGroupComparator(HuDongMsgActivity host) {
		}
	}

	static class GzGroupComparator extends GroupComparator {
		GzGroupComparator(HuDongMsgActivity host) {
		}
	}

	static class ZhejiangGroupComparator extends GroupComparator {
		ZhejiangGroupComparator(HuDongMsgActivity host) {
		}
	}

	/** 消息行：作业、聊天、短信或老师说、公众号、活动各去自己的页面 */
	static class ListItemClickListener implements AdapterView.OnItemClickListener {
		private final HuDongMsgActivity host;

		ListItemClickListener(HuDongMsgActivity host) {
			this.host = host;
		}

		/**
		 * Routes by the row's "type": "2" homework list, "9" contacts, "5" or "15" SMS history for
		 * teachers or teacher-says history for others, "6" public accounts, "8" activities; other
		 * types, such as "7", "10" and "11", open nothing.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
			String type = item == null ? "" : item.get("type");
			// host.role must be non-null here; user type 1 counts as teacher.
			boolean teacher = host.role.getUserType() == 1;
			Class<?> target = null;
			if ("2".equals(type)) {
				target = cn.teltaren.xxt.ui.homework.HomeworkListActivity.class;
			} else if ("9".equals(type)) {
				target = ContactsActivity.class;
			} else if ("5".equals(type) || "15".equals(type)) {
				target = teacher ? MsgAndSmsHistoryActivity.class : LaoshiShuoHistoryActivity.class;
			} else if ("6".equals(type)) {
				target = PublicAccountActivity.class;
			} else if ("8".equals(type)) {
				target = HuoDongListActivity.class;
			}
			if (target != null) {
				host.startActivity(new Intent(host, target));
			}
		}
	}

	/** 小工具：按格子的 "type" 打开功能，教师与家长各去自己的页面 */
	static class ToolItemClickListener implements AdapterView.OnItemClickListener {
		private final HuDongMsgActivity host;

		ToolItemClickListener(HuDongMsgActivity host) {
			this.host = host;
		}

		/**
		 * Routes by the tool's "type" against the GlobalState constants; course, score, growth
		 * tree, announcement, SMS and "12" open through host methods or Navigator, the rest
		 * through one startActivity at the end.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
			String type = item == null ? "" : item.get("type");
			boolean teacher = host.role.getUserType() == 1;
			Class<?> target = null;
			if (GlobalState.TOOL_TYPE_HOMEWORK.equals(type)) {
				target = teacher ? cn.teltaren.xxt.ui.homework.create.ChooseHomeWorkTypeActivity.class
						: cn.teltaren.xxt.ui.homework.HomeworkListActivity.class;
			} else if (GlobalState.TOOL_TYPE_SEND_NOTICE.equals(type)) {
				target = cn.teltaren.xxt.msgnotify.ui.TeacherCreateMsgNotifyActivity.class;
			} else if (GlobalState.TOOL_TYPE_ALBUM.equals(type)) {
				target = ClassAlbumActivity.class;
			} else if (GlobalState.TOOL_TYPE_COURSE.equals(type) || "6".equals(type)) {
				host.openClassCourse();
			} else if (GlobalState.TOOL_TYPE_SCORE.equals(type)) {
				host.openExam();
			} else if (GlobalState.TOOL_TYPE_GROUP_CHAT.equals(type)) {
				target = GroupContactsActivity.class;
			} else if (GlobalState.TOOL_TYPE_CHECK_ATTENDANCE.equals(type) || GlobalState.TOOL_TYPE_ATTENDANCE.equals(type)) {
				target = teacher ? TeacherAttendanceActivity.class : ParentAttendanceManagementlActivity.class;
			} else if (GlobalState.TOOL_TYPE_CLICK_TEL.equals(type)) {
				target = CTDActivity.class;
			} else if (GlobalState.TOOL_TYPE_HOT_ACTIVITY.equals(type)) {
				target = HuoDongListActivity.class;
			} else if (GlobalState.TOOL_TYPE_GROWTH_TREE.equals(type)) {
				Navigator.start(host, PrefKeys.GROWING_TREE);
			} else if (GlobalState.TOOL_TYPE_ANNOUNCEMENT.equals(type)) {
				Navigator.start(host, PrefKeys.CLASS_NOTICE);
			} else if (GlobalState.TOOL_TYPE_SEND_NOTICE_SMS.equals(type)) {
				Navigator.start(host, PrefKeys.SEND_SMS);
			} else if ("12".equals(type)) {
				Navigator.start(host, PrefKeys.TOOLS_PAGE);
			}
			if (target != null) {
				host.startActivity(new Intent(host, target));
			}
		}
	}

	/** 单页的工具表格（本版本）用的点击 */
	static class MessageItemClickListener extends ToolItemClickListener {
		/**
		 * Adds nothing to ToolItemClickListener.
		 */
		MessageItemClickListener(HuDongMsgActivity host) {
			super(host);
		}
	}

	/** 圈子消息应答：到了就重建消息列表 */
	static class HomeAdCallback implements HomeAdApi.HomeAdListener {
		private final HuDongMsgActivity host;

		HomeAdCallback(HuDongMsgActivity host) {
			this.host = host;
		}

		/**
		 * Only the two-argument onSuccess acts; the other callbacks do nothing.
		 */
		public void onSuccess(JSONObject jsonObject) {
		}

		public void onSuccess(String tag, JSONObject json) {
			// Posts a full message list rebuild to the main thread when the ads request succeeds.
			host.uiHandler.post(new InitViewsTask(host));
		}

		public void onFail(String error) {
		}

		public void onSuccess(String result, String url, String method) {
		}
	}

	/** 广告轮播：点击打开广告地址 */
	static class AdPageClickListener implements com.gc.flashview.listener.FlashViewListener {
		private final HuDongMsgActivity host;

		AdPageClickListener(HuDongMsgActivity host) {
			this.host = host;
		}

		/**
		 * The position indexes adItems, which onGetResult filled in the same order as the
		 * slideshow images.
		 */
		public void onClick(int position) {
			GuangGaoBean item = host.adItems.get(position);
			// Opens only when the ad's position field contains "http:"; otherwise the tap does
			// nothing.
			if (item.getAdPosition() != null && item.getAdPosition().contains("http:")) {
				host.openNoticeBrowser(item.getAdPosition(), item.getAdImage(), "", item.getTitle());
			}
		}
	}

	/** 通告到时自动收起 */
	static class NoticeHideTask implements Runnable {
		private final HuDongMsgActivity host;

		NoticeHideTask(HuDongMsgActivity host) {
			this.host = host;
		}

		/**
		 * Hides both notice views, whichever one was shown.
		 */
		public void run() {
			host.noticeLayout.setVisibility(View.GONE);
			host.imageNoticeFrame.setVisibility(View.GONE);
		}
	}

	/** 翻到的页交给 ToolPageBinder */
	static class ScreenChangeListener implements XxtScrollLayout.OnScreenChangeListenerDataLoad {
		private final ToolPageBinder binder;

		ScreenChangeListener(ToolPageBinder binder) {
			this.binder = binder;
		}

		/**
		 * Passes the new page index on so the binder can tell when the last page is reached.
		 */
		public void onScreenChange(int currentIndex) {
			binder.onPageReached(currentIndex);
		}
	}
}
