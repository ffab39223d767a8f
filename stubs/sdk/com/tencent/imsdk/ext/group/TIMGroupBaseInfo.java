/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk.ext.group;

/**
 * A group of the logged-in user's group list.
 */
public class TIMGroupBaseInfo {
    String groupId = "";
    String groupName = "";
    String faceUrl = "";

    TIMGroupBaseInfo() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
