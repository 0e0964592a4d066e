/*
 * Stand-in for the app's server (which cannot be had): the account commands of the login and
 * settings screens (password change and reset, registration, phone change), on the "sys" module.
 */
package stubserver;

import static stubserver.Combine.num;
import static stubserver.Combine.reply;
import static stubserver.Combine.str;

import cn.teltaren.ssp.util.encryption.PasswordEncryptor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Account commands, called from Combine's switch. */
public class Account {

	private final Store store;
	private final Random random = new Random();

	public Account(Store store) {
		this.store = store;
	}

	/**
	 * 10004: type 1 changes the logged-in account's password (old one must match); type 2 resets
	 * it after the SMS code (plain authCode) and sends the new password by SMS.
	 */
	public JSONObject setPassword(String cmd, Map<String, Object> p) {
		if (num(p, "type") == 1) {
			String phone = store.phoneOfSession(str(p, "session"));
			if (phone == null) {
				return reply(cmd, 4, "登录已失效，请重新登录");
			}
			String oldPassword = decrypt(str(p, "oldPassword"));
			String newPassword = decrypt(str(p, "newPassword"));
			if (!store.checkPassword(phone, oldPassword)) {
				return reply(cmd, 0, "原密码错误");
			}
			if (newPassword == null || !newPassword.matches("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{8,16}")) {
				return reply(cmd, 0, "新密码需由8-16位数字和字母组成");
			}
			store.setPassword(phone, newPassword);
			return reply(cmd, 1, "修改密码成功");
		}
		String phone = str(p, "account");
		if (store.account(phone) == null) {
			return reply(cmd, 0, "该手机号未注册");
		}
		if (!store.useSmsCode(phone, str(p, "authCode"))) {
			return reply(cmd, 0, "验证码错误");
		}
		String password = "Xt" + String.format("%06d", random.nextInt(1000000));
		store.setPassword(phone, password);
		store.sendSms(phone, password);
		return reply(cmd, 1, "新密码已通过短信发送，请查收");
	}

	/** 100042: registers a phone (encrypted phone and password) after the SMS code. */
	public JSONObject register(String cmd, Map<String, Object> p) {
		String phone = decrypt(str(p, "phone"));
		String password = decrypt(str(p, "password"));
		if (phone == null || password == null) {
			return reply(cmd, 0, "参数错误");
		}
		if (store.account(phone) != null) {
			return reply(cmd, 0, "该手机号已注册");
		}
		if (!store.useSmsCode(phone, str(p, "verifyCode"))) {
			return reply(cmd, 0, "验证码错误");
		}
		store.addAccount(phone, password);
		return reply(cmd, 1, "注册成功");
	}

	/** 100017: moves the logged-in account to changePhone after the code sent there. */
	public JSONObject changePhone(String cmd, Map<String, Object> p) {
		String phone = store.phoneOfSession(str(p, "session"));
		String newPhone = str(p, "changePhone");
		if (phone == null) {
			return reply(cmd, 4, "登录已失效，请重新登录");
		}
		if (store.account(newPhone) != null) {
			return reply(cmd, 0, "该手机号已被使用");
		}
		if (!store.useSmsCode(newPhone, str(p, "authCode"))) {
			return reply(cmd, 0, "验证码错误");
		}
		store.changePhone(phone, newPhone);
		return reply(cmd, 1, "更换手机号成功，请重新登录");
	}

	/** 100011 without businessCode: cancels the logged-in account (its phone must be the one sent). */
	public JSONObject cancel(String cmd, Map<String, Object> p) {
		String phone = store.phoneOfSession(str(p, "session"));
		if (phone == null) {
			return reply(cmd, 4, "登录已失效，请重新登录");
		}
		if (!phone.equals(str(p, "phone"))) {
			return reply(cmd, 0, "注销失败：手机号不符");
		}
		store.removeAccount(phone);
		return reply(cmd, 1, "注销成功");
	}

