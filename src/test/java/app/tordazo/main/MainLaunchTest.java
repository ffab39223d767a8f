/*
 * Launches the start and main screens with prepared intents and reads what they start next from
 * Robolectric's record of started activities. MainScreen.nextStarted takes the next started
 * intent, and clearStarted is called after reads so the next check sees only later starts.
 * answerPermission answers one permission request at a time. On a grant it also grants the names
 * to the application, so the screen's own permission checks agree with the answer it receives. The
 * deep link test logs in and grants permissions before launching.
 */
package app.tordazo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.chat.base.ChatInfo;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.start.StartActivity;

/**
 * What a launch hands on: deep links pass the start screen to the main screen, which opens their
 * target; an offline IM message from a notification opens its chat; the permissions it asks for
 * come one after another, and a refusal closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLaunchTest {

    @Test
    public void launchLinkOpensRoomAndNewIntentLinkOpensPage() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100003, "carol123");
        AppDriver driver = new AppDriver();
        Activity start = driver.launch(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tordazo://room?id=200003")));
        // The start screen hands the link on unchanged as the main screen's intent data.
        Intent toMain = MainScreen.nextStarted();
        MainScreen.clearStarted(start);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("tordazo://room?id=200003", toMain.getDataString());

        // Launched with that intent, main opens room 200003 straight away.
        MainActivity main = driver.launch(MainActivity.class, toMain);
        Intent room = MainScreen.nextStarted();
        assertEquals(KSongActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(200003L, room.getLongExtra("KEY_CHANNEL_ID", 0));
        MainScreen.clearStarted(main);

        // A link that arrives while main is running comes through onNewIntent. The encoded link
        // parameter becomes the decoded url extra, and the title passes through as given.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("tordazo://banner?id=1&title=Contest&link=http%3A%2F%2F127.0.0.1%3A8321%2Fapp%2Fboard.html")));
        Intent page = MainScreen.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Contest", page.getStringExtra("title"));
        assertEquals("http://127.0.0.1:8321/app/board.html", page.getStringExtra("url"));
    }

    @Test
    public void offlineMessageOpensImTabThenItsChat() throws Exception {
        // The ext extra has the shape of a notification's offline message, here a one-to-one chat
        // with Bob.
        String ext = "{\"type\":\"offline_msg\",\"payload\":{\"data\":"
                + "{\"is_group\":false,\"conversation_id\":\"100002\",\"name\":\"Bob\"}}}";
        AppDriver driver = new AppDriver();
        AppDriver.server();
        MainActivity main = MainScreen.open(driver, 100001, "alice123",
                new Intent().putExtra("ext", ext));
        // Main selects the IM tab first; the chat is started later, so the test waits 200 ms
        // before reading it.
        assertEquals(true, main.findViewById(R.id.bottom_item_im).isSelected());
        MainScreen.later(200);
        Intent chat = MainScreen.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals("100002", info.getId());
        assertEquals("Bob", info.getChatName());
        // Main drops the ext extra once used, so the same intent does not open the chat a second
        // time.
        assertEquals("the message is acted on once", false, main.getIntent().hasExtra("ext"));
    }

    /** Answers the screen's pending permission request as the system's dialog would. */
    private static String answerPermission(Activity activity, int result) {
        // Robolectric records a permission request as an activity started for result that carries
        // the requested names.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The names are granted to the application only on a grant, so a refusal leaves them
        // denied for later checks.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        // The first name is returned so the caller can check which permission was asked.
        return names[0];
    }

    @Test
    public void permissionsAreAskedInTurnAndARefusalCloses() throws Exception {
        // Unlike the other tests, no manifest permissions are granted here, so the screen has to
        // ask for them.
        AppDriver.server();
        AppDriver.loginAs(100002, "bob123");
        MainActivity main = new AppDriver().launch(MainActivity.class, new Intent());
        // Granting audio makes the screen ask next for storage, and refusing storage finishes the
        // screen.
        assertEquals(Manifest.permission.RECORD_AUDIO, answerPermission(main, PackageManager.PERMISSION_GRANTED));
        assertEquals(false, main.isFinishing());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermission(main, PackageManager.PERMISSION_DENIED));
        assertEquals(true, main.isFinishing());
    }
}
