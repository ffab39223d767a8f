/*
 * Downloads a song's original-quality URL for a single callback, held weakly so this listener,
 * which the library keeps while the task runs, does not keep the caller alive. download skips work
 * when a task for that URL and path is already in flight, and startTask records the target path on
 * the song before starting. On completion the existing database row is updated rather than
 * inserted, so the song must already be stored. clear drops the callback; downloads keep running
 * and later events are only logged.
 */
package app.tordazo.music.download;

import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongInfo;
import app.tordazo.util.FileUtils;

import common.app.core.log.Logger;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.lang.ref.WeakReference;

public class WeakDownloadListener extends FileDownloadListener {

    private static final String TAG = "a";

    /**
     * Weak so a finished screen can be collected while its download still runs.
     */
    private final WeakReference<DownloadCallback> callbackRef;

    public WeakDownloadListener(DownloadCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        String url = task.getUrl();
        Logger.log(TAG, "progress url:%s soFarBytes:%s totalBytes:%s", url, soFarBytes, totalBytes);
        SongInfo songInfo = (SongInfo) task.getTag();
        DownloadCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onProgress(songInfo, soFarBytes, totalBytes);
        }
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        String url = task.getUrl();
        String path = task.getPath();

        Logger.log(TAG, "completed url:%s path:%s", url, path);

        // Only updateTime changes, and update is used instead of insert, so this relies on the
        // song already having a row.
        long currentTime = System.currentTimeMillis();
        SongInfo songInfo = (SongInfo) task.getTag();
        songInfo.updateTime = currentTime;
        TordazoDataBase.getInstance().opusDao().update(songInfo);

        DownloadCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onComplete(songInfo);
        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        String url = task.getUrl();
        Logger.log(TAG, "error url:%s errMsg:%s", url, e.getMessage());

        SongInfo songInfo = (SongInfo) task.getTag();
        DownloadCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onError(songInfo, e);
        }
    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        String url = task.getUrl();
        String path = task.getPath();
        Logger.log(TAG, "pending url:%s path:%s", url, path);

        SongInfo songInfo = (SongInfo) task.getTag();
        DownloadCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onPending(songInfo);
        }
        // Sends the pending byte counts on as a first progress event.
        progress(task, soFarBytes, totalBytes);
    }


    ///////////////////////////////////////////////////////////////////////////
    // custom method
    ///////////////////////////////////////////////////////////////////////////

    public void clear() {
        // Does not stop the download; later events simply find a null callback.
        this.callbackRef.clear();
    }

    public void download(SongInfo songInfo) {
        // Uses the song's original URL and the same musicPath helper with that URL, giving a path
        // separate from the play-URL download.
        String path = FileUtils.musicPath(songInfo.songId, songInfo.original, true);
        // This status overload takes the URL and path directly instead of a precomputed id.
        if (FileDownloadStatus.isIng(FileDownloader.getImpl().getStatus(songInfo.original, path))) {
            Logger.log(TAG, "origin music id:%s path:%s is downloading", songInfo.songId, path);
            return;
        }

        startTask(songInfo, path);
    }

    private void startTask(SongInfo songInfo, String path) {
        // Set before start so completed writes originalPath into the database row.
        songInfo.originalPath = path;

        BaseDownloadTask task = FileDownloader.getImpl().create(songInfo.original);
        task.setPath(path);
        task.setTag(songInfo);
        task.setListener(this);
        task.start();
    }
}