	/** 100026: the details of the logged-in role (RolePartialJX). */
	public JSONObject details(String cmd, Map<String, Object> p) {
		JSONObject role = store.storedRole(num(p, "userId"), num(p, "userType"));
		if (role == null) {
			return reply(cmd, 0, "用户不存在");
		}
		JSONObject clazz = store.clazz(role.getIntValue("classId"));
		JSONObject shown = store.findRole(role.getIntValue("userId"), role.getIntValue("userType"));
		JSONObject r = reply(cmd, 1, "成功");
		r.put("schoolId", role.getIntValue("schoolId"));
		r.put("schoolName", shown.getString("schoolName"));
		r.put("gradeId", clazz == null ? 0 : clazz.getIntValue("gradeId"));
		r.put("gradeName", clazz == null ? "" : clazz.getString("gradeName"));
		r.put("classId", role.getIntValue("classId"));
		r.put("className", shown.getString("className"));
		r.put("relation", role.getString("relation"));
		r.put("relationShip", role.getString("relation"));
		r.put("stuName", role.getString("stuName"));
		r.put("stuNumber", role.getString("stuNumber"));
		r.put("studentICCardNum", role.getString("studentICCardNum"));
		r.put("stuLocationNum", "");
		r.put("transferState", -1);
		r.put("transferStateMsg", "");
		return r;
	}

	/**
	 * 100027: saves the role's details; moving to another school is a transfer that needs an
	 * opened business (state 99 otherwise).
	 */
	public JSONObject saveDetails(String cmd, Map<String, Object> p) {
		JSONObject role = store.storedRole(num(p, "userId"), num(p, "userType"));
		if (role == null) {
			return reply(cmd, 0, "用户不存在");
		}
		String phone = store.phoneOfUser(role.getIntValue("userId"));
		if (num(p, "schoolId") != role.getIntValue("schoolId") && !store.account(phone).getBooleanValue("opened")) {
			return reply(cmd, 99, "权限未开通");
		}
		JSONObject clazz = store.clazz(num(p, "classId"));
		if (clazz == null || clazz.getIntValue("schoolId") != num(p, "schoolId")) {
			return reply(cmd, 0, "班级不存在");
		}
		role.put("classId", num(p, "classId"));
		role.put("stuName", str(p, "stuName"));
		role.put("stuNumber", str(p, "stuNumber"));
		role.put("relation", str(p, "relationShip"));
		role.put("studentICCardNum", str(p, "studentICCardNum"));
		JSONObject r = reply(cmd, 1, "修改成功");
		r.put("transferState", -1);
		r.put("transferStateMsg", "");
		return r;
	}

	/** 10007: the role's new avatar (addresses of an uploaded picture). */
	public JSONObject avatar(String cmd, Map<String, Object> p) {
		JSONObject role = store.storedRole(num(p, "userId"), num(p, "userType"));
		if (role == null || str(p, "original") == null) {
			return reply(cmd, 0, "修改失败");
		}
		String thumb = str(p, "thumb");
		role.put("avatarThumb", thumb == null || thumb.isEmpty() ? str(p, "original") : thumb);
		return reply(cmd, 1, "修改成功");
	}

