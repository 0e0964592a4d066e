/*
 * Stand-in for the app's server (which cannot be had): the timetable commands of module
 * "timetable" (courses, a teacher's classes, a class's timetable, save, delete) and the term
 * dates of module "main" (100715, 100718), on the state kept in Store.
 */
package stubserver;

import static stubserver.Combine.num;
import static stubserver.Combine.reply;
import static stubserver.Combine.str;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One timetable or term command; the caller is the role named by the request's userId and userType. */
class Schedule {

	/** A timetable: seven days of at most ten periods. */
	private static final int DAYS = 7;
	private static final int PERIODS = 10;

	private final Store store;

	Schedule(Store store) {
		this.store = store;
	}

	JSONObject handle(String cmd, Map<String, Object> p) {
		synchronized (store) {
			switch (cmd) {
				case "100304": {
					JSONObject r = reply(cmd, 1, "成功");
					r.put("courses", store.scheduleCourses());
					return r;
				}
				case "100305":
					return teacherClasses(cmd, p);
				case "100303":
					return timetable(cmd, p);
				case "100301":
					return save(cmd, p);
				case "100302":
					return delete(cmd, p);
				case "100715":
					return term(cmd, p);
				case "100718":
					return setTerm(cmd, p);
				default:
					return reply(cmd, 0, "未知命令");
			}
		}
	}

	/** 100305: the teacher's classes: id, name, courseId (the timetable's id), type 1 when it has one. */
	private JSONObject teacherClasses(String cmd, Map<String, Object> p) {
		JSONArray classes = new JSONArray();
		for (JSONObject clazz : store.classesOf(num(p, "userId"), num(p, "userType") == 1 ? 1 : 0, 0)) {
			JSONObject t = store.timetables().get(clazz.getIntValue("classId"));
			JSONObject item = new JSONObject();
			item.put("id", clazz.getString("classId"));
			item.put("name", clazz.getString("className"));
			item.put("courseId", t == null ? "" : t.getString("id"));
			item.put("type", t == null ? 0 : 1);
			classes.add(item);
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("classes", classes);
		return r;
	}

	/** 100303: the class's timetable with who changed it last; without one, no timetable field. */
	private JSONObject timetable(String cmd, Map<String, Object> p) {
		JSONObject t = store.timetables().get(num(p, "classId"));
		JSONObject r = reply(cmd, 1, t == null ? "该班级还没有课程表" : "成功");
		if (t != null) {
			r.put("id", t.getString("id"));
			r.put("lastModifyName", t.getString("lastModifyName"));
			r.put("lastModifyTime", t.getLongValue("lastModifyTime"));
			r.put("userType", t.getIntValue("userType"));
			r.put("timetable", t.getJSONArray("timetable"));
		}
		return r;
	}

	/**
	 * 100301: a teacher or parent of the class creates (type 0) or changes (type 1, id) its
	 * timetable: at most seven days of at most ten periods, each "" or a known course.
	 */
	private JSONObject save(String cmd, Map<String, Object> p) {
		int classId = num(p, "classId");
		JSONObject role = member(classId, p);
		if (role == null) {
			return reply(cmd, 0, "您不是该班级成员，不能设置课程表");
		}
		Object sent = p.get("timetable");
		JSONArray days = sent instanceof JSONArray ? (JSONArray) sent
				: sent == null ? new JSONArray() : JSON.parseArray(String.valueOf(sent));
		Set<String> courses = new HashSet<String>();
		for (Object o : store.scheduleCourses()) {
			courses.add(((JSONObject) o).getString("id"));
		}
		if (days.isEmpty() || days.size() > DAYS) {
			return reply(cmd, 0, "课程表数据有误");
		}
		for (Object day : days) {
			JSONArray ids = ((JSONObject) day).getJSONArray("courseIds");
			if (ids == null || ids.size() > PERIODS) {
				return reply(cmd, 0, "课程表数据有误");
			}
			for (Object id : ids) {
				if (!"".equals(id) && !courses.contains(String.valueOf(id))) {
					return reply(cmd, 0, "课程表数据有误");
				}
			}
		}
		JSONObject old = store.timetables().get(classId);
		if (num(p, "type") == 0 && old != null) {
			return reply(cmd, 0, "该班级已有课程表");
		}
		if (num(p, "type") == 1 && (old == null || !old.getString("id").equals(str(p, "id")))) {
			return reply(cmd, 0, "课程表不存在");
		}
		JSONObject t = new JSONObject();
		t.put("id", old != null ? old.getString("id") : String.valueOf(nextId()));
		t.put("classId", classId);
		t.put("timetable", days);
		t.put("lastModifyName", role.getString("username"));
		t.put("lastModifyTime", System.currentTimeMillis());
		t.put("userType", role.getIntValue("userType"));
		store.timetables().put(classId, t);
		JSONObject r = reply(cmd, 1, "保存成功");
		r.put("id", t.getString("id"));
		return r;
	}

	/** 100302: a teacher of the class deletes its timetable. */
	private JSONObject delete(String cmd, Map<String, Object> p) {
		for (JSONObject t : store.timetables().values()) {
			if (t.getString("id").equals(str(p, "id"))) {
				JSONObject role = member(t.getIntValue("classId"), p);
				if (role == null || role.getIntValue("userType") != 1) {
					return reply(cmd, 0, "只有本班老师可以删除课程表");
				}
				store.timetables().remove(t.getIntValue("classId"));
				return reply(cmd, 1, "删除成功");
			}
		}
		return reply(cmd, 0, "课程表不存在");
	}

	/** 100715: the term dates of the caller's school, start and end in ms (absent when not set). */
	private JSONObject term(String cmd, Map<String, Object> p) {
		JSONObject term = store.term(num(p, "schoolId"));
		JSONObject r = reply(cmd, 1, "成功");
		if (term != null) {
			r.put("start", term.getLongValue("start"));
			r.put("end", term.getLongValue("end"));
		}
		return r;
	}

	/** 100718: sets the term dates of the caller's school; the end must come after the start. */
	private JSONObject setTerm(String cmd, Map<String, Object> p) {
		long start = toLong(str(p, "start"));
		long end = toLong(str(p, "end"));
		if (start <= 0 || end <= start) {
			return reply(cmd, 0, "学期结束日期须晚于开始日期");
		}
		store.setTerm(num(p, "schoolId"), start, end);
		return reply(cmd, 1, "设置成功");
	}

	/** The caller's role when it is a teacher or parent of the class, else null. */
	private JSONObject member(int classId, Map<String, Object> p) {
		if (store.clazz(classId) == null) {
			return null;
		}
		List<JSONObject> members = store.members(classId);
		for (JSONObject m : members) {
			if (m.getIntValue("userId") == num(p, "userId") && m.getIntValue("userType") == num(p, "userType")) {
				return m;
			}
		}
		return null;
	}

	private int nextId() {
		int id = 0;
		for (JSONObject t : store.timetables().values()) {
			id = Math.max(id, (int) toLong(t.getString("id")));
		}
		return id + 1;
	}

	private static long toLong(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
