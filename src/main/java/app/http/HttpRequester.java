package app.http;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * 请求网络的封装类
 * 
 */
public interface HttpRequester {
	/**
	 * 网络GET请求（参数放在查询串里，经 AsyncHttpUtil.get 发出）
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param callback
	 *            回调接口
	 */
	void get(Context context, String url, Map<String, Object> params,
			ResultCallback callback);

	/**
	 * 网络POST的请求，回调返回byte数组
	 * 
	 * @param url
	 *            请求地址
	 * @param context
	 *            上下文
	 * @param params
	 *            请求参数
	 * @param callback
	 *            回调接口
	 */
	void postEncryptedZip(String url, Context context,
			Map<String, Object> params, ResultZipCallback callback);

	/**
	 * 网络POST请求（JSON 请求体，经 AsyncHttpUtil.post 发出；无网络时直接回调失败）
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param callback
	 *            回调接口
	 */
	void request(Context context, String url, Map<String, Object> params,
			ResultCallback callback);

	/**
	 * 上传单个文件
	 * 
	 * @param context
	 *            上下文
	 * @param requestUrl
	 *            请求地址
	 * @param file
	 *            文件
	 * @param callback
	 *            回调
	 */
	void uploadFile(Context context, String requestUrl, File file,
			ResultCallback callback);

	/**
	 * 上传多个文件
	 * 
	 * @param context
	 *            上下文
	 * @param requestUrl
	 *            请求地址
	 * @param keyFile
	 *            文件和其名字
	 * @param callback
	 *            返回
	 */
	void uploadFiles(Context context, String requestUrl,
			Map<String, File> keyFile, ResultCallback callback);

	/**
	 * 取消正在进行的网络请求
	 * 
	 * @param context
	 *            上下文
	 */
	void cancelRequests(Context context);

}
