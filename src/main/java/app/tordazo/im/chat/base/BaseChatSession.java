package app.tordazo.im.chat.base;

import app.tordazo.im.chat.layout.message.MessageListAdapter;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.im.message.MessageInfo;
import app.tordazo.im.message.RevokeNotifier;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import common.app.core.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The open chat's messages: loads them a page at a time (oldest at the top), sends, deletes and
 * revokes, and takes in the messages and revokes that arrive for it. What it holds is shown through
 * the message list's adapter, handed over with setMessageAdapter.
 */
public abstract class BaseChatSession implements TIMMessageListener, RevokeNotifier.RevokeCallback {
    private static final String TAG = "ChatSession";
    private static final int PAGE_SIZE = 20;

    /**
     * False once a page came back shorter than PAGE_SIZE: there is nothing older to load.
     */
    protected boolean hasMore = true;
    private boolean loading;
    private MessageListAdapter adapter;

    public BaseChatSession() {
    }

    /**
     * Starts listening for new and revoked messages; called once.
     */
    protected void initialize() {
        TIMManager.getInstance().addMessageListener(this);
        RevokeNotifier.getInstance().addCallback(this);
    }

    public abstract ChatInfo getChatInfo();

    /**
     * Whether the messages stay after the chat screen closes.
     */
    protected abstract boolean isKeepAlive();

    /**
     * Reports that the chat was read up to this message.
     */
    protected abstract void sendMessageReceipt(MessageInfo messageInfo);

    /**
     * Switches to another conversation: what was loaded for the last one goes.
     */
    public void setChatInfo(ChatInfo chatInfo) {
        hasMore = true;
        loading = false;
        if (adapter != null) {
            adapter.getDataSource().clear();
            adapter.notifyDataChanged(MessageListAdapter.DATA_CHANGE_TYPE_REFRESH, 0);
        }
    }

    public void setMessageAdapter(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    public void reset() {
        if (adapter != null) {
            adapter.getDataSource().clear();
        }
        loading = false;
    }

    /**
     * The chat screen is closing: the list goes with it, and the messages too unless kept alive.
     */
    public void exitChat() {
        if (!isKeepAlive()) {
            reset();
        }
        adapter = null;
    }

    private TIMConversation conversation(ChatInfo chatInfo) {
        return TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId());
    }

    private boolean isCurrent(ChatInfo chatInfo) {
        return chatInfo != null && chatInfo == getChatInfo() && adapter != null;
    }

