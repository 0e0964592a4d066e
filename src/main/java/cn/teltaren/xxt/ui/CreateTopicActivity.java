/*
 * Runs the screen where a user writes a topic post in a circle: text limited to 250 characters,
 * emoji pages, recorded voice clips, and images from the camera or gallery. Pressing send starts a
 * chain. Audio clips are uploaded one at a time, then images one at a time, and then the text is
 * published along with the URLs those uploads returned. Each server reply arrives in onGetResult,
 * which turns it into a Message code. TopicMessageHandler acts on that code and starts the next
 * step. The steps share the audioBeans queue, the static ims list, the sendedImage counter and the
 * requestId/audioRequestId flags. Circles come from the local database or, when none are stored,
 * from the server, which also caches them.
 */
package cn.teltaren.xxt.ui;

import com.google.gson.reflect.TypeToken;
import android.view.MotionEvent;
import android.content.DialogInterface;
import android.app.AlertDialog;
import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import app.http.ResultCallback;
import app.navigation.IntentHelper;
import cn.teltaren.ssp.xxtUitl.file.FilePathUtil;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.xxt.adapter.ChatViewPagerAdapter;
import cn.teltaren.xxt.adapter.ImageGridAdapter;
import cn.teltaren.xxt.adapter.RecordAudioAdapter;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.AudioBean;
import cn.teltaren.xxt.bean.DymicBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.bean.LableListBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.request.upload.image.UploadClient;
import cn.teltaren.xxt.request.upload.audio.AudioUploadClient;
import cn.teltaren.xxt.ui.pic.MainImageActivity;
import cn.teltaren.xxt.util.AudioStatusCallback;
import cn.teltaren.xxt.util.ContactsGroupUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.utils.audio.AudioPlayer;
import cn.teltaren.xxt.utils.file.AppUtils;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/***
 * 创建话题类
 * 
 */
