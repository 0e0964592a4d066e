/*
 * Image attachment that is parsed from replies, as in the list JXQuestionBean holds, and is also
 * stored as an ORMLite row whose foreign_id links it to its message.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 图片附件：原图地址、缩略图地址和上传前的本地路径
 */
@DatabaseTable
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 所属消息的标识，MediaDB 按它查询 */
	@DatabaseField
	private String foreign_id;
	@DatabaseField
	private String original;
	@DatabaseField
	private String thumb;
	@DatabaseField
	private String filePath;

	public Image() {
	}

	/**
	 * Builds an image that is already on the server from its two addresses. foreign_id and
	 * filePath stay null, and foreign_id has no setter here.
	 */
	public Image(String original, String thumb) {
		this.original = original;
		this.thumb = thumb;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getOriginal() {
		return original;
	}

	public String getThumb() {
		return thumb;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
