/*
 * Stand-in for the app's server (which cannot be had): the school-home circle and the interest
 * circles (module html5, cmds 10041-10049 and 100410-100414; 100412 the class circle's newest), state in memory, seeded from the
 * "circleDynamics" and "interestCircles" keys of seed.json.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dynamics (circleId 1 school, 2 class, 3 teacher, 4 topic of an interest circle), their comments,
 * praises and favourites, the interest circles and who follows them. A user is "userType:userId".
 */
public class Circles {

	private final Store store;
	private final List<JSONObject> dynamics = new ArrayList<JSONObject>();
	private final List<JSONObject> circles = new ArrayList<JSONObject>();
	private int nextId = 1;
	private long clock = 1700000000000L;

	Circles(Store store, JSONObject seed) {
		this.store = store;
		JSONArray seeded = seed.getJSONArray("circleDynamics");
		for (int i = 0; seeded != null && i < seeded.size(); i++) {
			JSONObject d = seeded.getJSONObject(i);
			add(d.getIntValue("userId"), d.getIntValue("userType"), d.getIntValue("circleId"),
					d.getIntValue("classId"), d.getLongValue("topicCircleId"), d.getString("content"), new JSONArray());
		}
		JSONArray seededCircles = seed.getJSONArray("interestCircles");
		for (int i = 0; seededCircles != null && i < seededCircles.size(); i++) {
			JSONObject c = seededCircles.getJSONObject(i).clone();
			c.put("followers", new JSONArray());
			circles.add(c);
		}
	}

	/**
	 * Answers one html5 command, or null when the command is not a circle command. A success also
	 * carries the result code of the GZ topic service (the same requests from its screens):
	 * 10001 commented/replied, 10014 the first page of comments, 10016 praise or its cancel, 10009
	 * favourite, else the cmd; its comment pages are also under "commentList".
	 */
	synchronized JSONObject handle(String cmd, Map<String, Object> p) {
		JSONObject r = answer(cmd, p);
		if (r != null && r.getIntValue("state") == 1) {
			String code = cmd;
			if ("10043".equals(cmd) || "10044".equals(cmd)) {
				code = "10001";
			} else if ("10049".equals(cmd) && Combine.num(p, "pullType") != 2) {
				code = "10014";
			} else if ("10045".equals(cmd) || "10048".equals(cmd)) {
				code = "10016";
			} else if ("100411".equals(cmd)) {
				code = "10009";
			}
			r.put("code", code);
			if (r.containsKey("items")) {
				r.put("commentList", JSON.parseArray(r.getJSONArray("items").toJSONString()));
			}
		}
		return r;
	}

	private JSONObject answer(String cmd, Map<String, Object> p) {
		String user = Combine.num(p, "userType") + ":" + Combine.num(p, "userId");
		switch (cmd) {
			case "10041":
				return list(cmd, p, user);
			case "100412":
				return classMessages(cmd, p);
			case "10042":
				return publish(cmd, p);
			case "10043":
			case "10044":
				return comment(cmd, p);
			case "10047":
				return deleteComment(cmd, p, user);
			case "100415":
				return praises(cmd, p);
			case "10045":
				return praise(cmd, p, user, true);
			case "10048":
				return praise(cmd, p, user, false);
			case "10046":
				return delete(cmd, p, user);
			case "10049":
				return comments(cmd, p);
			case "100411":
				return favourite(cmd, p, user);
			case "100410":
				return circleList(cmd, p, user, false);
			case "100414":
				return circleList(cmd, p, user, true);
			case "100413":
				return follow(cmd, p, user);
			default:
				return null;
		}
	}

	/** A new dynamic; returns it. */
	public synchronized JSONObject add(int userId, int userType, int circleId, int classId, long topicCircleId,
			String content, JSONArray images) {
		JSONObject role = store.findRole(userId, userType);
		JSONObject d = new JSONObject(true);
		d.put("id", nextId++);
		d.put("userId", userId);
		d.put("userType", userType);
		d.put("userName", role == null ? "" : role.getString("username"));
		d.put("userThumb", "");
		d.put("schoolId", role == null ? 0 : role.getIntValue("schoolId"));
		d.put("classId", classId);
		d.put("circleId", circleId);
		d.put("topicCircleId", topicCircleId);
		d.put("content", content);
		d.put("images", images);
		d.put("dt", String.valueOf(clock += 1000));
		d.put("status", 1);
		d.put("likes", new JSONArray());
		d.put("likedAt", new JSONObject());
		d.put("favourites", new JSONArray());
		d.put("comments", new JSONArray());
		dynamics.add(d);
		return d;
	}

