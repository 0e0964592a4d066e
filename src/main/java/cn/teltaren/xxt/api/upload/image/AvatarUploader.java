/*
 * Wraps the image upload client so callers get a plain success or failure callback instead of raw
 * status and JSON.
 */
package cn.teltaren.xxt.api.upload.image;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.request.upload.image.UploadClient;

import org.json.JSONObject;

import java.io.File;

/**
 * 把图片上传到 host/action/areaAbb/userId/userType（{@link UploadClient}），成功时把回复的 JSON
 * 文本交给 {@link UploCallBack#success}，否则 {@link UploCallBack#failed}。
 */
public class AvatarUploader {

	/** 上传结果 */
	public interface UploCallBack {
		void success(String result);

		void failed(String error);
	}

	private static AvatarUploader instance;

	public static synchronized AvatarUploader getInstance() {
		if (instance == null) {
			instance = new AvatarUploader();
		}
		return instance;
	}

	public void upload(Context context, String host, String action, String areaAbb, String userId, String userType,
			File file, final UploCallBack callback) {
		UploadClient.getInstance(context).upload(host, action, areaAbb, userId, userType, file, new ResultCallback() {
			@Override
			public void onGetResult(String url, String cmd, JSONObject response, int status) {
				// All three must hold: status 0, a non-null reply, and state 1. optInt gives 0
				// when state is missing, so such a reply counts as a failure.
				if (status == 0 && response != null && response.optInt("state") == 1) {
					callback.success(response.toString());
				} else {
					// A null reply yields empty error text. A reply without msg also gives "",
					// because optString defaults to it.
					callback.failed(response == null ? "" : response.optString("msg"));
				}
			}
		});
	}
}
