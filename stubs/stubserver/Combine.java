/*
 * Stand-in for the app's server (which cannot be had): the combine-protocol commands,
 * POST ROOT/mobile3/pull/combine/<module> with "cmd" and the common fields of ShareData.getAppInfo.
 */
package stubserver;

import cn.teltaren.ssp.util.encryption.PasswordEncryptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers one combine request. Commands are told apart by module and cmd together; each reply
 * carries state (1 ok), msg, cmd and dt, plus the fields the client reads.
 */
public class Combine {

	private final Store store;
	private final Albums albums;
	private final Schedule schedule;
	private final News news;
	private final Homework homework;
	private final Cents cents;
	private final Notice notice;
	private final Account account;
	private final Business business;

	public Combine(Store store) {
		this.store = store;
		this.albums = new Albums(store);
		this.schedule = new Schedule(store);
		this.news = new News(store);
		this.homework = new Homework(store);
		this.cents = new Cents(store);
		this.notice = new Notice(store);
		this.account = new Account(store);
		this.business = new Business(store);
	}

	/** A JSON request of a module (post JSON body, or get query). */
	public JSONObject handle(String module, Map<String, Object> p) {
		String cmd = str(p, "cmd");
		if (!sessionOk(module, cmd, p)) {
			return reply(cmd, 4, "登录已失效，请重新登录");
		}
		String key = module + ":" + cmd;
		if (Cents.handles(module, cmd)) {
			return cents.handle(module, cmd, p);
		}
		if (cents.isTaskCommand(key) && p.remove("centsTaskSeen") == null) {
			// a points task's command: answered as usual, then the task counts as done
			p.put("centsTaskSeen", true);
			JSONObject r = handle(module, p);
			cents.taskCommand(key, p, r);
			return r;
		}
		if (Contacts.KEYS.contains(key)) {
			return store.contacts().handle(key, cmd, p);
		}
		if ("homework".equals(module)) {
			return homework.handle(cmd, p);
		}
		if ("notice".equals(module)) {
			return notice.handle(cmd, p);
		}
		switch (key) {
			case "sys:10001":
				return passwordLogin(cmd, p);
			case "sys:100019":
				return codeLogin(cmd, p);
			case "sys:10002":
				return sendCode(cmd, p);
			case "sys:10005":
				store.endSession(str(p, "session"));
				return reply(cmd, 1, "退出成功");
			case "sys:10004":
				return account.setPassword(cmd, p);
			case "sys:100042":
				return account.register(cmd, p);
			case "sys:100017":
				return account.changePhone(cmd, p);
			case "sys:100011":
				return p.containsKey("businessCode") ? business.smsTemplate(cmd, p) : account.cancel(cmd, p);
			case "sys:100013": {
				JSONObject r = reply(cmd, 1, "成功");
				r.put("isTrue", 1);
				return r;
			}
			case "sys:10008":
				return business.findData(cmd, p);
			case "sys:100035":
				return business.platformUrl(cmd, p);
			case "main:10074":
				return schoolIntro(cmd, p);
			case "sys:100012":
				return business.open(cmd, p);
			case "cp:100826":
				return business.exchange(cmd, p);
			case "cp:10002":
				return business.orderCode(cmd, p);
			case "cp:10092":
				return business.openByCode(cmd, p);
			case "cp:10093":
				return business.orders(cmd, p);
			case "cp:10094":
				return business.order(cmd, p);
			case "sys:100026":
				return account.details(cmd, p);
			case "sys:100027":
				return account.saveDetails(cmd, p);
			case "sys:10007":
				return account.avatar(cmd, p);
			case "sys:100018": {
				JSONObject r = reply(cmd, 1, "成功");
				r.put("isChangePhone", 1);
				return r;
			}
			case "sys:100048":
				return account.joinOptions(cmd, p);
			case "sys:100043":
				return account.joinClass(cmd, p);
			case "sys:100046":
				return account.joinRecord(cmd, p);
			case "login:101000":
				return account.scanLogin(cmd, p);
			case "sys:100033":
				return checkUser(cmd, p);
			case "sys:100023":
				return userInfo(cmd, p);
			case "sys:100020": {
				JSONObject r = reply(cmd, 1, "成功");
				StringBuilder words = new StringBuilder();
				for (Object w : store.sensitiveWords()) {
					if (words.length() > 0) {
						words.append(',');
					}
					words.append(w);
				}
				r.put("content", words.toString());
				return r;
			}
			case "sys:10006":
				store.setMessageSwitch(num(p, "userId"), num(p, "open"));
				return reply(cmd, 1, "设置成功");
			case "main:100732": {
				JSONObject r = reply(cmd, 1, "成功");
				r.putAll(store.advert());
				return r;
			}
			case "main:100727":
				return reply(cmd, 1, "成功");
			case "cp:100827": {
				JSONObject r = reply(cmd, 1, "成功");
				r.put("items", store.cpWhitelist());
				return r;
			}
			case "cp:10081":
			case "cp:10082":
			case "cp:10083":
			case "cp:10084":
			case "cp:10088":
			case "cp:10089":
			case "cp:10090":
			case "cp:10095":
			case "cp:10096":
			case "cp:10097":
			case "cp:10099":
			case "cp:100910":
			case "cp:100911":
			case "jxhd:50005":
			case "address:10027":
			case "address:10028":
			case "address:10029":
			case "main:10072":
			case "main:100717":
				return new Found(store).handle(key, cmd, p);
			case "basedata:50004":
				return checkVersion(cmd, p);
			case "basedata:50001":
			case "basedata:20005":
				return classList(cmd, p);
			case "html5:10041":
			case "html5:10042":
			case "html5:10043":
			case "html5:10045":
			case "html5:10046":
			case "html5:10048":
			case "html5:10049":
			case "html5:100410":
			case "html5:100412":
			case "html5:100411":
			case "html5:100413":
			case "html5:100414":
			case "html5:100415":
			case "html5:10044":
			case "html5:10047":
				return num(p, "type") == ExpertTopics.TYPE ? store.expertTopics().handle(cmd, p)
						: store.circles().handle(cmd, p);
			case "html5:100416":
				return store.expertTopics().handle(cmd, p);
			case "main:100725":
			case "main:100724":
			case "sys:100047":
			case "sys:100044":
			case "sys:100045":
			case "sys:100050":
				return store.classCircle().handle(cmd, p);
			case "attendance:1001216":
			case "attendance:1001217":
			case "attendance:1001218":
			case "classLeave:101001":
			case "classLeave:101002":
			case "classLeave:101003":
			case "classLeave:101004":
			case "classLeave:101005":
			case "attendance:100121":
			case "attendance:100122":
			case "attendance:100123":
			case "attendance:1001211":
			case "attendance:1001212":
			case "attendance:1001213":
			case "attendance:1001214":
			case "attendance:1001215":
			case "attendance:100124":
			case "attendance:100125":
			case "attendance:100127":
			case "attendance:100128":
			case "attendance:100129":
			case "cp:100912":
			case "cp:100913":
			case "classgroup:100229":
				return store.attendance().handle(key, p);
			case "albums:10051":
			case "albums:10052":
			case "albums:10053":
			case "albums:10054":
			case "albums:10055":
			case "albums:10057":
			case "albums:10058":
			case "albums:100510":
			case "albums:100511":
			case "albums:100512":
			case "albums:100513":
			case "albums:100514":
				return albums.handle(cmd, p);
			case "timetable:100301":
			case "timetable:100302":
			case "timetable:100303":
			case "timetable:100304":
			case "timetable:100305":
			case "main:100715":
			case "main:100718":
				return schedule.handle(cmd, p);
			case "cp:100825":
			case "main:100720":
			case "main:100734":
			case "main:100731":
			case "main:100721":
			case "main:100722":
			case "main:100723":
			case "basedata:50006":
			case "main:100712":
			case "main:100713":
			case "main:100141":
			case "main:10078":
			case "main:100710":
			case "main:10079":
			case "main:10073":
			case "main:10071":
			case "activity:10076":
			case "main:100711":
				return news.handle(key, cmd, p);
			case "jxhd:100131":
				return store.messages().chat(cmd, p);
			case "jxhd:10011":
				return store.messages().list(cmd, p);
			case "basedata:50008":
				return account.gradesOrClasses(cmd, p);
			case "sys:100029": {
				JSONObject r = reply(cmd, 1, "成功");
				r.put("relationships", store.relationships());
				return r;
			}
			default:
				return reply(cmd, 0, "未知命令");
		}
	}

