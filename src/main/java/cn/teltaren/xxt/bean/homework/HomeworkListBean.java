/*
 * Holds one homework entry from a list reply: ids, subject and class names, texts, two times and
 * two status codes, plus attached images and audios. It is Serializable with a fixed version id,
 * so Image and Audio must be serializable too for a whole entry to be written out. The media lists
 * start empty, but setImages and setAudios store whatever they receive, null included, so the
 * empty-list default holds only until one of them is called.
 */
package cn.teltaren.xxt.bean.homework;

import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业
 */
public class HomeworkListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, unlike the int ids in several other beans here.
	 */
	private long id;
	private String subjectName;
	private int subjectId;
	private String className;
	/** 班级id，以逗号分隔 */
	private String classidstring;
	private String content;
	private String summary;
	private String sender;
	/** 布置时间 */
	private long dt;
	/** 交作业时间 */
	private long endDt;
	/**
	 * A status code separate from finishStatus; neither is derived from the other here.
	 */
	private int status;
	/** 完成状态 */
	private int finishStatus;
	/** 没有图片、语音时是空列表（老的作业详情页直接取 size） */
	private List<Image> images = new ArrayList<Image>();
	private List<Audio> audios = new ArrayList<Audio>();

	public HomeworkListBean() {
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public String getClassidstring() {
		return classidstring;
	}

	public String getClassName() {
		return className;
	}

	public String getContent() {
		return content;
	}

	public long getDt() {
		return dt;
	}

	public long getEndDt() {
		return endDt;
	}

	public int getFinishStatus() {
		return finishStatus;
	}

	public long getId() {
		return id;
	}

	public List<Image> getImages() {
		return images;
	}

	public String getSender() {
		return sender;
	}

	public int getStatus() {
		return status;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Replaces the list reference itself; passing null removes the empty-list default that readers
	 * rely on.
	 */
	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

	public void setClassidstring(String classidstring) {
		this.classidstring = classidstring;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public void setEndDt(long endDt) {
		this.endDt = endDt;
	}

	public void setFinishStatus(int finishStatus) {
		this.finishStatus = finishStatus;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Same rule as setAudios: the given list is kept as is, not copied, and null is accepted.
	 */
	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
