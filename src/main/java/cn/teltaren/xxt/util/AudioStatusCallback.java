/*
 * Lists the callbacks for recording and playback. Every method has an empty default body, so an
 * implementer overrides only the events it needs, and calling an event nobody overrides does
 * nothing. Several playback events come in pairs with the same meaning under different names.
 */
package cn.teltaren.xxt.util;

/**
 * 录音、放音过程的回调（{@link cn.teltaren.xxt.utils.audio.AudioPlayer}）。录音与放音的回调各
 * 页面只用其中一部分，默认什么也不做。
 */
public interface AudioStatusCallback {

	default void onRecordPrepare() {
	}

	default void onRecordStart() {
	}

	/** 录好的文件（在音频目录下）和秒数 */
	default void onRecordFinish(String fileName, int seconds) {
	}

	default void onRecordError() {
	}

	default void onRecordTooShort() {
	}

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

	/** 放音开始时换上动画 */
	default void startAnimation() {
	}

	/** 放音停下时换回静止图标 */
	default void resetIcon() {
	}

	/**
	 * Gives the file name and an int state. The meaning of the state is set by the caller, not
	 * here.
	 */
	default void onPlayState(String fileName, int state) {
	}

	default void onPlayPause() {
	}

	default void onPlayResume() {
	}
}
