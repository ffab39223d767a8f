/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the SDK: login state and the message store of every user of the process. Each user
 * has a list of messages per conversation (peer user or group). Callbacks and listeners are called
 * on the main thread, after the call returns, as the SDK does.
 *
 * Error codes are the SDK's: 6013 not initialised, 6014 not logged in, 6017 invalid parameter,
 * 6026 no earlier login to resume, 10007 not a group member, 10010 no such group, 20016 revoke too
 * late.
 */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    private Handler mainHandler;
    private boolean inited;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private String loginUser = "";
    private final Set<String> earlierLogins = new HashSet<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /**
     * owner, conversation type and peer to that user's messages there, oldest first.
     */
    private final Map<String, List<TIMMessage>> store = new LinkedHashMap<>();
    private long nextSeq = 1;

    public static TIMManager getInstance() {
        return instance;
    }

    public synchronized boolean init(Context context, TIMSdkConfig config) {
        inited = true;
        return true;
    }

    /**
     * Logs out and stops the SDK; the stored messages stay in the process.
     */
    public synchronized boolean unInit() {
        loginUser = "";
        inited = false;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config == null ? new TIMUserConfig() : config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    /**
     * Any non-empty signature is accepted: there is no account server to check it against.
     */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        synchronized (this) {
            if (!inited) {
                postError(callback, 6013, "sdk not initialized");
                return;
            }
            if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
                postError(callback, 6017, "invalid identifier or user sig");
                return;
            }
            loginUser = identifier;
            earlierLogins.add(identifier);
        }
        postSuccess(callback);
    }

    /**
     * Resumes a user who logged in before in this process; otherwise fails with 6026.
     */
    public void autoLogin(String identifier, TIMCallBack callback) {
        synchronized (this) {
            if (!inited) {
                postError(callback, 6013, "sdk not initialized");
                return;
            }
            if (identifier == null || !earlierLogins.contains(identifier)) {
                postError(callback, 6026, "no previous login of " + identifier);
                return;
            }
            loginUser = identifier;
        }
        postSuccess(callback);
    }

    public void logout(TIMCallBack callback) {
        synchronized (this) {
            loginUser = "";
        }
        postSuccess(callback);
    }

    /**
     * Empty when nobody is logged in.
     */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    /**
     * The logged-in user's conversations that hold at least one message.
     */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> result = new ArrayList<>();
        if (loginUser.isEmpty()) {
            return result;
        }
        String prefix = loginUser + "\n";
        for (Map.Entry<String, List<TIMMessage>> entry : store.entrySet()) {
            if (entry.getKey().startsWith(prefix) && !entry.getValue().isEmpty()) {
                String[] parts = entry.getKey().split("\n", 3);
                result.add(new TIMConversation(TIMConversationType.valueOf(parts[1]), parts[2]));
            }
        }
        return result;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /**
     * Drops the logged-in user's messages of the conversation, and with them its entry in the
     * conversation list.
     */
    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        if (loginUser.isEmpty()) {
            return false;
        }
        return store.remove(key(loginUser, type, peer)) != null;
    }

    /**
     * Keeps the device token for the logged-in user.
     */
    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callback) {
        synchronized (this) {
            if (loginUser.isEmpty()) {
                postError(callback, 6014, "not logged in");
                return;
            }
            if (token == null || token.getToken() == null || token.getToken().isEmpty()) {
                postError(callback, 6017, "empty push token");
                return;
            }
            pushTokens.put(loginUser, token.getToken());
        }
        postSuccess(callback);
    }

    // ---- the in-process store, for the classes of this SDK ----

    private static String key(String owner, TIMConversationType type, String peer) {
        return owner + "\n" + type.name() + "\n" + peer;
    }

    /**
     * The live list of one user's messages in one conversation (empty when there are none).
     */
    synchronized List<TIMMessage> messagesOf(String owner, TIMConversationType type, String peer) {
        List<TIMMessage> list = store.get(key(owner, type, peer));
        return list == null ? Collections.<TIMMessage>emptyList() : list;
    }

    private List<TIMMessage> listFor(String owner, TIMConversationType type, String peer) {
        String k = key(owner, type, peer);
        List<TIMMessage> list = store.get(k);
        if (list == null) {
            list = new ArrayList<>();
            store.put(k, list);
        }
        return list;
    }

    void sendMessage(TIMConversationType type, String peer, final TIMMessage msg,
                     final TIMValueCallBack<TIMMessage> callback) {
        final List<TIMMessage> delivered = new ArrayList<>();
        synchronized (this) {
            if (!inited) {
                postError(callback, 6013, "sdk not initialized");
                return;
            }
            if (loginUser.isEmpty()) {
                postError(callback, 6014, "not logged in");
                return;
            }
            if (msg == null || msg.getElementCount() == 0 || peer == null || peer.isEmpty()
                    || (type != TIMConversationType.C2C && type != TIMConversationType.Group)) {
                postError(callback, 6017, "invalid message or conversation");
                return;
            }
            List<String> recipients = new ArrayList<>();
            if (type == TIMConversationType.Group) {
                List<String> members = TIMGroupManagerExt.getInstance().getMembers(peer);
                if (members == null) {
                    postError(callback, 10010, "group not found: " + peer);
                    return;
                }
                if (!members.contains(loginUser)) {
                    postError(callback, 10007, "not a member of " + peer);
                    return;
                }
                recipients.addAll(members);
                recipients.remove(loginUser);
            } else if (!peer.equals(loginUser)) {
                recipients.add(peer);
            }

            msg.owner = loginUser;
            msg.conversationType = type;
            msg.peer = peer;
            msg.sender = loginUser;
            msg.msgId = TIMMessage.newMsgId();
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.seq = nextSeq++;
            msg.rand = (long) (Math.random() * Integer.MAX_VALUE);
            msg.self = true;
            msg.read = true;
            msg.status = TIMMessageStatus.SendSucc;
            listFor(loginUser, type, peer).add(msg);

            for (String recipient : recipients) {
                String conversationPeer = type == TIMConversationType.Group ? peer : loginUser;
                TIMMessage copy = msg.copyFor(recipient, type, conversationPeer);
                listFor(recipient, type, conversationPeer).add(copy);
                if (recipient.equals(loginUser)) {
                    delivered.add(copy);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }
        });
        tellListeners(delivered);
    }

    /**
     * Stores a message that arrives for a user from outside the process (for example a system
     * notice); the message listeners are told when that user is logged in.
     */
    void deliver(String owner, TIMConversationType type, String peer, String sender, TIMMessage msg) {
        List<TIMMessage> delivered = new ArrayList<>();
        synchronized (this) {
            msg.owner = owner;
            msg.conversationType = type;
            msg.peer = peer;
            msg.sender = sender;
            msg.msgId = TIMMessage.newMsgId();
            msg.seq = nextSeq++;
            msg.rand = (long) (Math.random() * Integer.MAX_VALUE);
            msg.self = owner.equals(sender);
            msg.read = msg.self;
            msg.status = TIMMessageStatus.SendSucc;
            listFor(owner, type, peer).add(msg);
            if (owner.equals(loginUser)) {
                delivered.add(msg);
            }
        }
        tellListeners(delivered);
    }

    private void tellListeners(final List<TIMMessage> msgs) {
        if (msgs.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener listener : messageListeners) {
                    if (listener.onNewMessages(new ArrayList<>(msgs))) {
                        break;
                    }
                }
            }
        });
    }

    synchronized boolean removeMessage(TIMMessage msg) {
        List<TIMMessage> list = store.get(key(msg.owner, msg.conversationType, msg.peer));
        return list != null && list.remove(msg);
    }

    void revokeMessage(TIMMessage msg, TIMCallBack callback) {
        final TIMMessageLocator locator;
        synchronized (this) {
            if (loginUser.isEmpty()) {
                postError(callback, 6014, "not logged in");
                return;
            }
            if (msg == null || !msg.self || !loginUser.equals(msg.sender)) {
                postError(callback, 6017, "only the sender may revoke a message");
                return;
            }
            if (System.currentTimeMillis() / 1000 - msg.timestamp > 120) {
                postError(callback, 20016, "revoke time limit exceeded");
                return;
            }
            locator = msg.getMessageLocator();
            for (List<TIMMessage> list : store.values()) {
                for (TIMMessage stored : list) {
                    if (stored.checkEquals(locator)) {
                        stored.status = TIMMessageStatus.HasRevoked;
                    }
                }
            }
        }
        postSuccess(callback);
        final TIMMessageRevokedListener listener = userConfig.getMessageRevokedListener();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessageRevoked(locator);
                }
            });
        }
    }

    // ---- callbacks on the main thread ----

    void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    void postSuccess(final TIMCallBack callback) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    void postError(final TIMCallBack callback, final int code, final String desc) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, desc);
            }
        });
    }

    void postError(final TIMValueCallBack<?> callback, final int code, final String desc) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, desc);
            }
        });
    }

    <T> void postValue(final TIMValueCallBack<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }
}
