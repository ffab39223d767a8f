/*
 * Builds the group profile screen in its constructor and fills it once setGroupId is called. The
 * back button and member taps go to the router, which is looked up at click time, so setRouter may
 * come after construction and taps before it do nothing. setGroupId starts two independent loads,
 * the group's details and its members, and each fills its own part of the screen whenever it
 * answers, in either order.
 */
package app.tordazo.im.group.info;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.im.contact.ContactItemBean;
import app.tordazo.im.contact.ContactListView;
import app.tordazo.im.contact.listener.ContactItemListener;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.util.ToastUtil;

import java.util.List;

/**
 * A group's profile: face, name, member count and members. Tapping a member opens a chat with
 * them through the router.
 */
public class GroupInfoLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView countView;
    private final ContactListView memberList;
    private GroupInfoRouter router;

    public GroupInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.im_group_info_layout, this);
        titleBar = findViewById(R.id.group_info_title_bar);
        iconView = findViewById(R.id.group_info_icon);
        nameView = findViewById(R.id.group_info_name);
        countView = findViewById(R.id.group_info_count);
        memberList = findViewById(R.id.group_info_members);
        // The title bar's right-hand group is hidden, so this page offers no action there.
        titleBar.getRightGroup().setVisibility(GONE);
        titleBar.setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (router != null) {
                    router.back();
                }
            }
        });
        // On this page onItemDelete opens a chat with the given member through the router, and
        // onItemSing does nothing.
        memberList.setOnItemClickListener(new ContactItemListener() {
            @Override
            public void onItemDelete(int position, ContactItemBean item) {
                if (router != null) {
                    router.openMember(item);
                }
            }

            @Override
            public void onItemSing(int position, ContactItemBean item) {
            }
        });
    }

    public void setRouter(GroupInfoRouter router) {
        this.router = router;
    }

    /**
     * Loads and shows the group; an unknown group shows the not-found tip.
     */
    public void setGroupId(String groupId) {
        IMRepository.getInstance().loadGroupInfo(groupId, new BaseRepository.Callback<TIMGroupDetailInfoResult>() {
            @Override
            public void onSuccess(TIMGroupDetailInfoResult info) {
                // A result code of 10010 shows the not-found tip in the name field and leaves the
                // title, count and face unset.
                if (info.getResultCode() == 10010) {
                    nameView.setText(R.string.im_conversation_group_not_found_tips);
                    return;
                }
                titleBar.setTitle(info.getGroupName(), ITitleBarLayout.POSITION.MIDDLE);
                nameView.setText(info.getGroupName());
                // The member count is turned into a string for the format argument.
                countView.setText(getResources().getString(R.string.im_conversation_group_invite_count, info.getMemberNum() + ""));
                GlideEngine.loadImage(iconView, info.getFaceUrl());
            }

            @Override
            public void onError(int code, String msg) {
                // A failed detail load only shows the error message as a toast.
                ToastUtil.showToast(msg);
            }
        });
        IMRepository.getInstance().loadGroupMembers(groupId, new BaseRepository.Callback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> members) {
                // A null list shows no members.
                memberList.setDataSource(members);
            }

            // A failed member load leaves the list as it was.
            @Override
            public void onError(int code, String msg) {
            }
        });
    }
}
