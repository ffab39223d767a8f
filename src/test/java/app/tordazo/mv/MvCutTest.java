/*
 * Tests trimming a downloaded MV song's video, reached through MvFixtures.sing and the cut screen.
 * setUp logs in as user 100003 and keeps the stub server for its url. One test takes a 150-second
 * video: the cut screen first chooses 120 seconds, and going on meets the SDK's licence refusal
 * while the screen stays open. The other checks that a 14.5-second video is refused under the
 * 15-second least. It also checks that a video the metadata retriever can't read leaves the app on
 * the screen that started it.
 */
package app.tordazo.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.model.SongInfo;
import tordazo.stub.server.StubServer;

/**
 * Trimming a downloaded "MV" accompaniment video from the music list, up to the cut that the
 * SDK's licence refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class MvCutTest {
    private StubServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100003, "carol123");
        driver = new AppDriver();
    }

    /**
     * Starts singing the song and returns the cut screen that this opens.
     */
    private MVCutActivity open(SongInfo song) throws Exception {
        MvFixtures.sing(driver, song);
        return MvFixtures.follow(driver, MVCutActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cutOfALongVideoStopsAtLicenceRefusal() throws Exception {
        SongInfo song = MvFixtures.downloadedSong("1004", "Video One", "MV", server.url(), "song_1.lrc", 150000);
        MVCutActivity cut = open(song);
        // The first two minutes are chosen at first.
        assertEquals(cut.getString(R.string.mv_lyrics_seconds_format, 120), text(cut, R.id.mv_cut_seconds_selected));
        // Both texts use the same seconds format, so they can be compared with formatted strings.
        assertEquals(cut.getString(R.string.mv_lyrics_seconds_format, 150), text(cut, R.id.mv_cut_seconds_total));

        cut.findViewById(R.id.mv_cut_next).performClick();
        MvFixtures.settle(200);
        // The exact text of the refusal, shown as a toast.
        assertEquals("retCode: -5 ,descMsglicence verification failed", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the cut screen open, so another cut can be tried.
        assertFalse(cut.isFinishing());
    }

    @Test
    public void shortOrUnreadableVideosAreRefused() throws Exception {
        // 14.5 s of video: whole tens of seconds are chosen, 10 s, under the 15 s least.
        SongInfo song = MvFixtures.downloadedSong("1004", "Video One", "MV", server.url(), "song_1.lrc", 14500);
        MVCutActivity cut = open(song);
        cut.findViewById(R.id.mv_cut_next).performClick();
        assertEquals(cut.getString(R.string.mv_lyrics_crop_min_prompt, 15), ShadowToast.getTextOfLatestToast());

        // From here on, reading this file's metadata throws, so opening the cut screen fails on
        // parsing.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(song.path), new IllegalArgumentException("bad file"));
        MvFixtures.sing(driver, song);
        // Taken before the follow, to compare with where the flow ends.
        Activity main = driver.current();
        driver.follow(100);
        MvFixtures.settle(500);
        assertEquals(cut.getString(R.string.mv_parse_fail), ShadowToast.getTextOfLatestToast());
        // The next follow lands back on the same activity, so no cut screen stays open.
        assertSame(main, driver.follow(100));
    }
}
