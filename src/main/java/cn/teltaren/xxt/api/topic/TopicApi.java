/*
 * Starts every topic and circle request as a map from params, which puts only the cmd; the calling
 * method fills in its keys and hands the map to send. send reads the cmd back to fetch its common
 * fields, lays the request's own keys over them, and posts to HOMESCHOOLE_URL. Several list
 * methods are plain aliases of requestCampusNews. The interest-circle methods reuse the
 * expert-topic builders and differ by wrapping the callback in CodeCallback, which moves msg and
 * code into the first two callback arguments. The instance is created lazily and holds no context.
 */
package cn.teltaren.xxt.api.topic;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贵州版话题圈子的请求（{@link URLHelper#HOMESCHOOLE_URL}）：话题列表 10041（type 4 兴趣圈子话题，
 * sort 1 最新、2 最热、3 置顶）、圈子列表 100410、达人话题 100416，以及达人话题（sourceType 8）的
 * 评论 10043、回复 10044、评论列表 10049。回调的第二个参数是所发的 cmd。
 */
public class TopicApi extends BaseNetworkRequestApi {

	private static TopicApi instance;

	public static TopicApi getInstance() {
		if (instance == null) {
			instance = new TopicApi();
		}
		return instance;
	}

	/** 话题列表：dt 为 "0" 取最新，否则取早于 dt 的；lastUpdateTime 为列表最后一项的更新时间。 */
	public void requestCampusNews(Context context, String dt, long lastUpdateTime, int size, int page, int sort,
			int type, int topicCircleId, int categoryId, int classId, ResultCallback callback) {
		// All topic-list aliases end here, so changing these keys changes every one of them.
		Map<String, Object> params = params("10041");
		params.put("dt", dt);
		params.put("lastUpdateTime", lastUpdateTime);
		params.put("size", size);
		params.put("page", page);
		params.put("sort", sort);
		params.put("type", type);
		params.put("topicCircleId", topicCircleId);
		params.put("categoryId", categoryId);
		params.put("classId", classId);
		send(context, params, callback);
	}

	/** 同 {@link #requestCampusNews} */
	public void requestNewsList(Context context, String dt, long lastUpdateTime, int size, int page, int sort,
			int type, int topicCircleId, int categoryId, int classId, ResultCallback callback) {
		requestCampusNews(context, dt, lastUpdateTime, size, page, sort, type, topicCircleId, categoryId, classId,
				callback);
	}

	/** 同 {@link #requestCampusNews} */
	public void requestTopicList(Context context, String dt, long lastUpdateTime, int size, int page, int sort,
			int type, int topicCircleId, int categoryId, int classId, ResultCallback callback) {
		requestCampusNews(context, dt, lastUpdateTime, size, page, sort, type, topicCircleId, categoryId, classId,
				callback);
	}

	/** 圈子列表：dt 为分页起点，pullType 1 刷新、2 更多，type 圈子类别 */
	public void getCircleList(Context context, long dt, int pullType, int size, int type, ResultCallback callback) {
		// dt here is a long, unlike the string dt of the topic list.
		Map<String, Object> params = params("100410");
		params.put("dt", dt);
		params.put("pullType", pullType);
		params.put("size", size);
		params.put("type", type);
		send(context, params, callback);
	}

	/** 同 {@link #requestCampusNews} */
	public void getCampusNewsList(Context context, String dt, long lastUpdateTime, int size, int page, int sort,
			int type, int topicCircleId, int categoryId, int classId, ResultCallback callback) {
		requestCampusNews(context, dt, lastUpdateTime, size, page, sort, type, topicCircleId, categoryId, classId,
				callback);
	}

	/** 同 {@link #requestCampusNews} */
	public void getTopicList(Context context, String dt, long lastUpdateTime, int size, int page, int sort,
			int type, int topicCircleId, int categoryId, int classId, ResultCallback callback) {
		requestCampusNews(context, dt, lastUpdateTime, size, page, sort, type, topicCircleId, categoryId, classId,
				callback);
	}

	/** 置顶话题：同 {@link #requestCampusNews}，没有 lastUpdateTime 与 classId */
	public void getTopTopicList(Context context, String dt, int size, int page, int sort, int type,
			int topicCircleId, int categoryId, ResultCallback callback) {
		// Passes 0 for lastUpdateTime and classId, so those keys are still sent, each with the
		// value 0.
		requestCampusNews(context, dt, 0, size, page, sort, type, topicCircleId, categoryId, 0, callback);
	}

	/** 关注（1）或取消关注（0）圈子（100413），答复 state、msg */
	public void followCircle(Context context, long circleId, int follow, ResultCallback callback) {
		Map<String, Object> params = params("100413");
		params.put("circleId", circleId);
		params.put("follow", follow);
		send(context, params, callback);
	}

	/** 达人话题：dt 为 "0" 取最新，否则取早于 dt 的；type 1 最新动态页的摘要、2 达人话题页 */
	public void requestExpertTopics(Context context, String dt, int size, int page, int type,
			ResultCallback callback) {
		Map<String, Object> params = params("100416");
		params.put("dt", dt);
		params.put("size", size);
		params.put("page", page);
		params.put("type", type);
		send(context, params, callback);
	}

	/**
	 * 话题的评论：sort 3 全部、1 最新、2 最热；pullType 1 第一页、2 早于 dt 的；sourceType 8 为达人话题。
	 */
	public void getTopicCommentList(Context context, int commentId, int topicId, int sort, int pullType, int size,
			long dt, int sourceType, int lastId, ResultCallback callback) {
		Map<String, Object> params = params("10049");
		params.put("commentId", commentId);
		// The topic id goes under newsId and the source type under "type"; the interest-circle
		// methods below rely on this mapping.
		params.put("newsId", topicId);
		params.put("sort", sort);
		params.put("pullType", pullType);
		params.put("size", size);
		// dt is sent as text, so 1500 becomes "1500", while the other numbers stay boxed.
		params.put("dt", String.valueOf(dt));
		params.put("type", sourceType);
		params.put("lastId", lastId);
		send(context, params, callback);
	}

	/** 评论话题 */
	public void sendComment(Context context, int topicId, int sourceType, String content, ResultCallback callback) {
		Map<String, Object> params = params("10043");
		params.put("newsId", topicId);
		params.put("type", sourceType);
		params.put("content", content);
		send(context, params, callback);
	}

	/** 回复话题的一条评论；话题服务成功时答 10001 */
	public void replyComment(Context context, int topicId, int replyId, int commentId, String content,
			int sourceType, ResultCallback callback) {
		// Differs from submitReply only in the callback: CodeCallback rewrites the first two
		// arguments before the caller sees them.
		submitReply(context, topicId, replyId, commentId, content, sourceType, new CodeCallback(callback));
	}

	/** 同 {@link #replyComment}，回调第二个参数是所发的 cmd（10044） */
	public void submitReply(Context context, int topicId, int replyId, int commentId, String content,
			int sourceType, ResultCallback callback) {
		Map<String, Object> params = params("10044");
		params.put("newsId", topicId);
		params.put("replyId", replyId);
		params.put("commentId", commentId);
		params.put("content", content);
		params.put("type", sourceType);
		send(context, params, callback);
	}

	/** 兴趣圈子话题的评论（type 1）或带回复的评论（type 2）；第一页答 10014，列表在 commentList */
	public void getComments(Context context, int commentId, int topicId, int type, int pullType, int size,
			long dt, int circleId, int lastId, ResultCallback callback) {
		// Arguments shift position here: type becomes the sort value, and circleId becomes the
		// sourceType sent under "type". A call with type 2 and circleId 5 therefore sends sort 2
		// and type 5.
		getTopicCommentList(context, commentId, topicId, type, pullType, size, dt, circleId, lastId,
				new CodeCallback(callback));
	}

	/** 评论兴趣圈子的话题；成功答 10001 */
	public void addComment(Context context, int topicId, int circleId, String content, ResultCallback callback) {
		// circleId fills the sourceType slot, so it is sent under "type".
		sendComment(context, topicId, circleId, content, new CodeCallback(callback));
	}

	/** 点赞；成功答 10016 与 like_count、is_like_member、like_desc */
	public void praise(Context context, int topicId, int circleId, ResultCallback callback) {
		Map<String, Object> params = params("10045");
		params.put("newsId", topicId);
		// As in the other interest-circle calls, circleId travels under the "type" key.
		params.put("type", circleId);
		send(context, params, new CodeCallback(callback));
	}

	/** 取消点赞；成功答 10016 */
	public void cancelPraise(Context context, int topicId, int circleId, ResultCallback callback) {
		Map<String, Object> params = params("10048");
		params.put("newsId", topicId);
		params.put("type", circleId);
		send(context, params, new CodeCallback(callback));
	}

	/** 收藏（opera 1）或取消收藏（0）；成功答 10009 与 favorite_id（0 未收藏） */
	public void favorite(Context context, int circleId, int topicId, int opera, ResultCallback callback) {
		Map<String, Object> params = params("100411");
		// The topic goes under "id" here, not "newsId" as in the comment and praise calls.
		params.put("id", topicId);
		params.put("opera", opera);
		params.put("type", circleId);
		send(context, params, new CodeCallback(callback));
	}

	/** 删除自己的话题；成功答 10046 */
	public void deleteTopic(Context context, int topicId, int circleId, ResultCallback callback) {
		Map<String, Object> params = params("10046");
		params.put("id", topicId);
		params.put("type", circleId);
		send(context, params, new CodeCallback(callback));
	}

	/** 一条评论的回复（10049 带 commentId）：dt 为 0 取最新，否则取早于 dt 的 */
	public void requestCommentReplies(Context context, long dt, int page, int offset, int size, int circleId,
			int topicId, int commentId, ResultCallback callback) {
		// Sort is fixed at 1 and lastId at 0. pullType comes from dt: dt 0 gives pullType 1, and
		// dt 500 gives pullType 2.
		getTopicCommentList(context, commentId, topicId, 1, dt == 0 ? 1 : 2, size, dt, circleId, 0, callback);
	}

	/** 重新取一条评论（10049 带 id），回复数随之更新 */
	public void requestComment(Context context, int circleId, int topicId, int commentId, ResultCallback callback) {
		// Uses the same command as the comment list but sends the comment under "id" and leaves
		// out all the paging keys.
		Map<String, Object> params = params("10049");
		params.put("newsId", topicId);
		params.put("id", commentId);
		params.put("type", circleId);
		send(context, params, callback);
	}

	/** 删除自己的一条评论（10047） */
	public void deleteComment(Context context, int circleId, int topicId, int commentId, ResultCallback callback) {
		Map<String, Object> params = params("10047");
		params.put("newsId", topicId);
		params.put("id", commentId);
		params.put("type", circleId);
		// Unlike the praise and favorite calls, the callback is not wrapped, so it receives the
		// arguments exactly as the shared client passes them.
		send(context, params, callback);
	}

	/**
	 * 话题的点赞人（CirclePraiseBean）：pullType 1 最新、2 早于 dt 的。树里没有这个请求的 cmd，
	 * 用的是本族里空着的 100415。
	 */
	public void getPraiseList(Context context, int circleId, int topicId, int pullType, long dt, int size,
			ResultCallback callback) {
		Map<String, Object> params = params("100415");
		params.put("newsId", topicId);
		params.put("type", circleId);
		params.put("pullType", pullType);
		// dt is converted to text, the same as in getTopicCommentList.
		params.put("dt", String.valueOf(dt));
		params.put("size", size);
		send(context, params, callback);
	}

	/**
	 * 话题服务的回调：第一个参数是答复的 msg，第二个是答复的结果码 code（失败时无码），
	 * 其余照原样。
	 */
	static class CodeCallback implements ResultCallback {
		private final ResultCallback callback;

		CodeCallback(ResultCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onGetResult(String url, String cmd, JSONObject json, int status) throws JSONException {
			// Without a JSON reply, the caller gets a fixed error message and an empty code;
			// status is passed through unchanged. optString gives "" for a missing key and
			// converts numbers, so a reply {"code":10001} arrives as msg "" and code "10001".
			callback.onGetResult(json == null ? "网络连接出错，请稍后重试..." : json.optString("msg"),
					json == null ? "" : json.optString("code"), json, status);
		}
	}

	/**
	 * Creates a fresh map per request, so no keys carry over between calls. The cmd it holds is
	 * what send uses to pick the common fields.
	 */
	private static Map<String, Object> params(String cmd) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", cmd);
		return params;
	}

	/** 公共参数（ShareData.getAppInfo）在前，本请求的参数在后 */
	private void send(Context context, Map<String, Object> params, ResultCallback callback) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Looks up the common fields by the cmd already in the map, so every request must be built
		// with params first. A map without cmd would look up "null".
		param.putAll(ShareData.getInstance().getAppInfo(String.valueOf(params.get("cmd"))));
		// Laid over the common fields, so the request's own keys, including cmd, win on any clash.
		// This is the reverse of the other request classes, which merge the common fields last.
		param.putAll(params);
		httpRequest.request(context, URLHelper.HOMESCHOOLE_URL, param, callback);
	}
}
