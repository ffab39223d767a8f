/*
 * Tests of the lyric picking screen for ordinary songs. Most tests store a downloaded song, tap
 * its sing button through `MvFixtures.sing`, follow into MVLyricsActivity and wait until the .lrc
 * has loaded. One test checks the default span and the params handed to MVRecordActivity, then the
 * occluding clip and the licence refusal. Another marks chorus lines. A third builds lyric_info
 * JSON from rows directly and reads it back. The last checks the minimum span and a lyric file the
 * server lacks.
 */
package app.tordazo.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.KSongLrcRow;
import app.tordazo.ksong.view.KSongLrcLayout;
import app.tordazo.model.SongInfo;
import tordazo.app.base.util.JSONUtil;
import tordazo.stub.server.StubServer;

/**
 * Picking a lyric span of an ordinary song, from the music list's record button: the .lrc is
 * downloaded from the server, and the span goes to the camera screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MvLyricsTest {
    private StubServer server;
    private AppDriver driver;

    /**
     * Runs before each test; the server is kept so tests can build song URLs from its address.
     */
    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100003, "carol123");
        driver = new AppDriver();
    }

    private MVLyricsActivity open(SongInfo song) throws Exception {
        MvFixtures.sing(driver, song);
        MVLyricsActivity lyrics = MvFixtures.follow(driver, MVLyricsActivity.class);
        // Until the .lrc is in, the loading cover shows.
        MvFixtures.await(() -> lyrics.findViewById(R.id.circle_progressBar_layout).getVisibility() == View.GONE);
        return lyrics;
    }

    @Test
    public void soloSpanOfDownloadedLyricsGoesToRecording() throws Exception {
        // `sing` drops the song from the database after its tap, so both tests can store the same
        // id 1001 again.
        SongInfo song = MvFixtures.downloadedSong("1001", "Song One", "MUSIC", server.url(), "verses.lrc", 40000);
        MVLyricsActivity lyrics = open(song);
        // The first three lines are chosen at first: 18 s of singing after a 3 s lead-in.
        assertEquals(lyrics.getString(R.string.mv_lyrics_seconds_format, 21),
                ((TextView) lyrics.findViewById(R.id.mv_lyrics_seconds_selected)).getText().toString());

        lyrics.findViewById(R.id.mv_lyrics_next).performClick();
        MVRecordActivity record = MvFixtures.follow(driver, MVRecordActivity.class);
        assertTrue(lyrics.isFinishing());
        MvRecordParams params = JSONUtil.fromJson(record.getIntent().getDataString(), MvRecordParams.class);
        // The solo path hands on recordType 2, while the chorus test below expects 1.
        assertEquals(2, params.recordType);
        // The span starts with the lead-in before the first line.
        assertEquals(2000 - KSongLrcLayout.leadInMs, params.startPosition);
        assertEquals(20000, params.endPosition);
        assertTrue(params.lyricInfo.contains("{2000,20000}"));
        assertEquals(View.VISIBLE, record.findViewById(R.id.mv_record_lyrics).getVisibility());

        // A solo singer may hide behind the occluding clip, then records: the licence refuses.
        record.findViewById(R.id.mv_occlude_toggle).performClick();
        // The clip shows after a delay, hence the wait; the camera preview is then hidden.
        MvFixtures.await(() -> record.findViewById(R.id.mv_occlude_video).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, record.findViewById(R.id.mv_record_video).getVisibility());
        record.findViewById(R.id.mv_button).performClick();
        MvFixtures.settle(200);
        assertEquals(MvRecordTest.REFUSED, ShadowToast.getTextOfLatestToast());
        assertTrue(record.isFinishing());
    }

    @Test
    public void chorusMarksFillTheLinesBetween() throws Exception {
        SongInfo song = MvFixtures.downloadedSong("1001", "Song One", "MUSIC", server.url(), "verses.lrc", 40000);
        MVLyricsActivity lyrics = open(song);
        lyrics.findViewById(R.id.mv_lyrics_bottom_chorus).performClick();
        AppDriver.settle(200);
        RecyclerView lines = lyrics.findViewById(R.id.mv_lyrics_chorus_recycler);
        // Without a measure and layout the RecyclerView binds no rows and
        // `findViewHolderForAdapterPosition` returns null; 3000 px is enough height for rows 0 to
        // 3.
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 3000);
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mv_lyrics_chorus_mine_button).performClick();
        lines.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.mv_lyrics_chorus_other_button).performClick();
        // Lines 1 and 2 between the marks are sung too: a lead-in and four lines of 6 s.
        assertEquals(lyrics.getString(R.string.mv_lyrics_seconds_format, 27),
                ((TextView) lyrics.findViewById(R.id.mv_lyrics_seconds_selected)).getText().toString());

        lyrics.findViewById(R.id.mv_lyrics_next).performClick();
        // The started intent is read without following it, so the record screen is never opened.
        Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MvRecordParams params = JSONUtil.fromJson(record.getDataString(), MvRecordParams.class);
        assertEquals(1, params.recordType);
        MvHelper.LyricsData info = JSONUtil.fromJson(params.lyricInfo, MvHelper.LyricsData.class);
        assertEquals("[{2000,20000}]", info.creators.toString());
    }

    /** The singers of each line travel in lyric_info, from the picking to the feed's overlay. */
    @Test
    public void lyricInfoKeepsWhoSingsEachLine() {
        // Four lines starting at 2000, 8000, 14000 and 20000, each 6000 ms long, so the last ends
        // at 26000.
        boolean[][] singers = {{true, false, false}, {true, false, false}, {false, true, false}, {false, false, true}};
        List<KSongLrcRow> picked = new ArrayList<>();
        for (int i = 0; i < singers.length; i++) {
            KSongLrcRow row = new KSongLrcRow();
            row.setStartTime(2000 + 6000 * i);
            row.setDuration(6000);
            row.setContent("line " + i);
            row.mine = singers[i][0];
            row.other = singers[i][1];
            row.chorus = singers[i][2];
            picked.add(row);
        }
        // The lead-in row carries no times, so `info.start` is still the first sung line's 2000.
        KSongLrcRow leadIn = new KSongLrcRow();
        leadIn.ready = true;
        picked.add(0, leadIn);

        MvHelper.LyricsData info = JSONUtil.fromJson(MvHelper.LyricsData.buildLyricsJson(picked), MvHelper.LyricsData.class);
        assertEquals(2000, info.start);
        assertEquals(26000, info.end);
        List<KSongLrcRow> shown = info.toLyricLines();
        // The lead-in keeps index 0 after the round trip, so line i is read back at i + 1.
        assertTrue(shown.get(0).ready);
        for (int i = 0; i < singers.length; i++) {
            KSongLrcRow row = shown.get(i + 1);
            assertEquals("line " + i, row.getContent());
            assertEquals("line " + i, singers[i][0], row.mine);
            assertEquals("line " + i, singers[i][1], row.other);
            assertEquals("line " + i, singers[i][2], row.chorus);
        }
    }

    @Test
    public void shortSpanAndMissingLyricsAreRefused() throws Exception {
        // The song is 1000 ms long, so any span is shorter than the 15 s the refusal names, and
        // the screen stays open.
        SongInfo song = MvFixtures.downloadedSong("1002", "Song Two", "MUSIC", server.url(), "song_2.lrc", 1000);
        MVLyricsActivity lyrics = open(song);
        lyrics.findViewById(R.id.mv_lyrics_next).performClick();
        assertEquals(lyrics.getString(R.string.mv_lyrics_crop_min_prompt, 15), ShadowToast.getTextOfLatestToast());
        assertTrue(!lyrics.isFinishing());

        // The second open stores the song again and lands on a new screen; the first screen is
        // used only to read a string.
        song.lyric = server.url() + "/files/lyric/missing.lrc";
        open(song);
        assertEquals(lyrics.getString(R.string.ksong_lrc_download_fail), ShadowToast.getTextOfLatestToast());
    }
}
