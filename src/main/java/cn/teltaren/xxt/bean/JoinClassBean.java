package cn.teltaren.xxt.bean;

/**
 * 加入班级列表bean
 * @ClassName: JoinClassBean 
 */
public class JoinClassBean {

    /**
     * Plain data holder for one join-class record; every field is set through its setter and read
     * back unchanged.
     */
    private String areaAbb;
    private int areaId;
    private String areaName;
    private int auditStatus;
    private int classId;
    private String className;
    /**
     * createTime and lastModTime are long, so they hold values past the int range.
     */
    private long createTime;
    private int gradeId;
    private String gradeName;
    private long lastModTime;
    private String phone;
    private int recordId;
    private int schoolId;
    private String schoolName;
    private String stuName;
    private int stuSex;
    private int townId;
    private String townName;
    /**
     * Kept as a plain String and included in toString.
     */
    private String userPwd;
    private int visitStatus;

    /**
     * @return the areaAbb
     */
    public String getAreaAbb() {
        return areaAbb;
    }

    /**
     * @return the areaId
     */
    public int getAreaId() {
        return areaId;
    }

    /**
     * @return the areaName
     */
    public String getAreaName() {
        return areaName;
    }

    /**
     * @return the auditStatus
     */
    public int getAuditStatus() {
        return auditStatus;
    }

    /**
     * @return the classId
     */
    public int getClassId() {
        return classId;
    }

    /**
     * @return the className
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return the createTime
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * @return the gradeId
     */
    public int getGradeId() {
        return gradeId;
    }

    /**
     * @return the gradeName
     */
    public String getGradeName() {
        return gradeName;
    }

    /**
     * @return the lastModTime
     */
    public long getLastModTime() {
        return lastModTime;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @return the recordId
     */
    public int getRecordId() {
        return recordId;
    }

    /**
     * @return the schoolId
     */
    public int getSchoolId() {
        return schoolId;
    }

    /**
     * @return the schoolName
     */
    public String getSchoolName() {
        return schoolName;
    }

    /**
     * @return the stuName
     */
    public String getStuName() {
        return stuName;
    }

    /**
     * @return the stuSex
     */
    public int getStuSex() {
        return stuSex;
    }

    /**
     * @return the townId
     */
    public int getTownId() {
        return townId;
    }

    /**
     * @return the townName
     */
    public String getTownName() {
        return townName;
    }

    /**
     * @return the userPwd
     */
    public String getUserPwd() {
        return userPwd;
    }

    /**
     * @return the visitStatus
     */
    public int getVisitStatus() {
        return visitStatus;
    }

    /**
     * @param areaAbb the areaAbb to set
     */
    public void setAreaAbb(String areaAbb) {
        this.areaAbb = areaAbb;
    }

    /**
     * @param areaId the areaId to set
     */
    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    /**
     * @param areaName the areaName to set
     */
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * @param auditStatus the auditStatus to set
     */
    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    /**
     * @param classId the classId to set
     */
    public void setClassId(int classId) {
        this.classId = classId;
    }

    /**
     * @param className the className to set
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * @param gradeId the gradeId to set
     */
    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    /**
     * @param gradeName the gradeName to set
     */
    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    /**
     * @param lastModTime the lastModTime to set
     */
    public void setLastModTime(long lastModTime) {
        this.lastModTime = lastModTime;
    }

    /**
     * @param phone the phone to set
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * @param recordId the recordId to set
     */
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    /**
     * @param schoolId the schoolId to set
     */
    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * @param schoolName the schoolName to set
     */
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * @param stuName the stuName to set
     */
    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    /**
     * @param stuSex the stuSex to set
     */
    public void setStuSex(int stuSex) {
        this.stuSex = stuSex;
    }

    /**
     * @param townId the townId to set
     */
    public void setTownId(int townId) {
        this.townId = townId;
    }

    /**
     * @param townName the townName to set
     */
    public void setTownName(String townName) {
        this.townName = townName;
    }

    /**
     * @param userPwd the userPwd to set
     */
    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    /**
     * @param visitStatus the visitStatus to set
     */
    public void setVisitStatus(int visitStatus) {
        this.visitStatus = visitStatus;
    }

    @Override
    public String toString() {
        // Every field goes into the text, userPwd and phone included, so anything that logs this
        // output also logs those values.
        return "JoinClassBean{" +
                "areaAbb='" + areaAbb + '\'' +
                ", areaId=" + areaId +
                ", areaName='" + areaName + '\'' +
                ", auditStatus=" + auditStatus +
                ", classId=" + classId +
                ", className='" + className + '\'' +
                ", createTime=" + createTime +
                ", gradeId=" + gradeId +
                ", gradeName='" + gradeName + '\'' +
                ", lastModTime=" + lastModTime +
                ", phone='" + phone + '\'' +
                ", recordId=" + recordId +
                ", schoolId=" + schoolId +
                ", schoolName='" + schoolName + '\'' +
                ", stuName='" + stuName + '\'' +
                ", stuSex=" + stuSex +
                ", townId=" + townId +
                ", townName='" + townName + '\'' +
                ", userPwd='" + userPwd + '\'' +
                ", visitStatus=" + visitStatus +
                '}';
    }
}
