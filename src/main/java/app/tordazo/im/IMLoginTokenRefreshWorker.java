/*
 * Runs the periodic UserSig refresh that IMLoginManager schedules. When the app user is logged in,
 * it clears the cached signature and runs an IM login. It blocks the worker thread until a
 * listener reports the result. Adding the listener, calling loginIm and later removing the
 * listener are all posted to AppContext, so changes to the listener set run there and not on the
 * worker thread.
 */
package app.tordazo.im;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.tordazo.im.usersig.UserSigCache;
import app.tordazo.user.UserManager;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import java9.util.concurrent.CompletableFuture;

public class IMLoginTokenRefreshWorker extends Worker {
    public IMLoginTokenRefreshWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Logger.logMessage("IMLoginTokenRefreshWorker: doWork...");
        // A logged-out user counts as success, so the periodic work does not retry.
        if (!UserManager.getInstance().isLoggedIn()) {
            return Result.success();
        }
        // With the cache cleared, loginIm finds no cached signature and requests a new one from
        // the server.
        UserSigCache.getInstance().clear();
        final CompletableFuture<Boolean> f = new CompletableFuture<>();
        final IMLoginManager.LoginListener loginListener = new IMLoginManager.LoginListener() {
            @Override
            public void onLoginFailed(String msg) {
                Logger.logMessage("IMLoginTokenRefreshWorker: login fail: " + msg);
                f.complete(false);
            }

            @Override
            public void onLoginSucceeded() {
                f.complete(true);
            }
        };
        AppContext.getInstance().post(() -> {
            IMLoginManager.getInstance().addLoginListener(loginListener);
            IMLoginManager.getInstance().loginIm();
        });
        try {
            // Waits with no timeout. A false result, an interruption or any other exception falls
            // through to Result.retry, which lets WorkManager schedule the work again.
            Boolean success = f.get();
            if (success) {
                return Result.success();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppContext.getInstance().post(() -> {
                IMLoginManager.getInstance().removeLoginListener(loginListener);
            });
        }
        return Result.retry();
    }
}
