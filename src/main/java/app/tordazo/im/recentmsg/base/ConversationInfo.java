/*
 * Describes one entry of the recent-conversation list and defines its sort order: pinned entries
 * first, then the newest last message first. An entry counts as pinned when its top flag is set or
 * its id is one of two fixed ids.
 */
package app.tordazo.im.recentmsg.base;

import app.tordazo.im.message.MessageInfo;

import java.io.Serializable;

public class ConversationInfo implements Serializable, Comparable<ConversationInfo> {
    private int unRead;
    private String id;
    private String iconUrl;
    private String title;
    private boolean isGroup;
    private boolean top;
    private MessageInfo lastMessage;
    /**
     * The sort key within each group of pinned or unpinned entries.
     */
    private long lastMessageTime;
    private long roomId;

    /**
     * 置顶会话在前，其余按最后消息时间倒序
     */
    @Override
    public int compareTo(ConversationInfo o) {
        // Pinned status decides first. Two pinned or two unpinned entries fall through to the time
        // comparison, so pinned entries are also ordered newest first.
        if (!isPinned() && o.isPinned()) {
            return 1;
        }
        if (isPinned() && !o.isPinned()) {
            return -1;
        }
        // A larger timestamp sorts earlier, so 2000 comes before 1000; equal times compare equal.
        return Long.compare(o.lastMessageTime, lastMessageTime);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public MessageInfo getLastMessage() {
        return lastMessage;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getTitle() {
        return title;
    }

    public int getUnRead() {
        return unRead;
    }

    public boolean isPublicAssistant() {
        // equalsIgnoreCase returns false for a null id, so an entry without an id is never treated
        // as this fixed id.
        return "10000".equalsIgnoreCase(id);
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isAdministrator() {
        return "administrator".equalsIgnoreCase(id);
    }

    /**
     * The two fixed ids count as pinned whatever top holds, so they sort above unpinned
     * conversations.
     */
    public boolean isPinned() {
        if (isPublicAssistant()) {
            return true;
        }
        if (isAdministrator()) {
            return true;
        }
        return top;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        return "ConversationInfo{" +
                ", unRead=" + unRead +
                ", id='" + id + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", isGroup=" + isGroup +
                ", top=" + top +
                ", lastMessageTime=" + lastMessageTime +
                ", lastMessage=" + lastMessage +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastMessage(MessageInfo lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }
}
