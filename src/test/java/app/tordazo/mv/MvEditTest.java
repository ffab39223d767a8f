/*
 * Robolectric tests of the MV edit screen, run as Carol against the stub server. `open` reaches
 * MVEditActivity in one of two ways: through a saved draft's row in My works, or started directly
 * from a host screen. One test adds a subtitle bubble from the bubble list's header, retypes its
 * text by tapping the bubble in the picture, and checks that publishing stops at the SDK's licence
 * refusal. The other test saves a draft and reads it back from the local list. `findEditText`
 * walks a dialog's view tree to reach its text field.
 */
package app.tordazo.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.mv.widget.bubbleview.BubbleView;
import app.tordazo.mv.widget.floatlayer.FloatLayerViewGroup;
import app.tordazo.opus.OpusTests;
import app.tordazo.util.FileUtils;

/**
 * Editing a recorded MV: subtitle bubbles on an a cappella video, and saving the draft.
 */
@RunWith(RobolectricTestRunner.class)
public class MvEditTest {
    private AppDriver driver;

    /**
     * Runs before each test, so each test starts logged in as Carol with a new AppDriver;
     * `AppDriver.server()` is called only for its effect, its result unused here.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100003, "carol123");
        driver = new AppDriver();
    }

    /** The edit screen as a finished recording (or, fromLocal, a saved draft in My works) opens it. */
    private MVEditActivity open(boolean fromLocal) throws Exception {
        MvRecordParams params = MvHelper.newCappellaItem();
        // A 20 s, 720x1280 portrait video, with its metadata seeded so the edit screen can read
        // its length and size.
        params.videoPath = MvFixtures.video(FileUtils.mvEditPath(), 20000, 720, 1280);
        if (fromLocal) {
            params.name = "Bubble take";
            MvHelper.saveLocal(params);
            // The draft is written after `saveLocal` returns, so time is moved on before My works
            // is opened and its Local row is looked up by name.
            MvFixtures.settle(500);
            OpusTests.row(OpusTests.tab(OpusTests.openWorks(driver), R.id.opus_manager_local), params.name).performClick();
        } else {
            // The record screen opens it when a recording ends, a step the SDK's licence refuses here.
            MVEditActivity.start(MvFixtures.host(driver), params, false);
        }
        // Casts whatever screen is on top, so a different screen there fails with a
        // ClassCastException.
        return MvFixtures.follow(driver, MVEditActivity.class);
    }

    @Test
    public void bubbleIsAddedFromTheListHeaderAndPublishStopsAtLicenceRefusal() throws Exception {
        MVEditActivity edit = open(true);
        edit.findViewById(R.id.mv_record_caption).performClick();
        AppDriver.settle(200);
        RecyclerView bubbles = edit.findViewById(R.id.mv_bubble_text_recycler);
        // Row 0 is the list's header: the "add" entry.
        View add = bubbles.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, add.findViewById(R.id.mv_edit_bubble_add_text).getVisibility());
        // The header's tap opens the colour dialog; its finish button is what adds the bubble,
        // with the hint as its text.
        add.performClick();
        Dialog colors = ShadowDialog.getLatestDialog();
        colors.findViewById(R.id.mv_edit_color_finish).performClick();
        AppDriver.settle(300);

        FloatLayerViewGroup layers = edit.findViewById(R.id.mv_edit_bubble_container);
        // One layer per bubble; in the list the bubble is row 1, because row 0 stays the header.
        assertEquals(1, layers.getChildCount());
        TextView first = bubbles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mv_edit_bubble_text);
        assertEquals(edit.getString(R.string.mv_bubble_hint), first.getText().toString());

        // A tap on the selected bubble edits its text, in the picture and in the list.
        BubbleView bubble = (BubbleView) layers.getLayer(0);
        // A point inside the bubble's picture: the horizontal middle, 5 px below its top edge.
        float x = bubble.getImageX() + bubble.getImageWidth() / 2;
        float y = bubble.getImageY() + 5;
        // DOWN at 0 ms and UP at 10 ms at the same point make a tap, not a drag.
        layers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        layers.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(text.getWindow().getDecorView());
        input.setText("Hello");
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(300);
        assertEquals("Hello", bubble.getBubbleParams().text);
        first = bubbles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mv_edit_bubble_text);
        assertEquals("Hello", first.getText().toString());

        // With a bubble the video is made again first, which the licence refuses.
        edit.findViewById(R.id.mv_record_publish).performClick();
        MvFixtures.settle(200);
        assertEquals("retCode: -5 ,descMsglicence verification failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first, in child order, returning the first EditText found, or null when the tree holds
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opened directly rather than from My works, so the only draft this test makes is the one the
     * save button writes.
     */
    @Test
    public void savedDraftIsListed() throws Exception {
        MVEditActivity edit = open(false);
        edit.findViewById(R.id.mv_record_save).performClick();
        // The screen finishes at once on save, while the draft is written afterwards, hence the
        // settle before reading the list.
        assertTrue(edit.isFinishing());
        MvFixtures.settle(500);
        List<MvRecordParams> drafts = MvHelper.loadLocalList();
        // The newest draft is taken to be the last in the loaded list.
        MvRecordParams draft = drafts.get(drafts.size() - 1);
        assertEquals(3, draft.recordType);
        assertTrue(new File(draft.saveLocalPath).isFile());
        assertEquals(edit.getString(R.string.public_save_success), ShadowToast.getTextOfLatestToast());
    }
}
