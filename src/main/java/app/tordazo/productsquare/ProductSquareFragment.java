/*
 * Shows four tabs of works in a refreshable list that loads more pages when the user reaches its
 * end. The fragment-scoped ProductSquareViewModel keeps each tab's list and offset and publishes
 * results through one LiveData per tab. A single observer on all four ignores results for other
 * tabs, then replaces or extends the adapter's items. Switching tabs shows the stored list if
 * there is one, while pulling to refresh shows it and also refetches. loadedTabs remembers whether
 * a tab's last network page had items, so cached lists can restore the load-more state.
 */
package app.tordazo.productsquare;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tordazo.BaseFragment;
import app.tordazo.R;

/**
 * 作品广场
 */
public class ProductSquareFragment extends BaseFragment implements View.OnClickListener {
    private ProductSquareViewModel viewModel;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProductSquareAdapter adapter;
    private View boutiqueTab;
    private View officialTab;
    private View popularityTab;
    private View newestTab;
    private View emptyView;

    /**
     * Must equal TAB_NEWEST so that the tab marked selected is the tab preloaded in onActivityCreated.
     */
    private String currentTab = "latest";
    /**
     * Maps a tab key to whether its last network result had items; a missing key reads as false.
     */
    private final ArrayMap<String, Boolean> loadedTabs = new ArrayMap<>();
    private final Observer<ProductListResult> observer = new Observer<ProductListResult>() {
        @Override public void onChanged(ProductListResult listResult) {
            // Results for other tabs, including late replies that arrive after a switch, are
            // dropped here.
            if (!listResult.tabKey.equals(currentTab)) return;
            // A cached list is posted before the network request that goes with it, so the spinner
            // stops only on an error or a network result.
            if (!listResult.isSuccess() || !listResult.data.fromCache) {
                refreshLayout.setRefreshing(false);
            }
            if (listResult.isSuccess()) {
                if (listResult.data.loadMore) {
                    adapter.addAll(listResult.data.products);
                } else {
                    adapter.setItems(listResult.data.products);
                }
                if (listResult.data.fromCache) {
                    // Cached items carry no paging information, so load-more uses the flag
                    // recorded from the tab's last network page.
                    adapter.setHasMore(isTabLoaded(currentTab));
                } else {
                    // An empty network page ends paging. For example, a load-more that returns no
                    // items sets hasMore to false and records false for the tab, so later cached
                    // views of it also offer no load-more.
                    final boolean hasMore = !listResult.data.products.isEmpty();
                    adapter.setHasMore(hasMore);
                    markTabLoaded(currentTab, hasMore);
                }
            }
        }
    };

    private boolean isTabLoaded(String tab) {
        final Boolean result = loadedTabs.get(tab);
        return result != null && result;
    }

    private void loadMore() {
        // loadMore true makes the view model skip the cached post and request from the tab's
        // stored offset.
        viewModel.loadProducts(currentTab, true, true, true);
    }

    private void observeTabs() {
        viewModel.getTabResult(ProductSquareViewModel.TAB_BOUTIQUE).observe(getViewLifecycleOwner(), observer);
        viewModel.getTabResult(ProductSquareViewModel.TAB_OFFICIAL).observe(getViewLifecycleOwner(), observer);
        viewModel.getTabResult(ProductSquareViewModel.TAB_POPULARITY).observe(getViewLifecycleOwner(), observer);
        viewModel.getTabResult(ProductSquareViewModel.TAB_NEWEST).observe(getViewLifecycleOwner(), observer);
    }

    private void refreshTab(boolean showFromCache) {
        viewModel.loadProducts(currentTab, false, showFromCache, true);
    }

    private void markTabLoaded(String tab, boolean loaded) {
        loadedTabs.put(tab, loaded);
    }

    private void selectTab(String key) {
        if (key.equals(this.currentTab)) return;
        this.currentTab = key;
        this.updateTabViews();
        // The previous tab's spinner is stopped here because its pending result will be dropped by
        // the tab check in the observer.
        refreshLayout.setRefreshing(false);
        // With showFromCache false, a tab that has a stored non-empty list is shown from that list
        // without a network request.
        refreshTab(false);
    }

    private void updateTabViews() {
        boutiqueTab.setSelected(ProductSquareViewModel.TAB_BOUTIQUE.equals(currentTab));
        officialTab.setSelected(ProductSquareViewModel.TAB_OFFICIAL.equals(currentTab));
        popularityTab.setSelected(ProductSquareViewModel.TAB_POPULARITY.equals(currentTab));
        newestTab.setSelected(ProductSquareViewModel.TAB_NEWEST.equals(currentTab));
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers are registered first. LiveData hands each one its latest value once the view
        // lifecycle is started, so a recreated view gets the current tab's last result.
        observeTabs();
        // The newest tab is always fetched with showFromCache true, but its results are published
        // only when it is the current tab. Otherwise its list is just stored in the view model for
        // a later switch.
        viewModel.loadProducts(
                ProductSquareViewModel.TAB_NEWEST,
                false,
                true,
                ProductSquareViewModel.TAB_NEWEST.equals(currentTab));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment, so stored lists and offsets outlive view recreation.
        viewModel = new ViewModelProvider(this).get(ProductSquareViewModel.class);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.home_product_square_fragment, container, false);
        this.boutiqueTab = contentView.findViewById(R.id.product_square_boutique);
        this.boutiqueTab.setOnClickListener(this);
        this.officialTab = contentView.findViewById(R.id.product_square_official);
        this.officialTab.setOnClickListener(this);
        this.popularityTab = contentView.findViewById(R.id.product_square_popularity);
        this.popularityTab.setOnClickListener(this);
        this.newestTab = contentView.findViewById(R.id.product_square_newest);
        this.newestTab.setOnClickListener(this);
        this.refreshLayout = (SwipeRefreshLayout)contentView.findViewById(R.id.product_square_refresh);
        this.refreshLayout.setOnRefreshListener(() -> refreshTab(true));
        this.recyclerView = (RecyclerView)contentView.findViewById(R.id.product_square_recycler);
        this.adapter = new ProductSquareAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // Load-more stays off until a result reports more items.
        this.adapter.setHasMore(false);
        // The listener reads emptyView when it runs, and emptyView is assigned below before any
        // result can arrive.
        this.adapter.setDataChangeListener(count -> emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE));
        this.adapter.setLoadMoreListener(() -> loadMore());
        emptyView = contentView.findViewById(R.id.empty_layout);
        this.updateTabViews();
        return contentView;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_square_boutique: {
                selectTab(ProductSquareViewModel.TAB_BOUTIQUE);
                break;
            }
            case R.id.product_square_newest: {
                selectTab(ProductSquareViewModel.TAB_NEWEST);
                break;
            }
            case R.id.product_square_official: {
                selectTab(ProductSquareViewModel.TAB_OFFICIAL);
                break;
            }
            case R.id.product_square_popularity: {
                selectTab(ProductSquareViewModel.TAB_POPULARITY);
                break;
            }
            default: {
                break;
            }
        }
    }
}
