/*
 * Base screen for a paged song list: a swipe-to-refresh RecyclerView backed by MusicListAdapter,
 * filled through ApiClient.searchCommand. Each request uses the subclass's api key and request
 * type. refresh loads page 1 and replaces the rows, while loadMore asks for page + 1 and appends.
 * The adapter is registered with DownloadManager under a tag built from the request type while the
 * view exists. Row actions open an audition screen for the song, or join a singing room and close
 * the activity.
 */
package app.tordazo.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.SongInfo;
import app.tordazo.music.download.DownloadManager;
import app.tordazo.music.list.MusicListAdapter;
import app.tordazo.mv.MVAuditionActivity;
import app.tordazo.mv.MvHelper;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMusicFragment extends BaseFragment implements MusicListAdapter.ItemActionListener {

    protected MusicListAdapter adapter;
    protected int fromType;
    private String tag;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View loadingView;
    private View emptyView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has built the adapter that the refresh
        // callbacks use.
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag includes the request type, for example MusicBaseFragment_2 for type 2. It is the
        // key under which the adapter is added to and removed from DownloadManager.
        tag = "MusicBaseFragment_" + getRequestType();

        Bundle bundle = getArguments();
        // fromType falls back to 0 when there are no arguments or no fromType entry. It is passed
        // to the adapter.
        fromType = bundle != null ? bundle.getInt("fromType", 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.music_base_fragment, container, false);
        loadingView = contentView.findViewById(R.id.circle_progressBar_layout);
        emptyView = contentView.findViewById(R.id.empty_layout);

        refreshLayout = contentView.findViewById(R.id.music_swipe_refresh);
        refreshLayout.setOnRefreshListener(this::refresh);

        recyclerView = contentView.findViewById(R.id.music_recycler);
        adapter = new MusicListAdapter(getSourceType(), fromType);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        adapter.bindRecyclerView(recyclerView);
        // Load-more stays off until a request returns a non-empty page.
        adapter.setHasMore(false);
        // The empty view shows whenever the adapter reports zero items, for example after a
        // refresh returns an empty list.
        adapter.setDataChangeListener(count -> emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE));
        adapter.setLoadMoreListener(this::loadMore);

        // Registered here under tag and removed in onDestroyView under the same tag.
        registerAdapter();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterAdapter();
    }

    /**
     * The next page is requested; page is incremented only when the request succeeds.
     */
    protected void loadMore() {
        // After refresh sets page to 1, this asks for page 2. If that request fails, the next call
        // asks for page 2 again.
        ApiClient.searchCommand(getApiKey(), null, getRequestType(),
                page + 1, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String resultData) {
                        List<SongInfo> result = JSONUtil.fromJsonList(resultData,
                                new TypeToken<List<SongInfo>>() {
                                });
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        page++;
                        adapter.addAll(result);

                        // An empty page turns load-more off. Any non-empty page keeps it on,
                        // however short.
                        adapter.setHasMore(result.size() != 0);
                    }

                    @Override
                    public void onError(int responseCode, String errMsg) {
                        ToastUtil.showToast(errMsg);
                        // Only the adapter's loading state is reset here. The loading view and
                        // refresh indicator are cleared by finishLoading on the refresh path.
                        adapter.finishLoading();
                    }
                });
    }

    /**
     * Number of the last page loaded. refresh sets it to 1 and a successful loadMore adds 1.
     */
    private int page;

    /**
     * Hides the initial loading view and stops the pull-to-refresh indicator. Each step checks the
     * current state first, so calling this again changes nothing.
     */
    protected void finishLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    protected void refresh() {
        // page goes back to 1 as soon as the request is sent, not when it returns.
        page = 1;
        ApiClient.searchCommand(getApiKey(), null, getRequestType(),
                page, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String resultData) {
                        List<SongInfo> result = JSONUtil.fromJsonList(resultData,
                                new TypeToken<List<SongInfo>>() {
                                });
                        if (result == null) {
                            result = new ArrayList<>();
                        }

                        // setItems replaces every row, including any that loadMore had appended.
                        adapter.setItems(result);
                        adapter.setHasMore(result.size() != 0);
                        finishLoading();
                    }

                    @Override
                    public void onError(int responseCode, String errMsg) {
                        ToastUtil.showToast(errMsg);
                        finishLoading();
                    }
                });
    }

    protected void registerAdapter() {
        DownloadManager.getInstance().addCallback(tag, adapter);
    }

    protected void unregisterAdapter() {
        DownloadManager.getInstance().removeCallback(tag);
    }

    @Override
    public void onAuditionClick(SongInfo music) {
    }

    @Override
    public void onPlayClick(SongInfo music) {
        // MV songs open the MV audition screen. All other songs open MusicAuditionActivity, which
        // reloads the song by songId from the local database.
        if (MvHelper.isMvType(music.musicType)) {
            MVAuditionActivity.launch(getContext(), music);
        } else {
            MusicAuditionActivity.start(getContext(), music);
        }
    }

    @Override
    public void onSingClick(SongInfo music) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        // The activity closes only when joinRoom returns true. Otherwise the list stays open.
        if (KSongProxy.getInstance().joinRoom(KSongHelper.buildMicJoinMessage(0, music), true)) {
            activity.finish();
        }
    }

    /**
     * Default api key for the list requests. DramaMusicFragment overrides it.
     */
    protected String getApiKey() {
        return "music.hot";
    }

    protected abstract int getRequestType();

    protected abstract int getSourceType();

    public abstract String getSearchHint();

}
