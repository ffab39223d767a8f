/*
 * Binds feed posts into cards and routes taps on them. onBindItem fills each recycled holder in a
 * fixed order: header, text, pictures, attachment, lock icon, then counts. The post type selects
 * both the attachment card and the tap target: 2 is a song, 3 shows pictures, 4 is a link and 5 an
 * MV. A single holder method, onItemClick, dispatches taps by view id to the listener, the picture
 * preview, a chat dialog or a detail screen. The current user's id is read once at construction
 * and decides whether the more button appears.
 */
package app.tordazo.square.friendcircle;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.common.face.EmojiManager;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.friendcircle.FriendCircleBase;
import app.tordazo.friendcircle.FriendCircleConstants;
import app.tordazo.friendcircle.detail.FriendCircleDetailActivity;
import app.tordazo.friendcircle.preview.FriendCirclePreviewActivity;
import app.tordazo.main.FeedItem;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.mv.MVDetailActivity;
import app.tordazo.opus.OpusUtils;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.UserAvatarLayout;
import app.tordazo.user.UserManager;
import app.tordazo.user.UserTitleLayout;

import com.tordazo.ImageLoader;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleAdapter extends LoadMoreAdapter<FriendCircleBase> {

    /**
     * onMoreClick fires only after the delete dialog is confirmed, and onPraiseClick only for
     * posts not yet liked; both receive the post's opusId and adapter position.
     */
    public interface FriendCircleListener {

        void onMoreClick(long friendCircleId, int position);

        void onPraiseClick(long friendCircleId, int position);
    }

    /**
     * Read once at construction; a post whose userId matches this value shows the more button.
     */
    private final long currentUserId;
    /**
     * Pixel size from a dimension resource, applied to every holder's avatar.
     */
    private final int avatarSize;
    private final FriendCircleListener listener;

    private class FriendCircleViewHolder extends LoadMoreAdapter<FriendCircleBase>.ItemHolder {

        UserAvatarLayout senderAvatar;
        TextView senderName;
        UserTitleLayout senderTitle;
        TextView sendTime;
        View moreButton;
        TextView contentText;
        View picLayout;
        ImageView pic1;
        ImageView pic2;
        ImageView pic3;
        View songLayout;
        ImageView songThumbnail;
        TextView songName;
        TextView songAuthor;
        TextView songTime;
        View lockIcon;
        TextView commentCount;
        TextView praiseCount;

        /**
         * The holder itself is the click listener for the avatar, the more button, the three
         * pictures, the praise count, the attachment card and the whole row; onItemClick tells
         * them apart by view id.
         */
        public FriendCircleViewHolder(View itemView) {
            super(itemView);
            senderAvatar = (UserAvatarLayout) itemView.findViewById(R.id.sender_avatar);
            senderAvatar.setAvatarSize(avatarSize, avatarSize);
            senderAvatar.setOnClickListener(this);
            senderName = (TextView) itemView.findViewById(R.id.sender_name);
            senderTitle = (UserTitleLayout) itemView.findViewById(R.id.sender_title);
            sendTime = (TextView) itemView.findViewById(R.id.send_time);
            moreButton = itemView.findViewById(R.id.friend_circle_more);
            moreButton.setOnClickListener(this);
            contentText = (TextView) itemView.findViewById(R.id.detail);

            picLayout = itemView.findViewById(R.id.pic_layout);
            pic1 = (ImageView) itemView.findViewById(R.id.pic_1);
            pic2 = (ImageView) itemView.findViewById(R.id.pic_2);
            pic3 = (ImageView) itemView.findViewById(R.id.pic_3);
            pic1.setOnClickListener(this);
            pic2.setOnClickListener(this);
            pic3.setOnClickListener(this);

            songLayout = itemView.findViewById(R.id.song_layout);
            songThumbnail = (ImageView) itemView.findViewById(R.id.song_thumbnail);
            songName = (TextView) itemView.findViewById(R.id.song_name);
            songAuthor = (TextView) itemView.findViewById(R.id.song_author);
            songTime = (TextView) itemView.findViewById(R.id.song_time);

            lockIcon = itemView.findViewById(R.id.friend_circle_lock);
            lockIcon.setEnabled(false);

            commentCount = (TextView) itemView.findViewById(R.id.comment_number);
            commentCount.setEnabled(false);
            praiseCount = (TextView) itemView.findViewById(R.id.praise_number);
            praiseCount.setOnClickListener(this);

            songLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Types 2, 4 and 5 open their own target only when the matching payload is present and
         * otherwise do nothing. Every other type, including 3 and unsupported ones, opens the
         * generic post detail. A null post is ignored.
         */
        private void openDetail(Context context, FriendCircleBase friendCircleItem) {
            if (friendCircleItem == null) {
                return;
            }
            int type = friendCircleItem.type;
            if (type == 2) {
                if (friendCircleItem.song != null) {
                    OpusDetailActivity.startWithOpus(context, friendCircleItem);
                }
            } else if (type == 4) {
                OpusItem.Link link = friendCircleItem.link;
                if (link != null) {
                    WebViewActivity.open(context, link.title, link.url);
                }
            } else if (type == 5) {
                FeedItem.MvInfo mvInfo = friendCircleItem.mv;
                if (mvInfo != null) {
                    MVDetailActivity.launchById(context, mvInfo.id);
                }
            } else {
                FriendCircleDetailActivity.launch(context, friendCircleItem);
            }
        }

        /**
         * The index is clamped into the photos list, which can be shorter than the thumbnails the
         * row shows. For example, with 3 thumbnails and 2 photos, tapping pic_3 asks for index 2,
         * which becomes 1. The preview receives a new ArrayList copy of the photos.
         */
        private void previewPictures(View view, FriendCircleBase friendCircle, int startIndex) {
            if (friendCircle == null) {
                return;
            }
            List<String> pictures = friendCircle.photos;
            if (pictures == null || pictures.isEmpty()) {
                return;
            }
            if (startIndex < 0) {
                startIndex = 0;
            } else if (startIndex >= friendCircle.photos.size()) {
                startIndex = friendCircle.photos.size() - 1;
            }
            Context context = view.getContext();
            FriendCirclePreviewActivity.launch(context, new ArrayList<>(friendCircle.photos), startIndex);
        }

        @Override
        protected void onItemClick(View view, int position) {
            FriendCircleBase friendCircleItem = getItem(position);
            int viewId = view.getId();
            if (viewId == R.id.friend_circle_more) {
                FriendCircleDeleteDialog dialog = new FriendCircleDeleteDialog(view.getContext());
                // The confirm action keeps the id and position from the moment of the tap.
                dialog.setConfirmListener(() -> listener.onMoreClick(friendCircleItem.opusId, position));
                dialog.show();

            } else if (viewId == R.id.praise_number) {
                // Liking works one way here: a praise tap on a post that is already liked is
                // ignored.
                if (friendCircleItem.hasLiked) {
                    return;
                }
                listener.onPraiseClick(friendCircleItem.opusId, position);

            } else if (viewId == R.id.pic_1) {
                // Each picture slot passes its own index, and previewPictures clamps it.
                previewPictures(view, friendCircleItem, 0);

            } else if (viewId == R.id.pic_2) {
                previewPictures(view, friendCircleItem, 1);

            } else if (viewId == R.id.pic_3) {
                previewPictures(view, friendCircleItem, 2);

            } else if (viewId == R.id.sender_avatar) {
                if (friendCircleItem == null) {
                    return;
                }
                Context context = view.getContext();
                // Tapping the avatar opens a chat dialog with the post author's userId.
                OpusUtils.showChatDialog(context, friendCircleItem.userId);

            } else {
                // Taps on the row and on the attachment card fall through to here.
                openDetail(view.getContext(), friendCircleItem);
            }
        }
    }

    public FriendCircleAdapter(FriendCircleListener listener) {
        this.currentUserId = UserManager.getInstance().getUid();
        this.listener = listener;
        Resources resources = AppContext.getContext().getResources();
        avatarSize = resources.getDimensionPixelSize(R.dimen.ksong_mic_avatar_size);
    }

    private void bindSenderInfo(BaseUserInfo userInfo, FriendCircleViewHolder holder) {
        // A post without a user leaves the avatar untouched here; bindHeader clears it itself in
        // that case.
        if (userInfo == null) {
            return;
        }
        // The resource of medal 3 is preferred and its image is the fallback; with no such medal,
        // the second avatar argument is an empty string.
        SpaceBadgeItem badge = userInfo.findMedal(3);
        String vehicle = "";
        if (badge != null) {
            vehicle = TextUtils.isEmpty(badge.resource) ? badge.image : badge.resource;
        }
        holder.senderAvatar.setAvatar(userInfo.avatarUrl, vehicle);
    }

    /**
     * Every branch sets visibility because holders are recycled. Shared posts hide the counts when
     * the shared object's id differs from the post id: type 2 compares song.postId and type 5
     * compares mv.id. For example, post 10 sharing opus post 7 hides them. A null payload keeps
     * them visible.
     */
    private void bindPraise(FriendCircleBase friendCircleItem, FriendCircleViewHolder holder) {
        holder.commentCount.setText(String.valueOf(friendCircleItem.commentCount));
        holder.praiseCount.setText(String.valueOf(friendCircleItem.likeCount));
        // The icon follows hasLiked, and onItemClick ignores praise taps while hasLiked is true.
        int praiseIcon = friendCircleItem.hasLiked ? R.drawable.friend_circle_praised : R.drawable.friend_circle_praise;
        holder.praiseCount.setCompoundDrawablesWithIntrinsicBounds(praiseIcon, 0, 0, 0);
        int type = friendCircleItem.type;
        if (type == 2) {
            OpusItem.Song song = friendCircleItem.song;
            if (song == null || song.postId == friendCircleItem.opusId) {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.praiseCount.setVisibility(View.VISIBLE);
            } else {
                holder.commentCount.setVisibility(View.GONE);
                holder.praiseCount.setVisibility(View.GONE);
            }
        } else if (type == 5) {
            FeedItem.MvInfo mvInfo = friendCircleItem.mv;
            if (mvInfo == null || mvInfo.id == friendCircleItem.opusId) {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.praiseCount.setVisibility(View.VISIBLE);
            } else {
                holder.commentCount.setVisibility(View.GONE);
                holder.praiseCount.setVisibility(View.GONE);
            }
        } else {
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.praiseCount.setVisibility(View.VISIBLE);
        }
    }

    private void bindContent(FriendCircleBase friendCircleItem, FriendCircleViewHolder holder) {
        int type = friendCircleItem.type;
        // Types 1 to 5 show the post text with emoji; any other type shows a not-supported message
        // instead.
        if (type >= 1 && type <= 5) {
            EmojiManager.setTextWithEmoji(holder.contentText, friendCircleItem.content);
        } else {
            holder.contentText.setText(R.string.friend_circle_not_support_type);
        }
    }

    private void bindOpusImage(OpusItem.Link link, FriendCircleViewHolder holder) {
        if (link == null) {
            holder.songLayout.setVisibility(View.GONE);
        } else {
            holder.songLayout.setVisibility(View.VISIBLE);
            GlideEngine.loadImage(holder.songThumbnail, link.image);
            holder.songName.setText(link.title);
            holder.songAuthor.setText(link.description);
            // Links carry no date, and clearing the field keeps a recycled card from showing a
            // date left by a song or MV.
            holder.songTime.setText("");
        }
    }

    private void bindMusicCard(FeedItem.MvInfo mvInfo, BaseUserInfo userInfo, FriendCircleViewHolder holder) {
        if (mvInfo == null) {
            holder.songLayout.setVisibility(View.GONE);
        } else {
            holder.songLayout.setVisibility(View.VISIBLE);
            ImageLoader.with(holder.songThumbnail)
                    .load(mvInfo.thumbnailUrl)
                    .placeholder(R.drawable.default_music_icon)
                    .into(holder.songThumbnail);
            holder.songName.setText(mvInfo.title);
            holder.songAuthor.setText(mvInfo.user == null ? "" : mvInfo.user.nickname);
            // createTime is taken as seconds, and multiplying by 1000L forces long arithmetic, so
            // even an int value above 2,147,483 does not overflow.
            holder.songTime.setText(TimeUtil.formatTime(mvInfo.createTime * 1000L, "yyyy-MM-dd"));
        }
    }

    private void bindOpusCard(OpusItem.Song song, FriendCircleViewHolder holder) {
        if (song == null) {
            holder.songLayout.setVisibility(View.GONE);
        } else {
            holder.songLayout.setVisibility(View.VISIBLE);
            ImageLoader.with(holder.songThumbnail)
                    .load(song.thumbnailUrl)
                    .placeholder(R.drawable.default_music_icon)
                    .into(holder.songThumbnail);
            holder.songName.setText(song.title);
            // A song without a user shows an empty author.
            holder.songAuthor.setText(song.user == null ? "" : song.user.nickname);
            holder.songTime.setText(TimeUtil.formatTime(song.createTime * 1000L, "yyyy-MM-dd"));
        }
    }

    private void bindPicture(ImageView imageView, int imageIndex, List<String> pictures) {
        // Slots beyond the list are cleared and made INVISIBLE rather than GONE, so they keep
        // their space in the row and show no image from a previous post. With two pictures, pic_1
        // and pic_2 load and pic_3 stays blank.
        if (pictures.size() > imageIndex) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.with(imageView).load(pictures.get(imageIndex)).into(imageView);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindPictures(FriendCircleBase friendCircleItem, FriendCircleViewHolder holder) {
        // Thumbnails are preferred, the full pictures are the fallback
        List<String> pictures;
        List<String> thumbnails = friendCircleItem.thumbnails;
        // An empty thumbnails list falls back to photos just as a null one does.
        if (thumbnails != null && !thumbnails.isEmpty()) {
            pictures = friendCircleItem.thumbnails;
        } else {
            pictures = friendCircleItem.photos;
        }
        // Only type 3 shows the picture row, and only its first three entries.
        if (friendCircleItem.type == 3 && pictures != null && !pictures.isEmpty()) {
            holder.picLayout.setVisibility(View.VISIBLE);
            bindPicture(holder.pic1, 0, pictures);
            bindPicture(holder.pic2, 1, pictures);
            bindPicture(holder.pic3, 2, pictures);
        } else {
            holder.picLayout.setVisibility(View.GONE);
        }
    }

    private void bindHeader(FriendCircleBase friendCircleItem, FriendCircleViewHolder holder) {
        // The more button, which leads to the delete dialog, appears only on the current user's
        // own posts.
        int visibility = friendCircleItem.userId == currentUserId ? View.VISIBLE : View.GONE;
        holder.moreButton.setVisibility(visibility);
        if (friendCircleItem.user != null) {
            bindSenderInfo(friendCircleItem.user, holder);
            holder.senderName.setText(friendCircleItem.user.nickname);
            holder.senderTitle.bindUser(friendCircleItem.user);
        } else {
            holder.senderAvatar.setAvatar("", "");
            holder.senderName.setText(R.string.public_user_not_exist);
            holder.senderTitle.setVisibility(View.GONE);
        }
        // createTime is in seconds here too and is formatted with the
        // FriendCircleConstants.publishDate pattern.
        String timeText = TimeUtil.formatTime(friendCircleItem.createTime * 1000L, FriendCircleConstants.publishDate);
        // Type 2 posts use the share wording for the time line; all other types use the publish
        // wording.
        int formatRes = friendCircleItem.type == 2
                ? R.string.friend_circle_share_song_time_format
                : R.string.friend_circle_publish_time_format;
        // The formatted time is the only argument of the chosen string resource.
        String text = AppContext.getContext().getString(formatRes, timeText);
        holder.sendTime.setText(text);
    }

    private void bindAttachment(FriendCircleBase friendCircleItem, FriendCircleViewHolder holder) {
        int type = friendCircleItem.type;
        // Types 2, 4 and 5 each have a card binder that hides the card when its payload is null;
        // other types hide the card directly.
        if (type == 2) {
            bindOpusCard(friendCircleItem.song, holder);
        } else if (type == 4) {
            bindOpusImage(friendCircleItem.link, holder);
        } else if (type == 5) {
            bindMusicCard(friendCircleItem.mv, friendCircleItem.user, holder);
        } else {
            holder.songLayout.setVisibility(View.GONE);
        }
    }

    // Rebinds the sender avatar whenever the item comes back on screen
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        // getAdapterPosition returns NO_POSITION (-1) while the adapter is updating, so
        // out-of-range positions are skipped.
        if (position >= 0 && position < this.getItemCount()) {
            FriendCircleBase item = getItem(position);
            bindSenderInfo(item.user, (FriendCircleViewHolder) holder);
        }
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        FriendCircleBase friendCircleItem = getItem(position);
        FriendCircleViewHolder friendCircleHolder = (FriendCircleViewHolder) holder;
        bindHeader(friendCircleItem, friendCircleHolder);
        bindContent(friendCircleItem, friendCircleHolder);
        bindPictures(friendCircleItem, friendCircleHolder);
        bindAttachment(friendCircleItem, friendCircleHolder);
        // The lock icon marks posts whose privacy is 2.
        int lockVisibility = friendCircleItem.privacy == 2 ? View.VISIBLE : View.GONE;
        friendCircleHolder.lockIcon.setVisibility(lockVisibility);
        // bindPraise runs last and sets both counts and their visibility for every type.
        bindPraise(friendCircleItem, friendCircleHolder);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView adds the view itself.
        return new FriendCircleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_circle_item,
                parent, false));
    }

    protected int getSpanCount() {
        return 1;
    }
}
