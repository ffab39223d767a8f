/*
 * Checks what reaches the user outside a chat: system notices from the administrator account, and
 * background message notifications. Notices are planted as custom JSON messages through ImPeer and
 * opened from the recent list, then from the notice screen. The follow-back action is checked
 * against the stub server. The notification test drives the main screen's lifecycle through an
 * ActivityController to compare foreground and background delivery.
 */
package app.tordazo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.im.notice.IMSystemNoticeActivity;
import app.tordazo.main.MainActivity;
import app.tordazo.start.StartActivity;

/**
 * What comes to the user without a chat open: system notices from the IM service's
 * administrator, and notifications of new messages while the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
        AppDriver.loginAs(100001, "alice123");
        // Leftover conversations from earlier tests are cleared so that only this test's notices
        // and messages appear.
        ImPeer.clearConversations("100001");
    }

    /**
     * Builds notice JSON, always from user 100003 nicknamed Carol, with an optional data object.
     * For example, notice("follow", null) gives
     * {"type":"follow","payload":{"by":{"id":100003,"nickname":"Carol"}}}.
     */
    private static String notice(String type, String data) {
        return "{\"type\":\"" + type + "\",\"payload\":{\"by\":{\"id\":100003,\"nickname\":\"Carol\"}"
                + (data == null ? "" : ",\"data\":" + data) + "}}";
    }

    /**
     * Unlike ImHomeTest's helper, this matches on conversation_title, which the recent list and
     * the notice lists use. It only scans rows laid out on screen.
     */
    private static View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.conversation_title);
            if (view != null && title.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not shown");
    }

    @Test
    public void systemNoticesOpenFromRecentListAndFollowBack() throws Exception {
        ImPeer.deliver("100001", "administrator", ImPeer.custom(notice("like", "{\"title\":\"A song\"}"), ""));
        ImPeer.deliver("100001", "administrator", ImPeer.custom(notice("follow", null), ""));
        Activity main = driver.launch(MainActivity.class, new Intent());
        AppDriver.settle(800);
        main.findViewById(R.id.bottom_item_im).performClick();
        AppDriver.settle(800);

        RecyclerView recent = main.findViewById(R.id.conversation_list);
        // Both notices are grouped under a single row titled with the system-notice string.
        View row = rowTitled(recent, main.getString(R.string.im_system_notice));
        row.findViewById(R.id.item_left).performClick();
        Activity notices = driver.follow(500);
        assertTrue(notices instanceof IMSystemNoticeActivity);

        RecyclerView list = notices.findViewById(R.id.notice_list);
        rowTitled(list, notices.getString(R.string.im_system_notice_like));
        // The follow notice's row is titled with the follower's nickname and carries a follow-back
        // button.
        View follow = rowTitled(list, "Carol").findViewById(R.id.conversation_follow_status);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        AppDriver.settle(500);
        // remove returns true only if 100003 was in Alice's following, so this proves the
        // follow-back reached the server. It also leaves the state as it was.
        assertTrue(AppDriver.server().state().user(100001).following.remove(100003L));

        rowTitled(list, notices.getString(R.string.im_system_notice_like)).findViewById(R.id.item_left).performClick();
        Activity likes = driver.follow(500);
        RecyclerView likeList = likes.findViewById(R.id.notice_list);
        String tips = ((TextView) rowTitled(likeList, "Carol").findViewById(R.id.conversation_last_msg)).getText().toString();
        // The like entry's text must include the title passed in the notice's data.
        assertTrue(tips, tips.contains("A song"));
    }

    @Test
    public void newMessageInBackgroundShowsNotificationThatOpensApp() throws Exception {
        AppDriver.serveBoundServices();
        // The activity is built through a controller so the test can pause and stop it later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        AppDriver.settle(800);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // On screen the app tells of nothing; in the background it does.
        ImPeer.deliver("100001", "100002", ImPeer.text("are you there"));
        // While the main screen is resumed, no notification appears under the id the test checks.
        assertNull(shadowOf(manager).getNotification(88880052));
        // The recent list shows it, and learns Bob's profile.
        main.get().findViewById(R.id.bottom_item_im).performClick();
        AppDriver.settle(800);
        // Pausing and stopping puts the app in the background before the next message arrives.
        main.pause().stop();

        ImPeer.deliver("100001", "100002", ImPeer.text("are you up"));
        Notification shown = shadowOf(manager).getNotification(88880052);
        assertNotNull(shown);
        assertEquals("are you up", shadowOf(shown).getContentText().toString());
        // The notification shows the message text and the sender's nickname, known from the recent
        // list that was opened before.
        assertEquals(AppDriver.server().state().user(100002).nickname, shadowOf(shown).getContentTitle().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping the notification opens StartActivity rather than the chat directly.
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
    }
}
