/*
 * Holds one Handler for posting Runnables. init must run before getInstance, which returns null
 * until then. The Handler binds to the Looper of the thread that calls init, so posted work runs
 * on that thread.
 */
package tordazo.app.base.util;

import android.os.Handler;

public class MainHandler {

    private static MainHandler instance;

    private Handler handler = new Handler();

    public static MainHandler getInstance() {
        return instance;
    }

    public static void init() {
        instance = new MainHandler();
    }
//    1秒=1000毫秒=1,000,000微秒=1,000,000,000纳秒
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
