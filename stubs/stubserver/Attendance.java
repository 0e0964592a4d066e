/*
 * Stand-in for the app's server (which cannot be had): attendance and leave, the commands of the
 * modules "attendance" and "classLeave" and the kid-location check of "classgroup". State in
 * memory, seeded from the "attendance" key of seed.json (schools that opened attendance, punch
 * records of students).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Punch records are read from the seed; leaves are kept as parents ask for them and teachers
 * approve them. Status of a leave: 0 pending, 1 approved, 2 refused, 4 cancelled. A student on an
 * approved leave counts as "vacate" in the class attendance of the days it covers.
 */
public class Attendance {

	/** Record types: 0 normal, 1 late, 2 left early, 3 no punch, 4 sick leave, 5 personal leave, 6 truant. */
	private static final int LATE = 1, EARLY = 2, NO_PUNCH = 3, SICK = 4, PERSONAL = 5, TRUANT = 6;

	private final Store store;
	private final Set<Integer> openedSchools = new HashSet<Integer>();
	private final Set<Integer> kidWhereOpened = new HashSet<Integer>();
	/** Each record: studentId, dt (ms), section, goOrLeave, type. */
	private final List<JSONObject> records = new ArrayList<JSONObject>();
	private final JSONObject icNumbers;
	private final List<JSONObject> leaves = new ArrayList<JSONObject>();
	/** userId → the child location device bound by that parent (deviceNumber, imei, serviceNumber). */
	private final Map<Integer, JSONObject> guards = new HashMap<Integer, JSONObject>();
	private final String guardServiceNumber;
	private int nextLeaveId = 1;

	Attendance(Store store, JSONObject seed) {
		this.store = store;
		JSONObject part = seed == null ? new JSONObject() : seed;
		for (Object id : part.getJSONArray("schools")) {
			openedSchools.add(((Number) id).intValue());
		}
		icNumbers = part.getJSONObject("icNumbers");
		guardServiceNumber = part.getString("guardServiceNumber");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (Object o : part.getJSONArray("records")) {
			JSONObject r = ((JSONObject) o).clone();
			try {
				r.put("dt", format.parse(r.getString("time")).getTime());
			} catch (ParseException e) {
				throw new IllegalArgumentException("bad record time " + r, e);
			}
			records.add(r);
		}
	}

	/** Has the school opened attendance (roles of its classes carry hasAttendance 1). */
	public synchronized boolean opened(int schoolId) {
		return openedSchools.contains(schoolId);
	}

	/** A test's own call: the child location service is opened for this user. */
	public synchronized void openKidWhere(int userId) {
		kidWhereOpened.add(userId);
	}

	/** The stored leaves (each: leaveId, userId, studentId, classId, beginTime, endTime, reason, status). */
	public synchronized List<JSONObject> leaves() {
		return new ArrayList<JSONObject>(leaves);
	}

