/*
 * Drives the IM tab of the main screen under Robolectric against the stub server. Messages are
 * planted through ImPeer, and rows are read back from the RecyclerViews and compared with the
 * server's state. Each test logs in as user 100001 and opens the tab through openImTab. The tests
 * cover the recent list with its unread counts, contacts, the blacklist and pinned system notices.
 * Several tests check that a click on screen changed the server or the IM store, not just the
 * list.
 */
package app.tordazo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.chat.base.ChatInfo;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.main.MainActivity;
import tordazo.stub.server.StubServer;

/**
 * The IM home page from the main screen's IM tab: recent conversations, contacts, blacklist.
 */
@RunWith(RobolectricTestRunner.class)
public class ImHomeTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // The stub server, manifest permissions and driver are set up in this order before each
        // test. The tests read nicknames and follow data from this server's state.
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
    }

    private Activity openImTab() {
        // The main screen is launched first and given time to load, before the IM tab's bottom
        // button can be clicked.
        Activity main = driver.launch(MainActivity.class, new Intent());
        AppDriver.settle(800);
        main.findViewById(R.id.bottom_item_im).performClick();
        AppDriver.settle(800);
        return main;
    }

    @Test
    public void messageFromAnotherUserShowsInRecentListWithUnreadCount() throws Exception {
        // Conversations are cleared after login, so leftovers from earlier tests in the same JVM
        // cannot add rows. Both messages from 100002 then fall into a single conversation.
        AppDriver.loginAs(100001, "alice123");
        ImPeer.clearConversations("100001");
        ImPeer.deliver("100001", "100002", ImPeer.text("hello alice"));
        ImPeer.deliver("100001", "100002", ImPeer.text("are you there"));

        Activity main = openImTab();
        RecyclerView list = main.findViewById(R.id.conversation_list);
        // Two messages from one sender give one row: its last message is the later text and its
        // unread badge reads 2.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        String bob = AppDriver.server().state().user(100002).nickname;
        assertEquals(bob, ((TextView) row.findViewById(R.id.conversation_title)).getText().toString());
        assertEquals("are you there", ((TextView) row.findViewById(R.id.conversation_last_msg)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.im_contact_list_item_unread)).getText().toString());
        // The unread message also shows the red dot on the bottom IM tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_im_reddot).getVisibility());

        row.findViewById(R.id.item_left).performClick();
        // Robolectric records the intent of the started chat screen instead of starting it, so the
        // test can check its ChatInfo id is the sender's.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("100002", ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
    }

    /** The text of each contact row (title) on screen in a list. */
    private static List<String> titles(RecyclerView list) {
        // Reads only the attached child views, so it sees the rows laid out on screen, not every
        // adapter item. Children without a contact title view are skipped.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.im_contact_list_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Package-visible so that ImShareTest can find contact rows too. The first on-screen row whose
     * title matches exactly wins. A miss fails with the list of titles that were on screen.
     */
    static View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.im_contact_list_item_title);
            if (view != null && title.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + titles(list));
    }

    @Test
    public void contactsShowServerFollowsAndRemoveUnfollowsOnServer() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.loginAs(100001, "alice123");
        Activity main = openImTab();
        main.findViewById(R.id.im_tab_contact).performClick();
        // The friends section opens itself a moment after the page shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The main looper clock is advanced first so the delayed opening of the friends section
        // has run before the rows are read.
        AppDriver.settle(800);

        RecyclerView list = main.findViewById(R.id.contact_member_list);
        String bob = server.state().user(100002).nickname;
        // Clicking the left part of Bob's row opens a chat with him, not a profile.
        rowTitled(list, bob).findViewById(R.id.im_contact_list_item_left).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("100002", ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());

        // Bob is Alice's only friend: removing him empties the section.
        rowTitled(list, bob).findViewById(R.id.appear_layout).performClick();
        AppDriver.settle(800);
        // The assertion relies on add's result to show that the server no longer had 100002 in
        // Alice's following; for a set, that result is true only when the id was absent.
        assertTrue(server.state().user(100001).following.add(100002L));
        assertFalse(titles(list).contains(bob));
    }

    @Test
    public void blockedUserShowsInBlacklistAndRemoveUnblocksOnServer() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.loginAs(100001, "alice123");
        Activity main = openImTab();
        // Dave (100004) is blocked through the repository directly, with a null callback, after
        // the tab is open. The server's blacklist is checked before the blacklist tab is opened.
        IMRepository.getInstance().blockUser(100004, null);
        AppDriver.settle(500);
        assertTrue(server.state().user(100001).blacklist.contains(100004L));

        main.findViewById(R.id.im_tab_blacklist).performClick();
        AppDriver.settle(800);
        RecyclerView list = main.findViewById(R.id.black_list);
        String dave = server.state().user(100004).nickname;
        assertTrue(titles(list).contains(dave));
        // The count label must match the adapter's item count, not a fixed number.
        assertEquals(String.valueOf(list.getAdapter().getItemCount()),
                ((TextView) main.findViewById(R.id.im_blacklist_count)).getText().toString());

        rowTitled(list, dave).findViewById(R.id.appear_layout).performClick();
        AppDriver.settle(800);
        // Removing Dave's row must unblock him on the server and drop him from the list.
        assertFalse(server.state().user(100001).blacklist.contains(100004L));
        assertFalse(titles(list).contains(dave));
    }

    @Test
    public void noticesStayPinnedFirstAndSwipedConversationIsRemoved() throws Exception {
        AppDriver.loginAs(100001, "alice123");
        ImPeer.clearConversations("100001");
        // The administrator's follow notice is delivered before Bob's "newer" text. Even so, the
        // notice row must be first, which shows notices are pinned rather than sorted by time.
        ImPeer.deliver("100001", "administrator", ImPeer.custom(
                "{\"type\":\"follow\",\"payload\":{\"by\":{\"id\":100003}}}", ""));
        ImPeer.deliver("100001", "100002", ImPeer.text("newer"));

        Activity main = openImTab();
        RecyclerView list = main.findViewById(R.id.conversation_list);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals(main.getString(R.string.im_system_notice),
                ((TextView) first.findViewById(R.id.conversation_title)).getText().toString());

        // Because the notice is pinned, position 1 is Bob's conversation, and its appear_layout
        // action removes it.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.appear_layout).performClick();
        AppDriver.settle(300);
        assertEquals(1, list.getAdapter().getItemCount());
        // The IM store must also be down to one conversation, so the removal went past the
        // adapter.
        assertEquals(1, TIMManager.getInstance().getConversationList().size());
    }
}
