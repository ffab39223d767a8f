/*
 * Shows a three-tab feed of posts with pull-to-refresh, paging, likes and deletes, backed by a
 * fragment-scoped view model. When the view is created all three tabs are fetched, but only the
 * selected one publishes its result; the others just fill the view model's cache. Switching tabs
 * asks the view model again, which replays the cached list and skips the network when that list is
 * non-empty. Every page goes through handleResult, which ignores pages for tabs other than the
 * selected one and keeps the adapter's load-more flag in step.
 */
package app.tordazo.square.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.friendcircle.publish.FriendCirclePublishActivity;
import app.tordazo.guide.BaseGuide;
import app.tordazo.guide.CreateFriendCircleGuide;
import app.tordazo.guide.GuidePrefs;
import app.tordazo.home.topcontent.HomeTopContent;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;

import tordazo.app.base.AppContext;

public class FriendCircleFragment extends BaseFragment implements View.OnClickListener, FriendCircleAdapter.FriendCircleListener {

    private SwipeRefreshLayout refreshLayout;
    private HomeTopContent topContent;
    private RecyclerView recyclerView;
    private FriendCircleAdapter adapter;
    private View publicTab;
    private View fullAttentionTab;
    private View minePublishTab;
    private View emptyView;
    private View loadingView;

    private FriendCircleViewModel viewModel;
    /**
     * Selected tab: 0, 1 and 2 match publicTab, fullAttentionTab and minePublishTab, and the index
     * is passed straight through as the view model's tab key.
     */
    private int tabIndex = 0;
    /**
     * Per tab, whether its last fetched page was non-empty; read back when a cached list is
     * replayed to decide whether load-more stays on.
     */
    private final SparseBooleanArray loadedTabs = new SparseBooleanArray();

    private boolean isTabLoaded(int index) {
        return loadedTabs.get(index, false);
    }

    private void loadPosts(boolean isRefresh) {
        // showLoading is true only on pull-to-refresh, so a tab switch onto a non-empty cache
        // shows the cache and sends no request.
        viewModel.loadPosts(tabIndex, 0, false, isRefresh, true);
    }

    private void loadMore() {
        // Tab 2's request takes no paging cursor, so there is nothing further to page.
        if (tabIndex == 2) {
            return;
        }

        // showLoading is passed as true so the request is sent even when the cache already holds
        // posts.
        viewModel.loadPosts(tabIndex, 0, true, true, true);
    }

    private void observeViewModel() {
        // One handler serves all three tabs and filters by the result's tab field.
        viewModel.getTabResults(0).observe(getViewLifecycleOwner(), this::handleResult);
        viewModel.getTabResults(1).observe(getViewLifecycleOwner(), this::handleResult);
        viewModel.getTabResults(2).observe(getViewLifecycleOwner(), this::handleResult);

        viewModel.getDeleteResult().observe(getViewLifecycleOwner(), r -> {
            loadingView.setVisibility(View.GONE);
            if (r.isSuccess()) {
                // r.data is the adapter position that was passed to deletePost.
                adapter.removeItem(r.data);
            }
        });

        viewModel.getHideResult().observe(getViewLifecycleOwner(), r -> {
            loadingView.setVisibility(View.GONE);
            if (r.isSuccess()) {
                if (tabIndex == 2) {
                    adapter.removeItem(r.data);
                } else {
                    adapter.removeItem(r.data);
                }
            }
        });

        viewModel.getLikeResult().observe(getViewLifecycleOwner(), r -> {
            loadingView.setVisibility(View.GONE);
            if (r.isSuccess()) {
                // The view model has already updated the liked post, which the adapter shares.
                adapter.notifyItemChanged(r.data);
            }
        });
    }

    private void handleResult(FriendCircleResult r) {
        // Drops late pages for a tab the user has left, e.g. a tab 0 response arriving after
        // switching to tab 1.
        if (tabIndex != r.tab) {
            return;
        }

        // isEnd is true only for a replayed cache, which is emitted before any request; the
        // spinner is left running then, so the fetched page can stop it.
        if (!r.isSuccess() || !r.data.isEnd) {
            refreshLayout.setRefreshing(false);
        }

        if (tabIndex == 2) {
            // Own posts never page, so load-more is kept off for tab 2.
            adapter.setHasMore(false);
        }

        if (r.isSuccess()) {
            // The view model sets isRefresh on pages fetched with a cursor, so those are appended;
            // replays and first pages replace the list.
            if (r.data.isRefresh) {
                adapter.addAll(r.data.posts);
            } else {
                adapter.setItems(r.data.posts);
            }

            if (r.data.isEnd) {
                // A replayed cache restores the load-more state recorded from that tab's last
                // fetched page.
                adapter.setHasMore(isTabLoaded(tabIndex));
            } else {
                // An empty page turns load-more off and records that, so a later replay of this
                // tab keeps it off too.
                boolean hasData = !r.data.posts.isEmpty();
                if (tabIndex != 2) {
                    adapter.setHasMore(hasData);
                    setTabLoaded(tabIndex, hasData);
                }
            }
        }
    }

