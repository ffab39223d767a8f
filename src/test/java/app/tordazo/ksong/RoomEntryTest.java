/*
 * Opens karaoke rooms through KSongActivity.startRoom from a main screen and checks what the room
 * screen, the KSongProxy singleton, another member's socket peer and the service notification
 * report. setUp starts the stub server, grants permissions and creates the AppDriver before a test
 * logs in, and tearDown finishes shared room state. Peers live in try-with-resources blocks, so
 * the other member disconnects when its block ends. A peer's await yields the next event of a
 * type, or null when none came, and the minimize test relies on that null to show that no second
 * join was sent.
 */
package app.tordazo.ksong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.main.MainActivity;

/**
 * Entering a karaoke room from where the app opens one, and leaving it: the room's detail and
 * connect_url from the server, the bound KSongService and the socket join others see, the own room
 * opened without an id, minimizing and closing.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest {
    /**
     * Created fresh in setUp for each test; startRoom uses it to reuse the screen on top or to
     * launch the main screen.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        RoomTests.finish();
    }

    /** Opens the room from the main screen the way the app's room lists do, and follows to it. */
    private KSongActivity startRoom(Long roomId) throws Exception {
        // Reusing the current screen lets a second startRoom in the same test, after minimizing,
        // start from wherever the user is instead of launching another main screen.
        Activity main = driver.current() != null ? driver.current() : driver.launch(MainActivity.class, new Intent());
        KSongActivity.startRoom(main, roomId);
        Activity top = driver.follow(1500);
        // The failure message names the screen that did open, so a prompt or login screen shows up
        // plainly in the report.
        assertTrue("the room screen opens, got " + top, top instanceof KSongActivity);
        return (KSongActivity) top;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openingRoomJoinsItsSocketAndOthersSeeTheNewcomer() throws Exception {
        AppDriver.loginAs(100002, "bob123");
        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            KSongActivity room = startRoom(RoomUi.ALICE_ROOM);
            assertEquals("Alice's Karaoke", text(room, R.id.room_name));
            // The id label and the people count are compared as exact strings, so any change to
            // their format, such as the colon before the count, fails here.
            assertEquals("2001", text(room, R.id.room_id));
            assertEquals(":2", text(room, R.id.people_number));
            // A gone progress layout shows that the room finished connecting before the socket
            // checks below.
            assertEquals(View.GONE, room.findViewById(R.id.circle_progressBar_layout).getVisibility());
            // The peer must see a join carrying uid 100002, the logged-in viewer, and the proxy
            // must then hold the room's id.
            assertEquals(100002, alice.await("user.join").getJSONObject("user").getLong("uid"));
            assertEquals(Long.valueOf(RoomUi.ALICE_ROOM), KSongProxy.getInstance().getRoomId());

            // The bound service's notification names the room it holds.
            NotificationManager manager = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is fetched by the fixed id the service posts it under; its title
            // must contain the room's name.
            Notification notification = shadowOf(manager).getNotification(100010001);
            assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).contains("Alice's Karaoke"));
        }
    }

    @Test
    public void minimizingKeepsTheRoomAndClosingLeavesIt() throws Exception {
        AppDriver.loginAs(100002, "bob123");
        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            KSongActivity room = startRoom(RoomUi.ALICE_ROOM);
            assertNotNull(alice.await("user.join"));

            room.findViewById(R.id.top_close).performClick();
            // Tapping close opens a popup with minimize and close choices, and the latest popup is
            // the one just shown.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.ksong_exit_minimize).performClick();
            // The main screen coming back while the proxy still holds the room id is what
            // distinguishes minimizing from leaving.
            assertTrue("the minimized screen is gone", driver.follow(500) instanceof MainActivity);
            assertEquals(Long.valueOf(RoomUi.ALICE_ROOM), KSongProxy.getInstance().getRoomId());
            // The service's notification leads back to the held room.
            NotificationManager manager = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification's content intent is unwrapped to the intent it would fire; its
            // action and KEY_CHANNEL_ID extra must name the held room, with 0 as the default when
            // the extra is missing.
            Intent back = shadowOf(shadowOf(manager).getNotification(100010001).contentIntent).getSavedIntent();
            assertEquals("app.tordazo.ktv", back.getAction());
            assertEquals(RoomUi.ALICE_ROOM, back.getLongExtra("KEY_CHANNEL_ID", 0));

            // Back in: the held room is shown again without a second join.
            room = startRoom(RoomUi.ALICE_ROOM);
            assertEquals("Alice's Karaoke", text(room, R.id.room_name));
            assertNull(alice.await("user.join"));

            room.findViewById(R.id.top_close).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.ksong_exit_close).performClick();
            driver.follow(500);
            // Closing, unlike minimizing, sends a quit that the peer sees and clears the proxy's
            // room id to null.
            assertEquals(100002, alice.await("user.quit").getJSONObject("user").getLong("uid"));
            assertNull(KSongProxy.getInstance().getRoomId());
        }
    }

    @Test
    public void roomWithoutIdIsTheOwnersOwnRoom() throws Exception {
        AppDriver.loginAs(100002, "bob123");
        // A null id asks for the logged-in user's own room; for user 100002 that is room 200003,
        // named as asserted.
        KSongActivity room = startRoom(null);
        assertEquals("Night Owls", text(room, R.id.room_name));
        assertEquals(Long.valueOf(200003L), KSongProxy.getInstance().getRoomId());
    }
}
