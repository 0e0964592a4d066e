/*
 * Sends a voice file to a caller-given address through the shared httpRequest's uploadFile. It
 * uses one instance, built on first use around the application context. uploadAudio does the same
 * as upload. cancelAll cancels the requests tied to that stored context, and its own context
 * argument is not used.
 */
package cn.teltaren.xxt.request.upload.audio;

import android.content.Context;
import android.content.ContextWrapper;

import app.http.ResultCallback;

import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.io.File;

/**
 * Uploads a voice file to the given address; the callback gets the upload reply (audio) under
 * the interface name "-100".
 */
public class AudioUploadClient extends BaseNetworkRequestApi {

	private static AudioUploadClient client;

	private final Context context;

	private AudioUploadClient(Context context) {
		this.context = context;
	}

	public static AudioUploadClient getInstance(Context context) {
		if (client == null) {
			// Only the first caller's context is used; later calls get the same instance whatever
			// context they pass.
			client = new AudioUploadClient(new ContextWrapper(context.getApplicationContext()));
		}
		return client;
	}

	public void upload(String url, File file, ResultCallback callback) {
		httpRequest.uploadFile(context, url, file, callback);
	}

	public void uploadAudio(String url, File file, ResultCallback callback) {
		upload(url, file, callback);
	}

	/** 取消经此客户端发起、尚未完成的上传 */
	public void cancelAll(Context context) {
		httpRequest.cancelRequests(this.context);
	}
}
