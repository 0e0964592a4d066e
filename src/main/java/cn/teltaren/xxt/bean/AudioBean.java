/*
 * Reply to a voice upload, holding the stored address and the length in seconds. Audio keeps
 * milliseconds, so copying a value across means multiplying by 1000.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 语音上传的回复：语音地址和秒数。
 */
public class AudioBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String audio;
	private int duration;

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
