/*
 * Stand-in for SVGAImageView of SVGAPlayer-Android (com.opensource.svgaplayer), which no reachable
 * registry serves. SVGA is a renderer, so this is a plain stand-in: an ImageView that "plays" the
 * SVGADrawable set on it for a fixed time per loop (20 frames at 20 fps), keeps the loop count,
 * fill mode and clearing flags our code sets, and reports steps, repeats and the finish through
 * the SVGACallback our code registers. Only the members our code calls are here.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an SVGA animation.
 */
public class SVGAImageView extends ImageView {

    /**
     * What stays on screen after the last loop when the image is not cleared: Forward keeps the
     * last frame.
     */
    public enum FillMode {
        Forward
    }

    private static final int FRAMES = 20;
    private static final long FRAME_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loops;
    private boolean clearsAfterStop = true;
    private boolean clearsAfterDetached = true;
    private FillMode fillMode = FillMode.Forward;
    private SVGACallback callback;
    private boolean animating;
    private int frame;
    private int loopsPlayed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            frame++;
            if (callback != null) {
                callback.onStep(frame - 1, (double) frame / FRAMES);
            }
            if (frame < FRAMES) {
                handler.postDelayed(this, FRAME_MS);
                return;
            }
            loopsPlayed++;
            if (loops <= 0 || loopsPlayed < loops) {
                frame = 0;
                if (callback != null) {
                    callback.onRepeat();
                }
                handler.postDelayed(this, FRAME_MS);
            } else {
                animating = false;
                if (clearsAfterStop) {
                    setImageDrawable(null);
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Number of loops to play; 0 loops until stopped.
     */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setClearsAfterDetached(boolean clearsAfterDetached) {
        this.clearsAfterDetached = clearsAfterDetached;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * Plays the SVGADrawable set on this view from its first frame. Without one, nothing plays.
     */
    public void startAnimation() {
        handler.removeCallbacks(tick);
        if (!(getDrawable() instanceof SVGADrawable)) {
            animating = false;
            return;
        }
        animating = true;
        frame = 0;
        loopsPlayed = 0;
        handler.postDelayed(tick, FRAME_MS);
    }

    /**
     * Stops playing, clearing the image when clearsAfterStop is set. No finish is reported.
     */
    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    /**
     * Stops playing, clearing the image when clear is true. No finish is reported.
     */
    public void stopAnimation(boolean clear) {
        handler.removeCallbacks(tick);
        animating = false;
        if (clear) {
            setImageDrawable(null);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(clearsAfterDetached);
    }
}
