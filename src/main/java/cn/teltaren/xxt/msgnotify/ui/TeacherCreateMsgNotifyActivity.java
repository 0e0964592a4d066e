/*
 * Lets a teacher compose and send a notification made of text, an importance level, an optional
 * scheduled time, a signature form, a delivery mode, up to three pictures and one voice clip.
 * Receivers come from the launching intent (from_type 100 passes a group whose class id is fetched
 * from the server) or from a contact picker, whose checked groups are read from ShareData in
 * updateReceiverList. Sending runs as a chain: confirmation dialog, then pictures uploaded one by
 * one through handler message 9, then the voice clip, then the notice request through message 8 or
 * a direct call. onGetResult handles the server replies for the class lookup and the notice, and
 * either returns the new notice to the caller or writes message and session records on a
 * background task. The upload callbacks, the handler and onGetResult all read and change the
 * shared lists picUrlList, picSelect, videoSelect, groupsList and receiversList and the counter
 * picIndex.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import async.task.BackgroundTask;
import async.task.TaskExecutor;

import app.http.ResultCallback;
import app.ui.UiUtil;
import app.common.storage.AppCacheDirUtil;
import app.contacts.group.ContactsGroupHelper;
import app.ui.dialog.ClickThrottle;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.image.DrawableConverter;
import app.core.lib.common.screen.AppVersionUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.text2.TextHelper;
import app.text.time.TimeUtils;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.ssp.xxtUitl.audio.AudioCallback;
import cn.teltaren.xxt.adapter.DymicImageAdapter;
import cn.teltaren.xxt.adapter.HomeworkVideoAdapter;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.DymicBean;
import cn.teltaren.xxt.bean.GroupBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.MsgNotifyList;
import cn.teltaren.xxt.bean.MsgNotifyResult;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.bean.request.RequestGroupBeanForNotify;
import cn.teltaren.xxt.bean.request.RequestReceiverBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.http.media.voice.VoiceSendRequestApi;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.DatePickerActivity;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.SelectLkPopupWindow;
import cn.teltaren.xxt.view.SelectSendTypePopupWindow;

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
 * TeacherCreateMsgNotifyActivity
 * 老师发送消息通知
 */
public class TeacherCreateMsgNotifyActivity extends BaseActivity implements OnClickListener, TextWatcher,ResultCallback,EasyPermissions.PermissionCallbacks,AudioCallback {

	/**
	 * Upper bound on the TextHelper display width of the content, used by both the live counter
	 * and the send check; the send-check toast repeats 300 as literal text, so changing the limit
	 * means changing that text too.
	 */
	private static final int MAX_COUNT = 300;
	/**
	 * Serves as the SPreferenceUtil store selector in checkPasswordState and as the request code
	 * for the password screen, which gotoPasswordActivity passes as the literal 1.
	 */
	private static final byte PASSWORD = 1;
	/**
	 * Request codes for the type chooser, the receiver picker and the date picker;
	 * onActivityResult dispatches on them.
	 */
	private static final byte GET_MSG_NOTIFY_TYPE = 11;
	private static final byte UPDATE_RECEIVER_LIST = 12;
	private static final int CODE_SELECT_DATE = 400;
	/**
	 * Handler message code for a failed picture upload; the same number is also the picture-picker
	 * request code in onActivityResult, which does not clash because one is a Message.what and the
	 * other a request code.
	 */
	protected static final int FAILED_UPLOAD_FILE = 101;
	/**
	 * Extra key used both to pass the current level to MsgNotifyTypeChoseActivity and to read the
	 * chosen level back.
	 */
	public static final String MSG_NOTIFY_IMPORTANT_LEVEL = "msg_notify_important_level";
	
	//跳转来源，取自Intent中的from_type，默认值为0
	private int from;
	private ScrollView mScrollView;
	private LinearLayout notice_reminder_text_layout;
	private EditText sendContent;
	private NoScrollGridView image_gridview,video_gridview;
	private TextView sendContentSize, sendMsgNotifyBt, msgNotifyReceiverTv, receiverCountTv;
	private TextView msgNotifyTypeTv, msgNotifyTimeTv,signatureBt;
	private TextView tv_goto_history;
	private LinearLayout ll_voice;
	private View msgNotifyTypeBt, receiverAddBt,msgNotifyTimeSetBt;
	private TextView msgTypeHintTextView;
	private ImageView iv_chat_record,iv_time_remind ,chat_btn_image;
	private BaseApplication application;
	private String userName = null;
	private String uName = null;
	private String content,selectedNames;
	private SelectLkPopupWindow lkMenuWindow ;
	private SelectSendTypePopupWindow mSendTypeWindow;
	private ContactsDBHelper mContactsDBHelper;
	//消息类型
	private int msgNotifyImportantLevel = 2;
	//消息发送类型
	private int msgSendType = 0;
	//用来存放点击选择时间是的时间
	private long selectedDate;
	/**
	 * Overwritten for each item in insertNoticeMessage and passed into the stored message record.
	 */
	private long noticeId;
	/**
	 * 存放当前选中的群组
	 */
	private List<RequestGroupBeanForNotify> groupsList =new ArrayList<RequestGroupBeanForNotify>();
	/**
	 * 存放当前选中的群组成员
	 */
	private List<RequestReceiverBean> receiversList =new ArrayList<RequestReceiverBean>();
	/**
	 * Filled by ContactsGroupHelper in initPara, then replaced from ShareData each time
	 * updateReceiverList runs.
	 */
	private List<ContactsGroups> checkGroups;
	private ContactsInformation userDetails;
	/**
	 * Time of the last lockout record (preference PWS_DT) and the current time, compared in
	 * checkPasswordState.
	 */
	private long datatime = 0;
	private long nowdatatiem = 0;
	private DymicImageAdapter imageAdapter;
	/**
	 * Index 0..2 of the signature form chosen in the popup, passed back in so the popup can mark
	 * the current choice.
	 */
	private int positionImg = 0;
	private View mRecAudioDialog;
	private ImageView mRecAudioDialogImg;
	private TextView mRecAudioDialogTxt, mRecAudioDialogLength;
	private AnimationDrawable mRecAudioImgAnim, mAudioBtnSmallLeft,mAudioBtnAnimRight;
	private AudioUtility mAudioUtility;
	private File mRecordFile;
	/**
	 * Duration of the last recording in milliseconds; sendVideo uses it when the server reports a
	 * duration of zero or less.
	 */
	private int caogaodurtion;
	private int groupType = -1;// -1为默认值，否则为当前选中群组的类型
	/**
	 * Permissions checked before recording; requestRecordPermission asks for them under request
	 * code 102.
	 */
	protected static String[] perms = { android.Manifest.permission.RECORD_AUDIO, };
	private TextView mTvSendType;
	/**
	 * Image entries (original and thumb URLs) returned by the server during the current send;
	 * cleared at each confirmation before uploading starts.
	 */
	private List<Image> picSelect = new ArrayList<Image>();
	private int receviercount;// 选中的接收人数
	private String groupJson;//发送本地数据库实体
	private String mChatName,mChatType;//发送本地数据库实体
	private String sessionId,sessionIcon;//发送本地数据库实体
	/**
	 * Local paths of the selected pictures; replaced as a whole by the picker result and walked in
	 * order by sendPic.
	 */
	public ArrayList<String> picUrlList = new ArrayList<String>();
	/**
	 * Number of pictures whose upload has started; sendPic raises it before uploading and message
	 * 9 compares it with picUrlList.size().
	 */
	private int picIndex = 0;
	/**
	 * Local voice recordings; showSendVoice refuses a new recording once this holds one entry.
	 */
	private List<DymicBean> videoFileList = new ArrayList<>();
	private HomeworkVideoAdapter vidoeAdapter;
	private MessageRecordBean messageRecordBean=null;
	/**
	 * Uploaded voice clips sent with the notice; cleared at each confirmation.
	 */
	private List<Audio> videoSelect = new ArrayList<>();
	/**
	 * True while recording; a second tap stops recording, and the per-second timer re-posts itself
	 * only while this is true.
	 */
	private boolean isAudioBtnTouch = false;
	private Toast mRecAudioShortToast;

