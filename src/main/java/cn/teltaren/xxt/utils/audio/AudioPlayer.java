/*
 * Wraps one lazily created AudioUtility that both records and plays, passing its events on to the
 * caller's callback. stopRecord, stop and cancelRecord do nothing, and getCurrent returns null,
 * until startRecord has run once.
 */
package cn.teltaren.xxt.utils.audio;

import android.content.Context;

import app.common.storage.AppCacheDirUtil;
import cn.teltaren.ssp.xxtUitl.audio.AudioCallback;
import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.xxt.util.AudioStatusCallback;
import cn.teltaren.xxt.utils.file.AppUtils;

import java.io.File;

/**
 * 录音与放音，进度报给 {@link AudioStatusCallback}。录音由 {@link AudioUtility} 做，录好的文件移入
 * 应用的音频目录（{@link AppUtils#getAudioDir}），回调给出文件名与秒数。
 */
public class AudioPlayer {

	private final Context context;
	private final AudioStatusCallback callback;
	private AudioUtility recorder;

	public AudioPlayer(Context context, AudioStatusCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void startRecord() {
		if (recorder == null) {
			// Built on the first startRecord and reused afterwards, so this one adapter serves
			// every later recording and playback.
			recorder = new AudioUtility(context, new AudioCallback() {
				public void onRecordStart() {
					callback.onRecordStart();
				}

				public void onRecordPrepare() {
					callback.onRecordPrepare();
				}

				public void onRecordStop(String fileId, int duration) {
					// The finished file is moved from the audio cache directory to the app's audio
					// directory under the same name before the callback fires, so the reported
					// fileId names a file in getAudioDir.
					new File(AppCacheDirUtil.getAudioCacheDir(context), fileId)
							.renameTo(new File(AppUtils.getAudioDir(context), fileId));
					callback.onRecordFinish(fileId, duration);
				}

				public void onRecordTooShort() {
					callback.onRecordTooShort();
				}

				public void onRecordError() {
					callback.onRecordError();
				}

				public void onPlayCompletion() {
					callback.onPlayComplete();
				}

				public void onPlayStart() {
					callback.onPlayStart();
				}
			});
		}
		recorder.startRecord();
	}

	public void stopRecord() {
		if (recorder != null) {
			recorder.stopRecord();
		}
	}

	/** 正在放的文件名，没在放为 null */
	public String getCurrent() {
		return recorder == null ? null : recorder.getPlayingFileName();
	}

	/** 停止放音 */
	public void stop() {
		if (recorder != null) {
			recorder.stopPlay();
		}
	}

	/** 放弃正在录的音 */
	public void cancelRecord() {
		if (recorder != null) {
			recorder.cancelRecord();
		}
	}
}
