/*
 * Runs the friend-circle screen: three tabs sharing one pull-to-refresh list with load-more
 * paging, a top content view, and delete, comment and like actions on items. The view model is
 * assigned in c, and b then attaches observers and requests all three tabs at once. onCircleLoaded
 * applies a result only if it belongs to the selected tab, so the single adapter shows one tab at
 * a time. loadedTabs records, per tab, whether its last network page was non-empty, and that
 * decides whether load-more is shown over cached data. Each item action shows a progress overlay
 * that its result observer hides.
 */
package app.tordazo.square.friendcircle;

import a.s.a.m;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.AppUrls;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.friendcircle.publish.FriendCirclePublishActivity;
import app.tordazo.home.topcontent.HomeTopContent;

public class HomeFriendCircleFragment extends BaseFragment implements View.OnClickListener, FriendCircleAdapter.OnItemActionListener {

    private FriendCircleViewModel viewModel;

    private HomeTopContent topContent;
    private View publicTab;
    private View fullAttentionTab;
    private View minePublishTab;
    private m refreshLayout;
    private RecyclerView recyclerView;
    private FriendCircleAdapter adapter;

    private View emptyLayout;
    private View progressLayout;

    // 0: public, 1: full attention, 2: mine publish
    private int tabType = 0;
    /**
     * Keyed by tab type. A tab never recorded reads as false, so its cached list is shown without
     * load-more.
     */
    private SparseBooleanArray loadedTabs = new SparseBooleanArray();

    private boolean isTabLoaded() {
        return loadedTabs.get(tabType, false);
    }

    private void switchTab(int type) {
        // Tapping the tab that is already selected does nothing and does not reload.
        if (tabType == type) return;
        tabType = type;

        updateTabs();
        // Stops any refresh animation left from the previous tab before the new tab's load starts.
        refreshLayout.setRefreshing(false);
        loadCircle(false);
    }

    private void loadCircle(boolean isRefresh) {
        viewModel.load(tabType, 0, false, isRefresh, true);
    }

    private void loadMore() {
        // Tab 2 has no paging, and onCircleLoaded also keeps its load-more footer hidden.
        if (tabType == 2) return;

        // Differs from loadCircle by passing true as both the third and fourth arguments.
        viewModel.load(tabType, 0, true, true, true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_friend_circle_fragment, container, false);
        topContent = (HomeTopContent) view.findViewById(R.id.top_content);
        view.findViewById(R.id.add_notice).setOnClickListener(this);
        publicTab = view.findViewById(R.id.friend_circle_public);
        publicTab.setOnClickListener(this);
        fullAttentionTab = view.findViewById(R.id.friend_circle_full_attention);
        fullAttentionTab.setOnClickListener(this);
        minePublishTab = view.findViewById(R.id.friend_circle_mine_publish);
        minePublishTab.setOnClickListener(this);
        view.findViewById(R.id.friend_circle_add).setOnClickListener(this);
        refreshLayout = (m) view.findViewById(R.id.friend_circle_refresh);
        refreshLayout.setOnRefreshListener(() -> loadCircle(true));
        recyclerView = (RecyclerView) view.findViewById(R.id.friend_circle_recycler);
        adapter = new FriendCircleAdapter(this);
        adapter.setOnCountChangeListener(count -> emptyLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE));
        recyclerView.setAdapter(adapter);

        // Stays hidden until a load result for the current tab decides whether another page
        // exists.
        adapter.showLoadMore(false);
        adapter.setOnLoadMoreListener(this::loadMore);
        emptyLayout = view.findViewById(R.id.empty_layout);
        progressLayout = view.findViewById(R.id.circle_progressBar_layout);
        updateTabs();

