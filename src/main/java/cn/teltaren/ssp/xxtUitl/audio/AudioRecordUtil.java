/*
 * Records microphone audio into a temporary AMR file in the app's audio cache directory and plays
 * back files from that directory by name, reporting each step to an AudioCallback. startRecord
 * creates the file and recorder and posts stopTask on the Handler, so the recording ends by itself
 * after the timeout. stopRecord releases the recorder, reads the file's length with a throwaway
 * MediaPlayer, and reports either a short recording (deleting the file) or the file name and whole
 * seconds. The status, stopped and recorder fields tie the two calls together. For playback,
 * player and playingName let a second playRecord with the same name act as a toggle that stops it.
 */
package cn.teltaren.ssp.xxtUitl.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;

import cn.teltaren.ssp.util.LogUtil;
import app.common.storage.AppCacheDirUtil;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class AudioRecordUtil {

    private static final String tag = AudioUtility.class.getSimpleName();
    /**
     * 录音最长时间
     */
    private static final int recordTimeoutMs = 60 * 1000;
    /**
     * 语音最短录取时间
     */
    public static final float minRecordSeconds = 1.0f;
    /**
     * 语音最大录取时间
     */
    public static final float maxRecordSeconds = 60f;
    /**
     * 录取码率
     */
    private static final int bitRate = 10240;
    /**
     * 录取临时文件名前缀
     */
    private static final String tempFilePrefix = "xxtTemp_";
    /**
     * 录取临时文件名后缀
     */
    private static final String tempFileSuffix = ".amr";

    private MediaPlayer player;
    /**
     * Non-null only from startRecord until stopRecord releases it and sets it to null.
     */
    private MediaRecorder recorder;
    private Context context;
    /**
     * The last temp file created by startRecord; stopRecord reads its duration and may delete it.
     */
    private File outputFile;
    private AudioCallback listener;

    private Handler handler;

    /**
     * Moves from ePrepare to eStart in startRecord and back to eStop in stopRecord; stopRecord
     * setting eStop during onRecordPrepare keeps the recorder from starting.
     */
    private RecordAudioStatus status = RecordAudioStatus.eStop;
    /**
     * False only after a recording has really started with a listener present; stopRecord does
     * nothing with the recorder while this is true.
     */
    private boolean stopped = true;
    private String playingName = null;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so stopTask later
     * runs on that thread; a thread with no Looper cannot construct this class.
     */
    public AudioRecordUtil(Context context, AudioCallback listener) {
        this.context = context;
        this.listener = listener;

        handler = new Handler();
    }

    // 录音超时后自动停止
    Runnable stopTask = new Runnable() {

        @Override
        public void run() {
            // stopRecord first removes any pending post of this task, so a manual stop cancels the
            // timeout.
            stopRecord();
        }
    };

    /**
     * Null whenever nothing is playing: cleared on completion, by stopPlay, and when playRecord
     * stops the current player.
     */
    public String getPlayingName() {
        return playingName;
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        LogUtil.showLog(tag, "开始录音");

        // A recording that is still running only triggers onRecordError here; the method then goes
        // on and replaces recorder with a new one.
        if (!stopped) {
            if (status != RecordAudioStatus.eStop && listener != null) {
                listener.onRecordError();
            }
        }

        try {
            String directory = AppCacheDirUtil.getAudioDir(context);
            File tempDirectory = new File(directory);
            // The result of mkdirs is not checked; if the folder is still missing, createTempFile
            // throws IOException, which the catch below reports.
            if (!tempDirectory.exists()) {
                tempDirectory.mkdirs();
            }

            // The timeout is posted before the file and recorder exist, so it is still pending if
            // an IOException follows.
            handler.postDelayed(stopTask, recordTimeoutMs);
            
            // 创建录音临时文件
            outputFile = File.createTempFile(tempFilePrefix, tempFileSuffix, tempDirectory);
            LogUtil.showLog(tag, "创建临时文件:" + outputFile.getAbsolutePath());

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);

            /******** 设置录音的声音质量 *********/
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setAudioEncodingBitRate(bitRate);
            
            recorder.setOutputFile(outputFile.getAbsolutePath());
            //准备
            status = RecordAudioStatus.ePrepare;
            recorder.prepare();
            if (listener != null) {
                listener.onRecordPrepare();
            }
            if (status == RecordAudioStatus.ePrepare) {
                status = RecordAudioStatus.eStart;
                recorder.start();
                LogUtil.showLog(tag, "开始录音...");
            }
            // stopped is cleared only inside this listener branch, so with no listener stopRecord
            // later skips the recorder.
            if (listener != null) {
                if (status == RecordAudioStatus.eStart) {
                    listener.onRecordStart();
                    stopped = false;
                } else {
                    listener.onRecordTooShort();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.onRecordError();
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        handler.removeCallbacks(stopTask);

        status = RecordAudioStatus.eStop;
        // Needs both a started recording and a live recorder; otherwise only the timeout and
        // status are reset.
        if ((!stopped) && (recorder != null)) {
            try {
                try {
                    // Blocks the calling thread for one second before stopping, so the file takes
                    // in one more second of audio.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured;
                // catching it lets release still run.
                recorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;

            LogUtil.showLog(tag, "结束录音...");
            stopped = true;

            if (listener != null) {
                if (outputFile == null) {
                    listener.onRecordError();
                } else {
                    // This player only reads the length of the new file and is not kept in the
                    // player field.
                    MediaPlayer tmpPlayer = new MediaPlayer();

                    try {
                        tmpPlayer.setDataSource(context, Uri.fromFile(outputFile));
                        tmpPlayer.prepare();

                        // Milliseconds are truncated to whole seconds: 2500 ms gives 2, which is
                        // passed to onRecordStop.
                        int duration = tmpPlayer.getDuration() / 1000;
                        if (duration < minRecordSeconds) {
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            listener.onRecordTooShort();
                        } else {
                            listener.onRecordStop(outputFile.getName(), duration);
                        }

                        tmpPlayer.release();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        listener.onRecordError();
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        listener.onRecordError();
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        listener.onRecordError();
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onRecordError();
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * 播放录音
     */
    public void playRecord(String filename) {

        // This local name hides the outputFile field, so playback never touches the recording's
        // file.
        File outputFile = new File(AppCacheDirUtil.getAudioDir(context) + File.separator + filename);

        if (outputFile != null && outputFile.exists()) {
            // Any current playback is stopped and released first, and the listener gets
            // onPlayCompletion; the same name returns here as a toggle-off, while a different name
            // goes on to play the new file.
            if(player!=null){
            	if(playingName!=null&&playingName.equals(filename)){
            		 if(listener!=null){
                    	 listener.onPlayCompletion();
                    }
                    playingName = null;
            		try {
            			player.stop();
            		} catch (IllegalStateException e) {
            			e.printStackTrace();
            		}
            		
            		player.release();
            	    player = null;
            		return;
            	}else{
            		 if(listener!=null){
                    	 listener.onPlayCompletion();
                     }
                     playingName = null;
            		try {
            			player.stop();
            		} catch (IllegalStateException e) {
            			e.printStackTrace();
            		}
            		player.release();
            	    player = null;
            	}
            	
            }
            player = new MediaPlayer();
            try {
                player.setDataSource(context, Uri.fromFile(outputFile));
                player.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.start();
            listener.onPlayStart();

            // Stored so the next call with this name stops playback instead of restarting it.
            playingName = filename;

            // Natural completion clears playingName, so a later call with the same name takes the
            // different-name branch and plays again.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(listener!=null){
                    	 listener.onPlayCompletion();
                    }
                    playingName = null;
                    mp.stop();
                    mp.release();
                }
            });
        }
    }

    /**
     * Does nothing for a null or empty name; otherwise deletes that file from the audio directory
     * if it is there.
     */
    public static void deleteRecord(Context context, String filename) {
        if (filename != null && !filename.equals("")) {
            String directory = AppCacheDirUtil.getAudioDir(context);
            File tempFile = new File(directory + File.separator + filename);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
    
    public void stopPlay(){
    	// The listener is told of completion even when nothing is playing.
    	if(listener!=null){
   		 	listener.onPlayCompletion();
        }
        playingName = null;
    	if(player!=null){
    		// Any exception from stop is caught, so release and clearing the field still happen.
    		try {
    			player.stop();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		player.release();
    		player = null;
    	}
    }

    /** 录音状态 */
    public enum RecordAudioStatus {
        /**
         * Held while the recorder is being configured and prepared, before start.
         */
        ePrepare,//准备录音
        eStart,//开始录音
        eStop,//结束录音
    }
    
}
