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
	/** userId → message switch (10006), 1 on / 0 off. */
	private final Map<Integer, Integer> messageSwitch = new HashMap<Integer, Integer>();
	private final Random random = new Random();
	private final List<JSONObject> homeworks = new ArrayList<JSONObject>();
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private final List<byte[]> uploads = new ArrayList<byte[]>();
	/** The school-home circle and the interest circles (Circles). */
	private final Circles circles;
	/** Class-circle membership: students, invitations, join applications (ClassCircle). */
	private final ClassCircle classCircle;
	/** kind → what clients stored (questions asked, comments, favourites, tokens), oldest first. */
	private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
	/** Chat messages and the IM server's topics (Messages). */
	private final Messages messages = new Messages();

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
		classCircle = new ClassCircle(this, seed);
	}

	public Circles circles() {
		return circles;
	}

	public ClassCircle classCircle() {
		return classCircle;
	}

	public Messages messages() {
		return messages;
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
			role.put("phone", phone);
			role.put("account", phone);
			if (!account.getBooleanValue("opened")) {
				role.put("level", 0);
			}
			items.add(role);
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

	// ---- billing: only a test may open a business ----

	/** A test's own call: marks the account's business opened (its roles get their seeded level). */
	public synchronized void markOpened(String phone) {
		account(phone).put("opened", true);
	}

	// ---- SMS codes ----

	/** Makes and keeps a 6-digit code for the phone, as the SMS would carry it. */
	public synchronized String sendSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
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

	// ---- start-up data ----

	public synchronized JSONArray sensitiveWords() {
		return seed.getJSONArray("sensitiveWords");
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

	/** An uploaded file by its name, or null. */
	public synchronized byte[] upload(String name) {
		try {
			int n = Integer.parseInt(name);
			return n >= 1 && n <= uploads.size() ? uploads.get(n - 1) : null;
		} catch (NumberFormatException e) {
			return null;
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
