/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups, answered from the process's group store (TIMGroupManagerExt) for the logged-in user.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    /**
     * What a new group is created with; the creator becomes its owner and first member.
     */
    public static class CreateGroupParam {
        String groupType;
        String groupName;
        String faceUrl;
        TIMGroupAddOpt addOption = TIMGroupAddOpt.TIM_GROUP_ADD_AUTH;
        List<TIMGroupMemberInfo> members = new ArrayList<>();

        public CreateGroupParam(String type, String name) {
            this.groupType = type;
            this.groupName = name;
        }

        public CreateGroupParam setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
            return this;
        }

        public CreateGroupParam setAddOption(TIMGroupAddOpt addOption) {
            this.addOption = addOption;
            return this;
        }

        public CreateGroupParam setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members == null ? new ArrayList<TIMGroupMemberInfo>() : members;
            return this;
        }
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /**
     * The callback gets the new group's id.
     */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user.isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        if (param == null || param.groupName == null || param.groupName.isEmpty()
                || param.groupType == null || param.groupType.isEmpty()) {
            manager.postError(callback, 6017, "group type and name are needed");
            return;
        }
        List<String> members = new ArrayList<>();
        for (TIMGroupMemberInfo member : param.members) {
            members.add(member.getUser());
        }
        String id = TIMGroupManagerExt.getInstance().createGroup(user, param.groupName, param.faceUrl,
                param.addOption.getValue(), members);
        manager.postValue(callback, id);
    }

    /**
     * Joins at once when the group lets anyone join; a group that needs approval takes the request
     * without adding the member, and one that lets nobody join refuses with 10007.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user.isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        TIMGroupManagerExt groups = TIMGroupManagerExt.getInstance();
        long addOption = groups.getAddOption(groupId);
        if (addOption < 0) {
            manager.postError(callback, 10010, "group not found: " + groupId);
            return;
        }
        if (addOption == TIMGroupAddOpt.TIM_GROUP_ADD_FORBID.getValue()) {
            manager.postError(callback, 10007, "group does not take members: " + groupId);
            return;
        }
        if (addOption == TIMGroupAddOpt.TIM_GROUP_ADD_ANY.getValue()) {
            groups.addMember(groupId, user);
        }
        manager.postSuccess(callback);
    }

    /**
     * One result per id asked for, in that order.
     */
    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> callback) {
        TIMManager manager = TIMManager.getInstance();
        if (manager.getLoginUser().isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        List<TIMGroupDetailInfoResult> result = new ArrayList<>();
        for (String id : groupIds) {
            result.add(TIMGroupManagerExt.getInstance().getDetail(id));
        }
        manager.postValue(callback, result);
    }

    /**
     * The profile of a group the logged-in user is in, without asking the server; null otherwise.
     */
    public TIMGroupDetailInfo queryGroupInfo(String groupId) {
        String user = TIMManager.getInstance().getLoginUser();
        List<String> members = TIMGroupManagerExt.getInstance().getMembers(groupId);
        if (user.isEmpty() || members == null || !members.contains(user)) {
            return null;
        }
        return TIMGroupManagerExt.getInstance().getDetail(groupId);
    }

    /**
     * Only members may list the members of a group.
     */
    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user.isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        List<String> members = TIMGroupManagerExt.getInstance().getMembers(groupId);
        if (members == null) {
            manager.postError(callback, 10010, "group not found: " + groupId);
            return;
        }
        if (!members.contains(user)) {
            manager.postError(callback, 10007, "not a member of " + groupId);
            return;
        }
        List<TIMGroupMemberInfo> result = new ArrayList<>();
        for (String member : members) {
            result.add(new TIMGroupMemberInfo(member));
        }
        manager.postValue(callback, result);
    }

    /**
     * The groups the logged-in user is in.
     */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user.isEmpty()) {
            manager.postError(callback, 6014, "not logged in");
            return;
        }
        manager.postValue(callback, TIMGroupManagerExt.getInstance().getGroupsOf(user));
    }
}
