/*
 * Pairs a File object with an int duration; both stay null or zero until set, and nothing checks
 * that the file exists.
 */
package cn.teltaren.xxt.bean;

import java.io.File;

/**
 * 待上传的录音或视频文件及其时长
 */
public class DymicBean {

	private File filePaht;
	private int duration;

	public DymicBean() {
	}

	public int getDuration() {
		return duration;
	}

	public File getFilePaht() {
		return filePaht;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFilePaht(File filePaht) {
		this.filePaht = filePaht;
	}
}
