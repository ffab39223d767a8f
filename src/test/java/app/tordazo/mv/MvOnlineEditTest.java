package app.tordazo.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.opus.OpusTests;
import tordazo.stub.server.State;
import tordazo.stub.server.StubServer;

/**
 * The author changes the caption and audience of a published MV from the works manager, and
 * shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class MvOnlineEditTest {
    private static final long MV_POST = 300003;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100003, "carol123");
    }

    @Test
    public void captionAndAudienceAreSavedThenShared() throws Exception {
        AppDriver driver = new AppDriver();
        // The works manager's published list holds her MV; its buttons open the edit screen.
        RecyclerView online = OpusTests.tab(OpusTests.openWorks(driver), R.id.opus_manager_online);
        OpusTests.row(online, "Video One").findViewById(R.id.opus_manager_more).performClick();
        MvFixtures.settle(300);
        OpusTests.row(online, "Video One").findViewById(R.id.opus_manager_edit).performClick();
        MVOnlineEditActivity edit = MvFixtures.follow(driver, MVOnlineEditActivity.class);
        EditText caption = edit.findViewById(R.id.opus_edit_text);
        assertEquals("Video One, my take", caption.getText().toString());

        caption.setText("Sung again at dawn");
        ((RadioButton) edit.findViewById(R.id.permit_focused)).setChecked(true);
        edit.findViewById(R.id.share_line).performClick();
        edit.findViewById(R.id.opus_edit_publish).performClick();
        MvFixtures.settle(800);

        State.Post post = server.state().posts.get(MV_POST);
        assertEquals("Sung again at dawn", post.content);
        assertEquals(2, post.privacy);
        Intent share = shadowOf(edit).getNextStartedActivity();
        // Line gets the work's link.
        assertTrue(share.getDataString(), share.getDataString().startsWith("https://line.me/R/msg/text/?")
                && share.getDataString().contains(String.valueOf(MV_POST)));
        assertTrue(edit.isFinishing());
        // Other tests of this run see the work: open it to all again.
        post.privacy = 0;
    }
}
