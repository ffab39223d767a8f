package app.tordazo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;

/** The start ad: fetched by the main screen, shown by the next start, and its page opened on a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAdTest {

    /**
     * Showing the ad's file needs native graphics, so this test runs in a Robolectric sandbox of
     * its own: a test of another sandbox in this JVM may already have the server stand-in
     * listening, which then serves this one too.
     */
    private static void serverListening() throws IOException {
        try {
            AppDriver.server();
        } catch (BindException alreadyServed) {
            // served by the other sandbox's stand-in on the same address
        }
    }

    @Test
    public void adFetchedByMainShowsAtNextStartAndTapOpensItsPage() throws Exception {
        serverListening();
        AppDriver driver = new AppDriver();
        MainActivity main = MainScreen.open(driver, 100003, "carol123", new Intent());
        List<StartAd> ads = StartAdManager.INSTANCE.getAds();
        for (int i = 0; i < 50 && (ads.isEmpty() || ads.get(0).file == null); i++) {
            AppDriver.settle(100);
            ads = StartAdManager.INSTANCE.getAds();
        }
        assertEquals("Welcome", ads.get(0).title);
        assertTrue("the ad image is downloaded", new File(ads.get(0).file).length() > 0);
        MainScreen.clearStarted(main);

        Activity start = driver.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNull("the ad is on show", MainScreen.nextStarted());
        assertTrue(((ImageView) start.findViewById(R.id.ad_image)).getDrawable() != null);
        start.findViewById(R.id.ad_image).performClick();
        Intent toMain = MainScreen.nextStarted();
        MainScreen.clearStarted(start);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("Welcome", toMain.getStringExtra("key_start_ad_title"));

        MainActivity next = driver.launch(MainActivity.class, toMain);
        Intent page = MainScreen.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ads.get(0).link, page.getStringExtra("url"));
        MainScreen.clearStarted(next);

        // Left alone, the ad gives way to the main screen after three seconds, with no page.
        Activity again = driver.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        MainScreen.later(3000);
        Intent plain = MainScreen.nextStarted();
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("key_start_ad_url"));
        assertTrue(again.isFinishing());
    }
}
