package cn.teltaren.xxt.util;

/**
 * 录音、放音过程的回调（{@link cn.teltaren.xxt.utils.audio.AudioPlayer}）。
 */
public interface AudioStatusCallback {

	void onRecordPrepare();

	void onRecordStart();

	/** 录好的文件（在音频目录下）和秒数 */
	void onRecordFinish(String fileName, int seconds);

	void onRecordError();

	void onRecordTooShort();

	void onPlayFinished();

	void onPlayStopped();
}
