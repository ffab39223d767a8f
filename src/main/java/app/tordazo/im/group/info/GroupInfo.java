/*
 * Holds a group conversation's settings and members; the constructor marks each instance as a
 * group conversation, so it can be passed wherever a ChatInfo is expected.
 */
package app.tordazo.im.group.info;

import app.tordazo.im.chat.base.ChatInfo;
import app.tordazo.im.group.member.GroupMemberInfo;

import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;

/**
 * A group chat and what it is created with: name, type ("Public" ...), join option (an index of
 * TIMGroupAddOpt: 0 nobody, 1 on approval, 2 anyone), face and members.
 */
public class GroupInfo extends ChatInfo {
    private String groupName;
    private String groupType;
    private int joinType = -1;
    private String faceUrl;
    /**
     * Starts empty rather than null; setMemberDetails stores the given list itself, so later
     * changes to that list show here.
     */
    private ArrayList<GroupMemberInfo> memberDetails = new ArrayList<>();

    public GroupInfo() {
        setType(TIMConversationType.Group);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * -1 when not set.
     */
    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public ArrayList<GroupMemberInfo> getMemberDetails() {
        return memberDetails;
    }

    public void setMemberDetails(ArrayList<GroupMemberInfo> memberDetails) {
        this.memberDetails = memberDetails;
    }
}
