/*
 * Holds a voice message's length, remote address and local path; either path may be null
 * independently of the other.
 */
package cn.teltaren.xxt.bean.xmpp;

import java.io.Serializable;

/**
 * 聊天语音消息内容：时长（秒）、语音地址和本地文件路径
 */
public class VoiceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int duration;
	private String url;
	private String filePath;

	public VoiceBean() {
	}

	/**
	 * Sets all three fields at once; the no-argument constructor instead leaves duration at 0 and
	 * both strings null.
	 */
	public VoiceBean(int duration, String url, String filePath) {
		this.duration = duration;
		this.url = url;
		this.filePath = filePath;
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
