/*
 * Shows one friend-circle post in full: the sender header, the text, up to three photos, an
 * optional link card, a lock marker, the like and comment counts, the users who liked it and its
 * comments. onCreate draws the post passed in the launching Intent, then refetches the post, its
 * likers and its comments through FriendCircleDetailViewModel. Each reply arrives in an observer
 * set up in bindViewModel, which updates the shared friendCircle field and the views. Taps,
 * dialogs and comment actions send further requests (like, comment, delete post, remove comment),
 * and their observers hide the progress overlay and reload or patch the affected list.
 */
package app.tordazo.friendcircle.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.friendcircle.FriendCircleBase;
import app.tordazo.friendcircle.FriendCircleConstants;
import app.tordazo.friendcircle.comment.CommentAdapter;
import app.tordazo.friendcircle.comment.FriendCircleComment;
import app.tordazo.common.face.EmojiManager;
import app.tordazo.common.keyboard.CommentInputDialog;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.friendcircle.preview.FriendCirclePreviewActivity;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.opus.OpusUtils;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.UserAvatarLayout;
import app.tordazo.user.UserManager;
import app.tordazo.user.UserTitleLayout;

import com.tordazo.ImageLoader;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for its own views, as the CommentAdapter's tap and long-press handler,
 * and as the CommentInputDialog's submit target, so every user action comes back into this class.
 */