	/** One command; key is module:cmd. */
	synchronized JSONObject handle(String key, Map<String, Object> p) {
		String cmd = Combine.str(p, "cmd");
		JSONObject role = store.findRole(Combine.num(p, "userId"), Combine.num(p, "userType"));
		if (role == null) {
			return Combine.reply(cmd, 4, "登录已失效，请重新登录");
		}
		switch (key) {
			case "attendance:1001216":
				return classAttendance(cmd, lng(p, "classId"), lng(p, "dt"));
			case "attendance:1001217":
				return abnormalDays(cmd, role, lng(p, "classId"), lng(p, "dt"));
			case "attendance:1001218":
				return childDay(cmd, role, lng(p, "dt"));
			case "classLeave:101001":
				return parentLeaves(cmd, role, Combine.num(p, "pageSize"), Combine.num(p, "startRow"));
			case "classLeave:101002":
				return askLeave(cmd, role, lng(p, "beginTime"), lng(p, "endTime"), Combine.str(p, "reason"));
			case "classLeave:101003":
				return setLeaveStatus(cmd, role, Combine.num(p, "classLeaveId"), Combine.num(p, "flag"));
			case "classLeave:101004":
				return teacherLeaves(cmd, role, lng(p, "beginTime"), lng(p, "endTime"), Combine.num(p, "flag"),
						Combine.num(p, "pageSize"), Combine.num(p, "startRow"));
			case "classLeave:101005":
				return pendingCount(cmd, role);
			case "attendance:100121":
				return sectionCounts(cmd, lng(p, "classId"), lng(p, "time"));
			case "attendance:100122":
				return sectionNames(cmd, lng(p, "classId"), lng(p, "time"), Combine.num(p, "type"));
			case "attendance:100123":
				return childPunches(cmd, role, lng(p, "date"));
			case "attendance:1001211":
				return studentsOf(cmd, lng(p, "classId"), lng(p, "date"), Combine.num(p, "section"),
						p.containsKey("goOrLeave") ? -1 : Combine.num(p, "type"),
						p.containsKey("goOrLeave") ? Combine.num(p, "goOrLeave") : -1);
			case "attendance:1001212":
				return recordsOf(cmd, Combine.num(p, "studentId"), System.currentTimeMillis(), Combine.num(p, "type"));
			case "attendance:1001213":
				return classStudents(cmd, lng(p, "classId"));
			case "attendance:1001214":
				return recordsOf(cmd, role.getIntValue("studentId"), lng(p, "dt"), Combine.num(p, "type") == 1 ? 1 : 2);
			case "attendance:1001215":
				return atSchool(cmd, lng(p, "classId"), lng(p, "date"));
			case "attendance:100124":
				return olderLeaves(cmd, role, Combine.num(p, "type"), lng(p, "start"), lng(p, "end"), lng(p, "lastId"),
						Combine.num(p, "pageSize"));
			case "attendance:100125":
				return olderApprove(cmd, role, Combine.str(p, "ids"), Combine.num(p, "state"));
			case "attendance:100127":
				return olderAsk(cmd, role, p);
			case "attendance:100128":
				return fileLeave(cmd, role, p);
			case "attendance:100129":
				return ownClass(cmd, role);
			case "cp:100913":
				return guardBinding(cmd, role);
			case "cp:100912":
				return bindGuard(cmd, role, Combine.str(p, "phone"), Combine.str(p, "imei"), Combine.num(p, "type"));
			case "classgroup:100229":
				return kidWhereOpened.contains(role.getIntValue("userId")) ? Combine.reply(cmd, 1, "已开通")
						: Combine.reply(cmd, 0, "未开通宝贝在哪儿");
			default:
				return Combine.reply(cmd, 0, "未知命令");
		}
	}

	// ---- attendance ----

