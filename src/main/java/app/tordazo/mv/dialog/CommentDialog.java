/*
 * Bottom sheet that shows a post's text, its comment count and its comment list, and lets the user
 * add, reply to and delete comments. bind stores the FeedItem and starts a load. Posting from
 * CommentInputDialog and deleting from a long press both call the server and then reload the full
 * list. Every load result arrives in commentsListener, which replaces the adapter's items, sets
 * the post's commentNum to the list size and calls RefreshListener. bind must run before any
 * result arrives, because that listener and the delete path dereference mvInfo.
 */
package app.tordazo.mv.dialog;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.face.EmojiManager;
import app.tordazo.common.keyboard.CommentInputDialog;
import app.tordazo.friendcircle.comment.FriendCircleComment;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.main.FeedItem;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.opus.OpusUtils;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.UserManager;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.TimeUtil;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论对话框
 */
public class CommentDialog extends BaseBottomSheetDialog implements View.OnClickListener, CommentInputDialog.CommentInputListener {

    private final Activity activity;
    private final RefreshListener refreshListener;
    /**
     * Set by bind and changed in place: commentNum is overwritten with each loaded list's size, so
     * the caller's FeedItem object carries the new count.
     */
    private FeedItem mvInfo;

    // 控件
    private final TextView introText;
    private final TextView commentCountText;
    private final RecyclerView commentRecycler;
    private final CommentAdapter commentAdapter;

    public CommentDialog(Activity activity, RefreshListener refreshListener) {
        super(activity);
        this.activity = activity;
        this.refreshListener = refreshListener;
        setContentView(R.layout.mv_comment_dialog);
        // 控件
        introText = findViewById(R.id.mv_comment_intro_text);
        commentCountText = findViewById(R.id.mv_comment_num);
        commentRecycler = findViewById(R.id.mv_comment_recycler);
        // 适配器
        commentAdapter = new CommentAdapter();
        commentRecycler.setAdapter(commentAdapter);
        // 点击监听
        findViewById(R.id.mv_comment_icon).setOnClickListener(this);
    }

