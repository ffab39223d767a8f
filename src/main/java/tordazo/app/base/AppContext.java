package tordazo.app.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.work.Configuration;

/**
 * The application base: a process-wide instance, a main-thread handler and hooks that the app's
 * own Application subclass overrides. The instance is set in onCreate, before initialize() runs.
 * WorkManager initializes itself on first use from the configuration given here.
 */
public class AppContext extends Application implements Configuration.Provider {

    /** Written by the app at start-up. */
    public static boolean debugMode;

    /** When set, a tap on one's own avatar in a group chat adds a mention of oneself. */
    public static boolean selfMentionEnabled;

    /** Passed on to the main screen's guide builder. */
    public static boolean guideFlag;

    private static AppContext instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext getContext() {
        return instance;
    }

    public static AppContext get() {
        return instance;
    }

    public static AppContext getApplication() {
        return instance;
    }

    public static AppContext getAppContext() {
        return instance;
    }

    /**
     * The main-thread handler, for callers that post work to it.
     */
    public static Handler getExecutor() {
        return instance.handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initialize();
    }

    @Override
    public void onTerminate() {
        release();
        super.onTerminate();
    }

    /**
     * Runs once from onCreate, after getInstance() is set.
     */
    protected void initialize() {
    }

    /**
     * Runs from onTerminate.
     */
    protected void release() {
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public boolean isDebug() {
        return debugMode;
    }

    public boolean isTestMode() {
        return false;
    }

    public boolean isActivityAlive(String activityName) {
        return false;
    }

    public boolean isActivityResumed(String activityName) {
        return false;
    }

    /**
     * Whether works saved without a user (uid 0) are listed among the local works.
     */
    public boolean isLocalScanEnabled() {
        return false;
    }

    /**
     * A hook for a screen's root view; the base applies nothing to it.
     */
    public void attach(View view) {
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
