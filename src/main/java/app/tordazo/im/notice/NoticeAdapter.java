/*
 * Binds system notices to swipeable rows and handles taps on them. Group heads (like_group,
 * receive_gift_group, send_gift_group, comment_group) get a fixed icon, title and height and
 * cannot be swiped. Single notices show the sender's avatar and name, can be swiped, and keep a
 * wrap-content height. Binding an unread row marks it read through NoticeRepository. Taps are
 * routed by view id to a user dialog, a follow request, a group sub-screen or deletion.
 */
package app.tordazo.im.notice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import tordazo.app.base.AppContext;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.dialog.UserPickerDialog;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.user.UserProfile;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealManager;
import tordazo.app.base.util.TimeUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.Date;

public class NoticeAdapter extends LoadMoreAdapter<NoticeItem> {

    /**
     * Static, so the row height read by the most recent adapter constructor is shared by every
     * instance.
     */
    private static int itemHeight = 0;

    private LayoutInflater inflater;

    private Activity activity;

    private SwipeRevealManager swipeHelper;

    public NoticeAdapter(Activity activity){
        this.activity = activity;

        itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.im_list_item_height);

        inflater = LayoutInflater.from(this.activity);

        swipeHelper = new SwipeRevealManager();
        // The manager is told to close other rows on drag; each row is registered with it in
        // onBindItem.
        swipeHelper.setCloseOthersOnDrag(true);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;

        NoticeItem noticeItem = getItem(position);
        // Binds the recycled swipe layout to this notice's msgId; the drag lock, height and follow
        // icon below are set again on every bind because views are reused.
        swipeHelper.bind(noticeViewHolder.swipeLayout, noticeItem.msgId);

        ViewGroup.LayoutParams layoutParams = noticeViewHolder.swipeLayout.getLayoutParams();

