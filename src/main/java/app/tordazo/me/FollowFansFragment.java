/*
 * Shows one tab of a user's social list, either fans (type 2) or followed users (type 1), and lets
 * the user follow, unfollow or open a profile from each row. Every load makes two calls to
 * IMRepository: first the tab's own list, then the other list. The second call sets each user's
 * listIndex (1 add follow, 2 single followed, 3 each followed), and that value picks the status
 * icon in FollowAdapter and decides what a tap on it does. followUser and the remove dialog's
 * confirm button change listIndex in place and refresh a single row. The fieldType from the
 * arguments decides both which loader runs and how rows are drawn.
 */
package app.tordazo.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.dialog.UserPickerDialog;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.model.ContactUser;
import app.tordazo.user.UserProfile;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import tordazo.app.base.recyclerview.BaseListRecyclerView;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

public class FollowFansFragment extends BaseFragment {
    /**
     * It is read from the "type" argument: 2 means fans, 1 means following. Any other value loads
     * nothing and leaves the status icon unset.
     */
    private int fieldType;
    private FollowAdapter adapter;
    private BaseListRecyclerView listView;

    /**
     * entryType should be 1 or 2. It is stored under "type" and read back in onCreate.
     */
    public static FollowFansFragment newInstance(int entryType) {
        FollowFansFragment fragment = new FollowFansFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", entryType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadFans() {
        IMRepository.getInstance().loadFans(new BaseRepository.Callback<List<ContactUser>>() {
            @Override
            public void onSuccess(final List<ContactUser> fans) {
                // Fans are shown at once with whatever listIndex they already hold. Their status
                // is filled in only after the followings arrive.
                adapter.setItems(fans);
                IMRepository.getInstance().loadFollowUsers(new BaseRepository.Callback<List<ContactUser>>() {
                    @Override
                    public void onSuccess(List<ContactUser> followings) {
                        // contains depends on ContactUser's equals. A fan who is also followed
                        // becomes 3 (each followed), and every other fan becomes 1 (add follow).
                        for(ContactUser fan : fans) {
                            if(followings.contains(fan)) {
                                fan.listIndex = 3; //each followed
                            } else {
                                fan.listIndex = 1; //add follow
                            }
                        }
                        adapter.setItems(followings);
                        adapter.setItems(fans);
                    }

                    // If the second call fails, the list stays as first shown and no message
                    // appears.
                    @Override
                    public void onError(int code, String msg) {

                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    private void loadFollowing() {
        IMRepository.getInstance().loadFollowUsers(new BaseRepository.Callback<List<ContactUser>>() {
            @Override
            public void onSuccess(final List<ContactUser> followings) {
                // The followings are shown before the fan list is fetched, and then shown again
                // once their listIndex is set.
                adapter.setItems(followings);
                    IMRepository.getInstance().loadFans(new BaseRepository.Callback<List<ContactUser>>() {
                        @Override
                        public void onSuccess(List<ContactUser> fans) {

                            // A followed user who also follows back becomes 3. Otherwise they
                            // become 2 (single followed), never 1, because everyone in this list
                            // is already followed.
                            for(ContactUser following : followings) {
                                if(fans.contains(following)) {
                                    following.listIndex = 3; //each followed
                                } else {
                                    following.listIndex = 2; //single followed
                                }
                            }
                            adapter.setItems(followings);
                        }

                        @Override
                        public void onError(int code, String msg) {

                        }
                    });
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * It is called on first view creation and whenever the fragment becomes visible again, so each
     * time the tab is shown both lists are reloaded from the repository.
     */
    private void loadCurrentTab() {
        switch (fieldType) {
            case 2:
                loadFans();
                break;
            case 1:
                loadFollowing();
                break;
        }
    }

    /**
     * It holds the remove-follow dialog while it is in use, and is null whenever no dialog is
     * pending.
     */
    private AlertDialog dialog;

    /**
     * The position and user are captured when the row is tapped, and the same objects are updated
     * when the request returns.
     */
    private void followUser(final int position, final ContactUser contactUser) {
        IMRepository.getInstance().addFollow(contactUser.userId, new BaseRepository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean status) {
                // The tapped user is updated when the request returns.
                // After following, the row shows each followed in either tab.
                contactUser.listIndex = 3;
                // Only this row is redrawn. No reload runs, so the other rows keep their current
                // listIndex.
                adapter.notifyItemChanged(position);
                ToastUtil.showToast(R.string.im_profile_followed_tips);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    private void showRemoveFollowDialog(final int position, final ContactUser contactUser) {
        // The dialog stays in the field while it is in use. Every dismiss path sets it to null, a
        // cancel (back key, tap outside) too, so the next call builds a view for the user tapped then.
        if (dialog == null) {
            // A new dialog is built only when none is held. Its title is filled from the
            // contactUser passed on this call, and the confirm button unfollows that same user and
            // position.
            dialog = PopWindowUtil.buildFullScreenDialog(getActivity());
            dialog.setOnCancelListener(d -> dialog = null);
            View removeView = LayoutInflater.from(getActivity()).inflate(R.layout.me_follow_fans_remove_follow_menu, null);
            TextView title = (TextView) removeView.findViewById(R.id.me_remove_follow_title);
            title.setText(getString(R.string.me_remove_follow_title, contactUser.nickname));
            // A tap anywhere on the menu's background also closes the dialog, the same as the
            // cancel button.
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                }
            });
            Button confirm = (Button) removeView.findViewById(R.id.remove_follow_confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMRepository.getInstance().removeFollowUser(contactUser.userId, new BaseRepository.Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean status) {
                            if(contactUser.listIndex == 3) {
                                contactUser.listIndex = 1;
                            } else {
                                contactUser.listIndex = 1;
                            }
                            // Whatever its state was, an unfollowed user ends at 1, so the row
                            // shows the add-follow icon.
                            adapter.notifyItemChanged(position);
                            ToastUtil.showToast(R.string.im_profile_unfollowed_tips);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            ToastUtil.showToast(msg);
                        }
                    });
                    // The dialog closes as soon as the request is sent, without waiting for its
                    // result. The callback still holds contactUser and position, so it can update
                    // the row later.
                    dialog.dismiss();
                    dialog = null;
                }
            });
            Button cancel = (Button) removeView.findViewById(R.id.remove_follow_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                }
            });
            dialog.setContentView(removeView);
        } else {
            // This branch only runs while a dialog is still held, and it shows that dialog again.
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are arguments but no "type" key, the tab defaults to fans. If there are no
            // arguments at all, fieldType stays 0.
            fieldType = getArguments().getInt("type", 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.me_follow_fans_tab_fragment, container, false);
        // The adapter must exist before loadCurrentTab runs, because both loaders write into it
        // from their callbacks.
        adapter = new FollowAdapter(getActivity());

        listView = (BaseListRecyclerView) v.findViewById(R.id.user_list);
        listView.setAdapter(adapter);

        loadCurrentTab();
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view triggers a full reload, so changes made elsewhere show up here.
        if (!hidden) {
            loadCurrentTab();
        }
    }

    /**
     * It is an inner class, so binding reads the fragment's fieldType and clicks call the
     * fragment's follow and remove methods directly.
     */
    public class FollowAdapter extends LoadMoreAdapter<ContactUser> {

        private Activity activity;

        public FollowAdapter(Activity a) {
            this.activity = a;
        }

        private void bindItem(FollowHolder holder, final int position, ContactUser item) {
            holder.titleView.setText(item.nickname);
            holder.bodyView.setText(item.signature);
            GlideEngine.loadImage(holder.avatarView, item.avatarUrl);
            holder.followStatusView.setVisibility(View.VISIBLE);
            // The same listIndex is drawn differently per tab. Following shows three states. Fans
            // shows only each-followed or add-follow, so a 2 in that tab shows add-follow.
            switch (fieldType) {
                case 1:
                    holder.circleStatusView.setVisibility(View.GONE);
                    if (3 == item.listIndex) {
                        holder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_each_followed);
                    } else if (2 == item.listIndex) {
                        holder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_single_followed);
                    } else if (1 == item.listIndex) {
                        holder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_add_follow);
                    }
                    // In the following tab, a listIndex other than 1 to 3 leaves the icon that the
                    // recycled holder had before.
                    break;
                case 2:
                    holder.circleStatusView.setVisibility(View.GONE);
                    if (3 == item.listIndex) {
                        holder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_each_followed);
                    } else {
                        holder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_add_follow);
                    }
                    break;
            }
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            ContactUser item = getItem(position);
            FollowHolder followHolder = (FollowHolder) holder;
            bindItem(followHolder, position, item);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_contact_selecable_adapter_item, parent, false);
            FollowHolder holder = new FollowHolder(view);
            return holder;
        }

