/*
 * Stand-in for TXVodPlayConfig of Tencent LiteAV (com.tencent.rtmp), whose served jar is left off
 * the class path because its native code cannot load on a desktop JVM. It keeps the settings our
 * code makes.
 */
package com.tencent.rtmp;

/**
 * Cache settings of a TXVodPlayer.
 */
public class TXVodPlayConfig {

    String cacheFolderPath;
    int maxCacheItems;

    public void setCacheFolderPath(String path) {
        this.cacheFolderPath = path;
    }

    public void setMaxCacheItems(int maxCacheItems) {
        this.maxCacheItems = maxCacheItems;
    }
}
