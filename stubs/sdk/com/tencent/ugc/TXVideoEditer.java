/*
 * Stand-in for TXVideoEditer of the Tencent LiteAV UGC SDK (com.tencent.ugc). The served LiteAV jar
 * is left off the class path because its native decoder, renderer and encoder cannot load on a
 * desktop JVM. This editor is a plain stand-in: it keeps the video, range, rotation and subtitles
 * our code sets; its preview draws nothing but runs a playhead on the main thread's clock, telling
 * the registered preview listener of the progress each second and of the end of the range; its
 * thumbnails are blank images of the requested size. Generating needs the licence that TXUGCBase
 * keeps, which the licence server stand-in refuses, so generateVideo answers as the SDK does after
 * a refused licence.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.List;

/**
 * Previews, cuts, decorates and re-encodes one video.
 */
public class TXVideoEditer {

    private static final long PREVIEW_PROGRESS_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String videoPath;
    private TXVideoEditConstants.TXPreviewParam previewParam;
    private TXVideoPreviewListener previewListener;
    private TXVideoGenerateListener generateListener;
    private int renderRotation;
    private long cutStartMs;
    private long cutEndMs;
    private List<TXVideoEditConstants.TXSubtitle> subtitles;

    private boolean previewPlaying;
    private long previewEndMs;
    /** The preview position in ms at the moment it last started playing or was moved. */
    private long previewPositionMs;
    /** The clock time at which previewPositionMs was taken, while playing. */
    private long previewPositionClock;

    private final Runnable previewTick = new Runnable() {
        @Override
        public void run() {
            long position = currentPreviewPositionMs();
            if (position >= previewEndMs) {
                previewPlaying = false;
                previewPositionMs = previewEndMs;
                if (previewListener != null) {
                    previewListener.onPreviewFinished();
                }
                return;
            }
            if (previewListener != null) {
                // The SDK reports the preview position in microseconds.
                previewListener.onPreviewProgress((int) (position * 1000));
            }
            handler.postDelayed(this, PREVIEW_PROGRESS_INTERVAL_MS);
        }
    };

    public TXVideoEditer(Context context) {
        this.context = context;
    }

    /**
     * 0 when the file exists, -1 when it does not.
     */
    public int setVideoPath(String path) {
        videoPath = path;
        return path != null && new File(path).exists() ? 0 : -1;
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        previewParam = param;
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        previewListener = listener;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        generateListener = listener;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    /**
     * The range, in ms, that getThumbnail and generateVideo work on.
     */
    public void setCutFromTime(long startMs, long endMs) {
        cutStartMs = startMs;
        cutEndMs = endMs;
    }

    public void setSubtitleList(List<TXVideoEditConstants.TXSubtitle> subtitleList) {
        subtitles = subtitleList;
    }

    /**
     * Plays the preview from startMs to endMs, then reports onPreviewFinished.
     */
    public void startPlayFromTime(long startMs, long endMs) {
        handler.removeCallbacks(previewTick);
        previewPositionMs = startMs;
        previewEndMs = endMs;
        startPreviewClock();
    }

    public void pausePlay() {
        if (!previewPlaying) {
            return;
        }
        previewPositionMs = currentPreviewPositionMs();
        previewPlaying = false;
        handler.removeCallbacks(previewTick);
    }

    public void resumePlay() {
        if (previewPlaying || previewPositionMs >= previewEndMs) {
            return;
        }
        startPreviewClock();
    }

    public void stopPlay() {
        previewPlaying = false;
        handler.removeCallbacks(previewTick);
    }

    /**
     * Shows the still frame at timeMs; the preview position moves there.
     */
    public void previewAtTime(long timeMs) {
        pausePlay();
        previewPositionMs = timeMs;
    }

    /**
     * Redraws the current frame with the current subtitles; nothing is drawn here.
     */
    public void refreshOneFrame() {
    }

    private void startPreviewClock() {
        previewPlaying = true;
        previewPositionClock = SystemClock.uptimeMillis();
        handler.postDelayed(previewTick, PREVIEW_PROGRESS_INTERVAL_MS);
    }

    private long currentPreviewPositionMs() {
        if (!previewPlaying) {
            return previewPositionMs;
        }
        return previewPositionMs + SystemClock.uptimeMillis() - previewPositionClock;
    }

    /**
     * Hands count blank width x height thumbnails, spread evenly over the cut range, to the
     * listener on a worker thread, as the SDK delivers decoded frames.
     */
    public void getThumbnail(int count, int width, int height, boolean fast, TXThumbnailListener listener) {
        long startMs = cutStartMs;
        long spanMs = cutEndMs - cutStartMs;
        new Thread(() -> {
            for (int i = 0; i < count; i++) {
                Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                listener.onThumbnail(i, startMs + spanMs * i / count, thumbnail);
            }
        }, "TXVideoEditer-thumbnails").start();
    }

    /**
     * Answers on the main thread with GENERATE_RESULT_LICENCE_VERIFICATION_FAILED (see the header).
     */
    public void generateVideo(int videoCompressed, String outputPath) {
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        result.retCode = TXVideoEditConstants.GENERATE_RESULT_LICENCE_VERIFICATION_FAILED;
        result.descMsg = TXUGCBase.LICENCE_REFUSED;
        handler.post(() -> {
            if (generateListener != null) {
                generateListener.onGenerateComplete(result);
            }
        });
    }

    /**
     * Stops a running generation; none can run here (see generateVideo).
     */
    public void cancel() {
    }

    /**
     * Stops the preview and forgets the listeners.
     */
    public void release() {
        stopPlay();
        previewListener = null;
        generateListener = null;
        previewParam = null;
    }

    public interface TXVideoPreviewListener {

        /**
         * The preview position in microseconds.
         */
        void onPreviewProgress(int time);

        void onPreviewFinished();
    }

    public interface TXThumbnailListener {

        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    public interface TXVideoGenerateListener {

        /**
         * 0 to 1.
         */
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }
}
