package app.tordazo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;
import app.tordazo.main.MainScreen;
import app.tordazo.search.SearchActivity;
import app.tordazo.user.LoginSession;
import app.tordazo.user.UserManager;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.PrefsUtil;

/**
 * The daily login refresh that runs whenever a screen resumes: a session the server no longer
 * knows returns to login, a live one is marked as checked for today.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCheckerTest {

    /** A screen that asks the server nothing of its own as it opens. */
    private static Intent quietScreen() {
        return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
    }

    @Test
    public void deadSessionReturnsToLoginAndLiveOneIsMarkedForToday() throws Exception {
        AppDriver.server();
        // The framework's DateUtils reads Robolectric's clock, which starts on 1 January 1970 (the
        // day a never-checked session would read as checked), while our code reads the wall clock:
        // set the one to the other, as they are on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        UserManager.getInstance().saveSession(JSONUtil.fromJson(
                "{\"sessionid\":\"expired-session\",\"user\":{\"id\":100001,\"nickname\":\"Alice\"}}", LoginSession.class));
        AppDriver driver = new AppDriver();
        driver.launch(SearchActivity.class, quietScreen());
        AppDriver.settle(1000);
        assertFalse(UserManager.getInstance().isLoggedIn());
        Intent login = MainScreen.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("KEY_TYPE", 0));
        assertEquals(0, PrefsUtil.getLong("key_check_login_period", 0));
        MainScreen.clearStarted(driver.current());

        AppDriver.loginAs(100001, "alice123");
        driver.launch(SearchActivity.class, quietScreen());
        AppDriver.settle(1000);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertTrue(DateUtils.isToday(PrefsUtil.getLong("key_check_login_period", 0)));
    }
}
