/*
 * Stand-in for the app's server (which cannot be had): contacts, groups, class info, the parents'
 * committee and click-to-dial (modules address, classgroup, main, sys and homework of
 * ROOT/mobile3/pull/combine/<module>); the state of groups kept here, in memory.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Group members, renames, leaving, group cards and intros, discussion groups (type 21), class
 * apps, class info and members, the committee group of a class, and calls placed by the server.
 */
public class Contacts {

	/** The module:cmd pairs answered here. */
	static final Set<String> KEYS = new HashSet<String>(java.util.Arrays.asList("address:10026", "address:10022", "address:10023",
			"address:10024", "address:100221", "address:100226", "address:100227", "address:10014", "address:10015",
			"homework:100626", "classgroup:100228", "classgroup:100213", "classgroup:100215", "classgroup:100211",
			"sys:100218", "main:100728", "main:100729", "classgroup:100154", "classgroup:100151", "classgroup:100152",
			"classgroup:100153"));

	/** Minutes of click-to-dial a user has each month. */
	static final int CTD_MINUTES = 100;

	private final Store store;
	/** groupId → new name (10023). */
	private final Map<String, String> names = new HashMap<String, String>();
	/** "groupId:userType:userId" of members who left a group (10024). */
	private final Set<String> left = new HashSet<String>();
	/** "groupId:userId" → group card (100226); groupId → intro (100227). */
	private final Map<String, String> cards = new HashMap<String, String>();
	private final Map<String, String> intros = new HashMap<String, String>();
	/** Discussion groups: id, name, creater, classId, members [{id, type}] (seed discussionGroups, then 10022 and 10023). */
	private JSONArray discussion;
	/** classId → committee group {id, jid, members (parent userIds)}. */
	private final Map<Integer, JSONObject> committees = new LinkedHashMap<Integer, JSONObject>();
	/** userId → minutes of click-to-dial used. */
	private final Map<Integer, Integer> ctdUsed = new HashMap<Integer, Integer>();

	Contacts(Store store) {
		this.store = store;
	}

