/*
 * Sends gifts and red packets as a room member and checks the gift panel, the room screen, a
 * peer's events and the stub server's balances. The pick helper opens the gift panel and taps a
 * gift by name; each test then selects recipients, sends, and compares wallets before and after.
 * Balances read from AppDriver.server().state() reflect later changes without being read again,
 * and the sports-car test puts Dave's points back. Packet tests run in Carol's room with Carol and
 * Alice as peers: Carol drops packets by server command and Bob opens them from the pop-up or the
 * pile.
 */
package app.tordazo.ksong.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;

import tordazo.stub.server.State;

/**
 * Gifts and red packets: the gift panel's wallet, a gift flying to a seat or playing its animation;
 * packets waiting in the pile or popping up, opened with their details.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftDialogTest {

    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    /** Opens the panel from the bottom bar and picks a gift of the gift tab (the tab whose first cell is the packet's). */
    private static GiftDialog pick(KSongActivity room, String gift) {
        room.findViewById(R.id.bottom_gift).performClick();
        RoomUi.settle(800);
        GiftDialog dialog = RoomUi.shown(GiftDialog.class);
        // Of the panel's gift_recycler lists, the one taken is the list whose first cell hides its
        // price, the packet's cell that opens the gift tab.
        RecyclerView tab = (RecyclerView) RoomUi.find(dialog.getWindow().getDecorView(), v -> v.getId() == R.id.gift_recycler
                && RoomUi.item((RecyclerView) v, 0).findViewById(R.id.gift_price).getVisibility() == View.INVISIBLE);
        for (int i = 0; i < tab.getAdapter().getItemCount(); i++) {
            View cell = RoomUi.item(tab, i);
            // Only visible cells count, so a hidden cell carrying the same name is passed over.
            if (cell.getVisibility() == View.VISIBLE && gift.equals(RoomUi.text(cell, R.id.gift_name))) {
                cell.performClick();
                return dialog;
            }
        }
        throw new AssertionError("no gift " + gift);
    }

    @Test
    public void giftGoesToSeatedUserAndWalletFollows() throws Exception {
        State.User alice = AppDriver.server().state().user(100001);
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer bob = new RoomUi.Peer(100002, "bob123", RoomUi.ALICE_ROOM)) {
            bob.send("micqueue.join", "{index:1}");
            long coins = alice.coin;
            State.User bobOnServer = AppDriver.server().state().user(100002);
            long charm = bobOnServer.charmPoints;
            GiftDialog dialog = pick(room, "Heart");
            // The panel opens with Alice's points and coins as the server holds them, and send
            // stays disabled until recipients are chosen.
            assertEquals(String.valueOf(alice.point), RoomUi.text(dialog, R.id.gift_dialog_diamond_number));
            assertEquals(String.valueOf(coins), RoomUi.text(dialog, R.id.gift_dialog_coin_number));
            assertFalse(dialog.findViewById(R.id.gift_send).isEnabled());

            // With Bob on seat 1, select all enables send.
            RoomUi.click(dialog, R.id.gift_select_all);
            assertTrue(dialog.findViewById(R.id.gift_send).isEnabled());
            // The fly-in to the seat is a view that the gift layout holds while it flies.
            List<View> flights = new ArrayList<>();
            ((ViewGroup) room.findViewById(R.id.gift_animation_layout)).setOnHierarchyChangeListener(
                    new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            flights.add(child);
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });
            RoomUi.click(dialog, R.id.gift_send);
            assertEquals("Heart", bob.await("user.gift.send").getJSONObject("gift").getString("name"));
            // The Heart costs 10 coins: e.g. 1000 coins before give 990 on the panel and on the
            // server, and Bob's charm rises by the same 10.
            assertEquals(String.valueOf(coins - 10), RoomUi.text(dialog, R.id.gift_dialog_coin_number));
            assertEquals(coins - 10, alice.coin);
            assertEquals(charm + 10, bobOnServer.charmPoints);
            // Exactly one fly-in, for the one recipient.
            assertEquals(1, flights.size());
        }
    }

    @Test
    public void dearGiftPlaysAnimationAndShortWalletIsRefused() throws Exception {
        KSongActivity room = RoomUi.open(100004, "dave123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer bob = new RoomUi.Peer(100002, "bob123", RoomUi.ALICE_ROOM)) {
            bob.send("micqueue.join", "{index:1}");
            State.User dave = AppDriver.server().state().user(100004);
            long points = dave.point;
            // Dave's points are cut to 100, the Sports car's price as the later "0" shows, so the
            // first send succeeds and leaves nothing for the second.
            dave.point = 100;
            GiftDialog dialog = pick(room, "Sports car");
            RoomUi.click(dialog, R.id.gift_select_all);
            RoomUi.click(dialog, R.id.gift_send);
            // A gift worth 100 or more plays its animation, downloaded on entering, with its banner.
            assertNotNull(((LottieAnimationView) room.findViewById(R.id.ksong_lottie_animation_view)).getComposition());
            View banner = room.findViewById(R.id.ksong_lottie_gift_bar);
            assertEquals("Dave", RoomUi.text(banner, R.id.gift_from));
            assertEquals("Bob", RoomUi.text(banner, R.id.gift_to));

            RoomUi.click(dialog, R.id.gift_send);
            // The second send, with 0 diamonds left, is refused with a toast and the wallet stays
            // at 0.
            assertEquals("Not enough diamonds, please recharge", ShadowToast.getTextOfLatestToast());
            assertEquals("0", RoomUi.text(dialog, R.id.gift_dialog_diamond_number));
            // Puts Dave's points back on the shared server state for later tests.
            dave.point = points;
        }
    }

    /** Packets go to Carol's room, where no other test leaves any. */
    private static final long CAROL_ROOM = 200002L;
    /**
     * Asks for 100 points in 2 shares with the message Have fun, dropped in room 200002.
     */
    private static final String PACKET = "roomId=200002&point=100&num=2&message=Have fun";

    @Test
    public void packetsPopOverPanelOrWaitInPileAndOpenOnce() throws Exception {
        KSongActivity room = RoomUi.open(100002, "bob123", CAROL_ROOM);
        try (RoomUi.Peer carol = new RoomUi.Peer(100003, "carol123", CAROL_ROOM);
             RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", CAROL_ROOM)) {
            // While a panel is open, a dropped packet pops up over it; left alone, it goes to the pile.
            room.findViewById(R.id.bottom_more).performClick();
            // Bob has the more panel open when Carol drops the packet, so it pops up at once;
            // user.packet.set reaching Carol marks the drop as done.
            carol.command("packet.setPacket", PACKET);
            carol.await("user.packet.set");
            PacketOpenDialog open = RoomUi.shown(PacketOpenDialog.class);
            assertEquals("Have fun", RoomUi.text(open, R.id.open_packet_msg));
            // Left untouched for 5.5 s, the pop-up closes and the pile counts 1 packet.
            RoomUi.settle(5500);
            assertFalse(open.isShowing());
            View pile = room.findViewById(R.id.right_packets_layout);
            assertEquals("1", RoomUi.text(pile, R.id.right_packets_txt));

            long points = AppDriver.server().state().user(100002).point;
            pile.performClick();
            RoomUi.click(RoomUi.shown(PacketOpenDialog.class), R.id.open_packet_layout);
            PacketOpenedDialog opened = RoomUi.shown(PacketOpenedDialog.class);
            // The expected amount is however much Bob's server balance grew on opening, as the
            // share size is not fixed by the test.
            long amount = AppDriver.server().state().user(100002).point - points;
            assertEquals(String.valueOf(amount), RoomUi.text(opened, R.id.opened_packet_amount));
            RoomUi.click(opened, R.id.opened_packet_more);
            PacketDescDialog desc = RoomUi.shown(PacketDescDialog.class);
            // The details list one opener so far.
            assertEquals(1, ((RecyclerView) desc.findViewById(R.id.packet_desc_recycler)).getAdapter().getItemCount());
            desc.dismiss();

            // Others take the next packet first: opening it then tells so and closes the prompt.
            carol.command("packet.setPacket", PACKET);
            String id = carol.await("user.packet.set").getJSONObject("packet").getString("packetId");
            carol.command("packet.openPacket", "roomId=200002&packetId=" + id);
            // With two shares, Carol and Alice opening the second packet take both before Bob taps
            // it.
            alice.command("packet.openPacket", "roomId=200002&packetId=" + id);
            pile.performClick();
            open = RoomUi.shown(PacketOpenDialog.class);
            RoomUi.click(open, R.id.open_packet_layout);
            assertEquals("This red packet is gone", ShadowToast.getTextOfLatestToast());
            assertFalse(open.isShowing());
        }
    }
}
