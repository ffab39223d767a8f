package app.tordazo.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.opus.OpusTests;
import app.tordazo.util.FileUtils;
import tordazo.stub.server.State;
import tordazo.stub.server.StubServer;

/**
 * Publishing a saved MV draft, opened from My works, from its edit screen: the video goes to the
 * upload service with the server's signature, then the work to the server, and the draft is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MvPublishTest {
    private StubServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100004, "dave123");
        driver = new AppDriver();
    }

    private MvRecordParams savedDraft() throws Exception {
        MvRecordParams params = MvHelper.newCappellaItem();
        params.name = "Dawn take";
        params.videoPath = MvFixtures.video(FileUtils.mvEditPath(), 20000, 720, 1280);
        MvHelper.saveLocal(params);
        MvFixtures.settle(500);
        List<MvRecordParams> drafts = MvHelper.loadLocalList();
        return drafts.get(drafts.size() - 1);
    }

    @Test
    public void draftIsUploadedAndPublished() throws Exception {
        MvRecordParams draft = savedDraft();
        // My works lists the draft under Local: a tap on its row opens its edit screen.
        RecyclerView local = OpusTests.tab(OpusTests.openWorks(driver), R.id.opus_manager_local);
        OpusTests.row(local, "Dawn take").performClick();
        MVEditActivity edit = MvFixtures.follow(driver, MVEditActivity.class);
        // Published as a chorus for others to join.
        edit.findViewById(R.id.mv_record_type).performClick();
        edit.findViewById(R.id.mv_record_publish).performClick();
        MVPublishActivity publish = MvFixtures.follow(driver, MVPublishActivity.class);

        EditText title = publish.findViewById(R.id.opus_edit_title_edit);
        ((EditText) publish.findViewById(R.id.opus_edit_text)).setText("Join my chorus");
        View send = publish.findViewById(R.id.opus_edit_publish);
        title.setText("");
        assertFalse("an MV without a title is not published", send.isEnabled());
        title.setText("My first take");
        assertTrue(send.isEnabled());
        ((RadioButton) publish.findViewById(R.id.permit_friends)).setChecked(true);
        send.performClick();
        MvFixtures.settle(1500);

        State.Post post = null;
        for (State.Post p : server.state().posts.values()) {
            if (p.userId == 100004 && p.mv != null && "My first take".equals(p.mv.title)) {
                post = p;
            }
        }
        assertNotNull(post);
        assertEquals("Join my chorus", post.content);
        assertEquals(1, post.privacy);
        assertEquals(20000, post.mv.duration);
        assertTrue(post.mv.playUrl, post.mv.playUrl.contains("/files/uploads/"));
        // The chorus plays the uploaded video.
        assertEquals(1, post.mv.type);
        assertEquals(post.mv.playUrl, post.mv.chorusUrl);
        // The published draft is gone, and both screens close.
        assertFalse(new File(draft.saveLocalPath).exists());
        assertTrue(publish.isFinishing());
        driver.follow(100);
        assertTrue(edit.isFinishing());
    }
}