        private class FollowHolder extends LoadMoreAdapter<ContactUser>.ItemHolder {

            public SwipeRevealLayout swipeLayout;
            public View leftView;
            public TextView appearView;
            public TextView titleView;
            public TextView bodyView;
            public TextView unreadView;
            public ImageView avatarView;
            public ImageView followStatusView;
            public ImageView circleStatusView;

            public FollowHolder(View itemView) {
                super(itemView);
                // Dragging is locked on the swipe layout, so the row cannot be swiped open.
                swipeLayout = itemView.findViewById(
                        R.id.im_contact_list_item_swipe_layout);
                swipeLayout.setLockDrag(true);
                leftView = itemView.findViewById(
                        R.id.im_contact_list_item_left);
                leftView.setOnClickListener(this);
                appearView = itemView.findViewById(R.id.appear_layout);
                titleView = itemView.findViewById(
                        R.id.im_contact_list_item_title);
                bodyView = itemView.findViewById(
                        R.id.im_contact_list_item_body);
                unreadView = itemView.findViewById(
                        R.id.im_contact_list_item_unread);
                // The unread badge in the shared contact layout is never used here.
                unreadView.setVisibility(View.GONE);
                avatarView = itemView.findViewById(
                        R.id.im_contact_list_item_avatar);
                // The avatar, the status icon, the circle icon and the left area all report to
                // this holder. onItemClick tells them apart by view id.
                avatarView.setOnClickListener(this);
                followStatusView = itemView.findViewById(R.id.im_contact_list_item_follow_status);
                followStatusView.setOnClickListener(this);
                circleStatusView = itemView.findViewById(R.id.im_contact_list_item_circle_status);
                circleStatusView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, final int position) {
                // Only the avatar and the status icon have a case below. Clicks on the left area
                // and the circle icon get only the base handling.
                super.onItemClick(v, position);
                final ContactUser item = getItem(position);
                switch (v.getId()) {
                    case R.id.im_contact_list_item_avatar:
                        // The dialog shows the user's profile, and choosing that profile opens a
                        // chat with them.
                        UserPickerDialog profileDialog = new UserPickerDialog(activity,
                                new UserPickerDialog.UserSelectListener() {
                                    @Override
                                    public void onUserSelected(UserProfile profile) {
                                        ChatActivity.startChat(activity, false, String.valueOf(profile.user.userId), profile.user.nickname);
                                    }
                                });
                        profileDialog.setUser(item.userId);
                        profileDialog.setMoreVisible(false);
                        profileDialog.show();
                        break;
                    case R.id.im_contact_list_item_follow_status:
                        // The status decides the action: users already followed (3 or 2) get the
                        // confirm-to-unfollow dialog, and users not followed (1) are followed
                        // immediately.
                        switch (item.listIndex) {
                            case 3: //each followed
                                showRemoveFollowDialog(position, item);
                                break;
                            case 2: //single followed
                                showRemoveFollowDialog(position, item);
                                break;
                            case 1: //add follow
                                followUser(position, item);
                                break;
                        }
                        break;
                }
            }
        }
    }
}