	/** An encrypted-zip request: {"postKey": encrypt(json)} (or the plain JSON); answers gzip of JSON. */
	public JSONObject handleZip(String module, String body) {
		JSONObject wrapper = JSON.parseObject(body);
		Map<String, Object> p = wrapper;
		if (wrapper.containsKey("postKey")) {
			String json = decrypt(wrapper.getString("postKey"));
			if (json == null) {
				return reply(null, 0, "参数错误");
			}
			p = JSON.parseObject(json);
		}
		String cmd = str(p, "cmd");
		if (!sessionOk(module, cmd, p)) {
			return reply(cmd, 4, "登录已失效，请重新登录");
		}
		if ("address:10021".equals(module + ":" + cmd)) {
			return contacts(cmd, p);
		}
		return reply(cmd, 0, "未知命令");
	}

	/** main 10074: the user's school, its name and introduction (seed "schoolIntros"). */
	private JSONObject schoolIntro(String cmd, Map<String, Object> p) {
		JSONObject r = reply(cmd, 1, "成功");
		for (Object o : store.seeded("schools")) {
			if (((JSONObject) o).getIntValue("schoolId") == num(p, "schoolId")) {
				r.put("name", ((JSONObject) o).getString("schoolName"));
			}
		}
		for (Object o : store.seeded("schoolIntros")) {
			if (((JSONObject) o).getIntValue("schoolId") == num(p, "schoolId")) {
				r.put("content", ((JSONObject) o).getString("content"));
			}
		}
		return r;
	}

