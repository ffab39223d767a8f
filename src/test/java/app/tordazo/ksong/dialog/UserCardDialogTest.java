/*
 * Drives a live room screen to check the user card that a seat tap opens and the moderation sheet
 * behind its more button. Each test opens the room as one user with RoomUi.open. Other users
 * connect as RoomUi.Peer sessions and take mic seats. The test then taps a seat through openCard
 * and acts on the dialogs that RoomUi.shown returns. Peers close at the end of their try blocks,
 * and tearDown leaves the room after every test, so no test inherits another's open room.
 */
package app.tordazo.ksong.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;

/** The user card opened from a seat, and the moderation sheet behind its "more" button. */
@RunWith(RobolectricTestRunner.class)
public class UserCardDialogTest {

    /**
     * Runs after each test whether it passed or failed, so a room one test left open carries
     * nothing into the next.
     */
    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    /**
     * Taps the seat's view, waits 800 ms for the card to load and returns the UserCardDialog then
     * showing. A user must already sit at that index for there to be a card to open.
     */
    private static UserCardDialog openCard(KSongActivity room, int seat) {
        RoomUi.seat(room, seat).performClick();
        RoomUi.settle(800);
        return RoomUi.shown(UserCardDialog.class);
    }

    /**
     * The three moderation actions run in order: chat ban, taking Bob off the mic, then kicking
     * him. He rejoins before the kick because taking him down emptied seat 1.
     */
    @Test
    public void ownerFollowsGuestFromCardAndModeratesThroughMoreSheet() throws Exception {
        // In Carol's room, so that Bob's ban on chatting there touches no other test.
        KSongActivity room = RoomUi.open(100003, "carol123", 200002L);
        // Bob joins Carol's room 200002 as a second session, and the end of the try block
        // disconnects him whatever the outcome.
        try (RoomUi.Peer bob = new RoomUi.Peer(100002, "bob123", 200002L)) {
            // Bob must hold seat 1 before the owner can open his card from that seat.
            bob.send("micqueue.join", "{index:1}");
            UserCardDialog card = openCard(room, 1);
            assertEquals("Bob", RoomUi.text(card, R.id.ucard_name));
            assertEquals("Bass and baritone", RoomUi.text(card, R.id.ucard_desc));
            // Before the click the button shows the follow label, and after it the same card must
            // show the followed label without being reopened.
            assertEquals(room.getString(R.string.ksong_add_attention), RoomUi.text(card, R.id.ucard_add_attention));
            RoomUi.click(card, R.id.ucard_add_attention);
            assertEquals(room.getString(R.string.ksong_followed), RoomUi.text(card, R.id.ucard_add_attention));
            // remove both checks that the server recorded the follow and undoes it, so the shared
            // server state is as before for later tests; it yields false if the follow never
            // reached the server.
            assertTrue(AppDriver.server().state().user(100003).following.remove(100002L));

            RoomUi.click(card, R.id.ucard_more);
            UserCardMoreDialog more = RoomUi.shown(UserCardMoreDialog.class);
            // Carol owns this room, and the sheet shows her the manager buttons.
            assertEquals(View.VISIBLE, more.findViewById(R.id.ucard_manager_button_layout).getVisibility());
            RoomUi.click(more, R.id.ucard_forbidden_text);
            // The ban reaches Bob's own connection as a user.text.forbidden message.
            assertNotNull(bob.await("user.text.forbidden"));
            // Choosing an action also closes the card behind the sheet, so each later action
            // starts from a freshly opened card.
            assertFalse(card.isShowing());

            RoomUi.click(openCard(room, 1), R.id.ucard_more);
            RoomUi.click(RoomUi.shown(UserCardMoreDialog.class), R.id.ucard_down_mic);
            // With Bob down, seat 1 shows its empty label, the entry at index 1 of the mic order
            // array.
            assertEquals(room.getResources().getStringArray(R.array.ksong_mic_order)[1], RoomUi.seatName(room, 1));

            // Bob takes seat 1 again so there is a card to open for the kick.
            bob.send("micqueue.join", "{index:1}");
            RoomUi.click(openCard(room, 1), R.id.ucard_more);
            RoomUi.click(RoomUi.shown(UserCardMoreDialog.class), R.id.ucard_kick_out);
            // The kick closes Bob's channel, and the close message gives KickedOut as its reason.
            assertEquals("KickedOut", bob.await("channel.close").getString("reason"));
        }
    }

    /**
     * Dave sits on seat 2 and Bob on seat 3. The add and remove manager buttons are checked one at
     * a time against each user's current role.
     */
    @Test
    public void ownerSwitchesManagerRoleOnlyForFamilyMembers() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer dave = new RoomUi.Peer(100004, "dave123", RoomUi.ALICE_ROOM);
             RoomUi.Peer bob = new RoomUi.Peer(100002, "bob123", RoomUi.ALICE_ROOM)) {
            dave.send("micqueue.join", "{index:2}");
            bob.send("micqueue.join", "{index:3}");

            // Dave manages the room: the owner may make him a plain member, then a manager again.
            RoomUi.click(openCard(room, 2), R.id.ucard_more);
            UserCardMoreDialog more = RoomUi.shown(UserCardMoreDialog.class);
            // While Dave is a manager, the add button is hidden.
            assertEquals(View.GONE, more.findViewById(R.id.ksong_ucard_more_add_manager).getVisibility());
            RoomUi.click(more, R.id.ksong_ucard_more_del_manager);
            // The server's success is reported to the owner as a toast.
            assertEquals(room.getString(R.string.public_operate_success), ShadowToast.getTextOfLatestToast());
            RoomUi.click(openCard(room, 2), R.id.ucard_more);
            more = RoomUi.shown(UserCardMoreDialog.class);
            // After the change the reopened sheet shows the add button, so it reads the role
            // afresh on each opening.
            assertEquals(View.VISIBLE, more.findViewById(R.id.ksong_ucard_more_add_manager).getVisibility());
            RoomUi.click(more, R.id.ksong_ucard_more_add_manager);
            // A successful change closes the sheet, unlike the refusal below.
            assertFalse(more.isShowing());

            // Bob is no family member: the server refuses and the sheet stays for another choice.
            RoomUi.click(openCard(room, 3), R.id.ucard_more);
            more = RoomUi.shown(UserCardMoreDialog.class);
            RoomUi.click(more, R.id.ksong_ucard_more_add_manager);
            assertTrue(more.isShowing());
            // The toast carries the server's refusal text.
            assertEquals("Only a family member can be made a manager or a member", ShadowToast.getTextOfLatestToast());
        }
    }
}
