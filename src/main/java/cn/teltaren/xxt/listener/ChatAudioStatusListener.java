/*
 * Switches a chat audio icon between a playing animation and a still image as playback starts and
 * ends. init receives the next view and animation: it first resets the view held so far, stops any
 * current playback, and then keeps the new pair for the following onPlayStart and onPlayCompletion
 * calls. The recording callbacks do nothing.
 */
package cn.teltaren.xxt.listener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.teltaren.ssp.xxtUitl.audio.AudioCallback;
import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.xxt.R;

/**
 * 聊天语音播放状态监听
 */
public class ChatAudioStatusListener implements AudioCallback {
    ImageView mplayView;
    AnimationDrawable animationDrawable;
    AudioUtility mAudioUtility;

    /**
     * The context argument is not stored.
     */
    public ChatAudioStatusListener(Context context) {

    }

    public void setMplayView(ImageView mplayView) {
        this.mplayView = mplayView;
    }

    public void setAudioUtility(AudioUtility audioUtility) {
        mAudioUtility = audioUtility;
    }

    public ImageView getPlayView() {
        return this.mplayView;
    }

    public void init(ImageView playView, AnimationDrawable animationDrawable) {
        // Resets the previously held view before the fields are replaced; otherwise its animation
        // would keep running.
        onPlayCompletion();

        // mAudioUtility is read only when both arguments are non-null, so setAudioUtility must be
        // called before such an init call or a NullPointerException follows.
        if (playView != null && animationDrawable != null && mAudioUtility.getPlayingFileName() != null) {
            mAudioUtility.stopPlay();
        }

        this.mplayView = playView;
        this.animationDrawable = animationDrawable;

    }

    // 播放开始
    @Override
    public void onPlayStart() {
        if (mplayView != null && animationDrawable != null) {
            mplayView.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }
    }

    // 播放完成
    @Override
    public void onPlayCompletion() {
        if (mplayView != null && animationDrawable != null) {
            // The tag must be a String or null, or the cast throws. Tags "0" and "1" select the
            // two chat item icons and "3" the button icon; any other tag leaves the image
            // unchanged and only stops the animation.
            String sd = (String) mplayView.getTag();
            if ("0".equals(sd)) {
                mplayView.setImageResource(R.drawable.chat_item_audio_left_icon);
            } else if ("1".equals(sd)) {
                mplayView.setImageResource(R.drawable.chat_item_audio_icon);
            } else if ("3".equals(sd)) {
                mplayView.setImageResource(R.drawable.chat_button_audio);
            }
            animationDrawable.stop();
        }

    }

    @Override
    public void onRecordError() {

    }

    @Override
    public void onRecordPrepare() {

    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordStop(String filePath, int recordTime) {

    }

    @Override
    public void onRecordTooShort() {

    }

}
