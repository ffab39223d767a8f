package app.tordazo.im.chat.base;

import com.tencent.imsdk.TIMConversationType;

import java.io.Serializable;

/**
 * Which conversation a chat screen shows: the conversation type, the peer user or group id, and the
 * name shown in the title. Travels in the "chatInfo" extra.
 */
public class ChatInfo implements Serializable {
    private TIMConversationType type = TIMConversationType.C2C;
    private String id;
    private String chatName;

    public TIMConversationType getType() {
        return type;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    /**
     * Chats with the service accounts (the system notices "administrator" and the public assistant
     * "10" / "10000") offer no group creation and no user card.
     */
    public boolean isRestricted() {
        return "administrator".equals(id) || "10".equals(id) || "10000".equals(id);
    }
}
