/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

import java.io.Serializable;

/**
 * A member of a group, named by user id.
 */
public class TIMGroupMemberInfo implements Serializable {
    private final String user;

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}