	/** 1001216: per section and direction of the day, the names of late, truant, vacate and early students. */
	private JSONObject classAttendance(String cmd, long classId, long dt) {
		JSONArray items = new JSONArray();
		for (int section = 1; section <= 3; section++) {
			for (int goOrLeave = 0; goOrLeave <= 1; goOrLeave++) {
				JSONArray lates = new JSONArray(), truants = new JSONArray(), vacates = new JSONArray(),
						early = new JSONArray();
				boolean any = false;
				for (JSONObject student : students(classId)) {
					int studentId = student.getIntValue("studentId");
					String name = student.getString("stuName");
					if (onLeave(studentId, dt)) {
						vacates.add(name);
						any = true;
						continue;
					}
					for (JSONObject r : records) {
						if (r.getIntValue("studentId") != studentId || !sameDay(r.getLongValue("dt"), dt)
								|| r.getIntValue("section") != section || r.getIntValue("goOrLeave") != goOrLeave) {
							continue;
						}
						any = true;
						int type = r.getIntValue("type");
						if (type == LATE) {
							lates.add(name);
						} else if (type == NO_PUNCH || type == TRUANT) {
							truants.add(name);
						} else if (type == SICK || type == PERSONAL) {
							vacates.add(name);
						} else if (type == EARLY) {
							early.add(name);
						}
					}
				}
				if (any) {
					JSONObject item = new JSONObject();
					item.put("section", section);
					item.put("goOrLeave", goOrLeave);
					item.put("lates", lates);
					item.put("truants", truants);
					item.put("vacates", vacates);
					item.put("leaves", early);
					items.add(item);
				}
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("icNumber", "1");
		r.put("items", items);
		return r;
	}

	/** 1001217: days of the month of dt with an abnormal record: the parent's child, or a teacher's class. */
	private JSONObject abnormalDays(String cmd, JSONObject role, long classId, long dt) {
		Map<Integer, String> names = new HashMap<Integer, String>();
		if (role.getIntValue("userType") == 2) {
			names.put(role.getIntValue("studentId"), role.getString("stuName"));
		} else {
			for (JSONObject s : students(classId)) {
				names.put(s.getIntValue("studentId"), s.getString("stuName"));
			}
		}
		JSONArray items = new JSONArray();
		Set<Long> days = new HashSet<Long>();
		for (JSONObject r : records) {
			long day = startOfDay(r.getLongValue("dt"));
			if (names.containsKey(r.getIntValue("studentId")) && abnormal(r.getIntValue("type")) && sameMonth(day, dt)
					&& (role.getIntValue("userType") != 2 || days.add(day))) {
				JSONObject item = new JSONObject();
				item.put("dt", role.getIntValue("userType") == 2 ? day : r.getLongValue("dt"));
				item.put("type", r.getIntValue("type"));
				item.put("name", names.get(r.getIntValue("studentId")));
				item.put("icnumber", icNumbers.getString(r.getString("studentId")));
				items.add(item);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 1001218: the child's records of the day of dt. */
	private JSONObject childDay(String cmd, JSONObject role, long dt) {
		int studentId = role.getIntValue("studentId");
		JSONArray items = new JSONArray();
		for (JSONObject r : records) {
			if (r.getIntValue("studentId") == studentId && sameDay(r.getLongValue("dt"), dt)) {
				JSONObject item = new JSONObject();
				item.put("dt", r.getLongValue("dt"));
				item.put("goOrLeave", r.getIntValue("goOrLeave"));
				item.put("section", r.getIntValue("section"));
				item.put("type", r.getIntValue("type"));
				items.add(item);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		String ic = icNumbers.getString(String.valueOf(studentId));
		r.put("icNumber", ic == null ? "0" : ic);
		r.put("items", items);
		return r;
	}

	// ---- attendance, older screens ----

	/** The records of a class's students on the day of dt, newest last. */
	private List<JSONObject> classDay(long classId, long dt) {
		Set<Integer> ids = new HashSet<Integer>();
		for (JSONObject st : students(classId)) {
			ids.add(st.getIntValue("studentId"));
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : records) {
			if (ids.contains(r.getIntValue("studentId")) && sameDay(r.getLongValue("dt"), dt)) {
				list.add(r);
			}
		}
		return list;
	}

	/** 100121: per section, arrivals late / on leave / without punch and departures early / on leave. */
	private JSONObject sectionCounts(String cmd, long classId, long time) {
		JSONObject r = Combine.reply(cmd, 1, "成功");
		String[] names = { "am", "pm", "night" };
		for (int section = 1; section <= 3; section++) {
			int late = 0, goLeave = 0, notsign = 0, away = 0, backLeave = 0;
			for (JSONObject rec : classDay(classId, time)) {
				if (rec.getIntValue("section") != section) {
					continue;
				}
				int type = rec.getIntValue("type");
				boolean onLeave = type == SICK || type == PERSONAL;
				if (rec.getIntValue("goOrLeave") == 0) {
					late += type == LATE ? 1 : 0;
					goLeave += onLeave ? 1 : 0;
					notsign += type == NO_PUNCH || type == TRUANT ? 1 : 0;
				} else {
					away += type == EARLY ? 1 : 0;
					backLeave += onLeave ? 1 : 0;
				}
			}
			JSONObject go = new JSONObject();
			go.put("late", late);
			go.put("leave", goLeave);
			go.put("notsign", notsign);
			JSONObject back = new JSONObject();
			back.put("away", away);
			back.put("leave", backLeave);
			r.put(names[section - 1] + "go", go);
			r.put(names[section - 1] + "back", back);
		}
		return r;
	}

	/** 100122: the names, comma separated, behind the counts of one section. */
	private JSONObject sectionNames(String cmd, long classId, long time, int section) {
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (JSONObject st : students(classId)) {
			names.put(st.getIntValue("studentId"), st.getString("stuName"));
		}
		StringBuilder late = new StringBuilder(), leave = new StringBuilder(), notsign = new StringBuilder(),
				early = new StringBuilder(), away = new StringBuilder();
		for (JSONObject rec : classDay(classId, time)) {
			if (rec.getIntValue("section") != section) {
				continue;
			}
			int type = rec.getIntValue("type");
			StringBuilder to = type == LATE ? late : type == SICK || type == PERSONAL ? leave
					: type == NO_PUNCH ? notsign : type == EARLY ? early : type == TRUANT ? away : null;
			if (to != null) {
				to.append(to.length() > 0 ? "," : "").append(names.get(rec.getIntValue("studentId")));
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("late", late.toString());
		r.put("leave", leave.toString());
		r.put("notsign", notsign.toString());
		r.put("leaveEarly", early.toString());
		r.put("away", away.toString());
		return r;
	}

	/** 100123: the child's punch times of the day per section (0 = no punch). */
	private JSONObject childPunches(String cmd, JSONObject role, long date) {
		JSONObject r = Combine.reply(cmd, 1, "成功");
		String[] names = { "am", "pm", "night" };
		for (int section = 1; section <= 3; section++) {
			JSONObject times = new JSONObject();
			times.put("go", 0L);
			times.put("leave", 0L);
			for (JSONObject rec : records) {
				if (rec.getIntValue("studentId") == role.getIntValue("studentId") && sameDay(rec.getLongValue("dt"), date)
						&& rec.getIntValue("section") == section && rec.getIntValue("type") != NO_PUNCH) {
					times.put(rec.getIntValue("goOrLeave") == 0 ? "go" : "leave", rec.getLongValue("dt"));
				}
			}
			r.put(names[section - 1], times);
		}
		return r;
	}

	/** 1001211: the class's students with records of a section (0 any), a type or a direction (-1 any) that day. */
	private JSONObject studentsOf(String cmd, long classId, long date, int section, int type, int goOrLeave) {
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (JSONObject st : students(classId)) {
			names.put(st.getIntValue("studentId"), st.getString("stuName"));
		}
		JSONArray items = new JSONArray();
		for (JSONObject rec : classDay(classId, date)) {
			if ((section > 0 && rec.getIntValue("section") != section) || (type >= 0 && rec.getIntValue("type") != type)
					|| (goOrLeave >= 0 && rec.getIntValue("goOrLeave") != goOrLeave)) {
				continue;
			}
			JSONObject item = new JSONObject();
			item.put("userId", rec.getIntValue("studentId"));
			item.put("userName", names.get(rec.getIntValue("studentId")));
			item.put("icNumber", icNumbers.getString(rec.getString("studentId")));
			item.put("type", rec.getIntValue("type"));
			item.put("dt", rec.getLongValue("dt"));
			items.add(item);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 1001212 / 1001214: a student's records of the day of dt (span 1), of its week (2) or month (3). */
	private JSONObject recordsOf(String cmd, int studentId, long dt, int span) {
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(startOfDay(dt));
		if (span == 2) {
			from.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
		} else if (span == 3) {
			from.set(Calendar.DAY_OF_MONTH, 1);
		}
		Calendar to = (Calendar) from.clone();
		to.add(span == 2 ? Calendar.WEEK_OF_YEAR : span == 3 ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
		JSONArray items = new JSONArray();
		for (JSONObject rec : records) {
			long t = rec.getLongValue("dt");
			if (rec.getIntValue("studentId") == studentId && t >= from.getTimeInMillis() && t < to.getTimeInMillis()) {
				JSONObject item = new JSONObject();
				item.put("dt", t);
				item.put("section", rec.getIntValue("section"));
				item.put("goOrLeave", rec.getIntValue("goOrLeave"));
				item.put("type", rec.getIntValue("type"));
				items.add(item);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 1001213: the students of a class. */
	private JSONObject classStudents(String cmd, long classId) {
		JSONArray items = new JSONArray();
		for (JSONObject st : students(classId)) {
			JSONObject item = new JSONObject();
			item.put("stuId", st.getIntValue("studentId"));
			item.put("stuName", st.getString("stuName"));
			item.put("icNumber", icNumbers.getString(st.getString("studentId")));
			items.add(item);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 1001215: how many entered / left school and dormitory that day (types 7 to 10). */
	private JSONObject atSchool(String cmd, long classId, long date) {
		JSONArray items = new JSONArray();
		for (int type = 7; type <= 10; type++) {
			int count = 0;
			for (JSONObject rec : classDay(classId, date)) {
				count += rec.getIntValue("type") == type ? 1 : 0;
			}
			JSONObject item = new JSONObject();
			item.put("type", type);
			item.put("count", count);
			items.add(item);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	// ---- leave ----

	/** 101002: a parent asks leave for the child. */
	private JSONObject askLeave(String cmd, JSONObject role, long begin, long end, String reason) {
		String refused = ask(role, begin, end, reason);
		return refused == null ? Combine.reply(cmd, 1, "请假已提交") : Combine.reply(cmd, 0, refused);
	}

	/** A parent's leave request (as 101002 stores it); null when stored, else why it was refused. */
	public synchronized String ask(int parentUserId, long begin, long end, String reason) {
		JSONObject role = store.findRole(parentUserId, 2);
		return role == null ? "只有家长可以请假" : ask(role, begin, end, reason);
	}

	/** The reason is needed and the leave must not end before it begins. */
	private String ask(JSONObject role, long begin, long end, String reason) {
		if (role.getIntValue("userType") != 2) {
			return "只有家长可以请假";
		}
		if (reason == null || reason.trim().isEmpty()) {
			return "请填写请假事由";
		}
		if (begin <= 0 || end <= 0 || end < begin) {
			return "结束时间不能早于开始时间";
		}
		JSONObject leave = new JSONObject();
		leave.put("leaveId", nextLeaveId++);
		leave.put("userId", role.getIntValue("userId"));
		leave.put("studentId", role.getIntValue("studentId"));
		leave.put("stuName", role.getString("stuName"));
		leave.put("classId", role.getIntValue("classId"));
		leave.put("className", role.getString("className"));
		leave.put("beginTime", begin);
		leave.put("endTime", end);
		leave.put("createDate", System.currentTimeMillis());
		leave.put("reason", reason);
		leave.put("status", 0);
		leave.put("avatar", role.getString("avatarThumb"));
		leave.put("parentName", role.getString("username"));
		leave.put("phone", role.getString("phone"));
		leaves.add(leave);
		return null;
	}

	/** 101003: flag 1 approve or 2 refuse, 4 cancel. */
	private JSONObject setLeaveStatus(String cmd, JSONObject role, int leaveId, int flag) {
		String refused = decide(role, leaveId, flag);
		return refused == null ? Combine.reply(cmd, 1, "操作成功") : Combine.reply(cmd, 0, refused);
	}

	/** A teacher approves (1) or refuses (2) a leave, as 101003 does; null when done, else why not. */
	public synchronized String decide(int teacherUserId, int leaveId, int flag) {
		JSONObject role = store.findRole(teacherUserId, 1);
		return role == null ? "无权处理该请假" : decide(role, leaveId, flag);
	}

	/**
	 * Approve or refuse by a teacher of the leave's class, cancel (4) by the parent who asked; only
	 * a pending leave can change.
	 */
	private String decide(JSONObject role, int leaveId, int flag) {
		JSONObject leave = leave(leaveId);
		if (leave == null) {
			return "请假不存在";
		}
		boolean allowed = flag == 4 ? leave.getIntValue("userId") == role.getIntValue("userId")
				&& role.getIntValue("userType") == 2
				: (flag == 1 || flag == 2) && teaches(role, leave.getIntValue("classId"));
		if (!allowed) {
			return "无权处理该请假";
		}
		if (leave.getIntValue("status") != 0) {
			return flag == 4 ? "请假已审批，不能取消" : "该请假已处理";
		}
		leave.put("status", flag);
		return null;
	}

	/** 101001: the parent's own leaves, newest first, page startRow (from 1) of pageSize. */
	private JSONObject parentLeaves(String cmd, JSONObject role, int pageSize, int startRow) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject l : leaves) {
			if (l.getIntValue("userId") == role.getIntValue("userId")) {
				mine.add(0, l);
			}
		}
		return page(cmd, mine, pageSize, Math.max(startRow, 1));
	}

	/** 101004: leaves of the teacher's classes, flag 0 pending, 1 handled (touching the days begin..end when given). */
	private JSONObject teacherLeaves(String cmd, JSONObject role, long begin, long end, int flag, int pageSize,
			int startRow) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject l : leaves) {
			if (!teaches(role, l.getIntValue("classId"))) {
				continue;
			}
			boolean pending = l.getIntValue("status") == 0;
			boolean inRange = begin <= 0 || end <= 0 || (l.getLongValue("endTime") >= startOfDay(begin)
					&& l.getLongValue("beginTime") < startOfDay(end) + 86400000L);
			if (flag == 0 ? pending : !pending && inRange) {
				list.add(0, l);
			}
		}
		return page(cmd, list, pageSize, Math.max(startRow, 1));
	}

	/** 101005: leaves waiting for this teacher (or this parent's own pending ones). */
	private JSONObject pendingCount(String cmd, JSONObject role) {
		int count = 0;
		for (JSONObject l : leaves) {
			boolean mine = role.getIntValue("userType") == 1 ? teaches(role, l.getIntValue("classId"))
					: l.getIntValue("userId") == role.getIntValue("userId");
			if (mine && l.getIntValue("status") == 0) {
				count++;
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("count", count);
		return r;
	}

	// ---- leave, older screens (module attendance) ----

	/** Status codes of the older screens: 0 unseen, 3 cancelled, 4 expired, 5 agreed, 6 refused. */
	private static final int[] OLDER_STATUS = { 0, 5, 6, 4, 3 };

	/**
	 * 100124: type 1 pending and 2 handled leaves of the teacher's classes (2 touching the days
	 * start..end when given), 3 the parent's own, 4 those the teacher filed; newest first, older than lastId (a creation
	 * time) when given.
	 */
	private JSONObject olderLeaves(String cmd, JSONObject role, int type, long start, long end, long lastId,
			int pageSize) {
		JSONArray items = new JSONArray();
		int unread = 0;
		for (int i = leaves.size() - 1; i >= 0; i--) {
			JSONObject l = leaves.get(i);
			boolean pending = l.getIntValue("status") == 0;
			boolean teacher = teaches(role, l.getIntValue("classId"));
			if (teacher && pending) {
				unread++;
			}
			boolean inRange = start <= 0 || end <= 0 || (l.getLongValue("endTime") >= startOfDay(start)
					&& l.getLongValue("beginTime") < startOfDay(end) + 86400000L);
			boolean wanted = type == 1 ? teacher && pending : type == 2 ? teacher && !pending && inRange
					: type == 3 ? l.getIntValue("userId") == role.getIntValue("userId")
					: type == 4 && l.getIntValue("filedBy") == role.getIntValue("userId");
			if (wanted && (lastId <= 0 || l.getLongValue("createDate") < lastId)
					&& (pageSize <= 0 || items.size() < pageSize)) {
				JSONObject item = new JSONObject();
				item.put("id", l.getIntValue("leaveId"));
				item.put("name", l.getString("stuName"));
				item.put("parentName", l.getString("parentName"));
				item.put("phone", l.getString("phone"));
				item.put("className", l.getString("className"));
				item.put("content", l.getString("reason"));
				item.put("startdt", String.valueOf(l.getLongValue("beginTime")));
				item.put("enddt", String.valueOf(l.getLongValue("endTime")));
				item.put("dt", String.valueOf(l.getLongValue("createDate")));
				item.put("status", OLDER_STATUS[l.getIntValue("status")]);
				items.add(item);
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		r.put("unReadCount", unread);
		return r;
	}

	/** 100125: approve (state 1) or refuse (2) the leaves ids ("3,7,"), stopping at the first that cannot be. */
	private JSONObject olderApprove(String cmd, JSONObject role, String ids, int state) {
		for (String id : (ids == null ? "" : ids).split(",")) {
			if (!id.trim().isEmpty()) {
				String refused = decide(role, Integer.parseInt(id.trim()), state);
				if (refused != null) {
					return Combine.reply(cmd, 0, refused);
				}
			}
		}
		return Combine.reply(cmd, 1, state == 1 ? "已同意" : "已拒绝");
	}

	/** 100127: a parent asks leave, confirming with the account password. */
	private JSONObject olderAsk(String cmd, JSONObject role, Map<String, Object> p) {
		if (!store.checkPassword(role.getString("phone"), Combine.str(p, "password"))) {
			return Combine.reply(cmd, 0, "密码错误");
		}
		String refused = ask(role, lng(p, "startTime"), lng(p, "endTime"), Combine.str(p, "content"));
		return refused == null ? Combine.reply(cmd, 1, "请假已提交") : Combine.reply(cmd, 0, refused);
	}

	/** 100129: the class a teacher files leave for (the class of the teacher's role). */
	private JSONObject ownClass(String cmd, JSONObject role) {
		if (role.getIntValue("userType") != 1) {
			return Combine.reply(cmd, 0, "只有老师可以代学生请假");
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("id", role.getIntValue("classId"));
		return r;
	}

	/**
	 * 100128: a teacher files leave for the children of the parents picked (receiverIds "5,9,"), in
	 * a class the teacher teaches; stored approved, listed by 100124 type 4.
	 */
	private JSONObject fileLeave(String cmd, JSONObject role, Map<String, Object> p) {
		int classId = Combine.num(p, "classId");
		if (!teaches(role, classId)) {
			return Combine.reply(cmd, 0, "只能为所带班级的学生请假");
		}
		List<JSONObject> parents = new ArrayList<JSONObject>();
		for (String id : String.valueOf(Combine.str(p, "receiverIds")).split(",")) {
			JSONObject parent = null;
			for (JSONObject m : students(classId)) {
				if (String.valueOf(m.getIntValue("userId")).equals(id.trim())) {
					parent = m;
				}
			}
			if (parent == null && !id.trim().isEmpty()) {
				return Combine.reply(cmd, 0, "所选家长不在该班级");
			} else if (parent != null) {
				parents.add(parent);
			}
		}
		if (parents.isEmpty()) {
			return Combine.reply(cmd, 0, "请选择须请假的学生家长");
		}
		for (JSONObject parent : parents) {
			String refused = ask(parent, lng(p, "startTime"), lng(p, "endTime"), Combine.str(p, "content"));
			if (refused != null) {
				return Combine.reply(cmd, 0, refused);
			}
			leaves.get(leaves.size() - 1).put("status", 1);
			leaves.get(leaves.size() - 1).put("filedBy", role.getIntValue("userId"));
		}
		return Combine.reply(cmd, 1, "请假成功");
	}

	// ---- child device guard (module cp) ----

	/** 100913: is a location device bound for the parent's child, and which. */
	private JSONObject guardBinding(String cmd, JSONObject role) {
		JSONObject guard = guards.get(role.getIntValue("userId"));
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("isBinding", guard == null ? 0 : 1);
		if (guard != null) {
			r.putAll(guard);
		}
		return r;
	}

	/** 100912: binds (type 1) or changes (type 2) the device: an 11-digit package card number and a 15-digit IMEI. */
	private JSONObject bindGuard(String cmd, JSONObject role, String phone, String imei, int type) {
		if (role.getIntValue("userType") != 2) {
			return Combine.reply(cmd, 0, "只有家长可以绑定");
		}
		if (phone == null || !phone.matches("1\\d{10}")) {
			return Combine.reply(cmd, 0, "定位套餐卡号为11位");
		}
		if (imei == null || !imei.matches("\\d{15}")) {
			return Combine.reply(cmd, 0, "IMEI码为15位数字");
		}
		boolean bound = guards.containsKey(role.getIntValue("userId"));
		if (type == 1 && bound) {
			return Combine.reply(cmd, 0, "已绑定设备，请修改绑定");
		}
		if (type == 2 && !bound) {
			return Combine.reply(cmd, 0, "尚未绑定设备");
		}
		JSONObject guard = new JSONObject();
		guard.put("deviceNumber", phone);
		guard.put("imei", imei);
		guard.put("serviceNumber", guardServiceNumber);
		guards.put(role.getIntValue("userId"), guard);
		return Combine.reply(cmd, 1, "绑定成功");
	}

	private static JSONObject page(String cmd, List<JSONObject> list, int pageSize, int page) {
		int size = pageSize > 0 ? pageSize : list.size();
		int from = Math.min((page - 1) * size, list.size());
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("classLeaveDtoList", new JSONArray(new ArrayList<Object>(list.subList(from, Math.min(from + size,
				list.size())))));
		return r;
	}

	// ---- helpers ----

	private JSONObject leave(int leaveId) {
		for (JSONObject l : leaves) {
			if (l.getIntValue("leaveId") == leaveId) {
				return l;
			}
		}
		return null;
	}

	private boolean teaches(JSONObject role, int classId) {
		JSONObject clazz = store.clazz(classId);
		return role.getIntValue("userType") == 1 && clazz != null
				&& clazz.getJSONArray("teacherIds").contains(role.getIntValue("userId"));
	}

	/** The students of a class: its parents' roles (studentId, stuName). */
	private List<JSONObject> students(long classId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (store.clazz((int) classId) == null) {
			return list;
		}
		for (JSONObject m : store.members((int) classId)) {
			if (m.getIntValue("userType") == 2) {
				list.add(m);
			}
		}
		return list;
	}

	private boolean onLeave(int studentId, long dt) {
		for (JSONObject l : leaves) {
			if (l.getIntValue("studentId") == studentId && l.getIntValue("status") == 1
					&& l.getLongValue("beginTime") <= startOfDay(dt) + 86400000L - 1
					&& l.getLongValue("endTime") >= startOfDay(dt)) {
				return true;
			}
		}
		return false;
	}

	/** Late, early, no punch, leave or truant (not normal, not entering or leaving school or dormitory). */
	private static boolean abnormal(int type) {
		return type >= LATE && type <= TRUANT;
	}

	private static long startOfDay(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static boolean sameDay(long a, long b) {
		return startOfDay(a) == startOfDay(b);
	}

	private static boolean sameMonth(long a, long b) {
		Calendar x = Calendar.getInstance();
		x.setTimeInMillis(a);
		Calendar y = Calendar.getInstance();
		y.setTimeInMillis(b);
		return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.MONTH) == y.get(Calendar.MONTH);
	}

	private static long lng(Map<String, Object> p, String key) {
		Object v = p.get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v == null ? 0 : Long.parseLong(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
