/*
 * Stand-in for TXLiveBase of Tencent LiteAV (com.tencent.rtmp), whose served jar is left off the
 * class path because its native code cannot load on a desktop JVM. It keeps the log settings our
 * code makes and names itself as a stand-in when asked for its version.
 */
package com.tencent.rtmp;

/**
 * The SDK's global settings.
 */
public class TXLiveBase {

    private static boolean consoleEnabled;
    private static int logLevel;

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static String getSDKVersionStr() {
        return "stand-in";
    }
}
