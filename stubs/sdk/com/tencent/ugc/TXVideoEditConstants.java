/*
 * Stand-in for TXVideoEditConstants of the Tencent LiteAV UGC SDK (com.tencent.ugc), whose served
 * jar is left off the class path because its native code cannot load on a desktop JVM. It holds the
 * value types and codes of the editor, joiner and info reader that our code uses, with the SDK's
 * values.
 */
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

/**
 * Value types and result codes of the video editing classes.
 */
public class TXVideoEditConstants {

    public static final int GENERATE_RESULT_OK = 0;

    /** generateVideo's result when the licence was refused. */
    public static final int GENERATE_RESULT_LICENCE_VERIFICATION_FAILED = -5;

    /** splitJoinVideo's result when the licence was refused. */
    public static final int JOIN_RESULT_LICENCE_VERIFICATION_FAILED = -5;

    public static final int VIDEO_COMPRESSED_720P = 3;

    /**
     * A video file's properties; duration in ms.
     */
    public static final class TXVideoInfo {
        public Bitmap coverImage;
        public long duration;
        public float fps;
        public int width;
        public int height;
        public int audioSampleRate;
    }

    /**
     * A rectangle on the joined canvas, in pixels.
     */
    public static final class TXAbsoluteRect {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /**
     * A subtitle image placed at frame, shown from startTime to endTime (ms).
     */
    public static final class TXSubtitle {
        public Bitmap titleImage;
        public TXRect frame;
        public long startTime;
        public long endTime;
    }

    /**
     * A position and width on the video; the height follows the image.
     */
    public static final class TXRect {
        public float x;
        public float y;
        public float width;
    }

    public static final class TXJoinerResult {
        public int retCode;
        public String descMsg;
    }

    public static final class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    /**
     * Where and how the editor previews the video.
     */
    public static final class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }
}
