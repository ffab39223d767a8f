/*
 * Runs each sign-in button of the login screen up to the request it sends out, then feeds back an
 * answer the way the remote side would. setUp starts the stub server, grants permissions and opens
 * a fresh login screen for every test. Outgoing requests are caught from Robolectric's record of
 * activities started for result, and answers go back through receiveResult. WeChat is the
 * exception: its answer travels as an SDK message to the app's entry screen. The progress overlay
 * shows when the screen waits and when it stops.
 */
package app.tordazo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;
import app.tordazo.user.UserManager;
import app.tordazo.wxapi.WXEntryActivity;

/**
 * The third-party sign-ins of the login screen, each up to the step that leaves for the remote
 * service, and the answers that come back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * setUp replaces both fields before each test.
     */
    private AppDriver driver;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
        // As LoginActivity.start() opens it: a successful login goes on to the main screen.
        login = driver.launch(LoginActivity.class, new Intent().putExtra("KEY_TYPE", 1));
    }

    /**
     * The overlay shows while a sign-in waits on the remote side and hides once an answer or
     * failure comes back.
     */
    private View progress() {
        return login.findViewById(R.id.circle_progressBar_layout);
    }

    @Test
    public void everyEntryNeedsTheTermsAccepted() {
        // With the box unticked, each of the five entries must refuse with the same toast.
        for (int id : new int[]{R.id.login_google, R.id.login_facebook, R.id.login_line, R.id.login_wechat, R.id.login_userid}) {
            login.findViewById(id).performClick();
            assertEquals("Please agree to the terms of service first", ShadowToast.getTextOfLatestToast());
        }
        // Nothing was started for result, no progress shows, and the user id panel never opened,
        // so its input is not found.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertEquals(View.GONE, progress().getVisibility());
        assertNull("the user id panel stays closed", login.findViewById(R.id.input_userid));
    }

    @Test
    public void googleLaunchesSignInAndACancelledAnswerStays() {
        ((CheckBox) login.findViewById(R.id.login_service_checkbox)).setChecked(true);
        login.findViewById(R.id.login_google).performClick();
        // Google sign-in goes out for result with request code 1010 to the sign-in hub screen.
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1010, sent.requestCode);
        assertEquals(SignInHubActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(View.VISIBLE, progress().getVisibility());

        // A cancelled result hides the progress and leaves the login screen open and logged out.
        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, progress().getVisibility());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void facebookAnswerWithLinkedTokenLogsInAndOpensMain() throws Exception {
        ((CheckBox) login.findViewById(R.id.login_service_checkbox)).setChecked(true);
        login.findViewById(R.id.login_facebook).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        // The request code is checked against the SDK's own range, not a fixed number.
        assertTrue(FacebookSdk.isFacebookRequestCode(sent.requestCode));
        assertEquals(FacebookActivity.class.getName(), sent.intent.getComponent().getClassName());
        // The SDK packs its login request into the intent; its app id and permissions are reused
        // to build a token that matches.
        LoginClient.Request request = sent.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        assertTrue(request.getPermissions().toString(), request.getPermissions().contains("public_profile"));

        // Facebook answers with the token the server has linked to Alice.
        AccessToken token = new AccessToken("alice-facebook-token", request.getApplicationId(), "fb-alice",
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
        // The token result is wrapped as the SDK's screen would return it. The 1 s settle lets the
        // app exchange it with the server before the checks.
        Intent answer = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_OK, answer);
        AppDriver.settle(1000);

        // The server ties this token to Alice, so her uid is stored, login finishes and the main
        // screen follows.
        assertEquals(100001L, UserManager.getInstance().getUid());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), MainScreen.nextStarted().getComponent().getClassName());
    }

    @Test
    public void lineLaunchesLoginAndAnEmptyAnswerShowsTheError() {
        ((CheckBox) login.findViewById(R.id.login_service_checkbox)).setChecked(true);
        login.findViewById(R.id.login_line).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        // LINE login goes out by action rather than by class, with request code 1011.
        assertEquals(1011, sent.requestCode);
        assertEquals("com.linecorp.linesdk.auth.LOGIN", sent.intent.getAction());

        // A cancelled result with no data is treated as an empty answer: progress hides and an
        // error toast says so.
        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, progress().getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("No LINE login answer"));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void weChatAnswerComesBackThroughEntryActivity() throws Exception {
        ((CheckBox) login.findViewById(R.id.login_service_checkbox)).setChecked(true);
        login.findViewById(R.id.login_wechat).performClick();
        // WeChat is not started for result here, and the screen just waits with its progress
        // showing.
        assertEquals("waiting for WeChat", View.VISIBLE, progress().getVisibility());
        // The pending map is private, so it is read by reflection. Its key is the state sent with
        // the request, which the answer echoes so the right callback can be found.
        Field pending = WeChatLogin.class.getDeclaredField("pendingCallbacks");
        pending.setAccessible(true);
        String state = ((Map<String, ?>) pending.get(WeChatLogin.instance)).keySet().iterator().next();

        // WeChat answers the request it was sent: the user declines.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = state;
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.content = "weixin://sendresp?appid=answer";
        args.bundle = bundle;
        // send delivers the answer as an intent aimed at the app's entry screen. The test takes
        // that intent from the started queue and launches the screen by hand.
        assertTrue(MMessageActV2.send(login, args));
        Intent toEntry = MainScreen.nextStarted();
        assertEquals(WXEntryActivity.class.getName(), toEntry.getComponent().getClassName());

        Activity entry = driver.launch(WXEntryActivity.class, toEntry);
        // The entry screen passes the answer on and finishes. The declined request leaves the
        // pending map and the progress hides, while the login screen stays open.
        assertTrue("the entry screen closes at once", entry.isFinishing());
        assertEquals(View.GONE, progress().getVisibility());
        assertTrue(((Map<?, ?>) pending.get(WeChatLogin.instance)).isEmpty());
        assertFalse(login.isFinishing());
    }
}
