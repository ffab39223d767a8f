/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupManagerExt;

import java.util.ArrayList;
import java.util.List;

/**
 * A handle on one conversation (a peer user or a group). Its messages are those the logged-in user
 * has in it at the time of each call, so a handle kept across logins follows the current user.
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    protected TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer == null ? "" : peer;
    }

    /**
     * Stores the message with the sender and delivers a copy to the peer, or to every other member
     * of the group. The callback gets the stored message.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        TIMManager.getInstance().sendMessage(type, peer, msg, callback);
    }

    /**
     * Up to count messages, newest first, older than lastMsg (or the newest ones when it is null).
     */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callback) {
        final TIMManager manager = TIMManager.getInstance();
        if (manager.getLoginUser().isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        List<TIMMessage> stored = manager.messagesOf(manager.getLoginUser(), type, peer);
        int end = stored.size();
        if (lastMsg != null) {
            int index = stored.indexOf(lastMsg);
            if (index < 0) {
                // Not this user's copy: find the copy of the same message.
                for (int i = 0; i < stored.size(); i++) {
                    if (stored.get(i).checkEquals(lastMsg.getMessageLocator())) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0) {
                end = index;
            }
        }
        final List<TIMMessage> result = new ArrayList<>();
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            result.add(stored.get(i));
        }
        manager.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * The newest message of the logged-in user here, or null.
     */
    public TIMMessage getLastMsg() {
        TIMManager manager = TIMManager.getInstance();
        List<TIMMessage> stored = manager.messagesOf(manager.getLoginUser(), type, peer);
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    /**
     * Marks the messages up to and including lastRead as read, or all of them when it is null.
     */
    public void setReadMessage(TIMMessage lastRead, final TIMCallBack callback) {
        final TIMManager manager = TIMManager.getInstance();
        if (manager.getLoginUser().isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        for (TIMMessage msg : manager.messagesOf(manager.getLoginUser(), type, peer)) {
            if (lastRead == null || msg.timestamp <= lastRead.timestamp) {
                msg.read = true;
            }
        }
        manager.postSuccess(callback);
    }

    /**
     * Messages from others that are not read yet.
     */
    public long getUnreadMessageNum() {
        TIMManager manager = TIMManager.getInstance();
        long count = 0;
        for (TIMMessage msg : manager.messagesOf(manager.getLoginUser(), type, peer)) {
            if (!msg.read && !msg.self) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only the sender may revoke, within two minutes. Every copy is marked revoked and the revoked
     * listener of TIMUserConfig is told.
     */
    public void revokeMessage(TIMMessage msg, TIMCallBack callback) {
        TIMManager.getInstance().revokeMessage(msg, callback);
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * The group's name for a group conversation, otherwise empty.
     */
    public String getGroupName() {
        if (type != TIMConversationType.Group) {
            return "";
        }
        String name = TIMGroupManagerExt.getInstance().getGroupName(peer);
        return name == null ? "" : name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TIMConversation)) {
            return false;
        }
        TIMConversation other = (TIMConversation) o;
        return type == other.type && peer.equals(other.peer);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + peer.hashCode();
    }
}
