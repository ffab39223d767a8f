package app.tordazo.ksong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.dialog.OpenRoomDialog;
import app.tordazo.ksong.dialog.PasswordDialog;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.main.MainActivity;
import app.tordazo.opus.detail.OpenVipDialog;
import tordazo.stub.server.State;

/**
 * Entering a karaoke room from where the app opens one, and leaving it: the room's detail and
 * connect_url from the server, the bound KSongService, the socket join others see, passwords,
 * minimizing and the VIP check before opening a room of one's own.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        RoomUi.leave();
    }

    /** Opens the room from the main screen the way the app's room lists do, and follows to it. */
    private KSongActivity startRoom(Long roomId) throws Exception {
        Activity main = driver.current() != null ? driver.current() : driver.launch(MainActivity.class, new Intent());
        KSongActivity.startRoom(main, roomId);
        Activity top = driver.follow(1500);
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
            assertEquals("2001", text(room, R.id.room_id));
            assertEquals(":2", text(room, R.id.people_number));
            assertEquals(View.GONE, room.findViewById(R.id.circle_progressBar_layout).getVisibility());
            assertEquals(100002, alice.await("user.join").getJSONObject("user").getLong("uid"));
            assertEquals(Long.valueOf(RoomUi.ALICE_ROOM), KSongProxy.getInstance().getRoomId());

            // The bound service's notification names the room it holds.
            NotificationManager manager = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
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
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.ksong_exit_minimize).performClick();
            assertTrue("the minimized screen is gone", driver.follow(500) instanceof MainActivity);
            assertEquals(Long.valueOf(RoomUi.ALICE_ROOM), KSongProxy.getInstance().getRoomId());

            // Back in: the held room is shown again without a second join.
            room = startRoom(RoomUi.ALICE_ROOM);
            assertEquals("Alice's Karaoke", text(room, R.id.room_name));
            assertNull(alice.await("user.join"));

            room.findViewById(R.id.top_close).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.ksong_exit_close).performClick();
            driver.follow(500);
            assertEquals(100002, alice.await("user.quit").getJSONObject("user").getLong("uid"));
            assertNull(KSongProxy.getInstance().getRoomId());
        }
    }

    private static void typePassword(String password) {
        PasswordDialog dialog = RoomUi.shown(PasswordDialog.class);
        int[] boxes = {R.id.password_1, R.id.password_2, R.id.password_3, R.id.password_4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(password.substring(i, i + 1));
        }
        assertFalse(dialog.isShowing());
        AppDriver.settle(1500);
    }

    @Test
    public void passwordRoomAsksUntilThePasswordIsRight() throws Exception {
        AppDriver.loginAs(100001, "alice123");
        KSongActivity room = startRoom(200003L);
        typePassword("1111");
        // A wrong password asks again; the right one lets the user in.
        typePassword("1234");
        assertEquals("Night Owls", text(room, R.id.room_name));
        assertFalse(room.isFinishing());
    }

    @Test
    public void openingOwnRoomAsksNonVipToBecomeVip() throws Exception {
        State.User dave = AppDriver.server().state().user(100004);
        AppDriver.loginAs(100004, "dave123");
        MainActivity main = driver.launch(MainActivity.class, new Intent());
        AppDriver.settle(1000);
        main.findViewById(R.id.main_ksong).performClick();
        AppDriver.settle(800);
        main.findViewById(R.id.history_open_room).performClick();
        AppDriver.settle(800);
        assertTrue(RoomUi.shown(OpenVipDialog.class).isShowing());
        RoomUi.shown(OpenVipDialog.class).dismiss();

        try {
            dave.vip = true;
            main.findViewById(R.id.main_ksong).performClick();
            AppDriver.settle(800);
            main.findViewById(R.id.history_open_room).performClick();
            AppDriver.settle(800);
            // Opening one costs diamonds: the purchase stops at its confirm step.
            RoomUi.shown(OpenRoomDialog.class);
        } finally {
            dave.vip = false;
        }
    }

    @Test
    public void roomWithoutIdIsTheOwnersOwnRoom() throws Exception {
        AppDriver.loginAs(100002, "bob123");
        KSongActivity room = startRoom(null);
        assertEquals("Night Owls", text(room, R.id.room_name));
        assertEquals(Long.valueOf(200003L), KSongProxy.getInstance().getRoomId());
    }
}
