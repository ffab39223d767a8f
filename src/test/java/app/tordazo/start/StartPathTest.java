/*
 * Runs the app's start path: StartActivity launched as the launcher would, the login screen it
 * opens without a session, and a login by user id and password against the stub server. Before
 * each test the server is obtained, the manifest permissions are granted and a fresh AppDriver is
 * made. launchAndLogin() fills the login form and returns the activity that follows the login tap,
 * so a test can tell success, the main screen, from failure, the login screen. The successful
 * login then opens the music tab, checks its songs against the server's, and downloads the first
 * one into the local database.
 */
package app.tordazo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.login.LoginActivity;
import app.tordazo.main.MainActivity;
import app.tordazo.model.SongInfo;
import app.tordazo.music.MusicLibraryTest;
import app.tordazo.music.MusicTests;
import app.tordazo.music.list.MusicListAdapter;
import app.tordazo.user.UserManager;
import tordazo.stub.server.StubServer;

/**
 * The start path as the launcher runs it: no session opens the login screen; a user id and
 * password of the server's users log in and reach the main screen, whose music tab downloads a
 * song.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * Kept so a test can read the server's song data.
     */
    private StubServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Permissions are granted before any activity launches.
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
    }

    /**
     * Returns the activity that follows the login tap: MainActivity after a good login, still
     * LoginActivity after a rejected one.
     */
    private Activity launchAndLogin(String userId, String password) throws Exception {
        driver.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity login = driver.follow(300);
        assertTrue("no session opens the login screen", login instanceof LoginActivity);

        ((CheckBox) login.findViewById(R.id.login_service_checkbox)).setChecked(true);
        // This tap switches the form to user-id login before its fields are filled.
        login.findViewById(R.id.login_userid).performClick();
        ((EditText) login.findViewById(R.id.input_userid)).setText(userId);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.input_login).performClick();
        return driver.follow(500);
    }

    @Test
    public void loginWithUserIdReachesMusicTabThatDownloadsASong() throws Exception {
        Activity main = launchAndLogin("100001", "alice123");
        assertTrue("login opens the main screen, got " + main, main instanceof MainActivity);
        assertEquals(100001L, UserManager.getInstance().getUid());

        main.findViewById(R.id.bottom_item_music).performClick();
        AppDriver.settle(1000);
        RecyclerView list = main.findViewById(R.id.main_music_recycler);
        MusicListAdapter adapter = (MusicListAdapter) list.getAdapter();
        assertTrue("the music tab lists songs", adapter.getDataCount() > 0);
        List<SongInfo> shown = new ArrayList<>();
        adapter.copyItemsTo(shown);
        List<String> names = new ArrayList<>();
        for (SongInfo song : shown) {
            names.add(song.name);
        }
        // The first song in the server's map iteration order must be among the listed names.
        assertTrue(names.toString(), names.contains(server.state().songs.values().iterator().next().name));

        SongInfo song = shown.get(0);
        // The song is forgotten first, so the database row awaited below has to come from this
        // tap.
        MusicLibraryTest.forget(song.songId);
        RoomUi.item(list, 0).findViewById(R.id.music_item_download).performClick();
        // await's result is asserted, so a download that never writes the row fails here.
        assertTrue(MusicTests.await(() -> TordazoDataBase.getInstance().opusDao().findById(song.songId) != null));
        // The stored duration equals the driver's placeholder length.
        assertEquals(AppDriver.PLACEHOLDER_MILLIS, TordazoDataBase.getInstance().opusDao().findById(song.songId).duration);
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() throws Exception {
        Activity top = launchAndLogin("100001", "wrong-password");
        assertTrue(top instanceof LoginActivity);
        assertFalse(top.isFinishing());
        // The rejected login shows this toast.
        assertEquals("Wrong user id or password", ShadowToast.getTextOfLatestToast());
        // A rejected login leaves no session.
        assertFalse(UserManager.getInstance().isLoggedIn());
    }
}
