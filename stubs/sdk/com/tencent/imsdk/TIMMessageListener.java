/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

import java.util.List;

/**
 * Told of messages that arrive for the logged-in user.
 */
public interface TIMMessageListener {
    /**
     * Returns true to stop later listeners from being told of the same messages.
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
