/*
 * Checks song picking, the ready dialog, singing on video, tuning and the sound box, opening the
 * room as Bob and reading results from views and from fields of RtcEngine's static instance
 * through reflection. A song is made available by queueing it on the app's DownloadManager and
 * polling the database until its row appears; forgetSongs empties that table first so the picker
 * starts with no songs. A test that changes a user's server state restores it in finally. tearDown
 * waits for downloads to end, then leaves the room.
 */
package app.tordazo.ksong.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import io.agora.rtc.RtcEngine;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.SongInfo;
import app.tordazo.music.download.DownloadManager;

import tordazo.stub.server.State;

/**
 * Song picking and sound: a downloaded song goes on the singer's seat, on video if chosen, with the
 * beauty set in the room; a talker previews songs, switches the mic and plays the sound box; tuning
 * reaches the voice engine and is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PickMusicDialogTest {

    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    /** No song downloaded yet (the app's database outlives a test here). */
    private static void forgetSongs() {
        // Each stored song is deleted through the DAO, one at a time.
        for (SongInfo song : TordazoDataBase.getInstance().opusDao().getAll()) {
            TordazoDataBase.getInstance().opusDao().delete(song);
        }
    }

    /** Downloads the server's first song as the song library does, and waits for it. */
    private static SongInfo download() throws Exception {
        // The download URLs join the server's base URL to the seed's relative paths, so the
        // download manager gets absolute addresses.
        String base = AppDriver.server().url() + "/";
        // "1001" is the same id as music_Id in the queue tests' SONG.
        State.Song seed = AppDriver.server().state().songs.get("1001");
        SongInfo song = new SongInfo();
        song.songId = seed.id;
        song.name = seed.name;
        song.music = base + seed.music;
        song.lyric = base + seed.lyric;
        song.musicType = seed.musicType;
        song.artist = seed.artist;
        DownloadManager.getInstance().enqueue(song);
        // Polls every 100 ms, up to 100 times (about 10 s), until the song's row is stored. A
        // timeout does not fail here; the picker assertions that follow do.
        for (int i = 0; i < 100 && TordazoDataBase.getInstance().opusDao().findById(song.songId) == null; i++) {
            RoomUi.settle(100);
        }
        // The extra 300 ms lets the open picker's list take up the new row.
        RoomUi.settle(300);
        return song;
    }

    @Test
    public void downloadedSongIsPickedSungAfterReadyCountdownAndLeft() throws Exception {
        forgetSongs();
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        // A guest's tap on seat 0, the singer's seat, opens the song picker instead of taking the
        // seat.
        RoomUi.seat(room, 0).performClick();
        PickMusicDialog picker = RoomUi.shown(PickMusicDialog.class);
        // The empty layout shows because forgetSongs removed every downloaded song.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.pick_empty_layout).getVisibility());

        download();
        RecyclerView list = picker.findViewById(R.id.pick_music_recycler);
        // The row is read after the download, while the picker stays open, so the list refreshed
        // on its own.
        View row = RoomUi.item(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pick_up_mic).getVisibility());
        row.findViewById(R.id.pick_up_mic).performClick();
        // Picking the song closes the picker, and after the server answers the ready dialog
        // appears.
        RoomUi.settle(800);
        assertFalse(picker.isShowing());

        MicReadyDialog ready = RoomUi.shown(MicReadyDialog.class);
        // ready_sing starts without video; Bob takes seat 0 and the lyrics panel appears.
        RoomUi.click(ready, R.id.ready_sing);
        assertFalse(ready.isShowing());
        assertEquals("Bob", RoomUi.seatName(room, 0));
        assertEquals(View.VISIBLE, room.findViewById(R.id.right_lyrics).getVisibility());

        // A tap on the singer's own seat offers to leave the mic: the song ends for the room.
        RoomUi.seat(room, 0).performClick();
        RoomUi.shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomUi.settle(600);
        // A null song at seat 0 shows that the proxy dropped the song once Bob left the mic.
        assertNull(KSongProxy.getInstance().getSongAt(0));
        assertEquals(View.GONE, room.findViewById(R.id.right_lyrics).getVisibility());
    }

    private static <T> T engine(String field) {
        // Reads a named private field of the engine's static instance. The cast to T is unchecked,
        // so a field of the wrong type fails only at the caller's cast or unboxing.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(RtcEngine.class, "instance"), field);
    }

    @Test
    public void singerOnVideoIsFilmedWithTheBeautySetInTheRoom() throws Exception {
        forgetSongs();
        State.User bob = AppDriver.server().state().user(100002);
        // Bob's current count is kept so that finally can restore it, because the server's user
        // state outlives the test.
        int tickets = bob.videoTickets;
        // Video tickets are bought in the store: Bob holds a song's worth here.
        bob.videoTickets = 2;
        try {
            KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
            download();
            RoomUi.seat(room, 0).performClick();
            RecyclerView list = RoomUi.shown(PickMusicDialog.class).findViewById(R.id.pick_music_recycler);
            RoomUi.item(list, 0).findViewById(R.id.pick_up_mic).performClick();
            RoomUi.settle(800);
            RoomUi.click(RoomUi.shown(MicReadyDialog.class), R.id.ready_sing_and_video);
            // The ready dialog's video choice charges the tickets on the server.
            assertEquals(0, bob.videoTickets);
            assertEquals(View.VISIBLE, room.findViewById(R.id.ksong_video_layout).getVisibility());
            // localVideoEnabled shows the camera is on, and a non-null localCanvas shows a view is
            // bound to it.
            assertTrue("the camera films", (boolean) engine("localVideoEnabled"));
            assertNotNull("the camera shows in the room", engine("localCanvas"));

            room.findViewById(R.id.ksong_video_effects).performClick();
            ToggleButton beauty = RoomUi.shown(VideoEffectsDialog.class).findViewById(R.id.video_effects_toggle);
            // The toggle starts in whatever state the room set, and the engine's flag matches it
            // both before and after a click.
            assertEquals(beauty.isChecked(), (boolean) engine("beautyEnabled"));
            beauty.performClick();
            assertEquals(beauty.isChecked(), (boolean) engine("beautyEnabled"));
        } finally {
            bob.videoTickets = tickets;
        }
    }

    @Test
    public void talkerTunesVoicePreviewsSongsSwitchesMicAndPlaysSoundBox() throws Exception {
        forgetSongs();
        KSongActivity room = RoomUi.open(100002, "bob123", RoomUi.ALICE_ROOM);
        download();
        // The tuning entry stays hidden until the user is on a seat.
        assertEquals(View.GONE, room.findViewById(R.id.right_tuning).getVisibility());
        // A guest takes empty seat 1 at once, and settle waits for the server to seat him.
        RoomUi.seat(room, 1).performClick();
        RoomUi.settle(600);
        assertEquals(View.VISIBLE, room.findViewById(R.id.right_tuning).getVisibility());
        room.findViewById(R.id.right_tuning).performClick();
        TuningDialog tuning = RoomUi.shown(TuningDialog.class);
        tuning.findViewById(R.id.tuning_reverb_ktv).performClick();
        // The engine receives the preset value that the KTV reverb button maps to.
        assertEquals(1048577, (int) engine("reverbPreset"));
        assertTrue(tuning.findViewById(R.id.tuning_reverb_ktv).isSelected());

        // A voice changer and a reverb exclude each other.
        tuning.findViewById(R.id.tuning_voice_changer_vigorous).performClick();
        assertEquals(1048577, (int) engine("voiceChanger"));
        // Choosing a voice changer clears the reverb's selection, since the two exclude each
        // other.
        assertFalse(tuning.findViewById(R.id.tuning_reverb_ktv).isSelected());

        // A tone of one's own drops both presets.
        tuning.findViewById(R.id.tuning_tone_up).performClick();
        // One step up reads 1.1 both on screen and in the engine's voicePitch; the double is
        // compared within 0.001.
        assertEquals("1.1", RoomUi.text(tuning, R.id.tuning_tone_number));
        assertEquals(1.1, (double) engine("voicePitch"), 0.001);
        assertFalse(tuning.findViewById(R.id.tuning_voice_changer_vigorous).isSelected());

        // Thirteen clicks leave the mixing pitch at 12, so the value stops at 12 however many more
        // steps are asked.
        for (int i = 0; i < 13; i++) {
            tuning.findViewById(R.id.tuning_mixing_pitch_up).performClick();
        }
        assertEquals("12", RoomUi.text(tuning, R.id.tuning_mixing_pitch_number));
        assertEquals(12, (int) engine("mixingPitch"));
        // One step of time offset, read back below as 10ms.
        tuning.findViewById(R.id.tuning_time_offset_up).performClick();
        tuning.dismiss();

        // Reopening the dialog checks that the values were kept, not just drawn.
        room.findViewById(R.id.right_tuning).performClick();
        tuning = RoomUi.shown(TuningDialog.class);
        assertEquals("12", RoomUi.text(tuning, R.id.tuning_mixing_pitch_number));
        assertEquals("1.1", RoomUi.text(tuning, R.id.tuning_tone_number));
        assertEquals("10ms", RoomUi.text(tuning, R.id.tuning_time_offset));
        tuning.dismiss();

        // The preside entry on the bottom bar opens the song picker for a user on a talker seat.
        room.findViewById(R.id.bottom_mic_preside).performClick();
        PickMusicDialog picker = RoomUi.shown(PickMusicDialog.class);
        RecyclerView list = picker.findViewById(R.id.pick_music_recycler);
        // Play starts a preview and turns the row's button into stop; stop turns it back.
        RoomUi.item(list, 0).findViewById(R.id.pick_play_music).performClick();
        RoomUi.settle(300);
        View row = RoomUi.item(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pick_stop_music).getVisibility());
        row.findViewById(R.id.pick_stop_music).performClick();
        RoomUi.settle(300);
        assertEquals(View.VISIBLE, RoomUi.item(list, 0).findViewById(R.id.pick_play_music).getVisibility());

        // The mic switch mutes the seat for everyone.
        RoomUi.click(picker, R.id.mic_toggle_button);
        // The mic switch shows the muted icon on Bob's seat 1.
        assertEquals(View.VISIBLE, RoomUi.seat(room, 1).findViewById(R.id.muted_mic).getVisibility());

        RoomUi.click(picker, R.id.pick_sound_box);
        RecyclerView effects = RoomUi.shown(SoundBoxDialog.class).findViewById(R.id.sound_box_recycler);
        // The set is fetched once, before any tap. Reflection returns the field's own object, so
        // the later assertions see the engine's changes through it.
        Set<Integer> playing = engine("playingEffects");
        RoomUi.item(effects, 0).performClick();
        // The first effect plays, keyed by its string resource id, and its row is marked selected.
        assertEquals(Set.of(R.string.ksong_sound_box_frisky), playing);
        assertTrue(RoomUi.item(effects, 0).isSelected());
        // After a tap on the second effect, the set of playing effects is empty.
        RoomUi.item(effects, 1).performClick();
        assertTrue(playing.isEmpty());
    }
}