        // Type comparisons here ignore case, while onItemClick compares exactly.
        if ("like_group".equalsIgnoreCase(noticeItem.type)) {
            // 分组的点赞消息，不可删除
            noticeViewHolder.swipeLayout.setLockDrag(true);

            noticeViewHolder.iconView.setImageResource(R.drawable.im_icon_notice_like);
            noticeViewHolder.titleView.setText(AppContext.getContext().getString(R.string.im_system_notice_like));

            // 固定显示item高度
            layoutParams.height = itemHeight;
        } else if ("receive_gift_group".equalsIgnoreCase(noticeItem.type)) {
            // 分组的收到礼物消息，不可删除
            noticeViewHolder.swipeLayout.setLockDrag(true);

            noticeViewHolder.iconView.setImageResource(R.drawable.im_icon_notice_received_gift);
            noticeViewHolder.titleView.setText(AppContext.getContext().getString(R.string.im_system_notice_receive_gift));

            // 固定显示item高度
            layoutParams.height = itemHeight;
        } else if ("send_gift_group".equalsIgnoreCase(noticeItem.type)) {
            // 分组的送出礼物消息，不可删除
            noticeViewHolder.swipeLayout.setLockDrag(true);

            noticeViewHolder.iconView.setImageResource(R.drawable.im_icon_notice_sended_gift);
            noticeViewHolder.titleView.setText(AppContext.getContext().getString(R.string.im_system_notice_send_gift));

            // 固定显示item高度
            layoutParams.height = itemHeight;
        } else if ("comment_group".equalsIgnoreCase(noticeItem.type)) {
            // 分组的评论消息，不可删除
            noticeViewHolder.swipeLayout.setLockDrag(true);

            noticeViewHolder.iconView.setImageResource(R.drawable.im_icon_notice_comment);
            noticeViewHolder.titleView.setText(AppContext.getContext().getString(R.string.im_system_notice_comment));

            // 固定显示item高度
            layoutParams.height = itemHeight;
        } else {
            // Single notices can be swiped to reach the appear_layout view, whose tap deletes the
            // notice.
            noticeViewHolder.swipeLayout.setLockDrag(false);

            GlideEngine.loadImage(noticeViewHolder.iconView, noticeItem.iconUrl);
            noticeViewHolder.titleView.setText(noticeItem.title);

            // 不固定item高度
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Reapplies the params so the height chosen above takes effect on the recycled view.
        noticeViewHolder.swipeLayout.setLayoutParams(layoutParams);

        // Values 3 and 1 are set by NoticeRepository.groupNotices from the current follow state,
        // and followUser switches 1 to 3 after a successful follow.
        if ("follow".equalsIgnoreCase(noticeItem.type)) {
            // 关注消息，显示关注图标
            noticeViewHolder.followIcon.setVisibility(View.VISIBLE);
            // 相互关注时
            if (3 == noticeItem.followStatus) {
                noticeViewHolder.followIcon.setImageResource(R.drawable.me_follow_fans_icon_each_followed);
            } else if (1 == noticeItem.followStatus) {
                // 未关注时
                noticeViewHolder.followIcon.setImageResource(R.drawable.me_follow_fans_icon_add_follow);
            }
        } else {
            // 非关注消息，隐藏关注图标
            noticeViewHolder.followIcon.setVisibility(View.GONE);
        }

        noticeViewHolder.lastMsgView.setText(noticeItem.tips);

        // timestamp holds seconds, so it is multiplied by 1000 as a long to give the milliseconds
        // Date expects; for example 1000 seconds becomes 1,000,000 ms.
        noticeViewHolder.timeView.setText(TimeUtil.formatSmart(new Date(noticeItem.timestamp * 1000)));

        // The repository finds the cached notice by msgId, so binding a group head, which is a
        // clone of its newest member, marks that member read.
        if (!noticeItem.read) {
            NoticeRepository.getInstance().markRead(noticeItem);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(inflater.inflate(R.layout.im_systemnotice_item_adapter, parent, false));
    }

    /**
     * Holds one row's views; the icon, follow icon, appear_layout view and left area each register
     * this holder as their click listener.
     */
    private class NoticeViewHolder extends ItemHolder {

        protected SwipeRevealLayout swipeLayout;

        protected RelativeLayout itemLeft;

        protected ImageView iconView;

        protected TextView titleView;

        protected TextView lastMsgView;

        protected TextView timeView;

        protected TextView unreadView;

        protected ImageView followIcon;

        protected TextView appearLayout;

        public NoticeViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.im_contact_list_item_swipe_layout);
            itemLeft = itemView.findViewById(R.id.item_left);
            iconView = itemView.findViewById(R.id.conversation_icon);
            iconView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.conversation_title);
            lastMsgView = itemView.findViewById(R.id.conversation_last_msg);
            timeView = itemView.findViewById(R.id.conversation_time);
            unreadView = itemView.findViewById(R.id.im_contact_list_item_unread);
            followIcon = itemView.findViewById(R.id.conversation_follow_status);
            followIcon.setOnClickListener(this);
            appearLayout = itemView.findViewById(R.id.appear_layout);
            appearLayout.setOnClickListener(this);
            itemLeft.setOnClickListener(this);
        }

        /**
         * 关注用户
         * @param pos 当前位置
         * @param notice 消息内容
         */
        private void followUser(final int pos, NoticeItem notice) {
            // targetUserId must be numeric; a non-numeric value throws NumberFormatException here.
            int userId = Integer.parseInt(notice.targetUserId);
            IMRepository.getInstance()
                    .addFollow(userId, new BaseRepository.Callback<Boolean>() {
                        @Override
                        public void onError(int errorCode, String error) {
                            ToastUtil.showToast(error);
                        }

                        @Override
                        public void onSuccess(Boolean data) {
                            // 成功关注用户后，设置成相互关注状态
                            ( getItem(pos)).followStatus = 3;

                            notifyItemChanged(pos);

                            ToastUtil.showToast(R.string.im_profile_followed_tips);
                        }
                    });
        }

        @Override
        protected void onItemClick(View v, int position) {
            // 关闭其它条目的切换状态
            swipeHelper.closeAll(swipeLayout);

            NoticeItem noticeItem = getItem(position);

            switch (v.getId()) {
                case R.id.conversation_icon:
                    // 非分组头的通知，打开对话框
                    if ("follow".equals(noticeItem.type)
                            || "like".equals(noticeItem.type)
                            || "receive_gift".equals(noticeItem.type)
                            || "send_gift".equals(noticeItem.type)
                            || "comment".equals(noticeItem.type)
                            || "reply".equals(noticeItem.type)
                            || "add_friend".equals(noticeItem.type)) {
                        UserPickerDialog dialog = new UserPickerDialog(activity, new UserPickerDialog.UserSelectListener(){
                                    @Override
                                    public void onUserSelected(UserProfile profile) {

                                        // Opens the chat for the profile the dialog returns, with
                                        // its numeric id converted to a string.
                                        ChatActivity.startChat(NoticeAdapter.this.activity, false, String.valueOf(profile.user.userId), profile.user.nickname);
                                    }
                        });
                        // Loads the dialog for the notice's sender; group heads never reach here
                        // because their types end in _group.
                        dialog.setUser(Integer.parseInt(noticeItem.targetUserId));
                        dialog.setMoreVisible(false);
                        dialog.show();
                    }
                    break;
                case R.id.conversation_follow_status:
                    // 未关注时关注用户
                    if (1 == noticeItem.followStatus) {
                        // Taps when followStatus is 3 (already mutual) are ignored.
                        followUser(position, noticeItem);
                    }
                    break;
                case R.id.item_left:
                    // 分组消息，点击进入详情
                    if ("like_group".equals(noticeItem.type)
                            || "receive_gift_group".equals(noticeItem.type)
                            || "send_gift_group".equals(noticeItem.type)
                            || "comment_group".equals(noticeItem.type)) {
                        // Opens a new screen of this same activity for the group type; its list
                        // comes from the groups stored by the last grouping in the repository
                        // singleton.
                        IMSystemNoticeActivity.start(activity, noticeItem.type);
                    }
                    break;
                case R.id.appear_layout:
                    // 先把item退回原来的位置
                    swipeLayout.close(true);
                    // 删除通知消息
                    if (NoticeRepository.getInstance().removeNotice(noticeItem)) {
                        // The row is dropped from the adapter only when the repository reports
                        // success; a notice with no message always counts as deleted.
                        removeItem(position);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
