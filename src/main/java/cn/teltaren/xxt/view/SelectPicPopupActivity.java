/*
 * Activity shown as a bottom sheet that grows a list of local image paths. It starts from the
 * caller's selected_images and lets the user add photos by camera or gallery until pictureMaxCount
 * is reached. After any successful pick it calls deliver once and finishes. onClick starts the
 * camera or the picker, and onActivityResult turns the result into file paths, copying gallery
 * content into the picture directory. mPhotoPath goes through the saved state so the capture
 * target survives if the activity is recreated while the camera is in front.
 */
package cn.teltaren.xxt.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.common.storage.AppCacheDirUtil;
import app.core.base.common.file.FileCopyUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.R;

/**
 * 选图页（底部弹出的选择框）：拍照或从相册选图，合上已选的图片（selected_images）后
 * 最多 pictureMaxCount 张。
 * <p>
 * 结果以 RESULT_OK 返回：selected_images 为全部已选图片的本地路径，from_type 为 100（本地图片，
 * 上传、裁剪由调用方按自己的 uploadUrl、is_crop 去做）。formIdentify 为 "FramgentActivity"
 * （班级相册的拍照按钮）时不返回，而是带着图片和 selected_class_id 打开上传照片页。
 */
public class SelectPicPopupActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/** 返回的 from_type：本地图片。 */
	private static final int FROM_LOCAL = 100;
	private static final String FORM_CLASS_ALBUM = "FramgentActivity";

	private int mMaxCount;
	private String mFormIdentify;
	private long mClassId;
	private ArrayList<String> mSelected;
	private String mPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_popup);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Intent intent = getIntent();
		// Defaults to 1 image when the caller passes no limit.
		mMaxCount = intent.getIntExtra("pictureMaxCount", 1);
		mFormIdentify = intent.getStringExtra("formIdentify");
		mClassId = intent.getLongExtra("selected_class_id", 0);
		ArrayList<String> selected = intent.getStringArrayListExtra("selected_images");
		// The list is copied, so adding paths never changes the list inside the caller's intent.
		mSelected = selected != null ? new ArrayList<String>(selected) : new ArrayList<String>();
		if (savedInstanceState != null) {
			// Restores the camera output path; without it a recreated activity could not find the
			// captured file.
			mPhotoPath = savedInstanceState.getString("photo_path");
		}

		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_path", mPhotoPath);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			finish();
			return;
		}
		// Cancel is handled first so it always works, and both capture routes are blocked once the
		// limit is reached.
		if (mSelected.size() >= mMaxCount) {
			ToastUtil.showToast(this, "最多只能选择" + mMaxCount + "张图片");
			return;
		}
		if (id == R.id.btn_take_photo) {
			// The returned path is kept as the expected camera output and checked in
			// onActivityResult.
			mPhotoPath = IntentHelper.takePhoto(this, REQUEST_CAMERA);
		} else if (id == R.id.btn_pick_photo) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			// Multi-select is requested only when more than one slot is left. With max 9 and 7
			// selected, 2 slots remain, so it is allowed; with 8 selected, only a single pick is
			// asked for.
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxCount - mSelected.size() > 1);
			startActivityForResult(pick, REQUEST_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns without delivering, and the sheet stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			// Only an existing file is added; a missing one is skipped, but deliver still runs.
			if (mPhotoPath != null && new File(mPhotoPath).exists()) {
				mSelected.add(mPhotoPath);
			}
		} else if (requestCode == REQUEST_ALBUM && data != null) {
			for (Uri uri : pickedUris(data)) {
				// The picker can return more items than there are free slots, and those beyond
				// pictureMaxCount are dropped.
				if (mSelected.size() >= mMaxCount) {
					break;
				}
				String path = copyToPictureDir(uri);
				if (path != null) {
					mSelected.add(path);
				}
			}
		}
		// Runs for any OK result, even when nothing was added, for example when every copy failed.
		deliver();
	}

	private List<Uri> pickedUris(Intent data) {
		List<Uri> uris = new ArrayList<Uri>();
		// Multi-select results arrive as ClipData while single picks only set getData, so both
		// forms are read.
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		return uris;
	}

	/** 把相册里的图片复制到应用的图片目录，返回文件路径；读不到时返回 null。 */
	private String copyToPictureDir(Uri uri) {
		File dir = new File(AppCacheDirUtil.getPictureDir(this));
		// The current list size goes into the name, so copies made in the same millisecond still
		// get distinct files; each path is added before the next copy, so the size grows between
		// calls.
		File file = new File(dir, "pick_" + System.currentTimeMillis() + "_" + mSelected.size() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			FileCopyUtil.copyToFile(in, file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException skips only this item, not the whole batch.
			return null;
		}
	}

	private void deliver() {
		// For the class-album caller, the images and class id go straight to the upload page and
		// no result is set, so that caller gets RESULT_CANCELED by default.
		if (FORM_CLASS_ALBUM.equals(mFormIdentify)) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selected_images", mSelected);
			bundle.putLong("selected_class_id", mClassId);
			ActivityNavigator.startActivityWithExtras(this, ActivityNames.sendPicActivity, bundle);
		} else {
			Intent result = new Intent();
			result.putStringArrayListExtra("selected_images", mSelected);
			result.putExtra("from_type", FROM_LOCAL);
			setResult(RESULT_OK, result);
		}
		// Finishing in both branches makes each launch a single pick round.
		finish();
	}
}