    private void setTabLoaded(int index, boolean loaded) {
        loadedTabs.put(index, loaded);
    }

    private void showGuide() {
        // Runs delayed, so the fragment may no longer have an activity; the guide is shown once,
        // pointed at the add button, and the flag is stored right after.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!GuidePrefs.isCreateCircleGuided()) {
            GuideBuilder builder = new GuideBuilder();
            final View target = activity.findViewById(R.id.friend_circle_add);
            builder.setTargetView(target);
            builder.setAlpha(80);
            builder.setOutsideTouchable(true);
            builder.setAutoDismiss(false);

            BaseGuide guide = new CreateFriendCircleGuide();
            builder.addComponent(guide);
            Guide guideView = builder.createGuide();
            guideView.show(activity);
            guide.setHost(guideView);
            GuidePrefs.setCreateCircleGuided(true);
        }
    }

    private void selectTab(int index) {
        if (tabIndex == index) {
            return;
        }
        // tabIndex must change before loading, otherwise handleResult would discard the new tab's
        // results.
        tabIndex = index;
        updateTabState();
        // Clears a spinner left over from the previous tab.
        refreshLayout.setRefreshing(false);
        loadPosts(false);
    }

    private void updateTabState() {
        publicTab.setSelected(tabIndex == 0);
        fullAttentionTab.setSelected(tabIndex == 1);
        minePublishTab.setSelected(tabIndex == 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment, so the cached posts outlive the fragment's view.
        viewModel = new ViewModelProvider(this).get(FriendCircleViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_friend_circle_fragment, container, false);
        topContent = view.findViewById(R.id.top_content);
        view.findViewById(R.id.add_notice).setOnClickListener(this);
        publicTab = view.findViewById(R.id.friend_circle_public);
        publicTab.setOnClickListener(this);
        fullAttentionTab = view.findViewById(R.id.friend_circle_full_attention);
        fullAttentionTab.setOnClickListener(this);
        minePublishTab = view.findViewById(R.id.friend_circle_mine_publish);
        minePublishTab.setOnClickListener(this);
        view.findViewById(R.id.friend_circle_add).setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.friend_circle_refresh);
        refreshLayout.setOnRefreshListener(() -> loadPosts(true));
        recyclerView = view.findViewById(R.id.friend_circle_recycler);
        adapter = new FriendCircleAdapter(this);
        // The lambda reads emptyView when it is called, not when it is created.
        adapter.setDataChangeListener(count -> emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE));
        recyclerView.setAdapter(adapter);
        // Load-more starts off until a fetched page reports data.
        adapter.setHasMore(false);
        adapter.setLoadMoreListener(this::loadMore);
        emptyView = view.findViewById(R.id.empty_layout);
        loadingView = view.findViewById(R.id.circle_progressBar_layout);
        updateTabState();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // topContent is null until onCreateView has run.
        if (topContent != null) {
            if (hidden) {
                topContent.stopBannerAutoPlay();
            } else {
                topContent.startBannerAutoPlay();
                topContent.startNotice();
            }
        }

        if (!hidden) {
            // Delayed by 300 ms on the app-wide handler.
            AppContext.getInstance().postDelayed(this::showGuide, 300L);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are registered before the loads so the selected tab's replay and page are
        // received.
        observeViewModel();
        // All three tabs are fetched with showLoading true to fill the cache; only the selected
        // tab's call publishes.
        viewModel.loadPosts(0, 0, false, true, tabIndex == 0);
        viewModel.loadPosts(1, 0, false, true, 1 == tabIndex);
        viewModel.loadPosts(2, 0, false, true, 2 == tabIndex);
        topContent.loadBanner("square");
        topContent.startNotice();
    }

    @Override
    public void onMoreClick(long postId, int index) {
        // Deletes the post right away; the overlay is hidden again by the delete observer.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.deletePost(postId, index);
    }

    @Override
    public void onPraiseClick(long postId, int index) {
        loadingView.setVisibility(View.VISIBLE);
        // The like is applied to the current tab's cached list only.
        viewModel.likePost(tabIndex, postId, index);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.friend_circle_public) {
            selectTab(0);
        } else if (id == R.id.friend_circle_full_attention) {
            selectTab(1);
        } else if (id == R.id.friend_circle_mine_publish) {
            selectTab(2);
        } else if (id == R.id.friend_circle_add) {
            startActivity(new Intent(v.getContext(), FriendCirclePublishActivity.class));
        } else if (id == R.id.add_notice) {
            WebViewActivity.open(getActivity(), getString(R.string.public_notice), ApiClient.getSquareUrl());
        }
    }
}
