/*
 * Routes the app's log calls to android.util.Log at info, debug, verbose, warn or error level.
 * Forms without a tag log under TAG, and the format forms build the message with String.format
 * before logging.
 */
package common.app.core.log;

import android.util.Log;

/**
 * The app's log: a thin wrapper of android.util.Log. Calls without a tag use the app's tag, and
 * the format forms use String.format.
 */
public class Logger {
    private static final String TAG = "tordazo";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * String.format runs on every call, even when the level is filtered out, and a format that
     * does not match args throws to the caller.
     */
    public static void log(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    /**
     * Unlike debug, d takes no tag: its first argument is the format, so d("x=%d", 5) logs "x=5"
     * under TAG.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    /**
     * The whole stack trace is the message, with no other text.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
