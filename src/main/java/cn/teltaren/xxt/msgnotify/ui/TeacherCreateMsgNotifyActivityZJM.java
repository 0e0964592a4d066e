/*
 * Lets a teacher compose and send a notification: choose receivers, a level and a signature, type
 * text under a weighted length limit, and attach photos and press-and-hold voice recordings.
 * onCreate wires the views, listeners and a floating recording overlay, and onResume rebuilds
 * groupList and receiverList from the checked groups in ContactsCache every time the screen comes
 * back. Pressing send runs validateAndSend, which hands off to uploadNextAttachment. That method
 * uploads images and then audio one at a time; each successful upload callback swaps the local
 * path for the server path, advances imageUploadIndex or audioUploadIndex, and calls it again.
 * Only when both lists are used up is the notification request sent, and its reply arrives in
 * onGetResult.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.xxtUitl.file.FilePathUtil;
import cn.teltaren.ssp.util.BtnClickUtils;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.AudioListAdapter;
import cn.teltaren.xxt.adapter.ImageGridAdapter;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.request.upload.audio.AudioUploadClient;
import cn.teltaren.xxt.request.upload.image.UploadClient;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.request.RequestGroupBeanForNotify;
import cn.teltaren.xxt.bean.request.RequestReceiverBean;
import cn.teltaren.xxt.msgnotify.widget.ResizeFrameLayout;
import cn.teltaren.xxt.msgnotify.widget.SelectTimePopupWindow;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.image.ImagePagerActivity;
import cn.teltaren.xxt.util.AudioStatusCallback;
import cn.teltaren.xxt.util.BitmapUtil;
import cn.teltaren.xxt.util.ContactsGroupUtil;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.utils.audio.AudioPlayer;
import cn.teltaren.xxt.utils.file.AppUtils;
import cn.teltaren.xxt.view.ForceScrollEditText;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.OnDateItemClickListener;
import cn.teltaren.xxt.view.SelectLkPopupWindow;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知创建页面
 *
 */
