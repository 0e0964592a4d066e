/*
 * Screen for composing a post of text plus up to nine images. The add button opens a popup that
 * either starts the camera or the gallery, and each returned file becomes a thumbnail and is
 * appended to selectedFiles. Sending uploads the files one at a time through UploadClient.
 * onGetResult turns each reply into a Message, and ResultHandler then starts the next upload or
 * calls sendDynamic once all are done. uploadState is 0 while a file upload is outstanding, so
 * onGetResult reads that reply as an upload; otherwise only a cmd of "10042" is acted on.
 * DotPageListener keeps currentPage, which emoji clicks use to find their index.
 */
package cn.teltaren.xxt.ui.dynamic;

import com.google.gson.reflect.TypeToken;
import android.widget.AdapterView;
import cn.teltaren.xxt.R;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.http.ResultCallback;
import app.navigation.IntentHelper;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.request.upload.image.UploadClient;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.image.ImagePagerActivity;
import cn.teltaren.xxt.utils.file.AppUtils;
import cn.teltaren.xxt.view.SelectPicPopupWindow;
import cn.teltaren.xxt.view.emoji;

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
 * 发布家校圈UI
 */
public class CreateDynamicActivity extends XXTBaseActivity
		implements OnClickListener, ResultCallback {

	/**
	 * Limit in counted units, not chars: countChars weighs ASCII 1–126 as half a unit, so 250
	 * allows about 500 Latin letters or 250 Chinese characters.
	 */
	private static final int MAX_CONTENT_LENGTH = 250;
	private ImageView backButton;
	private ImageView addButton;
	/**
	 * Files in the order they were added; the add button refuses once it holds 9, and the upload
	 * loop walks it by uploadIndex.
	 */
	List<File> selectedFiles = new ArrayList<File>();
	LinearLayout picContainer = null;
	private LinearLayout emojiLayout;
	private Button sendButton;
	EditText contentEdit;
	EditText chatEdit;
	private TextView countText;

	/**
	 * Request codes matched in onActivityResult; REQUEST_RESERVED is accepted there but does
	 * nothing.
	 */
	private static final int REQUEST_PICK_IMAGE = 0;
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_RESERVED = 2;
	@SuppressWarnings("unused")
	String unusedText;

	/**
	 * -1 before any send, 0 while a file upload awaits its reply, 1 once sendDynamic starts the
	 * post; onGetResult branches on it.
	 */
	private int uploadState = -1;

	/**
	 * Path returned by IntentHelper.takePhoto; the camera result is read back from it.
	 */
	String lastPath = null;
	private RelativeLayout unusedLayout;
	private ImageView unusedIcon;
	private ImageView imageButton1;
	private ImageView emojiButton;
	private ImageView audioButton;
	private Button chatSendButton;

	private LinearLayout imagePanel;
	private ImageView chatImageButton;
	private ImageView takePhotoButton;
	private RelativeLayout emojiPanel;
	private ViewPager emojiPager;
	private List<GridView> emojiGrids;
	private LinearLayout audioLayout;
	private ViewSwitcher audioSwitcher;
	private Button micButton;
	private ImageView imageButton2;
	private ImageView textButton;

	private String[] pickMenuItems = { "选择本地图片", "拍照" };

	/**
	 * Page indicator dots; DotPageListener indexes them modulo their count.
	 */
	private ArrayList<View> dotViews;
	/**
	 * Index of the emoji page on screen, shared by DotPageListener and EmojiItemClickListener.
	 */
	int currentPage = 0;
	int unusedCounter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_dynamic_activity);
		// the camera's photo file, kept while the screen was recreated behind the camera
		if (savedInstanceState != null) {
			lastPath = savedInstanceState.getString("lastPath");
		}

		initViews();
		bindListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a recreated activity would have lost lastPath by the time the camera
		// result arrives.
		outState.putString("lastPath", lastPath);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(contentWatcher);
		// Puts the cursor after any text already in the field.
		contentEdit.setSelection(contentEdit.length());
	}

	TextWatcher contentWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			// The label is updated only for 1 to 250 units, so an emptied field or one past the
			// limit keeps the last shown value.
			long charCount = getCharCount();
			if (charCount > 0 && charCount <= MAX_CONTENT_LENGTH) {
				updateCountText();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.home_school_back) {
			CreateDynamicActivity.this.finish();
		} else if (viewId == R.id.home_school_add) {
			// More than 8 means nine are already chosen, the most allowed.
			if (selectedFiles.size() > 8) {
				Toast.makeText(this, "上传图片张数不能超过9张", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			popupWindow = new SelectPicPopupWindow(CreateDynamicActivity.this,
					popupListener);
			popupWindow.showAtLocation(
					(View) findViewById(R.id.ll_create_dynamic),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (viewId == R.id.btn_send_dynamic) {
			if (selectedFiles.size() > 0) {
				// Resetting uploadIndex and uploadedImages lets a repeated send start again from
				// the first file; ResultHandler carries on from there.
				uploadIndex = 0;
				uploadedImages.clear();
				uploadPicture(selectedFiles.get(0));
			} else {
				// With no images the post is started at once.
				sendDynamic();
			}
		}
		else if (viewId == R.id.btn_chat_add_audio) {
				// Audio mode shows the mic and hides the image and emoji panels. The switcher
				// flips only when the audio layout was hidden, so repeated taps don't flip it
				// back.
				KeyboardUtility.closeKeyboard(this);
				micButton.setVisibility(View.VISIBLE);
				if (imagePanel.getVisibility() == View.VISIBLE) {
					imagePanel.setVisibility(View.GONE);
				}
				if (audioLayout.getVisibility() == View.GONE) {
					audioLayout.setVisibility(View.VISIBLE);
					audioSwitcher.showNext();
				}

				if (emojiPanel.getVisibility() == View.VISIBLE) {
					emojiPanel.setVisibility(View.GONE);

				}
		} else if (viewId == R.id.btn_chat_add_image1
				|| viewId == R.id.btn_chat_add_image2) {


			// Toggles the image panel. If the audio layout was showing, it is hidden and the
			// switcher flipped again, undoing the audio branch's flip.
			KeyboardUtility.closeKeyboard(this);
			emojiPanel.setVisibility(View.GONE);
			if (imagePanel.getVisibility() == View.VISIBLE) {
				imagePanel.setVisibility(View.GONE);
			} else {
				imagePanel.setVisibility(View.VISIBLE);
			}
				if (audioLayout.getVisibility() == View.VISIBLE) {
					audioLayout.setVisibility(View.GONE);
					audioSwitcher.showNext();
				}

		} else if (viewId == R.id.btn_chat_add_emoji1) {
			
				// The emoji panel is shown, never toggled, and the image panel hidden.
				KeyboardUtility.closeKeyboard(this);
				
				imagePanel.setVisibility(View.GONE);
				emojiPanel.setVisibility(View.VISIBLE);
			

		} else if (viewId == R.id.btn_chat_add_txt) {

			KeyboardUtility.closeKeyboard(this);
			
			// Leaves audio mode by hiding the mic and flipping the switcher.
			micButton.setVisibility(View.GONE);
			audioSwitcher.showNext();
		}else if(viewId == R.id.chat_btn_send){
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.home_school_back);
		addButton = (ImageView) findViewById(R.id.home_school_add);
		picContainer = (LinearLayout) findViewById(R.id.ll_pics);
		sendButton = (Button) findViewById(R.id.btn_send_dynamic);
		contentEdit = (EditText) findViewById(R.id.et_content);
		countText = (TextView) findViewById(R.id.count);

		
		emojiButton = (ImageView) findViewById(R.id.btn_chat_add_emoji1);
		imageButton1 = (ImageView) findViewById(R.id.btn_chat_add_image1);
		audioButton = (ImageView) findViewById(R.id.btn_chat_add_audio);
		chatSendButton = (Button) findViewById(R.id.chat_btn_send);

		imageButton2 = (ImageView) findViewById(R.id.btn_chat_add_image2);
		textButton = (ImageView) findViewById(R.id.btn_chat_add_txt);
		audioLayout = (LinearLayout) findViewById(R.id.audio_buttom_layout);
		audioSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		imagePanel = (LinearLayout) findViewById(R.id.image_layout);
		chatImageButton = (ImageView) findViewById(R.id.chat_btn_image);
		takePhotoButton = (ImageView) findViewById(R.id.take_photo);
		emojiPanel = (RelativeLayout) findViewById(R.id.viewPager_Relativelayout);
		emojiPager = (ViewPager) findViewById(R.id.viewpager);
		emojiLayout = (LinearLayout) findViewById(R.id.viewpager_layout);
		chatEdit = (EditText) findViewById(R.id.chat_edit);
		
		emojiPager.setOnPageChangeListener(new DotPageListener());
		// dot_0 to dot_4 are added in order, so dotViews index i serves page i mod 5.
		dotViews = new ArrayList<View>();
		dotViews.add(findViewById(R.id.dot_0));
		dotViews.add(findViewById(R.id.dot_1));
		dotViews.add(findViewById(R.id.dot_2));
		dotViews.add(findViewById(R.id.dot_3));
		dotViews.add(findViewById(R.id.dot_4));
	}

	private void initEmojiGrids() {
		// 21 cells with 7 columns gives 3 rows per page; EmojiItemClickListener uses the same 21
		// to map a click back to an emoji index.
		int gridChildcount = 21;
		// Page count rounds up, e.g. 50 codes → ceil(50/21) = 3 pages, the last holding 8.
		int totalPage = (int) Math.ceil(emoji.mStrs.length * 1.0f
				/ gridChildcount);
		emojiGrids = new ArrayList<GridView>();
		GridView gridView = null;
		for (int i = 0; i < totalPage; i++) {
			gridView = new GridView(this);
			gridView.setGravity(Gravity.CENTER);
			gridView.setClickable(true);
			gridView.setFocusable(true);
			gridView.setNumColumns(7);// 设置每行列数
			gridView.setBackgroundColor(Color.TRANSPARENT);

			gridView.setHorizontalSpacing(10);// 水平间空间

			gridView.setVerticalSpacing(30);// 竖直边空间

			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

			gridView.setCacheColorHint(0);
			gridView.setPadding(5, 10, 5, 5);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉GrdiView默认选中效果
			gridView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Each grid gets its own listener; it reads currentPage, not the grid, to know which
			// page was clicked.
			gridView.setOnItemClickListener(new EmojiItemClickListener(this));
			emojiGrids.add(gridView);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Any result except cancel is handled; the gallery branch relies on data carrying the
		// picked URI.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				Uri uri = data.getData();
				addImageThumbnail(getPathFromUri(uri));
				break;
			case REQUEST_TAKE_PHOTO:
				if (AppUtils.hasExternalStorage()) {
					// Millisecond timestamp name for the copy saved at the storage root.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddhhmmssSSS");
					// 格式化时间
					String filename = dateFormat.format(new Date()) + ".jpg";
					Toast.makeText(this, filename, Toast.LENGTH_LONG).show();
					// 取得相片
					// The camera wrote the full photo at lastPath, the file it was given; that is
					// saved again as JPEG at full quality.
					Bitmap bitmap = BitmapFactory.decodeFile(lastPath);
					FileOutputStream fout = null;
					// 建立文件夹
					File file = new File(Environment
							.getExternalStorageDirectory() + "/");
					// Creates the storage root directory if needed before writing.
					file.mkdirs();
					String filepath = Environment.getExternalStorageDirectory()
							+ "/" + filename;
					try {
						fout = new FileOutputStream(filepath);

						// The thumbnail and later upload use this copy, not the file at lastPath.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
						addImageThumbnail(new File(filepath));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						// Runs whether or not compress or the thumbnail step succeeded, so the
						// stream is always closed.
						if (fout != null) {
							try {
								fout.flush();
								fout.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case REQUEST_RESERVED:
				break;
			}
		}

		// The superclass is called after local handling, cancelled results included.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves a gallery URI to a path by reading the DATA column of the first row returned;
	 * getColumnIndexOrThrow throws if the provider lacks that column.
	 */
	private File getPathFromUri(Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = this.managedQuery(uri, filePathColumn, null, null, null);
		int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
		cursor.moveToFirst();
		String path = cursor.getString(columnIndex);
		
		return new File(path);
	}

	int uploadIndex = 0;

	/**
	 * 上传一张图片到服务器
	 */
	private void uploadPicture(File file) {
		// Marks the next onGetResult reply as this file's upload result.
		uploadState = 0;
		// Incremented before the dialog, so it reads 1-based and then equals the next file's
		// index. With two files it is 1 after the first reply, selecting the second file, and 2
		// after the second, leading to sendDynamic.
		uploadIndex++;
		DialogUtil.showProgressDialog(this, "正在发送第" + uploadIndex
				+ "张图片，请稍候...");
		
		// pkName changes only the first argument: "image/jxq" for teltaren.xxt.gz, "jxq"
		// otherwise. The role's area, user id and user type follow as strings, and this activity
		// receives the result.
		if (pkName.equals("teltaren.xxt.gz")) {
			UploadClient.getInstance(mContext).uploadFile(
					"image/jxq",
					BaseApplication.getRole().getAreaAbb(),
					BaseApplication.getRole().getUserId() + "",
					BaseApplication.getRole().getUserType() + "", file, this);		
		}else {		
			UploadClient.getInstance(mContext).uploadFile(
				"jxq",
					BaseApplication.getRole().getAreaAbb(),
					BaseApplication.getRole().getUserId() + "",
					BaseApplication.getRole().getUserType() + "", file, this);
			}
	}

	final void sendDynamic() {
		// Empty text blocks the post even after images were uploaded; the upload dialog was
		// already closed in onGetResult.
		if ("".equals(contentEdit.getText().toString())) {
			Toast.makeText(this, "请输入动态文字", Toast.LENGTH_SHORT).show();
		} else {
			// 1 keeps later replies out of the upload branch, so only a "10042" cmd reply closes
			// this dialog.
			uploadState = 1;
			DialogUtil.showProgressDialog(this, "正在发表动态说说，请稍候...");
		}
	}

	private void addImageThumbnail(File file) {
		ImageView image = new ImageView(this);
		// 45dp converted to pixels, e.g. 90 px at density 2.0.
		int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				45, getResources().getDisplayMetrics());
		image.setPadding(2, 0, 2, 0);
		image.setLayoutParams(new LinearLayout.LayoutParams(side, side));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of width and height, 1/16 of the pixels, enough for a 45dp
		// thumbnail.
		options.inSampleSize = 4;
		Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);
		image.setImageBitmap(bm);
		// The file is appended while the view goes in at index 0. Thumbnails therefore show newest
		// first while selectedFiles keeps oldest first, so the click listener finds the position
		// with indexOf.
		selectedFiles.add(file);
		picContainer.addView(image, 0);
		image.setOnClickListener(new ImageThumbClickListener(this, file, image));
	}

	private View.OnClickListener popupListener = new PopupClickListener(this);

	/**
	 * Replaced each time the add button opens a popup; PopupClickListener dismisses the latest
	 * one.
	 */
	SelectPicPopupWindow popupWindow;

	/**
	 * Opens the full-screen viewer on the given paths at the given index; the parameter shadows
	 * the field of the same name.
	 */
	final void openImagePager(int position, String[] selectedFiles) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", selectedFiles);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Original and thumb of each uploaded file in upload order; cleared at the start of each send.
	 */
	List<Image> uploadedImages = new ArrayList<Image>();

	@Override
	public void onGetResult(String method, String cmd, JSONObject jsonResult,
			int status) {
		// msg.what stays 0 unless a branch sets it, and ResultHandler ignores 0, so unrelated
		// replies and failed parses end quietly.
		Message msg = new Message();
		// In upload state every callback is read as an upload response, whatever the method or
		// cmd.
		if (uploadState == 0) {
			DialogUtil.closeProgressDialog();
			LogUtil.showLog("file_path", jsonResult.toString());
			// The TypeToken subclass lets Gson read the reply as an ImageBean.
			Type type = new UploadPicTypeToken(this).getType();
			Gson gson = new Gson();
			ImageBean uploadResponse = null;
			try {
				uploadResponse = gson.fromJson(jsonResult.toString(), type);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 0;
			}
			if (uploadResponse != null) {
				Image image = new Image();
				image.setOriginal(uploadResponse.getOriginal());
				image.setThumb(uploadResponse.getThumb());
				uploadedImages.add(image);
				// This runs only when parsing succeeded.
				msg.what = 1;
			}
		} else if ("10042".equals(cmd)) {
			// Success needs the reply's own cmd field to be "10042" as well; any other value or a
			// missing field yields 3.
			DialogUtil.closeProgressDialog();
			try {
				if ("10042".equals(jsonResult.getString("cmd"))) {
					msg.what = 2;
				} else {
					msg.what = 3;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 3;
			}
		}
		// Follow-up uploads, toasts and finish run in ResultHandler.handleMessage, not here.
		resultHandler.sendMessage(msg);
	}

	private Handler resultHandler = new ResultHandler(
			CreateDynamicActivity.this);

	/**
	 * Counts ASCII 1–126 as half a unit and everything else as one, then rounds half up: "ab中" =
	 * 0.5+0.5+1 = 2, "abc" = 1.5 → 2.
	 */
	private long countChars(CharSequence s) {
		double result = 0.0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean singleByte = (c > 0 && c < 127);
			result += singleByte ? 0.5 : 1;
		}
		return Math.round(result);
	}

	final void updateCountText() {
		// Shows units left over the limit, e.g. 20 units typed → "230/250".
		String text = String.valueOf(MAX_CONTENT_LENGTH - getCharCount()) + "/"
				+ MAX_CONTENT_LENGTH;
		countText.setText(text);
	}

	private long getCharCount() {
		return countChars(contentEdit.getText().toString());
	}

	class DotPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the new dot, then resets the previous one; with five dots, page 6 maps to
			// dot 1.
			dotViews.get(position % dotViews.size()).setBackgroundResource(
					R.drawable.dot_focused);
			dotViews.get(currentPage % dotViews.size()).setBackgroundResource(
					R.drawable.dot_normal);
			currentPage = position;
		}
	}

	/** 上传、发表的进度：0 失败，1 一张图片已传（传下一张或发表），2 发表成功，3 发表失败 */
	static class ResultHandler extends Handler {
		/**
		 * Held to read upload progress and to call uploadPicture, sendDynamic and finish.
		 */
		private final CreateDynamicActivity activity;

		ResultHandler(CreateDynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// uploadIndex already points past the file just sent, so it is the next file's
				// index.
				if (activity.selectedFiles.size() > activity.uploadIndex) {
					activity.uploadPicture(activity.selectedFiles.get(activity.uploadIndex));
				} else {
					activity.sendDynamic();
				}
				break;
			case 2:
				Toast.makeText(activity, "发表成功", Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 3:
				Toast.makeText(activity, "动态发送失败，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Subclassing captures ImageBean as the generic type Gson needs; the activity argument is not
	 * kept.
	 */
	static class UploadPicTypeToken extends TypeToken<ImageBean> {
		UploadPicTypeToken(CreateDynamicActivity activity) {
		}
	}

	/** 点表情：把表情代码插到光标处 */
	static class EmojiItemClickListener implements AdapterView.OnItemClickListener {
		private final CreateDynamicActivity activity;

		EmojiItemClickListener(CreateDynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same 21 per page as initEmojiGrids, e.g. page 2, cell 4 → index 46; the check skips
			// cells past the last code.
			int index = activity.currentPage * 21 + position;
			if (index < emoji.mStrs.length) {
				// Inserts the code wrapped in angle brackets at the cursor, which adds to the
				// counted length.
				activity.contentEdit.getText().insert(activity.contentEdit.getSelectionStart(),
						"<" + emoji.mStrs[index] + ">");
			}
		}
	}

	/** 点缩略图：打开大图浏览 */
	static class ImageThumbClickListener implements View.OnClickListener {
		private final CreateDynamicActivity activity;
		/**
		 * Its position is looked up at click time because selectedFiles order differs from the
		 * thumbnail order.
		 */
		private final File file;

		ImageThumbClickListener(CreateDynamicActivity activity, File file, ImageView image) {
			this.activity = activity;
			this.file = file;
		}

		@Override
		public void onClick(View v) {
			String[] paths = new String[activity.selectedFiles.size()];
			for (int i = 0; i < paths.length; i++) {
				paths[i] = activity.selectedFiles.get(i).getPath();
			}
			activity.openImagePager(activity.selectedFiles.indexOf(file), paths);
		}
	}

	/** 选图弹窗：拍照（相机）或从相册选 */
	static class PopupClickListener implements View.OnClickListener {
		private final CreateDynamicActivity activity;

		PopupClickListener(CreateDynamicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dismissed first so the popup does not stay over the camera or gallery.
			activity.popupWindow.dismiss();
			if (v.getId() == R.id.btn_take_photo) {
				// takePhoto returns the path the camera will write to; onActivityResult reads it
				// back from lastPath.
				activity.lastPath = IntentHelper.takePhoto(activity, REQUEST_TAKE_PHOTO);
			} else if (v.getId() == R.id.btn_pick_photo) {
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE);
			}
		}
	}
}
