/*
 * Stand-in for IjkMediaPlayer of ijkplayer (tv.danmaku.ijk.media.player), which no reachable
 * registry serves and whose native decoder cannot load here. A player is a renderer, so this is a
 * plain stand-in: it keeps the state our code sets, prepares by reading the source's duration (a
 * local file that does not exist is reported as an error), answers through the listeners our code
 * registers on the main thread, and keeps the playing position on a clock. Nothing is drawn or
 * heard. Only the members our code calls are here.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * A media player that plays a source by its clock alone.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    /** what of an unknown error. */
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    /** extra of a source that cannot be read. */
    private static final int MEDIA_ERROR_IO = -1004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private String dataSource;
    private SurfaceHolder surfaceHolder;
    private boolean looping;
    private boolean screenOnWhilePlaying;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private long durationMs;
    private long positionMs;
    private long startedAt;

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.screenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    /**
     * The path or URI to play.
     */
    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("No data source");
        }
        this.dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        updateScreenOn();
    }

    /**
     * Reads the source's duration and then tells the prepared listener, or the error listener
     * when the source is a local file that is not there.
     */
    public void prepareAsync() {
        final String source = dataSource;
        new Thread(() -> {
            String path = localPath(source);
            if (path != null && !new File(path).isFile()) {
                handler.post(() -> {
                    if (!released && onErrorListener != null) {
                        onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                });
                return;
            }
            long duration = readDuration(path != null ? path : source);
            handler.post(() -> {
                if (released) {
                    return;
                }
                durationMs = duration;
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(this);
                }
            });
        }, "IjkMediaPlayer").start();
    }

    public void start() {
        if (!prepared || released || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        updateScreenOn();
    }

    public void pause() {
        if (!playing) {
            return;
        }
        positionMs = getCurrentPosition();
        playing = false;
        updateScreenOn();
    }

    public boolean isPlaying() {
        if (playing && !looping && durationMs > 0 && elapsed() >= durationMs) {
            positionMs = durationMs;
            playing = false;
            updateScreenOn();
        }
        return playing;
    }

    /**
     * Milliseconds played: the clock while playing, wrapped round the duration when looping and
     * held at the end otherwise.
     */
    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long position = elapsed();
        if (durationMs > 0) {
            position = looping ? position % durationMs : Math.min(position, durationMs);
        }
        return position;
    }

    /**
     * The source's length in milliseconds; 0 before it is prepared or when it cannot be read.
     */
    public long getDuration() {
        return durationMs;
    }

    public void release() {
        released = true;
        playing = false;
        prepared = false;
        updateScreenOn();
        surfaceHolder = null;
        handler.removeCallbacksAndMessages(null);
    }

    private long elapsed() {
        return positionMs + SystemClock.uptimeMillis() - startedAt;
    }

    private void updateScreenOn() {
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(screenOnWhilePlaying && playing);
        }
    }

    /**
     * The file path of a plain path or a file: URI, or null for any other kind of source.
     */
    private static String localPath(String source) {
        if (source.startsWith("/")) {
            return source;
        }
        Uri uri = Uri.parse(source);
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    private static long readDuration(String source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
