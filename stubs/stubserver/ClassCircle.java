/*
 * Stand-in for the app's server (which cannot be had): class-circle membership — the students of
 * a class and whether their parents joined (100725), invitations and new students (100724), and
 * the join applications a class teacher audits (100047, 100044, 100045, 100050). State in memory,
 * seeded from the "classStudents" and "joinApplications" keys of seed.json.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Students per class, the invitations sent and the join applications. */
public class ClassCircle {

	private final Store store;
	private final List<JSONObject> students = new ArrayList<JSONObject>();
	private final List<JSONObject> applications = new ArrayList<JSONObject>();
	private final List<JSONObject> invitations = new ArrayList<JSONObject>();

	ClassCircle(Store store, JSONObject seed) {
		this.store = store;
		JSONArray s = seed.getJSONArray("classStudents");
		for (int i = 0; s != null && i < s.size(); i++) {
			students.add(s.getJSONObject(i).clone());
		}
		JSONArray a = seed.getJSONArray("joinApplications");
		for (int i = 0; a != null && i < a.size(); i++) {
			JSONObject application = a.getJSONObject(i).clone();
			application.put("recordId", i + 1);
			application.put("auditStatus", 0);
			applications.add(application);
		}
	}

	/** Answers one membership command, or null when the command is not one. */
	synchronized JSONObject handle(String cmd, Map<String, Object> p) {
		switch (cmd) {
			case "100725":
				return accounts(cmd, Combine.num(p, "classId"));
			case "100724":
				return invite(cmd, p);
			case "100047": {
				JSONObject data = new JSONObject();
				data.put("count", pending(p).size());
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("data", data);
				return r;
			}
			case "100044":
				return search(cmd, p);
			case "100045":
				return audit(cmd, p);
			case "100050":
				return mine(cmd, p);
			default:
				return null;
		}
	}

	/** 100725: the class's students; isInvitedClass 0 when a parent of the student has joined. */
	private JSONObject accounts(String cmd, int classId) {
		JSONArray items = new JSONArray();
		for (JSONObject s : students) {
			if (s.getIntValue("classId") != classId) {
				continue;
			}
			JSONObject item = new JSONObject(true);
			item.put("studentId", s.getIntValue("studentId"));
			item.put("studentName", s.getString("studentName"));
			item.put("stuPhoneNum", s.getString("stuPhoneNum"));
			item.put("isInvitedClass", joined(classId, s.getIntValue("studentId")) ? 0 : 1);
			items.add(item);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	private boolean joined(int classId, int studentId) {
		for (JSONObject m : store.members(classId)) {
			if (m.getIntValue("userType") == 2 && m.getIntValue("studentId") == studentId) {
				return true;
			}
		}
		return false;
	}

	/** 100724: invites a student's parent, or adds a new student (name and phone needed). */
	private JSONObject invite(String cmd, Map<String, Object> p) {
		int classId = Combine.num(p, "classId");
		String name = Combine.str(p, "studentName");
		String phone = Combine.str(p, "stuPhoneNum");
		if (Combine.num(p, "isNewStudent") == 1) {
			if (name == null || name.trim().isEmpty() || phone == null || !phone.matches("1\\d{10}")) {
				return Combine.reply(cmd, 0, "请填写学生姓名和正确的手机号");
			}
			for (JSONObject s : students) {
				if (s.getIntValue("classId") == classId && phone.equals(s.getString("stuPhoneNum"))) {
					return Combine.reply(cmd, 0, "该学生已在班级中");
				}
			}
			JSONObject s = new JSONObject(true);
			s.put("classId", classId);
			s.put("studentId", 8000 + students.size());
			s.put("studentName", name);
			s.put("stuPhoneNum", phone);
			students.add(s);
		}
		JSONObject invitation = new JSONObject(true);
		invitation.put("classId", classId);
		invitation.put("studentName", name);
		invitation.put("stuPhoneNum", phone);
		invitations.add(invitation);
		return Combine.reply(cmd, 1, "邀请已发送");
	}

	/** Applications waiting for the caller's audit: to the classes the teacher teaches. */
	private List<JSONObject> pending(Map<String, Object> p) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : applications) {
			if (a.getIntValue("auditStatus") == 0 && teaches(p, a.getIntValue("classId"))) {
				found.add(a);
			}
		}
		return found;
	}

