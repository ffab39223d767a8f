/*
 * Lets the user pick friends from a contact list and creates a group chat with them. The
 * selected-member list starts with the logged-in user at index 0, and checkbox changes add or
 * remove the other entries. On confirm, the code builds the group name from nicknames and collects
 * avatars. A background task then passes the avatars to GatherImageBuilder, uploads the result,
 * stores the returned url as the group face, creates the group and opens its chat. The creating
 * flag blocks repeated confirms until one of the error or success callbacks resets it.
 */
package app.tordazo.im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.im.base.DataResult;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.chat.GroupChatHelper;
import app.tordazo.im.chat.base.ChatInfo;
import app.tordazo.im.contact.ContactItemBean;
import app.tordazo.im.contact.ContactListView;
import app.tordazo.im.contact.TordazoContactViewModel;
import app.tordazo.im.contact.listener.ContactSelectListener;
import app.tordazo.im.group.info.GroupInfo;
import app.tordazo.im.group.member.GroupMemberInfo;
import app.tordazo.user.UserManager;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.gatherimage.GatherImageBuilder;

import common.app.core.log.Logger;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartGroupChatActivity extends BaseActivity {
    private static final String TAG = StartGroupChatActivity.class.getSimpleName();
    private TitleBarLayout titleBar;
    private ContactListView contactList;
    /**
     * Passed as the group's member details. Index 0 is the logged-in user, added in init.
     */
    private ArrayList<GroupMemberInfo> selectedMembers = new ArrayList();
    private ContentLoadingProgressBar progressBar;
    private boolean creating;
    private TordazoContactViewModel viewModel;
    /**
     * Read from the "key_from" extra in onCreate, before init runs; openChat compares it with
     * "from_chat".
     */
    private String fromSource;

    private void createGroup() {
        // Ignores confirms while a creation is in flight.
        if (creating) {
            return;
        }
        // the logged-in user is always the first member
        if (selectedMembers.size() == 1) {
            // A size of one means only the logged-in user is selected.
            ToastUtil.showToast(getResources().getString(R.string.im_tips_empty_group_member));
            return;
        }
        GroupInfo groupInfo = new GroupInfo();
        // Group name
        String groupName = UserManager.getInstance().getSession().user.nickname;
        List<String> avatars = new ArrayList<>();
        avatars.add(UserManager.getInstance().getSession().user.avatarUrl);
        // Starts at 1 to skip the user's own entry, whose avatar is already added. Empty nicknames
        // and photos are skipped.
        for (int index = 1; index < selectedMembers.size(); ++index) {
            String nickName = selectedMembers.get(index).getNickName();
            String photo = selectedMembers.get(index).getIconUrl();
            if (!TextUtils.isEmpty(nickName)) {
                groupName += "," + nickName;
            }
            if (!TextUtils.isEmpty(photo)) {
                avatars.add(photo);
            }
        }
        if (groupName.length() > 10) {
            // The first 7 characters plus "..." makes 10. For example, "me,alpha,beta" (13
            // characters) becomes "me,alph...".
            groupName = groupName.substring(0, 7) + "...";
        }
        groupInfo.setChatName(groupName);
        groupInfo.setGroupName(groupName);
        groupInfo.setMemberDetails(selectedMembers);
        groupInfo.setGroupType("Public");
        groupInfo.setJoinType(2);
        // Set before the task starts; only the callbacks in CreateGroupTask clear it.
        creating = true;
        showProgress();
        new CreateGroupTask(this, groupInfo, avatars).execute();
    }

    private void hideProgress() {
        progressBar.hide();
    }

    private void showProgress() {
        progressBar.show();
    }

    private void openChat(String groupID, String groupName) {
        // "from_chat" opens the chat through ChatActivity.startGroupChat and keeps this screen.
        // Any other source builds a ChatInfo, starts ChatActivity with it and finishes this
        // screen.
        if (fromSource.equalsIgnoreCase("from_chat")) {
            ChatActivity.startGroupChat(this, groupID, groupName);
        } else {
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.setType(TIMConversationType.Group);
            chatInfo.setId(groupID);
            chatInfo.setChatName(groupName);
            Intent intent = new Intent();
            intent.putExtra("chatInfo", chatInfo);
            intent.setClass(this, ChatActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public static void start(Activity paramActivity, String fromSource) {
        Intent intent = new Intent(paramActivity, StartGroupChatActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("key_from", fromSource);
        // Started for a result with request code 100; "type" is always 1.
        paramActivity.startActivityForResult(intent, 100);
    }

    private void init() {
        // The placeholder for the logged-in user carries only the account.
        GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
        groupMemberInfo.setAccount(TIMManager.getInstance().getLoginUser());
        this.selectedMembers.add(0, groupMemberInfo);
        this.titleBar = ((TitleBarLayout) findViewById(R.id.group_create_title_bar));
        this.titleBar.setTitle(getResources().getString(R.string.im_choose_friend), ITitleBarLayout.POSITION.MIDDLE);
        this.titleBar.setTitle(getResources().getString(R.string.public_confirm), ITitleBarLayout.POSITION.RIGHT);
        this.titleBar.setOnRightClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                StartGroupChatActivity.this.createGroup();
            }
        });
        this.titleBar.setOnLeftClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                StartGroupChatActivity.this.finish();
            }
        });
        this.progressBar = ((ContentLoadingProgressBar) findViewById(R.id.circle_progress_bar));
        this.progressBar.hide();
        this.contactList = (ContactListView) findViewById(R.id.group_create_member_list);
        this.contactList.setOnSelectChangeListener(new ContactSelectListener() {
            public void onSelectChanged(ContactItemBean contactItemBean, boolean isSelected) {
                if (isSelected) {
                    GroupMemberInfo memberInfo = new GroupMemberInfo();
                    memberInfo.setAccount(contactItemBean.getId());
                    memberInfo.setNickName(contactItemBean.getNickName());
                    memberInfo.setIconUrl(contactItemBean.getAvatarUrl());

                    // Selections are appended in order, which fixes the order of names in the
                    // group name.
                    StartGroupChatActivity.this.selectedMembers.add(memberInfo);
                    return;
                }
                // Iterates backwards so removals do not shift entries still to be checked. Every
                // entry whose account matches is dropped, along with any entry that has a null
                // account.
                for (int index = StartGroupChatActivity.this.selectedMembers.size() - 1; index >= 0; index--) {
                    if (StartGroupChatActivity.this.selectedMembers.get(index).getAccount() == null || StartGroupChatActivity.this.selectedMembers.get(index).getAccount().equals(contactItemBean.getId()))
                        StartGroupChatActivity.this.selectedMembers.remove(index);
                }
            }
        });

        viewModel = ViewModelProviders.of(this).get(TordazoContactViewModel.class);
        // A result carrying a message is shown as a toast; otherwise its value becomes the list's
        // data.
        viewModel.getFriendsLiveData().observe(this, new Observer<DataResult<List<ContactItemBean>>>() {
            @Override
            public void onChanged(DataResult<List<ContactItemBean>> flowResult) {
                if (flowResult.hasMessage()) {
                    ToastUtil.showToast(flowResult.getMessage());
                } else {
                    StartGroupChatActivity.this.contactList.setDataSource(flowResult.getValue());
                }
            }
        });
        viewModel.loadFriends();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.im_start_group_chat_activity);
        fromSource = getIntent().getStringExtra("key_from");
        init();
    }

    /**
     * An inner class, so its callbacks reach the activity's fields and methods directly.
     */
    private class CreateGroupTask extends AsyncTask<Void, Void, Void> {
        private StartGroupChatActivity hostActivity;
        private GroupInfo groupInfo;
        private java.util.List<String> memberAvatars;

        public CreateGroupTask(StartGroupChatActivity paramStartGroupChatActivity, GroupInfo paramGroupInfo, java.util.List<String> paramList) {
            this.hostActivity = paramStartGroupChatActivity;
            this.groupInfo = paramGroupInfo;
            this.memberAvatars = paramList;
        }

        protected Void doInBackground(Void... voids) {
            // Runs on the AsyncTask background thread; the builder's result is the value that gets
            // uploaded.
            String groupPhoto = new GatherImageBuilder(this.hostActivity, this.memberAvatars).load();
            Logger.log(StartGroupChatActivity.TAG, "Create Group avatar: " + groupPhoto);

            ApiClient.uploadGroupThumbnail(groupPhoto, new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String body) {
                    Logger.log(StartGroupChatActivity.TAG, "uploadGroupAvatar : " + body);
                    try {
                        JSONObject json = new JSONObject(body);
                        // The response must contain a "url" field. If it is missing, JSONException
                        // leads to the error path below.
                        String groupThumbnail = json.getString("url");
                        groupInfo.setFaceUrl(groupThumbnail);
                        GroupChatHelper.createGroupChat(groupInfo, new IUIKitCallBack() {
                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                // Clearing the flag lets the user press confirm again.
                                creating = false;
                                hideProgress();
                                ToastUtil.showToast(getString(R.string.im_group_create_error_tip) + "[" + errCode + "|" + errMsg + "]");
                            }

                            @Override
                            public void onSuccess(Object object) {
                                hideProgress();
                                creating = false;
                                String groupID = (String) object;
                                openChat(groupID, groupInfo.getGroupName());
                            }
                        });
                    } catch (JSONException e) {
                        // Routes to this callback's own onError with code -100001, which resets
                        // the flag, hides progress and toasts the JSON error text.
                        onError(-100001, getString(R.string.public_json_error));
                    }
                }

                @Override
                public void onError(int code, String message) {
                    creating = false;
                    hideProgress();
                    ToastUtil.showToast(message);
                }
            });
            // No result is returned; the outcome is delivered only through the callbacks above.
            return null;
        }

    }
}
