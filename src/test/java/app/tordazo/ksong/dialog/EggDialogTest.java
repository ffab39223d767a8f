/*
 * Plays the fun panel's two games as Carol in Alice's room, each from an empty stock that the test
 * writes straight into the stub server's state before entering. The egg machine test runs the
 * ticket shortage prompt, a recharge, one draw, and the refusal to switch machines mid-draw. The
 * knock test runs the hammer shortage prompt, a purchase of three and two knocks.
 */
package app.tordazo.ksong.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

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
 * The fun panel's two games: the egg machine and knocking eggs, each bought into from its own
 * shortage prompt, played, and listed in its records.
 */
@RunWith(RobolectricTestRunner.class)
public class EggDialogTest {

    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    /** Opens the fun panel and taps one of its game entries. */
    private static void enter(KSongActivity room, int entry) {
        room.findViewById(R.id.right_interactive).performClick();
        // The 300 ms settle lets the panel show before RoomUi.shown looks for JoyDialog.
        RoomUi.settle(300);
        RoomUi.click(RoomUi.shown(JoyDialog.class), entry);
    }

    @Test
    public void eggMachineBuysTicketsWhenShortAndDraws() throws Exception {
        State.User carol = AppDriver.server().state().user(100003);
        // Set before RoomUi.open, so the dialog shows zero tickets when it first loads.
        carol.eggTickets = 0;
        KSongActivity room = RoomUi.open(100003, "carol123", RoomUi.ALICE_ROOM);
        enter(room, R.id.interactive_gacha_layout);
        EggDialog egg = RoomUi.shown(EggDialog.class);
        assertEquals("Tickets 0", RoomUi.text(egg, R.id.egg_number));

        // A draw with no tickets opens the shortage prompt, whose buy button leads to the recharge
        // dialog offering 10 tickets.
        RoomUi.click(egg, R.id.egg_one_button);
        RoomUi.click(RoomUi.shown(EggLackingDialog.class), R.id.egg_lacking_buy);
        EggRechargeDialog recharge = RoomUi.shown(EggRechargeDialog.class);
        assertEquals("10", RoomUi.text(recharge, R.id.egg_recharge_ticket_number));
        long points = carol.point;
        RoomUi.click(recharge, R.id.egg_recharge_buy);
        // The 10 tickets cost one point, taken off Carol's balance on the server.
        assertEquals(points - 1, carol.point);
        assertEquals("Tickets 10", RoomUi.text(egg, R.id.egg_number));
        recharge.dismiss();

        // Switching machines waits for the draw to end.
        egg.findViewById(R.id.egg_one_button).performClick();
        // The super machine is tapped while the single draw is still running, so the switch is
        // refused with the doing toast.
        egg.findViewById(R.id.egg_super_machine).performClick();
        assertEquals(room.getString(R.string.ksong_egg_doing), ShadowToast.getTextOfLatestToast());
        RoomUi.settle(4000);
        // After the 4 s settle the draw has ended: 10 tickets less one draw leave 9, the result
        // number shows and the button is no longer selected.
        assertEquals("Tickets 9", RoomUi.text(egg, R.id.egg_number));
        assertEquals(View.VISIBLE, egg.findViewById(R.id.egg_bonus_result_number).getVisibility());
        assertFalse(egg.findViewById(R.id.egg_one_button).isSelected());
        RecyclerView news = egg.findViewById(R.id.egg_bonus_msg_recycler);
        assertTrue(((TextView) RoomUi.item(news, 0)).getText().toString().startsWith("Carol won "));
    }

    @Test
    public void knockEggBuysHammersWhenShortAndKnocksAgainAfterEachKnock() throws Exception {
        AppDriver.server().state().user(100003).hammers = 0;
        KSongActivity room = RoomUi.open(100003, "carol123", RoomUi.ALICE_ROOM);
        enter(room, R.id.interactive_knock_layout);
        KnockEggDialog knock = RoomUi.shown(KnockEggDialog.class);
        assertEquals("0", RoomUi.text(knock, R.id.knock_egg_number));
        SVGAImageView top = knock.findViewById(R.id.knock_top_svga);
        assertTrue(top.getDrawable() instanceof SVGADrawable);

        // With zero hammers a knock is refused with a toast and opens the hammer purchase dialog.
        RoomUi.click(knock, R.id.knock_result_click);
        assertEquals("No hammers left, buy some first", ShadowToast.getTextOfLatestToast());
        KnockHammerDialog hammers = RoomUi.shown(KnockHammerDialog.class);
        RoomUi.click(hammers, R.id.knock_hammer_number_3);
        RoomUi.click(hammers, R.id.knock_hammer_purchase_layout);
        // Buying the pack of three shows 3; the next knock uses one and shows 2.
        assertEquals("3", RoomUi.text(knock, R.id.knock_egg_number));
        hammers.dismiss();

        RoomUi.click(knock, R.id.knock_result_click);
        assertEquals("2", RoomUi.text(knock, R.id.knock_egg_number));
        RoomUi.settle(2000);
        // The knock's animation has ended: the egg is ready for the next one.
        assertEquals(View.GONE, knock.findViewById(R.id.knock_result_img).getVisibility());
        // A further knock then goes through: 2 less one leaves 1.
        RoomUi.click(knock, R.id.knock_result_click);
        assertEquals("1", RoomUi.text(knock, R.id.knock_egg_number));
    }
}
