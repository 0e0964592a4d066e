/*
 * Serializable pair of server image addresses, used both as chat image content and as the upload
 * reply, where state reports the outcome.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 聊天图片消息内容，也是图片上传接口的返回（state 为 1 表示成功）
 */
public class ImageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String original;
	private String thumb;
	/**
	 * Reads 0 until set, which is not the success value 1, so an object whose state was never set
	 * does not count as a success.
	 */
	private int state;

	public ImageBean() {
	}

	public ImageBean(String original, String thumb) {
		this.original = original;
		this.thumb = thumb;
	}

	public String getOriginal() {
		return original;
	}

	public int getState() {
		return state;
	}

	public String getThumb() {
		return thumb;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
