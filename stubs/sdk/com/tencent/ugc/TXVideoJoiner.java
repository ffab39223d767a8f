/*
 * Stand-in for TXVideoJoiner of the Tencent LiteAV UGC SDK (com.tencent.ugc). The served LiteAV jar
 * is left off the class path because its native encoder cannot load on a desktop JVM. It keeps the
 * sources, layout and volumes our code sets. Joining needs the licence that TXUGCBase keeps, which
 * the licence server stand-in refuses, so splitJoinVideo answers the registered listener as the
 * SDK does after a refused licence.
 */
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Joins several videos side by side or stacked into one.
 */
public class TXVideoJoiner {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private TXVideoJoinerListener listener;
    private List<String> videoPaths;
    private List<TXVideoEditConstants.TXAbsoluteRect> rects;
    private int canvasWidth;
    private int canvasHeight;
    private List<Float> volumes;

    public TXVideoJoiner(Context context) {
        this.context = context;
    }

    public void setVideoJoinerListener(TXVideoJoinerListener listener) {
        this.listener = listener;
    }

    public int setVideoPathList(List<String> paths) {
        this.videoPaths = paths;
        return 0;
    }

    public void setSplitScreenList(List<TXVideoEditConstants.TXAbsoluteRect> rects, int canvasWidth, int canvasHeight) {
        this.rects = rects;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public void setVideoVolumes(List<Float> volumes) {
        this.volumes = volumes;
    }

    /**
     * Answers on the main thread with JOIN_RESULT_LICENCE_VERIFICATION_FAILED (see the header).
     */
    public void splitJoinVideo(int videoCompressed, String outputPath) {
        TXVideoEditConstants.TXJoinerResult result = new TXVideoEditConstants.TXJoinerResult();
        result.retCode = TXVideoEditConstants.JOIN_RESULT_LICENCE_VERIFICATION_FAILED;
        result.descMsg = TXUGCBase.LICENCE_REFUSED;
        handler.post(() -> {
            if (listener != null) {
                listener.onJoinComplete(result);
            }
        });
    }

    public interface TXVideoJoinerListener {

        /**
         * 0 to 1.
         */
        void onJoinProgress(float progress);

        void onJoinComplete(TXVideoEditConstants.TXJoinerResult result);
    }
}
