/*
 * Restores a chat voice message's still icon and runs its frame animation while a clip plays, as
 * an AudioStatusCallback. showAnimation resets the view it tracked before, stops the player if a
 * clip is current, then stores the new view and animation; startAnimation later shows and starts
 * that animation. The five onPlay callbacks are empty.
 */
package cn.teltaren.xxt.util;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.teltaren.xxt.utils.audio.AudioPlayer;

public class ChatAudioStatusListener implements AudioStatusCallback {
    AudioPlayer player;
    ImageView imageView;
    AnimationDrawable animation;

    /**
     * The context argument is neither stored nor used.
     */
    public ChatAudioStatusListener(Context context) {
    }

    public void setPlayer(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void showAnimation(ImageView view, AnimationDrawable animationDrawable) {
        // Reset runs on the previous view and animation before the fields are replaced, so the
        // earlier message gets its still icon back.
        resetIcon();
        // A stop happens only when both arguments are non-null and the player reports a current
        // clip; setPlayer must have been called first, since player is dereferenced in that case.
        if (!(view == null || animationDrawable == null || this.player.getCurrent() == null)) {
            this.player.stop();
        }
        this.imageView = view;
        this.animation = animationDrawable;
    }

    @Override
    public void startAnimation() {
        if (this.imageView != null && this.animation != null) {
            // The drawable replaces the still icon before start(), so the frames play on the view
            // itself.
            this.imageView.setImageDrawable(this.animation);
            this.animation.start();
        }
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void resetIcon() {
        if (this.imageView != null && this.animation != null) {
            // The tag stored under the key R.drawable.chat_item_audio_left_icon wins; a null or
            // empty one falls back to the view's plain tag, and either must be a String.
            String tag = (String) this.imageView.getTag(R.drawable.chat_item_audio_left_icon);
            if (tag == null || tag.equals("")) {
                tag = (String) this.imageView.getTag();
            }
            // Tag "0" restores chat_item_audio_left_icon, "1" chat_item_audio_icon, "3" the button
            // icon; any other tag keeps the current image but the animation is still stopped.
            if ("0".equals(tag)) {
                this.imageView.setImageResource(R.drawable.chat_item_audio_left_icon);
            } else if ("1".equals(tag)) {
                this.imageView.setImageResource(R.drawable.chat_item_audio_icon);
            } else if ("3".equals(tag)) {
                this.imageView.setImageResource(R.drawable.chat_button_audio);
            }
            this.animation.stop();
        }
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onPlayState(String fileName, int state) {
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayResume() {
    }
}
