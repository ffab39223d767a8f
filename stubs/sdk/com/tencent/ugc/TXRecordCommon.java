/*
 * Stand-in for TXRecordCommon of the Tencent LiteAV UGC SDK (com.tencent.ugc), whose served jar is
 * left off the class path because its native code cannot load on a desktop JVM. It holds the
 * recorder's settings, result and listener types our code uses, with the SDK's values.
 */
package com.tencent.ugc;

import android.os.Bundle;

/**
 * Types shared by TXUGCRecord and its callers.
 */
public class TXRecordCommon {

    /** startRecord's answer when the licence was refused. */
    public static final int START_RECORD_ERR_LICENCE_VERIFICATION_FAILED = -5;

    /**
     * The preview and record settings of startCameraSimplePreview.
     */
    public static final class TXUGCSimpleConfig {
        public int videoQuality;
        public boolean isFront;
        public int minDuration;
        public int maxDuration;
    }

    /**
     * The preview and record settings of startCameraCustomPreview.
     */
    public static final class TXUGCCustomConfig {
        public int videoFps;
        public int videoBitrate;
        public int videoGop;
        public boolean isFront;
        public int minDuration;
        public int maxDuration;
        public int audioSampleRate;
        public boolean needEdit;
    }

    /**
     * What a recording produced; retCode below 0 is a failure described by descMsg.
     */
    public static final class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public interface ITXVideoRecordListener {

        /**
         * event is 1 when the recording paused and 2 when it resumed.
         */
        void onRecordEvent(int event, Bundle param);

        /**
         * The recorded length in ms.
         */
        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public interface ITXBGMNotify {

        void onBGMStart();

        /**
         * Both values in ms.
         */
        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int err);
    }
}
