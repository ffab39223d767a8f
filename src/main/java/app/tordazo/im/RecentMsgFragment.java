package app.tordazo.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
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
    private ConversationViewModel viewModel;

    private void initView() {
        conversationList = (ConversationListLayout) rootView.findViewById(R.id.conversation_list);
        adapter = new ConversationAdapter();
        conversationList.setAdapter(adapter);
        conversationList.setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ConversationInfo conversationInfo) {
                openChat(conversationInfo);
            }

            @Override
            public boolean onItemLongClick(View view, int position, ConversationInfo conversationInfo) {
                return false;
            }
        });
        conversationList.setOnItemSlideLisener(new ConversationSlideListener(this));
    }

    final void openSystemNotice() {
        IMSystemNoticeActivity.start(j(), "all");
    }

    private void openChat(ConversationInfo info) {
        ChatActivity.start(j(), info.getChatType(), info.getId(), info.getTitle());
    }

    private void refreshConversations() {
        if (null != viewModel) {
            viewModel.loadConversations();
        }
    }

    @Override
    public void da() {
        super.da();
        Logger.debug("RecentMsgFragment", "onResume");
        refreshConversations();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.im_recentmsg_fragment, container, false);

        initView();
        viewModel = ViewModelProviders.of(this).get(ConversationViewModel.class);
        viewModel.getConversationList().a(this, new ConversationListObserver(this));
        viewModel.getLoadingState().a(this, new LoadingStateObserver(this));

        TordazoDataBase.getInstance().msgDao().loadAll();

        return rootView;
    }

    @Override
    public void a(boolean hidden) {
        super.a(hidden);
        Logger.debug("RecentMsgFragment", "onHiddenChanged hidden=" + hidden);
        if (!hidden) {
            refreshConversations();
        }
    }
}
