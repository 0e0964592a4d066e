/*
 * Lets a teacher compose and publish a homework assignment with text of up to 250 characters, up
 * to three pictures, one recorded voice clip, a subject, one or more classes and a due time. On
 * creation it requests the subject list. Handler message 1 then requests the class list, and each
 * server reply comes back through onGetResult, which hands parsed lists to the handler for
 * display. Chooser screens return their picks through static lists on SelectSubjectActivity,
 * MoreClassActivity, ShareData and Util, which onResume reads back. Publishing uploads each
 * picture, then the voice clip, then posts the homework, with handler message 9 deciding each next
 * step. Leaving with unsaved input opens HomeworkDialogActivity, whose answer under request code
 * 100 publishes, discards or stores a draft through HomeWorkDBHelper.
 */
package cn.teltaren.xxt.ui.homework.create;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.ssp.xxtUitl.audio.AudioStatusListener;
import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.ssp.xxtUitl.contact.Util;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.ssp.xxtUitl.file.FileManager;
import cn.teltaren.ssp.xxtUitl.image.BitmapUtils;
import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.xxtUitl.intent.IntentStaticString;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.xxt.adapter.DymicImageAdapter;
import cn.teltaren.xxt.adapter.HomeworkVideoAdapter;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.DymicBean;
import cn.teltaren.xxt.bean.GroupBean;
import cn.teltaren.xxt.bean.HomeworkListBeanTwo;
import cn.teltaren.xxt.bean.HomeworkRemenberBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.MsgHomeWorkList;
import cn.teltaren.xxt.bean.MsgHomeWorkResult;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.db.HomeWorkDBHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.OldHomeworkDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.http.media.voice.VoiceSendRequestApi;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.SelectLkPopupWindow;
import cn.teltaren.xxt.view.SelectPicPopupWindow;
import cn.teltaren.xxt.view.SelectSendTypePopupWindow;

import com.alibaba.fastjson.JSON;

