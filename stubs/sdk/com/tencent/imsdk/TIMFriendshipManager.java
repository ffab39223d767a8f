/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.FriendshipNativeManager;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends and blacklist of the logged-in user, answered from the process's friend store.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /**
     * A refused request still succeeds: the refusal is the result code.
     */
    public void addFriend(TIMFriendRequest request, TIMValueCallBack<TIMFriendResult> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user.isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        if (request == null || request.getIdentifier() == null || request.getIdentifier().isEmpty()
                || request.getIdentifier().equals(user)) {
            manager.postError(callback, 6017, "invalid friend request");
            return;
        }
        manager.postValue(callback, FriendshipNativeManager.addFriend(user, request));
    }

    public void getFriendList(TIMValueCallBack<List<TIMFriend>> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user.isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        manager.postValue(callback, FriendshipNativeManager.getFriends(user));
    }

    /**
     * The friend list kept on the device, answered at once; empty when nobody is logged in.
     */
    public List<TIMFriend> queryFriendList() {
        String user = TIMManager.getInstance().getLoginUser();
        if (user.isEmpty()) {
            return new ArrayList<>();
        }
        return FriendshipNativeManager.getFriends(user);
    }

    public void getBlackList(TIMValueCallBack<List<TIMFriend>> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user.isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        manager.postValue(callback, FriendshipNativeManager.getBlackList(user));
    }
}
