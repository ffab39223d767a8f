package app.tordazo.im.chat;

import app.tordazo.im.group.info.GroupInfo;
import app.tordazo.im.group.member.GroupMemberInfo;

import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates IM groups for the group chat screens.
 */
public class GroupChatHelper {
    private static final String TAG = "GroupChatHelper";

    /**
     * Creates the group with the members, face and join option of groupInfo. On success the new id
     * is set on groupInfo and handed to onSuccess as a String.
     */
    public static void createGroupChat(final GroupInfo groupInfo, final IUIKitCallBack callBack) {
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam(groupInfo.getGroupType(), groupInfo.getGroupName());
        if (groupInfo.getJoinType() >= 0 && groupInfo.getJoinType() < TIMGroupAddOpt.values().length) {
            param.setAddOption(TIMGroupAddOpt.values()[groupInfo.getJoinType()]);
        }
        param.setFaceUrl(groupInfo.getFaceUrl());
        List<TIMGroupMemberInfo> members = new ArrayList<>();
        for (GroupMemberInfo member : groupInfo.getMemberDetails()) {
            members.add(new TIMGroupMemberInfo(member.getAccount()));
        }
        param.setMembers(members);
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess(String groupId) {
                groupInfo.setId(groupId);
                callBack.onSuccess(groupId);
            }
        });
    }
}