import cn.teltaren.xxt.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkCreateActivity extends XXTBaseActivity implements
        TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResultCallback, AudioStatusListener{

	/**
	 * Handler message code for a failed upload: the handler resets picIndex to 0, closes the
	 * progress dialog and shows an upload failure toast, so the next publish attempt starts again
	 * from the first picture.
	 */
	protected static final int FAIL_UPLOAD_FILE = 101;

	private ImageView back;
	
	/**作业时间**/
	private TextView choose_time_btn;
	private EditText homework_content;
	/**科目选择**/
	RadioButton subject_1;
	RadioButton subject_2;
	RadioButton subject_3;
	RadioGroup subject_radioGroup;
	
	
	/**班级选择**/
	CheckBox grade_1;
	CheckBox grade_2;
	CheckBox grade_3;
	LinearLayout grade_layout;
	
	/**选择科目、班级**/
	TextView choose_subject;
	TextView choose_grade;
	
	/**查找图片**/
	private ImageView chat_btn_image;
	/**提醒时间**/
	private ImageView iv_time_remind;
	/**图片选择与发送方式弹窗**/
	SelectPicPopupWindow menuWindow;
	SelectSendTypePopupWindow mSendTypeWindow;
	TextView mTvSendType;
	/*-----------------图片编辑---------------------*/
	// 图片
	DymicImageAdapter imageAdapter;
	NoScrollGridView image_gridview;
	/**
	 * Request code checked in onActivityResult: a returned "content" of "200" finishes this screen
	 * and "100" leaves it open.
	 */
	private static final byte PASSWORD = 110;
	private BaseApplication application;
	
	/**
	 * Subject rows from command 100615, each a map with string keys "name" and "id". The same list
	 * object is handed to SelectSubjectActivity, which also gets a "check" key written into its
	 * rows.
	 */
	List<HashMap<String, String>> sujectList = new ArrayList<HashMap<String, String>>();
	/**
	 * Class rows from command 100616, in the same name/id map form. The list is also handed to
	 * MoreClassActivity by reference, so onDestroy clearing MoreClassActivity.sujectList empties
	 * this list as well.
	 */
	List<HashMap<String, String>> gradeList = new ArrayList<HashMap<String, String>>();
	/**
	 * -1 means no subject has been chosen yet. Publishing rejects values below 0, except under the
	 * com.kuaike.app package, where the value is turned into 0. The handler sets it to 0 when the
	 * server returns no subjects.
	 */
	int subjectId = -1;//作业科目
	/**
	 * Each id is added only if not already present, so the list has no duplicates. It is joined
	 * into sdfClassId as "id," pieces when the homework is published or saved as a draft.
	 */
	List<String> gradeCheckIdList = new ArrayList<String>();//作业班级id
	/**
	 * Kept in step with gradeCheckIdList by onCheckedChanged and onResume. A draft uses these
	 * names as its class label when there are three or fewer classes.
	 */
	private List<String> gradeCheckNamedList=new ArrayList<String>();

	/**
	 * Default due time computed in initView, either the next day or the coming Monday at 08:00.
	 * onResume falls back to it whenever the shared picker time is not positive.
	 */
	private long initDate;
	
	private static final int CAMERA_REQUEST_CODE = 1;  
	
	
	/**
	 * Attached pictures, each an Image holding a local file path. Camera shots, picker results and
	 * draft images all land here, and publish refuses more than three.
	 */
	public List<Image> picList = new ArrayList<Image>();
	/**
	 * Passed to PostHomework. In the shown code it is filled only on the draft-saving path, which
	 * adds the first picture as both original and thumb.
	 */
	List<Image> picSelect =new ArrayList<Image>();
	/**
	 * Number of pictures already handed to sendPic. sendPic increments it before uploading, and
	 * message 9 compares it with picList.size() to decide whether another picture remains.
	 */
	int picIndex = 0;// 选择的第几张图片
	/**
	 * Holds at most one recorded clip: the voice button refuses to open the recorder once an entry
	 * exists, and publish refuses more than one.
	 */
	List<DymicBean> videoFileList = new ArrayList<DymicBean>();// 语音文件
	List<Audio> videoSelect =new ArrayList<Audio>();
	private HomeworkVideoAdapter vidoeAdapter;
	private NoScrollGridView video_gridview;
	

	
	
	/**
	 * Character limit enforced by afterTextChanged and shown as the remaining count in
	 * sendContentSize.
	 */
	private static final int MAX_COUNT = 250;
	private int editStart;
	private int editEnd;
	private TextView sendContentSize;
	
	/**
	 * Snapshot of the text box taken when publishing or saving a draft. sendHomeWork posts it, and
	 * the success branch puts it into the result intent or the chat message.
	 */
	private String content;
	/**
	 * Due time in epoch milliseconds, reloaded from ShareData.datePickerTime on every resume.
	 * Publish refuses values of 0 or less.
	 */
	private long time;
	/**
	 * Comma-terminated class id list sent to the server, for example ids 12 and 15 give "12,15,".
	 * In newsChat mode it comes from the 100629 reply instead of the chosen classes.
	 */
	private StringBuffer sdfClassId;
	
	/**
	 * These chat fields are overwritten for each returned homework item in insertHomeWorkMessage
	 * and read by updateSession.
	 */
	private String sessionId; 
	private String senderId; 
	private String receiverId;
	private String mChatType;
	private String mChatName;
	
	private ImageView iv_chat_record;
	private LinearLayout ll_voice;
	/**
	 * Recording panel inflated in initAnim and added into ll_voice. The voice button shows it, and
	 * the stop, error and too-short callbacks hide it.
	 */
	private View mRecAudioDialog;
	private Toast mRecAudioShortToast;
	ScrollView mScrollView;
	private ImageView mRecAudioDialogImg;
	TextView mRecAudioDialogLength;
	TextView mRecAudioDialogTxt;
	private AnimationDrawable mRecAudioImgAnim;
	private AnimationDrawable mAudioBtnSmallLeft;
	private AnimationDrawable mAudioBtnAnimRight;
	private File mRecordFile;
	AudioUtility mAudioUtility;

	private long homeWorkId;
	
	/**
	 * sendHomeWork overwrites this with -1 whenever the package is not com.kuaike.app, so the
	 * popup choice only reaches the server under that package.
	 */
	int msgSendType = 0;//0表示同时发送APP消息和短信，1表示仅发送APP消息
	String userName=null;
	String uName=null;
	/**
	 * Read from the "form" extra. "newsChat" locks the class to contactsGroups, takes the class id
	 * from command 100629, and makes a successful publish return a result instead of writing chat
	 * records.
	 */
	String from;
	ContactsGroups contactsGroups;
	
	/**
	 * Whole seconds shown while recording, advanced by handler message 3 once per second and reset
	 * to 0 before each recording.
	 */
	int audiolength = 0;
	/**
	 * Holds the target .jpg path of a camera capture between launching the camera and its result
	 * in onActivityResult.
	 */
	String audioFilePath;
	/**
	 * Voice clip length in milliseconds, stored with a draft so that reopening the draft can
	 * restore it.
	 */
	int caogaodurtion;
	
	Context mContext;
	
	boolean isCamer = false;
	boolean isPicSelete = false;
	/**
	 * Always sent as 0 in the PostHomework call.
	 */
	private int withoutSchoolSign = 0;
	private int positionImg = 0;
	
	
	/**
	 * Order matters here. initView must run before initAnim because initAnim adds the recording
	 * panel into ll_voice. The progress dialog opened here is closed by the first onGetResult.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.createativity_layout);
		mContext = this;
		DialogUtil.showProgressDialog(this, "正在加载数据");
		userName=role.getUsername();
		// When the password check finds an active lockout, it calls finish(), but the rest of
		// onCreate still runs.
		checkPasswordState(); // 检查密码
		 uName=userName;
		initView();
		initAnim();
		// Starts the load chain: the 100615 reply posts message 1, which in turn requests the
		// class list.
		HomeWorkRequestApi.getInstance().getSubject(this,0,this);
		// Clears any picture picks left over from an earlier screen, so the first onResume does
		// not replace picList with them.
		Util.getCheckList().clear();
	}
	
	private void initHwForUI() {
		HomeworkRemenberBean hw = null;
		try {
			hw = OldHomeworkDBHelper.getInstance().getHw();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (hw != null) {
			subjectId = hw.getObjectIds();
			choose_subject.setText(hw.getObjectNames());
			choose_grade.setText(hw.getClassNames());
			
			String[] split = hw.getClassIds().split(",");
			for (int i = 0; i < split.length; i++) {
				if (!gradeCheckIdList.contains(split[i])) {
					gradeCheckIdList.add(split[i]);
				}
			}
		}		
	}
	
	
	private HomeworkListBean mbean;
	/**获取到传过来的bean**/
	private void getBundle(){
		mbean = (HomeworkListBean) this.getIntent().getSerializableExtra("bean");
		/** 如果为空则不是从草稿箱过来的*/
		if (mbean != null) {
			subjectId = mbean.getSubjectId();
			choose_subject.setText(mbean.getSubjectName());
			choose_grade.setText(mbean.getClassName());
			// Trailing empty pieces are dropped by split, so "3,5,3," yields 3, 5 and 3, and the
			// contains check keeps only 3 and 5.
			String[] split = mbean.getClassidstring().split(",");
			for (int i = 0; i < split.length; i++) {
				if (!gradeCheckIdList.contains(split[i])) {
					gradeCheckIdList.add(split[i]);
				}
			}
			
			/*根据标志获取图片*/
			if(mbean.getImages()!=null){
				picList.clear();
				// picList now refers to the draft's own image list rather than a copy made here.
				picList = mbean.getImages();
				handler.sendEmptyMessage(10);
			}
			/*根据标志获取语音*/
			if(mbean.getAudios()!=null){
				DymicBean item = new DymicBean();
				item.setDuration(mbean.getAudios().get(0).getDuration());
				// Kept so that saving this draft again writes the same duration.
				caogaodurtion=mbean.getAudios().get(0).getDuration();
				item.setFilePaht(new File(mbean.getAudios().get(0).getFilePath()));
				videoFileList.add(item);
				vidoeAdapter = new HomeworkVideoAdapter(getApplication(), videoFileList);
				video_gridview.setAdapter(vidoeAdapter);
				if(videoFileList.size()>0){
					video_gridview.setVisibility(View.VISIBLE);
				}
			}
			
			homework_content.setText(mbean.getContent());
		}
	}

	/**
	 * 检测密码输入状态进入密码输入界面
	 */
	private long datatime = 0;
	private long nowdatatiem = 0;

	/**
	 * Runs only when password protection is on and the user type is 1. With no recent lockout
	 * (datatime is 0, or at least 300000 ms have passed) it schedules the password screen.
	 * Otherwise it shows the seconds left and closes. For example, 120000 ms after a lockout the
	 * toast says 300 - 120 = 180 seconds.
	 */
	private void checkPasswordState() {
		application = (BaseApplication) getApplicationContext();
		nowdatatiem = System.currentTimeMillis();
		datatime = application.getDataTime();
		if (application.getPasswordState() && role.getUserType() == 1) {
			// The negation is true when datatime is 0 or the elapsed time is at least five
			// minutes; both cases go to the password check.
			if (!(nowdatatiem - datatime < 300000 && datatime != 0)) {
					gotoPasswordActivity();
			} else {
				long times = 300 - (nowdatatiem - datatime) / 1000;
				ToastUtil.showToast(this, "由于你之前连续输错3次，请等" + times + "秒后在试！");
				finish();
			}

		}
	}

	/**
	 * 进入密码输入框
	 */
	private void gotoPasswordActivity() {
		// The Handler is created on the main thread, so the PasswordCheckRunnable runs there 200
		// ms later.
		new Handler().postDelayed(new PasswordCheckRunnable(this), 200);
	}

	/**
	 * Reads the launch extras, resets leftover chooser state, computes the default due time, binds
	 * views and listeners, and sets the placeholder subject and class labels.
	 */
	private void initView() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			from = bundle.getString("form");
			contactsGroups = (ContactsGroups) bundle.getSerializable("contactsGroups");
		}
		
		checkSubjectList = new ArrayList<HashMap<String, String>>();
		checkClassList = new ArrayList<HashMap<String, String>>();
		// The static class selection from an earlier visit is emptied so onResume does not apply
		// it to this new homework.
		if(MoreClassActivity.checkList != null){
			MoreClassActivity.checkList.clear();
		}
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK counts Sunday as 1, so after subtracting 1 Friday is 5. On a Friday the
		// default is three days later (Monday) at 08:00; on other days it is tomorrow at 08:00.
		// Calendar rolls the date over month ends, so January 31 + 1 becomes February 1. Seconds
		// and milliseconds keep their current values because set() does not touch them.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 5) {
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE) + 3, 8, 0);
		} else {
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE) + 1, 8, 0);
		}
		initDate= calendar.getTimeInMillis();
		// Published to ShareData so that onResume, which reads datePickerTime back into time,
		// starts from this default.
		ShareData.getInstance().datePickerTime = initDate;
		sendContentSize = (TextView) findViewById(R.id.send_sms_word_count);
		
		/*------------------------语音-------------------------*/
		iv_chat_record = (ImageView) findViewById(R.id.iv_voice_add);
		iv_chat_record.setOnClickListener(this);
		/*------------------------语音-------------------------*/
		iv_time_remind = (ImageView) findViewById(R.id.iv_remind_add);
		iv_time_remind.setOnClickListener(this);
		chat_btn_image = (ImageView) findViewById(R.id.iv_pic_add);
		chat_btn_image.setOnClickListener(this);
		
		/*------------------------语音-------------------------*/
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		
		grade_layout = (LinearLayout) findViewById(R.id.grade_layout);
		subject_radioGroup = (RadioGroup) findViewById(R.id.subject_radioGroup);
		
		back = (ImageView) findViewById(R.id.create_btn_back);
		back.setOnClickListener(this);
		
		choose_time_btn = (TextView) findViewById(R.id.choose_time_btn);
		homework_content = (EditText) findViewById(R.id.homework_content);
		homework_content.addTextChangedListener(this);
		homework_content.setHint("请输入作业内容，不少于10个字");

		subject_1 = (RadioButton) findViewById(R.id.subject_1);
		subject_1.setOnClickListener(this);
		// The first subject button starts checked; the handler fills its text and tag once
		// subjects arrive.
		subject_1.setChecked(true);
		subject_2 = (RadioButton) findViewById(R.id.subject_2);
		subject_2.setOnClickListener(this);
		subject_3 = (RadioButton) findViewById(R.id.subject_3);
		subject_3.setOnClickListener(this);
		
		grade_1 = (CheckBox) findViewById(R.id.grade_1);
		grade_1.setOnCheckedChangeListener(this);
		grade_2 = (CheckBox) findViewById(R.id.grade_2);
		grade_2.setOnCheckedChangeListener(this);
		grade_3 = (CheckBox) findViewById(R.id.grade_3);
		grade_3.setOnCheckedChangeListener(this);
	
		Button create_text = (Button) findViewById(R.id.create_text);
		create_text.setOnClickListener(this);
		
		choose_subject = (TextView) findViewById(R.id.choose_subject);
		choose_subject.setOnClickListener(this);
		choose_grade = (TextView) findViewById(R.id.choose_grade);
		// In newsChat mode the class is fixed to the chat group, so the class chooser is disabled
		// and gets no click listener.
		if("newsChat".equals(from)){
			choose_grade.setEnabled(false);
			choose_grade.setOnClickListener(null);
		}else{
			choose_grade.setEnabled(true);
			choose_grade.setOnClickListener(this);
		}
		
		image_gridview = (NoScrollGridView) findViewById(R.id.image_gridview);
		video_gridview = (NoScrollGridView) findViewById(R.id.video_gridview);
		
		mTvSendType = (TextView) findViewById(R.id.tv_sendtype);
		mTvSendType.setOnClickListener(this);
		
		findViewById(R.id.ll_sendtype_layout).setVisibility(View.VISIBLE);
		
		choose_subject.setText("选择科目");
		choose_grade.setText("选择班级");
		
	}
	
	/*-------------------------------开始语音功能-----------------------------------*/
	boolean isAudioBtnTouch = false;
	/**
	 * Creates the AudioUtility with this activity as its status listener, loads the animations,
	 * and inserts the recording panel into ll_voice. The panel image acts as a toggle button on
	 * touch-down.
	 */
	private void initAnim() {
		mAudioUtility = new AudioUtility(this, this);
		mRecAudioImgAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.chat_record_audio_dialog_anim);
		mAudioBtnSmallLeft = (AnimationDrawable) getResources().getDrawable(R.drawable.chat_audio_playing_left_anim);
		mAudioBtnAnimRight = (AnimationDrawable) getResources().getDrawable(R.drawable.chat_audio_playing_right_anim);
		mRecAudioDialog = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
		mRecAudioDialogImg = (ImageView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_img);
		mRecAudioDialogTxt = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_txt);
		mRecAudioDialogLength = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_length);
		mRecAudioDialog.setVisibility(View.VISIBLE);

		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		
		ll_voice.addView(mRecAudioDialog);
		mRecAudioDialogImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is handled, and returning false leaves the event to the view's
				// normal handling.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					KeyboardUtility.closeKeyboard(HomeworkCreateActivity.this);
					// Starting a recording also schedules handler message 3 after one second; the
					// handler keeps rescheduling it while isAudioBtnTouch stays true.
					if(!isAudioBtnTouch){
						mAudioUtility.recordAudioBegin();
						isAudioBtnTouch = true;
						mRecAudioDialogTxt.setText(R.string.record_audio_dialog_stop);
						mRecAudioDialogLength.setText(audiolength + "″");
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessageDelayed(msg, 1000);
					}else{
						// The clip length kept with the recording comes from the seconds argument
						// of onRecordStop, not from this on-screen counter.
						audiolength = 0;
						mAudioUtility.recordAudioEnd();
						isAudioBtnTouch = false;
					}
					break;

				default:
					break;
				}
				return false;
			}
			
		});
		
	}
	/*-------------------------------结束语音功能-----------------------------------*/

	private boolean isfirst = true;
	
	/**
	 * Replaced on every resume by the static lists of MoreClassActivity and SelectSubjectActivity;
	 * clearing checkSubjectList therefore clears SelectSubjectActivity.checkList itself.
	 */
	private List<HashMap<String, String>> checkSubjectList;
	private List<HashMap<String, String>> checkClassList;
	
	/**保存到草稿箱的作业**/
	private ArrayList<HomeworkListBeanTwo> mHomeworkListBeanlist = new ArrayList<HomeworkListBeanTwo>();
	/**删除图片**/
	private ArrayList<File> detelefile = new ArrayList<File>();
	
	@Override
	public void onGetResult(String url, String cmd, JSONObject response,int status) {
	    // Runs for every reply, so the loading or uploading dialog closes even after intermediate
	    // requests such as the class list.
	    DialogUtil.closeProgressDialog();
		if(status==0&&response!=null){
			try{
				String state=response.getString("state");
				if(state.equals("1")){
					if(cmd.equals("100615")){
					    // A fresh list replaces the old one, so a later reply never mixes with
					    // earlier rows. Ids are kept as strings.
					    JSONArray array = (JSONArray) response.get("items");
					    sujectList = new ArrayList<HashMap<String,String>>();
					    for (int i = 0; i < array.length(); i++) {
					           HashMap<String,String> map = new HashMap<String, String>();
					           JSONObject object = (JSONObject) array.get(i);
					           map.put("name", ""+object.getString("name"));
					           map.put("id", ""+object.getString("id"));
					           sujectList.add(map);
					           }
					    LogUtil.showLog("subjectSize", ""+sujectList.size());
					    // The UI is updated through message 1 rather than directly; message 1 also
					    // triggers the class request.
					    handler.sendEmptyMessage(1);
					}else if("100616".equals(cmd)){
						JSONArray array = (JSONArray) response.get("items");
					    gradeList = new ArrayList<HashMap<String,String>>();
					    for (int i = 0; i < array.length(); i++) {
					           HashMap<String,String> map = new HashMap<String, String>();
					           JSONObject object = (JSONObject) array.get(i);
					           map.put("name", ""+object.getString("name"));
					           map.put("id", ""+object.getString("id"));
					           gradeList.add(map);
					           }
					    LogUtil.showLog("gradeList", ""+gradeList.size());
					    handler.sendEmptyMessage(2);
					}else if("10069".equals(cmd)){
						// items.get(0) supplies the homework id returned in newsChat mode, and the
						// whole list feeds insertHomeWorkMessage otherwise.
						MsgHomeWorkResult msgHomeWorkResult = JsonParser.parseObject(response.toString(), MsgHomeWorkResult.class);
						List<MsgHomeWorkList> items = msgHomeWorkResult.getItems();
						ToastUtil.showToast(getApplicationContext(), "发送作业成功！");
						// From a chat, the launching intent is returned with the text, the subject
						// label and the new homework id. In other cases a chat record and session
						// are written for each returned item. Both paths then open HomeActivity.
						if("newsChat".equals(from)){
							Intent data = getIntent();
							data.putExtra("content", content);
							data.putExtra("subject", choose_subject.getText().toString());
							data.putExtra("homeWorkId", items.get(0).getId());
							setResult(RESULT_OK, data);
							finish();
						}else{
							insertHomeWorkMessage(items);
							finish();
						}
						ActivityNavigator.startActivity(this, IntentStaticString.HomeActivityStr);
					}else if("100629".equals(cmd)){
						// The "PAR_CLA_" prefix is stripped and the list is rebuilt from scratch,
						// so "PAR_CLA_42" gives sdfClassId "42,". Publishing in newsChat mode uses
						// this value unchanged.
						String classId = response.getString("classId").replace("PAR_CLA_", "");
						sdfClassId = new StringBuffer("");
						sdfClassId.append(classId+",");
					}
				}else{
					if("10069".equals(cmd)){
						if(response!=null){
							// pkName is not declared in this class. For state "102" under
							// com.kuaike.app the server message is shown with the activity
							// context; for other failures it is shown with the application
							// context.
							if(state.equals("102")&&"com.kuaike.app".equals(pkName)){
								ToastUtil.showToast(mContext, response.getString("msg"));
							}else{
								ToastUtil.showToast(getApplicationContext(), response.getString("msg"));
							}
						}else{
							ToastUtil.showToast(getApplicationContext(), "发送作业失败");
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs even if parsing above threw. After a successful publish it clears the text
				// and finishes again. Any exception here is only printed.
				if("10069".equals(cmd)){
					try {
						if(response.getString("state").equals("1")){
							clean();
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			// Covers a non-zero status or a missing body.
			ToastUtil.showToast(getApplicationContext(), "请求失败！");
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_pic_add) {// 图片
			KeyboardUtility.closeKeyboard(HomeworkCreateActivity.this);
			menuWindow = new SelectPicPopupWindow(HomeworkCreateActivity.this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置布局显示的位置
		} else if (id == R.id.iv_voice_add) {// 语音
			// Only one voice clip is allowed, so the recorder panel is not reopened while one is
			// attached.
			if(videoFileList.size()>=1){
				ToastUtil.showToast(getApplicationContext(), "只能发送一段语音,长按可以删除语音！");
			}else{
				audiolength = 0;
				setVoice2TextViewVisible();
				mRecAudioDialogImg.setImageResource(R.drawable.record_animate_02);
				mRecAudioDialogLength.setText(audiolength + "″");
				ll_voice.setVisibility(View.VISIBLE);
				mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
				mRecAudioDialog.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.iv_remind_add) {// 提醒时间
			// DatePickerActivity is started without a result code; onResume reads the chosen time
			// back from ShareData.
			Intent intent = new Intent(this,DatePickerActivity.class);
			startActivity(intent);
		} else if (id == R.id.create_btn_back) {// 返回
			// Asks for confirmation through HomeworkDialogActivity (type "3", request 100) when
			// there is text, a picture or a clip together with at least one class and a subject
			// above 0, or when editing a draft. Otherwise it clears the text and closes. onKeyDown
			// repeats this same test.
			if((homework_content.getText().toString().length()>0||picList.size()>0||videoFileList.size()>0)&&gradeCheckIdList.size()>0&&subjectId>0){
				Intent intent2=new Intent(HomeworkCreateActivity.this, HomeworkDialogActivity.class);
				intent2.putExtra("type", "3");
				startActivityForResult(intent2,100);
			}else{
				if(mbean!=null){
					Intent intent2=new Intent(HomeworkCreateActivity.this, HomeworkDialogActivity.class);
					intent2.putExtra("type", "3");
					startActivityForResult(intent2,100);
				}else{
					clean();
					finish();
				}
			}
		} else if (id == R.id.choose_subject) {//选择科目
			Intent intent_subject = new Intent(this,SelectSubjectActivity.class);
			// The subject chooser reads its state from statics. The current subject is marked with
			// "check" = "0" and copied into sujectcheckList; every other row gets an empty mark.
			// Ids are compared as strings, so subjectId 7 matches id "7".
			SelectSubjectActivity.sujectcheckList.clear();
			for (HashMap<String, String> bean : sujectList) {
				if(bean.get("id").equals(""+subjectId)){
					bean.put("check", "0");
					SelectSubjectActivity.sujectcheckList.add(bean);
				}else{
					bean.put("check", "");
				}
			}
			SelectSubjectActivity.sujectList = sujectList;
			startActivity(intent_subject);
		} else if (id == R.id.choose_grade) {//选择班级
			Intent intent_grade = new Intent(this,MoreClassActivity.class);
			// Every chosen id is matched against gradeList, and the matching rows are marked "0"
			// and passed to MoreClassActivity together with the full list.
			List<HashMap<String, String>> gradescheckList = new ArrayList<HashMap<String, String>>();
			for(int i=0; i<gradeCheckIdList.size(); i++){
				for(int j=0; j<gradeList.size(); j++){
					if(gradeCheckIdList.get(i).equals(gradeList.get(j).get("id"))){
						gradeList.get(j).put("check", "0");
						gradescheckList.add(gradeList.get(j));
					}
				}
			}
			MoreClassActivity.sujectList = gradeList;
			MoreClassActivity.gradescheckList = gradescheckList;
			startActivity(intent_grade);
		} else if (id == R.id.subject_1) {
			// The tag is set only when the handler laid out one to three subjects, so it is
			// checked first. Changing the subject requests that subject's classes (command
			// 100616).
			if(v.getTag() != null){
				subjectId = Integer.parseInt((String) v.getTag());
				HomeWorkRequestApi.getInstance().getSubjectCorrespondingForClass(this, 0, subjectId, this);
			}
		} else if (id == R.id.subject_2) {
			subjectId = Integer.parseInt((String) v.getTag());
			HomeWorkRequestApi.getInstance().getSubjectCorrespondingForClass(this, time, subjectId, this);
		} else if (id == R.id.subject_3) {
			subjectId = Integer.parseInt((String) v.getTag());
			HomeWorkRequestApi.getInstance().getSubjectCorrespondingForClass(this, time, subjectId, this);
		} else if (id == R.id.create_text) {//发布
			KeyboardUtility.closeKeyboard(this);
			content = homework_content.getText().toString();
			// Validation order is: there must be text, a picture or a clip; under com.kuaike.app
			// the trimmed text needs at least 10 characters; then subject, classes, time, at most
			// three pictures and at most one clip.
			if (StringUtil.isEmpty(content)&&picList.size()==0&&videoFileList.size()==0) {
				ToastUtil.showToast(this, "请输入作业内容");
			}else if("com.kuaike.app".equals(getPackageName())&&content.trim().length()<10){
				ToastUtil.showToast(this, "请输入作业内容，不少于10个字");
			}else {
				// Outside newsChat mode the class list is rebuilt from the chosen ids; in newsChat
				// mode the value from command 100629 is used.
				if(!"newsChat".equals(from)){
					sdfClassId = new StringBuffer("");
					for (String string : gradeCheckIdList) {
						if (!sdfClassId.toString().contains(string)) {
							sdfClassId.append(string+",");
						}
					}
				}
				// Under com.kuaike.app a missing subject is sent as 0; every other package must
				// pick a subject.
				if (subjectId < 0) {
					if (!"com.kuaike.app".equals(pkName)) {
						ToastUtil.showToast(getApplicationContext(), "请选择科目！");
						return;
					}
					subjectId = 0;
				}
				if (sdfClassId.length() <= 0) {
					ToastUtil.showToast(getApplicationContext(), "请选择班级！");
				} else if (time <= 0) {
					ToastUtil.showToast(getApplicationContext(), "请选择作业时间！");
				} else if (picList.size() > 3) {
					ToastUtil.showToast(getApplicationContext(), "最多只能选择3张图片,长按可以删除添加的图片");
				} else if (videoFileList.size() > 1) {
					ToastUtil.showToast(getApplicationContext(), "最多只能上传一段语音,长按可以删除添加的语音");
				} else {
					StringBuffer b = new StringBuffer();
					b.append(""+content);
					if(picList.size()>0){
						b.append("\r\n包括" + picList.size() + "张图片");
					}	
					if(videoFileList.size()>0){
						b.append("\r\n包括一段语音");
					}
					// The chosen subject and classes are remembered in OldHomeworkDBHelper before
					// confirming; a failure there is printed and does not stop publishing.
					HomeworkRemenberBean hw = new HomeworkRemenberBean();
					hw.setObjectIds(subjectId);
					hw.setObjectNames(choose_subject.getText().toString());
					hw.setClassIds(sdfClassId.toString());
					hw.setClassNames(choose_grade.getText().toString());
					try {
						OldHomeworkDBHelper.getInstance().insertHomework(hw);
					} catch (Exception e) {
						e.printStackTrace();
					}
					submitDialog();
				}
			}
		} else if (id == R.id.tv_sendtype) {
			// The popup is created once and reused; its buttons set msgSendType to 0 or 1 and
			// update the label.
			if(mSendTypeWindow==null){
				mSendTypeWindow = new SelectSendTypePopupWindow(HomeworkCreateActivity.this, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mSendTypeWindow.dismiss();
						int viewId = v.getId();
						if (viewId == R.id.btn_name1) {
							msgSendType = 0;
							mTvSendType.setText("同时发送APP消息和短信");
						} else if (viewId == R.id.btn_name2) {
							msgSendType = 1;
							mTvSendType.setText("仅发送APP消息");
						}
					}
				});
			}
			mSendTypeWindow.showPopupWindows(v, msgSendType);
		}
	}
	
	/**
	 * Main-thread message codes: 1 lays out subjects, 2 lays out classes, 3 is the recording
	 * second tick, 8 posts the homework, 9 takes the next upload step, 10 rebuilds the image grid,
	 * and FAIL_UPLOAD_FILE reports an upload failure.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The tick stops rescheduling itself as soon as isAudioBtnTouch turns false.
			if(msg.what == 3){
				audiolength = audiolength + 1;
				mRecAudioDialogLength.setText(audiolength + "″");
				if(isAudioBtnTouch){
					Message msg2 = handler.obtainMessage();
					msg2.what = 3;
					handler.sendMessageDelayed(msg2, 1000);
				}
			}else if (msg.what == 8){
				sendHomeWork();
			}else if (msg.what == 9){
				// When picIndex has reached picList.size(), every picture is done, so the clip is
				// uploaded if present and the homework is posted otherwise. Otherwise picture
				// picIndex is uploaded. With two pictures, submitDialog uploads index 0 (picIndex
				// becomes 1), message 9 uploads index 1 (picIndex becomes 2), and the next message
				// 9 moves on.
				if (picIndex == picList.size()){
					if(videoFileList.size()>0){
						File file = videoFileList.get(0).getFilePaht();
						sendVideo(file.getPath());
					}else {
						picIndex =0;
						sendHomeWork();
					}
				} else{
					sendPic(new File(picList.get(picIndex).getFilePath()), picList.get(picIndex).getFilePath());
				}
			}else if (msg.what == 10){
				isCamer=false;
				// A new adapter is built each time so the grid reflects the current picList, which
				// may have been replaced by another list object.
				imageAdapter = new DymicImageAdapter(HomeworkCreateActivity.this,picList, image_gridview);
				image_gridview.setAdapter(imageAdapter);
				if(picList.size()>0){
					image_gridview.setVisibility(View.VISIBLE);
				}
			}else if (msg.what == 1){
				// The class request uses subjectId as it is at this moment, before the branch
				// below assigns the first subject's id.
				HomeWorkRequestApi.getInstance().getSubjectCorrespondingForClass(mContext,0,subjectId, HomeworkCreateActivity.this);
				if(sujectList!= null){
					int size = sujectList.size();
					LogUtil.showLog("sujectSize:", ""+size);
					// With no subjects, the label reads "其他", becomes unclickable and loses its
					// arrow, and subjectId 0 is used.
					if(size==0){
						choose_subject.setVisibility(View.VISIBLE);
						choose_subject.setEnabled(false);
						subjectId = 0;
						choose_subject.setText("其他");
						choose_subject.setCompoundDrawables(null, null, null, null);
					}else{
						int id = Integer.parseInt(sujectList.get(0).get("id"));
						// More than three subjects hides the radio buttons and shows the chooser
						// label. One to three subjects makes the first one the default and puts
						// each name and id on a button, which the click handler parses back.
						if(size>3){
							choose_subject.setVisibility(View.VISIBLE);
							subject_radioGroup.setVisibility(View.GONE);
						}else{
							subjectId = id;
							if(size==1){
								HashMap<String, String> map = sujectList.get(0);
								subject_1.setText(map.get("name"));
								subject_1.setTag(map.get("id"));
								subject_1.setVisibility(View.VISIBLE);
								subject_2.setVisibility(View.INVISIBLE);
								subject_3.setVisibility(View.INVISIBLE);
							}else if(size==2){
								HashMap<String, String> map = sujectList.get(0);
								subject_1.setText(map.get("name"));
								subject_1.setTag(map.get("id"));
								HashMap<String, String> map2 = sujectList.get(1);
								subject_2.setText(map2.get("name"));
								subject_2.setTag(map2.get("id"));
								subject_1.setVisibility(View.VISIBLE);
								subject_2.setVisibility(View.VISIBLE);
								subject_3.setVisibility(View.INVISIBLE);
							}else if(size==3){
								HashMap<String, String> map = sujectList.get(0);
								subject_1.setText(map.get("name"));
								subject_1.setTag(map.get("id"));
								HashMap<String, String> map2 = sujectList.get(1);
								subject_2.setText(map2.get("name"));
								subject_2.setTag(map2.get("id"));
								HashMap<String, String> map3 = sujectList.get(2);
								subject_3.setText(map3.get("name"));
								subject_3.setTag(map3.get("id"));
								subject_1.setVisibility(View.VISIBLE);
								subject_2.setVisibility(View.VISIBLE);
								subject_3.setVisibility(View.VISIBLE);
							}
						}
					}
				}else{
					choose_subject.setEnabled(false);
					choose_subject.setVisibility(View.VISIBLE);
					subjectId = 0;
					choose_subject.setText("其他");
					choose_subject.setCompoundDrawables(null, null, null, null);
				}
			}else if(msg.what == 2){
				// More than three classes uses the MoreClassActivity chooser. One class is
				// auto-selected and shown as text. Two or three show checkboxes, pre-checked from
				// gradeCheckIdList. In newsChat mode only the class whose name equals the chat
				// group's name is shown and selected.
				if(gradeList != null && gradeList.size()!=0){
					int size = gradeList.size();
					if(size > 3){
						grade_layout.setVisibility(View.GONE);
						choose_grade.setVisibility(View.VISIBLE);
					}else{
						grade_layout.setVisibility(View.VISIBLE);
						choose_grade.setVisibility(View.GONE);
						if(size == 1){
							choose_grade.setVisibility(View.VISIBLE);
							HashMap<String, String> map = gradeList.get(0);
							choose_grade.setText(map.get("name"));
							if(!gradeCheckIdList.contains(map.get("id"))){
								gradeCheckIdList.add(map.get("id"));
							}
							
						}else if(size == 2){
							if("newsChat".equals(from)){
								if(contactsGroups != null){
									for (int i = 0; i < gradeList.size(); i++) {
										HashMap<String, String> map = gradeList.get(i);
										if(map.get("name").equals(contactsGroups.getName())){
											choose_grade.setVisibility(View.VISIBLE);
											choose_grade.setText(map.get("name"));
											if(!gradeCheckIdList.contains(map.get("id"))){
												gradeCheckIdList.add(map.get("id"));
											}
										}
									}
								}
							}else{
								HashMap<String, String> map = gradeList.get(0);
								grade_1.setText(map.get("name"));
								// The tag has to be set before setChecked, because setChecked
								// fires onCheckedChanged, which reads the id and name from the
								// tag.
								grade_1.setTag(map);
								if(gradeCheckIdList.contains(map.get("id"))){
									grade_1.setChecked(true);
								}
								HashMap<String, String> map2 = gradeList.get(1);
								grade_2.setText(map2.get("name"));
								grade_2.setTag(map2);
								if(gradeCheckIdList.contains(map2.get("id"))){
									grade_2.setChecked(true);
								}
								
								grade_1.setVisibility(View.VISIBLE);
								grade_2.setVisibility(View.VISIBLE);
								grade_3.setVisibility(View.GONE);
							}
						}else if(size == 3){
							if("newsChat".equals(from)){
								if(contactsGroups != null){
									for (int i = 0; i < gradeList.size(); i++) {
										HashMap<String, String> map = gradeList.get(i);
										if(map.get("name").equals(contactsGroups.getName())){
											choose_grade.setVisibility(View.VISIBLE);
											choose_grade.setText(map.get("name"));
											if(!gradeCheckIdList.contains(map.get("id"))){
												gradeCheckIdList.add(map.get("id"));
											}
										}
									}
								}
							}else{
								HashMap<String, String> map = gradeList.get(0);
								grade_1.setText(map.get("name"));
								grade_1.setTag(map);
								if(gradeCheckIdList.contains(map.get("id"))){
									grade_1.setChecked(true);
								}
								HashMap<String, String> map2 = gradeList.get(1);
								grade_2.setText(map2.get("name"));
								grade_2.setTag(map2);
								if(gradeCheckIdList.contains(map2.get("id"))){
									grade_2.setChecked(true);
								}
								HashMap<String, String> map3 = gradeList.get(2);
								grade_3.setText(map3.get("name"));
								grade_3.setTag(map3);
								if(gradeCheckIdList.contains(map3.get("id"))){
									grade_3.setChecked(true);
								}
								grade_1.setVisibility(View.VISIBLE);
								grade_2.setVisibility(View.VISIBLE);
								grade_3.setVisibility(View.VISIBLE);
							}
						}
					}
				
				}
			}else if (msg.what == FAIL_UPLOAD_FILE){
				// Resetting picIndex means a retry uploads again from the first picture.
				picIndex = 0;
				DialogUtil.closeProgressDialog();
				ToastUtil.showToast(mContext, "上传图片失败，请稍后重试...");
			}
		}
	};

	
	/**
	 * Shows an upload dialog and uploads the clip to SENDVOICE_URL + "audio/" + area + "/" +
	 * userId + "/" + userType, with VoiceSendCallback receiving the result.
	 */
	final void sendVideo(String filePath) {
		DialogUtil.showProgressDialog(this, "正在上传语音");
		String url = URLHelper.SENDVOICE_URL + "audio" + "/" + role.getAreaAbb()+ "/" + role.getUserId() + "/" + role.getUserType();
		VoiceSendRequestApi.getInstance().audioSendMobile(this, url,new File(filePath), new VoiceSendCallback(this));
	}

	public List<String> picUrlList = new ArrayList<String>();
	private SelectLkPopupWindow lkMenuWindow;
	/** 发送图片 */
	final void sendPic(File file, String filePath) {
		picIndex++;
		DialogUtil.showProgressDialog(this, "正在上传第"+picIndex+"张图片，请稍候...");
		String groupName = "homework";
		if (pkName.equals("teltaren.xxt.gz")) {
			groupName = "image/homework";
		}else{
			groupName = "homework";
		}
		 detelefile.add(file);
		file = BitmapUtils.compressedImage(this, filePath);
		ImageSendRequestApi.getInstance().imageSendMobile(this, groupName, role.getAreaAbb(), "" + role.getUserId(), "" + role.getUserType(), file,
				new ImageSendCallback(this));
	}
	private void deletetempfile(){
		for(int i=0;i<detelefile.size();i++){
			detelefile.get(i).delete();
		}
	}

	/**
	 * Posts the homework (reply cmd 10069) with the subject, class list, due time, text, user
	 * name, send type, and the picSelect and videoSelect lists. It resets picIndex first so a
	 * later publish starts from the first picture.
	 */
	final void sendHomeWork() {
		picIndex = 0;
		DialogUtil.showProgressDialog(mContext, "正在发布作业...");
		if (!"com.kuaike.app".equals(pkName)) {
			msgSendType = -1;
		}
		HomeWorkRequestApi.getInstance().PostHomework(this, 1, 1,subjectId, "" + sdfClassId.toString(),time, content, 1,"作业短信提示", uName, 4,withoutSchoolSign, picSelect, videoSelect,msgSendType,this);
	}
	

	

	
	/**
	 * Handles the picture menu. Camera capture writes to a timestamped .jpg in the image cache,
	 * and onActivityResult adds it under CAMERA_REQUEST_CODE. The album picker receives the
	 * current paths and a limit of 3, and its selection is read back from Util.getCheckList() in
	 * onResume.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			isPicSelete=true;
			int id = v.getId();
			// The check only rejects when more than three pictures are already attached.
			if(picList.size()>3){
				ToastUtil.showToast(getApplicationContext(), "最多只能选择3张图片,长按可以删除添加的图片");
			}else if (id == R.id.btn_take_photo) {
				// 调用相机拍照
				 Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				 audioFilePath = FileManager.getImageCachePath(mContext)+File.separator+DateUtil.getYYmmddhhmmss(new Date())+".jpg";
				 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(audioFilePath))); // 保存至指定路径
				 startActivityForResult(intent,CAMERA_REQUEST_CODE);
			}else if (id == R.id.btn_pick_photo) {
				Bundle bundle = new Bundle();
				if(picList!=null&&picList.size()>0){
					ArrayList<String> paths = new ArrayList<String>();
					for(Image item:picList){
						if(item!=null&&item.getFilePath()!=null&&item.getFilePath().length()!=0){
							paths.add(item.getFilePath());
						}
					}
					bundle.putStringArrayList("albumSelectedPicture", paths);
				}
				bundle.putInt("pictureMaxCount", 3);
				bundle.putString("formIdentify", "HomeworkCreateActivity");
				ActivityNavigator.startActivityWithExtras(HomeworkCreateActivity.this, IntentStaticString.PickPictureActivityStr, bundle);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// In newsChat mode the class label is the chat group's name, and its real class id is
		// requested (reply cmd 100629).
		if("newsChat".equals(from) && contactsGroups != null){
			choose_grade.setText(contactsGroups.getName());
			MsgNotifyRequestApi.getInstance().getClassIdByGroupId(this, contactsGroups.getId(), this);
		}
		
		checkClassList = MoreClassActivity.checkList;
		checkSubjectList = SelectSubjectActivity.checkList;
		time = ShareData.getInstance().datePickerTime;
		
		// A non-empty picker result replaces picList entirely with one Image per returned path.
		if (Util.getCheckList() != null && Util.getCheckList().size() > 0) {
			if(picList!=null){
				picList.clear();
			}else{
				picList =new ArrayList<Image>();
			}
			for(String item:Util.getCheckList()){
				Image itemImg=new Image();
				itemImg.setFilePath(item);
				picList.add(itemImg);
			}
		}
		handler.sendEmptyMessage(10);
		if (time <= 0) {
			// The chained assignment restores the default in both the field and ShareData, so the
			// label and the later publish agree.
			time=ShareData.getInstance().datePickerTime=initDate;
		}
		choose_time_btn.setText(""+DateUtil.getYyMmDdHh(time));
		StringBuffer g = new StringBuffer();
		// Names are joined with "、" and each entry overwrites subjectId, so the last entry's id
		// wins. For example, a single entry {name 数学, id "3"} gives the label 数学 and subjectId 3.
		for (Map<String, String> map : checkSubjectList) {
			if(!g.toString().equals("")){
				g.append("、"+map.get("name"));
			}else{
				g.append(map.get("name"));
			}
			subjectId = Integer.parseInt(map.get("id"));
		}
		if(!TextUtils.isEmpty(g.toString()))
		choose_subject.setText(g.toString());
		HomeWorkRequestApi.getInstance().getSubjectCorrespondingForClass(this,0, subjectId, this);
		StringBuffer sb = new StringBuffer();
		// The clear empties SelectSubjectActivity.checkList itself, because checkSubjectList
		// refers to it, so the same pick is not applied again on the next resume.
		checkSubjectList.clear();
		// The chosen class ids and names are rebuilt on every resume from
		// MoreClassActivity.checkList alone, skipping repeated ids and joining names with "、".
		gradeCheckIdList.clear();
		gradeCheckNamedList.clear();
		for (Map<String, String> map : checkClassList) {
			String classId = map.get("id");
			if (!gradeCheckIdList.contains(classId)) {
				if (!sb.toString().equals("")) {
					sb.append("、" + map.get("name"));
				} else {
					sb.append(map.get("name"));
				}
				gradeCheckIdList.add(classId);
				gradeCheckNamedList.add(map.get("name"));
				
			}
		}
		if (!TextUtils.isEmpty(sb.toString())) {
			choose_grade.setText(sb.toString());
		}
		// The draft is applied after the chooser lists, so its subject, classes, pictures and clip
		// are added on top of any chooser state.
		if(isfirst){
			isfirst=false;
			getBundle();
		}	
	}

	/**
	 * 页面返回结果的回调
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Handles the camera capture, the confirmation dialog (request 100) and the password
	    // screen (PASSWORD).
	    switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The photo was written to audioFilePath by the camera app, so that path is added
				// to picList and the grid is refreshed through message 10.
				if (hasSdcard()) {
					Image itemImage=new Image();
					itemImage.setFilePath(audioFilePath);
					picUrlList.add(audioFilePath);
					picList.add(itemImage);
					isCamer=true;
					handler.sendEmptyMessage(10);
				} else {
					Toast.makeText(HomeworkCreateActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		// backType "1" starts the publish chain, "2" only clears the text, and "3" reads
		// "iscancel": "1" stays on screen, "2" discards and closes, and any other value saves a
		// draft.
		case 100:
			if(data!=null){
				Bundle extra = data.getExtras();
				String type=extra.getString("backType");
				if("1".equals(type)){
					if(picList.size()>0){
						sendPic(new File(picList.get(0).getFilePath()),picList.get(0).getFilePath());
					}else if(videoFileList.size()>0){
						sendVideo(videoFileList.get(0).getFilePaht().getPath());
					}else{
						sendHomeWork();
					}
				}else if("2".equals(type)){
					clean();
				}else if("3".equals(type)){
					String state=extra.getString("iscancel");
					if(state.equals("1")){
						
					}else if(state.equals("2")){
						clean();
						finish();
					}else{
							// Draft saving repeats the publish checks, except that a subjectId of
							// 0 is also rejected here.
							content = homework_content.getText().toString();
							sdfClassId = new StringBuffer("");
							//检测班级是否重复
							for (String string : gradeCheckIdList) {
								if (!sdfClassId.toString().contains(string)) {
									sdfClassId.append(string+",");
								}
							}
							if (subjectId <= 0) {
								ToastUtil.showToast(getApplicationContext(), "请选择科目！");
							} else if (sdfClassId.length() <= 0) {
								ToastUtil.showToast(getApplicationContext(), "请选择班级！");
							} else if (time <= 0) {
								ToastUtil.showToast(getApplicationContext(), "请选择作业时间！");
							} else if (picList.size() > 3) {
								ToastUtil.showToast(getApplicationContext(), "最多只能选择3张图片,长按可以删除添加的图片");
							} else if (videoFileList.size() > 1) {
								ToastUtil.showToast(getApplicationContext(), "最多只能上传一段语音,长按可以删除添加的语音");
							}else{
								StringBuffer sb=new StringBuffer();
							    sb.append(""+content);
							    if(picList.size()>0){
							    	sb.append("\r\n包括" + picList.size() + "张图片");
							    }
							    if(videoFileList.size()>0){
							    	sb.append("\r\n包括一段语音");
							    }
							    // The class label is split on "、" into at least one piece, so the
							    // draft row is built for any label text.
							    String[] split = choose_grade.getText().toString().split("、"); 
							    if(split.length>0){
							    	HomeworkListBeanTwo item=new HomeworkListBeanTwo();
							    	// The draft row gets the current time as its timestamp, and
							    	// the fixed status values 3 and 1.
							    	item.setDt(System.currentTimeMillis());
							    	item.setStatus(3);
							    	item.setFinishStatus(1);
							    	item.setSubjectId(subjectId);
							    	item.setSubjectName(choose_subject.getText().toString());
							    	item.setClassId(sdfClassId.toString());
							    	StringBuffer bf = new StringBuffer();
									// With more than three classes the chooser label becomes the
									// class name; otherwise the chosen names are joined with a
									// trailing "、", for example "一班、二班、".
									if(gradeList.size()>3){
										item.setClassName(choose_grade.getText().toString());  
									}else{
										for(String g : gradeCheckNamedList){
											bf.append(g+"、");
										}
										item.setClassName(bf.toString());
									}
									
									item.setContent(content);
									if(videoFileList.size()>0){
										Audio itemVideo  = new Audio();
										// Only the first clip is stored, with its path and the
										// caogaodurtion length in milliseconds.
										String path = videoFileList.get(0).getFilePaht().getPath() ;
										itemVideo.setUrl(path); 
										videoSelect.add(itemVideo);
										item.setAudios(path);
										item.setDurtion(String.valueOf(caogaodurtion));
									}
									if(picList.size()>0){
										// The draft's images field gets every path with a trailing
										// comma, for example "a.jpg,b.jpg,", while picSelect only
										// gets the first picture.
										Image itemimg=new Image();
										itemimg.setOriginal(picList.get(0).getFilePath());
										itemimg.setThumb(picList.get(0).getFilePath());
										picSelect.add(itemimg);
										StringBuilder builder = new StringBuilder();
										for(Image imageitem:picList){
											builder.append(imageitem.getFilePath()+",");
										}
										item.setImages(builder.toString());
									}
									mHomeworkListBeanlist.add(item);
									try {
										// When editing an existing draft, its old row is deleted
										// first so the save replaces it rather than adding a
										// second copy.
										if(mbean!=null){
											HomeWorkDBHelper.getInstance(mContext).DeleteHomeWorkBean(String.valueOf(mbean.getId()));
										}
										HomeWorkDBHelper.getInstance(mContext).insertHomeWorkBean(mHomeworkListBeanlist);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								clean();
								finish();
							}
					}
				}
			}
			break;
		// Only "200" closes this screen; "100" leaves it open.
		case PASSWORD:
			if(data!=null){
				String content = data.getStringExtra("content");
				if(content.equals("100")){
					
				}else if(content.equals("200")){
					finish();
				}
			}
			break;
		}
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; camera shots are attached only in
	 * that case.
	 */
	public boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, getIntent());
		finish();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		// MoreClassActivity.sujectList refers to gradeList, so clearing it empties this screen's
		// class list too.
		super.onDestroy();
		if(MoreClassActivity.sujectList != null){
			MoreClassActivity.sujectList.clear();
		}
		clean();
	}

	/**
	 * Clears only the text box; the pictures, clip and selections stay as they are.
	 */
	private void clean() {
		homework_content.setText("");
	}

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
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
		mRecAudioImgAnim.start();
	}
	

	@Override
	public void onRecordStop(String fileName, int seconds) {
		mRecAudioImgAnim.stop();
		setVoice2TextViewGone();
		mRecAudioDialog.setVisibility(View.GONE);
		mRecordFile = new File(FileManager.getAudioCachePath(HomeworkCreateActivity.this) + File.separator + fileName);
		if(mRecordFile.exists()){
			DymicBean item = new DymicBean();
			caogaodurtion=seconds*1000;
			item.setDuration(seconds*1000);
			item.setFilePaht(mRecordFile);
			videoFileList.add(item);
			vidoeAdapter = new HomeworkVideoAdapter(getApplication(), videoFileList);
			video_gridview.setAdapter(vidoeAdapter);
			if(videoFileList.size()>0){
				video_gridview.setVisibility(View.VISIBLE);
			}
		}else{
			UIUtil.showToast(getApplication(), "录音失败，请重试");
			mRecordFile = null;
		}
	}

	@Override
	public void onRecordError() {
		setVoice2TextViewGone();
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.GONE);
		// The error toast reuses the recording panel layout with the too-short icon and the given
		// message.
		intiRecToast(R.string.record_audio_dialog_error);
		mRecAudioShortToast.show();
	}
	
	private void intiRecToast(int RId) {
		final View view = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.record_audio_dialog_img);
		TextView txt = (TextView) view.findViewById(R.id.record_audio_dialog_txt);
		img.setImageResource(R.drawable.record_audio_too_short);
		txt.setText(RId);
		mRecAudioShortToast = new Toast(getApplicationContext());
		mRecAudioShortToast.setGravity(Gravity.CENTER, 0, 0);
		mRecAudioShortToast.setDuration(Toast.LENGTH_SHORT);
		mRecAudioShortToast.setView(view);
	}

	@Override
	public void onRecordTooShort() {
		mRecAudioImgAnim.stop();
		setVoice2TextViewGone();
		mRecAudioDialog.setVisibility(View.GONE);
		ToastUtil.myToastShow(mContext, R.string.record_audio_dialog_too_short);
	}

	@Override
	public void onPlayStart() {
		// Refreshes the clip grid so its item can show the playing state.
		vidoeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayCompletion() {
		mAudioBtnSmallLeft.stop();
		mAudioBtnAnimRight.stop();
		vidoeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		Map<String, String> map  = (Map<String, String>) buttonView.getTag();
		String classId = map.get("id");
		if(checked){
			if(!gradeCheckIdList.contains(classId)){
				gradeCheckIdList.add(classId);
			}
		}else{
			if(gradeCheckIdList.contains(classId)){
				gradeCheckIdList.remove(classId);
			}
		}
		
		String className = map.get("name");
		if(checked){
			if(!gradeCheckNamedList.contains(className)){
				gradeCheckNamedList.add(className);
			}
		}else{
			if(gradeCheckNamedList.contains(className)){
				gradeCheckNamedList.remove(className);
			}
		}
	
	}
	
	/**
	 * Asks for confirmation before publishing. Confirming starts the chain with the first picture,
	 * or the clip if there are no pictures, or posts straight away if there are neither.
	 * Cancelling only closes the dialog.
	 */
	private void submitDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_exit_dialog);

		TextView content = (TextView) window.findViewById(R.id.public_exit_content);
		TextView cancel_txt = (TextView) window.findViewById(R.id.public_exit_cancle);
		TextView submit = (TextView) window.findViewById(R.id.public_exit_submit);

		content.setText("老师，确定发作业吗？");
		content.setMovementMethod(ScrollingMovementMethod.getInstance());

		cancel_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				if (picList.size()>0){
					sendPic(new File(picList.get(0).getFilePath()), picList.get(0).getFilePath());
				} else if(videoFileList.size()>0){
					String path = videoFileList.get(0).getFilePaht().getPath();
					sendVideo(path);
				} else{
					sendHomeWork();
				}
			}
		});
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if((homework_content.getText().toString().length()>0||picList.size()>0||videoFileList.size()>0)&&gradeCheckIdList.size()>0&&subjectId>0){
				Intent intent2=new Intent(HomeworkCreateActivity.this, HomeworkDialogActivity.class);
				intent2.putExtra("type", "3");
				startActivityForResult(intent2,100);
			}else{
				if(mbean!=null){
					Intent intent2=new Intent(HomeworkCreateActivity.this, HomeworkDialogActivity.class);
					intent2.putExtra("type", "3");
					startActivityForResult(intent2,100);
				}else{
					clean();
					finish();
				}
			}
			
			return false;
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		editStart = homework_content.getSelectionStart();
        editEnd = homework_content.getSelectionEnd();
        
        homework_content.removeTextChangedListener(this);
        
        while (calculateLength(s.toString()) > MAX_COUNT) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
        }
        homework_content.setSelection(editStart);
        
        homework_content.addTextChangedListener(this);
        
        setLeftCount();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after){
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
		
	}
	
	/**
	 * Both branches add 1, so the result equals the number of UTF-16 characters; "abc数学" counts as
	 * 5.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 1;
			} else {
				len += 1;
			}
		}
		return Math.round(len);
	}
	/**
	 * An empty box shows "0/250"; otherwise the label shows the characters left, so 40 typed
	 * characters give "210/250".
	 */
	private void setLeftCount() {
		if ("".equals(homework_content.getText().toString())) {
			sendContentSize.setText("0/250");
		} else {
			sendContentSize.setText(String.valueOf((MAX_COUNT  - getInputCount())) + "/250");
		}
	}
	
	private long getInputCount() {
		return calculateLength(homework_content.getText().toString());
	}

	/**
	 * Scrolls to the bottom now, again after 10 ms once the layout has caught up, and then 200
	 * pixels further.
	 */
	private void setVoice2TextViewVisible() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 10);
		mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		mScrollView.scrollBy(0, 200);
	}
	
	private void setVoice2TextViewGone() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 10);
		mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		mScrollView.scrollBy(0, 200);
	}
	
	/**
	 * Writes one group chat record and session for each returned homework. The session id is the
	 * group id plus "-20" (group 88 gives "88-20"), and the sender is area.userType.userId. The
	 * GroupBean is serialized to JSON and parsed back before building the record.
	 */
	private void insertHomeWorkMessage(List<MsgHomeWorkList> homeWorks) {
		if(homeWorks != null && homeWorks.size() > 0){
			for (int i = 0; i < homeWorks.size(); i++) {
				MsgHomeWorkList msgHomeWorkList = homeWorks.get(i);
				sessionId = msgHomeWorkList.getGroupId() + "-20";
				homeWorkId=msgHomeWorkList.getId();
				mChatName=msgHomeWorkList.getName();
				senderId =  role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId();
				receiverId = sessionId;// 这里是多聊的母类
				mChatType = "gChat";
				groupJson = JSON.toJSONString(new GroupBean(msgHomeWorkList.getGroupId(), msgHomeWorkList.getName(), msgHomeWorkList.getThumb(), 20));
				messageRecordBean = MessageRecordBean.getHomeWorkMessageRecord(mContext, sessionId, mChatType, senderId, receiverId, content, choose_subject.getText().toString(), homeWorkId, JSON.parseObject(groupJson, GroupBean.class));
				updateMessageAndSessions(messageRecordBean);
			}
		}
	}
	
	private String groupJson;
	private MessageRecordBean messageRecordBean = null;

	private void updateMessageAndSessions(MessageRecordBean bean) {
		updateMessage(bean);// 保存消息
		updateSession(bean);// 更新会话列表
	}

	private void updateMessage(MessageRecordBean bean) {
		try {
			MessageRecordDBHelper.getInstance(mContext).saveOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the session by the sessionId field set in insertHomeWorkMessage, creates or updates
	 * it from the record, names it after the group, and saves it. setAction replaces the action
	 * given to the constructor, so only the group-message action is broadcast, both globally and
	 * through the local broadcast manager.
	 */
	private void updateSession(MessageRecordBean bean) {
		// 更新会话列表
		try {
			SessionBean sessionBean = SessionDBHelper.getInstance(mContext).querySessionNews(sessionId);
			if (sessionBean == null) {
				sessionBean = new SessionBean().transToSessionBean(bean);
			} else {
				sessionBean = sessionBean.transToSessionBean(bean);
			}
			sessionBean.setSessionName(mChatName);
			SessionDBHelper.getInstance(mContext).saveOrUpdate(sessionBean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_PRIVATE");
		intent.setAction("cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_GROUP");
		mContext.sendBroadcast(intent);
		UIUtil.getLocalBroadcastManager(mContext).sendBroadcast(intent);
	}
	
}
