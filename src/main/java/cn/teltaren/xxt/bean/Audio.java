/*
 * ORMLite-mapped voice attachment. Every instance field is a column; the static serialVersionUID
 * is not. The empty constructor is what ORMLite uses to build objects from rows.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 语音附件：地址、时长（毫秒）和上传前的本地路径
 */
@DatabaseTable
public class Audio implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 所属消息的标识，MediaDB 按它查询 */
	@DatabaseField
	private String foreign_id;
	@DatabaseField
	private String url;
	@DatabaseField
	private int duration;
	@DatabaseField
	private String filePath;

	public Audio() {
	}

	public int getDuration() {
		return duration;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getUrl() {
		return url;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
