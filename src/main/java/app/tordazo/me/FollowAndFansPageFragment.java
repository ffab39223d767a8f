/*
 * Shows one of two user lists, picked by an integer "type" argument, where 1 loads fans and 2
 * loads followed users. onCreate reads the type, and onCreateView builds the adapter and calls
 * refreshList. refreshList asks the FriendManager singleton for the list, passing a callback built
 * around this fragment, and it runs again each time the fragment is unhidden. Each row shows a
 * follow-status icon chosen from both the tab type and the user's followStatus. Tapping that icon
 * either opens a shared remove-follow dialog or calls removeFollow, and tapping the avatar opens a
 * ContactActionDialog.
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
import app.tordazo.im.dialog.ContactActionDialog;
import app.tordazo.im.manager.FriendManager;
import app.tordazo.model.UserInfo;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import tordazo.app.base.recyclerview.BaseListRecyclerView;
import tordazo.app.base.recyclerview.BaseRecyclerAdapter;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;

public class FollowAndFansPageFragment extends BaseFragment {
    /**
     * Tab selector: 1 means fans and 2 means follows. Any other value, including 0 when no
     * arguments were set, makes refreshList load nothing and bindItem pick no icon.
     */
    private int type;
    private BaseListRecyclerView recyclerView;
    UserListAdapter adapter;
    /**
     * Created on the first remove-follow prompt and reused for every later prompt.
     */
    AlertDialog dialog;

    /**
     * Keeps the type in the arguments bundle under "type", which onCreate reads back, so the value
     * survives the framework recreating the fragment.
     */
    public static FollowAndFansPageFragment newInstance(int type) {
        FollowAndFansPageFragment fragment = new FollowAndFansPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The callback is built with this fragment, so the loaded follow list is handled in relation
     * to it.
     */
    private void loadFollowList() {
        FriendManager.getInstance().getFollowList(new FollowListCallback(this));
    }

    private void loadFansList() {
        FriendManager.getInstance().getFansList(new FansListCallback(this));
    }

    /**
     * Picks the loader from type, for example type 1 calls loadFansList and type 2 calls
     * loadFollowList; any other value does nothing.
     */
    private void refreshList() {
        switch (type) {
            case 1 :
                loadFansList();
                break;
            case 2 :
                loadFollowList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If arguments are null, type stays 0; if the bundle lacks the "type" key, type falls back
        // to 2.
        if (null != getArguments()) {
            type = getArguments().getInt("type", 2);
        }
    }

    /**
     * On the first call the dialog is built through PopWindowUtil, and on later calls the existing
     * dialog is shown again. In both cases its content is then replaced below.
     */
    private void showRemoveFollowDialog(int position, UserInfo user) {
        if (dialog == null) {
            dialog = PopWindowUtil.buildFullScreenDialog(getHostActivity());
        } else {
            dialog.show();
        }
        // the content is rebuilt each time so the title and confirm action belong to the clicked user
        View dialogRootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.me_follow_fans_remove_follow_menu, null);
        TextView title = (TextView) dialogRootView.findViewById(R.id.me_remove_follow_title);
        title.setText(getString(R.string.me_remove_follow_title, user.nickname));
        dialogRootView.setOnClickListener(new MenuDismissListener(this));
        Button confirmButton = (Button) dialogRootView.findViewById(R.id.remove_follow_confirm);
        // The confirm listener captures this user and row position, so confirming acts on the row
        // that was tapped.
        confirmButton.setOnClickListener(new ConfirmRemoveListener(this, user, position));
        Button cancelButton = (Button) dialogRootView.findViewById(R.id.remove_follow_cancel);
        cancelButton.setOnClickListener(new CancelRemoveListener(this));
        dialog.setContentView(dialogRootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_follow_fans_tab_fragment,
                container, false);
        // A new adapter is made each time the view is created, and the list is requested only
        // after it is attached to the RecyclerView.
        adapter = new UserListAdapter(getHostActivity());
        recyclerView = view.findViewById(R.id.user_list);
        recyclerView.setAdapter(adapter);
        refreshList();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment becomes visible again, so switching back to this tab fetches
        // the list anew.
        if (!hidden) {
            refreshList();
        }
    }

    private void removeFollow(int position, UserInfo user){
        // Unfollows by userId; the row position goes to the callback along with this fragment.
        FriendManager.getInstance().unfollow(user.userId, new RemoveFollowCallback(this, position));
    }

    /**
     * Non-static inner class, so binding can read the fragment's type and click handling can call
     * the fragment's dialog and unfollow methods.
     */
    public class UserListAdapter extends BaseRecyclerAdapter<UserInfo> {
        Activity activity;

        public UserListAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.im_contact_selecable_adapter_item,
                    viewGroup, false);
            return new UserViewHolder(view);
        }

        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserInfo item = getItem(position);
            bindItem((UserViewHolder) holder, position, item);
        }

        /**
         * Text and avatar are always set. For example, followStatus 2 gives the single-followed
         * icon on the fans tab (type 1) but the add-follow icon on the follows tab (type 2), and
         * followStatus 3 gives the mutual icon on both.
         */
        private void bindItem(UserViewHolder userViewHolder, int position, UserInfo user) {
            userViewHolder.titleView.setText(user.nickname);
            userViewHolder.bodyView.setText(user.signature);
            GlideEngine.loadImage(userViewHolder.avatarView, user.avatarUrl);
            userViewHolder.followStatusView.setVisibility(View.VISIBLE);
            // The circle-status icon is hidden on both tabs, and the follow-status icon is made
            // visible before the switch.
            switch (type) {
                case 1 : {
                    userViewHolder.circleStatusView.setVisibility(View.GONE);
                    if (3 == user.followStatus) {
                        userViewHolder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_each_followed);
                    } else if (2 == user.followStatus) {
                        userViewHolder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_single_followed);
                    } else if (1 == user.followStatus) {
                        userViewHolder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_add_follow);
                    }
                    break;
                }
                case 2 : {
                    userViewHolder.circleStatusView.setVisibility(View.GONE);
                    if (3 == user.followStatus) {
                        userViewHolder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_each_followed);
                    } else {
                        userViewHolder.followStatusView.setImageResource(R.drawable.me_follow_fans_icon_add_follow);
                    }
                    break;
                }
            }
        }

        /**
         * Registers this holder as the click listener for the left area, the avatar, the
         * follow-status icon and the circle-status icon.
         */
        class UserViewHolder extends BaseViewHolder {
            public TextView appearLayout;
            public View leftView;
            public SwipeRevealLayout swipeLayout;
            public TextView titleView;
            public TextView bodyView;
            public TextView unreadView;
            public ImageView avatarView;
            public ImageView followStatusView;
            public ImageView circleStatusView;

            public UserViewHolder(View itemView) {
                super(itemView);
                swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.im_contact_list_item_swipe_layout);
                // Locks dragging so the swipe-reveal layout cannot be swiped open in this list.
                swipeLayout.setLockDrag(true);
                leftView = itemView.findViewById(R.id.im_contact_list_item_left);
                leftView.setOnClickListener(this);
                appearLayout = (TextView) itemView.findViewById(R.id.appear_layout);
                titleView = (TextView) itemView.findViewById(R.id.im_contact_list_item_title);
                bodyView = (TextView) itemView.findViewById(R.id.im_contact_list_item_body);
                unreadView = (TextView) itemView.findViewById(R.id.im_contact_list_item_unread);
                // The unread badge is hidden for every row here.
                unreadView.setVisibility(View.GONE);
                avatarView = (ImageView) itemView.findViewById(R.id.im_contact_list_item_avatar);
                avatarView.setOnClickListener(this);
                followStatusView = (ImageView) itemView.findViewById(R.id.im_contact_list_item_follow_status);
                followStatusView.setOnClickListener(this);
                circleStatusView = (ImageView) itemView.findViewById(R.id.im_contact_list_item_circle_status);
                circleStatusView.setOnClickListener(this);
            }

            /**
             * Dispatches on the clicked view's id. Clicks on the left area or the circle icon
             * match no case and do nothing beyond the superclass call.
             */
            @Override
            protected void onItemChildClick(View v, int position) {
                super.onItemChildClick(v, position);
                UserInfo user = getItem(position);
                switch (v.getId()) {
                    case R.id.im_contact_list_item_follow_status:
                        // followStatus 3 or 2 opens the confirmation dialog, followStatus 1 calls
                        // removeFollow straight away, and other values do nothing.
                        switch (user.followStatus) {
                            case 3:
                                //取关
                                showRemoveFollowDialog(position, user);
                                break;
                            case 2:
                                //取关
                                showRemoveFollowDialog(position, user);
                                break;
                            case 1:
                                //关注
                                removeFollow(position, user);
                                break;
                        }
                        break;
                    case R.id.im_contact_list_item_avatar:
                        // The dialog gets the activity passed to the adapter and a callback built
                        // around this holder; its menu is disabled before it is shown.
                        ContactActionDialog actionDialog = new ContactActionDialog(activity, new ContactActionCallback(this));
                        actionDialog.setUserId(user.userId);
                        actionDialog.setMenuEnabled(false);
                        actionDialog.show();
                        break;
                }
            }
        }
    }
}
