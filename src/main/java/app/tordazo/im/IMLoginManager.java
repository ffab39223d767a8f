/*
 * Logs the current user into the Tencent IM SDK and reports the outcome to the registered
 * LoginListener objects. loginIm auto-logs in with a cached UserSig that has not expired.
 * Otherwise it fetches a new UserSig from the server, caches it with a 24-hour expiry and runs a
 * full login with its token. The SDK error code decides the next step: fall back to a full login,
 * retry once from scratch through logoutIm and loginIm, sign the app user out, or notify
 * listeners. freshLoginRetried is shared by these callbacks.
 */
package app.tordazo.im;

import android.text.TextUtils;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.im.usersig.UserSig;
import app.tordazo.im.usersig.UserSigCache;
import app.tordazo.login.LoginActivity;
import app.tordazo.push.FcmTokenManager;
import app.tordazo.user.UserManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import app.tordazo.im.base.TordazoIMException;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class IMLoginManager {
    /**
     * Each notification first copies the set into a list, so a listener can add or remove itself
     * inside its callback without breaking the iteration.
     */
    private Set<LoginListener> loginListeners = new HashSet<>();

    private static IMLoginManager instance;

    /**
     * Set when a full-login failure starts the logout-and-login retry. It is cleared on a
     * successful login and whenever a failure is reported, so a second qualifying failure in a row
     * is reported instead of retried.
     */
    private boolean freshLoginRetried;

    private IMLoginManager() {
    }

    /**
     * Passes only the user id, not the token. Each error is logged and recorded in Crashlytics.
     * Codes 6226, 6026, 9519 and -10001 fall back to a full login with the same UserSig. Code 6208
     * signs the user out of both IM and the app and opens the login screen. Any other code
     * notifies the listeners.
     */
    private void doIMSDKAutoLogin(final UserSig userSig) {
        TUIKit.autoLogin(userSig.userId, new IUIKitCallBack() {
            @Override
            public void onError(String module, int code, String desc) {
                Logger.log("IMLogin", String.format("doIMSDKAutoLogin onError: %d, %s", code, desc));
                FirebaseCrashlytics.getInstance().recordException(new TordazoIMException("autoLogin", code, desc));
                if (6226 == code) {
                    doIMSDKLogin(userSig);
                } else if (6026 == code || 9519 == code || -10001 == code) {
                    doIMSDKLogin(userSig);
                } else if (6208 == code) {
                    // Listeners are not notified on this path; control passes to the login screen
                    // instead.
                    logoutIm();
                    UserManager.getInstance().logout();
                    LoginActivity.start();
                } else {
                    if (loginListeners != null && !loginListeners.isEmpty()) {
                        ArrayList<LoginListener> listeners = new ArrayList<>(loginListeners);
                        for (LoginListener listener : listeners) {
                            listener.onLoginFailed(AppContext.getInstance().getString(R.string.im_login_failed_and_retry));
                        }
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                Logger.log("IMLogin", "doIMSDKAutoLogin onSuccess");
                // The push token is registered after every successful login, on both the auto and
                // the full path.
                FcmTokenManager.registerToken();
                if (loginListeners != null && !loginListeners.isEmpty()) {
                    ArrayList<LoginListener> listeners = new ArrayList<>(loginListeners);
                    for (LoginListener listener : listeners) {
                        listener.onLoginSucceeded();
                    }
                }
            }
        });
    }

    private void doIMSDKLogin(UserSig userSig) {
        TUIKit.login(userSig.userId, userSig.token, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                Logger.log("IMLogin", "doIMSDKLogin onSuccess.");
                freshLoginRetried = false;
                FcmTokenManager.registerToken();
                if (loginListeners != null && !loginListeners.isEmpty()) {
                    ArrayList<LoginListener> listeners = new ArrayList<>(loginListeners);
                    for (LoginListener listener : listeners) {
                        listener.onLoginSucceeded();
                    }
                }
            }

            @Override
            public void onError(String module, int code, String desc) {
                Logger.log("IMLogin", String.format("doIMSDKLogin failed: %d, %s", code, desc));
                FirebaseCrashlytics.getInstance().recordException(new TordazoIMException("login", code, desc));
                // A qualifying code on the first failure runs logoutIm, which clears UserSigCache,
                // and then restarts loginIm. Codes 70001 to 70500 count inclusively. For example,
                // 70010 on the first failure is retried; the same code on the retry reaches the
                // else branch, and listeners get the message with ", Code: 70010" appended.
                if (!freshLoginRetried && (6206 == code || 6208 == code || (code >= 70001 && code <= 70500)
                        || -10001 == code
                        || 6207 == code)) {
                    freshLoginRetried = true;
                    logoutIm();
                    loginIm();
                } else {
                    freshLoginRetried = false;
                    if (loginListeners != null && !loginListeners.isEmpty()) {
                        ArrayList<LoginListener> listeners = new ArrayList<>(loginListeners);
                        for (LoginListener listener : listeners) {
                            listener.onLoginFailed(AppContext.getInstance().getString(R.string.im_login_failed_and_retry) + ", Code: " + code);
                        }
                    }
                }

            }
        });
    }

    /**
     * Creates the one shared instance lazily and checks again inside the lock, so two threads that
     * arrive together create only one instance.
     */
    public static IMLoginManager getInstance() {
        if (instance == null) {
            synchronized (IMLoginManager.class) {
                if (instance == null) {
                    instance = new IMLoginManager();
                }
            }
        }
        return instance;
    }

    public void addLoginListener(LoginListener listener) {
        this.loginListeners.add(listener);
    }

    /**
     * Judges only whether the SDK reports a non-empty login user; UserManager's account state
     * plays no part.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
    }

    public void loginIm() {
        Logger.log("IMLogin", "logining im");
        UserSig cachedUserSig = UserSigCache.getInstance().getUserSig();
        // A missing or expired cached signature triggers a server fetch; a usable one goes
        // straight to auto login.
        if (cachedUserSig == null || cachedUserSig.isExpired()) {
            ApiClient.imLogin(new BaseRequest.StringCallback() {
                @Override
                public void onSuccess(String resp) {
                    Logger.log("IMLogin", "Api.imLogin onSuccess");
                    super.onSuccess(resp);
                    UserSig userSig = JSONUtil.fromJson(resp, UserSig.class);
                    // The expiry is set on the client to 24 hours after receipt, whatever the
                    // response contains. A fetch at time t gets expiredTimes t + 86,400,000 ms.
                    userSig.expiredTimes = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
                    UserSigCache.getInstance().saveUserSig(userSig);
                    doIMSDKLogin(userSig);
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    Logger.log("IMLogin", "Api.imLogin onError:" + code + msg);
                    // Resets the retry flag so that a later login chain can again retry once.
                    freshLoginRetried = false;
                    if (loginListeners != null && !loginListeners.isEmpty()) {
                        ArrayList<LoginListener> listeners = new ArrayList<>(loginListeners);
                        for (LoginListener listener : listeners) {
                            listener.onLoginFailed(AppContext.getInstance().getString(R.string.public_server_error_and_retry1));
                        }
                    }
                }
            });
            return;
        }
        doIMSDKAutoLogin(cachedUserSig);
    }

    /**
     * The cache is emptied before the SDK logout and whatever its result. The result of the SDK
     * logout is only logged.
     */
    public void logoutIm() {
        //清除缓存用户数据
        UserSigCache.getInstance().clear();
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger.logFormat("IMLogin", "logout failed, code: %d, msg: %s", code, desc);
            }

            @Override
            public void onSuccess() {
                Logger.log("IMLogin", "logout successfully.");
            }
        });
    }

    public void removeLoginListener(LoginListener listener) {
        this.loginListeners.remove(listener);
    }

    /**
     * Repeats every hour, first after three minutes. The work is unique by its tag name, so calling
     * this on every app start keeps the one request already scheduled.
     */
    public void scheduleTokenRefresh() {
        // 刷新userSig的WorkManager
        final PeriodicWorkRequest onceWorkRequest =
                new PeriodicWorkRequest.Builder(IMLoginTokenRefreshWorker.class, 1, TimeUnit.HOURS)
                        .setInitialDelay(3, TimeUnit.MINUTES)
                        .addTag("refresh_login_imtoken")
                        .build();
        // 开启
        WorkManager.getInstance(AppContext.getInstance()).enqueueUniquePeriodicWork("refresh_login_imtoken",
                ExistingPeriodicWorkPolicy.KEEP, onceWorkRequest);
    }

    /**
     * onLoginFailed receives a user-facing message taken from string resources. After a full-login
     * failure the SDK code is appended to it.
     */
    public interface LoginListener {
        void onLoginFailed(String reason);

        void onLoginSucceeded();
    }
}