	public synchronized JSONObject dynamic(int id) {
		for (JSONObject d : dynamics) {
			if (d.getIntValue("id") == id && d.getIntValue("status") != 2) {
				return d;
			}
		}
		return null;
	}

	/** 10041: a page of dynamics of one type, newest (or most commented) first, older than dt. */
	private JSONObject list(String cmd, Map<String, Object> p, String user) {
		int type = Combine.num(p, "type");
		int schoolId = Combine.num(p, "schoolId");
		int classId = Combine.num(p, "classId");
		long topicCircleId = Combine.num(p, "topicCircleId");
		List<JSONObject> found = new ArrayList<JSONObject>();
		Set<String> users = new HashSet<String>();
		for (JSONObject d : dynamics) {
			if (d.getIntValue("status") == 2 || Combine.num(p, "sort") == 3 && !d.getBooleanValue("top")) {
				continue;
			}
			int circleId = d.getIntValue("circleId");
			boolean mine = user.equals(d.getIntValue("userType") + ":" + d.getIntValue("userId"));
			boolean match;
			switch (type) {
				case 1:
				case 3:
					match = circleId == type && d.getIntValue("schoolId") == schoolId;
					break;
				case 2:
					match = circleId == 2 && d.getIntValue("classId") == classId;
					break;
				case 4:
					match = circleId == 4 && (topicCircleId == 0 || d.getLongValue("topicCircleId") == topicCircleId);
					break;
				case 5:
					match = d.getJSONArray("favourites").contains(user);
					break;
				case 6:
					match = commented(d, user);
					break;
				case 0:
					match = mine && circleId == 4;
					break;
				default:
					match = d.getIntValue("schoolId") == schoolId && (circleId != 2 || d.getIntValue("classId") == classId);
			}
			if (match) {
				found.add(d);
				users.add(d.getIntValue("userType") + ":" + d.getIntValue("userId"));
			}
		}
		final boolean hottest = Combine.num(p, "sort") == 2;
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (hottest && a.getJSONArray("comments").size() != b.getJSONArray("comments").size()) {
					return b.getJSONArray("comments").size() - a.getJSONArray("comments").size();
				}
				return Long.compare(b.getLongValue("dt"), a.getLongValue("dt"));
			}
		});
		String dt = Combine.str(p, "dt");
		int size = Math.max(1, Combine.num(p, "size"));
		JSONArray items = new JSONArray();
		for (JSONObject d : found) {
			if (items.size() < size && (dt == null || "0".equals(dt) || d.getLongValue("dt") < Long.parseLong(dt))) {
				items.add(view(d, user));
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		r.put("circleUsers", users.size());
		return r;
	}

	/**
	 * 100412: the newest dynamics of the caller's class circle (dt "0" the newest, else older than dt),
	 * each with its comment count and how many users praised or commented it.
	 */
	private JSONObject classMessages(String cmd, Map<String, Object> p) {
		String dt = Combine.str(p, "dt");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : dynamics) {
			if (d.getIntValue("status") != 2 && d.getIntValue("circleId") == 2
					&& d.getIntValue("classId") == Combine.num(p, "classId")
					&& (dt == null || "0".equals(dt) || d.getLongValue("dt") < Long.parseLong(dt))) {
				found.add(d);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("dt"), a.getLongValue("dt"));
			}
		});
		JSONArray items = new JSONArray();
		for (JSONObject d : found.subList(0, Math.min(found.size(), Math.max(1, Combine.num(p, "size"))))) {
			Set<Object> users = new HashSet<Object>(d.getJSONArray("likes"));
			for (Object c : d.getJSONArray("comments")) {
				users.add(((JSONObject) c).getString("user"));
			}
			JSONObject m = new JSONObject(true);
			m.put("content", d.getString("content"));
			m.put("dt", d.getString("dt"));
			m.put("userCount", users.size());
			m.put("commentCount", d.getJSONArray("comments").size());
			items.add(m);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	private static boolean commented(JSONObject d, String user) {
		for (Object c : d.getJSONArray("comments")) {
			if (user.equals(((JSONObject) c).getString("user"))) {
				return true;
			}
		}
		return false;
	}

	/** A dynamic as the client reads it (CampusNews). */
	private static JSONObject view(JSONObject d, String user) {
		JSONObject v = new JSONObject(true);
		for (String key : new String[] { "id", "userId", "userType", "userName", "userThumb", "content", "dt",
				"status", "circleId", "images" }) {
			v.put(key, d.get(key));
		}
		v.put("type", d.getIntValue("circleId"));
		v.put("likeCount", d.getJSONArray("likes").size());
		v.put("commentCount", d.getJSONArray("comments").size());
		v.put("isLike", d.getJSONArray("likes").contains(user) ? 1 : 0);
		v.put("isFavorite", d.getJSONArray("favourites").contains(user) ? 1 : 0);
		return v;
	}

	/** 10042: publishes; text or a picture is needed. */
	private JSONObject publish(String cmd, Map<String, Object> p) {
		String content = Combine.str(p, "content");
		JSONArray images = parseArray(Combine.str(p, "images"));
		if ((content == null || content.trim().isEmpty()) && images.isEmpty()) {
			return Combine.reply(cmd, 0, "内容不能为空");
		}
		int classId = Combine.num(p, "classId");
		if (classId == 0) {
			JSONObject role = store.findRole(Combine.num(p, "userId"), Combine.num(p, "userType"));
			classId = role == null ? 0 : role.getIntValue("classId");
		}
		JSONObject d = add(Combine.num(p, "userId"), Combine.num(p, "userType"), Combine.num(p, "circleId"), classId,
				Combine.num(p, "topicCircleId"), content, images);
		JSONObject r = Combine.reply(cmd, 1, "发表成功");
		r.put("id", d.getIntValue("id"));
		return r;
	}

	private static JSONArray parseArray(String text) {
		if (text == null || text.isEmpty() || "null".equals(text)) {
			return new JSONArray();
		}
		return JSON.parseArray(text);
	}

	/** 10043: a comment, 10044 a reply to one (commentId); empty or sensitive text is refused. */
	private JSONObject comment(String cmd, Map<String, Object> p) {
		JSONObject d = dynamic(Combine.num(p, "newsId"));
		String content = Combine.str(p, "content");
		if (d == null) {
			return Combine.reply(cmd, 0, "该动态已被删除");
		}
		int parent = "10044".equals(cmd) ? Combine.num(p, "commentId") : 0;
		if ("10044".equals(cmd) && find(d, parent) == null) {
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
		addComment(d.getIntValue("id"), Combine.num(p, "userId"), Combine.num(p, "userType"), content)
				.put("commentId", parent);
		return Combine.reply(cmd, 1, parent == 0 ? "评论成功" : "回复成功");
	}

	/** A comment on a dynamic. */
	public synchronized JSONObject addComment(int newsId, int userId, int userType, String content) {
		JSONObject role = store.findRole(userId, userType);
		JSONObject c = new JSONObject(true);
		c.put("id", nextId++);
		c.put("user", userType + ":" + userId);
		c.put("userId", userId);
		c.put("userType", userType);
		c.put("userName", role == null ? "" : role.getString("username"));
		c.put("content", content);
		c.put("dt", String.valueOf(clock += 1000));
		c.put("status", "1");
		c.put("commentId", 0);
		dynamic(newsId).getJSONArray("comments").add(c);
		return c;
	}

	private static JSONObject find(JSONObject d, int commentId) {
		for (Object o : d.getJSONArray("comments")) {
			if (((JSONObject) o).getIntValue("id") == commentId) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 10047: only the author deletes a comment, with its replies. */
	private JSONObject deleteComment(String cmd, Map<String, Object> p, String user) {
		JSONObject d = dynamic(Combine.num(p, "newsId"));
		JSONObject c = d == null ? null : find(d, Combine.num(p, "id"));
		if (c == null) {
			return Combine.reply(cmd, 0, "该评论已被删除");
		}
		if (!user.equals(c.getString("user"))) {
			return Combine.reply(cmd, 0, "只能删除自己的评论");
		}
		for (Object o : new ArrayList<Object>(d.getJSONArray("comments"))) {
			if (o == c || ((JSONObject) o).getIntValue("commentId") == c.getIntValue("id")) {
				d.getJSONArray("comments").remove(o);
			}
		}
		return Combine.reply(cmd, 1, "删除成功");
	}

	/** 100415: who praised a dynamic, the latest first; pullType 2 older than dt. */
	private JSONObject praises(String cmd, Map<String, Object> p) {
		JSONObject d = dynamic(Combine.num(p, "newsId"));
		JSONArray items = new JSONArray();
		if (d != null) {
			List<Object> likes = new ArrayList<Object>(d.getJSONArray("likes"));
			Collections.reverse(likes);
			long dt = Combine.num(p, "pullType") == 2 ? Long.parseLong(Combine.str(p, "dt")) : 0;
			for (Object u : likes) {
				long at = d.getJSONObject("likedAt").getLongValue((String) u);
				String[] ids = ((String) u).split(":");
				JSONObject role = store.findRole(Integer.parseInt(ids[1]), Integer.parseInt(ids[0]));
				if (items.size() < Math.max(1, Combine.num(p, "size")) && (dt == 0 || at < dt)) {
					JSONObject v = new JSONObject(true);
					v.put("userId", Integer.parseInt(ids[1]));
					v.put("userName", role == null ? "" : role.getString("username"));
					v.put("userThumb", "");
					v.put("dt", at);
					items.add(v);
				}
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 10049: comments newest first; pullType 1 newer than dt ("0": the newest), 2 older than dt. */
	private JSONObject comments(String cmd, Map<String, Object> p) {
		JSONObject d = dynamic(Combine.num(p, "newsId"));
		JSONArray items = new JSONArray();
		if (d != null) {
			int parent = Combine.num(p, "commentId");
			int one = Combine.num(p, "id");
			List<Object> all = new ArrayList<Object>();
			for (Object o : d.getJSONArray("comments")) {
				JSONObject c = (JSONObject) o;
				if (one != 0 ? c.getIntValue("id") == one : c.getIntValue("commentId") == parent) {
					all.add(o);
				}
			}
			Collections.reverse(all);
			String dt = Combine.str(p, "dt");
			long at = dt == null ? 0 : Long.parseLong(dt);
			boolean older = Combine.num(p, "pullType") == 2;
			int size = Math.max(1, Combine.num(p, "size"));
			for (Object o : all) {
				JSONObject c = (JSONObject) o;
				long cdt = c.getLongValue("dt");
				if (items.size() < size && (at == 0 || (older ? cdt < at : cdt > at))) {
					JSONObject v = c.clone();
					v.remove("user");
					int parents = 0;
					int teachers = 0;
					for (Object o2 : d.getJSONArray("comments")) {
						JSONObject r2 = (JSONObject) o2;
						if (r2.getIntValue("commentId") == c.getIntValue("id")) {
							parents += r2.getIntValue("userType") == 1 ? 0 : 1;
							teachers += r2.getIntValue("userType") == 1 ? 1 : 0;
						}
					}
					v.put("parentComments", parents);
					v.put("teacherComments", teachers);
					v.put("isHot", parents + teachers > 0 ? 1 : 0);
					items.add(v);
				}
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 10045 / 10048: praise once, cancel only a praise given. */
	private JSONObject praise(String cmd, Map<String, Object> p, String user, boolean add) {
		JSONObject d = dynamic(Combine.num(p, "newsId"));
		if (d == null) {
			return Combine.reply(cmd, 0, "该动态已被删除");
		}
		JSONArray likes = d.getJSONArray("likes");
		if (add == likes.contains(user)) {
			return Combine.reply(cmd, 0, add ? "您已经赞过了" : "您还没有赞过");
		}
		if (add) {
			likes.add(user);
			d.getJSONObject("likedAt").put(user, clock += 1000);
		} else {
			likes.remove(user);
		}
		JSONObject r = Combine.reply(cmd, 1, add ? "点赞成功" : "已取消点赞");
		StringBuilder names = new StringBuilder();
		for (Object u : likes) {
			String[] ids = ((String) u).split(":");
			JSONObject role = store.findRole(Integer.parseInt(ids[1]), Integer.parseInt(ids[0]));
			names.append(names.length() == 0 ? "" : "、").append(role == null ? "" : role.getString("username"));
		}
		r.put("like_count", likes.size());
		r.put("is_like_member", add ? "1" : "0");
		r.put("like_desc", likes.isEmpty() ? "" : names + "赞过");
		return r;
	}

	/** 10046: only the author deletes a dynamic. */
	private JSONObject delete(String cmd, Map<String, Object> p, String user) {
		JSONObject d = dynamic(Combine.num(p, "id"));
		if (d == null) {
			return Combine.reply(cmd, 0, "该动态已被删除");
		}
		if (!user.equals(d.getIntValue("userType") + ":" + d.getIntValue("userId"))) {
			return Combine.reply(cmd, 0, "只能删除自己的动态");
		}
		d.put("status", 2);
		return Combine.reply(cmd, 1, "删除成功");
	}

	/** 100411: favourite, or take a favourite back. */
	private JSONObject favourite(String cmd, Map<String, Object> p, String user) {
		JSONObject d = dynamic(Combine.num(p, "id"));
		if (d == null) {
			return Combine.reply(cmd, 0, "该动态已被删除");
		}
		JSONArray favourites = d.getJSONArray("favourites");
		boolean had = favourites.remove(user);
		if (!had) {
			favourites.add(user);
		}
		JSONObject r = Combine.reply(cmd, 1, had ? "取消收藏成功" : "收藏成功");
		r.put("favorite_id", had ? 0 : d.getIntValue("id"));
		return r;
	}

	/** 100410 all circles / 100414 the circles the user follows (SquareBean). */
	private JSONObject circleList(String cmd, Map<String, Object> p, String user, boolean followedOnly) {
		// GZ types: 3 the user's school circle, 4 followed, 5 not followed; pullType 2: after the circle dt
		int type = Combine.num(p, "type");
		int size = Combine.num(p, "size") > 0 ? Combine.num(p, "size") : Integer.MAX_VALUE;
		long after = Combine.num(p, "pullType") == 2 ? Combine.num(p, "dt") : 0;
		JSONArray items = new JSONArray();
		JSONObject role = store.findRole(Combine.num(p, "userId"), Combine.num(p, "userType"));
		if (type == 3 && role != null) {
			JSONObject school = new JSONObject(true);
			school.put("id", role.getIntValue("schoolId"));
			school.put("name", role.getString("schoolName"));
			school.put("following", 1);
			items.add(school);
		}
		for (JSONObject c : circles) {
			boolean following = c.getJSONArray("followers").contains(user);
			if ((followedOnly || type == 4) && !following || type == 5 && following || type == 3
					|| c.getLongValue("id") <= after || items.size() >= size) {
				continue;
			}
			JSONObject v = new JSONObject(true);
			v.put("id", c.getLongValue("id"));
			v.put("name", c.getString("name"));
			v.put("desc", c.getString("desc"));
			v.put("thumb", "");
			v.put("users", c.getJSONArray("followers").size());
			v.put("following", following ? 1 : 0);
			v.put("dt", c.getLongValue("id"));
			int topics = 0;
			for (JSONObject d : dynamics) {
				topics += d.getIntValue("status") != 2 && d.getLongValue("topicCircleId") == c.getLongValue("id") ? 1 : 0;
			}
			v.put("contents", topics);
			items.add(v);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 100413: follow (1) or leave (0) a circle. */
	private JSONObject follow(String cmd, Map<String, Object> p, String user) {
		long id = Combine.num(p, "circleId");
		for (JSONObject c : circles) {
			if (c.getLongValue("id") == id) {
				JSONArray followers = c.getJSONArray("followers");
				boolean follow = Combine.num(p, "follow") == 1;
				if (follow == followers.contains(user)) {
					return Combine.reply(cmd, 0, follow ? "已关注该圈子" : "未关注该圈子");
				}
				if (follow) {
					followers.add(user);
				} else {
					followers.remove(user);
				}
				return Combine.reply(cmd, 1, follow ? "关注成功" : "已取消关注");
			}
		}
		return Combine.reply(cmd, 0, "圈子不存在");
	}

	/** Followers of a circle ("userType:userId"). */
	public synchronized List<Object> followers(long circleId) {
		for (JSONObject c : circles) {
			if (c.getLongValue("id") == circleId) {
				return new ArrayList<Object>(c.getJSONArray("followers"));
			}
		}
		return new ArrayList<Object>();
	}
}
