/*
 * Checks sharing into IM through the share screen. A work or text is shared, a friend is picked
 * from the contact list, and the title bar's right action confirms. For a work, the test checks
 * the toast, that the screen finishes, and that the custom card message sent to the friend decodes
 * back to the same work id. Alice is logged in to both the app and IM before each test, so a
 * message can be sent.
 */
package app.tordazo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.im.message.CustomMessage;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.util.ShareHelper;

/**
 * Sharing a work into IM from the share menu: pick a friend, confirm, and the friend gets its card.
 */
@RunWith(RobolectricTestRunner.class)
public class ImShareTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
        AppDriver.loginAs(100001, "alice123");
        // IM login is started here, unlike in the other tests, because the share path sends the
        // card straight away.
        IMLoginManager.getInstance().loginIm();
        AppDriver.settle(500);
    }

    @Test
    public void sharedWorkReachesPickedFriendAsCard() throws Exception {
        OpusItem opus = new OpusItem();
        opus.opusId = 300001;
        opus.song = new OpusItem.Song();
        opus.song.title = "A song";
        opus.song.userId = 100001;
        // A work with id 300001 by Alice is shared on the IM channel; the test expects the share
        // screen to be the activity that follows.
        ShareHelper.shareSong(RuntimeEnvironment.getApplication(), "IM", opus);
        Activity share = driver.follow(300);
        assertTrue(share instanceof IMShareActivity);
        // The friends section opens itself a moment after the screen shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppDriver.settle(500);

        RecyclerView list = share.findViewById(R.id.contact_member_list);
        ImHomeTest.rowTitled(list, AppDriver.server().state().user(100002).nickname)
                .findViewById(R.id.im_contact_list_item_left).performClick();
        ((TitleBarLayout) share.findViewById(R.id.title_bar)).getRightGroup().performClick();
        AppDriver.settle(300);

        assertTrue(share.isFinishing());
        assertEquals(share.getString(R.string.im_chat_message_share_success), ShadowToast.getTextOfLatestToast());
        TIMMessage sent = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "100002").getLastMsg();
        // The card is read back from the first element of Bob's newest message. Its bytes are
        // parsed as a CustomMessage, and the payload data is decoded as an OpusItem.
        CustomMessage card = CustomMessage.parse(new String(((TIMCustomElem) sent.getElement(0)).getData()));
        assertEquals("share_opus", card.type);
        assertEquals(300001, card.payload.decodeData(OpusItem.class).opusId);
    }

    @Test
    public void confirmingWithNobodyPickedFailsAndCloses() throws Exception {
        IMShareActivity.startShareText(RuntimeEnvironment.getApplication(), "look at this");
        Activity share = driver.follow(300);
        ((TitleBarLayout) share.findViewById(R.id.title_bar)).getRightGroup().performClick();
        AppDriver.settle(300);
        assertTrue(share.isFinishing());
        // With nobody picked, the failure toast formats the share-failure string with the
        // choose-a-friend text, and the screen still finishes.
        assertEquals(share.getString(R.string.im_chat_message_share_ktv_room_fail, share.getString(R.string.im_choose_friend)),
                ShadowToast.getTextOfLatestToast());
    }
}