	/** A session the client sends must be one the server gave out, except on the login commands. */
	private boolean sessionOk(String module, String cmd, Map<String, Object> p) {
		String session = str(p, "session");
		if (session == null || session.isEmpty()) {
			return true;
		}
		if ("sys".equals(module) && ("10001".equals(cmd) || "100019".equals(cmd)
				|| "10002".equals(cmd) || "10005".equals(cmd))) {
			return true;
		}
		return store.isSession(session);
	}

	private JSONObject passwordLogin(String cmd, Map<String, Object> p) {
		if (str(p, "username") == null) {
			return oneKeyLogin(cmd, p);
		}
		String phone = decrypt(str(p, "username"));
		String password = decrypt(str(p, "password"));
		if (phone == null || password == null) {
			return reply(cmd, 0, "参数错误");
		}
		if (store.account(phone) == null) {
			return reply(cmd, 0, "该账号不存在");
		}
		if (!store.checkPassword(phone, password)) {
			return reply(cmd, 0, "账号或密码错误");
		}
		return loginOk(cmd, phone, p);
	}

	/** 10001 with uniToken (one-key login): the carrier's check names the number the token is for. */
	private JSONObject oneKeyLogin(String cmd, Map<String, Object> p) {
		String phone = com.cmic.sso.sdk.b.b.a_2.numberOf(str(p, "uniToken"));
		if (phone == null) {
			return reply(cmd, 0, "一键登录认证失败，请使用其他方式登录");
		}
		if (store.account(phone) == null) {
			return reply(cmd, 0, "该手机号未注册");
		}
		return loginOk(cmd, phone, p);
	}

