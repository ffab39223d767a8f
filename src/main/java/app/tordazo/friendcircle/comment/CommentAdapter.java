/*
 * Binds friend-circle comments into RecyclerView rows on top of a load-more adapter. Binding draws
 * the commenter's avatar, headwear, wealth badge, title and name, a timestamp and the text, and
 * colors the reply target's name when the comment answers someone. The view holder sends taps on
 * the avatar to a chat dialog, and other taps and long presses to the CommentActionListener given
 * at construction.
 */
package app.tordazo.friendcircle.comment;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.common.face.EmojiManager;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.opus.OpusUtils;
import app.tordazo.personalspace.SpaceBadgeItem;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.TimeUtil;

import java.util.Date;

public class CommentAdapter extends LoadMoreAdapter<FriendCircleComment> {
    private CommentActionListener listener;
    /**
     * Built once in the constructor and reused for every reply row, so binding does not create a
     * new span object each time.
     */
    private final ForegroundColorSpan nameColorSpan;
    public CommentAdapter(CommentActionListener listener){
        this.listener = listener;
        nameColorSpan = new ForegroundColorSpan(AppContext.getContext().getResources().getColor(R.color.friend_circle_comment_name_color));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        FriendCircleComment item = getItem(position);
        CommentViewHolder viewHolder= (CommentViewHolder)holder;
        viewHolder.markView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        if (item.user != null) {
            GlideEngine.loadImage(viewHolder.avatarView, item.user.avatarUrl);
            // medal position 3: avatar headwear
            SpaceBadgeItem headwear = item.user.findMedal(3);
            viewHolder.avatarBorderView.setVisibility(headwear == null ? View.GONE : View.VISIBLE);
            if (headwear != null) {
                Glide.with(viewHolder.avatarBorderView).load(headwear.image).into(viewHolder.avatarBorderView);
            }
            viewHolder.wealthView.setImageResource(KSongHelper.getWealthLevelRes(item.user.wealthLevel));
            // medal position 2: title
            SpaceBadgeItem title = item.user.findMedal(2);
            viewHolder.titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            if (title != null) {
                Glide.with(viewHolder.titleView).load(title.image).into(viewHolder.titleView);
            }
            viewHolder.nameView.setText(item.user.nickname);
        } else {
            // Rows are recycled, so without this reset a row for a comment with no user would keep
            // the previous user's avatar, badges and name.
            Glide.with(viewHolder.avatarView).clear(viewHolder.avatarView);
            viewHolder.avatarBorderView.setVisibility(View.GONE);
            viewHolder.wealthView.setImageDrawable(null);
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.nameView.setText("");
        }
        // createTime is in seconds, and the long multiplication turns it into milliseconds for
        // Date, e.g. 1700000000 becomes 1700000000000.
        viewHolder.timeView.setText(TimeUtil.formatSmart(new Date(item.createTime * 1000)));
        if (item.replyTo == null){
            EmojiManager.setTextWithEmoji(viewHolder.contentView, item.content);
        } else {
            // The reply format string receives the target's nickname and the comment text, and the
            // result then goes through the emoji renderer before any coloring.
            String content = viewHolder.contentView.getResources().getString(R.string.friend_circle_comment_reply_format, item.replyTo.nickname, item.content);
            EmojiManager.setTextWithEmoji(viewHolder.contentView, content);
            // The span is laid over the text read back from the view after EmojiManager set it,
            // not over the raw string, so whatever EmojiManager put into the view is kept.
            SpannableString ss = new SpannableString(viewHolder.contentView.getText());
            // Only the first occurrence of the nickname is colored; for a formatted text such as
            // 'reply Ann: hi', nameStart is 6 and the span covers indexes 6 to 9.
            int nameStart = content.indexOf(item.replyTo.nickname);
            ss.setSpan(nameColorSpan, nameStart, nameStart + item.replyTo.nickname.length(), Spanned.SPAN_MARK_MARK);
            viewHolder.contentView.setText(ss);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_circle_comment_item, parent, false));
    }

    private class CommentViewHolder extends ItemHolder {
        View markView;
        ImageView avatarView, avatarBorderView, wealthView, titleView;
        TextView nameView, timeView, contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            markView = itemView.findViewById(R.id.comment_mark);
            avatarView = itemView.findViewById(R.id.comment_user_avatar);
            avatarBorderView = itemView.findViewById(R.id.comment_avatar_border);
            wealthView = itemView.findViewById(R.id.comment_user_wealth);
            titleView = itemView.findViewById(R.id.comment_user_title);
            nameView = itemView.findViewById(R.id.comment_user_name);
            timeView = itemView.findViewById(R.id.comment_time);
            contentView = itemView.findViewById(R.id.comment_content);
            // The avatar container and the whole row share this holder as listener, and
            // onItemClick tells them apart by the id of the view passed in.
            itemView.findViewById(R.id.comment_avatar_layout).setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        protected void onItemClick(View itemView, int position) {
            // A tap on the avatar opens a chat dialog with the commenter and does nothing when the
            // comment has no user; any other tap goes to the listener.
            if (itemView.getId() == R.id.comment_avatar_layout){
                FriendCircleComment item = getItem(position);
                if (item.user != null) {
                    OpusUtils.showChatDialog(itemView.getContext(), item.user.userId);
                }
            } else {
                listener.onCommentClick(getItem(position));
            }
        }

        @Override
        protected void onItemLongClick(View itemView, int position) {
            // Long presses hand both the row position and its comment to the listener.
            listener.onCommentLongClick(position, getItem(position));
        }

    }

    public interface CommentActionListener {
        void onCommentLongClick(int position, FriendCircleComment comment);

        void onCommentClick(FriendCircleComment comment);
    }
}
