/*
 * Stand-in for the app's server (which cannot be had): the commands of study apps (CPs) on the
 * "cp" module — lists, search, categories, banners, learning track, detail, business check, login
 * token — the usage
 * reports (jxhd 50005), the public accounts (address 10027 types, 10028 accounts, 10029 follow; the
 * sources name no cmd for the follow, 10029 is the stand-in's) and the favourite of a public-account
 * message (main 10072), answered from the seeded apps and accounts and what clients stored (Store);
 * and the JX found page's activity tip (main 100717, seed "foundTip"; the sources name no cmd for it,
 * 100717 is the tree's other notice text).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * The found-study-apps commands, called from Combine's switch by "module:cmd". A paid app
 * (price other than "0") is unpaid for a user until {@link #pay} records it; isPay answers
 * 3 for a free app, 1 for a paid one the user paid, 0 otherwise.
 */
public class Found {

	private final Store store;

	public Found(Store store) {
		this.store = store;
	}

	public JSONObject handle(String key, String cmd, Map<String, Object> p) {
		int userId = Combine.num(p, "userId");
		switch (key) {
			case "cp:10081": {
				JSONObject r = list(cmd, userId, "grade", Combine.num(p, "grade"), "campus", Combine.num(p, "campus"),
						"category", Combine.num(p, "type"));
				r.put("advertisements", store.seeded("foundAds"));
				// the GD found page's row reads the app's site and access key from its detail, a JSON text
				for (Object o : r.getJSONArray("items")) {
					JSONObject detail = new JSONObject(true);
					detail.putAll((JSONObject) o);
					detail.putIfAbsent("auth", new JSONObject());
					((JSONObject) o).put("detail", detail.toJSONString());
				}
				return r;
			}
			case "cp:10099":
				return list(cmd, userId, "category", Combine.num(p, "category"));
			case "cp:10097":
				return search(cmd, userId, Combine.str(p, "keyword"));
			case "cp:10096":
				return recent(cmd, userId, Combine.num(p, "type"));
			case "cp:10095":
			case "cp:100910": {
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("items", store.seeded("foundCategories"));
				return r;
			}
			case "cp:10088": {
				JSONArray banners = store.seeded("foundBanners");
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("template", banners.size() + "_banner");
				r.put("items", banners);
				return r;
			}
			case "cp:10089":
				return track(cmd, userId);
			case "cp:10082": {
				JSONObject cp = cp(Combine.str(p, "id"));
				if (cp == null) {
					return Combine.reply(cmd, 0, "应用不存在");
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("url", cp.getString("url"));
				return r;
			}
			case "cp:10083":
				return detail(cmd, userId, Combine.str(p, "id"));
			case "cp:10090":
				return businessCan(cmd, userId, Combine.str(p, "id"));
			case "cp:10084":
			case "cp:100911":
				return login(cmd, userId, Combine.str(p, "id"), Combine.str(p, "session"));
			case "jxhd:50005": {
				store.addRecord("report", new JSONObject(p));
				return Combine.reply(cmd, 1, "成功");
			}
			case "address:10027": {
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("items", store.seeded("publicAccountTypes"));
				return r;
			}
			case "address:10028":
				return publicAccounts(cmd, userId, Combine.num(p, "typeId"), Combine.num(p, "size"));
			case "address:10029":
				return follow(cmd, userId, Combine.num(p, "id"), Combine.num(p, "flag"));
			case "main:10072": {
				JSONObject favorite = new JSONObject();
				favorite.put("userId", userId);
				favorite.put("id", Combine.num(p, "id"));
				favorite.put("type", Combine.num(p, "type"));
				store.addRecord("favorite", favorite);
				return Combine.reply(cmd, 1, "收藏成功");
			}
			case "main:100717": {
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.putAll(store.seededObject("foundTip"));
				return r;
			}
			default:
				return Combine.reply(cmd, 0, "未知命令");
		}
	}

	/** Records that the user paid for the app (only a test's own call does this). */
	public static void pay(Store store, int userId, String cpId) {
		JSONObject record = new JSONObject();
		record.put("userId", userId);
		record.put("id", cpId);
		store.addRecord("cpPaid", record);
	}

	private boolean paid(int userId, String cpId) {
		for (JSONObject record : store.records("cpPaid")) {
			if (record.getIntValue("userId") == userId && cpId.equals(record.getString("id"))) {
				return true;
			}
		}
		return false;
	}

	/** The app with this id (or app id: some screens send that). */
	private JSONObject cp(String id) {
		for (Object o : store.seeded("foundCps")) {
			JSONObject cp = (JSONObject) o;
			if (cp.getString("id").equals(id) || cp.getString("appId").equals(id)) {
				return cp;
			}
		}
		return null;
	}

	/** The app as this user sees it: isPay from its price and the user's payments. */
	private JSONObject forUser(JSONObject cp, int userId) {
		JSONObject item = new JSONObject(true);
		item.putAll(cp);
		String price = cp.getString("price");
		item.put("isPay", price == null || "0".equals(price) ? 3 : paid(userId, cp.getString("id")) ? 1 : 0);
		return item;
	}

	/** Apps whose fields match every non-zero filter given as name, value pairs. */
	private JSONObject list(String cmd, int userId, Object... filters) {
		JSONArray items = new JSONArray();
		for (Object o : store.seeded("foundCps")) {
			JSONObject cp = (JSONObject) o;
			boolean match = true;
			for (int i = 0; i < filters.length; i += 2) {
				int value = (Integer) filters[i + 1];
				match &= value == 0 || cp.getIntValue((String) filters[i]) == value;
			}
			if (match) {
				items.add(forUser(cp, userId));
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	private JSONObject search(String cmd, int userId, String keyword) {
		JSONArray items = new JSONArray();
		for (Object o : store.seeded("foundCps")) {
			JSONObject cp = (JSONObject) o;
			if (keyword != null && cp.getString("name").contains(keyword)) {
				items.add(forUser(cp, userId));
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** Type 1: apps the user was given a login token for, newest first; type 2: the apps the user paid. */
	private JSONObject recent(String cmd, int userId, int type) {
		JSONArray items = new JSONArray();
		for (JSONObject record : store.records(type == 1 ? "cpLogin" : "cpPaid")) {
			JSONObject cp = cp(record.getString("id"));
			if (record.getIntValue("userId") == userId && cp != null) {
				JSONObject item = forUser(cp, userId);
				item.put("dt", record.getString("dt"));
				items.add(0, item);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** The user's learning track: each app the user was given a login token for, with the time. */
	private JSONObject track(String cmd, int userId) {
		JSONArray items = new JSONArray();
		for (JSONObject record : store.records("cpLogin")) {
			JSONObject cp = cp(record.getString("id"));
			if (record.getIntValue("userId") == userId && cp != null) {
				JSONObject item = new JSONObject(true);
				item.put("id", cp.getString("id"));
				item.put("name", cp.getString("name"));
				item.put("datetime", record.getLongValue("dt"));
				items.add(item);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	private JSONObject detail(String cmd, int userId, String id) {
		JSONObject cp = cp(id);
		if (cp == null) {
			return Combine.reply(cmd, 0, "应用不存在");
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.putAll(forUser(cp, userId));
		r.put("cmd", cmd);
		return r;
	}

	/** The businesses of the app: status 0 while the user has not paid (still to be opened), 1 once paid. */
	private JSONObject businessCan(String cmd, int userId, String id) {
		JSONObject cp = cp(id);
		if (cp == null) {
			return Combine.reply(cmd, 0, "应用不存在");
		}
		JSONArray items = new JSONArray();
		if (!"0".equals(cp.getString("price"))) {
			JSONObject business = new JSONObject(true);
			business.put("id", id);
			business.put("name", cp.getString("name"));
			business.put("status", paid(userId, id) ? 1 : 0);
			business.put("belongTo", 0);
			items.add(business);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** A login token for a signed-in user, for a free app or one the user paid; with no app id, the user's own (activity pages). */
	private JSONObject login(String cmd, int userId, String id, String session) {
		JSONObject cp = cp(id);
		if (cp == null && !"".equals(id)) {
			return Combine.reply(cmd, 0, "应用不存在");
		}
		if (session == null || !store.isSession(session)) {
			return Combine.reply(cmd, 0, "请先登录");
		}
		if (cp != null && forUser(cp, userId).getIntValue("isPay") == 0) {
			return Combine.reply(cmd, 0, "尚未订购该应用");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		JSONObject record = new JSONObject();
		record.put("userId", userId);
		record.put("token", token);
		record.put("dt", String.valueOf(System.currentTimeMillis()));
		record.put("id", cp == null ? "" : cp.getString("id"));
		store.addRecord("cpLogin", record);
		JSONObject r = Combine.reply(cmd, 1, "授权成功");
		r.put("token", token);
		r.put("accessToken", token);
		r.put("userId", userId);
		return r;
	}

	/** 10028: the public accounts of a type, each with whether this user follows it. */
	private JSONObject publicAccounts(String cmd, int userId, int typeId, int size) {
		JSONArray items = new JSONArray();
		for (Object o : store.seeded("publicAccounts")) {
			JSONObject account = (JSONObject) o;
			if (account.getIntValue("typeId") == typeId && items.size() < (size > 0 ? size : 100)) {
				JSONObject item = new JSONObject(true);
				item.putAll(account);
				item.put("following", following(userId, account.getIntValue("id")) ? "1" : "0");
				items.add(item);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** Whether the user's last follow (flag 1) or unfollow (flag 0) of the account was a follow. */
	private boolean following(int userId, int id) {
		boolean following = false;
		for (JSONObject record : store.records("publicFollow")) {
			if (record.getIntValue("userId") == userId && record.getIntValue("id") == id) {
				following = record.getIntValue("flag") == 1;
			}
		}
		return following;
	}

	/** 10029: follow (flag 1) or unfollow (flag 0) a public account. */
	private JSONObject follow(String cmd, int userId, int id, int flag) {
		boolean known = false;
		for (Object o : store.seeded("publicAccounts")) {
			known |= ((JSONObject) o).getIntValue("id") == id;
		}
		if (!known) {
			return Combine.reply(cmd, 0, "公众号不存在");
		}
		JSONObject record = new JSONObject();
		record.put("userId", userId);
		record.put("id", id);
		record.put("flag", flag == 1 ? 1 : 0);
		store.addRecord("publicFollow", record);
		return Combine.reply(cmd, 1, flag == 1 ? "关注成功" : "取消关注成功");
	}
}