	/**
	 * Cancels any notice request registered for this activity and hides the progress dialog before
	 * closing, so no spinner is left behind.
	 */
	@Override
	public void back(View view){
		MsgNotifyRequestApi.getInstance().CancelRequest(this);
		ProgressDialogHelper.dismissProgress();
		finish();
	}
	
	/**
	 * The default signature is the first character of the user name plus 老师, so the user name must
	 * be non-empty or substring throws; initView runs before initPara because initPara writes into
	 * views when from_type is 100.
	 */
	@Override
	protected void findWidgets() {
		userName = role.getUsername();
		uName = userName.substring(0, 1) + "老师";
		initView();
		initPara();
	}
	
	@Override
	protected int getLayout() {
		return R.layout.msg_notify_send_layout;
	}

	@Override
	protected void initComponent() {
		// The right-hand title button is tv_common_right1, which onClick routes to the send flow.
		rightTvTitleBar("发通知", "发送");
		// initAnim attaches the recording panel to ll_voice, so it needs initView to have run;
		// initlistener reads from, which initPara sets.
		initAnim();
		initlistener();
	}

	private void initlistener() {
		sendContent.addTextChangedListener(this);
		sendMsgNotifyBt.setOnClickListener(this);
		// With from_type 100 the receivers are fixed by the caller's group, so the picker is
		// disabled here and in initPara its arrow is hidden.
		if(from == 100){
			receiverAddBt.setOnClickListener(null);
		}else{
			receiverAddBt.setOnClickListener(this);
		}
		msgNotifyTypeBt.setOnClickListener(this);
		msgNotifyTimeSetBt.setOnClickListener(this);
		signatureBt.setOnClickListener(this);
		mTvSendType.setOnClickListener(this);
		tv_goto_history.setOnClickListener(this);
	}

