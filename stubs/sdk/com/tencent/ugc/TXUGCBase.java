/*
 * Stand-in for TXUGCBase of the Tencent LiteAV UGC SDK (com.tencent.ugc). The served LiteAV jar is
 * left off the class path because its native code cannot load on a desktop JVM. It keeps the
 * licence URL and key our code sets. The SDK checks that licence against Tencent's licence server;
 * here the licence server is a stand-in that refuses every licence, so the SDK calls that need a
 * licence (recording, joining and generating a video) answer as the SDK does after a refused
 * licence, with its LICENCE_VERIFICATION_FAILED codes.
 */
package com.tencent.ugc;

import android.content.Context;

/**
 * The UGC SDK's licence entry point.
 */
public class TXUGCBase {

    /** The message the licence-gated calls answer with. */
    static final String LICENCE_REFUSED = "licence verification failed";

    private static final TXUGCBase instance = new TXUGCBase();

    private String licenceUrl;
    private String licenceKey;

    public static TXUGCBase getInstance() {
        return instance;
    }

    /**
     * Keeps the licence for the licence-gated calls, which the licence server stand-in refuses.
     */
    public void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceKey = key;
    }
}
