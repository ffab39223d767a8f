package app.tordazo.mv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.main.MainActivity;
import app.tordazo.me.SocialDriver;
import app.tordazo.music.MusicTests;
import app.tordazo.music.list.MusicListAdapter;

import app.tordazo.model.SongInfo;
import app.tordazo.util.FileUtils;

/**
 * What the MV screens read from the device: video files (a few bytes each, with the metadata a
 * MediaMetadataRetriever reports for them seeded) and downloaded songs.
 */
final class MvFixtures {

    private MvFixtures() {
    }

    /** AppDriver.settle with the main looper's clock moved on by the same time. */
    static void settle(long millis) {
        AppDriver.settle(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Settles until the condition holds, or about five seconds pass. */
    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            settle(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * A screen that starts an MV screen which the app opens only behind a step the SDK's licence
     * refuses here (trimming, a finished recording), on the driver's stack so that driver.follow
     * opens what it starts.
     */
    static Activity host(AppDriver driver) {
        return driver.launch(Activity.class, new Intent());
    }

    /**
     * The main screen's Music tab on Mine, as the app lists it: the a cappella entry first, then
     * the songs whose download finished (stored here as the download stores them).
     */
    static RecyclerView mine(AppDriver driver, SongInfo... downloaded) {
        for (SongInfo song : downloaded) {
            TordazoDataBase.getInstance().opusDao().insert(song);
        }
        MainActivity main = MusicTests.launch(driver, MainActivity.class, null);
        settle(1000);
        main.findViewById(R.id.bottom_item_music).performClick();
        settle(800);
        main.findViewById(R.id.main_music_menu_mine).performClick();
        settle(800);
        return main.findViewById(R.id.main_music_recycler);
    }

    /** Taps the a cappella entry's button on the Music tab's Mine list. */
    static void singCappella(AppDriver driver) {
        SocialDriver.row(mine(driver), 0).findViewById(R.id.music_item_cappella).performClick();
    }

    /**
     * Taps the sing button of a downloaded song on the Music tab's Mine list, which opens its MV
     * job by the song's type. The download is dropped again, so that later tests of this process
     * find the song not downloaded.
     */
    static void sing(AppDriver driver, SongInfo song) {
        RecyclerView list = mine(driver, song);
        List<SongInfo> shown = new ArrayList<>();
        ((MusicListAdapter) list.getAdapter()).copyItemsTo(shown);
        for (int i = 0; i < shown.size(); i++) {
            if (song.songId.equals(shown.get(i).songId)) {
                SocialDriver.row(list, i).findViewById(R.id.music_item_up_mic).performClick();
                TordazoDataBase.getInstance().opusDao().delete(song);
                return;
            }
        }
        throw new AssertionError(song.name + " is not on the Mine list");
    }

    /** Follows the driver into the screen just started, and lets it settle. */
    static <T extends Activity> T follow(AppDriver driver, Class<T> type) throws Exception {
        Activity top = driver.follow(100);
        settle(500);
        return type.cast(top);
    }

    /** Writes a video file at path and seeds its length in ms and frame size. */
    static String video(String path, long durationMs, int width, int height) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        seed(path, durationMs, width, height);
        return path;
    }

    /** Seeds what a MediaMetadataRetriever reads from the video at path. */
    static void seed(String path, long durationMs, int width, int height) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, String.valueOf(durationMs * 25 / 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, "44100");
    }

    /** A song as the download list hands it on once its file is on the device. */
    static SongInfo downloadedSong(String id, String name, String musicType, String serverUrl, String lyric,
                                   long durationMs) throws IOException {
        SongInfo song = new SongInfo();
        song.songId = id;
        song.name = name;
        song.musicType = musicType;
        song.duration = (int) durationMs;
        song.lyric = serverUrl + "/files/lyric/" + lyric;
        song.music = serverUrl + "/files/audio/song_1.mp3";
        song.mvFile = serverUrl + "/files/video/mv_1.mp4";
        song.chorusUrl = song.mvFile;
        song.path = video(FileUtils.musicPath(id, song.getPlayUrl(), true), durationMs, 720, 1280);
        return song;
    }
}
