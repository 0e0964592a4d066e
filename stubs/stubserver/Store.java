/*
 * Stand-in for the app's server (which cannot be had): the server's state, held in memory and
 * seeded at start from seed.json (schools, classes, accounts with their roles, start-up data).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * In-memory state of the stub server. Methods are synchronized: the server answers on several
 * threads and a test may call in at the same time.
 */
public class Store {

	/** Where the seed is looked for when it is not on the class path (the project folder as working dir). */
	private static final String SEED_FILE = "stubs/stubserver/seed.json";

	private final JSONObject seed;
	private final Map<Integer, JSONObject> schools = new HashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> classes = new HashMap<Integer, JSONObject>();
	/** phone → account (password, opened, auditStatus, joinClassRecordId, roles). */
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	/** session → phone of the account that logged in. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** phone → last SMS code sent (10002). */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** recordId → join-class request waiting for audit (100043 without the class teacher's phone). */
	private final Map<Integer, JSONObject> joinRecords = new HashMap<Integer, JSONObject>();
	/** userId → CP products the user bound (REST bindUser). */
	private final Map<Integer, List<Integer>> boundCps = new HashMap<Integer, List<Integer>>();
	/** uuid → desktop QR login (101000). */
	private final Map<String, JSONObject> scanLogins = new HashMap<String, JSONObject>();
	/** phone → text of the last SMS sent. */
	private final Map<String, String> smsTexts = new HashMap<String, String>();
	/** userId → message switch (10006), 1 on / 0 off. */
	private final Map<Integer, Integer> messageSwitch = new HashMap<Integer, Integer>();
	private final Random random = new Random();
	private final List<JSONObject> homeworks = new ArrayList<JSONObject>();
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private final List<byte[]> uploads = new ArrayList<byte[]>();
	/** The school-home circle and the interest circles (Circles). */
	private final Circles circles;
	/** The GZ expert topics and their comments (ExpertTopics). */
	private final ExpertTopics expertTopics;
	/** Class-circle membership: students, invitations, join applications (ClassCircle). */
	private final ClassCircle classCircle;
	/** Products, carts and orders of the shop. */
	private final Shop shop;
	private Attendance attendance;
	/** kind → what clients stored (questions asked, comments, favourites, tokens), oldest first. */
	private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
	/** Chat messages and the IM server's topics (Messages). */
	private final Messages messages = new Messages(this);
	/** Groups, class info, the committee and click-to-dial (Contacts). */
	private final Contacts contacts = new Contacts(this);

	public Store() {
		this(loadSeed());
	}

	public Store(JSONObject seed) {
		this.seed = seed;
		for (Object o : seed.getJSONArray("schools")) {
			JSONObject school = (JSONObject) o;
			schools.put(school.getInteger("schoolId"), school);
		}
		for (Object o : seed.getJSONArray("classes")) {
			JSONObject clazz = (JSONObject) o;
			classes.put(clazz.getInteger("classId"), clazz);
		}
		for (Object o : seed.getJSONArray("accounts")) {
			JSONObject account = (JSONObject) o;
			accounts.put(account.getString("phone"), account);
		}
		circles = new Circles(this, seed);
		expertTopics = new ExpertTopics(this, seed);
		classCircle = new ClassCircle(this, seed);
		shop = new Shop(this, seed);
	}

	public Circles circles() {
		return circles;
	}

	public ExpertTopics expertTopics() {
		return expertTopics;
	}

	public ClassCircle classCircle() {
		return classCircle;
	}

	public Messages messages() {
		return messages;
	}

	public Contacts contacts() {
		return contacts;
	}

	/** Reads seed.json from the class path, else from stubs/stubserver/ under the working directory. */
	static JSONObject loadSeed() {
		try {
			InputStream in = Store.class.getResourceAsStream("seed.json");
			if (in == null) {
				in = new FileInputStream(new File(SEED_FILE));
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub server seed not found: " + SEED_FILE, e);
		}
	}

	// ---- accounts and sessions ----

	public synchronized JSONObject account(String phone) {
		return phone == null ? null : accounts.get(phone);
	}

	public synchronized boolean checkPassword(String phone, String password) {
		JSONObject account = account(phone);
		return account != null && account.getString("password").equals(password);
	}

	/** Starts a session for the account and returns its key. */
	public synchronized String newSession(String phone) {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, phone);
		return session;
	}

	public synchronized boolean isSession(String session) {
		return sessions.containsKey(session);
	}

	/** Ends the session (logout); true when it was known. */
	public synchronized boolean endSession(String session) {
		return session != null && sessions.remove(session) != null;
	}

	/** True while the account has a session that has not logged out. */
	public synchronized boolean hasSession(String phone) {
		return sessions.containsValue(phone);
	}

	/** The account's roles as the client reads them (Role fields), level 0 while not opened. */
	public synchronized JSONArray roles(String phone) {
		JSONObject account = account(phone);
		JSONArray items = new JSONArray();
		for (Object o : account.getJSONArray("roles")) {
			JSONObject role = new JSONObject();
			role.putAll((JSONObject) o);
			JSONObject school = schools.get(role.getInteger("schoolId"));
			JSONObject clazz = classes.get(role.getInteger("classId"));
			if (school != null) {
				role.put("schoolName", school.getString("schoolName"));
				role.put("areaAbb", school.getString("areaAbb"));
			}
			if (clazz != null) {
				role.put("className", clazz.getString("className"));
			}
			role.put("hasAttendance", attendance().opened(role.getIntValue("schoolId")) ? 1 : 0);
			role.put("phone", phone);
			role.put("account", phone);
			if (!account.getBooleanValue("opened")) {
				role.put("level", 0);
			}
			items.add(role);
		}
		return items;
	}

	/** The roles a login answers: each carries the login's new session, which the app reads from its role. */
	public synchronized JSONArray loginRoles(String phone) {
		String session = newSession(phone);
		JSONArray items = roles(phone);
		for (Object o : items) {
			((JSONObject) o).put("session", session);
		}
		return items;
	}

	/** The role (as sent at login) with this userId and userType, or null. */
	public synchronized JSONObject findRole(int userId, int userType) {
		for (String phone : accounts.keySet()) {
			for (Object o : roles(phone)) {
				JSONObject role = (JSONObject) o;
				if (role.getIntValue("userId") == userId && role.getIntValue("userType") == userType) {
					return role;
				}
			}
		}
		return null;
	}

	/** The stored role (as seeded, to be changed in place) with this userId and userType, or null. */
	public synchronized JSONObject storedRole(int userId, int userType) {
		for (JSONObject account : accounts.values()) {
			for (Object o : account.getJSONArray("roles")) {
				JSONObject role = (JSONObject) o;
				if (role.getIntValue("userId") == userId && role.getIntValue("userType") == userType) {
					return role;
				}
			}
		}
		return null;
	}

	/** Phone of the account owning a userId, or null. */
	public synchronized String phoneOfUser(int userId) {
		for (JSONObject account : accounts.values()) {
			for (Object o : account.getJSONArray("roles")) {
				if (((JSONObject) o).getIntValue("userId") == userId) {
					return account.getString("phone");
				}
			}
		}
		return null;
	}

	/** Phone of the account that holds the session, or null. */
	public synchronized String phoneOfSession(String session) {
		return session == null ? null : sessions.get(session);
	}

	public synchronized void setPassword(String phone, String password) {
		account(phone).put("password", password);
	}

	/**
	 * A new account (registration), business not opened: one parent's role bound to no class
	 * (accountId -1), as the app reads an account that has not joined one; auditStatus -1 until
	 * it sends a join request.
	 */
	public synchronized JSONObject addAccount(String phone, String password) {
		JSONObject account = new JSONObject();
		account.put("phone", phone);
		account.put("password", password);
		account.put("opened", false);
		account.put("auditStatus", -1);
		account.put("joinClassRecordId", 0);
		account.put("roles", new JSONArray());
		accounts.put(phone, account);
		JSONObject role = new JSONObject();
		role.put("userType", 2);
		role.put("level", 0);
		role.put("accountId", -1);
		role.put("username", phone);
		addRole(phone, role);
		return account;
	}

	/** Moves the account to a new phone number and ends its sessions. */
	public synchronized void changePhone(String phone, String newPhone) {
		JSONObject account = accounts.remove(phone);
		account.put("phone", newPhone);
		accounts.put(newPhone, account);
		sessions.values().removeIf(phone::equals);
	}

	/** Cancels the account (its roles and sessions go with it). */
	public synchronized void removeAccount(String phone) {
		accounts.remove(phone);
		sessions.values().removeIf(phone::equals);
	}

	/** Adds a role to the account (a joined class, which takes the place of a role bound to none); returns it with its new userId. */
	public synchronized JSONObject addRole(String phone, JSONObject role) {
		account(phone).getJSONArray("roles").removeIf(o -> ((JSONObject) o).getIntValue("accountId") == -1);
		int userId = 3000;
		for (JSONObject account : accounts.values()) {
			for (Object o : account.getJSONArray("roles")) {
				userId = Math.max(userId, ((JSONObject) o).getIntValue("userId") + 1);
			}
		}
		role.put("userId", userId);
		account(phone).getJSONArray("roles").add(role);
		return role;
	}

	/** Keeps a join-class request waiting for the teacher's audit; returns its record id. */
	public synchronized int addJoinRecord(String phone, JSONObject record) {
		int id = joinRecords.size() + 1;
		record.put("recordId", id);
		joinRecords.put(id, record);
		account(phone).put("auditStatus", 0);
		account(phone).put("joinClassRecordId", id);
		return id;
	}

	public synchronized JSONObject joinRecord(int recordId) {
		return joinRecords.get(recordId);
	}

	/** Binds a user to a CP product (bindUser). */
	public synchronized void bindCp(int userId, int cpId) {
		boundCps.computeIfAbsent(userId, k -> new ArrayList<Integer>()).add(cpId);
	}

	/** The CP products a user is bound to. */
	public synchronized List<Integer> boundCps(int userId) {
		return boundCps.getOrDefault(userId, new ArrayList<Integer>());
	}

	/** A desktop's QR login waiting to be scanned (the web page shows its uuid in a QR code). */
	public synchronized String newScanLogin() {
		String uuid = UUID.randomUUID().toString();
		JSONObject scan = new JSONObject();
		scan.put("state", "waiting");
		scanLogins.put(uuid, scan);
		return uuid;
	}

	/** The QR login: state (waiting, scanned, confirmed, cancelled), phone, and session once confirmed. */
	public synchronized JSONObject scanLogin(String uuid) {
		return uuid == null ? null : scanLogins.get(uuid);
	}

	/** The text of the last SMS the server sent to the phone (a code or a new password), or null. */
	public synchronized String lastSms(String phone) {
		return smsTexts.get(phone);
	}

	/** Records an SMS the server sends (there is no SMS gateway here). */
	public synchronized void sendSms(String phone, String text) {
		smsTexts.put(phone, text);
	}

	// ---- billing: only a test may open a business ----

	/** A test's own call: marks the account's business opened (its roles get their seeded level). */
	public synchronized void markOpened(String phone) {
		account(phone).put("opened", true);
	}

	/** Rows of the open-business lists (10008) of one type, from the seed's openBusiness. */
	public synchronized List<JSONObject> openBusinessRows(int type) {
		String key = new String[] {"", "cities", "districts", "schools", "classes", "businesses"}[type < 1 || type > 5 ? 0 : type];
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray rows = key.isEmpty() ? null : seed.getJSONObject("openBusiness").getJSONArray(key);
		for (Object o : rows == null ? new JSONArray() : rows) {
			list.add((JSONObject) o);
		}
		return list;
	}

	/** A user's business orders (seed businessOrders: id, userId, businessCode). */
	public synchronized List<JSONObject> businessOrders(int userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray("businessOrders")) {
			if (((JSONObject) o).getIntValue("userId") == userId) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	/** A business (open-business list type 5) by its code, or null. */
	public synchronized JSONObject business(String code) {
		for (JSONObject row : openBusinessRows(5)) {
			if (row.getString("id").equals(code)) {
				return row;
			}
		}
		return null;
	}

	/** The number that takes business orders by SMS. */
	public synchronized String billingPhone() {
		return seed.getJSONObject("openBusiness").getString("billingPhone");
	}

	/** The shop's state; a test pays an order through it (shop().pay(orderId)). */
	public Shop shop() {
		return shop;
	}

	// ---- SMS codes ----

	/** Makes and keeps a 6-digit code for the phone, as the SMS would carry it. */
	public synchronized String sendSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		sendSms(phone, code);
		return code;
	}

	/** Checks a code once: a matching code is used up. */
	public synchronized boolean useSmsCode(String phone, String code) {
		if (code != null && code.equals(smsCodes.get(phone))) {
			smsCodes.remove(phone);
			return true;
		}
		return false;
	}

	// ---- message switch ----

	public synchronized void setMessageSwitch(int userId, int open) {
		messageSwitch.put(userId, open);
	}

	/** The stored switch of a user, or null when the client never sent one. */
	public synchronized Integer messageSwitch(int userId) {
		return messageSwitch.get(userId);
	}

	// ---- schools and classes ----

	public synchronized JSONObject clazz(int classId) {
		return classes.get(classId);
	}

	/** The class whose class group has this id, or null. */
	public synchronized JSONObject classOfGroup(int groupId) {
		for (JSONObject clazz : classes.values()) {
			if (clazz.getIntValue("groupId") == groupId) {
				return clazz;
			}
		}
		return null;
	}

	/** Every class, in seed order. */
	public synchronized List<JSONObject> allClasses() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray("classes")) {
			list.add((JSONObject) o);
		}
		return list;
	}

	/** Classes of a role: a teacher's classes (teacherIds), a parent's own class. */
	public synchronized List<JSONObject> classesOf(int userId, int userType, int classId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray("classes")) {
			JSONObject clazz = (JSONObject) o;
			boolean teaches = userType == 1 && clazz.getJSONArray("teacherIds").contains(userId);
			if (teaches || clazz.getIntValue("classId") == classId) {
				list.add(clazz);
			}
		}
		return list;
	}

	/** Roles (as sent at login) that belong to a class: its teachers and its parents. */
	public synchronized List<JSONObject> members(int classId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject clazz = classes.get(classId);
		for (String phone : accounts.keySet()) {
			for (Object o : roles(phone)) {
				JSONObject role = (JSONObject) o;
				int userId = role.getIntValue("userId");
				boolean teacher = role.getIntValue("userType") == 1
						&& clazz.getJSONArray("teacherIds").contains(userId);
				boolean parent = role.getIntValue("userType") == 2 && role.getIntValue("classId") == classId;
				if (teacher || parent) {
					list.add(role);
				}
			}
		}
		return list;
	}

	/** Attendance and leave (the "attendance" part of the seed). */
	public synchronized Attendance attendance() {
		if (attendance == null) {
			attendance = new Attendance(this, seed.getJSONObject("attendance"));
		}
		return attendance;
	}

	// ---- start-up data ----

	public synchronized JSONArray sensitiveWords() {
		return seed.getJSONArray("sensitiveWords");
	}

	public synchronized JSONArray relationships() {
		return seed.getJSONArray("relationships");
	}

	public synchronized JSONArray cpWhitelist() {
		return seed.getJSONArray("cpWhitelist");
	}

	public synchronized JSONObject advert() {
		return seed.getJSONObject("advert");
	}

	public synchronized JSONObject appVersion() {
		return seed.getJSONObject("appVersion");
	}

	public synchronized JSONArray recommendCps() {
		return seed.getJSONArray("recommendCps");
	}

	/** School benefits of one school. */
	public synchronized JSONArray schoolInterest(int schoolId) {
		JSONArray list = new JSONArray();
		for (Object o : seed.getJSONArray("schoolInterest")) {
			JSONObject item = (JSONObject) o;
			if (item.getIntValue("schoolId") == schoolId) {
				list.add(item);
			}
		}
		return list;
	}

	// ---- class albums, timetables, term dates ----

	/** Class-album photos (seed albumPhotos, then uploads): id, classId, uploader, addresses, desc, dt, likes, comments. */
	private JSONArray photos;
	/** classId → the class's timetable (seed timetables, then saves). */
	private Map<Integer, JSONObject> timetables;
	/** schoolId → {start, end} term dates in ms (seed terms, then saves). */
	private Map<Integer, JSONObject> terms;

	/** The photos of every class; callers hold the store's lock while they read or change them. */
	public synchronized JSONArray photos() {
		if (photos == null) {
			photos = seed.containsKey("albumPhotos") ? seed.getJSONArray("albumPhotos") : new JSONArray();
			for (Object o : photos) {
				((JSONObject) o).putIfAbsent("likes", new JSONArray());
				((JSONObject) o).putIfAbsent("comments", new JSONArray());
			}
		}
		return photos;
	}

	/** Keeps a new photo under the next id and returns it. */
	public synchronized JSONObject addPhoto(JSONObject photo) {
		long id = 0;
		for (Object o : photos()) {
			id = Math.max(id, ((JSONObject) o).getLongValue("id"));
		}
		photo.put("id", id + 1);
		photo.put("likes", new JSONArray());
		photo.put("comments", new JSONArray());
		photos().add(photo);
		return photo;
	}

	/** The timetables by class; callers hold the store's lock while they read or change them. */
	public synchronized Map<Integer, JSONObject> timetables() {
		if (timetables == null) {
			timetables = new HashMap<Integer, JSONObject>();
			if (seed.containsKey("timetables")) {
				for (Object o : seed.getJSONArray("timetables")) {
					timetables.put(((JSONObject) o).getInteger("classId"), (JSONObject) o);
				}
			}
		}
		return timetables;
	}

	/** The courses a timetable is made of. */
	public synchronized JSONArray scheduleCourses() {
		return seed.getJSONArray("scheduleCourses");
	}

	/** The term dates of a school, or null. */
	public synchronized JSONObject term(int schoolId) {
		if (terms == null) {
			terms = new HashMap<Integer, JSONObject>();
			if (seed.containsKey("terms")) {
				for (Object o : seed.getJSONArray("terms")) {
					terms.put(((JSONObject) o).getInteger("schoolId"), (JSONObject) o);
				}
			}
		}
		return terms.get(schoolId);
	}

	public synchronized void setTerm(int schoolId, long start, long end) {
		JSONObject term = new JSONObject();
		term.put("schoolId", schoolId);
		term.put("start", start);
		term.put("end", end);
		term(schoolId);
		terms.put(schoolId, term);
	}

	// ---- uploaded files ----

	/** Keeps an uploaded file; returns its name under /files/. */
	public synchronized String saveUpload(byte[] data) {
		uploads.add(data);
		return String.valueOf(uploads.size());
	}

	/** An uploaded file by its name, else a file the seed names (seed files: name → content), or null. */
	public synchronized byte[] upload(String name) {
		try {
			int n = Integer.parseInt(name);
			return n >= 1 && n <= uploads.size() ? uploads.get(n - 1) : null;
		} catch (NumberFormatException e) {
			String seeded = seed.containsKey("files") ? seed.getJSONObject("files").getString(name) : null;
			return seeded == null ? null : seeded.getBytes(StandardCharsets.UTF_8);
		}
	}

	// ---- news, information, activities, customer service, favourites ----

	/** A seeded list by its key in seed.json (empty when absent). */
	public synchronized JSONArray seeded(String key) {
		JSONArray list = seed.getJSONArray(key);
		return list == null ? new JSONArray() : list;
	}

	public synchronized JSONObject seededObject(String key) {
		return seed.getJSONObject(key);
	}

	/** What clients stored under a kind, oldest first. */
	public synchronized List<JSONObject> records(String kind) {
		List<JSONObject> list = records.get(kind);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	public synchronized void addRecord(String kind, JSONObject record) {
		List<JSONObject> list = records.get(kind);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			records.put(kind, list);
		}
		list.add(record);
	}

	// ---- homework ----

	public synchronized JSONArray subjects() {
		return seed.getJSONArray("subjects");
	}

	/** The feedback options of homework: "elapsed" (time spent) or "difficulty". */
	public synchronized JSONArray homeworkOptions(String kind) {
		return seed.getJSONObject("homeworkOptions").getJSONArray(kind);
	}

	/** Stores a new homework and gives it its id. */
	public synchronized long addHomework(JSONObject homework) {
		long id = homeworks.size() + 1;
		homework.put("id", id);
		homeworks.add(homework);
		return id;
	}

	public synchronized JSONObject homework(long id) {
		return id >= 1 && id <= homeworks.size() ? homeworks.get((int) id - 1) : null;
	}

	/** All homework, oldest first. */
	public synchronized List<JSONObject> homeworks() {
		return new ArrayList<JSONObject>(homeworks);
	}

	// ---- notices and plans ----

	/** Stores a new notice (or plan) and gives it its id. */
	public synchronized long addNotice(JSONObject notice) {
		long id = notices.size() + 1;
		notice.put("id", id);
		notices.add(notice);
		return id;
	}

	public synchronized JSONObject notice(long id) {
		return id >= 1 && id <= notices.size() ? notices.get((int) id - 1) : null;
	}

	/** All notices and plans, oldest first. */
	public synchronized List<JSONObject> notices() {
		return new ArrayList<JSONObject>(notices);
	}
}