    /**
     * Loads the page before the oldest message shown; the first page also marks the chat read.
     */
    public void loadMessages() {
        final ChatInfo chatInfo = getChatInfo();
        if (chatInfo == null || adapter == null || loading || !hasMore) {
            return;
        }
        loading = true;
        final List<MessageInfo> shown = adapter.getDataSource();
        final boolean firstPage = shown.isEmpty();
        TIMMessage oldest = firstPage ? null : shown.get(0).getTimMessage();
        conversation(chatInfo).getMessage(PAGE_SIZE, oldest, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                loading = false;
                Logger.error(TAG, "loadMessages failed, code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                if (!isCurrent(chatInfo)) {
                    return;
                }
                loading = false;
                hasMore = timMessages.size() >= PAGE_SIZE;
                List<MessageInfo> page = new ArrayList<>();
                for (TIMMessage timMessage : timMessages) {
                    page.add(MessageBuilder.fromTimMessage(timMessage));
                }
                // The SDK gives newest first; the list runs oldest first.
                Collections.reverse(page);
                adapter.getDataSource().addAll(0, page);
                adapter.setHasMore(hasMore);
                if (firstPage) {
                    adapter.notifyDataChanged(MessageListAdapter.DATA_CHANGE_TYPE_REFRESH, 0);
                    markRead(chatInfo);
                } else {
                    adapter.notifyDataChanged(MessageListAdapter.DATA_CHANGE_TYPE_LOAD, page.size());
                }
            }
        });
    }

    /**
     * Shows the message as sending, sends it, then shows it sent or failed. The callback gets the
     * MessageInfo, or the SDK's error.
     */
    public void sendMessage(final MessageInfo messageInfo, final IUIKitCallBack callBack) {
        final ChatInfo chatInfo = getChatInfo();
        if (chatInfo == null || adapter == null) {
            return;
        }
        messageInfo.setGrouped(chatInfo.getType() == TIMConversationType.Group);
        adapter.addMessage(messageInfo);
        conversation(chatInfo).sendMessage(messageInfo.getTimMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                messageInfo.setStatus(MessageBuilder.MSG_STATUS_SEND_FAIL);
                notifyChanged(chatInfo, messageInfo);
                if (callBack != null) {
                    callBack.onError(TAG, code, desc);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                messageInfo.setMessageId(timMessage.getMsgId());
                messageInfo.setTime(timMessage.timestamp());
                messageInfo.setSeq(timMessage.getSeq());
                messageInfo.setStatus(MessageBuilder.MSG_STATUS_SEND_SUCCESS);
                notifyChanged(chatInfo, messageInfo);
                if (callBack != null) {
                    callBack.onSuccess(messageInfo);
                }
            }
        });
    }

    private void notifyChanged(ChatInfo chatInfo, MessageInfo messageInfo) {
        if (!isCurrent(chatInfo)) {
            return;
        }
        int index = adapter.getDataSource().indexOf(messageInfo);
        if (index >= 0) {
            adapter.notifyDataChanged(MessageListAdapter.DATA_CHANGE_TYPE_UPDATE, index + 1);
        }
    }

    /**
     * Deletes the message at index of the list from this user's conversation.
     */
    public void deleteMessage(int index, MessageInfo messageInfo) {
        if (adapter == null || index < 0 || index >= adapter.getDataSource().size()
                || adapter.getDataSource().get(index) != messageInfo) {
            return;
        }
        messageInfo.removeTimMessage();
        adapter.getDataSource().remove(index);
        adapter.notifyDataChanged(MessageListAdapter.DATA_CHANGE_TYPE_DELETE, index + 1);
    }

    /**
     * Asks the SDK to revoke the user's message; the list changes when the revoke comes back
     * through RevokeNotifier.
     */
    public void revokeMessage(MessageInfo messageInfo) {
        ChatInfo chatInfo = getChatInfo();
        if (chatInfo == null || messageInfo.getTimMessage() == null) {
            return;
        }
        conversation(chatInfo).revokeMessage(messageInfo.getTimMessage(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger.error(TAG, "revokeMessage failed, code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Reports the chat read: a receipt for the newest message in one-to-one chats, the whole group
     * otherwise.
     */
    private void markRead(ChatInfo chatInfo) {
        List<MessageInfo> shown = adapter.getDataSource();
        if (chatInfo.getType() == TIMConversationType.C2C) {
            if (!shown.isEmpty()) {
                sendMessageReceipt(shown.get(shown.size() - 1));
            }
            return;
        }
        conversation(chatInfo).setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger.warn(TAG, "setReadMessage failed, code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Adds the messages that belong to the open chat; other listeners are told as well.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        ChatInfo chatInfo = getChatInfo();
        if (chatInfo == null || adapter == null) {
            return false;
        }
        int added = 0;
        for (TIMMessage msg : msgs) {
            TIMConversation from = msg.getConversation();
            if (from != null && from.getType() == chatInfo.getType() && from.getPeer().equals(chatInfo.getId())) {
                adapter.getDataSource().add(MessageBuilder.fromTimMessage(msg));
                added++;
            }
        }
        if (added > 0) {
            adapter.notifyDataChanged(MessageListAdapter.DATA_CHANGE_TYPE_ADD_BACK, added);
            markRead(chatInfo);
        }
        return false;
    }

    /**
     * Shows a revoked message of the open chat as revoked.
     */
    @Override
    public void onRevoked(TIMMessageLocator locator) {
        if (adapter == null) {
            return;
        }
        List<MessageInfo> shown = adapter.getDataSource();
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).matches(locator)) {
                shown.get(i).setStatus(MessageBuilder.MSG_STATUS_REVOKE);
                adapter.notifyDataChanged(MessageListAdapter.DATA_CHANGE_TYPE_UPDATE, i + 1);
            }
        }
    }
}
