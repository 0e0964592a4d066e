/*
 * Lets the user write a text comment on the homework item passed in the "bean" extra, attach
 * photos and recorded voice clips, and post them. Pressing the send button starts a chain driven
 * by onGetResult and MessageHandler: the recorded clips are uploaded first, one at a time, then
 * each selected image, and only after the last upload does sendComment post the text with the
 * image and audio records the server returned. The fields sendType and audioSendState tell
 * onGetResult which kind of reply it is reading. imageIndex and dynamicBeans track how far the
 * chain has got. The static selectedImages list is shared by the handler, the image grid and the
 * photo results, and is emptied in onDestroy.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.adapter.ImageGridAdapter;
import com.google.gson.reflect.TypeToken;
import android.widget.BaseAdapter;
import android.view.MotionEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.navigation.IntentHelper;
import cn.teltaren.ssp.xxtUitl.file.FilePathUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.RecordAudioAdapter;
import cn.teltaren.xxt.adapter.ChatViewPagerAdapter;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.AudioBean;
import cn.teltaren.xxt.bean.DymicBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.request.upload.audio.AudioUploadClient;
import cn.teltaren.xxt.request.upload.image.UploadClient;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCommentNewActivity extends XXTBaseActivity
		implements
			TextWatcher,
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			ResultCallback,
			AudioStatusCallback {
	/**
	 * Reply code that onGetResult treats as a timeout. The same value doubles as the handler
	 * message for a finished image upload, and SUCCESS_CODE + 1 and + 2 mark comment success and
	 * failure.
	 */
	private static final int SUCCESS_CODE = 1;

	/**
	 * Request code passed to IntentHelper.takePhoto, so the camera result arrives in case 1 of
	 * onActivityResult.
	 */
	private static final int TAKE_PHOTO_REQUEST = 1;

	/** The file the camera was told to write its photo to. */
	private String cameraPath;

	/**
	 * Cap on the comment as counted by measureLength; afterTextChanged trims past it and
	 * updateWordCount shows the remainder against it.
	 */
	private static final int MAX_COMMENT_LENGTH = 250;

	private TextView wordCountText;

	private HomeworkListBean homework;

	private View recordDialogView;

	private ImageView recordDialogImage;

	private TextView recordDialogText;

	/** 对话框显示消息Handler */
	private Handler handler;

	boolean pending = false;

	private ImageView backButton;

	/**
	 * Static, so MessageHandler reads it directly; onResume, the photo results and onDestroy all
	 * replace or clear it in place rather than swapping the list.
	 */
	public static List<Image> selectedImages = new ArrayList<Image>();

	private RecordAudioAdapter listAdapter;

	RelativeLayout emojiContainer;

	private List<GridView> gridViews;

	/** 图片Gridview **/
	NoScrollGridView imageGridView;

	private NoScrollGridView videoGridView;

	private AnimationDrawable rightPlayingAnimation;

	private AnimationDrawable leftPlayingAnimation;

	private EditText contentEditText;

	private Toast recordToast;

	private ArrayList<View> dotViews;

	AudioPlayer audioRecorder;

	private ImageView emojiButton;

	private ImageView imageButton;

	private Button recordButton;

	/**
	 * Recorded clips waiting to upload; the head entry is the one in flight, and message 11
	 * removes it before the next one starts.
	 */
	List<DymicBean> dynamicBeans;

	BaseAdapter dataAdapter;

	private ViewPager viewPager;

	private ChatViewPagerAdapter pagerAdapter;

	private AnimationDrawable recordAnimation;

	Context activityContext;

	SelectPicPopupWindow picPopupWindow;

	private String draftContent;

	private int selectionStart;

	private int selectionEnd;

	private Role currentRole;

	/**
	 * Server records of images uploaded in the current send; cleared when send is pressed and
	 * passed to the comment request only when non-empty.
	 */
	private List<Image> uploadedImages = new ArrayList<Image>();

	private File recordFile;

	private int currentPage = 0;

	private int storedIndex = 0;

	private static final byte VIEW_TYPE_TEXT = 3;

	private static final byte VIEW_TYPE_IMAGE = 4;

	/**
	 * Also used as the request code of the gallery pick, so that result arrives in case 5 of
	 * onActivityResult.
	 */
	private static final byte VIEW_TYPE_AUDIO = 5;

	/**
	 * 0 while image uploads run, 1 once the comment is posted, -1 before either; onGetResult
	 * checks it before audioSendState, so an image reply wins whenever both are 0.
	 */
	private int sendType = -1;

	/**
	 * Index of the next image to upload; uploadImage increments it before the reply arrives, so
	 * after image 0 is sent it reads 1, and the handler stops uploading when it reaches the list
	 * size.
	 */
	int imageIndex = 0;

	/**
	 * 0 while clips upload, 1 once the comment is posted, -1 before either.
	 */
	private int audioSendState = -1;

	int audioSendCount = 0;

	/**
	 * Uploaded clip records (url and duration) collected from replies and sent with the comment.
	 */
	List<Audio> audios = new ArrayList<Audio>();

	/**
	 * Refresh message sent by onResume and the thumbnail result; the handler treats it the same as
	 * message 10.
	 */
	private static final int MSG_REFRESH_IMAGES = 105;

	private View.OnClickListener popupClickListener = new PopupClickListener(this);

	@Override
	protected void onResume() {
		super.onResume();

		// Paths held by ContactsGroupUtil replace the current selection; when it holds none, the
		// selection is left unchanged.
		if (ContactsGroupUtil.getSelectedPaths() != null && ContactsGroupUtil.getSelectedPaths().size() > 0) {
			if (selectedImages != null) {
				selectedImages.clear();
			} else {
				selectedImages = new ArrayList<Image>();
			}
			for (String imgPath : ContactsGroupUtil.getSelectedPaths()) {
				Image image = new Image();
				image.setFilePath(imgPath);
				selectedImages.add(image);
			}
		}
		// Sent on every resume so the image grid is rebuilt from whatever the list now holds.
		handler.sendEmptyMessage(MSG_REFRESH_IMAGES);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.create_comment_activty);
		// the camera's photo file, kept while the screen was recreated behind the camera
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}

		homework = (HomeworkListBean) getIntent().getSerializableExtra("bean");
		handler = new MessageHandler(this);
		contentEditText = (EditText) findViewById(R.id.et_content);

		// The helper's values are read back into the fields afterward. initViews must run after
		// this because it hands gridViews to the pager adapter and attaches the text watcher to
		// the returned EditText.
		ChatPublicUtil activityStateHolder = new ChatPublicUtil();
		activityStateHolder.initGridView(this, contentEditText, gridViews, storedIndex,
				currentPage, draftContent);
		contentEditText = activityStateHolder.getEditText();
		gridViews = activityStateHolder.getmLists();
		storedIndex = activityStateHolder.getNumber();
		currentPage = activityStateHolder.getOldPosition();
		draftContent = activityStateHolder.getPossition();

		// Order matters: initViews assigns recordButton and backButton, which initRecordViews and
		// initBackButton then use.
		initViews();
		initRecordViews();
		initBackButton();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; without it cameraPath would be null when case 1
		// decodes the photo.
		outState.putString("cameraPath", cameraPath);
	}

	private void initBackButton() {
		backButton.setOnClickListener(this);
	}

	private void initGridListener() {
		imageGridView.setOnItemClickListener(this);

	}

	private void initViews() {
		activityContext = this;
		currentRole = BaseApplication.getRole();
		wordCountText = (TextView) findViewById(R.id.send_sms_word_count);
		findViewById(R.id.dyamic_btn).setOnClickListener(this);

		videoGridView = (NoScrollGridView) findViewById(R.id.video_gridview);
		imageGridView = (NoScrollGridView) findViewById(R.id.image_gridview);

		// 光标移至文字末尾
		contentEditText.setSelection(contentEditText.length());
		contentEditText.addTextChangedListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ChatViewPagerAdapter(this, gridViews);
		backButton = (ImageView) findViewById(R.id.btn_back);
		viewPager.setAdapter(pagerAdapter);

		dynamicBeans = new ArrayList<DymicBean>();
		dotViews = new ArrayList<View>();
		dotViews.add(findViewById(R.id.dot_0));
		dotViews.add(findViewById(R.id.dot_1));
		dotViews.add(findViewById(R.id.dot_2));
		dotViews.add(findViewById(R.id.dot_3));
		viewPager.setOnPageChangeListener(new MyOnPageChanger(dotViews,
				currentPage));

		emojiContainer = (RelativeLayout) findViewById(R.id.viewPager_Relativelayout);
		emojiButton = (ImageView) findViewById(R.id.btn_chat_add_emoji);
		emojiButton.setOnClickListener(this);
		imageButton = (ImageView) findViewById(R.id.chat_btn_image);
		imageButton.setOnClickListener(this);
		recordButton = (Button) findViewById(R.id.btn_chat_record);
		recordButton.setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initRecordViews() {
		// The activity is both context and status callback, so the onRecord and onPlay methods
		// below receive the recorder's events.
		audioRecorder = new AudioPlayer(this, this);
		recordAnimation = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_record_audio_dialog_anim);
		leftPlayingAnimation = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_left_anim);
		rightPlayingAnimation = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_right_anim);
		recordDialogView = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		recordDialogImage = (ImageView) recordDialogView
				.findViewById(R.id.record_audio_dialog_img);
		recordDialogText = (TextView) recordDialogView
				.findViewById(R.id.record_audio_dialog_txt);
		recordDialogView.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSPARENT);
		recordButton.setOnTouchListener(new RecordTouchListener2(this));

	}

	private void toggleEmojiPanel() {
		if (emojiContainer.getVisibility() == View.VISIBLE)
			emojiContainer.setVisibility(View.GONE);
		else
			emojiContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the text with the homework id and 0L as the second id. It is reached directly when
	 * there is nothing to upload, or from the handler after the last upload succeeds.
	 */
	final void sendComment() {
		if ("".equals(contentEditText.getText().toString())) {
			Toast.makeText(this, "请输入评论文字", Toast.LENGTH_SHORT).show();
		} else {
			// Setting both flags to 1 makes onGetResult skip the image and audio branches and
			// match the reply by its cmd.
			sendType = 1;
			audioSendState = 1;
			DialogUtil.showProgressDialog(this, "正在发表评论，请稍候...");
			DialogUtil.setDialogCancelable(true);
			// With no uploaded images the request gets null, not an empty list. The uploaded audios go
			// with either.
			if (uploadedImages.size() > 0) {
				HomeWorkRequestApi.getInstance().HomeworkPostComment(activityContext, homework.getId(), 0L,
						contentEditText.getText().toString(), uploadedImages, audios,
						CreateCommentNewActivity.this);
			} else {
				HomeWorkRequestApi.getInstance().HomeworkPostComment(activityContext, homework.getId(), 0L,
						contentEditText.getText().toString(), null, audios,
						CreateCommentNewActivity.this);
			}
		}
	}

	private void uploadImage(File file) {
		sendType = 0;
		imageIndex++;
		DialogUtil.showProgressDialog(this, "正在发送图片，请稍候...");
		// pkName comes from the base class. Only the "teltaren.xxt.gz" package stores under
		// "image/homework"; every other one stores under "jxq". The reply comes back to
		// onGetResult.
		if (pkName.equals("teltaren.xxt.gz")) {
			UploadClient.getInstance(activityContext).uploadImage("image/homework",
					currentRole.getAreaAbb(),
					currentRole.getUserId() + "",
					currentRole.getUserType() + "", file,
					CreateCommentNewActivity.this);
		} else {
			UploadClient.getInstance(activityContext).uploadImage("jxq", currentRole.getAreaAbb(),

					currentRole.getUserId() + "",
					currentRole.getUserType() + "", file,
					CreateCommentNewActivity.this);
		}
	}

	final void uploadAudio(File file) {
		audioSendState = 0;
		audioSendCount++;
		DialogUtil.showProgressDialog(this, "正在发送音频文件，请稍候...");
		DialogUtil.setDialogCancelable(true);
		// For example area "ab", user 42, type 2 gives FILE_SERVER_URL + "/audio/ab/42/2".
		String url = ApiConfig.FILE_SERVER_URL + "/audio/" + currentRole.getAreaAbb()
				+ "/" + currentRole.getUserId() + "/"
				+ currentRole.getUserType();
		AudioUploadClient.getInstance(activityContext).uploadAudio(url, file, CreateCommentNewActivity.this);
	}

	// 点击响应事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One listener serves the toolbar buttons and the send button; an id not listed here does
		// nothing.
		if (id == R.id.btn_back) {

			KeyboardUtility.closeKeyboard(this);
			setResult(RESULT_OK);
			finish();

		} else if (id == R.id.btn_chat_record) {

			KeyboardUtility.closeKeyboard(this);
			if (emojiContainer.getVisibility() == View.VISIBLE) {
				emojiContainer.setVisibility(View.GONE);
			}

		} else if (id == R.id.btn_chat_add_emoji) {

			KeyboardUtility.closeKeyboard(this);
			toggleEmojiPanel();

		} else if (id == R.id.chat_btn_image) {

			if (emojiContainer.getVisibility() == View.VISIBLE) {
				emojiContainer.setVisibility(View.GONE);
			}
			// This check only guards opening the picker; camera and gallery results can still
			// change the list.
			if (selectedImages.size() >= 1) {
				Toast.makeText(this, "上传图片张数不能超过1张", Toast.LENGTH_SHORT).show();
			} else {
				KeyboardUtility.closeKeyboard(this);
				picPopupWindow = new SelectPicPopupWindow(this,
						popupClickListener);
				picPopupWindow.showAtLocation(
						(View) findViewById(R.id.ll_create_dynamic),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		} else if (id == R.id.take_photo) {

			Intent it = new Intent(this, PreviewPopup.class);
			it.putExtra("openMethod", "camera");
			// The preview screen answers on request code 4, handled by reading its "data" bitmap.
			startActivityForResult(it, 4);

		} else if (id == R.id.dyamic_btn) {
			// Whitespace-only text is rejected here, before any upload starts.
			if (!"".equals(contentEditText.getText().toString().trim())) {
				KeyboardUtility.closeKeyboard(this);
				// The send only proceeds when the application's isContainSensitive returns false
				// for the trimmed text; backButton is passed as its view argument.
				if (!((BaseApplication) getApplication()).isContainSensitive(backButton,
						contentEditText.getText().toString().trim())) {
					// Resetting the index and the uploaded-image list lets a repeated send start
					// from the first image without duplicating records.
					imageIndex = 0;
					uploadedImages.clear();
					if (dynamicBeans.size() > 0) {
						// Clips go first. The last clip's reply falls through in the handler to
						// the image step, so images follow and the comment is posted last.
						uploadAudio(dynamicBeans.get(0).getFilePaht());
					} else if (selectedImages.size() > 0) {
						uploadImage(new File(selectedImages.get(imageIndex)
								.getFilePath()));
					} else {
						sendComment();
					}
				}
			} else {

				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			}

		} else if (id == R.id.home_school_back) {

			finish();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			case 1 :// 拍摄图片回调
				if (isSdCardMounted()) {

					// The file name is the current time down to the millisecond plus ".jpg",
					// written in the root of external storage.
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyyMMddhhmmssSSS");
					String date = sDateFormat.format(new java.util.Date());
					String filename = date + ".jpg";
					FileOutputStream fos = null;

					// A camera that writes to the given file may return no Intent; the full
					// photo is read from that file.
					if (resultCode == RESULT_OK) {
						// The full photo is decoded and then recompressed at JPEG quality 100 into
						// a new file, so the selection points at the copy, not at cameraPath.
						Bitmap bitmap = BitmapFactory.decodeFile(cameraPath);
						new File(Environment.getExternalStorageDirectory()
								+ "/").mkdirs();// 创建文件夹

						// 拼凑文件路径
						String dirStr = Environment
								.getExternalStorageDirectory()
								+ "/"
								+ filename;

						try {
							fos = new FileOutputStream(dirStr);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

							// 添加到图片列表
							MainImageActivity.imagePaths.add(dirStr);
							Image image = new Image();
							image.setFilePath(dirStr);
							selectedImages.add(image);

							handler.sendEmptyMessage(10);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.flush();
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 4 :

				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyyMMddhhmmssSSS");
				String date = sDateFormat.format(new java.util.Date());
				String filename = date + ".jpg";
				// A cancelled preview returns no data or no extras and lands in the toast branch
				// below; only the small "data" bitmap is saved.
				Bundle extras = data != null ? data.getExtras() : null;

				if (extras != null) {
					// 获取缩略图信息

					Bitmap bitmap = (Bitmap) extras.get("data");
					FileOutputStream fos = null;
					new File(Environment.getExternalStorageDirectory() + "/")
							.mkdirs();// 创建文件夹

					// 拼凑文件路径
					String dirStr = Environment.getExternalStorageDirectory()
							+ "/" + filename;

					try {
						fos = new FileOutputStream(dirStr);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						Image image = new Image();
						image.setFilePath(dirStr);
						selectedImages.add(image);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.flush();
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					handler.sendEmptyMessage(MSG_REFRESH_IMAGES);

				} else {
					Toast.makeText(getApplicationContext(), "您取消了添加照片",
							100).show();
				}
				break;
			case 5 : /* 选择照片 加载照片 */
				// A multi-select result carrying "urls" replaces the whole selection. Otherwise a
				// single content Uri is resolved to a file path, and a Uri that resolves to null
				// leaves the selection untouched.
				if (data != null && data.getStringArrayListExtra("urls") != null
						&& data.getStringArrayListExtra("urls").size() > 0) {
					selectedImages.clear();
					for (String imgPath : data.getStringArrayListExtra("urls")) {
						Image image = new Image();
						image.setFilePath(imgPath);
						selectedImages.add(image);
					}
					handler.sendEmptyMessage(10);
				} else if (data != null && data.getData() != null) {
					String path = FilePathUtil.getPath(this, data.getData());
					if (path != null) {
						selectedImages.clear();
						Image image = new Image();
						image.setFilePath(path);
						selectedImages.add(image);
						handler.sendEmptyMessage(10);
					}
				}
				break;
			default :
				break;
		}

	}

	/**
	 * Compares against the literal "mounted", the value of Environment.MEDIA_MOUNTED.
	 */
	public boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	@Override
	public void afterTextChanged(Editable editable) {
		selectionStart = contentEditText.getSelectionStart();
		selectionEnd = contentEditText.getSelectionEnd();

		// The watcher is detached while trimming so the deletions below do not re-enter
		// afterTextChanged.
		contentEditText.removeTextChangedListener(this);
		// Deletes the character before the cursor until the count fits. For example, pasting two
		// characters at the end of 250 gives 252 with the cursor at 252, so indices 251 and then
		// 250 are removed and the cursor ends at 250. With a selected range, the first pass
		// removes the range plus one character before it.
		while (measureLength(editable.toString()) > MAX_COMMENT_LENGTH) {
			editable.delete(selectionStart - 1, selectionEnd);
			selectionStart--;
			selectionEnd--;
		}
		contentEditText.setSelection(selectionStart);
		contentEditText.addTextChangedListener(this);

		// Runs after the trim so the counter reflects the final text.
		updateWordCount();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// AudioPlayer callback
	@Override
	public void onRecordPrepare() {
		recordDialogView.setVisibility(View.VISIBLE);
		recordDialogImage
				.setImageResource(R.drawable.record_audio_start00);
		recordDialogText
				.setText(R.string.record_audio_dialog_prepare);
	}

	@Override
	public void onRecordStart() {
		recordDialogView.setVisibility(View.VISIBLE);
		recordDialogImage.setImageDrawable(recordAnimation);
		recordDialogText.setText(R.string.record_audio_dialog_start);
		recordAnimation.start();
	}

	@Override
	public void onRecordFinish(String fileName, int duration) {
		recordAnimation.stop();
		recordDialogView.setVisibility(View.INVISIBLE);

		// The recorder reports only a file name; the full path is rebuilt under
		// AppUtils.getAudioDir and checked before use.
		recordFile = new File(AppUtils.getAudioDir(this) + File.separator
				+ fileName);

		// A clip whose file exists is queued and the audio grid gets a fresh adapter over the
		// whole queue. A missing file shows a failure toast and queues nothing.
		if (recordFile.exists()) {
			DymicBean dymicBean = new DymicBean();
			dymicBean.setDuration(duration);
			dymicBean.setFilePaht(recordFile);

			dynamicBeans.add(dymicBean);
			RecordAudioAdapter audioAdapter = new RecordAudioAdapter(
					getApplication(), dynamicBeans);
			videoGridView.setAdapter(audioAdapter);

		} else {
			ToastUtil2.showToast(getApplication(), "录音失败，请重试");
			recordFile = null;

		}

	}

	@Override
	public void onRecordError() {
		recordAnimation.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		showRecordErrorToast(R.string.record_audio_dialog_error);
		recordToast.show();
	}

	/**
	 * Builds a new toast view on each call and leaves it in recordToast for the caller to show;
	 * the image is always the too-short drawable, and only the text varies.
	 */
	private void showRecordErrorToast(int resId) {
		View toastView = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		ImageView toastImage = (ImageView) toastView
				.findViewById(R.id.record_audio_dialog_img);
		TextView toastText = (TextView) toastView
				.findViewById(R.id.record_audio_dialog_txt);
		toastImage
				.setImageResource(R.drawable.record_audio_too_short);
		toastText.setText(resId);
		recordToast = new Toast(getApplicationContext());
		recordToast.setGravity(Gravity.CENTER, 0, 0);
		recordToast.setDuration(Toast.LENGTH_SHORT);
		recordToast.setView(toastView);
	}

	@Override
	public void onRecordTooShort() {
		recordAnimation.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		showRecordErrorToast(R.string.record_audio_dialog_too_short);
		recordToast.show();
	}

	@Override
	public void onPlayStart() {
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStop() {
		leftPlayingAnimation.stop();
		rightPlayingAnimation.stop();
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject response,
			int resultCode) {
		// Any result code other than SUCCESS_CODE is treated as a reply to parse; SUCCESS_CODE
		// itself only shows the timeout toast and sends no message.
		if (resultCode != SUCCESS_CODE) {
			// A new Message has what 0. So a reply that matches no branch, or an upload reply that
			// fails to parse, reaches the handler as the upload-failed message.
			Message msg = new Message();
			// 上传图片
			if (sendType == 0) {
				DialogUtil.closeProgressDialog();

				LogUtil.showLog("devx4", "response:" + response.toString());

				// Which branch runs depends on the send flags, not on url or cmd.
				Type typeToken = new ImageBeanTypeToken(this).getType();
				Gson gson = new Gson();
				ImageBean imageBean = null;
				try {
					imageBean = gson.fromJson(response.toString(), typeToken);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				if (imageBean != null) {
					Image image = new Image();
					image.setOriginal(imageBean.getOriginal());
					image.setThumb(imageBean.getThumb());
					uploadedImages.add(image);
					// Message 1 marks a finished image upload.
					msg.what = SUCCESS_CODE;
				}
			} else if (audioSendState == 0) {
				DialogUtil.closeProgressDialog();

				Type typeToken = new AudioBeanTypeToken(this).getType();
				Gson gson = new Gson();
				AudioBean audioBean = null;
				try {
					audioBean = gson.fromJson(response.toString(), typeToken);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				if (audioBean != null) {
					Audio audio = new Audio();
					audio.setDuration(audioBean.getDuration());
					audio.setUrl(audioBean.getAudio());
					audios.add(audio);
					// 11 tells the handler to drop the uploaded clip from the queue and start the
					// next step.
					msg.what = 11;
				}

			} else if ("10042".equals(cmd)) {
				DialogUtil.closeProgressDialog();
				try {
					if ("10042".equals(response.getString("cmd"))) {
						// 2 means the comment was accepted (the reply "cmd" matches the request
						// cmd). 3 means any other reply or a parse error.
						msg.what = SUCCESS_CODE + 1;
					} else {
						msg.what = SUCCESS_CODE + 2;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = SUCCESS_CODE + 2;
				}
			} else if ("10066".equals(cmd)) {
				DialogUtil.closeProgressDialog();
				try {
					if ("10066".equals(response.getString("cmd"))) {
						msg.what = SUCCESS_CODE + 1;
					} else {
						msg.what = SUCCESS_CODE + 2;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = SUCCESS_CODE + 2;
				}
			}
			handler.sendMessage(msg);
		} else {
			ToastUtil.showToast(context, "连接超时,请重试!");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static list keeps a later screen from starting with this one's images.
		selectedImages.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Copies the selection's file paths in list order, so position indexes the same image in
		// the viewer.
		String[] imageArray = new String[selectedImages.size()];
		int index = 0;
		for (Image image : selectedImages) {
			imageArray[index] = image.getFilePath();
			index++;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putStringArray("urls", imageArray);


		Navigator.open(context, PrefKeys.IMAGE_VIEWER, "image_index", position,
				"image_urls", imageArray);

	}

	/**
	 * 计算字数
	 */
	private long measureLength(CharSequence str) {
		// Every char adds 1 whatever its range, so the result equals str.length(). For example,
		// "作业ok" measures 4, and a character outside the Basic Multilingual Plane measures 2
		// because it is stored as two chars.
		double value = 0;
		for (int i = 0; i < str.length(); i++) {
			char temp = str.charAt(i);
			if (temp <= 0x007F) {
				value += 1;
			} else if (temp <= 0x07FF) {
				value += 1;
			} else if (temp <= 0xFFFF) {
				value += 1;
			} else {
				value += 1;
			}
		}
		return Math.round(value);
	}

	private void updateWordCount() {
		if ("".equals(contentEditText.getText().toString())) {
			wordCountText.setText("0/" + MAX_COMMENT_LENGTH);
		} else {
			// Shows the characters left; for example, 40 typed gives "210/250", while empty text
			// shows "0/250".
			wordCountText.setText(String.valueOf(MAX_COMMENT_LENGTH
					- getContentLength())
					+ "/" + MAX_COMMENT_LENGTH);
		}

	}
	
	private long getContentLength(){
		return measureLength(contentEditText.getText().toString());
	}

	/**
	 * 上传、发表的进度：0 上传失败，SUCCESS_CODE 图片已传，11 语音已传（传下一个或发表评论），
	 * SUCCESS_CODE + 1 评论成功，SUCCESS_CODE + 2 评论失败，10 与 MSG_REFRESH_IMAGES 刷新图片格子。
	 */
	static class MessageHandler extends Handler {
		private final CreateCommentNewActivity activity;

		MessageHandler(CreateCommentNewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "上传失败，请再试一次", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// Only reached after a clip upload, so index 0 is the clip just uploaded. While
				// more remain, the next upload is started and the break ends the case.
				activity.dynamicBeans.remove(0);
				if (activity.dynamicBeans.size() > 0) {
					activity.uploadAudio(activity.dynamicBeans.get(0).getFilePaht());
					break;
				}
				// 语音传完后传图片或发表
			case SUCCESS_CODE:
				// With no break above, the last clip's message lands here too. It starts image
				// uploads from imageIndex (0 after the send reset) or posts when none remain. For
				// example, with one image, imageIndex is 1 after its upload, 1 > 1 fails, and the
				// comment is posted.
				if (selectedImages.size() > activity.imageIndex) {
					activity.uploadImage(new File(selectedImages.get(activity.imageIndex).getFilePath()));
				} else {
					activity.sendComment();
				}
				break;
			case SUCCESS_CODE + 1:
				Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
				activity.setResult(RESULT_OK);
				activity.finish();
				break;
			case SUCCESS_CODE + 2:
				Toast.makeText(activity, "评论失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 10:
			case MSG_REFRESH_IMAGES:
				// Rebuilds the image grid with a new adapter over the shared list rather than
				// notifying an existing one.
				activity.imageGridView.setAdapter(new ImageGridAdapter(activity.getApplication(), selectedImages));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Subclassing TypeToken lets getType return ImageBean for Gson; the activity argument is not
	 * stored.
	 */
	static class ImageBeanTypeToken extends TypeToken<ImageBean> {
		ImageBeanTypeToken(CreateCommentNewActivity activity) {
		}
	}

	/**
	 * Same pattern as ImageBeanTypeToken, giving Gson the AudioBean type.
	 */
	static class AudioBeanTypeToken extends TypeToken<AudioBean> {
		AudioBeanTypeToken(CreateCommentNewActivity activity) {
		}
	}

	/** 选图弹窗：拍照（相机）或从相册选 */
	static class PopupClickListener implements View.OnClickListener {
		private final CreateCommentNewActivity activity;

		PopupClickListener(CreateCommentNewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dismissed before either branch, so the popup is gone when the camera or gallery
			// opens.
			activity.picPopupWindow.dismiss();
			if (v.getId() == R.id.btn_take_photo) {
				// takePhoto's return is kept as cameraPath, the file that case 1 of
				// onActivityResult decodes.
				activity.cameraPath = IntentHelper.takePhoto(activity, TAKE_PHOTO_REQUEST);
			} else if (v.getId() == R.id.btn_pick_photo) {
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), VIEW_TYPE_AUDIO);
			}
		}
	}

	/** 按住录音按钮：不拦截触摸，点击照常处理 */
	static class RecordTouchListener2 implements View.OnTouchListener {
		RecordTouchListener2(CreateCommentNewActivity activity) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event unconsumed, so the button's click listener still
			// runs.
			return false;
		}
	}
}
