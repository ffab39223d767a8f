/*
 * Downloads a Lottie file once per url and records it in lottieDao as a pair of id and local path.
 * download derives both values from the url and checks for a stored pair. If that pair's file
 * still exists on disk, the method returns. Otherwise it starts a task, unless the library reports
 * the same url and path as already running. Only completed writes the pair; errors and other
 * events are ignored.
 */
package app.tordazo.ksong.download;

import android.text.TextUtils;

import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.StringPair;
import app.tordazo.util.FileUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import common.app.core.log.Logger;

import java.io.File;

public class LottieDownloader extends FileDownloadListener {
    private static final String TAG = "a";

    private static LottieDownloader instance;

    private LottieDownloader() {}

    public static LottieDownloader getInstance() {
        if (instance == null) {
            synchronized (LottieDownloader.class) {
                if (instance == null) {
                    instance = new LottieDownloader();
                }
            }
        }
        return instance;
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        Logger.log(TAG, "completed url:%s path:%s", task.getUrl(), task.getPath());

        // The tag is the StringPair built in enqueueDownload, so the stored row links the id to
        // the path the file was written to.
        StringPair sp = (StringPair) task.getTag();
        TordazoDataBase.getInstance().lottieDao().insert(sp);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    public void download(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The id comes from FileUtils.getFileNameWithoutExt, while the path is built from the text
        // after the last slash. For a url with no slash, lastIndexOf returns -1, so substring(0)
        // passes the whole url.
        String id = FileUtils.getFileNameWithoutExt(url);
        String path = FileUtils.lottieFilePath(url.substring(url.lastIndexOf("/") + 1));

        // Looks up a previous download by the derived id. Two urls that end in the same file name
        // share one record.
        StringPair  sp = TordazoDataBase.getInstance().lottieDao().findById(id);
        // A stored record whose file is gone is dropped so the file gets downloaded again
        if (sp != null) {
            if (!new File(sp.second).exists()) {
                TordazoDataBase.getInstance().lottieDao().delete(sp);
                sp = null;
                Logger.log(TAG, "lottie id:%s re-downloaded", id);
            }
        }

        if (sp != null) {
            Logger.log(TAG, "lottie id:%s already downloaded", id);
            return;
        }

        // While a task for this url and path is running, repeated calls start nothing new and only
        // log.
        if (FileDownloadStatus.isIng(FileDownloader.getImpl().getStatus(url, path))) {
            Logger.log(TAG, "lottie id:%s is downloading", id);
        } else {
            enqueueDownload(id, url, path);
            Logger.log(TAG, "lottie id:%s begin download", id);
        }
    }

    /**
     * The pair is written to lottieDao only in completed, not here. So a task that never reaches completed leaves
     * no record, and the next download() call starts it again.
     */
    private void enqueueDownload(String id, String url, String path) {
        StringPair sp = new StringPair();
        sp.first = id;
        sp.second = path;

        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        // false tells the library that path is the target file itself, not a directory to place it
        // in.
        task.setPath(path, false);
        task.setTag(sp);
        task.setListener(this);
        task.start();
    }
}
