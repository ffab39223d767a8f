/*
 * Downloads a song's play URL to a local music file through the FileDownloader library, records
 * the finished song in the local database, and passes each download event to every registered
 * callback. enqueue checks the database and the library's task status, then startTask creates a
 * task tagged with the SongInfo and listened to by this object. The library then calls pending,
 * progress, completed or error with that task. The tasks map holds each started song, keyed by
 * songId, until it completes or fails. Callbacks are held weakly under a name, so a collected
 * listener simply stops receiving events.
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
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import tordazo.app.base.util.MediaUtil;

import androidx.collection.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager extends FileDownloadListener {

    private static final String TAG = "c";

    /**
     * Created lazily by getInstance and shared by every caller, so the callback and task maps are
     * app-wide.
     */
    private static DownloadManager instance;

    /**
     * Keyed by a caller-chosen name, so adding under an existing name replaces the earlier
     * callback; a collected callback is skipped but its entry stays until removeCallback.
     */
    private ArrayMap<String, WeakReference<DownloadCallback>> callbacks = new ArrayMap<>();
    /**
     * Songs whose download has started and not yet completed or failed, keyed by songId; pause
     * leaves entries in place.
     */
    private ArrayMap<String, SongInfo> tasks = new ArrayMap<>();

    private DownloadManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a manager.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void addCallback(String name, DownloadCallback callback) {
        callbacks.put(name, new WeakReference<>(callback));
    }

    public void removeCallback(String name) {
        callbacks.remove(name);
    }

    /**
     * The id depends on both url and path, so one URL saved to two paths gives two tasks; false
     * must match the flag startTask passes to setPath, or the ids used by pause and enqueue would
     * not match the running task.
     */
    public int generateTaskId(String url, String path) {
        return FileDownloadUtils.generateId(url, path, false);
    }

    /**
     * Returns the library's status byte, read with FileDownloadStatus helpers such as isIng.
     */
    public byte getStatus(int downloadId, String path) {
        return FileDownloader.getImpl().getStatus(downloadId, path);
    }

    /**
     * Returns a copy, so callers can iterate while downloads add or remove entries.
     */
    public List<SongInfo> getActiveTasks() {
        return new ArrayList<>(tasks.values());
    }

    public long getDownloadedBytes(int downloadId) {
        return FileDownloader.getImpl().getSoFar(downloadId);
    }

    public long getTotalBytes(int downloadId) {
        return FileDownloader.getImpl().getTotal(downloadId);
    }

    /**
     * Stopping is reported by pause itself through onStopped, so nothing is sent here.
     */
    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        String url = task.getUrl();
        Logger.log(TAG, "progress url:%s soFarBytes:%s totalBytes:%s", url, soFarBytes, totalBytes);

        // The tag is the SongInfo set in startTask; every callback gets that same object.
        SongInfo songInfo = (SongInfo) task.getTag();
        for (WeakReference<DownloadCallback> weakRef : callbacks.values()) {
            DownloadCallback callback = weakRef.get();
            if (callback != null) {
                callback.onProgress(songInfo, soFarBytes, totalBytes);
            }
        }
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        String url = task.getUrl();
        String path = task.getPath();

        Logger.log(TAG, "completed url:%s path:%s", url, path);

        long currentTime = System.currentTimeMillis();
        SongInfo songInfo = (SongInfo) task.getTag();
        // The duration is read from the finished file on disk, not taken from the original
        // SongInfo.
        songInfo.duration = MediaUtil.getAudioDuration(task.getTargetFilePath());
        songInfo.updateTime = currentTime;
        // A new download gets equal create and update times, then is inserted as a new row.
        songInfo.createTime = currentTime;
        TordazoDataBase.getInstance().opusDao().insert(songInfo);

        // Removed before callbacks run, so a callback calling getActiveTasks no longer sees this
        // song.
        tasks.remove(songInfo.songId);

        for (WeakReference<DownloadCallback> weakRef : callbacks.values()) {
            DownloadCallback callback = weakRef.get();
            if (callback != null) {
                callback.onComplete(songInfo);
            }
        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        String url = task.getUrl();
        Logger.log(TAG, "error url:%s errMsg:%s", url, e.getMessage());

        SongInfo songInfo = (SongInfo) task.getTag();
        // A failed song leaves the active set; enqueue can start it again because it was never
        // inserted.
        tasks.remove(songInfo.songId);

        for (WeakReference<DownloadCallback> weakRef : callbacks.values()) {
            DownloadCallback callback = weakRef.get();
            if (callback != null) {
                callback.onError(songInfo, e);
            }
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
        for (WeakReference<DownloadCallback> weakRef : callbacks.values()) {
            DownloadCallback callback = weakRef.get();
            if (callback != null) {
                callback.onPending(songInfo);
            }
        }
        // Forwards the pending byte counts as a progress event, so listeners get a first progress
        // value right after onPending.
        progress(task, soFarBytes, totalBytes);
    }


    ///////////////////////////////////////////////////////////////////////////
    // custom method
    ///////////////////////////////////////////////////////////////////////////

    public void pause(SongInfo songInfo) {
        // Rebuilds the id from songInfo.path, which startTask sets; the same SongInfo passed to
        // enqueue must be used or the id will not match.
        int downId = generateTaskId(songInfo.getPlayUrl(), songInfo.path);
        // clear drops the library's record for this id and path.
        FileDownloader.getImpl().clear(downId, songInfo.path);
        for (WeakReference<DownloadCallback> weakRef : callbacks.values()) {
            DownloadCallback callback = weakRef.get();
            if (callback != null) {
                callback.onStopped(songInfo);
            }
        }
    }

    /**
     * Returns the stored SongInfo if the song is already in the database, otherwise null, both
     * when a download is already running and when a new one starts; results of a new download
     * arrive only through callbacks.
     */
    public SongInfo enqueue(SongInfo songInfo) {
        String path = FileUtils.musicPath(songInfo.songId, songInfo.getPlayUrl(), true);
        SongInfo download = TordazoDataBase.getInstance().opusDao().findById(songInfo.songId);
        if (download != null) {
            Logger.log(TAG, "music id:%s path:%s already downloaded", songInfo.songId, path);
            return download;
        }

        int downId = generateTaskId(songInfo.getPlayUrl(), path);
        // isIng is true for any in-flight state, so a second enqueue of a running song starts
        // nothing.
        if (FileDownloadStatus.isIng(FileDownloader.getImpl().getStatus(downId, path))) {
            Logger.log(TAG, "music id:%s path:%s is downloading", songInfo.songId, path);
            return null;
        }

        startTask(songInfo, path);
        return null;
    }

    private void startTask(SongInfo songInfo, String path) {
        // Registered before start, so the entry exists when the first callback fires.
        tasks.put(songInfo.songId, songInfo);
        // Stored on the song so pause can rebuild the task id later.
        songInfo.path = path;

        BaseDownloadTask task = FileDownloader.getImpl().create(songInfo.getPlayUrl());
        task.setPath(path, false);
        task.setTag(songInfo);
        task.setListener(this);
        task.start();
    }
}
