/*
 * Stand-in for TXUGCRecord of the Tencent LiteAV UGC SDK (com.tencent.ugc). The served LiteAV jar
 * is left off the class path because its native camera, encoder and audio code cannot load on a
 * desktop JVM. This recorder is a plain stand-in: it has no camera, keeps every setting our code
 * makes, and plays the background music on the main thread's clock, telling the registered
 * ITXBGMNotify of its start, a progress tick each second and its end. Recording needs the licence
 * that TXUGCBase keeps, which the licence server stand-in refuses, so startRecord answers with the
 * SDK's licence failure code, reports it to the record listener as the recording's result, and
 * nothing is ever recorded.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

/**
 * The camera recorder, one per process.
 */
public class TXUGCRecord {

    private static final long BGM_PROGRESS_INTERVAL_MS = 1000;

    private static TXUGCRecord instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private final BeautySettings beautyManager = new BeautySettings();

    private TXRecordCommon.ITXVideoRecordListener recordListener;
    private TXRecordCommon.ITXBGMNotify bgmNotify;

    private int homeOrientation;
    private int renderRotation;
    private int recordSpeed;
    private int renderMode;
    private int videoResolution;
    private int aspectRatio;
    private boolean mute;
    private float micVolume = 1f;
    private float bgmVolume = 1f;
    private int reverb;

    private TXCloudVideoView previewView;
    private Object previewConfig;
    private boolean previewing;
    private boolean frontCamera;

    private String bgmPath;
    private boolean bgmPlaying;
    private long bgmEndMs;
    /** The BGM position in ms at the moment it last started playing or was paused. */
    private long bgmPositionMs;
    /** The clock time at which bgmPositionMs was taken, while playing. */
    private long bgmPositionClock;

    private final Runnable bgmTick = new Runnable() {
        @Override
        public void run() {
            long position = currentBgmPositionMs();
            if (position >= bgmEndMs) {
                bgmPlaying = false;
                bgmPositionMs = bgmEndMs;
                if (bgmNotify != null) {
                    bgmNotify.onBGMComplete(0);
                }
                return;
            }
            if (bgmNotify != null) {
                bgmNotify.onBGMProgress(position, bgmEndMs);
            }
            handler.postDelayed(this, BGM_PROGRESS_INTERVAL_MS);
        }
    };

    private TXUGCRecord(Context context) {
        this.context = context;
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context.getApplicationContext());
        }
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * The SDK's own spelling.
     */
    public void setBGMNofify(TXRecordCommon.ITXBGMNotify notify) {
        this.bgmNotify = notify;
    }

    public void setHomeOrientation(int orientation) {
        this.homeOrientation = orientation;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public void setRecordSpeed(int speed) {
        this.recordSpeed = speed;
    }

    public void setVideoRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setVideoResolution(int resolution) {
        this.videoResolution = resolution;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        frontCamera = config.isFront;
        return startPreview(config, view);
    }

    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        frontCamera = config.isFront;
        return startPreview(config, view);
    }

    private int startPreview(Object config, TXCloudVideoView view) {
        previewConfig = config;
        previewView = view;
        previewing = true;
        return 0;
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public boolean switchCamera(boolean isFront) {
        frontCamera = isFront;
        return true;
    }

    /**
     * Keeps the music file that playBGMFromTime plays; 0 when it exists, -1 when it does not.
     */
    public int setBGM(String path) {
        bgmPath = path;
        return !TextUtils.isEmpty(path) && new File(path).exists() ? 0 : -1;
    }

    /**
     * Plays the BGM from startMs to endMs. False when no BGM was set.
     */
    public boolean playBGMFromTime(int startMs, int endMs) {
        if (TextUtils.isEmpty(bgmPath)) {
            return false;
        }
        handler.removeCallbacks(bgmTick);
        bgmEndMs = endMs;
        bgmPositionMs = startMs;
        startBgmClock();
        handler.post(() -> {
            if (bgmNotify != null) {
                bgmNotify.onBGMStart();
            }
        });
        return true;
    }

    public boolean pauseBGM() {
        if (!bgmPlaying) {
            return false;
        }
        bgmPositionMs = currentBgmPositionMs();
        bgmPlaying = false;
        handler.removeCallbacks(bgmTick);
        return true;
    }

    public boolean resumeBGM() {
        if (bgmPlaying || TextUtils.isEmpty(bgmPath) || bgmPositionMs >= bgmEndMs) {
            return false;
        }
        startBgmClock();
        return true;
    }

    public boolean stopBGM() {
        bgmPlaying = false;
        handler.removeCallbacks(bgmTick);
        return true;
    }

    private void startBgmClock() {
        bgmPlaying = true;
        bgmPositionClock = SystemClock.uptimeMillis();
        handler.postDelayed(bgmTick, BGM_PROGRESS_INTERVAL_MS);
    }

    private long currentBgmPositionMs() {
        if (!bgmPlaying) {
            return bgmPositionMs;
        }
        return bgmPositionMs + SystemClock.uptimeMillis() - bgmPositionClock;
    }

    public boolean setBGMVolume(float volume) {
        bgmVolume = volume;
        return true;
    }

    public boolean setMicVolume(float volume) {
        micVolume = volume;
        return true;
    }

    public void setReverb(int reverbType) {
        reverb = reverbType;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Recording needs a verified licence, and the licence server stand-in refuses every licence
     * (TXUGCBase), so no recording starts: this answers START_RECORD_ERR_LICENCE_VERIFICATION_FAILED
     * and reports the same code to the registered record listener, on the main thread, as the
     * recording's result.
     */
    public int startRecord() {
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.retCode = TXRecordCommon.START_RECORD_ERR_LICENCE_VERIFICATION_FAILED;
        result.descMsg = TXUGCBase.LICENCE_REFUSED;
        handler.post(() -> {
            if (recordListener != null) {
                recordListener.onRecordComplete(result);
            }
        });
        return result.retCode;
    }

    /**
     * -1: no recording is running (none can start, see startRecord).
     */
    public int pauseRecord() {
        return -1;
    }

    /**
     * -1: no recording is running (none can start, see startRecord).
     */
    public int resumeRecord() {
        return -1;
    }

    /**
     * -1: no recording is running (none can start, see startRecord).
     */
    public int stopRecord() {
        return -1;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    /**
     * Stops the preview and the BGM and forgets the listeners.
     */
    public void release() {
        stopBGM();
        previewing = false;
        previewView = null;
        recordListener = null;
        bgmNotify = null;
    }

    /**
     * Keeps the beauty and filter settings made through getBeautyManager.
     */
    private static class BeautySettings implements TXBeautyManager {
        int beautyStyle;
        float beautyLevel;
        Bitmap filter;
        float filterStrength;

        @Override
        public void setBeautyStyle(int beautyStyle) {
            this.beautyStyle = beautyStyle;
        }

        @Override
        public void setBeautyLevel(float beautyLevel) {
            this.beautyLevel = beautyLevel;
        }

        @Override
        public void setFilter(Bitmap image) {
            this.filter = image;
        }

        @Override
        public void setFilterStrength(float strength) {
            this.filterStrength = strength;
        }
    }
}
