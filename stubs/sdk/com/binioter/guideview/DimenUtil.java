/*
 * Stand-in for DimenUtil of binioter GuideView (com.binioter.guideview), which no reachable
 * registry serves. It works for real: pixel to dp conversion with the display's density.
 */
package com.binioter.guideview;

import android.content.Context;

/**
 * Unit conversion for component offsets, which are given in dp.
 */
public class DimenUtil {

    /**
     * pxValue pixels in dp, rounded to the nearest whole dp.
     */
    public static int px2dp(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
