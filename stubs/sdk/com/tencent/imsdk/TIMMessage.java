/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A message of one user's conversation. Sending stores one copy with the sender and one with each
 * recipient; the copies share id, time, sequence and random number.
 */
public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private int customInt;
    private List<String> groupAtUserList = new ArrayList<>();

    // Set when the message is stored.
    String owner;
    TIMConversationType conversationType = TIMConversationType.Invalid;
    String peer = "";
    String sender = "";
    String msgId = "";
    long timestamp;
    long seq;
    long rand;
    boolean self = true;
    boolean read = true;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public TIMMessage() {
        timestamp = System.currentTimeMillis() / 1000;
    }

    /**
     * Returns 0 on success.
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    /**
     * Null for an index outside the message.
     */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Seconds since the epoch.
     */
    public long timestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public long getSeq() {
        return seq;
    }

    public TIMMessageLocator getMessageLocator() {
        return new TIMMessageLocator().setTimestamp(timestamp).setSeq(seq).setRand(rand).setSelf(self);
    }

    /**
     * True when the locator names this message or another copy of it.
     */
    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && locator.getRand() == rand && locator.getSeq() == seq
                && locator.getTimestamp() == timestamp;
    }

    /**
     * Deletes this copy from its user's conversation. False when it was not stored there.
     */
    public boolean remove() {
        return owner != null && TIMManager.getInstance().removeMessage(this);
    }

    /**
     * The conversation this copy belongs to, seen from its owner; null before it is sent.
     */
    public TIMConversation getConversation() {
        if (conversationType == TIMConversationType.Invalid) {
            return null;
        }
        return new TIMConversation(conversationType, peer);
    }

    /**
     * The sender as a group member, for group messages only.
     */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        if (conversationType != TIMConversationType.Group) {
            return null;
        }
        return new TIMGroupMemberInfo(sender);
    }

    /**
     * Null: no message carries push settings of its own here.
     */
    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return null;
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomInt(int customInt) {
        this.customInt = customInt;
    }

    /**
     * The users mentioned (@) by this message.
     */
    public boolean setGroupAtUserList(List<String> users) {
        groupAtUserList = users == null ? new ArrayList<String>() : new ArrayList<>(users);
        return true;
    }

    /**
     * Copies the content (elements, @ list, custom value) of another message, so one message
     * can be sent to several conversations.
     */
    public boolean copyFrom(TIMMessage other) {
        if (other == null) {
            return false;
        }
        elements.clear();
        for (TIMElem elem : other.elements) {
            elements.add(elem.copy());
        }
        customInt = other.customInt;
        groupAtUserList = new ArrayList<>(other.groupAtUserList);
        return true;
    }

    /**
     * Every user in the process gets all messages at once, so none is held back.
     */
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    /**
     * A copy of this sent message for a recipient.
     */
    TIMMessage copyFor(String recipient, TIMConversationType type, String conversationPeer) {
        TIMMessage copy = new TIMMessage();
        copy.copyFrom(this);
        copy.owner = recipient;
        copy.conversationType = type;
        copy.peer = conversationPeer;
        copy.sender = sender;
        copy.msgId = msgId;
        copy.timestamp = timestamp;
        copy.seq = seq;
        copy.rand = rand;
        copy.self = false;
        copy.read = false;
        copy.status = status;
        return copy;
    }

    static String newMsgId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        return "TIMMessage{" + msgId + ", sender=" + sender + ", " + conversationType + ":" + peer
                + ", elements=" + elements.size() + ", status=" + status + "}";
    }
}
