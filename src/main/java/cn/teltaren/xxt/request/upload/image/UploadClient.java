/*
 * Uploads a file to an address built as host/folder/area/userId/userType, with the host defaulting
 * to ApiConfig.uploadServerUrl. Every public upload method leads to the seven-argument upload,
 * which hands the path and file to the shared httpRequest with the stored context. The single
 * instance wraps the application context taken on first use. cancelAll cancels through that same
 * context and ignores its argument.
 */
package cn.teltaren.xxt.request.upload.image;

import android.content.Context;
import android.content.ContextWrapper;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.io.File;

/**
 * Uploads a picture or file to host/folder/area/userId/userType; the callback gets the
 * upload reply (original, thumb) under the interface name "-100".
 */
public class UploadClient extends BaseNetworkRequestApi {

	private static UploadClient client;

	private final Context context;

	private UploadClient(Context context) {
		this.context = context;
	}

	public static UploadClient getInstance(Context context) {
		if (client == null) {
			client = new UploadClient(new ContextWrapper(context.getApplicationContext()));
		}
		return client;
	}

	public void upload(String host, String folder, String areaAbb, String userId, String userType,
			File file, ResultCallback callback) {
		// Parts are joined exactly as given, with no encoding and no check for empty parts. For
		// example, host "h", folder "f", area "a", userId "7" and userType "2" give "h/f/a/7/2",
		// and an empty folder would give "h//a/7/2".
		httpRequest.uploadFile(context, host + "/" + folder + "/" + areaAbb + "/" + userId + "/" + userType,
				file, callback);
	}

	public void upload(String folder, String areaAbb, String userId, String userType, File file,
			ResultCallback callback) {
		// uploadServerUrl is read at each call, so a change to it applies from the next upload.
		upload(ApiConfig.uploadServerUrl, folder, areaAbb, userId, userType, file, callback);
	}

	public void uploadImage(String folder, String areaAbb, String userId, String userType, File file,
			ResultCallback callback) {
		upload(folder, areaAbb, userId, userType, file, callback);
	}

	public void uploadFile(String folder, String areaAbb, String userId, String userType, File file,
			ResultCallback callback) {
		upload(folder, areaAbb, userId, userType, file, callback);
	}

	public void uploadFileToHost(String host, String folder, String areaAbb, String userId,
			String userType, File file, ResultCallback callback) {
		upload(host, folder, areaAbb, userId, userType, file, callback);
	}

	/** 取消经此客户端发起、尚未完成的上传 */
	public void cancelAll(Context context) {
		httpRequest.cancelRequests(this.context);
	}
}
