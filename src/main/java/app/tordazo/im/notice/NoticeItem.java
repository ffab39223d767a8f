/*
 * Holds one system notice parsed from an IM message, and defines its list order and its identity.
 */
package app.tordazo.im.notice;

import com.tencent.imsdk.TIMMessage;

import java.util.Objects;

public class NoticeItem implements Comparable<NoticeItem>, Cloneable {

    public String msgId;

    public String type;
    public String title;
    public String targetUserId;
    public String tips;
    public String iconUrl;
    public long timestamp;
    public boolean read;
    /**
     * True only for the clones NoticeRepository makes as group heads; it puts them first when
     * sorting.
     */
    public boolean groupHead = false;

    public TIMMessage message;

    /**
     * Set to 3 (mutual follow) or 1 (not followed) for follow notices; it stays 0 for other types.
     */
    public transient int followStatus;

    @Override
    public NoticeItem clone() {
        NoticeItem copy = null;
        try {
            // super.clone() already copies every field shallowly, so the message reference is
            // shared with the original rather than duplicated.
            copy = (NoticeItem) super.clone();
            copy.msgId = msgId;
            copy.type = type;
            copy.title = title;
            copy.targetUserId = targetUserId;
            copy.tips = tips;
            copy.iconUrl = iconUrl;
            copy.timestamp = timestamp;
            copy.read = read;
            copy.message = message;
            copy.followStatus = followStatus;
            copy.groupHead = groupHead;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public int compareTo(NoticeItem other) {
        if (groupHead && !other.groupHead) {
            return -1;
        } else if (!groupHead && other.groupHead) {
            return 1;
        } else {
            // Newest first: other's timestamp is passed first to the compare, so an item at 200
            // sorts before one at 100.
            return Long.compare(other.timestamp, timestamp);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (null == o || NoticeItem.class != o.getClass()) {
            return false;
        }
        NoticeItem that = (NoticeItem) o;
        // Identity is msgId alone, so a group head clone equals its source and two items with null
        // msgId are equal.
        return Objects.equals(msgId, that.msgId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(msgId);
    }


}
