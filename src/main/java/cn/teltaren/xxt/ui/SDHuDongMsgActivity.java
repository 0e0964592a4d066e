/*
 * Builds a home screen whose contents depend on the app package name and the user's role: a tool
 * grid, a term-week progress bar, an ad slideshow, and either a teacher message list or a photo
 * and recommendation block for other roles. onCreate inflates the views and registers a broadcast
 * receiver, then posts loadData, which fires several network requests. All of their answers come
 * back through onGetResult, which routes each one by its cmd value and updates shared lists and
 * views. A Handler on the main thread refreshes the adapters by message code. Lifecycle methods
 * reload the term range, re-fetch the latest messages from the local chat DAO and reload photos
 * after a pick or capture.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.adapter.GrowingPhotoGridAdapter;
import cn.teltaren.xxt.adapter.MessageListAdapter;
import cn.teltaren.xxt.adapter.ToolGridAdapter;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.home.ApiClient;
import cn.teltaren.xxt.api.home.HomeAdApi;
import cn.teltaren.xxt.bean.FoundCpTypeBean;
import cn.teltaren.xxt.bean.FoundCpTypeList;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.HomeGuangGaoItem;
import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.bean.PhotosItem;
import cn.teltaren.xxt.bean.PhotosList;
import cn.teltaren.xxt.bean.PublicCountDetailBean;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.HuDongUtil;
import cn.teltaren.xxt.util.TermUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.RoleUtil;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.HighlightImageView;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.NoScrollListView;
import cn.teltaren.xxt.view.NumberSeekBar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gc.flashview.FlashView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the fixed buttons and its own ResultCallback, so
 * every request issued here reports to onGetResult.
 */
public class SDHuDongMsgActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback {

	private HighlightImageView settingButton;
	private PullToRefreshScrollView refreshScrollView;
	FlashView flashView;
	ArrayList<String> imageUris;
	private TextView titleView;
	private NoScrollGridView toolsGridView;
	private NoScrollListView hudongListView;
	private LinearLayout contentView;
	private ImageView pickPhotoButton, takePhotoButton;
	/**
	 * The Volley ImageLoader from RequestManager is shared with bindCpTypes, which loads the cp
	 * tile backgrounds through it.
	 */
	private ImageLoader imageLoader = RequestManager.getImageLoader();
	Context activityContext;
	List<Map<String, String>> toolItems;
	/**
	 * Rows for the teacher message list. Each row is a map with keys such as name, type, time,
	 * context, unRead and image. buildFeedItems, the receiver and requestCircleMessages all change
	 * it, and listAdapter reads it.
	 */
	List<Map<String, String>> feedItems = new ArrayList<Map<String, String>>();
	ToolGridAdapter toolsAdapter;
	MessageListAdapter listAdapter;
	NoScrollGridView momentImageGrid;
	private LinearLayout growingMomentLayout;
	/**
	 * Counter used only while picking preview photos in onGetResult. It is reset to 0 for each
	 * photo response.
	 */
	private int	tempCount;
	private int userType;
	/**
	 * classId and level are copied from the role in onCreate. classId goes into photo requests and
	 * picker bundles. level gates which requests loadData sends.
	 */
	int classId;
	int level;
	/**
	 * Collects public-account details from cmd 10028 responses before they are saved through
	 * ContactsDao.
	 */
	private ArrayList<PublicCountDetailsList> countDetails = new ArrayList<PublicCountDetailsList>();
	/**
	 * Stays null if ChatMessageDao.getInstance throws. onStart and onResume retry it when it is
	 * null.
	 */
	private ChatMessageDao dbHelper = null;
	/**
	 * The current ad list. The slideshow click listener indexes into it at click time, so it must
	 * stay in step with the image URLs given to flashView.
	 */
	List<GuangGaoBean> adItems = new ArrayList<GuangGaoBean>();
	private ScrollView scrollView = null;
	/**
	 * Term start and end timestamps. A value of 0 or less means unknown; loadData then requests
	 * them, and the week bar is left empty.
	 */
	private long termStart = 0;
	private long termEnd = 0;
	private NumberSeekBar termProgressBar;
	private TextView termWeekLabel;

	private LinearLayout cpListLayout;
	private NetworkImageView cpImage1, cpImage2;
	/**
	 * Recommendation types from the cmd 100910 response. bindCpTypes only shows the first two.
	 */
	private ArrayList<FoundCpTypeBean> cpTypes = new ArrayList<FoundCpTypeBean>();

