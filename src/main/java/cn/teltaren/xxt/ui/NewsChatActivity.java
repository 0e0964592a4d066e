/*
 * Runs a chat screen for a one-to-one chat ("chat"), a group message session ("gChat") or a
 * read-only "system-notice" session. onCreate registers a local broadcast receiver, binds the
 * views, derives sessionId, senderId and receiverId from the intent, and attaches the recording
 * overlay. Every onResume reloads the session's history from MessageRecordDBHelper on a background
 * task and posts it to mHandler, which builds chatAdapter. Text, image, voice, notice and homework
 * messages are first appended to chatList and shown. Text, image and voice messages are then
 * uploaded or sent through the request APIs, whose callbacks set status 1 or 2, save the record
 * and refresh the list. chatAdapter only exists once history has loaded, and every path that
 * refreshes the list relies on it.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import core.app.base.util.image.ImageOptions;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.ssp.xxtUitl.XmppUtils;
import cn.teltaren.ssp.xxtUitl.audio.AudioCallback;
import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import app.common.storage.AppCacheDirUtil;
import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.xxtUitl.intent.IntentStaticString;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.ChatListAdapter;
import cn.teltaren.xxt.adapter.ChatViewPagerAdapter;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.GroupBean;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.bean.xmpp.VoiceBean;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.http.media.voice.VoiceSendRequestApi;
import cn.teltaren.xxt.http.msg.MsgRequestApi;
import app.navigation.IntentHelper;
import cn.teltaren.xxt.view.HighlightImageView;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

/**
 * 单聊,群发消息界面
 */
