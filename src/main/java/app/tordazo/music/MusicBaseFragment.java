/*
 * Shows a paged list of songs for one category, fetched by request key and category number, with a
 * progress view, an empty view and a pull-to-refresh container. onCreateView builds a SongAdapter
 * from the tab type and fromType, attaches the refresh, load-more and data listeners, and
 * registers the adapter with MusicManager. The key and fromType are set in c, so registration and
 * adapter setup rely on c having run first. Subclasses supply the category, tab type, titles and,
 * optionally, the request key.
 */
package app.tordazo.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.AppUrls;
import app.tordazo.ksong.SongRequest;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.Song;
import app.tordazo.music.adapter.SongAdapter;
import app.tordazo.music.manager.MusicManager;

public abstract class MusicBaseFragment extends BaseFragment implements SongAdapter.Listener {
    protected SongAdapter adapter;
    View emptyLayout;
    protected int fromType;

    /**
     * Built as "MusicBaseFragment_" plus the category (category 1 gives "MusicBaseFragment_1");
     * register and unregister both use it, so they act on the same MusicManager entry.
     */
    private String key;
    private View progressLayout;
    private a.s.a.m swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Last page asked for: refresh sets it to 1, and requestData increments it before each call.
     */
    private int pageIndex;

    public abstract String getSearchHint();
    protected abstract int getTabType();
    protected String getRequestKey() {
        return "music.hot";
    }
    protected abstract int getCategory();
    protected void requestData() {
        // Pre-increment means the first load after refresh asks for page 2, then 3, and so on.
        AppUrls.requestList(getRequestKey(), null, getCategory(), ++pageIndex, new LoadMoreCallback(this));
    }

    protected void hideLoading() {
        // The progress view is hidden only if it is showing, so repeat calls leave it unchanged.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout.b()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void refresh() {
        pageIndex = 1;
        AppUrls.requestList(getRequestKey(), null, getCategory(), pageIndex, new RefreshCallback(this));
    }

    protected void registerAdapter() {
        MusicManager.getInstance().registerAdapter(key, adapter);
    }

    protected void unregisterAdapter() {
        MusicManager.getInstance().unregisterAdapter(key);
    }

    @Override
    public void aa() {
        super.aa();
        // Drops this fragment's adapter from MusicManager after the base class has run.
        unregisterAdapter();
    }

    @Override
    public void b(Bundle bundle) {
        super.b(bundle);
        // Loads page 1 through refresh.
        refresh();
    }

    @Override
    public void c(Bundle bundle) {
        super.c(bundle);
        key = "MusicBaseFragment_" + getCategory();
        Bundle args = getArguments();
        // Defaults to 0 when there are no arguments or no "fromType" entry; the value is passed to
        // SongAdapter.
        fromType = args != null ? args.getInt("fromType", 0) : 0;
    }

    @Override
    public void onSongChosen(Song song) {
        Activity activity = getActivity();
        // With no activity there is nothing to finish, so the choice is ignored.
        if (activity == null) {
            return;
        }
        KSongProxy proxy = KSongProxy.getInstance();
        // The activity closes only when KSongProxy accepts the song.
        if (proxy.addSong(SongRequest.create(0, song), true)) {
            activity.finish();
        }
    }

    @Override
    public void onSongAudition(Song song) {
        MusicAuditionActivity.start(getContext(), song);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_base_fragment, container, false);

        progressLayout = view.findViewById(R.id.circle_progressBar_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        swipeRefreshLayout = (a.s.a.m) view.findViewById(R.id.music_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));

        recyclerView = (RecyclerView) view.findViewById(R.id.music_recycler);

        SongAdapter songAdapter = new SongAdapter(getTabType(), fromType);
        songAdapter.setListener(this);
        adapter = songAdapter;

        recyclerView.setAdapter(adapter);
        adapter.attachRecyclerView(recyclerView);

        // Load-more starts switched off.
        adapter.setLoadMoreEnabled(false);
        adapter.setLoadMoreListener(new MusicLoadMoreListener(this));
        adapter.setDataListener(new MusicDataListener(this));

        // register the adapter under this fragment's key
        registerAdapter();

        return view;
    }
}
