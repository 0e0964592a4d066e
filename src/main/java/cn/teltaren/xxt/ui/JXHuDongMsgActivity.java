/*
 * Drives a home screen that stacks a term-week progress bar, an ad slideshow, a grid of feature
 * tools, a scrolling notice and either a message list or a growth-photo grid inside one
 * pull-to-refresh scroll view. onCreate reads the role, builds the views and adapters, and
 * registers a broadcast receiver. It then queues tool and message filling on the main handler and,
 * for three specific package names, sends several network requests. Every request reports back to
 * onGetResult, which routes each response by its command code and updates shared fields such as
 * the term range, ad list, photo list and card list. The handler's message codes 1 and 2 are how
 * other methods ask for the tool grid or message list to redraw.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.adapter.GrowingPhotoGridAdapter;
import cn.teltaren.xxt.adapter.MessageListAdapter;
import cn.teltaren.xxt.adapter.ToolGridAdapter;
import cn.teltaren.xxt.bean.FoundCpTypeBean;
import cn.teltaren.xxt.bean.FoundCpTypeList;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.HomeGuangGaoItem;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.bean.PhotosItem;
import cn.teltaren.xxt.bean.PhotosList;
import cn.teltaren.xxt.bean.PublicCountDetailBean;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.api.home.ApiClient;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.HuDongUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.RoleUtil;
import cn.teltaren.xxt.util.TermUtil;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.HighlightImageView;
import cn.teltaren.xxt.view.MarqueeTextView;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.NoScrollListView;
import cn.teltaren.xxt.view.NumberSeekBar;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gc.flashview.FlashView;
import com.gc.flashview.listener.FlashViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, network result callback and marquee scroll callback, so view
 * clicks, every API response and the notice's scroll events all come back to methods of this one
 * activity.
 */
@SuppressLint("NewApi")
public class JXHuDongMsgActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback, MarqueeTextView.scrollCallbackInterface {
	/**
	 * Used as the page size when requesting album entries; only the first four photos found are
	 * shown, so five entries leave some room for entries that have no photos.
	 */
	private final static byte PAGE_SIZE = 5;

	private HighlightImageView settingButton;
	NoScrollListView messageListView;
	/**
	 * Rows for the message list when user type is 1. Each map holds name, type, image, context
	 * and, when a stored message exists, time and unRead. fillMessageItems only appends, so
	 * callers clear the list first.
	 */
	List<Map<String, String>> messageItems = new ArrayList<Map<String, String>>();
	/**
	 * Rows for the tool grid, each with name, type and image keys. The image value is a drawable
	 * resource id written as a string. The grid click listener reads the type key to choose a
	 * screen.
	 */
	List<Map<String,String>> toolItems;
	PullToRefreshScrollView refreshScrollView;
	ToolGridAdapter toolsAdapter;
	MessageListAdapter messageAdapter;
	FlashView slideShowView;
	ArrayList<String> adImageUrls;
	private NoScrollGridView toolsGridView;
	private LinearLayout growingMomentLayout;
	private NoScrollGridView growingMomentGridView;//成长相册九宫格
	private ImageView growingPickPhotoImage;//从相册选照片
	private ImageView growingEmptyImage;
	private TextView titleText;
	
	/**
	 * Term bounds in milliseconds, loaded from TermUtil storage and overwritten by the server
	 * response. Zero means unknown, and week counts are computed only when both bounds are
	 * positive and end is after start.
	 */
	private long termStartMillis = 0;
	private long termEndMillis = 0;
	private final static int MODE_NONE = 0;
	private final static int MODE_ONE = 1;
	private final static int MODE_TWO = 2;
	private LinearLayout cpListLayout;
	private ArrayList<FoundCpTypeBean> cpTypeList = new ArrayList<FoundCpTypeBean>();
	private NetworkImageView cpImage1View, cpImage2View;
	private MessageChangeReceiver messageChangeReceiver;
	private ImageView growingTakePhotoImage;
	private Intent pendingIntent;
	private String pendingText = "";
	/**
	 * Appended to on every successful unread-count response and saved in full each time; it is not
	 * cleared between responses.
	 */
	private ArrayList<PublicCountDetailsList> publicCountDetails = new ArrayList<PublicCountDetailsList>();

	@Override
	protected void onRestart() {
		super.onRestart();
		messageItems.clear();
		fillMessageItems();
		// Set to 1 here and back to 0 in onPause, so the shared GlobalState flag reads 1 while
		// this screen is in front after a restart.
		GlobalState.huDongPageState = 1;
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalState.huDongPageState = 0;
	}
	/**
	 * Filled by the album response with at most four photos, newest entries first. Its size also
	 * decides whether a grid tap opens the photo picker popup.
	 */
	final List<Photos> growingPhotos = new ArrayList<Photos>();//成长相册图片资源
	int classId;
	int userLevel;
	/**
	 * Set when the local photo selector is launched, so the next onResume reloads the album once
	 * and then clears the flag.
	 */
	boolean returnedFromPicker = false;
	SelectPicPopupWindow picPopupWindow;
	private ArrayList<File> cameraFiles = new ArrayList<File>();
	Context hostContext;
	private ChatMessageDao dbHelper = null;
	
