/*
 * Starts file downloads through the FileDownloader library and passes each task's result to
 * callbacks held by weak reference. start makes the singleton itself the task listener. Its
 * completed and error hooks then walk the registered callbacks and hand each one the task's tag,
 * which startDownload set to the url. completed also passes the saved path. startDownload accepts
 * any other listener as well, and the callbacks here never hear about such tasks. The remaining
 * lifecycle hooks are empty, so progress, pause, pending and warn events are dropped.
 */
package app.tordazo.ksong.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that starts downloads by url and file name. It forwards completed and error of each
 * task to every registered DownloadCallback still reachable.
 */
public class LottieDownloadHub extends FileDownloadListener {
    /**
     * Receives the outcome of a task started through this hub. tag is the download url, and
     * fileName is the path that was given to start.
     */
    public interface DownloadCallback {
        void onDownloaded(String tag, String fileName);
        void onFailed(String tag);
    }

    /**
     * Weak references let a registered callback be garbage collected even if removeListener is
     * never called. Dispatch and removal skip entries whose referent is gone.
     */
    private final List<WeakReference<DownloadCallback>> listeners = new ArrayList<>();

    private static LottieDownloadHub instance;

    private LottieDownloadHub() {}

    /**
     * Creates the instance lazily on the first call, checking again inside the class lock before
     * constructing it.
     */
    public static LottieDownloadHub getInstance() {
        if (instance == null) {
            synchronized (LottieDownloadHub.class) {
                if (instance == null) {
                    instance = new LottieDownloadHub();
                }
            }
        }
        return instance;
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        for (WeakReference<DownloadCallback> listener : listeners) {
            final DownloadCallback callback = listener.get();
            if (null != callback) {
                // startDownload passes the url to task.setTag, and here task.getTag() is cast to String.
                // Tasks reaching this listener must therefore carry a String.
                callback.onDownloaded((String) task.getTag(), task.getPath());
            }
        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        for (WeakReference<DownloadCallback> listener : listeners) {
            final DownloadCallback callback = listener.get();
            if (null != callback) {
                // Callbacks receive only the url tag; the Throwable stays here.
                callback.onFailed((String) task.getTag());
            }
        }
    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    public void start(String url, String fileName) {
        startDownload(url, fileName, LottieDownloadHub.this);
    }


    /**
     * Every call adds a new entry, so registering the same callback twice makes it receive each
     * event twice.
     */
    public void addListener(DownloadCallback listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public void startDownload(String url, String  fileName, FileDownloadListener downloadListener) {
        // If the library reports this url and path as still in progress, the method returns
        // without creating a task. downloadListener is then not attached to the running one, so it
        // hears nothing from it.
        if (FileDownloadStatus.isIng(FileDownloader.getImpl().getStatus(url, fileName))) {
            return;
        }

        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        // completed and error cast this tag back to String when they report to callbacks.
        task.setTag(url);
        task.setPath(fileName);
        task.setListener(downloadListener);
        task.start();
    }

    public void removeListener(DownloadCallback listener) {
        // Matches by reference and removes only the first matching entry, so a callback added
        // twice keeps one registration.
        for (int i=0; i<listeners.size(); i++) {
            final DownloadCallback callback = listeners.get(i).get();
            if (null != callback) {
                if (callback == listener) {
                    listeners.remove(i);
                    break;
                }
            }
        }
    }
}
