/*
 * Checks IM login as the app performs it for a user already logged in to the app. The tests cover
 * login from the main screen, reuse of the cached user signature, and a manual run of the periodic
 * refresh worker. They also cover how failures and app logout reach IMLoginManager's listeners.
 * setUp logs Alice in to the app only, so each test chooses whether IM starts logged in or out.
 */
package app.tordazo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.tencent.imsdk.TIMManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.im.usersig.UserSig;
import app.tordazo.im.usersig.UserSigCache;
import app.tordazo.login.LoginActivity;
import app.tordazo.main.MainActivity;
import app.tordazo.user.UserManager;

/**
 * IM login as the main screen starts it, with the user signature the server issues, and the
 * periodic refresh of that signature.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
        AppDriver.loginAs(100001, "alice123");
    }

    @Test
    public void mainScreenLogsInToImWithServerSignature() throws Exception {
        // IM is logged out first so that launching the main screen has to perform the login
        // itself.
        TIMManager.getInstance().logout(null);
        driver.launch(MainActivity.class, new Intent());
        AppDriver.settle(800);
        assertEquals("100001", TIMManager.getInstance().getLoginUser());
        UserSig sig = UserSigCache.getInstance().getUserSig();
        assertEquals("100001", sig.userId);
        // The cached signature must belong to 100001 and its expiry, in epoch milliseconds, must
        // lie in the future.
        assertTrue(sig.expiredTimes > System.currentTimeMillis());
        assertTrue(IMLoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void refreshWorkerIsScheduledAndFetchesNewSignature() throws Exception {
        // Exactly one unique work named refresh_login_imtoken must already be enqueued when the
        // test starts.
        List<WorkInfo> scheduled = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("refresh_login_imtoken").get();
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());

        IMLoginManager.getInstance().loginIm();
        AppDriver.settle(500);
        // Logs in once so that a token is cached for the worker to replace.
        String oldToken = UserSigCache.getInstance().getUserSig().token;

        // Run the worker as WorkManager would when its time comes: on a background thread.
        ExecutorService background = Executors.newSingleThreadExecutor();
        // Hand-built WorkerParameters with a single-thread executor stand in for WorkManager, so
        // doWork runs off the main thread as it would when scheduled.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.singletonList("refresh_login_imtoken"), new WorkerParameters.RuntimeExtras(), 0, 0,
                background, new WorkManagerTaskExecutor(background), WorkerFactory.getDefaultWorkerFactory(), null, null);
        IMLoginTokenRefreshWorker worker = (IMLoginTokenRefreshWorker) WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(RuntimeEnvironment.getApplication(),
                        IMLoginTokenRefreshWorker.class.getName(), params);
        Future<ListenableWorker.Result> result = background.submit(worker::doWork);
        // The main looper is settled in 50 ms steps, at most 100 times, while the worker runs.
        // This lets any callbacks it waits on run, and caps the wait at about 5 seconds.
        for (int i = 0; i < 100 && !result.isDone(); i++) {
            AppDriver.settle(50);
        }
        background.shutdown();
        assertEquals(ListenableWorker.Result.success(), result.get());
        // Success alone is not enough: the cached token must differ from the one in use before,
        // and IM must still be logged in as 100001.
        assertNotEquals(oldToken, UserSigCache.getInstance().getUserSig().token);
        assertEquals("100001", TIMManager.getInstance().getLoginUser());
    }

    /** Starts an IM login and hands back what the listeners were told: "ok" or the failure text. */
    private static String loginIm() {
        // Holds the last outcome any callback reported. It stays null if neither callback fired
        // within the settle.
        AtomicReference<String> outcome = new AtomicReference<>();
        IMLoginManager.LoginListener listener = new IMLoginManager.LoginListener() {
            @Override
            public void onLoginFailed(String reason) {
                outcome.set(reason);
            }

            @Override
            public void onLoginSucceeded() {
                outcome.set("ok");
            }
        };
        IMLoginManager.getInstance().addLoginListener(listener);
        IMLoginManager.getInstance().loginIm();
        AppDriver.settle(500);
        // The listener is removed after each call, so repeated calls do not leave old listeners
        // writing to stale references.
        IMLoginManager.getInstance().removeLoginListener(listener);
        return outcome.get();
    }

    @Test
    public void cachedSignatureIsReusedAndFailuresReachListeners() throws Exception {
        assertEquals("ok", loginIm());
        String token = UserSigCache.getInstance().getUserSig().token;
        TIMManager.getInstance().logout(null);
        // A second login after an IM logout must reuse the cached signature, so the token is
        // unchanged.
        assertEquals("ok", loginIm());
        assertEquals(token, UserSigCache.getInstance().getUserSig().token);

        // A cached signature the IM service cannot resume nor accept: the failure names the code.
        UserSig unusable = new UserSig();
        unusable.userId = "100009";
        unusable.token = "";
        // The expiry is set one minute ahead, while the empty token and other user id make the
        // signature unusable for the IM service.
        unusable.expiredTimes = System.currentTimeMillis() + 60000;
        UserSigCache.getInstance().saveUserSig(unusable);
        TIMManager.getInstance().logout(null);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.im_login_failed_and_retry);
        // The failure text is the app's retry message followed by ", Code: " and the IM service's
        // error code.
        assertEquals(failed + ", Code: 6017", loginIm());

        // Logging out of the app leaves IM too; with no session a new signature needs the login screen.
        UserManager.getInstance().logout();
        AppDriver.settle(200);
        assertFalse(IMLoginManager.getInstance().isLoggedIn());
        assertNull(UserSigCache.getInstance().getUserSig());
        // With no app session, no listener is called, so the helper returns null and the login
        // screen is started instead.
        assertNull(loginIm());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
