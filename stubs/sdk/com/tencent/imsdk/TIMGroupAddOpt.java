/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

/**
 * Who may join a group: nobody, on approval, or anyone.
 */
public enum TIMGroupAddOpt {
    TIM_GROUP_ADD_FORBID(0), TIM_GROUP_ADD_AUTH(1), TIM_GROUP_ADD_ANY(2);

    private final long value;

    TIMGroupAddOpt(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
