/*
 * Serializable bundle of everything the app holds about one logged-in role: account, session,
 * school and class, child details, flags and web apps. Objects are filled through the no-argument
 * constructor and setters and read back through getters. PreferenceToolsEntity derives a per-role
 * settings name from the user id and the user type. Most flags are ints where 1 means yes, so an
 * unset flag reads as no.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 登录用户的角色（登录返回的 items 中的一项），序列化保存在偏好设置中。
 */
public class Role implements Serializable {

	/**
	 * Serialized roles read back only while this id matches. Changing it makes roles already
	 * stored in preferences fail to deserialize, while adding fields keeps them readable, with
	 * defaults for the new ones.
	 */
	private static final long serialVersionUID = 1L;
	/** 用户id，游客为112 */
	private int userId;
	/** 用户类型 */
	private int userType;
	/** 用户等级，0 为未开通 */
	private int level;
	/** 账号id */
	private int accountId;
	/** 账号 */
	private String account;
	/** 加入记录id */
	private int joinId;
	/** 会话 */
	private String session;
	/** 姓名 */
	private String username;
	/** 手机号 */
	private String phone;
	/** 短号 */
	private String shortPhone;
	/** 头像缩略图 */
	private String avatarThumb;
	/** 个性签名 */
	private String signature;
	/** 地区缩写 */
	private String areaAbb;
	/** 学校id */
	private int schoolId;
	/** 学校名称 */
	private String schoolName;
	/** 班级id */
	private int classId;
	/** 班级名称 */
	private String className;
	/** 班级学生人数 */
	private int classStudents;
	/** 班主任 */
	private String classTeacher;
	/** 班级群id */
	private String groupId;
	/** 年级代码 */
	private String gradebank;
	/** 学段 */
	private int stage;
	/** 科目id */
	private int subjectId;
	/** 子角色类型 */
	private int subRoleType;
	/** 亲属关系 */
	private String relation;
	/** 学生id */
	private long studentId;
	/** 学生姓名 */
	private String stuName;
	/** 学号 */
	private String stuNumber;
	/** 学生定位号码 */
	private String stuLocationNum;
	/** 是否有考勤，1 有 */
	private int hasAttendance;
	/** 是否体验用户，1 是 */
	private int isFreeUser;
	/** 是否家委会成员，1 是 */
	private int isCommittee;
	/** 家委会id */
	private int committeeId;
	/** 家委会群jid */
	private String committeeJid;
	/** 是否默认角色 */
	private int isDefault;
	/** 用户积分 */
	private String userPoints;
	/** 学习圈地址 */
	private String iStudyUrl;
	/** 角色的网页应用 */
	private java.util.List<H5Item> html5Items;
	/**
	 * Leaves ints at 0 and strings and the list null, so a role built here has level 0 and counts
	 * as not opened.
	 */
	public Role() {
	}

	/**
	 * All guests share the id 112, so per-user keys built from this value, such as the tools
	 * preference name, are shared by all guests.
	 */
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getJoinId() {
		return joinId;
	}

	public void setJoinId(int joinId) {
		this.joinId = joinId;
	}

	/**
	 * Kept as a plain string on the role, so it is written to preferences along with everything
	 * else when the role is serialized.
	 */
	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getShortPhone() {
		return shortPhone;
	}

	public void setShortPhone(String shortPhone) {
		this.shortPhone = shortPhone;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAreaAbb() {
		return areaAbb;
	}

	public void setAreaAbb(String areaAbb) {
		this.areaAbb = areaAbb;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getClassStudents() {
		return classStudents;
	}

	public void setClassStudents(int classStudents) {
		this.classStudents = classStudents;
	}

	public String getClassTeacher() {
		return classTeacher;
	}

	public void setClassTeacher(String classTeacher) {
		this.classTeacher = classTeacher;
	}

	/**
	 * groupId is a string while classId is an int, so the class and its group are matched by
	 * different types.
	 */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGradebank() {
		return gradebank;
	}

	public void setGradebank(String gradebank) {
		this.gradebank = gradebank;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getSubRoleType() {
		return subRoleType;
	}

	public void setSubRoleType(int subRoleType) {
		this.subRoleType = subRoleType;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * studentId is a long, wider than userId and the other int ids, and reads 0 when no child has
	 * been set.
	 */
	public long getStudentId() {
		return studentId;
	}

	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getStuNumber() {
		return stuNumber;
	}

	public void setStuNumber(String stuNumber) {
		this.stuNumber = stuNumber;
	}

	public String getStuLocationNum() {
		return stuLocationNum;
	}

	public void setStuLocationNum(String stuLocationNum) {
		this.stuLocationNum = stuLocationNum;
	}

	/**
	 * Reads 0 until set, which is not the yes value 1, so a role whose flag was never set does not
	 * count as having attendance.
	 */
	public int getHasAttendance() {
		return hasAttendance;
	}

	public void setHasAttendance(int hasAttendance) {
		this.hasAttendance = hasAttendance;
	}

	public int getIsFreeUser() {
		return isFreeUser;
	}

	public void setIsFreeUser(int isFreeUser) {
		this.isFreeUser = isFreeUser;
	}

	/**
	 * isCommittee, committeeId and committeeJid are set separately; nothing here keeps the id and
	 * the jid empty when the flag is 0.
	 */
	public int getIsCommittee() {
		return isCommittee;
	}

	public void setIsCommittee(int isCommittee) {
		this.isCommittee = isCommittee;
	}

	public int getCommitteeId() {
		return committeeId;
	}

	public void setCommitteeId(int committeeId) {
		this.committeeId = committeeId;
	}

	public String getCommitteeJid() {
		return committeeJid;
	}

	public void setCommitteeJid(String committeeJid) {
		this.committeeJid = committeeJid;
	}

	/**
	 * An int flag, so picking the default among several roles means checking its value, and
	 * nothing here stops two roles from both being marked.
	 */
	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Points come as text, so any arithmetic or sorting needs parsing first.
	 */
	public String getUserPoints() {
		return userPoints;
	}

	public void setUserPoints(String userPoints) {
		this.userPoints = userPoints;
	}

	public String getiStudyUrl() {
		return iStudyUrl;
	}

	public void setiStudyUrl(String iStudyUrl) {
		this.iStudyUrl = iStudyUrl;
	}

	/**
	 * setHtml5Items keeps the caller's list itself. For the role to serialize, that list and every
	 * H5Item in it must be Serializable, or writing throws NotSerializableException.
	 */
	public java.util.List<H5Item> getHtml5Items() {
		return html5Items;
	}

	public void setHtml5Items(java.util.List<H5Item> html5Items) {
		this.html5Items = html5Items;
	}
}
