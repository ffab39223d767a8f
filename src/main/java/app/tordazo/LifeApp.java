/*
 * An application subclass that sets up SDKs in initialize and tracks activities through lifecycle
 * callbacks. The tracker keeps the list of created activity class names, the resumed activity's
 * name and a count of started activities. It uses that count to tell IMManager when the app enters
 * the foreground or background. Every resume also runs a login check.
 */
package app.tordazo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import app.tordazo.common.face.EmojiManager;
import app.tordazo.im.IMLoginManager;
import app.tordazo.im.IMManager;
import app.tordazo.login.LoginChecker;
import app.tordazo.login.WeChatLogin;
import app.tordazo.push.FcmTokenManager;

import com.google.firebase.FirebaseApp;
import com.liulishuo.filedownloader.FileDownloader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.opensource.svgaplayer.SVGACache;
import com.opensource.svgaplayer.SVGAParser;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.ugc.TXUGCBase;

import tordazo.app.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class LifeApp extends AppContext {

    /**
     * The list is keyed by class name, not by instance. With two instances of one class alive,
     * destroying one removes only one entry, so isActivityAlive stays true until both are gone.
     * Both are kept by the application object, whose callbacks fill them.
     */
    private final List<String> activityNames = new ArrayList<>();

    /**
     * Set on resume and cleared on pause only when the pausing activity's class name matches it.
     */
    private String resumedActivityName;
    private LoginChecker loginHelper;

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isActivityAlive(String activityName) {
        return activityNames.contains(activityName);
    }

    @Override
    public boolean isActivityResumed(String activityName) {
        return TextUtils.equals(resumedActivityName, activityName);
    }

    @Override
    protected void initialize() {
        // debugMode is set to false before Crashlytics is configured, so collection is turned on.
        AppContext.debugMode = false;
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!AppContext.debugMode);
        SVGACache.INSTANCE.onCreate(this, SVGACache.Type.FILE);
        SVGAParser.Companion.shareParser().init(this);
        WeChatLogin.instance.register(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        FcmTokenManager.fetchToken();
        IMManager.getInstance().init(this);
        IMLoginManager.getInstance().scheduleTokenRefresh();
        EmojiManager.loadGroups();
        FileDownloader.setup(this);
        loginHelper = new LoginChecker();
        // Reading AppConfig here runs its static loading from manifest meta-data if that has not
        // happened yet.
        TXUGCBase.getInstance().setLicence(this, AppConfig.ugcLicenceUrl, AppConfig.ugcKey);
        TXLiveBase.setConsoleEnabled(true);
        TXLiveBase.setLogLevel(1);
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    protected void release() {
        IMManager.getInstance().release();
    }

    class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private int startedActivityCount = 0;
        private boolean changingConfigurations;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityNames.add(activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;

            // Foreground is reported only when the count goes from zero to one and the previous
            // stop was not a configuration change. Example: rotating the only activity stops it (1
            // to 0) and starts it again (0 to 1), and neither step sends an event.
            if (startedActivityCount == 1 && !changingConfigurations) {
                // 应用进入前台
                IMManager.getInstance().onEnterForeground();
            }
            // Reset after each start, so the flag only affects the first start after a
            // configuration-change stop.
            changingConfigurations = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Any activity's resume runs the login check before its name is recorded.
            loginHelper.checkLogin();
            resumedActivityName = activity.getComponentName().getClassName();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (TextUtils.equals(activity.getComponentName().getClassName(), resumedActivityName)) {
                resumedActivityName = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;

            if (startedActivityCount == 0 && !activity.isChangingConfigurations()) {
                // 应用进入后台
                IMManager.getInstance().onEnterBackground();
            }
            // Kept for the next onActivityStarted, which reads it to skip the foreground event
            // after a configuration change.
            changingConfigurations = activity.isChangingConfigurations();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // List.remove(Object) drops only the first matching name.
            activityNames.remove(activity.getComponentName().getClassName());
        }
    }
}