	public synchronized JSONObject handle(String key, String cmd, Map<String, Object> p) {
		int userId = Combine.num(p, "userId");
		int userType = Combine.num(p, "userType");
		switch (key) {
			case "address:10026":
				return members(cmd, str(p, "groupId"), userId);
			case "address:10022":
				return create(cmd, p, userId, userType);
			case "address:10023":
				return modify(cmd, p, userId);
			case "address:10024": {
				String groupId = str(p, "groupId");
				if (group(groupId) != null && group(groupId).getIntValue("type") == 20) {
					return Combine.reply(cmd, 0, "班级群不能退出");
				}
				left.add(groupId + ":" + userType + ":" + userId);
				return Combine.reply(cmd, 1, "已退出该群");
			}
			case "address:100221": {
				// The reply says the invite SMS went out, but this stub sends nothing; it only
				// stores the request as an "invite" record.
				JSONObject r = Combine.reply(cmd, 1, "邀请短信已发送");
				record("invite", p, "inviteUser");
				r.put("userType", userType);
				return r;
			}
			case "address:100226":
				cards.put(str(p, "groupId") + ":" + userId, str(p, "groupCard"));
				return Combine.reply(cmd, 1, "修改成功");
			case "address:100227": {
				// the class intro screen names only the class: its class group's intro
				String groupId = str(p, "groupId");
				JSONObject clazz = store.clazz(Combine.num(p, "classId"));
				if ((groupId == null || groupId.isEmpty()) && clazz != null) {
					groupId = String.valueOf(clazz.getIntValue("groupId"));
				}
				intros.put(groupId, str(p, "content"));
				JSONObject r = Combine.reply(cmd, 1, "修改成功");
				r.put("introduction", str(p, "content"));
				return r;
			}
			case "classgroup:100211":
				// No SMS is sent here either; the request is only kept as an "inviteClassMembers"
				// record.
				record("inviteClassMembers", p, "classId");
				return Combine.reply(cmd, 1, "邀请短信已发送");
			case "address:10014":
				return call(cmd, p, userId);
			case "address:10015": {
				JSONObject r = Combine.reply(cmd, 1, "成功");
				int used = ctdUsed.containsKey(userId) ? ctdUsed.get(userId) : 0;
				r.put("minutes", CTD_MINUTES - used);
				r.put("used", used);
				return r;
			}
			case "homework:100626":
				return details(cmd, Combine.num(p, "userId"), Combine.num(p, "userType"));
			case "classgroup:100228":
				return apps(cmd, userId, Combine.num(p, "classId"));
			case "classgroup:100213":
				return classInfo(cmd, Combine.num(p, "classId"));
			case "classgroup:100215":
				return classMembers(cmd, Combine.num(p, "classId"));
			case "sys:100218": {
				JSONObject clazz = store.clazz(Combine.num(p, "classId"));
				if (clazz == null) {
					return Combine.reply(cmd, 0, "班级不存在");
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				// The QR code holds a join address on this local stub server, not one the app
				// could reach from outside.
				r.put("inviteQRCode", qrCode("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/join?classId=" + clazz.getIntValue("classId")));
				r.put("canInviteUser", userType == 1 ? 1 : 0);
				return r;
			}
			case "main:100728":
				// No reminder reaches any parent in this stub; the request is only kept as a
				// "remindConvertClass" record.
				record("remindConvertClass", p, "familyIds");
				return Combine.reply(cmd, 1, "已提醒家长转班");
			case "main:100729":
				record("remindServicePush", p, "classId");
				return Combine.reply(cmd, 1, "提醒已发送");
			case "classgroup:100154":
				return createCommittee(cmd, Combine.num(p, "classId"));
			case "classgroup:100151":
				return committeeUsers(cmd, Combine.num(p, "id"));
			case "classgroup:100153":
				return classParents(cmd, Combine.num(p, "id"));
			case "classgroup:100152":
				return setCommittee(cmd, Combine.num(p, "classId"), Combine.num(p, "type"), str(p, "ids"));
			default:
				return Combine.reply(cmd, 0, "未知命令");
		}
	}

	/** The 10021 book of a user as this module changed it: renamed groups, groups left, discussion groups joined. */
	public synchronized void adjust(int userId, int userType, JSONArray groups) {
		for (Object o : discussion()) {
			JSONObject d = (JSONObject) o;
			if (memberOf(d, userId, userType)) {
				JSONObject g = new JSONObject();
				g.put("id", d.getString("id"));
				g.put("name", d.getString("name"));
				g.put("type", 21);
				g.put("belong", "1");
				g.put("count", d.getJSONArray("members").size());
				g.put("creater", d.getIntValue("creater"));
				g.put("classId", d.getIntValue("classId"));
				g.put("thumb", "");
				groups.add(g);
			}
		}
		for (int i = groups.size() - 1; i >= 0; i--) {
			JSONObject g = groups.getJSONObject(i);
			String id = g.getString("id");
			if (left.contains(id + ":" + userType + ":" + userId)) {
				groups.remove(i);
			} else if (names.containsKey(id)) {
				g.put("name", names.get(id));
			}
		}
	}

	/** The class or discussion group of an id: {type, classId} (type 1 teachers, 2 parents, 20 class, 21 discussion), or null. */
	private JSONObject group(String groupId) {
		JSONObject g = new JSONObject();
		for (Object o : discussion()) {
			if (((JSONObject) o).getString("id").equals(groupId)) {
				g.put("type", 21);
				g.put("classId", ((JSONObject) o).getIntValue("classId"));
				return g;
			}
		}
		int id = toInt(groupId);
		JSONObject clazz = store.classOfGroup(id);
		if (clazz != null) {
			g.put("type", 20);
		} else if ((clazz = store.clazz(id / 10)) != null && id % 10 >= 1 && id % 10 <= 2) {
			g.put("type", id % 10);
		} else {
			return null;
		}
		g.put("classId", clazz.getIntValue("classId"));
		return g;
	}

	/** A QR code picture of the text, kept as an uploaded file; its address. */
	private String qrCode(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 240; x++) {
				for (int y = 0; y < 240; y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/files/" + store.saveUpload(out.toByteArray());
		} catch (WriterException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 10026: the members of a group (GroupUserList users, groupCard of the asker, groupdesc). */
	private JSONObject members(String cmd, String groupId, int userId) {
		JSONObject g = group(groupId);
		if (g == null) {
			return Combine.reply(cmd, 0, "群组不存在");
		}
		JSONArray users = new JSONArray();
		int type = g.getIntValue("type");
		if (type == 21) {
			for (Object o : discussionGroup(groupId).getJSONArray("members")) {
				JSONObject m = (JSONObject) o;
				JSONObject role = store.findRole(m.getIntValue("id"), m.getIntValue("type"));
				if (role != null) {
					users.add(user(groupId, role));
				}
			}
		} else {
			for (JSONObject role : store.members(g.getIntValue("classId"))) {
				int t = role.getIntValue("userType");
				if ((type == 20 || type == t) && !left.contains(groupId + ":" + t + ":" + role.getIntValue("userId"))) {
					users.add(user(groupId, role));
				}
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("users", users);
		r.put("groupCard", cards.get(groupId + ":" + userId));
		r.put("groupdesc", intros.get(groupId));
		return r;
	}

	private JSONObject user(String groupId, JSONObject role) {
		JSONObject u = new JSONObject();
		u.put("id", role.getIntValue("userId"));
		u.put("name", role.getString("username"));
		u.put("type", role.getIntValue("userType"));
		u.put("avatarThumb", role.getString("avatarThumb"));
		u.put("groupCard", cards.get(groupId + ":" + role.getIntValue("userId")));
		u.put("subject", "");
		u.put("flag", "");
		return u;
	}

	/** 10022: a discussion group named groupName of its creator and the members picked (addUsers). */
	private JSONObject create(String cmd, Map<String, Object> p, int userId, int userType) {
		String name = str(p, "groupName");
		if (name == null || name.trim().isEmpty()) {
			return Combine.reply(cmd, 0, "群组名称不能为空");
		}
		JSONObject d = new JSONObject();
		d.put("id", String.valueOf(8100001 + discussion().size()));
		d.put("name", name);
		d.put("creater", userId);
		d.put("classId", store.findRole(userId, userType).getIntValue("classId"));
		d.put("members", new JSONArray());
		JSONArray users = list(p.get("addUsers"));
		JSONObject creator = new JSONObject();
		creator.put("id", userId);
		creator.put("type", userType);
		users.add(0, creator);
		for (Object o : users) {
			JSONObject u = (JSONObject) o;
			if (!memberOf(d, u.getIntValue("id"), u.getIntValue("type"))) {
				JSONObject m = new JSONObject();
				m.put("id", u.getIntValue("id"));
				m.put("type", u.getIntValue("type"));
				d.getJSONArray("members").add(m);
			}
		}
		discussion().add(d);
		JSONObject r = Combine.reply(cmd, 1, "创建成功");
		r.put("id", d.getString("id"));
		return r;
	}

	/** 10023: renames a group (a discussion group only by its creator) and adds or removes members of a discussion group. */
	private JSONObject modify(String cmd, Map<String, Object> p, int userId) {
		String groupId = str(p, "groupId");
		JSONObject g = group(groupId);
		if (g == null) {
			return Combine.reply(cmd, 0, "群组不存在");
		}
		String name = str(p, "groupName");
		if (name == null || name.trim().isEmpty()) {
			return Combine.reply(cmd, 0, "群组名称不能为空");
		}
		JSONObject d = discussionGroup(groupId);
		if (d == null) {
			names.put(groupId, name);
			return Combine.reply(cmd, 1, "修改成功");
		}
		if (d.getIntValue("creater") != userId) {
			return Combine.reply(cmd, 0, "只有群主可以修改群组");
		}
		d.put("name", name);
		JSONArray members = d.getJSONArray("members");
		for (Object o : list(p.get("delUsers"))) {
			JSONObject u = (JSONObject) o;
			for (int i = members.size() - 1; i >= 0; i--) {
				JSONObject m = members.getJSONObject(i);
				if (m.getIntValue("id") == u.getIntValue("id") && m.getIntValue("type") == u.getIntValue("type")) {
					members.remove(i);
				}
			}
		}
		for (Object o : list(p.get("addUsers"))) {
			JSONObject u = (JSONObject) o;
			if (!memberOf(d, u.getIntValue("id"), u.getIntValue("type"))) {
				JSONObject m = new JSONObject();
				m.put("id", u.getIntValue("id"));
				m.put("type", u.getIntValue("type"));
				members.add(m);
			}
		}
		return Combine.reply(cmd, 1, "修改成功");
	}

	/** 100626: a teacher's classes and subjects (ContactsInformationDetailBean). */
	private JSONObject details(String cmd, int userId, int userType) {
		JSONObject role = store.findRole(userId, userType);
		if (role == null) {
			return Combine.reply(cmd, 0, "用户不存在");
		}
		JSONArray classes = new JSONArray();
		for (JSONObject clazz : store.classesOf(userId, userType, role.getIntValue("classId"))) {
			JSONObject c = new JSONObject();
			c.put("id", clazz.getIntValue("classId"));
			c.put("name", clazz.getString("className"));
			classes.add(c);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("classes", classes);
		JSONArray subjects = new JSONArray();
		for (Object s : role.containsKey("subjects") ? role.getJSONArray("subjects") : new JSONArray()) {
			JSONObject o = new JSONObject();
			o.put("name", s);
			subjects.add(o);
		}
		r.put("subjects", subjects);
		return r;
	}

	/** An account's business: opened only by a test's own call (Store.markOpened). */
	private boolean opened(int userId) {
		JSONObject account = store.account(store.phoneOfUser(userId));
		return account != null && account.getBooleanValue("opened");
	}

	/** 100228: the class apps (seed classApps, then the class's own products, seed classCpApps), not opened while the account's business is not. */
	private JSONObject apps(String cmd, int userId, int classId) {
		JSONArray items = new JSONArray();
		JSONArray apps = new JSONArray();
		apps.addAll(store.seeded("classApps"));
		for (Object o : store.seeded("classCpApps")) {
			if (((JSONObject) o).getIntValue("classId") == classId) {
				apps.add(o);
			}
		}
		for (Object o : apps) {
			JSONObject item = new JSONObject();
			item.putAll((JSONObject) o);
			item.put("isOpen", opened(userId) ? 1 : 0);
			items.add(item);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 100213: the class: school, head teacher, intro, members, how many joined the app. */
	private JSONObject classInfo(String cmd, int classId) {
		JSONObject clazz = store.clazz(classId);
		if (clazz == null) {
			return Combine.reply(cmd, 0, "班级不存在");
		}
		List<JSONObject> members = store.members(classId);
		JSONObject teacher = null;
		int inClass = 0;
		for (JSONObject m : members) {
			if (m.getIntValue("userType") == 1 && teacher == null) {
				teacher = m;
			}
			inClass += store.hasSession(m.getString("phone")) ? 1 : 0;
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("thumb", "");
		r.put("teacher", teacher == null ? "" : teacher.getString("username"));
		r.put("school", store.roles(members.get(0).getString("phone")).getJSONObject(0).getString("schoolName"));
		r.put("intro", intros.containsKey(String.valueOf(clazz.getIntValue("groupId"))) ? intros.get(String.valueOf(clazz.getIntValue("groupId"))) : "");
		r.put("members", members.size());
		r.put("inClass", inClass);
		r.put("notInClass", members.size() - inClass);
		return r;
	}

	/** 100215: the class's members who use the app (items) and those who never logged in (notInItems). */
	private JSONObject classMembers(String cmd, int classId) {
		if (store.clazz(classId) == null) {
			return Combine.reply(cmd, 0, "班级不存在");
		}
		JSONArray in = new JSONArray();
		JSONArray out = new JSONArray();
		for (JSONObject m : store.members(classId)) {
			JSONObject u = new JSONObject();
			u.put("userId", m.getIntValue("userId"));
			u.put("userName", m.getString("username"));
			u.put("userThumb", m.getString("avatarThumb"));
			u.put("userType", m.getIntValue("userType"));
			(store.hasSession(m.getString("phone")) ? in : out).add(u);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", in);
		r.put("notInItems", out);
		return r;
	}

	/** 10014: the server places a call from the caller's phone to the contacts picked (ctds), one minute each. */
	private JSONObject call(String cmd, Map<String, Object> p, int userId) {
		String phones = str(p, "ctds");
		if (phones == null || phones.isEmpty()) {
			return Combine.reply(cmd, 0, "请选择联系人");
		}
		int used = ctdUsed.containsKey(userId) ? ctdUsed.get(userId) : 0;
		if (used >= CTD_MINUTES) {
			JSONObject r = Combine.reply(cmd, 0, "本月通话时长已用完");
			r.put("resultState", 0);
			r.put("resultMsg", "本月通话时长已用完");
			return r;
		}
		// No call is placed in this stub: the request is only kept as a "ctdCall" record, and
		// exactly one minute is counted, however many contacts ctds names.
		ctdUsed.put(userId, used + 1);
		record("ctdCall", p, "ctds");
		JSONObject r = Combine.reply(cmd, 1, "系统正在为您接通电话，请注意接听");
		r.put("resultState", 1);
		r.put("resultMsg", r.getString("msg"));
		return r;
	}

	/** 100154: the committee group of a class, made once. */
	private JSONObject createCommittee(String cmd, int classId) {
		if (store.clazz(classId) == null) {
			return Combine.reply(cmd, 0, "班级不存在");
		}
		JSONObject c = committee(classId);
		if (c == null) {
			c = new JSONObject();
			c.put("id", 24000 + committees.size() + 1);
			c.put("classId", classId);
			c.put("jid", "committee" + c.getIntValue("id"));
			c.put("members", new JSONArray());
			committees.put(classId, c);
		}
		JSONObject r = Combine.reply(cmd, 1, "创建成功");
		r.put("id", c.getIntValue("id"));
		r.put("jid", c.getString("jid"));
		return r;
	}

	/** The committee group of a class (seed committees, then 100154), or null. */
	private JSONObject committee(int classId) {
		if (committees.isEmpty()) {
			for (Object o : store.seeded("committees")) {
				JSONObject c = new JSONObject();
				c.putAll((JSONObject) o);
				JSONArray members = new JSONArray();
				members.addAll(((JSONObject) o).getJSONArray("members"));
				c.put("members", members);
				committees.put(c.getIntValue("classId"), c);
			}
		}
		return committees.get(classId);
	}

	/** 100151: the committee group's members (of the class id): the class's teachers and the parents set as committee members. */
	private JSONObject committeeUsers(String cmd, int classId) {
		JSONObject c = committee(classId);
		if (c == null) {
			return Combine.reply(cmd, 0, "家委群不存在");
		}
		JSONArray items = new JSONArray();
		for (JSONObject m : store.members(c.getIntValue("classId"))) {
			if (m.getIntValue("userType") == 1 || c.getJSONArray("members").contains(m.getIntValue("userId"))) {
				items.add(parent(m, c));
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	private static JSONObject parent(JSONObject m, JSONObject c) {
		JSONObject u = new JSONObject();
		u.put("userId", m.getIntValue("userId"));
		u.put("userName", m.getString("username"));
		u.put("userThumb", m.getString("avatarThumb"));
		u.put("userType", m.getIntValue("userType"));
		u.put("stuName", m.getString("stuName"));
		u.put("isCommitteeman", c.getJSONArray("members").contains(m.getIntValue("userId")) ? 1 : 0);
		return u;
	}

	/** 100153: the parents of the class (id), with isCommitteeman. */
	private JSONObject classParents(String cmd, int classId) {
		JSONObject c = committee(classId);
		if (c == null) {
			return Combine.reply(cmd, 0, "家委群不存在");
		}
		JSONArray items = new JSONArray();
		for (JSONObject m : store.members(c.getIntValue("classId"))) {
			if (m.getIntValue("userType") == 2) {
				items.add(parent(m, c));
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 100152: adds (type 1) or removes (type 2) committee members, ids "a,b,". */
	private JSONObject setCommittee(String cmd, int classId, int type, String ids) {
		JSONObject c = committee(classId);
		if (c == null) {
			return Combine.reply(cmd, 0, "家委群不存在");
		}
		JSONArray members = c.getJSONArray("members");
		for (String s : (ids == null ? "" : ids).split(",")) {
			if (s.trim().isEmpty()) {
				continue;
			}
			Integer id = toInt(s.trim());
			if (type == 1 && !members.contains(id)) {
				members.add(id);
			} else if (type == 2) {
				members.remove(id);
			}
		}
		return Combine.reply(cmd, 1, "设置成功");
	}

	/** The committee of a class, or null. */
	public synchronized JSONObject committeeOf(int classId) {
		return committee(classId);
	}

	/** A group's name after renames: a discussion group's own, or a class group's new name (null when never renamed). */
	public synchronized String name(String groupId) {
		JSONObject d = discussionGroup(groupId);
		return d != null ? d.getString("name") : names.get(groupId);
	}

	/** A member's card in a group (100226), or null. */
	public synchronized String card(String groupId, int userId) {
		return cards.get(groupId + ":" + userId);
	}

	public synchronized boolean hasLeft(String groupId, int userType, int userId) {
		return left.contains(groupId + ":" + userType + ":" + userId);
	}

	private JSONArray discussion() {
		if (discussion == null) {
			discussion = new JSONArray();
			for (Object o : store.seeded("discussionGroups")) {
				JSONObject d = new JSONObject();
				d.putAll((JSONObject) o);
				JSONArray members = new JSONArray();
				members.addAll(((JSONObject) o).getJSONArray("members"));
				d.put("members", members);
				discussion.add(d);
			}
		}
		return discussion;
	}

	private JSONObject discussionGroup(String groupId) {
		for (Object o : discussion()) {
			if (((JSONObject) o).getString("id").equals(groupId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static boolean memberOf(JSONObject d, int userId, int userType) {
		for (Object o : d.getJSONArray("members")) {
			if (((JSONObject) o).getIntValue("id") == userId && ((JSONObject) o).getIntValue("type") == userType) {
				return true;
			}
		}
		return false;
	}

	private void record(String kind, Map<String, Object> p, String field) {
		JSONObject r = new JSONObject();
		r.put("userId", Combine.num(p, "userId"));
		r.put("userType", Combine.num(p, "userType"));
		r.put("classId", p.get("classId"));
		r.put(field, p.get(field));
		store.addRecord(kind, r);
	}

	private static JSONArray list(Object v) {
		if (v instanceof JSONArray) {
			return (JSONArray) v;
		}
		return v == null ? new JSONArray() : com.alibaba.fastjson.JSON.parseArray(String.valueOf(v));
	}

	private static String str(Map<String, Object> p, String key) {
		return Combine.str(p, key);
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
