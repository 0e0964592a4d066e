/*
 * Holds a review submission: the writer's role fields (account, user, type, level, school, class,
 * area), the client details, and the review itself, made of the product id, the text, file ids and
 * a flag for showing the name. It is filled through setters and has no logic. The role fields
 * match InviteFamilyRequestBody, but the product id here is text rather than a long.
 */
package cn.teltaren.shop.model;

import java.util.List;

/**
 * 发表评价的请求体，以 JSON 提交：当前角色信息加上产品 id、评价内容、图片文件 id 列表和是否公开姓名。
 */
public class PublisRequestBody {

    private long accountId;
    private long userId;
    private int userType;
    private int level;
    private long schoolId;
    private long classId;
    private String area;
    private String apiVersion;
    private String platform;
    private String machineCode;
    /**
     * The product id is text here, unlike the long cpId in InviteFamilyRequestBody, so a text id
     * is set without parsing.
     */
    private String productId;
    private String evaluationContent;
    /**
     * Holds file ids rather than image data. The setter keeps the caller's list itself, so later
     * changes to that list also change this body.
     */
    private List<String> fileIdList;
    /**
     * An int flag that reads as 0 until it is set.
     */
    private int isPublicName;

    public PublisRequestBody() {
    }

    public long getAccountId() {
        return accountId;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public int getLevel() {
        return level;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public long getClassId() {
        return classId;
    }

    public String getArea() {
        return area;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getEvaluationContent() {
        return evaluationContent;
    }

    public List<String> getFileIdList() {
        return fileIdList;
    }

    public int getIsPublicName() {
        return isPublicName;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setEvaluationContent(String evaluationContent) {
        this.evaluationContent = evaluationContent;
    }

    public void setFileIdList(List<String> fileIdList) {
        this.fileIdList = fileIdList;
    }

    public void setIsPublicName(int isPublicName) {
        this.isPublicName = isPublicName;
    }
}
