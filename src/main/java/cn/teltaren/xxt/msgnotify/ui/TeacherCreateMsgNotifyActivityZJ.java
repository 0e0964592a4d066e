/*
 * Activity where a teacher writes a notification: receivers, a type level, text of at most 250
 * counted units, images and recorded audio. onResume rebuilds the group and receiver request lists
 * from the selection in ContactsCache, and the result of the type chooser feeds importantLevel. On
 * send, checkAndSend validates the input and then sendNotify uploads one file at a time. Each
 * upload callback writes the server's name into the item, moves the index forward on the UI thread
 * and calls sendNotify again. Once every file is uploaded, the create-notification API is called
 * with this activity as the callback. Pressing and holding the record button drives AudioPlayer,
 * whose callbacks show an overlay added to WindowManager and append new Audio items.
 */
package cn.teltaren.xxt.msgnotify.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.AudioListAdapter;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.request.upload.audio.AudioUploadClient;
import cn.teltaren.xxt.request.upload.image.UploadClient;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.request.RequestGroupBeanForNotify;
import cn.teltaren.xxt.bean.request.RequestReceiverBean;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.adapter.ImageGridAdapter;
import cn.teltaren.xxt.msgnotify.widget.ResizeFrameLayout;
import cn.teltaren.xxt.msgnotify.widget.SelectTimePopupWindow;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.ContactsActivityMsgnotifyJX;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.AudioStatusCallback;
import cn.teltaren.xxt.util.BitmapUtil;
import cn.teltaren.xxt.util.ContactsGroupUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.utils.audio.AudioPlayer;
import cn.teltaren.xxt.utils.file.AppUtils;
import cn.teltaren.xxt.view.ForceScrollEditText;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.SelectLkPopupWindow;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建通知界面（老师）
 */
public class TeacherCreateMsgNotifyActivityZJ extends XXTBaseActivity implements TextWatcher,View.OnClickListener,ResultCallback,AudioStatusCallback {
	
	private static String TAG = "TeacherCreateMsgNotifyActivity"; 
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; only results
	 * with RESULT_OK are handled.
	 */
	private final static byte REQUEST_EXIT = 101;
	private final static byte REQUEST_IMPORTANT_LEVEL = 102;
	public final static byte  REQUEST_PICK_IMAGES = 103;
	public final static byte  REQUEST_CAMERA =104;
	public final static byte  REQUEST_ORIGINAL_IMAGES =105;
	public final static String IMPORTANT_LEVEL_EXTRA = "msg_notify_important_level";
    private final static int RESULT_OK_CODE = 0x01;
	private final static int MAX_GRID_COLUMNS = 4;
	/**
	 * The only two levels refreshImportantLevel recognises; any other value, such as -1 from a
	 * result without the extra, hides the reminder and blanks the type text.
	 */
	private final static int LEVEL_NORMAL = 0x01;
	private final static int LEVEL_IMPORTANT = 0x02;
	/**
	 * Compared with StringUtil.calculateLength, the same measure checkAndSend uses with its
	 * literal 250 limit.
	 */
	private final static int MAX_CONTENT_LENGTH = 250;
	/**
	 * Replaced on every upload call, so it always holds the callback for the single file currently
	 * uploading.
	 */
	public ResultCallback uploadCallback;
	int audioDurationMs = 0;
	Context activityContext;
	private BaseApplication app;
	private Intent activityIntent;
	private List<ContactsInformation> contactsList;
	private List<ContactsGroups> contactGroups;
	private ResizeFrameLayout resizeLayout;
	private ImageView backButton;//返回按钮
	private Button sendButton;
	private ContactsInformation personContact;
	private String receiverNames;
	private View receiverButton;
	private TextView receiverText;
	private TextView receiverCountText;
	private View receiverTypeButton;
	private TextView typeText;
	private TextView sendTimeText;
	private ForceScrollEditText contentEdit;
	private TextView textSizeText;
	private LinearLayout reminderLayout;
	private TextView reminderText;
	private View audioRecordButton;
	private View signatureButton;
	TextView signatureText;
	private SelectTimePopupWindow timePopup;
	private ScrollView scrollView;
	private Calendar calendar = null;
	/**
	 * Both lists are cleared and rebuilt on every onResume and are passed unchanged to
	 * SendMsgNotify.
	 */
	private List<RequestGroupBeanForNotify> groupBeans = new ArrayList<RequestGroupBeanForNotify>();
	private List<RequestReceiverBean> receiverBeans = new ArrayList<RequestReceiverBean>();
	private int receiverCount;
	/**
	 * Millisecond timestamps compared by initCheckTime to enforce the five-minute wait.
	 */
	private long lastSendTime = 0;
	private long currentTime = 0;
	SelectLkPopupWindow receiverPopup;
	/**
	 * Index of the chosen signature option; it is passed back into each new SelectLkPopupWindow so
	 * the popup opens with the same choice ticked.
	 */
	int selectedLkIndex = 0;
	