public class FriendCircleDetailActivity extends BaseActivity implements View.OnClickListener
        , CommentAdapter.CommentActionListener, CommentInputDialog.CommentInputListener {

    private FriendCircleDetailViewModel viewModel;

    /**
     * The post being shown. It starts as the copy parsed from the Intent, is replaced by each
     * successful server load, and is patched locally for likes (hasLiked, likeCount) and comments
     * (commentCount).
     */
    private FriendCircleBase friendCircle;

    private UserAvatarLayout senderAvatar;

    private TextView senderName;

    private UserTitleLayout senderTitle;

    private TextView sendTime;

    private View deleteButton;

    private TextView detailText;

    private View picLayout;

    private ImageView pic1;

    private ImageView pic2;

    private ImageView pic3;

    private View songLayout;

    private ImageView songThumbnail;

    private TextView songName;

    private TextView songAuthor;

    private TextView songTime;

    private View lockView;

    private TextView commentNumber;

    private TextView praiseNumber;

    private View praiseUserLayout;

    private View praiseUserLayoutLine;

    private RecyclerView praiseUserRecycler;

    private PraiseAdapter praiseAdapter;

    private RecyclerView commentUserRecycler;

    private CommentAdapter commentAdapter;

    /**
     * Overlay shown while a like, comment, post delete or comment removal is pending; the matching
     * observer hides it again on both success and failure.
     */
    private View progressBar;

    /**
     * Creates the ViewModel and subscribes to every result stream. It must run before loadAll or
     * any click handler, since those use viewModel; the observers are bound to this Activity's
     * lifecycle.
     */
    private void bindViewModel(){
        viewModel = ViewModelProviders.of(this).get(FriendCircleDetailViewModel.class);
        viewModel.getFriendCircleResult().observe(this, new Observer<Result<FriendCircleBase>>() {
            @Override
            public void onChanged(Result<FriendCircleBase> result) {
                if(result.isSuccess()){
                    friendCircle = result.data;
                    refreshUi();
                }else{
                    // A failed load closes the screen rather than leaving the Intent copy on
                    // display; the ViewModel has already shown the error as a toast.
                    finish();
                }
            }
        });
        viewModel.getDeleteResult().observe(this, new Observer<Result<Void>>() {
            @Override
            public void onChanged(Result<Void> voidResult) {
                progressBar.setVisibility(View.GONE);
                if(voidResult.isSuccess()){
                    // Only a successful delete closes the screen; on failure the user stays here
                    // with the ViewModel's toast.
                    finish();
                }
            }
        });
        viewModel.getPraiseUsersResult().observe(this, new Observer<Result<List<BaseUserInfo>>>() {
            @Override
            public void onChanged(Result<List<BaseUserInfo>> result) {
                if(result.isSuccess()){
                    praiseAdapter.setItems(result.data);
                    // The displayed like count becomes the length of the returned list, overriding
                    // the likeCount written by refreshActionCounts; a list of 7 users shows 7
                    // whatever the post object said.
                    praiseNumber.setText(String.valueOf(result.data.size()));

                    // An empty list hides both the liker row and its divider line.
                    praiseUserLayout.setVisibility(result.data.isEmpty() ? View.GONE : View.VISIBLE);
                    praiseUserLayoutLine.setVisibility(result.data.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });
        viewModel.getPraiseResult().observe(this, new Observer<Result<Void>>() {
            @Override
            public void onChanged(Result<Void> voidResult) {
                progressBar.setVisibility(View.GONE);
                if(voidResult.isSuccess()){
                    // Updates the flag, count and icon locally at once, then reloads the likers,
                    // whose observer rewrites the count from the list size.
                    friendCircle.hasLiked = true;
                    friendCircle.likeCount++;
                    refreshActionCounts();
                    viewModel.loadPraiseUsers(friendCircle.opusId);
                }
            }
        });
        viewModel.getComments().observe(this, new Observer<Result<List<FriendCircleComment>>>() {
            @Override
            public void onChanged(Result<List<FriendCircleComment>> result) {
                if(result.isSuccess()){
                    commentAdapter.setItems(result.data);
                }
            }
        });
        viewModel.getPostResult().observe(this, new Observer<Result<Void>>() {
            @Override
            public void onChanged(Result<Void> result) {
                progressBar.setVisibility(View.GONE);
                if(result.isSuccess()){
                    // Refetches the whole comment list rather than adding the new comment locally.
                    viewModel.loadComments(friendCircle.opusId);
                }
            }
        });
        viewModel.getStatus().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                progressBar.setVisibility(View.GONE);
                if(result.isSuccess()){
                    // the result carries the position of the removed comment
                    commentAdapter.removeItem(result.data);
                }
            }
        });
    }

    /**
     * Serializes the post to JSON under the key that onCreate parses, so the screen can draw
     * immediately, before the server copy arrives.
     */
    public static void launch(Context context, FriendCircleBase bean){
        Intent intent = new Intent(context, FriendCircleDetailActivity.class);
        intent.putExtra("KEY_FRIEND_CIRCLE_BEAN", JSONUtil.toJson(bean));
        context.startActivity(intent);
    }

    private void openPreview(int position){
        // Does nothing while there are no photos to preview.
        if(null == friendCircle || null == friendCircle.photos || friendCircle.photos.isEmpty()){
            return;
        }

        // Clamps the index into the photo list: with 2 photos, a request for index 2 becomes 1 and
        // -1 becomes 0.
        if(position < 0){
            position = 0;
        }else if(position >= friendCircle.photos.size()){
            position = friendCircle.photos.size() - 1;
        }

        // The preview receives a new ArrayList holding the photos, not the friendCircle.photos
        // list object itself.
        FriendCirclePreviewActivity.launch(this, new ArrayList<>(friendCircle.photos), position);
    }

    /**
     * Fires three independent requests; their replies can arrive in any order, and each is handled
     * by its own observer.
     */
    private void loadAll(long opusId){
        viewModel.loadFriendCircle(opusId);
        viewModel.loadPraiseUsers(opusId);
        viewModel.loadComments(opusId);
    }

    /**
     * Redraws both counters and the like icon from friendCircle and decides whether the counters
     * are visible; returns without change while there is no post.
     */
    private void refreshActionCounts(){
        if(null == friendCircle){
            return;
        }

        commentNumber.setText(String.valueOf(friendCircle.commentCount));
        praiseNumber.setText(String.valueOf(friendCircle.likeCount));

        // hasLiked selects the praised drawable; onClick also checks hasLiked to ignore taps on an
        // already liked post.
        int drawableId = friendCircle.hasLiked ? R.drawable.friend_circle_praised
                : R.drawable.friend_circle_praise;

        praiseNumber.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        // for type 2, counts are hidden when the song belongs to another post
        if(friendCircle.type == 2){
            // A type-2 post with no song, or whose song.postId equals its own opusId, keeps both
            // counters visible.
            if(null != friendCircle.song && friendCircle.song.postId!= friendCircle.opusId){
                commentNumber.setVisibility(View.GONE);
                praiseNumber.setVisibility(View.GONE);
            }else {
                commentNumber.setVisibility(View.VISIBLE);
                praiseNumber.setVisibility(View.VISIBLE);
            }
        }else {
            commentNumber.setVisibility(View.VISIBLE);
            praiseNumber.setVisibility(View.VISIBLE);
        }
    }

    private void bindDetail(){
        // Only types 1 to 4 have their content rendered with emoji support; any other type shows a
        // fixed not-supported message instead.
        if(friendCircle.type >= 1
                && friendCircle.type <= 4){
            EmojiManager.setTextWithEmoji(detailText, friendCircle.content);
        }else{
            detailText.setText(R.string.friend_circle_not_support_type);
        }
    }

    private void bindSong(){
        // Only type 4 posts with a link show the card, which reuses the song views for the link's
        // image, title and description.
        if(friendCircle.type != 4 || null == friendCircle.link){
            songLayout.setVisibility(View.GONE);
            return;
        }

        songLayout.setVisibility(View.VISIBLE);
        GlideEngine.loadImage(songThumbnail, friendCircle.link.image);
        songName.setText(friendCircle.link.title);
        songAuthor.setText(friendCircle.link.description);
        songTime.setText("");
    }

    /**
     * Shows the image at index when the list is long enough, else hides the view; with 2 photos,
     * indexes 0 and 1 load and index 2 is hidden.
     */
    private void loadPicture(ImageView view, int index, List<String> photos){
        if(photos.size() > index){
            view.setVisibility(View.VISIBLE);
            ImageLoader.with(view).load(photos.get(index)).into(view);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    private void bindPictures(){
        // Photos show only for type 3 posts with a non-empty list, and at most the first three are
        // drawn here.
        if(friendCircle.type != 3 || null == friendCircle.photos
                || friendCircle.photos.isEmpty()){
            picLayout.setVisibility(View.GONE);
            return;
        }

        picLayout.setVisibility(View.VISIBLE);

        loadPicture(pic1, 0, friendCircle.photos);
        loadPicture(pic2, 1, friendCircle.photos);
        loadPicture(pic3, 2, friendCircle.photos);
    }

    private void bindHeader(){
        // The medal returned by findMedal(3) supplies the avatar border: its resource when
        // non-empty, else its image; with no medal the border is an empty string.
        SpaceBadgeItem badge = friendCircle.user.findMedal(3);
        String avatarBorder = "";
        if (badge != null) {
            avatarBorder = !TextUtils.isEmpty(badge.resource) ? badge.resource : badge.image;
        }

        senderAvatar.setAvatar(friendCircle.user.avatarUrl, avatarBorder);
        senderName.setText(friendCircle.user.nickname);
        senderTitle.bindUser(friendCircle.user);
        // createTime is scaled by 1000 before formatting, e.g. 90 becomes 90000; the 1000L literal
        // keeps the multiplication in long arithmetic.
        String time = TimeUtil.formatTime(friendCircle.createTime * 1000L
                , FriendCircleConstants.publishDate);
        sendTime.setText(getString(R.string.friend_circle_publish_time_format, time));

        // Only the post's author sees the delete button, and only then is its click listener
        // attached.
        if(UserManager.getInstance().getUid() == friendCircle.userId){
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }else{
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Draws every section from friendCircle. It is called with the Intent copy in onCreate and
     * again after each successful server load, and returns early while there is no post.
     */
    private void refreshUi(){
        if(null == friendCircle){
            return;
        }

        bindHeader();
        bindDetail();
        bindPictures();
        bindSong();
        // A privacy value of 2 shows the lock marker; any other value hides it.
        lockView.setVisibility(friendCircle.privacy == 2 ? View.VISIBLE : View.GONE);

        refreshActionCounts();
    }

    @Override
    public void onCommentLongClick(int position,final  FriendCircleComment comment) {
        // A uid of 0 gets no menu at all.
        long uid = UserManager.getInstance().getUid();
        if(uid == 0){
            return;
        }

        // only the post owner or the comment author may delete a comment
        if(friendCircle.userId != uid && (comment.user == null || comment.user.userId != uid)){
            return;
        }

        // The menu has a single delete entry; choosing it sends the removal request with the
        // comment id and its list position.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        builder.setItems(new String[]{getString(R.string.public_delete)}
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        // The position travels with the request and comes back in the getStatus
                        // result, where it tells the adapter which row to drop.
                        viewModel.updateStatus(friendCircle.opusId, comment.commentId, position);
                    }
                });
        builder.create().show();
    }

    @Override
    public void onCommentSubmit(long replyId, String content) {
        // The overlay stays up until the postResult observer hides it; replyId and content come
        // from the input dialog.
        progressBar.setVisibility(View.VISIBLE);
        viewModel.postComment(friendCircle.opusId, replyId, content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.friend_circle_container:
                // Tapping the post body opens its link in a web view, only for type 4 posts that
                // have a link.
                if(null != friendCircle && friendCircle.type == 4){
                    OpusItem.Link link = friendCircle.link;
                    if(null == link){
                        break;
                    }

                    WebViewActivity.open(this, link.title, link.url);
                }
                break;
            case R.id.friend_circle_cancel:
                onBackPressed();
                break;

            case R.id.friend_circle_detail_more:
                if(null != friendCircle){
                    FriendCircleMoreDialog dialog = new FriendCircleMoreDialog(v.getContext());
                    // The more dialog gets the author's id, so its report option targets that
                    // user.
                    dialog.setUserId(friendCircle.userId);
                    dialog.show();
                }
                break;
            case R.id.sender_avatar:
                if(null == friendCircle){
                    break;
                }

                // Tapping the sender avatar opens the chat dialog for the post's author.
                OpusUtils.showChatDialog(this, friendCircle.userId);
                break;
            case R.id.pic_1:
                openPreview(0);
                break;

            case R.id.pic_2:
                openPreview(1);
                break;

            case R.id.pic_3:
                openPreview(2);
                break;
            case R.id.friend_circle_delete:
                if(null == friendCircle){
                    break;
                }
                // Deletion asks for confirmation first; the negative button only closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), 5);
                builder.setMessage(R.string.friend_circle_delete_dialog_msg);
                builder.setPositiveButton(R.string.friend_circle_delete_dialog_ok
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        viewModel.deleteFriendCircle(friendCircle.opusId);
                    }
                });
                builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();

                break;
            case R.id.praise_number:
                // Tapping the counter of a post already liked does nothing; this screen offers no
                // unlike.
                if(null == friendCircle || friendCircle.hasLiked){
                    break;
                }
                progressBar.setVisibility(View.VISIBLE);
                viewModel.praise(friendCircle.opusId);
                break;
            case R.id.comment_number:
                if(null == friendCircle){
                    break;
                }
                // The comment counter opens the input dialog without calling setReplyTo, unlike
                // onCommentClick.
                CommentInputDialog dialog = new CommentInputDialog(this);
                dialog.setListener(this);
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_circle_detail_activity);
        // Rebuilds the post from the JSON written by launch; everything below reads friendCircle.
        friendCircle = JSONUtil.fromJson(
                getIntent().getStringExtra("KEY_FRIEND_CIRCLE_BEAN")
                , FriendCircleBase.class);

        findViewById(R.id.friend_circle_container).setOnClickListener(this);
        findViewById(R.id.friend_circle_cancel).setOnClickListener(this);
        findViewById(R.id.friend_circle_detail_more).setOnClickListener(this);
        senderAvatar = findViewById(R.id.sender_avatar);
        senderAvatar.setOnClickListener(this);
        senderName = findViewById(R.id.sender_name);
        senderTitle = findViewById(R.id.sender_title);
        sendTime = findViewById(R.id.send_time);
        deleteButton = findViewById(R.id.friend_circle_delete);
        detailText = findViewById(R.id.detail);
        picLayout = findViewById(R.id.pic_layout);
        pic1 = findViewById(R.id.pic_1);
        pic1.setOnClickListener(this);
        pic2 = findViewById(R.id.pic_2);
        pic2.setOnClickListener(this);
        pic3 = findViewById(R.id.pic_3);
        pic3.setOnClickListener(this);
        songLayout = findViewById(R.id.song_layout);
        songThumbnail = findViewById(R.id.song_thumbnail);
        songName = findViewById(R.id.song_name);
        songAuthor = findViewById(R.id.song_author);
        songTime = findViewById(R.id.song_time);
        lockView = findViewById(R.id.friend_circle_lock);

        commentNumber = findViewById(R.id.comment_number);
        commentNumber.setOnClickListener(this);

        praiseNumber = findViewById(R.id.praise_number);
        praiseNumber.setOnClickListener(this);
        praiseUserLayout = findViewById(R.id.praise_user_layout);
        praiseUserLayoutLine = findViewById(R.id.praise_user_layout_line);
        praiseUserRecycler = findViewById(R.id.praise_user_recycler);
        praiseAdapter = new PraiseAdapter();
        praiseUserRecycler.setAdapter(praiseAdapter);

        commentUserRecycler = findViewById(R.id.comment_user_recycler);
        commentAdapter = new CommentAdapter(this);
        // Whenever the adapter reports a new item count, that count becomes commentCount and the
        // counter text, so loads and removals keep them in step.
        commentAdapter.setDataChangeListener(new LoadMoreAdapter.DataChangeListener() {
            @Override
            public void onDataChanged(int size) {
                friendCircle.commentCount = size;
                commentNumber.setText(String.valueOf(size));
            }
        });
        commentUserRecycler.setAdapter(commentAdapter);

        progressBar = findViewById(R.id.circle_progressBar_layout);

        // Draws the Intent copy at once, then creates the ViewModel; loadAll has to come after
        // bindViewModel because it calls viewModel.
        refreshUi();
        bindViewModel();

        loadAll(friendCircle.opusId);
    }

    @Override
    public void onCommentClick(FriendCircleComment comment) {
        // Tapping a comment opens the input dialog aimed at that comment's author; a comment
        // without a user opens it with no reply target set.
        CommentInputDialog dialog = new CommentInputDialog(this);
        dialog.setListener(this);
        if (comment.user != null) {
            dialog.setReplyTo(comment.user.userId, comment.user.nickname);
        }
        dialog.show();
    }
}