public class NewsChatActivity extends XXTBaseActivity implements TextWatcher,
		OnClickListener, OnTouchListener, AudioCallback {

	private HighlightImageView btnAddPic1;
	private ImageView back;
	private ImageView btnAddEmoji1;
	private ImageView btnAddPic2;
	private ImageView btnChatRecordIcon;

	private ImageView contactsDetail;

	private LinearLayout audio_buttom_layout;

	private ViewSwitcher vs;

	private ImageView chat_btn_image;

	ScrollView chat_scrollayout;
	TextView nodata_chatMsg;
	private ImageView take_photo;

	private ImageView iv_homework, iv_notice;

	/** 录音提示对话框 **/
	private View mRecAudioDialog;
	private ImageView mRecAudioDialogImg;
	private TextView mRecAudioDialogTxt;
	private AnimationDrawable mRecAudioImgAnim, mAudioBtnSmallLeft, mAudioBtnAnimRight;
	private Toast mRecAudioShortToast;

	private boolean isGroup;

	/**
	 * Image file returned by PreviewPopup; it is only checked for existence, and the bitmap
	 * decoded from imagePath is what gets re-saved and sent.
	 */
	private File mPicFile;
	/**
	 * Recorded voice file from the last onRecordStop; it is set back to null when the file does
	 * not exist on disk.
	 */
	private File mRecordFile;
	/**
	 * Duration of the latest recording in milliseconds. sendAudiosFile reads it again when any
	 * voice upload returns, including resends, and divides it by 1000 for the VoiceBean.
	 */
	int mRecordTime;

	/** 表情选项 pager */
	private List<GridView> mLists;
	private ViewPager viewpager;

	private ArrayList<View> dots;
	private ChatViewPagerAdapter adapter;

	private String imagePath = null;
	/**
	 * oldPosition, number and possition are passed to ChatPublicUtil and then read back from its
	 * getters.
	 */
	private int oldPosition = 0;
	private int number = 0;

	private Button btnSend, btnChatRecord;

	PullToRefreshListView mPullList;
	public ListView listView;

	protected List<MessageRecordBean> chatList = new ArrayList<>();
	ChatListAdapter chatAdapter;

	private EditText editText;
	Context mContext;

	/**
	 * Request codes checked in onActivityResult. The album and camera launches pass the literals 3
	 * and 4, which must stay equal to OPEN_ALBUM and OPEN_CAMERA.
	 */
	private final static byte OPEN_ALBUM = 3;
	private final static byte OPEN_CAMERA = 4;
	private static final byte CREATE_NOTICE = 5;
	private static final byte CREATE_HOMEWORK = 6;
	/**
	 * Path of the last re-saved JPEG. uploadImage(String) only builds a record while this is
	 * non-empty.
	 */
	private String filePath = "";
	/**
	 * Every JPEG copy saved by uploadImage(Bitmap). deletetempfile deletes them after any image
	 * upload succeeds, but the list is never cleared, so later calls try the same files again.
	 */
	private ArrayList<File> detelefile = new ArrayList<File>();
	private WindowManager windowManager;

	private String possition;

	RelativeLayout viewPager_Relativelayout;

	/**
	 * Prevents a second startRecord while the record button is still held; ACTION_UP resets it.
	 */
	boolean isAudioBtnTouch = false;

	protected String mChatName;

	/**
	 * Ids are built in getIntentValues as "area.userType.userId" for a person, or as the group key
	 * for a group session.
	 */
	protected String receiverId;
	protected String senderId;
	protected String sessionId;
	private long homeWorkId;
	protected long noticeId;
	protected String groupJson;
	private Intent mIntent;
	private Bundle bundle=null;
	// 联系人实体
	private ContactsInformation personContacts;
	// 联系组实体
	private ContactsGroups contactsGroups;
	private String homeWorkContent,noticeContent;
	LinearLayout image_layout;
	private LinearLayout linearLayoutHomeWork, linearLayoutNotice;

	private TextView title;

	Role role;
	/**
	 * Taken from the "role" extra when a stored session is reopened; it defaults to 2.
	 */
	protected int currenRole;

	/**
	 * Input text captured when Send is tapped; the no-argument sendChatMessage reads it instead of
	 * the EditText.
	 */
	private String sendContent;

	private ChatMessageReceiver mChatReceiver;

	PopupWindow operationPopupWindow;
	/**
	 * Row index of the latest long-press. It is a field so the popup's one listener, built once,
	 * copies from the current row.
	 */
	int operationPosition;
	AudioUtility mAudioUtility;
	private String homeWorkType;
	private int msgNotifyImportantLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_chat_activity);
		// The receiver is registered before init runs. Until getIntentValues sets sessionId,
		// incoming messages match no session.
		registerChatReceiver();
		init();
	}

	private void init() {

		// initModule runs first because getIntentValues reads bundle, role and contactsDetail.
		// initAnim needs windowManager and creates btnChatRecord, which the click handler uses.
		initModule();

		getIntentValues();

		initAnim();

		addListener();

	}

	private void initModule() {
		mIntent = getIntent();
		bundle = mIntent.getExtras();
		back = (ImageView) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.tv_title);
		chat_scrollayout = (ScrollView) findViewById(R.id.chat_scrollayout);
		nodata_chatMsg = (TextView) findViewById(R.id.nodata_chatMsg);
		contactsDetail = (ImageView) findViewById(R.id.btn_contacts_detail);

		mPullList = (PullToRefreshListView) findViewById(R.id.chat_listview);
		listView = mPullList.getRefreshableView();
		btnAddEmoji1 = (ImageView) findViewById(R.id.btn_chat_add_emoji1);
		btnAddPic1 = (HighlightImageView) findViewById(R.id.btn_chat_add_image1);
		btnChatRecordIcon = (ImageView) findViewById(R.id.btn_chat_add_audio);
		btnSend = (Button) findViewById(R.id.chat_btn_send);
		btnAddPic2 = (ImageView) findViewById(R.id.btn_chat_add_image2);
		butWriteTxtIcon = (ImageView) findViewById(R.id.btn_chat_add_txt);

		audio_buttom_layout = (LinearLayout) findViewById(R.id.audio_buttom_layout);

		vs = (ViewSwitcher) findViewById(R.id.viewSwitcher1);

		image_layout = (LinearLayout) findViewById(R.id.image_layout);
		linearLayoutHomeWork = (LinearLayout) findViewById(R.id.linearLayoutHomeWork);
		linearLayoutNotice = (LinearLayout) findViewById(R.id.linearLayoutNotice);
		chat_btn_image = (ImageView) findViewById(R.id.chat_btn_image);
		iv_homework = (ImageView) findViewById(R.id.iv_homework);
		iv_notice = (ImageView) findViewById(R.id.iv_notice);

		take_photo = (ImageView) findViewById(R.id.take_photo);

		viewPager_Relativelayout = (RelativeLayout) findViewById(R.id.viewPager_Relativelayout);

		viewpager = (ViewPager) findViewById(R.id.viewpager);

		editText = (EditText) findViewById(R.id.chat_edit);

		// ChatPublicUtil fills the emoji grid pages. Java passes the fields by value, so its
		// results reach this activity only through the getters read below, and editText is
		// replaced by the util's instance.
		ChatPublicUtil util = new ChatPublicUtil();
		util.initGridView(this, editText, mLists, number, oldPosition,
				possition);
		editText = util.getEditText();
		mLists = util.getmLists();
		number = util.getNumber();
		oldPosition = util.getOldPosition();
		possition = util.getPossition();

		adapter = new ChatViewPagerAdapter(this, mLists);

		viewpager.setAdapter(adapter);

		// Four page-indicator dots, handed to MyOnPageChanger together with the starting page.
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));
		dots.add(findViewById(R.id.dot_3));

		// Logged-in role. Its area abbreviation, user type and user id go into every id and upload
		// URL; onPostResume refreshes it.
		role = BaseApplication.getRole();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	private void addListener() {
		editText.addTextChangedListener(this);

		back.setOnClickListener(this);

		contactsDetail.setOnClickListener(this);
		btnAddEmoji1.setOnClickListener(this);
		btnAddPic1.setOnClickListener(this);
		btnChatRecordIcon.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnAddPic2.setOnClickListener(this);
		butWriteTxtIcon.setOnClickListener(this);
		chat_btn_image.setOnClickListener(this);
		take_photo.setOnClickListener(this);
		iv_homework.setOnClickListener(this);
		iv_notice.setOnClickListener(this);
		viewpager.setOnPageChangeListener(new MyOnPageChanger(dots, oldPosition));
		// Touching the input hides the emoji and attachment panels. The scroll is posted so that
		// it runs after the layout change. Returning false lets the EditText still take focus and
		// open the keyboard.
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (viewPager_Relativelayout.getVisibility() == View.VISIBLE) {
					viewPager_Relativelayout.setVisibility(View.GONE);
				}
				if (image_layout.getVisibility() == View.VISIBLE) {
					image_layout.setVisibility(View.GONE);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						chat_scrollayout.scrollTo(0,
								chat_scrollayout.getHeight());
					}
				});
				return false;
			}
		});

		// Touching the message list closes the keyboard and both panels; returning false keeps
		// normal list scrolling.
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtility.closeKeyboard(NewsChatActivity.this);
				if (image_layout.getVisibility() == View.VISIBLE) {
					image_layout.setVisibility(View.GONE);
				}
				if (viewPager_Relativelayout.getVisibility() == View.VISIBLE) {
					viewPager_Relativelayout.setVisibility(View.GONE);
				}
				return false;
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position is shifted down by one before indexing chatList, so list position 1
				// maps to index 0. Position 0 becomes -1, which the copy handler rejects with a
				// toast saying the title has nothing to copy.
				showOperationPanle(view, position - 1);
				return true;
			}
		});

	}

	protected String mChatIcon;
	/**
	 * Kept only when the intent has no extras. The stored-session branch overwrites it with the
	 * "type" extra, which may be null.
	 */
	protected String mChatType = "exception";

	@SuppressWarnings({ "deprecation" })
	private void getIntentValues() {

		try {
			if (bundle != null) {
				// When "from" is "2", the contact comes from mContactsInformation. Otherwise
				// personContacts stays null and the group or extras branch decides the chat kind.
				if (bundle.getString("from") != null&&bundle.getString("from").equals("2")) {// @组内联系人跳转
					personContacts = mContactsInformation;

				}

				contactsGroups = (ContactsGroups) bundle
						.getSerializable("groups");

				if (personContacts != null) {// 单聊

					contactsDetail.setVisibility(View.GONE);

					// Example: a role with area "sz", user type 1 and user id 100, chatting with a
					// contact of type 2 and id 200, gives sessionId "sz.1.100-sz.2.200", senderId
					// "sz.1.100" and receiverId "sz.2.200". The receiver's area part is also taken
					// from the role.
					sessionId = role.getAreaAbb() + "." + role.getUserType()
							+ "." + role.getUserId() + "-" + role.getAreaAbb()
							+ "." + personContacts.getType() + "."
							+ personContacts.getId();
					senderId = role.getAreaAbb() + "." + role.getUserType()
							+ "." + role.getUserId();
					receiverId = role.getAreaAbb() + "."
							+ personContacts.getType() + "."
							+ personContacts.getId();

					mChatType = "chat";
					mChatName = personContacts.getName();
					mChatIcon = personContacts.getAvatarThumb();

				} else if (contactsGroups != null) {// 群发消息

					contactsDetail.setVisibility(View.VISIBLE);

					// Group sessions key on group id and type, e.g. id 35 with type 20 gives
					// "35-20". Messages are addressed to that same key, and groupJson is built
					// here for group message records.
					sessionId = contactsGroups.getId() + "-"
							+ contactsGroups.getType();
					senderId = role.getAreaAbb() + "." + role.getUserType()
							+ "." + role.getUserId();
					receiverId = sessionId;

					mChatName = contactsGroups.getName();
					mChatIcon = contactsGroups.getThumb();

					mChatType = "gChat";

					groupJson = JSON.toJSONString(new GroupBean(contactsGroups
							.getId(), contactsGroups.getName(), contactsGroups
							.getThumb(), contactsGroups.getType()));

				} else {
					// Reopened stored session: ids, type, icon and group JSON come straight from
					// the intent extras.
					sessionId = mIntent
							.getStringExtra("sessionId");
					senderId = mIntent
							.getStringExtra("senderId");
					receiverId = mIntent
							.getStringExtra("receiverId");

					groupJson = mIntent
							.getStringExtra("groupJson");
					mChatType = mIntent
							.getStringExtra("type");
					mChatIcon = mIntent
							.getStringExtra("sessionIcon");

					currenRole = mIntent
							.getIntExtra("role", 2);

					if (!TextUtils.isEmpty(mChatType)) {
						if (mChatType.equals("chat")) {
							mChatName = mIntent
									.getStringExtra("name");

							contactsDetail.setVisibility(View.GONE);
						} else if (mChatType
								.equals("gChat")) {

							contactsDetail.setVisibility(View.VISIBLE);

							// Rebuilds contactsGroups from groupJson so the attachment panel's
							// type check and the group detail screen behave as in the group
							// branch.
							GroupBean bean = JSON.parseObject(groupJson,
									GroupBean.class);

							mChatName = bean.getGroupName();
							contactsGroups = new ContactsGroups();
							contactsGroups.setId(bean.getGroupId());
							contactsGroups.setName(bean.getGroupName());
							contactsGroups.setThumb(bean.getGroupIcon());
							contactsGroups.setType(bean.getGroupType());

						} else if (mChatType
								.equals("system-notice")) {
							mChatName = mIntent
									.getStringExtra("name");

							contactsDetail.setVisibility(View.GONE);
							// System-notice sessions hide chat_scrollayout.
							chat_scrollayout.setVisibility(View.GONE);
						}

					}

				}

			}
			title.setText(mChatName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ImageView butWriteTxtIcon;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back) {
			KeyboardUtility.closeKeyboard(this);

			// The back button always reports RESULT_OK before finishing.
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.btn_contacts_detail) {

			// Passes the group, chat type and session to GroupDetailActivity; in one-to-one chats
			// this button is hidden.
			Bundle bundle = new Bundle();
			bundle.putSerializable("groups", contactsGroups);
			bundle.putString("mChatType", mChatType);
			bundle.putString("sessionId", sessionId);
			IntentHelper.startActivityWithBundle(this, GroupDetailActivity.class, bundle);

		} else if (id == R.id.btn_chat_add_audio) {
			KeyboardUtility.closeKeyboard(this);
			// Switches to voice mode. The ViewSwitcher flips only when audio_buttom_layout was
			// hidden, so repeated taps do not toggle back to text.
			btnChatRecord.setVisibility(View.VISIBLE);
			if (image_layout.getVisibility() == View.VISIBLE) {
				image_layout.setVisibility(View.GONE);
			}
			if (audio_buttom_layout.getVisibility() == View.GONE) {
				audio_buttom_layout.setVisibility(View.VISIBLE);
				vs.showNext();

			}
			if (viewPager_Relativelayout.getVisibility() == View.VISIBLE) {

				viewPager_Relativelayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.btn_chat_add_image1
				|| id == R.id.btn_chat_add_image2) {

			KeyboardUtility.closeKeyboard(this);
			viewPager_Relativelayout.setVisibility(View.GONE);
			// The attachment panel toggles. Homework and notice entries appear only for user type
			// 1 in a group session of type 20; every other case hides them.
			if (image_layout.getVisibility() == View.VISIBLE) {
				image_layout.setVisibility(View.GONE);
			} else {
				image_layout.setVisibility(View.VISIBLE);
				if (role.getUserType() == 1) {
					if (mChatType
							.equals("chat")) {
						linearLayoutHomeWork.setVisibility(View.GONE);
						linearLayoutNotice.setVisibility(View.GONE);
					} else {
						if (contactsGroups.getType() == 20) {
							linearLayoutHomeWork.setVisibility(View.VISIBLE);
							linearLayoutNotice.setVisibility(View.VISIBLE);
						} else {
							linearLayoutHomeWork.setVisibility(View.GONE);
							linearLayoutNotice.setVisibility(View.GONE);
						}
					}
				} else {
					linearLayoutHomeWork.setVisibility(View.GONE);
					linearLayoutNotice.setVisibility(View.GONE);
				}
			}
			// Opening the image panel from voice mode hides the voice bar and flips the
			// ViewSwitcher back to text input.
			if (audio_buttom_layout.getVisibility() == View.VISIBLE) {

				audio_buttom_layout.setVisibility(View.GONE);
				vs.showNext();
			}

		} else if (id == R.id.btn_chat_add_emoji1) {
			KeyboardUtility.closeKeyboard(this);
			image_layout.setVisibility(View.GONE);

			viewPager_Relativelayout.setVisibility(View.VISIBLE);

		} else if (id == R.id.btn_chat_add_txt) {
			KeyboardUtility.closeKeyboard(this);
			// Returns to text mode. showNext on the two-child ViewSwitcher just flips to the other
			// child, so it assumes voice mode is showing.
			btnChatRecord.setVisibility(View.GONE);
			vs.showNext();
		} else if (id == R.id.chat_btn_send) {
			sendContent = editText.getText().toString();
			// Empty input is refused with a toast and the field is cleared.
			if (StringUtil.isEmpty(sendContent)) {
				ToastUtil.showToast(mContext, R.string.can_not_send_empty_content);
				editText.setText("");
				return;
			}
			// The message goes out only when the application's sensitive-word check, given the
			// back view and the text, returns false.
			boolean isContainSensitive = ((BaseApplication) getApplication())
					.isContainSensitive(back, sendContent);
			if (!isContainSensitive) {

				sendChatMessage();
			}

		} else if (id == R.id.chat_btn_image) {// 从相册选择

			Intent intent = new Intent(this, PreviewPopup.class);
			intent.putExtra("openMethod", "album");
			// Request code 3 equals OPEN_ALBUM. onActivityResult reads the chosen file from the
			// "imagePath" extra.
			startActivityForResult(intent, 3);

		} else if (id == R.id.take_photo) {// 拍照获取

			Intent intent = new Intent(this, PreviewPopup.class);
			intent.putExtra("openMethod", "camera");
			startActivityForResult(intent, 4);

		} else if (id == R.id.iv_notice) {// 通知

			Bundle bundle = new Bundle();
			bundle.putString("form", "newsChat");
			bundle.putSerializable("contactsGroups", contactsGroups);
			// The notice and homework editors receive the group. Their results return through
			// onActivityResult as CREATE_NOTICE and CREATE_HOMEWORK.
			ActivityNavigator.startActivityForResultWithExtras(this,
					IntentStaticString.TeacherCreateMsgNotifyActivity,
					CREATE_NOTICE, bundle);
		} else if (id == R.id.iv_homework) {// 作业

			Bundle bundle = new Bundle();
			bundle.putString("form", "newsChat");
			bundle.putSerializable("contactsGroups", contactsGroups);
			ActivityNavigator.startActivityForResultWithExtras(this,
					IntentStaticString.HomeworkCreateActivity,
					CREATE_HOMEWORK, bundle);

		}

	}

	/**
	 * Recording callbacks from AudioUtility drive the overlay window added in initAnim. The
	 * overlay stays attached and is only shown or made invisible.
	 */
	@Override
	public void onRecordPrepare() {
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg
				.setImageResource(R.drawable.record_audio_start00);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_prepare);
	}

	@Override
	public void onRecordStart() {
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageDrawable(mRecAudioImgAnim);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
		mRecAudioImgAnim.start();
	}

	@Override
	public void onRecordStop(String recordPath, int duration) {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		// The recording name is joined to the audio cache dir. The duration is treated as seconds
		// and turned into milliseconds, e.g. 5 becomes 5000, before the voice record is built.
		mRecordFile = new File(AppCacheDirUtil.getAudioCacheDir(this)
				+ File.separator + recordPath);
		if (mRecordFile.exists()) {
			String fileDuration = (duration * 1000) + "";
			mRecordTime = Integer.parseInt(fileDuration);
			uploadAudio(mRecordFile, mRecordTime);
		} else {
			UIUtil.showToast(getApplication(), "录音失败，请重试");
			mRecordFile = null;
		}
	}

	@Override
	public void onRecordError() {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		// The toast is rebuilt with the matching message before every show.
		intiRecToast(R.string.record_audio_dialog_error);
		mRecAudioShortToast.show();
	}

	@Override
	public void onRecordTooShort() {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		intiRecToast(R.string.record_audio_dialog_too_short);
		mRecAudioShortToast.show();
	}

	@Override
	public void onPlayStart() {
		// Playback sets the left playing animation as the back view's image and refreshes the
		// list.
		back.setImageDrawable(mAudioBtnSmallLeft);

		mAudioBtnSmallLeft.start();
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayCompletion() {

		mAudioBtnSmallLeft.stop();
		mAudioBtnAnimRight.stop();
		chatAdapter.notifyDataSetChanged();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Any text swaps the voice icon for the Send button, so Send is only reachable with content.
	 * Clearing the field after a send brings the voice icon back.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			btnChatRecordIcon.setVisibility(View.GONE);
			btnSend.setVisibility(View.VISIBLE);
		} else {
			btnChatRecordIcon.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are chosen by request code alone; resultCode is ignored, and null data means the
		// picker or editor returned nothing.
		switch (requestCode) {
		case OPEN_ALBUM:
		case OPEN_CAMERA:
			if (data != null) {
				imagePath = data.getStringExtra("imagePath");
				mPicFile = new File(imagePath);
				if (mPicFile != null && mPicFile.exists()) {
					// The picked image is decoded through ImageOptions with 400 and 600 as size
					// arguments. That bitmap is re-saved to the picture cache in
					// uploadImage(Bitmap), and the copy is what gets uploaded.
					Bitmap bm = ImageOptions.decodeBitmap(imagePath,
							400, 600);
					if (bm != null) {
						uploadImage(bm);
					} else {
						Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "您取消了添加图片", Toast.LENGTH_SHORT).show();
			}
			break;

		case CREATE_NOTICE:
			if (data != null) {
				noticeContent = data.getStringExtra("content");
				// Ids default to 0 and the importance level to 0 when the editor returns none.
				noticeId = data.getLongExtra("noticeId", 0L);
				msgNotifyImportantLevel = data.getIntExtra("msgNotifyImportantLevel", 0);
				updateNoticeMessage();
			}
			break;
		case CREATE_HOMEWORK:

			if (data != null) {
				homeWorkContent = data.getStringExtra("content");
				homeWorkType = data.getStringExtra("subject");
				homeWorkId = data.getLongExtra("homeWorkId", 0L);
				updateHomeWorkMessage();
			}

			break;
		}

	}

	private void uploadImage(Bitmap bm) {
		// The copy is named from DateUtil.getCurrentTime plus ".jpg". Its path goes into filePath
		// for uploadImage(String) and into detelefile for later deletion. If saving throws,
		// nothing is sent.
		String name = DateUtil.getCurrentTime() + ".jpg";
		filePath = AppCacheDirUtil.getPictureDir(this) + File.separator + name;
		try {

			ImageOptions.saveBitmap(bm, filePath);
			File createFile = new File(filePath);

			detelefile.add(createFile);

		} catch (Exception e) {

			e.printStackTrace();
			return;
		}
		uploadImage(name);
	}

	/**
	 * Shows the voice record in the list before the upload starts; the upload and send callbacks
	 * settle its status. Only "chat" and "gChat" build a record, with group JSON only for the
	 * latter.
	 */
	private void uploadAudio(File file, int time) {
		MessageRecordBean bean = null;
		String recordFilePath = file.getAbsolutePath();

		if (!TextUtils.isEmpty(recordFilePath)) {

			if (mChatType.equals("chat")) {
				bean = MessageRecordBean.getVoiceMessageRecord(mContext,
						sessionId, mChatType, senderId, null,
						recordFilePath, time);
			} else if (mChatType
					.equals("gChat")) {

				bean = MessageRecordBean.getVoiceMessageRecord(mContext,
						sessionId, mChatType, senderId,
						JSON.parseObject(groupJson, GroupBean.class),
						recordFilePath, time);
			}
			addDataMessage(bean);

			sendAudiosFile(bean, recordFilePath);
		}
	}

	/**
	 * Unlike voice, the image record is also saved through updateMessage before the upload starts.
	 */
	private void uploadImage(String name) {
		MessageRecordBean bean = null;
		if (!TextUtils.isEmpty(filePath)) {
			if (mChatType.equals("chat")) {
				bean = MessageRecordBean.getImageMessageRecord(mContext,
						sessionId, mChatType, senderId, null,
						name, filePath, 3);
			} else if (mChatType
					.equals("gChat")) {

				bean = MessageRecordBean.getImageMessageRecord(mContext,
						sessionId, mChatType, senderId,
						JSON.parseObject(groupJson, GroupBean.class), name,
						filePath, 3);
			}
			addDataMessage(bean);

			updateMessage(bean);
			sendImageFile(bean);
		}

	}

	/**
	 * Appends a record and scrolls to the last row. chatAdapter must already exist, which happens
	 * once mHandler handles what 5.
	 */
	private void addDataMessage(MessageRecordBean bean) {

		chatList.add(bean);
		chatAdapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);

	}

	private void sendAudiosFile(final MessageRecordBean bean,
			final String recordPath) {

		// Uploads to SENDVOICE_URL/area/userId/userType, e.g. ".../sz/100/1". On state 1, the
		// server's "audio" file name, the duration in seconds and the local path become VoiceBean
		// JSON; that JSON replaces the record's content and the record is sent as a chat message.
		// Every other outcome marks status 2 and saves it.
		VoiceSendRequestApi.getInstance().audioSendMobile(mContext,
				URLHelper.SENDVOICE_URL + "/" + role.getAreaAbb() + "/"
						+ role.getUserId() + "/" + role.getUserType(),
				new File(recordPath), new ResultCallback() {

					@Override
					public void onGetResult(String requestTag, String error,
							JSONObject jobj, int status) {

						LogUtil.showLog("ChatActivity", "语音请求返回数据==" + jobj);
						// Here a request status of 1 counts as failure, while sendChatMessage
						// treats only -1 as failure.
						if (status != 1 && jobj != null) {
							try {
								if (jobj.getInt("state") == 1) {
									String fileName = jobj.getString("audio");
									// Uses the field mRecordTime rather than the record's own
									// time, e.g. 5000 ms gives 5.
									VoiceBean voice = new VoiceBean(mRecordTime
											/ 1000, fileName, recordPath);
									String send = JSON.toJSONString(voice);
									bean.setContent(send);
									sendChatMessage(bean);
								} else {
									bean.setStatus(2);
									updateMessage(bean);
								}
							} catch (JSONException e) {

								bean.setStatus(2);
								updateMessage(bean);
								LogUtil.showLog("ChatActivity", "语音出现异常=="
										+ jobj);
								e.printStackTrace();
							}
						} else {
							bean.setStatus(2);
							updateMessage(bean);

						}

					}
				});

	}

	private void sendImageFile(final MessageRecordBean bean) {
		// Uploads the record's preview file under "msg". On state 1, the returned original and
		// thumb paths become ImageBean JSON content, the message is sent, and every saved JPEG
		// copy is deleted.
		ImageSendRequestApi.getInstance().imageSendMobile(mContext,
				"msg",
				role.getAreaAbb(), role.getUserId() + "",
				role.getUserType() + "", new File(bean.getPreview()),
				new ResultCallback() {

					@Override
					public void onGetResult(String requestTag, String error,
							JSONObject jobj, int status) {
						LogUtil.showLog("ChatActivity", "图片请求数据==" + jobj);
						if (status != 1 && jobj != null) {

							try {
								if (jobj.getInt("state") == 1) {
									String thumb = jobj.getString("thumb");
									String originalPath = jobj
											.getString("original");
									ImageBean image = new ImageBean(
											originalPath, thumb);

									String send = JSON.toJSONString(image);
									bean.setContent(send);
									sendChatMessage(bean);
									deletetempfile();
								} else {
									bean.setStatus(2);
									updateMessage(bean);
								}
							} catch (JSONException e) {
								bean.setStatus(2);
								updateMessage(bean);
								LogUtil.showLog("ChatActivity", "发送图片出现异常=="
										+ jobj);
								e.printStackTrace();
							}

						} else {
							bean.setStatus(2);
							updateMessage(bean);
						}
					}
				});
	}

	/**
	 * Builds a centred short toast from the recording dialog layout, always with the too-short
	 * image and the given text.
	 */
	private void intiRecToast(int stringResId) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.chat_record_audio_dialog,
				null);
		((ImageView) dialogView.findViewById(R.id.record_audio_dialog_img))
				.setImageResource(R.drawable.record_audio_too_short);
		((TextView) dialogView.findViewById(R.id.record_audio_dialog_txt))
				.setText(stringResId);

		mRecAudioShortToast = new Toast(getApplicationContext());
		mRecAudioShortToast.setGravity(Gravity.CENTER, 0, 0);
		mRecAudioShortToast.setDuration(Toast.LENGTH_SHORT);
		mRecAudioShortToast.setView(dialogView);
	}

	/**
	 * Text over 200 characters is split by XmppUtils.splitTextMessageToMulti into several records,
	 * each shown and sent as its own message. All records are added and the input is cleared
	 * before any request goes out; nothing is saved until each send callback returns.
	 */
	final void sendChatMessage() {

		List<MessageRecordBean> sendChatList = new ArrayList<MessageRecordBean>();

		MessageRecordBean bean = null;
		if (sendContent.length() > 200) {

			List<String> list = XmppUtils.getInstace()
					.splitTextMessageToMulti(sendContent);

			MessageRecordBean text = null;

			for (int i = 0; i < list.size(); i++) {

				if (mChatType.equals("chat")) {
					text = MessageRecordBean.getTextMessageRecord(this,
							sessionId, mChatType, senderId,
							list.get(i), null);
				} else if (mChatType
						.equals("gChat")) {

					text = MessageRecordBean.getTextMessageRecord(this,
							sessionId, mChatType, senderId,
							list.get(i),
							JSON.parseObject(groupJson, GroupBean.class));
				}

				chatList.add(text);
				sendChatList.add(text);
			}

		} else {
			if (mChatType.equals("chat")) {
				bean = MessageRecordBean.getTextMessageRecord(this, sessionId,
						mChatType, senderId, sendContent, null);
			} else if (mChatType
					.equals("gChat")) {

				bean = MessageRecordBean.getTextMessageRecord(this, sessionId,
						mChatType, senderId, sendContent,
						JSON.parseObject(groupJson, GroupBean.class));
			}

			chatList.add(bean);
			sendChatList.add(bean);
		}

		chatAdapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
		editText.setText("");
		for (int i = 0; i < sendChatList.size(); i++) {
			sendChatMessage(sendChatList.get(i));
		}

	}

	@SuppressWarnings("unused")
	final void sendChatMessage(final MessageRecordBean bean) {

		MsgRequestApi.getInstance().chat(this, bean, new ResultCallback() {

			@SuppressWarnings("static-access")
			@Override
			public void onGetResult(String requestTag, String error,
					JSONObject jobj, int status) throws JSONException {
				if (status != -1) {
					try {
						// A message now exists, so the empty-history text is replaced by the list.
						mPullList.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						nodata_chatMsg.setVisibility(View.GONE);

						// A null or malformed response throws here and ends in the catch, which
						// marks the record failed.
						int cmd = jobj.getInt("cmd");

						if (cmd != -1) {
							int state = jobj.getInt("state");
							if (state == 1) {

								String millis = jobj.getString("msgId");
								bean.setMessageId(millis);
								bean.setStatus(1);
								updateMessageAndSessions(bean);

								chatAdapter.notifyDataSetChanged();
								listView.setSelection(listView.getCount() - 1);
							} else {

								bean.setStatus(2);
								updateMessage(bean);

								chatAdapter.notifyDataSetChanged();
								listView.setSelection(listView.getCount() - 1);
							}
						}

					} catch (Exception e) {
						LogUtil.showLog("ChatActivity", "服务器返回数据异常==" + jobj);
						bean.setStatus(2);
						updateMessage(bean);
						chatAdapter.notifyDataSetChanged();
						listView.setSelection(listView.getCount() - 1);

						e.printStackTrace();
					}
				} else {
					bean.setStatus(2);
					updateMessage(bean);

					chatAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				}
			}

		});

	}

	final void updateMessageAndSessions(MessageRecordBean bean) {

		updateMessage(bean);

		updateSession(bean);

	}

	/**
	 * Creates or refreshes the session row from the message and stamps it with this screen's name
	 * and icon. A SQL error is printed and the broadcast still goes out.
	 */
	private void updateSession(MessageRecordBean bean) {
		try {

			SessionBean sessionBean = SessionDBHelper.getInstance(mContext)
					.querySessionNews(sessionId);
			if (sessionBean == null) {
				sessionBean = new SessionBean().transToSessionBean(bean);
			} else {
				sessionBean = sessionBean.transToSessionBean(bean);
			}
			sessionBean.setSessionName(mChatName);
			sessionBean.setSessionIcon(mChatIcon);

			SessionDBHelper.getInstance(mContext).saveOrUpdate(sessionBean);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// setAction replaces the constructor's action, so the intent carries ACTION_MESSAGE_GROUP.
		// It is sent both globally and locally; this activity's own receiver ignores it because it
		// has no "message" extra.
		Intent intent = new Intent("cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_PRIVATE");
		intent.setAction("cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_GROUP");
		mContext.sendBroadcast(intent);
		UIUtil.getLocalBroadcastManager(mContext).sendBroadcast(intent);
	}

	/**
	 * Saves the record, then updates the in-memory row and refreshes the list only when the record
	 * belongs to this chat type and session. A SQL error is printed but does not stop the UI
	 * update.
	 */
	final void updateMessage(MessageRecordBean bean) {

		try {
			MessageRecordDBHelper.getInstance(mContext).saveOrUpdate(bean);

		} catch (SQLException e) {

			e.printStackTrace();
		}
		if (bean.getSessionType().equals(mChatType)
				&& bean.getSessionId().equals(sessionId)) {
			updateMessageStatus(bean);

			chatAdapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount() - 1);
		}

	}

	/**
	 * Copies only the status onto the first row with the same id; the row's other fields are left
	 * as they were.
	 */
	private void updateMessageStatus(MessageRecordBean bean) {
		for (int i = 0; i < chatList.size(); i++) {
			MessageRecordBean currentMessage = chatList.get(i);
			if (bean.getId() == currentMessage.getId()) {
				currentMessage.setStatus(bean.getStatus());
				break;
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initAnim() {
		// AudioUtility reports back to this activity through the AudioCallback methods.
		mAudioUtility = new AudioUtility(this, this);

		mRecAudioImgAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.chat_record_audio_dialog_anim);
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

		mRecAudioDialog.setVisibility(View.INVISIBLE);

		// The recording overlay is a separate window that neither takes focus nor receives
		// touches, so the hold-to-talk button keeps getting events while the overlay shows.
		// onDestroy removes it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(mRecAudioDialog, params);

		btnChatRecord = (Button) findViewById(R.id.btn_chat_record);

		btnChatRecord.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only press and release are handled: press starts a recording once, release stops
				// it and clears the flag.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					if (!isAudioBtnTouch) {
						mAudioUtility.startRecord();
						isAudioBtnTouch = true;

					}
					break;
				case MotionEvent.ACTION_UP:

					mAudioUtility.stopRecord();
					isAudioBtnTouch = false;
					break;
				}

				// Returning false lets the button still run its own press handling.
				return false;
			}
		});
	}

	/**
	 * Created on the main thread, so history results posted from the background task are handled
	 * there. what 5 binds the loaded chatList to a new ChatListAdapter and shows the empty text
	 * when there are no rows; what 2, a load failure, only makes the list visible; what 1 sends
	 * the current input.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			mPullList.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			nodata_chatMsg.setVisibility(View.GONE);

			if (msg.what == 1) {

				sendChatMessage();
			} else if (msg.what == 2) {

			} else if (msg.what == 5) {

				chatAdapter = new ChatListAdapter(mContext, chatList);
				listView.setAdapter(chatAdapter);
				chatAdapter.setUserUrl(role.getAvatarThumb());
				listView.setSelection(chatAdapter.getCount());
				if (chatAdapter.getCount() <= 0) {
					listView.setVisibility(View.GONE);
					mPullList.setVisibility(View.GONE);
					nodata_chatMsg.setVisibility(View.VISIBLE);
				}
				DialogUtil.closeProgressDialog();

			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Shows a progress dialog and zeroes the session's unread count, then queries the history off
	 * the main thread. The finally block always posts a message: what 5 on success, 2 on failure.
	 */
	private void chatMessageData() {

		try {

			DialogUtil.showProgressDialog(mContext, "正在加载聊天记录,请稍候...");
			SessionDBHelper.getInstance(this).setUnreadToZero(sessionId);
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					Message msg = mHandler.obtainMessage();
					try {

						// chatList is replaced by the query result, which is why the handler
						// builds a fresh adapter around the new list.
						chatList = MessageRecordDBHelper.getInstance(mContext)
								.queryAllMessageRecord(mChatType, sessionId);

						msg.what = 5;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 2;
						return null;
					} finally {
						mHandler.sendMessage(msg);
					}

					return null;
				}

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is cleared and reloaded on every resume, including returns from the picker, the
		// editors and GroupDetailActivity.
		chatList.clear();
		chatMessageData();
	}

	/**
	 * Uses the local broadcast manager only, for the private and group actions; the system action
	 * tested in onReceive is not in this filter.
	 */
	private void registerChatReceiver() {
		mChatReceiver = new ChatMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_PRIVATE");
		filter.addAction("cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_GROUP");
		UIUtil.getLocalBroadcastManager(this).registerReceiver(mChatReceiver,
				filter);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		role = BaseApplication.getRole();
	}

	private class ChatMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String action = intent.getAction();
				if (action
						.equals("cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_PRIVATE")
						|| action
								.equals("cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_GROUP")
						|| action
								.equals("cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_SYSTEM")) {
					MessageRecordBean bean = (MessageRecordBean) intent
							.getSerializableExtra("message");

					if (bean != null) {
						if (bean.getSessionId().equals(sessionId)) {

							chatList.add(bean);
							chatAdapter.notifyDataSetChanged();
							scrollToLastReadMessage();
						}
						SessionDBHelper.getInstance(mContext).setUnreadToZero(
								sessionId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private void scrollToLastReadMessage() {
		listView.setSelection(listView.getCount() - 1);
	}

	/**
	 * Resend entry points. Text goes straight to sendChatMessage, images re-upload their preview
	 * file, and voice re-uploads the file named by getRecordName.
	 */
	public void againSendTextMessage(MessageRecordBean record) {

		try {
			sendChatMessage(record);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void againSendImageMessage(MessageRecordBean record) {

		try {
			sendImageFile(record);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void againSendVoiceMessage(MessageRecordBean record) {
		try {
			sendAudiosFile(record, record.getRecordName());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Deletes every JPEG copy saved so far; delete failures are ignored.
	 */
	final void deletetempfile() {
		for (File file : detelefile) {
			file.delete();
		}
	}

	/**
	 * Stops adapter playback and unregisters the receiver. It also removes the overlay window
	 * added directly through the WindowManager in initAnim, which would otherwise stay attached
	 * after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.chatAdapter != null) {
			if (chatAdapter.mAudioUtility != null) {
				chatAdapter.mAudioUtility.stopPlay();
			}
		}
		if (mChatReceiver != null) {
			UIUtil.getLocalBroadcastManager(this)
					.unregisterReceiver(mChatReceiver);
		}
		if (mRecAudioDialog != null) {
			windowManager.removeView(mRecAudioDialog);
			LogUtil.d("NewsChatActivity onDestroy", "onDestroy 先执行了");
		}

	}

	/**
	 * The popup is built once and reused. It is half the screen wide and shifted right by a
	 * quarter of the screen from the anchor's left edge, e.g. a 1080-pixel screen gives width 540
	 * and offset 270. The negative y offset moves it up from the drop-down position below the row.
	 */
	@SuppressWarnings("deprecation")
	final void showOperationPanle(View view, int position) {
		operationPosition = position;
		if (operationPopupWindow == null) {

			String infService = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getSystemService(infService);

			View layout = li.inflate(R.layout.copy_popup, null);

			TextView btnMore = (TextView) layout
					.findViewById(R.id.popup_copy);
			btnMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Negative positions come from the long-press offset; the popup stays open in
					// that case.
					if (operationPosition < 0) {
						Toast.makeText(mContext, "标题没可复制的文字", Toast.LENGTH_LONG)
								.show();
					} else {
						String content = chatList.get(operationPosition)
								.getContent();
						if (TextUtils.isEmpty(content)) {
							ToastUtil.showToast(mContext, "没有可复杂的内容");
						} else {
							StringUtil.copy(content, mContext);
							ToastUtil.showToast(mContext, "成功复制到粘贴板");
						}
						operationPopupWindow.dismiss();
					}
				}
			});

			operationPopupWindow = new PopupWindow(layout, screenWidth / 2,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			operationPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			operationPopupWindow.setFocusable(true);
			operationPopupWindow.setOutsideTouchable(true);
			operationPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		}
		int xPos = screenWidth / 2 - operationPopupWindow.getWidth() / 2;

		int yPos = -view.getHeight() - operationPopupWindow.getHeight();

		operationPopupWindow.showAsDropDown(view, xPos, yPos);

	}

	/**
	 * Shows a notice record and saves it and its session directly; no MsgRequestApi call is made
	 * for notices. If the save throws, updateSession is skipped but the list still refreshes.
	 */
	private void updateNoticeMessage() {
		MessageRecordBean bean = null;

		if (mChatType.equals("chat")) {
			bean = MessageRecordBean.getNoticeMessageRecord(mContext,
					sessionId, mChatType, senderId, noticeContent,
					msgNotifyImportantLevel, noticeId, null);
		} else if (mChatType.equals("gChat")) {

			bean = MessageRecordBean.getNoticeMessageRecord(mContext,
					sessionId, mChatType, senderId, noticeContent,
					msgNotifyImportantLevel, noticeId, JSON.parseObject(groupJson,
							GroupBean.class));
		}
		addDataMessage(bean);

		try {

			MessageRecordDBHelper.getInstance(mContext).saveOrUpdate(bean);
			updateSession(bean);
		} catch (SQLException e) {

			e.printStackTrace();
		}

		if (bean.getSessionType().equals(mChatType)
				&& bean.getSessionId().equals(sessionId)) {

			updateMessageStatus(bean);
			chatAdapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount() - 1);
		}

	}

	/**
	 * Same flow as updateNoticeMessage, using the homework content, subject and id from the
	 * homework editor.
	 */
	private void updateHomeWorkMessage() {
		MessageRecordBean bean = null;
		if (mChatType.equals("chat")) {
			bean = MessageRecordBean.getHomeWorkMessageRecord(mContext,
					sessionId, mChatType, senderId, homeWorkContent,
					homeWorkType, homeWorkId, null);
		} else if (mChatType.equals("gChat")) {

			bean = MessageRecordBean.getHomeWorkMessageRecord(mContext,
					sessionId, mChatType, senderId, homeWorkContent,
					homeWorkType, homeWorkId, JSON.parseObject(groupJson,
							GroupBean.class));
		}
		addDataMessage(bean);

		try {

			MessageRecordDBHelper.getInstance(mContext).saveOrUpdate(bean);
			updateSession(bean);
		} catch (SQLException e) {

			e.printStackTrace();
		}

		if (bean.getSessionType().equals(mChatType)
				&& bean.getSessionId().equals(sessionId)) {

			updateMessageStatus(bean);
			chatAdapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount() - 1);
		}

	}
}
