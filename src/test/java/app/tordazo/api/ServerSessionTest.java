/*
 * Runs ApiClient calls against the server with and without a login. The call helper passes each
 * request a callback that records the outcome as a string and polls until it arrives, so a test
 * can make calls one after another and compare replies. The first test follows a user and sees the
 * change in the followers list and its own uid in personal info. The second calls with no session
 * and checks that the caller hears nothing while the login screen is started.
 */
package app.tordazo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.user.UserManager;
import tordazo.app.base.okhttp.BaseRequest;

/**
 * The session as the app carries it to the server: by cookie on REST calls and by token on
 * command calls; a change made through one call shows in the next list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest {

    /** "ok:reply" or "error:code:message". */
    private static String call(Consumer<BaseRequest.ResponseCallback> request) {
        // Stays null until a callback fires; the loop below reads null as no reply yet.
        AtomicReference<String> result = new AtomicReference<>();
        request.accept(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                result.set("ok:" + response);
            }

            @Override
            public void onError(int errorCode, String error) {
                result.set("error:" + errorCode + ":" + error);
            }
        });
        // Waits up to 250 rounds of 20 ms, about five seconds, and returns null if neither
        // callback has run by then.
        for (int i = 0; i < 250 && result.get() == null; i++) {
            AppDriver.settle(20);
        }
        return result.get();
    }

    @Test
    public void sessionGoesByCookieAndByTokenAndChangesShowInLists() throws Exception {
        AppDriver.server();
        AppDriver.loginAs(100004, "dave123");
        assertEquals(100004L, UserManager.getInstance().getUid());

        // The following check only means something if 100001 is absent at first, so its absence is
        // checked before followUser.
        assertFalse(call(ApiClient::getFollowers).contains("100001"));
        assertTrue(call(cb -> ApiClient.followUser(100001, cb)).startsWith("ok:"));
        assertTrue(call(ApiClient::getFollowers).contains("100001"));

        String info = call(ApiClient::getPersonalInfo);
        assertTrue(info, info.startsWith("ok:"));
        // substring(3) drops the "ok:" prefix added by call, leaving the raw JSON reply.
        assertEquals(100004L, new JSONObject(info.substring(3)).getLong("uid"));
    }

    @Test
    public void callsWithoutSessionEndItAtTheServer() throws Exception {
        AppDriver.server();
        // No login: the command server answers 4004, which the app takes as -200002: ApiClient
        // opens the login screen and tells the caller nothing.
        assertFalse(UserManager.getInstance().isLoggedIn());
        // A plain StringCallback is used instead of call() because no reply is expected here, and
        // call() would only poll until its timeout.
        AtomicReference<String> result = new AtomicReference<>();
        ApiClient.getPersonalInfo(new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String response) {
                result.set(response);
            }

            @Override
            public void onError(int errorCode, String error) {
                result.set(error);
            }
        });
        AppDriver.settle(1500);
        assertEquals(null, result.get());
        // The start is read from the application's queue, since the request ran with no activity
        // open.
        assertEquals("app.tordazo.login.LoginActivity",
                org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                        .getNextStartedActivity().getComponent().getClassName());
    }
}