        return view;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        observeAll();
        // Each tab is requested once, and the last argument is true only for the selected tab;
        // with tabType 0 the three calls pass true, false, false.
        viewModel.load(0, 0, false, true, tabType == 0);
        viewModel.load(1, 0, false, true, 1 == tabType);
        viewModel.load(2, 0, false, true, 2 == tabType);
        topContent.setType("square");
        topContent.load();
    }

    @Override
    public void a(boolean isShow) {
        super.a(isShow);
        // topContent is assigned only when a(...) inflates the view, so before that this call does
        // nothing.
        if (topContent != null) {
            if (isShow) {
                topContent.stop();
            } else {
                topContent.start();
                topContent.load();
            }
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(FriendCircleViewModel.class);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.add_notice:
                WebViewActivity.open(j(), a(R.string.public_notice), AppUrls.getNoticeUrl());
                break;

            case R.id.friend_circle_public:
                switchTab(0);
                break;

            case R.id.friend_circle_full_attention:
                switchTab(1);
                break;

            case R.id.friend_circle_mine_publish:
                switchTab(2);
                break;

            case R.id.friend_circle_add:
                a(new Intent(v.getContext(), FriendCirclePublishActivity.class));
                break;
        }
    }

    @Override
    public void onItemDelete(long id, int position) {
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.deleteItem(id, position);
    }

    @Override
    public void onItemComment(long id, int position) {
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.commentItem(id, position);
    }

    @Override
    public void onItemLike(long id, int position) {
        progressLayout.setVisibility(View.VISIBLE);
        // Only the like request carries the tab, and observeAll handles its result differently per
        // tab.
        viewModel.likeItem(tabType, id, position);
    }

    private void observeAll() {
        // All three tab streams feed one handler, which filters them by tab.
        viewModel.getCircleData(0).a(L(), resource -> onCircleLoaded(resource));
        viewModel.getCircleData(1).a(L(), resource -> onCircleLoaded(resource));
        viewModel.getCircleData(2).a(L(), resource -> onCircleLoaded(resource));

        viewModel.getDeleteResult().a(L(), resource -> {
            progressLayout.setVisibility(View.GONE);
            if (resource.isSuccess()) {
                adapter.removeItem(resource.data);
            }
        });
        viewModel.getLikeResult().a(L(), resource -> {
            progressLayout.setVisibility(View.GONE);
            if (resource.isSuccess()) {
                // In tab 2 a liked item is updated in place; in tabs 0 and 1 a successful like
                // removes it from the list.
                if (tabType == 2) {
                    adapter.refreshItem(resource.data);
                } else {
                    adapter.removeItem(resource.data);
                }
            }
        });
        viewModel.getCommentResult().a(L(), resource -> {
            progressLayout.setVisibility(View.GONE);
            if (resource.isSuccess()) {
                adapter.refreshItem(resource.data);
            }
        });
    }

    private void onCircleLoaded(CircleResource resource) {
        // Results for tabs not on screen are dropped; for example, a tab 1 page arriving while tab
        // 0 is selected leaves the adapter untouched.
        if (tabType != resource.tabType) return;

        // A cached success leaves the refresh spinner as it is, while failures and network results
        // stop it.
        if (!resource.isSuccess() || !resource.data.fromCache) {
            refreshLayout.setRefreshing(false);
        }
        if (tabType == 2) {
            adapter.showLoadMore(false);
        }
        if (resource.isSuccess()) {
            // When append is set, the page is added below the current items; otherwise it replaces
            // the list.
            if (resource.data.append) {
                adapter.addData(resource.data.list);
            } else {
                adapter.setData(resource.data.list);
            }
            if (resource.data.fromCache) {
                // Cached data shows load-more only if this tab's last network page was non-empty.
                adapter.showLoadMore(isTabLoaded());
            } else {
                boolean isEmpty = resource.data.list.isEmpty();
                // For tabs 0 and 1 an empty network page hides load-more and marks the tab
                // unloaded. For example, a load-more that returns 0 items ends paging, and later
                // cached views of that tab also show no footer.
                if (tabType != 2) {
                    adapter.showLoadMore(!isEmpty);
                    setTabLoaded(!isEmpty);
                }
            }
        }
    }

    private void setTabLoaded(boolean loaded) {
        loadedTabs.put(tabType, loaded);
    }

    private void updateTabs() {
        // Exactly one tab view is selected whenever tabType is 0, 1 or 2.
        publicTab.setSelected(tabType == 0);
        fullAttentionTab.setSelected(tabType == 1);
        minePublishTab.setSelected(tabType == 2);
    }

}