	/**
	 * 100048: the join-class pickers: actionType 1 cities, 2 districts, 3 schools (children of
	 * previousId), 4 grades of school previousId, 5 classes of grade previousId; data = OpenBussinessItem[].
	 */
	public JSONObject joinOptions(String cmd, Map<String, Object> p) {
		int type = num(p, "actionType");
		String parent = String.valueOf(num(p, "previousId"));
		JSONArray data = new JSONArray();
		if (type <= 3) {
			for (JSONObject row : store.openBusinessRows(type == 3 ? 3 : type)) {
				if (type == 1 || parent.equals(row.getString("parentId"))) {
					data.add(option(row.getString("recordId"), row.getString("name")));
				}
			}
		} else {
			List<String> seen = new ArrayList<String>();
			for (JSONObject clazz : store.allClasses()) {
				String grade = clazz.getString("gradeId");
				if (type == 4 && parent.equals(clazz.getString("schoolId")) && !seen.contains(grade)) {
					seen.add(grade);
					data.add(option(grade, clazz.getString("gradeName")));
				} else if (type == 5 && parent.equals(grade)) {
					data.add(option(clazz.getString("classId"), clazz.getString("className")));
				}
			}
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("data", data);
		return r;
	}

	private static JSONObject option(String id, String name) {
		JSONObject item = new JSONObject();
		item.put("recordId", id);
		item.put("id", id);
		item.put("name", name);
		return item;
	}

	/**
	 * 100043: joins the account (phone and password) to a class as a parent. With the phone of
	 * one of the class's teachers the role is added at once; without it the request waits for audit.
	 */
	public JSONObject joinClass(String cmd, Map<String, Object> p) {
		String phone = decrypt(str(p, "phone"));
		if (!store.checkPassword(phone, decrypt(str(p, "password")))) {
			return reply(cmd, 0, "账号或密码错误");
		}
		JSONObject clazz = store.clazz(num(p, "classId"));
		if (clazz == null || clazz.getIntValue("schoolId") != num(p, "schoolId")) {
			return reply(cmd, 0, "班级不存在");
		}
		String student = str(p, "studentName");
		String teacherPhone = str(p, "teacherPhone");
		if (teacherPhone == null || teacherPhone.isEmpty()) {
			JSONObject record = new JSONObject();
			record.putAll(p);
			record.put("stuName", student);
			record.put("stuSex", num(p, "sex"));
			record.put("className", clazz.getString("className"));
			store.addJoinRecord(phone, record);
			return reply(cmd, 1, "已提交，等待老师审核");
		}
		JSONObject teacher = store.account(teacherPhone);
		boolean teaches = false;
		for (Object o : teacher == null ? new JSONArray() : teacher.getJSONArray("roles")) {
			teaches |= clazz.getJSONArray("teacherIds").contains(((JSONObject) o).getIntValue("userId"));
		}
		if (!teaches) {
			return reply(cmd, 0, "班主任手机号不正确");
		}
		JSONObject role = new JSONObject();
		role.put("userType", 2);
		role.put("level", 2);
		role.put("accountId", 0);
		role.put("joinId", store.account(phone).getJSONArray("roles").size() + 1);
		role.put("schoolId", clazz.getIntValue("schoolId"));
		role.put("classId", clazz.getIntValue("classId"));
		role.put("username", student + "家长");
		role.put("stuName", student);
		role.put("stuNumber", "");
		role.put("relation", "");
		role.put("subRoleType", 0);
		role.put("avatarThumb", "");
		role.put("isFreeUser", 1);
		store.addRole(phone, role);
		return reply(cmd, 1, "加入成功");
	}

	/** 100046: a waiting join request (JoinClassBean) as data. */
	public JSONObject joinRecord(String cmd, Map<String, Object> p) {
		JSONObject record = store.joinRecord(num(p, "recordId"));
		if (record == null) {
			return reply(cmd, 0, "记录不存在");
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("data", record);
		return r;
	}

	/**
	 * login 101000: the phone scanned a desktop's QR code (actionType 2), then confirms (1) or
	 * refuses (0); a confirmed desktop gets a session of the phone's account.
	 */
	public JSONObject scanLogin(String cmd, Map<String, Object> p) {
		String phone = store.phoneOfSession(str(p, "session"));
		if (phone == null) {
			return reply(cmd, 4, "登录已失效，请重新登录");
		}
		JSONObject scan = store.scanLogin(str(p, "uuid"));
		if (scan == null || "confirmed".equals(scan.getString("state")) || "cancelled".equals(scan.getString("state"))) {
			return reply(cmd, 0, "二维码已失效，请刷新后重新扫描");
		}
		int action = num(p, "actionType");
		if (action == 2) {
			scan.put("state", "scanned");
			scan.put("phone", phone);
			return reply(cmd, 1, "扫描成功");
		}
		if (!"scanned".equals(scan.getString("state")) || !phone.equals(scan.getString("phone"))) {
			return reply(cmd, 0, "请先扫描二维码");
		}
		if (action == 1) {
			scan.put("state", "confirmed");
			scan.put("session", store.newSession(phone));
			return reply(cmd, 1, "登录成功");
		}
		scan.put("state", "cancelled");
		return reply(cmd, 1, "已取消登录");
	}

	/** basedata 50008: gradeId 0 lists the school's grades, else the classes of that grade (items id, name). */
	public JSONObject gradesOrClasses(String cmd, Map<String, Object> p) {
		int gradeId = num(p, "gradeId");
		JSONArray items = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (JSONObject clazz : store.allClasses()) {
			if (clazz.getIntValue("schoolId") != num(p, "schoolId")) {
				continue;
			}
			String grade = clazz.getString("gradeId");
			if (gradeId == 0 && !seen.contains(grade)) {
				seen.add(grade);
				items.add(option(grade, clazz.getString("gradeName")));
			} else if (gradeId != 0 && grade.equals(String.valueOf(gradeId))) {
				items.add(option(clazz.getString("classId"), clazz.getString("className")));
			}
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	static String decrypt(String text) {
		try {
			return text == null ? null : PasswordEncryptor.decrypt(text);
		} catch (Exception e) {
			return null;
		}
	}
}
