/*
 * Runs Dave's settings screen through one sequence: the room-location switch, the red-packet sound
 * switch, clearing the cache, setting a password, and logging out last, since that ends the
 * session. Each server-side change is read back from the stub state. The password is set back to
 * dave123 by hand afterwards, the password other tests log in as Dave with.
 */
package app.tordazo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.R;
import app.tordazo.login.LoginActivity;
import app.tordazo.user.UserManager;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import tordazo.app.base.util.PrefsUtil;
import tordazo.stub.server.State;

/** Settings from the Me tab: the room-location and sound switches, clearing the cache, a new password, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void hidesRoomSetsPasswordAndLogsOut() throws Exception {
        SocialDriver driver = new SocialDriver();
        Activity main = driver.openMain(100004, "dave123", R.id.bottom_item_me);
        State.User dave = SocialDriver.server().state().user(100004);
        Activity settings = driver.tap(main.findViewById(R.id.me_content_setting));
        assertTrue(settings instanceof SettingActivity);

        ((LineControllerView) settings.findViewById(R.id.setting_privacy_show_room_number)).setChecked(false);
        SocialDriver.settle(600);
        assertTrue(dave.disableRoomLocation);
        assertTrue(UserManager.getInstance().getSession().user.disableRoomLocation);
        ((LineControllerView) settings.findViewById(R.id.setting_privacy_show_room_number)).setChecked(true);
        SocialDriver.settle(600);
        assertFalse(dave.disableRoomLocation);

        ((LineControllerView) settings.findViewById(R.id.me_setting_redpacket_sound)).setChecked(false);
        // The sound setting is only checked in prefs under packet_sound, with no settle before the
        // check; the default true makes a missing key fail.
        assertFalse("packet sound off", PrefsUtil.getBoolean("packet_sound", true));
        File cached = new File(settings.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.clear_cache).performClick();
        // Clearing finishes in the background, so this polls up to 50 times, 20 ms each, while the
        // file still exists; the final settle lets the toast be posted.
        for (int i = 0; i < 50 && cached.exists(); i++) {
            SocialDriver.settle(20);
        }
        SocialDriver.settle(200);
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.me_setting_clear_cache_finish), ShadowToast.getTextOfLatestToast());

        Activity setPassword = driver.tap(settings.findViewById(R.id.setting_modify_password));
        assertTrue(setPassword instanceof SetPasswordActivity);
        EditText input = setPassword.findViewById(R.id.input_password);
        // Five characters is refused with the hint toast, and the server password stays as it was.
        input.setText("abc12");
        setPassword.findViewById(R.id.setpassword_confirm).performClick();
        SocialDriver.settle(400);
        assertEquals(settings.getString(R.string.me_setting_setpassword_pwdhint), ShadowToast.getTextOfLatestToast());
        assertEquals("dave123", dave.password);
        // The spaces around the password are trimmed, so the saved password is dave4567.
        input.setText("  dave4567 ");
        setPassword.findViewById(R.id.setpassword_confirm).performClick();
        assertTrue(driver.follow(600) == settings);
        assertEquals("dave4567", dave.password);
        assertEquals(settings.getString(R.string.me_setting_setpassword_success), ShadowToast.getTextOfLatestToast());
        dave.password = "dave123";

        // Logging out opens LoginActivity and clears the logged-in state.
        Activity login = driver.tap(settings.findViewById(R.id.setting_logout));
        assertTrue(login instanceof LoginActivity);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }
}
