/*
 * Stand-in for TXCloudVideoView of Tencent LiteAV (com.tencent.rtmp.ui). The served LiteAV jar is
 * left off the class path because its native renderer cannot load on a desktop JVM. This is the
 * plain FrameLayout the players and the recorder are given to draw into; our own views subclass it
 * and size it themselves. Nothing is drawn into it here.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The surface a TXVodPlayer, TXUGCRecord or TXVideoEditer renders into.
 */
public class TXCloudVideoView extends FrameLayout {

    /**
     * Whether the owner has paused rendering into this view (onPause until onResume).
     */
    private boolean paused;

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /**
     * Called when the owning screen is torn down; the view stays paused from then on.
     */
    public void onDestroy() {
        paused = true;
    }
}
