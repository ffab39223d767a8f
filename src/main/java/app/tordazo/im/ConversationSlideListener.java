/*
 * Handles a swipe on a recent-list row: deletes that conversation in the IM SDK, then removes the
 * row at the swiped position from the fragment's adapter.
 */
package app.tordazo.im;

import app.tordazo.im.recentmsg.ConversationListLayout;
import app.tordazo.im.recentmsg.base.ConversationInfo;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

/**
 * The recent list's swipe action: removes the conversation, with its messages, and its row.
 */
class ConversationSlideListener implements ConversationListLayout.OnItemSlideListener {
    private final RecentMsgFragment fragment;

    ConversationSlideListener(RecentMsgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSlide(int position, ConversationInfo conversation) {
        // The type comes from isGroup: Group for group conversations, C2C for all others.
        TIMManager.getInstance().deleteConversation(
                conversation.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C, conversation.getId());
        // The row is removed whatever deleteConversation reports.
        fragment.adapter.removeItem(position);
    }
}
