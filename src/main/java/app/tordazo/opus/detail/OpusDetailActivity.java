/*
 * Shows one opus with playback, author info, votes, rewards, comments and gift animations, and
 * routes every user action through OpusDetailViewModel. onCreate reads either a JSON opus or only
 * an id from the intent, binds whatever opus it already has, registers the observers, and then
 * issues six loads keyed by that id. Each observer updates views and often triggers a follow-up
 * load. Actions show progressLayout before calling the view model, and the matching observer hides
 * it again. Player callbacks are hooked up once the detail arrives, and the background cycles
 * through the author's photos via albumSwitcher posted on AppContext.
 */
package app.tordazo.opus.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.BaseActivity;
import app.tordazo.album.AlbumPhoto;
import app.tordazo.api.ApiClient;
import app.tordazo.common.keyboard.CommentInputDialog;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.friendcircle.FriendCircleConstants;
import app.tordazo.friendcircle.comment.CommentAdapter;
import app.tordazo.friendcircle.comment.FriendCircleComment;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.GiftItem;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.opus.OpusUtils;
import app.tordazo.opus.base.ShareDialog2;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.opus.player.PlayerManager;
import app.tordazo.opus.player.TrackInfo;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.UserManager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;
import tordazo.app.base.recyclerview.BaseGridRecyclerView;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.MediaUtil;
import tordazo.app.base.util.TimeUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

