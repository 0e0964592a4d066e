package cn.teltaren.ssp.xxtUitl.audio;

/**
 *
 * 录音机回调类
 *
 */
public interface AudioCallback
{

    /**
     * 录音机开始录音
     */
    void onRecordStart();

    /**
     * 录音机准备完成
     */
    void onRecordPrepare();

    /**
     * 录音停止
     *
     * @param fileId     音频文件名
     * @param duration   音频录音时长（秒）
     */
    void onRecordStop(String fileId, int duration);

    /**
     * 录音太短
     */
    void onRecordTooShort();

    /**
     * 录音机错误
     */
    void onRecordError();

    /**
     * 播放结束
     */
    void onPlayCompletion();

    /**
     * 播放开始
     */
    void onPlayStart();
}
