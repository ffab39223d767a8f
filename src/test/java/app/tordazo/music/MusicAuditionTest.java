/*
 * Tests the audition screen opened from the works manager's song store. setUp logs in, drops any
 * stored "1002", opens the works manager and its store tab, and downloads "Song Two". It waits for
 * the database record, then tells ShadowMediaPlayer that the file lasts 40 seconds. One test plays
 * the download, switches to the original vocals, closes the screen and checks that the works
 * manager's own takes still play. Another counts toasts to check which failed lyric downloads the
 * screen reports while open and after closing. The third deletes the file and expects the song
 * forgotten and no screen opened.
 */
package app.tordazo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.download.LottieDownloadHub;
import app.tordazo.model.SongInfo;
import app.tordazo.model.SongRecord;
import app.tordazo.opus.OpusManagerActivity;
import app.tordazo.opus.OpusTests;
import app.tordazo.opus.player.PlayerManager;

/** Listening to a downloaded song from the song store of the works manager. */
@RunWith(RobolectricTestRunner.class)
public class MusicAuditionTest {
    private final AppDriver driver = new AppDriver();
    /**
     * The works manager and its hot page are set by setUp and used by each test.
     */
    private OpusManagerActivity works;
    private TamperMusicFragment hot;

    @Before
    public void setUp() throws Exception {
        MusicTests.start(100001, "alice123");
        MusicLibraryTest.forget("1002");
        works = OpusTests.openWorks(driver);
        works.findViewById(R.id.opus_manager_store).performClick();
        MusicTests.settle(1000);
        // The store's fragment is found by its tag. Its hot page is then looked up among that
        // fragment's children.
        Fragment store = works.getSupportFragmentManager().findFragmentByTag("SongOpusList");
        hot = MusicLibraryTest.page(store, TamperMusicFragment.class);
        // Downloading here gives each test a stored song, which turns the row's mic button into
        // the audition entry.
        MusicLibraryTest.row(hot, "Song Two").findViewById(R.id.music_item_download).performClick();
        // The download finishes asynchronously, so the test polls the shared database until the
        // record exists.
        assertTrue(MusicTests.await(() -> TordazoDataBase.getInstance().opusDao().findById("1002") != null));
        // Long enough to be still playing when looked at (the placeholder lasts a second).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TordazoDataBase.getInstance().opusDao().findById("1002").path),
                new ShadowMediaPlayer.MediaInfo(40000, 0));
    }

    @Test
    public void auditionPlaysTheDownloadAndSwitchesToTheOriginalVocals() throws Exception {
        TextView listen = MusicLibraryTest.row(hot, "Song Two").findViewById(R.id.music_item_up_mic);
        assertEquals(works.getString(R.string.ksong_audition), listen.getText().toString());
        listen.performClick();
        // The cast fails if the tap opened anything but the audition screen.
        MusicAuditionActivity audition = (MusicAuditionActivity) driver.follow(500);
        SongInfo stored = TordazoDataBase.getInstance().opusDao().findById("1002");
        // The player must be loaded with the stored file itself, not with a copy or a stream.
        assertEquals(stored.path, PlayerManager.getInstance().getCurrentTrack().path);
        // The position can only move forward because setUp gave the file a 40-second length.
        assertTrue(MusicTests.await(() -> PlayerManager.getInstance().getPosition() > 0));

        // Asking for the original vocals downloads them and records their path on the stored song.
        audition.findViewById(R.id.audition_original).performClick();
        assertTrue(MusicTests.await(() -> TordazoDataBase.getInstance().opusDao().findById("1002").originalPath != null));
        String original = TordazoDataBase.getInstance().opusDao().findById("1002").originalPath;
        assertTrue(new File(original).length() > 0);
        // Once that path is stored, the player changes to it; the test polls because the switch
        // comes after the download.
        assertTrue(MusicTests.await(() -> PlayerManager.getInstance().getCurrentTrack() != null
                && original.equals(PlayerManager.getInstance().getCurrentTrack().path)));
        // The button now reads as the accompaniment, the way back.
        assertEquals(audition.getString(R.string.ksong_accompany),
                ((TextView) audition.findViewById(R.id.audition_original)).getText().toString());

        // Closing the screen must clear the player's track, which the null check shows.
        audition.findViewById(R.id.audition_back).performClick();
        driver.follow(300);
        assertNull(PlayerManager.getInstance().getCurrentTrack());

        // The works manager's own takes still play afterwards.
        SongRecord take = OpusTests.record("After Listening", 40000);
        // Switches the works manager to its local tab. The take created just above is then played
        // from there, through the same PlayerManager.
        RecyclerView local = OpusTests.tab(works, R.id.opus_manager_local);
        OpusTests.row(local, "After Listening").findViewById(R.id.opus_manager_play).performClick();
        MusicTests.settle(300);
        assertEquals(take.localPath, PlayerManager.getInstance().getCurrentTrack().path);
    }

    @Test
    public void anAuditionHearsOfItsOwnLyricDownloadOnlyAndOfNoneOnceClosed() throws Exception {
        MusicLibraryTest.row(hot, "Song Two").findViewById(R.id.music_item_up_mic).performClick();
        assertTrue(driver.follow(500) instanceof MusicAuditionActivity);
        MusicTests.settle(500);
        // The count is a baseline: later failures must add no toast.
        int toasts = ShadowToast.shownToastCount();
        // Another screen's lyric download fails: only that screen's own listener hears of it.
        failDownload(AppDriver.server().url() + "/files/gone.lrc");
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Closing the audition screen returns to the works manager, which the instanceof check
        // confirms.
        driver.current().findViewById(R.id.audition_back).performClick();
        assertTrue(driver.follow(300) instanceof OpusManagerActivity);
        // Closed, the screen hears not even of its own song's lyric.
        failDownload(TordazoDataBase.getInstance().opusDao().findById("1002").lyric);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Downloads the url to a place that can't be written, and waits until the hub tells of it. */
    private static void failDownload(String url) throws Exception {
        // An array so that the anonymous callback can set it. The |= keeps it true once this url
        // has failed, even when failures for other tags arrive later.
        boolean[] failed = {false};
        LottieDownloadHub.DownloadCallback other = new LottieDownloadHub.DownloadCallback() {
            @Override
            public void onDownloaded(String tag, String filePath) {
            }

            @Override
            public void onFailed(String tag) {
                // The hub reports failures by tag, and the tag is compared with the url, so only
                // this download counts.
                failed[0] |= url.equals(tag);
            }
        };
        LottieDownloadHub.getInstance().addListener(other);
        // "blocked" is an ordinary file, so a path beneath it cannot be written and the download
        // has to fail.
        File blocked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blocked");
        blocked.createNewFile();
        LottieDownloadHub.getInstance().start(url, new File(blocked, "lyric.lrc").getPath());
        // The wait ends when the hub reports this url, so the toast count is checked only after
        // the failure has gone out to every listener.
        assertTrue(MusicTests.await(() -> failed[0]));
        // Removed after the wait, so the hub stops calling this callback.
        LottieDownloadHub.getInstance().removeListener(other);
    }

    @Test
    public void aSongWhoseFileIsGoneIsForgottenInsteadOfPlayed() throws Exception {
        // Only the audio file is deleted; the database record stays.
        new File(TordazoDataBase.getInstance().opusDao().findById("1002").path).delete();
        MusicLibraryTest.row(hot, "Song Two").findViewById(R.id.music_item_up_mic).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ksong_play_music_file_not_exist),
                ShadowToast.getTextOfLatestToast());
        // Instead of playing, the app drops the record, so the song no longer counts as
        // downloaded.
        assertNull(TordazoDataBase.getInstance().opusDao().findById("1002"));
        // Nothing is started: the tap ends with the toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
