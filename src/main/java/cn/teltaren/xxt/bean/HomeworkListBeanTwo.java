/*
 * An ORMLite table row for a homework draft: a generated id, a long time, status ints, subject and
 * class keys, and text columns for content and media. Every field carries @DatabaseField, so each
 * one maps to its own column.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 作业草稿：未发出的作业保存在本地数据库（HomeWorkDBHelper）。
 * 图片为逗号分隔的本地路径，语音为本地路径及其时长。
 */
@DatabaseTable
public class HomeworkListBeanTwo {

	/**
	 * The database assigns this on insert. The class declares no constructor, so ORMLite uses the
	 * implicit public no-argument one.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private long dt;
	@DatabaseField
	private int status;
	@DatabaseField
	private int finishStatus;
	@DatabaseField
	private int subjectId;
	@DatabaseField
	private String subjectName;
	/**
	 * classId is text while subjectId above is an int, so the two keys are stored in different
	 * column types.
	 */
	@DatabaseField
	private String classId;
	@DatabaseField
	private String className;
	@DatabaseField
	private String content;
	/**
	 * For example, two local images /x/a.jpg and /x/b.jpg are stored as "/x/a.jpg,/x/b.jpg".
	 */
	@DatabaseField
	private String images;
	@DatabaseField
	private String audios;
	/**
	 * Kept as text alongside audios. Nothing here parses it as a number.
	 */
	@DatabaseField
	private String durtion;

	public void setDt(long dt) {
		this.dt = dt;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setFinishStatus(int finishStatus) {
		this.finishStatus = finishStatus;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setAudios(String audios) {
		this.audios = audios;
	}

	public void setDurtion(String durtion) {
		this.durtion = durtion;
	}
}
