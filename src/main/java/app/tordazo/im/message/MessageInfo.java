/*
 * Holds one message or conversation entry for the chat UI. It combines display fields such as
 * text, remark, counts, time and flags with the underlying IM SDK TIMMessage and element. Most
 * members are plain getters and setters. The methods that reach the SDK (matches, getCustomInt,
 * setCustomInt and removeTimMessage) delegate to timMessage and fall back to false, 0 or nothing
 * when none is set. setTimMessage must therefore come first for them to have any effect.
 */
package app.tordazo.im.message;

import android.net.Uri;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;
import java.util.UUID;

public class MessageInfo {
    /**
     * Each instance gets a fresh random UUID, so two objects differ by id unless setMessageId
     * overwrites it.
     */
    private String messageId = UUID.randomUUID().toString();
    private TIMMessage timMessage;
    private TIMElem elem;

    private String remark;
    private Object content;
    private String text;
    private String extra;
    private Uri mediaUri;

    /**
     * sequence and status both start at 0 until setSeq or setStatus changes them.
     */
    private long sequence = 0;
    private int count;
    private int unread;
    private long time;
    private int chatType;
    private int status = 0;

    private boolean hidden;
    private boolean grouped;
    private boolean self;

    /**
     * The parsed app-level message is set separately from timMessage; nothing here derives it from
     * the SDK message.
     */
    private CustomMessage customMessage;

    public void setMessageId(String id) {
        messageId  = id;
    }

    public void setCount(int c) {
        count = c;
    }

    public void setUnread(int u) {
        unread = u;
    }

    public void setTime(long t) {
        time = t;
    }

    public void setChatType(int type) {
        chatType = type;
    }

    public void setSilent(boolean silent) { }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setContent(Object object) { this.content = object; }

    public void setElem(TIMElem elem) { this.elem = elem; }

    public void setText(String text) { this.text = text; }

    public void setTimMessage(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public void setSeq(long seq) { this.sequence = seq; }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * A revoke locator can match only through the wrapped TIMMessage, so entries built without one
     * never match.
     */
    public boolean matches(TIMMessageLocator locator) {
        if (timMessage == null) {
            return  false;
        }

        return timMessage.checkEquals(locator);
    }

    /**
     * The custom int lives on the TIMMessage, not in this object, so this returns whatever the SDK
     * message holds.
     */
    public int getCustomInt() {
        if (timMessage == null) {
            return 0;
        }

        return timMessage.getCustomInt();
    }

    public CustomMessage getCustomMessage() {
        return customMessage;
    }

    public String getExtra() {
        return extra;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    public TIMElem getElem() {
        return elem;
    }

    public Object getContent() { return content; }

    public String getText() { return text; }

    public String getRemark() {
        return remark;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getCount() {
        return count;
    }

    public int getUnread() {
        return unread;
    }

    public long getTime() {
        return time;
    }

    public int getChatType() {
        return chatType;
    }

    public int getStatus() {
        return status;
    }

    public TIMMessage getTimMessage() {
        return timMessage;
    }
    public long getSeq() { return sequence; }

    public boolean isHidden() { return hidden; }

    public boolean isGrouped() { return grouped; }

    public boolean isSelf() { return self; }

    /**
     * Returns the SDK's result of removing the wrapped message, or false when there is none.
     */
    public boolean removeTimMessage() {
        if (timMessage == null) {
            return false;
        }
        return timMessage.remove();
    }

    public void setReadMembers(List<Long> encodeIds) {
    }

    /**
     * Without a TIMMessage the value is dropped silently, and getCustomInt keeps returning 0.
     */
    public void setCustomInt(int customInt) {
        if (timMessage == null) {
            return;
        }
        timMessage.setCustomInt(customInt);
    }

    public void setCustomMessage(CustomMessage customMessage) {
        this.customMessage = customMessage;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }
}
