/*
 * Holds the detailed profile of one parent role: the linked student with school, grade and class,
 * the student's number and card numbers, the parent's relation, the city, the paying and service
 * phone numbers, and the join and transfer review states. It is a plain holder with no logic. Each
 * getter returns exactly what its setter stored, and a field never set reads as 0 or null.
 */
package cn.teltaren.xxt.bean;

/**
 * 家长角色的详细资料（学生、学校、年级、班级、与学生的关系、转校审核状态等）
 */
public class RolePartialJX {

	/**
	 * School, grade and class are each an id plus a name stored independently; nothing here checks
	 * that a name matches its id.
	 */
	private long schoolId;
	private String schoolName;
	private long gradeId;
	private String gradeName;
	private long classId;
	private String className;
	private String stuName;
	/** 学号 */
	private String stuNumber;
	/** 学生卡号 */
	private String studentICCardNum;
	/** 定位卡号 */
	private String stuLocationNum;
	/**
	 * relation and relationShip are two separate strings; no code here derives one from the other,
	 * so each must be set on its own.
	 */
	private String relation;
	private String relationShip;
	private String cityID;
	private String cityName;
	/** 付费号码 */
	private String payPhone;
	/** 服务号码 */
	private String servicePhone;
	/** 0 表示审核中 */
	private int auditStatus;
	/**
	 * An int id, narrower than the long school, grade and class ids; when unset it reads 0.
	 */
	private int joinClassRecordId;
	/** 1 表示转校审核中 */
	private int transferState;
	/**
	 * Stored apart from transferState, so changing one never updates the other.
	 */
	private String transferStateMsg;

	public RolePartialJX() {
	}

	/**
	 * An unset auditStatus also reads 0, which is the under-review value, so 0 alone does not show
	 * whether a review was ever recorded.
	 */
	public int getAuditStatus() {
		return auditStatus;
	}

	public String getCityID() {
		return cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public long getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public long getGradeId() {
		return gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public int getJoinClassRecordId() {
		return joinClassRecordId;
	}

	public String getPayPhone() {
		return payPhone;
	}

	public String getRelation() {
		return relation;
	}

	public String getRelationShip() {
		return relationShip;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public String getStudentICCardNum() {
		return studentICCardNum;
	}

	public String getStuLocationNum() {
		return stuLocationNum;
	}

	public String getStuName() {
		return stuName;
	}

	public String getStuNumber() {
		return stuNumber;
	}

	public int getTransferState() {
		return transferState;
	}

	public String getTransferStateMsg() {
		return transferStateMsg;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setGradeId(long gradeId) {
		this.gradeId = gradeId;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public void setJoinClassRecordId(int joinClassRecordId) {
		this.joinClassRecordId = joinClassRecordId;
	}

	public void setPayPhone(String payPhone) {
		this.payPhone = payPhone;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public void setStudentICCardNum(String studentICCardNum) {
		this.studentICCardNum = studentICCardNum;
	}

	public void setStuLocationNum(String stuLocationNum) {
		this.stuLocationNum = stuLocationNum;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public void setStuNumber(String stuNumber) {
		this.stuNumber = stuNumber;
	}

	public void setTransferState(int transferState) {
		this.transferState = transferState;
	}

	public void setTransferStateMsg(String transferStateMsg) {
		this.transferStateMsg = transferStateMsg;
	}
}
