/*
 * Music home tab with four list tabs (hot, MV, chorus, mine) that share one MusicListAdapter.
 * HomeTabViewModel exposes one LiveData per tab; all four tabs load when the view is created, and
 * every result goes through applyResult, which drops results for tabs that are not showing.
 * pageLoadedPositions holds the last requested page per tab: a tab switch or refresh resets it,
 * and load-more increments it. The adapter is registered for download callbacks from onCreateView
 * until onDestroyView, and the top banner and notice follow the fragment's hidden state.
 */
package app.tordazo.main;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.home.topcontent.HomeTopContent;
import app.tordazo.model.SongInfo;
import app.tordazo.music.download.DownloadManager;
import app.tordazo.music.list.MusicListAdapter;
import app.tordazo.mv.MvHelper;
import app.tordazo.search.SearchActivity;

import tordazo.app.base.recyclerview.BaseRefreshLayout;
import tordazo.app.base.util.DeviceUtil;

public class MusicFragment extends BaseFragment implements View.OnClickListener, MusicListAdapter.ItemActionListener {

    private HomeTopContent topContent;
    private View menuHot;
    private View menuMv;
    private View menuChorus;
    private View menuMine;
    private BaseRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MusicListAdapter adapter;
    private HomeTabViewModel viewModel;

    /**
     * Tab index 0 to 3, in the order hot, MV, chorus, mine; it is used for menu selection, page
     * tracking and LiveData index alike.
     */
    private int currentTab = 0;
    // Last requested page for each tab
    private final SparseIntArray pageLoadedPositions = new SparseIntArray();

    /**
     * Key under which the adapter is added to and removed from DownloadManager.
     */
    private String downloadTag;

    /**
     * Choosing the tab already shown does nothing. Otherwise the new tab reloads from its first
     * page without the spinner, and that result replaces the adapter's items.
     */
    private void selectTab(int position) {
        if (currentTab == position) {
            return;
        }
        currentTab = position;
        updateTabSelection();
        refreshLayout.setRefreshing(false);
        loadCurrentPage(false);
    }

    private View emptyLayout;

    /**
     * Resets the tab's page to the value getDefaultTab returns, then requests that page.
     */
    private void loadCurrentPage(boolean refreshing) {
        final int defaultTab = viewModel.getDefaultTab();
        pageLoadedPositions.put(currentTab, defaultTab);
        viewModel.loadTab(currentTab, defaultTab, refreshing, true);
    }

    /**
     * Increments the stored page before requesting it; for example, stored page 1 leads to a
     * request for page 2.
     */
    private void loadNextPage() {
        int page = pageLoadedPositions.get(currentTab);
        pageLoadedPositions.put(currentTab, ++page);
        viewModel.loadTab(currentTab, page, true, true);
    }

