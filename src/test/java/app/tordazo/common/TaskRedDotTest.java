package app.tordazo.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordazo.app.base.util.PrefsUtil;

/**
 * The task red dot of the home screens shows until it is marked, and again on a later day.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskRedDotTest {

    @Test
    public void showsUntilMarkedTodayAndAgainTheNextDay() {
        assertTrue(TaskRedDot.shouldShowRedDot());
        TaskRedDot.markRedDotShown();
        assertFalse(TaskRedDot.shouldShowRedDot());
        PrefsUtil.putLong("home_top_task_reddot_time", System.currentTimeMillis() - 24 * 3600 * 1000L);
        assertTrue(TaskRedDot.shouldShowRedDot());
    }
}
