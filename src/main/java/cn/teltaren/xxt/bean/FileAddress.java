/*
 * Plain holder for one attachment: its address, its original name, a thumbnail and an int type,
 * all filled through setters.
 */
package cn.teltaren.xxt.bean;

/**
 * 通知附件（文档）地址
 */
public class FileAddress {

	/** 文件地址 */
	private String original;
	/** 原文件名 */
	private String originalFileName;
	private String thumb;
	/**
	 * Raw int code with no constants in this class; it is 0 when never set.
	 */
	private int type;

	public FileAddress() {
	}

	public String getOriginal() {
		return original;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public String getThumb() {
		return thumb;
	}

	public int getType() {
		return type;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setType(int type) {
		this.type = type;
	}
}
