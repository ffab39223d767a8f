/*
 * Decides whether the home task red dot is due by comparing the day of a stored timestamp with
 * today.
 */
package app.tordazo.common;

import tordazo.app.base.util.PrefsUtil;
import tordazo.app.base.util.TimeUtil;

import java.util.Date;

public class TaskRedDot {

    public static boolean shouldShowRedDot() {
        // With no stored time, 0 maps to the epoch day, so the dot shows.
        long lastTimeStamp = PrefsUtil.getLong("home_top_task_reddot_time", 0L);
        return !TimeUtil.isSameDay(new Date(lastTimeStamp), new Date());
    }

    public static void markRedDotShown() {
        PrefsUtil.putLong("home_top_task_reddot_time", System.currentTimeMillis());
    }

}