	@Override
	protected void onRestart() {
		super.onRestart();
		feedItems.clear();
		buildFeedItems();
		GlobalState.hudongPageState = 1;

		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalState.hudongPageState = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jx_hudong_msg_layout);
		activityContext = SDHuDongMsgActivity.this;
		// The loading dialog is only shown while the activity is not finishing. buildToolItems
		// later closes it through closeDialog.
		if (!this.isFinishing()) {
			showDialog("正在加载，请稍候...");
		}
		toolItems = new ArrayList<Map<String, String>>();
		role = BaseApplication.getRole();
		userType = BaseApplication.getRole().getUserType();
		classId = BaseApplication.getRole().getClassId();
		level = BaseApplication.getRole().getLevel();
		try {
			dbHelper = ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadTermRange();
		initViews();
		setupAdapters();
		messageReceiver = new MessageChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ActionNames.MESSAGE_CHANGE_ACTION);
		registerReceiver(messageReceiver, intentFilter);

		// Posted runnables run on the main looper after onCreate returns. The tool grid is
		// therefore built after the layout is in place, and scheduleRefresh delays it another 10
		// ms.
		handler.post(new Runnable() {
			public void run() {
				scheduleRefresh();
			}
		});
		// The circle-message request is made at startup only for this one package name. Otherwise
		// it only runs when the receiver gets an istudy broadcast.
		if(pkName.equals("cn.teltaren.xxt.guangdong")){
			requestCircleMessages();
		}

