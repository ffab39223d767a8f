/*
 * Drives the main screen through a login against the stub server and checks the update dialog it
 * shows when the server reports a newer version. setUp raises the server's latest version and
 * tearDown puts back both the saved version and the force flag, because the server state is shared
 * with other tests. openMainAndGetDialog opens the main screen and requires the newest dialog to
 * be a showing NewVersionDialog. One test then checks that dialog's text, its buttons and the
 * hold-off after closing, and the other checks the forced form.
 */
package app.tordazo.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;
import tordazo.app.base.util.PrefsUtil;
import tordazo.stub.server.State;

/** The welcome and version checks the main screen runs once IM has logged in. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    /**
     * The server's live config object, so writing its fields changes what the server answers.
     */
    private State.Config config;
    private String latest;
    private boolean force;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        config = AppDriver.server().state().config;
        // Saved before setUp overwrites it, so tearDown can put it back.
        latest = config.latestVersion;
        force = config.forceUpdate;
        // The tests rely on this being newer than the app's own version, so the check finds an
        // update and shows the dialog.
        config.latestVersion = "9.0.0";
    }

    @After
    public void tearDown() {
        config.latestVersion = latest;
        config.forceUpdate = force;
    }

    private Dialog openMainAndGetDialog() throws Exception {
        main = MainScreen.open(new AppDriver(), 100002, "bob123", new Intent());
        // Clears the intents started while opening, so that nextStarted later returns the one
        // started by the update button.
        MainScreen.clearStarted(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or some other dialog, so the message names what was found.
        assertTrue("update dialog, got " + dialog, dialog instanceof NewVersionDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void newerServerVersionShowsDialogAndClosingHoldsOffTheNextCheck() throws Exception {
        Dialog dialog = openMainAndGetDialog();
        // Default 0 means the welcome time was never stored; any positive value shows the welcome
        // call ran.
        assertTrue("the welcome was fetched", PrefsUtil.getLong("home_welcome_last_time", 0) > 0);
        assertEquals("New version 9.0.0", ((TextView) dialog.findViewById(R.id.new_version_title)).getText().toString());
        // Every log line, the last one included, ends in a newline: logs "a" and "b" give
        // "a\nb\n".
        assertEquals(String.join("\n", config.updateLogs) + "\n",
                ((TextView) dialog.findViewById(R.id.new_version_content)).getText().toString());

        dialog.findViewById(R.id.new_version_update_button).performClick();
        Intent open = MainScreen.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Only the ending is checked, so whatever the app puts before the server's link does not
        // matter.
        assertTrue(open.getDataString(), open.getDataString().endsWith(config.updateLink));
        assertTrue("the update button leaves the dialog up", dialog.isShowing());

        dialog.findViewById(R.id.new_version_close_button).performClick();
        assertFalse(dialog.isShowing());
        // A fresh check run directly after closing; because the latest dialog is still the old
        // one, no new dialog was made.
        new VersionChecker(main).checkForUpdate();
        AppDriver.settle(1000);
        assertSame("closing holds off the next check", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateCannotBeClosed() throws Exception {
        // Set before opening, because the dialog is built while the main screen opens.
        config.forceUpdate = true;
        Dialog dialog = openMainAndGetDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.new_version_close_button).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // A dialog that is not cancelable ignores the back key and stays up.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
