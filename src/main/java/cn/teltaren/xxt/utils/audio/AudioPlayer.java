package cn.teltaren.xxt.utils.audio;

import android.content.Context;

import cn.teltaren.xxt.util.AudioStatusCallback;

/**
 * 录音与放音，进度报给 {@link AudioStatusCallback}。
 */
public class AudioPlayer {

	private final Context context;
	private final AudioStatusCallback callback;

	public AudioPlayer(Context context, AudioStatusCallback callback) {
		this.context = context;
		this.callback = callback;
	}
}
