/*
 * Runs one chat screen, either one-to-one with a contact or with a group, chosen in initData from
 * the launching intent's extras. Messages come from ChatMessageDao into ChatListAdapter. Pulling
 * the list pages older or newer rows, and EventBus RefreshEvents append new ones. A send builds a
 * SendGroupsMsgBean into the shared currentMsg field and shows it at once. Any picture or
 * recording is uploaded first, then MessageHandler receives what 3 or 4, wraps buildParams as JSON
 * in an IMMessageEntity and hands it to IMManager. SendCallback then marks the row sent or failed.
 * onCreate's call order matters: setupFilterAndMore and initFirstOpenGuide read the scene fields
 * that initData sets.
 */
package cn.teltaren.xxt.pcg.activity;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import core.app.base.util.image.ImageOptions;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.ChatViewPagerAdapter;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.request.upload.audio.AudioUploadClient;
import cn.teltaren.xxt.request.upload.image.UploadClient;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.HuoDongBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.bean.PreferenceFirstOpenChatEntity;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.pcg.adapter.ChatListAdapter;
import cn.teltaren.xxt.pcg.adapter.FilterAdapter;
import cn.teltaren.xxt.pcg.adapter.MoreAdapter;
import cn.teltaren.xxt.ui.ChatPublicUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.GroupDetailActivity;
import cn.teltaren.xxt.ui.MyOnPageChanger;
import cn.teltaren.xxt.ui.PreviewPopup;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.BitmapUtil;
import cn.teltaren.xxt.util.EventBusUtil.RefreshEvent;
import cn.teltaren.xxt.util.ContactsGroupUtil;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.ssp.xxtUitl.audio.AudioCallback;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.utils.UserActionLogger;
import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import app.common.storage.AppCacheDirUtil;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.mqtt.manager.IMManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天窗口
 */
