/*
 * Stand-in for ColorGradient of the shizhefei ViewPagerIndicator (com.shizhefei.view.utils), which no
 * reachable registry serves. It works for real: it blends two colours in a given number of steps.
 */
package com.shizhefei.view.utils;

import android.graphics.Color;

/**
 * A gradient from startColor (step 0) to endColor (the last step), each ARGB channel blended
 * linearly.
 */
public class ColorGradient {

    private final int startColor;
    private final int endColor;
    private final int steps;

    public ColorGradient(int startColor, int endColor, int steps) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.steps = steps;
    }

    /**
     * The colour at step, clamped to 0..steps.
     */
    public int getColor(int step) {
        if (steps <= 0) {
            return endColor;
        }
        float f = Math.max(0f, Math.min(1f, (float) step / steps));
        return Color.argb(
                blend(Color.alpha(startColor), Color.alpha(endColor), f),
                blend(Color.red(startColor), Color.red(endColor), f),
                blend(Color.green(startColor), Color.green(endColor), f),
                blend(Color.blue(startColor), Color.blue(endColor), f));
    }

    private static int blend(int from, int to, float f) {
        return Math.round(from + (to - from) * f);
    }
}
