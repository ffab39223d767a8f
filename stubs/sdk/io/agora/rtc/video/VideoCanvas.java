/*
 * Stand-in for Agora RTC's io.agora.rtc.video.VideoCanvas (3.x API). The served Agora SDK cannot be
 * used here: its engine is native code that does not load on a desktop JVM. It holds the view, the
 * render mode and the uid that a video stream is drawn for.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
