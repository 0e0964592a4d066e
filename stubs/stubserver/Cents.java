/*
 * Stand-in for the app's server (which cannot be had): points ("金豆", growth), tasks, goods and
 * their exchange or gift, privileges, activity rewards (modules "cents" and "activity"), and the
 * GD/GZ points centre (module "centsgift": sign-in, tasks, details, gift store).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each user's beans and growth live in the seeded "cents" object (users by userId); what users do
 * is kept in Store's records: "centsLedger" (every change of beans or growth), "centsTasks"
 * (tasks done), "centsExchanges" (goods and gifts exchanged or received).
 */
public class Cents {

	private final Store store;

	public Cents(Store store) {
		this.store = store;
		for (Object o : cents().getJSONArray("rewards")) {
			store.addRecord("centsRewards", (JSONObject) o);
		}
		for (Object o : cents().getJSONArray("ledger")) {
			store.addRecord("centsLedger", (JSONObject) o);
		}
	}

	public static boolean handles(String module, String cmd) {
		return "cents".equals(module) || "centsgift".equals(module)
				|| ("activity".equals(module) && ("100902".equals(cmd) || "100903".equals(cmd)));
	}

	public synchronized JSONObject handle(String module, String cmd, Map<String, Object> p) {
		int userId = Combine.num(p, "userId");
		if ("centsgift".equals(module)) {
			return gd(cmd, p, userId);
		}
		switch (module + ":" + cmd) {
			case "cents:100114": {
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("centInfo", centInfo(userId, Combine.num(p, "userType")));
				return r;
			}
			case "cents:100113":
				return jx(cmd, userId);
			case "cents:100115":
				return items(cmd, tasks(userId, Combine.num(p, "userType")));
			case "cents:100116":
				return items(cmd, privileges(userId, Combine.num(p, "levelType")));
			case "cents:100117":
				return items(cmd, page(ledger(userId, Combine.num(p, "requestType") == 1 ? "growth" : "beans"),
						"operationDt", p));
			case "cents:100118":
				return items(cmd, goods(Combine.num(p, "isRecommond"), p));
			case "cents:100119":
				return exchange(cmd, p, userId);
			case "cents:100120":
				return items(cmd, page(records(userId), "exchangeDt", p));
			case "cents:100121": {
				JSONObject good = find(cents().getJSONArray("goods"), "goodId", Combine.str(p, "goodId"));
				if (good == null) {
					return Combine.reply(cmd, 0, "商品不存在");
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("good", good);
				return r;
			}
			case "cents:100124": {
				JSONObject record = record(userId, Combine.str(p, "goodId"));
				if (record == null) {
					return Combine.reply(cmd, 0, "兑换记录不存在");
				}
				JSONObject good = new JSONObject();
				good.putAll(find(cents().getJSONArray("goods"), "goodId", record.getString("goodId")));
				good.put("recordId", record.getString("recordId"));
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("good", good);
				return r;
			}
			case "cents:100122": {
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("count", user(userId).getIntValue(Combine.num(p, "requestType") == 1 ? "growth" : "beans"));
				return r;
			}
			case "cents:100126":
				return cpDetails(cmd, userId, Combine.str(p, "id"));
			case "activity:100902": {
				JSONObject r = items(cmd, mine(store.records("centsRewards"), userId));
				r.put("url", cents().getString("rewardRulesUrl"));
				return r;
			}
			case "activity:100903":
				return reward(cmd, p, userId);
			default:
				return Combine.reply(cmd, 0, "未知命令");
		}
	}

	/** A task's command (e.g. assigning homework) was answered: its points once a day (daily) or once. */
	public synchronized void taskCommand(String key, Map<String, Object> p, JSONObject reply) {
		if (reply.getIntValue("state") != 1) {
			return;
		}
		int userId = Combine.num(p, "userId");
		for (Object o : cents().getJSONArray("tasks")) {
			JSONObject task = (JSONObject) o;
			if (key.equals(task.getString("doneBy")) && !done(userId, task)) {
				JSONObject record = new JSONObject();
				record.put("userId", userId);
				record.put("taskCode", task.getString("taskCode"));
				record.put("day", today());
				store.addRecord("centsTasks", record);
				credit(userId, task.getIntValue("reward"), task.getString("taskName"));
			}
		}
	}

	public boolean isTaskCommand(String key) {
		for (Object o : cents().getJSONArray("tasks")) {
			if (key.equals(((JSONObject) o).getString("doneBy"))) {
				return true;
			}
		}
		return false;
	}

	// ---- points ----

	private JSONObject cents() {
		return store.seededObject("cents");
	}

	/** The user's points (beans, growth, userRole, ...), made at zero for a user not seeded. */
	private JSONObject user(int userId) {
		JSONObject users = cents().getJSONObject("users");
		JSONObject user = users.getJSONObject(String.valueOf(userId));
		if (user == null) {
			user = new JSONObject();
			user.put("beans", 0);
			user.put("growth", 0);
			user.put("userRole", 5);
			users.put(String.valueOf(userId), user);
		}
		return user;
	}

	private int level(int userId) {
		return user(userId).getIntValue("growth") / cents().getIntValue("levelStep");
	}

	private JSONObject centInfo(int userId, int userType) {
		JSONObject user = user(userId);
		int step = cents().getIntValue("levelStep");
		int growth = user.getIntValue("growth");
		int lower = 0;
		int all = 0;
		for (Map.Entry<String, Object> e : cents().getJSONObject("users").entrySet()) {
			JSONObject role = store.findRole(Integer.parseInt(e.getKey()), userType);
			if (role != null) {
				all++;
				if (((JSONObject) e.getValue()).getIntValue("growth") < growth) {
					lower++;
				}
			}
		}
		JSONObject info = new JSONObject();
		info.put("centsNum", user.getIntValue("beans"));
		info.put("level", growth / step);
		info.put("levelPercent", growth % step * 100 / step);
		info.put("lackNum", step - growth % step);
		info.put("exceedPercent", all == 0 ? 0 : lower * 100 / all);
		info.put("userRole", user.getIntValue("userRole"));
		info.put("remainDays", user.getIntValue("remainDays"));
		info.put("teacherV", user.getIntValue("teacherV"));
		info.put("medals", user.getString("medals"));
		info.put("stars", user.getIntValue("stars"));
		info.put("growthUrl", cents().getString("growthUrl"));
		return info;
	}

	/** Adds (or with a negative amount takes) beans and, for earnings, as much growth; kept in the ledger. */
	private void credit(int userId, int beans, String what) {
		JSONObject user = user(userId);
		user.put("beans", user.getIntValue("beans") + beans);
		entry(userId, "beans", beans, what);
		if (beans > 0) {
			user.put("growth", user.getIntValue("growth") + beans);
			entry(userId, "growth", beans, what);
		}
	}

	private void entry(int userId, String kind, int amount, String what) {
		JSONObject e = new JSONObject();
		e.put("userId", userId);
		e.put("kind", kind);
		e.put("centNum", amount);
		e.put("operationName", what);
		e.put("operationDt", now());
		store.addRecord("centsLedger", e);
	}

	private List<JSONObject> ledger(int userId, String kind) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : store.records("centsLedger")) {
			if (e.getIntValue("userId") == userId && kind.equals(e.getString("kind"))) {
				out.add(e);
			}
		}
		return out;
	}

	/** 100113 (JX): the balance and the beans earned or spent, month by month, newest first. */
	private JSONObject jx(String cmd, int userId) {
		JSONArray months = new JSONArray();
		JSONObject month = null;
		for (Object o : page(ledger(userId, "beans"), "operationDt", new JSONObject())) {
			JSONObject e = (JSONObject) o;
			String name = new SimpleDateFormat("yyyy-MM").format(new Date(e.getLongValue("operationDt")));
			if (month == null || !month.getString("centDesc").startsWith(name)) {
				month = new JSONObject();
				month.put("dt", String.valueOf(e.getLongValue("operationDt")));
				month.put("sum", 0);
				month.put("centDesc", name);
				month.put("items", new JSONArray());
				months.add(month);
			}
			JSONObject record = new JSONObject();
			record.put("title", e.getString("operationName"));
			record.put("count", e.getIntValue("centNum"));
			month.getJSONArray("items").add(record);
			month.put("sum", month.getIntValue("sum") + e.getIntValue("centNum"));
			month.put("centDesc", name + " 共" + month.getIntValue("sum") + "金豆");
		}
		int exchanged = 0;
		String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
		for (JSONObject r : records(userId)) {
			if (!r.getBooleanValue("received") && thisMonth.equals(new SimpleDateFormat("yyyy-MM").format(new Date(r.getLongValue("exchangeDt"))))) {
				exchanged++;
			}
		}
		JSONObject r = items(cmd, months);
		r.put("total", user(userId).getIntValue("beans"));
		r.put("monthExchange", exchanged);
		r.putAll(cents().getJSONObject("jx"));
		return r;
	}

	// ---- tasks ----

	private boolean done(int userId, JSONObject task) {
		for (JSONObject d : store.records("centsTasks")) {
			if (d.getIntValue("userId") == userId && task.getString("taskCode").equals(d.getString("taskCode"))
					&& (task.getIntValue("isSpecialTask") == 1 || today().equals(d.getString("day")))) {
				return true;
			}
		}
		return false;
	}

	private JSONArray tasks(int userId, int userType) {
		JSONArray out = new JSONArray();
		for (Object o : cents().getJSONArray("tasks")) {
			JSONObject task = (JSONObject) o;
			if (task.getIntValue("userType") == 0 || task.getIntValue("userType") == userType) {
				JSONObject t = new JSONObject();
				t.putAll(task);
				t.put("isCompleted", done(userId, task) ? 1 : 0);
				out.add(t);
			}
		}
		return out;
	}

	// ---- privileges: the carrier's businesses, usable only when the account's business is opened ----

	private JSONArray privileges(int userId, int levelType) {
		int level = level(userId);
		JSONObject account = store.account(store.phoneOfUser(userId));
		boolean opened = account != null && account.getBooleanValue("opened");
		JSONArray out = new JSONArray();
		for (Object o : cents().getJSONArray("privileges")) {
			JSONObject privilege = (JSONObject) o;
			boolean reached = privilege.getIntValue("level") <= level;
			if (levelType == 0 && !reached) {
				continue;
			}
			JSONObject item = new JSONObject();
			item.putAll(privilege);
			item.remove("url");
			item.put("isEnable", !reached || !opened ? 0 : privilege.getBooleanValue("expired") ? 2 : 1);
			out.add(item);
		}
		return out;
	}

	private JSONObject cpDetails(String cmd, int userId, String bossCode) {
		for (Object o : privileges(userId, 1)) {
			JSONObject privilege = (JSONObject) o;
			if (privilege.getString("bossCode").equals(bossCode)) {
				if (privilege.getIntValue("isEnable") != 1) {
					return Combine.reply(cmd, 0, "业务未开通");
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("url", find(cents().getJSONArray("privileges"), "bossCode", bossCode).getString("url"));
				return r;
			}
		}
		return Combine.reply(cmd, 0, "权益不存在");
	}

	// ---- goods, exchange and gift ----

	private JSONArray goods(int recommended, Map<String, Object> p) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : cents().getJSONArray("goods")) {
			JSONObject good = (JSONObject) o;
			if (recommended == 0 || good.getIntValue("isRecommond") == 1) {
				list.add(good);
			}
		}
		return page(list, "upDateTime", p);
	}

	/**
	 * 100119: exchangeType 2 exchanges a good for oneself (or, with recordId, uses an unused record);
	 * exchangeType 1 gives the good (or the unused record) to friendPhone, with the SMS code sent to
	 * one's own phone.
	 */
	private JSONObject exchange(String cmd, Map<String, Object> p, int userId) {
		int type = Combine.num(p, "exchangeType");
		String friendPhone = Combine.str(p, "friendPhone");
		String recordId = Combine.str(p, "recordId");
		if (type == 1) {
			if (friendPhone == null || !friendPhone.matches("1\\d{10}")) {
				return Combine.reply(cmd, 0, "请输入正确的手机号码");
			}
			if (!store.useSmsCode(store.phoneOfUser(userId), Combine.str(p, "verificationCode"))) {
				return Combine.reply(cmd, 0, "验证码错误");
			}
		}
		if (recordId != null && !recordId.isEmpty()) {
			JSONObject record = record(userId, recordId);
			if (record == null || record.getIntValue("status") != 0) {
				return Combine.reply(cmd, 0, "该商品已使用或已转赠");
			}
			record.put("status", type == 1 ? 1 : 2);
			if (type == 1) {
				receive(friendPhone, record.getString("goodId"));
			}
			return Combine.reply(cmd, 1, type == 1 ? "转赠成功" : "使用成功");
		}
		JSONObject good = find(cents().getJSONArray("goods"), "goodId", Combine.str(p, "goodId"));
		if (good == null) {
			return Combine.reply(cmd, 0, "商品不存在");
		}
		long now = now();
		if (good.getIntValue("status") != 1 || now < good.getLongValue("startTime") || now > good.getLongValue("endTime")) {
			return Combine.reply(cmd, 0, "商品不在兑换期内");
		}
		if (good.getIntValue("goodNum") <= 0) {
			return Combine.reply(cmd, 0, "商品已抢光");
		}
		int times = 0;
		for (JSONObject r : records(userId)) {
			if (good.getString("goodId").equals(r.getString("goodId")) && !r.getBooleanValue("received")) {
				times++;
			}
		}
		if (times >= good.getIntValue("limitTimes")) {
			return Combine.reply(cmd, 0, "已达到兑换次数上限");
		}
		int need = good.getIntValue("actualCentNeed");
		if (user(userId).getIntValue("beans") < need) {
			return Combine.reply(cmd, 0, "金豆不足");
		}
		credit(userId, -need, "兑换" + good.getString("title"));
		good.put("goodNum", good.getIntValue("goodNum") - 1);
		JSONObject record = newRecord(userId, good.getString("goodId"), false);
		if (type == 1) {
			record.put("status", 1);
			receive(friendPhone, good.getString("goodId"));
		}
		return Combine.reply(cmd, 1, type == 1 ? "转赠成功" : "兑换成功");
	}

	/** A friend's roles each get the given good as an unused record (an unknown phone keeps none). */
	private void receive(String phone, String goodId) {
		if (store.account(phone) == null) {
			return;
		}
		for (Object o : store.roles(phone)) {
			newRecord(((JSONObject) o).getIntValue("userId"), goodId, true);
		}
	}

	private JSONObject newRecord(int userId, String goodId, boolean received) {
		JSONObject good = find(cents().getJSONArray("goods"), "goodId", goodId);
		JSONObject record = new JSONObject();
		record.put("recordId", String.valueOf(store.records("centsExchanges").size() + 1));
		record.put("userId", userId);
		record.put("goodId", goodId);
		record.put("title", good.getString("title"));
		record.put("iconUrl", good.getString("iconUrl"));
		record.put("centsNeed", good.getIntValue("actualCentNeed"));
		record.put("status", 0);
		record.put("received", received);
		record.put("exchangeDt", now());
		store.addRecord("centsExchanges", record);
		return record;
	}

	private List<JSONObject> records(int userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : store.records("centsExchanges")) {
			if (r.getIntValue("userId") == userId && r.containsKey("goodId")) {
				out.add(r);
			}
		}
		return out;
	}

	private JSONObject record(int userId, String recordId) {
		for (JSONObject r : records(userId)) {
			if (r.getString("recordId").equals(recordId)) {
				return r;
			}
		}
		return null;
	}

	// ---- activity rewards ----

	/** 100903: exchangeType 1 claims a claimable reward; 2 gives it to friendPhone with one's SMS code. */
	private JSONObject reward(String cmd, Map<String, Object> p, int userId) {
		JSONObject reward = null;
		for (JSONObject r : mine(store.records("centsRewards"), userId)) {
			if (r.getIntValue("userRewardId") == Combine.num(p, "userRewardId")) {
				reward = r;
			}
		}
		if (reward == null) {
			return Combine.reply(cmd, 0, "奖品不存在");
		}
		if (reward.getIntValue("rewardStatus") != 1) {
			return Combine.reply(cmd, 0, "奖品已领取或已转赠");
		}
		if (Combine.num(p, "exchangeType") == 1) {
			reward.put("rewardStatus", 2);
			return Combine.reply(cmd, 1, "领取成功");
		}
		String friendPhone = Combine.str(p, "friendPhone");
		if (friendPhone == null || !friendPhone.matches("1\\d{10}")) {
			return Combine.reply(cmd, 0, "请输入正确的手机号码");
		}
		if (!store.useSmsCode(store.phoneOfUser(userId), Combine.str(p, "authCode"))) {
			return Combine.reply(cmd, 0, "验证码错误");
		}
		reward.put("rewardStatus", 3);
		if (store.account(friendPhone) != null) {
			for (Object o : store.roles(friendPhone)) {
				JSONObject copy = new JSONObject();
				copy.putAll(reward);
				copy.put("userId", ((JSONObject) o).getIntValue("userId"));
				copy.put("userRewardId", store.records("centsRewards").size() + 1);
				copy.put("rewardStatus", 1);
				store.addRecord("centsRewards", copy);
			}
		}
		return Combine.reply(cmd, 1, "转赠成功");
	}

	// ---- the GD/GZ points centre (replies name their cmd; -1 is an error) ----

	private JSONObject gd(String cmd, Map<String, Object> p, int userId) {
		JSONObject user = user(userId);
		switch (cmd) {
			case "100114": {
				int signed = signedToday(userId) ? 1 : 0;
				JSONObject r = Combine.reply(cmd, signed, "成功");
				r.put("cents", user.getIntValue("beans"));
				r.put("centLevel", "LV" + level(userId));
				r.put("isSignIn", signed);
				r.put("serialSignInCount", user.getIntValue("signStreak"));
				return r;
			}
			case "100115": {
				if (signedToday(userId)) {
					return Combine.reply(cmd, 0, "今天已签到");
				}
				String yesterday = day(now() - 24L * 3600 * 1000);
				user.put("signStreak", yesterday.equals(user.getString("signDay")) ? user.getIntValue("signStreak") + 1 : 1);
				user.put("signDay", today());
				credit(userId, cents().getIntValue("signReward"), "签到");
				return Combine.reply(cmd, 1, "签到成功");
			}
			case "100116":
			case "100117": {
				boolean daily = "100116".equals(cmd);
				JSONArray items = new JSONArray();
				for (Object o : cents().getJSONArray("gdTasks")) {
					JSONObject task = (JSONObject) o;
					if (task.getBooleanValue("daily") == daily) {
						JSONObject t = new JSONObject();
						t.putAll(task);
						int times = "签到".equals(task.getString("taskName")) && signedToday(userId) ? 1 : 0;
						t.put("currentTimesPerTask", times);
						t.put("isCompletedTask", times >= task.getIntValue("totalTimesPerTask") ? 1 : 0);
						items.add(t);
					}
				}
				JSONObject r = items(cmd, items);
				int today = 0;
				for (JSONObject e : ledger(userId, "beans")) {
					if (e.getIntValue("centNum") > 0 && today().equals(day(e.getLongValue("operationDt")))) {
						today += e.getIntValue("centNum");
					}
				}
				r.put("todayCentCount", today);
				return r;
			}
			case "100118": {
				JSONArray items = new JSONArray();
				for (Object o : page(ledger(userId, "beans"), "operationDt", p)) {
					JSONObject e = (JSONObject) o;
					JSONObject item = new JSONObject();
					int n = e.getIntValue("centNum");
					item.put("centCountitem", (n > 0 ? "+" : "") + n);
					item.put("itemName", e.getString("operationName"));
					item.put("dt", e.getLongValue("operationDt"));
					items.add(item);
				}
				JSONObject r = items(cmd, items);
				r.put("centBalance", user.getIntValue("beans"));
				return r;
			}
			case "100119":
				return items(cmd, cents().getJSONArray("gdTasks"));
			case "1001110": {
				JSONArray gifts = cents().getJSONArray("gdGifts");
				int from = Math.min(Combine.num(p, "offset"), gifts.size());
				int to = Math.min(from + Math.max(Combine.num(p, "size"), 1), gifts.size());
				return items(cmd, new JSONArray(gifts.subList(from, to)));
			}
			case "1001111":
			case "10003":
				return gdExchange(cmd, p, userId);
			case "1001113": {
				JSONArray items = new JSONArray();
				for (JSONObject r : store.records("centsExchanges")) {
					if (r.getIntValue("userId") == userId && r.containsKey("giftId")) {
						items.add(r);
					}
				}
				return items(cmd, items);
			}
			case "1001114":
				return items(cmd, cents().getJSONArray("gdPrinciples"));
			default:
				return Combine.reply("-1", 0, "未知命令");
		}
	}

	private boolean signedToday(int userId) {
		return today().equals(user(userId).getString("signDay"));
	}

	/** 1001111 exchanges a gift for oneself; 10003 gives it to friendPhone with one's SMS code. */
	private JSONObject gdExchange(String cmd, Map<String, Object> p, int userId) {
		boolean give = "10003".equals(cmd);
		String friendPhone = Combine.str(p, "friendPhone");
		if (give && (friendPhone == null || !friendPhone.matches("1\\d{10}"))) {
			return Combine.reply("-1", 0, "请输入正确的手机号码");
		}
		if (give && !store.useSmsCode(store.phoneOfUser(userId), Combine.str(p, "verificationCode"))) {
			return Combine.reply("-1", 0, "验证码错误");
		}
		JSONObject gift = null;
		for (Object o : cents().getJSONArray("gdGifts")) {
			if (((JSONObject) o).getIntValue("giftId") == Combine.num(p, "giftId")) {
				gift = (JSONObject) o;
			}
		}
		long now = now();
		if (gift == null || gift.getIntValue("status") != 1 || now < gift.getLongValue("exchangeStartTime")
				|| now >= gift.getLongValue("exchangeEndTime") || gift.getIntValue("number") <= 0) {
			return Combine.reply("-1", 0, "礼品不可兑换");
		}
		if (user(userId).getIntValue("beans") < gift.getIntValue("centsNeed")) {
			return Combine.reply("-1", 0, "成长值不足");
		}
		credit(userId, -gift.getIntValue("centsNeed"), (give ? "转赠" : "兑换") + gift.getString("title"));
		gift.put("number", gift.getIntValue("number") - 1);
		JSONObject record = new JSONObject();
		record.put("recordId", store.records("centsExchanges").size() + 1);
		record.put("userId", userId);
		record.put("giftId", gift.getIntValue("giftId"));
		record.put("title", gift.getString("title"));
		record.put("friendPhone", give ? friendPhone : null);
		record.put("exchangeDt", now);
		store.addRecord("centsExchanges", record);
		return Combine.reply(cmd, 1, give ? "转赠成功" : "兑换成功");
	}

	// ---- helpers ----

	/** Newest first; dt 0 (or pullType 1) from the newest, else those older than dt; size items. */
	private static JSONArray page(List<JSONObject> list, String timeField, Map<String, Object> p) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		Collections.sort(sorted, (a, b) -> Long.compare(b.getLongValue(timeField), a.getLongValue(timeField)));
		long dt = p.get("dt") == null ? 0 : Long.parseLong(String.valueOf(p.get("dt")));
		boolean older = dt > 0 && Combine.num(p, "pullType") != 1;
		int size = Combine.num(p, "size") > 0 ? Combine.num(p, "size") : sorted.size();
		JSONArray out = new JSONArray();
		for (JSONObject o : sorted) {
			if (out.size() < size && (!older || o.getLongValue(timeField) < dt)) {
				out.add(o);
			}
		}
		return out;
	}

	private static List<JSONObject> mine(List<JSONObject> list, int userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (o.getIntValue("userId") == userId) {
				out.add(o);
			}
		}
		return out;
	}

	private static JSONObject find(JSONArray list, String field, String value) {
		for (Object o : list) {
			if (value != null && value.equals(((JSONObject) o).getString(field))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject items(String cmd, List<?> items) {
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	private static long lastNow;

	/** Milliseconds, each call later than the one before, so the ledger's order is its time order. */
	private static synchronized long now() {
		lastNow = Math.max(System.currentTimeMillis(), lastNow + 1);
		return lastNow;
	}

	private static String today() {
		return day(System.currentTimeMillis());
	}

	private static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}
}
