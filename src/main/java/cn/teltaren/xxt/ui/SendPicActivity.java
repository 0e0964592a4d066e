/*
 * Uploads the user's selected pictures to a class album. onClick starts the first upload. Each
 * successful reply to onGetResult adds the returned thumb and original URLs to images, increments
 * count and posts message 1 to the handler. The handler then uploads the next picture, or, once
 * count reaches the number selected, submits all photos to the album and, if a type was chosen,
 * sends a favorite request. The album reply finishes the activity after deleting temporary files
 * and notifying listeners. Picker and preview results rebuild the grid through the same handler.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.image.DrawableConverter;
import app.contacts.group.ContactsGroupHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;
import app.ui.UiUtil;
import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.adapter.ClassAlbumImageAdapter;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.http.msg.MsgRequestApi;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPicActivity extends BaseActivity implements View.OnClickListener,
		ResultCallback {

	private EditText etContent;
	private GridView imageGridview;
	private ClassAlbumImageAdapter imageAdapter;
	private long classId;
	/**
	 * Local paths of the chosen pictures, taken from the intent and replaced by picker or preview
	 * results; it may be null, which onClick checks.
	 */
	private ArrayList<String> selectedImages;
	/**
	 * One entry per uploaded picture in upload order; cleared at the start of each send.
	 */
	private List<Photos> images = new ArrayList<Photos>();
	private final static int PICTURE_HANDLE_INT = 10;
	/**
	 * Pictures uploaded so far in the current send, which is also the index of the next one to
	 * upload.
	 */
	int count = 0;
	/**
	 * Set only by preview results; when true, leaving returns RESULT_OK with the edited selection.
	 */
	private boolean isChange = false;
	/**
	 * Compressed copies made for upload; they are deleted only after the album submission
	 * succeeds.
	 */
	private ArrayList<File> tempFiles = new ArrayList<File>();
	private static final int MAX_PIC_COUNT = 9;
	private static final int PICTURE_REQUEST_CODE = 2;
	private static final int CAMERA_REQUEST_CODE = 1;
	public final static int BROWSE_PICS_INT = 111;
	public final static int BROWSE_PICS_PRIVIEW = 112;

	private TextView sendTv;
	/**
	 * Stays -1 until a radio button is checked; buttons one to four map to 1 to 4, and only a
	 * positive value triggers the favorite request.
	 */
	private int type = -1;
	private RadioButton mRadioButton1, mRadioButton2, mRadioButton3,
			mRadioButton4;

	private RadioGroup.OnCheckedChangeListener radiogpchange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == mRadioButton1.getId()) {
				type = 1;
			} else if (checkedId == mRadioButton2.getId()) {
				type = 2;
			} else if (checkedId == mRadioButton3.getId()) {
				type = 3;
			} else if (checkedId == mRadioButton4.getId()) {
				type = 4;
			}
		}
	};

	/**
	 * what 1 moves the upload chain on after a success, 2 reports an upload failure, and
	 * PICTURE_HANDLE_INT rebuilds the image grid.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 所有图片上传完成后再提交照片信息
				if (selectedImages.size() == count) {

					ProgressDialogHelper.showProgress(SendPicActivity.this,
							"正在发送描述，请稍候...");
					// Users of type 1 send 0; others send the student id narrowed to int.
					int uids = 0;
					if (role.getUserType() != 1) {
						uids = (int) role.getStudentId();
					}
					ClassAlbumRequestApi.getInstance().uploadPhotos(
							SendPicActivity.this, classId, images, uids, 1, 1,
							SendPicActivity.this);

					// The favorite request takes Image objects, so each uploaded Photos is
					// converted using its original and thumb URLs.
					ArrayList<Image> imageArray = new ArrayList<Image>();
					for (Photos p : images) {
						Image image = new Image(p.getOriginal(), p.getThumb());
						imageArray.add(image);
					}

					if (type > 0) {
						MsgRequestApi.getInstance().FavoriteMore(mContext,
								4, "", "", type, "",
								"", imageArray, null, SendPicActivity.this);
					}
				} else {
					// count is zero-based, so the progress text shows count + 1.
					ProgressDialogHelper.showProgress(SendPicActivity.this,
							"上传第" + (count + 1) + "张照片中，请稍候...");
					uploadFile(selectedImages.get(count));
				}
				break;
			case 2:
				// The send button is enabled again so the user can retry; the next click resets
				// count and images.
				ToastUtil.show(mContext, R.string.upload_failed_tip);
				sendTv.setEnabled(true);
				ProgressDialogHelper.dismissProgress();
				break;

			case PICTURE_HANDLE_INT:
				// A new adapter is built each time because selectedImages may now refer to a
				// different list.
				imageAdapter = new ClassAlbumImageAdapter(SendPicActivity.this,
						selectedImages, imageGridview, MAX_PIC_COUNT);
				imageGridview.setAdapter(imageAdapter);
				imageGridview.setVisibility(View.VISIBLE);
				break;
			}

		}

	};
	private TextView treeTv;

	private void deleteTempFile() {
		for (File file : tempFiles) {
			file.delete();
		}
	}

	private void initData() {

		handler.sendEmptyMessage(PICTURE_HANDLE_INT);

	}

	private void initView() {
		sendTv = ((TextView) findViewById(R.id.tv_common_right1));
		treeTv = (TextView) findView(R.id.tv_tree);
		etContent = (EditText) findViewById(R.id.et_content);
		imageGridview = (GridView) findViewById(R.id.image_gridview);
		RadioGroup radioGp = (RadioGroup) findViewById(cn.teltaren.xxt.R.id.favorite_radiogroup_id);
		mRadioButton1 = (RadioButton) findViewById(cn.teltaren.xxt.R.id.rb_tree_1);
		mRadioButton2 = (RadioButton) findViewById(cn.teltaren.xxt.R.id.rb_tree_2);
		mRadioButton3 = (RadioButton) findViewById(cn.teltaren.xxt.R.id.rb_tree_3);
		mRadioButton4 = (RadioButton) findViewById(cn.teltaren.xxt.R.id.rb_tree_4);
		radioGp.setOnCheckedChangeListener(radiogpchange);
		// Type 1 users never see the type choice, so type stays -1 and no favorite request is sent
		// for them.
		if (role.getUserType() == 1) {
			treeTv.setVisibility(View.GONE);
			radioGp.setVisibility(View.GONE);
		}
	}

	private void uploadFile(String imagePath) {
		File imageFile = DrawableConverter.compressImage(mContext, imagePath);
		tempFiles.add(imageFile);
		// The upload path is built from the user's area, user id and user type.
		String url = URLHelper.SENDIMAGE_URL + "/album/" + "/" + role.getAreaAbb() + "/"
				+ role.getUserId() + "/" + role.getUserType();
		ImageSendRequestApi.getInstance().imageSendMobileForGd(mContext, url,
				imageFile, this);
	}

	@Override
	public void back(View v) {
		if (isChange) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("selected_images", selectedImages);
			setResult(RESULT_OK, intent);
			finish();

		} else {
			finish();
		}
	}

	@Override
	protected void findWidgets() {
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing.
		classId = intent.getLongExtra("selected_class_id", 0);
		selectedImages = intent.getStringArrayListExtra("selected_images");
		initView();
	}

	@Override
	protected int getLayout() {
		return R.layout.send_pic_activity;
	}

	@Override
	protected void initComponent() {
		rightTvTitleBar("上传照片", "发送");
		tv_public_back.setText("取消");
		initData();

	}

	@Override
	protected void initListener() {

		sendTv.setOnClickListener(this);

		imageGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 添加图片
				if (position + 1 == parent.getCount()) {
					AppVersionUtil.checkVersion(SendPicActivity.this);
					// The picker opens only while fewer than MAX_PIC_COUNT (9) pictures are
					// selected.
					if (selectedImages.size() >= MAX_PIC_COUNT) {
						ToastUtil.show(mContext, "最多只能选择"
								+ MAX_PIC_COUNT + "张图片,长按可以删除添加的图片");
						return;
					}
					IntentHelper.pickPicturesWithForm(SendPicActivity.this,
							MAX_PIC_COUNT, selectedImages, null, 0, "");
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// 图片选择器返回
		case 101:
			selectedImages = data
					.getStringArrayListExtra("selected_images");
			handler.sendEmptyMessage(PICTURE_HANDLE_INT);
			break;

		case BROWSE_PICS_PRIVIEW:
		case BROWSE_PICS_INT:
			// A missing "image_urls" array leaves an empty selection rather than null.
			String[] imageUrls = data.getStringArrayExtra("image_urls");
			isChange = true;
			if (selectedImages == null) {
				selectedImages = new ArrayList<String>();
			}
			selectedImages.clear();
			if (imageUrls != null) {
				Collections.addAll(selectedImages, imageUrls);
			}
			handler.sendEmptyMessage(PICTURE_HANDLE_INT);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isChange) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("selected_images", selectedImages);
			setResult(RESULT_OK, intent);

		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_common_right1) {
			count = 0;
			images.clear();
			// Sending needs at least one picture and a description of at most 15 characters.
			if (selectedImages == null || selectedImages.size() == 0) {
				Toast.makeText(SendPicActivity.this, "请选择上传的图片！",
						Toast.LENGTH_LONG).show();
				return;
			} else if (etContent.getEditableText().toString().length() > 15) {
				Toast.makeText(SendPicActivity.this, "描述不能多于15个字！",
						Toast.LENGTH_LONG).show();
				return;
			}

			sendTv.setEnabled(false);
			if (selectedImages.size() > 0) {
				ProgressDialogHelper.showProgress(SendPicActivity.this, "上传第"
						+ (count + 1) + "张照片中，请稍候...");
				// The dialog cannot be cancelled, so the user cannot break the upload chain
				// partway through.
				ProgressDialogHelper.setProgressCancelable(false);
				uploadFile(selectedImages.get(0));
			}
		}

	}

	/**
	 * 处理请求返回结果
	 */
	@Override
	public void onGetResult(String taskCode, String responseCode,
			JSONObject object, int errorCode) {
		try {
			if (errorCode == 0 && object != null) {
				// "-100" marks an image upload reply; a "thumb" field in it means the picture was
				// stored.
				if ("-100".equals(responseCode)) {
					if (object.has("thumb")) {
						String thumb = object.getString("thumb");
						String original = object.getString("original");
						Photos photos = new Photos();
						photos.setOriginal(original);
						photos.setThumb(thumb);
						// Every photo in one send gets the same description text.
						photos.setDesc(etContent.getText().toString() == null
								? "" : etContent.getText().toString());
						images.add(photos);
						// count is increased before the message is posted, so the handler sees the
						// new total.
						count = count + 1;
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						ToastUtil.show(mContext, object.getString("msg") != null
								? object.getString("msg") : "上传失败！");
						sendTv.setEnabled(true);
						ProgressDialogHelper.dismissProgress();
					}
				} else {
					// "100510" is the reply to the album submission made by the handler.
					if (responseCode.equals("100510")) {
						sendTv.setEnabled(true);
						ProgressDialogHelper.dismissProgress();
						if (1 == object.getInt("state")) {
							Toast.makeText(SendPicActivity.this, "上传成功！",
									Toast.LENGTH_LONG).show();
							deleteTempFile();
							// 发布了展示图片通知
							EventBus.getDefault().post(
									new Intent().putExtra("IS_SUCCESS", 1));
							UiUtil.getBroadcastManager(mContext.getApplicationContext())
									.sendBroadcast(
											new Intent(
													"cn.teltaren.xxt.refreshcameraui"));
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.show(SendPicActivity.this,
									object.getString("msg"));
						}
					} else if ("50006".equals(responseCode)) {
						if (object.getInt("state") == 1) {
							ToastUtil.show(SendPicActivity.this, "成功收藏到成长树");
						} else {
							ToastUtil.show(SendPicActivity.this,
									object.getString("msg"));
						}
					}
				}
			} else {
				// A transport error or null body is passed to the handler as message 2.
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs after every reply, including a successful upload; the handler shows the next
			// progress dialog afterwards because the posted message runs only after this method
			// returns.
			ProgressDialogHelper.dismissProgress();
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the checked-id collection held by ContactsGroupHelper when this screen is
		// destroyed.
		ContactsGroupHelper.getCheckedIds().clear();
		super.onDestroy();
	}

}
