/*
 * Shows a group invitation and lets the invited user apply to join the IM group, then opens its
 * chat. start passes the inviter and a GroupInviteInfo as JSON extras and launches for a result.
 * Unless the viewer is the inviter, onCreate fills the screen from the invitation and then runs
 * two lookups. loadGroupInfo either refreshes the group's name, avatar and count or marks the
 * group unavailable, and loadGroups checks whether the user already belongs to it. The join button
 * appears only from the loadGroups callback, and the groupUnavailable flag suppresses it only when
 * loadGroupInfo's callback has already set it.
 */
package app.tordazo.im.group.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.contact.ContactItemBean;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.user.UserManager;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import common.app.core.log.Logger;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

public class GroupInviteConfirmActivity extends Activity implements View.OnClickListener{

    private static final String TAG = GroupInviteConfirmActivity.class.getSimpleName();
    private TitleBarLayout titleBar;
    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    private Button confirmButton;
    private TextView tipsView;
    private String groupId;
    /**
     * Set by either loadGroupInfo outcome that means the group cannot be joined; the loadGroups
     * success path reads it to keep the join button hidden.
     */
    private boolean groupUnavailable;

    public static void start(Activity activity, BaseUserInfo inviteFrom, GroupInviteInfo groupData) {
        Intent intent = new Intent(activity, GroupInviteConfirmActivity.class);
        intent.putExtra("invite_from", JSONUtil.toJson(inviteFrom));
        intent.putExtra("group_data", JSONUtil.toJson(groupData));
        // The caller can match the returned result by request code 100.
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v){
        if (v.getId() == R.id.group_invite_confirm){
            // On success the group chat opens with the name currently shown, which is the server's
            // name if loadGroupInfo has already refreshed it.
            TIMGroupManager.getInstance().applyJoinGroup(groupId, null, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    // The error code and message are joined with "|", so code 6 and message
                    // "timeout" appear as "6|timeout".
                    ToastUtil.showToast(getString(R.string.im_conversation_group_send_invite_fail, i + "|" + s));
                }

                @Override
                public void onSuccess() {
                    ChatActivity.startGroupChat(GroupInviteConfirmActivity.this, groupId, nameView.getText().toString());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_invite_confirm_activity);
        titleBar = findViewById(R.id.group_invite_action_bar);
        iconView = findViewById(R.id.group_invite_icon);
        nameView = findViewById(R.id.group_invite_name);
        countView = findViewById(R.id.group_invite_count);
        confirmButton = findViewById(R.id.group_invite_confirm);
        tipsView = findViewById(R.id.group_invite_tips);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(getString(R.string.im_group_invite), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightGroup().setVisibility(View.GONE);
        confirmButton.setOnClickListener(this);
        // Hidden until loadGroups decides, so the button never shows while membership is unknown.
        confirmButton.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        BaseUserInfo inviteFrom = JSONUtil.fromJson(getIntent().getStringExtra("invite_from"), BaseUserInfo.class);
        GroupInviteInfo groupData = JSONUtil.fromJson(getIntent().getStringExtra("group_data"), GroupInviteInfo.class);
        if (inviteFrom == null || groupData == null) {
            finish();
            return;
        }
        // groupId is kept in a field because onClick and both lookup callbacks need it after
        // onCreate returns.
        groupId = groupData.groupId;
        nameView.setText(groupData.groupName);
        countView.setText(getResources().getString(R.string.im_conversation_group_invite_count, groupData.memberNum + ""));
        GlideEngine.loadImage(iconView, groupData.avatarUrl);

        // The inviter viewing their own invitation needs no group checks
        if (UserManager.getInstance().getUid() == inviteFrom.userId) {
            return;
        }
        IMRepository.getInstance().loadGroupInfo(groupId, new BaseRepository.Callback<TIMGroupDetailInfoResult>() {
            @Override
            public void onSuccess(TIMGroupDetailInfoResult result) {
                // 10010: the group no longer exists
                if (10010 == result.getResultCode()) {
                    groupUnavailable = true;
                    confirmButton.setVisibility(View.GONE);
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(R.string.im_conversation_group_not_found_tips);
                } else {
                    // Any other result code counts as the group existing, and the invitation's
                    // snapshot is replaced with the live name, face URL and member count.
                    nameView.setText(result.getGroupName());
                    GlideEngine.loadImage(iconView, result.getFaceUrl());
                    countView.setText(getResources().getString(R.string.im_conversation_group_invite_count, result.getMemberNum() + ""));
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logger.log(TAG, "error code:" + code + " | msg:" + msg);
                // Any failure to load the group is shown as an expired invitation and blocks the
                // join button.
                groupUnavailable = true;
                confirmButton.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(R.string.im_conversation_group_invite_dealine_tips);
            }
        });
        IMRepository.getInstance().loadGroups(new BaseRepository.Callback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> result) {
                if (result != null) {
                    for (ContactItemBean bean : result) {
                        // Only group entries whose id equals groupId count; a match means the user
                        // has already joined, and this check runs before the unavailable flag is
                        // looked at.
                        if (bean.isGroup() && bean.getId().equals(groupId)) {
                            confirmButton.setVisibility(View.GONE);
                            tipsView.setVisibility(View.VISIBLE);
                            tipsView.setText(R.string.im_conversation_group_invite_joined_tips);
                            return;
                        }

                    }
                }
                // A null list or no match means the user can join, unless the group is unavailable.
                if (groupUnavailable) {
                    return;
                }
                confirmButton.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.GONE);
            }

            @Override
            public void onError(int code, String msg) {
                // A failure only logs, so the button stays hidden and no tip is shown.
                Logger.log(TAG, "getGroups error code:" + code + " | msg:" + msg);
            }
        });
    }
}
