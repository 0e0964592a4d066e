/*
 * Stand-in for the app's server (which cannot be had): the commands of campus news and comments,
 * education information, activities, questionnaires, votes, share content, customer service and
 * favourites, answered from the seeded lists and what clients stored (Store).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/** The news-info-web commands, called from Combine's switch by "module:cmd". */
public class News {

	private final Store store;

	public News(Store store) {
		this.store = store;
	}

	public JSONObject handle(String key, String cmd, Map<String, Object> p) {
		switch (key) {
			case "cp:100825":
				return token(cmd, p);
			case "main:100720":
				return shareContent(cmd, p);
			case "main:100734":
				return items(cmd, store.seeded("activities"));
			case "main:100731":
				return help(cmd, store.seeded("helpQuestions"));
			case "main:100721":
				return items(cmd, store.seeded("feedbackTypes"));
			case "main:100722":
				return myQuestions(cmd, p);
			case "main:100723":
				return ask(cmd, p);
			case "basedata:50006":
				return favourite(cmd, p);
			case "main:100712":
				return page(cmd, p, store.seeded("questionnaires"), Combine.num(p, "loadMode"));
			case "main:100713":
				return page(cmd, p, mine(store.seeded("rewardRecords"), "userId", Combine.num(p, "userId")),
						Combine.num(p, "loadMode"));
			case "main:100141":
				return votes(cmd, p);
			case "main:10078":
				return news(cmd, p);
			case "main:100710":
				return olderFirstPage(cmd, p, comments(Combine.str(p, "newsId")));
			case "main:10079":
				return comment(cmd, p);
			case "main:10073":
				return page(cmd, p, store.seeded("educationInfo"), Combine.num(p, "direction") == 1 ? 1 : 2);
			case "main:10071":
				return items(cmd, store.seeded("homeAds"));
			case "main:100711":
				return ziXun(cmd, Combine.str(p, "dt"), Combine.num(p, "size"));
			case "activity:10076":
				return huoDong(cmd, Combine.str(p, "dt"), Combine.num(p, "size"));
			default:
				return null;
		}
	}

	/** 100825: a one-time token for the signed-in user, kept so a page's server can check it. */
	private JSONObject token(String cmd, Map<String, Object> p) {
		JSONObject record = new JSONObject();
		record.put("userId", Combine.num(p, "userId"));
		record.put("token", Long.toHexString(Double.doubleToLongBits(Math.random())));
		store.addRecord("tokens", record);
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("token", record.getString("token"));
		return r;
	}

	/** 100720: what "share for a gift" shares; the link names the inviting user. */
	private JSONObject shareContent(String cmd, Map<String, Object> p) {
		JSONObject share = store.seededObject("shareContent");
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("title", share.getString("title"));
		r.put("content", share.getString("content"));
		r.put("icon", share.getString("icon"));
		r.put("url", share.getString("url") + "?inviteUserId=" + Combine.num(p, "userId")
				+ "&inviteUserType=" + Combine.num(p, "userType"));
		return r;
	}

	/** 100731: the common questions and the service hotline. */
	private JSONObject help(String cmd, JSONArray items) {
		JSONObject r = items(cmd, items);
		r.put("servicePhone", store.seededObject("customerService").getString("servicePhone"));
		return r;
	}

	/** 100722: the user's own questions, newest first, older than dt when dt is given, size a page. */
	private JSONObject myQuestions(String cmd, Map<String, Object> p) {
		long dt = Combine.num(p, "dt");
		int size = Combine.num(p, "size") > 0 ? Combine.num(p, "size") : 10;
		JSONArray items = new JSONArray();
		List<JSONObject> asked = store.records("questions");
		for (int i = asked.size() - 1; i >= 0 && items.size() < size; i--) {
			JSONObject q = asked.get(i);
			if (q.getIntValue("userId") == Combine.num(p, "userId") && (dt <= 0 || q.getLongValue("dt") < dt)) {
				items.add(q);
			}
		}
		return help(cmd, items);
	}

	/** 100723: stores a question with its type and pictures; a blank question or unknown type is refused. */
	private JSONObject ask(String cmd, Map<String, Object> p) {
		String question = Combine.str(p, "question");
		if (question == null || question.trim().isEmpty()) {
			return Combine.reply(cmd, 0, "提问内容不能为空");
		}
		JSONObject type = find(store.seeded("feedbackTypes"), "id", Combine.num(p, "typeId"));
		if (type == null) {
			return Combine.reply(cmd, 0, "问题类型不存在");
		}
		JSONObject q = new JSONObject();
		q.put("userId", Combine.num(p, "userId"));
		q.put("question", question.trim());
		q.put("typeName", type.getString("name"));
		q.put("anwser", "");
		q.put("dt", System.currentTimeMillis() + store.records("questions").size());
		q.put("images", JSONArray.parse(String.valueOf(p.get("images") == null ? "[]" : p.get("images"))));
		store.addRecord("questions", q);
		return Combine.reply(cmd, 1, "提问成功");
	}

	/** 50006: saves an item to the user's growth tree (tagId 1–4). */
	private JSONObject favourite(String cmd, Map<String, Object> p) {
		int tagId = Combine.num(p, "tagId");
		if (tagId < 1 || tagId > 4) {
			return Combine.reply(cmd, 0, "请选择收藏分类");
		}
		JSONObject f = new JSONObject();
		for (String k : new String[] {"userId", "infoType", "infoId", "title", "tagId", "content", "url"}) {
			f.put(k, p.get(k));
		}
		store.addRecord("favourites", f);
		return Combine.reply(cmd, 1, "收藏成功");
	}

