/*
 * Handles an IM HTTP failure by only logging its status and message under this class's name.
 */
package cn.torsalio.im.http;

import android.content.Context;

import cn.torsalio.im.utils.IMLogUtils;

/**
 * IM 接口的失败处理
 */
public class IMBaseHttpException {

	public static void handleException(Context context, String status, String message) {
		IMLogUtils.e(IMBaseHttpException.class.getSimpleName(), "http request fail, status=" + status + ", message=" + message);
	}
}
