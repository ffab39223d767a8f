/*
 * Checks three parts of the room screen against the stub server: the game gauge that gifts fill,
 * the family notice line and the lyric view of the current song. Each test opens a room as one
 * user and drives changes through RoomUi.Peer connections for others. Their socket sends, commands
 * and HTTP calls reach the watching room by way of the server. The widgets' private state is read
 * by reflection: the gauge's progress, and the lyric rows and current index. tearDown leaves the
 * room after each test.
 */
package app.tordazo.ksong.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.KSongLrcRow;
import app.tordazo.ksong.dialog.RoomUi;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * The room's chrome: the gift gauge that opens the room game, the notice across the top, and the
 * lyrics of the song being sung.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomWidgetsTest {

    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    @Test
    public void giftsFillGameGaugeWhichOpensGame() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        View gauge = room.findViewById(R.id.ksong_game_progress);
        assertEquals(View.VISIBLE, gauge.getVisibility());
        WaveLoadingView wave = gauge.findViewById(R.id.game_progress);
        // Progress is read first so the check holds whatever gifts earlier tests left in this
        // room.
        int before = ReflectionHelpers.getField(wave, "progress");
        // Carol sends the gift, and her connection closes before the gauge is read again.
        try (RoomUi.Peer carol = new RoomUi.Peer(100003, "carol123", RoomUi.ALICE_ROOM)) {
            // A heart is worth 10 of the room's 1000.
            carol.command("gift.send", "toUid=100001&giftId=500002&giftQty=1&roomId=200001");
        }
        // One heart moves the 0–99 progress up by 1 and wraps at 100: from 42 it reads 43, from 99
        // it reads 0.
        assertEquals((before + 1) % 100, (int) ReflectionHelpers.getField(wave, "progress"));

        // A tap on the gauge shows the game panel and loads the game page from the server with its
        // header hidden.
        gauge.performClick();
        View game = room.findViewById(R.id.ksong_game_webview);
        assertEquals(View.VISIBLE, game.getVisibility());
        assertEquals(AppDriver.server().url() + "/games/draw-guess/play?hideHeader=1",
                shadowOf((WebView) game.findViewById(R.id.game_web)).getLastLoadedUrl());
        // The close button hides the panel again.
        game.findViewById(R.id.game_close).performClick();
        assertEquals(View.GONE, game.getVisibility());
    }

    @Test
    public void familyNoticeScrollsAcrossTop() throws Exception {
        // Carol watches Alice's room while Dave and Alice act through their own connections.
        KSongActivity room = RoomUi.open(100003, "carol123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer dave = new RoomUi.Peer(100004, "dave123", RoomUi.ALICE_ROOM);
             RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            // Dave leaves the family and comes back: the owner's approval is told to the room.
            dave.call("POST", "/api/ktv/200001/members/quit", "{}");
            dave.call("POST", "/api/ktv/200001/members/apply", "{}");
            alice.call("POST", "/api/ktv/200001/members/approve", "{\"user_id\":100004}");
            // The role update is the last call, yet the notice must still show Dave's joining.
            alice.call("PUT", "/api/ktv/200001/member/100004", "{\"role\":200}");
        }
        KSongChannelMsg notice = room.findViewById(R.id.channel_msg);
        assertEquals("Dave joined the family", notice.getText().toString());
    }

    @Test
    public void singersLyricsAreDownloadedShownAndFollowed() throws Exception {
        // Bob listens while Alice takes seat 0 with a song whose lyric file the stub server
        // serves.
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        String lyrics = AppDriver.server().url() + "/files/lyric/song_1.lrc";
        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            alice.send("micqueue.join", "{index:0,music_Id:'1001',music_name:'Song One',music_duration:60000,lyric_url:'"
                    + lyrics + "'}");
            // Alice confirms the seat without video, and the 1.5 s settle allows the lyrics to be
            // fetched and parsed before the view is checked.
            alice.send("micqueue.join.confirm", "{enable_video:false}");
            RoomUi.settle(1500);
            assertEquals(View.VISIBLE, room.findViewById(R.id.right_lyrics).getVisibility());

            KSongLrcView view = room.findViewById(R.id.ksong_lrc_view);
            // The parsed rows come from the view's private list.
            List<KSongLrcRow> lines = ReflectionHelpers.getField(view, "lines");
            List<String> texts = new ArrayList<>();
            for (KSongLrcRow line : lines) {
                texts.add(line.getContent());
            }
            // A lead-in row comes before the first line.
            assertEquals(List.of("ready", "First line of song one", "Second line of song one"), texts);

            // A second or more into the song, the second line (at 0.5 s) is the one sung.
            RoomUi.settle(1500);
            // Index 2 is the second song line, because row 0 is the lead-in: ready, first line,
            // second line.
            assertEquals(2, (int) ReflectionHelpers.getField(view, "currentIndex"));
        }
    }
}
