/*
 * Hands each conversation list it observes to the recent fragment's adapter.
 */
package app.tordazo.im;

import androidx.lifecycle.Observer;

import app.tordazo.im.recentmsg.base.ConversationInfo;

import java.util.List;

/**
 * Shows each loaded conversation list in the recent list.
 */
class ConversationListObserver implements Observer<List<ConversationInfo>> {
    private final RecentMsgFragment fragment;

    ConversationListObserver(RecentMsgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<ConversationInfo> conversations) {
        // Reads the fragment's adapter field on each change, so the adapter must be set before the
        // first list arrives.
        fragment.adapter.setConversations(conversations);
    }
}
