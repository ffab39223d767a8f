package app.tordazo.ksong.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.R;
import app.tordazo.common.keyboard.CommentInputDialog;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.ksong.dialog.UserCardDialog;

/** The room's chat list: a sent line shows as the sender's row, which opens a card and copies. */
@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {

    @After
    public void tearDown() {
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
        assertEquals("Alice", ((TextView) row.findViewById(R.id.name)).getText().toString());
        TextView content = row.findViewById(R.id.content_normal);
        assertEquals("Hello room", content.getText().toString());

        row.findViewById(R.id.name).performClick();
        RoomUi.settle(500);
        RoomUi.shown(UserCardDialog.class).dismiss();

        content.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello room", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(room.getString(R.string.public_copy_success), ShadowToast.getTextOfLatestToast());
    }
}
