/*
 * Launches either the camera or a picker, waits for a single result, and finishes as soon as it
 * has reported that result. For the camera, the output path is chosen before launch and kept
 * across recreation through the saved state, because only that path says where the photo went. For
 * the album, the returned Uri is copied into the picture cache unless it is already a file Uri.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.storage.AppCacheDirUtil;
import app.core.base.common.file.FileCopyUtil;
import app.navigation.IntentHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 取图片：按 extra "openMethod"（"camera" 拍照 / "album" 相册）取得一张图片，
 * 以 extra "imagePath"（本地文件路径）返回 RESULT_OK；取消或失败时返回 RESULT_CANCELED。
 */
public class PreviewPopup extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final String KEY_CAMERA_PATH = "cameraPath";

	/** 拍照保存的文件路径 */
	private String cameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 页面重建时拍照或相册已打开，只需等待结果
			cameraPath = savedInstanceState.getString(KEY_CAMERA_PATH);
			return;
		}
		// Any other or missing openMethod opens the album.
		if ("camera".equals(getIntent().getStringExtra("openMethod"))) {
			cameraPath = IntentHelper.takePhoto(this, REQUEST_CAMERA);
		} else {
			startActivityForResult(IntentHelper.createPickImageIntent(), REQUEST_ALBUM);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a restart while the camera is open would lose the path, and the photo
		// would be reported as cancelled.
		outState.putString(KEY_CAMERA_PATH, cameraPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String imagePath = null;
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// The camera's result data is not read; the photo counts only if the pre-chosen
				// file actually exists.
				if (!TextUtils.isEmpty(cameraPath) && new File(cameraPath).exists()) {
					imagePath = cameraPath;
				}
			} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
				imagePath = copyToPictureDir(data.getData());
			}
		}
		// Every failure path, including an unknown request code or a failed copy, ends here as
		// RESULT_CANCELED.
		if (imagePath == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent();
			result.putExtra("imagePath", imagePath);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	/**
	 * 相册返回的是内容Uri，复制成图片目录下的文件，返回其路径；失败时返回null
	 */
	private String copyToPictureDir(Uri uri) {
		// A file Uri is returned as its path with no copy.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = new File(AppCacheDirUtil.getPictureDir(this),
				"album_" + System.currentTimeMillis() + IntentHelper.jpgExtension);
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			// A null stream is treated as a failure, and no file is created.
			if (in == null) {
				return null;
			}
			FileCopyUtil.copyToFile(in, file);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
