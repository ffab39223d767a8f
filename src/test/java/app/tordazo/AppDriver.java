package app.tordazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.tordazo.api.ApiClient;
import app.tordazo.ksong.service.KSongService;
import app.tordazo.user.LoginSession;
import app.tordazo.user.UserManager;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import app.tordazo.ksong.download.LottieDownloadHub;
import app.tordazo.opus.player.OpusPlayService;
import app.tordazo.opus.player.PlayerManager;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import tordazo.stub.server.StubServer;

/**
 * Runs the app as Android would under Robolectric: the manifest's application, then activities in
 * the order the running one starts them, with results handed back to a caller that waits for one.
 * Work that comes back from the network is waited for.
 */
public class AppDriver {
    /** How long each placeholder sound and clip of the server stand-in lasts. */
    public static final int PLACEHOLDER_MILLIS = 1000;

    private static StubServer server;
    /** The application that startProcess last ran for (Robolectric makes one a test). */
    private static Application started;

    /** One activity on the stack, with the request code its caller waits on (or -1). */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<File> screens = new ArrayList<>();

    /** Starts the server stand-in once for the test JVM, at the manifest's address. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer().start(Integer.getInteger("stub.server.port", 8321));
        }
        return server;
    }

    /** Logs in through the app's own call and keeps the session, as the login screen does. */
    public static void loginAs(long userId, String password) {
        AtomicReference<String> reply = new AtomicReference<>();
        ApiClient.loginWithPassword(userId, password, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onError(int errorCode, String error) {
                reply.set("");
            }
        });
        for (int i = 0; i < 250 && reply.get() == null; i++) {
            settle(20);
        }
        UserManager.getInstance().saveSession(JSONUtil.fromJson(reply.get(), LoginSession.class));
    }

    /**
     * Robolectric binds no service by itself: create each service the app binds, as Android
     * would, and hand its binder to the calls that bind it. The download service, created in this
     * process, takes FileDownloader's message flow, which on a device stays in the service's own
     * process: it is handed back to the app's side, where the service's messages arrive.
     */
    public static void serveBoundServices() {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] types = {KSongService.class, OpusPlayService.class,
                FileDownloadService.SeparateProcessService.class, FileDownloadService.SharedMainProcessService.class};
        for (Class<?> type : types) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceType = (Class<? extends Service>) type;
            Intent intent = new Intent(app, serviceType);
            Service service = Robolectric.buildService(serviceType, intent).create().get();
            IBinder binder = service.onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceType), binder);
        }
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * What Android does as the app's process starts and Robolectric leaves undone, once a test:
     * creates the manifest's content providers (Facebook's initialises its SDK there). Also
     * gives the length that a device reads from a media file: each sound and clip the app plays
     * or measures here is one of the server stand-in's placeholders or a downloaded copy of one.
     * A test's own file may be given another (ShadowMediaPlayer.addMediaInfo). The app's
     * singletons outlive a test here, not a process: what they hold of an earlier test's process
     * (a dialog counted as shown, a bound player, the views listening to the download hub) is let
     * go.
     */
    private static void startProcess() {
        Application app = RuntimeEnvironment.getApplication();
        if (started == app) {
            return;
        }
        started = app;
        ReflectionHelpers.setField(ActivityCounter.getInstance(), "count", 0);
        ReflectionHelpers.setField(PlayerManager.getInstance(), "player", null);
        ReflectionHelpers.setStaticField(LottieDownloadHub.class, "instance", null);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PLACEHOLDER_MILLIS, 0));
        for (String dir : new String[]{"audio", "video"}) {
            for (String name : new File(AppDriver.class.getResource("/server/files/" + dir).getPath()).list()) {
                ShadowMediaMetadataRetriever.addMetadata(AppConfig.serverHost + "/files/" + dir + "/" + name,
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(PLACEHOLDER_MILLIS));
            }
        }
    }

    /** Grants every permission the manifest asks for. */
    public static void grantManifestPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /**
     * Lets posted work and replies from the server stand-in run, for about the given time. A pass
     * runs a bounded number of due tasks: a screen that keeps asking for frames (a marquee, an
     * animation) moves the clock at each frame, so a looper idle would never end.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            runDueTasks();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        runDueTasks();
    }

    private static void runDueTasks() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        startProcess();
        serveBoundServices();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        stack.add(new Entry(controller, -1));
        return controller.get();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The controller of the activity on top, for a test that moves it through its lifecycle. */
    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1).controller;
    }

    public List<File> screens() {
        return screens;
    }

    /**
     * Follows the app: opens each activity that the running one starts, hands results back, drops
     * finished activities, until nothing more happens. Returns the activity on top.
     */
    @SuppressWarnings("unchecked")
    public Activity follow(long settleMillis) throws Exception {
        for (int step = 0; step < 20; step++) {
            settle(settleMillis);
            boolean changed = false;
            Activity top = current();
            ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            Intent next;
            int requestCode = -1;
            if (forResult != null) {
                next = forResult.intent;
                requestCode = forResult.requestCode;
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } else {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup().visible();
                stack.add(new Entry(controller, requestCode));
                changed = true;
            }
            // Finished activities leave the stack; a result goes back to the caller waiting on it.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                Activity activity = entry.controller.get();
                if (activity.isFinishing()) {
                    stack.remove(i);
                    entry.controller.pause().stop().destroy();
                    if (entry.requestCode >= 0 && i > 0) {
                        ShadowActivity shadow = shadowOf(activity);
                        shadowOf(stack.get(i - 1).controller.get()).receiveResult(
                                new Intent(activity.getIntent()), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
        return current();
    }

    /** Draws the activity's window into a PNG under target/screens and returns the file. */
    public File saveScreen(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screens.add(file);
        return file;
    }
}
