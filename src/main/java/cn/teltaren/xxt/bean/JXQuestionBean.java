/*
 * Serializable service question with its reply, feedback type, time and attached images, filled
 * field by field through setters.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客服问题（常见问题或我的提问）
 */
public class JXQuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String question;
	/** 回复 */
	private String anwser;
	/** 反馈类型 */
	private String typeName;
	private long dt;
	/**
	 * Null until set. setImages keeps the caller's list itself, so later changes to that list show
	 * up here.
	 */
	private List<Image> images;

	public JXQuestionBean() {
	}

	public String getAnwser() {
		return anwser;
	}

	public long getDt() {
		return dt;
	}

	public List<Image> getImages() {
		return images;
	}

	public String getQuestion() {
		return question;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setAnwser(String anwser) {
		this.anwser = anwser;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
