package app.tordazo.mv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.tordazo.AppDriver;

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
     * A screen of another area that starts an MV job (the music list, say), on the driver's stack
     * so that driver.follow opens what it starts.
     */
    static Activity host(AppDriver driver) {
        return driver.launch(Activity.class, new Intent());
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
