package cn.teltaren.xxt.util;

/**
 * 录音、放音过程的回调（{@link cn.teltaren.xxt.utils.audio.AudioPlayer}）。放音的几个回调各页面
 * 只用其中一部分，默认什么也不做。
 */
public interface AudioStatusCallback {

	void onRecordPrepare();

	void onRecordStart();

	/** 录好的文件（在音频目录下）和秒数 */
	void onRecordFinish(String fileName, int seconds);

	void onRecordError();

	void onRecordTooShort();

	default void onPlayStart() {
	}

	/** 放完 */
	default void onPlayFinished() {
	}

	/** 同 {@link #onPlayFinished()} */
	default void onPlayComplete() {
	}

	/** 放音被停下 */
	default void onPlayStopped() {
	}

	/** 同 {@link #onPlayStopped()} */
	default void onPlayStop() {
	}

	/** 放音状态变了，列表要刷新 */
	default void onDataChanged() {
	}
}
