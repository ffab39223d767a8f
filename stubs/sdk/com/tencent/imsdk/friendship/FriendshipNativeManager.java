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
 * Friendship goes both ways: adding a friend adds each user to the other's list. The relations
 * the app's own server keeps come from its RelationSource, as the service imports them.
 */
public class FriendshipNativeManager {
    private static final Map<String, LinkedHashMap<String, TIMFriend>> friends = new HashMap<>();
    private static final Map<String, LinkedHashMap<String, TIMFriend>> blacklists = new HashMap<>();
    private static RelationSource relationSource;

    /**
     * The app's server, which imports into the IM service the users each user follows (as
     * friends) and blocks (as the blacklist).
     */
    public interface RelationSource {
        List<String> friendsOf(String user);

        List<String> blackListOf(String user);
    }

    /**
     * Set by the server that keeps the relations; null leaves only those made through the SDK.
     */
    public static synchronized void setRelationSource(RelationSource source) {
        relationSource = source;
    }

    /**
     * The list made through the SDK with the imported ids after it.
     */
    private static LinkedHashMap<String, TIMFriend> withImported(LinkedHashMap<String, TIMFriend> own, List<String> imported) {
        LinkedHashMap<String, TIMFriend> list = new LinkedHashMap<>(own);
        if (imported != null) {
            for (String id : imported) {
                if (!list.containsKey(id)) {
                    list.put(id, newFriend(id));
                }
            }
        }
        return list;
    }

    private static LinkedHashMap<String, TIMFriend> friendsOf(String user) {
        return withImported(listOf(friends, user), relationSource == null ? null : relationSource.friendsOf(user));
    }

    private static LinkedHashMap<String, TIMFriend> blackListOf(String user) {
        return withImported(listOf(blacklists, user), relationSource == null ? null : relationSource.blackListOf(user));
    }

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
        if (friendsOf(user).containsKey(peer)) {
            result.resultCode = 30001;
            result.resultInfo = "Err_SNS_FriendAdd_Friend_Exist";
        } else if (blackListOf(user).containsKey(peer)) {
            result.resultCode = 30515;
            result.resultInfo = "Err_SNS_FriendAdd_Peer_In_Self_BlackList";
        } else if (blackListOf(peer).containsKey(user)) {
            result.resultCode = 30525;
            result.resultInfo = "Err_SNS_FriendAdd_Self_In_Peer_BlackList";
        } else {
            listOf(friends, user).put(peer, newFriend(peer));
            listOf(friends, peer).put(user, newFriend(user));
        }
        return result;
    }

    public static synchronized List<TIMFriend> getFriends(String user) {
        return new ArrayList<>(friendsOf(user).values());
    }

    public static synchronized List<TIMFriend> getBlackList(String user) {
        return new ArrayList<>(blackListOf(user).values());
    }
}
