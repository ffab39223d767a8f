/*
 * Drives chat and the fun panel as one user and checks the room's chat list, where position 0
 * holds the newest row. The play helper taps a game, reads the outcome from a peer's event, and
 * checks that the chat icon first animates, then settles on the image KSongHelper maps that
 * outcome to. sendExpression taps the first expression. The second test plays both games with
 * Alice watching, then sends an expression before and after taking seat 1.
 */
package app.tordazo.ksong.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.opensource.svgaplayer.SVGADrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.R;
import app.tordazo.common.keyboard.CommentInputDialog;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.KSongHelper;

/**
 * The room's chat list and the fun panel whose mora, dice and expressions show in it: a sent line
 * opens a card and copies; games roll and settle on the server's result; an expression plays in
 * the chat or on the sender's seat.
 */
@RunWith(RobolectricTestRunner.class)
public class JoyDialogTest {

    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    @Test
    public void sentChatShowsAsRowThatOpensCardAndCopies() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        room.findViewById(R.id.bottom_comment).performClick();
        CommentInputDialog input = RoomUi.shown(CommentInputDialog.class);
        ((EditText) input.findViewById(R.id.comment_input_edit)).setText("Hello room");
        RoomUi.click(input, R.id.comment_input_send);

        RecyclerView list = room.findViewById(R.id.msg_recycler_view);
        View row = RoomUi.item(list, 0);
        assertEquals("Alice", RoomUi.text(row, R.id.name));
        TextView content = row.findViewById(R.id.content_normal);
        assertEquals("Hello room", content.getText().toString());

        // Tapping the sender's name opens a user card, which is dismissed before the copy step.
        row.findViewById(R.id.name).performClick();
        RoomUi.settle(500);
        RoomUi.shown(UserCardDialog.class).dismiss();

        content.performLongClick();
        // A long click on the content shows a popup, and clicking the popup's content view copies
        // the line to the clipboard, confirmed by the toast.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello room", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(room.getString(R.string.public_copy_success), ShadowToast.getTextOfLatestToast());
    }

    private static JoyDialog open(KSongActivity room) {
        room.findViewById(R.id.right_interactive).performClick();
        RoomUi.settle(300);
        return RoomUi.shown(JoyDialog.class);
    }

    /** Plays a game and checks the chat's newest row: rolling first, then the server's result. */
    private static void play(KSongActivity room, RoomUi.Peer watcher, int entry, String event, boolean mora)
            throws Exception {
        JoyDialog joy = open(room);
        RoomUi.click(joy, entry);
        // The panel closes as soon as a game is picked.
        assertFalse(joy.isShowing());
        // The outcome is the one the server broadcast, as the watching peer receives it.
        int result = watcher.await(event).getInt("result");
        View row = RoomUi.item(room.findViewById(R.id.msg_recycler_view), 0);
        assertEquals("Bob", RoomUi.text(row, R.id.name));
        ImageView icon = row.findViewById(R.id.mora);
        // Right after the pick the icon is an AnimationDrawable, the roll; after 3.5 s it is the
        // still image created from the outcome's resource.
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        RoomUi.settle(3500);
        // mora chooses which mapping turns the outcome into a resource: getMoraRes for mora,
        // getDiceRes for dice.
        int expected = mora ? KSongHelper.getMoraRes(result) : KSongHelper.getDiceRes(result);
        assertEquals(expected, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Sends the first expression of the panel's expression page. */
    private static void sendExpression(KSongActivity room) {
        JoyDialog joy = open(room);
        // The expression page is taken as the first RecyclerView RoomUi.find meets in the panel,
        // and its first item is the expression sent.
        RoomUi.item((RecyclerView) RoomUi.find(joy.getWindow().getDecorView(), v -> v instanceof RecyclerView), 0).performClick();
        RoomUi.settle(1000);
        assertFalse(joy.isShowing());
    }

    @Test
    public void gamesAndExpressionsShowInChatOrOnSendersSeat() throws Exception {
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            play(room, alice, R.id.interactive_mora_layout, "room.finger.guessing", true);
            play(room, alice, R.id.interactive_dice_layout, "room.dice.roller", false);
        }
        RecyclerView chat = room.findViewById(R.id.msg_recycler_view);
        sendExpression(room);
        assertEquals(10, chat.getAdapter().getItemViewType(0));
        View row = RoomUi.item(chat, 0);
        assertEquals("Bob", RoomUi.text(row, R.id.name));
        assertTrue(((ImageView) row.findViewById(R.id.svga_view)).getDrawable() instanceof SVGADrawable);

        // Once seated, the expression plays once on the seat instead (and clears), not in the chat.
        RoomUi.seat(room, 1).performClick();
        RoomUi.settle(600);
        // Counting rows before sending shows that the expression adds no chat row.
        int rows = chat.getAdapter().getItemCount();
        sendExpression(room);
        ImageView onSeat = RoomUi.seat(room, 1).findViewById(R.id.expression_svga_view);
        assertEquals(View.VISIBLE, onSeat.getVisibility());
        // The seat's view is still visible, but its drawable is null once the expression has
        // played and cleared.
        assertNull(onSeat.getDrawable());
        assertEquals(rows, chat.getAdapter().getItemCount());
    }
}
