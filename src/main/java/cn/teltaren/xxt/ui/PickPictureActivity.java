/*
 * Runs a picker and copies each chosen image into the app's picture cache. It then uploads the
 * copies one at a time, with each callback starting the next upload. Progress is tracked by count:
 * originals.size() is both the number of finished uploads and the index of the next file, so
 * files, originals and thumbs must grow in step.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.common.storage.AppCacheDirUtil;
import app.core.base.common.file.FileCopyUtil;
import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;

/**
 * 选图并上传（网页的 qtapp://api/uploadImage/&lt;n&gt;，{@code IntentHelper.pickClassPictures}）：从相册选最多
 * pictureMaxCount 张，逐张经应用的图片上传传到 uploadUrl（没有时为相册的上传地址），以 RESULT_OK 返回
 * original、thumb：各为地址的 JSON 数组，网页的 uploadImage(original, thumb) 直接读它们。没有选图或上传
 * 失败时不返回结果。
 */
public class PickPictureActivity extends Activity implements ResultCallback {

	private static final int REQUEST_ALBUM = 1;

	/**
	 * Local copies in pick order; a copy that failed is never added, so it is skipped rather than
	 * uploaded.
	 */
	private final List<File> files = new ArrayList<File>();
	private final JSONArray originals = new JSONArray();
	private final JSONArray thumbs = new JSONArray();
	private String uploadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadUrl = getIntent().getStringExtra("uploadUrl");
		if (TextUtils.isEmpty(uploadUrl)) {
			Role role = BaseApplication.getRole();
			uploadUrl = URLHelper.SENDIMAGE_URL + "/album/" + role.getUserId() + "/" + role.getUserId() + "/" + role.getUserType();
		}
		// Only the first creation opens the picker; after recreation, the pending picker result
		// still arrives in onActivityResult.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
			// Multi-select is requested only when more than one picture is allowed; the cap is
			// applied again to the result.
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("pictureMaxCount", 1) > 1);
			startActivityForResult(pick, REQUEST_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		List<Uri> uris = new ArrayList<Uri>();
		ClipData clip = data.getClipData();
		// Multi-select returns ClipData; a single choice may come only through getData, which is
		// used only when there is no clip.
		for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
			uris.add(clip.getItemAt(i).getUri());
		}
		if (clip == null && data.getData() != null) {
			uris.add(data.getData());
		}
		int max = getIntent().getIntExtra("pictureMaxCount", 1);
		// Items beyond the cap are dropped; for example, 5 chosen with a cap of 3 copies only the
		// first 3.
		for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
			// Adding files.size() keeps names distinct when several copies are made in the same
			// millisecond.
			File file = new File(AppCacheDirUtil.getPictureDir(this), "upload_" + System.currentTimeMillis() + "_" + files.size() + ".jpg");
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				FileCopyUtil.copyToFile(in, file);
				files.add(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		uploadNext();
	}

	/** Uploads the next picked file; after the last, hands the addresses back. */
	private void uploadNext() {
		// No file could be copied, so the activity ends with no result set.
		if (files.isEmpty()) {
			finish();
		} else if (originals.size() == files.size()) {
			setResult(RESULT_OK, new Intent().putExtra("original", originals.toJSONString())
					.putExtra("thumb", thumbs.toJSONString()));
			finish();
		} else {
			ImageSendRequestApi.getInstance().imageSendMobileForGd(this, uploadUrl, files.get(originals.size()), this);
		}
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject result, int status) {
		// Any failure ends the activity at once; addresses already uploaded are discarded and no
		// result is set.
		if (status == 0 && result != null && result.optInt("state") == 1) {
			originals.add(result.optString("original"));
			thumbs.add(result.optString("thumb"));
			uploadNext();
		} else {
			ToastUtil.showToast(this, "图片上传失败");
			finish();
		}
	}
}