public class TeacherCreateMsgNotifyActivityZJM extends XXTBaseActivity implements TextWatcher, View.OnClickListener,
		ResultCallback, AudioStatusCallback {
	/**
	 * Length is weighted by StringUtil.calculateLength, not by String.length; both the
	 * remaining-count label and validateAndSend use this limit.
	 */
	private static final int MAX_CONTENT_LENGTH = 250;
	private static final String MSG_NOTIFY_TYPE="msgNotify";
	
	/**
	 * Request codes that onActivityResult switches on; 102 is the level picker, whose reply
	 * carries IMPORTANT_LEVEL_EXTRA.
	 */
	private static final byte REQUEST_CODE_FINISH_RESULT=101;
	private static final byte REQUEST_CODE_IMPORTANT_LEVEL=102;
	private static final int IMAGE_COLUMN_COUNT = 3;
    
	private static final int STATE_PICK_ONE=1;
	private static final int STATE_PICK_TWO=2;
	private static final int MODE_ONE=1;
	private static final byte MODE_TWO=2;
	private static final int KIND_ONE=1;
	private static final int KIND_TWO=2;
	private static final int KIND_THREE=3;
	
	/**
	 * Results for these codes are read differently: 103 expects an "image_urls" string array, 104
	 * reads cameraImagePath, and 105 reads the returned Uri plus ContactsGroupUtil's shared path
	 * list.
	 */
	public static final byte REQUEST_CODE_PICK_IMAGES=103;
	public static final byte REQUEST_CODE_CAPTURE_IMAGE=104;
	public static final byte REQUEST_CODE_SELECTED_IMAGES=105;
	/**
	 * Same key in both directions: sent to MsgNotifyTypeChoseActivity with the current level, and
	 * read back from its result.
	 */
	public static final String IMPORTANT_LEVEL_EXTRA="msg_notify_important_level";
	

	/**
	 * 当前activity的日志输出tag
	 */
	private static String TAG = "TeacherCreateMsgNotifyActivity";

	/*
	 * 传递过来的前一个activity的请求数据intent
	 */
	private Intent intent;

	/*
	 * 上下文对象
	 */
	Context context;
	
	/**
	 * 选择接收人的结果
	 */
	private ContactsInformation selectedContact;
	
	/**
	 * Semicolon-joined names built in onResume, e.g. "Class A;Li;"; validateAndSend treats an
	 * empty value as no receiver chosen.
	 */
	private String receiverNames;

	/**
	 * 联系人列表
	 */
	private List<ContactsInformation> contactsList;
	
	private List<ContactsGroups> contactsGroups;
	
	private String content;

	/**
	 * Application对象
	 */
	private BaseApplication app;

	SelectLkPopupWindow signaturePopup;
	
	/**
	 * Recomputed in onResume: each newly added checked group adds its getCount, and each checked
	 * individual contact adds one.
	 */
	private int receiverCount;
	
	/**
	 * 联系人数据库
	 */
	private ContactsDao dbHelper;

	 /**
	  * Created anew on every camera-button click; picItemClickListener dismisses it whichever
	  * button is hit.
	  */
	 SelectPicPopupWindow picPopup;
	/**
	 * Path handed to the camera as EXTRA_OUTPUT when it is launched, then read back when the
	 * REQUEST_CODE_CAPTURE_IMAGE result arrives, so it must survive between the two.
	 */
	String cameraImagePath;
	
	/**
	 * Replaced by uploadImage and uploadAudio on every call, so it always refers to the upload
	 * currently in flight.
	 */
	public ResultCallback uploadCallback;

	/**
	 * 显示图片
	 */
	private NoScrollGridView imageGridView;

	/** 显示录音 */
	private NoScrollGridView audioGridView;

	/** 录音工作者 */
	AudioPlayer audioRecorder;

	/** 录音文件 */
	private File recordedAudioFile;

	/** 显示录音adapter */
	private AudioListAdapter audioAdapter;

	/** 图片adapter */
	private ImageGridAdapter imageAdapter;

	/** 录音动画 */
	private AnimationDrawable recordAnimation;

	/**
	 * Loaded in initRecorder and stopped together in onPlayStop.
	 */
	private AnimationDrawable playingRightAnimation;
	private AnimationDrawable playingLeftAnimation;
	/** 录音对话框 */
	private View recordDialogView;

	/** 录音提示图标 */
	private ImageView recordDialogImage;

	/** 录音提示文字 */
	private TextView recordDialogText;

	/** 录音按钮文字 */
	TextView recordAudioText;

	/** 录音过短提示 */
	private Toast recordToast;

	/** 添加图片 */
	private ImageView cameraButton;

	private CheckBox sendWithMeCheckBox;

	private ResizeFrameLayout frameLayout;
	/**
	 * 退出
	 */
	private ImageView backButton;

	/**
	 * 发送
	 */
	private Button sendButton;
	/**
	 * 选择接收人
	 */
	private View choseReceiverButton;

	/**
	 * Opens the level picker via onClick.
	 */
	private View choseReceiverTypeButton;
	/**
	 * 接收人
	 */
	private TextView receiverTextView;

	/**
	 * Shows "共N人" from receiverCount, or a group count when groupType is 20.
	 */
	private TextView receiverCountTextView;
	/**
	 * 通知类型(重要、普通)
	 */
	private TextView typeTextView;
	/**
	 * 提醒时间
	 */
	private TextView sendTimeTextView;
	/**
	 * 通知内容
	 */
	private ForceScrollEditText contentEditText;

	/**
	 * 剩余的字数
	 */
	private TextView contentSizeTextView;
	/**
	 * 通知提醒
	 */
	private LinearLayout reminderLayout;
	/**
	 * 通知提醒
	 */
	private TextView reminderTextView;
	/**
	 * 录音
	 */
	private View audioRecordButton;
	/**
	 * 个人签名
	 */
	private View signatureButton;

	TextView signatureTextView;
	 private SelectTimePopupWindow timePopup;

	private ScrollView scrollView;
	/* 日历对象 */
	private Calendar calendar = null;
	/**
	 * 上次发送时间
	 */
	private long lastSendTime = 0;
	/**
	 * 当前时间
	 */
	private long currentTime = 0;
	/**
	 * 0 selects teacherTitle as the signature and any other index selects the full username; the
	 * choice is read again when the request is sent.
	 */
	int signatureIndex = 0;

	/**
	 * Taken from role in initData; findViews also reads it, so initData has to run first.
	 */
	String username = null;

	/**
	 * First character of username followed by "老师", e.g. "王小明" gives "王老师"; substring(0, 1) needs
	 * a non-empty username.
	 */
	String teacherTitle = null;

	/** 重要等级 */
	private int importantLevel = 1;
	/**
	 * -1 means no group; onResume sets it to the type of the last group it reads, and the value 20
	 * switches the count label and skips the per-contact pass.
	 */
	private int groupType = -1;

	/**
	 * Entries start with local paths; each upload callback overwrites its entry's path with the
	 * server path, and the adapters share these same list instances.
	 */
	List<Image> imageList = new ArrayList<Image>();
	List<Audio> audioList = new ArrayList<Audio>();

	/**
	 * Indices are not reset on a failed upload, so pressing send again resumes at the item that
	 * failed; imageUploadIndex returns to 0 only when the image list is replaced.
	 */
	int imageUploadIndex = 0;
	int audioUploadIndex = 0;
	boolean isSending = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉系统的标题栏
		// Resizing the window keeps the content box visible above the soft keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		setContentView(R.layout.msg_notify_send_layout_zjm);
		// Order matters: initData sets username before findViews reads it, and initRecorder comes
		// after findViews because it attaches its touch listener to audioRecordButton.
		initData();
		findViews();
		bindListeners();
		initHook();
		initRecorder();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		context = this;
		app = (BaseApplication) this.getApplicationContext();
		// May call finish, but initData keeps running; the remaining setup still completes before
		// the activity closes.
		checkSendFrequency();
		username = role.getUsername();
		teacherTitle = username.substring(0, 1) + "老师";

		try {
			// On SQLException dbHelper stays null and that null is then passed on to
			// getContactsGroups below.
			dbHelper = ContactsDao.getInstance(context);
		} catch (SQLException e) {
			ToastUtil.showToast(context, R.string.msg_notify_get_contact_db_error);
			e.printStackTrace();
		}
		intent = getIntent();
		Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The caller may pass a single contact under "personContacts"; without it
				// selectedContact stays null.
				selectedContact = (ContactsInformation) bundle.getSerializable("personContacts");
			}
		
			// This first grouping comes from the contact passed in by the caller. onResume
			// replaces it with the groups held by ContactsCache.
			contactsGroups = ContactsGroupUtil.getContactsGroups(selectedContact, dbHelper);
			// Empty result leaves groupType at -1.
			if(contactsGroups.size()==0){
			}else {
				groupType = contactsGroups.get(0).getType();
			}
			// Clears the shared static list of picked image paths, so paths from an earlier screen
			// are not added in the REQUEST_CODE_SELECTED_IMAGES branch.
			ContactsGroupUtil.getSelectedPaths().clear();
	}

	private void initHook() {
	}

	/**
	 * 检查发送频率限制
	 */
	private void checkSendFrequency() {
		// 查询出上次发消息时间
		currentTime = System.currentTimeMillis();
		lastSendTime = app.getDataTime();
		// The wait is enforced only when the application's password-state flag is set and the user
		// type is 1.
		if (app.getPasswordState() && role.getUserType() == 1) {
			// A lastSendTime of 0 means no recorded time, so no wait. Example: 100 s since the
			// last time gives 300 - 100 = 200 seconds in the toast, then the activity finishes.
			if (currentTime - lastSendTime < 5 * 60 * 1000
					&& lastSendTime != 0) {
				ToastUtil
						.showToast(
								this,
								"由于你之前连续输错3次，请等"
										+ (300 - (currentTime - lastSendTime) / 1000)
										+ "秒后在试！");
				finish();
			} else {
				scheduleDelayedInit();
			}

		}
	}

	private void scheduleDelayedInit() {
		// The Handler is created on the main thread, so initHook runs on it again 200 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initHook();
			}
		}, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
				//选人page
		receiverList.clear();
		groupList.clear();
		receiverCount = 0;
		groupType = -1;
		contactsGroups = ContactsCache.getInstance().getCheckedGroups();
		StringBuffer sb = new StringBuffer();
		// First pass: every group checked as a whole becomes one group entry.
		if (contactsGroups != null && contactsGroups.size() > 0) {
			for (ContactsGroups contactsGroup : contactsGroups) {
				groupType = contactsGroup.getType();
				if (contactsGroup.isCheckGroup()) {
					RequestGroupBeanForNotify group = new RequestGroupBeanForNotify();
					group.setGroupId(contactsGroup.getId());
					group.setGroupType(contactsGroup.getType());
					// Linear search for an entry with the same group id; the loop ending with
					// index equal to size means no match was found.
					int index = 0;
					for (index = 0; index < groupList.size(); index++) {
						if (groupList
								.get(index)
								.getGroupId()
								.equals(contactsGroup.getId())) {
							break;
						}
					}
					// So a duplicated group adds its entry, name and count only once. Example: two
					// cached groups both with id "g1": the second is skipped.
					if (index >= groupList.size()) {
						groupList.add(group);
						sb.append(contactsGroup.getName() + ";");
						receiverCount += contactsGroup.getCount();
					}
				}
			}
		}
		// Second pass collects individually checked contacts; it is skipped entirely when
		// groupType is 20.
		if (contactsGroups != null && contactsGroups.size() > 0
				&& groupType != 20) {
			for (ContactsGroups contactsGroup : contactsGroups) {
				// Unless pkName equals "cn.teltaren.xxt.guangdong", a group checked as a whole
				// contributes only its group entry. Under that package its checked members are
				// added as well, so receiverCount then counts both the group and those members.
				if (!"cn.teltaren.xxt.guangdong".equals(pkName)
						&& contactsGroup.isCheckGroup()) {
					continue;
				}
				for (ContactsInformation contact : contactsGroup
						.getContactsGroupsList()) {
					if (contact.isCheck()) {
						RequestReceiverBean bean = new RequestReceiverBean();
						// The contact id is narrowed to int by this cast.
						bean.setUserId((int) contact.getId());
						bean.setUserType(contact.getType());
						bean.setReceiverurl(contact.getAvatarThumb());

						receiverList.add(bean);
						sb.append(contact.getName() + ";");
						receiverCount++;
					}
				}
			}
		}
		if (!StringUtil.isEmpty(sb.toString())) {
			// With select-all the label reads "全部", but receiverNames below still holds the full
			// name list.
			if (ContactsCache.getInstance().isSelectAll()) {
				receiverTextView.setText("全部");
			} else {
				receiverTextView.setText(sb.toString());
			}
			
			if (groupType == 20) {
				// Counts every group in contactsGroups, checked or not, rather than receiverCount.
				receiverCountTextView.setText("共"+contactsGroups.size()+"个班");
			} else {
				receiverCountTextView.setText("共"
						+ receiverCount + "人");
			}
		} else {
			receiverTextView.setText("");
			receiverCountTextView.setText(R.string.receiver_0_count);
		}
		
		// validateAndSend tests this string to decide whether any receiver was chosen.
		receiverNames = sb.toString();
		// Re-applies the label for the current importantLevel.
		refreshImportantLevel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared contact selection so the next compose screen starts empty.
		ContactsCache.getInstance().clear();
		if (audioAdapter != null) {
			audioAdapter.release();
		}
		// Deletes the compressed copies made by uploadImage.
		deleteTempFiles();
		ContactsGroupUtil.getSelectedPaths().clear();

		WindowManager winManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The overlay added to the WindowManager in initRecorder is not part of the activity
		// layout, so it is removed explicitly here.
		winManager.removeViewImmediate(recordDialogView);
	}

	/**
	 * Bind all of the listeners
	 */
	private void bindListeners() {
		// afterTextChanged refreshes the remaining-count label after every edit.
		contentEditText.addTextChangedListener(this);
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		choseReceiverButton.setOnClickListener(this);
		choseReceiverTypeButton.setOnClickListener(this);
		signatureButton.setOnClickListener(this);
		audioRecordButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		// Opens the pager with every image path, starting at the tapped position; after uploads
		// some of these paths are server paths.
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (imageList != null) {
					Intent intent = new Intent(TeacherCreateMsgNotifyActivityZJM.this,
							ImagePagerActivity.class);
					String[] urls = new String[imageList.size()];
					for (int i = 0; i < urls.length; i++) {
						urls[i] = imageList.get(i).getFilePath();
					}
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			}

		});
	}
	
	@SuppressLint("HandlerLeak")
	private void findViews() {
		// Reassigns intent and context, which initData already set.
		intent = getIntent();
		context = this;
		frameLayout = (ResizeFrameLayout) findViewById(R.id.msg_notify_send_frame_layout);
		backButton = (ImageView) findViewById(R.id.send_msg_notify_back_btn);
		sendButton = (Button) findViewById(R.id.send_msg_notify_bt);
		choseReceiverButton = findViewById(R.id.chose_receiver_bt);
		receiverTextView = (TextView) findViewById(R.id.msg_notify_receiver_text_view);
		receiverCountTextView = (TextView) findViewById(R.id.receiver_count_text_view);
		choseReceiverTypeButton = findViewById(R.id.chose_receiver_type_bt);
		typeTextView = (TextView) findViewById(R.id.msg_notify_type_text_view);
		sendTimeTextView = (TextView) findViewById(R.id.msg_notify_send_time_text_view);
		contentEditText = (ForceScrollEditText) findViewById(R.id.send_msg_notify_content);
		contentSizeTextView = (TextView) findViewById(R.id.send_notice_content_text_size);
		reminderLayout = (LinearLayout) findViewById(R.id.notice_reminder_text_layout);
		reminderTextView = (TextView) findViewById(R.id.notice_reminder_text);
		audioRecordButton = findViewById(R.id.msg_notify_audio_record_bt);
		signatureButton = findViewById(R.id.msg_notify_signature_bt);

		signatureTextView = (TextView) findViewById(R.id.msg_notify_signature_tv);
		// Same text as teacherTitle, built again from username.
		signatureTextView.setText(username.substring(0, 1) + "老师");

		scrollView = (ScrollView) findViewById(R.id.send_notice_scroll_view);
		imageGridView = (NoScrollGridView) findViewById(R.id.image_gridview);
		// The adapter holds the same imageList instance, so changing the list and calling
		// notifyDataSetChanged is enough to redraw.
		imageAdapter = new ImageGridAdapter(this, imageList, imageGridView, IMAGE_COLUMN_COUNT);
		imageGridView.setAdapter(imageAdapter);

		audioGridView = (NoScrollGridView) findViewById(R.id.audio_gridview);
		// Shares audioList the same way; onRecordFinish appends to it and notifies.
		audioAdapter = new AudioListAdapter(getApplication(), audioList,
				true);
		audioGridView.setAdapter(audioAdapter);

		cameraButton = (ImageView) findViewById(R.id.zjm_createMsg_imageView);
		sendWithMeCheckBox = (CheckBox) findViewById(R.id.checkbox_sendWithMe);
		recordAudioText=(TextView) findViewById(R.id.msg_notify_audio_record_TextView);
	}

	private void initRecorder() {
		// 初始化录制类
		audioRecorder = new AudioPlayer(this, this);

		// 录音开始动画
		recordAnimation = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_record_audio_dialog_anim);

		playingLeftAnimation = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_left_anim);

		playingRightAnimation = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_right_anim);

		// The overlay is a separate window on top of the activity; FLAG_NOT_FOCUSABLE and
		// FLAG_NOT_TOUCHABLE let touches pass to the record button underneath.
		recordDialogView = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		recordDialogImage = (ImageView) recordDialogView
				.findViewById(R.id.record_audio_dialog_img);
		recordDialogText = (TextView) recordDialogView
				.findViewById(R.id.record_audio_dialog_txt);
		recordDialogView.setVisibility(View.INVISIBLE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager winManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Added once here and removed in onDestroy.
		winManager.addView(recordDialogView, params);

		audioRecordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Press and hold to record; recording lasts until the finger lifts or leaves
					// the allowed area.
					audioRecorder.startRecord();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					audioRecorder.stopRecord();
					break;
				case MotionEvent.ACTION_MOVE:
					// Recording continues while the finger stays within the button's width and no
					// more than 20 px above its top; e.g. y = -30 or x past the right edge
					// cancels. cancelRecord is called on every such move event.
					if (event.getX() >= 0 && event.getX() <= v.getWidth()
							&& event.getY() >= -20) {
						// 继续录音
					} else {
						// 取消录音
						audioRecorder.cancelRecord();
					}
					break;
				}
				// Because the touch is consumed, the button's click listener does not fire, which
				// is why onClick has an empty branch for it.
				return true;// 消费事件，保证能收到 ACTION_UP
			}
		});
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Clicks arriving too soon after the previous one, as judged by BtnClickUtils, are
		// dropped.
		if (BtnClickUtils.isFastDoubleClick()) {
			// 快速双击处理。
			return;
		}
		int id = v.getId();
		if (id == R.id.send_msg_notify_back_btn) {
			// Leaving cancels the pending notify request and both upload clients' queues and
			// closes the progress dialog before finishing.
			MsgNotifyRequestApi.getInstance().CancelRequest(this);
			UploadClient.getInstance(context).cancelAll(context);
			AudioUploadClient.getInstance(context).cancelAll(context);
			DialogUtil.closeProgressDialog();
			finish();
		} else if (id == R.id.send_msg_notify_bt) {
			validateAndSend();
		} else if (id == R.id.chose_receiver_bt) {
			/**
			 * 选择接收人
			 */
				Bundle bundle = new Bundle();
				bundle.putInt("fromType", 1);
			// Request code 2 falls to onActivityResult's default branch; the chosen receivers come
			// back through ContactsCache, which onResume reads on return.
			RouteNavigator.startForResult(this, RouteConstants.GROUP_CHOICE_ACTIVITY, 2, bundle);
		} else if (id == R.id.chose_receiver_type_bt) {
			Intent intent =new Intent(this, MsgNotifyTypeChoseActivity.class);
			// The current level goes out so the picker can show it; the choice returns under
			// REQUEST_CODE_IMPORTANT_LEVEL.
			intent.putExtra(IMPORTANT_LEVEL_EXTRA, importantLevel);
			startActivityForResult(intent, REQUEST_CODE_IMPORTANT_LEVEL);
		} else if (id == R.id.msg_notify_signature_bt) {
			KeyboardUtility.closeKeyboard(this);
			// The popup reports the chosen index; 0 shows teacherTitle, anything else the full
			// username.
			signaturePopup = new SelectLkPopupWindow(this, new OnDateItemClickListener() {

				@Override
				public void onClick(int index) {
					signatureIndex = index;
					signatureTextView
							.setText(signatureIndex == 0 ? teacherTitle : username);
				}
			}, signatureIndex);

			signaturePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (id == R.id.msg_notify_audio_record_bt) {
			// 录音由触摸事件处理
		} else if (id == R.id.zjm_createMsg_imageView) {
			// picItemClickListener handles the popup's buttons.
			picPopup = new SelectPicPopupWindow(TeacherCreateMsgNotifyActivityZJM.this, picItemClickListener);
			picPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 选中的接收组与接收人
	 */
	List<RequestGroupBeanForNotify> groupList = new ArrayList<RequestGroupBeanForNotify>();
	List<RequestReceiverBean> receiverList = new ArrayList<RequestReceiverBean>();

	/**
	 * Checks run in order: receiver, then content or attachments, then weighted length, then
	 * level. Empty text passes if at least one image or audio is attached; text weighing 300 is
	 * rejected.
	 */
	private void validateAndSend() {

		/* 判断校验 */
		if (StringUtil.isEmpty(receiverNames)) {
			ContextUtil.showToast(this, "接收人不能为空");

		} else {
			content = contentEditText.getText().toString();
				if (StringUtil.isEmpty(content) && audioList.size() == 0
						&& imageList.size() == 0) {
					ContextUtil.showToast(this, "通知内容不能为空");
						
					} else if (StringUtil.calculateLength(content) > MAX_CONTENT_LENGTH) {
						ContextUtil.showToast(this, "最多可以输入250个字！");
					} else if (StringUtil.isEmpty(typeTextView.getText()
							.toString())) {
						ContextUtil.showToast(this, "通知类型不能为空");
					} else {
						KeyboardUtility.closeKeyboard(this);
						// The upload chain starts only when the sensitive-word check returns
						// false.
						if (!((BaseApplication) getApplication()).isContainSensitive(backButton, content)) {
							uploadNextAttachment();
						}
					}
		}

	}

	/**
	 * Runs once per attachment plus once more to send. Example: 2 images and 1 audio gives
	 * uploadImage(0), uploadImage(1), uploadAudio(0), then the send. A failed upload stops the
	 * chain with the index unchanged, and items already uploaded are not uploaded again.
	 */
	final void uploadNextAttachment() {
		if (imageList.size() > 0 && imageUploadIndex < imageList.size()) {
			uploadImage(imageList.get(imageUploadIndex).getFilePath());
		} else if (audioList.size() > 0 && audioUploadIndex < audioList.size()) {
			uploadAudio(audioList.get(audioUploadIndex).getFilePath());
		} else {
			DialogUtil.showProgressDialog(this, "正在发送...");
			int sendWithMe=0;
			if(sendWithMeCheckBox.isChecked()){
				sendWithMe=1;
			}
			String clientMsgId=""+Calendar.getInstance().getTimeInMillis();
			// Sends the receivers, text, chosen signature and level, with attachment lists that
			// now hold server paths; the reply comes back to this activity's onGetResult.
			MsgNotifyRequestApi.getInstance().SendMsgNotify(this, groupList, receiverList, content, signatureIndex == 0 ? teacherTitle : username, 0, importantLevel, -1, imageList, audioList, this);
		}
	}

	private void uploadImage(String url) {
		DialogUtil.showProgressDialog(this, "正在上传第" + (imageUploadIndex + 1)
				+ "张图片，请稍候...");

		File uploadFile = null;
		// originalImage is set only by the REQUEST_CODE_SELECTED_IMAGES result and stays false
		// otherwise.
		if (originalImage) { // 上传原图
			uploadFile = new File(url);
		} else { // 上传缩略图
			// A compressed copy is written to a temp file, kept in tempFiles for deletion in
			// onDestroy, and the bitmap is recycled since only the file is needed.
			Bitmap bitmap = BitmapUtil.decodeFile(url);
			uploadFile = BitmapUtil.saveToFile(bitmap); // 压缩后的临时文件
			tempFiles.add(uploadFile);
			bitmap.recycle();
		}

		uploadCallback = new ResultCallback() {

			@Override
			public void onGetResult(String apiName, String requestTag, JSONObject json,
					int ret) {
				DialogUtil.closeProgressDialog();
				// On any failure the dialog closes, a toast shows, and the index is not advanced,
				// so the chain halts here.
				if (ret != 0 || json == null) {
					ToastUtil.showToast(context, R.string.toast_msg_get_fail);
					return;
				}
				try {
					int state = json.getInt("state");
					String msg = json.getString("msg");
					if (state != 1) {
						ToastUtil.showToast(context, msg);
						return;
					}

					// Only the first element of the "attachment" array is used.
					JSONObject attachment = json.getJSONArray("attachment")
							.getJSONObject(0);

					// 用上传后的地址替换本地路径
					imageList.get(imageUploadIndex).setFilePath(attachment.getString("filePath"));
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, R.string.toast_parsing_data_exception);
					return;
				}
				imageUploadIndex++;
				uploadNextAttachment();
			}

		};
		// The upload is tagged with MSG_NOTIFY_TYPE and the role's area, user id and user type as
		// strings.
		UploadClient.getInstance(this).uploadImage(MSG_NOTIFY_TYPE, role.getAreaAbb(),
				role.getUserId() + "", role.getUserType() + "", uploadFile, uploadCallback);
	}

	private void uploadAudio(String url) {
		DialogUtil.showProgressDialog(this, "正在上传语音");

		uploadCallback = new ResultCallback() {

			@Override
			public void onGetResult(String apiName, String requestTag, JSONObject json,
					int ret) {
				DialogUtil.closeProgressDialog();
				if (ret != 0 || json == null) {
					ToastUtil.showToast(context, R.string.toast_msg_get_fail);
					return;
				}
				try {
					int state = json.getInt("state");
					String msg = json.getString("msg");

					if (state == 1) {
						JSONObject attachment = json.getJSONArray("attachment")
								.getJSONObject(0);

						Audio audio = audioList.get(audioUploadIndex);
						// Both the path and the duration of the entry are overwritten from the
						// reply.
						audio.setFilePath(attachment.getString("filePath"));
						audio.setDuration(attachment.getInt("duration"));
					} else {
						ToastUtil.showToast(context, msg);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, R.string.toast_parsing_data_exception);
					return;
				}
				audioUploadIndex++;
				uploadNextAttachment();
			}

		};

		// URL is FILE_SERVER_URL + "audio/<area>/<userId>/<userType>".
		AudioUploadClient.getInstance(this).uploadAudio(
				ApiConfig.FILE_SERVER_URL
						+ "audio/" + role.getAreaAbb() + "/"
						+ role.getUserId() + "/"
						+ role.getUserType(), new File(url),
				uploadCallback);
	}

	// 上传原图还是缩略图
	private boolean originalImage = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled results are ignored entirely, so each case below runs only for RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_FINISH_RESULT:
			if (data != null) {
				// "200" closes this screen, "100" does nothing, and other values are ignored.
				String stateString = data.getStringExtra("content");
				if (stateString.equals("100")) {

				} else if (stateString.equals("200")) {
					finish();
				}
			}
			break;
		case REQUEST_CODE_IMPORTANT_LEVEL:
			if(data!=null){
				// A missing extra yields -1, which refreshImportantLevel shows as an empty label,
				// and validateAndSend then refuses to send.
				importantLevel =data.getIntExtra(IMPORTANT_LEVEL_EXTRA, -1);
				refreshImportantLevel();
			}
			break;
		//选择图片的回调
		case REQUEST_CODE_PICK_IMAGES:
			// Replaces all images and resets imageUploadIndex so uploads start from the first one.
			String[] images = data.getStringArrayExtra("image_urls");
			if (images != null) {
				imageList.clear();
				imageUploadIndex = 0;
				for (int i = 0; i < images.length; i++) {
					Image image = new Image();
					image.setFilePath(images[i]);
					imageList.add(image);
				}
				imageAdapter.notifyDataSetChanged();
			}
			break;
		//拍照的回调
		case REQUEST_CODE_CAPTURE_IMAGE:
			// Appends without clearing, using the path chosen when the camera was launched.
			Image image = new Image();
			image.setFilePath(cameraImagePath);
			imageList.add(image);
			imageAdapter.notifyDataSetChanged();
			break;
		// 从相册选择图片（可选原图）的回调
		case REQUEST_CODE_SELECTED_IMAGES:
			// Replaces the list: the picked image first, then every path in ContactsGroupUtil's
			// shared list, resetting the upload index.
			imageList.clear();
			imageUploadIndex = 0;
			String pickedPath = FilePathUtil.getPath(this, data.getData());
			if (pickedPath != null) {
				Image picked = new Image();
				picked.setFilePath(pickedPath);
				imageList.add(picked);
			}
			for (int i = 0; i < ContactsGroupUtil.getSelectedPaths().size(); i++) {
				Image image1 = new Image();
				image1.setFilePath(ContactsGroupUtil.getSelectedPaths().get(i));
				imageList.add(image1);
			}
			imageAdapter.notifyDataSetChanged();
			// A missing "OriginalImage" extra means false, so images are compressed before upload.
			originalImage = data.getBooleanExtra("OriginalImage", false);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新通知类型
	 */
	private void refreshImportantLevel() {
		// 1 shows normal and 2 shows important; any other value, e.g. -1, blanks the label, which
		// blocks sending.
		switch (importantLevel) {
		case STATE_PICK_ONE:
			typeTextView.setText(R.string.notice_type_normal);
			break;
		case STATE_PICK_TWO:
			typeTextView.setText(R.string.notice_type_important);
			break;

		default:
			typeTextView.setText("");
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateContentCount();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 更新字数统计
	 */
	private void updateContentCount() {

		// Example: text weighing 260 gives -10 and "-10/250" with "-10" in red; text weighing 100
		// gives "150/250".
		int surplusSize = (int) (MAX_CONTENT_LENGTH - getContentLength());
		String size = String.valueOf(surplusSize) + "/" + MAX_CONTENT_LENGTH;
		if (surplusSize < 0) {
			int intIndex = size.indexOf("/");
			SpannableStringBuilder builder = new SpannableStringBuilder(size);
			ForegroundColorSpan argbSpan = new ForegroundColorSpan(Color.RED);
			// The span covers from 0 up to the slash, so only the negative number turns red.
			builder.setSpan(argbSpan, 0, intIndex,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			contentSizeTextView.setText(builder);
		} else {
			contentSizeTextView.setText(size);
		}
	}

	/**
	 * 获取通知内容长度
	 *
	 * @return 通知内容长度
	 */
	private long getContentLength() {
		return StringUtil.calculateLength(contentEditText.getText().toString());
	}

	/**
	 * 获取超出字数上限时的字符位置，未超出返回0
	 *
	 * @param s
	 * @return
	 */
	@SuppressWarnings("unused")
	private long getTruncateIndex(CharSequence s) {
		// ASCII characters 1 to 126 weigh 0.5 and all others 1. Returns the index whose character
		// first pushes the total above the limit, else 0; e.g. 501 ASCII characters return 500.
		double valueLength = 0;
		for (int i = 0; i < s.length(); i++) {
			final char charAt = s.charAt(i);

			if (charAt > 0 && charAt < 127) {
				valueLength += 0.5;
			} else {
				valueLength++;
			}
			if (valueLength > MAX_CONTENT_LENGTH) {
				return Math.round(i);
			}
		}
		return 0;
	}

	@Override
	public void onGetResult(String apiName, String requestTag,
							JSONObject jsonObject, int ret) {
		// The progress dialog closes first for every outcome.
		DialogUtil.closeProgressDialog();
		if (ret != 0) {
			ToastUtil.showToast(context, R.string.toast_msg_get_fail);
			return;
		}
		try {
			int state = jsonObject.getInt("state");
			// State 4 returns without any message.
			if (state == 4) {
				return;
			}
			if (state != 1) {
				ToastUtil.showToast(context, jsonObject.getString("msg"));
				return;
			}
			// A reply tagged "100104" counts as success: toast, RESULT_OK with the incoming
			// intent, and finish. getLong("dt") throws JSONException if that field is absent,
			// which leads to the catch below instead.
			if ("100104".equals(requestTag)) {
				jsonObject.getLong("dt");

				ToastUtil.showToast(context, R.string.msg_notify_create_sucess);
				setResult(RESULT_OK, getIntent());
				finish();
			} else if ("10042".equals(requestTag)) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToast(context, R.string.toast_parsing_data_exception);
		}
	}

	@Override
	public void onRecordPrepare() {
		// The prepare phase shows a still image; the animation starts in onRecordStart.
		recordDialogView.setVisibility(View.VISIBLE);
		recordDialogImage.setImageResource(R.drawable.record_audio_start00);
		recordDialogText
				.setText(R.string.record_audio_dialog_prepare);
	}

	@Override
	public void onRecordStart() {
		recordDialogView.setVisibility(View.VISIBLE);
		recordDialogImage.setImageDrawable(recordAnimation);
		recordDialogText
				.setText(R.string.record_audio_dialog_start);
		// The animation is started only after it has been set as the image.
		recordAnimation.start();
	}

	int audioDuration=0;
	@Override
	public void onRecordFinish(String filename, int second) {
		LogUtil.showLog("录音时长========", second + "");
		recordAnimation.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		recordAudioText.setText("按住说话");
		
		// The file is looked up by name in AppUtils' audio directory.
		recordedAudioFile = new File(AppUtils.getAudioDir(this)
				+ File.separator + filename);

		// An entry is added only when the file exists; otherwise a failure toast shows and the
		// reference is cleared.
		if (recordedAudioFile.exists()) {
			Audio audio = new Audio();
			//单位为毫秒
			audioDuration=second * 1000;
			audio.setDuration(audioDuration);
			audio.setFilePath(recordedAudioFile.getAbsolutePath());
			audioList.add(audio);
			audioAdapter.notifyDataSetChanged();
		} else {
			ContextUtil.showToast(this.getApplication(), "录音失败，请重试");
			recordedAudioFile = null;
		}
	}

	@Override
	public void onRecordError() {
		recordAnimation.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		// The toast view is rebuilt on each call with the too-short icon and the given text.
		initRecordToast(R.string.record_audio_dialog_error);
		recordToast.show();
	}

	private void initRecordToast(int resId) {
		View toastRoot = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		ImageView imgView = (ImageView) toastRoot
				.findViewById(R.id.record_audio_dialog_img);
		TextView txtView = (TextView) toastRoot
				.findViewById(R.id.record_audio_dialog_txt);
		imgView.setImageResource(R.drawable.record_audio_too_short);
		txtView.setText(resId);
		// Uses the application context for the toast.
		recordToast = new Toast(getApplicationContext());
		recordToast.setGravity(Gravity.CENTER, 0, 0);
		recordToast.setDuration(Toast.LENGTH_SHORT);
		recordToast.setView(toastRoot);
	}

	@Override
	public void onRecordTooShort() {
		recordAnimation.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		initRecordToast(R.string.record_audio_dialog_too_short);
		recordToast.show();
	}

	@Override
	public void onPlayStart() {
		// Playback start and stop only redraw the rows through the adapter.
		audioAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStop() {
		playingLeftAnimation.stop();
		playingRightAnimation.stop();
		audioAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first back key-up cancels the pending request and uploads and closes the
		// dialog; the event then goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MsgNotifyRequestApi.getInstance().CancelRequest(this);
			UploadClient.getInstance(context).cancelAll(context);
			AudioUploadClient.getInstance(context).cancelAll(context);
			DialogUtil.closeProgressDialog();

		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Holds the compressed files written by BitmapUtil.saveToFile in uploadImage.
	 */
	private ArrayList<File> tempFiles = new ArrayList<File>();

	private void deleteTempFiles() {
		for (File file : tempFiles) {
			// The result of each delete is ignored.
			file.delete();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	// 从相册选择或拍照
	private View.OnClickListener picItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_take_photo) {
				picPopup.dismiss();
				// Path in the external storage root named "kids" plus the current milliseconds,
				// e.g. ".../kids123.jpg".
				cameraImagePath = Environment
						.getExternalStorageDirectory().getPath()
						+ "/kids"  + System.currentTimeMillis()
						+ ".jpg";
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to that file; the REQUEST_CODE_CAPTURE_IMAGE
				// branch adds it to imageList.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
				startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE_IMAGE);
			} else if (id == R.id.btn_pick_photo) {
				picPopup.dismiss();
				startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"),
						REQUEST_CODE_SELECTED_IMAGES);
			} else if (id == R.id.btn_cancel) {
				picPopup.dismiss();
			}

		}
	};

}
