package app.tordazo.music.download;

import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongInfo;
import app.tordazo.util.FileUtils;

import common.app.core.log.Logger;

import d.j.a.a;
import d.j.a.i_2;
import d.j.a.q;

import tordazo.app.base.util.MediaUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared download hub. It sends each event to every named callback and tracks unfinished songs by
 * songId.
 */
public class DownloadManager extends i_2 {

    private static final String TAG = "c";

    private static DownloadManager instance;

    /**
     * Keyed by name, so registering again under an existing name replaces the earlier callback.
     * Callbacks are held weakly, so registrants must keep their own strong reference.
     */
    private c.e.a<String, WeakReference<DownloadCallback>> callbacks = new c.e.a<>();
    /**
     * Holds songs started through startTask. They are removed on completion or error.
     */
    private c.e.a<String, SongInfo> tasks = new c.e.a<>();

    private DownloadManager() {

    }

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

    public int generateTaskId(String url, String path) {
        return d.j.a.h0.f_2.s(url, path, false);
    }

    public byte getStatus(int downloadId, String path) {
        return q.e().i(downloadId, path);
    }

    public List<SongInfo> getActiveTasks() {
        // A copy, so callers can iterate it while download events remove entries.
        return new ArrayList<>(tasks.values());
    }

    public long getDownloadedBytes(int downloadId) {
        return q.e().h(downloadId);
    }

    public long getTotalBytes(int downloadId) {
        return q.e().k(downloadId);
    }

    @Override
    protected void f(a task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void h(a task, int soFarBytes, int totalBytes) {
        String url = task.o();
        Logger.log(TAG, "progress url:%s soFarBytes:%s totalBytes:%s", url, soFarBytes, totalBytes);

        SongInfo songInfo = (SongInfo) task.a();
        for (WeakReference<DownloadCallback> weakRef : callbacks.values()) {
            DownloadCallback callback = weakRef.get();
            if (callback != null) {
                callback.onProgress(songInfo, soFarBytes, totalBytes);
            }
        }
    }

    @Override
    protected void b(a task) {
        String url = task.o();
        String path = task.getPath();

        Logger.log(TAG, "completed url:%s path:%s", url, path);

        long currentTime = System.currentTimeMillis();
        SongInfo songInfo = (SongInfo) task.a();
        // Duration is read from the downloaded file. createTime and updateTime share one
        // timestamp, and the song is inserted as a new row.
        songInfo.duration = MediaUtil.getAudioDuration(task.k());
        songInfo.updateTime = currentTime;
        songInfo.createTime = currentTime;
        TordazoDataBase.getInstance().opusDao().insert(songInfo);

        // Removed before notifying, so a callback that calls getActiveTasks no longer sees this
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
    protected void d(a task, Throwable e) {
        String url = task.o();
        Logger.log(TAG, "error url:%s errMsg:%s", url, e.getMessage());

        SongInfo songInfo = (SongInfo) task.a();
        // Removed before notifying, as on completion.
        tasks.remove(songInfo.songId);

        for (WeakReference<DownloadCallback> weakRef : callbacks.values()) {
            DownloadCallback callback = weakRef.get();
            if (callback != null) {
                callback.onError(songInfo, e);
            }
        }
    }

    @Override
    protected void k(a task) {

    }

    @Override
    protected void g(a task, int soFarBytes, int totalBytes) {
        String url = task.o();
        String path = task.getPath();
        Logger.log(TAG, "pending url:%s path:%s", url, path);

        SongInfo songInfo = (SongInfo) task.a();
        for (WeakReference<DownloadCallback> weakRef : callbacks.values()) {
            DownloadCallback callback = weakRef.get();
            if (callback != null) {
                callback.onPending(songInfo);
            }
        }
        // After onPending, the same byte counts also go out through progress handling.
        h(task, soFarBytes, totalBytes);
    }


    ///////////////////////////////////////////////////////////////////////////
    // custom method
    ///////////////////////////////////////////////////////////////////////////

    public void pause(SongInfo songInfo) {
        // The id is rebuilt from the play URL and the path stored by startTask, so songInfo.path
        // must already be set.
        int downId = generateTaskId(songInfo.getPlayUrl(), songInfo.path);
        q.e().c(downId, songInfo.path);
        // onStopped is sent to every callback unconditionally, whatever the pause call found.
        for (WeakReference<DownloadCallback> weakRef : callbacks.values()) {
            DownloadCallback callback = weakRef.get();
            if (callback != null) {
                callback.onStopped(songInfo);
            }
        }
    }

    /**
     * Returns the stored song if its songId is already in the database. Returns null both when a
     * download starts and when one is already running, so callers learn progress only through
     * callbacks.
     */
    public SongInfo enqueue(SongInfo songInfo) {
        String path = FileUtils.musicPath(songInfo.songId, songInfo.getPlayUrl(), true);
        SongInfo download = TordazoDataBase.getInstance().opusDao().getBySongId(songInfo.songId);
        if (download != null) {
            Logger.log(TAG, "music id:%s path:%s already downloaded", songInfo.songId, path);
            return download;
        }

        int downId = generateTaskId(songInfo.getPlayUrl(), path);
        if (com.liulishuo.filedownloader.model.b_2.a(q.e().i(downId, path))) {
            Logger.log(TAG, "music id:%s path:%s is downloading", songInfo.songId, path);
            return null;
        }

        startTask(songInfo, path);
        return null;
    }

    private void startTask(SongInfo songInfo, String path) {
        // The path is stored on the song so pause can rebuild the same task id later.
        tasks.put(songInfo.songId, songInfo);
        songInfo.path = path;

        a task = q.e().d(songInfo.getPlayUrl());
        task.z(path, false);
        task.s(songInfo);
        task.O(this);
        task.start();
    }
}