public class CreateTopicActivity extends XXTBaseActivity implements
		View.OnClickListener, AudioStatusCallback, AdapterView.OnItemClickListener,TextWatcher, ResultCallback {
	
	private Button recordButton;
	private ImageView addEmoji;
	private ImageView addImage;
	private ImageView backBtn;
	private EditText contentEdit;
	private ViewPager mViewPager;
	RelativeLayout mViewPagerRelativeLayout;
	private AnimationDrawable recordAnim;
	private AnimationDrawable playingLeftAnim;
	private AnimationDrawable playingRightAnim;
	private File recordFile;
	private ArrayList<View> mViewPagerViews;
	private ChatViewPagerAdapter pagerAdapter;
	private RecordAudioAdapter adapter;
	private List<GridView> views ;
	/**
	 * Doubles as the gallery request code in onActivityResult and as the handler code that opens
	 * the circle chooser.
	 */
	private static final byte MSG_SELECT = 5;
	NoScrollGridView imageGridView;
	private NoScrollGridView videoGridView;
	 
	/**
	 * Queue of recorded clips still to upload; the head is always the next one sent, and the
	 * handler removes it once its upload succeeds.
	 */
	List<DymicBean> audioBeans;
	private static final int MSG_REFRESH = 105;//刷新显示
	private static final int REQUEST_CAMERA = 1;//照相
	/** The file the camera was told to write its photo to. */
	private String cameraPath;
	private TextView wordCountView;
	/**
	 * Both the trimming in afterTextChanged and the counter text use this limit.
	 */
	private static final int MAX_WORDS=250;
	private Handler handler;
	
	/** 0：提交图片；1：提交文本**/
	private int requestId=-1;
	/**0:提交音频 1提交动态文本**/
	private int audioRequestId=-1;
	/**发送图片数量**/
	int sendedImage = 0;
	/**发送音频数量**/
	int audioSentCount = 0;
	/**
	 * Static, so it outlives the activity and is reachable from other screens. It holds the local
	 * file paths of picked images, and onDestroy empties it.
	 */
	public static List<Image> ims = new ArrayList<Image>();
	private int currentItem=0;
	private int currentLabel=0;
	Bundle b;
	Context mContext;
	private Role r;
	/*** 已上传图片的List*/
	private List<Image> images = new ArrayList<Image>();
	private String label;
	TextView lableView;
	private LinearLayout select_ll;
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the shared path list has entries it replaces ims wholesale. Otherwise ims keeps
		// what onActivityResult added, since that callback runs before onResume.
		if (ContactsGroupUtil.getImagePaths() != null&&ContactsGroupUtil.getImagePaths().size()>0) {
			if (ims!= null)
				ims.clear();
			else
				ims = new ArrayList<Image>();
			for (String name : ContactsGroupUtil.getImagePaths()) {
				Image i = new Image();
				i.setFilePath(name);
				ims.add(i);
			}
		}
		// The handler exists by now because onCreate builds it, and this redraws the image grid on
		// every return to the screen.
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.create_topic_activty);
		// the camera's photo file, kept while the screen was recreated behind the camera
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		// Launch extras. A "circleId" key here means the circle is fixed by the caller, so the
		// circle selector is hidden and no selection is required to send.
		b = this.getIntent().getExtras();
		handler = new TopicMessageHandler(this);
		this.contentEdit = (EditText)findViewById(R.id.et_content);
		select_ll = (LinearLayout)findViewById(R.id.ll_select);
		if (b!=null && b.containsKey("circleId")) {
			select_ll.setVisibility(View.GONE);
		}
		this.lableView=(TextView)this.findViewById(R.id.tv_lable);
		// The emoji grid setup writes its results into the holder, and they are read back into the
		// fields afterwards. This must run before initViews, which hands views and currentItem to
		// the pager.
		ChatPublicUtil holder= new ChatPublicUtil();
		holder.initGridView(this, contentEdit, views, currentLabel, currentItem, label);
		contentEdit=holder.getEditText();
		views=holder.getmLists();
		currentLabel=holder.getNumber();
		currentItem=holder.getOldPosition();
		label=holder.getPossition();
		// Order matters: initViews finds recordButton and backBtn, which initRecorder and
		// bindClickListeners then attach listeners to.
		initViews();
		initRecorder();
		bindClickListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across recreation, so the camera result can still find the
		// photo.
		outState.putString("cameraPath", cameraPath);
	}
	
	private void bindClickListeners() {
		backBtn.setOnClickListener(this);  
		this.select_ll.setOnClickListener(this);
	}
	
	private void bindItemClick(){
		imageGridView.setOnItemClickListener(this);
	}
	
	 private void initViews(){
		 mContext = this;
		r = BaseApplication.getRole();
		wordCountView =(TextView)this.findViewById(R.id.send_sms_word_count);
		this.findViewById(R.id.dyamic_btn).setOnClickListener(this);
		videoGridView = (NoScrollGridView) this
				.findViewById(R.id.video_gridview);
		imageGridView = (NoScrollGridView) this
				.findViewById(R.id.image_gridview);

		contentEdit.addTextChangedListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The pager shows the emoji grid pages built by the holder in onCreate.
		pagerAdapter = new ChatViewPagerAdapter(CreateTopicActivity.this, views);
		backBtn = (ImageView) findViewById(R.id.btn_back);
		mViewPager.setAdapter(pagerAdapter);
		audioBeans = new ArrayList<DymicBean>();
		// 底部小圆点
		mViewPagerViews = new ArrayList<View>();
		// Four page-indicator dots, which MyOnPageChanger updates as the emoji pager is swiped.
		mViewPagerViews.add(findViewById(R.id.dot_0));
		mViewPagerViews.add(findViewById(R.id.dot_1));
		mViewPagerViews.add(findViewById(R.id.dot_2));
		mViewPagerViews.add(findViewById(R.id.dot_3));
		// 设置滑动监听
		mViewPager.setOnPageChangeListener(new MyOnPageChanger(
				mViewPagerViews, currentItem));
		mViewPagerRelativeLayout = (RelativeLayout) findViewById(R.id.viewPager_Relativelayout);
		// 按下添加表情按钮
		addEmoji = (ImageView) findViewById(R.id.btn_chat_add_emoji);
		addEmoji.setOnClickListener(this);
		addImage = (ImageView) findViewById(R.id.chat_btn_image);
		addImage.setOnClickListener(this);
		recordButton = (Button) findViewById(R.id.btn_chat_record);
		recordButton.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	private void initRecorder() {
		recorder = new AudioPlayer(this, this);
		recordAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_record_audio_dialog_anim);
		playingLeftAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_audio_playing_left_anim);
		playingRightAnim = (AnimationDrawable) getResources().getDrawable(R.anim.chat_audio_playing_right_anim);
		recordDialogView = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
		recordDialogImage = (ImageView) recordDialogView.findViewById(R.id.record_audio_dialog_img);
		recordDialogText = (TextView) recordDialogView.findViewById(R.id.record_audio_dialog_txt);
		recordDialogView.setVisibility(View.INVISIBLE);
		// The overlay is not touchable and not focusable, so it floats over the layout without
		// blocking the hold-to-record button underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Added straight to the window manager rather than the layout; it stays invisible until a
		// recording callback shows it, and onDestroy removes it.
		wm.addView(recordDialogView, lp);
		recordButton.setOnTouchListener(new RecordTouchListener3(this));
		
		
	}
	
	/***
	 * 切换表情选择布局
	 */
	private void toggleEmojiLayout() {
		if (mViewPagerRelativeLayout.getVisibility() == View.VISIBLE) {
			mViewPagerRelativeLayout.setVisibility(View.GONE);
		} else {
			mViewPagerRelativeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/***
	 * 发表动态
	 * 
	 */
	final void publishTopic() {
		// Checks the untrimmed text, while the send button checks the trimmed text first.
		if ("".equals(this.contentEdit.getText().toString())) {
			Toast.makeText(this, "请输入话题文字", Toast.LENGTH_SHORT).show();
			return;
		}
		// Setting both flags to 1 sends the publish reply to the response-code branch of
		// onGetResult, not to either upload branch.
		requestId = 1;
		audioRequestId = 1;
		DialogUtil.showProgressDialog(this, "正在发表话题说说，请稍候...");
		DialogUtil.setDialogCancelable(true);
		// getLong with a default returns the default when the key is absent. With extras
		// {circleId=7} the id is 7; with {circleId=7, topicCircleId=9} it is 9.
		if (b != null && b.containsKey("circleId")) {
			// Both branches send the same request; they differ only in whether the circle comes
			// from the launching intent (GZ's circle screen hands it as "topicCircleId") or from the
			// user's selection.
			ApiClient.getInstance(mContext)
			.publishDynamic(this.contentEdit.getText().toString(),
					4, 0,b.getLong("topicCircleId", b.getLong("circleId")),0, images, audios, null, this);
		}else {
			// selectedCircleId is not -100 here, because the send button refuses to start without
			// a chosen circle.
			ApiClient.getInstance(mContext)
			.publishDynamic(this.contentEdit.getText().toString(),
					4, 0,selectedCircleId,0, images, audios, null, this);
		}
	}

	private void uploadImage(File file) {
			requestId = 0;
			// Incremented before sending, so it is the 1-based number of the image in flight. With
			// 3 images, the first call sends index 0 and leaves the count at 1. After the third
			// succeeds the count is 3, and 3 > 3 fails, so the handler publishes.
			sendedImage += 1;
			DialogUtil.showProgressDialog(this, "正在发送第" + sendedImage
					+ "张图片，请稍候...");
			// The image upload path depends on the package name: "teltaren.xxt.gz" uses "image/jxq",
			// and all others use "jxq".
			if (pkName.equals("teltaren.xxt.gz")) {
				UploadClient.getInstance(mContext).uploadImage("image/jxq", r.getAreaAbb(),
						r.getUserId() + "", r.getUserType() + "", file, this);
			}else{
				UploadClient.getInstance(mContext).uploadImage("jxq", r.getAreaAbb(),
						r.getUserId() + "", r.getUserType() + "", file, this);
			}
	}

	/**
	 * 获取圈子列表
	 */
	private void loadCircleList() {
		// The reply arrives in onGetResult under code 100410.
		DialogUtil.showProgressDialog(this, "正在获取圈子列表，请稍候...");
		DialogUtil.setDialogCancelable(true);
		ApiClient.getInstance(mContext).getCircleList(1, this);
	}
	
	/***
	 * 音频上传
	 * 
	 * @param file
	 */
	final void uploadAudio(File file) {
		// Marks an audio upload in flight; requestId stays as it was.
		audioRequestId = 0;
			audioSentCount += 1;
			DialogUtil.showProgressDialog(this, "正在发送音频文件，请稍候...");
			DialogUtil.setDialogCancelable(true);
			// Upload URL is ApiConfig.baseUrl plus "/audio/" and three values of r joined by
			// slashes.
			String url = ApiConfig.baseUrl + "/audio/"
					+ r.getAreaAbb() + "/" + r.getUserId()
					+ "/" + r.getUserType();
			AudioUploadClient.getInstance(mContext).uploadAudio(url, file, this);
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
			if (id == R.id.btn_back) {
				KeyboardUtility.closeKeyboard(CreateTopicActivity.this);
				setResult(RESULT_OK);
				this.finish();

			} else if (id == R.id.btn_chat_record) {
				KeyboardUtility.closeKeyboard(CreateTopicActivity.this);
				if (mViewPagerRelativeLayout.getVisibility() == View.VISIBLE) {
					mViewPagerRelativeLayout.setVisibility(View.GONE);
				}

			} else if (id == R.id.btn_chat_add_emoji) {
				KeyboardUtility.closeKeyboard(CreateTopicActivity.this);
				toggleEmojiLayout();

			} else if (id == R.id.chat_btn_image) {
				if (mViewPagerRelativeLayout.getVisibility() == View.VISIBLE) {
					mViewPagerRelativeLayout.setVisibility(View.GONE);
				}
				KeyboardUtility.closeKeyboard(CreateTopicActivity.this);
				picPopuWindow = new SelectPicPopupWindow(this,
						itemsOnClick);
				picPopuWindow.showAtLocation(
						(View) findViewById(R.id.ll_create_dynamic),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else if (id == R.id.dyamic_btn){
				// With a fixed circle from the extras only the text is required; otherwise a
				// circle must also be chosen.
				if (b != null && b.containsKey("circleId")) {
					if (!"".equals(contentEdit.getText().toString().trim())) {
						KeyboardUtility.closeKeyboard(CreateTopicActivity.this);
						// Sending only starts when this returns false for the trimmed text.
						if (!((BaseApplication)getApplication()).isContainSensitive(backBtn, contentEdit.getText().toString().trim())) {
							// Starts the chain at its first pending stage: audio, then images not
							// yet sent, then the text itself.
							if (audioBeans.size()>0) {
								uploadAudio(audioBeans.get(0).getFilePaht());
							}else if (ims.size()>sendedImage) {
								uploadImage(new File(ims.get(sendedImage).getFilePath()));
							}else {
								publishTopic();
							}
						}
					}else {
						Toast.makeText(this, "动态内容为空", Toast.LENGTH_SHORT).show();
					}
				}else {
					// -100 is the starting value of selectedCircleId and means no circle has been
					// picked.
					if ("".equals(contentEdit.getText().toString().trim())||selectedCircleId==-100) {
						Toast.makeText(this, "动态内容为空或者圈子未选择", Toast.LENGTH_SHORT).show();
					}else {
						KeyboardUtility.closeKeyboard(CreateTopicActivity.this);
						if (!((BaseApplication)getApplication()).isContainSensitive(backBtn, contentEdit.getText().toString().trim())) {
							if (audioBeans.size()>0) {
								uploadAudio(audioBeans.get(0).getFilePaht());
							}else if (ims.size()>sendedImage) {
								uploadImage(new File(ims.get(sendedImage).getFilePath()));
							}else {
								publishTopic();
							}
						}
					}
				}
			} else if (id == R.id.home_school_back) {
				finish();

			}else if (id==R.id.ll_select) {
				// On a database error the list stays empty, so it falls through to loading from
				// the server.
				List<SquareBean> circleList=new ArrayList<SquareBean>();
					try {
						circleList = CampusDatabase.getInstance(this).queryCircles();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Cached circles open the chooser at once; only an empty or null cache costs a
					// network request.
					if (circleList != null&&circleList.size()>=1) {
						
						Message msg= new Message();
						msg.what=MSG_SELECT;
						msg.obj=circleList;
						handler.sendMessage(msg);
					}else {
						loadCircleList();
					}
			}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CAMERA (1) comes from the camera; MSG_SELECT (5) comes from the gallery pick
		// started by the popup.
		switch (requestCode) {
		case REQUEST_CAMERA:
			// A camera that writes to the given file may return no Intent.
			if (resultCode == RESULT_OK) {
				// The photo is copied to a new file named by the current time, e.g. a capture
				// saved under the image directory as yyMMddhhmmss-style name plus ".jpg".
				if (isSdCardMounted()) {
					FileOutputStream fileOutputStream = null;

					// 文件
					String fileName = DateUtil.getYYmmddhhmmss(new Date())
							+ ".jpg";

					// 获得图片
					// The camera wrote the full photo at cameraPath, the file it was given; it is
					// written again to the image directory as a JPEG named after the current time.
					Bitmap bm = BitmapFactory.decodeFile(cameraPath);

					// AppUtils supplies the app's image directory; the path is registered both in
					// MainImageActivity.imagePaths and in ims.
					String filePath = AppUtils.getImageDir(mContext) + File.separator
							+ fileName;

					Image imageDto = new Image();
					try {
						fileOutputStream = new FileOutputStream(filePath);
						// Quality 100 re-encodes at the highest JPEG quality setting.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
						// 添加到list，以后添加发送时再使用
						MainImageActivity.imagePaths.add(filePath);
						imageDto.setFilePath(filePath);
						CreateTopicActivity.ims.add(imageDto);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fileOutputStream != null) {
							try {
								fileOutputStream.flush();
								fileOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// 刷新界面
					handler.sendEmptyMessage(MSG_REFRESH);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		// A multi-pick result in "urls" replaces ims entirely. A single picked URI is resolved to
		// a file path and appended; when it cannot be resolved, nothing is added and the grid is
		// not refreshed.
		case MSG_SELECT:
			if (data != null && data.getStringArrayListExtra("urls") != null
					&& data.getStringArrayListExtra("urls").size() > 0) {
				// Cleared before refilling, so the returned list becomes the full selection.
				ims.clear();
				for (String url : data.getStringArrayListExtra("urls")) {
					Image dto = new Image();
					dto.setFilePath(url);
					ims.add(dto);
				}
				handler.sendEmptyMessage(10);
			} else if (data != null && data.getData() != null) {
				String path = FilePathUtil.getPath(this, data.getData());
				if (path != null) {
					Image dto = new Image();
					dto.setFilePath(path);
					ims.add(dto);
					handler.sendEmptyMessage(10);
				}
			}
			break;
		default:
			break;
		}
	}
	public boolean isSdCardMounted() {
		return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	private int selectionStart;
	private int   selectionEnd;
	@Override
	public void afterTextChanged(Editable s) {
			// The cursor position is read before trimming, so deletion removes characters just
			// before the cursor, which are the ones just typed or pasted.
			selectionStart = contentEdit.getSelectionStart();
			selectionEnd = contentEdit.getSelectionEnd();
			// Detached while editing, because s.delete would otherwise call afterTextChanged again
			// from inside itself.
			contentEdit.removeTextChangedListener(this);
			// Deletes one character per pass before the cursor until the count fits. Example:
			// pasting to 253 characters with the cursor at 253 deletes at 252, 251 and 250,
			// leaving 250 characters and the cursor at 250.
			while(countCharacters(s.toString())>MAX_WORDS){
					s.delete(selectionStart-1, selectionEnd);
					selectionStart--;
					selectionEnd--;
			}
			contentEdit.setSelection(selectionStart);
			contentEdit.addTextChangedListener(this);
			updateWordCount();
	}
	
	/*** 音频beans **/
	List<Audio> audios = new ArrayList<Audio>();
	/** 语音控件 **/
	AudioPlayer recorder;
	/** 圈子id **/
	long selectedCircleId=-100;
	boolean isSending = false;
	

	SelectPicPopupWindow picPopuWindow;

	/*** 语音相关 **/
	private View recordDialogView;
	private ImageView recordDialogImage;
	private TextView recordDialogText;
	private Toast toast;

	@Override
	public void onRecordPrepare() {
		// Callbacks from the AudioPlayer built in initRecorder: prepare, then start or error or
		// too-short, then finish.
		recordDialogView.setVisibility(View.VISIBLE);
		recordDialogImage
				.setImageResource(R.drawable.record_audio_start00);
		recordDialogText
				.setText(R.string.record_audio_dialog_prepare);
	}

	@Override
	public void onRecordStart() {
		recordDialogView.setVisibility(View.VISIBLE);
		recordDialogImage.setImageDrawable(recordAnim);
		recordDialogText
				.setText(R.string.record_audio_dialog_start);
		recordAnim.start();
	}

	@Override
	public void onRecordFinish(String path, int time) {
		// Every end of recording stops the animation and hides the overlay before handling the
		// result.
		recordAnim.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		// The callback gives a name relative to the app's audio directory, so it is joined to that
		// directory here.
		recordFile = new File(AppUtils.getAudioDir(CreateTopicActivity.this) + File.separator + path);
		if (recordFile.exists()) {
			DymicBean audio = new DymicBean();
			audio.setDuration(time);
			audio.setFilePaht(recordFile);
			audioBeans.add(audio);
			// A new adapter is set on each successful recording, so the grid always shows the
			// whole audioBeans list.
			final RecordAudioAdapter dyma = new RecordAudioAdapter(
					getApplication(), audioBeans);
			videoGridView.setAdapter(dyma);
		} else {
			ToastUtil2.show(getApplication(), "录音失败，请重试");
			recordFile = null;
		}
	}

	@Override
	public void onRecordError() {
		recordAnim.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		showRecordToast(R.string.record_audio_dialog_error);
		toast.show();
	}

	/**
	 * 构建录音提示Toast
	 * 
	 * @param message
	 */
	private void showRecordToast(int message) {
		// Builds a fresh toast each call, reusing the record dialog layout with the too-short
		// image; only the message text varies. Callers must call this before toast.show().
		View toastDialog = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		ImageView recordToastImage = (ImageView) toastDialog
				.findViewById(R.id.record_audio_dialog_img);
		TextView recordToastText = (TextView) toastDialog
				.findViewById(R.id.record_audio_dialog_txt);
		recordToastImage
				.setImageResource(R.drawable.record_audio_too_short);
		recordToastText.setText(message);

		// The application context keeps the toast independent of the activity window.
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastDialog);
	}

	@Override
	public void onRecordTooShort() {
		recordAnim.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		showRecordToast(R.string.record_audio_dialog_too_short);
		toast.show();
	}

	@Override
	public void onDataChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStopped() {
		playingLeftAnim.stop();
		playingRightAnim.stop();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_OK);
		finish();
	}

	
	
	@Override
	public void onGetResult(String api, String code, JSONObject data, int status) {
		// msg.what starts at 0 in a new Message, so any path that sets nothing is handled as the
		// image-failure code.
		CampusDatabase dao = null ;
		Message msg = new Message();
		// The result is routed by the request flags and not by the url. requestId is 0 only
		// while an image upload is in flight, audioRequestId is 0 only while an audio upload is in
		// flight, and publishTopic sets both to 1 so its reply falls through to the code checks
		// below.
		if(requestId==0){
				// Only status 0 counts as a usable image upload reply; any other value is
				// reported as failure (what = 0).
				if (status == 0) {
					try {
						// When state is not 1, what keeps the default 0 and the upload is reported
						// as failed.
						if (data.getInt("state") == 1) {
							// The TypeToken subclass supplies ImageBean as Gson's target type.
							Type deviceBeanToken = new ImageBeanToken(this).getType();
							Gson gson = new Gson();
							ImageBean bean = null;
							try {
								bean = gson.fromJson(data.toString(), deviceBeanToken);
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = 0;
							}
							Image image = new Image();
							image.setOriginal(bean.getOriginal());
							image.setThumb(bean.getThumb());
							// The original and thumbnail URLs are collected in images, which
							// publishTopic sends with the text.
							images.add(image);
							msg.what = 1;
						}
					} catch (Exception e) {
						msg.what = 0;
					}
				} else {
					msg.what = 0;
				}
		}else if(audioRequestId==0){
			// Audio replies close the dialog here; image replies leave it open for the next
			// upload's progress text.
			DialogUtil.closeProgressDialog();
			Type deviceBeanToken = new AudioBeanToken(this).getType();
			Gson gson = new Gson();
			AudioBean bean = null;
			try {
				bean = gson.fromJson(data.toString(), deviceBeanToken);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 0;
			}
			// Each parsed clip adds its server URL and duration to audios, which publishTopic
			// sends along.
			if (bean != null) {
				Audio audio = new Audio();
				audio.setDuration(bean.getDuration());
				audio.setUrl(bean.getAudio());
				audios.add(audio);
				// what = 11 is set only when parsing worked; otherwise what = 3 reports the
				// failure.
				msg.what=11;
			} else {
				msg.what=3;
			}
		}else{
			// Publish reply: state 1 maps to code 2 (success, finish); any other state, a parse
			// error or null data maps to code 3.
			if("10042".equals(code)){
				if (data != null) {
						try {
							if (data.getInt("state")==1) {
								msg.what=2;
							}else {
								msg.what=3;
							}
						} catch (Exception e) {
							msg.what=3;
						}
				}else {
					msg.what=3;
				}
				DialogUtil.closeProgressDialog();
			}else if ("100410".equals(code)) {
				// Circle-list reply: the items go to the chooser through msg.obj and are also
				// saved to the local database for later selections.
				msg.what=MSG_SELECT;
				DialogUtil.closeProgressDialog();
				LableListBean resultBean = FastJsonUtil.parseObject(data.toString(), LableListBean.class);
				msg.obj = resultBean.getItems();
				List<SquareBean> labelList = resultBean.getItems();
				try {
					dao = CampusDatabase.getInstance(this);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				// With auto-commit off, the saves in the loop are grouped and committed once after
				// it.
				AndroidDatabaseConnection dbConn = new AndroidDatabaseConnection(
						dao.getWritableDatabase(), true);
				dbConn.setAutoCommit(false);
				try {
					for (SquareBean pdto : labelList) {
						dao.saveCircle(pdto);
					}
					dbConn.commit(null);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// The message is sent only after the database saves, so the chooser opens after the cache
		// is written.
		handler.sendMessage(msg);
	}
	/**
	 * Built when the activity is created and handed to each new picture popup.
	 */
	private View.OnClickListener itemsOnClick = new PopupClickListener2(this);

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ims is static, so clearing it keeps picks from carrying into the next time this screen
		// opens.
		CreateTopicActivity.ims.clear();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Pairs with the addView in initRecorder; the overlay lives in the window manager, not in
		// the activity's layout.
		wm.removeView(recordDialogView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Paths are copied in ims order, so the tapped grid position indexes straight into urls.
		String[] urls = new String[ims.size()];
		int index = 0;
		for (Image p : ims) {
			urls[index] = p.getFilePath();
			index++;
		}
		Bundle bundle1 = new Bundle();
		bundle1.putInt("position", position);
		bundle1.putStringArray("urls", urls);
		// The preview gets the tapped index and the full path array; bundle1 is not passed on.
		Navigator.open(mContext,PrefKeys.IMAGE_PREVIEW, "image_index", position,
				"image_urls", urls);
	}
	/***
	 * 统计字符数
	 * 
	 * @param result
	 */
	private long countCharacters(CharSequence result) {
		// Both branches add 1, so the result equals the length in chars. For example, two ASCII
		// letters plus one CJK character give 3.
		double charCount = 0;
		for (int i = 0; i < result.length(); i++) {
			char temp = result.charAt(i);
			if (temp > 0 && temp < 127) {
				// 半角
				charCount += 1;
			} else {
				// 全角
				charCount+=1;
			}
		}

		// The sum is a whole number, so rounding leaves it unchanged.
		charCount = Math.round(charCount);
		return (long) charCount;
	}

	/***
	 * 剩余字数计数
	 */
	private void updateWordCount(){
		// Empty text shows "0/250". Otherwise the remaining count is shown, e.g. 40 characters
		// gives "210/250".
		if("".equals(contentEdit.getText().toString())){
			wordCountView.setText(0+"/"+MAX_WORDS);
		}else{
			wordCountView.setText(MAX_WORDS-currentWordCount()+"/"+MAX_WORDS);
		}
	}
	
	private long currentWordCount() {
		CharSequence cs = contentEdit.getText()
				.toString();
		return countCharacters(cs);
	}

	/**
	 * 上传、发表的进度：0 图片上传失败，1 图片已传（传下一张或发表），11 语音已传，2 发表成功，3 发表失败，
	 * MSG_SELECT 选圈子，MSG_REFRESH 与 10 刷新图片格子。
	 */
	static class TopicMessageHandler extends Handler {
		/**
		 * The Handler is built in onCreate on the main thread, so these cases run there and may
		 * touch views directly.
		 */
		private final CreateTopicActivity activity;

		TopicMessageHandler(CreateTopicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes come from onGetResult and onClick; each success code starts the next upload or
			// the publish.
			switch (msg.what) {
			case 0:
				DialogUtil.closeProgressDialog();
				Toast.makeText(activity, "发送第" + activity.sendedImage + "张图片失败，请再试一次", Toast.LENGTH_SHORT).show();
				// Stepping back lets the next send press retry the same image index.
				activity.sendedImage--;
				break;
			case 11:
				// Drops the clip just uploaded, so the head of the queue is the next clip.
				activity.audioBeans.remove(0);
				// Cleared because no audio upload is in flight any more.
				activity.audioRequestId = -1;
				if (activity.audioBeans.size() > 0) {
					activity.uploadAudio(activity.audioBeans.get(0).getFilePaht());
					break;
				}
				// 语音传完后传图片或发表
			case 1:
				// Picks the first image not yet sent, since sendedImage counts successful or
				// in-flight uploads; when all are sent it publishes.
				if (ims.size() > activity.sendedImage) {
					activity.uploadImage(new File(ims.get(activity.sendedImage).getFilePath()));
				} else {
					activity.publishTopic();
				}
				break;
			case 2:
				Toast.makeText(activity, "发表成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the opening screen that a post was made.
				activity.setResult(RESULT_OK);
				activity.finish();
				break;
			case 3:
				Toast.makeText(activity, "话题发送失败，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			case MSG_SELECT:
				@SuppressWarnings("unchecked")
				final List<SquareBean> circles = (List<SquareBean>) msg.obj;
				// Chooser rows follow the list order, so the tapped index maps straight back to a
				// circle.
				String[] names = new String[circles.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = circles.get(i).getName();
				}
				new AlertDialog.Builder(activity).setTitle("选择圈子")
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Replaces the -100 sentinel, which lets the send button proceed.
								activity.selectedCircleId = circles.get(which).getId();
								activity.lableView.setText(circles.get(which).getName());
							}
						}).show();
				break;
			case MSG_REFRESH:
			case 10:
				// MSG_REFRESH and 10 both rebuild the grid from ims and re-attach the preview
				// click handler.
				activity.imageGridView.setAdapter(new ImageGridAdapter(activity.getApplication(), ims));
				activity.bindItemClick();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Subclassing TypeToken makes getType() return ImageBean for Gson; AudioBeanToken below does
	 * the same for AudioBean.
	 */
	static class ImageBeanToken extends TypeToken<ImageBean> {
		ImageBeanToken(CreateTopicActivity activity) {
		}
	}

	static class AudioBeanToken extends TypeToken<AudioBean> {
		AudioBeanToken(CreateTopicActivity activity) {
		}
	}

	/** 选图弹窗：拍照（相机）或从相册选 */
	static class PopupClickListener2 implements View.OnClickListener {
		private final CreateTopicActivity activity;

		PopupClickListener2(CreateTopicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The popup is dismissed before either choice opens another screen.
			activity.picPopuWindow.dismiss();
			if (v.getId() == R.id.btn_take_photo) {
				// takePhoto returns the file path the camera will write to, which the
				// REQUEST_CAMERA case decodes later.
				activity.cameraPath = IntentHelper.takePhoto(activity, REQUEST_CAMERA);
			} else if (v.getId() == R.id.btn_pick_photo) {
				// Uses MSG_SELECT as the request code, so the result is handled in the gallery
				// case of onActivityResult.
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), MSG_SELECT);
			}
		}
	}

	/** 按住录音按钮：不拦截触摸，点击照常处理 */
	static class RecordTouchListener3 implements View.OnTouchListener {
		RecordTouchListener3(CreateTopicActivity activity) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}
}
