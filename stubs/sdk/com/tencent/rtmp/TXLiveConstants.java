/*
 * Stand-in for TXLiveConstants of Tencent LiteAV (com.tencent.rtmp), whose served jar is left off
 * the class path because its native code cannot load on a desktop JVM. The values are the SDK's.
 */
package com.tencent.rtmp;

/**
 * Render settings, play event codes and the keys of a play event's Bundle.
 */
public class TXLiveConstants {

    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    public static final int RENDER_ROTATION_PORTRAIT = 0;

    /** The first video frame has arrived. */
    public static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;

    /** Playback has begun. */
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;

    /** A progress tick; its Bundle holds EVT_PLAY_PROGRESS_MS and EVT_PLAY_DURATION_MS. */
    public static final int PLAY_EVT_PLAY_PROGRESS = 2005;

    public static final String EVT_PLAY_PROGRESS_MS = "EVT_PLAY_PROGRESS_MS";

    public static final String EVT_PLAY_DURATION_MS = "EVT_PLAY_DURATION_MS";
}
