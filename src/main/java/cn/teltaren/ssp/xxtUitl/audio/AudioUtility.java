/*
 * Records microphone audio into temporary AMR files in the app's audio cache directory and plays
 * those files back, reporting each stage to one AudioCallback. startRecord creates the file and
 * recorder and schedules an automatic stop after 61 s. stopRecord, cancelRecord and discardRecord
 * stop and release the recorder; stopRecord measures the file with a throwaway MediaPlayer and
 * then either reports it or deletes it as too short. The idle flag and the status enum are shared
 * by these methods to tell whether a recorder is live. Playback keeps one MediaPlayer and the name
 * of the file it plays, so a second request for the same name stops playback instead.
 */
package cn.teltaren.ssp.xxtUitl.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;

import common.app.base.util.log.AppLogger;
import app.common.storage.AppCacheDirUtil;
import app.ui.dialog.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音和播放工具类
 */
@SuppressLint("NewApi")
public class AudioUtility {
    private static final String TAG = "AudioUtility";

    private static final String TEMP_FILE_PREFIX = "xxtTemp_";
    private static final String AUDIO_FILE_SUFFIX = ".amr";

    /**
     * 10 * 1024 = 10240 bits per second, passed to the encoder.
     */
    private static final int BIT_RATE = 10 * 1024;
    // 普通录音最大录音时长
    private static final int MAX_RECORD_DURATION = 61 * 1000;

    // 录音状态
    public enum RecordAudioStatus
    {
	ePrepare, eStart, eStop
    }

    /**
     * Set to ePrepare just before prepare, eStart just before start, and eStop by stopRecord and
     * cancelRecord; startRecord reads it to refuse a second start.
     */
    private RecordAudioStatus status = RecordAudioStatus.eStop;
    // 是否空闲(未录音)
    private boolean idle = true;

    private MediaRecorder recorder;
    private MediaPlayer player;

    /**
     * Bare file name, relative to the audio cache directory, of the current playback, or null when
     * nothing plays.
     */
    private String playingFileName = null;

    private Context context;

    private AudioCallback listener;

    /**
     * Last file made by startRecord; it stays set after stopping, so discardRecord can still
     * delete it later.
     */
    private File tempFile;
    private Handler handler;

    public AudioUtility(Context context, AudioCallback listener)
    {
	this.context = context;
	this.listener = listener;
	// The no-argument Handler binds to the Looper of the constructing thread, so the timed stop
	// runs on that thread, which must have a Looper.
	this.handler = new Handler();
    }

    public String getPlayingFileName()
    {
	return playingFileName;
    }

    /**
     * 开始录音,注意加权限
     */
    public void startRecord()
    {
	AppLogger.log(TAG, "开始录音");
	// 判断语音录制状态，未空闲且未停止时回调错误
	if (!idle)
	{
	    // A start is refused only when a recording is live and not marked stopped; otherwise a new
	    // recorder is built and replaces the field.
	    if (status != RecordAudioStatus.eStop)
	    {
		if (listener != null)
		    listener.onRecordError();
		return;
	    }
	}

	// The 61000 ms timeout is posted before the recorder exists, so it stays scheduled if setup
	// fails; stopRecord then only resets status because idle is still true.
	try
	{
	    // 创建存放音频文件的临时文件夹
	    String tempDirectory = AppCacheDirUtil.getAudioCacheDir(context);
	    File tempDirectoryFile = new File(tempDirectory);
	    if (!tempDirectoryFile.exists())
		tempDirectoryFile.mkdirs();

	    // 设置最大录音时间，时间到自动停止并退出
	    handler.postDelayed(stopRecordRunnable, MAX_RECORD_DURATION);

	    // 创建音频文件
	    tempFile = File.createTempFile(TEMP_FILE_PREFIX, AUDIO_FILE_SUFFIX, tempDirectoryFile);
	    AppLogger.log(TAG, "创建临时文件:" + tempFile.getAbsolutePath());

	    // 创建录音器
	    recorder = new MediaRecorder();

	    // 确定录音源为麦克风-->输出类型：AMR_NB格式-->编码：默认-->输出至录音文件
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    // MediaRecorder requires the output format before the encoder and both before prepare, or
	    // it throws IllegalStateException.
	    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
	    // 设置比特率
	    recorder.setAudioEncodingBitRate(BIT_RATE);
	    recorder.setOutputFile(tempFile.getAbsolutePath());

	    // 准备录音
	    this.status = RecordAudioStatus.ePrepare;
	    // If prepare throws IOException, status stays ePrepare and onRecordError fires below.
	    recorder.prepare();
	    if (listener != null)
		listener.onRecordPrepare();

	    // 准备完成后开始录音
	    if (this.status == RecordAudioStatus.ePrepare)
	    {
		this.status = RecordAudioStatus.eStart;
		recorder.start();

		AppLogger.log(TAG, "开始录音...");
	    }

	    // idle turns false only on this path, after start and onRecordStart; the stop, cancel and
	    // discard methods skip the recorder while idle is true.
	    if (listener != null)
	    {
		if (this.status != RecordAudioStatus.eStart)
		    listener.onRecordTooShort();
		else
		{
		    listener.onRecordStart();
		    idle = false;
		}
	    }
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	    if (listener != null)
		listener.onRecordError();
	}
	catch (Exception e)
	{
	    // Any other exception from setup only logs and shows a toast; no listener callback fires.
	    AppLogger.log(TAG, "录音失败，可能是权限原因");
	    ToastUtil.showToast(context, "录音失败，请检查录音权限");

	}
    }

