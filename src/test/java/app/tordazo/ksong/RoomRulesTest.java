/*
 * Checks three rules of being in a room, each time entering as user 100002 through RoomUi.open:
 * asking before switching rooms, being removed by the owner, and what a guest may touch in
 * settings. Started screens are observed through Robolectric's queue of started intents.
 * nextStarted pops that queue one intent at a time, so the queue is drained before any assertion
 * that nothing started.
 */
package app.tordazo.ksong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.ksong.service.KSongProxy;

/**
 * The rules around being in a room: one room at a time, being sent out, and what a guest may do
 * in a room's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRulesTest {

    @After
    public void tearDown() throws Exception {
        RoomTests.finish();
    }

    private static Intent nextStarted() {
        // Removes and returns the oldest started intent that has not been read yet, or null when
        // none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void enteringAnotherRoomAsksFirstButTheHeldRoomOpensAtOnce() throws Exception {
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        // Opening the room queued intents of its own, and draining them makes the later null check
        // refer only to intents started afterwards.
        while (nextStarted() != null) {
            // drained
        }
        KSongActivity.startRoom(room, 200002L);
        AlertDialog prompt = RoomUi.shown(AlertDialog.class);
        assertEquals(room.getString(R.string.ksong_enter_another_room_prompt),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels the switch, so no room screen may be started.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull("cancelling keeps the user where they are", nextStarted());

        // Asking for the room already held starts it at once with no prompt, and the started
        // intent carries that room's id.
        KSongActivity.startRoom(room, RoomUi.ALICE_ROOM);
        assertEquals(RoomUi.ALICE_ROOM, nextStarted().getLongExtra("KEY_CHANNEL_ID", 0));
    }

    @Test
    public void userRemovedByTheOwnerIsSentOutOfTheRoom() throws Exception {
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            // The removal names the viewer's uid; the viewer must then see a toast with the
            // remover's name, its screen must finish, and the proxy's room id must be cleared.
            alice.send("user.kickoff", "{user_id:100002}");
            AppDriver.settle(500);
            assertEquals("Alice removed you from the room", ShadowToast.getTextOfLatestToast());
            assertTrue(room.isFinishing());
            assertNull(KSongProxy.getInstance().getRoomId());
        }
    }

    @Test
    public void guestEditsNoSettingAndCannotJoinASecondFamily() throws Exception {
        KSongActivity room = RoomUi.open(100002, "bob123", 200002L);
        room.findViewById(R.id.room_cover).performClick();
        KSongSettingActivity settings = (KSongSettingActivity) RoomUi.follow();
        settings.findViewById(R.id.ksong_setting_name_layout).performClick();
        // A guest tapping the name row starts no editor, which the empty queue of started intents
        // shows.
        assertNull("a guest edits nothing", nextStarted());

        // Bob owns a room, so he is in its family already: the server's reason is shown.
        TextView family = settings.findViewById(R.id.ksong_setting_family_button);
        assertEquals(settings.getString(R.string.ksong_setting_join_family), family.getText().toString());
        family.performClick();
        // Confirming the dialog sends the join request; after the settle the toast must match the
        // full sentence exactly.
        RoomUi.shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(800);
        assertEquals("Bob is already in the family of Night Owls", ShadowToast.getTextOfLatestToast());
    }
}