	/**广告资源*/
	List<GuangGaoBean> adItems = new ArrayList<GuangGaoBean>();
	private int userType;
	List<Image> takenImages = new ArrayList<Image>();
	private ScrollView scrollView = null;
	private LinearLayout contentLayout;
	private List<Image> selectedImages = new ArrayList<Image>();
	private int pendingIndex = 0;
	private NumberSeekBar mSeekBar1;//滑动条
	private TextView mSeekBarText1;//总周数

	/**
	 * Any click inside the picture popup just dismisses it.
	 */
	View.OnClickListener popupClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (picPopupWindow != null) {
				picPopupWindow.dismiss();
			}
		}
	};

	/**
	 * Message 1 closes the loading dialog and redraws the tool grid once its adapter exists.
	 * Message 2 redraws the message list, but only for user type 1, the only case in which that
	 * adapter is created.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (toolsAdapter != null) {
					closeDialog();
					toolsAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// Guards on messageAdapter because initAdapters creates it only for user type 1; a
				// null adapter would otherwise throw here.
				if (role.getUserType() == 1 && messageAdapter != null && messageItems != null) {
					messageAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	private int tempCounter;
	private MarqueeTextView noticeTextView;    //滚动文字
	private ImageView noticeImageView;
	private LinearLayout noticeLayout;
	private ImageLoader imageLoader = RequestManager.getImageLoader();
	
	private ImageView noticeCloseImage;
	/**
	 * The marquee reports a code through scrollCallback; only this value stops the scroll and
	 * hides the notice bar.
	 */
	private int scrollStopCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_hudong_msg_layout);
		hostContext = this;
		if(!isFinishing()){
			showDialog("正在加载，请稍候...");	
		}
		toolItems = new ArrayList<Map<String,String>>();
		// role, userType, classId and userLevel must be set before loadTermRange and initViews,
		// because both read the role.
		role = BaseApplication.getRole();
		userType = BaseApplication.getRole().getUserType();
		classId = BaseApplication.getRole().getClassId();
		userLevel = BaseApplication.getRole().getLevel();
		try {
			dbHelper = ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The order matters: the term range must be loaded before initViews draws the progress
		// bar, and initViews must create the grid and list before initAdapters attaches adapters
		// to them.
		loadTermRange();
		initViews();
		initAdapters();
		messageChangeReceiver = new MessageChangeReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(ActionNames.MESSAGE_CHANGE_ACTION);
		registerReceiver(messageChangeReceiver, filter);
		
		// These runnables run after onCreate returns, in posting order, so tools are filled before
		// messages. Both run on the main thread, where adapters may be notified.
		handler.post(new Runnable() {
			public void run() {
				fillToolItems();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				if(role.getUserType() == 1){
					fillMessageItems();
				}
			}
		});		
		
		// Network loading happens only for these three package names. For any other package the
		// sections keep their initial empty or default content.
		if(pkName.equals("com.kuaike.app") || pkName.equals("cn.teltaren.xxt.hebei") 
				|| pkName.equals("cn.qtong.xxt.shandong")){
			loadDataByRole();
		}
	}
	
	/**
	 * 根据学生家长，老师请求不同的接口
	 */
	final void loadDataByRole(){
		// Level 2 also fetches recommended card types and the album photos. The term request
		// always runs, banners need level 1 or higher, and unread counts are requested for every
		// user type except 1.
		if (userLevel == 2) {
			requestCpTypes();
			requestGrowingPhotos();
		}
		refreshTermData();
		if(userLevel>= 1){
			requestHomeBanners();
		}
		if(userType != 1){
			requestUnreadCounts();
		}
		
	}
	/**
	 * 加载教学周信息
	 */
	private void loadTermRange(){
		// Reads the last saved bounds for this role; onGetResult saves new ones after a valid
		// server response, so the bar can be drawn before the network answers.
		termStartMillis = TermUtil.getTermStartTime(this, role);
		termEndMillis = TermUtil.getTermEndTime(this, role);
	}
	private void initAdapters(){
		// Both adapters share the field lists by reference, so filling toolItems or messageItems
		// and then notifying the adapter is enough to redraw.
		toolsAdapter = new ToolGridAdapter(this, toolItems);
		toolsGridView.setAdapter(toolsAdapter);
		
		if(role.getUserType() == 1){
			messageAdapter = new MessageListAdapter(this, messageItems);
			messageListView.setAdapter(messageAdapter);
		}
	}
	/**
	 * 初始化SeekBar
	 */
	private void initTermProgress(){

		// The maximum starts at 0 so the bar shows no progress until a valid term range is known.
		mSeekBar1 = (NumberSeekBar) this
				.findViewById(R.id.bar0);
		mSeekBar1.setTextColor(Color.WHITE);
		mSeekBar1.setMyPadding(10, 10, 10, 0);
		mSeekBar1.setTextPadding(0, 0);
		mSeekBar1.setTextSize(18);
		mSeekBar1.setMax(0);
		
		mSeekBarText1 = (TextView) findViewById(R.id.jx_term_week_count);
		// Example: a start 14 days before now and an end 126 days after start give weeks =
		// calcWeekCount(start, end) for the maximum and calcWeekCount(start, now) for the
		// progress, so the bar shows how far into the term today is.
		if(termStartMillis > 0 && termEndMillis > 0 && termEndMillis > termStartMillis){
			long weeks = TermUtil.calcWeekCount(termStartMillis, termEndMillis);
			mSeekBar1.setMax((int)weeks);		
			mSeekBarText1.setText("共"+weeks+"周");
			long passedWeeks = TermUtil.calcWeekCount(termStartMillis, DateUtil.getCurrentTime());
			mSeekBar1.setProgress((int)passedWeeks);
		}

	}

	private void initViews() {
		titleText = (TextView)findViewById(R.id.jx_hudong_title);
		if(role != null && role.getUserType() == 1){
			titleText.setText(R.string.jx_study_circle_teacher);
		}
		//刷新
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.jx_msg_refreshlistview_id);
		// Only pulling from the top is enabled. onGetResult calls onRefreshComplete on every
		// response, which ends any pull that is in progress.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}

		});
		//END刷新
		contentLayout= (LinearLayout)getLayoutInflater().inflate(R.layout.jx_hudong_msg_content_layout, null);
		
		// The seek bar and week-count text are looked up in the activity layout, not in
		// contentLayout, so they can be set before contentLayout is attached.
		initTermProgress();//加载seekbar
		settingButton = (HighlightImageView) findViewById(R.id.jx_huodong_setting);
		settingButton.setOnClickListener(this);
		// The term-week settings button is hidden for the first package name; for the others
		// onClick still checks settings permission.
		if(pkName.equals("com.kuaike.app")){
			settingButton.setVisibility(View.GONE);
		}

		//教育商家广告
		slideShowView = (FlashView)contentLayout.findViewById(R.id.jx_found_slideshowView);

		toolsGridView = (NoScrollGridView) contentLayout.findViewById(R.id.jx_ed_tools_gridView);
		// Maps each tool's type key to a Navigator target. The branch depends on package name,
		// user type and level, so the same type can lead to the same screen from either branch.
		toolsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Guards against taps on grid cells beyond the current tool list, for example
				// while the list is being refilled.
				if(position >= toolItems.size()){
					return;
				}
				Bundle bundle = new Bundle();
				Map<String,String> map = toolItems.get(position);
				String msgType = map.get("type");
				// For any other package name fillToolItems adds no tools, so this check matches
				// that case and nothing happens on a click.
				if(pkName.equals("com.kuaike.app") || pkName.equals("cn.teltaren.xxt.hebei") 
						|| pkName.equals("cn.qtong.xxt.shandong")){
					// User type 1 with a non-zero level gets the short tool set built in
					// fillToolItems; everyone else gets the longer set handled in the else branch.
					if (role.getUserType() == 1 && role.getLevel() != 0) {
						if (msgType.equals(HuDongUtil.COURSE_TYPE)) {
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.jx_CLASS_COURSE_TABLE_TYPE, bundle);
						}else if(msgType.equals(HuDongUtil.SCORE_TYPE)){
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.jx_SCORE_ACTIVITY, bundle);
						}else if(msgType.equals(HuDongUtil.ONLINE_TYPE)){
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.jx_VIDEO_CATEGORY_ACTIVITY, bundle);
						}else if(msgType.equals(HuDongUtil.ALBUM_TYPE)){
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.jx_OPEN_ALBUM, bundle);
						}else{
							// Types with no target screen show a "coming soon" toast that quotes
							// the tool's name.
							ToastUtil.showToast(hostContext,
									"\"" + map.get("name") + "\""+"即将上线，敬请期待！");
						}
					}else{
						// The else branch covers every user type other than 1, and also user type
						// 1 at level 0.
						if (msgType.equals(HuDongUtil.GROWING_TREE_TYPE)) {
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.GROWING_TREE, bundle);
						}else if(msgType.equals(HuDongUtil.COURSE_TYPE)){
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.jx_CLASS_COURSE_TABLE_TYPE, bundle);
						}else if(msgType.equals(HuDongUtil.SCORE_TYPE)){
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.jx_SCORE_ACTIVITY, bundle);
						}else if(msgType.equals(HuDongUtil.NOTICE_TYPE)){
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.SCHOOL_NOTICE_ACTIVITY, bundle);
						}else if(msgType.equals(HuDongUtil.CLASS_NOTICE_TYPE)){
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.AD, bundle);
						}else if(msgType.equals(HuDongUtil.LOCATION_TYPE)){
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.jx_WHERE_ACTIVITY, bundle);
						}else if(msgType.equals(HuDongUtil.ONLINE_TYPE)){
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.jx_VIDEO_CATEGORY_ACTIVITY, bundle);
						}else if(msgType.equals(HuDongUtil.CLASS_TALK_TYPE)){
							// Opens the class chat with a fixed set of abilities: all message
							// kinds and copying on, school selection and term search off. The
							// current user type is passed along, and appType is fixed at 2.
							bundle.putLong("classId", classId);
							bundle.putBoolean("onlyChecked", false);
							bundle.putBoolean("needSearchTerm", false);
							bundle.putBoolean("needShowPromptText", false);
							bundle.putBoolean("showTaskPager", false);
							bundle.putBoolean("canCopy", true);
							bundle.putBoolean("canWord", true);
							bundle.putBoolean("canAudio", true);
							bundle.putBoolean("canPhoto", true);
							bundle.putBoolean("canVideo", true);
							bundle.putBoolean("canFile", true);
							bundle.putBoolean("isSelectSchool", false);
							bundle.putInt("usertype", role.getUserType());
							bundle.putInt("appType", 2);
							Navigator.start(JXHuDongMsgActivity.this, PrefKeys.CLASS_TALK, bundle);
						}else{
							ToastUtil.showToast(hostContext,
									"\"" + map.get("name") + "\""+"即将上线，敬请期待！");
						}
					}
				}
			}

		});

		messageListView = (NoScrollListView)contentLayout.findViewById(R.id.jx_hudong_listview);
		cpListLayout=(LinearLayout)contentLayout.findViewById(R.id.jx_cp_list_layout);
		growingMomentLayout = (LinearLayout)contentLayout.findViewById(R.id.jx_growing_moment_layout);
		growingMomentGridView = (NoScrollGridView) contentLayout.findViewById(R.id.jx_growing_moment_image_listview);
		// User type 1 sees the message list. Every other user type gets the growth-photo section
		// with its picker buttons and the two card images instead.
		if (role.getUserType() == 1) {
			messageListView.setVisibility(View.VISIBLE);
		} else{
			growingMomentLayout.setVisibility(View.VISIBLE);
			growingMomentLayout.setOnClickListener(this);
			// The empty view is added to the section layout itself so setEmptyView has a visible
			// view to show while the grid has no adapter or no photos.
			View emptyView = getLayoutInflater().inflate(R.layout.grow_moment_empty_view, null);
			growingMomentLayout.addView(emptyView);
			growingMomentGridView.setVisibility(View.VISIBLE);
			growingMomentGridView.setEmptyView(emptyView);
			//点击成长相册九宫格
			growingMomentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
					// Only taps on cells past the loaded photos, such as an add cell supplied by
					// the adapter, open the picker; taps on existing photos do nothing here.
					if(growingPhotos.size() <= position){
                        //添加新的成长记录
                        if (RoleUtil.checkPhotoPermission(context, userLevel)) {
                            picPopupWindow = new SelectPicPopupWindow(JXHuDongMsgActivity.this, popupClickListener);
                            picPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
					}
				}
			});
			
			growingPickPhotoImage = (ImageView) contentLayout.findViewById(R.id.jx_growing_moment_pick_photo);
			growingTakePhotoImage = (ImageView)contentLayout.findViewById(R.id.jx_growing_moment_take_photo);
			growingPickPhotoImage.setOnClickListener(this);
			growingTakePhotoImage.setOnClickListener(this);
			// The pick-from-album icon is hidden, so only the take-photo icon and the section
			// layout itself open the picker from here.
			growingPickPhotoImage.setVisibility(View.GONE);
			cpListLayout.setVisibility(View.VISIBLE);
			cpImage1View = (NetworkImageView) contentLayout.findViewById(R.id.cp_image1);
			cpImage2View = (NetworkImageView) contentLayout.findViewById(R.id.cp_image2);
			cpImage1View.setOnClickListener(this);
			cpImage2View.setOnClickListener(this);
			// These default drawables stay visible until showCpCards loads a valid background URL
			// for the card.
			cpImage1View.setDefaultImageResId(R.drawable.intert_study);
			cpImage2View.setDefaultImageResId(R.drawable.safe_school);
			
		}
		//滚动通告
		noticeLayout =(LinearLayout)contentLayout.findViewById(R.id.jx_txt_notice_linear);
		noticeCloseImage = (ImageView)contentLayout.findViewById(R.id.jx_txt_notice_close_img);
		noticeTextView = (MarqueeTextView)contentLayout.findViewById(R.id.jx_txt_notice_content);
		// contentLayout is inflated without a parent and only becomes visible once it is added
		// into the pull-to-refresh ScrollView here.
		scrollView=	refreshScrollView.getRefreshableView();
		scrollView.addView(contentLayout);
		
	}

	final void fillToolItems() {
		// The list is cleared first so a repeat call does not duplicate tools. Under the three
		// package names, user type 1 with a non-zero level gets four tools and every other role
		// gets eight; other packages get none.
		toolItems.clear();
		if(pkName.equals("com.kuaike.app") || pkName.equals("cn.teltaren.xxt.hebei") 
				|| pkName.equals("cn.qtong.xxt.shandong")){
			if (role.getUserType() == 1 && role.getLevel() != 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", "课程表");
				map.put("type", HuDongUtil.COURSE_TYPE);
				// Drawable ids are stored as strings because the row maps are typed Map<String,
				// String>.
				map.put("image", R.drawable.jx_course_select+"");
				toolItems.add(map);
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("name", "成绩查询");
				map1.put("type", HuDongUtil.SCORE_TYPE);
				map1.put("image", R.drawable.jx_score+"");
				toolItems.add(map1);

				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("name", "在线教育");
				map2.put("type", HuDongUtil.ONLINE_TYPE);
				map2.put("image", R.drawable.jx_videos + "");
				toolItems.add(map2);

				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("name", "看相册");
				map3.put("type", HuDongUtil.ALBUM_TYPE);
				map3.put("image", R.drawable.jx_photo + "");
				toolItems.add(map3);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", "成长树");
				map.put("type", HuDongUtil.GROWING_TREE_TYPE);
				map.put("image", R.drawable.h_student_tree+"");
				toolItems.add(map);

				Map<String, String> map01 = new HashMap<String, String>();
				map01.put("name", "通知");
				map01.put("type", HuDongUtil.NOTICE_TYPE);
				map01.put("image", R.drawable.jx_class_inform+"");
				toolItems.add(map01);

				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("name", "课程表");
				map1.put("type", HuDongUtil.COURSE_TYPE);
				map1.put("image", R.drawable.jx_course_select+"");
				toolItems.add(map1);			
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("name", "成绩查询");
				map2.put("type", HuDongUtil.SCORE_TYPE);
				map2.put("image", R.drawable.jx_score+"");
				toolItems.add(map2);

				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("name", "班级公告");
				map3.put("type", HuDongUtil.CLASS_NOTICE_TYPE);
				map3.put("image", R.drawable.jx_class_notic+"");
				toolItems.add(map3);

				Map<String, String> map4 = new HashMap<String, String>();
				map4.put("name", "孩子在哪");
				map4.put("type", HuDongUtil.LOCATION_TYPE);
				map4.put("image", R.drawable.jx_guide + "");
				toolItems.add(map4);

				Map<String, String> map5 = new HashMap<String, String>();
				map5.put("name", "在线教育");
				map5.put("type", HuDongUtil.ONLINE_TYPE);
				map5.put("image", R.drawable.jx_videos + "");
				toolItems.add(map5);

				Map<String, String> map6 = new HashMap<String, String>();
				map6.put("name", "班级群");
				map6.put("type", HuDongUtil.CLASS_TALK_TYPE);
				map6.put("image", R.drawable.jx_class_talks + "");
				toolItems.add(map6);

			}
		}
		
		// Closes the loading dialog whether or not any tools were added, so the dialog never stays
		// open for packages that load nothing.
		closeDialog();

	}

	final void fillMessageItems() {
		// Builds three rows: homework, notice and announcement. The homework and announcement rows
		// show the latest stored message of kind 7 and 9 from ChatMessageDao, with its time,
		// content and unread count.
		if(pkName.equals("com.kuaike.app") || pkName.equals("cn.teltaren.xxt.hebei") 
				|| pkName.equals("cn.qtong.xxt.shandong")){
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("name", "作业");
			map1.put("type", HuDongUtil.HOMEWORK_TYPE);
			SendGroupsMsgBean homeworkbean = dbHelper.getLatestMessage(7);
			// Stored messages are ignored when the user id is 112 or -1; the row then falls back
			// to placeholder text.
			if(homeworkbean != null && role.getUserId() != 112 && role.getUserId() != -1){
				map1.put("time", homeworkbean.getDt()+"");
				map1.put("context", homeworkbean.getContent());
				map1.put("unRead", homeworkbean.getUnreadcount()+"");
			}else{
				// The homework placeholder differs by user type: user type 1 gets the text about
				// feedback, other types get the text about new homework.
				if (role.getUserType() == 1) {
					map1.put("context", "还没收到家长的反馈~");
				} else {
					map1.put("context", "老师还没有布置新的作业~");
				}
			}
			map1.put("image", R.drawable.jx_send_homework+"");
			messageItems.add(map1);
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("name", "通知");
			// The notice row always shows placeholder text; no stored message is read for it.
			map2.put("context", "暂时没有新的通知~");
			map2.put("type", HuDongUtil.NOTICE_TYPE);
			map2.put("image", R.drawable.jx_class_inform+"");
			messageItems.add(map2);
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("name", "公告");
			map3.put("type", HuDongUtil.CLASS_NOTICE_TYPE);
			map3.put("image", R.drawable.jx_class_notic+"");
			SendGroupsMsgBean classNotificationbean = dbHelper.getLatestMessage(9);
			if(classNotificationbean != null && role.getUserId() != 112 && role.getUserId() != -1){
				map3.put("time", classNotificationbean.getDt()+"");
				map3.put("context", classNotificationbean.getContent());
				map3.put("unRead", classNotificationbean.getUnreadcount()+"");
			}else{
				map3.put("context", "暂时没有新公告~");
			}
			messageItems.add(map3);
		}

	}
	
	final void refreshLater() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 10);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate may have failed to get the DAO; this retries so the message rows can be built
		// when the screen comes back.
		if (dbHelper == null) {
			try {
				dbHelper = ChatMessageDao.getInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshTermData() {
		requestTermInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The saved term range is reloaded on each resume, so a change made on the term-week
		// settings screen appears when the user returns.
		if(pkName.equals("com.kuaike.app") || pkName.equals("cn.teltaren.xxt.hebei") 
				|| pkName.equals("cn.qtong.xxt.shandong")){
			loadTermRange();
			if(termStartMillis > 0 && termEndMillis > 0 && termEndMillis > termStartMillis){
				long weeks = TermUtil.calcWeekCount(termStartMillis, termEndMillis);
				mSeekBar1.setMax((int)weeks);		
				mSeekBarText1.setText("共"+weeks+"周");
				long passedWeeks = TermUtil.calcWeekCount(termStartMillis, DateUtil.getCurrentTime());
				mSeekBar1.setProgress((int)passedWeeks);
			}
		}
		if (dbHelper == null) {
			try {
				dbHelper = ChatMessageDao.getInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Redraws the tool grid and closes the dialog. The message redraw is posted so it runs
		// after this resume pass, and only for user type 1.
		handler.sendEmptyMessage(1);
		handler.post(new Runnable() {
			public void run() {
				if(role.getUserType() == 1){
					handler.sendEmptyMessage(2);
				}
			}
		});
		
		// Reloads the album only after a return from the local photo selector, then clears the
		// flag so later resumes do not request it again.
		if (returnedFromPicker) {
			returnedFromPicker = false;
			requestGrowingPhotos();
		}
	}
	private void requestTermInfo(){
		// The response returns to onGetResult under command 100715 and carries the term start and
		// end.
		ApiClient
		.getInstance(context)
		.request(3,
				0L,
				1, this);
	}

	private void requestHomeBanners() {
		// The first package name passes 2 and all others pass 0. The banner response is handled
		// under command 10071.
		if(pkName.equals("com.kuaike.app")){
			cn.teltaren.xxt.api.common.ApiClient.getInstance(context).getTermWeeks(this, 2);
		}else{
			cn.teltaren.xxt.api.common.ApiClient.getInstance(context).getTermWeeks(this, 0);
		}

	}
	
	private void requestCpTypes(){
		FoundCpApi.getInstance(context).requestRecommendTypes(this);
	}
	
	private void requestUnreadCounts() {
		// Asks for up to 100 public-account details; the response arrives as command 10028 and is
		// saved through ContactsDao.
		ApiRequestManager.getInstance(hostContext).requestPublicDetails("0", 2, 100, 0L, this);
	}

	private void requestGrowingPhotos(){
		// Requests the first page of this class's album with PAGE_SIZE entries; the reply is
		// handled under cmdCode "10053".
		ClassAlbumRequestApi.getInstance().albumList(this, String.valueOf(classId), 1, 0, PAGE_SIZE, this);
	}
	
	
	@Override
	public void onClick(View target) {
		// Picker and settings clicks are each checked through RoleUtil permission helpers, and
		// nothing opens when the check fails.
		int targetId = target.getId();
		if (targetId == R.id.jx_huodong_setting) {
			if (RoleUtil.checkSettingPermission(context, userLevel)) {
				startActivity(new Intent(this, TermWeekSettingActivity.class));
			}

		} else if (targetId == R.id.jx_growing_moment_pick_photo) {
			if (RoleUtil.checkPhotoPermission(context, userLevel)) {
				Bundle bundle = new Bundle();
				// Tells the selector which screen launched it and allows at most nine pictures.
				bundle.putString("formIdentify", "JXHuDongMsgActivity");
				bundle.putLong("classId", classId);
				bundle.putBoolean("flag", false);
				bundle.putInt("pictureMaxCount", 9);
				Navigator.start(context, PrefKeys.LOCAL_PHOTO_SELECTOR, bundle);
				// Set after launch so the next onResume reloads the album and shows any newly
				// added photos.
				returnedFromPicker = true;	
			}
		} else if(targetId == R.id.jx_growing_moment_take_photo){
			if (RoleUtil.checkPhotoPermission(context, userLevel)) {
				if(takenImages.size()>9){
					ToastUtil.showToast(getApplicationContext(), "最多只能选择9张图片,长按可以删除添加的图片");
				}else{
					picPopupWindow = new SelectPicPopupWindow(
							JXHuDongMsgActivity.this, popupClickListener);
					picPopupWindow.showAtLocation(target, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		} else if(targetId == R.id.jx_growing_moment_layout){
			// A tap anywhere on the growth section, including its empty view, opens the picture
			// popup.
			if (RoleUtil.checkPhotoPermission(context, userLevel)) {
				picPopupWindow = new SelectPicPopupWindow(
						JXHuDongMsgActivity.this, popupClickListener);
				picPopupWindow.showAtLocation(target, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}else if(targetId == R.id.cp_image1){
		}else if(targetId == R.id.cp_image2){
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onGetResult(String requestKey, String cmdCode,
                            JSONObject response, int status) {
		// Runs before any parsing so a pull-to-refresh gesture ends even when the response is an
		// error or is ignored.
		refreshScrollView.onRefreshComplete();
		try {
			// A null response reads as cmd -1 and is skipped. A status of 1 is skipped too, and
			// only status 0 is processed further.
			if (status != 1
					&& (response == null ? -1 : response.getInt("cmd")) != -1) {
				if (status == 0) {
					int command = response.getInt("cmd");
					if(command ==100717){
						Log.d("hudong", "command = "+command+" response = "+response.toString());
					}
					// Most branches route on the integer cmd inside the JSON, but the card-type
					// and album branches below compare the cmdCode string instead.
					if(command == 10028){
						PublicCountDetailBean en = FastJsonUtil.parseObject(response.toString(), PublicCountDetailBean.class);
						if (en != null && null != en.getItems()) {
							// Items are appended to the field list and the whole accumulated list
							// is saved; a save failure is only printed.
							for(PublicCountDetailsList item : en.getItems()){
								publicCountDetails.add(item);
							}
							try {
                                ContactsDao.getInstance(hostContext).savePublicDetails(publicCountDetails);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if (command == 10071) {
						HomeGuangGaoItem adObject = FastJsonUtil.parseObject(
								response.toString(), HomeGuangGaoItem.class);
						if (adObject != null && adObject.getItems() != null) {
							// The ad list is rebuilt from scratch, so the slideshow click listener
							// always reads the latest set by position.
							adItems.clear();
							ArrayList<GuangGaoBean> array = adObject.getItems();
							List<GuangGaoBean> currentAds = new ArrayList<GuangGaoBean>();
							for(GuangGaoBean gb : array){
								adItems.add(gb);
								currentAds.add(gb);
							}
							// For other package names the ads are stored but the slideshow is
							// neither filled nor shown.
							if (!pkName.equals("com.kuaike.app") && !pkName.equals("cn.teltaren.xxt.hebei") 
									&& !pkName.equals("cn.qtong.xxt.shandong")) {
								return;
							}
							List<String> adTitle = new ArrayList<String>();
							for (int i = 0; i < adItems.size(); i ++) {
								adTitle.add(adItems.get(i).getAdImage());
							}
							// Only the image URLs go to the slideshow; their order matches
							// adItems, which lets a click position index back into adItems.
							slideShowView.setImageUris(adTitle);
							slideShowView.setOnPageClickListener(new FlashViewListener() {
								@Override
								public void onClick(int position) {
									// A click opens the in-app browser only when the ad position
									// value contains "http:". An empty image URL is passed as
									// null, and the title is used both as share content and as the
									// page title.
									GuangGaoBean item = adItems.get(position);
									String url = item.getAdPosition();
									String adImgUrl = item.getAdImage();
									String imgUrl = null;
									if (!StringUtil.isEmpty(adImgUrl)) {
										imgUrl = adImgUrl;
									}
									if (url != null && url.contains("http:")) {
										openBrowserWithImage(url, imgUrl, item.getTitle(), item.getTitle());
									}
								}
							});	
							slideShowView.setVisibility(View.VISIBLE);
							return;
						}
	
					} 
					else if (command == 100715) {
						// Missing start or end keys leave the previous bounds in place, so a
						// partial reply can combine with saved values.
						if (response != null) {
							if (!response.isNull("start"))
								termStartMillis = response.getLong("start");

							if (!response.isNull("end"))
								termEndMillis = response.getLong("end");

							long weeks = 0;
							// Only a valid range updates the bar and is saved for this role.
							// Example: start 0 or end before start leaves weeks at 0 and saves
							// nothing.
							if (termEndMillis > 0 && termStartMillis > 0 && termEndMillis > termStartMillis) {
								weeks = TermUtil.calcWeekCount(termStartMillis, termEndMillis);
								mSeekBar1.setMax((int)weeks);
								
								mSeekBarText1.setText("共"+weeks+"周");
								TermUtil.saveTermStartTime(this, role, termStartMillis);
								TermUtil.saveTermEndTime(this, role, termEndMillis);
								
							}
							// While today falls inside the term, progress is the count of weeks
							// since start. After the term has ended, the bar is filled to the week
							// total; before the term starts, progress is left unchanged.
							if(DateUtil.getCurrentTime() > termStartMillis && DateUtil.getCurrentTime() < termEndMillis){
								long passedWeeks = TermUtil.calcWeekCount(termStartMillis, DateUtil.getCurrentTime());
								mSeekBar1.setProgress((int)passedWeeks);
							}else if(DateUtil.getCurrentTime() > termEndMillis && termEndMillis > 0){
								mSeekBar1.setProgress((int)(weeks));
							}
						}

					}
					else if ("100910".equals(cmdCode)) {
						FoundCpTypeList cpTypeItems = FastJsonUtil.parseObject(response.toString(), FoundCpTypeList.class);
						if (cpTypeItems != null && null != cpTypeItems.getItems()) {
							cpTypeList.clear();
							cpTypeList.addAll(cpTypeItems.getItems());
							showCpCards();
						} 
					}else if("10053".equals(cmdCode)){
						PhotosList ps = FastJsonUtil.parseObject(response.toString(), PhotosList.class);
				 		// An empty or missing item list leaves the current photos and grid
				 		// untouched.
				 		if(ps != null && ps.getItems() != null && ps.getItems().size() > 0){
				 			growingPhotos.clear();
				 			final Collection<PhotosItem> items = ps.getItems();
				 			final List<PhotosItem> list = new ArrayList<PhotosItem>();
				 			for(PhotosItem item : items){
				 				// Every item is marked as page 1 before sorting.
				 				item.setPageindex(1);
				 				list.add(item);
				 			}
				 			//排序
				 			Collections.sort(list, new PhotosItemComparator());
				 			if(list != null && list.size()>0){
				 				// Collects photos across entries until four have been added.
				 				// Example: photos p1, p2 and p3 raise counter to 3; p4 is added,
				 				// finds counter no longer below 3, sets reachMaxCount and ends
				 				// both loops.
				 				int counter = 0;
				 				boolean reachMaxCount = false;
				 				for (PhotosItem item : list) {
									final List<Photos> itemPhotos = item.getPhotos();
									if(item != null && itemPhotos != null && itemPhotos.size()>0){
										for(Photos photo : itemPhotos){
											if(photo != null){
												growingPhotos.add(photo);
												//只取前4条
												if(counter<3){
													counter++;
												}else{
													reachMaxCount = true;
													break;
												}
											}
										}
									}
									if(reachMaxCount){
										break;
									}
								}
				 			}
				 			
				 			// A fresh adapter is set with the thumbnail URLs in growingPhotos
				 			// order, which keeps grid positions in step with the growingPhotos
				 			// indexes read by the grid click listener.
				 			if(growingPhotos!=null && growingPhotos.size()>0){
				 				String[] imageUrls = new String[growingPhotos.size()];
				 				for(int i=0;i<growingPhotos.size();i++){
				 					imageUrls[i] = growingPhotos.get(i).getThumb();
				 				}

			 					growingMomentGridView.setAdapter(new GrowingPhotoGridAdapter(imageUrls, hostContext));
			 				
				 			}
				 		}
					
					}else if (command == 100717) {//滚动文字通告
						// The notice bar is shown only for non-empty content; the bar is not
						// hidden here otherwise.
						if (!response.isNull("content") && !response.getString("content").equals("")
								&& response.getString("content") != null) {
							noticeLayout.setVisibility(View.VISIBLE);
							noticeTextView.setText(response.getString("content"));
							// Restarts the marquee from its start and registers this activity for
							// the callback that hides the bar when scrolling stops.
							noticeTextView.startFor0();
							noticeTextView.startScroll();
							noticeTextView.setCallback(this);
							noticeLayout.setSelected(true);
						}
					}

				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected void openBrowserWithImage(String adUrl,String imgUrl,String shareContent,String title) {
		Intent intent = new Intent(this,  BrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", adUrl);
		bundle.putString("imageUrl", imgUrl);
		bundle.putString("title",title);
		bundle.putInt("type", 2);
		bundle.putBoolean("isOnly", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	
	final void openBrowserUrl(String url) {
		Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
		intent.putExtra("url", url);
		Bundle b = new Bundle();
		b.putInt("fromType", 1);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	private void showCpCards() {
		// With no card types the whole card row is hidden.
		if(cpTypeList.size() <= 0){
			cpListLayout.setVisibility(View.GONE);
		}else{
			int len = cpTypeList.size();
			// At most two cards are shown; types past the second are ignored.
			int showCps = 2;
			for(int i = 0; i < len; i++){
				if(i < showCps){
					// Index 0 fills the first card view and index 1 the second.
					NetworkImageView iv = i == 0 ? cpImage1View : cpImage2View;
					FoundCpTypeBean cpItem = cpTypeList.get(i);
					// A background is loaded only when it is non-empty and passes
					// ToastUtil2.isValidUrl; otherwise the default drawable set in initViews
					// stays.
					if(StringUtil.isEmpty(cpItem.getBackground()) == false){
						if(ToastUtil2.isValidUrl(cpItem.getBackground()) == true){
							iv.setImageUrl(cpItem.getBackground(), imageLoader);
						}
								
					}

					// The bean is stored as the view tag and this listener replaces the one set in
					// initViews. A click passes the tagged bean as a parcelable to the card list
					// screen.
					iv.setTag(cpItem);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object tag = v.getTag();
							if(tag != null && tag instanceof FoundCpTypeBean){
								FoundCpTypeBean cpTag = (FoundCpTypeBean)tag;
								Bundle bundle = new Bundle();
								bundle.putParcelable("obj", cpTag);
								Navigator.start(context, PrefKeys.FIND_CP_LIST, bundle);
							}
						}
					});
				}
			}
			
			cpListLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Orders album entries by dt descending: an older first argument returns 1 and sorts after the
	 * newer one. Equal dates return -1.
	 */
	private class PhotosItemComparator implements Comparator{

		@Override
		public int compare(Object object, Object other) {
			return compareItemsByDate((PhotosItem)object, (PhotosItem)other);
		}
		
		public int compareItemsByDate(PhotosItem item, PhotosItem other){
			return item.getDt()<other.getDt()? 1:-1;
		}
	}


	// 广播接收器
	public class MessageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts on either the change or the refresh action. The filter registered in onCreate
			// adds only the change action.
			String action = intent.getAction();
			if(ActionNames.MESSAGE_CHANGE_ACTION.equals(action) || ActionNames.MESSAGE_REFRESH_ACTION.equals(action)) {
				// Only user type 1 has a message list, so other roles ignore the broadcast.
				if(role.getUserType() == 1){
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Rebuilding on the main handler keeps the clear, refill and redraw in
							// one step on the UI thread, where the adapter reads the list.
							messageItems.clear();
							fillMessageItems();
							handler.sendEmptyMessage(2);
						}
					});
				}
			}

			
		}
	}
	
	@Override
	public void scrollCallback(int code) {
		// Any other code leaves the marquee running and the notice bar visible.
		if (code == scrollStopCode) {
			noticeTextView.stopScroll();
			noticeLayout.setVisibility(View.GONE);
		}
		
	}
}
