/*
 * Stand-in for dkplayer's StandardVideoController (com.dueeeke.videocontroller), which no registry
 * serves; only the members this app calls. There is no player here, so it shows nothing.
 */
package com.dueeeke.videocontroller;

import android.content.Context;
import android.widget.FrameLayout;

/** Playback controls of an IjkVideoView; an empty view in this stand-in. */
public class StandardVideoController extends FrameLayout {

    public StandardVideoController(Context context) {
        super(context);
    }
}
