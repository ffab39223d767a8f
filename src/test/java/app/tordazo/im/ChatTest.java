/*
 * Tests of a one-to-one chat between users 100001 and 100002, driven through the app's views while
 * ImPeer plays the other side. setUp logs in to the app and to IM, then clears 100001's
 * conversations, so each chat opens with only what a test delivers. openChatWithBob is the shared
 * path into the chat and returns the chat screen. Each test checks both the chat's rows and what
 * the SDK conversation holds, such as the last message, mentions and the unread count.
 */
package app.tordazo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.common.face.Emoji;
import app.tordazo.common.face.EmojiManager;
import app.tordazo.common.face.EmojiSpan;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.im.chat.layout.inputmore.GetContentActivity;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.main.MainActivity;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.opus.manager.OpusItem;
import tordazo.app.base.AppContext;

/**
 * A one-to-one chat as the contact list opens it: text, @mention, picture, emoji, and the message
 * cards.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Created fresh in setUp for each test; the navigation helpers use it to find the screens that
     * taps open.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
        AppDriver.loginAs(100001, "alice123");
        // IM login follows the app login and is given 500 ms, before conversations are cleared and
        // any test delivers messages.
        IMLoginManager.getInstance().loginIm();
        AppDriver.settle(500);
        ImPeer.clearConversations("100001");
    }

    /** Opens the chat with Bob from Alice's contacts: the main screen, its IM tab, Contacts, Bob. */
    public static Activity openChatWithBob(AppDriver driver) throws Exception {
        Activity main = driver.launch(MainActivity.class, new Intent());
        // Each tap is followed by a settle, so the next view looked up has been created.
        AppDriver.settle(800);
        main.findViewById(R.id.bottom_item_im).performClick();
        AppDriver.settle(800);
        main.findViewById(R.id.im_tab_contact).performClick();
        // The friends section opens itself a moment after the page shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppDriver.settle(800);
        String bob = AppDriver.server().state().user(100002).nickname;
        // The row is found by the nickname the server holds, not by a fixed string.
        ImHomeTest.rowTitled(main.findViewById(R.id.contact_member_list), bob).findViewById(R.id.im_contact_list_item_left).performClick();
        return driver.follow(500);
    }

    private static TIMMessage lastSent() {
        // The SDK's last message in the C2C conversation with 100002, that is, the last one this
        // side sent.
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, "100002").getLastMsg();
    }

    @Test
    public void sendsTextWithMentionAndPicture() throws Exception {
        ImPeer.deliver("100001", "100002", ImPeer.text("hi alice"));
        Activity chat = openChatWithBob(driver);
        RecyclerView list = chat.findViewById(R.id.chat_message_layout);
        // The chat starts with two rows for the one delivered message; each message sent below
        // adds one row.
        assertEquals(2, list.getAdapter().getItemCount());

        // Bob's avatar opens his card; its @ button puts a mention into the input.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.left_user_icon_view).performClick();
        AppDriver.settle(800);
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.ucard_aite).performClick();
        EditText input = chat.findViewById(R.id.chat_message_input);
        String bob = AppDriver.server().state().user(100002).nickname;
        assertTrue(input.getText().toString(), input.getText().toString().startsWith("@" + bob));
        input.getText().append("see you");
        chat.findViewById(R.id.send_btn).performClick();
        AppDriver.settle(300);

        TIMMessage sent = lastSent();
        assertTrue(((TIMTextElem) sent.getElement(0)).getText().endsWith("see you"));
        // ImPeer.mentions reads the ids the sent message mentions; only 100002 is expected.
        assertEquals(Arrays.asList("100002"), ImPeer.mentions(sent));
        // Sending clears the input.
        assertEquals("", input.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());

        // More, then picture: the system picker answers with a picture file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        chat.findViewById(R.id.more_btn).performClick();
        android.view.ViewGroup items = chat.findViewById(R.id.more_items);
        // The first child of the more panel is the picture entry.
        items.getChildAt(0).performClick();
        Activity picker = driver.follow(200);
        assertTrue(picker instanceof GetContentActivity);
        // The system picker was asked for a picture, and answers with one.
        Intent asked = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Once it has the result, the picker closes and the chat is on top again.
        assertEquals(chat, driver.follow(300));

        TIMMessage image = lastSent();
        // The image message carries the picked file's own path.
        assertEquals(picture.getPath(), ((TIMImageElem) image.getElement(0)).getPath());
        assertEquals(4, list.getAdapter().getItemCount());

        // Where the app allows it, one's own avatar puts a mention of one's own name.
        AppContext.selfMentionEnabled = true;
        try {
            // Position 2 is this side's sent text, with the avatar on the right.
            list.getLayoutManager().findViewByPosition(2).findViewById(R.id.right_user_icon_view).performClick();
        } finally {
            AppContext.selfMentionEnabled = false;
        }
        String alice = AppDriver.server().state().user(100001).nickname;
        assertTrue(input.getText().toString(), input.getText().toString().startsWith("@" + alice));
    }

    @Test
    public void pickedEmojiReachesBobAsItsCode() throws Exception {
        // The app loads the emoji groups on a thread at start.
        for (int i = 0; i < 200 && EmojiManager.getGroups().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Activity chat = openChatWithBob(driver);
        chat.findViewById(R.id.face_btn).performClick();
        AppDriver.settle(300);
        ViewPager pager = chat.findViewById(R.id.face_viewPager);
        GridView page = (GridView) pager.getChildAt(0);
        // Two emoji are picked: positions 0 and 1 of the first page.
        page.performItemClick(page.getChildAt(0), 0, 0);
        page.performItemClick(page.getChildAt(1), 1, 1);
        // The page's last cell is the panel's delete: it takes the second emoji away whole.
        int delete = page.getCount() - 1;
        page.performItemClick(page.getChildAt(delete), delete, delete);

        // The emoji's filter is its code, so after the delete the input holds the first code
        // alone.
        String code = ((Emoji) page.getItemAtPosition(0)).getFilter();
        EditText input = chat.findViewById(R.id.chat_message_input);
        assertEquals(code, input.getText().toString());
        // Exactly one EmojiSpan covers the code, so the input draws it as one picture.
        assertEquals(1, input.getText().getSpans(0, code.length(), EmojiSpan.class).length);
        chat.findViewById(R.id.send_btn).performClick();
        AppDriver.settle(300);
        // What 100002 receives from 100001 is the plain code, not the picture.
        assertEquals(code, ((TIMTextElem) ImPeer.lastReceived("100002", "100001").getElement(0)).getText());
        // The sent row shows the code as its picture.
        RecyclerView list = chat.findViewById(R.id.chat_message_layout);
        // The last row is scrolled into view, since findViewByPosition returns null for a row that
        // is not laid out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.settle(300);
        View row = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        Spanned shown = SpannableString.valueOf(((TextView) row.findViewById(R.id.msg_body_tv)).getText());
        assertEquals(1, shown.getSpans(0, shown.length(), EmojiSpan.class).length);
    }

    /**
     * Three cards for an opus, a room and a web page each open their own screen when tapped.
     */
    @Test
    public void cardsForWorkRoomAndWebPageOpenTheirScreens() throws Exception {
        OpusItem opus = new OpusItem();
        opus.opusId = 300001;
        opus.song = new OpusItem.Song();
        opus.song.title = "A song";
        ChannelInfo room = new ChannelInfo();
        room.id = 200001;
        room.name = "Room one";
        ShareInfo page = new ShareInfo();
        page.title = "A page";
        page.link = AppDriver.server().url() + "/page.html";
        // Delivered in this order, the cards land at positions 1, 2 and 3, which the screens array
        // follows.
        ImPeer.deliver("100001", "100002", MessageBuilder.buildOpusMessage(opus));
        ImPeer.deliver("100001", "100002", MessageBuilder.buildKSongMessage(room));
        ImPeer.deliver("100001", "100002", MessageBuilder.buildShareInfoMessage(page));

        Activity chat = openChatWithBob(driver);
        RecyclerView list = chat.findViewById(R.id.chat_message_layout);
        Class<?>[] screens = {OpusDetailActivity.class, KSongActivity.class, WebViewActivity.class};
        for (int i = 0; i < screens.length; i++) {
            View card = list.getLayoutManager().findViewByPosition(i + 1).findViewById(R.id.custom_msg_layout);
            card.performClick();
            // getNextStartedActivity takes started intents in order, so each pass reads the intent
            // its own tap started.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        // Position 2 is the room card, whose body starts with the room's name.
        TextView roomTitle = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.custom_msg_body);
        assertTrue(roomTitle.getText().toString().startsWith("Room one"));
    }

    private static View rowAt(RecyclerView list, int position) {
        // Returns null for a position that is not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * A message received while the chat is open, revoking one's own message, and a failed send.
     */
    @Test
    public void incomingIsReadRevokeShowsTipAndSendFailureIsShown() throws Exception {
        Activity chat = openChatWithBob(driver);
        RecyclerView list = chat.findViewById(R.id.chat_message_layout);
        EditText input = chat.findViewById(R.id.chat_message_input);
        input.setText("first");
        chat.findViewById(R.id.send_btn).performClick();
        AppDriver.settle(300);

        // A message that comes in while the chat is open shows at once and is read.
        ImPeer.deliver("100001", "100002", ImPeer.text("right back"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "100002").getUnreadMessageNum());

        // A long press on one's own message offers revoke; the row then shows the revoke tip.
        rowAt(list, 1).findViewById(R.id.msg_content_fl).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the revoke item, as a tap on that menu
        // entry would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.im_message_menu_revoke));
        AppDriver.settle(300);
        TextView tip = rowAt(list, 1).findViewById(R.id.chat_tips_tv);
        assertEquals(chat.getString(R.string.im_chat_message_revoke_self_tips), tip.getText().toString());

        // Without IM login the message shows as failed, with the SDK's code.
        TIMManager.getInstance().logout(null);
        input.setText("lost");
        chat.findViewById(R.id.send_btn).performClick();
        AppDriver.settle(300);
        // Row 3 is the "lost" message, whose status view is shown for the failure.
        assertEquals(View.VISIBLE, rowAt(list, 3).findViewById(R.id.message_status_tv).getVisibility());
        // The toast is the app's send-failure text formatted with 6014, the code the SDK gives.
        assertEquals(chat.getString(R.string.im_chat_message_send_fail, 6014), ShadowToast.getTextOfLatestToast());
    }
}
