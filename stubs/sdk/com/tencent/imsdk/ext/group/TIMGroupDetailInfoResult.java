/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk.ext.group;

/**
 * The profile of one asked-for group with a result code: 0, or 10010 when there is no such group
 * (then only the group id is set).
 */
public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    int resultCode;
    String resultInfo = "";

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
