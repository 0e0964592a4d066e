/*
 * Stand-in for the app's server (which cannot be had): the GZ expert topics (module html5, cmd
 * 100416) and their comments and replies (10043, 10044, 10049 with type 8), state in memory,
 * seeded from the "expertTopics" key of seed.json.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Expert topics newest first, each with its comments; a reply is a comment that names the
 * comment it answers.
 */
public class ExpertTopics {

	/** The "type" (source) of a request about an expert topic. */
	static final int TYPE = 8;

	private final Store store;
	private final List<JSONObject> topics = new ArrayList<JSONObject>();
	private int nextId = 1;
	private long clock = 1700000000000L;

	ExpertTopics(Store store, JSONObject seed) {
		this.store = store;
		JSONArray seeded = seed.getJSONArray("expertTopics");
		for (int i = 0; seeded != null && i < seeded.size(); i++) {
			JSONObject t = seeded.getJSONObject(i).clone();
			t.put("comments", new JSONArray());
			topics.add(t);
		}
	}

	synchronized JSONObject handle(String cmd, Map<String, Object> p) {
		switch (cmd) {
			case "100416":
				return list(cmd, p);
			case "10043":
				return comment(cmd, p, null);
			case "10044":
				return comment(cmd, p, comment(topic(Combine.num(p, "newsId")), Combine.num(p, "commentId")));
			case "10049":
				return comments(cmd, p);
			default:
				return null;
		}
	}

	/** 100416: topics newest first; dt "0" the newest, otherwise older than dt. */
	private JSONObject list(String cmd, Map<String, Object> p) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(topics);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("dt"), a.getLongValue("dt"));
			}
		});
		long dt = parse(Combine.str(p, "dt"));
		int size = Math.max(1, Combine.num(p, "size"));
		JSONArray items = new JSONArray();
		for (JSONObject t : sorted) {
			if (items.size() < size && (dt == 0 || t.getLongValue("dt") < dt)) {
				JSONObject v = t.clone();
				v.remove("comments");
				items.add(v);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 10043 / 10044: a comment, or a reply to one; empty or sensitive text refused. */
	private JSONObject comment(String cmd, Map<String, Object> p, JSONObject replyTo) {
		JSONObject t = topic(Combine.num(p, "newsId"));
		String content = Combine.str(p, "content");
		if (t == null) {
			return Combine.reply(cmd, 0, "该专题不存在");
		}
		if ("10044".equals(cmd) && replyTo == null) {
			return Combine.reply(cmd, 0, "该评论已被删除");
		}
		if (content == null || content.trim().isEmpty()) {
			return Combine.reply(cmd, 0, "评论内容不能为空");
		}
		for (Object word : store.sensitiveWords()) {
			if (content.contains(String.valueOf(word))) {
				return Combine.reply(cmd, 0, "评论含有敏感词");
			}
		}
		int userId = Combine.num(p, "userId");
		JSONObject role = store.findRole(userId, Combine.num(p, "userType"));
		JSONObject c = new JSONObject(true);
		c.put("id", nextId++);
		c.put("userId", userId);
		c.put("userName", role == null ? "" : role.getString("username"));
		c.put("content", replyTo == null ? content : "回复" + replyTo.getString("userName") + "：" + content);
		c.put("dt", String.valueOf(clock += 1000));
		c.put("status", "1");
		c.put("likeCount", 0);
		if (replyTo != null) {
			replyTo.put("likeCount", replyTo.getIntValue("likeCount") + 1);
		}
		t.getJSONArray("comments").add(c);
		return Combine.reply(cmd, 1, replyTo == null ? "评论成功" : "回复成功");
	}

	/**
	 * 10049: sort 2 the most answered first, otherwise newest first; pullType 2 older than dt.
	 */
	private JSONObject comments(String cmd, Map<String, Object> p) {
		JSONObject t = topic(Combine.num(p, "newsId"));
		JSONArray items = new JSONArray();
		if (t != null) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Object o : t.getJSONArray("comments")) {
				all.add((JSONObject) o);
			}
			final boolean hottest = Combine.num(p, "sort") == 2;
			Collections.sort(all, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					if (hottest && a.getIntValue("likeCount") != b.getIntValue("likeCount")) {
						return b.getIntValue("likeCount") - a.getIntValue("likeCount");
					}
					return Long.compare(b.getLongValue("dt"), a.getLongValue("dt"));
				}
			});
			long dt = Combine.num(p, "pullType") == 2 ? parse(Combine.str(p, "dt")) : 0;
			int size = Math.max(1, Combine.num(p, "size"));
			for (JSONObject c : all) {
				if (items.size() < size && (dt == 0 || c.getLongValue("dt") < dt)) {
					items.add(c.clone());
				}
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** The texts of a topic's comments and replies, in the order given. */
	public synchronized List<String> commentTexts(int topicId) {
		List<String> texts = new ArrayList<String>();
		for (Object o : topic(topicId).getJSONArray("comments")) {
			texts.add(((JSONObject) o).getString("content"));
		}
		return texts;
	}

	private JSONObject topic(int id) {
		for (JSONObject t : topics) {
			if (t.getIntValue("id") == id) {
				return t;
			}
		}
		return null;
	}

	private static JSONObject comment(JSONObject topic, int id) {
		if (topic != null) {
			for (Object o : topic.getJSONArray("comments")) {
				if (((JSONObject) o).getIntValue("id") == id) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	private static long parse(String dt) {
		try {
			return dt == null ? 0 : Long.parseLong(dt);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
