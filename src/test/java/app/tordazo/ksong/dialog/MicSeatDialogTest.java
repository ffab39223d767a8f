/*
 * Drives the room screen through RoomUi and checks, after each server answer has arrived, what the
 * seat, hold and queue sheets and the bottom mic bar show. Each test opens the room afresh, and
 * tearDown leaves it. Other users are RoomUi.Peer sockets opened in try-with-resources, so they
 * close before tearDown runs. Their socket commands reach the app through the server, and each
 * send waits 600 ms so the screen has updated before the next assertion.
 */
package app.tordazo.ksong.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;

/**
 * The mic seats row, the seat and hold sheets, the mic queue sheet and the bottom mic bar, for the
 * room's owner and for a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class MicSeatDialogTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, even one that failed an assertion, so the next test never opens
        // the room while still joined to it.
        RoomUi.leave();
    }

    @Test
    public void ownerTakesLocksAndHoldsSeatsThroughSeatSheets() throws Exception {
        // User 100001 is Alice, who owns ALICE_ROOM, so her seat sheets offer the owner's actions.
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        // The seat row holds eight seats, indexes 0 to 7.
        assertEquals(8, RoomUi.seats(room).getAdapter().getItemCount());
        // The empty seat's label is read here instead of being written into the test, so the check
        // after leaving matches whatever text the layout puts on an empty seat.
        String emptyName = RoomUi.seatName(room, 2);
        RoomUi.seat(room, 2).performClick();
        MicSeatDialog sheet = RoomUi.shown(MicSeatDialog.class);
        // Taking the seat closes the sheet at once, and seat 2 then shows Alice's display name.
        RoomUi.click(sheet, R.id.seat_up_mic);
        assertFalse(sheet.isShowing());
        assertEquals("Alice", RoomUi.seatName(room, 2));
        // A tap on one's own seat offers to leave it.
        RoomUi.seat(room, 2).performClick();
        // Leaving one's own seat asks through an AlertDialog, not a MicSeatDialog; its positive
        // button confirms, and settle(600) waits for the server to clear the seat.
        RoomUi.shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomUi.settle(600);
        assertEquals(emptyName, RoomUi.seatName(room, 2));

        RoomUi.seat(room, 3).performClick();
        sheet = RoomUi.shown(MicSeatDialog.class);
        // One button toggles the lock: it reads lock while the seat is open and unlock once it is
        // locked, so the second click below unlocks seat 3 again.
        assertEquals(room.getString(R.string.ksong_lock_mic), RoomUi.text(sheet, R.id.seat_lock_unlock_mic));
        RoomUi.click(sheet, R.id.seat_lock_unlock_mic);
        // Seat 3 is tapped again to get a sheet drawn after the lock took effect, because the
        // button's label is how the lock state is read.
        RoomUi.seat(room, 3).performClick();
        sheet = RoomUi.shown(MicSeatDialog.class);
        assertEquals(room.getString(R.string.ksong_unlock_mic), RoomUi.text(sheet, R.id.seat_lock_unlock_mic));
        RoomUi.click(sheet, R.id.seat_lock_unlock_mic);

        // Holding a seat for someone not in the room is refused and the dialog stays.
        RoomUi.seat(room, 4).performClick();
        // Hold opens a second dialog, MicHoldDialog, which asks for the id of the user to hold the
        // seat for.
        RoomUi.click(RoomUi.shown(MicSeatDialog.class), R.id.seat_hold_mic);
        MicHoldDialog hold = RoomUi.shown(MicHoldDialog.class);
        ((TextView) hold.findViewById(R.id.mic_hold_edit)).setText("100003");
        RoomUi.click(hold, R.id.mic_hold_ok);
        assertEquals(room.getString(R.string.ksong_not_in_room), ShadowToast.getTextOfLatestToast());
        assertTrue(hold.isShowing());
        // The toast record is cleared so that the next assertion cannot pass on the toast left by
        // the first try.
        ShadowToast.reset();
        ((TextView) hold.findViewById(R.id.mic_hold_edit)).setText("99999999999999999999");
        RoomUi.click(hold, R.id.mic_hold_ok);
        assertEquals(room.getString(R.string.ksong_not_in_room), ShadowToast.getTextOfLatestToast());
        assertTrue(hold.isShowing());
    }

    /** Opens a queue row's actions, lets the row redraw, and taps one; the new queue arrives. */
    private static void queueAction(RecyclerView list, int row, int action) {
        // The more button reveals the row's action buttons. The row is fetched again after the
        // wait because the redraw may bind the position to another view.
        RoomUi.item(list, row).findViewById(R.id.queue_item_more).performClick();
        RoomUi.settle(300);
        RoomUi.item(list, row).findViewById(action).performClick();
        // 600 ms lets the server's new queue arrive and rebind the list before the caller reads
        // rows.
        RoomUi.settle(600);
    }

    /**
     * The song sent with micqueue.join, in the lenient JSON that org.json accepts (unquoted keys,
     * single quotes); Peer.send parses it into a JSONObject before sending.
     */
    private static final String SONG = "{index:0,music_Id:'1001',music_name:'Song One',music_duration:1000}";

    @Test
    public void ownerMovesUpAndRemovesWaitingSingersAndLocksQueue() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer bob = new RoomUi.Peer(100002, "bob123", RoomUi.ALICE_ROOM);
             RoomUi.Peer dave = new RoomUi.Peer(100004, "dave123", RoomUi.ALICE_ROOM);
             RoomUi.Peer carol = new RoomUi.Peer(100003, "carol123", RoomUi.ALICE_ROOM)) {
            // The joins run in the order Bob, Dave, Carol, and that order sets the queue the rows
            // are checked against.
            bob.send("micqueue.join", SONG);
            dave.send("micqueue.join", SONG);
            carol.send("micqueue.join", SONG);
            assertEquals(View.VISIBLE, room.findViewById(R.id.bottom_mic_up).getVisibility());

            room.findViewById(R.id.top_mic_queue).performClick();
            MicQueueDialog sheet = RoomUi.shown(MicQueueDialog.class);
            RecyclerView list = sheet.findViewById(R.id.queue_recycler);
            assertEquals("Bob", RoomUi.text(RoomUi.item(list, 0), R.id.queue_item_user_name));
            // Row 0 is the first to join, Bob, and it is marked as singing; the singers waiting
            // behind him follow from row 1.
            assertEquals(View.VISIBLE, RoomUi.item(list, 0).findViewById(R.id.queue_item_singing).getVisibility());
            assertEquals("Dave", RoomUi.text(RoomUi.item(list, 1), R.id.queue_item_user_name));
            // This label holds while queueing is allowed; once the queue is forbidden below, the
            // button is disabled.
            assertEquals(room.getString(R.string.ksong_bottom_mic_queue), RoomUi.text(sheet, R.id.queue_button));

            // Carol is moved up before Dave, then Dave is taken off the queue.
            queueAction(list, 2, R.id.queue_item_up);
            // Moving Carol up from row 2 puts her before Dave, so the rows read Bob, Carol, Dave.
            assertEquals("Carol", RoomUi.text(RoomUi.item(list, 1), R.id.queue_item_user_name));
            // Row 2 is now Dave, so delete removes him: three rows become two, Bob and Carol.
            queueAction(list, 2, R.id.queue_item_delete);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Carol", RoomUi.text(RoomUi.item(list, 1), R.id.queue_item_user_name));

            // Forbidding the queue changes the toggle's label, disables the sheet's queue button
            // and shows the forbidden state on the room's bottom bar.
            RoomUi.click(sheet, R.id.queue_forbidden_toggle);
            assertEquals(room.getString(R.string.ksong_forbidden_mic_queue), RoomUi.text(sheet, R.id.queue_forbidden_toggle_txt));
            assertFalse(sheet.findViewById(R.id.queue_button).isEnabled());
            assertEquals(View.VISIBLE, room.findViewById(R.id.bottom_mic_forbidden).getVisibility());
            // A second click allows the queue again.
            RoomUi.click(sheet, R.id.queue_forbidden_toggle);
            assertEquals(room.getString(R.string.ksong_allow_mic_queue), RoomUi.text(sheet, R.id.queue_forbidden_toggle_txt));
        }
    }

    @Test
    public void guestQueuesBehindSingerAndTakesSeatDirectly() throws Exception {
        // User 100002 is Bob, a guest in Alice's room, so the sheets show him no owner actions.
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            alice.send("micqueue.join", SONG);
            alice.send("micqueue.join.confirm", "{enable_video:false}");
            // After Alice joins and confirms without video, seat 0, the singer's seat, shows her.
            assertEquals("Alice", RoomUi.seatName(room, 0));
            room.findViewById(R.id.bottom_mic_queue).performClick();
            MicQueueDialog sheet = RoomUi.shown(MicQueueDialog.class);
            // A guest gets no forbid toggle, and no more button on queue rows, so he cannot
            // reorder or remove singers.
            assertEquals(View.GONE, sheet.findViewById(R.id.queue_forbidden_toggle).getVisibility());
            RecyclerView list = sheet.findViewById(R.id.queue_recycler);
            assertEquals(View.GONE, RoomUi.item(list, 0).findViewById(R.id.queue_item_more).getVisibility());
            // The queue button closes the queue sheet and opens the song picker, which is
            // dismissed without a pick.
            RoomUi.click(sheet, R.id.queue_button);
            assertFalse(sheet.isShowing());
            RoomUi.shown(PickMusicDialog.class).dismiss();

            // A guest takes an empty seat at once, but may not jump from it to another.
            RoomUi.seat(room, 1).performClick();
            // No sheet opens for a guest's empty seat; settle waits for the server to place him.
            RoomUi.settle(600);
            assertEquals("Bob", RoomUi.seatName(room, 1));
            // Counting the shown dialogs before and after proves that the second tap opened none,
            // and that the cannot-jump toast was its only effect.
            int dialogs = ShadowDialog.getShownDialogs().size();
            RoomUi.seat(room, 5).performClick();
            assertEquals(room.getString(R.string.ksong_cannot_jump_mic), ShadowToast.getTextOfLatestToast());
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        }
    }
}
