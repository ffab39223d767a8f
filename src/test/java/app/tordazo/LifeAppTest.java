/*
 * Checks, through AppContext, the application's record of live and front activities as a plain
 * Activity goes through its lifecycle under Robolectric. It then checks that LoginActivity.start()
 * launches nothing while a LoginActivity is resumed. Each controller call runs one lifecycle step,
 * and an assertion reads the record right after it, so the record has to change within the
 * lifecycle callbacks themselves.
 */
package app.tordazo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.tordazo.login.LoginActivity;
import tordazo.app.base.AppContext;

/**
 * The application keeps which screens are alive and which one is in front; an ended session
 * opens the login screen only when it is not in front already.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeAppTest {

    @Test
    public void tracksAliveAndResumedScreens() throws Exception {
        AppDriver.server();
        AppContext app = AppContext.getInstance();
        // setup() runs create, start and resume, so the screen counts as resumed under its class
        // name, which is the key AppContext is queried by.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        String name = Activity.class.getName();
        assertTrue(app.isActivityResumed(name));
        // After pause the activity is still alive but no longer resumed, so alive and resumed are
        // kept as separate records.
        screen.pause();
        assertFalse(app.isActivityResumed(name));
        assertTrue(app.isActivityAlive(name));
        // Only destroy takes it out of the alive record; stop is run on the way but not checked on
        // its own.
        screen.stop().destroy();
        assertFalse(app.isActivityAlive(name));

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        // Clearing the queue first means the null check below sees only what LoginActivity.start()
        // launches, not anything started while the login screen was set up.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity.start();
        assertNull("no second login screen", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Ends the login screen's lifecycle so it is destroyed when the test finishes.
        login.pause().stop().destroy();
    }
}
