/*
 * Runs a home screen that shows message summary rows, tool shortcuts, an ad slide show and a
 * notice banner that the user can close. The rows and tools come from the local message database
 * and from server replies. Lifecycle callbacks, pull-to-refresh, EventBus RefreshEvents and
 * broadcasts each rebuild listData through buildListFromDb, then ask the main-thread handler to
 * refresh the list adapter. Server replies arrive in onGetResult, which dispatches on the reply's
 * cmd and updates shared fields such as cpBeans, guangGaoBeans, currentHuoDong and noticeLinkUrl.
 * Tool pages are rebuilt through a chain: handler message 2, a 10 ms delay, a worker thread, then
 * MessageHandler on the main looper.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import app.core.lib.common.account.AccountUtil;
import app.core.lib.common.screen.AppVersionUtil;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.adapter.FoundCpAdapter;
import cn.teltaren.xxt.adapter.MessageListAdapter;
import cn.teltaren.xxt.adapter.ToolPageAdapter;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.home.ApiClient;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ExtendHuoDongBean;
import cn.teltaren.xxt.bean.FoundCpAndAdsList;
import cn.teltaren.xxt.bean.FoundCpAppLoginResponse;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.HomeGuangGaoItem;
import cn.teltaren.xxt.bean.PreferenceToolsEntity;
import cn.teltaren.xxt.bean.PublicCountDetailBean;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.bean.huodong.ExtendHuoDongItem;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;
import cn.teltaren.xxt.ui.fragment.PublicAccountListFragment;
import cn.teltaren.xxt.ui.home.HuDongMainAdapter;
import cn.teltaren.xxt.util.CpToolsLoader;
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
import com.gc.flashview.listener.OnPageClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZJMainHuDongMsgActivity extends XXTBaseActivity implements View.OnClickListener,ResultCallback{

	/**
	 * A float so that toolItems.size() / COLUMNS_PER_PAGE keeps its fraction before Math.ceil;
	 * with an int divisor, 5 items would give 1 page instead of 2.
	 */
	private static final float COLUMNS_PER_PAGE = 4f;
	/**
	 * A String.format pattern that takes one string and then three integers, in that order;
	 * passing a non-integer for any %d throws IllegalFormatConversionException.
	 */
	public static final String classCourseUrlPath = "/mobile/admin/webapp/classcoursev2t/index?areaAbb=%s&schoolId=%d&userId=%d&accountType=%d";
	
	private NoScrollGridView toolsGridView;
    private FoundCpAdapter cpGridAdapter;
	private TextView gotoContactsText;
	private TextView toolsNameText;
	private ImageView loginScanButton;
	private ImageView moreButton;
	
	//公告区域
	LinearLayout txtNoticeLayout;
	private TextView txtNoticeContent;
	private ImageView txtNoticeCloseImage;
	private ImageView imgNoticeCloseImage;
	private NetworkImageView imgNoticeImage;
	FrameLayout imgNoticeLayout;
	
	private int unusedCount;
	PullToRefreshScrollView refreshScrollView;
	private LinearLayout contentLayout;
	/**
	 * Set only by the 10075 reply in onGetResult. markNoticeChecked dereferences it and is reached
	 * only from the close buttons of banners made visible in that same branch.
	 */
	private ExtendHuoDongBean currentHuoDong;
	private int userType;
	
	private String cpAppId;
	private String cpAppName;
	private int cpLoginType;
	private XxtScrollLayout toolsScrollLayout;
	public MessageHandler messageHandler;
	private PageControlView pageControl;
	private ScreenChangeHelper screenChangeHelper;
	private LinearLayout toolsLayout;
	private LinearLayout emptyLayout;
	private TextView titleText;
	private TextView cpListTitle;
	HuDongMainAdapter huDongAdapter;
	StudyCpListViewOnItemClickListener cpListListener;
	FlashView slideShowView;
	ArrayList<String> pageUrls;
	Intent intent;
	Context appContext;
	private int huoDongType;
	private List<Map<String, String>> toolItems;
    List<ChatMessage> chatMessages;
    private List<SendGroupsMsgBean> groupMessages;
    private SendGroupsMsgBean latestGroupMessage;
	MessageListAdapter listAdapter;
	private MessageChangeReceiver messageReceiver;
	NoScrollListView noScrollListView;
	/**
	 * noticeId, noticeTitle, huoDongUrl, needLogin, imageUrl and noticeLinkUrl all describe the
	 * single notice taken from the 10075 reply, and onClick reads them when the banner is tapped.
	 */
	private int noticeId = 0;
	private String huoDongUrl = "";
	/**
	 * Passed as the category argument of getCpsByCategory in loadTeacherCourse.
	 */
	private int publicAccountId = 1;
	private int needLogin = 0;
	private String imageUrl = "";
	private String noticeTitle = "";
	private String noticeLinkUrl = "";
	/**
	 * Backs listAdapter. Each rebuild clears and refills this same list instance; only the
	 * PUBLIC_ACCOUNT_CHANGED broadcast points the field at another list.
	 */
	List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	/**
	 * Holds the tool apps from the 10099 reply, minus those with status 1. It is shared with
	 * cpGridAdapter, the grid click listeners and the tools screen.
	 */
	List<FoundCpBean> cpBeans = new ArrayList<FoundCpBean>();
	/**
	 * Each 10028 reply appends to this list, and the whole accumulated list is then saved.
	 */
	private ArrayList<PublicCountDetailsList> publicCountDetails = new ArrayList<PublicCountDetailsList>();
	private ChatMessageDao dbManager = null;
	List<GuangGaoBean> guangGaoBeans = new ArrayList<GuangGaoBean>();
	ScrollView scrollView = null;
	/**
	 * Every 10075 reply appends to this list. Index 0 is the notice shown, so it stays the first
	 * notice received while the activity lives.
	 */
	private List<ExtendHuoDongBean> huoDongBeans = new ArrayList<ExtendHuoDongBean>();
	private int subVersion = 0;
	public int pageIndex = 0;
	/**
	 * Cleared by the first 10075 reply that passes the closed-notice check, so the activity row is
	 * inserted only once.
	 */
	private boolean firstLoad = true;
	/**
	 * Kept so that buildListFromDb can put the activity row back at the top after it clears and
	 * sorts listData.
	 */
	private Map<String, String> huoDongListItem;

	/**
	 * Built while the activity is constructed, so it runs on the main looper. Message 1 refreshes
	 * the message list adapter, message 2 starts the tool page rebuild, and any other value is
	 * ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				listAdapter.notifyDataSetChanged();
				break;
			case 2:
				scheduleShowPages();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Click handler for the tool page grids built in MessageHandler. For app items the "type" key
	 * holds the app id (see loadCpTools), so it is matched against cpBeans and the first match
	 * logs in with login type 5, which the 10084 reply then launches.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// Stops on non-map items, and whenever hasValidPkName returns false.
			if (!(item instanceof Map) || !hasValidPkName()) {
				return;
			}
			Object appId = ((Map<?, ?>) item).get("type");
			for (FoundCpBean cpBean : cpBeans) {
				if (cpBean.getAppId() != null && cpBean.getAppId().equals(appId)) {
					loginCpApp(cpBean, cpBean.getAppId(), cpBean.getName(), 5);
					break;
				}
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another screen sends refresh broadcasts; this activity's own receiver
		// listens for CONTACTS_CHANGED, so it receives the second one as well.
		sendRefreshBroadcasts();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		GlobalState.currentPage = 0;
	}
	
	/**
	 * The order matters here. role and subVersion are read before initViews, which uses
	 * subVersion. dbManager must exist before buildListFromDb runs. Views must exist before
	 * initAdapters and before the receiver can trigger a refresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zj_main_hudong_msg_layout);

		appContext = ZJMainHuDongMsgActivity.this;
		// The progress dialog opened here is closed by onCpLoadFinished, which runs further down
		// in this method.
		if (!isFinishing()) {
			DialogUtil.showProgressDialog(this, "正在加载，请稍候...");
		}
		
		toolItems = new ArrayList<Map<String,String>>();
		
		role = BaseApplication.getRole();
		subVersion = BaseApplication.getConfig().getSubversion();
		userType = BaseApplication.getRole().getUserType();

		// buildListFromDb needs a non-null dbManager, so if getInstance throws here, onStart and
		// onResume retry while it is still null.
		try {
			dbManager = ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Paired with unregister in onDestroy; it delivers each RefreshEvent to onEventMainThread.
		EventBus.getDefault().register(this);
		
		listData.clear();
		initViews();
		initAdapters();

		// Unregistered in onDestroy. It is registered after initAdapters because its
		// PUBLIC_ACCOUNT_CHANGED branch signals listAdapter.
		messageReceiver = new MessageChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionNames.CONTACTS_CHANGED);
		filter.addAction(ActionNames.STUDY_CHANGED);
		filter.addAction(ActionNames.PUBLIC_ACCOUNT_CHANGED);
		registerReceiver(messageReceiver, filter);

		screenChangeHelper = new ScreenChangeHelper();
		// Only the context argument is stored; it becomes the activity that MessageHandler builds
		// its grids with.
		messageHandler = new MessageHandler(this, 1);
		huDongAdapter = new HuDongMainAdapter(this, appContext, role);
		// onCreate runs on the main thread, so runOnUiThread runs this block at once, and the tool
		// list and message rows exist before onCreate returns.
		runOnUiThread(new Runnable() {
			public void run() {
					onCpLoadFinished();
					buildListFromDb();
			}
		});
		
		// After two seconds the tool grid's click listener is replaced by a
		// StudyCpListViewOnItemClickListener over cpBeans.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				 bindCpListListener();
			}
		}, 2000L);

		// Both requests are sent only for the teacher package name, and their replies come back
		// through onGetResult.
		loadTeacherData();
		
		loadTeacherCourse();
		
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(messageReceiver);
    }
	
	/**
	 * EventBus calls this on the main thread for each posted RefreshEvent. The rows are rebuilt
	 * before message 1, so the adapter refresh sees the new data.
	 */
	public void onEventMainThread(RefreshEvent event) {        
        buildListFromDb();
		handler.sendEmptyMessage(1);
    }

	
	/**
	 * Needs initViews to have run first. Both adapters receive the activity's lists, which later
	 * code refills in place before signalling a redraw.
	 */
	private void initAdapters() {
        cpGridAdapter = new FoundCpAdapter(this, cpBeans);
        toolsGridView.setAdapter(cpGridAdapter);

		listAdapter = new MessageListAdapter(this, listData);
		noScrollListView.setAdapter(listAdapter);
	}

    /**
     * Returns false only when a session exists and equals the empty string; a null session counts
     * as valid.
     */
    private boolean hasValidPkName() {
        return (BaseApplication.getSession()==null || !BaseApplication.getSession().equals(""));
    }

    /**
     * Stores the app id, name and login type in fields because the 10084 reply reads them to
     * decide how to launch. The request itself sends the bean's numeric id as a string.
     */
    private void loginCpApp(FoundCpBean foundCpBean,String appId,String appName,int loginType) {
        cpAppId = appId;
        cpAppName = appName;
        cpLoginType = loginType;
        DialogUtil.showProgressDialog(this, "正在登录授权...");
        DialogUtil.setDialogCancelable(true);
        FoundCpApi.getInstance(appContext).requestAppLogin(String.valueOf(foundCpBean.getId()), this);
    }

    /**
     * Replaces whatever click listener the grid had; it is scheduled two seconds after onCreate.
     */
    private void bindCpListListener() {
        toolsGridView.setOnItemClickListener(new StudyCpListViewOnItemClickListener(appContext, cpBeans, false));
    }

	/**
	 * Finds the title and top buttons in the activity layout and everything else in contentLayout,
	 * which is inflated detached and added to the pull-to-refresh ScrollView at the end.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.msg_refreshlistview_id);
		// Sub-version 1 enables pull-down refresh with one title; any other value disables refresh
		// and uses a different title.
		if(subVersion == 1){
			refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			titleText.setText(R.string.zj_app_name2);
		}else{
			refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			titleText.setText(R.string.study_circle);
		}
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						 // The refresh is local only: the rows are rebuilt from the database and
						 // the spinner is closed at once, with no network request.
						 buildListFromDb();
						 handler.sendEmptyMessage(1);
						 refreshView.onRefreshComplete();
					}
				});
	
		contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.hudong_msg_content_layout, null);
		// The slide-show view id depends on the package name, so slideShowView refers to a
		// different view of the same layout for each package.
		if(pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher")){
			slideShowView = (FlashView) contentLayout.findViewById(R.id.zj_found_slideshowView);
		}else{
			slideShowView = (FlashView) contentLayout.findViewById(R.id.found_slideshowView);
		}
		emptyLayout = new LinearLayout(appContext);
		toolsLayout = (LinearLayout)contentLayout.findViewById(R.id.linear_tools_id);
		toolsScrollLayout = (XxtScrollLayout)contentLayout.findViewById(R.id.ScrollLayoutTest);
		toolsNameText = (TextView)contentLayout.findViewById(R.id.tools_name);
		gotoContactsText = (TextView) findViewById(R.id.goto_contacts);
		loginScanButton = (ImageView) findViewById(R.id.login_scan_btn);
		moreButton = (ImageView) findViewById(R.id.ivMore);
		
		//公告区域
		txtNoticeLayout = (LinearLayout)contentLayout.findViewById(R.id.txt_notice_linear);
		txtNoticeCloseImage = (ImageView) contentLayout.findViewById(R.id.txt_notice_close_img);
		txtNoticeContent = (TextView) contentLayout.findViewById(R.id.txt_notice_content);
		
		imgNoticeLayout = (FrameLayout) contentLayout.findViewById(R.id.img_notice_framelayout);
		imgNoticeCloseImage = (ImageView) contentLayout.findViewById(R.id.img_notice_close_img);
		imgNoticeImage = (NetworkImageView) contentLayout.findViewById(R.id.img_notice_networkimage);

		
		txtNoticeLayout.setOnClickListener(this);
		imgNoticeLayout.setOnClickListener(this);
		txtNoticeCloseImage.setOnClickListener(this);
		imgNoticeCloseImage.setOnClickListener(this);

		gotoContactsText.setOnClickListener(this);
		loginScanButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		noScrollListView = (NoScrollListView) contentLayout.findViewById(R.id.hudong_listview);
		toolsGridView = (NoScrollGridView) contentLayout.findViewById(R.id.cp_list_gridView);
		cpListTitle = (TextView) contentLayout.findViewById(R.id.cp_listview_title);
		
		// One package hides the tools heading and section. The teacher package keeps the section
		// but turns the heading into an empty 4 dp strip.
		if(pkName.equals("cn.teltaren.xxt.zhejiang")){
			toolsNameText.setVisibility(View.GONE);
			toolsLayout.setVisibility(View.GONE);
		}else if(pkName.equals("cn.teltaren.xxt.android.teacher")){
			toolsNameText.setText("");
			toolsNameText.setHeight(AppVersionUtil.dip2px(appContext, 4.0F));
		}
		
		if(pkName.equals("cn.teltaren.xxt.zhejiang")){
			moreButton.setVisibility(View.GONE);
		}
		
		cpListTitle.setVisibility(View.GONE);
		// Only the public account row (type "6") reacts to taps, and the position indexes listData
		// directly.
		noScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> listItem = listData.get(position);
				if ("6".equals(listItem.get("type"))) {
					openPublicAccountList();
				}
			}
		});
		

		// A ScrollView accepts a single child, so contentLayout is the only view added to it.
		scrollView = refreshScrollView.getRefreshableView();
		scrollView.addView(contentLayout);
	}

	/**
	 * Rebuilds toolItems and then closes the DialogUtil progress dialog. It runs from onCreate and
	 * again after each 10099 reply.
	 */
	final void onCpLoadFinished() {

		toolItems.clear();

		gotoContactsText.setVisibility(View.VISIBLE);
		loadCpTools();

		DialogUtil.closeProgressDialog();
	}//end onCpLoadFinished

	final void openToolsPage() {
		Bundle bundle = new Bundle();
		bundle.putInt("index", 1);
		Navigator.open(context, PrefKeys.TOOLS_PAGE, bundle);
	}

	/**
	 * Loads the type 22 messages into GlobalState.publicAccountMessages before starting the
	 * screen. If the database fails, the error is logged and the screen is not opened.
	 */
	final void openPublicAccountList() {
        try {
            chatMessages = ChatMessageDao.getInstance(appContext).getChatMessages(22);
            Intent intent = new Intent(appContext, PublicAccountListFragment.class);
            GlobalState.publicAccountMessages = chatMessages;
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Study tools from CpToolsLoader come first, then each saved app is inserted at index 0, so
	 * apps end up ahead of the study tools in reverse cpBeans order. Example: cpBeans A, B, C with
	 * saved ids "C,A" gives C, A, then the study tools.
	 */
	private void loadCpTools() {
		
		SharedPreferences prefs = context.getSharedPreferences(PreferenceToolsEntity.getPreferenceName(context, role), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// With nothing saved the value is "default", and split gives a one-element array, so
		// idArr[0] below always exists.
		String cpIds = prefs.getString("cp_tools_ids", "default");
		String[] idArr = cpIds.split(",");
		
		gotoContactsText.setVisibility(View.GONE);
		loginScanButton.setVisibility(View.VISIBLE);
		
		toolItems = CpToolsLoader.loadStudyTools(appContext, role);
		
		int size = cpBeans.size();
		if(size != 0){
			// On the first run with apps, only cpBeans[0] is considered. Its id is saved as the
			// whole selection and written into idArr so that the match below picks it up.
			if(cpIds.equals("default")){
				size = 1;
				FoundCpBean cpBean = cpBeans.get(0);
				editor.putString("cp_tools_ids", cpBean.getAppId());
				editor.commit();
				idArr[0] = cpBean.getAppId(); 
			}
			// Passes the full app list to the tools screen opened by the More button.
			ZJMainToolsActivity.setCpList(cpBeans);
			for(int i=0;i<size;i++){
				FoundCpBean cpBean = cpBeans.get(i);
				for(int j=0;j<idArr.length;j++){
					if(idArr[j].equals(cpBean.getAppId())){
						Map<String, String> listItem = new HashMap<String, String>();
						listItem.put("image", cpBean.getThumb());
						listItem.put("name", cpBean.getName());
						listItem.put("type", cpBean.getAppId());
			        	//用于标识数据来源
						listItem.put("from", "1");
						listItem.put("isclicked", "0");
						// Inserting at 0 puts each match ahead of the items already in toolItems.
						toolItems.add(0,listItem);
						break;
					}
				}
			}
		}
	}
	
	//默认首页列表
	final synchronized void buildDefaultList() {
			// Appends the five fixed rows with placeholder text and no time, without clearing
			// listData first, then sorts them. The homework and SMS placeholders depend on whether
			// the user type is 1.
			Map<String, String> listItem1 = new HashMap<String, String>();
			
			listItem1.put("name", "作业");
			listItem1.put("type", "2");// 作业
		
			if(role.getUserType() == 1){
				listItem1.put("context", "还没收到家长的反馈~");
			}else{
				listItem1.put("context", "老师还没有布置新的作业~");
			}
			
			listItem1.put("image", R.drawable.zj_send_homework + "");
			listItem1.put("unRead", "");
			listData.add(listItem1);
	        
			//聊天
			Map<String, String> listItem2 = new HashMap<String, String>();
			listItem2.put("name", "聊天");
			listItem2.put("type", "9");// 聊天
			listItem2.put("image", R.drawable.zj_group_chat + "");
			listItem2.put("unRead", "");
			listItem2.put("context", "暂时没有新的聊天~");
            listData.add(listItem2);
			
            //老师说或短信
			try {
				Map<String, String> listItem = new HashMap<String, String>();
				if(role.getUserType() == 1){
					listItem.put("name", "短信");
				}else{
					listItem.put("name", "老师说");
				}
				listItem.put("type", "5");// 短信
				
				if(role.getUserType() == 1){
					listItem.put("context", "您还没有收到新短信~");
				}else{
					listItem.put("context", "您还没有收到老师说~");
				}
				listItem.put("unRead", "");
				listItem.put("image", R.drawable.tools_0 + "");
                listData.add(listItem);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 4校园公告
			Map<String, String> listItem3 = new HashMap<String, String>();
			listItem3.put("name", "校园公告");
			listItem3.put("type", "7");// 公告
			listItem3.put("image", R.drawable.zj_class_notic + "");
			listItem3.put("context", "暂时没有新公告~");
			listItem3.put("unRead", "");
			listData.add(listItem3);
			
			// 5公众号
			Map<String, String> pubAccount = new HashMap<String, String>();
			pubAccount.put("type", "6");// 公众号
			pubAccount.put("image", R.drawable.h_public_accont_icon + "");
			pubAccount.put("context", "暂时没有新文章~");
			pubAccount.put("name","公众号");
			listData.add(pubAccount);
			
			Collections.sort(listData,new MessageTimeComparator());
	}
	
    /**
     * Waits 10 ms, then starts a thread whose only job is to send MessageHandler a message
     * carrying rmsg "1". The rebuild runs on MessageHandler's looper, which is the main one
     * because it was created in onCreate.
     */
    final void scheduleShowPages() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ShowPagesTask task = new ShowPagesTask();
				Thread thread = new Thread(task);
				thread.start();
			}
		}, 10L);
	}
	/**
	 * Collects the first of each group of equal maps into tmpList, comparing with Map.equals over
	 * all entries; the cost grows with the square of the list size.
	 */
	private void removeDuplicates(List<Map<String, String>> list) {
		ArrayList<Map<String, String>> tmpList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			if (!tmpList.contains(list.get(i))) {
				tmpList.add(list.get(i));
			}
		}
	}
	
    /**
     * Sends two broadcasts: a message refresh, and CONTACTS_CHANGED with HasDateChange true.
     */
    final void sendRefreshBroadcasts() {
        Intent intent = new Intent();
        intent.setAction(ActionNames.MESSAGE_REFRESH_ACTION);
        sendBroadcast(intent);
        Intent intentContact = new Intent();
        intentContact.putExtra("HasDateChange", true);
        intentContact.setAction(ActionNames.CONTACTS_CHANGED);
        sendBroadcast(intentContact);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Retries the DAO lookup if onCreate could not get it.
		if (dbManager == null) {
			try {
				dbManager = ChatMessageDao.getInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    final void loadTeacherData() {
    	//只有教师端才加载
		if(pkName.equals("cn.teltaren.xxt.android.teacher")){
			loadPublicCount();
		}
    }
	
    /**
     * Asks for the tool apps in category publicAccountId (1); onGetResult handles the reply.
     */
    private void loadTeacherCourse() {
		if(pkName.equals("cn.teltaren.xxt.android.teacher")){
			FoundCpApi.getInstance(appContext).getCpsByCategory(publicAccountId,this);
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		if (dbManager == null) {
			try {
				dbManager = ChatMessageDao.getInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Each resume rebuilds the rows and queues an adapter refresh (1) and a tool page rebuild
		// (2). The posted scroll to the top runs after those two queued messages.
		buildListFromDb();
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(2);
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	//首页各个工具的加载方法
	private void buildListFromDb() {
		// Clears listData and rebuilds the homework (type 2), chat (9), SMS or teacher-says (5),
		// school notice (7) and public account (6) rows. It then sorts them with
		// MessageTimeComparator and, if an activity row exists, puts it back at index 0. For
		// userId 112 or -1, the homework, chat, notice and public account rows show placeholders,
		// and no row gets a time or unread count.
		SendGroupsMsgBean recentMsgBean = null;
		HashMap<String, String> listItem;
		listData.clear();
		listItem = new HashMap<String, String>();
		
		// 1作业
		listItem.put("name", "作业");
		listItem.put("type", "2");// 作业
		// Message type 7 feeds the homework row. When there is no message, the placeholder depends
		// on whether the user type is 1.
		recentMsgBean = dbManager.getLatestMessage(7);
		if (recentMsgBean != null) {
			if (role.getUserId() == 112 || role.getUserId() == -1) {
				if (role.getUserType() == 1) {
					listItem.put("context", "还没收到家长的反馈~");
				} else {
					listItem.put("context", "老师还没有布置新的作业~");
				}
			}else{
				listItem.put("time", recentMsgBean.getDt() + "");
				listItem.put("context", recentMsgBean.getContent());
				listItem.put("unRead", recentMsgBean.getUnreadcount() + "");
			}
			} else {
				if (role.getUserType() == 1) {
					listItem.put("context", "还没收到家长的反馈~");
				} else {
					listItem.put("context", "老师还没有布置新的作业~");
				}
			}
		listItem.put("image", R.drawable.zj_send_homework + "");
		listData.add(listItem);
		
		recentMsgBean = null;
		recentMsgBean = dbManager.getLatestChatMsg();
		listItem = new HashMap<String, String>();
		
		// 2聊天
		listItem.put("name", "聊天");
		listItem.put("type", "9");// 聊天
		listItem.put("image", R.drawable.zj_group_chat + "");
		if (recentMsgBean != null) {
			if (role.getUserId() == 112 || role.getUserId() == -1) {
				listItem.put("context", "暂时没有新的聊天~");
			}else{
				// An empty body still shows the sender name followed by ": ".
				if(TextUtils.isEmpty(recentMsgBean.getContent())){
					listItem.put("context", recentMsgBean.getSenderName()+": ");
				}else{
					listItem.put("context", recentMsgBean.getSenderName()+": "+recentMsgBean.getContent());
				}
				listItem.put("unRead", recentMsgBean.getUnreadcount() + "");
				listItem.put("time", recentMsgBean.getDt() + "");
				
				// Attachments replace the text preview. When a message has both audio and images,
				// the image label wins because it is written last.
				if(recentMsgBean.getAudios()!=null && recentMsgBean.getAudios().size()>0){
					listItem.put("context", "[音频]");
				}
				if(recentMsgBean.getImages()!=null && recentMsgBean.getImages().size()>0){
					listItem.put("context", "[图片]");
				}
			}
		} else {
			listItem.put("context", "暂时没有新的聊天~");
		}
		listData.add(listItem);

		try {
			
			//3.首先获取本地公众号信息
            groupMessages = dbManager.getMsgListByType(22);
            if(groupMessages.size() > 0){
              Collections.sort(groupMessages, new Comparator<SendGroupsMsgBean>() {
					@Override
					public int compare(SendGroupsMsgBean lef, SendGroupsMsgBean rig) {
						// The arguments are reversed so a larger dt sorts first, for example dt
						// 200 before 100, which makes index 0 the newest message.
						return Long.compare(rig.getDt(), lef.getDt());
					}
				});
              latestGroupMessage = groupMessages.get(0);
            }
            
            //3.1.老师说或短信
			listItem = new HashMap<String, String>();
			// User type 1 reads message type 4 and labels the row as SMS; other users read type 6.
			if(role.getUserType() == 1){
				recentMsgBean =  dbManager.getLatestMessage(4);
				listItem.put("name", "短信");
			}else{
				recentMsgBean =  dbManager.getLatestMessage(6);
				listItem.put("name", "老师说");
			}
			listItem.put("type", "5");// 短信
			
            // The message text is shown only when a bean exists and its body is non-null and not
            // empty; otherwise the placeholder is used.
            if (recentMsgBean != null && !"".equals(recentMsgBean.getContent()) && recentMsgBean.getContent()!=null) {
            	listItem.put("context", recentMsgBean.getSenderName()+":"+recentMsgBean.getContent());
            } else {
            	listItem.put("context", "您还没有收到新短信~");
            }
            
            if (recentMsgBean != null && role.getUserId() != 112 && role.getUserId() != -1) {
				listItem.put("time", recentMsgBean.getDt() + "");
                listItem.put("unRead", recentMsgBean.getUnreadcount() + "");
            }

            listItem.put("image", R.drawable.tools_0 + "");
            listData.add(listItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 4公众号
		HashMap<String, String> pubAccount = new HashMap<String, String>();
		pubAccount.put("type", "6");// 公众号
		pubAccount.put("image", R.drawable.h_public_accont_icon + "");
		if(latestGroupMessage != null && role.getUserId() != 112 && role.getUserId() != -1){
			pubAccount.put("time", latestGroupMessage.getDt() + "");
			pubAccount.put("context", latestGroupMessage.getContent());
			// The unread count shows how many type 22 messages are stored, not the bean's unread
			// count.
			pubAccount.put("unRead", String.valueOf(groupMessages.size()));
		}else{
			pubAccount.put("context", "暂时没有新文章~");
		}
		
		// 5校园公告
		listItem = new HashMap<String, String>();
		listItem.put("name", "校园公告");
		listItem.put("type", "7");// 公告
		listItem.put("image", R.drawable.zj_class_notic + "");
		recentMsgBean = dbManager.getLatestMessage(9);
		if (recentMsgBean != null) {
			if (role.getUserId() == 112 || role.getUserId() == -1) {
				listItem.put("context", "暂时没有新公告~");
			}else{
				listItem.put("time", recentMsgBean.getDt() + "");
				listItem.put("context", recentMsgBean.getContent());
				listItem.put("unRead", recentMsgBean.getUnreadcount() + "");
			}
		} else {
			listItem.put("context", "暂时没有新公告~");
		}
		listData.add(listItem);
		
		// 6公众号
		pubAccount.put("name", "公众号");
		listData.add(pubAccount);
		
		Collections.sort(listData,new MessageTimeComparator());
		// Puts the activity row from the first 10075 reply back on top, outside the time sort.
		if (huoDongListItem != null) {
			listData.add(0, huoDongListItem);
		}
	}
	
	private void loadPublicCount() {
		// The first argument is the group id, the same slot the receiver fills from
		// "publiccountgroupid"; the reply comes back through onGetResult.
		ApiRequestManager.getInstance(appContext).requestPublicDetails("3", 2, 100, 0L, this);
	}

	/**
	 * Three gates apply in order. If ToastUtil2 says a class must be joined, only a tip is shown
	 * and no button acts. Otherwise the scan button always works, and every other button works
	 * only for users that AccountUtil does not restrict.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (ToastUtil2.needsJoinClass()) {
			boolean joined = false;
			// Any lookup failure leaves joined false, so the join prompt is shown.
			try {
				joined = ContactDao.getInstance(appContext).hasApplied(BaseApplication.getRole().getJoinId());
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (joined) {
				ToastUtil2.showApplyPending(context);
			} else {
				ToastUtil2.showJoinClassTip(context);
			}
		} else if (id == R.id.login_scan_btn || !AccountUtil.isRestrictedUser(appContext, role.getUserId())) {
			if (id == R.id.goto_contacts) {

					Bundle bundle = new Bundle();
					bundle.putInt("formeIndex", 1);
					Navigator.open(this, PrefKeys.CONTACTS,bundle);

			} else if (id == R.id.txt_notice_linear) {
				// The text notice passes noticeId as the "type" extra, while the image notice
				// below goes through openBrowser with type 1.
				openBrowserWithType(noticeLinkUrl,noticeId,noticeTitle);
			} else if (id == R.id.txt_notice_close_img) {
				txtNoticeLayout.setVisibility(View.GONE);
				// Closing stores the notice as checked, so a later 10075 reply with the same id
				// returns before showing it.
				markNoticeChecked();
			} else if (id == R.id.img_notice_framelayout) {
				openBrowser(noticeLinkUrl, imageUrl, noticeId + "",noticeTitle);
			} else if (id == R.id.img_notice_close_img) {
				imgNoticeLayout.setVisibility(View.GONE);
				markNoticeChecked();
			} else if (id == R.id.login_scan_btn) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				Navigator.open(this, PrefKeys.QR_CODE_PAGE,bundle);
			} else if (id == R.id.ivMore) {
				Intent intent=new Intent(appContext,ZJMainToolsActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Requires currentHuoDong to be set. Its callers are the close buttons, whose layouts become
	 * visible only after the 10075 reply sets it.
	 */
	private void markNoticeChecked(){
		currentHuoDong.setIsChecked(1);
		try {
			dbManager.saveExtendHuoDong(currentHuoDong);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Handles replies to the requests made here. It returns at once for resultCode 1 or a null
	 * body, acts only when the body's cmd is not -1 and resultCode is 0, then dispatches on cmd. A
	 * missing cmd throws JSONException, which is logged.
	 */
	@Override
	public void onGetResult(String requestId, String cmdCode,
			JSONObject obj, int resultCode) {
		
		// The pull-to-refresh spinner is closed for every reply, including failed ones.
		refreshScrollView.onRefreshComplete();
		
		try {
			if (resultCode == 1 || obj == null) {
				return;
			}

			if (obj.getInt("cmd") != -1) {
				if (resultCode == 0) {
					switch (obj.getInt("cmd")) {
					case 10028:
						PublicCountDetailBean publicCountDetailBeans = FastJsonUtil.parseObject(obj.toString(), PublicCountDetailBean.class);
									
						if(publicCountDetailBeans == null || publicCountDetailBeans.getItems() == null)
							return;
		
						// New items are appended after those from earlier replies, and the whole
						// list is then saved.
						for(PublicCountDetailsList details : publicCountDetailBeans.getItems()){
							publicCountDetails.add(details);
						}
						try {
							ContactsDao.getInstance(appContext).savePublicDetails(publicCountDetails);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						break;
					case 10071:
						HomeGuangGaoItem homeGuangGaoItem = FastJsonUtil.parseObject(obj.toString(), HomeGuangGaoItem.class);
						if(homeGuangGaoItem==null || homeGuangGaoItem.getItems()==null)
							return;
						
						// The ad list is replaced on each reply, not merged.
						guangGaoBeans.clear();
						ArrayList<GuangGaoBean> guangGaoBeansTemp = homeGuangGaoItem.getItems();
                        
						List<GuangGaoBean> adBeans = new ArrayList<GuangGaoBean>();
						for(GuangGaoBean guangGaoBean : guangGaoBeansTemp){
							guangGaoBeans.add(guangGaoBean);
							adBeans.add(guangGaoBean);
						}
                        //只有这几个包名才显示广告
                        if(pkName.equals("teltaren.xxt.gz") || pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher")) {
                            List<String> imageUrls = new ArrayList<String>();
                            for (int i = 0; i < guangGaoBeans.size(); i++) {
                                imageUrls.add(guangGaoBeans.get(i).getAdImage());
                            }
                            slideShowView.setImageUris(imageUrls);
                            slideShowView.setOnPageClickListener(new OnPageClickListener() {
                                @Override
                                public void onPageClick(int position) {
									// Page positions are offset by one from guangGaoBeans:
									// position 1 opens the first ad, while position 0 and any
									// position past the list do nothing.
									if(position >= 1 && position -1 < guangGaoBeans.size()){
										Intent intent = new Intent(ZJMainHuDongMsgActivity.this, BrowserActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("title", guangGaoBeans.get(position-1).getAdTitle());
										bundle.putString("url", guangGaoBeans.get(position-1).getAdLinkUrl());
                                        bundle.putInt("type", 1);
										intent.putExtras(bundle);
										startActivity(intent);
									}
                                }
                            });
                            slideShowView.setVisibility(View.VISIBLE);
                        }
                    break;
                    case 10075:
                    	ExtendHuoDongItem extendHuoDongItem = FastJsonUtil.parseObject(obj.toString(), ExtendHuoDongItem.class);
                    	if(extendHuoDongItem == null || extendHuoDongItem.getItems() == null)
                    		return;
                    	for(ExtendHuoDongBean extendHuoDongBean : extendHuoDongItem.getItems()){
                    		huoDongBeans.add(extendHuoDongBean);
                    	}
                    	//取第一条活动显示在首页
                    	if(huoDongBeans.size() > 0){
                         // The user id is set and isChecked reset to 0 before the database check,
                         // so a newly saved notice is stored as not closed.
                         currentHuoDong = huoDongBeans.get(0);
                          currentHuoDong.setUserId(role.getUserId());
                          currentHuoDong.setIsChecked(0);
                          
                      	  // id and type arrive as strings and must be decimal integers.
                      	  noticeId = Integer.parseInt(currentHuoDong.getId());
                         noticeTitle = currentHuoDong.getTitle();
                          huoDongType = Integer.parseInt(currentHuoDong.getType());
                          int autoHide = currentHuoDong.getAutoHide();
                          huoDongUrl = currentHuoDong.getUrl();
                          needLogin = currentHuoDong.getNeedLogin();
                          
                          //首先去数据库检查公告是否被关闭过，是的话就不显示
                          try {
							// A stored row with isChecked 1 means the user closed this notice. The
							// method then returns, so the banner, the activity row and the link
							// are not set up. With no stored row, the notice is saved for later
							// checks.
							ExtendHuoDongBean hd = dbManager.getExtendHuoDong(role.getUserId(),noticeId);
							if(hd != null){
								if(hd.getIsChecked() == 1){
									return;
								}
							}else{
								dbManager.saveExtendHuoDong(currentHuoDong);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                          
                          // Type 1 shows the title as HTML text, type 2 loads the notice image
                          // through the shared image loader, and any other type shows no banner.
                          if(huoDongType ==1){
								txtNoticeLayout.setVisibility(View.VISIBLE);
								txtNoticeContent.setText(Html.fromHtml(noticeTitle));
							}else if(huoDongType == 2){
								imageUrl = currentHuoDong.getImage();
								imgNoticeLayout.setVisibility(View.VISIBLE);
								imgNoticeImage.setImageUrl(imageUrl, RequestManager.getImageLoader());
							}
                          
                          if(firstLoad){
                        	  firstLoad = false;
                        	  //将活动显示在hudongListView
								Map<String,String> listItem2 = new HashMap<String, String>();
								listItem2.put("name", "活动");
								listItem2.put("type", "8");// 活动
								listItem2.put("image", R.drawable.act_icon + "");
								SendGroupsMsgBean sendGroupsMsgBean = null;
								sendGroupsMsgBean = dbManager.getLatestMessage(8);
								
								String fsTitle = "";
								fsTitle = dbManager.getActivityContent(role.getUserId());
								
								// A type 8 message is shown only when the role level is not 0.
								// Otherwise the stored activity text is used, or the placeholder
								// when that text is empty.
								if(sendGroupsMsgBean != null && role.getLevel() != 0){
									listItem2.put("context", sendGroupsMsgBean.getContent());
									listItem2.put("unRead", sendGroupsMsgBean.getUnreadcount() + "");
								}else{
									if(!fsTitle.equals("")){
										listItem2.put("context", fsTitle);
									}else{
										listItem2.put("context", "暂时没有新的活动~");
									}
								}
								huoDongListItem = listItem2;
								// Inserted directly and also kept in huoDongListItem, because the
								// next buildListFromDb clears listData and re-adds the row from
								// there.
								listData.add(0, listItem2);
								handler.sendEmptyMessage(1);
                          }
                          
                          // A URL containing "token" needs a login round trip: loadLoginToken sets
                          // cpLoginType 0, and the 10084 reply builds noticeLinkUrl. Otherwise the
                          // link is built now; with needLogin 1, user and school parameters
                          // starting with "&" are appended.
                          if(huoDongUrl.contains("token")){
                        	  loadLoginToken();
                          }else{
                        	  if(needLogin == 1){
                                  noticeLinkUrl = huoDongUrl +"&CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()+"&RoleType="+role.getUserType()+"&Session="+BaseApplication.getSession()+"&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()+"&phone="+role.getPhone();
                              }else{
                            	  noticeLinkUrl = huoDongUrl;
                              }
                          }
                          
                          //大于0时延时隐藏公告
                          if(autoHide != 0){
                              handler.postDelayed(new Runnable() {
								@Override
                        		  public void run() {
                		              txtNoticeLayout.setVisibility(View.GONE); 
                		              imgNoticeLayout.setVisibility(View.GONE);
                        		  }
                              }, autoHide*1000);
                          }
                    	}
                    	
                    	
                    	break;
                   case 10084:
                        // Replies to both app logins and the notice token request arrive here.
                        // cpLoginType tells them apart, and the reply is read with whatever value
                        // cpLoginType holds when it arrives.
                        DialogUtil.closeProgressDialog();
                        
                        Type type = new TypeToken<FoundCpAppLoginResponse>() {}.getType();
                        Gson gson = new Gson();
                        FoundCpAppLoginResponse foundCpAppLoginResponse = null;
                        try {
                            // If parsing fails the response stays null and nothing is launched.
                            foundCpAppLoginResponse = gson.fromJson(obj.toString(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(foundCpAppLoginResponse != null) {
                            if(cpLoginType == 4) {
	                            	if(cpAppId.equals("com.istudy.school.add")){
	                	                ActivityNavigator.launchAppWithLogin(appContext,1,cpAppId,null,foundCpAppLoginResponse);                
	                            	}else {
	        							ActivityNavigator.launchAppWithLogin(appContext,1,cpAppId,null,foundCpAppLoginResponse);
	                            	}
                            }else if(cpLoginType == 5){
                            	ActivityNavigator.launchAppWithLogin(appContext,1,cpAppId,null,foundCpAppLoginResponse);
                            }else if(cpLoginType == 0){
                            	// the notice's token: it takes the place of the link's last 8 characters
                            	String token = obj.optString("token");
                            	// Example: a 40-character huoDongUrl keeps its first 32
                            	// characters, then the token and, with needLogin 1, the user
                            	// parameters. An empty token leaves noticeLinkUrl unchanged.
                            	if(!TextUtils.isEmpty(token)){
                            		if(needLogin == 1){
                            			noticeLinkUrl = huoDongUrl.substring(0, huoDongUrl.length()-8)+token+"&CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()+"&RoleType="+role.getUserType()+"&Session="+BaseApplication.getSession()+"&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()+"&phone="+role.getPhone();
                            		}else{
                            			noticeLinkUrl = huoDongUrl;
                            		}
                            	}
                            }
                        }
                        break;
                   default:
                	   // This branch checks the cmdCode argument, not the body's cmd.
                	   if ("10099".equals(cmdCode)) {
                		   FoundCpAndAdsList cpBeansList = FastJsonUtil.parseObject(obj.toString(), FoundCpAndAdsList.class);
                		   if (cpBeansList != null && cpBeansList.getItems() != null) {
                			   cpBeans.clear();
                			   cpBeans.addAll(cpBeansList.getItems());

                			   // Stepping i back after a removal re-checks the element that
                			   // shifted into slot i. Example: statuses 1, 1, 0 remove both
                			   // leading entries and keep the third.
                			   for(int i=0;i< cpBeans.size();i++){
                				   if(cpBeans.get(i).getStatus() == 1){
                					   cpBeans.remove(i);
                					   i--;
                				   }
                			   }
                			   cpListListener = new StudyCpListViewOnItemClickListener(appContext, cpBeans, false);
                			   // Posted to the main-thread handler so the view work in
                			   // onCpLoadFinished runs on the UI thread.
                			   handler.post(new Runnable() {
                				   @Override
                				   public void run() {
                					   onCpLoadFinished();
                					   buildListFromDb();
                				   }
                			   });
                		   }
                	   }
                    break;
					}// end switch

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void loadLoginToken() {
        // Setting cpLoginType to 0 before the request makes the 10084 reply be treated as the
        // notice token.
        cpLoginType = 0;
        FoundCpApi.getInstance(appContext).requestAppLogin("",this);
    }
	
	/**
	 * Opens BrowserActivity with the URL, image URL and title, a fixed type 1 and isOnly true.
	 */
	protected void openBrowser(String url,String imgUrl,String id,String title) {
		Intent intent = new Intent(ZJMainHuDongMsgActivity.this, BrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("imageUrl", imgUrl);
		bundle.putString("title", title);
		bundle.putInt("type", 1);
		bundle.putBoolean("isOnly", true);
		intent.putExtras(bundle);
		startActivity(intent);
    }
	
	/**
	 * Unlike openBrowser, this passes the notice id as the "type" extra and adds
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private void openBrowserWithType(String url,int id,String title) {
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", id);
		intent.putExtra("title", title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
   }

	public void onSomeIndex(int index) {
    }
	
	// 给ScrollLayout添加 OnScreenChangeListener
	class ScreenChangeHelper {
		/**
		 * The child count of the bound layout, which is the number of tool pages when it was
		 * bound.
		 */
		private int pageCount;

		/**
		 * Called after each page rebuild; it records the page count and installs a screen-change
		 * listener.
		 */
		public void bindScrollLayout(XxtScrollLayout scrollLayout) {
			pageCount = scrollLayout.getChildCount();
			scrollLayout.setOnScreenChangeListenerDataLoad(new XxtScrollLayout.OnScreenChangeListenerDataLoad() {
				@Override
				public void onScreenChange(int currentScreen) {
				}

			});
		}
	}
	
	/**
	 * Registered in onCreate for three actions; only PUBLIC_ACCOUNT_CHANGED changes any state.
	 */
	public class MessageChangeReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			if (ActionNames.CONTACTS_CHANGED.equals(actionString) || ActionNames.STUDY_CHANGED.equals(actionString)) {
				if (intent.getBooleanExtra("istudy", false)) {
					// istudy 标志目前不做处理
				}
			} else if(ActionNames.PUBLIC_ACCOUNT_CHANGED.equals(actionString)){
				// The current rows are cleared and listData is pointed at the serialized list from
				// the intent. A refresh is then queued, and details are requested for the group id
				// in "publiccountgroupid", with the reply arriving in onGetResult.
				listData.clear();
				listData = (List<Map<String, String>>) intent.getSerializableExtra("data");
				handler.sendEmptyMessage(1);
				String appId = intent.getStringExtra("publiccountgroupid");
				ApiRequestManager.getInstance(appContext).requestPublicDetails(appId, 2, 100, 0L, ZJMainHuDongMsgActivity.this);
			}
		}
	}
		
	/**
	 * Created in onCreate on the main thread, so its looper is the main one and handleMessage may
	 * touch views; ShowPagesTask sends it the rebuild message from a worker thread.
	 */
	class MessageHandler extends Handler {

		private ZJMainHuDongMsgActivity activity;

		/**
		 * Only the context is kept, cast to this activity. handleMessage builds grids with that
		 * activity, and the Looper constructor does not set it.
		 */
		public MessageHandler(Context context, int seconds) {
			activity = (ZJMainHuDongMsgActivity) context;
		}

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages without rmsg "1" are ignored.
			String result = msg.getData().getString("rmsg");
			if ("1".equals(result)) {
				// Example: 9 tool items give 9 / 4 = 2.25, rounded up to 3 pages. Each page is a
				// four-column GridView whose ToolPageAdapter receives its page number.
				int screenPages = (int) Math.ceil(toolItems.size() / COLUMNS_PER_PAGE);

				// Old pages are removed first so that repeated rebuilds do not stack duplicate
				// pages.
				toolsScrollLayout.removeAllViews();

				for (int currentPage = 0; currentPage < screenPages; ++currentPage) {
					GridView grid = new GridView(activity);
					grid.setAdapter(new ToolPageAdapter(
							activity, currentPage, toolItems));
					grid.setNumColumns(4);
					grid.setOnItemClickListener(itemClickListener);
					toolsScrollLayout.addView(grid);
				}
				toolsScrollLayout.requestLayout();
				// Jumps back to the first page, then binds the page indicator and the helper to
				// the new children.
				toolsScrollLayout.snapToScreen(0);
				pageControl = (PageControlView) findViewById(R.id.pageControl);
				pageControl.bindScrollViewGroup(toolsScrollLayout);
				screenChangeHelper.bindScrollLayout(toolsScrollLayout);

				return;
			}

		}
	}

	// 通知 MessageHandler 重建工具分页
	class ShowPagesTask implements Runnable {
		@Override
		public void run() {
			// Handler.sendMessage may be called from any thread, so this worker thread can pass
			// the rebuild to MessageHandler's looper.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("rmsg", "1");
			message.setData(bundle);
			messageHandler.sendMessage(message);
		}
	}
}
