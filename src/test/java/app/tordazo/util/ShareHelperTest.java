/*
 * Runs sharing from the web page through the app. setUp logs in as user 100003, opens the main
 * screen and taps its notice entry to reach a WebViewActivity. shareSheet calls the page's script
 * bridge to open the share sheet, and tapTarget lays out the sheet's list and clicks an entry by
 * its label. The tests then check the clipboard, the intent handed to Facebook's activity, or the
 * post the server now holds. call turns an ApiClient request into a blocking wait, so that post
 * can be read and removed again.
 */
package app.tordazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.TordazoJSInterface;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.stub.server.StubServer;

/**
 * Sharing from the in-app web page: the page's share sheet copies the link to the clipboard or
 * hands it to Facebook, and a link shared to the friend circle becomes a post on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private StubServer server;
    /**
     * The web page all three tests share; set anew in each setUp.
     */
    private WebViewActivity page;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver driver = new AppDriver();
        // The notice entry of the main screen's music tab opens the square's web page.
        MainActivity main = MainScreen.open(driver, 100003, "carol123", new Intent());
        main.findViewById(R.id.main_music_top_content).findViewById(R.id.add_notice).performClick();
        // The cast fails at once if the notice entry opens some other screen.
        page = (WebViewActivity) driver.follow(500);
    }

    /** The page's share sheet, as the page's script opens it. */
    private Dialog shareSheet() {
        WebView webView = page.findViewById(R.id.webview);
        // The object registered under the name "tordazo", the same one the page's script calls.
        TordazoJSInterface bridge = (TordazoJSInterface) shadowOf(webView).getJavascriptInterface("tordazo");
        // The JSON a page passes: title, link and description.
        bridge.showInfoDialog("{\"title\":\"Contest\",\"link\":\"http://share.test/contest\",\"description\":\"Join us\"}");
        AppDriver.settle(200);
        // The sheet is taken to be the newest dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the share sheet's target with the given label. */
    private static void tapTarget(Dialog sheet, String label) {
        RecyclerView list = sheet.findViewById(R.id.opus_share_dialog_recycler);
        // The list creates its item views only once measured and laid out: 1080 wide exactly, with
        // the height allowed up to 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView text = item.findViewById(R.id.opus_share_dialog_txt);
            // contentEquals compares the label against any CharSequence, styled text included.
            if (label.contentEquals(text.getText())) {
                item.performClick();
                return;
            }
        }
        // No item carries the label, so the test fails and names it.
        throw new AssertionError("no share target " + label);
    }

    /** Runs an ApiClient call and hands back its reply. */
    private static String call(Consumer<BaseRequest.ResponseCallback> request) {
        AtomicReference<String> reply = new AtomicReference<>();
        request.accept(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The raw reply body, which the post test parses as JSON.
                reply.set(response);
            }

            @Override
            public void onError(int code, String error) {
                reply.set("error " + code + ": " + error);
            }
        });
        // Waits up to 50 rounds of 20 ms, about one second, and stops as soon as a reply arrives.
        for (int i = 0; i < 50 && reply.get() == null; i++) {
            AppDriver.settle(20);
        }
        // A request that never answered fails here instead of returning null.
        assertNotNull(reply.get());
        return reply.get();
    }

    @Test
    public void pageShareSheetCopiesTheLink() {
        Dialog sheet = shareSheet();
        assertTrue(sheet.isShowing());
        tapTarget(sheet, page.getString(R.string.share_link));

        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the description, a newline, then the link.
        assertEquals("Join us\nhttp://share.test/contest", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.public_copy_success), ShadowToast.getTextOfLatestToast());
        assertFalse("the sheet closes", sheet.isShowing());
    }

    @Test
    public void pageShareSheetHandsTheLinkToFacebook() {
        tapTarget(shareSheet(), page.getString(R.string.share_facebook));
        // Sharing to Facebook starts Facebook's own activity with the link inside its arguments.
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), sent.getComponent().getClassName());
        // The link sits in the web dialog parameters, nested inside the protocol method's argument
        // bundle.
        Bundle args = sent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle(NativeProtocol.WEB_DIALOG_PARAMS);
        assertEquals("http://share.test/contest", args.getString("link"));
    }

    @Test
    public void friendCircleShareBecomesALinkPost() throws Exception {
        ShareInfo info = new ShareInfo();
        info.title = "Weekly contest";
        // A link on the stub server, so the post's link field can be compared exactly.
        info.link = server.url() + "/app/board.html";
        info.image = server.url() + "/files/image/banner_1.png";
        info.description = "Come and sing";
        // "FriendCircle" picks the channel that makes a post on the server.
        ShareHelper.share(page, "FriendCircle", info);
        AppDriver.settle(500);
        assertEquals(page.getString(R.string.public_share_success), ShadowToast.getTextOfLatestToast());

        // The test takes the first post in the list as the one just made.
        JSONObject post = new JSONObject(call(cb -> ApiClient.getUserPosts(100003, cb))).getJSONArray("posts").getJSONObject(0);
        JSONObject link = post.getJSONObject("link");
        assertEquals("Weekly contest", link.getString("title"));
        assertEquals(info.link, link.getString("link"));
        assertEquals("Come and sing", link.getString("description"));
        // The server outlives this test: take the post away again.
        long id = post.getLong("id");
        // Removes the post by its id, so the user's posts are as before for later tests.
        call(cb -> ApiClient.removePost(id, cb));
    }
}
