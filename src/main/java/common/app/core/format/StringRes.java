package common.app.core.format;

import java.util.Locale;

/**
 * Formats play times, given in milliseconds, as "mm:ss" for the duration and progress labels.
 */
public class StringRes {

    public static String formatDuration(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(int millis) {
        return formatDuration(millis);
    }

    public static String getString(int millis) {
        return formatDuration(millis);
    }
}
