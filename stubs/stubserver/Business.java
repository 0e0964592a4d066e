/*
 * Stand-in for the app's server (which cannot be had): opening a business (the carrier's billing)
 * and the lists the open-business screens search. Billing cannot be had here: an open request is
 * checked and then refused ("not opened"); only a test's own Store.markOpened opens an account.
 */
package stubserver;

import static stubserver.Combine.num;
import static stubserver.Combine.reply;
import static stubserver.Combine.str;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** Open-business commands, called from Combine's switch. */
public class Business {

	private final Store store;

	public Business(Store store) {
		this.store = store;
	}

	/**
	 * 10008: the searchable lists: type 1 cities, 2 districts of areaAbb, 3 schools of a district
	 * (replyId), 4 classes of a school (replyId), 5 businesses of areaAbb; name filters by contains.
	 */
	public JSONObject findData(String cmd, Map<String, Object> p) {
		int type = num(p, "type");
		String areaAbb = str(p, "areaAbb");
		String replyId = str(p, "replyId");
		String name = str(p, "name");
		JSONArray items = new JSONArray();
		for (JSONObject row : store.openBusinessRows(type)) {
			boolean match;
			if (type == 1) {
				match = true;
			} else if (type == 2 || type == 5) {
				match = row.getString("areaAbb").equals(areaAbb);
			} else {
				match = row.getString("parentId").equals(replyId);
			}
			if (match && (name == null || name.isEmpty() || row.getString("name").contains(name))) {
				JSONObject item = new JSONObject();
				item.put("id", row.getString("id"));
				item.put("recordId", row.getString("id"));
				item.put("name", row.getString("name"));
				item.put("price", row.getString("price"));
				item.put("introUrl", "");
				items.add(item);
			}
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 100011 with businessCode: the SMS the user sends to the billing number to order it. */
	public JSONObject smsTemplate(String cmd, Map<String, Object> p) {
		JSONObject business = store.business(str(p, "businessCode"));
		if (business == null || store.clazz(num(p, "classId")) == null) {
			return reply(cmd, 0, "班级或业务不存在");
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("msn", "KT" + business.getString("id") + "#" + num(p, "classId") + "#" + str(p, "student"));
		r.put("phone", store.billingPhone());
		return r;
	}

	/** 100012: checks the order (code, class, business) and refuses it: billing is not here. */
	public JSONObject open(String cmd, Map<String, Object> p) {
		String phone = str(p, "phone");
		if (store.account(phone) == null) {
			return reply(cmd, 0, "该手机号未注册");
		}
		if (store.business(str(p, "businessCode")) == null || store.clazz(num(p, "classId")) == null) {
			return reply(cmd, 0, "班级或业务不存在");
		}
		if (!store.useSmsCode(phone, str(p, "authCode"))) {
			return reply(cmd, 0, "验证码错误");
		}
		return reply(cmd, 0, "业务未开通：计费平台未确认订购");
	}

	/** 100035: the address of the carrier's business platform page for the user; no billing is behind it. */
	public JSONObject platformUrl(String cmd, Map<String, Object> p) {
		JSONObject r = reply(cmd, 1, "成功");
		r.put("url", "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/business/platform?userId=" + num(p, "userId"));
		return r;
	}

	/** cp 10002: a code for ordering the business, sent to the phone of the user's own account. */
	public JSONObject orderCode(String cmd, Map<String, Object> p) {
		String phone = store.phoneOfUser(num(p, "userId"));
		if (phone == null || store.business(str(p, "businessCode")) == null) {
			return reply(cmd, 0, "业务不存在");
		}
		store.sendSmsCode(phone);
		return reply(cmd, 1, "验证码已发送，请注意查收");
	}

	/** cp 10092: checks the order's code and refuses it: billing is not here. */
	public JSONObject openByCode(String cmd, Map<String, Object> p) {
		String phone = store.phoneOfUser(num(p, "userId"));
		if (phone == null || store.business(str(p, "businessCode")) == null) {
			return reply(cmd, 0, "业务不存在");
		}
		if (!store.useSmsCode(phone, str(p, "authCode"))) {
			return reply(cmd, 0, "验证码错误");
		}
		return reply(cmd, 0, "业务未开通：计费平台未确认订购");
	}

	/**
	 * cp 10093: the user's business orders (seed businessOrders); billing confirms none here, so they
	 * are passed only once a test marked the account opened, and not passed otherwise; a user with no
	 * account (a guest) has none.
	 */
	public JSONObject orders(String cmd, Map<String, Object> p) {
		int userId = num(p, "userId");
		JSONArray items = new JSONArray();
		for (JSONObject order : store.businessOrders(userId)) {
			JSONObject item = new JSONObject();
			item.put("id", order.getIntValue("id"));
			item.put("name", store.business(order.getString("businessCode")).getString("name"));
			items.add(item);
		}
		JSONObject account = store.account(store.phoneOfUser(userId));
		boolean opened = account != null && account.getBooleanValue("opened");
		JSONObject r = reply(cmd, 1, "成功");
		r.put("passedItems", opened ? items : new JSONArray());
		r.put("noPassItems", opened ? new JSONArray() : items);
		return r;
	}

	/** cp 10094: the state of one of the user's business orders (id); the list reads msg only beside a contentMsg. */
	public JSONObject order(String cmd, Map<String, Object> p) {
		int userId = num(p, "userId");
		for (JSONObject order : store.businessOrders(userId)) {
			if (order.getIntValue("id") == num(p, "id")) {
				boolean opened = store.account(store.phoneOfUser(userId)).getBooleanValue("opened");
				JSONObject r = reply(cmd, 1, opened ? "业务已开通" : "业务未开通：计费平台未确认订购");
				r.put("contentMsg", "");
				return r;
			}
		}
		return reply(cmd, 0, "业务不存在");
	}

	/** cp 100826: an experience code; none is issued here, so every code is refused. */
	public JSONObject exchange(String cmd, Map<String, Object> p) {
		return reply(cmd, 0, "体验码无效或已使用");
	}
}