    /**
     * 结束录音
     */
    public void stopRecord()
    {
	// Removing the pending timeout first keeps it from calling stopRecord again; when the timeout
	// itself runs this, removal is harmless.
	handler.removeCallbacks(stopRecordRunnable);
	this.status = RecordAudioStatus.eStop;
	if (!idle)
	{
	    if (recorder != null)
	    {
		try
		{
		    recorder.stop();
		}
		catch (IllegalStateException e)
		{
		    e.printStackTrace();
		}
		// 录音时长小于1s时，会调用这里
		catch (RuntimeException e)
		{
		    e.printStackTrace();
		}
		// Release runs whether stop succeeded or threw, so the recorder is freed either way.
		recorder.release();// 释放对象
		recorder = null;

		AppLogger.log(TAG, "结束录音...");
		// 停止录音成功
		idle = true;

		if (listener != null)
		{
		    if (tempFile == null)
		    {
			listener.onRecordError();
		    }
		    else
		    {
			MediaPlayer mediaPlayer = new MediaPlayer();
			try
			{
			    mediaPlayer.setDataSource(context, Uri.fromFile(tempFile));
			    mediaPlayer.prepare();
			    // Integer division truncates: 1500 ms gives 1 and reaches onRecordStop, while 900
			    // ms gives 0, deletes the file and reports too short.
			    int secondL = mediaPlayer.getDuration() / 1000;
			    if (secondL < 1)
			    {
				if (tempFile.exists())
				    tempFile.delete();
				listener.onRecordTooShort();
			    }
			    else
			    {
				// Only the file name is passed, not the path; startPlay and deleteRecord resolve
				// it against the same cache directory.
				listener.onRecordStop(tempFile.getName(), secondL);
			    }
			    mediaPlayer.release();
			}
			catch (IllegalArgumentException e)
			{
			    e.printStackTrace();
			    listener.onRecordError();
			    if (tempFile.exists())
				tempFile.delete();
			}
			catch (SecurityException e)
			{
			    e.printStackTrace();
			    listener.onRecordError();
			    if (tempFile.exists())
				tempFile.delete();
			}
			catch (IllegalStateException e)
			{
			    e.printStackTrace();
			    listener.onRecordError();
			    if (tempFile.exists())
				tempFile.delete();
			}
			catch (IOException e)
			{
			    e.printStackTrace();
			    listener.onRecordError();
			    if (tempFile.exists())
				tempFile.delete();
			}

		    }
		}
	    }
	}
    }

    /**
     * 取消录音
     */
    public void cancelRecord()
    {
	// Same teardown as stopRecord, but the recording is always thrown away: on success the file is
	// deleted and neither a stop nor a too-short callback fires.
	this.handler.removeCallbacks(stopRecordRunnable);
	this.status = RecordAudioStatus.eStop;
	if (!idle)
	{
	    if (recorder != null)
	    {
		try
		{
		    try
		    {
			// Sleeps 100 ms on the calling thread before stopping; an interrupt only cuts the wait
			// short.
			Thread.sleep(100);
		    }
		    catch (InterruptedException e)
		    {
			e.printStackTrace();
		    }
		    recorder.stop();
		}
		catch (IllegalStateException e)
		{
		    e.printStackTrace();
		}
		// 录音时长小于1s时，会调用这里
		catch (RuntimeException e)
		{
		    e.printStackTrace();
		}
		recorder.release();// 释放对象
		recorder = null;
		idle = true;

		if (listener != null)
		{
		    if (tempFile == null)
		    {
			listener.onRecordError();
		    }
		    else
		    {
			MediaPlayer mediaPlayer = new MediaPlayer();
			try
			{
			    mediaPlayer.setDataSource(context, Uri.fromFile(tempFile));
			    mediaPlayer.prepare();
			    int secondL = mediaPlayer.getDuration() / 1000;
			    if (tempFile.exists())
				tempFile.delete();
			    mediaPlayer.release();
			}
			catch (IllegalArgumentException e)
			{
			    e.printStackTrace();
			    listener.onRecordError();
			    if (tempFile.exists())
				tempFile.delete();
			}
			catch (SecurityException e)
			{
			    e.printStackTrace();
			    listener.onRecordError();
			    if (tempFile.exists())
				tempFile.delete();
			}
			catch (IllegalStateException e)
			{
			    e.printStackTrace();
			    listener.onRecordError();
			    if (tempFile.exists())
				tempFile.delete();
			}
			catch (IOException e)
			{
			    e.printStackTrace();
			    listener.onRecordError();
			    if (tempFile.exists())
				tempFile.delete();
			}

		    }
		}

	    }
	}

    }

