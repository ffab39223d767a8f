/*
 * Launches MainActivity as logged-in user 100002 with the manifest permissions granted, taps the
 * music banner and checks the WebViewActivity intent it starts. setUp keeps the server so that
 * assertOpensPage can build the expected address from server.url(). The settle at the end of setUp
 * gives the main screen time to fill the banner before a test reads it.
 */
package app.tordazo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.main.MainActivity;
import tordazo.stub.server.StubServer;

/**
 * The main screen's banner, filled from the server: a tap opens the page its entry links to (the
 * floating button's page is MainTabsTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonAndBannerTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100002, "bob123");
        main = new AppDriver().launch(MainActivity.class, new Intent());
        AppDriver.settle(1000);
    }

    /**
     * Skips other queued starts up to the first WebViewActivity intent, then checks its title and
     * url extras; the url is the server base plus the path, e.g. server.url() + "/app/works.html".
     */
    private void assertOpensPage(String title, String path) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // A null intent ends the loop, so when no web page was started the assertNotNull below
        // fails instead of looping forever.
        while (next != null && !WebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("a web page opens", next);
        assertEquals(title, next.getStringExtra("title"));
        assertEquals(server.url() + path, next.getStringExtra("url"));
    }

    @Test
    public void bannerTapOpensItsPage() {
        View banner = main.findViewById(R.id.main_music_top_content).findViewById(R.id.banner_image);
        assertNotNull("the music banner shows", banner);
        banner.performClick();
        assertOpensPage("New songs", "/app/works.html");
    }
}
