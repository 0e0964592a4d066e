/*
 * Stand-in for the app's server (which cannot be had): the homework module's commands
 * (ROOT/mobile3/pull/combine/homework), over the homework kept in Store.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Assign, list, read, remind, feed back and report on homework; parents are told by their studentId. */
public class Homework {

	private final Store store;

	public Homework(Store store) {
		this.store = store;
	}

	public JSONObject handle(String cmd, Map<String, Object> p) {
		int userId = Combine.num(p, "userId");
		int userType = Combine.num(p, "userType");
		switch (cmd) {
			case "100615": {
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("items", store.subjects());
				return r;
			}
			case "100616": {
				JSONArray items = new JSONArray();
				for (JSONObject clazz : store.classesOf(userId, userType, Combine.num(p, "classId"))) {
					items.add(item(clazz.getString("classId"), clazz.getString("className")));
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("items", items);
				return r;
			}
			case "10069":
				return post(cmd, p, userId, userType);
			case "10061":
				return list(cmd, p, userId, userType);
			case "100625": {
				JSONObject homework = store.homework(Combine.num(p, "homeworkId"));
				if (homework == null) {
					return Combine.reply(cmd, 0, "作业不存在");
				}
				int studentId = studentId(userId, userType);
				if (studentId != 0) {
					homework.getJSONArray("read").add(studentId);
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.putAll(view(homework, studentId));
				return r;
			}
			case "10063": {
				JSONObject homework = store.homework(Combine.num(p, "homeworkId"));
				if (homework == null) {
					return Combine.reply(cmd, 0, "作业不存在");
				}
				List<Integer> read = new ArrayList<Integer>();
				List<Integer> notRead = new ArrayList<Integer>();
				for (int studentId : students(homework)) {
					(homework.getJSONArray("read").contains(studentId) ? read : notRead).add(studentId);
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("readedItems", join(read));
				r.put("notReadedItems", join(notRead));
				r.put("count", read.size() + notRead.size());
				return r;
			}
			case "100610": {
				JSONObject homework = store.homework(Combine.num(p, "homeworkId"));
				if (homework == null) {
					return Combine.reply(cmd, 0, "作业不存在");
				}
				Object users = p.get("users");
				if (!(users instanceof JSONArray) || ((JSONArray) users).isEmpty()) {
					return Combine.reply(cmd, 0, "请选择提醒的家长");
				}
				homework.getJSONArray("reminded").addAll((JSONArray) users);
				return Combine.reply(cmd, 1, "已提醒" + ((JSONArray) users).size() + "位家长");
			}
			case "10064": {
				JSONObject homework = store.homework(Combine.num(p, "homeworkId"));
				if (homework == null) {
					return Combine.reply(cmd, 0, "作业不存在");
				}
				List<Integer> finished = new ArrayList<Integer>();
				List<Integer> notFinished = new ArrayList<Integer>();
				List<Integer> noFeedback = new ArrayList<Integer>();
				JSONArray comments = new JSONArray();
				for (int studentId : students(homework)) {
					String key = String.valueOf(studentId);
					if (homework.getJSONObject("finished").containsKey(key)) {
						finished.add(studentId);
					} else if (homework.getJSONObject("notFinished").containsKey(key)) {
						notFinished.add(studentId);
						JSONObject comment = new JSONObject();
						comment.put("studentId", studentId);
						comment.put("reason", homework.getJSONObject("notFinished").getString(key));
						comments.add(comment);
					} else {
						noFeedback.add(studentId);
					}
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("finishedItems", join(finished));
				r.put("notFinishedItems", join(notFinished));
				r.put("notFeedbackedItems", join(noFeedback));
				r.put("notFinishedComments", comments);
				return r;
			}
			case "100611":
				return report(cmd, p);
			case "100617": {
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("elapsed", store.homeworkOptions("elapsed"));
				r.put("difficulty", store.homeworkOptions("difficulty"));
				return r;
			}
			case "100629": {
				JSONObject clazz = store.classOfGroup(Combine.num(p, "groupId"));
				if (clazz == null) {
					return Combine.reply(cmd, 0, "班级不存在");
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("classId", clazz.getString("classId"));
				return r;
			}
			case "100613":
			case "100614":
				return feedback(cmd, p, userId, userType);
			case "100630": {
				// the class group of a class (the message home asks it for a parent above level 1)
				JSONObject clazz = store.clazz(Combine.num(p, "classId"));
				if (clazz == null) {
					return Combine.reply(cmd, 0, "班级不存在");
				}
				JSONObject r = Combine.reply(cmd, 1, "成功");
				r.put("groupId", clazz.getString("groupId"));
				return r;
			}
			default:
				return Combine.reply(cmd, 0, "未知命令");
		}
	}

	private JSONObject post(String cmd, Map<String, Object> p, int userId, int userType) {
		String content = Combine.str(p, "content");
		String classIds = Combine.str(p, "classIds");
		if (userType != 1) {
			return Combine.reply(cmd, 102, "只有老师可以布置作业");
		}
		if (content == null || content.trim().isEmpty() || classIds == null || classIds.isEmpty()) {
			return Combine.reply(cmd, 102, "作业内容和班级不能为空");
		}
		JSONArray classes = new JSONArray();
		for (String id : classIds.split(",")) {
			JSONObject clazz = store.clazz(Integer.parseInt(id));
			if (clazz == null || !clazz.getJSONArray("teacherIds").contains(userId)) {
				return Combine.reply(cmd, 102, "您不是该班级的老师");
			}
			classes.add(clazz);
		}
		String subjectName = "其他";
		for (Object o : store.subjects()) {
			if (((JSONObject) o).getString("id").equals(Combine.str(p, "subjectId"))) {
				subjectName = ((JSONObject) o).getString("name");
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "发送成功");
		JSONArray items = new JSONArray();
		for (Object o : classes) {
			JSONObject clazz = (JSONObject) o;
			JSONObject homework = new JSONObject();
			homework.put("dt", System.currentTimeMillis());
			homework.put("endDt", Long.parseLong(Combine.str(p, "lastDt")));
			homework.put("subjectId", Combine.num(p, "subjectId"));
			homework.put("subjectName", subjectName);
			homework.put("classId", clazz.getIntValue("classId"));
			homework.put("className", clazz.getString("className"));
			homework.put("senderId", userId);
			homework.put("sender", store.findRole(userId, userType).getString("username"));
			homework.put("content", content);
			homework.put("summary", content.length() > 20 ? content.substring(0, 20) : content);
			homework.put("images", p.get("images") == null ? new JSONArray() : p.get("images"));
			homework.put("audios", p.get("audios") == null ? new JSONArray() : p.get("audios"));
			homework.put("status", 1);
			homework.put("read", new JSONArray());
			homework.put("reminded", new JSONArray());
			homework.put("finished", new JSONObject());
			homework.put("notFinished", new JSONObject());
			long id = store.addHomework(homework);
			JSONObject item = new JSONObject();
			item.put("id", id);
			item.put("classId", clazz.getIntValue("classId"));
			item.put("groupId", clazz.getIntValue("groupId"));
			item.put("name", clazz.getString("className"));
			item.put("thumb", "");
			item.put("receiverId", clazz.getIntValue("groupId"));
			item.put("userType", userType);
			items.add(item);
		}
		r.put("items", items);
		return r;
	}

	/** A teacher's sent homework, a parent's homework for the child's class; newest first, paged by dt. */
	private JSONObject list(String cmd, Map<String, Object> p, int userId, int userType) {
		long dt = Long.parseLong(String.valueOf(p.get("dt")));
		boolean more = Combine.num(p, "pullType") == 2;
		int size = Combine.num(p, "size");
		int studentId = studentId(userId, userType);
		int classId = userType == 2 ? store.findRole(userId, userType).getIntValue("classId") : 0;
		JSONArray items = new JSONArray();
		List<JSONObject> all = store.homeworks();
		for (int i = all.size() - 1; i >= 0 && items.size() < size; i--) {
			JSONObject homework = all.get(i);
			boolean mine = userType == 1 ? homework.getIntValue("senderId") == userId
					: homework.getIntValue("classId") == classId;
			if (mine && (!more || homework.getLongValue("dt") < dt)) {
				items.add(view(homework, studentId));
			}
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/**
	 * Time spent on it, by the feedback's elapsed option: the share of each option and who chose it,
	 * as the contact ids (userId) of the students' parents, by which the report looks names up.
	 */
	private JSONObject report(String cmd, Map<String, Object> p) {
		JSONObject homework = store.homework(Combine.num(p, "homeworkId"));
		if (homework == null) {
			return Combine.reply(cmd, 0, "作业不存在");
		}
		JSONObject finished = homework.getJSONObject("finished");
		JSONArray items = new JSONArray();
		for (Object o : store.homeworkOptions("elapsed")) {
			JSONObject option = (JSONObject) o;
			List<Integer> users = new ArrayList<Integer>();
			int students = 0;
			for (String studentId : finished.keySet()) {
				if (finished.getIntValue(studentId) == option.getIntValue("id")) {
					students++;
					for (JSONObject member : store.members(homework.getIntValue("classId"))) {
						if (member.getIntValue("userType") == 2 && studentId.equals(member.getString("studentId"))) {
							users.add(member.getIntValue("userId"));
						}
					}
				}
			}
			JSONObject item = new JSONObject();
			item.put("title", option.getString("title"));
			item.put("percent", finished.isEmpty() ? 0 : students * 100.0 / finished.size());
			item.put("users", join(users));
			items.add(item);
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** A parent's feedback: done (100613, with the time spent) or can't finish (100614, with the reason). */
	private JSONObject feedback(String cmd, Map<String, Object> p, int userId, int userType) {
		JSONObject homework = store.homework(Combine.num(p, "homeworkId"));
		int studentId = studentId(userId, userType);
		if (homework == null || studentId == 0 || !students(homework).contains(studentId)) {
			return Combine.reply(cmd, 0, "作业不存在");
		}
		String key = String.valueOf(studentId);
		if (homework.getJSONObject("finished").containsKey(key) || homework.getJSONObject("notFinished").containsKey(key)) {
			return Combine.reply(cmd, 0, "已经反馈过了");
		}
		if (homework.getLongValue("endDt") < System.currentTimeMillis()) {
			return Combine.reply(cmd, 0, "作业已过期");
		}
		if ("100613".equals(cmd)) {
			homework.getJSONObject("finished").put(key, Combine.num(p, "elapsed"));
		} else {
			homework.getJSONObject("notFinished").put(key, Combine.str(p, "reason"));
		}
		return Combine.reply(cmd, 1, "反馈成功");
	}

	/** The homework as the client reads it; for a parent with finishStatus 1 unread, 2 to do, 3 done, 5 can't finish (the client marks it expired). */
	private static JSONObject view(JSONObject homework, int studentId) {
		JSONObject v = new JSONObject();
		for (String key : new String[] {"id", "dt", "endDt", "subjectId", "subjectName", "className", "sender",
				"content", "summary", "images", "audios", "status"}) {
			v.put(key, homework.get(key));
		}
		if (studentId != 0) {
			String key = String.valueOf(studentId);
			int status = homework.getJSONArray("read").contains(studentId) ? 2 : 1;
			if (homework.getJSONObject("finished").containsKey(key)) {
				status = 3;
			} else if (homework.getJSONObject("notFinished").containsKey(key)) {
				status = 5;
			}
			v.put("finishStatus", status);
		}
		return v;
	}

	private int studentId(int userId, int userType) {
		JSONObject role = userType == 2 ? store.findRole(userId, userType) : null;
		return role == null ? 0 : role.getIntValue("studentId");
	}

	private List<Integer> students(JSONObject homework) {
		List<Integer> students = new ArrayList<Integer>();
		for (JSONObject member : store.members(homework.getIntValue("classId"))) {
			if (member.getIntValue("userType") == 2) {
				students.add(member.getIntValue("studentId"));
			}
		}
		return students;
	}

	private static JSONObject item(String id, String name) {
		JSONObject item = new JSONObject();
		item.put("id", id);
		item.put("name", name);
		return item;
	}

	private static String join(List<Integer> ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			if (s.length() > 0) {
				s.append(',');
			}
			s.append(id);
		}
		return s.toString();
	}
}
