/*
 * Screen for writing a comment on one homework item: text held to a weighted length, audio clips
 * recorded in place, and a single image from the camera, a preview screen or the gallery. Pressing
 * send checks the text for sensitive words. It then uploads the recorded clips one at a time, then
 * any selected image not yet uploaded, and only then posts the comment with the uploaded image and
 * audio references. Each upload or post answers through onGetResult, which turns the reply into a
 * message code; HandlerCallback reads that code and starts the next step, so only one request runs
 * at a time. The requestType and audioRequestType flags tell onGetResult which kind of reply it is
 * handling, while imageIndex, audioBeans, uploadedImages and uploadedAudios carry progress between
 * steps.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.adapter.ImageGridAdapter;
import com.google.gson.reflect.TypeToken;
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

/**
 * Acts as its own text watcher for the length limit, as the callback for upload and post replies,
 * and as the recorder's status listener.
 */
public class CreateCommentActivity extends XXTBaseActivity implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,ResultCallback,AudioStatusCallback {

	/**
	 * Request code for the camera started from the picture popup. Its value 1 equals
	 * REQUEST_PREVIEW, so a result with code 1 is handled as a camera photo.
	 */
	private static final int REQUEST_CAMERA = 1;
	/** The file the camera was told to write its photo to. */
	private String cameraPath;
	private Role user;
	private Button recordButton; // 录音
	private Handler handler;

	private EditText contentEdit;
	private TextView wordCountView;
	private static final int MAX_TEXT_LENGTH = 250;
	private int selectionStart;
	private int selectionEnd;

	private NoScrollGridView videoGridView;
	RelativeLayout emojiLayout;

	// 图片
	NoScrollGridView imageGridView;
	/**
	 * Images chosen for this comment, held statically so the handler and grid adapter read the
	 * same list. The camera and preview results add to it, a gallery result replaces it, and
	 * onDestroy empties it.
	 */
	public static List<Image> selectedImages = new ArrayList<Image>();
	
	private static final int REQUEST_PREVIEW = 1;

	private ViewPager viewPager;
	private List<GridView> gridViews;
	private ChatViewPagerAdapter chatPagerAdapter;
	private ImageView emojiButton;
	private ImageView imageButton;
	private ImageView backButton;

	private RecordAudioAdapter chatAdapter;

	
	private View recordDialogView;
	private ImageView recordDialogImage;
	private TextView recordDialogText;
	private AnimationDrawable recordAnim;
	private AnimationDrawable rightPlayAnim;
	private AnimationDrawable leftPlayAnim;
	private Toast recordToast;
	private File recordFile;

	private ArrayList<View> dotViews;
	
	AudioPlayer recorder;
	boolean isRecording = false;

	private String draft;
	/**
	 * Server references of images already uploaded. The list outlives a failed post, so a retried
	 * send skips the images counted here.
	 */
	private List<Image> uploadedImages = new ArrayList<Image>();
	
	private int currentPage = 0;
	private int selectedIndex = 0;
	private HomeworkListBean homework;
	/**
	 * 0 while an image upload awaits its reply, 1 once the comment post has started. onGetResult
	 * tests it before anything else.
	 */
	private int requestType = -1;
	/**
	 * 0 while an audio upload awaits its reply. The handler resets it to -1 after each clip, and
	 * sendComment sets it to 1 so the post's reply reaches the command checks.
	 */
	private int audioRequestType = -1;
	Context activityContext;
	/**
	 * Recorded clips waiting to upload. The handler removes the head after each successful upload,
	 * so index 0 is the next clip to send.
	 */
	List<DymicBean> audioBeans;
	
