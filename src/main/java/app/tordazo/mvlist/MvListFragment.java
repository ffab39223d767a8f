/*
 * Pages through a feed of MV items with one video player per page. Items come from MvListViewModel
 * through LiveData observers, and like results come back the same way. Once a page settles, the
 * page transformer picks up that page's views and player. The page-change callback rewinds and
 * pauses the player of the page being left. Playback follows two flags, hidden and stopped, and
 * the fragment starts nothing while either is set. A download callback, added in onCreateView and
 * removed in onDestroyView, drives a progress dialog for the current item's song.
 */
package app.tordazo.mvlist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.common.dialog.ProgressDialog;
import app.tordazo.guide.BaseGuide;
import app.tordazo.guide.GuidePrefs;
import app.tordazo.guide.MvListGuide;
import app.tordazo.ksong.view.KSongLrcView;
import app.tordazo.main.FeedItem;
import app.tordazo.model.SongInfo;
import app.tordazo.mv.MvHelper;
import app.tordazo.mv.dialog.CommentDialog;
import app.tordazo.mv.dialog.MoreDialog;
import app.tordazo.mv.dialog.MvDetailDialog;
import app.tordazo.music.download.DownloadCallback;
import app.tordazo.music.download.DownloadManager;
import app.tordazo.opus.player.PlayerManager;
import app.tordazo.search.SearchActivity;

import com.binioter.guideview.GuideBuilder;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import common.app.core.log.Logger;

