/*
 * Lazily created singleton that keeps one SoundPool of up to 10 streams and maps caller ids to
 * loaded sample ids. Callers load an id before playing it and may unload it to free the sample.
 * Only id 1, backed by the asset packet.wav, is handled; any other id is ignored.
 */
package app.tordazo.util;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.SparseIntArray;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import java.io.IOException;

/**
 * 音频聚合
 */

public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    private static SoundPlayer instance;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    private static final String TAG = SoundPlayer.class.getSimpleName();
    private SoundPool soundPool;
    /**
     * Maps a caller id to its SoundPool sample id. SparseIntArray.get returns 0 for a missing key,
     * which play and unload treat as not loaded.
     */
    private SparseIntArray sampleIds;

    private SoundPlayer() {
        sampleIds = new SparseIntArray();
        soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        soundPool.setOnLoadCompleteListener(this);
    }

    public void load(int id) {
        if (id == 1 && sampleIds.indexOfKey(id) < 0) {
            try (AssetFileDescriptor afd = AppContext.getContext().getAssets().openFd("packet.wav")) {
                // SoundPool loads asynchronously, so the id is stored at once while onLoadComplete
                // reports completion later.
                int sampleId = soundPool.load(afd, 1);
                sampleIds.put(id, sampleId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void play(int id) {
        if (id == 1) {
            int sampleId = sampleIds.get(id);
            if (sampleId != 0) {
                // Plays at full volume on both channels, priority 1, with no loop and normal rate.
                soundPool.play(sampleId, 1, 1, 1, 0, 1);
            }
        }
    }

    public void unload(int id) {
        if (id == 1) {
            int sampleId = sampleIds.get(id);
            if (sampleId != 0) {
                soundPool.unload(sampleId);
                sampleIds.delete(id);
            }
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Logger.log(TAG, "onLoadComplete sampleId:%d status:%d", sampleId, status);
    }
}
