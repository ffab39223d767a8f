/*
 * Refreshes the login at most once per local calendar day in the background. The Timer runs
 * checkLogin on its own thread one minute after construction and then hourly. A check is skipped
 * if the last successful one fell on today or nobody is logged in. Only a successful
 * ApiClient.login records the time, in memory and in prefs, so a failed call is retried the next
 * hour.
 */
package app.tordazo.login;

import android.text.format.DateUtils;

import app.tordazo.api.ApiClient;
import app.tordazo.user.UserManager;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.PrefsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoginChecker {
    private long lastCheckTime;
    private final Timer timer = new Timer("CheckLogin");

    public LoginChecker() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkLogin();
            }
        }, 1000* 60, 1000 * 60 * 60);
    }

    public void checkLogin() {
        // Zero means the saved time has not yet been read in.
        if (0 == lastCheckTime) {
            lastCheckTime = PrefsUtil.getLong("key_check_login_period", 0);
        }
        if (DateUtils.isToday(lastCheckTime)) {
            return;// today's request has finished
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            return;// have not logged in
        }

        ApiClient.login(new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String response) {
                lastCheckTime = System.currentTimeMillis();
                PrefsUtil.putLong("key_check_login_period", lastCheckTime);
            }
        });
    }
}