import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MvListFragment extends BaseFragment implements ITXVodPlayListener {

    protected SwipeRefreshLayout refreshLayout;
    private ViewPager2 viewPager;
    private MvListAdapter adapter;
    private MvListViewModel viewModel;
    /**
     * Player of the page the transformer last settled on. onPlayEvent compares against it to
     * ignore UI updates from other pages' players, and the lifecycle hooks pause or resume only
     * this one.
     */
    private TXVodPlayer player;
    private TXCloudVideoView videoView;
    private View playButton;
    private ProgressBar progressBar;
    private KSongLrcView lyricsView;
    /**
     * Last index from onPageSelected; the transformer uses it to look up the adapter's player
     * holder for the settled page.
     */
    private int currentPosition;
    /**
     * hidden mirrors onHiddenChanged and stopped is true between onPause and onResume;
     * isPlaybackBlocked combines the two.
     */
    private boolean hidden;
    private boolean stopped;

    /**
     * Created lazily on the first pending download for the current item and reused afterwards; the
     * progress, complete and error callbacks act only while it is showing.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and its LiveData outlive view recreation but
        // not the fragment itself.
        viewModel = new ViewModelProvider(this).get(MvListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mv_list_fragment, container, false);
        refreshLayout = view.findViewById(R.id.mv_list_refresh);
        // Shows the spinner at once; onSongsLoaded clears it whether the load succeeds or fails.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this::refreshList);
        viewPager = view.findViewById(R.id.mv_list_view_pager);
        adapter = new MvListAdapter(getContext(), this, pagerCallback);
        viewPager.setAdapter(adapter);
        // 滑动后暂停前面的播放器
        viewPager.registerOnPageChangeCallback(pageListener);
        // ViewPager2 calls this for every attached page on each scroll frame with the page's
        // offset from the current one, so only a page at exactly offset 0 rebinds the cached views
        // and player.
        viewPager.setPageTransformer((mvItemView, position) -> {
            Logger.debug("MVList", "transformPage pisition = " + position + " mCurrentPosition" + currentPosition);
            if (position != 0) {
                return;
            }
            videoView = mvItemView.findViewById(R.id.mv_item_video);
            progressBar = mvItemView.findViewById(R.id.mv_item_progress_bar);
            playButton = mvItemView.findViewById(R.id.mv_item_play);
            lyricsView = mvItemView.findViewById(R.id.mv_record_lyrics);
            // Looked up by currentPosition, which onPageSelected sets; if the adapter has no
            // holder for that index yet, player keeps its previous value.
            MvPlayerHolder holder = adapter.findPlayerByPosition(currentPosition);
            if (holder != null) {
                if (!isPlaybackBlocked()) {
                    holder.player.resume();
                }
                player = holder.player;
            }
            // The guide is anchored to the sing button on the settled page; showGuide returns
            // early after the guide has been dismissed once.
            View recordSing = mvItemView.findViewById(R.id.mv_item_sing);
            showGuide(recordSing);
        });
        // Paired with the removal in onDestroyView under the same tag, so getDownloadTag must return a stable
        // value.
        registerMusicListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMusicListener();
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
        // After the adapter's players are released, the current player is stopped and set to null,
        // so later pausePlayback or onPlayEvent checks skip it.
        adapter.releaseAllPlayers();
        if (player != null) {
            player.stopPlay(true);
            player = null;
        }
        viewPager.unregisterOnPageChangeCallback(pageListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Stored before acting so isPlaybackBlocked sees the new state; unhiding resumes only if
        // the fragment is not also paused.
        this.hidden = hidden;
        if (hidden) {
            pausePlayback();
        } else if (!stopped) {
            resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before pausing so the adapter's isAutoPlayDisabled check reports blocked from here
        // on.
        stopped = true;
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        if (!hidden) {
            resumePlayback();
        }
    }

    /**
     * Each of these may still be null before the first page settles, or after onDestroyView has
     * cleared videoView and player.
     */
    private void pausePlayback() {
        if (videoView != null) {
            videoView.onPause();
        }
        if (player != null) {
            player.pause();
        }
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void resumePlayback() {
        if (videoView != null) {
            videoView.onResume();
        }
        if (player != null) {
            player.resume();
        }
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        // Every resume also stops PlayerManager's playback, whatever it was playing.
        PlayerManager playerManager = PlayerManager.getInstance();
        playerManager.stopPlayback();
    }

    /**
     * True while paused by the lifecycle or hidden; the transformer and the adapter's
     * isAutoPlayDisabled consult it before starting playback.
     */
    private boolean isPlaybackBlocked() {
        return stopped || hidden;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are bound to the view lifecycle, so they detach with the view; a recreated
        // view at once receives the last posted value, and refreshList then asks for a fresh load.
        viewModel.getSongs().observe(getViewLifecycleOwner(), this::onSongsLoaded);
        viewModel.getPlayRecords().observe(getViewLifecycleOwner(), this::onPlayCountLoaded);
        refreshList();
    }

    /**
     * On failure only the spinner stops and the current items stay. On success, null data becomes
     * an empty list so setItems always gets a list, and the pager jumps back to the first page
     * without animation.
     */
    protected void onSongsLoaded(Result<List<FeedItem>> listResult) {
        refreshLayout.setRefreshing(false);
        if (!listResult.isSuccess()) {
            return;
        }
        if (listResult.data == null) {
            listResult.data = new ArrayList<>();
        }
        adapter.setItems(listResult.data);
        viewPager.setCurrentItem(0, false);
    }

    /**
     * data holds {songId, position} as posted by reportPlayed. Example: {42, 3} with 5 items marks
     * item 3 liked and adds one to likeNum only if item 3 still has id 42. With just 3 items, the
     * size check drops it.
     */
    private void onPlayCountLoaded(Result<long[]> listResult) {
        if (!listResult.isSuccess()) {
            return;
        }
        long songId = listResult.data[0];
        long position = listResult.data[1];
        if (adapter.getItemCount() <= position) {
            return;
        }
        FeedItem item = adapter.getItem((int) position);
        if (item.id != songId) {
            return;
        }
        item.hasLiked = true;
        item.likeNum = item.likeNum + 1;
        // The item is changed in place either way; only the page currently shown is redrawn.
        if (viewPager.getCurrentItem() != position) {
            return;
        }
        adapter.notifyItemChanged((int) position);
    }

    /**
     * Events arrive from any page's player, so UI updates first check that the event comes from
     * the current player, while holder lookups match by player instance.
     */
    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        if (player == txVodPlayer) {
            Logger.info("MVList", "onPlayEvent, event prepared, player = " + txVodPlayer);
        }
        // 播放进度
        if (event == 2005) {
            if (player == txVodPlayer) {
                int progress = bundle.getInt("EVT_PLAY_PROGRESS_MS");
                int total = bundle.getInt("EVT_PLAY_DURATION_MS");
                // Progress is turned into a percentage, and a zero duration gives 0 instead of
                // dividing by zero. Example: 30000 of 120000 ms gives 25.
                progressBar.setProgress(total == 0 ? 0 : progress * 100 / total);
                // Lyrics are timed against the item on the pager's current page, using the same
                // progress in milliseconds.
                adapter.updateLyricTime(lyricsView, adapter.getItem(viewPager.getCurrentItem()).mv, progress);
            }
        // 收到首个 I 帧
        } else if (event == 2003) {
            // Marks the matching holder, whichever page it belongs to, so the begin event below
            // can tell a first frame has already been rendered.
            MvPlayerHolder holder = adapter.findPlayerByPlayer(txVodPlayer);
            if (holder != null) {
                holder.firstFrameShown = true;
            }
            if (player == txVodPlayer) {
                Logger.info("MVList", "onPlayEvent, event I FRAME, player = " + txVodPlayer);
            }
        // 开始播放
        } else if (event == 2004) {
            MvPlayerHolder holder = adapter.findPlayerByPlayer(txVodPlayer);
            if (holder != null && holder.firstFrameShown) {
                Logger.info("MVList", "onPlayEvent, event begin, cover remove");
            }
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
    }

    /**
     * The 100 ms post is queued on the target view, and the activity is read again inside because
     * the fragment may have been detached by then. The component receives its host only after
     * show.
     */
    protected void showGuide(View view) {
        if (GuidePrefs.isMvListGuided()) {
            return;
        }
        view.postDelayed(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(view);
            builder.setAlpha(80);
            builder.setOutsideTouchable(true);
            builder.setAutoDismiss(false);
            builder.setOnVisibilityChangedListener(new GuideDismissListener(this));
            BaseGuide guide = new MvListGuide();
            builder.addComponent(guide);
            com.binioter.guideview.Guide guideView = builder.createGuide();
            guideView.setShouldCheckLocInWindow(true);
            guideView.show(activity);
            guide.setHost(guideView);
        }, 100L);
    }

    /**
     * Opens the more dialog for the page currently shown; an empty list returns early, which also
     * keeps getItem from an out-of-range index.
     */
    public void showDownloadDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            return;
        }
        FeedItem item = adapter.getItem(viewPager.getCurrentItem());
        MoreDialog moreDialog = new MoreDialog(context);
        moreDialog.bind(item);
        moreDialog.show();
    }

    //************************************************ Listener ************************************************

    public void refreshList() {
        // Null before onCreateView has run; otherwise the spinner is shown and loadSongs posts its
        // result to the songs observer.
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(true);
        viewModel.loadSongs();
    }

    /**
     * When this fires, player still refers to the previous page's player until the transformer
     * replaces it, so that player is rewound to the start and paused.
     */
    private final ViewPager2.OnPageChangeCallback pageListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            currentPosition = position;
            Logger.debug("MVList", "滑动后，让之前的播放器暂停，mTXVodPlayer = " + player);
            if (player != null) {
                player.seek(0);
                player.pause();
            }
        }
    };

    /**
     * Hooks the adapter calls with a page index; each reads the item from the adapter at that
     * index.
     */
    private final MvListAdapter.PlayerActionListener pagerCallback = new MvListAdapter.PlayerActionListener() {
        @Override
        public boolean isAutoPlayDisabled() {
            // Lets the adapter skip starting playback while the fragment is paused or hidden.
            return MvListFragment.this.isPlaybackBlocked();
        }

        @Override
        public void onSing(int position) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            FeedItem item = adapter.getItem(position);
            FeedItem.MvInfo mv = item.mv;
            // Type 0 opens search with the MV title. Any other type enqueues the item's music and
            // opens it here only when enqueue returns a song; otherwise nothing opens here, and
            // musicListener's onComplete opens it if its dialog is showing.
            if (mv.type == 0) {
                SearchActivity.launchWithWords(context, 0, 2, mv.title);
            } else {
                SongInfo song = DownloadManager.getInstance().enqueue(item.toMusicItem());
                if (song != null) {
                    MvHelper.openByType(getContext(), song);
                }
            }
        }

        @Override
        public void onShare(int position) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            FeedItem item = adapter.getItem(position);
            MvDetailDialog detailDialog = new MvDetailDialog(activity);
            detailDialog.setFeedItem(item);
            detailDialog.show();
        }

        @Override
        public void onLike(int position) {
            // The like request goes through reportPlayed, and its result returns to
            // onPlayCountLoaded together with this position.
            viewModel.reportPlayed(adapter.getItem(position).id, position);
        }

        @Override
        public void onComment(int position) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            FeedItem item = adapter.getItem(position);
            // moreDialogListener redraws whichever page is current when the dialog reports a
            // refresh.
            CommentDialog moreDialog = new CommentDialog(activity, moreDialogListener);
            moreDialog.bind(item);
            moreDialog.show();
        }
    };

    private final CommentDialog.RefreshListener moreDialogListener = new CommentDialog.RefreshListener() {
        @Override
        public void onRefresh() {
            adapter.notifyItemChanged(viewPager.getCurrentItem());
        }
    };

    /**
     * Only onPending opens the dialog, and only for the current page's MV while playback is not
     * blocked; the later callbacks act on any dialog that exists, without checking the song again.
     */
    private final DownloadCallback musicListener = new DownloadCallback() {
        @Override
        public void onPending(SongInfo songInfo) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            if (isPlaybackBlocked()) {
                return;
            }
            if (adapter.getItemCount() == 0) {
                return;
            }
            // Compares the current item's mv id as a string with the download's songId, so
            // downloads for other items show no dialog.
            if (!TextUtils.equals(String.valueOf(adapter.getItem(viewPager.getCurrentItem()).mv.id), songInfo.songId)) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            // The reused dialog is reset to 0 before each show.
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        public void onProgress(SongInfo songInfo, long downloadedLength, long totalLength) {
            if (progressDialog == null) {
                return;
            }
            // A zero total becomes 0 of 1, which shows 0% instead of dividing by zero. Example:
            // 512 of 2048 bytes gives 25; the product is computed in long.
            if (totalLength == 0) {
                totalLength = 1L;
                downloadedLength = 0L;
            }
            int percent = (int) (downloadedLength * 100 / totalLength);
            if (progressDialog.isShowing()) {
                progressDialog.setProgress(percent);
            }
        }

        @Override
        public void onStopped(SongInfo songInfo) {

        }

        @Override
        public void onComplete(SongInfo songInfo) {
            if (progressDialog == null) {
                return;
            }
            // The song opens only if the dialog is still up, so once the dialog has been dismissed
            // a finished download opens nothing here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                MvHelper.openByType(getContext(), songInfo);
            }
        }

        @Override
        public void onError(SongInfo songInfo, Throwable error) {
            if (progressDialog == null) {
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                ToastUtil.showToast(error.getMessage());
            }
        }
    };

    /**
     * Protected so a subclass can register its download callback under a different tag.
     */
    protected String getDownloadTag() {
        return "Main_MVListFragment_Download";
    }

    private void registerMusicListener() {
        DownloadManager.getInstance().addCallback(getDownloadTag(), musicListener);
    }

    private void unregisterMusicListener() {
        DownloadManager.getInstance().removeCallback(getDownloadTag());
    }
}
