/*
 * Builds request maps for the home-school circle endpoints and sends them all to HOMESCHOOLE_URL
 * through the inherited httpRequest. Each public method starts a map with params(cmd), adds its
 * own fields and hands it to send, which merges the shared app-info fields for that cmd. Many
 * methods are plain aliases that forward unchanged to one builder. The singleton keeps the most
 * recent context passed to getInstance, and every request uses it.
 */
package cn.teltaren.xxt.request.circle;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家校圈、兴趣圈子的请求（{@link URLHelper#HOMESCHOOLE_URL}）：动态列表 10041、发表 10042、
 * 班圈消息 100412、评论 10043、点赞 10045、删除 10046、取消点赞 10048、评论列表 10049、圈子列表 100410、
 * 收藏 100411、关注 100413、已关注圈子 100414。回调的第二个参数是所发的 cmd。
 */
public class ApiClient extends BaseNetworkRequestApi {

	private static ApiClient instance;

	/**
	 * Overwritten on every getInstance call, so it holds the last caller's context rather than the
	 * application context stored at construction.
	 */
	private Context context;

	private ApiClient(Context context) {
		this.context = context;
	}

	public static ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context.getApplicationContext());
		}
		// Replaces the application context set by the constructor with the caller's context, even
		// on first creation.
		instance.context = context;
		return instance;
	}

	/** 班圈消息 100412：本班最新的 size 条，dt 为 "0" 取最新，否则取早于 dt 的 */
	public void requestCircleMessages(int size, String dt, ResultCallback callback) {
		Map<String, Object> params = params("100412");
		params.put("size", size);
		// dt stays a string, e.g. "0" for the newest page, while size is sent as an int.
		params.put("dt", dt);
		send(params, callback);
	}

	/**
	 * 动态列表：dt 为 "0" 取最新，否则取早于 dt 的；sort 1 最新、2 最热；type 1 校园、2 班级、3 老师、
	 * 4 兴趣圈子话题、5 我的收藏、6 回复我的、0 我的话题。
	 */
	public void fetchNews(String dt, int size, int page, int sort, int type, int topicCircleId, int classId,
			ResultCallback callback) {
		Map<String, Object> params = params("10041");
		params.put("dt", dt);
		params.put("size", size);
		params.put("page", page);
		params.put("sort", sort);
		params.put("type", type);
		params.put("topicCircleId", topicCircleId);
		params.put("classId", classId);
		send(params, callback);
	}

	/** 同 {@link #fetchNews} */
	public void requestCampusNews(String dt, int size, int page, int sort, int type, int topicCircleId,
			int classId, ResultCallback callback) {
		// requestCampusNews, queryCampusNews, getCampusNews and requestCircleNews all forward to
		// fetchNews unchanged, so a change to the list request's fields belongs in fetchNews.
		fetchNews(dt, size, page, sort, type, topicCircleId, classId, callback);
	}

	/** 同 {@link #fetchNews} */
	public void queryCampusNews(String dt, int size, int page, int sort, int type, int topicCircleId,
			int classId, ResultCallback callback) {
		fetchNews(dt, size, page, sort, type, topicCircleId, classId, callback);
	}

	/** 同 {@link #fetchNews} */
	public void getCampusNews(String dt, int size, int page, int sort, int type, int topicCircleId,
			int classId, ResultCallback callback) {
		fetchNews(dt, size, page, sort, type, topicCircleId, classId, callback);
	}

	/** 同 {@link #fetchNews} */
	public void requestCircleNews(String dt, int size, int page, int sort, int type, int topicCircleId,
			int classId, ResultCallback callback) {
		fetchNews(dt, size, page, sort, type, topicCircleId, classId, callback);
	}

	/**
	 * 发表动态（type 4 为兴趣圈子话题）：images、audios 为已上传的图片、语音，classIds 如 "1,2,"。
	 */
	public void publishDynamic(String content, int circleId, int syncType, long topicCircleId, int classId,
			List<?> images, List<?> audios, String classIds, ResultCallback callback) {
		Map<String, Object> params = params("10042");
		params.put("content", content);
		params.put("circleId", circleId);
		params.put("syncType", syncType);
		params.put("topicCircleId", topicCircleId);
		params.put("classId", classId);
		// Both lists are turned into JSON text with FastJsonUtil and sent as single string fields,
		// not as nested parameters.
		params.put("images", FastJsonUtil.toJSONString(images));
		params.put("audios", FastJsonUtil.toJSONString(audios));
		// A null classIds is sent as an empty string. Every other field goes in as given.
		params.put("classIds", classIds == null ? "" : classIds);
		send(params, callback);
	}

	/** 评论列表：pullType 1 取 dt 之后的、2 取 dt 之前的；type 1 动态、4 话题 */
	public void getCommentList(int newsId, int pullType, int size, String dt, int type, ResultCallback callback) {
		Map<String, Object> params = params("10049");
		params.put("newsId", newsId);
		params.put("pullType", pullType);
		params.put("size", size);
		params.put("dt", dt);
		params.put("type", type);
		send(params, callback);
	}

	/** 同 {@link #getCommentList} */
	public void loadComments(int newsId, int pullType, int size, String dt, int type, ResultCallback callback) {
		getCommentList(newsId, pullType, size, dt, type, callback);
	}

	/** 评论 */
	public void sendComment(int newsId, int type, String content, ResultCallback callback) {
		Map<String, Object> params = params("10043");
		params.put("newsId", newsId);
		params.put("type", type);
		params.put("content", content);
		send(params, callback);
	}

	/** 点赞 */
	public void praise(int newsId, int type, ResultCallback callback) {
		Map<String, Object> params = params("10045");
		params.put("newsId", newsId);
		params.put("type", type);
		send(params, callback);
	}

	/** 同 {@link #praise} */
	public void likeNews(int newsId, int type, ResultCallback callback) {
		praise(newsId, type, callback);
	}

	/** 取消点赞 */
	public void cancelPraise(int newsId, int type, ResultCallback callback) {
		Map<String, Object> params = params("10048");
		params.put("newsId", newsId);
		params.put("type", type);
		send(params, callback);
	}

	/** 同 {@link #cancelPraise} */
	public void cancelLikeNews(int newsId, int type, ResultCallback callback) {
		cancelPraise(newsId, type, callback);
	}

	/** 给评论点赞（10045，commentId 为评论） */
	public void praiseComment(int type, int typeId, int commentId, ResultCallback callback) {
		// Same cmd 10045 as praise, but this request carries type, typeId and commentId and no
		// newsId.
		Map<String, Object> params = params("10045");
		params.put("type", type);
		params.put("typeId", typeId);
		params.put("commentId", commentId);
		send(params, callback);
	}

	/** 对动态的操作，cmd 为 10046（删除）或 100411（收藏/取消收藏） */
	public void executeOperation(int type, int cmd, int id, ResultCallback callback) {
		// The int cmd becomes its string form, e.g. 10046 becomes "10046", matching how params
		// stores the fixed cmds.
		Map<String, Object> params = params(String.valueOf(cmd));
		params.put("type", type);
		params.put("id", id);
		send(params, callback);
	}

	/** 同 {@link #executeOperation} */
	public void doAction(int type, int cmd, int id, ResultCallback callback) {
		executeOperation(type, cmd, id, callback);
	}

	/** 圈子列表：type 1 全部、2 推荐 */
	public void requestCircles(int type, ResultCallback callback) {
		Map<String, Object> params = params("100410");
		params.put("type", type);
		send(params, callback);
	}

	/** 同 {@link #requestCircles} */
	public void getCircleList(int type, ResultCallback callback) {
		requestCircles(type, callback);
	}

	/** 同 {@link #requestCircles} */
	public void requestLabels(int type, ResultCallback callback) {
		// requestLabels sends the circle-list cmd 100410 with the same type field.
		requestCircles(type, callback);
	}

	/** 我关注的圈子 */
	public void requestFollowedCircles(ResultCallback callback) {
		// Sends only the cmd and the shared app-info fields.
		send(params("100414"), callback);
	}

	/** 关注（1）或取消关注（0）圈子 */
	public void setFollowState(long circleId, int follow, ResultCallback callback) {
		Map<String, Object> params = params("100413");
		params.put("circleId", circleId);
		params.put("follow", follow);
		send(params, callback);
	}

	private static Map<String, Object> params(String cmd) {
		Map<String, Object> params = new HashMap<String, Object>();
		// cmd is stored as a string, and send reads it back to look up the shared fields, so every
		// map passed to send must come from here.
		params.put("cmd", cmd);
		return params;
	}

	/** 公共参数（ShareData.getAppInfo）在前，本请求的参数在后 */
	private void send(Map<String, Object> params, ResultCallback callback) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The lookup uses the cmd already in the map, so the shared fields always match the
		// request being sent.
		param.putAll(ShareData.getInstance().getAppInfo(String.valueOf(params.get("cmd"))));
		// Request fields are added last and overwrite any same-named key from getAppInfo. cmd
		// itself is rewritten with the same value.
		param.putAll(params);
		// Uses the context from the latest getInstance call, not necessarily the one that built
		// this request.
		httpRequest.request(context, URLHelper.HOMESCHOOLE_URL, param, callback);
	}
}