	/**
	 * The hardware back key gets the same cleanup as back(), and the event still goes on to the
	 * default handling, which closes the screen.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MsgNotifyRequestApi.getInstance().CancelRequest(this);
			ProgressDialogHelper.dismissProgress();
		}
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * Runs the password gate first; the gate may call finish(), but the rest of this method still
	 * runs because finish() does not return early.
	 */
	private void initPara() {
		application = (BaseApplication) getApplicationContext();
		checkPasswordState();
		
		try {
			mContactsDBHelper = ContactsDBHelper.getInstance(mContext);
		} catch (SQLException e) {
			ToastUtil.showToastRes(mContext, R.string.msg_notify_get_contact_db_error);
			e.printStackTrace();
		}
		
		// 返回获取当前intent对象的附加数据的一个Bundle
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 获取跳转过来之后携带的数据
			from = bundle.getInt("from_type", 0);
			//默认是0；900时携带联系人信息，100时携带群组信息
			if (from == 900){
				userDetails =(ContactsInformation) bundle.getSerializable("ContactsInformation");
			}else if(from == 100){
				String groupId = bundle.getString("groupId","");
				selectedNames = bundle.getString("selected_class_name");
				msgNotifyReceiverTv.setText(selectedNames);
				receiverCountTv.setVisibility(View.GONE);
				findViewById(R.id.iv_next).setVisibility(View.GONE);
				// The reply arrives in onGetResult with flag 100629 and replaces groupsList with
				// one group of type 2 holding the returned classId.
				MsgNotifyRequestApi.getInstance().getClassIdByGroupId(this, groupId, this);
			}
		}
		// userDetails is only set for from_type 900 and is null otherwise; the returned list is
		// used without a null check, so the helper must return a list.
		checkGroups = ContactsGroupHelper.selectGroupForContact(userDetails, mContactsDBHelper);
		if(checkGroups.size()!= 0){
			//得到当前选择群组的的群类型
			groupType = checkGroups.get(0).getType();			
		}
	}
	
	/**
	 * 检查密码状态
	 */
	private void checkPasswordState() {
		// Applies only when OPEN_PWD is set and the user type is 1. A lockout record under five
		// minutes old closes the screen: recorded 120 s ago gives 120000 < 300000, so the toast
		// shows 300 - 120 = 180 seconds. No record (0) or an older one opens the password screen
		// instead.
		nowdatatiem = System.currentTimeMillis();
		SPreferenceUtil spu = SPreferenceUtil.getInstance(this, PASSWORD);
		datatime = spu.getLong("PWS_DT", 0l);
		if (spu.getBoolean("OPEN_PWD", false) && role.getUserType() == 1) {
			if ((nowdatatiem - datatime) < 5 * 60 * 1000 && datatime != 0) {
				ToastUtil.showToast(this, "由于你之前连续输错3次，请等" + (300l - (nowdatatiem - datatime) / 1000) + "秒后在试！");
				finish();
			} else {
				gotoPasswordActivity();
			}
		}
	}

	private void gotoPasswordActivity() {
		// Opens the password screen 200 ms later with request code 1; its reply is read in
		// onActivityResult under PASSWORD.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ActivityNavigator.startActivityForResult(TeacherCreateMsgNotifyActivity.this,ActivityNames.enterPasswordActivity,1);
			}
		}, 200);
	}
	
	@SuppressLint("HandlerLeak")
	private void initView() {
		// mContext is set here, before initPara, toasts and dialogs use it.
		mContext = this;
		image_gridview = (NoScrollGridView) findViewById(R.id.image_gridview);
		video_gridview = (NoScrollGridView) findViewById(R.id.video_gridview);
		sendMsgNotifyBt = (TextView) findView(R.id.tv_common_right1);
		receiverAddBt = findViewById(R.id.chose_receiver_bt);
		msgNotifyReceiverTv = (TextView) findViewById(R.id.msg_notify_receiver_text_view);
		receiverCountTv = (TextView) findViewById(R.id.receiver_count_text_view);
		msgNotifyTypeBt = findViewById(R.id.chose_receiver_type_bt);
		msgNotifyTypeTv = (TextView) findViewById(R.id.msg_notify_type_text_view);
		msgNotifyTimeSetBt = findViewById(R.id.time_set_bt);
		msgNotifyTimeTv = (TextView) findViewById(R.id.msg_notify_send_time_text_view);
		sendContent = (EditText) findViewById(R.id.send_msg_notify_content);
		sendContentSize = (TextView) findViewById(R.id.send_notice_content_text_size);
		notice_reminder_text_layout = (LinearLayout) findViewById(R.id.notice_reminder_text_layout);
		msgTypeHintTextView = (TextView) findViewById(R.id.notice_reminder_text);
		signatureBt =(TextView) findViewById(R.id.tv_signature);
		signatureBt.setText(uName);
		mScrollView = (ScrollView) findViewById(R.id.send_notice_scroll_view);
		mTvSendType = (TextView) findViewById(R.id.tv_sendtype);
		// The send-type row is shown here; its text is changed by the send-type popup in onClick.
		findViewById(R.id.ll_sendtype_layout).setVisibility(View.VISIBLE);
		iv_chat_record = (ImageView) findViewById(R.id.iv_voice_add); // 录音按钮
		iv_chat_record.setOnClickListener(this); // 录音按钮监听
        iv_time_remind = (ImageView) findViewById(R.id.iv_remind_add); // 定时按钮
        iv_time_remind.setOnClickListener(this); // 定时按钮监听
		chat_btn_image = (ImageView) findViewById(R.id.iv_pic_add); // 图片按钮
		chat_btn_image.setOnClickListener(this); // 图片按钮监听
		ll_voice =  (LinearLayout) findViewById(R.id.ll_voice); 
		tv_goto_history= (TextView) findView(R.id.tv_goto_history);
		// Underlines the history link text and turns on anti-aliasing for its paint.
		tv_goto_history.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_goto_history.getPaint().setAntiAlias(true);//抗锯齿
		// The voice grid shows videoFileList; onRecordStop replaces this adapter after each
		// recording.
		vidoeAdapter = new HomeworkVideoAdapter(getApplication(), videoFileList);
		video_gridview.setAdapter(vidoeAdapter);
		// Shows the default level 2 (important) before any choice is made.
		updateMsgNotifyTypeTv();
	}

	/**
	 * Rapid repeat taps are dropped. Two separate if-chains follow; since every view id is
	 * different, at most one branch runs for a tap.
	 */
	@Override
	public void onClick(View v) {
		if (ClickThrottle.isRapidClick()) {
            return;
        }
		if (v.getId() == R.id.iv_voice_add) {
			//权限判断
			requestRecordPermission();
		} else if (v.getId() == R.id.tv_common_right1) {// 发送通知
			onClickSendMsgNotifyBt();
		} else if (v.getId() == R.id.chose_receiver_bt) {// 选择接收人
			Bundle mBundle = new Bundle();
			mBundle.putInt("fromType", 1);
			// Opens the receiver picker; its result leads to updateReceiverList, which onResume
			// also calls.
			ActivityNavigator.startActivityForResultWithExtras(this, ActivityNames.contactsMsgnotifyJxActivity, UPDATE_RECEIVER_LIST, mBundle);
		} else if (v.getId() == R.id.chose_receiver_type_bt) {// 选择消息类型
			Intent it = new Intent(TeacherCreateMsgNotifyActivity.this, MsgNotifyTypeChoseActivity.class);
			// The current level goes to the chooser, and the chosen one comes back under the same
			// key in onActivityResult.
			it.putExtra(MSG_NOTIFY_IMPORTANT_LEVEL, msgNotifyImportantLevel);
			startActivityForResult(it, GET_MSG_NOTIFY_TYPE);
		} else if (v.getId() == R.id.iv_remind_add) {//选择发送定时通知的时间
			Bundle bundle = new Bundle();
			// The date picker always starts at the current time, not at a previously chosen date.
			bundle.putLong("selected_date", System.currentTimeMillis());
			IntentHelper.startActivityForResultWithBundle(this, DatePickerActivity.class,CODE_SELECT_DATE, bundle);
		}
		if (v.getId() == R.id.iv_pic_add) {
			// Three pictures at most; the picker is also given 3 as its limit and the current
			// list.
			if (picUrlList.size() >= 3) {
				ToastUtil.showToast(getApplicationContext(),"最多只能选择3张图片,长按可以删除添加的图片");
			} else {
				IntentHelper.pickPicturesWithForm(this, 3, picUrlList, null, 0,"");
			}
		}else if (v.getId() == R.id.tv_signature) {
			AppVersionUtil.hideSoftInput(this);
			// A new popup is built on each tap. The tapped button gets a check mark and the other
			// two lose theirs. For a user named 王明 the forms are 王老师, 王明 and 王明老师.
			lkMenuWindow = new SelectLkPopupWindow(this, new OnClickListener() {
					@Override
					public void onClick(View v) {
					Drawable duihao = getResources().getDrawable(R.drawable.icon_duihao);
					duihao.setBounds(0, 0, duihao.getMinimumWidth(),duihao.getMinimumHeight());
					Button btn = (Button) v;
					btn.setCompoundDrawables(null, null, duihao, null);
					int id = v.getId();
					if (id == R.id.btn_name1) {
						uName = userName.substring(0, 1)+"老师";
						lkMenuWindow.name2.setCompoundDrawables(null, null, null, null);
						lkMenuWindow.name3.setCompoundDrawables(null, null,null, null);
						positionImg = 0;
					} else if (id == R.id.btn_name2) {
						uName = userName;
						lkMenuWindow.name1.setCompoundDrawables(null, null, null, null);
						lkMenuWindow.name3.setCompoundDrawables(null, null,null, null);
						positionImg = 1;
					} else if (id == R.id.btn_name3) {
						uName = userName+"老师";
						lkMenuWindow.name1.setCompoundDrawables(null, null, null, null);
						lkMenuWindow.name2.setCompoundDrawables(null, null,null, null);
						positionImg = 2;
					}
					lkMenuWindow.dismiss();
					signatureBt.setText(uName);
				}
			}, positionImg);
			lkMenuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (v.getId() == R.id.tv_sendtype) {
			// The send-type popup is built once and reused; 0 means app message plus SMS, 1 means
			// app message only.
			if (mSendTypeWindow == null) {
				mSendTypeWindow = new SelectSendTypePopupWindow(this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mSendTypeWindow.dismiss();
						if (v.getId() == R.id.btn_name1) {
							msgSendType = 0;
							mTvSendType.setText("同时发送APP消息和短信");
						} else if (v.getId() == R.id.btn_name2) {
							msgSendType = 1;
							mTvSendType.setText("仅发送APP消息");
						}
					}
				});
			}
			mSendTypeWindow.showPopupWindows(v, msgSendType);
		}else if (v.getId() == R.id.tv_goto_history) {
			IntentHelper.startActivityOfClass(this,TeacherMsgNotifyListActivity1.class);
		}
	}
	/**
	 * 录音结束后将ScrollView滚动到底部
	 */
	private void setVoice2TextViewGone() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 10);
		mScrollView.fullScroll(View.FOCUS_DOWN);
		// 微调一下
		mScrollView.scrollBy(0, +200);
	}

	/**
	 * Same scrolling as setVoice2TextViewGone, used when the voice panel is opened.
	 */
	private void setVoice2TextViewVisible() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 10);
		mScrollView.fullScroll(View.FOCUS_DOWN);
		// 微调一下
		mScrollView.scrollBy(0, +200);
	}
	
	/**
	 * Seconds shown on the recording counter; message 3 adds one, and both a stop tap and
	 * showSendVoice set it back to 0.
	 */
	int audiolength = 0;
	
	@SuppressLint("ClickableViewAccessibility")
	private void initAnim() {
		// The activity is the AudioCallback, so AudioUtility reports recording and playback events
		// through the on* methods below.
		mAudioUtility = new AudioUtility(this,  this);
		// 录音界面动画
		mRecAudioImgAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.chat_record_audio_dialog_anim);
	
		//加载动画
		mAudioBtnSmallLeft = (AnimationDrawable) getResources().getDrawable(R.drawable.chat_audio_playing_left_anim);
		mAudioBtnAnimRight = (AnimationDrawable) getResources().getDrawable(R.drawable.chat_audio_playing_right_anim);
		// 录音对话框图片、文字
		mRecAudioDialog = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
		mRecAudioDialogImg = (ImageView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_img);
		mRecAudioDialogTxt = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_txt);
		//声音播放的秒数
		 mRecAudioDialogLength = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_length);
		// 录音对话框
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		ll_voice.addView(mRecAudioDialog);

		/* 点上去说话，再点结束 */
		mRecAudioDialogImg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					AppVersionUtil.hideSoftInput(TeacherCreateMsgNotifyActivity.this);
					if (!isAudioBtnTouch) {
						mAudioUtility.startRecord();
						isAudioBtnTouch = true;
						mRecAudioDialogTxt.setText(R.string.record_audio_dialog_stop);
						//录音时间开始计算
						mRecAudioDialogLength.setText(audiolength + "″");
						// First tick is due after 1000 ms; the handler posts each following tick
						// while isAudioBtnTouch stays true.
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessageDelayed(msg, 1000);
					} else {
						//再次点击时停止录音，计时停止
						audiolength = 0;
						mAudioUtility.stopRecord();
						isAudioBtnTouch = false;
					}
					break;
				}
				return false;
			}

		});
	}

	/**
	 * Builds a fresh centered toast from the recording-panel layout with the too-short icon and
	 * the given text; onRecordError shows it.
	 */
	private void intiRecToast(int resId) {
		final View layout = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
		ImageView img = (ImageView) layout.findViewById(R.id.record_audio_dialog_img);
		TextView txt = (TextView) layout.findViewById(R.id.record_audio_dialog_txt);
		img.setImageResource(R.drawable.record_audio_too_short);
		txt.setText(resId);
		mRecAudioShortToast = new Toast(getApplicationContext());
		mRecAudioShortToast.setGravity(Gravity.CENTER, 0, 0);
		mRecAudioShortToast.setDuration(Toast.LENGTH_SHORT);
		mRecAudioShortToast.setView(layout);
	}

	@Override
	public void onRecordPrepare() {
		//准备录音
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageResource(R.drawable.record_audio_start00);//显示图片为不动的喇叭
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_prepare);
	}
	
	@Override
	public void onRecordStart() {
		// 开始录音
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageDrawable(mRecAudioImgAnim);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
		mRecAudioImgAnim.start();
	}
	
	/**
	 * The saved file is looked up in the audio cache dir by fileName. A duration of 5 s is stored
	 * as 5000 ms on the item and in caogaodurtion. If the file is missing, nothing is added and
	 * mRecordFile is cleared.
	 */
	@Override
	public void onRecordStop(String fileName, int duration) {
		setVoice2TextViewGone();
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		//录音结束后图标隐藏
		ll_voice.setVisibility(View.GONE);
		mRecordFile = new File(AppCacheDirUtil.getAudioCacheDir(this)+ File.separator + fileName);
		if (mRecordFile.exists()) {
			DymicBean dbean = new DymicBean();
			caogaodurtion = duration * 1000;
			dbean.setDuration(caogaodurtion);
			dbean.setFilePaht(mRecordFile);
			videoFileList.add(dbean);
			// The adapter is rebuilt over the same list so the grid shows the new clip.
			vidoeAdapter = new HomeworkVideoAdapter(getApplication(), videoFileList);
			video_gridview.setAdapter(vidoeAdapter);
			if (videoFileList.size() > 0) {
				video_gridview.setVisibility(View.VISIBLE);
			}
		} else {
			ToastUtil.showToast(getApplication(), "录音失败，请重试");
			mRecordFile = null;
		}
	}
	
	@Override
	public void onRecordTooShort() {
		mRecAudioImgAnim.stop();
		ll_voice.setVisibility(View.GONE);
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		ToastUtil.showToastLong(mContext, R.string.record_audio_dialog_too_short);
	}

	@Override
	public void onRecordError() {
		mRecAudioImgAnim.stop();
		ll_voice.setVisibility(View.GONE);
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		intiRecToast(R.string.record_audio_dialog_error);
		mRecAudioShortToast.show();
	}

	/**
	 * Playback start and end only refresh the voice grid so its items redraw.
	 */
	@Override
	public void onPlayStart() {
		vidoeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayCompletion() {
		mAudioBtnSmallLeft.stop();
		mAudioBtnAnimRight.stop();
		vidoeAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击发送通知按钮
	 */
	private void onClickSendMsgNotifyBt() {
		//接收人不能为空
		if(TextHelper.isBlank(selectedNames)){
			ToastUtil.showToast(this, "接收人不能为空");
			return;
		}
		content = sendContent.getText().toString();
		//发送通知内容不能为空;发送通知内容控制在300个字以内
		if(TextHelper.isBlank(content)){
			ToastUtil.showToast(this, "通知内容不能为空");
			return;
		}else{
			long TempCount = TextHelper.getDisplayWidth(content);
			if (TempCount > MAX_COUNT) {
				ToastUtil.showToast(this, "最多可以输入300个字！");
				return;
			} else if (TempCount < 10) {//不能小于10个字符
				ToastUtil.showToast(this, "通知内容不能小于10字");
				return;
			}
		}

		if(TextHelper.isBlank(msgNotifyTypeTv.getText().toString())){
			ToastUtil.showToast(this, "通知类型不能为空");
			return;
		}
		// The schedule is checked only when a time is shown; otherwise selectedDate stays at its
		// last value, 0 if none was picked, and goes out unchecked.
		if (!TextHelper.isBlank(msgNotifyTimeTv.getText().toString())) {
			long seletedLong = System.currentTimeMillis();
			//如果选择时间小于当前时间，则提示
			if (seletedLong > selectedDate) {
				ToastUtil.showToast(mContext, "您设置的定时时间已经过期");
				return;
			}
			//如果定时发送的时间大于一周的时间
			if (selectedDate - seletedLong > 7 * 24 * 60 * 60 * 1000L) {
				ToastUtil.showToast(mContext, "暂不支持一周以后定时发送");
				return;
			}
		}
		AppVersionUtil.hideSoftInput(TeacherCreateMsgNotifyActivity.this);
		submitDialog();
	}
	//检测权限，如果可用，进行获取
	@AfterPermissionGranted(102)
	private void requestRecordPermission() {
		if (!EasyPermissions.hasPermissions(this, perms)) {
			EasyPermissions.requestPermissions(this, getString(R.string.request_record),102, perms);
		} else {
			showSendVoice();
		}
	}
	
	private void showSendVoice() {
		// Only one voice clip is allowed; a new one can be recorded only after the existing one is
		// removed from the list.
		if(videoFileList.size() >=1){
			ToastUtil.showToast(getApplicationContext(), "只能发送一段语音,长按可以删除语音！" );
		}else{
			//弹出语音输入框
			setVoice2TextViewVisible();
			audiolength = 0;
			mRecAudioDialogImg.setImageResource(R.drawable.record_animate_02);
			mRecAudioDialogLength.setText(audiolength + "″");
			//说话图片
            ll_voice.setVisibility(View.VISIBLE);
			mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
			//显示录音对话框
			mRecAudioDialog.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created on the main thread, so network callbacks post here to touch views. Codes: 3
	 * recording tick, 8 submit the notice, 9 upload the next picture or move on, 10 rebuild the
	 * picture grid, FAILED_UPLOAD_FILE stop the chain.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//录音计时
			if (msg.what == 3) {
				audiolength++;
					mRecAudioDialogLength.setText(audiolength + "″");
					if (isAudioBtnTouch) {
						Message msgRec = handler.obtainMessage();
						msgRec.what = 3;
						handler.sendMessageDelayed(msgRec, 1000);
					}
			} 
			
			if(msg.what == 8){
				SendMsgNotify();
			}else if (msg.what == 9) {
				// With two pictures: sendPic(first) sets picIndex to 1, success posts 9, 1 != 2 so
				// sendPic(second) sets it to 2, success posts 9, 2 == 2 so the chain moves on to
				// the voice clip or the notice.
				if (picIndex == picUrlList.size()) {
					// picIndex is reset on both paths once all pictures are uploaded, so a
					// later send starts again from the first picture.
					picIndex = 0;
					// sendVideo posts message 8 from a finally block, so the notice is submitted
					// whether or not the voice upload succeeded.
					if (videoFileList.size() > 0) {
						sendVideo(videoFileList.get(0).getFilePaht().getPath());
					} else {
						SendMsgNotify();
					}
				} else {
					sendPic(picUrlList.get(picIndex));
				}
			} else if (msg.what == 10) {
				// Posted after the picture picker returns; the grid is rebuilt over the current
				// picUrlList or hidden when it is empty.
				if (picUrlList.size() > 0) {
					image_gridview.setVisibility(View.VISIBLE);
					imageAdapter = new DymicImageAdapter(TeacherCreateMsgNotifyActivity.this, picUrlList, image_gridview);
					image_gridview.setAdapter(imageAdapter);
				} else {
					image_gridview.setVisibility(View.GONE);
				}
			} else if (msg.what == FAILED_UPLOAD_FILE) {
				picIndex = 0;
				ProgressDialogHelper.dismissProgress();
				ToastUtil.showToast(mContext, "上传图片失败，请稍后重试...");
			}
		}
	};

	/**
	 * Handles both server replies: flag 100629 (class id for a group) and 100104 (the notice
	 * send). The progress dialog is dismissed first, state 1 is success, and any other state shows
	 * the server's msg.
	 */
	@Override
	public void onGetResult(String url,String reqFlag, JSONObject result, int resultCode) {
		ProgressDialogHelper.dismissProgress();
		if (resultCode == 0 && result != null) {
			try {
				int state = result.getInt("state");
				switch (state) {
					case 1:
						if ("100629".equals(reqFlag)) {
							// The class lookup replaces all groups with a single group of type 2.
							groupsList.clear();
							String classId = result.getString("classId");
							RequestGroupBeanForNotify group=new RequestGroupBeanForNotify();
							group.setGroupId(classId);
							group.setGroupType(2);
							groupsList.add(group);
						} else if ("100104".equals(reqFlag)) {
							MsgNotifyResult msgNotifyResult = JsonParser.fromJson(result.toString(), MsgNotifyResult.class);
							final List<MsgNotifyList> noticeItems = msgNotifyResult.getNoticeItems();
							// The compressed picture copies are deleted only here, after a
							// successful send.
							deleteTempFile();
							ToastUtil.showToastRes(mContext, R.string.msg_notify_create_sucess);

							if (noticeItems != null && noticeItems.size() > 0) {
								// For from_type 100 the caller gets the content, the first item's
								// notice id and the level in the result intent; this reuses the
								// launching intent.
								if (from == 100) {
									Intent mIntent = getIntent();
									mIntent.putExtra("content", content);
									mIntent.putExtra("noticeId", noticeItems.get(0).getNoticeId());
									mIntent.putExtra("msgNotifyImportantLevel", msgNotifyImportantLevel);
									setResult(RESULT_OK, mIntent);
									finish();
								} else {
									//更新通知信息
									BackgroundTask task = new BackgroundTask("insertNoticeTask") {
										@Override
										public void doTask(Object arg0) {
											insertNoticeMessage(noticeItems);
										}
									};
									TaskExecutor.getInstance().execute(task);
								}
							} else {
								finish();//成功发送通知之后，结束当前界面；
							}
							StringBuilder receiveListString = new StringBuilder();
							StringBuilder groupListString = new StringBuilder();
							for (int i = 0; i < receiversList.size(); i++) {
								int id = receiversList.get(i).getUserId();

								if (i == receiversList.size() - 1) {
									receiveListString.append(id);
								} else {
									receiveListString.append(id);
									receiveListString.append(",");
								}
							}
							for (int i = 0; i < groupsList.size(); i++) {
								String id = groupsList.get(i).getGroupId();

								if (i == groupsList.size() - 1) {
									groupListString.append(id);
								} else {
									groupListString.append(id);
									groupListString.append(",");
								}
							}

						}
						break;
					case 102:
						ToastUtil.showToast(mContext, result.getString("msg"));
						break;
					default:
						ToastUtil.showToast(mContext, result.getString("msg"));
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToastRes(mContext, R.string.toast_parsing_data_exception);
			}
		} else {
			ToastUtil.showToastRes(mContext, R.string.toast_msg_get_fail);
		}
	}

	/**
	 * tempFiles keeps every compressed picture from every attempt, failed ones included, until
	 * this runs; the result of delete() is not checked.
	 */
	private void deleteTempFile() {
		for (File file : tempFiles) {
			file.delete();
		}
	}

	/**
	 * For each returned item, receiverId 0 means a group: session id is groupId + "-20", type
	 * gChat, with a type-20 GroupBean attached. Otherwise it is a one-to-one session id
	 * "area.senderType.senderId-area.receiverType.receiverId", e.g. "ab.1.42-ab.2.77". sessionId,
	 * mChatName and sessionIcon are fields read by updateSession, so they must be set before
	 * updateMessageAndSessions runs for each item.
	 */
	private void insertNoticeMessage(List<MsgNotifyList> noticeItems) {
		if (noticeItems != null && noticeItems.size() > 0) {
			for (int i = 0; i < noticeItems.size(); i++) {
				MsgNotifyList item = noticeItems.get(i);
				if (item.getReceiverId() == 0) {
					
				//群组
					//群聊
					sessionId = item.getGroupId()+"-20";
					noticeId = item.getNoticeId();
					mChatName = item.getName();
					String msgSender = role.getAreaAbb()+"."+role.getUserType()+"."+role.getUserId();
					mChatType = "gChat";
					sessionIcon = item.getThumb();
					//存储数据库群实体---sessionGroup
					GroupBean group = new GroupBean(item.getGroupId(),item.getName(),item.getThumb(),20);
					// The GroupBean is serialized and parsed back into a GroupBean before being
					// passed to the record factory.
					groupJson = JsonParser.toJson(group);
					messageRecordBean = MessageRecordBean.getNoticeMessageRecord(mContext, sessionId , mChatType , msgSender , 
									content , msgNotifyImportantLevel , noticeId,JsonParser.fromJson(groupJson, GroupBean.class));
					
				//个人
				}else {
					sessionId = role.getAreaAbb()+"."+role.getUserType()+"."+role.getUserId() +"-"+ role.getAreaAbb()+"."+item.getUserType()+"."+item.getReceiverId();
					String msgSender = role.getAreaAbb()+"."+role.getUserType()+"."+role.getUserId();
					mChatType = "chat";
					noticeId = item.getNoticeId();
					mChatName = item.getName();			
					sessionIcon = item.getThumb();
					messageRecordBean = MessageRecordBean.getNoticeMessageRecord(mContext, sessionId , mChatType , msgSender , content , msgNotifyImportantLevel , noticeId,null);
				}
				updateMessageAndSessions(messageRecordBean);
		
			}
			
		}
			// The activity is finished even when the list is null or empty.
			finish();
	}

	/*****
	 * 保存通知对应的消息记录
	 **********/
	private void updateMessage(MessageRecordBean messageRecord) {

		try {
			MessageRecordDBHelper.getInstance(mContext).saveOrUpdate(messageRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	private void updateMessageAndSessions(MessageRecordBean messageRecord) {
		updateMessage(messageRecord);
		updateSession(messageRecord);
	}
	
	/**
	 * Uses the sessionId, mChatName and sessionIcon fields instead of parameters. An existing
	 * session is merged with the record, otherwise a new one is built, then it is saved and a
	 * session-update broadcast is sent.
	 */
	private void updateSession(MessageRecordBean messageRecord) {
		try {
			SessionBean session;
			SessionBean query = SessionDBHelper.getInstance(mContext).queryNewSessionById(sessionId);
			if (query == null) {
				session = new SessionBean().transToSessionBean(messageRecord);
			} else {
				session = query.transToSessionBean(messageRecord);

			}
			session.setSessionName(mChatName);
			session.setSessionIcon(sessionIcon);
			SessionDBHelper.getInstance(mContext).saveOrUpdate(session);
			UiUtil.sendSessionUpdateBroadcast(mContext);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Level 2 is important and 1 is normal. Any other value, such as -1 when the chooser returns
	 * no extra, hides the hint and clears the type text, and that makes the send check stop with
	 * 通知类型不能为空.
	 */
	private void updateMsgNotifyTypeTv() {// 根据通知类型更新显示
		switch (msgNotifyImportantLevel) {
		case 2://重要消息
			notice_reminder_text_layout.setVisibility(View.VISIBLE);
			msgNotifyTypeTv.setText(R.string.notice_type_important);
			msgTypeHintTextView.setText(getResources().getString(R.string.notice_type_important_hint)+getResources().getString(R.string.notice_for_free_hint));
			break;
		case 1://普通消息
			notice_reminder_text_layout.setVisibility(View.VISIBLE);
			msgNotifyTypeTv.setText(R.string.notice_type_normal);
			msgTypeHintTextView.setText(getResources().getString(R.string.notice_type_normal_hint)+getResources().getString(R.string.notice_for_free_hint));
			break;
		default:
			notice_reminder_text_layout.setVisibility(View.GONE);
			msgNotifyTypeTv.setText("");
			msgTypeHintTextView.setText("");
			break;
		}
	}

	/**
	 * 提交通知
	 */
	private void SendMsgNotify() {
		MsgNotifyRequestApi.getInstance().SendMsgNotify(TeacherCreateMsgNotifyActivity.this, groupsList,receiversList, content, uName,
		selectedDate, msgNotifyImportantLevel,msgSendType,picSelect,videoSelect,this);
	}
	
	/**
	 * On confirm, the previous upload results are cleared and the chain starts with the first
	 * picture, or with the voice clip if there are no pictures, or with the notice itself if there
	 * is neither.
	 */
	private void submitDialog() {
		DialogHelper.showUpdateDialog(2,this, "", "老师，确定发通知吗？", "确定",  
		        	new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						DialogHelper.dismissCurrent();//提交的时候关闭确认dialog
                        ProgressDialogHelper.showProgress(mContext, "正在发送...");
                        picSelect.clear();
                        videoSelect.clear();
                        if(picUrlList.size()>0){
                            sendPic(picUrlList.get(0));
                        }else if (videoFileList.size() > 0) {
                            sendVideo(videoFileList.get(0).getFilePaht().getPath());
                        } else {
                            SendMsgNotify();
                        }
					}
				}, "取消");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	/**
	 * When the user has permanently refused recording, a dialog leads to the app settings with a
	 * rationale naming 录音.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).setRationale(getString(R.string.refused_tip,"录音")).build().show();
		}
	}

    /**
     * picIndex is raised before the upload, so the progress text is 1-based ("第1张"). The picture
     * is compressed, the copy is kept in tempFiles, and it is uploaded. State 1 adds an Image with
     * the original and thumb URLs and posts 9; any other state, a parse error or a failed request
     * posts FAILED_UPLOAD_FILE.
     */
    private void sendPic(String pic) {
        picIndex += 1;
        ProgressDialogHelper.showProgress(this, "正在上传第" + picIndex + "张图片，请稍候...");
        final File jpgfile = DrawableConverter.compressImage(this, pic);
        tempFiles.add(jpgfile);
        ImageSendRequestApi.getInstance().imageSendMobile(this, "icon_homework", role.getAreaAbb(), role.getUserId() + "", role.getUserType() + "",
                jpgfile, new ResultCallback() {
                    @Override
                    public void onGetResult(String requestCode, String resultCode, JSONObject result, int status) {
                        if (status == 0 && result != null) {
                            try {
                                if (result.getInt("state") == 1) {
                                    Image image = new Image();
                                    image.setOriginal(result.getString("original"));
                                    image.setThumb(result.getString("thumb"));
                                    picSelect.add(image);
                                    handler.sendEmptyMessage(9);
                                } else {
                                    handler.sendEmptyMessage(FAILED_UPLOAD_FILE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(FAILED_UPLOAD_FILE);
                            }
                            Object[] logstring = {"HomeworkCreateActivity", "图片返回数据==" + result.toString()};
                            AppLogger.log(logstring);
                        } else {
                            handler.sendEmptyMessage(FAILED_UPLOAD_FILE);
                        }
                    }
                });
    }

    /**
     * Uploads to SENDVOICE_URL/area/userId/userType. state stays -1 when the reply is null or has
     * no state. A returned duration above 0 is used, otherwise caogaodurtion. The finally block
     * always dismisses progress and posts message 8.
     */
    private void sendVideo(String path) {
        ProgressDialogHelper.showProgress(this, "正在上传语音");
        VoiceSendRequestApi.getInstance().audioSendMobile(this, URLHelper.SENDVOICE_URL + "/" + role.getAreaAbb() + "/" + role.getUserId()
                + "/" + role.getUserType(), new File(path), new ResultCallback() {
            @Override
            public void onGetResult(String requestCode, String resultCode, JSONObject result, int stateCode) {
                try {
                    int state = -1;
                    if (result != null && !result.isNull("state")) {
                        state = result.getInt("state");
                    }
                    if (state == 1) {
                        final Audio audio = new Audio();
                        String audioUrl = result.getString("audio");
                        int duration = result.getInt("duration");
                        if (duration > 0) {
                            audio.setDuration(duration);
                        } else {
                            audio.setDuration(caogaodurtion);
                        }
                        audio.setUrl(audioUrl);
                        videoSelect.add(audio);
                        ToastUtil.showToast(getApplicationContext(), "语音上传成功");
                        List<Audio> videolist = new ArrayList<>();
                        videolist.add(audio);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "语音上传失败");
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(getApplicationContext(), "语音上传失败");
                } finally {
                    ProgressDialogHelper.dismissProgress();
                    handler.sendEmptyMessage(8);
                }
            }
        });

    }

    /**
     * Compressed picture copies made by sendPic, deleted by deleteTempFile after a successful
     * send.
     */
    private ArrayList<File> tempFiles = new ArrayList<File>();

    /**
     * Any result other than RESULT_OK is ignored, so cancelling the password screen leaves this
     * screen open. The first switch handles the password reply and the picture picker (101), the
     * second the type, receivers and date.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PASSWORD:
                if (data != null) {
                    String passwordResult = data.getStringExtra("content");
                    // Password reply "100" keeps the screen open, "200" closes it.
                    if (passwordResult.equals("100")) {
                        return;
                    }
                    if (passwordResult.equals("200")) {
                        finish();
                    }
                }
                break;
            case 101:
                // The picker's list replaces picUrlList, and message 10 rebuilds the grid.
                picUrlList = data.getStringArrayListExtra("selected_images");
                handler.sendEmptyMessage(10);
                break;
            default:
                break;
        }
        switch (requestCode) {
            case GET_MSG_NOTIFY_TYPE:
                if (data != null) {
                    // A missing extra gives -1, which updateMsgNotifyTypeTv shows as no type.
                    int type = data.getIntExtra(MSG_NOTIFY_IMPORTANT_LEVEL, -1);
                    msgNotifyImportantLevel = type;
                    updateMsgNotifyTypeTv();
                }
                break;
            case UPDATE_RECEIVER_LIST:
                updateReceiverList();
                break;
            case CODE_SELECT_DATE:
                if (data != null) {
                    // Falls back to the current time if no date is returned; the chosen time is
                    // shown as yyyy-MM-dd HH:mm.
                    long selectedMillis = data.getLongExtra(
                            "selected_date",
                            System.currentTimeMillis());
                    //记录选择的时间
                    selectedDate = selectedMillis;
                    msgNotifyTimeTv.setText(TimeUtils.formatMillis(selectedMillis, "yyyy-MM-dd HH:mm"));
                }
                break;
            default:

                break;
        }

	}

	/**
	 * Rebuilds receivers from ShareData. Pass one adds each whole-checked group once by id, adding
	 * its name plus ';' and its member count. Pass two adds members checked one by one in groups
	 * not checked whole. Group A of 30 checked whole plus members x and y gives "A;x;y;" and 32.
	 */
	private void updateReceiverList() {// 从选择发送人的界面返回的数据
		receiversList.clear();
		groupsList.clear();
		receviercount = 0;
		groupType = -1;
		checkGroups = ShareData.getInstance().getCheckedContactsGroups();
		StringBuffer string = new StringBuffer();
		//找出选中的联系人中是否有存在群,所有被选中的群
		if(checkGroups!=null&&checkGroups.size()>0){
			for (ContactsGroups mContactsGroups : checkGroups) {
				// groupType ends as the type of the last group in checkGroups, checked or not.
				groupType = mContactsGroups.getType();
				if(mContactsGroups.isCheckGroup()){
					RequestGroupBeanForNotify group = new RequestGroupBeanForNotify();
					group.setGroupId(mContactsGroups.getId());
					group.setGroupType(mContactsGroups.getType());
					
					int j = 0;
					// j reaches groupsList.size() only when no group with the same id is already
					// in the list.
					for (j = 0; j < groupsList.size(); j++) {
						if (groupsList.get(j).getGroupId().equals(mContactsGroups.getId())) {
							//被选中群在groupsList列表中已经存在时，直接退出循环；
							break;
						}
					}
					if (j >= groupsList.size()) {//被选中群在groupsList列表中不存在时，将该群加入到groupsList列表中；
						groupsList.add(group);
						string.append(mContactsGroups.getName() + ";");
						receviercount += mContactsGroups.getCount();
					}
				}
			}
		}
		
		//查询每个群的成员包含的用户
		if(checkGroups!=null&&checkGroups.size()>0 && groupType!=20){
			for (ContactsGroups mContactsGroups : checkGroups) {
				if(!mContactsGroups.isCheckGroup()){
					for(ContactsInformation conInfo : mContactsGroups.getContactsGroupsList()){
						if (conInfo.isCheck()) {
							RequestReceiverBean bean = new RequestReceiverBean();
							bean.setUserId((int) conInfo.getId());
							bean.setUserType(conInfo.getType());
							bean.setReceiverurl(conInfo.getAvatarThumb());
							receiversList.add(bean);
							string.append(conInfo.getName() + ";");
							receviercount++;
						}
					}
				}
			}
		}
		// selectedNames is the text that the send check tests for emptiness.
		selectedNames = string.toString();
		//显示选择的用户
		if (!TextHelper.isBlank(selectedNames)) {
			msgNotifyReceiverTv.setText(selectedNames);
			receiverCountTv.setText("共" + receviercount+ "人");
		} else {
			msgNotifyReceiverTv.setText("");
			receiverCountTv.setText(R.string.receiver_0_count);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		setLeftCount();
	}

	/**
	 * Shows the remaining width as "left/300". A width of 320 gives "-20/300", with "-20" (up to
	 * the slash) in red.
	 */
	private void setLeftCount() {
		long count = getInputCount();
		int leftCount = (int) (MAX_COUNT - count);
		String strSignatture = String.valueOf(leftCount)+"/"+MAX_COUNT;
		if (leftCount < 0) {
			int first = strSignatture.indexOf("/");
			SpannableStringBuilder mString = new SpannableStringBuilder(strSignatture);
			mString.setSpan(new ForegroundColorSpan(Color.RED), 0, first, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			sendContentSize.setText(mString);
		}else{
			sendContentSize.setText(strSignatture);
		}
	}

	/**
	 * 
	 * 获取输入字符串的长度
	 * 
	 * */
	private long getInputCount() {
		// Uses the same TextHelper measure as the send check, so the counter and the check agree.
		return TextHelper.getDisplayWidth(sendContent.getText().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are rebuilt from ShareData on every resume, including the first start and the
		// return from the picker; for from_type 100 the class group from the server is kept.
		if (from != 100) {
			updateReceiverList();
		}
	}

    @Override
    public void onDestroy() {
        // An active recording is stopped and pending timer ticks are removed; the checked groups
        // in ShareData are cleared after super.onDestroy() so the next screen starts with none.
        if (isAudioBtnTouch) {
            isAudioBtnTouch = false;
            mAudioUtility.stopRecord();
        }
        handler.removeMessages(3);
        super.onDestroy();
        ShareData.getInstance().cleanGroup();
    }
}
