package app.tordazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.start.StartActivity;

/**
 * App links (tordazo://type?id=...): one opened from outside starts the app and lands on the
 * screen it names; the parser tells links from other text and each type goes to its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void songLinkFromOutsideOpensTheWork() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100001, "alice123");
        AppDriver driver = new AppDriver();
        driver.launch(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tordazo://song?id=300001")));
        // Lets the start screen pass on to the screen the link names before the top activity is
        // read.
        driver.follow(500);

        Activity top = driver.current();
        assertTrue("the work opens, got " + top, top instanceof OpusDetailActivity);
        // The id arrives as a long extra; the default 0 would mean it was missing.
        assertEquals(300001L, top.getIntent().getLongExtra("keyOpusId", 0));
    }

    @Test
    public void parseTellsLinksApartAndNavigateOpensTheNamedScreen() {
        assertFalse(DeepLink.parse("https://example.com/song?id=1").isValid());
        // The scheme and type match, but a non-numeric id makes the link invalid.
        assertFalse("a bad id is no link", DeepLink.parse("tordazo://song?id=abc").isValid());

        // The link parameter is percent-encoded; navigate hands the decoded URL to the web screen
        // as the "url" extra.
        DeepLink banner = DeepLink.parse("tordazo://banner?title=Sign%20in&link=http%3A%2F%2F127.0.0.1%3A8321%2Fapp%2Fsignin.html");
        assertTrue(banner.isValid());
        assertEquals("Sign in", banner.getTitle());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(banner.navigate(activity));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8321/app/signin.html", web.getStringExtra("url"));

        // The floating button's toggle entry is a link of no screen.
        assertFalse(DeepLink.parse("tordazo://toggle").navigate(activity));
        // With a single slash "song" is part of the path, not the host, so no type is named.
        assertFalse("a link with no host names no screen", DeepLink.parse("tordazo:/song?id=1").navigate(activity));
        // Null confirms that neither false navigate call started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
