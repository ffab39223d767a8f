/*
 * Shows the recent conversation list, fed by a ConversationViewModel whose conversation list and
 * loading state are observed with this fragment as lifecycle owner. The list reloads on each
 * resume and each time the fragment is shown again. A tap on a row or on one of its child views
 * opens the system notice list for the administrator conversation and a chat for any other. Slide
 * actions go to a ConversationSlideListener.
 */
package app.tordazo.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.notice.IMSystemNoticeActivity;
import app.tordazo.im.recentmsg.ConversationAdapter;
import app.tordazo.im.recentmsg.ConversationListLayout;
import app.tordazo.im.recentmsg.ConversationViewModel;
import app.tordazo.im.recentmsg.base.ConversationInfo;
import common.app.core.log.Logger;

public class RecentMsgFragment extends BaseFragment {
    private ConversationListLayout conversationList;
    ConversationAdapter adapter;
    private View rootView;
    /**
     * Null until onCreateView runs, which is why refreshConversations checks it; a resume before
     * the view exists loads nothing.
     */
    private ConversationViewModel viewModel;

    private void initView() {
        conversationList = (ConversationListLayout) rootView.findViewById(R.id.conversation_list);
        adapter = new ConversationAdapter();
        conversationList.setAdapter(adapter);
        conversationList.setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                openChat(conversationInfo);
            }

            @Override
            public void onItemChildClick(View view, int position, ConversationInfo conversationInfo) {
                openChat(conversationInfo);
            }
        });
        conversationList.setOnItemSlideLisener(new ConversationSlideListener(this));
    }

    final void openSystemNotice() {
        // Opens the notice list with "all", the same entry used for the administrator
        // conversation.
        IMSystemNoticeActivity.start(getActivity(), "all");
    }

    /**
     * The system notices conversation opens the notice list; the others open their chat.
     */
    private void openChat(ConversationInfo info) {
        if (info.isAdministrator()) {
            openSystemNotice();
            return;
        }
        // Group and one-to-one chats both go here, told apart only by the isGroup flag.
        ChatActivity.startChat(getActivity(), info.isGroup(), info.getId(), info.getTitle());
    }

    private void refreshConversations() {
        if (null != viewModel) {
            viewModel.loadConversations();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("RecentMsgFragment", "onResume");
        refreshConversations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.im_recentmsg_fragment, container, false);

        initView();
        // The ViewModel is obtained with the fragment as owner, so a recreated view gets the same
        // ViewModel while the fragment lives; the observers registered here follow the fragment's
        // lifecycle.
        viewModel = ViewModelProviders.of(this).get(ConversationViewModel.class);
        viewModel.getConversationList().observe(this, new ConversationListObserver(this));
        viewModel.getLoadingState().observe(this, new LoadingStateObserver(this));

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("RecentMsgFragment", "onHiddenChanged hidden=" + hidden);
        // Only showing the fragment triggers a reload; hiding it only logs.
        if (!hidden) {
            refreshConversations();
        }
    }
}
