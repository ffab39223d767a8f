/*
 * Singleton chat session on top of BaseChatSession, created on the first getInstance call. It
 * keeps its own reference to the current ChatInfo alongside the base class's, and reset clears it
 * and sets hasMore back to true. Read receipts for messages are sent from the current user's uid
 * to the current chat's id.
 */
package app.tordazo.im.chat;

import app.tordazo.im.chat.base.BaseChatSession;
import app.tordazo.im.chat.base.ChatInfo;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.im.message.MessageInfo;
import app.tordazo.user.UserManager;

public class ChatSession extends BaseChatSession {

    private static ChatSession instance;

    private ChatInfo chatInfo;

    private ChatSession() {
        super();
        // initialize runs only once, when getInstance first builds the instance.
        this.initialize();
    }

    public static ChatSession getInstance() {
        if (instance == null) {
            instance = new ChatSession();
        }
        return instance;
    }


    @Override
    protected void sendMessageReceipt(MessageInfo messageInfo) {
        // setChatInfo must have been called before a receipt is sent, since the peer id comes from
        // chatInfo.
        MessageBuilder.sendReceipt(false,
                String.valueOf(UserManager.getInstance().getUid()),
                chatInfo.getId(),
                messageInfo.getTimMessage());

    }


    @Override
    public void reset() {
        super.reset();
        this.chatInfo = null;
        // Clearing the session sets hasMore back to true, so older messages can be requested again
        // for the next chat.
        this.hasMore = true;
    }


    @Override
    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    @Override
    public void setChatInfo(ChatInfo chatInfo) {
        super.setChatInfo(chatInfo);
        this.chatInfo = chatInfo;
    }

    @Override
    protected boolean isKeepAlive() {
        return false;
    }
}
