package app.tordazo.ksong.download;

import com.liulishuo.filedownloader.model.b_2;

import d.j.a.a;
import d.j.a.i_2;
import d.j.a.q;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that starts downloads by url and file name. It forwards b and d of each task to every
 * registered DownloadCallback still reachable.
 */
public class LottieDownloadHub extends i_2 {
    public interface DownloadCallback {
        void onDownloaded(String tag, String fileName);
        void onFailed();
    }

    /**
     * Weak references keep a registered callback from holding its owner alive. Entries whose
     * target is gone stay in the list and are skipped when notifying.
     */
    private final List<WeakReference<DownloadCallback>> listeners = new ArrayList<>();

    private static LottieDownloadHub instance;

    private LottieDownloadHub() {}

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
    protected void b(a task) {
        for (WeakReference<DownloadCallback> listener : listeners) {
            final DownloadCallback callback = listener.get();
            if (null != callback) {
                // startDownload passes the url to task.s, and here task.a() is cast to String.
                // Tasks reaching this listener must therefore carry a String.
                callback.onDownloaded((String) task.a(), task.getPath());
            }
        }
    }

    @Override
    protected void d(a task, Throwable e) {
        for (WeakReference<DownloadCallback> listener : listeners) {
            final DownloadCallback callback = listener.get();
            if (null != callback) {
                callback.onFailed();
            }
        }
    }

    @Override
    protected void k(a task) {

    }

    @Override
    protected void g(a task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void h(a task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void f(a task, int soFarBytes, int totalBytes) {

    }

    public void start(String url, String fileName) {
        // Uses the hub itself as the task listener, so registered callbacks get the result.
        startDownload(url, fileName, LottieDownloadHub.this);
    }


    public void addListener(DownloadCallback listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * With a listener other than this hub, callbacks registered here are not told about that task.
     */
    public void startDownload(String url, String  fileName, i_2 downloadListener) {
        if (b_2.a(q.e().j(url, fileName))) {
            return;
        }

        a  task = q.e().d(url);
        task.s(url);
        task.i(fileName);
        task.O(downloadListener);
        task.start();
    }

    public void removeListener(DownloadCallback listener) {
        // Only the first matching entry is removed, so a callback added twice needs two removals.
        // Cleared references are left in place.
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
