/*
 * Stand-in for the app's server (which cannot be had): the notice module's commands
 * (ROOT/mobile3/pull/combine/notice): notices (100104-100109, 1001011), the sender's signatures
 * (1001012) and back-to-school plans (100110-100114), kept in Store.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Sends a notice or plan to groups and people, lists what a user sent or received, records confirmations. */
public class Notice {

	private final Store store;

	public Notice(Store store) {
		this.store = store;
	}

	public JSONObject handle(String cmd, Map<String, Object> p) {
		int userId = Combine.num(p, "userId");
		int userType = Combine.num(p, "userType");
		switch (cmd) {
			case "100104":
				return send(cmd, p, userId, userType, "notice");
			case "100110":
				return send(cmd, p, userId, userType, "plan");
			case "100105":
				return list(cmd, p, userId, userType, "notice", "items");
			case "100111":
				return list(cmd, p, userId, userType, "plan", "items");
			case "1001011":
			case "100112": {
				JSONObject notice = store.notice(Long.parseLong(String.valueOf(p.get("msgId"))));
				JSONArray items = new JSONArray();
				if (notice != null && (isReceiver(notice, userId, userType) || notice.getIntValue("senderId") == userId)) {
					items.add(view(notice, userId, userType));
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("1001011".equals(cmd) ? "items" : "item", items);
				return r;
			}
			case "1001012": {
				// the signatures the user signed her notices with, newest first
				JSONArray signs = new JSONArray();
				List<JSONObject> all = store.notices();
				for (int i = all.size() - 1; i >= 0; i--) {
					String sign = all.get(i).getString("sign");
					if (all.get(i).getIntValue("senderId") == userId && sign != null && !sign.isEmpty() && !signs.contains(sign)) {
						signs.add(sign);
					}
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("signs", signs.toJSONString());
				return r;
			}
			case "100107":
			case "100114":
				return unconfirmed(cmd, p, userId);
			case "100109":
			case "100113": {
				JSONObject notice = store.notice(Long.parseLong(String.valueOf(p.get("msgId"))));
				if (notice == null || !isReceiver(notice, userId, userType)) {
					return Combine.reply(cmd, 0, "通知不存在");
				}
				notice.getJSONArray("responsed").add(userType + ":" + userId);
				return Combine.reply(cmd, 1, "确认成功");
			}
			default:
				return Combine.reply(cmd, 0, "未知命令");
		}
	}

	/** A notice (or plan) to the members of its groups and to the receivers named one by one. */
	private JSONObject send(String cmd, Map<String, Object> p, int userId, int userType, String kind) {
		String content = Combine.str(p, "content");
		if (content == null || content.trim().isEmpty()) {
			return Combine.reply(cmd, 102, "通知内容不能为空");
		}
		Map<String, JSONObject> receivers = new LinkedHashMap<String, JSONObject>();
		JSONArray items = new JSONArray();
		JSONArray groups = p.get("groups") instanceof JSONArray ? (JSONArray) p.get("groups") : new JSONArray();
		for (Object o : groups) {
			JSONObject group = (JSONObject) o;
			JSONObject clazz = classOfGroup(group.getIntValue("groupId"));
			if (clazz == null) {
				return Combine.reply(cmd, 102, "群组不存在");
			}
			int memberType = memberType(clazz, group.getIntValue("groupId"), group.getIntValue("groupType"));
			for (JSONObject member : store.members(clazz.getIntValue("classId"))) {
				if (memberType == 0 || member.getIntValue("userType") == memberType) {
					receivers.put(member.getIntValue("userType") + ":" + member.getIntValue("userId"), member);
				}
			}
			JSONObject item = new JSONObject();
			item.put("groupId", group.getString("groupId"));
			item.put("classId", clazz.getString("classId"));
			item.put("name", clazz.getString("className"));
			item.put("thumb", "");
			item.put("receiverId", 0);
			item.put("userType", userType);
			items.add(item);
		}
		JSONArray people = p.get("receivers") instanceof JSONArray ? (JSONArray) p.get("receivers") : new JSONArray();
		for (Object o : people) {
			JSONObject receiver = (JSONObject) o;
			JSONObject role = store.findRole(receiver.getIntValue("userId"), receiver.getIntValue("userType"));
			if (role == null) {
				return Combine.reply(cmd, 102, "接收人不存在");
			}
			receivers.put(receiver.getIntValue("userType") + ":" + receiver.getIntValue("userId"), role);
			JSONObject item = new JSONObject();
			item.put("receiverId", role.getIntValue("userId"));
			item.put("userType", role.getIntValue("userType"));
			item.put("name", role.getString("username"));
			item.put("thumb", role.getString("avatarThumb"));
			items.add(item);
		}
		receivers.remove(userType + ":" + userId);
		if (receivers.isEmpty()) {
			return Combine.reply(cmd, 102, "接收人不能为空");
		}
		JSONObject notice = new JSONObject();
		notice.put("kind", kind);
		long dt = p.get("dt") == null ? 0 : Long.parseLong(String.valueOf(p.get("dt")));
		notice.put("dt", dt > 0 ? dt : System.currentTimeMillis());
		notice.put("senderId", userId);
		notice.put("sender", store.findRole(userId, userType).getString("username"));
		notice.put("sign", Combine.str(p, "sign"));
		notice.put("title", Combine.str(p, "sign"));
		notice.put("content", content);
		notice.put("important", Combine.num(p, "important"));
		notice.put("images", p.get("images") instanceof JSONArray ? p.get("images") : new JSONArray());
		notice.put("audios", p.get("audios") instanceof JSONArray ? p.get("audios") : new JSONArray());
		notice.put("documents", p.get("fileAddress") instanceof JSONArray ? p.get("fileAddress") : new JSONArray());
		JSONArray to = new JSONArray();
		for (JSONObject role : receivers.values()) {
			JSONObject receiver = new JSONObject();
			receiver.put("userId", role.getIntValue("userId"));
			receiver.put("userType", role.getIntValue("userType"));
			to.add(receiver);
		}
		notice.put("receivers", to);
		notice.put("responsed", new JSONArray());
		long id = store.addNotice(notice);
		for (Object o : items) {
			((JSONObject) o).put("noticeId", id);
		}
		JSONObject r = Combine.reply(cmd, 1, "发送成功");
		r.put("noticeItems", items);
		return r;
	}

	/** type 1: what the user received; type 2: what the user sent; newest first, paged by dt. */
	private JSONObject list(String cmd, Map<String, Object> p, int userId, int userType, String kind, String key) {
		int type = Combine.num(p, "type");
		long dt = p.get("dt") == null ? 0 : Long.parseLong(String.valueOf(p.get("dt")));
		boolean more = Combine.num(p, "pullType") == 2;
		int size = Combine.num(p, "size");
		JSONArray items = new JSONArray();
		List<JSONObject> all = store.notices();
		for (int i = all.size() - 1; i >= 0 && items.size() < size; i--) {
			JSONObject notice = all.get(i);
			boolean mine = type == 2 ? notice.getIntValue("senderId") == userId && userType == 1
					: isReceiver(notice, userId, userType);
			if (kind.equals(notice.getString("kind")) && mine && (!more || notice.getLongValue("dt") < dt)) {
				JSONObject v = view(notice, userId, userType);
				v.put("msgNotifyType", type == 2 ? 2 : 1);
				items.add(v);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put(key, items);
		return r;
	}

	/** The receivers who have not confirmed a notice the user sent, a page at a time. */
	private JSONObject unconfirmed(String cmd, Map<String, Object> p, int userId) {
		JSONObject notice = store.notice(Long.parseLong(String.valueOf(p.get("msgId"))));
		if (notice == null || notice.getIntValue("senderId") != userId) {
			return Combine.reply(cmd, 0, "通知不存在");
		}
		List<JSONObject> waiting = new ArrayList<JSONObject>();
		for (Object o : notice.getJSONArray("receivers")) {
			JSONObject receiver = (JSONObject) o;
			String key = receiver.getIntValue("userType") + ":" + receiver.getIntValue("userId");
			if (!notice.getJSONArray("responsed").contains(key)) {
				JSONObject role = store.findRole(receiver.getIntValue("userId"), receiver.getIntValue("userType"));
				JSONObject person = new JSONObject();
				person.put("userId", String.valueOf(role.getIntValue("userId")));
				person.put("userType", String.valueOf(role.getIntValue("userType")));
				person.put("user", role.getString("username"));
				person.put("userThumb", role.getString("avatarThumb"));
				person.put("phone", store.phoneOfUser(role.getIntValue("userId")));
				waiting.add(person);
			}
		}
		int size = Math.max(1, Combine.num(p, "size"));
		int from = Math.max(0, (Combine.num(p, "page") - 1) * size);
		JSONArray items = new JSONArray();
		for (int i = from; i < Math.min(waiting.size(), from + size); i++) {
			items.add(waiting.get(i));
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** A notice as the user sees it: confirmed or not for a receiver, counts for the sender. */
	private static JSONObject view(JSONObject notice, int userId, int userType) {
		JSONObject v = new JSONObject();
		for (String key : new String[] {"dt", "title", "sender", "sign", "content", "important", "images", "audios",
				"documents"}) {
			v.put(key, notice.get(key));
		}
		v.put("msgId", String.valueOf(notice.getLongValue("id")));
		v.put("teacherId", String.valueOf(notice.getIntValue("senderId")));
		boolean responsed = notice.getJSONArray("responsed").contains(userType + ":" + userId);
		v.put("isResponsed", responsed ? 1 : 0);
		v.put("isRead", responsed ? 1 : 0);
		int count = notice.getJSONArray("receivers").size();
		v.put("receiverCount", count);
		v.put("notResponsed", String.valueOf(count - notice.getJSONArray("responsed").size()));
		return v;
	}

	private static boolean isReceiver(JSONObject notice, int userId, int userType) {
		for (Object o : notice.getJSONArray("receivers")) {
			JSONObject receiver = (JSONObject) o;
			if (receiver.getIntValue("userId") == userId && receiver.getIntValue("userType") == userType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The class a group id names: its class group (groupId), teachers' group (classId*10+1),
	 * parents' group (classId*10+2), or the class id itself (as 100629 hands it back).
	 */
	private JSONObject classOfGroup(int groupId) {
		for (int classId : new int[] {groupId, groupId / 10}) {
			JSONObject clazz = store.clazz(classId);
			if (clazz != null) {
				return clazz;
			}
		}
		return store.classOfGroup(groupId);
	}

	/** 1 teachers, 2 parents, 0 everyone in the class. */
	private static int memberType(JSONObject clazz, int groupId, int groupType) {
		int classId = clazz.getIntValue("classId");
		if (groupId == classId * 10 + 1) {
			return 1;
		}
		if (groupId == classId * 10 + 2 || (groupId == classId && groupType == 2)) {
			return 2;
		}
		return 0;
	}
}
