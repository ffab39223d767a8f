/*
 * Reaches the in-app web page the way a user does: logs in as 100001 and taps the main screen's
 * floating button. It keeps the server, the activity and its WebView for both tests. The bridge
 * helper fetches the object registered under the name tordazo, so the tests call its methods
 * directly, as page script would. Answers come back as javascript: URLs that the WebView evaluates
 * and that the Robolectric shadow records for the checks.
 */
package app.tordazo.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.tordazo.AppConfig;
import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.user.UserManager;
import tordazo.app.base.util.DeviceUtil;
import tordazo.stub.server.StubServer;

/**
 * The in-app web page: it loads the page with the session as cookie, and the page's calls on the
 * "tordazo" bridge reach the app: the device id, opening a work, and a purchase that runs up to
 * the store, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private StubServer server;
    private WebViewActivity page;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver driver = new AppDriver();
        // The main screen's floating button opens the store page the server names.
        MainActivity main = MainScreen.open(driver, 100001, "alice123", new Intent());
        main.findViewById(R.id.floating_action_button).performClick();
        // The cast fails at once if the button opened some other screen.
        page = (WebViewActivity) driver.follow(500);
        webView = page.findViewById(R.id.webview);
    }

    private TordazoJSInterface bridge() {
        // The shadow keeps the interfaces added to the WebView by name; the lookup name must match
        // the one the activity registers.
        return (TordazoJSInterface) shadowOf(webView).getJavascriptInterface("tordazo");
    }

    @Test
    public void pageLoadsWithSessionAndOpensAWorkFromTheBridge() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(server.url() + "/app/store.html", shadow.getLastLoadedUrl());
        // The cookie is looked up for the configured server host and must carry token= followed by
        // the current session id.
        String cookie = CookieManager.getInstance().getCookie(AppConfig.serverHost);
        assertTrue(cookie, cookie.contains("token=" + UserManager.getInstance().getSessionId()));
        // Only the suffix is checked: the WebView's own user agent stays in front and the app
        // marker is appended.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" tordazo-android/1.4.2 (gp001)"));
        assertEquals("Store", ((android.widget.TextView) page.findViewById(R.id.webview_title)).getText().toString());

        bridge().callJsWithDeviceId("gotDevice");
        AppDriver.settle(100);
        // The callback name given to the bridge becomes the JavaScript function called, with a
        // JSON object holding deviceId.
        assertEquals("javascript:gotDevice({\"deviceId\":\"" + DeviceUtil.getDeviceId() + "\"})", shadow.getLastEvaluatedJavascript());

        bridge().openOpusDetail(300001);
        AppDriver.settle(500);
        // The work's page is started from the web activity, so its queue holds the intent.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("the work's page opens", next);
        assertEquals(OpusDetailActivity.class.getName(), next.getComponent().getClassName());
        // keyOpus carries the work as text; only the presence of its id is checked.
        assertTrue(next.getStringExtra("keyOpus").contains("300001"));
    }

    @Test
    public void purchaseCreatesOrderAndTellsThePageTheStoreDidNotPay() {
        bridge().startPay("googleplay", "coins_100", "onPaid");
        AppDriver.settle(1000);
        // Even a failed purchase answers the page, with result false, under the callback name
        // given to startPay.
        assertEquals("javascript:onPaid({\"result\":false})", shadowOf(webView).getLastEvaluatedJavascript());
        // The billing service is not there: BILLING_UNAVAILABLE (3).
        assertEquals(page.getString(R.string.me_pay_fail, 3), ShadowToast.getTextOfLatestToast());
    }
}
