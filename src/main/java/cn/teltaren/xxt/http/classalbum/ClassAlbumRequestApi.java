/*
 * Builds class-album requests: every public request method puts a command code under "cmd" plus
 * its own fields into a new map and hands it to classAlbumMobile. classAlbumMobile merges in the
 * app information that ShareData returns for that same code and posts the result to CLASSALBUM_URL
 * through the inherited httpRequest, passing the callback through unchanged. The class is a lazily
 * created singleton. CancelRequest drops the requests that httpRequest holds for a given context.
 */
package cn.teltaren.xxt.http.classalbum;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassAlbumRequestApi extends BaseNetworkRequestApi {
	/**
	 * Holds the single instance handed out by getInstance; it stays null until the first call.
	 */
	private static ClassAlbumRequestApi api;

	private ClassAlbumRequestApi() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * all callers share one ClassAlbumRequestApi.
	 */
	public static ClassAlbumRequestApi getInstance() {
		if (api == null) {
			api = new ClassAlbumRequestApi();
		}
		return api;
	}

	/**
	 * 取消请求
	 * 
	 * @param context
	 */
	public void CancelRequest(Context context) {
		// Delegates to the httpRequest inherited from BaseNetworkRequestApi, keyed by the context
		// the requests were started with.
		httpRequest.cancelRequests(context);
	}

	public void albumComment(Context context, long photoId, String content, long commentId,
			ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The command code picks the server operation and is also the key classAlbumMobile passes
		// to getAppInfo, so code and app info always match.
		params.put("cmd", "10058");
		params.put("photoId", photoId);
		params.put("content", content);
		params.put("commentId", commentId);
		classAlbumMobile(context, params, callback);
	}

	public void albumCommentAndPraiseList(Context context, int type, int pullType, String dt, int size,
			int classId, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "100511");
		params.put("classId", classId);
		params.put("type", type);
		params.put("pullType", pullType);
		params.put("dt", dt);
		params.put("size", size);
		classAlbumMobile(context, params, callback);
	}

	public void albumCommentList(Context context, long photoId, int pullType, int size, String dt,
			ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10057");
		params.put("photoId", photoId);
		params.put("pullType", pullType);
		params.put("size", size);
		params.put("dt", dt);
		classAlbumMobile(context, params, callback);
	}

	public void albumDetails(Context context, long photoId, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10055");
		params.put("photoId", photoId);
		classAlbumMobile(context, params, callback);
	}

	public void albumList(Context context, String classId, int type, int page, int size,
			ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classId", classId);
		params.put("cmd", "10053");
		params.put("type", type);
		params.put("page", page);
		params.put("size", size);
		classAlbumMobile(context, params, callback);
	}

	public void albumPicCommentAndPraiseList(Context context, Long photoId, int like,
			ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "100512");
		params.put("photoId", photoId);
		params.put("like", like);
		classAlbumMobile(context, params, callback);
	}

	public void classAlbumInformation(Context context, long classId, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classId", classId);
		params.put("cmd", "10052");
		classAlbumMobile(context, params, callback);
	}

	public void classAlbumList(Context context, int type, long classId, ResultCallback callback) {
		// Only types 1 and 2 build a request; any other type returns without sending anything, so
		// the callback is never handed to httpRequest and the caller gets no response.
		if (type == 1 || type == 2) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", type);
			params.put("classId", classId);
			params.put("cmd", "10051");
			classAlbumMobile(context, params, callback);
		}
	}

	/**
	 * Builds a new map with the app info first and the caller's params second, so on any key
	 * present in both the caller's value wins; for example "cmd" from params replaces a "cmd" that
	 * getAppInfo may return.
	 */
	public void classAlbumMobile(Context context, Map<String, Object> params, ResultCallback callback) {
		Map<String, Object> maps = new HashMap<String, Object>();
		// The conditional expression is typed Object, so String.valueOf turns a null params map or
		// a missing "cmd" into the text "null", which is then the code passed to getAppInfo.
		maps.putAll(ShareData.getInstance().getAppInfo(
				String.valueOf(params != null ? params.get("cmd") : null)));
		// With null params only the app info is sent.
		if (params != null) {
			maps.putAll(params);
		}
		httpRequest.request(context, URLHelper.CLASSALBUM_URL, maps, callback);
	}

	/**
	 * 删除单个相册
	 * 
	 * @param photoId
	 */
	public void deleteAlbum(Context context, Long photoId, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "100513");
		params.put("photoId", photoId);
		classAlbumMobile(context, params, callback);
	}

	/**
	 * 编辑照片描述
	 * 
	 * @param photoId
	 * @param desc
	 * @param callback
	 */
	public void editAlbum(Context context, Long photoId, String desc, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "100514");
		params.put("photoId", photoId);
		params.put("desc", desc);
		classAlbumMobile(context, params, callback);
	}

	public void moreAlbums(Context context, long classId, int type, long viewUserId,
			int viewUserType, String dt, int page, int size, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10054");
		params.put("classId", classId);
		params.put("type", type);
		params.put("page", page);
		params.put("size", size);
		params.put("viewUserId", viewUserId);
		params.put("viewUserType", viewUserType);
		params.put("dt", dt);
		params.put("page", page);
		classAlbumMobile(context, params, callback);
	}

	/**
	 * 发布班级相册
	 * 
	 * @param classId
	 * @param photos
	 * @param shareType
	 * @param callback
	 */
	public void uploadPhotos(Context context, long classId, List<Photos> photos, int studentId, int shareType, int isGetCent,
			ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Publishing follows the same path as the other commands; classId, shareType, studentId,
		// the photos list and isGetCent are put as given, with no checks here.
		params.put("cmd", "100510");
		params.put("classId", classId);
		params.put("shareType", shareType);
		params.put("studentId", studentId);
		params.put("photos", photos);
		params.put("isGetCent", isGetCent);
		classAlbumMobile(context, params, callback);
	}
}
