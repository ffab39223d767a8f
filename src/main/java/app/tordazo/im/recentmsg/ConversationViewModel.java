/*
 * loadConversations reads the IM SDK's conversation list in one pass and builds one
 * ConversationInfo per one-to-one or group conversation, with its unread count, its last message
 * as converted by MessageBuilder.fromTimMessage, a title and an icon. Group rows take the SDK's
 * group name, or IMRepository's when that is empty, and the face URL from the SDK's group info.
 * One-to-one rows go through fillUser. Ids of users missing locally are passed to
 * IMRepository.loadUsers, whose success names the same list objects again and posts them. Because
 * setValue is used, loadConversations must run on the main thread.
 */
package app.tordazo.im.recentmsg;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.dao.TordazoDataBase;
import app.tordazo.im.config.ToggleState;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.im.recentmsg.base.ConversationInfo;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.model.ContactUser;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recent conversations of the logged-in user, pinned ones first, then newest first. Users are
 * named from the local follow table; those not in it are fetched and the list is posted again.
 * Each load also posts a ToggleState with the unread total for the tab's red dot.
 */
public class ConversationViewModel extends ViewModel {
    private final MutableLiveData<List<ConversationInfo>> conversationList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();

    public LiveData<List<ConversationInfo>> getConversationList() {
        return conversationList;
    }

    /**
     * True while a load runs.
     */
    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public void loadConversations() {
        // setValue delivers at once, so observers see true, then the list, then false.
        loadingState.setValue(true);
        final List<ConversationInfo> conversations = new ArrayList<>();
        List<Integer> unknownUsers = new ArrayList<>();
        int unread = 0;
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            // Other conversation types are dropped and add nothing to the unread total.
            if (conversation.getType() != TIMConversationType.C2C && conversation.getType() != TIMConversationType.Group) {
                continue;
            }
            ConversationInfo info = new ConversationInfo();
            info.setId(conversation.getPeer());
            info.setGroup(conversation.getType() == TIMConversationType.Group);
            // The SDK count is a long and is narrowed to int here.
            info.setUnRead((int) conversation.getUnreadMessageNum());
            unread += info.getUnRead();
            TIMMessage last = conversation.getLastMsg();
            if (last != null) {
                info.setLastMessage(MessageBuilder.fromTimMessage(last));
                // A conversation with no last message keeps the default time and no last message.
                info.setLastMessageTime(last.timestamp());
            }
            if (info.isGroup()) {
                // The SDK's own group name wins; IMRepository's is only a fallback for an empty
                // one.
                info.setTitle(TextUtils.isEmpty(conversation.getGroupName())
                        ? IMRepository.getInstance().getGroupName(info.getId()) : conversation.getGroupName());
                TIMGroupDetailInfo detail = TIMGroupManager.getInstance().queryGroupInfo(info.getId());
                if (detail != null) {
                    info.setIconUrl(detail.getFaceUrl());
                }
            } else if (!fillUser(info)) {
                try {
                    unknownUsers.add(Integer.parseInt(info.getId()));
                } catch (NumberFormatException e) {
                    // Service accounts have no profile to fetch.
                }
            }
            conversations.add(info);
        }
        // Sorting happens before the list is published, so observers never see it unordered.
        Collections.sort(conversations);
        conversationList.setValue(conversations);
        loadingState.setValue(false);
        // The total covers only the kept conversations and is posted even when it is 0.
        EventBus.getDefault().post(new ToggleState(true, unread));

        if (!unknownUsers.isEmpty()) {
            IMRepository.getInstance().loadUsers(unknownUsers, new BaseRepository.Callback<List<ContactUser>>() {
                @Override
                public void onSuccess(List<ContactUser> users) {
                    // The same list instance is walked again; group rows already have their names
                    // and are skipped.
                    for (ConversationInfo info : conversations) {
                        if (!info.isGroup()) {
                            fillUser(info);
                        }
                    }
                    // postValue can be called from any thread, so this is safe whatever thread the
                    // callback runs on.
                    conversationList.postValue(conversations);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Names a one-to-one conversation from the local follow table; false when the user is not
     * there (the id stays as the title).
     */
    private static boolean fillUser(ConversationInfo info) {
        ContactUser user = null;
        try {
            // A non-numeric id such as a service account's leaves user null and falls through to
            // the id title.
            user = TordazoDataBase.getInstance().followUserDao().get(Integer.parseInt(info.getId()));
        } catch (NumberFormatException e) {
            // Not a user id.
        }
        if (user == null) {
            // A title already set is kept; for example, id "10086" with no row gets the title
            // "10086" once and false is returned on every later call.
            if (TextUtils.isEmpty(info.getTitle())) {
                info.setTitle(info.getId());
            }
            return false;
        }
        // A stored user with an empty nickname still shows the id.
        info.setTitle(TextUtils.isEmpty(user.nickname) ? info.getId() : user.nickname);
        info.setIconUrl(user.avatarUrl);
        return true;
    }
}
