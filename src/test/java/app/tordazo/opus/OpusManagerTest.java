/*
 * Robolectric tests of the works manager for ALICE (100001). The local tab lists takes that
 * OpusTests.record stores in the database, and the online tab lists her posts in the stub server's
 * State. Helpers expand a row's hidden buttons, confirm the delete dialog, answer the cover picker
 * with a generated PNG, and find or insert her posts on the server. Tests play, publish, edit and
 * delete works, then check PlayerManager, the userInfoDao records and the server's posts, polling
 * with MusicTests.await where results arrive later.
 */
package app.tordazo.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongRecord;
import app.tordazo.music.MusicTests;
import app.tordazo.opus.edit.OpusEditActivity;
import app.tordazo.opus.manager.OpusManagerAdapter;
import app.tordazo.opus.player.PlayerManager;
import tordazo.stub.server.State;
import tordazo.stub.server.StubServer;

/** The works manager as Alice opens it from the Me tab: her recordings and her published works. */
@RunWith(RobolectricTestRunner.class)
public class OpusManagerTest {
    private static final long ALICE = 100001;
    private final AppDriver driver = new AppDriver();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        MusicTests.start(ALICE, "alice123");
        server = AppDriver.server();
    }

    /** Opens a row's buttons and gives the row as drawn again. */
    private static View expand(RecyclerView list, String name) {
        // Reading the row again matters: after the redraw the view tapped may no longer be the
        // bound one.
        OpusTests.row(list, name).findViewById(R.id.opus_manager_more).performClick();
        MusicTests.settle(300);
        return OpusTests.row(list, name);
    }

    private static State.Post postNamed(StubServer server, String title) {
        for (State.Post post : server.state().posts.values()) {
            // The first of ALICE's song posts with this exact title, in the map's order; null when
            // none matches.
            if (post.userId == ALICE && post.song != null && title.equals(post.song.title)) {
                return post;
            }
        }
        return null;
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button carries out the delete the dialog asks about.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void localTakePlaysAndIsDeleted() throws Exception {
        SongRecord take = OpusTests.record("Morning Take", 40000);
        RecyclerView local = OpusTests.tab(OpusTests.openWorks(driver), R.id.opus_manager_local);
        View row = OpusTests.row(local, "Morning Take");
        row.findViewById(R.id.opus_manager_play).performClick();
        MusicTests.settle(300);
        // Playing a local take hands the player its local file path.
        assertEquals(take.localPath, PlayerManager.getInstance().getCurrentTrack().path);
        assertEquals(View.VISIBLE, row.findViewById(R.id.opus_manager_stop).getVisibility());

        expand(local, "Morning Take").findViewById(R.id.opus_manager_delete).performClick();
        confirm();
        MusicTests.settle(300);
        // Deleting the take that is playing also stops playback.
        assertNull(PlayerManager.getInstance().getCurrentTrack());
        // No stored record of ALICE's keeps the take's localId.
        assertFalse(TordazoDataBase.getInstance().userInfoDao().findAllByTime(ALICE).stream()
                .anyMatch(r -> r.localId == take.localId));
    }

    /** Answers the cover picker the edit screen opened with a picture from the device. */
    private static void pickCover(Activity edit) throws Exception {
        edit.findViewById(R.id.opus_edit_thumbnail).performClick();
        // An 800x800 image is written as a PNG into the cache; PNG is lossless, so the quality of
        // 100 has no effect.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This answers the intent that the thumbnail click started for a result, so it must follow
        // that click. It returns RESULT_OK with the file's URI as data.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void takeIsPublishedWithItsCoverAndListedOnline() throws Exception {
        OpusTests.record("Evening Take", 45000);
        OpusManagerActivity works = OpusTests.openWorks(driver);
        RecyclerView local = OpusTests.tab(works, R.id.opus_manager_local);
        expand(local, "Evening Take").findViewById(R.id.opus_manager_publish).performClick();
        OpusEditActivity edit = (OpusEditActivity) driver.follow(300);
        pickCover(edit);
        ((EditText) edit.findViewById(R.id.opus_edit_text)).setText("Sung at dusk");
        // permit_friends leads to privacy 1 on the post.
        edit.findViewById(R.id.permit_friends).performClick();
        edit.findViewById(R.id.opus_edit_publish).performClick();
        assertTrue(MusicTests.await(() -> postNamed(server, "Evening Take") != null));
        State.Post post = postNamed(server, "Evening Take");
        assertEquals("Sung at dusk", post.content);
        assertEquals(1, post.privacy);
        assertEquals(45000, post.song.duration);
        // The picked cover is stored on the server under files/uploads/.
        assertTrue(post.song.thumbnail.startsWith("files/uploads/"));
        assertTrue(MusicTests.await(edit::isFinishing));
        // The local record is linked to the new post through its serverId.
        assertEquals(post.id, TordazoDataBase.getInstance().userInfoDao().findAllByTime(ALICE).stream()
                .filter(r -> "Evening Take".equals(r.songName)).findFirst().get().serverId);

        // Once the edit screen finishes, the manager is back on top.
        assertTrue(driver.follow(300) instanceof OpusManagerActivity);
        RecyclerView online = OpusTests.tab(works, R.id.opus_manager_online);
        OpusTests.row(online, "Evening Take");
        // A take that has been published no longer offers its publish button.
        assertEquals(View.GONE, OpusTests.row(OpusTests.tab(works, R.id.opus_manager_local), "Evening Take")
                .findViewById(R.id.opus_manager_publish).getVisibility());
    }

    @Test
    public void publishNeedsALongEnoughTakeAndACover() throws Exception {
        // 20000 ms is refused and 40000 ms accepted, so the minimum length lies between them.
        OpusTests.record("Short Take", 20000);
        OpusTests.record("Bare Take", 40000);
        RecyclerView local = OpusTests.tab(OpusTests.openWorks(driver), R.id.opus_manager_local);
        expand(local, "Short Take").findViewById(R.id.opus_manager_publish).performClick();
        MusicTests.settle(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.opus_duration_too_short),
                ShadowToast.getTextOfLatestToast());
        // The refused take starts no edit screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        expand(local, "Bare Take").findViewById(R.id.opus_manager_publish).performClick();
        OpusEditActivity edit = (OpusEditActivity) driver.follow(300);
        // Publishing without a cover shows the missing-thumbnail toast, creates no post and keeps
        // the edit screen open.
        edit.findViewById(R.id.opus_edit_publish).performClick();
        MusicTests.settle(500);
        assertEquals(edit.getString(R.string.opus_thumbnail_null), ShadowToast.getTextOfLatestToast());
        assertNull(postNamed(server, "Bare Take"));
        assertFalse(edit.isFinishing());
    }

    /** A song work of Alice's, put on the server. */
    private State.Post alicesSong(long id, String title, String content) {
        State.Post post = new State.Post();
        post.id = id;
        post.type = 2;
        post.userId = ALICE;
        post.content = content;
        post.song = new State.PostSong();
        post.song.title = title;
        // Put straight into the server's posts, so the online tab lists it when it loads.
        server.state().posts.put(post.id, post);
        return post;
    }

    @Test
    public void captionLongerThanTheFieldOpensCutToIt() throws Exception {
        // 250 'a' characters, made by replacing the NULs of a fresh char array.
        alicesSong(399003, "Long Song", new String(new char[250]).replace('\0', 'a'));

        RecyclerView online = OpusTests.tab(OpusTests.openWorks(driver), R.id.opus_manager_online);
        expand(online, "Long Song").findViewById(R.id.opus_manager_edit).performClick();
        OpusEditActivity edit = (OpusEditActivity) driver.follow(300);
        // The caption field holds at most 200 characters, so the 250-character caption opens cut
        // to 200.
        assertEquals(200, ((EditText) edit.findViewById(R.id.opus_edit_text)).length());
    }

    @Test
    public void onlineWorkIsEditedAndDeleted() throws Exception {
        State.Post post = alicesSong(399001, "Draft Song", "First draft");
        post.ctime = 1700001000;
        post.song.thumbnail = "files/image/cover_2.png";
        post.song.playUrl = "files/audio/song_2.mp3";
        post.song.duration = 40000;
        State.Post video = new State.Post();
        video.id = 399002;
        video.type = 5;
        video.userId = ALICE;
        video.mv = new State.PostMv();
        video.mv.title = "Draft Video";
        // An MV post of ALICE's with only a title, to be listed on the online tab next to her
        // songs.
        server.state().posts.put(video.id, video);

        OpusManagerActivity works = OpusTests.openWorks(driver);
        RecyclerView online = OpusTests.tab(works, R.id.opus_manager_online);
        expand(online, "Draft Song").findViewById(R.id.opus_manager_edit).performClick();
        OpusEditActivity edit = (OpusEditActivity) driver.follow(300);
        assertEquals("First draft", ((EditText) edit.findViewById(R.id.opus_edit_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.opus_edit_text)).setText("Final cut");
        // permit_focused leads to privacy 2 on the post.
        edit.findViewById(R.id.permit_focused).performClick();
        edit.findViewById(R.id.opus_edit_publish).performClick();
        assertTrue(MusicTests.await(() -> "Final cut".equals(post.content)));
        assertEquals(2, post.privacy);
        assertTrue(MusicTests.await(edit::isFinishing));

        // Returns to the manager after the edit screen finishes.
        driver.follow(300);
        expand(online, "Draft Song").findViewById(R.id.opus_manager_delete).performClick();
        confirm();
        assertTrue(MusicTests.await(() -> !server.state().posts.containsKey(post.id)));
        // The rows are polled until none of them is titled "Draft Song".
        OpusManagerAdapter rows = (OpusManagerAdapter) online.getAdapter();
        assertTrue(MusicTests.await(() -> {
            for (int i = 0; i < rows.getDataCount(); i++) {
                if (rows.getItem(i).song != null && "Draft Song".equals(rows.getItem(i).song.title)) {
                    return false;
                }
            }
            return true;
        }));

        // Her published MVs are listed with her songs, and one is deleted by its MV's id.
        expand(online, "Draft Video").findViewById(R.id.opus_manager_delete).performClick();
        // Deleting the MV removes the post under the MV's own id.
        confirm();
        assertTrue(MusicTests.await(() -> !server.state().posts.containsKey(video.id)));
    }
}
