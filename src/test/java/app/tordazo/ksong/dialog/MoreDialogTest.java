/*
 * Opens the room through RoomUi and checks each entry of the more sheet, then the password dialog
 * shown on entering a locked room. Screens the entries launch are not run; their intents are read
 * back from Robolectric's record of started activities, so each tap that starts a screen is
 * followed by one started() call. tearDown leaves the room after each test.
 */
package app.tordazo.ksong.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.KSongSettingActivity;
import app.tordazo.music.MusicActivity;
import app.tordazo.report.ReportActivity;

/**
 * The room's "more" sheet, and the password asked by a locked room.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreDialogTest {

    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    /** Taps an entry of a fresh sheet; the sheet closes. */
    private static void tap(KSongActivity room, int entry) {
        // A new sheet is opened for every tap, because each entry closes the sheet it is on.
        room.findViewById(R.id.bottom_more).performClick();
        MoreDialog more = RoomUi.shown(MoreDialog.class);
        RoomUi.click(more, entry);
        assertFalse(more.isShowing());
    }

    private static Intent started() {
        // getNextStartedActivity takes the intent off Robolectric's list as it returns it, so
        // successive calls see successive screens.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void sheetSharesLinkAndOpensRoomScreens() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        tap(room, R.id.more_share_link);
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        String shared = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clip is passed as the failure message, so a failed check shows the whole text; it
        // must name the room and carry ALICE_ROOM's id, 200001.
        assertTrue(shared, shared.contains("Alice's Karaoke") && shared.contains("200001"));

        tap(room, R.id.more_setting);
        Intent settings = started();
        assertEquals(KSongSettingActivity.class.getName(), settings.getComponent().getClassName());
        // 0 is the default for a missing extra, so the check also fails when no room id is sent.
        assertEquals(200001L, settings.getLongExtra("KEY_ROOM_ID", 0));
        tap(room, R.id.more_report);
        Intent report = started();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen learns what kind of thing is being reported from the KEY_TYPE extra.
        assertEquals("ktv", report.getStringExtra("KEY_TYPE"));
        tap(room, R.id.more_quku);
        assertEquals(MusicActivity.class.getName(), started().getComponent().getClassName());
        tap(room, R.id.more_tuning);
        // Tuning opens a dialog over the room, not a new screen.
        RoomUi.shown(TuningDialog.class);
    }

    /**
     * A room that asks for a password on entry; the second test shows that 1234 opens it.
     */
    private static final long LOCKED_ROOM = 200003L;

    private static void type(PasswordDialog dialog, String password) {
        // The dialog has four one-character boxes, so the password must have at least four
        // characters or substring throws.
        int[] boxes = {R.id.password_1, R.id.password_2, R.id.password_3, R.id.password_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(password.substring(i, i + 1));
        }
        // 1500 ms lets the dialog send the code once the last box is filled, and lets the server's
        // answer arrive.
        RoomUi.settle(1500);
    }

    @Test
    public void passwordOpensLockedRoomAfterWrongTry() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", LOCKED_ROOM);
        PasswordDialog ask = RoomUi.shown(PasswordDialog.class);
        // A wrong code closes the dialog and shows a new one; the identity check on the next line
        // tells the two apart.
        type(ask, "9999");
        assertFalse(ask.isShowing());
        PasswordDialog again = RoomUi.shown(PasswordDialog.class);
        assertTrue(again != ask);
        type(again, "1234");
        // With the right code the room loads, and its name in the top bar shows that Alice got in.
        assertEquals("Night Owls", RoomUi.text(room, R.id.room_name));
    }

    @Test
    public void cancelLeavesLockedRoom() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", LOCKED_ROOM);
        // Cancelling finishes the room screen, so the locked room is never shown without its code.
        RoomUi.click(RoomUi.shown(PasswordDialog.class), R.id.password_cancel);
        assertTrue(room.isFinishing());
    }
}
