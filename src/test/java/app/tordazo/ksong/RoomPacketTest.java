/*
 * Walks the red packet flow that starts at the room's gift button. The gift sheet opens, its
 * packet cell leads to KSongPacketSendActivity, and the send screen's amount and people fields
 * decide whether a packet goes out. The success test reads the stub server's diamond balances and
 * puts them back in finally. It checks the peer's user.packet.set event and the room's packet
 * counter, then opens both shares. The limits test enters rejected inputs and reads the toast each
 * one produces. The helpers chain: openSend calls openGifts, which calls draw before giftRow
 * searches the adapter.
 */
package app.tordazo.ksong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.adapter.GiftAdapter;
import app.tordazo.ksong.dialog.GiftDialog;
import app.tordazo.ksong.dialog.RoomUi;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.stub.server.State;

/**
 * Red packets a member sends to the room from the gift sheet, paid in diamonds, and the limits
 * checked before one is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPacketTest {

    @After
    public void tearDown() throws Exception {
        RoomTests.finish();
    }

    /** Lets a dialog draw, so that its pager holds its pages. */
    private static void draw() {
        // Main-looper time runs first and the settle second, so that work posted while the dialog
        // lays out is handled before the sheet is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppDriver.settle(300);
    }

    /** Opens the gift sheet from the room's bottom bar. */
    private static GiftDialog openGifts(KSongActivity room) {
        room.findViewById(R.id.bottom_gift).performClick();
        AppDriver.settle(800);
        draw();
        return RoomUi.shown(GiftDialog.class);
    }

    /** The row of the gift page showing the given name, laid out afresh. */
    private static View giftRow(GiftDialog dialog, String name) {
        RecyclerView gifts = dialog.findViewById(R.id.gift_recycler);
        GiftAdapter adapter = (GiftAdapter) gifts.getAdapter();
        // Rows are matched by name and null items are skipped; the first match is laid out and
        // returned, and a missing name fails the test with that name.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null && name.equals(adapter.getItem(i).name)) {
                return RoomUi.item(gifts, i);
            }
        }
        throw new AssertionError("no gift " + name);
    }

    /** Opens the packet screen from the packet cell of the gift sheet. */
    private static KSongPacketSendActivity openSend(KSongActivity room) throws Exception {
        GiftDialog gifts = openGifts(room);
        // The packet cell is found by the app's own string resource, so a change to that text does
        // not break the search.
        giftRow(gifts, room.getString(R.string.ksong_send_packet)).performClick();
        return (KSongPacketSendActivity) RoomUi.follow();
    }

    /** The packets waiting on the room's packet button. */
    private static int pile(KSongActivity room) {
        String count = ((TextView) room.findViewById(R.id.right_packets_txt)).getText().toString();
        // An empty counter text counts as 0; any other text must parse as an integer, or the test
        // fails with a NumberFormatException.
        return count.isEmpty() ? 0 : Integer.parseInt(count);
    }

    @Test
    public void redPacketSentFromTheGiftSheetReachesTheRoom() throws Exception {
        State.User bob = AppDriver.server().state().user(100002);
        State.User alice = AppDriver.server().state().user(100001);
        // Both balances are read from the stub server's state and restored in finally, so later
        // tests start from the same diamonds whether this one passes or not.
        long diamonds = bob.point;
        long aliceDiamonds = alice.point;
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer alicePhone = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            AppDriver.settle(500);
            // The counter is read before sending, so the check below expects a rise of exactly
            // one.
            int pile = pile(room);
            KSongPacketSendActivity send = openSend(room);
            // With most shown as 2, a packet of 100 for 2 people lies inside the limits, while the
            // other test uses 3 people to hit the people limit.
            assertEquals("2", ((TextView) send.findViewById(R.id.packet_send_most)).getText().toString());
            ((EditText) send.findViewById(R.id.packet_send_money_edit)).setText("100");
            ((EditText) send.findViewById(R.id.packet_send_people_edit)).setText("2");
            send.findViewById(R.id.packet_send).performClick();
            AppDriver.settle(1000);
            // A finishing send screen means the packet was accepted and the screen closed itself.
            assertTrue(send.isFinishing());

            JSONObject set = alicePhone.await("user.packet.set");
            // The peer's event carries the 100 diamonds and the app's default blessing text, and
            // the sender's balance falls by exactly those 100.
            assertEquals(100, set.getJSONObject("packet").getInt("point"));
            assertEquals(room.getString(R.string.ksong_packet_blessing), set.getJSONObject("packet").getString("message"));
            assertEquals(diamonds - 100, bob.point);
            AppDriver.settle(500);
            assertEquals("the sender's own room piles it up too", pile + 1, pile(room));

            // Both shares are taken, so the packet leaves the room's open ones.
            String id = set.getJSONObject("packet").getString("packetId");
            // Two shares need two opens: one by the peer through a socket command, and one by the
            // logged-in user through the API.
            alicePhone.command("packet.openPacket", "roomId=200001&packetId=" + id);
            ApiClient.openPacket(RoomUi.ALICE_ROOM, id, new BaseRequest.StringCallback());
            AppDriver.settle(500);
        } finally {
            bob.point = diamonds;
            alice.point = aliceDiamonds;
        }
    }

    @Test
    public void redPacketOutsideItsLimitsIsNotSent() throws Exception {
        KSongPacketSendActivity send = openSend(RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM));
        EditText money = send.findViewById(R.id.packet_send_money_edit);
        EditText people = send.findViewById(R.id.packet_send_people_edit);
        View button = send.findViewById(R.id.packet_send);
        // Each row holds an amount, a people count and the expected toast: 99 is too little,
        // 1000000 is too much, and 3 people exceeds the most of 2.
        String[][] cases = {
                {"99", "1", room(R.string.ksong_send_packet_money_too_little)},
                {"1000000", "1", room(R.string.ksong_send_packet_money_too_much)},
                {"100", "3", room(R.string.ksong_send_packet_num_too_much)},
        };
        for (String[] c : cases) {
            money.setText(c[0]);
            people.setText(c[1]);
            button.performClick();
            // Only the newest toast is read, so each case must raise its own toast; a case that
            // raised none would leave the previous text and fail on the mismatch.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A zero amount disables the button instead of raising a toast, so this case is checked
        // through the enabled state.
        money.setText("0");
        assertFalse("an empty amount cannot be sent", button.isEnabled());
        AppDriver.settle(300);
        // After every rejected attempt the send screen is still open, which confirms that nothing
        // was sent.
        assertFalse(send.isFinishing());
    }

    private static String room(int res) {
        // Resolves a string resource through the application, so the expected toasts do not depend
        // on any one screen.
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