public class OpusDetailActivity extends BaseActivity implements View.OnClickListener,
    AppBarLayout.OnOffsetChangedListener,
    SeekBar.OnSeekBarChangeListener,
    OpusDetailVoteAdapter.VoteListener,
    PlayerManager.ManagedListener,
    VoteConfirmDialog.VoteConfirmListener,
    CommentAdapter.CommentActionListener,
    CommentInputDialog.CommentInputListener,
    OpusDetailGiftPanel.GiftSelectListener {

    //data
    private OpusItem opus;
    /**
     * The author's photos, filled by the photos observer. albumSwitcher rotates this list in
     * place, so its order changes on every switch.
     */
    private List<AlbumPhoto> albums;

    //view
    private View titleBar;
    private View playLayout;
    private ImageView bgImage;
    private TextView titleText;
    private TextView animationButton;
    private TextView collectButton;
    private ImageView playButton;
    private SeekBar seekBar;
    private View seekLoading;
    private TextView listenerNum;
    private TextView timeText;
    private ImageView authorAvatar;
    private ImageView authorCharm;
    private ImageView authorTitle;
    private View attentionButton;
    private TextView authorName;
    private TextView publishTime;
    private TextView contentText;
    private BaseGridRecyclerView voteRecycler;
    private OpusDetailVoteAdapter voteAdapter;
    private TextView commentNum;
    private ImageView praiseIcon;
    private TextView praiseNum;
    private TextView rewardNum;
    private RecyclerView rewardRecycler;
    private OpusDetailRewardAdapter rewardAdapter;
    private RecyclerView commentRecycler;
    private CommentAdapter commentAdapter;
    private OpusDetailPraiseUserLayout praiseUserLayout;
    private View progressLayout;

    //view model
    private OpusDetailViewModel viewModel;
    /**
     * Created lazily on the first reward tap by getRewardDialog and reused afterwards.
     */
    private OpusDetailGiftPanel rewardDialog;
    private GiftAnimationQueue animationController;

    //auxiliary
    private boolean animationOpened;
    /**
     * True while the user drags the seek bar. onProgress skips its updates in that time so the
     * thumb is not pulled away from the finger.
     */
    private boolean seeking;

    /**
     * Opens the screen with an id only. opus stays null until the detail load succeeds, so
     * handlers that need it return early before then.
     */
    public static void startWithOpusId(Context context, long opusId) {
        Intent intent = new Intent(context, OpusDetailActivity.class);
        intent.putExtra("keyOpusId", opusId);
        context.startActivity(intent);
    }

    /**
     * Passes the whole opus as JSON under keyOpus. onCreate checks that key first, so the header
     * can be bound before any network result.
     */
    public static void startWithOpus(Context context, OpusItem opus) {
        Intent intent = new Intent(context, OpusDetailActivity.class);
        intent.putExtra("keyOpus", JSONUtil.toJson(opus));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opus_detail_activity);

        long opusId = 0;
        Bundle bundle = getIntent().getExtras();
        // Without extras there is neither an opus nor an id to load. The screen closes before any
        // view or the animation queue is set up.
        if (bundle == null) {
            finish();
            return;
        }

        if (bundle.containsKey("keyOpus")) {
            opus = JSONUtil.fromJson(bundle.getString("keyOpus"), OpusItem.class);
            // Debug builds show a toast so the early close is visible. In any build nothing else
            // in onCreate runs.
            if (opus.isInvalid()) {
                if (AppContext.getInstance().isDebug()) {
                    ToastUtil.showToast("opus is invalid");
                }
                finish();
                return;
            }
            // The id for all loads comes from the passed opus, so the detail request refreshes
            // this same post.
            opusId = opus.song.postId;
        } else {
            opusId = bundle.getLong("keyOpusId", 0);
        }

        AppBarLayout appBar = findViewById(R.id.opus_detail_app_bar);
        appBar.addOnOffsetChangedListener(this);
        AppContext.getInstance().attach(findViewById(R.id.opus_detail_app_bar_child));
        titleBar = findViewById(R.id.opus_detail_title_bar);
        findViewById(R.id.opus_detail_back).setOnClickListener(this);
        playLayout = findViewById(R.id.opus_detail_play_layout);
        bgImage = findViewById(R.id.opus_detail_bg);
        titleText = findViewById(R.id.opus_detail_title);
        animationButton = findViewById(R.id.opus_detail_animation);
        animationButton.setOnClickListener(this);
        collectButton = findViewById(R.id.opus_detail_collect);
        collectButton.setOnClickListener(this);
        findViewById(R.id.opus_detail_share).setOnClickListener(this);
        findViewById(R.id.opus_detail_more).setOnClickListener(this);
        playButton = findViewById(R.id.opus_detail_play);
        playButton.setOnClickListener(this);
        seekBar = findViewById(R.id.opus_detail_seekbar);
        // Seeking stays off until playback reaches onStart, and onFinish turns it off again.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);
        seekLoading = findViewById(R.id.opus_detail_seekbar_loading);
        listenerNum = findViewById(R.id.opus_detail_listener_num);
        timeText = findViewById(R.id.opus_detail_time);
        authorAvatar = findViewById(R.id.opus_detail_author_avatar);
        authorAvatar.setOnClickListener(this);
        authorCharm = findViewById(R.id.opus_detail_author_charm);
        authorTitle = findViewById(R.id.opus_detail_author_title);
        attentionButton = findViewById(R.id.opus_detail_author_attention);
        attentionButton.setOnClickListener(this);
        authorName = findViewById(R.id.opus_detail_author_name);
        publishTime = findViewById(R.id.opus_detail_publish_time);
        contentText = findViewById(R.id.opus_detail_content);
        voteRecycler = findViewById(R.id.opus_detail_vote_recycler);
        voteRecycler.setOrientation(RecyclerView.HORIZONTAL);
        voteAdapter = new OpusDetailVoteAdapter(this);
        voteRecycler.setAdapter(voteAdapter);
        findViewById(R.id.opus_detail_comment).setOnClickListener(this);
        commentNum = findViewById(R.id.opus_detail_comment_num);
        findViewById(R.id.opus_detail_praise).setOnClickListener(this);
        praiseIcon = findViewById(R.id.opus_detail_praise_icon);
        praiseNum = findViewById(R.id.opus_detail_praise_num);
        findViewById(R.id.opus_detail_reward).setOnClickListener(this);
        rewardNum = findViewById(R.id.opus_detail_reward_num);
        rewardRecycler = findViewById(R.id.opus_detail_reward_recycler);
        rewardAdapter = new OpusDetailRewardAdapter();
        rewardRecycler.setAdapter(rewardAdapter);
        commentRecycler = findViewById(R.id.opus_detail_comment_recycler);
        commentAdapter = new CommentAdapter(this);
        // The count label follows the adapter's item count, so it changes on each load and removal
        // and replaces the commentCount bound from the opus.
        commentAdapter.setDataChangeListener(itemNum -> commentNum.setText(String.valueOf(itemNum)));
        commentRecycler.setAdapter(commentAdapter);
        findViewById(R.id.opus_detail_gift_arrow).setOnClickListener(this);
        praiseUserLayout = findViewById(R.id.opus_detail_praise_user_layout);
        progressLayout = findViewById(R.id.circle_progressBar_layout);

        animationController = new GiftAnimationQueue(
            findViewById(R.id.opus_detail_lottie_animation_view),
            findViewById(R.id.opus_detail_svga_animation_view),
            findViewById(R.id.opus_detail_gift_bar)
        );

        // Binds the intent's opus now if there is one. It returns at once when only an id was
        // given.
        bindOpusInfo();
        // Must run before requestOpusData, because it creates viewModel, which the loads use.
        observeViewModel();
        requestOpusData(opusId);
        KSongManager.getInstance().loadPlaylist(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().removeListener(getPlayerTag());
        // Unbinding happens only when nothing is playing, so a started track keeps going after the
        // screen closes.
        if (PlayerManager.getInstance().getCurrentTrack() == null) {
            PlayerManager.getInstance().unbind();
        }
        // null when onCreate finished early
        if (animationController != null) {
            animationController.release();
        }
        // albumSwitcher is posted on AppContext rather than on a view of this screen, so closing
        // the screen does not drop it. It is removed here explicitly.
        AppContext.getInstance().removeCallbacks(albumSwitcher);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in the player's own units, because onProgress sets the max to the full
        // duration the player reports.
        PlayerManager.getInstance().seekTo(seekBar.getProgress());
        seeking = false;
    }

    /**
     * Built once, and configured from the opus that is current at the first call. Later detail
     * refreshes therefore do not reach an existing panel.
     */
    private OpusDetailGiftPanel getRewardDialog() {
        if (rewardDialog == null) {
            rewardDialog = new OpusDetailGiftPanel(this);
            rewardDialog.setListener(this);
            rewardDialog.setTargetUserId(opus.song.postId);
            rewardDialog.sendGift(opus.song.user);
        }
        return rewardDialog;
    }

    @Override
    public void onCommentClick(FriendCircleComment comment) {
        CommentInputDialog dlg = new CommentInputDialog(this);
        dlg.setListener(this);
        // A comment without a user opens a plain comment box instead of a reply.
        if (comment.user != null) {
            dlg.setReplyTo(comment.user.userId, comment.user.nickname);
        }
        dlg.show();
    }

    @Override
    public void onCommentLongClick(int position, FriendCircleComment comment) {
        long myUid = UserManager.getInstance().getUid();
        // A zero uid returns without offering the menu.
        if (0 == myUid) {
            return;
        }

        // Before the detail arrives there is no author id to check against.
        if (opus == null) {
            return;
        }

        // only the opus author or the comment author may delete it
        if (opus.song.userId != myUid
            && (comment.user == null || comment.user.userId != myUid)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        // The position goes to updateStatus so the result can identify which row to remove.
        builder.setItems(new String[]{getString(R.string.public_delete)}, (dialog, which) -> {
            progressLayout.setVisibility(View.VISIBLE);
            viewModel.updateStatus(opus.song.postId, comment.commentId, position);
        });
        builder.create().show();
    }

    /**
     * Creates viewModel and attaches every observer. It must be called before any load is issued.
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(OpusDetailViewModel.class);

        viewModel.getDetail().observe(this, result -> {
            // A failed load, or one without a song, closes the screen, since nearly every handler
            // reads opus.song.
            if (result.isSuccess() && result.data.song != null) {
                opus = result.data;
                // Player callbacks are registered only once the detail exists, because onConnected
                // and the play button both need the opus.
                PlayerManager.getInstance().addListener(getPlayerTag(), this);
                // Photos are requested by the author's user id, which is known only from the
                // detail.
                viewModel.loadPhotos(opus.song.userId);
                bindOpusInfo();
            } else {
                finish();
            }
        });

        viewModel.getRelated().observe(this, result -> {
            if (result.isSuccess()) {
                // The layout receives the list before the extra entry is inserted below. The vote
                // adapter then gets it with a VoteUser of status 1 at index 0, ahead of the real
                // users.
                praiseUserLayout.setVoteUsers(result.data);
                VoteUser addButtonUser = new VoteUser();
                addButtonUser.status = 1;
                result.data.add(0, addButtonUser);
                voteAdapter.setItems(result.data);
            }
        });

        viewModel.getVoted().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                // true shows VotedDialog. false asks for confirmation through VoteConfirmDialog,
                // which then calls onConfirm.
                if (result.data) {
                    VotedDialog dlg = new VotedDialog(this);
                    dlg.show();
                } else {
                    VoteConfirmDialog dlg = new VoteConfirmDialog(this);
                    dlg.setListener(this);
                    dlg.show();
                }
            }
        });

        viewModel.getRemoveResult().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            // On success the vote list is reloaded to show the change. Error code 6035 opens
            // OpenVipDialog, and any other failure shows the server message in a toast.
            if (result.isSuccess()) {
                //refresh voted users
                viewModel.loadRelated(opus.song.postId);
            } else if (result.code == 6035) {
                OpenVipDialog dlg = new OpenVipDialog(this);
                dlg.show();
            } else {
                ToastUtil.showToast(result.message);
            }
        });

        viewModel.getPreview().observe(this, result -> {
            if (result.isSuccess()) {
                rewardNum.setText(OpusUtils.formatCount(result.data.total));
                rewardAdapter.setItems(result.data.list);
            }
        });

        viewModel.getComments().observe(this, result -> {
            if (result.isSuccess()) {
                commentAdapter.setItems(result.data);
            }
        });

        viewModel.getPostResult().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            // After posting, the whole comment list is fetched again rather than the new comment
            // being inserted locally.
            if (result.isSuccess()) {
                viewModel.loadComments(opus.song.postId);
            }
        });

        viewModel.getStatus().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                // result.data is the row position handed to updateStatus in onCommentLongClick.
                commentAdapter.removeItem(result.data);
            }
        });

        viewModel.getLiked().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                // The favorite state takes the value the server returns, not the value that was
                // requested.
                opus.isFavorite = result.data;
                updateCollectState();
            }
        });

        viewModel.getDeleteResult().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                // The praise result is applied locally: liked is set and the count goes up by one,
                // so 12 becomes 13, without reloading the detail.
                opus.hasLiked = true;
                opus.likeCount++;
                updatePraiseState();
            }
        });

        viewModel.getBlockResult().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                // Success marks the author as followed, and the attention button is hidden from
                // then on.
                opus.hasFollowed = true;
                updateAttentionVisibility();
            }
        });

        viewModel.getRecords().observe(this, result -> {
            if (result.isSuccess()) {
                animationController.enqueueGifts(result.data);
            }
        });

        viewModel.getCreatedRecord().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                // After a gift is sent, the reward total and list are reloaded, and the new gift
                // is queued for animation with true as the second argument.
                viewModel.loadPreview(opus.song.postId);
                animationController.enqueueGift(result.data, true);
            }
        });

        viewModel.getLikedUsers().observe(this, result -> {
            if (result.isSuccess()) {
                praiseUserLayout.setPraiseUsers(result.data);
            }
        });

        viewModel.getPhotos().observe(this, result -> {
            if (result.isSuccess()) {
                albums = result.data;
                // Starts the rotation at once. Every later step is scheduled by the thumbnail
                // observer.
                albumSwitcher.run();
            }
        });

        viewModel.getThumbnail().observe(this, result -> {
            if (result.isSuccess()) {
                bgImage.setImageDrawable(result.data);
            }
            // Each loaded thumbnail schedules the next switch 5000 ms later. With several photos
            // the background therefore changes about every five seconds plus load time; with one
            // photo nothing is rescheduled.
            if (albums.size() > 1) {
                AppContext.getInstance().postDelayed(albumSwitcher, 5000L);
            }
        });
    }

    /**
     * Issues six loads for the same id. Only the detail result replaces opus.
     */
    private void requestOpusData(long opusId) {
        viewModel.loadDetail(opusId);
        viewModel.loadRelated(opusId);
        viewModel.loadPreview(opusId);
        viewModel.loadComments(opusId);
        viewModel.loadRecords(opusId);
        viewModel.loadLikedUsers(opusId);
    }

    private void updateAttentionVisibility() {
        if (opus == null) {
            return;
        }
        // Hidden when the author is already followed or when the viewer is the author; visible
        // otherwise.
        int visibility = View.VISIBLE;
        if (opus.hasFollowed) {
            visibility = View.GONE;
        }
        boolean isSelfPost = UserManager.getInstance().getUid() == opus.song.userId;
        if (isSelfPost) {
            visibility = View.GONE;
        }
        attentionButton.setVisibility(visibility);
    }

    private void updateCollectState() {
        if (opus == null) {
            return;
        }

        @DrawableRes int iconRes = R.drawable.opus_detail_uncollected;
        if (opus.isFavorite) {
            iconRes = R.drawable.opus_detail_collected;
        }
        // The icon goes in the top slot, above the text.
        collectButton.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        collectButton.setText(opus.isFavorite ? R.string.public_collected : R.string.public_collect);
    }

    private void updatePraiseState() {
        if (opus == null) {
            return;
        }
        @DrawableRes int iconRes = R.drawable.opus_detail_praise;
        if (opus.hasLiked) {
            iconRes = R.drawable.opus_detail_praised;
        }
        praiseIcon.setImageResource(iconRes);
        praiseNum.setText(String.valueOf(opus.likeCount));
    }

    private void bindOpusInfo() {
        // Returns when only an id was passed. The detail observer calls this method again once the
        // data arrives.
        if (opus == null) {
            return;
        }
        titleText.setText(opus.song.title);
        updateCollectState();
        listenerNum.setText(String.valueOf(opus.song.visitCount));
        timeText.setText(MediaUtil.getResourceString(opus.song.duration));
        GlideEngine.loadImage(authorAvatar, opus.song.user.avatarUrl);
        authorCharm.setImageResource(KSongHelper.getCharmLevelRes(opus.song.user.charmLevel));
        // The medal is looked up on song.user, falling back to opus.user only when both have the
        // same user id. With no medal found, the title image is hidden.
        SpaceBadgeItem medal = opus.song.user.findMedal(2);
        if (medal == null && opus.user.userId == opus.song.user.userId) {
            medal = opus.user.findMedal(2);
        }
        authorTitle.setVisibility(medal == null ? View.GONE : View.VISIBLE);
        if (medal != null) {
            // resource is used when it is not empty, and image otherwise.
            String medalUrl = !TextUtils.isEmpty(medal.resource) ? medal.resource : medal.image;
            Glide.with(this).load(medalUrl).into(authorTitle);
        }
        updateAttentionVisibility();
        authorName.setText(opus.song.user.nickname);
        // createTime is in seconds. 1000L keeps the product in long arithmetic, because an int
        // value past 2,147,483 seconds would overflow once multiplied.
        publishTime.setText(TimeUtil.formatTime(opus.createTime * 1000L, FriendCircleConstants.publishDate));
        contentText.setText(opus.content);
        commentNum.setText(String.valueOf(opus.commentCount));
        updatePraiseState();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: a play area of 600 px and a title bar of 150 px give 450. An offset of -450 or
        // beyond paints the bar colorPrimary, while -300 leaves it transparent.
        int distance = playLayout.getHeight() - titleBar.getHeight();
        int color = getResources().getColor(Math.abs(verticalOffset) >= distance ? R.color.colorPrimary : android.R.color.transparent);
        titleBar.setBackgroundColor(color);
    }

    /**
     * The same tag both registers and removes this screen's player listener.
     */
    private String getPlayerTag() {
        return "KeyOpusDetail";
    }

    @Override
    public void onConnected() {
        progressLayout.setVisibility(View.GONE);
        TrackInfo currentTrack = PlayerManager.getInstance().getCurrentTrack();
        // With nothing playing, connecting starts this opus through the play button's own click
        // path.
        if (currentTrack == null) {
            playButton.performClick();
        } else if (TextUtils.equals(TrackInfo.serverKey(opus), currentTrack.key)) {
            int progress = PlayerManager.getInstance().getPosition();
            int duration = PlayerManager.getInstance().getDuration();
            onLoading(currentTrack);
            onStart(currentTrack, progress, duration);
            onProgress(currentTrack, progress, duration);
        } else {
            // Another track is current, so it is stopped and the play button is clicked.
            PlayerManager.getInstance().stopPlayback();
            playButton.performClick();
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onLoading(TrackInfo track) {
        playButton.setImageResource(R.drawable.opus_detail_stop);
        seekLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart(TrackInfo track, int playedDuration, int fullDuration) {
        seekBar.setEnabled(true);
        seekLoading.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(TrackInfo track, int playedDuration, int fullDuration) {
        if (seeking) {
            return;
        }
        // Max is set before progress so the new position is not clamped by the old max. For
        // example, with an old max of 100, a progress of 150000 out of 200000 would otherwise be
        // cut to 100.
        seekBar.setMax(fullDuration);
        seekBar.setProgress(playedDuration);
    }

    @Override
    public void onFinish(TrackInfo track) {
        playButton.setImageResource(R.drawable.opus_detail_play);
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        seekLoading.setVisibility(View.GONE);
        // Cleared in case playback ends during a drag, so later progress updates are not ignored.
        seeking = false;
    }

    @Override
    public void onVotePushClick() {
        progressLayout.setVisibility(View.VISIBLE);
        // The result arrives in the voted observer, which decides which dialog to show.
        viewModel.loadVoted();
    }

    @Override
    public void onConfirm() {
        progressLayout.setVisibility(View.VISIBLE);
        // Runs after the user confirms in VoteConfirmDialog. The remove result observer then
        // reloads the vote list or reports the error.
        viewModel.removeOpus(opus.song.postId);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.opus_detail_back) {
            onBackPressed();
        } else if (id == R.id.opus_detail_animation) {
            // Flips the flag. When it becomes true, the animation queue is stopped and the closed
            // icon is shown; when it becomes false, only the icon changes back.
            animationOpened = animationOpened == false;
            if (animationOpened) {
                animationController.stop();
            }
            @DrawableRes int iconRes = animationOpened ? R.drawable.opus_detail_animation_closed : R.drawable.opus_detail_animation_opened;
            animationButton.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        } else if (id == R.id.opus_detail_collect) {
            if (opus == null) {
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);
            // Requests the opposite of the current favorite state. The view changes only when the
            // liked result arrives.
            viewModel.setLiked(opus.song.postId, !opus.isFavorite);
        } else if (id == R.id.opus_detail_share) {
            if (opus != null) {
                ShareDialog2 dlg = new ShareDialog2(this);
                dlg.setOpus(opus);
                dlg.show();
            }
        } else if (id == R.id.opus_detail_more) {
            if (opus != null) {
                OpusMoreDialog dlg = new OpusMoreDialog(v.getContext());
                dlg.setOpusId(opus.song.postId);
                dlg.show();
            }
        } else if (id == R.id.opus_detail_play) {
            if (opus == null) {
                return;
            }
            // Works as a toggle: with nothing current it plays this opus, and otherwise it stops
            // whatever track is current, even one from another opus.
            if (PlayerManager.getInstance().getCurrentTrack() == null) {
                PlayerManager.getInstance().play(TrackInfo.fromServer(opus));
            } else {
                PlayerManager.getInstance().stopPlayback();
            }
        } else if (id == R.id.opus_detail_author_avatar) {
            if (opus == null) {
                return;
            }
            OpusUtils.showChatDialog(this, opus.song.userId);
        } else if (id == R.id.opus_detail_author_attention) {
            // Nothing is sent once the author is followed, and the button is hidden in that state
            // anyway.
            if (opus == null || opus.hasFollowed) {
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);
            viewModel.blockUser(opus.song.userId);
        } else if (id == R.id.opus_detail_gift_arrow) {
            if (opus != null) {
                WebViewActivity.open(this, getString(R.string.home_tab_rank_list), ApiClient.getWorksUrl(opus.song.postId));
            }
        } else if (id == R.id.opus_detail_comment) {
            if (opus != null) {
                CommentInputDialog dlg = new CommentInputDialog(this);
                dlg.setListener(this);
                dlg.show();
            }
        } else if (id == R.id.opus_detail_praise) {
            // A praise can only be added from this screen, not taken back.
            if (opus == null || opus.hasLiked) {
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);
            viewModel.deleteOpus(opus.song.postId);
        } else if (id == R.id.opus_detail_reward) {
            if (opus == null) {
                return;
            }
            // Every tap reuses the same panel.
            OpusDetailGiftPanel dlg = getRewardDialog();
            dlg.show();
        }
    }

    @Override
    public void onCommentSubmit(long replyTo, String text) {
        if (opus == null) {
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.postComment(opus.song.postId, replyTo, text);
    }

    @Override
    public void onGiftSelected(BaseUserInfo receiver, GiftItem gift, int quantity, Long slotId) {
        BaseUserInfo donor = UserManager.getInstance().getUserBase();
        // Without the user's base info, no gift is sent and no progress is shown.
        if (donor == null) {
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.createRecord(donor, receiver, gift, quantity, slotId);
    }

    // cycles the background through the author's album photos
    private Runnable albumSwitcher = new Runnable() {
        @Override
        public void run() {
            // Also stops when the screen is finishing or gone, since a delayed post can still run
            // after that.
            if (albums == null || albums.isEmpty() || isActivityGone()) {
                return;
            }
            // A single photo is loaded once and not rotated, and its thumbnail observer then
            // schedules nothing.
            if (albums.size() == 1) {
                viewModel.loadThumbnail(albums.get(0));
                return;
            }

            // Rotates the list: [A, B, C] loads A and becomes [B, C, A], so the next run loads B.
            AlbumPhoto album = albums.remove(0);
            albums.add(album);
            viewModel.loadThumbnail(album);
        }
    };
}
