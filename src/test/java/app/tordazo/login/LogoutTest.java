/*
 * Logs Carol in, opens the Me tab's settings and logs out, then signs in as Dave through the user
 * id panel of the login screen that appears. driver.follow returns each screen as the one before
 * starts it, so the steps must run in this order. The test ends once the login screen finishes and
 * the main screen is started for the new user.
 */
package app.tordazo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;
import app.tordazo.me.SettingActivity;
import app.tordazo.user.UserManager;

/** Logging out from the settings returns to the login screen, which leads back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutOpensLoginAndTheNextLoginOpensMain() throws Exception {
        AppDriver.server();
        AppDriver driver = new AppDriver();
        MainActivity main = MainScreen.open(driver, 100003, "carol123", new Intent());
        MainScreen.tab(main, R.id.bottom_item_me);
        main.findViewById(R.id.me_content_setting).performClick();
        Activity settings = driver.follow(500);
        assertTrue(settings instanceof SettingActivity);

        // Logout both drops the session and starts the login screen.
        settings.findViewById(R.id.setting_logout).performClick();
        Activity login = driver.follow(500);
        assertTrue("logout opens the login screen, got " + login, login instanceof LoginActivity);
        assertFalse(UserManager.getInstance().isLoggedIn());

        ((CheckBox) login.findViewById(R.id.login_service_checkbox)).setChecked(true);
        // The terms box is ticked first; without it this tap only gives the terms toast and the id
        // panel stays closed.
        login.findViewById(R.id.login_userid).performClick();
        ((EditText) login.findViewById(R.id.input_userid)).setText("100004");
        ((EditText) login.findViewById(R.id.input_password)).setText("dave123");
        login.findViewById(R.id.input_login).performClick();
        // Login waits on the server, so 1 s passes before the result is checked.
        AppDriver.settle(1000);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), MainScreen.nextStarted().getComponent().getClassName());
        // The stored uid is now Dave's rather than Carol's.
        assertEquals(100004L, UserManager.getInstance().getUid());
    }
}
