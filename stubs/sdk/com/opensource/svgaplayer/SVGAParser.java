/*
 * Stand-in for SVGAParser of SVGAPlayer-Android (com.opensource.svgaplayer), which no reachable
 * registry serves. SVGA is a renderer, so this is a plain stand-in: it reads the file or asset our
 * code names on a background thread and reports completion, or an error when nothing can be read,
 * through our ParseCompletion on the main thread. The animation itself is not decoded. Only the
 * members our code calls are here.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads SVGA animations. One shared parser is reached through {@code Companion.shareParser()}.
 */
public class SVGAParser {

    /**
     * The Kotlin companion object of the library, as Java sees it.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private final SVGAParser shared = new SVGAParser();

        private Companion() {
        }

        public SVGAParser shareParser() {
            return shared;
        }
    }

    /**
     * Told on the main thread when a parse has finished.
     */
    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /**
     * The library's hook for an animation's sound files. Our code always passes null; this
     * stand-in plays no sound.
     */
    public interface PlayCallback {
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SVGAParser");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    /**
     * Sets the context whose assets decodeFromAssets reads.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the asset at name (a path under assets/). Without init, or when the asset cannot be
     * read, the callback gets onError.
     */
    public void decodeFromAssets(String name, ParseCompletion callback, PlayCallback playCallback) {
        final Context ctx = context;
        EXECUTOR.execute(() -> {
            if (ctx == null) {
                report(callback, null);
                return;
            }
            try (InputStream in = ctx.getAssets().open(name)) {
                report(callback, read(in, name));
            } catch (IOException e) {
                report(callback, null);
            }
        });
    }

    /**
     * Reads the stream to its end, closing it afterwards when closeInputStream is true. An empty or
     * unreadable stream gives onError.
     */
    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream, PlayCallback playCallback, String alias) {
        EXECUTOR.execute(() -> {
            SVGAVideoEntity entity;
            try {
                entity = read(inputStream, cacheKey);
            } catch (IOException e) {
                entity = null;
            } finally {
                if (closeInputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            report(callback, entity);
        });
    }

    private static SVGAVideoEntity read(InputStream in, String cacheKey) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.size() > 0 ? new SVGAVideoEntity(cacheKey, out.size()) : null;
    }

    private void report(ParseCompletion callback, SVGAVideoEntity entity) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (entity != null) {
                callback.onComplete(entity);
            } else {
                callback.onError();
            }
        });
    }
}
