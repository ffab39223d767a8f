/*
 * Stand-in for TXVodPlayer of Tencent LiteAV (com.tencent.rtmp). The served LiteAV jar is left off
 * the class path because its native decoder cannot load on a desktop JVM. This player is a plain
 * stand-in: it decodes nothing, keeps the settings and the URL our code gives it, runs a playhead
 * on the main thread's clock while it plays, and tells the registered listener what the SDK tells
 * it: the first frame and the start of playback, then a progress tick each second. With no decoder
 * the length of the stream is unknown, so the ticks carry a duration of 0.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays one video URL into a TXCloudVideoView.
 */
public class TXVodPlayer {

    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private TXCloudVideoView playerView;
    private ITXVodPlayListener listener;
    private TXVodPlayConfig config;
    private boolean loop;
    private int renderMode;
    private int renderRotation;
    private boolean autoPlay = true;
    private boolean mute;
    private int playoutVolume = 100;

    private String url;
    private boolean playing;
    /** The playhead in ms at the moment playing last started or was last moved. */
    private long positionMs;
    /** The clock time at which positionMs was taken, while playing. */
    private long positionClock;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            Bundle param = new Bundle();
            param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) currentPositionMs());
            param.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, 0);
            notifyEvent(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public TXVodPlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    /**
     * When false, startPlay loads the URL and waits for resume.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setAudioPlayoutVolume(int volume) {
        this.playoutVolume = volume;
    }

    /**
     * Starts the URL from its beginning. Returns 0, as the SDK does for an accepted URL.
     */
    public int startPlay(String playUrl) {
        stopTicking();
        url = playUrl;
        positionMs = 0;
        playing = false;
        notifyEvent(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
        if (autoPlay) {
            startPlaying();
            notifyEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        }
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        stopTicking();
        playing = false;
        url = null;
        positionMs = 0;
        return 0;
    }

    public void pause() {
        if (!playing) {
            return;
        }
        positionMs = currentPositionMs();
        playing = false;
        stopTicking();
    }

    /**
     * Goes on from the playhead; does nothing without a URL or while playing.
     */
    public void resume() {
        if (url == null || playing) {
            return;
        }
        startPlaying();
    }

    /**
     * Moves the playhead to the given second.
     */
    public void seek(int seconds) {
        positionMs = seconds * 1000L;
        positionClock = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The playhead in seconds.
     */
    public float getCurrentPlaybackTime() {
        return currentPositionMs() / 1000f;
    }

    private void startPlaying() {
        playing = true;
        positionClock = SystemClock.uptimeMillis();
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    private void stopTicking() {
        handler.removeCallbacks(progressTick);
    }

    private long currentPositionMs() {
        if (!playing) {
            return positionMs;
        }
        return positionMs + SystemClock.uptimeMillis() - positionClock;
    }

    /**
     * Events reach the listener on the main thread, after the call that caused them returns.
     */
    private void notifyEvent(int event, Bundle param) {
        handler.post(() -> {
            if (listener != null) {
                listener.onPlayEvent(this, event, param);
            }
        });
    }
}
