/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk.friendship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The friend lists and blacklists of every user of the process, for TIMFriendshipManager.
 * Friendship goes both ways: adding a friend adds each user to the other's list.
 */
public class FriendshipNativeManager {
    private static final Map<String, LinkedHashMap<String, TIMFriend>> friends = new HashMap<>();
    private static final Map<String, LinkedHashMap<String, TIMFriend>> blacklists = new HashMap<>();

    private static LinkedHashMap<String, TIMFriend> listOf(Map<String, LinkedHashMap<String, TIMFriend>> lists, String user) {
        LinkedHashMap<String, TIMFriend> list = lists.get(user);
        if (list == null) {
            list = new LinkedHashMap<>();
            lists.put(user, list);
        }
        return list;
    }

    private static TIMFriend newFriend(String identifier) {
        TIMFriend friend = new TIMFriend();
        friend.identifier = identifier;
        return friend;
    }

    /**
     * Handles user's request: adds both ways unless refused (see TIMFriendResult for the codes).
     */
    public static synchronized TIMFriendResult addFriend(String user, TIMFriendRequest request) {
        String peer = request.getIdentifier();
        TIMFriendResult result = new TIMFriendResult();
        if (listOf(friends, user).containsKey(peer)) {
            result.resultCode = 30001;
            result.resultInfo = "Err_SNS_FriendAdd_Friend_Exist";
        } else if (listOf(blacklists, user).containsKey(peer)) {
            result.resultCode = 30515;
            result.resultInfo = "Err_SNS_FriendAdd_Peer_In_Self_BlackList";
        } else if (listOf(blacklists, peer).containsKey(user)) {
            result.resultCode = 30525;
            result.resultInfo = "Err_SNS_FriendAdd_Self_In_Peer_BlackList";
        } else {
            listOf(friends, user).put(peer, newFriend(peer));
            listOf(friends, peer).put(user, newFriend(user));
        }
        return result;
    }

    public static synchronized List<TIMFriend> getFriends(String user) {
        return new ArrayList<>(listOf(friends, user).values());
    }

    public static synchronized List<TIMFriend> getBlackList(String user) {
        return new ArrayList<>(listOf(blacklists, user).values());
    }
}
