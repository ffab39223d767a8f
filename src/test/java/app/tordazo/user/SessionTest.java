/*
 * Exercises UserManager's stored login against the stub server. setUp logs in as user 100004, and
 * restore resets that user's nickname on the server, since the server state outlives each test.
 * Each test reads or changes the session through the UserManager singleton and runs refreshUser
 * where a server round trip is needed. It then waits with AppDriver.settle before checking the
 * reply written by recorder and the store's state.
 */
package app.tordazo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;
import app.tordazo.login.LoginActivity;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.stub.server.StubServer;

/**
 * The session store: a login is kept, a refresh merges the server's profile into it, and a
 * session the server no longer knows ends it and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Stores the session that every test reads back through UserManager.
        AppDriver.loginAs(100004, "dave123");
    }

    @After
    public void restore() {
        // The refresh test renames this user on the server; without the reset, later tests would
        // see the new name.
        server.state().user(100004).nickname = "Dave";
    }

    /** Records what a call hands back: "ok", or the error code. */
    private static BaseRequest.ResponseCallback recorder(AtomicReference<String> reply) {
        // Writes into the shared reference; if it is still null afterwards, neither method was
        // called.
        return new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                reply.set("ok");
            }

            @Override
            public void onError(int code, String error) {
                // The code becomes the whole reply: onError(-200002, ...) stores "-200002".
                reply.set(String.valueOf(code));
            }
        };
    }

    @Test
    public void refreshMergesServerProfileAndKeepsSession() {
        UserManager users = UserManager.getInstance();
        String sessionId = users.getSessionId();
        // Changed on the server only; the stored profile keeps "Dave" until a refresh merges it
        // in.
        server.state().user(100004).nickname = "Dave Renamed";

        AtomicReference<String> reply = new AtomicReference<>();
        users.refreshUser(recorder(reply));
        // refreshUser answers asynchronously, so the callback and the store are checked only after
        // settling.
        AppDriver.settle(500);
        assertEquals("ok", reply.get());
        assertEquals("Dave Renamed", users.getUserBase().nickname);
        // The same session id shows the refresh merged the profile into the stored login and did
        // not replace it.
        assertEquals(sessionId, users.getSessionId());
        assertEquals(100004L, users.getUid());
    }

    @Test
    public void unknownSessionLogsOutAndOpensLogin() {
        UserManager users = UserManager.getInstance();
        LoginSession session = users.getSession();
        // The server does not know this id; saving it makes refreshUser send it.
        session.sessionId = "no-longer-known";
        users.saveSession(session);
        // The user is on some screen of the app when the server ends the session.
        Robolectric.buildActivity(Activity.class).setup();
        // Clears activities started so far, so that the next started activity read below can only
        // come from the logout.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        AtomicReference<String> reply = new AtomicReference<>();
        users.refreshUser(recorder(reply));
        AppDriver.settle(500);

        // Null means neither callback method ran: the not-logged-in code is handled inside
        // UserManager and never reaches the caller.
        assertNull("the caller hears nothing of -200002", reply.get());
        assertFalse(users.isLoggedIn());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the login screen opens", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sessionWithoutUserReadsAsLoggedOutAndIsDropped() {
        UserManager users = UserManager.getInstance();
        LoginSession session = users.getSession();
        // A user id of 0 marks a session without a user.
        session.user.userId = 0;
        users.saveSession(session);

        assertEquals(0L, users.getUid());
        // Reading a session whose user id is 0 drops it, so getSession returns null.
        assertNull(users.getSession());
        assertFalse(users.isLoggedIn());
        // With no session stored, this call writes nothing, and the session stays null.
        users.setCoinAndPoint(5, 6);
        assertNull("nothing is written without a session", users.getSession());
    }
}
