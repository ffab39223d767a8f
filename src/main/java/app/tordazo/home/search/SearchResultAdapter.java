/*
 * Shows channel and user search results in one list, with every row using the same contact-item
 * layout. Each SearchItem's type constant decides how its row is filled and what its clicks do.
 * Users show nickname, signature and avatar; channels show name, intro and a rounded cover.
 * Tapping a row's main area opens a chat with the user or enters the channel's room. Tapping a
 * user's avatar opens a user picker dialog, while a channel's avatar also enters the room. The
 * activity passed in inflates the rows and hosts the dialog.
 */
package app.tordazo.home.search;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.dialog.UserPickerDialog;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.user.UserProfile;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tordazo.ImageLoader;

import tordazo.app.base.AppContext;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;

public class SearchResultAdapter extends LoadMoreAdapter<SearchItem> {
    /**
     * Row type values stored in SearchItem.type; items with any other value are neither bound nor
     * acted on when clicked.
     */
    public static final int SEARCH_USER = 1;
    public static final int SEARCH_CHANNEL = 2;

    private Activity activity;

    public SearchResultAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        // viewType is not consulted, so users and channels share one holder and layout; each row
        // is inflated without a parent.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.im_contact_selecable_adapter_item, null);
        return new SearchViewHolder(headerView);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        SearchItem item = getItem(position);
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        // The item's type selects the cast applied to its data, so the type and the payload class
        // must match or the cast throws ClassCastException.
        switch (item.type) {
            case SEARCH_USER:
                BaseUserInfo user = (BaseUserInfo) getItem(position).getData();
                bindUser(viewHolder, user);
                break;
            case SEARCH_CHANNEL:
                ChannelInfo channel = (ChannelInfo) getItem(position).getData();
                bindChannel(viewHolder, channel);
                break;
        }
    }

    private void bindUser(SearchViewHolder viewHolder, BaseUserInfo user) {
        viewHolder.titleView.setText(user.nickname);
        viewHolder.bodyView.setText(user.signature);
        GlideEngine.loadImage(viewHolder.avatarView, user.avatarUrl);
    }

    private void bindChannel(SearchViewHolder viewHolder, ChannelInfo channel) {
        viewHolder.titleView.setText(channel.name);
        viewHolder.bodyView.setText(channel.intro);
        // Rounded corners of 5, with the default room cover used both as the placeholder while
        // loading and as the error image.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(5))
                .error(R.drawable.default_room_cover);
        ImageLoader.with(AppContext.getContext())
                .load(Uri.parse(channel.thumbnailUrl))
                .placeholder(R.drawable.default_room_cover)
                .apply(requestOptions)
                .into(viewHolder.avatarView);
    }

    /**
     * Holds a row's views. Swiping is locked and the unread badge hidden, since search rows use
     * neither. The holder registers itself as click listener only on the avatar and the left area,
     * and onItemClick tells those two apart by view id.
     */
    private class SearchViewHolder extends ItemHolder {
        public SwipeRevealLayout swipeLayout;
        public TextView appearLayout;
        public TextView titleView;
        public TextView bodyView;
        public TextView unreadView;
        public ImageView avatarView;
        public CheckBox checkBox;
        public View leftView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.im_contact_list_item_swipe_layout);
            swipeLayout.setLockDrag(true);
            appearLayout = itemView.findViewById(R.id.appear_layout);
            titleView = itemView.findViewById(R.id.im_contact_list_item_title);
            bodyView = itemView.findViewById(R.id.im_contact_list_item_body);
            unreadView = itemView.findViewById(R.id.im_contact_list_item_unread);
            unreadView.setVisibility(View.GONE);
            avatarView = itemView.findViewById(R.id.im_contact_list_item_avatar);
            checkBox = itemView.findViewById(R.id.im_contact_list_item_checkbox);
            leftView = itemView.findViewById(R.id.im_contact_list_item_left);
            avatarView.setOnClickListener(this);
            leftView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            super.onItemClick(v, position);
            SearchItem item = getItem(position);
            switch (v.getId()) {
                case R.id.im_contact_list_item_left:
                    switch (item.type) {
                        case SEARCH_USER:
                            BaseUserInfo user = (BaseUserInfo) getItem(position).getData();
                            // The numeric user id is converted to a string for startChat.
                            ChatActivity.startChat(itemView.getContext(), false, String.valueOf(user.userId), user.nickname);
                            break;
                        case SEARCH_CHANNEL:
                            ChannelInfo channel = (ChannelInfo) getItem(position).getData();
                            KSongActivity.startRoom(itemView.getContext(), channel.id);
                            break;
                    }
                    break;
                case R.id.im_contact_list_item_avatar:
                    switch (item.type) {
                        case SEARCH_USER:
                            BaseUserInfo user = (BaseUserInfo) getItem(position).getData();
                            // The dialog is seeded with this user's id and has its extra options
                            // hidden. Whichever profile it reports back opens a chat, using that
                            // profile's inner user id and nickname.
                            UserPickerDialog pickerDialog = new UserPickerDialog(activity, new UserPickerDialog.UserSelectListener() {
                                @Override
                                public void onUserSelected(UserProfile user) {
                                    ChatActivity.startChat(activity, false, String.valueOf(user.user.userId), user.user.nickname);
                                }
                            });
                            pickerDialog.setUser(user.userId);
                            pickerDialog.setMoreVisible(false);
                            pickerDialog.show();
                            break;
                        case SEARCH_CHANNEL:
                            ChannelInfo channel = (ChannelInfo) getItem(position).getData();
                            // For channels the avatar acts like the row body and enters the room.
                            KSongActivity.startRoom(itemView.getContext(), channel.id);
                            break;
                    }
                    break;
            }
        }
    }
}
