/*
 * Stand-in for TXBeautyManager of Tencent LiteAV (com.tencent.liteav.beauty), whose served jar is
 * left off the class path because its native code cannot load on a desktop JVM. TXUGCRecord hands
 * out an implementation that keeps the settings made through it.
 */
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

/**
 * The camera image's filter and beauty settings.
 */
public interface TXBeautyManager {

    /**
     * 0 smooth, 1 natural, 2 "pitu".
     */
    void setBeautyStyle(int beautyStyle);

    /**
     * 0 (off) to 9.
     */
    void setBeautyLevel(float beautyLevel);

    /**
     * A lookup-table bitmap.
     */
    void setFilter(Bitmap image);

    /**
     * 0 to 1.
     */
    void setFilterStrength(float strength);
}
