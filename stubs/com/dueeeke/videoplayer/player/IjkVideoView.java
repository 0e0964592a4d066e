/*
 * Stand-in for dkplayer's IjkVideoView (com.dueeeke.videoplayer.player, native ijkplayer), which
 * no registry serves; only the members this app calls. No video is decoded here: the view takes
 * the calls and shows nothing.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

/** A video view that never plays. */
public class IjkVideoView extends FrameLayout {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
    }

    public void setVideoController(StandardVideoController controller) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stopPlayback() {
    }

    public void release() {
    }

    /** Full screen is never entered, so the back press is left to the activity. */
    public boolean onBackPressed() {
        return false;
    }
}
