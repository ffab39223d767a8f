/*
 * Stand-in for TXVideoInfoReader of the Tencent LiteAV UGC SDK (com.tencent.ugc). The served LiteAV
 * jar is left off the class path because its native demuxer cannot load on a desktop JVM. This one
 * reads a video file's properties through Android's MediaMetadataRetriever.
 */
package com.tencent.ugc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * Reads the properties of a local video file.
 */
public class TXVideoInfoReader {

    private static TXVideoInfoReader instance;

    private final Context context;

    private TXVideoInfoReader(Context context) {
        this.context = context;
    }

    public static synchronized TXVideoInfoReader getInstance(Context context) {
        if (instance == null) {
            instance = new TXVideoInfoReader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The file's length (ms), size, frame rate, audio sample rate and first frame; null when the
     * file cannot be read or has no length.
     */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(duration)) {
                return null;
            }
            TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
            info.duration = Long.parseLong(duration);
            info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String frameCount = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            if (!TextUtils.isEmpty(frameCount) && info.duration > 0) {
                info.fps = parseInt(frameCount) * 1000f / info.duration;
            }
            info.audioSampleRate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
            info.coverImage = retriever.getFrameAtTime();
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }
}