		handler.post(new Runnable() {
			public void run() {
				loadData();
			}
		});
		// For these three package names loadData also runs synchronously here, in addition to the
		// call posted just above.
		if (pkName.equals("com.kuaike.app")
				|| pkName.equals("cn.teltaren.xxt.hebei")
				|| pkName.equals("cn.qtong.xxt.shandong")) {
			loadData();
		}
	}

	/**
	 * Sends the screen's network requests, and is also the pull-to-refresh action. The home data
	 * request always goes out. Term dates are only requested while either stored bound is
	 * non-positive. The photo list is only requested when level is neither 0 nor 4 and the user is
	 * not a teacher. Found types are requested for non-teachers and for level-0 teachers. For
	 * example, a teacher with level 0 gets home data and found types but no photo request.
	 */
	final void loadData() {
		loadInitialData();
		if (termStart <= 0 || termEnd <= 0) {
			requestTermDates();
		}
		if (level != 0 && level != 4 && userType != 1) {
			requestPhotoList();
		}
		if (userType != 1 || level == 0) {
			requestFoundTypes();
		}
	}

	/**
	 * Reads the stored term bounds for the current role through TermUtil. Both may be 0 when
	 * nothing has been saved yet.
	 */
	private void loadTermRange() {
		termStart = TermUtil.getTermStartTime(this, role);
		termEnd = TermUtil.getTermEndTime(this, role);
	}

	/**
	 * listAdapter is only created for teachers (userType 1). For all other roles it stays null,
	 * which is why every notify on it is null-checked.
	 */
	private void setupAdapters() {
		toolsAdapter = new ToolGridAdapter(SDHuDongMsgActivity.this, toolItems);
		toolsGridView.setAdapter(toolsAdapter);
		if (role.getUserType() == 1) {
			listAdapter = new MessageListAdapter(SDHuDongMsgActivity.this, feedItems);
			hudongListView.setAdapter(listAdapter);
		}
	}

	/**
	 * The bar starts with max 0, so it shows nothing until a valid range is known. Week counts
	 * come from TermUtil.calcWeekCount and are cast to int for the bar. Progress is the number of
	 * weeks from the term start to now.
	 */
	private void initTermBar() {
		termProgressBar = (NumberSeekBar) findViewById(R.id.bar0);
		termProgressBar.setTextColor(Color.WHITE);
		termProgressBar.setMyPadding(10, 10, 10, 0);
		termProgressBar.setTextPadding(0, 0);
		termProgressBar.setTextSize(18);
		termProgressBar.setMax(0);
		
		termWeekLabel = (TextView) findViewById(R.id.jx_term_week_count);
		// Both bounds must be positive and the end must be after the start; otherwise the bar and
		// label keep their initial state.
		if (termStart > 0 && termEnd > 0) {
			if (termEnd > termStart) {
				long totalWeeks = TermUtil.calcWeekCount(termStart, termEnd);
				termProgressBar.setMax((int) totalWeeks);
				termWeekLabel.setText("共" + totalWeeks + "周");
				long currentWeek = TermUtil.calcWeekCount(termStart,
						DateUtil.getCurrentTime());
				termProgressBar.setProgress((int) currentWeek);
			}
		}
	}

	/**
	 * Builds the scrollable body. contentView is inflated without a parent, filled in, and only at
	 * the end added as the single child of the pull-to-refresh ScrollView.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.jx_hudong_title);
		if (role != null && role.getUserType() == 1) {
			titleView.setText(R.string.jx_study_circle_teacher);
		}
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.jx_msg_refreshlistview_id);
		// Only pulling from the top triggers a refresh. The refresh calls loadData, and
		// onGetResult ends the refresh animation when a response arrives.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadData();
					}
				});
		contentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.sd_hudong_msg_content_layout, null);
		initTermBar();
		settingButton = (HighlightImageView) findViewById(R.id.jx_huodong_setting);
		settingButton.setOnClickListener(this);

		flashView = (FlashView) contentView
				.findViewById(R.id.jx_found_slideshowView);
		toolsGridView = (NoScrollGridView) contentView
				.findViewById(R.id.sd_ed_tools_gridView);
		toolsGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						@SuppressWarnings("unchecked")
						Map<String, String> itemMap = (Map<String, String>) parent
								.getAdapter().getItem(position);
						Navigator.open(activityContext, itemMap.get("type"));
					}

				});
		hudongListView = (NoScrollListView) contentView
				.findViewById(R.id.jx_hudong_listview);

		cpListLayout = (LinearLayout) contentView
				.findViewById(R.id.jx_cp_list_layout);
		growingMomentLayout = (LinearLayout) contentView
				.findViewById(R.id.jx_growing_moment_layout);

		momentImageGrid = (NoScrollGridView) contentView
				.findViewById(R.id.jx_growing_moment_image_listview);
		// The two cp tiles are looked up for every role, since bindCpTypes fills them for
		// teachers too when found types are fetched (level 0).
		cpImage1 = (NetworkImageView) contentView
				.findViewById(R.id.cp_image1);
		cpImage2 = (NetworkImageView) contentView
				.findViewById(R.id.cp_image2);
		// Teachers (userType 1) get the message list. All other roles get the growing-moment
		// block, the photo buttons and the two cp tiles shown at once, so the buttons are only
		// assigned for non-teachers.
		if (role.getUserType() == 1) {
			hudongListView.setVisibility(View.VISIBLE);
		} else {
			growingMomentLayout.setVisibility(View.VISIBLE);
			growingMomentLayout.setOnClickListener(this);
			// The empty-state view is added inside the growing-moment layout and set as the grid's
			// empty view. It stays visible until onGetResult gives the grid an adapter with
			// photos.
			View emptyView = getLayoutInflater().inflate(
					R.layout.grow_moment_empty_view, null);
			growingMomentLayout.addView(emptyView);
			momentImageGrid.setVisibility(View.VISIBLE);
			momentImageGrid.setEmptyView(emptyView);
			momentImageGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

						}

					});
			pickPhotoButton = (ImageView) contentView
					.findViewById(R.id.jx_growing_moment_pick_photo);
			takePhotoButton = (ImageView) contentView
					.findViewById(R.id.jx_growing_moment_take_photo);
			pickPhotoButton.setOnClickListener(this);
			takePhotoButton.setOnClickListener(this);

			cpListLayout.setVisibility(View.VISIBLE);
			cpImage1.setOnClickListener(this);
			cpImage2.setOnClickListener(this);

			// These drawables show until bindCpTypes sets a valid background URL from the server.
			cpImage1.setDefaultImageResId(R.drawable.intert_study);
			cpImage2.setDefaultImageResId(R.drawable.safe_school);
		}
		// The content must be added to the ScrollView inside the pull-to-refresh wrapper, not to
		// the wrapper itself.
		scrollView = refreshScrollView.getRefreshableView();
		scrollView.addView(contentView);
	}

	/**
	 * Rebuilds the tool grid rows from scratch, so repeated calls do not duplicate entries. Only
	 * the three listed package names get tiles. Teachers with a non-zero level get six tiles, and
	 * everyone else gets nine. Every map has name, type (the navigation key) and image (a drawable
	 * id as a string). For any other package name the list stays empty, but the loading dialog is
	 * still closed.
	 */
	final void buildToolItems() {
		toolItems.clear();
		if (pkName.equals("com.kuaike.app")
				|| pkName.equals("cn.teltaren.xxt.hebei")
				|| pkName.equals("cn.qtong.xxt.shandong")) 
		{
			if (role.getUserType() == 1 && role.getLevel() != 0) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("name", "爱科学");
				item.put("type", HuDongUtil.SCIENCE_TYPE);
				item.put("image", String
						.valueOf(R.drawable.sd_science));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "课程表");
				item.put("type", HuDongUtil.COURSE_TYPE);
				item.put("image", String
						.valueOf(R.drawable.jx_course_select));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "成绩查询");
				item.put("type", HuDongUtil.SCORE_TYPE);
				item.put("image",
						String.valueOf(R.drawable.jx_score));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "每周精选");
				item.put("type", HuDongUtil.WEEKLY_TYPE);
				item.put("image", String
						.valueOf(R.drawable.h_public_accont_icon));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "教学视频");
				item.put("type", HuDongUtil.ONLINE_TYPE);
				item.put("image",
						String.valueOf(R.drawable.jx_videos));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "看相册");
				item.put("type", HuDongUtil.ALBUM_TYPE);
				item.put("image",
						String.valueOf(R.drawable.jx_photo));
				toolItems.add(item);
			} else {
				Map<String, String> item = new HashMap<String, String>();
				item.put("name", "爱科学");
				item.put("type", HuDongUtil.SCIENCE_TYPE);
				item.put("image", String
						.valueOf(R.drawable.sd_science));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "作业");
				item.put("type", HuDongUtil.HOMEWORK_TYPE);
				item.put("image", String
						.valueOf(R.drawable.jx_send_homework));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "通知");
				item.put("type", HuDongUtil.NOTICE_TYPE);
				item.put("image", String
						.valueOf(R.drawable.jx_class_inform));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "课程表");
				item.put("type", HuDongUtil.COURSE_TYPE);
				item.put("image", String
						.valueOf(R.drawable.jx_course_select));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "成绩查询");
				item.put("type", HuDongUtil.SCORE_TYPE);
				item.put("image",
						String.valueOf(R.drawable.jx_score));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "班级公告");
				item.put("type", HuDongUtil.CLASS_NOTICE_TYPE);
				item.put("image", String
						.valueOf(R.drawable.jx_class_notic));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "每周精选");
				item.put("type", HuDongUtil.WEEKLY_TYPE);
				item.put("image", String
						.valueOf(R.drawable.h_public_accont_icon));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "教学视频");
				item.put("type", HuDongUtil.ONLINE_TYPE);
				item.put("image",
						String.valueOf(R.drawable.jx_videos));
				toolItems.add(item);

				item = new HashMap<String, String>();
				item.put("name", "班级群");
				item.put("type", HuDongUtil.CLASS_TALK_TYPE);
				item.put("image",
						String.valueOf(R.drawable.jx_class_talks));
				toolItems.add(item);
			}
		}
		closeDialog();
	}

	/**
	 * Appends three rows (homework, notice, announcement) for the three listed package names, and
	 * adds nothing for any other package name. Callers clear feedItems first. The homework and
	 * announcement rows take time, text and unread count from the latest stored message of types 7
	 * and 9. When no message exists, or the user id is 112 or -1, they show fixed placeholder text
	 * instead, and the homework placeholder differs between teachers and other roles.
	 */
	final void buildFeedItems() {
		if (pkName.equals("com.kuaike.app")
				|| pkName.equals("cn.teltaren.xxt.hebei")
				|| pkName.equals("cn.qtong.xxt.shandong")) 
		{
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", "作业");
			item.put("type", HuDongUtil.HOMEWORK_TYPE);
			SendGroupsMsgBean homeworkMsg = dbHelper.getLatestMessage(7);
			if (homeworkMsg != null && role.getUserId() != 112
					&& role.getUserId() != -1) {
				item.put("time", homeworkMsg.getDt() + "");
				item.put("context", homeworkMsg.getContent());
				item.put("unRead", homeworkMsg.getUnreadcount() + "");
			} else {
				if (role.getUserType() == 1) {
					item.put("context", "还没收到家长的反馈~");
				} else {
					item.put("context", "老师还没有布置新的作业~");
				}
			}
			item.put("image",
					String.valueOf(R.drawable.jx_send_homework));
			feedItems.add(item);
			item = new HashMap<String, String>();
			item.put("name", "通知");
			item.put("context", "暂时没有新的通知~");
			item.put("type", HuDongUtil.NOTICE_TYPE);
			item.put("image",
					String.valueOf(R.drawable.jx_class_inform));
			feedItems.add(item);

			item = new HashMap<String, String>();
			item.put("name", "公告");
			item.put("type", HuDongUtil.CLASS_NOTICE_TYPE);
			item.put("image",
					String.valueOf(R.drawable.jx_class_notic));
			SendGroupsMsgBean noticMsg = dbHelper.getLatestMessage(9);
			if (noticMsg != null && role.getUserId() != 112
					&& role.getUserId() != -1) {
				item.put("time", noticMsg.getDt() + "");
				item.put("context", noticMsg.getContent());
				item.put("unRead", noticMsg.getUnreadcount() + "");
			} else {
				item.put("context", "暂时没有新公告~");
			}

			feedItems.add(item);
		}
	}

	private MessageChangeReceiver messageReceiver;

	/**
	 * Runs on the main thread. Code 1 refreshes the message list, code 2 refreshes the tool grid,
	 * and code 3 rebuilds the tool rows before refreshing the grid. Unknown codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (toolsAdapter != null) {
					toolsAdapter.notifyDataSetChanged();
				}
				break;
			case 3:
				buildToolItems();
				if (toolsAdapter != null) {
					toolsAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Rebuilds the tool rows 10 ms later on the handler, then refreshes the grid if its adapter
	 * exists.
	 */
	final void scheduleRefresh() {
		handler.postDelayed(new Runnable() {
			public void run() {
				buildToolItems();
				if (toolsAdapter != null) {
					toolsAdapter.notifyDataSetChanged();
				}
			}
		}, 10);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Retries the DAO lookup that may have failed in onCreate, so buildFeedItems has a helper
		// when it next runs.
		if (dbHelper == null) {
			try {
				dbHelper = ChatMessageDao.getInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadInitialData() {
		requestHomeData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For the three package names the term bar is recomputed from the stored bounds on every
		// resume. This picks up changes made in TermWeekSettingActivity. The check is the same as
		// in initTermBar and uses the views it created.
		if (pkName.equals("com.kuaike.app")
				|| pkName.equals("cn.teltaren.xxt.hebei")
				|| pkName.equals("cn.qtong.xxt.shandong")) 
		{
			loadTermRange();
			if (termStart > 0 && termEnd > 0) {
				if (termEnd > termStart) {
					long totalWeeks = TermUtil.calcWeekCount(termStart, termEnd);
					termProgressBar.setMax((int) totalWeeks);
					termWeekLabel.setText("共" + totalWeeks + "周");
					long currentWeek = TermUtil.calcWeekCount(termStart,
							DateUtil.getCurrentTime());
					termProgressBar.setProgress((int) currentWeek);
				}
			}
		}
		if (dbHelper == null) {
			try {
				dbHelper = ChatMessageDao.getInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(2);

		// The flag is set only after the photo picker or camera was opened. The photo list is then
		// reloaded once on return and the flag is cleared, so later resumes do not refetch.
		if (pendingPhotoRefresh) {
			pendingPhotoRefresh = false;
			requestPhotoList();
		}
	}

	private void requestHomeData() {
		// The answer arrives in onGetResult; the ad branch there handles cmd 10071.
		ApiClient.getInstance(context).request(3, 0L, 1, this);
	}

	private void requestTermDates() {
		// Asks for the term bounds. onGetResult handles the answer under cmd 100715.
		cn.teltaren.xxt.api.common.ApiClient.getInstance(context).getTermWeeks(this, 0);
	}

	private void requestFoundTypes() {
		FoundCpApi.getInstance(activityContext).requestRecommendTypes(this);
	}

	private void requestPhotoList() {
		// Asks for the class album list. The answer arrives in onGetResult under the cmd argument
		// "10053".
		ClassAlbumRequestApi.getInstance().albumList(this, String.valueOf(classId), 1, 0, 5, this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.jx_huodong_setting) {
			if (RoleUtil.checkTermSetting(context, level)) {
				startActivity(new Intent(SDHuDongMsgActivity.this,
						TermWeekSettingActivity.class));
			}
		} else if (id == R.id.jx_growing_moment_pick_photo) {
			if (RoleUtil.checkClassAccess(context, level)) {
				Bundle picBundle = new Bundle();
				picBundle.putString("formIdentify", "JXHuDongMsgActivity");
				picBundle.putInt("classId", classId);
				picBundle.putBoolean("flag", false);
				// The picker is told it may select at most 9 pictures, and the bundle names this
				// screen as the caller.
				picBundle.putInt("pictureMaxCount", 9);
				Navigator.start(context, PrefKeys.PHOTO_PICKER, picBundle);
				pendingPhotoRefresh = true;
			}
		} else if (id == R.id.jx_growing_moment_take_photo) {
			if (RoleUtil.checkClassAccess(context, level)) {
				// The camera is opened only when this package already holds the CAMERA permission.
				// Otherwise a long toast asks the user to enable it, and no reload is scheduled.
				int permission = getPackageManager().checkPermission(
						Manifest.permission.CAMERA, pkName);
				if (permission == PackageManager.PERMISSION_GRANTED) {
					Bundle cameraBundle = new Bundle();
					cameraBundle.putString("formIdentify",
							"JXHuDongMsgActivity");
					cameraBundle.putInt("classId", classId);
					Navigator.start(context, PrefKeys.CAMERA, cameraBundle);
					pendingPhotoRefresh = true;
				} else {
					Toast.makeText(SDHuDongMsgActivity.this, "打开相机权限被关闭，请打开！",
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.jx_growing_moment_layout) {
			if (RoleUtil.checkClassAccess(context, level)) {
				Navigator.open(context, PrefKeys.GROWING_MOMENT);
			}
		} else if (id == R.id.cp_image1) {
		} else if (id == R.id.cp_image2) {
		}
	}

	/**
	 * Set after the picker or camera is opened and consumed in onResume.
	 */
	private boolean pendingPhotoRefresh = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Reacts to message-change broadcasts. With the istudy extra set to true it re-fetches circle
	 * messages. Otherwise, for teachers only, it rebuilds the feed rows from the database on the
	 * handler thread and refreshes the list.
	 */
	public class MessageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ActionNames.MESSAGE_CHANGE_ACTION.equals(action)
					|| ActionNames.MESSAGE_REFRESH_ACTION.equals(action)) {
				boolean isChange = intent.getBooleanExtra("istudy", false);
				if (isChange) {
					requestCircleMessages();
				} else {
					if (role.getUserType() == 1) {
						handler.post(new Runnable() {
							public void run() {
								feedItems.clear();
								buildFeedItems();
								if (listAdapter != null) {
									listAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Posts the role's area, type, user id and grades with index 0 and page size 10 to the circle
	 * service. From the items returned it uses only the first one whose cpSubject equals the fixed
	 * subject string, turning it into a feed row. That row replaces position 2 when feedItems
	 * already has three or more rows; otherwise it is appended. For example, with the three rows
	 * from buildFeedItems it replaces the announcement row.
	 */
	private void requestCircleMessages() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("cityCode", role.getAreaAbb());
		data.put("role", role.getUserType());
		data.put("xxtId", role.getUserId());
		data.put("index", 0);
		data.put("pageSize", 10);
		data.put("grades", role.getGradebank());
		HomeAdApi
				.getInstance(activityContext)
				.post("http://share.circle.example/circle/xxtMsgsPro.do?",
						data,
						new HomeAdApi.HomeAdListener() {

							@Override
							public void onSuccess(JSONObject jsonObject) {

							}

							@Override
							public void onSuccess(String tag, JSONObject json) {
								try {
									// Responses with cmd -1 are ignored. A missing key or a wrong
									// value type throws JSONException, which is caught below and
									// ends the parse without changing the list.
									if (json != null
											&& json.getInt("cmd") != -1) {
										JSONObject dataJson = json
												.getJSONObject("data");
										if (dataJson != null) {
											JSONArray itemsArray = null;
											if (dataJson.has("items")) {
												itemsArray = dataJson
														.getJSONArray("items");
												if (itemsArray != null) {
													for (int i = 0; i < itemsArray
															.length(); i++) {
														JSONObject item = itemsArray
																.getJSONObject(i);
														String cpSubject = item
																.getString("cpSubject");
														if ("我图圈".equals(cpSubject)) {
															Map<String, String> feedItem = new HashMap<String, String>();
															feedItem.put("name",
																	cpSubject);
															feedItem.put(
																	"type",
																	item.getString("cpUrl"));
															feedItem.put(
																	"time",
																	item.getString("createTime"));
															feedItem.put(
																	"context",
																	item.getString("cpDescription"));
															feedItem.put(
																	"unRead",
																	item.getString("unReadCount"));
															feedItem.put(
																	"image",
																	String.valueOf(R.drawable.find_study_circle));
															if (feedItems
																	.size() >= 3) {
																feedItems.set(2,
																		feedItem);
															} else {
																feedItems
																		.add(feedItem);
															}
															// The adapter refresh is posted to the handler, so
															// it runs on the main thread whatever thread
															// delivered this callback.
															handler.post(new Runnable() {
																@Override
																public void run() {
																	if (listAdapter != null) {
																		listAdapter
																				.notifyDataSetChanged();
																	}
																}
															});

															// Stops after the first matching item, so at most
															// one row is added or replaced per response.
															break;
														}
													}
												}
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String error) {

							}

							@Override
							public void onSuccess(String result, String url,
									String method) {

							}
						});
	}

	@Override
	public void onGetResult(String serverUrl, String cmd,
			JSONObject jsonObject, int status) {
		// The pull-to-refresh animation is ended for every response, whatever its status or
		// content.
		refreshScrollView.onRefreshComplete();
		try {
			// Only status 0 is handled, so the "!= 1" test adds nothing. The response is
			// routed by its cmd value or by the cmd argument. A JSON error in any branch is only
			// printed and drops the rest of that response.
			if (status != 1
					&& jsonObject != null
					&& jsonObject.getInt("cmd") != -1
					&& status == 0) {
				// The first three branches test the "cmd" field inside the JSON. The last two test
				// the cmd argument passed with the callback. A response whose JSON cmd matches an
				// earlier branch never reaches the later ones.
				if (jsonObject.getInt("cmd") == 10028) {
					PublicCountDetailBean countDetailBean = FastJsonUtil
							.parseObject(jsonObject.toString(),
									PublicCountDetailBean.class);
					// Items are appended to the accumulated countDetails list, and the whole list
					// is handed to savePublicDetails. A failure while saving is only printed.
					if (countDetailBean != null
							&& countDetailBean.getItems() != null) {
						for (PublicCountDetailsList item : countDetailBean
								.getItems()) {
							countDetails.add(item);
						}
						try {
							ContactsDao.getInstance(activityContext)
									.savePublicDetails(countDetails);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (jsonObject.getInt("cmd") == 10071) {
					HomeGuangGaoItem o = FastJsonUtil.parseObject(
							jsonObject.toString(), HomeGuangGaoItem.class);
					if (o != null && o.getItems() != null) {
						// adItems is replaced in full so that slideshow positions line up with its
						// entries. The slideshow itself is only filled and shown for the three
						// listed package names.
						adItems.clear();
						ArrayList<GuangGaoBean> tempItems = o.getItems();
						List<GuangGaoBean> items = new ArrayList<GuangGaoBean>();
						for (GuangGaoBean g : tempItems) {
							adItems.add(g);
							items.add(g);
						}
						if (pkName.equals("com.kuaike.app")
								|| pkName
										.equals("cn.teltaren.xxt.hebei")
								|| pkName
										.equals("cn.qtong.xxt.shandong")) {
							List<String> imageUrls = new ArrayList<String>();
							for (int i = 0; i < adItems.size(); i++) {
								imageUrls.add(adItems.get(i).getAdImage());
							}
							flashView.setImageUris(imageUrls);
							flashView
									.setOnPageClickListener(new FlashView.OnPageClickListener() {

										@Override
										public void onPageClick(int position) {
											// The position reported by FlashView indexes adItems,
											// whose order matches the URL list built above.
											openUrl(adItems.get(position).getAdURL());
										}
										
									});
							flashView.setVisibility(View.VISIBLE);
						}
					}
				} else if (jsonObject.getInt("cmd") == 100715) {
					if (jsonObject != null) {
						// Only keys present and non-null overwrite the current bounds, so a
						// response missing one keeps the stored or earlier value.
						if (!jsonObject.isNull("start")) {
							termStart = jsonObject.getLong("start");
						}
						if (!jsonObject.isNull("end")) {
							termEnd = jsonObject.getLong("end");
						}
						long totalWeeks = 0;
						if (termEnd > 0 && termStart > 0) {
							// The bounds are saved for the role only when both are positive and
							// ordered. Otherwise totalWeeks stays 0 and the bar's max is left
							// unchanged.
							if (termEnd > termStart) {
								totalWeeks = TermUtil.calcWeekCount(termStart,
										termEnd);
								termProgressBar.setMax((int) totalWeeks);
								termWeekLabel.setText("共" + totalWeeks + "周");
								TermUtil
										.saveTermStartTime(this, role, termStart);
								TermUtil
										.saveTermEndTime(this, role, termEnd);
							}
						}
						// Progress is the elapsed week count while now is inside the term. After
						// the end it is the full week count; for example, with a 20-week term and
						// a date past the end the bar shows 20. Before the start, progress is left
						// unchanged.
						if (DateUtil.getCurrentTime() > termStart
								&& DateUtil.getCurrentTime() < termEnd) {
							long currentWeek = TermUtil
									.calcWeekCount(termStart,
											DateUtil
													.getCurrentTime());
							termProgressBar.setProgress((int) currentWeek);
						} else if (DateUtil.getCurrentTime() > termEnd
								&& termEnd > 0) {
							termProgressBar.setProgress((int) totalWeeks);
						}
					}
				} else if ("100910".equals(cmd)) {
					FoundCpTypeList foundTypesList = FastJsonUtil.parseObject(
							jsonObject.toString(), FoundCpTypeList.class);
					if (foundTypesList != null
							&& foundTypesList.getItems() != null) {
						// The types list is replaced rather than merged before the tiles are
						// rebound.
						cpTypes.clear();
						cpTypes.addAll(foundTypesList.getItems());
						bindCpTypes();
					}
				} else if ("10053".equals(cmd)) {
					Log.d("SDHuDongMsg", "10053 response = "
							+ jsonObject.toString());
					PhotosList list = FastJsonUtil.parseObject(
							jsonObject.toString(), PhotosList.class);
					// A response without items, or with an empty list, leaves the current photos
					// and grid as they are.
					if (list != null && list.getItems() != null
							&& list.getItems().size() > 0) {
						photoList.clear();
						Collection<PhotosItem> photoItems = list.getItems();
						List<PhotosItem> tempList = new ArrayList<PhotosItem>();
						for (PhotosItem p : photoItems) {
							// Each album is marked with page index 1 before sorting by date.
							p.setPageindex(1);
							tempList.add(p);
						}
						Collections
								.sort(tempList, new PhotoDateComparator());
						if (tempList != null && tempList.size() > 0) {
							boolean complete = false;
							tempCount = 0;
							// Albums are walked newest first, and photos are collected until the
							// counter stops below 3. Tracing it: the first three non-null photos
							// raise tempCount to 3. The fourth is added and then sets complete. So
							// at most four thumbnails reach the grid.
							for (PhotosItem item : tempList) {
								List<Photos> imgList = item.getPhotos();
								if (item != null && imgList != null
										&& imgList.size() > 0) {
									for (Photos photo : imgList) {
										if (photo != null) {
											photoList.add(photo);
											if (tempCount < 3) {
												tempCount++;
											} else {
												complete = true;
												break;
											}
										}
									}
								}
								if(complete){
									break;
								}
							}
						}
						if (photoList != null && photoList.size() > 0) {
							// Thumb URLs are copied in the same order as photoList, and a new
							// adapter replaces any earlier one on the grid.
							String[] imgUrls = new String[photoList.size()];
							for (int i = 0; i < photoList.size(); i++) {
								imgUrls[i] = photoList.get(i).getThumb();
							}
							momentImageGrid.setAdapter(new GrowingPhotoGridAdapter(
									imgUrls,
									activityContext));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Newest albums first
	private class PhotoDateComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareDt((PhotosItem) arg0, (PhotosItem) arg1);
		}

		public int compareDt(PhotosItem arg0, PhotosItem arg1) {
			// A larger dt sorts first. Equal values return -1.
			return arg0.getDt() < arg1.getDt() ? 1 : -1;
		}
	}

	/**
	 * Photos chosen for the preview grid. They are rebuilt on each photo response that has items.
	 */
	private final List<Photos> photoList = new ArrayList<Photos>();

	/**
	 * Opens BrowserActivity with the page URL, image URL and title, type 2 and the isOnly flag.
	 */
	protected void openBrowserWithImage(String url, String imageUrl,
			String state, String title) {
		Intent intent = new Intent(SDHuDongMsgActivity.this,
				BrowserActivity.class);
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("imageUrl", imageUrl);
		b.putString("title", title);
		b.putInt("type", 2);
		b.putBoolean("isOnly", true);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Opens a URL, such as an ad link, in BrowserActivity, marked with fromType 1.
	 */
	final void openUrl(String url) {
		Intent intent = new Intent(getApplicationContext(),
				BrowserActivity.class);
		intent.putExtra("url", url);
		Bundle b = new Bundle();
		b.putInt("fromType", 1);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * With no types, the tile row is hidden. Otherwise the first two types are bound to the two
	 * tiles, and a third or later type is ignored. A background replaces the default image only
	 * when it is non-empty and passes ToastUtil2.isValidUrl. Each tile keeps its type bean as its
	 * tag, and its new click listener reads the bean back to open BrowserActivity with it.
	 */
	private void bindCpTypes() {
		if (cpTypes.size() <= 0) {
			cpListLayout.setVisibility(View.GONE);
		} else {
			int size = cpTypes.size();
			size = size < 2 ? size : 2;
			for (int i = 0; i < size; i++) {
				NetworkImageView iv = null;
				if (i == 0) {
					iv = cpImage1;
				} else if (i == 1) {
					iv = cpImage2;
				}
				FoundCpTypeBean cp = cpTypes.get(i);
				if (!StringUtil.isEmpty(cp.getBackground())) {
					if(ToastUtil2.isValidUrl(cp.getBackground())){
						iv.setImageUrl(cp.getBackground(), imageLoader);
					}
				}
				iv.setTag(cp);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FoundCpTypeBean cp = (FoundCpTypeBean) v.getTag();
						if (cp != null) {
							Intent intent = new Intent(
									SDHuDongMsgActivity.this,
									BrowserActivity.class);
							Bundle bundle = new Bundle();
							// The bean is passed as a Parcelable together with fromType 4, cpType
							// 1 and isOnly, so BrowserActivity receives the whole type record
							// rather than just a URL.
							bundle.putParcelable("foundCpParcelable", cp);
							bundle.putInt("fromType", 4);
							bundle.putInt("cpType", 1);
							bundle.putBoolean("isOnly", true);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			}
			// Shown again here because an earlier response with no types may have hidden the row.
			cpListLayout.setVisibility(View.VISIBLE);
		}
	}
}
