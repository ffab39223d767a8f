/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk.ext.group;

/**
 * The profile of one group.
 */
public class TIMGroupDetailInfo {
    String groupId = "";
    String groupName = "";
    String groupOwner = "";
    String faceUrl = "";
    long memberNum;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getMemberNum() {
        return memberNum;
    }

    @Override
    public String toString() {
        return "TIMGroupDetailInfo{" + groupId + ", " + groupName + ", owner=" + groupOwner
                + ", members=" + memberNum + "}";
    }
}
