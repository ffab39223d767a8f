/*
 * Contact and group data for the IM screens, served by one shared instance that combines the
 * Tencent IM SDK, the app's HTTP API and a local database. Many loaders answer through a Callback
 * more than once: first with stored data, then after an SDK or network fetch, and for group
 * members a third time after profiles arrive. mergeWithLocalRecords fills beans from profiles in
 * followUserDao and returns the ids still missing; callers fetch those with
 * ApiClient.getProfilesByIds, store them and merge again. Follow state is kept as TimedEntity rows
 * in musicDao. Group names, member lists, owned group ids and the group list are in-memory fields
 * filled by the group loaders.
 */
package app.tordazo.im.repository;

import android.text.TextUtils;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.dao.BaseDao;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.dao.UserInfoDao2;
import app.tordazo.im.contact.ContactItemBean;
import app.tordazo.model.ContactUser;
import app.tordazo.model.TimedEntity;
import app.tordazo.user.UserManager;

import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import common.app.core.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IMRepository extends BaseRepository {

    /**
     * Group id to name, filled by loadGroupInfo and loadGroups and read by getGroupName.
     */
    private HashMap<String, String> groupNames = new HashMap<>();
    /**
     * Last member list per group id; package-private so GroupMembersCallback and
     * MemberInfoCallback can store lists in it, and read by loadGroupMembers to answer at once.
     */
    ConcurrentHashMap<String, List<ContactItemBean>> membersCache = new ConcurrentHashMap<>();
    /**
     * Ids of groups whose owner is the current user; cleared and rebuilt on each successful
     * loadGroups and counted by canCreateMoreGroups.
     */
    private HashSet<String> ownedGroupIds = new HashSet<>();
    /**
     * Last group list built by loadGroups; it is replaced as a whole, not changed in place, and
     * starts empty.
     */
    private Vector<ContactItemBean> groupList = new Vector<>();
    private static IMRepository instance;

    /**
     * Creates the single instance on first use; that first call also starts loadFollowUsers
     * through the constructor.
     */
    public static IMRepository getInstance() {
        if (instance == null) {
            synchronized (IMRepository.class) {
                if (instance == null) {
                    instance = new IMRepository();
                }
            }
        }
        return instance;
    }

    private IMRepository() {
        // Refreshes the local follow records at startup with no caller to notify.
        loadFollowUsers(null);
    }

    /**
     * Answers by loading the whole blacklist and matching userId case-insensitively against bean
     * ids; a failed load is logged and reported as false, never as an error. The callback must not
     * be null.
     */
    public void isInBlacklist(final String userId, final Callback<Boolean> callback) {
        loadBlacklist(new Callback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> result) {
                if (result != null && result.size() > 0) {
                    for (ContactItemBean item : result) {
                        if (userId.equalsIgnoreCase(item.getId())) {
                            callback.onSuccess(true);
                            return;
                        }
                    }
                }
                callback.onSuccess(false);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.debug("IMRepository", "isBlack onError: " + errorCode + " || " + errorMsg);
                callback.onSuccess(false);
            }
        });
    }

    /**
     * The response body is ignored; any success reports true.
     */
    public void unblockUser(final int userId, final Callback<Boolean> callback) {
        ApiClient.removeBlacklist(userId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String ignored) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Only when the response JSON has ok set to true is the local follow record for userId deleted
     * and true reported; a parse failure goes to reportJsonError.
     */
    public void removeFollowUser(final long userId, final Callback<Boolean> callback) {
        ApiClient.unfollowUser(userId, new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("IMRepository", "removeFollowUser onSuccess: " + result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.optBoolean("ok", false)) {
                        // Follow records are TimedEntity rows keyed by entityId in musicDao;
                        // isFollowing and getFollowUserIds read the same table.
                        BaseDao dao = TordazoDataBase.getInstance().musicDao();
                        TimedEntity timed = new TimedEntity();
                        timed.entityId = userId;
                        dao.delete(timed);
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }
                } catch (JSONException e) {
                    reportJsonError();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.error("IMRepository", "removeFollowUser onError: " + errorCode + " , " + errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * After the blacklist call succeeds, the user is also unfollowed without waiting for that
     * result, and true is reported straight away.
     */
    public void blockUser(final long userId, final Callback<Boolean> callback) {
        ApiClient.addBlacklist(userId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String ignored) {
                removeFollowUser(userId, null);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * On ok true a local follow record is inserted and true reported; any other reply goes through
     * this listener's own onError as code -2, which logs it and passes the caller the string
     * mapped for -2. The callback must not be null.
     */
    public void addFollow(final long userId, final Callback<Boolean> callback) {
        ApiClient.followUser(userId, new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("IMRepository", "addFollow onSuccess: " + result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.optBoolean("ok", false)) {
                        BaseDao dao = TordazoDataBase.getInstance().musicDao();
                        TimedEntity timed = new TimedEntity();
                        timed.entityId = userId;
                        dao.insert(timed);
                        callback.onSuccess(true);
                    } else {
                        onError(-2, toErrorMessage(-2, ""));
                    }
                } catch (JSONException e) {
                    reportJsonError();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.error("IMRepository", "addFollow onError: " + errorCode + " , " + errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends an SDK friend request with empty wording and source Android. The result code picks a
     * toast: 0 shows none, each listed code shows its own string, and any other code shows the
     * code and result info. The callback then gets true whatever the code was.
     */
    public void addFriend2(int userId, final Callback<Boolean> callback) {
        TIMFriendRequest request = new TIMFriendRequest(String.valueOf(userId));
        request.setAddWording("");
        request.setAddSource("Android");
        // 请求添加好友，resultCode 为添加的结果
        TIMFriendshipManager.getInstance().addFriend(request, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onSuccess(TIMFriendResult timFriendResult) {
                switch (timFriendResult.getResultCode()) {
                    case 0:
                        break;
                    case 30525:
                        ToastUtil.showToast(R.string.im_add_friend_status_in_other_side_blacklist);
                        break;
                    case 30516:
                        ToastUtil.showToast(R.string.im_add_friend_status_friend_side_forbid_add);
                        break;
                    case 30539:
                        ToastUtil.showToast(R.string.im_add_friend_status_pending);
                        break;
                    case 30010:
                        ToastUtil.showToast(R.string.im_add_friend_status_self_friend_full);
                        break;
                    case 30014:
                        ToastUtil.showToast(R.string.im_add_friend_status_their_friend_full);
                        break;
                    case 30001:
                        // For 30001 the already-friends string is shown only when the result info
                        // is exactly this text; otherwise the same string as 30010 is shown.
                        if (!TextUtils.equals(timFriendResult.getResultInfo(), "Err_SNS_FriendAdd_Friend_Exist"))
                            ToastUtil.showToast(R.string.im_add_friend_status_self_friend_full);
                        else
                            ToastUtil.showToast(R.string.im_add_friend_exist);
                        break;
                    case 30515:
                        ToastUtil.showToast(R.string.im_add_friend_status_in_self_blacklist);
                        break;
                    default:
                        ToastUtil.showToast(timFriendResult.getResultCode()+" "+timFriendResult.getResultInfo());
                        break;
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.showToast("Error code = " + code + ", desc = " + desc);
            }
        });
    }

    /**
     * True while fewer than five owned groups are recorded; before any successful loadGroups the
     * set is empty, so it returns true.
     */
    public boolean canCreateMoreGroups() {
        return ownedGroupIds.size() < 5;
    }

    /**
     * Converts the SDK blacklist to beans flagged as blacklisted and fills them from stored
     * profiles. If some profiles are missing, it fetches and stores them and merges again before
     * the single answer.
     */
    public void loadBlacklist(final Callback<List<ContactItemBean>> callback) {
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onSuccess(List<TIMFriend> friends) {
                Logger.debug("IMRepository", "getBlacklist onSuccess: " + friends.toString());
                final List<ContactItemBean> contacts = toContactBeans(friends, true);
                final List<Integer> LoadMoreIds = mergeWithLocalRecords(contacts);
                if (LoadMoreIds.size() > 0) {
                    ApiClient.getProfilesByIds(LoadMoreIds, new BaseRequest.StringCallback() {
                        @Override
                        public void onSuccess(String result) {
                            List<ContactUser> users = JSONUtil.fromJsonList(result, new TypeToken<ArrayList<ContactUser>>() {});
                            TordazoDataBase.getInstance().followUserDao().insertAll(users);
                            // The second merge copies the just-stored profiles into the same bean
                            // objects the callback then receives.
                            mergeWithLocalRecords(contacts);
                            if (callback != null) {
                                callback.onSuccess(contacts);
                            }
                        }
                    });
                } else if (callback != null) {
                    callback.onSuccess(contacts);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.debug("IMRepository", "getBlacklist onError: errorCode "
                        + errorCode + ", errorMsg " + errorMsg);
                notifyError(errorCode, errorMsg, callback);
            }
        });
    }

    /**
     * Returns an empty list for null or empty input, and sets the blacklist flag of each bean to
     * isBlack.
     */
    private List<ContactItemBean> toContactBeans(List<TIMFriend> friends, boolean isBlack) {
        List<ContactItemBean> contacts = new ArrayList<>();
        if (friends != null && friends.size() > 0) {
            // 排除 ID 为 10000 的用户
            for (TIMFriend f : friends) {
                if ("10000".equalsIgnoreCase(f.getIdentifier())) {
                    continue;
                }
                ContactItemBean item = new ContactItemBean();
                item.fromFriend(f);
                item.setInBlacklist(isBlack);
                contacts.add(item);
            }
        }
        return contacts;
    }

    /**
     * 从本地数据库读取用户资料，填充到contacts中
     *
     * @return 哪些用户需要到远程服务器进一步拉取
     */
    private List<Integer> mergeWithLocalRecords(List<ContactItemBean> contacts) {
        List<Integer> userIds = new ArrayList<>();
        // 加载本地的资料
        for (ContactItemBean c : contacts) {
            // Each id must parse as an int, or NumberFormatException propagates to the caller.
            userIds.add(Integer.parseInt(c.getId()));
        }
        // 去除重复的用户ID
        LinkedHashSet set = new LinkedHashSet(userIds);
        // LinkedHashSet keeps the first-seen order of the ids.
        userIds = new ArrayList<>(set);

        HashMap<String, ContactUser> users = new HashMap<>();
        List<ContactUser> list = new ArrayList<>();
        UserInfoDao2 dao = TordazoDataBase.getInstance().followUserDao();
        // Queries run in chunks of 50 ids; for example, 120 ids give sublists [0,50), [50,100) and
        // [100,120), with the last end clamped to the size.
        if (userIds.size() > 50) {
            for (int i = 0; i < userIds.size(); ) {
                int length = 50;
                int extent = i + length;
                List<Integer> userIdSubs = userIds.subList(i, extent > userIds.size() ? userIds.size() : extent);
                i = extent;
                List<ContactUser> subUsers = dao.findByIds(userIdSubs);
                list.addAll(subUsers);
            }
        } else {
            list = dao.findByIds(userIds);
        }
        for (ContactUser user : list) {
            // Keyed by the decimal string of userId so it matches the bean ids returned by getId.
            users.put(user.userId + "", user);
        }

        // The list is reused for the result: ids of contacts with no stored profile, in contact
        // order, with an id repeated among contacts appearing once per contact.
        userIds.clear();
        for (ContactItemBean c : contacts) {
            ContactUser u = users.get(c.getId());
            if (u != null) {
                ContactUser.copyToContactItem(c, u);
            } else {
                userIds.add(Integer.parseInt(c.getId()));
            }
        }
        return userIds;
    }

    /**
     * Parses the fans array from the response; a missing key or bad JSON goes to reportJsonError.
     * The callback must not be null.
     */
    public void loadFans(final Callback<List<ContactUser>> callback) {
        ApiClient.getFans(new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("IMRepository", "getFans onSuccess =" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    List<ContactUser> list = JSONUtil.fromJsonList(obj.getString("fans"),
                            new TypeToken<ArrayList<ContactUser>>() {});
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    reportJsonError();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.debug("IMRepository", "onError errorCode =" + errorCode);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Delivers the stored follow list first when it is non-empty, then fetches followers from the
     * server and answers again, so the callback can fire twice.
     */
    public void loadFollowUsers(final Callback<List<ContactUser>> callback) {
        final List<ContactUser> list = TordazoDataBase.getInstance().musicDao().getAll();
        // 加载本地的资料
        if (list != null && list.size() > 0 && callback != null) {
            callback.onSuccess(list);
        }

        ApiClient.getFollowers(new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("IMRepository", "getFollowUsers onSuccess =" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    final List<ContactUser> list = JSONUtil.fromJsonList(obj.getString("followers"),
                            new TypeToken<ArrayList<ContactUser>>() {});
                    // Delete-all followed by insert-all inside runInTransaction leaves the table
                    // holding exactly the fetched follower ids.
                    TordazoDataBase.getInstance().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            List<TimedEntity> timeds = new ArrayList<>();
                            for (ContactUser user : list) {
                                TimedEntity timed = new TimedEntity();
                                timed.entityId = user.userId;
                                timeds.add(timed);
                            }
                            TordazoDataBase.getInstance().musicDao().deleteAll();
                            TordazoDataBase.getInstance().musicDao().insertAll(timeds);
                        }
                    });
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                } catch (JSONException e) {
                    reportJsonError();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.debug("IMRepository", "onError errorCode =" + errorCode);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Reads only the local follow records; no network call is made.
     */
    public List<String> getFollowUserIds() {
        List<ContactUser> users = TordazoDataBase.getInstance().musicDao().getAll();
        List<String> resultList = new ArrayList<>();
        for (ContactUser user : users) {
            resultList.add(String.valueOf(user.userId));
        }
        return resultList;
    }

    /**
     * Uses the SDK's synchronous queryFriendList; the result is empty when that returns null or
     * nothing.
     */
    public List<String> getFriendIds() {
        List<String> resultList = new ArrayList<>();
        List<TIMFriend> friends = TIMFriendshipManager.getInstance().queryFriendList();
        // 加载本地的资料
        if (friends != null && friends.size() > 0) {
            for (TIMFriend f : friends) {
                resultList.add(f.getIdentifier());
            }
        }
        return resultList;
    }

    /**
     * Answers first from the SDK's synchronous friend list, then from the getFriendList fetch. The
     * first answer has no null check, so a non-null callback is needed whenever friends are
     * listed.
     */
    public void loadFriends(final Callback<List<ContactItemBean>> callback) {
        List<TIMFriend> friends = TIMFriendshipManager.getInstance().queryFriendList();
        // 加载本地的资料
        if (friends != null && friends.size() > 0) {
            List<ContactItemBean> contacts = toContactBeans(friends, false);
            mergeWithLocalRecords(contacts);
            callback.onSuccess(contacts);
        }

        // When the fetch yields friends, profiles missing locally are fetched and merged before
        // answering; otherwise the answer comes at once.
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onSuccess(List<TIMFriend> friends) {
                Logger.debug("IMRepository", "getFollowUsers onSuccess =" + friends.size());
                if (friends.size() > 0) {
                    final List<ContactItemBean> contacts = toContactBeans(friends, false);
                    final List<Integer> LoadMoreIds = mergeWithLocalRecords(contacts);
                    if (LoadMoreIds.size() > 0) {
                        ApiClient.getProfilesByIds(LoadMoreIds, new BaseRequest.StringCallback() {
                            @Override
                            public void onSuccess(String result) {
                                List<ContactUser> users = JSONUtil.fromJsonList(result, new TypeToken<ArrayList<ContactUser>>() {});
                                TordazoDataBase.getInstance().followUserDao().insertAll(users);
                                mergeWithLocalRecords(contacts);
                                if (callback != null) {
                                    callback.onSuccess(contacts);
                                }
                            }
                        });
                    } else if (callback != null) {
                        callback.onSuccess(contacts);
                    }
                } else if (callback != null) {
                    // No friends left (the last one was removed): the list shown empties.
                    callback.onSuccess(new ArrayList<ContactItemBean>());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.debug("IMRepository", "getFollowUsers onError errorCode =" + errorCode + ", msg:" + errorMsg);
                notifyError(errorCode, errorMsg, callback);
            }
        });
    }

    /**
     * Only the first result is used, and its name is cached for getGroupName; an empty result
     * calls neither callback method.
     */
    public void loadGroupInfo(String groupId, final Callback<TIMGroupDetailInfoResult> callback) {
        TIMGroupManager.getInstance().getGroupInfo(Arrays.asList(groupId), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> cntGroups) {
                if (cntGroups.size() > 0) {
                    TIMGroupDetailInfoResult groupInfo = cntGroups.get(0);
                    Logger.info("IMRepository", "getGroupInfo " + groupInfo.toString());
                    groupNames.put(groupInfo.getGroupId(), groupInfo.getGroupName());
                    callback.onSuccess(groupInfo);
                }
            }

            @Override
            public void onError(int code, String desc) {
                Logger.error("IMRepository", "getGroupInfo failed, code: " + code + "|desc: " + desc);
                callback.onError(code, desc);
            }
        });
    }

    /**
     * Cached members are delivered first. GroupMembersCallback then delivers the fresh SDK list
     * and later the profile-filled list, so a caller can be answered up to three times.
     */
    public void loadGroupMembers(final String groupId, final Callback<List<ContactItemBean>> callback) {
        if (membersCache.containsKey(groupId) && callback != null) {
            callback.onSuccess(membersCache.get(groupId));
        }
        TIMGroupManager.getInstance().getGroupMembers(groupId, new GroupMembersCallback(this, groupId, callback));
    }

    /**
     * Falls back to the id itself when no name is known.
     */
    public String getGroupName(String groupId) {
        return groupNames.containsKey(groupId) ? groupNames.get(groupId) : groupId;
    }

    /**
     * Answers at once with the previous group list (empty before the first load), then rebuilds
     * the list from the SDK and answers again. The callback must not be null.
     */
    public void loadGroups(final Callback<List<ContactItemBean>> callback) {
        if (groupList != null) {
            callback.onSuccess(groupList);
        }

        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                Logger.info("IMRepository", "getFriendGroups success");
                if (timGroupBaseInfos.size() == 0) {
                    Logger.info("IMRepository", "getFriendGroups success but no data");
                }

                // Owner ids are compared as strings against the decimal uid, ignoring case.
                final long uid = UserManager.getInstance().getUid();
                Vector<ContactItemBean> groups = new Vector<>();
                ownedGroupIds.clear();
                for (TIMGroupBaseInfo groupInfo : timGroupBaseInfos) {
                    ContactItemBean contact = new ContactItemBean();
                    // queryGroupInfo is synchronous and may return null. The group is then not
                    // counted as owned, and fromGroupInfo receives a null detail.
                    TIMGroupDetailInfo detail = TIMGroupManager.getInstance().queryGroupInfo(groupInfo.getGroupId());
                    if (detail != null && String.valueOf(uid).equalsIgnoreCase(detail.getGroupOwner())) {
                        ownedGroupIds.add(detail.getGroupId());
                    }
                    contact.fromGroupInfo(groupInfo, detail);
                    groups.add(contact);
                    groupNames.put(groupInfo.getGroupId(), groupInfo.getGroupName());
                    // Preloads each group's members into membersCache with no caller to notify.
                    loadGroupMembers(contact.getId(), null);
                }
                // The new Vector replaces the old one only after the loop.
                groupList = groups;
                callback.onSuccess(groups);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.error("IMRepository", "getGroupList err code = " + errorCode + ", desc = " + errorMsg);
                notifyError(errorCode, errorMsg, callback);
            }
        });
    }

    /**
     * Answers from followUserDao only when it found as many rows as ids were requested. It then
     * always fetches from the server, stores the result and answers again with the parsed list,
     * which may be null.
     */
    public void loadUsers(final List<Integer> userIds, final Callback<List<ContactUser>> callback) {
        final List<ContactUser> storedUsers = TordazoDataBase.getInstance().followUserDao().findByIds(userIds);
        if (storedUsers != null && userIds.size() == storedUsers.size()) {
            callback.onSuccess(storedUsers);
        }
        ApiClient.getProfilesByIds(userIds, new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String result) {
                List<ContactUser> users = JSONUtil.fromJsonList(result, new TypeToken<ArrayList<ContactUser>>() {});
                if (users != null) {
                    TordazoDataBase.getInstance().followUserDao().insertAll(users);
                }
                if (callback != null) {
                    callback.onSuccess(users);
                }
            }
        });
    }

    public boolean isFollowing(int userId) {
        // A stored follow record for the id means the user is followed; only local data is
        // checked.
        TimedEntity entity = TordazoDataBase.getInstance().musicDao().get(userId);
        return entity != null;
    }

    /**
     * Carries the group id for member-list SDK callbacks such as GroupMembersCallback.
     */
    static abstract class MemberListCallback implements TIMValueCallBack<List<TIMGroupMemberInfo>> {
        protected String groupId;

        public MemberListCallback(String groupId) {
            this.groupId = groupId;
        }
    }
}
