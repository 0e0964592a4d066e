/*
 * Holds the fields of an invite request: the product id cpId, the sender's identity and context
 * (user, account, type, level, school, class, area) and client details (API version, platform,
 * machine code). It has no logic, and a caller fills it through the setters before it is
 * serialized. Unset numeric fields read as 0 and unset text fields as null. Its identity fields
 * are the same as those in PublisRequestBody.
 */
package cn.teltaren.shop.model;

/**
 * 邀请家人的请求体，以 JSON 提交
 */
public class InviteFamilyRequestBody {

    /**
     * This is a long, so a product id held as text must be parsed before it is set, for example
     * "123" through Long.parseLong.
     */
    private long cpId;
    private long userId;
    private int userType;
    private long accountId;
    private int level;
    private long schoolId;
    /**
     * The class id is a number here and reads as 0 until it is set.
     */
    private long classId;
    private String area;
    private String apiVersion;
    private String platform;
    private String machineCode;

    public InviteFamilyRequestBody() {
    }

    public long getAccountId() {
        return accountId;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getArea() {
        return area;
    }

    public long getClassId() {
        return classId;
    }

    public long getCpId() {
        return cpId;
    }

    public int getLevel() {
        return level;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public String getPlatform() {
        return platform;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public void setCpId(long cpId) {
        this.cpId = cpId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