    /**
     * 结束播放
     */
    public void stopPlay()
    {
	// Reports completion even when no player exists, then clears the name so a later startPlay of
	// the same file starts fresh.
	if (listener != null)
	    listener.onPlayCompletion();
	playingFileName = null;
	if (player != null)
	{
	    try
	    {
		player.stop();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	    finally
	    {
		// The player is released even if stop throws.
		player.release();
	    }
	}
	player = null;
    }

    /**
     * 放弃录音并删除临时文件
     */
    public void discardRecord()
    {
	// With idle true the recorder is skipped, but the temp file below is still deleted, so calling
	// this after stopRecord removes the file just passed to onRecordStop.
	if (!idle)
	{
	    if (recorder != null)
	    {
		try
		{
		    recorder.stop();
		}
		catch (IllegalStateException e)
		{
		    e.printStackTrace();
		}
		// 录音时长小于1s时，会调用这里
		catch (RuntimeException e)
		{
		    e.printStackTrace();
		}
		recorder.release();// 释放对象
		recorder = null;

		AppLogger.log(TAG, "结束录音...");
		// 停止录音成功
		idle = true;
	    }
	}
	// tempFile is only set in startRecord, so it is null if no recording was ever started.
	if (tempFile != null && tempFile.exists())
	    tempFile.delete();

    }

    /**
     * 根据文件名播放语音
     * 
     * @param filePathName
     *            缓存目录中的文件名（非路径）
     */
    public void startPlay(String filePathName)
    {
	// A missing file returns silently with no callback.
	File audio = new File(AppCacheDirUtil.getAudioCacheDir(context) + File.separator + filePathName);
	if (!audio.exists())
	    return;

	if (player != null)
	{
	    // 正在播放同一文件时停止播放，否则中断当前播放后再播放新文件
	    if (playingFileName != null && playingFileName.equals(filePathName))
	    {
		if (listener != null)
		    listener.onPlayCompletion();
		this.playingFileName = null;
		try
		{
		    player.stop();
		}
		catch (IllegalStateException e)
		{
		    e.printStackTrace();
		}
		player.release();
		player = null;
		return;
	    }
	    else
	    {
		if (listener != null)
		    listener.onPlayCompletion();
		this.playingFileName = null;
		try
		{
		    player.stop();
		}
		catch (IllegalStateException e)
		{
		    e.printStackTrace();
		}
		player.release();
		player = null;
	    }
	}

	player = new MediaPlayer();
	// Set only after prepare returns; each exception below is only printed, so this flag decides
	// whether playback goes on.
	boolean prepared = false;
	try
	{
	    player.setDataSource(context, Uri.fromFile(audio));
	    player.prepare();
	    prepared = true;
	}
	catch (IllegalArgumentException e)
	{
	    e.printStackTrace();
	}
	catch (SecurityException e)
	{
	    e.printStackTrace();
	}
	catch (IllegalStateException e)
	{
	    e.printStackTrace();
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	}
	// start is only reached when prepare succeeded.
	if (!prepared)
	{
	    player.release();
	    player = null;
	    return;
	}
	player.start();
	listener.onPlayStart();
	this.playingFileName = filePathName;
	// On natural end the listener clears the name and stops and releases the finished player
	// through mp.
	player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	{
	    @Override
	    public void onCompletion(MediaPlayer mp)
	    {
		if (listener != null)
		    listener.onPlayCompletion();
		playingFileName = null;
		mp.stop();
		mp.release();
	    }
	});
    }

    /**
     * 删除录音文件
     * 
     * @param context
     *            上下文
     * @param filePathName
     *            缓存目录中的文件名（非路径）
     */
    public static void deleteRecord(Context context, String filePathName)
    {
	// Null or empty names return early, so the cache directory itself is never deleted.
	if (filePathName == null || filePathName.equals(""))
	    return;

	// 删除临时文件
	String tempDirectory = AppCacheDirUtil.getAudioCacheDir(context);
	final File tempDirectoryFile = new File(tempDirectory + File.separator + filePathName);
	if (tempDirectoryFile.exists())
	    tempDirectoryFile.delete();
    }

    /**
     * 最大录音时长结束,停止录音
     */
    Runnable stopRecordRunnable = new Runnable()
    {

	// The same instance is posted in startRecord and removed in stopRecord and cancelRecord, which
	// lets removeCallbacks find it; it runs on the Handler's thread after 61000 ms.
	@Override
	public void run()
	{
	    stopRecord();
	}
    };
}