	private boolean teaches(Map<String, Object> p, int classId) {
		JSONObject clazz = store.clazz(classId);
		return Combine.num(p, "userType") == 1 && clazz != null
				&& clazz.getJSONArray("teacherIds").contains(Combine.num(p, "userId"));
	}

	/** 100044: the applications to the teacher's classes, by student name when given. */
	private JSONObject search(String cmd, Map<String, Object> p) {
		String name = Combine.str(p, "stuName");
		JSONArray list = new JSONArray();
		for (JSONObject a : applications) {
			if (teaches(p, a.getIntValue("classId"))
					&& (name == null || name.isEmpty() || a.getString("stuName").contains(name))) {
				list.add(view(a));
			}
		}
		JSONObject data = new JSONObject();
		data.put("list", list);
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("data", data);
		return r;
	}

	/** 100045: agree (1) or refuse (2) an application to one of the teacher's classes. */
	private JSONObject audit(String cmd, Map<String, Object> p) {
		int recordId = Combine.num(p, "recordId");
		int action = Combine.num(p, "actionType");
		for (JSONObject a : applications) {
			if (a.getIntValue("recordId") == recordId) {
				if (!teaches(p, a.getIntValue("classId"))) {
					return Combine.reply(cmd, 0, "只能审核自己班级的申请");
				}
				if (a.getIntValue("auditStatus") != 0) {
					return Combine.reply(cmd, 0, "该申请已审核");
				}
				a.put("auditStatus", action == 1 ? 1 : 2);
				return Combine.reply(cmd, 1, action == 1 ? "已同意" : "已拒绝");
			}
		}
		return Combine.reply(cmd, 0, "申请不存在");
	}

	/** 100050: the caller's own applications. */
	private JSONObject mine(String cmd, Map<String, Object> p) {
		String phone = store.phoneOfUser(Combine.num(p, "userId"));
		JSONArray data = new JSONArray();
		for (JSONObject a : applications) {
			if (a.getString("phone").equals(phone)) {
				data.add(view(a));
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("data", data);
		return r;
	}

	/** An application as the client reads it (JoinClassBean). */
	private JSONObject view(JSONObject a) {
		JSONObject clazz = store.clazz(a.getIntValue("classId"));
		// the school's name as the class teacher's role carries it
		JSONObject teacher = null;
		for (Object o : store.roles(store.phoneOfUser(clazz.getJSONArray("teacherIds").getIntValue(0)))) {
			if (((JSONObject) o).getIntValue("userType") == 1) {
				teacher = (JSONObject) o;
			}
		}
		JSONObject v = new JSONObject(true);
		v.put("recordId", a.getIntValue("recordId"));
		v.put("stuName", a.getString("stuName"));
		v.put("className", clazz.getString("className"));
		v.put("gradeName", clazz.getString("gradeName"));
		v.put("schoolName", teacher == null ? "" : teacher.getString("schoolName"));
		v.put("createTime", a.getString("createTime"));
		v.put("auditStatus", a.getIntValue("auditStatus"));
		return v;
	}

	/** The invitations sent (classId, studentName, stuPhoneNum). */
	public synchronized List<JSONObject> invitations() {
		return new ArrayList<JSONObject>(invitations);
	}

	public synchronized JSONObject application(int recordId) {
		for (JSONObject a : applications) {
			if (a.getIntValue("recordId") == recordId) {
				return a;
			}
		}
		return null;
	}
}