	private JSONObject codeLogin(String cmd, Map<String, Object> p) {
		String phone = decrypt(str(p, "username"));
		String code = decrypt(str(p, "authCode"));
		if (phone == null || code == null) {
			return reply(cmd, 0, "参数错误");
		}
		if (store.account(phone) == null) {
			return reply(cmd, 0, "该账号不存在");
		}
		if (!store.useSmsCode(phone, code)) {
			return reply(cmd, 0, "验证码错误");
		}
		return loginOk(cmd, phone, p);
	}

	/**
	 * Login reply as PageFragment reads it: session, items (the roles, each with the session), and authToken =
	 * encrypt("session,machineCode") that ties the session to the device that asked.
	 */
	private JSONObject loginOk(String cmd, String phone, Map<String, Object> p) {
		JSONObject r = reply(cmd, 1, "登录成功");
		JSONArray items = store.loginRoles(phone);
		String session = items.getJSONObject(0).getString("session");
		r.put("session", session);
		r.put("items", items);
		try {
			r.put("authToken", PasswordEncryptor.encrypt(session + "," + str(p, "machineCode")));
		} catch (Exception e) {
			return reply(cmd, 0, "登录失败");
		}
		return r;
	}

	/** 10002: sends a code; types 3 (login) and 0 (reset password) need a known account. */
	private JSONObject sendCode(String cmd, Map<String, Object> p) {
		String phone = str(p, "phoneNumber");
		int type = num(p, "type");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return reply(cmd, 0, "手机号码格式不正确");
		}
		if ((type == 3 || type == 0) && store.account(phone) == null) {
			return reply(cmd, 0, "该手机号未注册");
		}
		if (type == 4 && store.account(phone) != null) {
			return reply(cmd, 0, "该手机号已被使用");
		}
		store.sendSmsCode(phone);
		return reply(cmd, 1, "验证码已发送，请注意查收");
	}

	/** 100033: does the role still exist; the account's join-class audit state. */
	private JSONObject checkUser(String cmd, Map<String, Object> p) {
		int userId = num(p, "userId");
		JSONObject role = store.findRole(userId, num(p, "userType"));
		JSONObject r = reply(cmd, 1, "成功");
		r.put("isExists", role == null ? 0 : 1);
		JSONObject account = role == null ? null : store.account(store.phoneOfUser(userId));
		r.put("auditStatus", account == null ? -1 : account.getIntValue("auditStatus"));
		r.put("joinClassRecordId", account == null ? 0 : account.getIntValue("joinClassRecordId"));
		return r;
	}

	/**
	 * 100023: the signed-in role's level (0 while its account is not opened), points (beans), and
	 * its class's committee group when it belongs to it (its teachers, the parents made members).
	 */
	private JSONObject userInfo(String cmd, Map<String, Object> p) {
		String phone = store.phoneOfSession(str(p, "session"));
		JSONObject r = reply(cmd, 1, "成功");
		r.put("isCommittee", 0);
		r.put("committeeId", 0);
		r.put("committeeJid", "");
		for (Object o : phone == null ? new JSONArray() : store.roles(phone)) {
			JSONObject role = (JSONObject) o;
			if (role.getIntValue("userId") == num(p, "userId") && role.getIntValue("userType") == num(p, "userType")) {
				r.put("level", role.getIntValue("level"));
				JSONObject committee = store.contacts().committeeOf(role.getIntValue("classId"));
				if (committee != null && (role.getIntValue("userType") == 1
						|| committee.getJSONArray("members").contains(role.getIntValue("userId")))) {
					r.put("isCommittee", 1);
					r.put("committeeId", committee.getIntValue("id"));
					r.put("committeeJid", committee.getString("jid"));
				}
			}
		}
		JSONObject points = store.seededObject("cents").getJSONObject("users").getJSONObject(str(p, "userId"));
		r.put("userPoints", points == null ? 0 : points.getIntValue("beans"));
		return r;
	}

	/** 50004: is there a version newer than the client's appVersion. */
	private JSONObject checkVersion(String cmd, Map<String, Object> p) {
		JSONObject latest = store.appVersion();
		boolean hasNew = compareVersions(latest.getString("latest"), str(p, "appVersion")) > 0;
		JSONObject r = reply(cmd, 1, "成功");
		r.put("appVersion", latest.getString("latest"));
		r.put("hasNew", hasNew);
		r.put("downUrl", hasNew ? latest.getString("downUrl") : "");
		r.put("isHardUpgrade", hasNew ? latest.getIntValue("isHardUpgrade") : 0);
		r.put("updateMsg", hasNew ? latest.getString("updateMsg") : "");
		r.put("resultState", 1);
		r.put("resultMsg", hasNew ? "有新版本" : "已是最新版本");
		return r;
	}

	/** 50001, 20005 (a teacher's classes): the role's classes (ClassItem id, name, groupId); code 10000 is the GD home's success. */
	private JSONObject classList(String cmd, Map<String, Object> p) {
		JSONArray items = new JSONArray();
		for (JSONObject clazz : store.classesOf(num(p, "userId"), num(p, "userType"), num(p, "classId"))) {
			JSONObject item = new JSONObject();
			item.put("id", clazz.getIntValue("classId"));
			item.put("name", clazz.getString("className"));
			item.put("groupId", clazz.getIntValue("groupId"));
			items.add(item);
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("code", 10000);
		r.put("items", items);
		return r;
	}

	/**
	 * 10021: the contact book of the role (ContactsBean): for each of its classes a teachers group
	 * (type 1), a parents group (type 2) and the class group (type 20); contacts = the classes'
	 * members but the user, with the ids of their groups.
	 */
	private JSONObject contacts(String cmd, Map<String, Object> p) {
		int userId = num(p, "userId");
		int userType = num(p, "userType");
		JSONArray groups = new JSONArray();
		Map<String, JSONObject> contacts = new LinkedHashMap<String, JSONObject>();
		for (JSONObject clazz : store.classesOf(userId, userType, num(p, "classId"))) {
			int classId = clazz.getIntValue("classId");
			String className = clazz.getString("className");
			int teachersId = classId * 10 + 1;
			int parentsId = classId * 10 + 2;
			int classGroupId = clazz.getIntValue("groupId");
			List<JSONObject> members = store.members(classId);
			int teachers = 0;
			int parents = 0;
			for (JSONObject m : members) {
				int type = m.getIntValue("userType");
				if (type == 1) {
					teachers++;
				} else {
					parents++;
				}
				if (m.getIntValue("userId") == userId && type == userType) {
					continue;
				}
				String key = type + ":" + m.getIntValue("userId");
				JSONObject c = contacts.get(key);
				if (c == null) {
					c = new JSONObject();
					c.put("id", m.getIntValue("userId"));
					c.put("userId", m.getIntValue("userId"));
					c.put("name", m.getString("username"));
					c.put("type", type);
					c.put("phone", m.getString("phone"));
					c.put("shortPhone", "");
					c.put("avatarThumb", m.getString("avatarThumb"));
					c.put("stuName", m.getString("stuName"));
					c.put("stuNumber", m.getString("stuNumber"));
					c.put("studentId", m.getIntValue("studentId"));
					c.put("relation", m.getString("relation"));
					c.put("signature", "");
					c.put("onlineStatus", 0);
					// the click-to-dial picker offers only contacts whose business is opened
					c.put("xxtEnable", store.account(m.getString("phone")).getBooleanValue("opened") ? 1 : 0);
					c.put("status", 1);
					c.put("groupIds", "");
					contacts.put(key, c);
				}
				String ids = c.getString("groupIds");
				String own = (type == 1 ? teachersId : parentsId) + "," + classGroupId;
				c.put("groupIds", ids.isEmpty() ? own : ids + "," + own);
			}
			groups.add(group(teachersId, className + "老师", 1, teachers));
			groups.add(group(parentsId, className + "家长", 2, parents));
			groups.add(group(classGroupId, className, 20, teachers + parents));
		}
		store.contacts().adjust(userId, userType, groups);
		JSONObject r = reply(cmd, 1, "成功");
		r.put("contacts", new JSONArray(new ArrayList<Object>(contacts.values())));
		r.put("groups", groups);
		r.put("disableGroups", new JSONArray());
		// the same groups as the older group lists read them: class groups (isClassGroup 1) and the others (2)
		JSONArray community = new JSONArray();
		JSONArray other = new JSONArray();
		for (Object o : groups) {
			JSONObject g = new JSONObject((JSONObject) o);
			if (g.getIntValue("type") == 20) {
				g.put("isClassGroup", 1);
				community.add(g);
			} else if (g.getIntValue("type") == 21) {
				g.put("isClassGroup", 2);
				other.add(g);
			}
		}
		r.put("communityGroupList", community);
		r.put("otherGroupList", other);
		return r;
	}

	private static JSONObject group(int id, String name, int type, int count) {
		JSONObject g = new JSONObject();
		g.put("id", id);
		g.put("name", name);
		g.put("type", type);
		g.put("belong", "1");
		g.put("count", count);
		g.put("thumb", "");
		return g;
	}

	/**
	 * The reply to an upload: the address of the (first) stored file, under the names the
	 * upload callers read (original and thumb for pictures, audio for voice with its duration in ms,
	 * pic, url, documentAddress with originalFileName and type 1 picture / 2 document), and all of them.
	 */
	static JSONObject uploaded(List<String> addresses, List<String> fileNames, byte[] first) {
		if (addresses.isEmpty()) {
			return reply("-100", 0, "没有文件");
		}
		JSONObject r = reply("-100", 1, "上传成功");
		String address = addresses.get(0);
		r.put("original", address);
		r.put("thumb", address);
		r.put("audio", address);
		r.put("duration", amrMillis(first));
		r.put("pic", address);
		r.put("url", address);
		r.put("urls", addresses);
		r.put("documentAddress", address);
		r.put("originalFileName", fileNames.get(0));
		r.put("type", fileNames.get(0).toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)") ? 1 : 2);
		return r;
	}

	/** The length of an AMR-NB clip (the recorder's format): 20 ms a frame; 0 for other files. */
	static int amrMillis(byte[] clip) {
		int[] sizes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
		if (clip == null || !new String(clip, 0, Math.min(6, clip.length), java.nio.charset.StandardCharsets.ISO_8859_1).equals("#!AMR\n")) {
			return 0;
		}
		int frames = 0;
		for (int at = 6; at < clip.length; at += sizes[(clip[at] >> 3) & 0x0F]) {
			frames++;
		}
		return frames * 20;
	}

	/** Envelope of every reply: state, msg, cmd, dt. */
	static JSONObject reply(String cmd, int state, String msg) {
		JSONObject r = new JSONObject(true);
		r.put("state", state);
		r.put("msg", msg);
		r.put("cmd", cmd == null ? "" : cmd);
		r.put("dt", String.valueOf(System.currentTimeMillis()));
		return r;
	}

	/** The client's cipher (PasswordEncryptor), as the server shares it; null when the text does not decrypt. */
	private static String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			return PasswordEncryptor.decrypt(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"); a missing part counts as 0. */
	private static int compareVersions(String a, String b) {
		if (a == null || b == null) {
			return 0;
		}
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? toInt(x[i].replaceAll("\\D", "")) : 0;
			int v = i < y.length ? toInt(y[i].replaceAll("\\D", "")) : 0;
			if (u != v) {
				return u < v ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String str(Map<String, Object> p, String key) {
		Object v = p.get(key);
		return v == null ? null : String.valueOf(v);
	}

	static int num(Map<String, Object> p, String key) {
		Object v = p.get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		return v == null ? 0 : toInt(String.valueOf(v));
	}
}
