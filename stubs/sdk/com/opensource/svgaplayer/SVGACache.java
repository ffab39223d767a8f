/*
 * Stand-in for SVGACache of SVGAPlayer-Android (com.opensource.svgaplayer), which no reachable
 * registry serves. SVGA is a renderer, so this is a plain stand-in: it keeps the cache type and the
 * cache folder that the app sets at start-up. Only the members our code calls are here.
 */
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.File;

/**
 * Where parsed SVGA files are cached. In the library this is a Kotlin object, reached from Java
 * through {@link #INSTANCE}.
 */
public final class SVGACache {

    public static final SVGACache INSTANCE = new SVGACache();

    /**
     * CACHE keeps parsed files in memory only, FILE also in a folder under the app's cache dir.
     */
    public enum Type {
        CACHE,
        FILE
    }

    private Type type = Type.CACHE;
    private File cacheDir;

    private SVGACache() {
    }

    public void onCreate(Context context, Type type) {
        this.type = type;
        this.cacheDir = new File(context.getCacheDir(), "svga");
        if (type == Type.FILE) {
            cacheDir.mkdirs();
        }
    }
}
