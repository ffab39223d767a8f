package app.tordazo.im.repository;

import app.tordazo.api.ApiClient;
import app.tordazo.im.contact.ContactItemBean;

import com.tencent.imsdk.TIMGroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * First stage of member loading. It builds beans from the SDK members, caches them and delivers
 * them at once, then requests profiles for every member. A null list delivers nothing; an error
 * reaches the caller's onError.
 */
class GroupMembersCallback extends IMRepository.MemberListCallback {

    final IMRepository repository;
    final BaseRepository.Callback callback;

    GroupMembersCallback(IMRepository repository, String groupId, BaseRepository.Callback callback) {
        super(groupId);
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
        if (timGroupMemberInfos != null) {
            List<ContactItemBean> contacts = new ArrayList<>();
            List<Integer> LoadMoreIds = new ArrayList<>();
            for (TIMGroupMemberInfo mi : timGroupMemberInfos) {
                // Member ids must parse as int, or NumberFormatException is thrown.
                LoadMoreIds.add(Integer.parseInt(mi.getUser()));
                ContactItemBean memberInfo = new ContactItemBean();
                memberInfo.fromGroupMember(mi);
                contacts.add(memberInfo);
            }
            repository.membersCache.put(groupId, contacts);
            if (callback != null) {
                callback.onSuccess(contacts);
            }
            ApiClient.getProfilesByIds(LoadMoreIds, new MemberInfoCallback(this, contacts));
        }
    }

    @Override
    public void onError(int code, String desc) {
        repository.notifyError(code, desc, callback);
    }
}
