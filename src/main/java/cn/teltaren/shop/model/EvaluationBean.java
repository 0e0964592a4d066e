/*
 * Holds one product review: who wrote it, their avatar, when it was written, the text and any
 * attached images. It is a plain data holder with getters and setters and no logic, and unset
 * fields read as 0 or null.
 */
package cn.teltaren.shop.model;

import java.util.List;

/**
 * 商品评价
 */
public class EvaluationBean {

    private String evaluatorName;
    /** 评价人头像 */
    private String evaluatorUserPic;
    /**
     * Stored as a raw long with no unit fixed here, so callers decide how to format it.
     */
    private long createTime;
    private String content;
    /** 评价图片地址 */
    private List<String> evaluationPic;

    public EvaluationBean() {
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this bean; it
     * is null until set.
     */
    public List<String> getEvaluationPic() {
        return evaluationPic;
    }

    public String getEvaluatorName() {
        return evaluatorName;
    }

    public String getEvaluatorUserPic() {
        return evaluatorUserPic;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEvaluationPic(List<String> evaluationPic) {
        this.evaluationPic = evaluationPic;
    }

    public void setEvaluatorName(String evaluatorName) {
        this.evaluatorName = evaluatorName;
    }

    public void setEvaluatorUserPic(String evaluatorUserPic) {
        this.evaluatorUserPic = evaluatorUserPic;
    }
}
