package app.tordazo.ksong.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.dialog.MicHoldDialog;
import app.tordazo.ksong.dialog.MicSeatDialog;
import app.tordazo.ksong.dialog.PickMusicDialog;
import app.tordazo.ksong.dialog.RoomUi;

/** The mic seats row: what a tap on a seat does for the room's owner and for a guest. */
@RunWith(RobolectricTestRunner.class)
public class MicSeatAdapterTest {

    @After
    public void tearDown() {
        RoomUi.leave();
    }

    @Test
    public void ownerTakesSeatThroughSeatSheetAndLeavesIt() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        assertEquals(8, RoomUi.seats(room).getAdapter().getItemCount());
        String emptyName = RoomUi.seatName(room, 2);

        RoomUi.seat(room, 2).performClick();
        MicSeatDialog sheet = RoomUi.shown(MicSeatDialog.class);
        RoomUi.click(sheet, R.id.seat_up_mic);
        assertFalse(sheet.isShowing());
        assertEquals("Alice", RoomUi.seatName(room, 2));

        // A tap on one's own seat offers to leave it.
        RoomUi.seat(room, 2).performClick();
        AlertDialog prompt = RoomUi.shown(AlertDialog.class);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomUi.settle(600);
        assertEquals(emptyName, RoomUi.seatName(room, 2));
    }

    @Test
    public void ownerLocksSeatAndHoldsOnlyUsersInRoom() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        RoomUi.seat(room, 3).performClick();
        MicSeatDialog sheet = RoomUi.shown(MicSeatDialog.class);
        assertEquals(room.getString(R.string.ksong_lock_mic),
                ((TextView) sheet.findViewById(R.id.seat_lock_unlock_mic)).getText().toString());
        RoomUi.click(sheet, R.id.seat_lock_unlock_mic);

        // Locked now: the sheet offers to unlock it.
        RoomUi.seat(room, 3).performClick();
        sheet = RoomUi.shown(MicSeatDialog.class);
        assertEquals(room.getString(R.string.ksong_unlock_mic),
                ((TextView) sheet.findViewById(R.id.seat_lock_unlock_mic)).getText().toString());
        RoomUi.click(sheet, R.id.seat_lock_unlock_mic);

        // Holding the seat for someone not in the room is refused and the dialog stays.
        RoomUi.seat(room, 4).performClick();
        RoomUi.click(RoomUi.shown(MicSeatDialog.class), R.id.seat_hold_mic);
        MicHoldDialog hold = RoomUi.shown(MicHoldDialog.class);
        ((TextView) hold.findViewById(R.id.mic_hold_edit)).setText("100003");
        RoomUi.click(hold, R.id.mic_hold_ok);
        assertEquals(room.getString(R.string.ksong_not_in_room), ShadowToast.getTextOfLatestToast());
        assertTrue(hold.isShowing());
    }

    @Test
    public void guestJoinsEmptySeatDirectlyAndCannotJumpSeats() throws Exception {
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        RoomUi.seat(room, 1).performClick();
        RoomUi.settle(600);
        assertEquals("Bob", RoomUi.seatName(room, 1));

        int dialogs = ShadowDialog.getShownDialogs().size();
        RoomUi.seat(room, 5).performClick();
        assertEquals(room.getString(R.string.ksong_cannot_jump_mic), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The empty singer's seat opens song picking.
        RoomUi.seat(room, 0).performClick();
        RoomUi.shown(PickMusicDialog.class);
    }
}
