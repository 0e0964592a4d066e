/*
 * Writes each login log JSON to Logcat at info level under the LogUploader tag; nothing is sent or
 * stored.
 */
package app.sdk.log;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * 上报一键登录日志。运营商的日志服务器在本构建中无法访问（一键登录 SDK 为替身），
 * 日志只写入本机日志（Logcat）。
 */
public class LogUploader {

	private static final String TAG = "LogUploader";

	public void upload(Context context, JSONObject log, Bundle extra) {
		Log.i(TAG, "login log: " + log);
	}
}
