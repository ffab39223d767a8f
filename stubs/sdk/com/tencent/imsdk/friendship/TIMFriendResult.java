/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk.friendship;

/**
 * The outcome of a friend request: code 0 when added, 30001 with info
 * "Err_SNS_FriendAdd_Friend_Exist" when already friends, 30515 when the user is on the
 * requester's blacklist, 30525 when the requester is on the user's blacklist.
 */
public class TIMFriendResult {
    int resultCode;
    String resultInfo = "";

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