    /**
     * Results for a tab other than currentTab are ignored, which keeps the background loads
     * started in onViewCreated out of the shared adapter.
     */
    private void applyResult(HomeTabViewModel.TabResult result) {
        if (currentTab != result.tab) {
            return;
        }
        // The spinner stops on failure or when the result is not a refreshing one.
        if (!result.isSuccess() || !result.data.refreshing) {
            refreshLayout.setRefreshing(false);
        }

        if (!result.isSuccess()) {
            return;
        }

        // Tab 3 uses adapter mode 1 and every other tab uses mode 0.
        adapter.setMode(currentTab == 3 ? 1 : 0);
        adapter.setHasMore(result.data.hasMore);

        // A result for the first page replaces the list; any later page is appended. For example,
        // after loadNextPage the result is added under the existing items.
        if (viewModel.isDefaultTab(result.data.page)) {
            adapter.setItems(result.data.items);
        } else {
            adapter.addAll(result.data.items);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadTag = "Main_MusicFragment_Download";
        viewModel = new ViewModelProvider(this).get(HomeTabViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.main_music_fragment, container, false);
        // Top padding equal to the status bar height keeps the content below it.
        mainLayout.setPadding(0, DeviceUtil.getStatusBarHeight(mainLayout.getContext()), 0, 0);

        mainLayout.findViewById(R.id.main_music_search_bar).setOnClickListener(this);

        topContent = (HomeTopContent) mainLayout.findViewById(R.id.main_music_top_content);
        topContent.findViewById(R.id.add_notice).setOnClickListener(this);

        menuHot = mainLayout.findViewById(R.id.main_music_menu_hot);
        menuHot.setOnClickListener(this);

        menuMv = mainLayout.findViewById(R.id.main_music_menu_mv);
        menuMv.setOnClickListener(this);

        menuChorus = mainLayout.findViewById(R.id.main_music_menu_chorus);
        menuChorus.setOnClickListener(this);

        menuMine = mainLayout.findViewById(R.id.main_music_menu_mine);
        menuMine.setOnClickListener(this);

        refreshLayout = (BaseRefreshLayout) mainLayout.findViewById(R.id.main_music_refresh);
        refreshLayout.setOnRefreshListener(() -> loadCurrentPage(true));

        recyclerView = (RecyclerView) mainLayout.findViewById(R.id.main_music_recycler);
        adapter = new MusicListAdapter(0, 2);
        adapter.setItemListener(this);
        // The listener reads the emptyLayout field when it fires, and that field is assigned
        // below, so it must be set before any data change reaches the adapter.
        adapter.setDataChangeListener(count -> emptyLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE));

        recyclerView.setAdapter(adapter);
        adapter.bindRecyclerView(recyclerView);
        // No load-more until a result reports hasMore.
        adapter.setHasMore(false);
        adapter.setLoadMoreListener(() -> loadNextPage());

        emptyLayout = mainLayout.findViewById(R.id.empty_layout);

        // Registered after the adapter exists, because the adapter is the callback.
        registerDownloadListener();
        updateTabSelection();
        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView, so a recreated view registers its new adapter
        // under the same tag.
        unregisterDownloadListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // topContent is null before the first onCreateView. Hiding stops the banner; showing
        // restarts both the banner and the notice.
        if (topContent != null) {
            if (hidden) {
                topContent.stopBannerAutoPlay();
            } else {
                topContent.startBannerAutoPlay();
                topContent.startNotice();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final HomeTabViewModel model = viewModel;
        // LiveData index n carries results for tab n, and all four observers send them to
        // applyResult.
        model.getLiveData(0).observe(getViewLifecycleOwner(), new Observer<HomeTabViewModel.TabResult>() {
            @Override
            public void onChanged(HomeTabViewModel.TabResult tabResult) {
                applyResult(tabResult);
            }
        });

        model.getLiveData(1).observe(getViewLifecycleOwner(), new Observer<HomeTabViewModel.TabResult>() {
            @Override
            public void onChanged(HomeTabViewModel.TabResult tabResult) {
                applyResult(tabResult);
            }
        });

        model.getLiveData(2).observe(getViewLifecycleOwner(), new Observer<HomeTabViewModel.TabResult>() {
            @Override
            public void onChanged(HomeTabViewModel.TabResult tabResult) {
                applyResult(tabResult);
            }
        });

        model.getLiveData(3).observe(getViewLifecycleOwner(), new Observer<HomeTabViewModel.TabResult>() {
            @Override
            public void onChanged(HomeTabViewModel.TabResult tabResult) {
                applyResult(tabResult);
            }
        });

        // Each tab's page starts at the default before its first load.
        final int defaultTab = model.getDefaultTab();
        pageLoadedPositions.put(0, defaultTab);
        pageLoadedPositions.put(1, defaultTab);
        pageLoadedPositions.put(2, defaultTab);
        pageLoadedPositions.put(3, defaultTab);

        refreshLayout.setRefreshing(true);
        // All four tabs load now; the last argument is true only for the tab that is showing.
        model.loadTab(0, defaultTab, true, currentTab == 0);
        model.loadTab(1, defaultTab, true, 1 == currentTab);
        model.loadTab(2, defaultTab, true, 2 == currentTab);
        model.loadTab(3, defaultTab, true, 3 == currentTab);

        topContent.loadBanner("music");
        topContent.startNotice();
    }

    private void registerDownloadListener() {
        DownloadManager.getInstance().addCallback(downloadTag, adapter);
    }

    private void unregisterDownloadListener() {
        DownloadManager.getInstance().removeCallback(downloadTag);
    }

    private void updateTabSelection() {
        menuHot.setSelected(currentTab == 0);
        menuMv.setSelected(currentTab == 1);
        menuChorus.setSelected(currentTab == 2);
        menuMine.setSelected(currentTab == 3);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_music_search_bar) {
            SearchActivity.launch(view.getContext(), 0, 2);
        } else if (id == R.id.add_notice) {
            WebViewActivity.open(view.getContext(), getString(R.string.public_notice), ApiClient.getSquareUrl());
        } else if (id == R.id.main_music_menu_hot) {
            selectTab(0);
        } else if (id == R.id.main_music_menu_mv) {
            selectTab(1);
        } else if (id == R.id.main_music_menu_chorus) {
            selectTab(2);
        } else if (id == R.id.main_music_menu_mine) {
            selectTab(3);
        }
    }

    /**
     * Sing and play clicks do nothing here; only audition opens the item.
     */
    @Override
    public void onSingClick(SongInfo item) {
    }

    @Override
    public void onPlayClick(SongInfo item) {
    }

    @Override
    public void onAuditionClick(SongInfo item) {
        MvHelper.openByType(getContext(), item);
    }

}
