/*
 * Second stage of group member loading. It parses the profile response, stores the profiles,
 * copies nickname, avatar and signature onto the matching member beans, caches the list again and
 * hands delivery to the UI thread.
 */
package app.tordazo.im.repository;

import app.tordazo.dao.TordazoDataBase;
import app.tordazo.im.contact.ContactItemBean;
import app.tordazo.model.ContactUser;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

class MemberInfoCallback extends BaseRequest.StringCallback {
    final GroupMembersCallback groupMembersCallback;

    final List contacts;

    MemberInfoCallback(GroupMembersCallback groupMembersCallback, List contacts) {
        this.groupMembersCallback = groupMembersCallback;
        this.contacts = contacts;
    }

    @Override
    public void onSuccess(String result) {
        List<ContactUser> users = JSONUtil.fromJsonList(result, new TypeToken<ArrayList<ContactUser>>() {});
        if (users != null && users.size() > 0) {
            TordazoDataBase.getInstance().followUserDao().insertAll(users);
            for (int i = 0; i < contacts.size(); i++) {
                ContactItemBean item = (ContactItemBean) contacts.get(i);
                // Each matched profile is removed so later members scan fewer entries; walking
                // backward keeps removal at j from shifting indices still to be visited.
                for (int j = users.size() - 1; j >= 0; j--) {
                    ContactUser ui = users.get(j);
                    if (!item.getId().equals(ui.userId + "")) {
                        continue;
                    }
                    item.setNickname(ui.nickname);
                    item.setAvatarUrl(ui.avatarUrl);
                    item.setSignature(ui.signature);
                    users.remove(j);
                    break;
                }
            }
            groupMembersCallback.repository.membersCache.put(groupMembersCallback.groupId, contacts);
        }
        // Runs even when no profiles came back, so the caller still gets the member list a second
        // time.
        AppContext.getInstance().runOnUiThread(new MemberInfoNotifyTask(this));
    }

}