@SuppressLint("ClickableViewAccessibility")
public class CommunicationActivity extends XXTBaseActivity implements
		TextWatcher, OnClickListener, OnTouchListener, OnItemClickListener,
		ResultCallback,AudioCallback {

	/**
	 * Request codes given to startActivityForResult here and switched on in onActivityResult; a
	 * new request needs a matching case there.
	 */
	private static final byte REQUEST_ALBUM = 3;
	private static final byte REQUEST_CAMERA = 4;
	private static final byte REQUEST_GROUP_DETAIL = 5;
	private TextView backView;
	
	
	/**
	 * filterGrid lives inside filterLayout, a full-screen overlay that onClick toggles; moreGrid
	 * lives inside moreLayout, the attachment panel under the input row.
	 */
	private GridView filterGrid, moreGrid;
	private RelativeLayout containerLayout;
	
	private RelativeLayout filterLayout;
	
	/**
	 * The attachment panel and the emoji panel are kept mutually exclusive: opening one in onClick
	 * hides the other, and touching the list or the input hides both.
	 */
	private LinearLayout moreLayout, expressionLayout;
	/**
	 * The list's only data source; loadChatHistory, reloadFiltered, paging, the unread buttons and
	 * new-message events all clear or extend it, and the popups read rows from it by adapter
	 * index.
	 */
	ChatListAdapter chatAdapter;
	PullToRefreshListView pullListView;
	ListView listView;
	private ImageView memberIcon, filterIcon, expressionIcon, moreIcon,
			audioIcon;
	private FilterAdapter filterAdapter;
	private MoreAdapter moreAdapter;
	private Button sendButton;
	private EditText inputEdit;
	private ViewPager expressionPager;
	private TextView popupCopy, popupSaveLocal, popupCollect, popupSeparator1,
			popupSeparator2;
	private List<GridView> expressionGrids;
	private ChatViewPagerAdapter expressionAdapter;

	private ImageView keyboardIcon;
	private TextView audioView;
	/**
	 * recordAnim runs inside the recording overlay while the microphone is live; playLeftAnim and
	 * playRightAnim are started and stopped by the playback callbacks, and the adapter is
	 * refreshed each time so rows redraw.
	 */
	private AnimationDrawable recordAnim, playLeftAnim, playRightAnim;
	private File recordFile;
	private AudioUtility audioRecordHelper;
	/**
	 * Every picture file written for sending is added here so clearPendingMedia can delete it once
	 * a batch or sync is over.
	 */
	private ArrayList<File> tempFiles = new ArrayList<File>();
	private String imagePath = null;
	/**
	 * Holds the recording length in milliseconds: onRecordStop stores recTime * 1000 and sendAudio
	 * divides by 1000 again, so a 7 second clip becomes 7000 and then a duration of 7.
	 */
	int recordSeconds;


	/**
	 * Shared result slot: history, paging, filtering and new-message queries all write here, and
	 * MessageHandler case 5 appends whatever reloadFiltered left in it.
	 */
	List<SendGroupsMsgBean> messageList;
	private ImageView recordDialogImg;
	private TextView recordDialogText;
	private View recordDialogView;
	private Toast recordToast;
	private File imageFile;
	/**
	 * Built lazily on the first long press and reused afterwards; only its item visibility changes
	 * per message.
	 */
	PopupWindow longClickPopup = null;
	/**
	 * Set from the contact's type, the chat message's receiver or group type, or the group's type;
	 * for groups it also becomes sceneType and picks subSendType in buildGroupMessage.
	 */
	int contactType = 0;
	String receiverId;
	private String receiverName,extraName,receiverAvatar,emojiGroup;
	String inputText;
	/**
	 * The message being composed or sent. Upload callbacks and SendCallback capture it when they
	 * are constructed, and buildParams reads it when the handler runs. This is why the callbacks
	 * write their captured message back here before posting a send.
	 */
	SendGroupsMsgBean currentMsg;
	View indicatorView;
	RelativeLayout indicatorLayout;
	/**
	 * Both values are handed to ChatPublicUtil.initGridView and then replaced with what it reports
	 * back, in initExpression.
	 */
	private int dotCount = 0;
	private int expressionPage = 0;
	/**
	 * The filter pair passed to every ChatMessageDao query; 0 and 0 is the unfiltered view that
	 * position 0 of each filter menu restores.
	 */
	private int filterType = 0,subFilterType;
	private long lastDt = 0;
	private int pageIndex = 0,pageSize = 0;

	/**
	 * Numeric id of the other person in one-to-one chats opened from a contact, parsed from
	 * receiverId, so "1024" becomes 1024; groups set it to 0.
	 */
	private int personId = 0;
	private boolean isGroup = false;
	ContactsInformation contact;
	ContactsGroups group;

	private Intent launchIntent;
	private List<SendGroupsMsgBean> tempList,allUnreadList,teacherUnreadList;
	TextView allUnreadCount, teacherUnreadCount;

	private TextView titleView;

	private boolean isRecording;

	/**
	 * Query keys set together in initData: chatMode 1 with sceneType 0 and targetId "0" for a
	 * contact, chatMode 3 with sceneType equal to the group type and targetId equal to the group
	 * id for a group.
	 */
	private int chatMode = 1, sceneType = 0;
	private String targetId = "0";
	/**
	 * Panels of the first-open guide. currentStep is the index showNextIndicator will show next,
	 * and lastStep is the last valid index in indicatorSteps.
	 */
	LinearLayout indicatorStep1, indicatorStep2,
			indicatorStep3;
	List<LinearLayout> indicatorSteps;
	private ArrayList<View> indicatorDots;
	int currentStep, lastStep;
	/**
	 * Adapter index of the pressed row with list headers already subtracted; the copy, save and
	 * collect listeners read the row through it.
	 */
	int longClickPosition;

	IMManager imManager;


	/**
	 * Album batch state. albumFiles are the resized copies sent one by one as chat messages, and
	 * isAlbumBatch marks that such a chain is running. syncAlbum asks for the original paths to be
	 * uploaded afterwards as well.
	 */
	ArrayList<File> albumFiles = new ArrayList<File>();
	boolean isAlbumBatch = false;
	private boolean syncAlbum = false;

	/**
	 * photoList gathers the thumb and original addresses returned for each synced photo.
	 * photoIndex walks albumFiles during the chat batch, then albumPaths during the sync.
	 */
	List<Photos> photoList = new ArrayList<Photos>();

	int photoIndex = 0;

	List<String> albumPaths = new ArrayList<String>();

	/**
	 * list filling scroll to end
	 */
	boolean scrollToEnd = true;
	/**
	 * Gate for paged loads and new-message events: loadMessagesByType clears it and MessageHandler
	 * case 6 sets it again once the pull has finished.
	 */
	boolean canLoad = true;

	private ResultCallback apiCallback = this;

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so everything posted here runs on the UI thread; upload callbacks route their sends
	 * through it for that reason.
	 */
	Handler messageHandler = new MessageHandler(this);

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvBack) {
			finish();
		} else if (id == R.id.btnSend) {
			// The text goes through the application's sensitive-word check first; when that
			// returns true nothing is sent and the input keeps the text.
			inputText = inputEdit.getText().toString();
			if (!((BaseApplication) getApplication()).isContainSensitive(backView,
					inputText)) {
				if (isGroup) {
					sendGroupText();
				} else {
					sendSingleText();
				}
			}
		} else if (id == R.id.ivMember) {
			// On the two builds whose package names are checked here, only scenes 20 and 21 open
			// GroupDetailActivity; the return skips the generic handling below, so other scenes do
			// nothing on these builds.
			if (pkName.equals("cn.teltaren.xxt.android.teacher")
					|| pkName.equals("cn.teltaren.xxt.zhejiang")) {
				if (sceneType == 20) {
					
				Bundle extra = new Bundle();
				extra.putSerializable("groups", group);
				ActivityNavigator.startForResult(this, GroupDetailActivity.class,
						REQUEST_GROUP_DETAIL, extra);
				} else if (sceneType == 21) {
					Bundle extra = new Bundle();
					extra.putSerializable("groups", group);
					ActivityNavigator.startForResult(this, GroupDetailActivity.class,
							REQUEST_GROUP_DETAIL, extra);
				}
				return;
			} 
			
				// Generic builds: scene 20 opens the class group info page with fromType 1, and
				// scene 24 opens a detail screen chosen by user type 1 or 2 and needs a non-null
				// group. Scene 21 opens GroupDetailActivity for a result, and a RESULT_OK answer
				// closes this chat in onActivityResult.
				if (sceneType == 20) {
					Bundle b = new Bundle();
					b.putInt("fromType", 1);	
					b.putSerializable("groups", group);
					Navigator.open(this,
							PrefKeys.CLASS_GROUP_INFO, b);
				} else if (sceneType == 24) {
					if (role.getUserType() == 1) {
						if (group != null) {
							Intent intent = new Intent(mContext,
									ParentCommiteeDetailTeacherActivity.class);
							intent.putExtra("id", group.getId());
							startActivity(intent);
						}
					} else if (role.getUserType() == 2) {
						if (group != null) {
							Intent intent = new Intent(mContext,
									ParentCommiteeDetailParentActivity.class);
							intent.putExtra("id", group.getId());
							startActivity(intent);
						}
					}
				} else if (sceneType == 21) {
					Bundle extra = new Bundle();
					extra.putSerializable("groups", group);
					ActivityNavigator.startForResult(this, GroupDetailActivity.class,
							REQUEST_GROUP_DETAIL, extra);
				}
		
			
		
		} else if (id == R.id.rlFilter) {
			// Tapping the dimmed overlay outside the grid closes the filter menu.
			filterLayout.setVisibility(View.GONE);
		} else if (id == R.id.ivFilter) {
			// Opening slides the grid down from the top with a decelerating interpolator; a second
			// tap on the icon closes it without animation.
			if (filterLayout.getVisibility() == View.GONE) {
				filterLayout.setVisibility(View.VISIBLE);
				Animation ainm = AnimationUtils.loadAnimation(mContext, 
						R.anim.anim_translate_up_to_down);
		        ainm.setInterpolator(new DecelerateInterpolator());
		        filterGrid.startAnimation(ainm);
			} else {
				filterLayout.setVisibility(View.GONE);
			}

		} else if (id == R.id.tvAllUnreadCount) {
			// Replaces the whole list with the stored unread group messages and jumps to the first
			// of them. This button is only made visible when allUnreadList has entries, and both
			// unread buttons hide after use.
			chatAdapter.clearData();
			try {
				if (allUnreadList != null && allUnreadList.size() > 0) {

					// 加载前先清空adapter再加载
					chatAdapter.appendData(allUnreadList);
					listView.setAdapter(chatAdapter);
					listView.setSelection(0);

					if (chatAdapter.getCount() <= 0) {
						listView.setVisibility(View.GONE);
						pullListView.setVisibility(View.GONE);
					}
					closeDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			allUnreadCount.setVisibility(View.GONE);
			teacherUnreadCount.setVisibility(View.GONE);
		} else if (id == R.id.tvTeacherUnreadCount) {
			// Same steps as the all-unread button, using the list that loadChatHistory queried
			// with 1 as its fourth argument.
			chatAdapter.clearData();
			try {
				if (teacherUnreadList != null && teacherUnreadList.size() > 0) {

					// 加载前先清空adapter再加载
					chatAdapter.appendData(teacherUnreadList);
					listView.setAdapter(chatAdapter);
					listView.setSelection(0);

					if (chatAdapter.getCount() <= 0) {
						listView.setVisibility(View.GONE);
						pullListView.setVisibility(View.GONE);
					}
					closeDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			allUnreadCount.setVisibility(View.GONE);
			teacherUnreadCount.setVisibility(View.GONE);
		} else if (id == R.id.ivMore) {
			// Opening the attachment panel restores text mode. The right-hand button shows send
			// when text is present and the microphone otherwise, the emoji panel closes, and the
			// soft keyboard is closed so it does not cover the panel.
			if (moreLayout.getVisibility() == View.GONE) {
				 if(inputEdit.getText().toString().length()>0){
					sendButton.setVisibility(View.VISIBLE);
					audioIcon.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					audioIcon.setVisibility(View.VISIBLE);
				}
				keyboardIcon.setVisibility(View.GONE);
				moreLayout.setVisibility(View.VISIBLE);
				expressionLayout.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				audioView.setVisibility(View.GONE);
				KeyboardUtility.closeKeyboard(this);
			} else {
				moreLayout.setVisibility(View.GONE);

			}

		} else if (id == R.id.ivAudio) {
			// Switches to voice mode: the press-to-talk strip replaces the text input, both panels
			// close and the keyboard icon becomes the way back.
			audioIcon.setVisibility(View.GONE);
			keyboardIcon.setVisibility(View.VISIBLE);
			inputEdit.setVisibility(View.GONE);
			audioView.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
			expressionLayout.setVisibility(View.GONE);
			KeyboardUtility.closeKeyboard(this);
		} else if (id == R.id.ivExpression) {
			// Mirrors the attachment panel branch, with the roles of the two panels swapped.
			if (expressionLayout.getVisibility() == View.GONE) {
				if(inputEdit.getText().toString().length()>0){
					sendButton.setVisibility(View.VISIBLE);
					audioIcon.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					audioIcon.setVisibility(View.VISIBLE);
				}
				keyboardIcon.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				expressionLayout.setVisibility(View.VISIBLE);
				inputEdit.setVisibility(View.VISIBLE);
				audioView.setVisibility(View.GONE);
				KeyboardUtility.closeKeyboard(this);
			} else {
				expressionLayout.setVisibility(View.GONE);

			}
		} else if (id == R.id.ivKeyboard) {
			// Back to text mode: the input is cleared and focused, and the keyboard is opened on
			// it.
			audioIcon.setVisibility(View.VISIBLE);
			keyboardIcon.setVisibility(View.GONE);
			inputEdit.setVisibility(View.VISIBLE);
			audioView.setVisibility(View.GONE);
			inputEdit.setText("");
			inputEdit.requestFocus();
			KeyboardUtility.showkeyboard(inputEdit, this);

		}else if (id == R.id.rlIndicator) {
			showNextIndicator();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: listView must exist before initData attaches its listeners, and
		// initData must run before setupFilterAndMore and initFirstOpenGuide, which read sceneType
		// and role.
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parent_commitee_group);

		EventBus.getDefault().register(mContext);

		backView = (TextView) findViewById(R.id.tvBack);
		allUnreadCount = (TextView) findViewById(R.id.tvAllUnreadCount);
		teacherUnreadCount = (TextView) findViewById(R.id.tvTeacherUnreadCount);
		titleView = (TextView) findViewById(R.id.tvTitle);
		pullListView = (PullToRefreshListView) findViewById(R.id.ptrlvChatMsg);
		memberIcon = (ImageView) findViewById(R.id.ivMember);
		filterIcon = (ImageView) findViewById(R.id.ivFilter);
		expressionIcon = (ImageView) findViewById(R.id.ivExpression);
		audioIcon = (ImageView) findViewById(R.id.ivAudio);
		moreIcon = (ImageView) findViewById(R.id.ivMore);
		sendButton = (Button) findViewById(R.id.btnSend);
		inputEdit = (EditText) findViewById(R.id.etInput);
		filterGrid = (GridView) findViewById(R.id.gvFilter);
		moreGrid = (GridView) findViewById(R.id.gvMore);
		containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
		filterLayout = (RelativeLayout) findViewById(R.id.rlFilter);
		expressionPager = (ViewPager) findViewById(R.id.vpExpression);
		keyboardIcon = (ImageView) findViewById(R.id.ivKeyboard);
		audioView = (TextView) findViewById(R.id.tvAudio);

		expressionLayout = (LinearLayout) findViewById(R.id.llExpression);
		moreLayout = (LinearLayout) findViewById(R.id.llMore);
		
		
		allUnreadCount.setOnClickListener(this);
		teacherUnreadCount.setOnClickListener(this);
		backView.setOnClickListener(this);
		filterIcon.setOnClickListener(this);
		memberIcon.setOnClickListener(this);
		expressionIcon.setOnClickListener(this);
		audioIcon.setOnClickListener(this);
		moreIcon.setOnClickListener(this);
		
		inputEdit.addTextChangedListener(this);
		inputEdit.setOnTouchListener(this);
		sendButton.setOnClickListener(this);
		
		keyboardIcon.setOnClickListener(this);
		
		audioView.setOnTouchListener(this);
		filterLayout.setOnClickListener(this);

		chatAdapter = new ChatListAdapter(mContext, screenWidth);

		listView = pullListView.getRefreshableView();

		listView.setAdapter(chatAdapter);
		// Tracks whether the last row is in view, which decides whether new messages scroll the
		// list.
		listView.setOnScrollListener(new ChatScrollListener(this));

		imManager = IMManager.getInstance(this);

		initRefresh();
		initData();
		setupFilterAndMore(sceneType, role.getUserType());
		initRecorder();
		initExpression();
		initFirstOpenGuide();
	}

	private void initRefresh() {
		// BOTH lets the list be pulled at either end; RefreshListener maps pull-down to older rows
		// and pull-up to newer ones.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(new RefreshListener(this));
	}

	/**
	 * 按第一条或最后一条消息的时间加载更多消息
	 * 
	 * @param direct
	 *            1-以第一条为准,2-以最后一条为准
	 */
	private void loadMessagesByType(int direct) {
		// Only one page load runs at a time. canLoad stays false until MessageHandler case 6 ends
		// the pull animation and reopens it.
		if (canLoad) {
			canLoad = false;
			try {
				int count = chatAdapter.getCount();
				// direct 1 passes the time of the first shown row, and the rows returned are
				// inserted at the top.
				if (direct == 1) {
					messageList = ChatMessageDao.getInstance(mContext)
							.queryMessagesByTime(chatMode, personId, targetId, sceneType,
									filterType, subFilterType,
									chatAdapter.getItem(0).getDt(), direct, 0);
					if (messageList != null && messageList.size() > 0) {
						chatAdapter.prependData(messageList);
						chatAdapter.notifyDataSetChanged();
					}
					// Completion goes through what 6 on the handler, which calls onRefreshComplete
					// and sets canLoad again.
					Message message = messageHandler.obtainMessage();
					message.what = 6;
					messageHandler.sendMessage(message);

				} else if (direct == 2) {
					// direct 2 passes the time of the last shown row; the rows returned are
					// appended and the adapter is set on the list again.
					messageList = ChatMessageDao
							.getInstance(mContext)
							.queryMessagesByTime(chatMode, personId, targetId, sceneType,
									filterType, subFilterType,
									chatAdapter.getItem(count - 1).getDt(),
									direct, 0);
					if (messageList != null && messageList.size() > 0) {
						chatAdapter.appendData(messageList);
						chatAdapter.notifyDataSetChanged();
						listView.setAdapter(chatAdapter);
					}
					Message message = messageHandler.obtainMessage();
					message.what = 6;
					messageHandler.sendMessage(message);
				}

				// After a page load the unread shortcuts no longer match the list, so both are
				// hidden.
				allUnreadCount.setVisibility(View.GONE);
				teacherUnreadCount.setVisibility(View.GONE);
			} catch (NumberFormatException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}


	private void initData() {
		// Extras are checked in order contact, chatMessage, group, and the first non-null one
		// decides the chat. Without extras nothing is loaded and the title stays empty.
		launchIntent = getIntent();
		listView.setOnTouchListener(new ListTouchListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		// role must be read here before any branch below uses it; onCreate reads it again right
		// after initData returns.
		role = BaseApplication.getRole();

		Bundle bd = launchIntent.getExtras();

		if (bd != null) {
			contact = (ContactsInformation) bd.getSerializable("personContacts");
			
			ChatMessage chatMessage = (ChatMessage) bd.getSerializable("chatMessage");
			group = (ContactsGroups) bd.getSerializable("groups");

			// Contact path: the id is turned into a string for sending and parsed back for
			// queries, so id 1024 becomes "1024" and then 1024. The contact's type becomes the sub
			// filter, and the group-only header controls are hidden.
			if (contact != null) {
				isGroup = false;
				receiverId = String.valueOf(contact.getId());
				contactType = contact.getType();
				receiverName = contact.getName();
				personId = Integer.parseInt(receiverId);
				receiverAvatar = role.getAvatarThumb();
				chatMode = 1;
				sceneType = 0;
				targetId = "0";
				filterType = 0;
				subFilterType = contact.getType();
				lastDt = 0;
				pageIndex = 0;
				pageSize = 0;
				memberIcon.setVisibility(View.GONE);
				filterIcon.setVisibility(View.GONE);
				allUnreadCount.setVisibility(View.GONE);
				teacherUnreadCount.setVisibility(View.GONE);

			} else if (chatMessage != null) {
				isGroup = false;
				receiverAvatar = role.getAvatarThumb();
				if ("0".equals(chatMessage.getMsgType())) {
					receiverId = String.valueOf(chatMessage.getReceiverId());
					receiverName = chatMessage.getReceiverName();
				} else {
					receiverId = String.valueOf(chatMessage.getSenderId());
					receiverName = chatMessage.getSenderName();
				}
				// A group id counts only when it is non-empty and not the text "null". The null
				// test comes last but is still reached safely, because "".equals(null) and
				// "null".equals(null) are both false. The group is rebuilt from the message's
				// group fields.
				if (!"".equals(chatMessage.getGroupId())
						&& !"null".equals(chatMessage.getGroupId())
						&& null!=chatMessage.getGroupId()) { 
					group = new ContactsGroups();
					isGroup = true;
					receiverId = chatMessage.getGroupId();
					receiverName = chatMessage.getGroupName();
					contactType = chatMessage.getGroupType();
					group.setName(receiverName);
					group.setId(receiverId);
					group.setType(contactType);
					chatMode = 3;
					sceneType = contactType;
					targetId = receiverId;
					memberIcon.setVisibility(View.VISIBLE);
					memberIcon.setOnClickListener(this);

				} else {
					// Otherwise the receiver type string is parsed with Integer.parseInt, so it
					// has to be a decimal number.
					contactType = Integer.parseInt(chatMessage.getReceiverType());
				}

			} else if (group != null) {
				isGroup = true;
				receiverId = group.getId();
				receiverName = group.getName();
				contactType = group.getType();
				receiverAvatar = role.getAvatarThumb();
				personId = 0;
				chatMode = 3;
				sceneType = contactType;
				targetId = group.getId();
				filterType = 0;
				subFilterType = 0;
				lastDt = 0;
				pageIndex = 0;
				pageSize = 0;
				memberIcon.setVisibility(View.VISIBLE);
				memberIcon.setOnClickListener(this);
			}
			// The title is also put in GlobalState.chatTitle. History loads before markRead, so
			// the unread queries in loadChatHistory still see the messages before they are marked.
			GlobalState.chatTitle =receiverName;
			titleView.setText(receiverName);
			loadChatHistory();
			markRead();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen can set this flag to close the chat on return; it is reset first so the
		// next chat opened is not closed as well.
		if (GlobalState.finishChat) {
			GlobalState.finishChat = false;
			CommunicationActivity.this.finish();
		}
	}

	private void loadChatHistory() {
		// Reloads the full history for the current keys and jumps to the last row; filter position
		// 0 also calls this to undo a filter.
		chatAdapter.clearData();
		try {
			messageList = ChatMessageDao.getInstance(mContext).queryMessages(chatMode, personId, targetId,sceneType,filterType);
			if (messageList != null && messageList.size() > 0) {
				// 加载前先清空adapter再加载
				chatAdapter.appendData(messageList);
				listView.setAdapter(chatAdapter);
				listView.setSelection(chatAdapter.getCount());

				if (chatAdapter.getCount() <= 0) {
					listView.setVisibility(View.GONE);
				    pullListView.setVisibility(View.GONE);
				}
				closeDialog();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In class and committee groups (scenes 20 and 24), for user types 1 and 2, an empty
			// history gets one placeholder row of message type 34. Its name is the group name
			// followed by the scene's label, so the list is never blank.
			if (group != null && (sceneType == 24 || sceneType == 20)&&(role.getUserType() == 2 || role.getUserType() == 1)) {
				String groupType = "";
				if (sceneType == 24) {
					groupType = "家委群";
				} else if (sceneType == 20) {
					groupType = "班群";
				}
				if (messageList != null) {
					if (messageList.size() == 0) {
						SendGroupsMsgBean sendGroupsMsgBeanemptyList = new SendGroupsMsgBean();
						sendGroupsMsgBeanemptyList.setGroupName(group.getName() + groupType);
						sendGroupsMsgBeanemptyList.setMessageType(34);
						messageList.add(sendGroupsMsgBeanemptyList);
						chatAdapter.appendData(messageList);
					}
				} else {
					messageList = new ArrayList<SendGroupsMsgBean>();
					SendGroupsMsgBean sendGroupsMsgBeanemptyList = new SendGroupsMsgBean();
					sendGroupsMsgBeanemptyList.setGroupName(group.getName() + groupType);
					sendGroupsMsgBeanemptyList.setMessageType(34);
					messageList.add(sendGroupsMsgBeanemptyList);
					chatAdapter.appendData(messageList);
				}

				chatAdapter.notifyDataSetChanged();
			}
		}
		// 显示消息未读数量
		try {
			if (isGroup) {
				allUnreadList = ChatMessageDao.getInstance(mContext)
						.queryUnreadMessages(chatMode, targetId, sceneType, 0, 0);
				teacherUnreadList = ChatMessageDao
						.getInstance(mContext).queryUnreadMessages(chatMode, targetId,
								sceneType, 1, 0);
			}

		} catch (Exception e) {
		}

		if (isGroup) {
			if (allUnreadList != null && allUnreadList.size() > 0) {
				// The count is put into the string resource's format, e.g. 5 unread rows give the
				// resource text with "5" filled in.
				allUnreadCount
						.setText(String
								.format(context
										.getResources()
										.getString(
												R.string.tvAllUnreadCount_string),
										String.valueOf(allUnreadList.size())));
				allUnreadCount.setVisibility(View.VISIBLE);
			} else {
				allUnreadCount.setVisibility(View.GONE);
			}
			if (teacherUnreadList != null && teacherUnreadList.size() > 0) {

				// The second shortcut is only shown in scene 20 groups and for users whose type is
				// not 1.
				if(group.getType() == 20 && role.getUserType() != 1){
					teacherUnreadCount
					.setText(String
							.format(context
									.getResources()
									.getString(
											R.string.ctvTeacherUnreadCount_string),
									String.valueOf(teacherUnreadList.size())));
			teacherUnreadCount.setVisibility(View.VISIBLE);
				}} else {
				teacherUnreadCount.setVisibility(View.GONE);
			}
		} else {
			allUnreadCount.setVisibility(View.GONE);
			teacherUnreadCount.setVisibility(View.GONE);
		}

	}

	/**
	 * 标记消息已读
	 */
	private void markRead() {
		// Groups are marked read by group id with mode 3. One-to-one chats are marked by this
		// user's id and the other party's id with mode 1, the same values chatMode uses.
		try {
			if (isGroup) {
				ChatMessageDao.getInstance(mContext).updateReadState("", "",
						this.receiverId, "", 3);// 3group
			} else {
				ChatMessageDao.getInstance(mContext).updateReadState(
						String.valueOf(role.getUserId()), this.receiverId, "",
						"", 1);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
EventBus.getDefault().unregister(mContext);
		// The recording overlay was added to the WindowManager in initRecorder and is not part of
		// the activity's layout, so it has to be removed here by hand.
		if (recordDialogView != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(recordDialogView);
		}
	}

	/**
	 * EventBus would deliver this variant on the posting thread; the real work is done in
	 * onEventMainThread, where touching views is allowed.
	 */
	public void onEvent(RefreshEvent event) {
	}

	/**
	 * New rows are only taken while no page load is pending. The last DAO argument is 1 for groups
	 * and 0 otherwise, the list follows the newest row only when the user was already at the
	 * bottom, and the new rows are marked read.
	 */
	public void onEventMainThread(RefreshEvent event) {
		if (canLoad) {
			try {
				if (isGroup) {
					messageList = ChatMessageDao.getInstance(getApplicationContext()).queryNewMessages(this.receiverId,
							this.subFilterType, 1);

				} else {
					messageList = ChatMessageDao.getInstance(getApplicationContext()).queryNewMessages(this.receiverId,
							this.subFilterType, 0);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (messageList != null && messageList.size() > 0) {
				chatAdapter.appendData(messageList);
				chatAdapter.notifyDataSetChanged();
				if (scrollToEnd) {
					listView.setSelection(chatAdapter.getCount() - 1);
				}
				markRead();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap;
		switch (requestCode) {
		// -1 is the value of RESULT_OK; the group detail screen returning it closes this chat too.
		case REQUEST_GROUP_DETAIL:
			if (resultCode == -1) {
				finish();
			}
			break;
		// The camera result carries a file path; the picture is decoded within 400 by 600 bounds
		// and sent, and a failed decode shows a retry toast.
		case REQUEST_CAMERA:
			if (data != null) {
				imagePath = data.getStringExtra("imagePath");
				imageFile = new File(imagePath);
				if (imageFile != null && imageFile.exists()) {
					bitmap = ImageOptions.decodeBitmap(imagePath, 400, 600);
					if (bitmap != null) {
						sendPicture(bitmap);
					}else{
						Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this, "您取消了添加图片", Toast.LENGTH_LONG).show();
			}
			break;
		case REQUEST_ALBUM:
			// One build, in scene 20 groups, uses a multi-select picker. The paths come from
			// ContactsGroupUtil, not the intent, and isArtWork picks a full decode over the
			// bounded one. A failed bounded decode leaves the for loop, so the paths after it are
			// not prepared.
			if ("cn.teltaren.xxt.guangdong".equals(pkName)&&contactType==20) {
				if (data != null) {
					boolean isArtWork = data.getBooleanExtra("isArtWork", false);
					syncAlbum = data.getBooleanExtra("isSynchronize", false);
					albumPaths.clear();
					albumFiles.clear();
					albumPaths.addAll(ContactsGroupUtil.getSelectedPaths());
			
					if (albumPaths != null && albumPaths.size() > 0) {
						for (String filePath : albumPaths) {
							File file;
							if (isArtWork) {
								bitmap = BitmapUtil.decodeFile(filePath);
								file = BitmapUtil.saveToFile(bitmap);
							} else {
								bitmap = ImageOptions.decodeBitmap(filePath, 400, 600);
								if (bitmap != null) {
									file = BitmapUtil.saveToFile(bitmap);
								} else {
									break;
								}
							}
							if (bitmap != null) {
								// Only the saved file is needed from here on, so the bitmap memory
								// is freed at once.
								bitmap.recycle();
							}
							if (file != null) {
								albumFiles.add(file);
							}
						}
					}

					// The batch starts with the first file; PictureUploadCallback sends the rest
					// one after another and then starts the album sync.
					if (albumFiles!=null&&albumFiles.size()>0) {
						isAlbumBatch = true;
						photoIndex = 0;
						sendAlbumImage(albumFiles.get(0));
					}
				} else {
					Toast.makeText(this, "您取消了添加图片", Toast.LENGTH_LONG).show();
				}
				break; 
			} else {
				// Every other case takes a single picture path, exactly like the camera branch.
				if (data != null) {
					imagePath = data.getStringExtra("imagePath");
					imageFile = new File(imagePath);
					if (imageFile != null && imageFile.exists()) {
						bitmap = ImageOptions.decodeBitmap(imagePath, 400, 600);
						if (bitmap != null) {
							sendPicture(bitmap);
						}else{
							Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, "您取消了添加图片", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
	
	
	 private void shareMeal(SendGroupsMsgBean msg){
	 	// The page address carries the area, user id, role type, session, class, school and phone
	 	// as query parameters, and opens in the built-in browser with the message's tid and title.
	 	String url = ApiConfig.BASE_URL+"/site/meal/index";
	 	StringBuilder sb = new StringBuilder(url);
	 	sb.append("?").append("CityId=").append(role.getAreaAbb()).append("&UserId=").append(role.getUserId()).append("&RoleType=")
	 	.append(role.getUserType()).append("&Session=").append(BaseApplication.getSession()).append("&classId=").append(role.getClassId())
	 	.append("&schoolId=").append(role.getSchoolId()).append("&phone=").append(role.getPhone());
	 	url = sb.toString();
	 	openBrowser(url, "", String.valueOf(msg.getTid()), msg.getTitle());
	 	
	 }
	 
	 /**
	  * Reached from the fourth entry of the attachment grid; the vote page needs the area, user,
	  * role type and session.
	  */
	 private void shareVote(){
		 String url = ApiConfig.BASE_URL+"/site/vote/publish?CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()+"&RoleType="+role.getUserType()+"&Session="+BaseApplication.getSession();
		 openBrowser(url, "", "", "");
	 }
	


	/**
	 * The state 3 toast does not stop the page from opening. A URL containing "token" first
	 * requests a login token, whose answer arrives in onGetResult. A needLogin of 1 appends the
	 * user parameters, and otherwise the URL opens unchanged.
	 */
	final void openActivityItem(){
		HuoDongBean item=null;
		try {
			item = ChatMessageDao.getInstance(getApplicationContext()).getHuoDong("tid");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(null!=item){
			if(item.getState()==3){
				Toast.makeText(mContext, "活动还未开始...", Toast.LENGTH_SHORT).show();
			}
			if(item.getUrl().contains("token")){
				fetchCpToken();
			} else if(item.getNeedLogin()==1){
				openBrowser(item.getUrl()+"&CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()+"&RoleType="+role.getUserType()+"&Session="+BaseApplication.getSession()+"&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()+"&phone="+role.getPhone()
						, item.getImage(), item.getId(), item.getTitle());
			} else {
				openBrowser(item.getUrl(), item.getImage(), item.getId(), item.getTitle());
			}
		}
	}
	
	private void fetchCpToken(){
		// The answer to this request comes back through this activity's onGetResult.
		FoundCpApi.getInstance(mContext).requestAppLogin("", this);
	}
    /**
     * 在内置浏览器中打开链接
     */
    protected void openBrowser(String url, String img, String id, String title){
    	// Every page opens with type 1 and isOnly true in the bundle, together with the given
    	// address, image and title.
    	boolean isOnly=true;
		Intent intent = new Intent(mContext, BrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("imageUrl", img);
		bundle.putString("title", title);
		bundle.putInt("type", 1);
		bundle.putBoolean("isOnly", isOnly);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only acts in text mode, where the keyboard icon is hidden. Whitespace-only text counts
		// as empty, so typing "  " keeps the microphone instead of the send button.
		if (keyboardIcon.getVisibility() != View.VISIBLE) {
			if (s.toString().trim().length() > 0) {
				audioIcon.setVisibility(View.GONE);
				keyboardIcon.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
			} else {
				audioIcon.setVisibility(View.VISIBLE);
				keyboardIcon.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onRecordPrepare() {
		// AudioUtility calls prepare, then start, then one of stop, error or too-short; each call
		// switches the overlay's image and text.
		recordDialogView.setVisibility(View.VISIBLE);
		recordDialogImg.setImageResource(R.drawable.record_audio_start00);
		recordDialogText.setText(R.string.record_audio_dialog_prepare);
	}

	@Override
	public void onRecordStart() {
		recordDialogView.setVisibility(View.VISIBLE);
		recordDialogImg.setImageDrawable(recordAnim);
		recordDialogText.setText(R.string.record_audio_dialog_start);
		recordAnim.start();
	}

	@Override
	public void onRecordStop(String name, int recTime) {
		recordAnim.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
	
		// The recorder reports only a file name, which is resolved inside the app's audio cache
		// folder; the clip is only sent if the file is really there.
		recordFile = new File(AppCacheDirUtil.getAudioDir(this) + File.separator + name);
		if (recordFile.exists()) {
			recordSeconds = recTime * 1000;
			sendAudio(recordFile, recordSeconds);
		} else {
			ToastUtil2.show(getApplication(), "录音失败，请重试");
			recordFile = null;
		}
	}

	@Override
	public void onRecordError() {
		recordAnim.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		// Builds a new toast for the message each time, then shows it.
		showRecordDialog(R.string.record_audio_dialog_error);
		recordToast.show();
	}

	@Override
	public void onRecordTooShort() {
		recordAnim.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		showRecordDialog(R.string.record_audio_dialog_too_short);
		recordToast.show();
	}

	@Override
	public void onPlayStart() {
		// Only the left animation is started here, while completion stops both; the adapter
		// refresh redraws the playing row.
		playLeftAnim.start();
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayCompletion() {
		playLeftAnim.stop();
		playRightAnim.stop();
		chatAdapter.notifyDataSetChanged();
	}

	private void sendAudio(File audio, int recordSeconds) {
		// Both branches show the row at once with isSending 1 (pending) and then upload the file.
		// AudioUploadCallback adds the server address before the send, and the group branch sets
		// its receiver fields itself.
		if (isGroup) {
			currentMsg = buildGroupMessage();
			Audio a = new Audio();
			a.setDuration(recordSeconds / 1000);
			a.setFilePath(audio.getAbsolutePath());
			List<Audio> aList = new ArrayList<Audio>(1);
			aList.add(a);
			currentMsg.setAudios(aList);
			ArrayList<Image> iList = new ArrayList<Image>();
			currentMsg.setImages(iList);
			currentMsg.setContent("");
			currentMsg.setReceiverId(receiverId);
			currentMsg.setReceiverType(String.valueOf(contactType));
			currentMsg.setDt(System.currentTimeMillis());
			currentMsg.setSendType(3);
			currentMsg.setMsgType("0");
			currentMsg.setMessageType(3);
			currentMsg.setIsSending(1);
			currentMsg.setImages(iList);
			currentMsg.setAudios(aList);
			chatAdapter.addMessage(currentMsg);
			listView.setSelection(chatAdapter.getCount());
			uploadAudio();
		} else {
			// buildSingleMessage already fills in the receiver and send type, so only the audio
			// attachment and message type 3 are added here.
			currentMsg = buildSingleMessage();
			Audio a = new Audio();
			a.setDuration(recordSeconds / 1000);
			a.setFilePath(audio.getAbsolutePath());
			List<Audio> aList = new ArrayList<Audio>(1);
			aList.add(a);
			currentMsg.setAudios(aList);
			ArrayList<Image> iList = new ArrayList<Image>();
			currentMsg.setImages(iList);
			currentMsg.setMsgType("0");
			currentMsg.setMessageType(3);
			currentMsg.setIsSending(1);
			currentMsg.setImages(iList);
			currentMsg.setAudios(aList);
			chatAdapter.addMessage(currentMsg);
			listView.setSelection(chatAdapter.getCount());
			uploadAudio();
		}

	}

	private void sendPicture(Bitmap bmp) {
		// The picture is saved under a timestamp name in the picture cache folder and recorded in
		// tempFiles. If saving fails, no row is added and nothing is uploaded.
		String imageName = DateUtil.getCurrentTime() + ".jpg";
		String destPath = AppCacheDirUtil.getPictureDir(this) + File.separator
				+ imageName;
		try {
			ImageOptions.saveBitmap(bmp, destPath);
			File file = new File(destPath);
			tempFiles.add(file);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Same flow as sendAudio: message type 2 with one Image holding the local path, shown as
		// pending and then uploaded by uploadImage.
		if (isGroup) {
			currentMsg = buildGroupMessage();
			Image i = new Image();
			i.setFilePath(destPath);
			List<Image> iList = new ArrayList<Image>();
			iList.add(i);
			currentMsg.setImages(iList);
			currentMsg.setContent("");
			currentMsg.setReceiverId(receiverId);
			currentMsg.setReceiverType(String.valueOf(contactType));
			currentMsg.setDt(System.currentTimeMillis());
			currentMsg.setSendType(3);
			currentMsg.setSenderId(role.getUserId());
			currentMsg.setMsgType("0");
			currentMsg.setMessageType(2);
			currentMsg.setIsSending(1);
			ArrayList<Audio> aList = new ArrayList<Audio>();
			currentMsg.setAudios(aList);
			chatAdapter.addMessage(currentMsg);
			listView.setSelection(chatAdapter.getCount());
			uploadImage();
		} else {
			currentMsg = buildSingleMessage();
			currentMsg.setIsSending(1);
			Image i = new Image();
			i.setFilePath(destPath);
			List<Image> iList = new ArrayList<Image>();
			iList.add(i);
			currentMsg.setImages(iList);
			currentMsg.setMsgType("0");
			currentMsg.setMessageType(2);
			ArrayList<Audio> aList = new ArrayList<Audio>();
			currentMsg.setAudios(aList);
			chatAdapter.addMessage(currentMsg);
			listView.setSelection(chatAdapter.getCount());
			uploadImage();
		}
	}

	private void showRecordDialog(int msgId) {
		// Despite its name this builds a toast with a custom view rather than a dialog; the image
		// is always the too-short picture and callers call show() themselves.
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.chat_record_audio_dialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.record_audio_dialog_img);
		TextView txt = (TextView) v.findViewById(R.id.record_audio_dialog_txt);
		img.setImageResource(R.drawable.record_audio_too_short);
		txt.setText(msgId);
		recordToast = new Toast(getApplicationContext());
		recordToast.setGravity(Gravity.CENTER, 0, 0);
		recordToast.setDuration(Toast.LENGTH_SHORT);
		recordToast.setView(v);
	}

	private void showLongClickPopup(View v, int position) {

		// The popup is two thirds of the screen wide. A background drawable is set because
		// PopupWindow needs one for outside touches to dismiss it.
		longClickPosition = position;
		if (longClickPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.gd_chat_long_click_popup, null);
			popupCopy = (TextView) popupView.findViewById(R.id.tvCopy);
			popupSaveLocal = (TextView) popupView
					.findViewById(R.id.tvSaveLocal);
			popupCollect = (TextView) popupView
					.findViewById(R.id.tvCollect);
			popupSeparator1 = (TextView) popupView
					.findViewById(R.id.tvSeparator1);
			popupSeparator2 = (TextView) popupView
					.findViewById(R.id.tvSeparator2);

			popupCopy.setOnClickListener(new CopyClickListener(this));
			popupSaveLocal.setOnClickListener(new SaveLocalClickListener(this));
			popupCollect.setOnClickListener(new CollectClickListener(this));
			longClickPopup = new PopupWindow(popupView, screenWidth * 2 / 3,
					LayoutParams.WRAP_CONTENT);
			longClickPopup.setAnimationStyle(R.style.PopupAnimStyle);
			longClickPopup.setFocusable(true);
			longClickPopup.setOutsideTouchable(true);
			longClickPopup.setBackgroundDrawable(new BitmapDrawable());
		}

		// Only rows whose layout has an llHover view get a popup, which is used as the bubble to
		// centre on.
		View hoverView = v.findViewById(R.id.llHover);
		if (hoverView != null) {
			boolean showPopup = false;
			// Text rows (type 1) offer copy. Picture rows (type 2) offer save, and user type 2
			// also gets collect. Voice rows (type 3) and every other type get no popup.
			switch (chatAdapter.getItem(longClickPosition).getMessageType()) {
			case 1:
				popupCopy.setVisibility(View.VISIBLE);
				popupSaveLocal.setVisibility(View.GONE);
				popupCollect.setVisibility(View.GONE);
				popupSeparator1.setVisibility(View.GONE);
				popupSeparator2.setVisibility(View.GONE);
				showPopup = true;
				break;
			case 2:
				if (role.getUserType() == 1) {
					popupCopy.setVisibility(View.GONE);
					popupSaveLocal.setVisibility(View.VISIBLE);
					popupCollect.setVisibility(View.GONE);
					popupSeparator1.setVisibility(View.GONE);
					popupSeparator2.setVisibility(View.GONE);
				} else if (role.getUserType() == 2) {
					popupCopy.setVisibility(View.GONE);
					popupSaveLocal.setVisibility(View.VISIBLE);
					popupCollect.setVisibility(View.VISIBLE);
					popupSeparator1.setVisibility(View.GONE);
					popupSeparator2.setVisibility(View.VISIBLE);
				}
				showPopup = true;
				break;
			case 3:
				showPopup = false;
				break;
			}
			
			if (showPopup) {

				// Centres the popup over the bubble. With a 720 pixel screen the popup is 480
				// wide, so a bubble 300 wide at x 100 gives 150 + 100 - 240 = 10.
				int distance_x = hoverView.getWidth() / 2
						+ (int) hoverView.getX() - longClickPopup.getWidth() / 2;

				// getHeight returns the height given to the constructor, WRAP_CONTENT (-2). A 200
				// pixel row therefore gives -200 + 2 = -198, lifting the drop-down back up over
				// the row.
				int distance_y = -v.getHeight() - longClickPopup.getHeight();
				longClickPopup.showAsDropDown(v, distance_x, distance_y);
			}
		}
	}

	private void sendGroupText() {

		// currentMsg is replaced before the length check, so a rejected text still leaves the new
		// message in the field. More than 250 characters (251, say) shows a toast and keeps the
		// input.
		currentMsg = buildGroupMessage();
		inputText = inputEdit.getText().toString();
		if (!StringUtil.isEmpty(inputText) && inputText.length() > 250) {
			ToastUtil2.show(mContext, "消息不能超过250字符！");
		} else {

			currentMsg.setReceiverType(String.valueOf(21));
			// buildGroupMessage attaches empty image and audio lists, so this check picks type 1,
			// text, on this path.
			if (currentMsg.getAudios().size() > 0) {
				currentMsg.setMessageType(3);
			} else if (currentMsg.getImages().size() > 0) {
				currentMsg.setMessageType(2);
			} else {

				currentMsg.setMessageType(1);
			}
			currentMsg.setSendType(3);
			currentMsg.setIsReaded(1);
			currentMsg.setMsgType("0");
			currentMsg.setIsSending(0);
			// The row is shown at once with isSending 0, then what 4 sends it through the IM
			// server.
			chatAdapter.addMessage(currentMsg);
			chatAdapter.notifyDataSetChanged();
			listView.setAdapter(chatAdapter);
			listView.setSelection(chatAdapter.getCount());
			Message message = new Message();
			message.what = 4;
			messageHandler.sendMessage(message);
			inputEdit.setText("");
		}
	}

	private SendGroupsMsgBean buildGroupMessage() {
		// The content is always read from the input box; callers sending media overwrite it with
		// "".
		SendGroupsMsgBean msg = new SendGroupsMsgBean();
		msg.setGroupType(contactType);
		msg.setGropuId(receiverId);
		msg.setContent(inputEdit.getText().toString());
		msg.setDt(System.currentTimeMillis());
		msg.setReceiverId("0");
		msg.setSenderType(role.getUserType());
		msg.setSenderId(role.getUserId());
		msg.setSenderThumb(role.getAvatarThumb());
		msg.setSenderName(role.getUsername());
		msg.setGroupName(receiverName);
		msg.setRecevierName(receiverName);
		msg.setIsReaded(1);
		msg.setIsSending(0);
		msg.setImages(new ArrayList<Image>());
		msg.setAudios(new ArrayList<Audio>());
		msg.setSchoolId(0);
		// Group types 20, 21 and 24 map to sub send types 31, 32 and 33; any other type leaves the
		// field unset.
		if (contactType == 20) {
			msg.setSubSendType(31);
		} else if (contactType == 21) {
			msg.setSubSendType(32);
		} else if (contactType == 24) {
			msg.setSubSendType(33);
		}

		return msg;
	}

	private SendGroupsMsgBean buildSingleMessage() {
		// Writes into the currentMsg field as well as returning it, so calling this always
		// replaces the message in progress.
		currentMsg = new SendGroupsMsgBean();
		currentMsg.setGropuId("0");
		currentMsg.setContent(inputEdit.getText().toString());
		currentMsg.setReceiverId(receiverId);
		currentMsg.setReceiverType(String.valueOf(contactType));
		// The receiver name comes from the contact or the chat message that opened this chat.
		currentMsg.setRecevierName(receiverName + "");
		currentMsg.setDt(System.currentTimeMillis());
		currentMsg.setSenderType(role.getUserType());
		currentMsg.setSenderId(role.getUserId());
		currentMsg.setSenderThumb(role.getAvatarThumb());
		currentMsg.setSenderName(role.getUsername());
		currentMsg.setIsReaded(1);
		currentMsg.setGropuId("0");
		currentMsg.setGroupType(0);
		ArrayList<Image> iList = new ArrayList<Image>();
		currentMsg.setImages(iList);
		ArrayList<Audio> aList = new ArrayList<Audio>();
		currentMsg.setAudios(aList);

		// The lists were just created empty, so this always picks type 1. Callers sending media
		// set type 2 or 3 afterwards.
		if (currentMsg.getAudios() != null && currentMsg.getAudios().size() > 0) {
			currentMsg.setMessageType(3);
		} else if (currentMsg.getAudios() != null
				&& currentMsg.getImages().size() > 0) {
			currentMsg.setMessageType(2);
		} else {
			currentMsg.setMessageType(1);
		}

		currentMsg.setSendType(1);
		currentMsg.setMsgType("0");
		currentMsg.setIsSending(0);
		currentMsg.setSchoolId(role.getSchoolId());
		return currentMsg;
	}

	private void sendSingleText() {
		// The content comes from the input box through buildSingleMessage. The same 250-character
		// limit applies, and what 3 sends the message.
		currentMsg = buildSingleMessage();
		inputText = currentMsg.getContent();
		if (!StringUtil.isEmpty(inputText) && inputText.length() > 250) {
			ToastUtil2.show(mContext, "消息不能超过250字符！");
		} else {
			if (chatAdapter != null) {
				chatAdapter.addMessage(currentMsg);
				chatAdapter.notifyDataSetChanged();
			}
			listView.setSelection(chatAdapter.getCount());
			Message message = new Message();
			message.what = 3;
			messageHandler.sendMessage(message);
			inputEdit.setText("");
		}
	}

	final void sendImMessage(Context con, IMMessageEntity message, int type) {
		// type is the handler's what value (3 or 4) and is passed on unchanged to SendCallback.
		imManager.sendMessageByHttp(con, message,
				new SendCallback(this,type));
	}

	final HashMap<String, Object> buildParams() {
		// Builds the IM payload from currentMsg as it is when the handler runs. Null text fields
		// become "", and a null group id becomes "0". remark is set to "android" on the message
		// itself before it is read.
		HashMap<String, Object> map = new HashMap<String, Object>();
		currentMsg.setRemark("android");
		map.put("msgId", "");
		map.put("area",
				BaseApplication.getRole().getAreaAbb() == null ? "" : BaseApplication
						.getRole().getAreaAbb());
		map.put("senderId", currentMsg.getSenderId());
		map.put("senderType", currentMsg.getSenderType());
		map.put("senderName", currentMsg.getSenderName() == null ? "" : currentMsg.getSenderName());
		map.put("senderThumb", currentMsg.getSenderThumb() == null ? "" : currentMsg.getSenderThumb());
		map.put("messageType", currentMsg.getMessageType());
		map.put("title", currentMsg.getTitle() == null ? "" : currentMsg.getTitle());
		map.put("url", currentMsg.getUrl() == null ? "" : currentMsg.getUrl());
		map.put("content", currentMsg.getContent() == null ? "" : currentMsg.getContent());
		map.put("dt", currentMsg.getDt());
		map.put("groupId", currentMsg.getGropuId() == null ? "0" : currentMsg.getGropuId());
		map.put("groupName", currentMsg.getGroupName() == null ? "" : currentMsg.getGroupName());
		map.put("groupType", currentMsg.getGroupType());
		map.put("groupThumb", currentMsg.getGroupThumb() == null ? "" : currentMsg.getGroupThumb());
		map.put("tid",0);
		map.put("images", currentMsg.getImages());
		map.put("audios", currentMsg.getAudios());
		map.put("sendType", currentMsg.getSendType());
		map.put("remark", currentMsg.getRemark());
		// One-to-one messages send subSendType -1 with the message's own receiver. Groups derive
		// subSendType from the group type and use this screen's receiver id and type. A group chat
		// with no group object sends neither key.
		if (!isGroup) {
			map.put("subSendType", -1);
			map.put("receiverId", currentMsg.getReceiverId());
			map.put("receiverType", currentMsg.getReceiverType());
		} else if (group != null) {
			if (group.getType() == 20) {
				map.put("subSendType", 31);
			} else if (group.getType() == 21) {
				map.put("subSendType", 32);
			} else if (group.getType() == 24) {
				map.put("subSendType", 33);
			}
			map.put("receiverId", receiverId);
			map.put("receiverType", contactType);
		}
		map.put("schoolId", currentMsg.getSchoolId());

		return map;
	}

	private void uploadImage() {
			// Uploads the first image's file to the "msgpic" folder. ImageUploadCallback captures
			// currentMsg now, so later sends cannot change which message gets the addresses.
			String filePath = currentMsg.getImages().get(0)
					.getFilePath();
			UploadClient.getInstance(mContext)
					.upload(ApiConfig.UPLOAD_URL, "msgpic",
							role.getAreaAbb(), role.getUserId() + "",
							role.getUserType() + "", new File(filePath),
							new ImageUploadCallback(this,filePath));
	}

	private void uploadAudio() {
		// The upload address carries area, user id and user type as path segments, e.g. area A,
		// user 42 and type 2 give ".../audio/A/42/2".
		String filePath = currentMsg.getAudios().get(0).getFilePath();
		AudioUploadClient
				.getInstance(mContext)
				.upload(ApiConfig.AUDIO_UPLOAD_URL + "audio/" + role.getAreaAbb() + "/"
						+ role.getUserId() + "/" + role.getUserType(),
						new File(filePath), new AudioUploadCallback(this,filePath));
	}

	
	final void clearPendingMedia() {
		// Ends a batch or sync: the temporary pictures are deleted from disk and every album list,
		// index and flag goes back to its idle state.
		for (File file : tempFiles) {
			file.delete();
		}
		tempFiles.clear();
		albumFiles.clear();
		photoList.clear();
		if (albumPaths != null) {
			albumPaths.clear();
		}
		photoIndex = 0;
		isAlbumBatch = false;
		syncAlbum = false;
	}
	

	
	private void reloadFiltered() {
		// The filtered query runs on the calling thread. Its result is handed to MessageHandler as
		// what 5 to append, or what 2 for an error toast.
		chatAdapter.clearData();
		Message msg =messageHandler.obtainMessage();
		try {
			
			
			messageList = ChatMessageDao.getInstance(mContext)
					.queryMessagesByTime(chatMode, personId, targetId, sceneType,filterType,subFilterType, 0, 0,
							0);
			msg.what=5;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what=2;
		} finally {
        	messageHandler.sendMessage(msg);
     	}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == filterGrid) {
			// filterAdapter.getType() tells which menu setupFilterAndMore built, so the same
			// position means different filters per menu. Position 0 always restores the full
			// history.
			switch (filterAdapter.getType()) {
			case 0:
				switch (position) {
				case 0:
					filterType = 0;
					subFilterType = 0;
					loadChatHistory();
					break;
				case 1:
					// On one build the choice is also reported to the server with an operation
					// code, and every choice of this kind is logged as a user action.
					if(pkName.equals("cn.teltaren.xxt.guangdong")){
						sendFilterRequest("1");
					}
					
					UserActionLogger.logEvent(this, "user_filter_class_chat");
					filterType = 0;
					subFilterType = 1;
					reloadFiltered();
					break;
				case 2:
					if(pkName.equals("cn.teltaren.xxt.guangdong")){
						sendFilterRequest("2");
					}
					
					UserActionLogger.logEvent(this, "user_filter_class_chat");// 后台log
					filterType = 2;
					subFilterType = 0;
					reloadFiltered();
					break;
				case 3:
					filterType = 15;
					subFilterType = 0;
					reloadFiltered();
					break;
				case 4:
					filterType = 14;
					subFilterType = 0;
					reloadFiltered();
					break;
				case 5:
					if(pkName.equals("cn.teltaren.xxt.guangdong")){
						sendFilterRequest("3");
					}
					
					UserActionLogger.logEvent(this, "user_filter_class_chat");
					filterType = 16;
					subFilterType = 0;
					reloadFiltered();
					break;

				}
				break;
			case 1:
				switch (position) {
				case 0:
					filterType = 0;
					subFilterType = 0;
					loadChatHistory();
					break;
				case 1:
					filterType = 2;
					subFilterType = 0;
					reloadFiltered();
					break;
				case 2:
					filterType = 15;
					subFilterType = 0;
					reloadFiltered();
					break;
				case 3:
					filterType = 14;
					subFilterType = 0;
					reloadFiltered();
					break;
				case 4:
					filterType = 16;
					subFilterType = 0;
					reloadFiltered();
					break;
				}
				break;
			case 2:
				switch (position) {
				case 0:
					filterType = 0;
					subFilterType = 0;
					loadChatHistory();
					break;
				case 1:
					filterType = 0;
					subFilterType = 1;
					reloadFiltered();
					break;
				}
				break;
			
			case 4:
				switch (position) {
				case 0:
					subFilterType = 0;
					filterType = 0;
					loadChatHistory();
					break;
				case 1:
					if(pkName.equals("cn.teltaren.xxt.guangdong")){
						sendFilterRequest("2");
					}
					
					UserActionLogger.logEvent(this, "user_filter_class_chat");// 后台log
					subFilterType = 0;
					filterType = 2;
					reloadFiltered();
					break;
				case 2:
					subFilterType = 0;
					filterType = 15;
					reloadFiltered();
					break;
				case 3:
					subFilterType = 0;
					filterType = 14;
					reloadFiltered();
					break;
				case 4:
					if(pkName.equals("cn.teltaren.xxt.guangdong")){
						sendFilterRequest("3");
					}
					
					UserActionLogger.logEvent(this, "user_filter_class_chat");
					subFilterType = 0;
					filterType = 16;
					reloadFiltered();
					break;
				case 5:
					if(pkName.equals("cn.teltaren.xxt.guangdong")){
						sendFilterRequest("1");
					}
					
					UserActionLogger.logEvent(this, "user_filter_class_chat");
					filterType = 0;
					subFilterType = 1;
					reloadFiltered();
					break;

				}
				break;
			}
			// Highlights the chosen entry and closes the filter overlay, whatever the entry was.
			filterAdapter.setSelectedPosition(position);
			filterAdapter.notifyDataSetChanged();
			filterLayout.setVisibility(View.GONE);
		} else if (parent == moreGrid) {
			
			// Attachment grid positions: 0 is the album, 1 the camera, 2 the class page and 3 the
			// vote page. The same mapping is used whichever MoreAdapter mode was built.
			switch (position) {
			case 0:
				// One build, in scene 20 chats, uses the multi-select album picker; all others use
				// PreviewPopup in album mode, whose single path returns to REQUEST_ALBUM.
				if("cn.teltaren.xxt.guangdong".equals(pkName) && contactType==20){
					Navigator.openForResult(this, PrefKeys.ALBUM_PICKER, 3);
				}else{
					Intent intent = new Intent(this, PreviewPopup.class);
					intent.putExtra("openMethod", "album");
					startActivityForResult(intent, REQUEST_ALBUM);
				} 
				
				break;
			case 1:
				Intent intent = new Intent(this, PreviewPopup.class);
				intent.putExtra("openMethod", "camera");
				startActivityForResult(intent, REQUEST_CAMERA);
				break;
			case 2:
				Bundle bundle = new Bundle();
				// targetId is parsed as a number, so it must be numeric; one-to-one chats pass
				// "0".
				bundle.putInt("gdClassId",
						Integer.parseInt(targetId));
				bundle.putString("gdClassName", receiverName);
				Navigator.open(this,
						PrefKeys.CLASS_PAGE, bundle);
				break;
			case 3:
				shareVote();
				break;
			

			}
		} 
	}

	private void setupFilterAndMore(int type, int userType) {

		// type is the sceneType from initData. It decides which filter menu and attachment grid
		// modes are built and which header icons show.
		switch (type) {
		case 0: 
			memberIcon.setVisibility(View.GONE);
			filterIcon.setVisibility(View.GONE);
			moreAdapter = new MoreAdapter(mContext, 4);
			moreGrid.setAdapter(moreAdapter);
			moreGrid.setOnItemClickListener(this);
			break;
		case 20: 
			// Scene 20 gives teachers (user type 1) filter menu 4 and types 2 and 3 menu 0, each
			// paired with its own attachment grid.
			if (role.getUserType() == 1) {
				filterAdapter = new FilterAdapter(mContext, 4);
			} else if (role.getUserType() == 2 || role.getUserType() == 3) {
				filterAdapter = new FilterAdapter(mContext, 0);
			}

			filterGrid.setAdapter(filterAdapter);
			filterGrid.setOnItemClickListener(this);
			switch (userType) {
			case 1: 
				moreAdapter = new MoreAdapter(mContext, 0);
				moreGrid.setAdapter(moreAdapter);
				moreGrid.setOnItemClickListener(this);
				break;
			case 2: 
			case 3:
				moreAdapter = new MoreAdapter(mContext, 1);
				moreGrid.setAdapter(moreAdapter);
				moreGrid.setOnItemClickListener(this);
				break;
			}
			break;
		case 21: 
			memberIcon.setVisibility(View.VISIBLE);
			filterIcon.setVisibility(View.GONE);
			moreAdapter = new MoreAdapter(mContext, 2);
			moreGrid.setAdapter(moreAdapter);
			moreGrid.setOnItemClickListener(this);
			break;
		case 24: 
			// In scene 24 the filter icon is hidden for user type 1, and types 2 and 3 get filter
			// menu 2. All get attachment grid mode 3.
			switch (userType) {
			case 1: 
				filterIcon.setVisibility(View.GONE);
				break;
			case 2: 
			case 3:
				filterAdapter = new FilterAdapter(mContext, 2);
				filterGrid.setAdapter(filterAdapter);
				filterGrid.setOnItemClickListener(this);
				break;
			}
			moreAdapter = new MoreAdapter(mContext, 3);
			moreGrid.setAdapter(moreAdapter);
			moreGrid.setOnItemClickListener(this);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press to talk: a down starts recording once (isRecording ignores repeated downs) and an
		// up stops it. Returning true keeps these events from reaching the view itself.
		if (v == audioView) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (!isRecording) {
					audioRecordHelper.startRecord();
					isRecording = true;

				}
				break;
			case MotionEvent.ACTION_UP:
				audioRecordHelper.stopRecord();
				isRecording = false;
				break;

			}
		} else if (v == inputEdit) {
			// Touching the input closes both panels; returning false still lets the field take
			// focus and open the keyboard.
			expressionLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			// 不消费事件，输入框仍可获取焦点
			return false;
		}
		return true;
	}

	private void initRecorder() {

		audioRecordHelper = new AudioUtility(this, this);
		// These resources are animation lists, so getDrawable returns AnimationDrawables that the
		// record and playback callbacks start and stop.
		recordAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_record_audio_dialog_anim);
		playLeftAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_left_anim);
		playRightAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_right_anim);
	
		// 录音对话框
		recordDialogView = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		recordDialogImg = (ImageView) recordDialogView.findViewById(R.id.record_audio_dialog_img);
		recordDialogText = (TextView) recordDialogView.findViewById(R.id.record_audio_dialog_txt);
		// The overlay is added once as its own application window and then only shown or hidden.
		// Being not focusable and not touchable, it lets touches reach the activity while the user
		// holds the talk strip.
		recordDialogView.setVisibility(View.INVISIBLE);
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(recordDialogView,layoutParams);
	}



	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initExpression() {

		// ChatPublicUtil builds the emoji grids around the input box; the edit box, grids, page,
		// dot position and group it reports replace this activity's fields.
		ChatPublicUtil ash = new ChatPublicUtil();

		ash.initGridView(this, inputEdit, expressionGrids, expressionPage,
				dotCount, emojiGroup);

		inputEdit = ash.getEditText();
		expressionGrids = ash.getmLists();
		expressionPage = ash.getNumber();
		dotCount = ash.getOldPosition();
		emojiGroup = ash.getPossition();
		expressionAdapter = new ChatViewPagerAdapter(this, expressionGrids);
		expressionPager.setAdapter(expressionAdapter);
		indicatorDots = new ArrayList<View>();
		// The page indicator always has exactly four dots, which MyOnPageChanger updates on page
		// change.
		indicatorDots.add(findViewById(R.id.dot_0));
		indicatorDots.add(findViewById(R.id.dot_1));
		indicatorDots.add(findViewById(R.id.dot_2));
		indicatorDots.add(findViewById(R.id.dot_3));
		expressionPager
				.setOnPageChangeListener(new MyOnPageChanger(indicatorDots, dotCount));
	}


	
	@Override
	public void onGetResult(String url, String result, JSONObject returnObj,
			int flag) {
		
		// Shared callback for the album sync uploads, the login token request, the filter report
		// and the collect request. A reply with cmd 0 and a thumb is an album photo: its addresses
		// are stored, photoIndex moves on, and what 999 uploads the next one.
		try {
			if(flag!=1){
				if(returnObj!=null){
					if(returnObj.getInt("cmd")==0){
						if(returnObj.has("thumb")){
							String thumb=returnObj.getString("thumb");
							String original=returnObj.getString("original");
							Photos p = new Photos();
							p.setOriginal(original);
							p.setThumb(thumb);
							photoList.add(p);
							photoIndex+=1;
							Message message = new Message();
							message.what = 999;
							messageHandler.sendMessage(message);
						}
					} else {
						// A non-zero cmd with this result code abandons the album and deletes its
						// temporary files.
						if("100510".equals(result)){
							clearPendingMedia();
						}
					}
				}
			}
			// flag 0 with this result code is the collect answer and shows the success toast.
			if (flag==0 && "50006".equals(result)) {
				ToastUtil.showToast(mContext, "收藏成长树成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
	}

	final void sendPendingAlbum(){
		// Runs after the last chat photo of a batch; the sync only starts when it was asked for,
		// paths exist and the chat is a group.
		if (syncAlbum&&albumPaths != null&&albumPaths.size()>0&&group!=null) {
			photoIndex = 0;
			uploadAlbumBitmap(albumPaths.get(0));
		}
	}
	
	private void sendAlbumImage(File imageFile) {
		// A missing file is skipped. Otherwise the file joins tempFiles, the row is shown as
		// pending, and uploadPicture sends it with a PictureUploadCallback that continues the
		// batch.
		if (imageFile==null||!imageFile.exists()) {
			return;
		}
		try {
			tempFiles.add(imageFile);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (isGroup) {
			currentMsg = buildGroupMessage();
			Image i = new Image();
			i.setFilePath(imageFile.getAbsolutePath());
			List<Image> iList = new ArrayList<Image>();
			iList.add(i);
			currentMsg.setImages(iList);
			currentMsg.setContent("");
			currentMsg.setReceiverId(currentMsg.getReceiverId());
			currentMsg.setReceiverType(String.valueOf(contactType));
			currentMsg.setDt(System.currentTimeMillis());
			currentMsg.setSendType(3);
			currentMsg.setSenderId(role.getUserId());
			currentMsg.setMsgType("0");
			currentMsg.setMessageType(2);
			currentMsg.setIsSending(1);
			ArrayList<Audio> aList = new ArrayList<Audio>();
			currentMsg.setAudios(aList);
			chatAdapter.addMessage(currentMsg);
			chatAdapter.notifyDataSetChanged();
			listView.setSelection(chatAdapter.getCount());
			uploadPicture();
		} else {
			currentMsg = buildSingleMessage();
			currentMsg.setIsSending(1);
			Image i = new Image();
			i.setFilePath(imageFile.getAbsolutePath());
			List<Image> iList = new ArrayList<Image>();
			iList.add(i);
			currentMsg.setImages(iList);
			currentMsg.setMessageType(2);
			chatAdapter.addMessage(currentMsg);
			chatAdapter.notifyDataSetChanged();
			listView.setSelection(chatAdapter.getCount());
			uploadPicture();
		}
	
	
	}


	
	private void uploadPicture() {
			// The upload folder depends on the build's package name; an unlisted package uploads
			// with an empty folder name.
			String filePath = currentMsg.getImages().get(0).getFilePath();
			String folderName = "";
			if(pkName.equals("cn.teltaren.xxt.guangdong")){
				folderName="msgpic";
			} else if(pkName.equals("cn.teltaren.xxt")){
				folderName="msg";
			}else if(pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher")){
				folderName = "msg";
			}else if(pkName.equals("teltaren.xxt.gz")){
				folderName = "image/msg";
			}else if(pkName.equals("com.kuaike.app")|| pkName.equals("cn.qtong.xxt.shandong") || pkName.equals("cn.teltaren.xxt.hebei")){
				folderName = "msg";
			}
			
			UploadClient.getInstance(mContext)
					.upload(ApiConfig.UPLOAD_URL,folderName, role.getAreaAbb(), role.getUserId() + "", role.getUserType() + "",
							new File(filePath), new PictureUploadCallback(this, filePath));
		}

	private void uploadAlbumBitmap(String filePath) {
		String uploadUrl = "http://"
				+ ContactsCache.getInstance().getConfig()
						.getAddress();
		Bitmap bitmap = BitmapUtil.decodeFile(filePath);
	       File f= BitmapUtil.saveToFile(bitmap);
			tempFiles.add(f);
			bitmap.recycle();
			if(pkName.equals("cn.teltaren.xxt.guangdong")){
				UploadClient
				.getInstance(mContext)
				.upload(uploadUrl, "mobile/pull/upload/albumpic", BaseApplication.getRole().getAreaAbb(), BaseApplication.getRole()
						.getUserId()
						+ "", BaseApplication.getRole().getUserType() + "", 
						f, this);
			}else if(pkName.equals("cn.teltaren.xxt") || pkName.equals("com.kuaike.app") || "cn.teltaren.xxt.hebei".equals(pkName)|| "cn.qtong.xxt.shandong".equals(pkName)){
				UploadClient.getInstance(mContext).upload(uploadUrl, "mobile3/pull/upload/album", BaseApplication.getRole().getAreaAbb(),BaseApplication.getRole().getUserId() + "", BaseApplication.getRole().getUserType() + "", 
						f, this);
			}else if(pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")){
				UploadClient.getInstance(mContext).upload(uploadUrl, "mobile/pull/V2t/upload/album", BaseApplication.getRole().getAreaAbb(),BaseApplication.getRole().getUserId() + "", BaseApplication.getRole().getUserType() + "", 
						f, this);
			}
			
	}
	
	/*
	 * 向服务器上报聊天筛选操作
	 */
	protected void sendFilterRequest(String opType) {

		// The first flag is true only when no role is loaded; all other arguments are the same.
		if (role == null) {
			MessageApi.getInstance().sendRequest(mContext, true,
					103, 0, 2, "user_filter_class_chat", 1, opType, "1", networkType, this);
		} else {
			MessageApi.getInstance().sendRequest(mContext, false,
					103, 0, 2, "user_filter_class_chat", 1, opType, "1", networkType, this);
		}
	
	}

	private void initFirstOpenGuide() {
		// The flags live in a preference file named after the package. Each key is per user, and
		// firstOpen records it before the guide is inflated, so the guide appears only once per
		// user.
		SharedPreferences shares = getSharedPreferences(mContext.getPackageName() + ".FirstOpenChatEntity",
				Context.MODE_PRIVATE);
		if (sceneType == 20) {
			indicatorSteps = new ArrayList<LinearLayout>();
			if (role != null) {
				// Class groups give teachers and parents a three-panel guide; committee groups
				// give teachers a one-panel guide. All guides are added over containerLayout and
				// advanced by taps.
				if (role.getUserType() == 1) {
					if (PreferenceFirstOpenChatEntity.isFirstOpen(shares, "first_open_class_group_teacher", role.getUserId())) {
						PreferenceFirstOpenChatEntity.firstOpen(shares, "first_open_class_group_teacher", role.getUserId());
						indicatorView = LayoutInflater.from(mContext).inflate(R.layout.activity_indicator_class_group_teacher, null);
						containerLayout.addView(indicatorView);
						indicatorLayout = (RelativeLayout) findViewById(R.id.rlIndicator);
						indicatorStep1 = (LinearLayout) findViewById(R.id.llIndicator1);
						indicatorStep2 = (LinearLayout) findViewById(R.id.llIndicator2);
						indicatorStep3 = (LinearLayout) findViewById(R.id.llIndicator3);
						indicatorSteps.add(indicatorStep1);
						indicatorSteps.add(indicatorStep2);
						indicatorSteps.add(indicatorStep3);
						currentStep = 0;
						lastStep = indicatorSteps.size() - 1;
						indicatorLayout.setOnClickListener(this);
						showNextIndicator();
					}
				} else if (role.getUserType() == 2) {
					if (PreferenceFirstOpenChatEntity.isFirstOpen(shares, "first_open_class_group_parent", role.getUserId())) {
						PreferenceFirstOpenChatEntity.firstOpen(shares, "first_open_class_group_parent", role.getUserId());
						indicatorView = LayoutInflater.from(mContext).inflate(R.layout.activity_indicator_class_group_parent, null);
						containerLayout.addView(indicatorView);
						indicatorLayout = (RelativeLayout) findViewById(R.id.rlIndicator);
						indicatorStep1 = (LinearLayout) findViewById(R.id.llIndicator1);
						indicatorStep2 = (LinearLayout) findViewById(R.id.llIndicator2);
						indicatorStep3 = (LinearLayout) findViewById(R.id.llIndicator3);
						indicatorSteps.add(indicatorStep1);
						indicatorSteps.add(indicatorStep2);
						indicatorSteps.add(indicatorStep3);
						currentStep = 0;
						lastStep = indicatorSteps.size() - 1;
						indicatorLayout.setOnClickListener(this);
						showNextIndicator();
					}
				}
			}
		} else if (sceneType == 24) {
			indicatorSteps = new ArrayList<LinearLayout>();
			if (role != null) {
				if (role.getUserType() == 1) {
					if (PreferenceFirstOpenChatEntity.isFirstOpen(shares, "first_open_committee_group_teacher", role.getUserId())) {
						PreferenceFirstOpenChatEntity.firstOpen(shares, "first_open_committee_group_teacher", role.getUserId());
						indicatorView = LayoutInflater.from(mContext).inflate(R.layout.activity_indicator_committee_group_teacher, null);
						containerLayout.addView(indicatorView);
						indicatorLayout = (RelativeLayout) findViewById(R.id.rlIndicator);
						indicatorStep1 = (LinearLayout) findViewById(R.id.llIndicator1);
						indicatorSteps.add(indicatorStep1);
						currentStep = 0;
						lastStep = indicatorSteps.size() - 1;
						indicatorLayout.setOnClickListener(this);
						showNextIndicator();
					}
				}
			}
		}
	}

	private void showNextIndicator() {
		// Shows panel currentStep and hides the others. With three panels lastStep is 2: the first
		// call shows 0, taps show 1 and 2, and the next tap hides all and removes the overlay at
		// step 3.
		for (int i = 0; i <= lastStep; i++) {
			LinearLayout llypanel = indicatorSteps.get(i);
			if (currentStep == i) {
				llypanel.setVisibility(View.VISIBLE);
			} else {
				llypanel.setVisibility(View.GONE);
			}
		}
		if (currentStep > lastStep) {
			containerLayout.removeView(indicatorView);
			indicatorLayout.setOnClickListener(null);
		}
		currentStep++;
	}

	/**
	 * what 3 (one-to-one) and 4 (group): currentMsg goes out through the IM server (bizSys "chat",
	 * bizType "private", the buildParams map as payload, to the group's or the receiver's id);
	 * 5: the filtered list is ready, 2: it failed; 6: a pull finished; 999: an album photo is
	 * uploaded, the next one follows.
	 */
	static class MessageHandler extends Handler {
		private final CommunicationActivity activity;

		MessageHandler(CommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			CommunicationActivity a = activity;
			switch (msg.what) {
			case 3:
			case 4:
				// Each message gets a random local id and the local time. The payload is
				// buildParams serialized with fastjson, so it reflects currentMsg at the moment
				// this runs.
				IMMessageEntity entity = new IMMessageEntity();
				entity.setLocalMid(java.util.UUID.randomUUID().toString());
				entity.setLocalTime(System.currentTimeMillis());
				entity.setBizSys("chat");
				entity.setBizType("private");
				entity.setFrom(String.valueOf(a.role.getUserId()));
				entity.setTo(a.receiverId);
				entity.setAccountArea(a.role.getAreaAbb());
				entity.setPayload(com.alibaba.fastjson.JSON.toJSONString(a.buildParams()));
				a.sendImMessage(a, entity, msg.what);
				break;
			case 5:
				// Appends what reloadFiltered left in messageList to the already cleared adapter;
				// the adapter is refreshed even when nothing came back.
				if (a.messageList != null && a.messageList.size() > 0) {
					a.chatAdapter.appendData(a.messageList);
				}
				a.chatAdapter.notifyDataSetChanged();
				break;
			case 2:
				ToastUtil2.show(a, "加载消息失败");
				break;
			case 6:
				a.pullListView.onRefreshComplete();
				a.canLoad = true;
				break;
			case 999:
				// photoIndex was already increased in onGetResult, so it points at the next path.
				// With three paths, the third success makes it 3 and the pending media are
				// cleared.
				if (a.photoIndex < a.albumPaths.size()) {
					a.uploadAlbumBitmap(a.albumPaths.get(a.photoIndex));
				} else {
					a.clearPendingMedia();
				}
				break;
			}
		}
	}

	/** The IM server's answer for one message: sent (kept in the chat store, the message homes reload) or failed. */
	static class SendCallback extends cn.torsalio.im.http.IMRequestHandler<IMMessageEntity> {
		private final CommunicationActivity activity;
		private final SendGroupsMsgBean msg;
		private final int type;

		SendCallback(CommunicationActivity activity, int type) {
			this.activity = activity;
			// Captures currentMsg when the request starts, so later sends replacing the field
			// cannot change which row is updated.
			this.msg = activity.currentMsg;
			this.type = type;
		}

		@Override
		public void onSuccess(IMMessageEntity result) {
			// isSending values in use: 1 pending upload, 0 sent, 2 failed; the adapter draws rows
			// from this state.
			msg.setIsSending(0);
			try {
				ChatMessageDao.getInstance(activity).saveSendGroupsMsg(msg);
				EventBus.getDefault().post(new RefreshEvent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			done();
		}

		@Override
		public void onFailure(String errCode, String errDesc) {
			msg.setIsSending(2);
			done();
		}

		private void done() {
			// The adapter has to be notified on the UI thread, so the refresh and the failure
			// toast are posted there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.chatAdapter.notifyDataSetChanged();
					if (msg.getIsSending() == 2) {
						ToastUtil2.show(activity, "发送失败");
					}
				}
			});
		}
	}

	/** A picture (or camera photo) is uploaded: the message takes its addresses and goes out. */
	static class ImageUploadCallback implements ResultCallback {
		final CommunicationActivity activity;
		final String filePath;
		final SendGroupsMsgBean msg;

		ImageUploadCallback(CommunicationActivity activity, String filePath) {
			this.activity = activity;
			this.filePath = filePath;
			this.msg = activity.currentMsg;
		}

		@Override
		public void onGetResult(String url, String tag, JSONObject obj, int error) {
			// Success needs error 0, a body and a state of 1. The first image then gets the
			// server's original and thumb addresses; anything else marks the row failed.
			if (error == 0 && obj != null && obj.optInt("state") == 1) {
				Image image = msg.getImages().get(0);
				image.setOriginal(obj.optString("original"));
				image.setThumb(obj.optString("thumb"));
				sent();
			} else {
				msg.setIsSending(2);
				activity.chatAdapter.notifyDataSetChanged();
				ToastUtil2.show(activity, "图片上传失败，请重试");
			}
		}

		void sent() {
			// The captured message is written back into currentMsg so buildParams serializes this
			// picture's message, then what 4 or 3 is chosen by chat kind.
			activity.currentMsg = msg;
			Message message = activity.messageHandler.obtainMessage(activity.isGroup ? 4 : 3);
			activity.messageHandler.sendMessage(message);
		}
	}

	/** A voice recording is uploaded: the message takes its address and goes out. */
	static class AudioUploadCallback implements ResultCallback {
		private final CommunicationActivity activity;
		private final String filePath;
		private final SendGroupsMsgBean msg;

		AudioUploadCallback(CommunicationActivity activity, String filePath) {
			this.activity = activity;
			this.filePath = filePath;
			this.msg = activity.currentMsg;
		}

		@Override
		public void onGetResult(String url, String tag, JSONObject obj, int error) {
			if (error == 0 && obj != null && obj.optInt("state") == 1) {
				// On success the recording's server address is stored on its Audio before the send
				// is posted; failure marks the row failed.
				msg.getAudios().get(0).setUrl(obj.optString("audio"));
				activity.currentMsg = msg;
				activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(activity.isGroup ? 4 : 3));
			} else {
				msg.setIsSending(2);
				activity.chatAdapter.notifyDataSetChanged();
				ToastUtil2.show(activity, "语音上传失败，请重试");
			}
		}
	}

	/** One photo of an album batch is uploaded and sent; the next follows, then the album sync. */
	static class PictureUploadCallback extends ImageUploadCallback {

		PictureUploadCallback(CommunicationActivity activity, String filePath) {
			super(activity, filePath);
		}

		@Override
		void sent() {
			// The next step is posted to the same handler after the send message, so this photo's
			// buildParams runs before sendAlbumImage replaces currentMsg. With three files
			// photoIndex goes 0, 1, 2, and then the album sync starts.
			super.sent();
			final CommunicationActivity a = activity;
			a.messageHandler.post(new Runnable() {
				@Override
				public void run() {
					if (a.isAlbumBatch && a.photoIndex + 1 < a.albumFiles.size()) {
						a.photoIndex++;
						a.sendAlbumImage(a.albumFiles.get(a.photoIndex));
					} else {
						a.sendPendingAlbum();
					}
				}
			});
		}
	}

	/** Keeps the list at its end for new messages only while the last row is in view. */
	static class ChatScrollListener implements android.widget.AbsListView.OnScrollListener {
		private final CommunicationActivity activity;

		ChatScrollListener(CommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last row is visible; e.g. first 10 with 8 visible of 18 gives true,
			// and 7 visible gives false.
			activity.scrollToEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
		}
	}

	/** Pull down: older messages; pull up: newer ones. */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final CommunicationActivity activity;

		RefreshListener(CommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			load(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			load(2);
		}

		private void load(int direct) {
			// An empty list has no first or last row time to page from, so the pull just ends.
			if (activity.chatAdapter.getCount() > 0) {
				activity.loadMessagesByType(direct);
			} else {
				activity.pullListView.onRefreshComplete();
			}
		}
	}

	/** Touching the list closes the emoji and more panels and the keyboard. */
	static class ListTouchListener implements OnTouchListener {
		private final CommunicationActivity activity;

		ListTouchListener(CommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			activity.expressionLayout.setVisibility(View.GONE);
			activity.moreLayout.setVisibility(View.GONE);
			KeyboardUtility.closeKeyboard(activity);
			// Returning false leaves scrolling and clicks to the list.
			return false;
		}
	}

	/** Long press on a message (row 0 is the pull header): the copy / save / collect popup. */
	static class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final CommunicationActivity activity;

		ItemLongClickListener(CommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions include the pull list's header rows; they are subtracted to get the
			// adapter index, and rows outside the adapter are ignored.
			int index = position - activity.listView.getHeaderViewsCount();
			if (index >= 0 && index < activity.chatAdapter.getCount()) {
				activity.showLongClickPopup(view, index);
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}

	/** A voice message plays; a message with a page address opens it. */
	static class ItemClickListener implements OnItemClickListener {
		private final CommunicationActivity activity;

		ItemClickListener(CommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int index = position - activity.listView.getHeaderViewsCount();
			if (index < 0 || index >= activity.chatAdapter.getCount()) {
				return;
			}
			SendGroupsMsgBean msg = activity.chatAdapter.getItem(index);
			if (msg.getMessageType() == 3 && msg.getAudios() != null && msg.getAudios().size() > 0) {
				Audio audio = msg.getAudios().get(0);
				// Playback prefers the local file of a message sent from this device and falls
				// back to the uploaded address.
				activity.audioRecordHelper.startPlay(audio.getFilePath() != null ? audio.getFilePath() : audio.getUrl());
			} else if (!StringUtil.isEmpty(msg.getUrl())) {
				activity.openBrowser(msg.getUrl(), "", String.valueOf(msg.getTid()), msg.getTitle());
			}
		}
	}

	/** Copies the pressed message's text. */
	static class CopyClickListener implements OnClickListener {
		private final CommunicationActivity activity;

		CopyClickListener(CommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
					.getSystemService(CLIPBOARD_SERVICE);
			// Copies the text of the row saved in longClickPosition as plain text, then closes the
			// popup.
			clipboard.setPrimaryClip(android.content.ClipData.newPlainText("message",
					activity.chatAdapter.getItem(activity.longClickPosition).getContent()));
			activity.longClickPopup.dismiss();
			ToastUtil2.show(activity, "已复制");
		}
	}

	/** Saves the pressed message's picture into the picture folder. */
	static class SaveLocalClickListener implements OnClickListener {
		private final CommunicationActivity activity;

		SaveLocalClickListener(CommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.longClickPopup.dismiss();
			List<Image> images = activity.chatAdapter.getItem(activity.longClickPosition).getImages();
			File saved = null;
			// Only a picture with a local file can be saved; it is decoded and written as a new
			// file, and the toast names that file's folder.
			if (images != null && images.size() > 0 && images.get(0).getFilePath() != null) {
				saved = BitmapUtil.saveToFile(BitmapUtil.decodeFile(images.get(0).getFilePath()));
			}
			ToastUtil2.show(activity, saved != null ? "图片已保存到" + saved.getParent() : "保存失败");
		}
	}

	/** Collects the pressed message's picture into the growth tree (50006). */
	static class CollectClickListener implements OnClickListener {
		private final CommunicationActivity activity;

		CollectClickListener(CommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.longClickPopup.dismiss();
			SendGroupsMsgBean msg = activity.chatAdapter.getItem(activity.longClickPosition);
			// The result comes back through the activity's onGetResult with flag 0, where the
			// success toast is shown.
			cn.teltaren.xxt.http.msg.MsgRequestApi.getInstance().FavoriteMore(activity, 4, "", "", 0, "", "",
					msg.getImages(), null, activity);
		}
	}
}
