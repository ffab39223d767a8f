package app.tordazo.mv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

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

    /**
     * Serves the bound services as AppDriver.launch does, with FileDownloader's messages handed
     * back to the app's side (on a device the download service runs in a process of its own).
     */
    static void serveDownloads() {
        AppDriver.serveBoundServices();
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** AppDriver.settle with the main looper's clock moved on by the same time. */
    static void settle(long millis) {
        AppDriver.settle(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A screen of another area that starts an MV job (the music list, say). */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Writes a video file at path and seeds its length in ms and frame size. */
    static String video(String path, long durationMs, int width, int height) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, String.valueOf(durationMs * 25 / 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, "44100");
        return path;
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
