/*
 * Tests an MV song's audition from the trimming screen's audition tab. The test logs in as user
 * 100002 and builds a downloaded song 1004 with a 60-second video and a 60-second original. It
 * opens the cut screen, then the audition, and lets 1.6 seconds pass. Then it checks the progress
 * text, switches to the original, pauses, and checks that the play head holds.
 */
package app.tordazo.mv;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.model.SongInfo;
import app.tordazo.util.FileUtils;

/**
 * Hearing an MV song before singing it, from the trimming screen's audition tab: the video plays,
 * and the downloaded original can take the sound over.
 */
@RunWith(RobolectricTestRunner.class)
public class MvAuditionTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100002, "bob123");
    }

    @Test
    public void auditionPlaysAndSwitchesToTheOriginal() throws Exception {
        SongInfo song = MvFixtures.downloadedSong("1004", "Video One", "MV", AppDriver.server().url(), "song_1.lrc", 60000);
        // The original is written under the song's music folder. The ShadowMediaPlayer entry below
        // gives it a 60-second length so that it can play.
        song.originalPath = MvFixtures.video(FileUtils.musicPath("1004", "original.mp3", true), 60000, 0, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.originalPath), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppDriver driver = new AppDriver();
        MvFixtures.sing(driver, song);
        MVCutActivity cut = MvFixtures.follow(driver, MVCutActivity.class);
        cut.findViewById(R.id.mv_cut_bottom_audition).performClick();
        MVAuditionActivity audition = MvFixtures.follow(driver, MVAuditionActivity.class);
        MvFixtures.settle(1600);

        TextView progress = audition.findViewById(R.id.audition_play_progress);
        // The time shown once the follow and the 1.6-second settle have passed.
        assertEquals("00:02", progress.getText().toString());
        TextView original = audition.findViewById(R.id.audition_original);
        assertEquals(View.VISIBLE, original.getVisibility());
        original.performClick();
        // After the switch, the button offers the accompaniment as the way back.
        assertEquals(audition.getString(R.string.ksong_accompany), original.getText().toString());

        // Pausing holds the play head.
        audition.findViewById(R.id.audition_play).performClick();
        // Two more seconds pass while paused, and the text must still read 00:02.
        MvFixtures.settle(2000);
        assertEquals("00:02", progress.getText().toString());
    }
}
