package app.tordazo.im.contact;

import android.text.TextUtils;

import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.friendship.TIMFriend;

/**
 * One row of a contact list: a user (friend, blacklisted user or group member) or a group. User
 * profiles are filled in afterwards from the local follow table or the server.
 */
public class ContactItemBean {
    private String id;
    private String nickName;
    private String signature;
    private String avatarUrl;
    private long roomId;
    private boolean group;
    private boolean blackList;
    private boolean selected;
    private boolean enable = true;

    /**
     * Takes the friend's IM id; the profile comes later from ContactUser.copyToContactItem.
     */
    public ContactItemBean fromFriend(TIMFriend friend) {
        setId(friend.getIdentifier());
        return this;
    }

    /**
     * A group row. The detail, when the SDK has it, gives the face; otherwise the list entry does.
     */
    public ContactItemBean fromGroupInfo(TIMGroupBaseInfo baseInfo, TIMGroupDetailInfo detail) {
        setId(baseInfo.getGroupId());
        setNickname(baseInfo.getGroupName());
        group = true;
        if (detail != null && !TextUtils.isEmpty(detail.getFaceUrl())) {
            setAvatarUrl(detail.getFaceUrl());
        } else {
            setAvatarUrl(baseInfo.getFaceUrl());
        }
        return this;
    }

    public ContactItemBean fromGroupMember(TIMGroupMemberInfo member) {
        setId(member.getUser());
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The nickname, or the id while no nickname is known.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(nickName) ? id : nickName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * The karaoke room the contact is in, or 0.
     */
    public long getRoomId() {
        return roomId;
    }

    public boolean isGroup() {
        return group;
    }

    /**
     * Group rows cannot be swiped open: the remove action works on user ids only.
     */
    public boolean isSwipeLocked() {
        return group;
    }

    public boolean isBlackList() {
        return blackList;
    }

    public void setInBlacklist(boolean blackList) {
        this.blackList = blackList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Disabled rows ignore taps.
     */
    public boolean isEnable() {
        return enable;
    }
}