	/**
	 * A page of a list held newest (highest id) first: mode 1 the items newer than lastId (the
	 * newest page when lastId is 0), mode 2 those older than lastId; pageSize (or size) at most.
	 */
	private static JSONObject page(String cmd, Map<String, Object> p, JSONArray list, int loadMode) {
		long lastId = Combine.num(p, p.containsKey("lastId") ? "lastId" : "id");
		int size = Combine.num(p, p.containsKey("pageSize") ? "pageSize" : "size");
		size = size > 0 ? size : 10;
		JSONArray items = new JSONArray();
		for (Object o : list) {
			long id = ((JSONObject) o).getLongValue("id");
			boolean wanted = lastId == 0 || (loadMode == 2 ? id < lastId : id > lastId);
			if (wanted && items.size() < size) {
				items.add(o);
			}
		}
		return items(cmd, items);
	}

	/** 10078: campus news, newest first, each with its comment count. */
	private JSONObject news(String cmd, Map<String, Object> p) {
		JSONArray list = new JSONArray();
		for (Object o : store.seeded("news")) {
			JSONObject item = new JSONObject();
			item.putAll((JSONObject) o);
			item.put("comments", String.valueOf(comments(item.getString("id")).size()));
			list.add(item);
		}
		return olderFirstPage(cmd, p, list);
	}

	/** The comments of a news item (seeded, then posted), newest first. */
	private JSONArray comments(String newsId) {
		JSONArray list = new JSONArray();
		for (JSONObject c : store.records("newsComments")) {
			if (c.getString("newsId").equals(newsId)) {
				list.add(0, c);
			}
		}
		for (Object o : store.seeded("newsComments")) {
			if (((JSONObject) o).getString("newsId").equals(newsId)) {
				list.add(o);
			}
		}
		return list;
	}

	/** 10079: a comment on a news item by the signed-in user; a blank one or an unknown item is refused. */
	private JSONObject comment(String cmd, Map<String, Object> p) {
		String content = Combine.str(p, "content");
		if (content == null || content.trim().isEmpty()) {
			return Combine.reply(cmd, 0, "评论内容不能为空");
		}
		if (find(store.seeded("news"), "id", Combine.num(p, "newsId")) == null) {
			return Combine.reply(cmd, 0, "新闻不存在");
		}
		JSONObject role = store.findRole(Combine.num(p, "userId"), Combine.num(p, "userType"));
		JSONObject c = new JSONObject();
		c.put("newsId", Combine.str(p, "newsId"));
		c.put("userId", Combine.num(p, "userId"));
		c.put("name", role == null ? "" : role.getString("username"));
		c.put("content", content);
		c.put("dt", String.valueOf(System.currentTimeMillis()));
		store.addRecord("newsComments", c);
		return Combine.reply(cmd, 1, "评论成功");
	}

	/** A page of a newest-first list: dt "0" the newest, else those older than dt; size at most. */
	private static JSONObject olderFirstPage(String cmd, Map<String, Object> p, JSONArray list) {
		long dt = Long.parseLong(Combine.str(p, "dt") == null ? "0" : Combine.str(p, "dt"));
		int size = Combine.num(p, "size") > 0 ? Combine.num(p, "size") : 10;
		JSONArray items = new JSONArray();
		for (Object o : list) {
			if ((dt == 0 || ((JSONObject) o).getLongValue("dt") < dt) && items.size() < size) {
				items.add(o);
			}
		}
		return items(cmd, items);
	}

	/**
	 * 100141: the votes of the user's classes (requestType 2: those the user started); pageNum 1
	 * is the page before lastId, 2 the votes after it.
	 */
	private JSONObject votes(String cmd, Map<String, Object> p) {
		int userId = Combine.num(p, "userId");
		JSONArray list = new JSONArray();
		for (JSONObject clazz : store.classesOf(userId, Combine.num(p, "userType"), Combine.num(p, "classId"))) {
			list.addAll(mine(store.seeded("votes"), "classId", clazz.getIntValue("classId")));
		}
		if (Combine.num(p, "requestType") == 2) {
			list = mine(list, "creatorId", userId);
		}
		return page(cmd, p, list, Combine.num(p, "pageNum") == 2 ? 1 : 2);
	}

	private static JSONArray mine(JSONArray list, String field, int value) {
		JSONArray out = new JSONArray();
		for (Object o : list) {
			if (((JSONObject) o).getIntValue(field) == value) {
				out.add(o);
			}
		}
		return out;
	}

	private static JSONObject items(String cmd, JSONArray items) {
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	private static JSONObject find(JSONArray list, String field, long value) {
		for (Object o : list) {
			if (((JSONObject) o).getLongValue(field) == value) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 10076: the activities updated before dt ("0": the newest), newest first, size of them. */
	private JSONObject huoDong(String cmd, String dt, int size) {
		long before = dt == null || "0".equals(dt) ? Long.MAX_VALUE : Long.parseLong(dt);
		List<JSONObject> all = new java.util.ArrayList<JSONObject>();
		for (Object o : store.seeded("huodong")) {
			if (((JSONObject) o).getLongValue("updateTime") < before) {
				all.add((JSONObject) o);
			}
		}
		all.sort((a, b) -> Long.compare(b.getLongValue("updateTime"), a.getLongValue("updateTime")));
		JSONArray items = new JSONArray();
		items.addAll(all.subList(0, Math.min(size > 0 ? size : 10, all.size())));
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 100711: the information gifts dated before dt ("0": the newest), newest first, size of them. */
	private JSONObject ziXun(String cmd, String dt, int size) {
		long before = dt == null || "0".equals(dt) ? Long.MAX_VALUE : Long.parseLong(dt);
		JSONArray items = new JSONArray();
		for (Object o : store.seeded("ziXun")) {
			if (((JSONObject) o).getLongValue("dt") < before && items.size() < (size > 0 ? size : 5)) {
				items.add(o);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}
}
