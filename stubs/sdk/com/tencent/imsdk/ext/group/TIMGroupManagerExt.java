/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk.ext.group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups of the process, for TIMGroupManager and TIMManager: each with its profile, its join
 * option (0 nobody, 1 on approval, 2 anyone) and its members, the owner first.
 */
public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    private static class Group {
        final TIMGroupDetailInfo info = new TIMGroupDetailInfo();
        long addOption;
        final List<String> members = new ArrayList<>();
    }

    private final Map<String, Group> groups = new LinkedHashMap<>();
    private int nextId = 1;

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }

    /**
     * Creates a group owned by owner with the given members and returns its new id.
     */
    public synchronized String createGroup(String owner, String name, String faceUrl, long addOption,
                                           List<String> members) {
        String id = "@TGS#" + (nextId++);
        Group group = new Group();
        group.info.groupId = id;
        group.info.groupName = name == null ? "" : name;
        group.info.groupOwner = owner;
        group.info.faceUrl = faceUrl == null ? "" : faceUrl;
        group.addOption = addOption;
        group.members.add(owner);
        for (String member : members) {
            if (member != null && !member.isEmpty() && !group.members.contains(member)) {
                group.members.add(member);
            }
        }
        group.info.memberNum = group.members.size();
        groups.put(id, group);
        return id;
    }

    /**
     * The member ids of a group, or null when there is no such group.
     */
    public synchronized List<String> getMembers(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? null : new ArrayList<>(group.members);
    }

    public synchronized String getGroupName(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? null : group.info.groupName;
    }

    /**
     * The join option of a group, or -1 when there is no such group.
     */
    public synchronized long getAddOption(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? -1 : group.addOption;
    }

    /**
     * Adds a member; false when there is no such group.
     */
    public synchronized boolean addMember(String groupId, String user) {
        Group group = groups.get(groupId);
        if (group == null) {
            return false;
        }
        if (!group.members.contains(user)) {
            group.members.add(user);
            group.info.memberNum = group.members.size();
        }
        return true;
    }

    /**
     * The profile of a group, or a result with code 10010 when there is none.
     */
    public synchronized TIMGroupDetailInfoResult getDetail(String groupId) {
        TIMGroupDetailInfoResult result = new TIMGroupDetailInfoResult();
        Group group = groups.get(groupId);
        if (group == null) {
            result.groupId = groupId;
            result.resultCode = 10010;
            result.resultInfo = "group not found";
            return result;
        }
        TIMGroupDetailInfo info = group.info;
        result.groupId = info.groupId;
        result.groupName = info.groupName;
        result.groupOwner = info.groupOwner;
        result.faceUrl = info.faceUrl;
        result.memberNum = info.memberNum;
        return result;
    }

    /**
     * The groups that user is a member of, in creation order.
     */
    public synchronized List<TIMGroupBaseInfo> getGroupsOf(String user) {
        List<TIMGroupBaseInfo> result = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.contains(user)) {
                TIMGroupBaseInfo base = new TIMGroupBaseInfo();
                base.groupId = group.info.groupId;
                base.groupName = group.info.groupName;
                base.faceUrl = group.info.faceUrl;
                result.add(base);
            }
        }
        return result;
    }
}
