/*
 * Checks the main screen's room panel against the stub server. The panel lists recent rooms to
 * enter, and VIP members can open a room of their own there and close it from its settings.
 * openPanel logs the user in and launches the main screen, then taps its room tab to bring up the
 * panel. The VIP test changes Dave's flags and points and the server's private room map directly,
 * and its finally block restores them so Alice's family looks as before to later tests. tearDown
 * leaves any room a test entered.
 */
package app.tordazo.ksong.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.KSongSettingActivity;
import app.tordazo.ksong.dialog.CloseRoomDialog;
import app.tordazo.ksong.dialog.OpenRoomDialog;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.main.MainActivity;
import app.tordazo.opus.detail.OpenVipDialog;
import tordazo.stub.server.State;

/**
 * The main screen's room panel: recent rooms to enter, and a room of one's own to open, which
 * VIP members may do and may close again from its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class KSongHistoryLayoutTest {
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own driver and launched
     * screens.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    /**
     * Server, manifest permissions and login are set up before the launch. The 800 ms settle gives
     * the panel time to load its rows before callers look for them.
     */
    private MainActivity openPanel(long userId, String password) throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(userId, password);
        MainActivity main = driver.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_ksong).performClick();
        RoomUi.settle(800);
        return main;
    }

    @Test
    public void recentRoomIsListedAndEntered() throws Exception {
        MainActivity main = openPanel(100001, "alice123");
        KSongHistoryLayout panel = main.findViewById(R.id.ksong_history_layout);
        assertTrue(panel.isPanelShowing());
        // For a user with a recent room, the panel is open and offers the enter-room control.
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_enter_room).getVisibility());
        // The first row of the recent list is Alice's room, whose id 200001 the started intent
        // below carries.
        View row = RoomUi.item((RecyclerView) main.findViewById(R.id.history_center), 0);
        assertEquals("Alice's Karaoke", RoomUi.text(row, R.id.room_name));

        row.performClick();
        // A row click starts the room screen. The intent is read from the application's record of
        // started activities, with the room id as its channel extra.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KSongActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(200001L, started.getLongExtra("KEY_CHANNEL_ID", 0));
    }

    @Test
    public void vipMemberOpensOwnRoomAndClosesIt() throws Exception {
        State state = AppDriver.server().state();
        State.User dave = state.user(100004);
        // The server's room map is private, so it is read by reflection. The same map object is
        // returned, so the removals in finally change the server itself.
        Map<Long, State.Room> rooms = ReflectionHelpers.getField(state, "rooms");
        // Dave's points are saved so finally can put them back.
        long points = dave.point;
        try {
            MainActivity main = openPanel(100004, "dave123");
            // Dave is not yet VIP, so the first tap shows the VIP dialog instead of opening a
            // room; it is dismissed before the second try.
            main.findViewById(R.id.history_open_room).performClick();
            RoomUi.settle(600);
            RoomUi.shown(OpenVipDialog.class).dismiss();

            // With VIP status and 150 points, the second tap shows the open-room dialog instead.
            dave.vip = true;
            dave.point = 150;
            main.findViewById(R.id.history_open_room).performClick();
            RoomUi.settle(600);
            OpenRoomDialog open = RoomUi.shown(OpenRoomDialog.class);
            RoomUi.click(open, R.id.open_room_ok);
            assertFalse(open.isShowing());
            // Opening takes 100 points: 150 before, 50 after.
            assertEquals(50, dave.point);

            // follow waits 800 ms and returns the screen started next, here the new room.
            Activity room = driver.follow(800);
            assertEquals("Dave's room", RoomUi.text(room, R.id.room_name));
            // A tap on the room cover leads to the room's settings, where closing is offered.
            room.findViewById(R.id.room_cover).performClick();
            Activity settings = driver.follow(800);
            assertTrue(settings instanceof KSongSettingActivity);
            settings.findViewById(R.id.ksong_setting_close_family).performClick();
            CloseRoomDialog close = RoomUi.shown(CloseRoomDialog.class);
            // Cancel dismisses the dialog and leaves the room open, so the close button can be
            // used again.
            RoomUi.click(close, R.id.close_room_cancel);
            assertFalse(close.isShowing());

            settings.findViewById(R.id.ksong_setting_close_family).performClick();
            RoomUi.click(RoomUi.shown(CloseRoomDialog.class), R.id.close_room_ok);
            // Confirming returns the user to the main screen and removes Dave's room from the
            // server.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            // Each room still in the map must belong to someone else.
            for (State.Room r : rooms.values()) {
                assertTrue(r.ownerId != 100004);
            }
        } finally {
            // Dave left Alice's family to open his room: he goes back as its manager, and a room of
            // his left open by a failure goes, so that he may join Alice's family again.
            dave.vip = false;
            dave.point = points;
            // This matches nothing when the test closed the room itself, and it removes a room a
            // failed test left open.
            rooms.values().removeIf(r -> r.ownerId == 100004);
            rooms.get(200001L).members.put(100004L, 200);
        }
    }
}