	private ContactsDao contactDatabase;
	String userName = null;
	String senderName = null;
	private int importantLevel = LEVEL_NORMAL;//默认普通通知
	/**
	 * Holds the type of the last group visited in onResume; the value 20 switches the count text
	 * to classes and skips the per-contact pass.
	 */
	private int groupType = -1;
	
	private NoScrollGridView imageGrid;
	private ImageGridAdapter imageAdapter;
	List<Image> images = new ArrayList<Image>();
	private NoScrollGridView audioGrid;
	private AudioListAdapter audioAdapter;
	List<Audio> audios = new ArrayList<Audio>();
	SelectPicPopupWindow picPopup;
	/**
	 * Position of the next file to upload. A failed upload leaves the index in place, so pressing
	 * send again resumes at that file. Files already uploaded keep their server names and are not
	 * sent again.
	 */
	int imageIndex = 0,audioIndex = 0;
	boolean isSending = false;
	private String content;
	/**
	 * Set from the REQUEST_ORIGINAL_IMAGES result; while false, each image is re-encoded into a
	 * temporary file before upload.
	 */
	private boolean useOriginalImage = false;
	/**
	 * Temporary re-encoded images, deleted in onDestroy.
	 */
	private ArrayList<File> tempFiles = new ArrayList<File>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.msg_notify_send_layout_zj);
		// Order matters: initView reads userName, which initArgumentData sets, and initListener
		// and initRecord attach to views that initView looks up.
		initArgumentData();
		initView();
		initListener();
		initBroadcast();
		initRecord();
	}

	/**
	 * 初始化参数变量
	 */
	private void initArgumentData() {
		// app must be assigned before initCheckTime, which reads the lock state and the last time
		// from it.
		app = (BaseApplication) getApplicationContext();
		initCheckTime();//检查操作时间
		userName = role.getUsername();
		senderName = userName;
		
		// When the package name equals this value, the default level becomes important instead of
		// normal.
		if("com.kuaike.app".equals(pkName)){//默认为重要事项
			importantLevel = LEVEL_IMPORTANT;
		}
		
		try {
			// If opening the DAO throws, contactDatabase stays null and is still handed to
			// getContactsGroups below.
			contactDatabase = ContactsDao.getInstance(this);
		} catch (SQLException e) {
			ToastUtil.showToast(activityContext, R.string.msg_notify_get_contact_db_error);
			e.printStackTrace();
		}
		
		activityIntent = getIntent();
		Bundle bundle = activityIntent.getExtras();
		if (bundle != null) {
			// personContact stays null when the intent has no extras.
			personContact = (ContactsInformation) bundle.getSerializable("personContacts");
		}
		
		contactGroups = ContactsGroupUtil.getContactsGroups(personContact, contactDatabase);
		// Initial group type from the first group; onResume resets and recomputes it.
		if (contactGroups.size() != 0) {
			groupType = contactGroups.get(0).getType();
		}
		// Clears the shared list of picked paths so a later REQUEST_ORIGINAL_IMAGES result reads
		// only new picks.
		ContactsGroupUtil.getSelectedPaths().clear();
	}
	
	private void initRecord() {
		// Passing this as the status callback is what routes onRecord* and onPlay* events to this
		// activity.
		recordHelper = new AudioPlayer(this,this);
		recordAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_record_audio_dialog_anim);
		leftPlayAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_audio_playing_left_anim);
		rightPlayAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_audio_playing_right_anim);
		// The overlay is inflated without a parent and attached straight to WindowManager; it
		// stays invisible until onRecordPrepare shows it.
		recordDialogView = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
		recordDialogImg = (ImageView) recordDialogView.findViewById(R.id.record_audio_dialog_img);
		recordDialogTxt = (TextView) recordDialogView.findViewById(R.id.record_audio_dialog_txt);
	    recordDialogView.setVisibility(View.INVISIBLE);
		// NOT_TOUCHABLE and NOT_FOCUSABLE let touches pass through the overlay to the record
		// button beneath, so releasing the finger still reaches the listener.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, 
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).addView(recordDialogView,lp);
		// Press starts recording, and release or cancel stops it. Returning true consumes every
		// event, so the click listener also set on this button in initListener never fires.
		audioRecordButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						recordHelper.startRecord();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
				        recordHelper.stopRecord();
						break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 初始化View
	 */
	@SuppressLint("HandlerLeak")
	private void initView() {
		activityIntent = getIntent();
		activityContext = TeacherCreateMsgNotifyActivityZJ.this;
		resizeLayout = (ResizeFrameLayout) findViewById(R.id.msg_notify_send_frame_layout);
		backButton = (ImageView) findViewById(R.id.send_msg_notify_back_btn);
		sendButton = (Button) findViewById(R.id.send_msg_notify_bt);
		receiverButton = findViewById(R.id.chose_receiver_bt);
		receiverText = (TextView) findViewById(R.id.msg_notify_receiver_text_view);
		receiverCountText = (TextView) findViewById(R.id.receiver_count_text_view);
		receiverTypeButton = findViewById(R.id.chose_receiver_type_bt);
		typeText = (TextView) findViewById(R.id.msg_notify_type_text_view);
		sendTimeText = (TextView) findViewById(R.id.msg_notify_send_time_text_view);
		contentEdit = (ForceScrollEditText) findViewById(R.id.send_msg_notify_content);
		textSizeText = (TextView) findViewById(R.id.send_notice_content_text_size);
		reminderLayout = (LinearLayout) findViewById(R.id.notice_reminder_text_layout);
		reminderText = (TextView) findViewById(R.id.notice_reminder_text);
		audioRecordButton = findViewById(R.id.msg_notify_audio_record_bt);
		signatureButton = findViewById(R.id.msg_notify_signature_bt);
		signatureText = (TextView) findViewById(R.id.msg_notify_signature_tv);
		// The default signature is the first character of the user name followed by 老师.
		signatureText.setText(userName.substring(0, 1) + "老师");
		scrollView = (ScrollView) findViewById(R.id.send_notice_scroll_view);
		imageGrid = (NoScrollGridView) findViewById(R.id.image_gridview);
		// Grid adapter built with 4 columns, the same number as MAX_GRID_COLUMNS.
		imageAdapter = new ImageGridAdapter(this, images, imageGrid, 4);
		imageGrid.setAdapter(imageAdapter);
		audioGrid = (NoScrollGridView) findViewById(R.id.audio_gridview);
		// Uses the application context; the adapter is released in onDestroy.
		audioAdapter = new AudioListAdapter(getApplication(), audios,true);
		audioGrid.setAdapter(audioAdapter);
	}
	
	private void initCheckTime() {
		// Worked example: with the lock active and lastSendTime 120000 ms in the past, the toast
		// shows 300 - 120 = 180 seconds and the activity finishes.
		currentTime = System.currentTimeMillis();
		lastSendTime = app.getDataTime();
		// 处于锁定状态且用户类型为1时检查时间间隔
		if (app.getPasswordState() && role.getUserType() == 0x01) {
			// 距锁定未满5分钟，提示等待并退出
			if (currentTime - lastSendTime < 5 * 60 * 1000 && lastSendTime != 0) {
				ToastUtil.showToast(
						context,
						"由于你之前连续输错"
								+ 3
								+ "次，请等"
								+ (5 * 60 - (currentTime - lastSendTime) / 1000)
								+ "秒后在试！");
				finish();
			} else {// 已超过5分钟
				getCheckTime();
			}
		}
	}
	
	private void getCheckTime() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 200);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		contentEdit.addTextChangedListener(this);
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		receiverButton.setOnClickListener(this);
		receiverTypeButton.setOnClickListener(this);
		signatureButton.setOnClickListener(this);
		audioRecordButton.setOnClickListener(this);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
			
		});
	}
	
	/**
	 * 初始化广播
	 */
	private void initBroadcast() {
	}
	
	/**
	 * 数据回显
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reset before reading the cache, so returning from the receiver chooser rebuilds the
		// selection instead of appending to it.
		receiverBeans.clear();
		groupBeans.clear();
		receiverCount = 0;
		groupType = -1;
		// The checked groups come from ContactsCache, which the receiver chooser fills and
		// onDestroy clears.
		contactGroups = ContactsCache.getInstance().getCheckedGroups();
		StringBuffer sb  = new StringBuffer();
		if(contactGroups != null && contactGroups.size() > 0){
			for(ContactsGroups group : contactGroups){
				groupType = group.getType();
				//广东版本遇到类型为1或2的分组时停止，这些分组的成员在下面按联系人处理
				if("cn.teltaren.xxt.guangdong".equals(pkName) && (groupType ==2 || groupType ==1)){
					break;
				}
				
				if(group.isCheckGroup()){
					RequestGroupBeanForNotify item = new RequestGroupBeanForNotify();
					item.setGroupId(group.getId());
					item.setGroupType(group.getType());
					int flag = 0;
					// Linear search by group id, so a group listed twice is added, named and
					// counted once. For example, ids [7, 7] give one bean and add that group's
					// count a single time.
					while(flag<groupBeans.size() && !groupBeans.get(flag).getGroupId().equals(group.getId())){
						flag++;
					}
					if(flag>=groupBeans.size()){
						groupBeans.add(item);
						sb.append(group.getName()).append(";");
						receiverCount += group.getCount();
					}
				}
			}
		}
		// Second pass collects individually checked contacts; it is skipped when the last group's
		// type is 20.
		if(contactGroups != null && contactGroups.size() > 0 && groupType != 20){
			for(ContactsGroups group : contactGroups){
				// 非广东版本跳过已整组选中的分组
				if(!"cn.teltaren.xxt.guangdong".equals(pkName) && group.isCheckGroup()){
					continue;
				}
				
				for (ContactsInformation item : group.getContactsGroupsList()) {
					if (item.isCheck()) {
						RequestReceiverBean req = new RequestReceiverBean();
						// The contact id is narrowed to int for the request bean.
						req.setUserId((int) item.getId());
						req.setUserType(item.getType());
						req.setReceiverurl(item.getAvatarThumb());
						receiverBeans.add(req);
						sb.append(item.getName()).append(";");
						++receiverCount;
					}
				}
			}
		}
		// The names string doubles as the emptiness test; an empty selection shows a blank name
		// and the zero-count string.
		if(!StringUtil.isEmpty(sb.toString())){
			if(ContactsCache.getInstance().isSelectAll()){
				receiverText.setText("全部");
			}else {
				receiverText.setText(sb.toString());
			}
			
			if(groupType ==20){
				// For type 20 the count is the size of the whole checked-group list, not the
				// number of people.
				receiverCountText.setText("共" + contactGroups.size()+"个班");
			}else {
				receiverCountText.setText("共" + receiverCount+"人");
			}
			
		}else{
			receiverText.setText("");
			receiverCountText.setText(R.string.receiver_0_count);
		}
		// checkAndSend refuses to send while this string is empty.
		receiverNames = sb.toString();
		refreshImportantLevel();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared selection so the next compose screen starts empty.
		ContactsCache.getInstance().clear();
		if(audioAdapter!=null){
			audioAdapter.release();
		}
		deleteTempFiles();
		// The overlay was added directly to WindowManager in initRecord, so it must be removed
		// explicitly when the activity goes away.
		if(recordDialogView!=null){
			((WindowManager)getSystemService(Context.WINDOW_SERVICE)).removeView(recordDialogView);
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.send_msg_notify_back_btn){
			finish();
		}else if(id == R.id.send_msg_notify_bt){
			checkAndSend();
		}else if(id == R.id.chose_receiver_bt){
			// The guangdong package opens a different contact chooser; other builds go through
			// Navigator and pass the current groupType.
			if("cn.teltaren.xxt.guangdong".equals(pkName)){
				Intent intent = new Intent(this,ContactsActivityMsgnotifyJX.class);
				startActivity(intent);
			}else{
				Bundle bundle = new Bundle();
				bundle.putInt("groupType", groupType);
				Navigator.start(TeacherCreateMsgNotifyActivityZJ.this, PrefKeys.RECEIVER_CHOOSE, bundle);
			}
		}else if(id == R.id.chose_receiver_type_bt){
			Intent intent = new Intent(this,MsgNotifyTypeChoseActivity.class);
			// The current level is sent so the chooser can show it; the new level comes back under
			// the same extra key.
			intent.putExtra(IMPORTANT_LEVEL_EXTRA, importantLevel);
			startActivityForResult(intent, REQUEST_IMPORTANT_LEVEL);
		}else if(id == R.id.msg_notify_signature_bt){
			KeyboardUtility.closeKeyboard(this);
			// Every click dismisses the popup. The signature button walks the children as
			// CheckBoxes, ticks the one at getCheckIndex, copies its text into signatureText and
			// remembers its index.
			receiverPopup = new SelectLkPopupWindow(this, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					receiverPopup.dismiss();
					int id = v.getId();
					if(id == R.id.lk_select_signature_bt){
						receiverPopup.dismiss();
						int count = receiverPopup.getChildCount();
						for (int i = 0; i < count; i++) {
							CheckBox cb = (CheckBox) receiverPopup.getChildAt(i);
							if(i == receiverPopup.getCheckIndex()){
								cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_box_check, 0);
								signatureText.setText(cb.getText().toString());
								selectedLkIndex = i;
							}else{
								cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_box_uncheck, 0);
							}
						}
					}
				}
				
			},selectedLkIndex);
			
			receiverPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else if(id == R.id.msg_notify_audio_record_bt){
		}
	}
	
	/**
	 * 创建通知
	 */
	private void checkAndSend(){
		//检验接收人不能为空
		if(StringUtil.isEmpty(receiverNames)){
			ToastUtil2.show(this, "接收人不能为空");
			return;
		}
		//检验通知内容不能为空
		content = contentEdit.getText().toString();
		if(StringUtil.isEmpty(content))
		{
			ToastUtil2.show(this, "通知内容不能为空");
			return;
		}
		else if(StringUtil.calculateLength(content) > 250)
		{
			ToastUtil2.show(this, "最多可以输入250个字！");
			return;
		}
		//校验通知类型不能为空
		if(StringUtil.isEmpty(typeText.getText().toString())){
			ToastUtil2.show(this, "通知类型不能为空");
			return;
		}
		
		KeyboardUtility.closeKeyboard(this);
		// sendNotify runs only when isContainSensitive returns false.
		if (!((BaseApplication) getApplication()).isContainSensitive(backButton, content)) {
			sendNotify();
		}
	}

	/**
	 * 依次上传图片和语音，全部完成后调用创建通知接口
	 */
	final void sendNotify(){
		// Re-entered by the upload callbacks, with images first and then audio. For example, 2
		// images and 1 audio call this four times: image 0, image 1, audio 0, then the API call.
		if (images.size() > 0 && imageIndex <images.size()) {
			uploadImage(images.get(imageIndex).getFilePath());
		}else if (audios.size() > 0 && audioIndex < audios.size()) {
			uploadAudio(audios.get(audioIndex).getFilePath());
		}else {
			DialogUtil.showProgressDialog(activityContext, "正在发送...");
			String token = new StringBuilder(String.valueOf(Calendar.getInstance().getTimeInMillis())).toString();
			// By now each image and audio filePath holds the server-side name written by the
			// upload callbacks, and this activity receives the result in onGetResult.
			MsgNotifyRequestApi.getInstance().SendMsgNotify(activityContext, groupBeans, receiverBeans, content, senderName, 0, importantLevel, -1, images, audios, this);
		}
	}
	
	private void uploadImage(String path){
		// The message shows a 1-based number, so imageIndex 0 reads as picture 1.
		DialogUtil.showProgressDialog(this, "正在上传" +"第" + (imageIndex + 1)+ "张图片，请稍候...");
		File file = null;
		// Original mode uploads the picked file as is; otherwise the image is decoded and saved to
		// a new file, which is recorded for deletion in onDestroy.
		if(useOriginalImage){
			file = new File(path);
		}else{
			Bitmap bitmap = BitmapUtil.decodeFile(path);
			file = BitmapUtil.saveToFile(bitmap);
			tempFiles.add(file);
			// The bitmap is recycled once saveToFile has written it, since only the file is
			// uploaded.
			bitmap.recycle();
		}
	
		// The callback is replaced for every file. It only advances when count is 0, and it writes the
		// returned name into the item at the current imageIndex, so the index must not move until
		// the UI-thread runnable below runs.
		uploadCallback = new ResultCallback() {
			@Override
			public void onGetResult(String url, String token, JSONObject model,
					int count) {
				if (count == 0) {
					try {
						// Any count other than 0 or a parse error closes the dialog and leaves
						// imageIndex unchanged, so a retry starts at this image.
						String filePath = model.getString("imageName");
						if (filePath != null) {
							images.get(imageIndex).setFilePath(filePath);
						}
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								imageIndex +=1;
								imageAdapter.notifyDataSetChanged();
								sendNotify();
							}
							
						});
					} catch (JSONException e) {
						ToastUtil.showToast(activityContext,"数据解析失败");
						e.printStackTrace();
						DialogUtil.closeProgressDialog();
					}
				} else {
					ToastUtil.showToast(activityContext, R.string.toast_msg_get_fail);
					DialogUtil.closeProgressDialog();
				}
			}
		};
		// The upload is labelled with the area, user id and user type of the current role.
		UploadClient.getInstance(activityContext).uploadImage("msgNotify", role.getAreaAbb(), role.getUserId()+"", role.getUserType()+"", file, uploadCallback);
	}
	
	private void uploadAudio(String path){
		DialogUtil.showProgressDialog(this, "正在上传" +"语音");
		// Same chaining as the image upload: on success the returned filePath replaces the local
		// path of the audio at audioIndex, and the duration set at record time is kept before the
		// index advances.
		uploadCallback = new ResultCallback() {
			@Override
			public void onGetResult(String url, String token, JSONObject model,
					int count) {
				if (count == 0) {
					try {
							String filePath = model.getString("filePath");
							audios.get(audioIndex).setFilePath(filePath);
							
							audioAdapter.notifyDataSetChanged();
							
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									audioIndex += 1;
									sendNotify();
								}
								
							});
					} catch (JSONException e) {
						ToastUtil.showToast(activityContext,"数据解析失败");
						e.printStackTrace();
						DialogUtil.closeProgressDialog();
					}
				} else {
					ToastUtil.showToast(activityContext, R.string.toast_msg_get_fail);
					DialogUtil.closeProgressDialog();
				}
			}
		};
		// Target URL is FILE_SERVER_URL + "audio/" + area + "/" + userId + "/" + userType.
		AudioUploadClient.getInstance(activityContext).uploadAudio(ApiConfig.FILE_SERVER_URL+"audio/"+role.getAreaAbb()+"/"+role.getUserId()+"/"+role.getUserType(), new File(path), uploadCallback);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				// Finishes only when the returned content extra equals "200"; a missing extra does
				// nothing here.
				case REQUEST_EXIT:
					if(intent!=null){
			    		String output = intent.getStringExtra("content");
			    		if(!output.equals("100")){
					    	if(output.equals("200")){
					    		finish();
					    	}
			    		}
					}
					break;
				
				case REQUEST_IMPORTANT_LEVEL:
					if(intent!=null){
						// A missing extra yields -1, which refreshImportantLevel treats as no type
						// selected.
						importantLevel = intent.getIntExtra(IMPORTANT_LEVEL_EXTRA, -1);
						refreshImportantLevel();
					}
					break;
					
				//相册
				case REQUEST_PICK_IMAGES:
				{
					// The picked paths replace the whole image list and imageIndex returns to 0,
					// because old indices would point into a different list.
					String[] fileAddresss = intent.getStringArrayExtra("image_urls");
					if(fileAddresss!=null){
						images.clear();
						imageIndex = 0;
						for (int i = 0; i < fileAddresss.length; i++) {
							Image image = new Image();
							image.setFilePath(fileAddresss[i]);
							images.add(image);
						}
						
						imageAdapter.notifyDataSetChanged();
					}
				}
				 break;
				 
				//相机	
				case REQUEST_CAMERA:
				{
					// Camera shots get a timestamped file name and are appended without resetting
					// imageIndex, so images already uploaded are not uploaded again.
					String photoName = DateUtil.getYYmmddhhmmss(new Date()) + ".jpg";
					if(intent!=null){
						Bundle extras = intent.getExtras();
					    Bitmap bitmap = (Bitmap) extras.get("data");
					    String fileAddress =AppUtils.getImageDir(activityContext)+File.separator+photoName;
					    FileOutputStream fout;
						try {
							fout = new FileOutputStream(fileAddress);
							// Written as JPEG at quality 100; the Image is added before the stream
							// is closed, inside the same try block.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
							Image image = new Image();
						    image.setFilePath(fileAddress);
						    images.add(image);
						    imageAdapter.notifyDataSetChanged();
							fout.flush();
							fout.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				 break;
				 // Paths come from the shared list kept by ContactsGroupUtil; useOriginalImage
				 // defaults to false when the extra is absent.
				 case REQUEST_ORIGINAL_IMAGES: {
					 images.clear();
					 imageIndex = 0;
					 for (int i = 0; i < ContactsGroupUtil.getSelectedPaths().size(); i++) {
							Image image = new Image();
							image.setFilePath(ContactsGroupUtil.getSelectedPaths().get(i));
							images.add(image);
						}
					 imageAdapter.notifyDataSetChanged();
					 useOriginalImage = intent.getBooleanExtra("OriginalImage", false);
				}
				 break;
			}
		}
	}
	
	private void refreshImportantLevel() {
		// The reminder is the type-specific hint followed by the common free hint.
		switch (importantLevel) {
		case LEVEL_NORMAL:
			reminderLayout.setVisibility(View.VISIBLE);
			typeText.setText(R.string.notice_type_normal);
			reminderText
					.setText(getResources().getString(
							R.string.notice_type_normal_hint)
							+ getResources().getString(
									R.string.notice_for_free_hint));
			break;

		case LEVEL_IMPORTANT:
			reminderLayout.setVisibility(View.VISIBLE);
			typeText.setText(R.string.notice_type_important);
			reminderText
					.setText(getResources().getString(
							R.string.notice_type_important_hint)
							+ getResources().getString(
									R.string.notice_for_free_hint));
			break;

		default:
			reminderLayout.setVisibility(View.GONE);
			typeText.setText("");
			reminderText.setText("");
			break;
		}
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		refreshTextCount();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	private void refreshTextCount() {
		// Remaining = 250 minus the counted length. For example, a length of 260 gives "-10/250";
		// indexOf("/") is 3, so "-10" is painted red.
		int num = (int) (MAX_CONTENT_LENGTH - getContentLength());
		String numStr = num + "/" + MAX_CONTENT_LENGTH;
		if (num < 0) {
			int dd = numStr.indexOf("/");
			SpannableStringBuilder style = new SpannableStringBuilder(numStr);
			style.setSpan(new ForegroundColorSpan(Color.RED), 0, dd,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			textSizeText.setText(style);
		} else {
			textSizeText.setText(numStr);
		}
	}
	
	private long getContentLength() {// 计算输入内容的长度
		long t = 0;
		Editable text = contentEdit.getText();
		String inputStrig = text.toString();
		t = StringUtil.calculateLength(inputStrig);
		return t;
	}
	
	// 返回内容长度超过上限时的字符位置，英文字符按半个字计算
	private long getLimitIndex(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
			if (len > MAX_CONTENT_LENGTH) {
				return Math.round(i);
			}
		}
		return 0;
	}

	/**请求执行获取数据回调方法**/
	@Override
	public void onGetResult(String action, String token, JSONObject model,
			int count) {
		// Closes whichever progress dialog the send or upload step opened before handling the
		// outcome.
		DialogUtil.closeProgressDialog();
		if (count == 0) {
			try {
				// State 1 is success, state 4 is ignored silently, and any other state shows the
				// server's msg text.
				int status = model.getInt("state");
				switch (status) {
					case 1 :
						if("100104".equals(token)){//创建新通知
							// The value is not kept, but a missing dt throws and lands in the
							// parse-error toast before success is reported.
							model.getLong("dt");
							ToastUtil.showToast(activityContext, R.string.msg_notify_create_sucess);
							sendRefreshBroadcast();//发送广播
							finish();
						}else if("10042".equals(token)){
							
						}
						break;
					case 4 :
						break;
					default:
						ToastUtil.showToast(activityContext, model.getString("msg"));
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(activityContext, R.string.toast_parsing_data_exception);
			}
		} else {
			ToastUtil.showToast(activityContext, R.string.toast_msg_get_fail);
		}
	}
	
	private void sendRefreshBroadcast() {
		Intent intent = new Intent();
		// Implicit broadcast; any receiver registered for this action is told to reload its
		// notification list.
		intent.setAction("cn.teltaren.xxt.msgnotify.needRefreshMsgNotifyList");//刷新通知列表
		sendBroadcast(intent);
	}
	
	AudioPlayer recordHelper;
	private AnimationDrawable recordAnim,rightPlayAnim,leftPlayAnim;
	private View recordDialogView;
	private ImageView recordDialogImg;
	private TextView recordDialogTxt;
	private Toast recordToast;
	/**
	 * The last recorded file, or null after a recording whose file was not found.
	 */
	private File recordedFile;
	
	@Override
	public void onRecordPrepare() {
		recordDialogView.setVisibility(View.VISIBLE);
	    // Shows a static frame while the recorder prepares, before the animation starts in
	    // onRecordStart.
	    recordDialogImg.setImageResource(R.drawable.record_audio_start00);
	    recordDialogTxt.setText(R.string.record_audio_dialog_prepare);
	}

	@Override
	public void onRecordStart() {
		recordDialogView.setVisibility(View.VISIBLE);
	    recordDialogImg.setImageDrawable(recordAnim);
	    recordDialogTxt.setText(R.string.record_audio_dialog_start);
	    recordAnim.start();
	}

	@Override
	public void onRecordFinish(String recordFileName, int duration) {
		recordAnim.stop();
	    recordDialogView.setVisibility(View.INVISIBLE);
	    // The recorder reports only a file name, which is joined to the app audio directory.
	    String recordFilePath = AppUtils.getAudioDir(this)+File.separator+recordFileName;
	    recordedFile = new File(recordFilePath);
	    // Only a file that exists becomes an Audio item; otherwise the user is told to record
	    // again.
	    if (recordedFile.exists()) {
	    	Audio audio = new Audio();
			// The recorder reports duration in seconds, and it is stored in milliseconds: for
			// example, 3 becomes 3000. audioDurationMs keeps the last value.
			audioDurationMs = duration*1000;
			audio.setDuration(audioDurationMs);
			audio.setFilePath(recordedFile.getAbsolutePath());
			audios.add(audio);
			audioAdapter.notifyDataSetChanged();
	    }else{
	    	ToastUtil2.show(getApplication(), "录音失败，请重试");
	    	recordedFile = null;
	    }  	
	}

	@Override
	public void onRecordError() {
		recordAnim.stop();
	    recordDialogView.setVisibility(View.INVISIBLE);
	    // A new toast is built on every error, using the same layout as the overlay.
	    buildRecordToast(R.string.record_audio_dialog_error);
	    recordToast.show();
	}

	private void buildRecordToast(int msg) {
		View layout = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
	    ImageView img = (ImageView) layout.findViewById(R.id.record_audio_dialog_img);
	    TextView txt = (TextView) layout.findViewById(R.id.record_audio_dialog_txt);
	    // Both onRecordError and onRecordTooShort show the too-short image; only the text differs.
	    img.setImageResource(R.drawable.record_audio_too_short);
	    txt.setText(msg);
	    recordToast = new Toast(getApplicationContext());
	    recordToast.setGravity(Gravity.CENTER, 0, 0);
	    recordToast.setDuration(Toast.LENGTH_SHORT);
	    recordToast.setView(layout);  
	}
	
	@Override
	public void onRecordTooShort() {
		recordAnim.stop();
	    recordDialogView.setVisibility(View.INVISIBLE);
	    buildRecordToast(R.string.record_audio_dialog_too_short);
	    recordToast.show();
	}

	@Override
	public void onPlayStart() {
		// Refreshing the list lets the adapter redraw the item that is now playing.
		audioAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayComplete() {
		// Both playing animations are stopped before the list is redrawn in its idle state.
		leftPlayAnim.stop();
		rightPlayAnim.stop();
		audioAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// On the first back-key release, pending requests in UploadClient are cancelled before
			// the default back handling runs.
			if (event.getRepeatCount() == 0) {  
				UploadClient.getInstance(activityContext).cancelAll(activityContext);
		    }   
		 }
		return super.onKeyUp(keyCode, event);
	}
	
	private void deleteTempFiles() {
		// Deletes only the re-encoded copies made by uploadImage; picked and camera files are left
		// in place.
		for (File file : tempFiles) {
			file.delete();
		}
	}
	
	View.OnClickListener itemClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
		}
		
	};
}
