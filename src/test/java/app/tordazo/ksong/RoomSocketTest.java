/*
 * Exercises the room's socket and audio behaviour. It combines a logged-in viewer, user 100002,
 * with a RoomUi.Peer acting as another member, and reaches by reflection into the Agora RtcEngine
 * singleton and KSongProxy's fields. downloadedSong copies a bundled mp3 into the app's files
 * directory and stores a SongInfo for it, which pickSong then chooses through the mic picker. Peer
 * events are read with await, which yields null when none are left, and several tests loop past
 * earlier events of a type until the one about the viewer appears. playFor advances the main
 * looper's clock, so timed playback and reconnect waits can run.
 */
package app.tordazo.ksong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.common.keyboard.CommentInputDialog;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.adapter.ChatListAdapter;
import app.tordazo.ksong.bean.Message2;
import app.tordazo.ksong.dialog.MicReadyDialog;
import app.tordazo.ksong.dialog.PickMusicDialog;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.SongInfo;
import app.tordazo.model.SongRecord;

/**
 * The room's socket between members: seats, the song queue with its ready and confirm steps, the
 * song's end and its local recording, chat, the RTC token and reconnecting.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSocketTest {

    @After
    public void tearDown() throws Exception {
        RoomTests.finish();
    }

    /** A song the user has downloaded: the server's first song, stored where the library keeps it. */
    private static SongInfo downloadedSong() throws Exception {
        // The copy goes under the app's files directory and replaces any existing file, so a rerun
        // does not fail on a file left from before.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song_1.mp3");
        try (InputStream in = RoomSocketTest.class.getClassLoader().getResourceAsStream("server/files/audio/song_1.mp3")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Fields are filled in by hand; path points at the copied file, which the queue test later
        // compares with the engine's mixing path.
        SongInfo song = new SongInfo();
        song.songId = "1001";
        song.name = "Song One";
        song.musicType = "MUSIC";
        song.duration = 1152;
        song.lyric = AppDriver.server().url() + "/files/lyric/song_1.lrc";
        song.path = file.getPath();
        // Storing the song in the opus table puts it in the picker, and pickSong takes item 0, so
        // this song must be the picker's first entry.
        TordazoDataBase.getInstance().opusDao().insert(song);
        return song;
    }

    /** Picks the downloaded song from the room's bottom mic button. */
    private static void pickSong(KSongActivity room) {
        room.findViewById(R.id.bottom_mic_up).performClick();
        PickMusicDialog picker = RoomUi.shown(PickMusicDialog.class);
        // Item 0 of the picker's list is laid out and its pick button pressed, then a settle lets
        // the request reach the server.
        RoomUi.item(picker.findViewById(R.id.pick_music_recycler), 0).findViewById(R.id.pick_up_mic).performClick();
        AppDriver.settle(800);
    }

    /** Lets the device's clock run on, as the backing track plays. */
    private static void playFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Looper time runs first and the settle second, so work started by timers that fire during
        // the idle is handled before any assertion.
        AppDriver.settle(1500);
    }

    private static RtcEngine engine() {
        // Reads the engine singleton from its static field named instance; the tests then read
        // fields on it such as token, eventHandler and lastMixingPath.
        return ReflectionHelpers.getStaticField(RtcEngine.class, "instance");
    }

    private static Message2 newestMessage(KSongActivity room) {
        RecyclerView list = room.findViewById(R.id.msg_recycler_view);
        // Item 0 is taken as the newest message, so the chat list is expected to put new messages
        // at the top.
        return ((ChatListAdapter) list.getAdapter()).getItem(0);
    }

    @Test
    public void seatsTakenShowToEveryoneAndMakeTheUserHeard() throws Exception {
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            // Before sitting, the proxy reports accompaniment on; after the seat is taken it must
            // report off.
            assertTrue("an audience member only listens", KSongProxy.getInstance().isAccompanimentOn());
            RoomUi.seat(room, 1).performClick();
            AppDriver.settle(800);
            // micqueue.change can arrive several times, so the loop skips changes until seat 1
            // holds uid 100002 and ends on null if events run out, which the next assertion
            // reports.
            JSONObject seats = alice.await("micqueue.change");
            while (seats != null && seats.getJSONArray("users").getLong(1) != 100002) {
                seats = alice.await("micqueue.change");
            }
            assertNotNull("the other member sees the seat taken", seats);
            assertFalse("a seated user broadcasts", KSongProxy.getInstance().isAccompanimentOn());
            assertEquals(View.VISIBLE, room.findViewById(R.id.right_tuning).getVisibility());
        }
    }

    @Test
    public void queuedSongWaitsItsTurnThenIsReadiedAndConfirmed() throws Exception {
        SongInfo song = downloadedSong();
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            String lyric = AppDriver.server().url() + "/files/lyric/song_2.lrc";
            // The peer queues for seat 0 with song 1002, a duration of 60000 and a lyric URL on
            // the stub server, then waits for the ready prompt before confirming without video.
            alice.send("micqueue.join", "{index:0,music_Id:'1002',music_name:'Song Two',music_duration:60000,lyric_url:'" + lyric + "'}");
            assertNotNull(alice.await("micqueue.join.ready"));
            alice.send("micqueue.join.confirm", "{enable_video:false}");
            AppDriver.settle(1000);
            assertEquals("Alice", RoomUi.seatName(room, 0));
            assertEquals(View.VISIBLE, room.findViewById(R.id.right_lyrics).getVisibility());

            // The first pick queues behind the singing peer and shows the waiting toast; a second
            // pick by the same user is refused with the already-used message.
            pickSong(room);
            assertEquals(room.getString(R.string.ksong_mic_waiting), ShadowToast.getTextOfLatestToast());
            pickSong(room);
            assertEquals("one song a user at a time", room.getString(R.string.ksong_mic_already_used), ShadowToast.getTextOfLatestToast());

            // The singer leaves: the next in the queue is asked to get ready, and confirms.
            alice.send("micqueue.leave", "{}");
            // Pressing ready_sing in the ready dialog sends the confirm that the loop below looks
            // for.
            RoomUi.click(RoomUi.shown(MicReadyDialog.class), R.id.ready_sing);
            // Confirms from other users are skipped until one carries uid 100002, and it must name
            // song 1001.
            JSONObject started = alice.await("micqueue.join.confirm");
            while (started != null && started.getLong("uid") != 100002) {
                started = alice.await("micqueue.join.confirm");
            }
            assertNotNull(started);
            assertEquals("1001", started.getString("music_id"));
            assertEquals("Bob", RoomUi.seatName(room, 0));
            assertEquals("the backing track is mixed", song.path, ReflectionHelpers.getField(engine(), "lastMixingPath"));
        }
    }

    @Test
    public void recordedSongIsSavedWhenItEndsAndTheSeatIsFreed() throws Exception {
        downloadedSong();
        KSongActivity room = RoomUi.open(100002, "bob123", 200002L);
        pickSong(room);
        // Choosing sing-and-record starts the song with a local recording alongside, which is what
        // the end of this test checks.
        RoomUi.click(RoomUi.shown(MicReadyDialog.class), R.id.ready_sing_and_record);
        assertEquals("Bob", RoomUi.seatName(room, 0));

        // The song's duration field is 1152, below the 2000 of looper time run here, so playback
        // reaches its end within this call.
        playFor(2000);
        assertEquals(room.getString(R.string.ksong_recording_finished), ShadowToast.getTextOfLatestToast());
        // Exactly one record must exist for user 100002, holding the song's name and a non-empty
        // local file.
        List<SongRecord> records = TordazoDataBase.getInstance().userInfoDao().findAllByTime(100002);
        assertEquals(1, records.size());
        assertEquals("Song One", records.get(0).songName);
        assertTrue(new File(records.get(0).localPath).length() > 0);
        assertNull("the finished singer left the seat", KSongProxy.getInstance().getSongAt(0));
    }

    @Test
    public void chatReachesTheOtherMembers() throws Exception {
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            alice.send("user.sendmsg.text", "{content:'Hi Bob'}");
            // Text from the peer appears as the newest chat item, with the peer's uid as sender.
            assertEquals("Hi Bob", newestMessage(room).getContent());
            assertEquals(100001, newestMessage(room).getFrom().userId);

            room.findViewById(R.id.bottom_comment).performClick();
            CommentInputDialog input = RoomUi.shown(CommentInputDialog.class);
            ((EditText) input.findViewById(R.id.comment_input_edit)).setText("Hello Alice");
            RoomUi.click(input, R.id.comment_input_send);
            // The peer hears the viewer's message as user.message.text, a different type from the
            // user.sendmsg.text it sends, and the loop skips other texts.
            JSONObject heard = alice.await("user.message.text");
            while (heard != null && !"Hello Alice".equals(heard.getString("content"))) {
                heard = alice.await("user.message.text");
            }
            assertNotNull(heard);
            assertEquals(100002, heard.getJSONObject("from").getLong("uid"));
        }
    }

    @Test
    public void expiringTokenIsRenewedAndALostSocketReconnects() throws Exception {
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        // The current token is read from the engine, the expiry callback is fired by hand through
        // the engine's stored handler, and after the settle a different token must be in place.
        String token = ReflectionHelpers.getField(engine(), "token");
        IRtcEngineEventHandler handler = ReflectionHelpers.getField(engine(), "eventHandler");
        handler.onTokenPrivilegeWillExpire(token);
        AppDriver.settle(1000);
        assertNotEquals(token, ReflectionHelpers.getField(engine(), "token"));

        try (RoomUi.Peer alice = new RoomUi.Peer(100001, "alice123", RoomUi.ALICE_ROOM)) {
            // The network drops the room's socket: the room waits, then joins again.
            Object manager = ReflectionHelpers.getField(ReflectionHelpers.getField(KSongProxy.getInstance(), "service"), "controller");
            ((okhttp3.WebSocket) ReflectionHelpers.getField(manager, "webSocket")).cancel();
            // The socket was reached through the proxy's service field and its controller field
            // and then cancelled, imitating the network dropping the connection.
            AppDriver.settle(800);
            // While disconnected, the room shows its progress layout and the peer sees the viewer
            // quit.
            assertEquals(View.VISIBLE, room.findViewById(R.id.circle_progressBar_layout).getVisibility());
            assertNotNull(alice.await("user.quit"));
            // The 4000 of looper time lets the room's wait before reconnecting pass; the peer then
            // sees a fresh join and the progress layout hides again.
            playFor(4000);
            assertNotNull(alice.await("user.join"));
            assertEquals(View.GONE, room.findViewById(R.id.circle_progressBar_layout).getVisibility());
        }
    }
}
