/*
 * Feeds MV items into a RecyclerView and gives each one a TXVodPlayer. The player is created when
 * the item view attaches and is stopped when it detaches, and playerItems tracks the players by
 * adapter position. Attaching an item also makes its position current, loads its lyrics, replaces
 * the gift animation queue and starts MvLoader requests for the gift list and gift rank. Loader
 * callbacks act only if that position is still current and the item's mv id still matches, so
 * responses for items that have scrolled away are dropped. Gift sending goes through one shared
 * gift panel; its selection listener submits the gift, and a successful send refreshes the rank.
 */
package app.tordazo.mvlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.GiftItem;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.bean.GiftTransaction;
import app.tordazo.ksong.view.KSongGiftBar;
import app.tordazo.ksong.view.KSongLrcLayout;
import app.tordazo.ksong.view.KSongLrcView;
import app.tordazo.main.FeedItem;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.mv.MvHelper;
import app.tordazo.opus.OpusUtils;
import app.tordazo.opus.detail.GiftAnimationQueue;
import app.tordazo.opus.detail.OpusDetailGiftPanel;
import app.tordazo.opus.detail.RewardUserPage;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.UserAvatarLayout;
import app.tordazo.user.UserManager;
import app.tordazo.util.FileUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.reflect.TypeToken;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MvListAdapter extends LoadMoreAdapter<FeedItem> {

    /**
     * 播放器列表
     */
    private final List<MvPlayerHolder> playerItems = new ArrayList<>();

    /**
     * One panel is shared by all rows; the gift button points it at the tapped MV before showing
     * it.
     */
    private final OpusDetailGiftPanel giftDialog;

    /**
     * Handed to every player this adapter creates.
     */
    private final ITXVodPlayListener playListener;

    private final PlayerActionListener actionListener;

    /**
     * Position of the most recently attached item. Loader results for any other position are
     * ignored.
     */
    private int currentPosition;

    /**
     * Parsed lyrics of the last attached item that had lyrics; updateLyricTime reads its start
     * time.
     */
    private MvHelper.LyricsData lyricLoader;

    private KSongLrcView lrcView;

    /**
     * Last whole second seen by updateLyricTime, null before the first call, so repeated ticks
     * within one second are skipped.
     */
    private Integer lastLrcSecond;

    /**
     * Animation queue for the current row only. It is replaced on each attach and stopped by
     * releaseAnimator.
     */
    private GiftAnimationQueue animator;

    /**
     * Gift rank pages keyed by mv id. Entries stay after scrolling, so a rebound row shows its
     * total without a new request.
     */
    private final ArrayMap<Long, RewardUserPage> animators = new ArrayMap<>();

    /**
     * The sender is the user base from UserManager, and nothing is sent if it is null. The loader
     * captures currentPosition at the moment of selection, so the result is discarded if another
     * item has become current.
     */
    private final OpusDetailGiftPanel.GiftSelectListener giftListener = new OpusDetailGiftPanel.GiftSelectListener() {
        @Override
        public void onGiftSelected(BaseUserInfo target, GiftItem gift, int qty, Long mvId) {
            final BaseUserInfo musicOwner = UserManager.getInstance().getUserBase();

            if (null == musicOwner) {
                return;
            }

            new MvLoader(currentPosition, mvId, loaderCallback).submitRating(musicOwner, target, gift, qty);
        }
    };

    /**
     * Responses arrive asynchronously. Each callback checks both position and mv id, because a
     * position can later hold a different feed item.
     */
    private final MvLoader.MvLoadCallback loaderCallback = new MvLoader.MvLoadCallback() {
        @Override
        public void onDetailLoaded(int position, long songId, RewardUserPage info) {
            if ((position != currentPosition) || null == info) {
                return;
            }
            final FeedItem item = getItem(position);

            if (songId != item.mv.id) {
                return;
            }
            // Cached under the mv id, then the row is rebound so onBindItem shows the new total.
            animators.put(songId, info);
            // 刷新送礼信息
            MvListAdapter.this.notifyItemChanged(position);
        }

        @Override
        public void onRatingLoaded(int position, long songId, GiftMessage gift, GiftTransaction transaction) {
            if (position != currentPosition) {
                return;
            }

            // No queue after releaseAllPlayers, so there is nothing to animate.
            if (null == animator) {
                return;
            }
            final FeedItem item = getItem(position);

            if (songId != item.mv.id) {
                return;
            }

            // The sent gift is queued for animation, then the panel's wallet shows the points and
            // coins left from the transaction.
            animator.enqueueGift(gift, true);
            giftDialog.showWallet(transaction.pointRemain, transaction.coinRemain);
        }

        @Override
        public void onChorusLoaded(int position, long songId, List<GiftMessage> giftMessages) {
            if (position != currentPosition) {
                return;
            }
            // A null or empty list is ignored.
            if (null == animator || null == giftMessages || giftMessages.isEmpty()) {
                return;
            }
            final FeedItem item = getItem(position);

            if (songId != item.mv.id) {
                return;
            }
            animator.enqueueGifts(giftMessages);
        }
    };

    /**
     * Below 1000 the plain number is shown; below 10000 the value is in thousands with two
     * decimals (1500 gives "1.50k"); above that it is in units of ten thousand (25000 gives
     * "2.50w"). The decimal separator follows the default locale.
     */
    private String formatCount(int fans) {
        if (fans < 1000) {
            return String.valueOf(fans);
        } else if (fans < 10000) {
            return String.format(Locale.getDefault(), "%.2fk", fans / 1000.0f);
        } else {
            return String.format(Locale.getDefault(), "%.2fw", fans / 10000.0f);
        }
    }

    public MvListAdapter(Context context, ITXVodPlayListener playListener, PlayerActionListener actionListener) {
        this.playListener = playListener;

        this.actionListener = actionListener;

        // The panel is created once and bound to giftListener here.
        giftDialog = new OpusDetailGiftPanel(context);

        giftDialog.setListener(giftListener);
    }

    /**
     * Stops and clears the queue; a second call does nothing.
     */
    private void releaseAnimator() {
        if (null == animator) {
            return;
        }
        animator.stop();
        animator = null;
    }

    /**
     * Stops every player with stopPlay(true), empties the list and stops the gift queue. Later
     * attaches create new players.
     */
    public void releaseAllPlayers() {
        for (MvPlayerHolder player : playerItems) {
            player.player.stopPlay(true);
        }
        playerItems.clear();
        releaseAnimator();
    }

    /**
     * With no author, the avatar and second argument are both empty. Otherwise medal type 3
     * supplies the second argument, using its resource if that is non-empty and its image if not,
     * or empty text when there is no such medal.
     */
    private void bindAuthor(MvViewHolder holder, FeedItem item) {
        final BaseUserInfo userInfo = item.mv.user;

        if (null == userInfo) {
            holder.avatarView.setAvatar("", "");
            return;
        }
        final SpaceBadgeItem medal = userInfo.findMedal(3);

        String media = "";
        if (null != medal) {
            if (!TextUtils.isEmpty(medal.resource)) {
                media = medal.resource;
            } else {
                media = medal.image;
            }
        }
        holder.avatarView.setAvatar(item.mv.user.avatarUrl, media);
    }

    /**
     * Binds text only; playback starts in onViewAttachedToWindow. Progress is reset because the
     * holder may be reused, and the gift total stays blank until loadDetail has returned for this
     * mv id.
     */
    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        final FeedItem item = getItem(position);

        final MvViewHolder viewHolder = (MvViewHolder) holder;

        bindAuthor(viewHolder, item);

        viewHolder.likeText.setText(formatCount(item.likeNum));

        viewHolder.likeIcon.setImageResource(item.hasLiked ? R.drawable.mv_item_liked : R.drawable.mv_item_like);

        viewHolder.commentText.setText(formatCount(item.commentNum));

        viewHolder.songTitle.setText(item.mv.title);

        viewHolder.songIntro.setText(item.content);

        viewHolder.progressBar.setProgress(0);

        final RewardUserPage animator = animators.get(item.mv.id);

        if (null != animator) {
            viewHolder.giftText.setText(String.valueOf(animator.total));
        } else {
            viewHolder.giftText.setText("");
        }
    }

    /**
     * playCount holds the adapter position assigned when the player was created, and the first
     * holder with that position is returned.
     */
    @Nullable
    public MvPlayerHolder findPlayerByPosition(int position) {
        MvPlayerHolder item;
        for (int index = 0; index < playerItems.size(); ++index) {
            item = playerItems.get(index);

            if (item.playCount == position) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches by identity and returns null once the holder has been removed.
     */
    @Nullable
    public MvPlayerHolder findPlayerByPlayer(TXVodPlayer player) {
        MvPlayerHolder item;
        for (int index = 0; index < playerItems.size(); ++index) {
            item = playerItems.get(index);

            if (item.player == player) {
                return item;
            }
        }
        return null;
    }

    /**
     * Every clickable child and the row itself register this holder, so all taps reach
     * onItemClick.
     */
    private class MvViewHolder extends LoadMoreAdapter<FeedItem>.ItemHolder {

        TXCloudVideoView playerView;

        UserAvatarLayout avatarView;

        TextView likeText;

        ImageView likeIcon;

        TextView giftText;

        TextView commentText;

        TextView songTitle;

        TextView songIntro;

        ProgressBar progressBar;

        KSongLrcView lyricsView;

        View playButton;

        KSongGiftBar giftBar;

        LottieAnimationView lottieView;

        SVGAImageView svgaView;

        public MvViewHolder(View itemView) {
            super(itemView);

            playerView = itemView.findViewById(R.id.mv_item_video);

            avatarView = itemView.findViewById(R.id.mv_item_avatar);

            likeText = itemView.findViewById(R.id.mv_item_like_text);

            likeIcon = itemView.findViewById(R.id.mv_item_like);

            giftText = itemView.findViewById(R.id.mv_item_gift_text);

            commentText = itemView.findViewById(R.id.mv_item_comment_text);

            songTitle = itemView.findViewById(R.id.mv_item_song_title);

            songIntro = itemView.findViewById(R.id.mv_item_song_intro);

            progressBar = itemView.findViewById(R.id.mv_item_progress_bar);

            playButton = itemView.findViewById(R.id.mv_item_play);

            giftBar = itemView.findViewById(R.id.mv_item_gift_bar);

            lottieView = itemView.findViewById(R.id.mv_item_lottie_animation_view);

            svgaView = itemView.findViewById(R.id.mv_item_svga_animation_view);

            lyricsView = itemView.findViewById(R.id.mv_record_lyrics);

            lyricsView.setIcons("", -1);

            lyricsView.setColors(itemView.getResources().getColor(R.color.mv_lyrics_chorus_mine),
                    itemView.getResources().getColor(R.color.mv_lyrics_chorus_other),
                    itemView.getResources().getColor(R.color.mv_lyrics_chorus_all));

            lyricsView.setDisplayRowCount(5);

            avatarView.setOnClickListener(this);

            likeIcon.setOnClickListener(this);

            playButton.setOnClickListener(this);

            itemView.findViewById(R.id.mv_item_gift).setOnClickListener(this);

            itemView.findViewById(R.id.mv_item_comment).setOnClickListener(this);

            itemView.findViewById(R.id.mv_item_share).setOnClickListener(this);

            itemView.findViewById(R.id.mv_item_sing).setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        /**
         * Dispatches on view id. Avatar opens a chat with the author, and like is forwarded only
         * if not yet liked. Play resumes the player and hides the button, and gift opens the
         * shared panel. Comment, share and sing go to actionListener, and any other tap pauses
         * playback. Play and pause do nothing when no player exists at the position.
         */
        @Override
        protected void onItemClick(View v, int position) {
            final int viewId = v.getId();
            if (R.id.mv_item_avatar == viewId) {
                final FeedItem item = getItem(position);
                FeedItem.MvInfo mvInfo = item.mv;
                if (null != mvInfo.user) {
                    OpusUtils.showChatDialog(v.getContext(), mvInfo.user.userId);
                }
                return;
            }

            if (R.id.mv_item_like == viewId) {
                // 已经点过赞了
                if (getItem(position).hasLiked) {
                    return;
                }
                if (null != actionListener) {
                    actionListener.onLike(position);
                }
                return;
            }

            if (R.id.mv_item_play == viewId) {
                final MvPlayerHolder player;
                if (null == (player = findPlayerByPosition(position))) {
                    return;
                }
                player.player.resume();
                v.setVisibility(View.GONE);
            } else if (R.id.mv_item_gift == viewId) {
                final FeedItem item = getItem(position);
                final FeedItem.MvInfo mvInfo = item.mv;
                if (null == mvInfo || null == mvInfo.user) {
                    return;
                }
                OpusDetailGiftPanel dialog = giftDialog;
                // The MV id is passed here.
                dialog.setTargetUserId(mvInfo.id);
                dialog.sendGift(mvInfo.user);
                dialog.show();
            } else if (R.id.mv_item_comment == viewId) {
                if (null != actionListener) {
                    actionListener.onComment(position);
                }
            } else if (R.id.mv_item_share == viewId) {
                if (null != actionListener) {
                    actionListener.onShare(position);
                }
            } else if (R.id.mv_item_sing == viewId) {
                if (null != actionListener) {
                    actionListener.onSing(position);
                }
            } else {
                // 点击其他区域暂停播放
                final MvPlayerHolder player;
                if (null == (player = findPlayerByPosition(position))) {
                    return;
                }
                player.player.pause();
                // Only the row itself reaches this branch, so the play button is found among its
                // children.
                final View icon = v.findViewById(R.id.mv_item_play);
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MvViewHolder(inflater.inflate(R.layout.mv_list_item, parent, false));
    }

    /**
     * Hides the play button, then reuses or creates the player for this position and starts
     * playback. It then makes the position current, loads lyrics, replaces the gift queue and
     * requests the gift list and rank.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        final int position = holder.getAbsoluteAdapterPosition();

        Logger.log("MVList", "onViewAttachedToWindow: " + position);

        final FeedItem item = getItem(position);

        final MvViewHolder viewHolder = (MvViewHolder) holder;

        // 视频没有加载进来之前隐藏播放按钮
        viewHolder.playButton.setVisibility(View.GONE);

        MvPlayerHolder playerInfo = findPlayerByPosition(position);

        // 该位置还没有播放器时新建一个
        if (null == playerInfo) {
            // A new player gets no rotation, aspect-fit rendering, the shared listener, looping,
            // and a disk cache of up to 100 items in the VOD directory, and it renders into this
            // row's video view.
            final TXVodPlayer player = new TXVodPlayer(AppContext.get());

            // 0：不旋转
            player.setRenderRotation(0);

            // 1：按视频比例适配显示
            player.setRenderMode(1);

            player.setVodListener(playListener);

            player.setLoop(true);

            // 指定VOD的播放器缓存数据目录
            TXVodPlayConfig config = new TXVodPlayConfig();

            config.setCacheFolderPath(FileUtils.vodPlayDir());

            config.setMaxCacheItems(100);

            player.setConfig(config);

            playerInfo = new MvPlayerHolder();

            playerInfo.url = item.mv.playUrl;

            playerInfo.player = player;

            playerInfo.playCount = position;

            playerInfo.coverView = viewHolder.playerView;

            player.setPlayerView(viewHolder.playerView);

            playerItems.add(playerInfo);
        } else {
            // An existing player keeps its view but takes the item's current URL, because the item
            // at this position may have changed.
            playerInfo.url = item.mv.playUrl;
        }

        // actionListener must be non-null here, and auto play is re-read on every attach.
        playerInfo.player.setAutoPlay(!actionListener.isAutoPlayDisabled());

        // Called on every attach, including for a reused player.
        playerInfo.player.startPlay(playerInfo.url);

        // Set before the loaders start so their callbacks match this position.
        currentPosition = position;

        final boolean hasLyrics = hasLyrics(item.mv);

        lrcView = viewHolder.lyricsView;

        lrcView.setVisibility(hasLyrics ? View.VISIBLE : View.GONE);

        // lyricInfo is JSON for MvHelper.LyricsData; the parsed result is kept for
        // updateLyricTime. Without lyrics, lyricLoader keeps the previous item's data, but
        // updateLyricTime checks hasLyrics first.
        if (hasLyrics) {
            // 解析歌词数据
            lyricLoader = JSONUtil.fromJson(item.mv.lyricInfo, MvHelper.LyricsData.class);

            lrcView.setLeftAvatar(lyricLoader.creatorAvatar);

            // 加载歌词内容
            lrcView.setLrcRows(lyricLoader.toLyricLines());
        }

        // 一个视频对应一个动画列表
        releaseAnimator();

        // The new queue uses this row's Lottie and SVGA views and gift bar, so only the current
        // row animates.
        animator = new GiftAnimationQueue(viewHolder.lottieView, viewHolder.svgaView, viewHolder.giftBar);

        // Both requests share one loader keyed by position and mv id, and their results reach
        // loaderCallback.
        MvLoader loader = new MvLoader(position, item.mv.id, loaderCallback);

        loader.loadChorusList();

        loader.loadDetail();
    }

    /**
     * Loops so that every holder at this position is stopped and removed, not just the first one
     * found. The gift queue is left running.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        final int position = holder.getAbsoluteAdapterPosition();
        Logger.log("MVList", "onViewDetachedFromWindow: " + position);
        MvPlayerHolder playerInfo;
        while (null != (playerInfo = findPlayerByPosition(position))) {
            playerInfo.player.stopPlay(true);
            playerItems.remove(playerInfo);
            final String log = "destroyPlayerInfo " + position;
            Logger.log("MVList", log);
        }
    }

    /**
     * Any non-empty lyricInfo counts, without parsing it.
     */
    public boolean hasLyrics(FeedItem.MvInfo mvInfo) {
        // 是否有歌词
        return !TextUtils.isEmpty(mvInfo.lyricInfo);
    }

    /**
     * Works in whole seconds so lyrics update at most once per second. For example, 12345 ms gives
     * second 12, a later 12900 is skipped, and 13010 proceeds. The second is recorded even when
     * the MV has no lyrics. The line is chosen at lyricLoader.start minus leadInMs plus
     * playedTime.
     */
    public void updateLyricTime(KSongLrcView lrcView, FeedItem.MvInfo mvInfo, int playedTime) {
        int currentSecond = playedTime / 1000;

        Integer lastSecond = lastLrcSecond;

        // 取整，减少调用
        if (null != lastSecond && lastSecond == currentSecond) {
            return;
        }

        lastLrcSecond = currentSecond;

        if (!hasLyrics(mvInfo)) {
            return;
        }

        // 按歌词起始时间和前导时长修正当前时间
        lrcView.updateCurrentLine(lyricLoader.start - KSongLrcLayout.leadInMs + playedTime, false);
    }

    /**
     * Actions the adapter passes to its host. isAutoPlayDisabled is read on each attach.
     */
    public interface PlayerActionListener {
        void onLike(int position);

        void onShare(int position);

        void onComment(int position);

        void onSing(int position);

        boolean isAutoPlayDisabled();
    }

    /**
     * Tied to one position and mv id, which it passes back with every result so the receiver can
     * drop stale ones.
     */
    public static class MvLoader {

        public interface MvLoadCallback {

            void onDetailLoaded(int position, long songId, RewardUserPage info);

            void onRatingLoaded(int position, long songId, GiftMessage gift, GiftTransaction transaction);

            void onChorusLoaded(int position, long songId, List<GiftMessage> gifts);
        }

        final int position;

        final long mvId;

        /**
         * Held weakly; if the callback has been collected, results are dropped without notice.
         */
        final WeakReference<MvLoadCallback> callback;

        public MvLoader(int position, long mvId, MvLoadCallback callback) {
            this.position = position;
            this.mvId = mvId;
            this.callback = new WeakReference<>(callback);
        }

        /**
         * Fetches the gift rank, keeps only its first five entries and reports the page. The
         * parsed page and its list must be non-null. Errors only show a toast.
         */
        public void loadDetail() {
            ApiClient.getSongGiftRank(mvId, new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    // 解析JSON
                    final RewardUserPage info = JSONUtil.fromJson(data, RewardUserPage.class);

                    if (info.list.size() > 5) {
                        info.list = info.list.subList(0, 5);
                    }
                    MvLoadCallback callback = MvLoader.this.callback.get();
                    if (null != callback) {
                        callback.onDetailLoaded(position, mvId, info);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtil.showToast(message);
                }
            });
        }

        /**
         * Fetches the MV's gift messages and reports them; errors only show a toast.
         */
        public void loadChorusList() {
            ApiClient.getSongGiftList(mvId, new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    // 解析JSON
                    final List<GiftMessage> messages = JSONUtil.fromJsonList(data, new TypeToken<List<GiftMessage>>() {
                    });

                    final MvLoadCallback callback = MvLoader.this.callback.get();

                    if (null != callback) {
                        callback.onChorusLoaded(position, mvId, messages);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtil.showToast(message);
                }
            });
        }

        /**
         * Sends giftQty of the gift to toUser for this MV, with null as the fourth argument. On
         * success it builds a GiftMessage from sender, receiver, gift and count, reports it with
         * the parsed transaction, then reloads the rank so the total updates. The reload runs only
         * while the callback is alive.
         */
        public void submitRating(BaseUserInfo fromUser, final BaseUserInfo toUser, GiftItem gift, int giftQty) {
            // 送礼
            KSongHelper.sendKSongRequest(toUser, gift, giftQty, null, mvId, new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    // 解析JSON
                    final GiftTransaction info = JSONUtil.fromJson(data, GiftTransaction.class);

                    // 转换为消息
                    final GiftMessage message = new GiftMessage();

                    message.fromUser = fromUser;

                    message.toUser = toUser;

                    message.gift = gift;

                    message.giftQty = giftQty;

                    final MvLoadCallback callback = MvLoader.this.callback.get();

                    if (null != callback) {
                        callback.onRatingLoaded(position, mvId, message, info);
                        // 刷新送礼榜信息
                        loadDetail();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtil.showToast(message);
                }
            });
        }
    }
}
