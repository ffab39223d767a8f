/*
 * Stand-in for SVGACallback of SVGAPlayer-Android (com.opensource.svgaplayer), which no reachable
 * registry serves. SVGAImageView (a plain stand-in too) reports through it. Only the three methods
 * our code implements are here; the library's pause report is left out, as our code never pauses
 * an animation.
 */
package com.opensource.svgaplayer;

/**
 * Progress of an SVGAImageView's animation, reported on the main thread.
 */
public interface SVGACallback {

    /**
     * The last loop has ended.
     */
    void onFinished();

    /**
     * One frame is shown; percentage is the part of the loop played, from above 0 to 1.
     */
    void onStep(int frame, double percentage);

    /**
     * A loop has ended and the next one starts.
     */
    void onRepeat();
}
