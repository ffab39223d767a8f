/*
 * Holds a load progress value clamped to 0–100 and, when a listener is set, tells it the truncated
 * integer each time the stored value changes. The main-thread Handler is exposed for subclasses
 * that animate progress. reset detaches the listener and drops every callback and message queued
 * on that handler.
 */
package app.tordazo.common.webview;

import android.os.Handler;
import android.os.Looper;

public class ProgressTracker {
    private float progress;
    private ProgressListener progressListener;
    private Handler handler;
    private Runnable pendingAction;

    public ProgressTracker() {
        // Starts at 100, so a fresh tracker reports isComplete() as true until a lower value is
        // set.
        progress = 100f;
        handler = new Handler(Looper.getMainLooper());
    }

    public void reset() {
        progressListener = null;
        pendingAction = null;
        handler.removeCallbacksAndMessages(null);
    }

    protected float getProgress() {
        return progress;
    }

    protected Handler getHandler() {
        return handler;
    }

    public int getProgressInt() {
        return (int) progress;
    }

    public boolean isComplete() {
        return Math.abs(progress - 100f) < 0.001f;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Example: setProgress(150) is clamped to 100, stored, and the listener receives 100. A repeat
     * call with 100 changes nothing and notifies no one.
     */
    public void setProgress(float value) {
        if (value < 0 || value > 100) {
            value = value < 0 ? 0 : 100;
        }
        if (progress != value) {
            progress = value;
            if (progressListener != null) {
                progressListener.onProgressChanged((int) value);
            }
        }
        if (isComplete() && pendingAction != null) {
            handler.post(pendingAction);
            pendingAction = null;
        }
    }

    public interface ProgressListener {
        /**
         * Called when progress changed.
         *
         * @param progress progress in [0, 100]
         */
        void onProgressChanged(int progress);
    }

}