    // 绑定数据
    public CommentDialog bind(FeedItem mvItem) {
        mvInfo = mvItem;
        // 刷新内容
        introText.setText(mvItem.content);
        // The header starts from the FeedItem's count and is replaced by the loaded list's size
        // once comments arrive.
        commentCountText.setText(AppContext.getContext().getString(R.string.mv_comment_format, mvItem.commentNum));
        // 刷新评论
        CommentRepository repository = new CommentRepository(commentsListener);
        // Each request uses a fresh repository that holds commentsListener only weakly. The
        // dialog's own field keeps that listener reachable while the dialog is alive.
        repository.loadComments(mvItem.id);
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mv_comment_icon) {
            // A new input dialog for a top-level comment: no reply target is set, and its submit
            // comes back to onCommentSubmit.
            CommentInputDialog commentDialog = new CommentInputDialog(activity);
            commentDialog.setListener(this);
            commentDialog.show();
        }
    }

    @Override
    public void onCommentSubmit(long toUserId, String commentText) {
        // Ignores submits that arrive before bind has supplied a post.
        if (mvInfo == null) return;
        // 发送评论到服务器
        CommentRepository commentRepository = new CommentRepository(commentsListener);
        // The server call and the reload after it run asynchronously, so the list changes only
        // when commentsListener receives the new comments.
        commentRepository.addComment(mvInfo.id, toUserId, commentText);
    }

    // 数据更新监听
    private final CommentRepository.CommentsListener commentsListener = new CommentRepository.CommentsListener() {
        @Override
        public void onCommentsLoaded(List<FriendCircleComment> comments) {
            // A null list leaves the adapter, the count and the refresh listener untouched.
            if (comments == null) return;
            // 刷新评论
            commentAdapter.setItems(comments);
            // 刷新评论数量
            mvInfo.commentNum = comments.size();
            commentCountText.setText(AppContext.getContext().getString(R.string.mv_comment_format, mvInfo.commentNum));
            // 刷新主界面评论数量
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    };



    /**
     * Binds FriendCircleComment rows. The nickname colour span is created once with the adapter
     * and shared by every reply row.
     */
    private class CommentAdapter extends LoadMoreAdapter<FriendCircleComment> {

        // 昵称的颜色
        private final ForegroundColorSpan highlightSpan = new ForegroundColorSpan(AppContext.getContext()
                .getResources().getColor(R.color.friend_circle_comment_name_color));

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.mv_comment_item, parent, false);
            return new CommentViewHolder(itemView);
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            // Holders are reused, so each bind sets or clears every view. createTime is in seconds
            // while Date takes milliseconds, so 60 becomes 60000; the long literal keeps the
            // product in long arithmetic.
            FriendCircleComment model = getItem(position);
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            // 用户头像
            BaseUserInfo userInfo = model.user;
            // Without a user, the else branch clears the avatar, border, wealth icon, title and
            // name, so a recycled holder does not keep the previous row's user.
            if (userInfo != null) {
                GlideEngine.loadImage(commentHolder.avatar, userInfo.avatarUrl);
                // 头像框（类型 3）
                SpaceBadgeItem wearBorder = model.user.findMedal(3);
                // The frame is hidden when the user wears no type-3 medal and is loaded otherwise;
                // the type-2 title below follows the same pattern.
                commentHolder.avatarBorder.setVisibility(wearBorder == null ? View.GONE : View.VISIBLE);
                if (wearBorder != null) {
                    Glide.with(commentHolder.avatarBorder).load(wearBorder.image).into(commentHolder.avatarBorder);
                }
                // 财富等级图标
                int wealthLevelRes = KSongHelper.getWealthLevelRes(userInfo.wealthLevel);
                commentHolder.wealthIcon.setImageResource(wealthLevelRes);
                // 用户的称号信息（类型 2）
                SpaceBadgeItem titleMedal = model.user.findMedal(2);
                commentHolder.titleIcon.setVisibility(titleMedal == null ? View.GONE : View.VISIBLE);
                if (titleMedal != null) Glide.with(commentHolder.titleIcon).load(titleMedal.image).into(commentHolder.titleIcon);
                // 用户昵称
                commentHolder.nameText.setText(userInfo.nickname);
            } else {
                Glide.with(commentHolder.avatar).clear(commentHolder.avatar);
                commentHolder.avatarBorder.setVisibility(View.GONE);
                commentHolder.wealthIcon.setImageDrawable(null);
                commentHolder.titleIcon.setVisibility(View.GONE);
                commentHolder.nameText.setText("");
            }
            // 时间
            commentHolder.timeText.setText(TimeUtil.formatSmart(new Date(model.createTime * 1000L)));
            // 内容
            if (model.replyTo == null) {
                EmojiManager.setTextWithEmoji(commentHolder.contentText, model.content);
            } else {
                // 回复格式：回复 @昵称：内容，昵称高亮显示
                String formatString = commentHolder.contentText.getResources().getString(R.string.friend_circle_comment_reply_format, model.replyTo.nickname, model.content);
                EmojiManager.setTextWithEmoji(commentHolder.contentText, formatString);
                // The span is applied to the text the TextView holds after emoji handling, then
                // set back on it.
                SpannableString spRuleName = new SpannableString(commentHolder.contentText.getText());
                // Offsets come from the first occurrence of the nickname in formatString. A
                // 3-character nickname found at index 3 gets a span from 3 to 6, end exclusive.
                int start = formatString.indexOf(model.replyTo.nickname);
                spRuleName.setSpan(highlightSpan, start, start + model.replyTo.nickname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentHolder.contentText.setText(spRuleName);
            }
        }

        /**
         * Clicks on the avatar area and on the whole row, and long presses on the row, all go to
         * this holder; onItemClick tells the clicks apart by view id.
         */
        private class CommentViewHolder extends ItemHolder {
            // 用户头像
            ImageView avatar;
            ImageView avatarBorder;
            ImageView wealthIcon;
            ImageView titleIcon;
            TextView nameText;
            TextView timeText;
            TextView contentText;

            public CommentViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.comment_user_avatar);
                avatarBorder = itemView.findViewById(R.id.comment_avatar_border);
                wealthIcon = itemView.findViewById(R.id.comment_user_wealth);
                titleIcon = itemView.findViewById(R.id.comment_user_title);
                nameText = itemView.findViewById(R.id.comment_user_name);
                timeText = itemView.findViewById(R.id.comment_time);
                contentText = itemView.findViewById(R.id.comment_content);
                // 点击头像
                itemView.findViewById(R.id.comment_avatar_layout).setOnClickListener(this);
                // 点击评论
                itemView.setOnClickListener(this);
                // 长按评论
                itemView.setOnLongClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                int id = v.getId();
                FriendCircleComment commentInfo = getItem(position);
                // Avatar taps open a chat with the commenter and do nothing when the comment has
                // no user.
                if (id == R.id.comment_avatar_layout) {
                    // 点击用户头像
                    if (commentInfo.user != null) {
                        OpusUtils.showChatDialog(v.getContext(), commentInfo.user.userId);
                    }
                } else {
                    // 回复该评论的用户
                    CommentInputDialog commentInputDialog = new CommentInputDialog(activity);
                    // Any other tap opens a reply box. The reply target is set only when the
                    // commenter is known, and the submit returns to onCommentSubmit.
                    if (commentInfo.user != null) {
                        commentInputDialog.setReplyTo(commentInfo.user.userId, commentInfo.user.nickname);
                    }
                    commentInputDialog.setListener(CommentDialog.this);
                    commentInputDialog.show();
                }
            }

            @Override
            protected void onItemLongClick(View v, int position) {
                long userId = UserManager.getInstance().getUid();
                // Long presses do nothing when the current uid is 0.
                if (0L == userId) return;
                // 被评论的人，评论人，都可以删除；
                FriendCircleComment commentInfo = getItem(position);
                // Delete is offered only to the post's owner or the comment's author. A comment
                // with no user can be deleted only by the post's owner.
                if (mvInfo.userId != userId && (commentInfo.user == null || commentInfo.user.userId != userId)) return;
                // 删除评论
                AlertDialog.Builder builder5 = new AlertDialog.Builder(activity, 5);
                // The menu has a single entry, so any choice deletes, and the list reloads through
                // commentsListener after the server confirms.
                builder5.setItems(new String[]{activity.getString(R.string.public_delete)}, (dialog, which) -> {
                    // 删除评论
                    CommentRepository repository = new CommentRepository(commentsListener);
                    repository.deleteComment(mvInfo.id, commentInfo.commentId);
                });
                builder5.create().show();
            }
        }
    }



    /**
     * Called after each loaded list so the screen behind can redraw; may be null.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Wraps the three comment calls. Results are dropped once the weakly held listener is gone,
     * and every server error is shown as a toast.
     */
    private static class CommentRepository {
        final WeakReference<CommentsListener> listenerRef;

        public CommentRepository(CommentsListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        public void loadComments(long mvId) {
            ApiClient.getPostComments(mvId, new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The body must be a JSON object whose "comments" field parses as a list.
                        // A missing field or a bad list throws and is reported through onError
                        // with code -100001 and the JSON error text.
                        String commentsJson = json.getString("comments");
                        List<FriendCircleComment> comments = JSONUtil.fromJsonList(commentsJson,
                                new TypeToken<List<FriendCircleComment>>() {});
                        CommentsListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onCommentsLoaded(comments);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // JSON 解析失败
                        onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                    }
                }

                @Override
                public void onError(int errorCode, String desc) {
                    ToastUtil.showToast(desc);
                }
            });
        }

        public void addComment(long mvId, long toUserId, String content) {
            ApiClient.commentPost(mvId, toUserId, content, new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    CommentsListener listener = listenerRef.get();
                    // With the listener gone there is nothing to update, so no reload is made.
                    // Otherwise this same repository reloads, so the fresh list reaches the same
                    // listener.
                    if (listener == null) return;
                    // 重新加载评论列表
                    loadComments(mvId);
                }

                @Override
                public void onError(int errorCode, String desc) {
                    ToastUtil.showToast(desc);
                }
            });
        }

        public void deleteComment(long mvId, long commentId) {
            ApiClient.deleteComment(mvId, commentId, new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    CommentsListener listener = listenerRef.get();
                    // As in addComment, a successful delete refetches the whole list instead of
                    // removing the row locally.
                    if (listener == null) return;
                    // 重新加载评论列表
                    loadComments(mvId);
                }

                @Override
                public void onError(int errorCode, String desc) {
                    ToastUtil.showToast(desc);
                }
            });
        }

        public interface CommentsListener {
            void onCommentsLoaded(List<FriendCircleComment> comments);
        }
    }
}
