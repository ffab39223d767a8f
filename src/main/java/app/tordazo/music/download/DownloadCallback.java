/*
 * Receives a song download's lifecycle events: queued, byte progress, failure, successful finish,
 * or a manual stop.
 */
package app.tordazo.music.download;

import app.tordazo.model.SongInfo;

public interface DownloadCallback {

    void onPending(SongInfo songInfo);

    void onProgress(SongInfo songInfo, long soFarBytes, long totalBytes);

    void onError(SongInfo songInfo, Throwable e);

    void onComplete(SongInfo songInfo);

    void onStopped(SongInfo songInfo);
}
