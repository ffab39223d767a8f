package app.tordazo.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.main.MainActivity;
import app.tordazo.user.UserManager;
import tordazo.stub.server.StubServer;

/**
 * The VIP entry of the "me" tab opens the VIP web page; closing the page reloads the user's
 * personal info, so a VIP bought there shows in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPageTest {
    private StubServer server;

    @After
    public void restore() {
        server.state().user(100003).vip = false;
    }

    @Test
    public void vipEntryOpensThePageAndClosingItReloadsTheUser() throws Exception {
        server = AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100003, "carol123");
        AppDriver driver = new AppDriver();
        Activity main = driver.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.bottom_item_me).performClick();
        AppDriver.settle(500);
        main.findViewById(R.id.me_content_vip).performClick();
        Activity page = driver.follow(300);
        assertTrue("the VIP page opens, got " + page, page instanceof WebViewActivity);
        assertEquals(server.url() + "/app/vip.html", page.getIntent().getStringExtra("url"));
        assertFalse(UserManager.getInstance().getUserBase().isVip);

        // The page's purchase went through on the server (set here: the store answers unpaid).
        server.state().user(100003).vip = true;
        page.findViewById(R.id.webview_close).performClick();
        assertTrue(driver.follow(500) instanceof MainActivity);
        assertTrue("the user is reloaded as VIP", UserManager.getInstance().getUserBase().isVip);
    }
}
