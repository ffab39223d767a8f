/*
 * Tests of group chats and family join cards, driven through the app with user 100001 logged in.
 * setUp matches the one-to-one chat tests, so each test starts with no conversations. Cards are
 * built the way the sending user's app builds them and delivered with ImPeer. openConversation
 * finds the sender in the recent conversations, and tapLastCard opens the newest card. Results are
 * checked on the IM SDK's group state and on the stub server's room members, not only on the
 * screens.
 */
package app.tordazo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.im.chat.base.ChatInfo;
import app.tordazo.im.contact.ContactItemBean;
import app.tordazo.im.group.StartGroupChatActivity;
import app.tordazo.im.group.invite.ApplyJoinFamilyConfirmActivity;
import app.tordazo.im.group.invite.GroupInviteConfirmActivity;
import app.tordazo.im.group.invite.GroupInviteInfo;
import app.tordazo.im.message.CustomMessage;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.main.MainActivity;
import app.tordazo.model.BaseUserInfo;
import tordazo.app.base.util.JSONUtil;
import tordazo.stub.server.StubServer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

/**
 * Group chats: created from a one-to-one chat, joined from an invitation card; and a family join
 * request approved from its card; a group's member list refused to one who is not in it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * Created fresh in setUp and used by the helpers to follow taps to the screens they open.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        driver = new AppDriver();
        AppDriver.loginAs(100001, "alice123");
        IMLoginManager.getInstance().loginIm();
        AppDriver.settle(500);
        // Clearing conversations makes a delivered card the chat's newest message.
        ImPeer.clearConversations("100001");
    }

    /** Opens the chat with a user from the IM tab's recent conversations: the main screen, its IM tab, the user's row. */
    private Activity openConversation(long userId) throws Exception {
        Activity main = driver.launch(MainActivity.class, new Intent());
        AppDriver.settle(800);
        main.findViewById(R.id.bottom_item_im).performClick();
        AppDriver.settle(800);
        RecyclerView list = main.findViewById(R.id.conversation_list);
        String name = AppDriver.server().state().user(userId).nickname;
        // Only rows that are laid out as children are searched; a user whose row is not among them
        // throws AssertionError with the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.conversation_title)).getText().toString())) {
                // The row's left item is the part that opens the chat.
                row.findViewById(R.id.item_left).performClick();
                return driver.follow(500);
            }
        }
        throw new AssertionError(name + " not in the recent conversations");
    }

    /** Taps the card that is the chat's last message and returns the screen it opens. */
    private Activity tapLastCard(Activity chat) throws Exception {
        RecyclerView list = chat.findViewById(R.id.chat_message_layout);
        // The last adapter position is the newest message, which the callers have just delivered.
        View cardView = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        cardView.findViewById(R.id.custom_msg_layout).performClick();
        return driver.follow(500);
    }

    @Test
    public void groupCreatedFromChatWithPickedFriendOpensGroupChat() throws Exception {
        Activity chat = ChatTest.openChatWithBob(driver);
        ((TitleBarLayout) chat.findViewById(R.id.chat_title_bar)).getRightGroup().performClick();
        Activity picker = driver.follow(800);
        assertTrue(picker instanceof StartGroupChatActivity);
        RecyclerView friends = picker.findViewById(R.id.group_create_member_list);
        ImHomeTest.rowTitled(friends, AppDriver.server().state().user(100002).nickname)
                .findViewById(R.id.im_contact_list_item_left).performClick();
        ((TitleBarLayout) picker.findViewById(R.id.group_create_title_bar)).getRightGroup().performClick();
        // Waits up to 50 times 100 ms for the picker to finish after creating the group, then
        // follows to the group chat.
        for (int i = 0; i < 50 && !picker.isFinishing(); i++) {
            AppDriver.settle(100);
        }

        Activity groupChat = driver.follow(800);
        ChatInfo info = (ChatInfo) groupChat.getIntent().getSerializableExtra("chatInfo");
        assertEquals(TIMConversationType.Group, info.getType());
        // The new group holds the creator, 100001, then the picked friend, 100002.
        assertEquals(Arrays.asList("100001", "100002"), TIMGroupManagerExt.getInstance().getMembers(info.getId()));
        // The group's avatar URL points at the stub server.
        assertTrue(TIMGroupManagerExt.getInstance().getDetail(info.getId()).getFaceUrl().startsWith(AppDriver.server().url()));
    }

    /** A card from a user, as that user's app builds it. */
    private static String card(String type, long from, Object data) throws Exception {
        // The sender is filled from the server's nickname for from, and the data is serialized to
        // JSON inside the card.
        BaseUserInfo sender = new BaseUserInfo();
        sender.userId = from;
        sender.nickname = AppDriver.server().state().user(from).nickname;
        return CustomMessage.toJson(type, sender, JSONUtil.toJson(data));
    }

    @Test
    public void invitationCardJoinsGroupAndOpensItsChat() throws Exception {
        // The group is created by 100002 with 100003 as the other member, so 100001 is not in it
        // yet.
        String groupId = TIMGroupManagerExt.getInstance().createGroup("100002", "Bob's friends", "", 2,
                Arrays.asList("100003"));
        GroupInviteInfo invite = new GroupInviteInfo();
        invite.groupId = groupId;
        invite.groupName = "Bob's friends";
        invite.memberNum = 2;
        ImPeer.deliver("100001", "100002", ImPeer.custom(card("group_invite", 100002, invite), ""));

        // The invitation comes from 100002, so opening that conversation and its newest card leads
        // to the confirm screen.
        Activity confirm = tapLastCard(openConversation(100002));
        assertTrue(confirm instanceof GroupInviteConfirmActivity);
        assertEquals("Bob's friends", ((TextView) confirm.findViewById(R.id.group_invite_name)).getText().toString());
        View join = confirm.findViewById(R.id.group_invite_confirm);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();

        Activity groupChat = driver.follow(800);
        ChatInfo info = (ChatInfo) groupChat.getIntent().getSerializableExtra("chatInfo");
        assertEquals(groupId, info.getId());
        // After joining, 100001 is in the group's members.
        assertTrue(TIMGroupManagerExt.getInstance().getMembers(groupId).contains("100001"));
    }

    @Test
    public void membersOfAGroupAliceIsNotInComeBackAsAnError() {
        String groupId = TIMGroupManagerExt.getInstance().createGroup("100002", "Bob's friends", "", 2,
                Arrays.asList("100003"));
        // A one-element array lets the anonymous callback record a result; a success writes
        // "members", so the assertion fails visibly.
        String[] error = {null};
        IMRepository.getInstance().loadGroupMembers(groupId, new BaseRepository.Callback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> members) {
                error[0] = "members";
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                error[0] = errorMsg;
            }
        });
        AppDriver.settle(300);
        // The error is the SDK's code and text joined as "IM:10007|not a member of" and the group
        // id.
        assertEquals("IM:10007|not a member of " + groupId, error[0]);
    }

    @Test
    public void familyJoinCardApprovesApplicantOnServer() throws Exception {
        StubServer server = AppDriver.server();
        // The live members map of room 200001 on the stub server; the approve check reads the same
        // map.
        Map<Long, Integer> members = server.state().rooms.get(200001L).members;
        // 100004 is put in with level 50, which approval changes to 100.
        members.put(100004L, 50);
        ChannelInfo family = new ChannelInfo();
        family.id = 200001;
        family.name = "Alice's Karaoke";
        ImPeer.deliver("100001", "100004", ImPeer.custom(card("apply_join_family", 100004, family), ""));

        // The card comes from 100004, so the conversation with 100004 holds it.
        Activity confirm = tapLastCard(openConversation(100004));
        assertTrue(confirm instanceof ApplyJoinFamilyConfirmActivity);
        View approve = confirm.findViewById(R.id.info_confirm);
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.performClick();
        AppDriver.settle(500);
        assertEquals(Integer.valueOf(100), members.get(100004L));
        // After approving, the confirm screen closes.
        assertTrue(confirm.isFinishing());
        members.put(100004L, 200);
    }

    private static String tips(Activity activity, int id) {
        TextView tips = activity.findViewById(id);
        // Null when the tips view is hidden, so the assertion tells a hidden tip from a wrong
        // text.
        return tips.getVisibility() == View.VISIBLE ? tips.getText().toString() : null;
    }

    /**
     * Confirm screens for things already done show a tip instead of the action, and a group with
     * nobody picked is not made.
     */
    @Test
    public void confirmScreensOfferNothingDoneAlready() throws Exception {
        // Dave invites Alice to a group she is in, and asks to join her family, which he is in already.
        GroupInviteInfo joined = new GroupInviteInfo();
        joined.groupId = TIMGroupManagerExt.getInstance().createGroup("100004", "Joined", "", 2, Arrays.asList("100001"));
        joined.groupName = "Joined";
        ImPeer.deliver("100001", "100004", ImPeer.custom(card("group_invite", 100004, joined), ""));
        // The chat is kept and reused for the second card and for group creation below.
        Activity chat = openConversation(100004);
        Activity invite = tapLastCard(chat);
        assertTrue(invite instanceof GroupInviteConfirmActivity);
        assertEquals(invite.getString(R.string.im_conversation_group_invite_joined_tips), tips(invite, R.id.group_invite_tips));
        assertEquals(View.GONE, invite.findViewById(R.id.group_invite_confirm).getVisibility());
        invite.finish();
        // Following after finish returns the driver to the chat.
        driver.follow(100);

        ChannelInfo family = new ChannelInfo();
        family.id = 200001;
        family.name = "Alice's Karaoke";
        ImPeer.deliver("100001", "100004", ImPeer.custom(card("apply_join_family", 100004, family), ""));
        // The second card is given time to reach the open chat before the newest card is tapped.
        AppDriver.settle(500);
        Activity approve = tapLastCard(chat);
        assertTrue(approve instanceof ApplyJoinFamilyConfirmActivity);
        String owner = AppDriver.server().state().user(100001).nickname;
        // The tip names the family's owner, 100001, taken from the server.
        assertEquals(approve.getString(R.string.im_chat_message_apply_join_family_approved, owner), tips(approve, R.id.info_tips));
        assertEquals(View.GONE, approve.findViewById(R.id.info_confirm).getVisibility());
        approve.finish();
        driver.follow(100);

        // Nobody picked: no group is made.
        ((TitleBarLayout) chat.findViewById(R.id.chat_title_bar)).getRightGroup().performClick();
        Activity create = driver.follow(800);
        assertTrue(create instanceof StartGroupChatActivity);
        ((TitleBarLayout) create.findViewById(R.id.group_create_title_bar)).getRightGroup().performClick();
        // With nobody picked, the picker shows the empty-group toast and stays open.
        assertEquals(create.getString(R.string.im_tips_empty_group_member), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }
}