	/**
	 * These serve as request codes: TYPE_VIDEO for the preview screen's photo, TYPE_AUDIO for the
	 * gallery pick.
	 */
	private static final byte TYPE_IMAGE = 3;
	private static final byte TYPE_VIDEO = 4;
	private static final byte TYPE_AUDIO = 5;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_comment_activty);
		// the camera's photo file, kept while the screen was recreated behind the camera
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		// The homework being commented on; its id is sent with the post.
		homework = (HomeworkListBean) getIntent().getSerializableExtra("bean");
		handler = new HandlerCallback(this);
		contentEdit = (EditText) findViewById(R.id.et_content);
		
		
		// Builds the emoji grids and hands back the edit text, grid list, index, page and draft it
		// settled on. This must run before initViews, which gives gridViews to the pager adapter.
		ChatPublicUtil holder = new ChatPublicUtil();
		holder.initGridView(CreateCommentActivity.this, contentEdit, gridViews, selectedIndex, currentPage, draft);
		contentEdit = holder.getEditText();
		gridViews = holder.getmLists();
		selectedIndex = holder.getNumber();
		currentPage = holder.getOldPosition();
		draft = holder.getPossition();
		
		// initViews must come first, because it finds recordButton and backButton, which the next
		// two calls use; before it they are null.
		initViews();
		initRecordViews();
		initBackButton();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
		user = BaseApplication.getRole();
		wordCountView = (TextView) findViewById(R.id.send_sms_word_count);
		findViewById(R.id.dyamic_btn).setOnClickListener(this);
		videoGridView = (NoScrollGridView) findViewById(R.id.video_gridview);
		imageGridView = (NoScrollGridView) findViewById(R.id.image_gridview);
		contentEdit.setSelection(contentEdit.length());
		contentEdit.addTextChangedListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		chatPagerAdapter = new ChatViewPagerAdapter(this, gridViews);
		backButton = (ImageView) findViewById(R.id.btn_back);
		
		viewPager.setAdapter(chatPagerAdapter);
		audioBeans=new ArrayList<DymicBean>();
		dotViews = new ArrayList<View>();
		// The four indicator dots under the emoji pager, handed to MyOnPageChanger together with
		// the starting page.
		dotViews.add(findViewById(R.id.dot_0));
		dotViews.add(findViewById(R.id.dot_1));
		dotViews.add(findViewById(R.id.dot_2));
		dotViews.add(findViewById(R.id.dot_3));

		viewPager.setOnPageChangeListener(new MyOnPageChanger(dotViews, currentPage));
		emojiLayout = (RelativeLayout) findViewById(R.id.viewPager_Relativelayout);
		emojiButton = (ImageView) findViewById(R.id.btn_chat_add_emoji);
		emojiButton.setOnClickListener(this);
		imageButton = (ImageView) findViewById(R.id.chat_btn_image);
		imageButton.setOnClickListener(this);
		recordButton = (Button) findViewById(R.id.btn_chat_record);
		recordButton.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initRecordViews() {
		recorder = new AudioPlayer(CreateCommentActivity.this, this);
		recordAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_record_audio_dialog_anim);
		leftPlayAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_left_anim);
		rightPlayAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_right_anim);

		recordDialogView = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		recordDialogImage = (ImageView) recordDialogView
				.findViewById(R.id.record_audio_dialog_img);
		recordDialogText = (TextView) recordDialogView
				.findViewById(R.id.record_audio_dialog_txt);
		recordDialogView.setVisibility(View.INVISIBLE);

		// The recording overlay sits in its own window. It is neither focusable nor touchable, so
		// touches pass through to the screen below while recording.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Added once here and removed in onDestroy; between those points the view is only shown or
		// hidden.
		manager.addView(recordDialogView, lp);
		// The listener returns false, so the button's click listener still receives the tap.
		recordButton.setOnTouchListener(new RecordTouchListener(this));
	}

	private void toggleEmojiPanel() {
		if (emojiLayout.getVisibility() == View.VISIBLE) {
			emojiLayout.setVisibility(View.GONE);
		} else {
			emojiLayout.setVisibility(View.VISIBLE);
		}
	}

	final void sendComment() {
		// Only the exact empty string is refused here. The send button has already rejected blank
		// text after trimming it.
		if ("".equals(contentEdit.getText().toString())) {
			Toast.makeText(CreateCommentActivity.this, "请输入评论文字", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Setting both flags to 1 keeps the post's reply out of the image and audio branches
			// of onGetResult.
			requestType=1;
			audioRequestType=1;
			DialogUtil.showProgressDialog(CreateCommentActivity.this, "正在发表评论，请稍候...");
			DialogUtil.setDialogCancelable(true);
			if (uploadedImages.size()>0) {
			// Uploaded image URLs are attached only when at least one image went up. Otherwise
			// null is passed rather than an empty list. The uploaded audios go with either.
			HomeWorkRequestApi.getInstance().HomeworkPostComment(activityContext, homework.getId(), 0L, contentEdit.getText().toString(), uploadedImages, uploadedAudios, this);
			} else {
				HomeWorkRequestApi.getInstance().HomeworkPostComment(activityContext, homework.getId(), 0L, contentEdit.getText().toString(), null, uploadedAudios, this);
			}
		}
	}

	private void uploadImage(File file) {
		// Marks the next reply as an image upload. imageIndex is bumped before that reply arrives,
		// so the handler then looks at the following image.
		requestType=0;
		++imageIndex;
		DialogUtil.showProgressDialog(CreateCommentActivity.this, "正在发送图片，请稍候...");
		// pkName picks the upload category: "image/homework" for that package name and "jxq" for
		// any other.
		if (pkName.equals("teltaren.xxt.gz")) {
			UploadClient.getInstance(activityContext).upload("image/homework", user.getAreaAbb(),
				user.getUserId() + "", user.getUserType() + "", file, this);
		} else {
			UploadClient.getInstance(activityContext).upload("jxq", user.getAreaAbb(), user.getUserId() + "",
					user.getUserType() + "", file, this);		
		}
	}

	final void uploadAudio(File file) {
		// Marks the next reply as an audio upload; audioIndex only counts the uploads started and
		// is never reset.
		audioRequestType=0;
		++audioIndex;
		DialogUtil.showProgressDialog(CreateCommentActivity.this, "正在发送音频文件，请稍候...");
		DialogUtil.setDialogCancelable(true);
		// The endpoint is the upload server plus /audio/{area}/{userId}/{userType}. For area "ab",
		// user 12 and type 2, the path ends in /audio/ab/12/2.
		StringBuilder url = new StringBuilder(String.valueOf(ApiConfig.uploadServerUrl));
		url.append("/audio/").append(user.getAreaAbb()).append("/")
				.append(user.getUserId()).append("/").append(user.getUserType());
		AudioUploadClient.getInstance(activityContext).upload(url.toString(), file, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back reports RESULT_OK to the caller whether or not a comment was sent.
		if (id == R.id.btn_back) {
			KeyboardUtility.closeKeyboard(CreateCommentActivity.this);
			setResult(RESULT_OK);
			this.finish();
		} else if (id == R.id.btn_chat_record) {
			KeyboardUtility.closeKeyboard(CreateCommentActivity.this);
			if (emojiLayout.getVisibility() == View.VISIBLE) {
				emojiLayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.btn_chat_add_emoji) {
			KeyboardUtility.closeKeyboard(CreateCommentActivity.this);
			toggleEmojiPanel();
		} else if (id == R.id.chat_btn_image)
		{
			if (emojiLayout.getVisibility() == View.VISIBLE) {
				emojiLayout.setVisibility(View.GONE);
			}
			// A comment carries at most one image. With one already chosen, the picker popup is
			// not shown.
			if(selectedImages.size()>=1){
				Toast.makeText(CreateCommentActivity.this, "上传图片张数不能超过1张",
						Toast.LENGTH_SHORT).show();
			}else{
				KeyboardUtility.closeKeyboard(CreateCommentActivity.this);
				picPopupWindow = new SelectPicPopupWindow(CreateCommentActivity.this, popupClickListener);
				picPopupWindow.showAtLocation((View) findViewById(R.id.ll_create_dynamic), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		
		}
		else if(id==R.id.take_photo){
			// The preview screen returns a bitmap in its extras, and its result comes back under
			// TYPE_VIDEO (4).
			Intent pintent=new Intent(CreateCommentActivity.this,
					PreviewPopup.class);
			pintent.putExtra("openMethod", "camera");
			startActivityForResult(pintent, TYPE_VIDEO);
		}
		 else if (id == R.id.dyamic_btn) {
			if(!"".equals(contentEdit.getText().toString().trim())){
				KeyboardUtility.closeKeyboard(CreateCommentActivity.this);
				BaseApplication app = (BaseApplication) getApplication();
				// A true result from the sensitive-word check stops the send here, before anything
				// is uploaded.
				boolean re = app.isContainSensitive(backButton, contentEdit.getText().toString().trim());
				if (!re) {
					// The send order is fixed: clips first, then images, then the post. The
					// handler continues the chain after each reply.
					if (audioBeans.size()>0) {
						uploadAudio(audioBeans.get(0).getFilePaht());
					} else if (selectedImages.size()>uploadedImages.size()) {
						// imageIndex restarts at the first image not yet uploaded, and uploadImage
						// increments it so the handler sends the next one. The picker refuses more
						// than one selected image, so this normally reads index 0.
						imageIndex = uploadedImages.size();
						uploadImage(new File(selectedImages.get(imageIndex).getFilePath()));
					} else {
						// Reached when no clips remain and every selected image is already
						// uploaded, for example on a retry after a failed post.
						sendComment();
					}
				}
			} else {
				Toast.makeText(CreateCommentActivity.this, "请输入评论内容",
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.home_school_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String fileName;
		File out;
		FileOutputStream outputStream = null;
		switch(requestCode) {
		// A photo taken through IntentHelper.takePhoto, which wrote it to cameraPath.
		case REQUEST_CAMERA:
			if (isStorageMounted()) {
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyyMMddhhmmssSSS");
				fileName = df.format(new Date());
				Bitmap bmp;
				fileName += ".jpg";
				// A camera that writes to the given file may return no Intent; the full photo is
				// read from that file.
				if (resultCode == RESULT_OK) {
					// The photo is decoded whole and written again as a new JPEG at quality 100 in
					// the external storage root, named by the current time to the millisecond.
					bmp = BitmapFactory.decodeFile(cameraPath);
					
					out = new File(Environment
							.getExternalStorageDirectory()
							+ "/");
					out.mkdirs();

					String imgString = Environment.getExternalStorageDirectory()
							+ "/" + fileName;

					try {
						outputStream = new FileOutputStream(imgString);
						bmp.compress(Bitmap.CompressFormat.JPEG,
								100, outputStream);
						// The new path is also recorded in MainImageActivity.imagePaths.
						MainImageActivity.imagePaths.add(imgString);

						Image imageBean = new Image();
						imageBean.setFilePath(imgString);
						CreateCommentActivity.selectedImages.add(imageBean);
						// Code 10 makes the handler rebuild the image grid from selectedImages.
						handler.sendEmptyMessage(10);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally{
						// The stream is flushed and closed whether or not the write succeeded.
						if (outputStream != null) {
							try {
								outputStream.flush();
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				Toast.makeText(CreateCommentActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case TYPE_VIDEO:
			SimpleDateFormat df = new SimpleDateFormat(
			"yyyyMMddhhmmssSSS");
			fileName = df.format(new Date());
			fileName += ".jpg";
			// Here data is not null-checked. A cancelled result with no Intent would throw before
			// reaching the cancel toast.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Only the bitmap in the "data" extra is used. It is saved the same way as a
				// camera photo but is not added to MainImageActivity.imagePaths.
				Bitmap bmp = (Bitmap) bundle.get("data");
				out = new File(Environment
						.getExternalStorageDirectory()
						+ "/");
	
				out.mkdirs();
				
				String imgPath = Environment.getExternalStorageDirectory()
						+ "/" + fileName;
	
				try {
					 outputStream = new FileOutputStream(imgPath);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					Image imageBean = new Image();
					imageBean.setFilePath(imgPath);
					CreateCommentActivity.selectedImages.add(imageBean);
					handler.sendEmptyMessage(10);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				 finally{
					if (outputStream != null) {
						try {
							outputStream.flush();
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				Toast.makeText(getApplicationContext(), "您取消了添加照片", 100).show();
			}
			break;
		// 5 equals TYPE_AUDIO. Here it carries image paths under "urls" or a picked image URI,
		// and a non-empty result replaces the whole selection.
		case 5:
			if (data!=null&&data.getStringArrayListExtra("urls")!=null&&data.getStringArrayListExtra("urls").size()>0) {
				selectedImages.clear();
				for (String url : data.getStringArrayListExtra("urls")) {
					Image image = new Image();
					image.setFilePath(url);
					selectedImages.add(image);
				}
				handler.sendEmptyMessage(10);
			} else if (data != null && data.getData() != null) {
				// The picked URI is turned into a file path. If that yields null, the current
				// selection stays as it was.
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
		}
	}



	public boolean isStorageMounted() {
		// True only when external storage is mounted read-write. Without it, the camera result is
		// dropped and a toast is shown.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}


	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = contentEdit.getSelectionStart();
		selectionEnd = contentEdit.getSelectionEnd();
		// The listener is detached while trimming, because each delete changes the text and would
		// call this method again.
		contentEdit.removeTextChangedListener(this);
		// Deletes the character before the cursor until the weighted length fits. For example, 249
		// Chinese characters plus 3 ASCII weigh 250.5, which rounds to 251, so one character is
		// removed and the text then fits.
		while (getTextLength(s.toString()) > MAX_TEXT_LENGTH) {
			s.delete(selectionStart - 1, selectionEnd);
			--selectionStart;
			selectionEnd--;
		}
		// Puts the cursor back where the deletions left it.
		contentEdit.setSelection(selectionStart);
		contentEdit.addTextChangedListener(this);

		updateWordCount();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	@Override
	public void onRecordPrepare() {
		// Shown before recording begins, with the still start image; onRecordStart swaps in the
		// animation.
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
		recordDialogText.setText(R.string.record_audio_dialog_start);
		recordAnim.start();
	}

	@Override
	public void onRecordFinish(String audioFileName, int duration) {
		recordAnim.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		// The recorder reports only a file name, so the file is looked up in the app's audio
		// directory.
		recordFile = new File(AppUtils.getAudioDir(this)
				+ File.separator + audioFileName);
		if (recordFile.exists()) {
			DymicBean bean = new DymicBean();
			bean.setDuration(duration);
			bean.setFilePaht(recordFile);
			audioBeans.add(bean);
			// A new adapter over the whole clip list is set each time, so the grid shows every
			// clip recorded so far.
			RecordAudioAdapter adapter = new RecordAudioAdapter(this.getApplication(), audioBeans);
			videoGridView.setAdapter(adapter);
		} else {
			ToastUtil2.show(this.getApplication(), "录音失败，请重试");
			recordFile = null;
		}
	}

	@Override
	public void onRecordError() {
		recordAnim.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		showRecordToast(R.string.record_audio_dialog_error);
		recordToast.show();
	}

	// Builds the toast shown for record errors; the caller shows it.
	private void showRecordToast(int strId) {
		View toastView = LayoutInflater.from(CreateCommentActivity.this)
				.inflate(R.layout.chat_record_audio_dialog, null);
		ImageView imageView = (ImageView) toastView
				.findViewById(R.id.record_audio_dialog_img);
		TextView textView = (TextView) toastView
				.findViewById(R.id.record_audio_dialog_txt);
		imageView
				.setImageResource(R.drawable.record_audio_too_short);
		textView.setText(strId);
		recordToast = new Toast(CreateCommentActivity.this.getApplicationContext());
		recordToast.setGravity(Gravity.CENTER, 0, 0);
		recordToast.setDuration(Toast.LENGTH_SHORT);
		recordToast.setView(toastView);
	}

	@Override
	public void onRecordTooShort() {
		recordAnim.stop();
		recordDialogView.setVisibility(View.INVISIBLE);
		showRecordToast(R.string.record_audio_dialog_too_short);
		recordToast.show();
	}

	@Override
	public void onDataChanged() {
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStop() {
		leftPlayAnim.stop();
		rightPlayAnim.stop();
		chatAdapter.notifyDataSetChanged();
	}

	


	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Position in selectedImages of the next image to upload. onClick sets it, and uploadImage
	 * increments it before the reply arrives.
	 */
	int imageIndex = 0;
	int audioIndex=0;
	/**
	 * Duration and URL of each clip the server accepted, in upload order. This list is passed to
	 * every comment post.
	 */
	List<Audio> uploadedAudios = new ArrayList<Audio>();
	@Override
	public void onGetResult(String requestTag, String requestCmd, JSONObject object, int status) {
		// status 1 is treated as a timeout. In that case the progress dialog is left open and
		// no message reaches the handler.
		if (status == 1) {
			ToastUtil.showToast(context, "连接超时,请重试!");
		} else {
			
		// A new Message has what 0, so any reply that sets no code ends in the upload-failed
		// toast, for example an image reply that parses to null.
		Message m = new Message();
		// The image flag is tested before the audio flag, and both before the post commands, so
		// each reply enters at most one branch.
		if (requestType==0) {
			DialogUtil.closeProgressDialog();
			LogUtil.showLog("comment4", "response:"+object.toString());
			Type type = new ImageBeanTypeToken(this)
					.getType();
					Gson gson = new Gson();
					ImageBean bean = null;
					try {
						bean = gson.fromJson(object.toString(), type);
					} catch (Exception e) {
						e.printStackTrace();
						m.what = 0;
					}
					if (bean != null) {
						Image a = new Image();
						// Only the original and thumbnail references are kept for the post.
						a.setOriginal(bean.getOriginal());
						a.setThumb(bean.getThumb());
						
						uploadedImages.add(a);
						m.what=1;
					}
		} else if (audioRequestType == 0) {
			DialogUtil.closeProgressDialog();
			Type type = new AudioBeanTypeToken(this).getType();
			Gson gson = new Gson();
			AudioBean bean = null;
			try {
				bean = gson.fromJson(object.toString(), type);
			} catch (Exception e) {
				e.printStackTrace();
				m.what = 0;
			}
			if (bean != null) {
				Audio a = new Audio();
				a.setDuration(bean.getDuration());
				a.setUrl(bean.getAudio());

				uploadedAudios.add(a);
				m.what = 11;
			}
		} else if ("10042".equals(requestCmd)) {
			DialogUtil.closeProgressDialog();
			try {
				if ("10042".equals(object.getString("cmd"))) {
					m.what = 2;

				}  else {
					m.what = 3;
				}
			} catch (JSONException e) {
				m.what = 3;
				e.printStackTrace();
			}
		} else if ("10066".equals(requestCmd)) {
			DialogUtil.closeProgressDialog();
			try {
				if ("10066".equals(object.getString("cmd"))) {
					m.what = 2;
					
				} else {
					m.what = 3;
				}
			} catch (JSONException e) {
				m.what = 3;
				e.printStackTrace();
			}
		}
		
		// Sent for every reply that is not a timeout, so the handler runs the next step or shows
		// the outcome.
		handler.sendMessage(m);
	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// selectedImages is static, so it is emptied here and the next comment screen starts with
		// none. The overlay window added in initRecordViews is removed as well.
		selectedImages.clear();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(recordDialogView);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Paths are copied in list order, so the tapped position points to the same image in the
		// viewer.
		String[] arr = new String[selectedImages.size()];
		int index = 0;
		for (Image image : selectedImages) {
			arr[index] = image.getFilePath();
			index++;
		}
		Bundle bundle=new Bundle();
		bundle.putInt("position",position);
		bundle.putStringArray("urls",arr);
		
		Navigator.open(context, PrefKeys.IMAGE_VIEWER, "image_index",position, "image_urls", arr);
	}
	/**
	 * Weighted length: characters from 0x01 to 0x7E count 0.5 and all others count 1, rounded half
	 * up. For example, "abc" weighs 1.5 and is returned as 2.
	 */
	private long getTextLength(CharSequence seq) {
		double length = 0;

		for (int i = 0; i < seq.length(); ++i) {
			char c = seq.charAt(i);
			if (c > 0x0000 && c < 0x007F)
				length += 0.5;
			else
				length += 1;
		}

		return Math.round(length);
	}

	private void updateWordCount() {
		String s = contentEdit.getText().toString();
		// Empty text shows 0/250; otherwise the label shows the remainder, so "ab" (weight 1)
		// shows 249/250.
		if ("".equals(s)) {
			wordCountView.setText("0/250");
		} else {
			wordCountView.setText(String.valueOf((MAX_TEXT_LENGTH - getCurrentTextLength()))
					+ "/" + String.valueOf(MAX_TEXT_LENGTH));
		}
	}

	private long getCurrentTextLength() {
		return getTextLength(contentEdit.getText().toString());
	}
	/**
	 * Handles the buttons of the picture popup that onClick creates.
	 */
	private View.OnClickListener popupClickListener = new PopupClickListener(this);
	SelectPicPopupWindow picPopupWindow;

	/**
	 * 上传、发表的进度：0 上传失败，1 图片已传，11 语音已传（传下一个或发表评论），2 评论成功，3 评论失败，
	 * 10 刷新图片格子。
	 */
	static class HandlerCallback extends Handler {
		/**
		 * Holds the activity directly and reaches it through its fields and upload methods.
		 */
		private final CreateCommentActivity activity;

		HandlerCallback(CreateCommentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "上传失败，请再试一次", Toast.LENGTH_SHORT).show();
				break;
			// Drops the clip just uploaded. If more remain, the next upload starts; otherwise
			// control falls through to the image step.
			case 11:
				activity.audioBeans.remove(0);
				activity.audioRequestType = -1;
				if (activity.audioBeans.size() > 0) {
					activity.uploadAudio(activity.audioBeans.get(0).getFilePaht());
					break;
				}
				// 语音传完后传图片或发表
			case 1:
				// imageIndex already points past the image just uploaded. For example, one
				// selected image uploaded at index 0 leaves imageIndex at 1, so the comment is
				// posted next.
				if (selectedImages.size() > activity.imageIndex) {
					activity.uploadImage(new File(selectedImages.get(activity.imageIndex).getFilePath()));
				} else {
					activity.sendComment();
				}
				break;
			// A successful post closes the screen with RESULT_OK.
			case 2:
				Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
				activity.setResult(RESULT_OK);
				activity.finish();
				break;
			case 3:
				Toast.makeText(activity, "评论失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				// A fresh adapter over selectedImages is set after any change to the selection.
				activity.imageGridView.setAdapter(new ImageGridAdapter(activity.getApplication(), selectedImages));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Subclassed so Gson can read the full ImageBean type from the generic superclass.
	 */
	static class ImageBeanTypeToken extends TypeToken<ImageBean> {
		ImageBeanTypeToken(CreateCommentActivity activity) {
		}
	}

	static class AudioBeanTypeToken extends TypeToken<AudioBean> {
		AudioBeanTypeToken(CreateCommentActivity activity) {
		}
	}

	/** 选图弹窗：拍照（相机）或从相册选 */
	static class PopupClickListener implements View.OnClickListener {
		private final CreateCommentActivity activity;

		PopupClickListener(CreateCommentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The popup is dismissed before either action starts.
			activity.picPopupWindow.dismiss();
			if (v.getId() == R.id.btn_take_photo) {
				// Keeps the file path the camera will write to. The result returns under
				// REQUEST_CAMERA and reads this field.
				activity.cameraPath = IntentHelper.takePhoto(activity, REQUEST_CAMERA);
			} else if (v.getId() == R.id.btn_pick_photo) {
				// The gallery pick returns under TYPE_AUDIO (5) and is handled in that case of
				// onActivityResult.
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), TYPE_AUDIO);
			}
		}
	}

	/** 按住录音按钮：不拦截触摸，点击照常处理 */
	static class RecordTouchListener implements View.OnTouchListener {
		RecordTouchListener(CreateCommentActivity activity) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}
}
