/*
 * Shows a product list split into four tabs, keyed by the strings "selected", "recommend",
 * "popular" and "latest", with data from a shared view model. c obtains the view model. a inflates
 * the layout and routes tab clicks, pull-to-refresh and load-more to the current category. b
 * attaches one observer to all four category streams, then requests data for each category. A tab
 * click goes through selectCategory, which updates currentCategory and the tab highlight, then
 * starts a load, so the view model must exist before any of these handlers run.
 */
package app.tordazo.square.productsquare;

import a.s.a.m;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseFragment;
import app.tordazo.R;

public class HomeProductSquareFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts as "recommend", so the official tab is highlighted when the view is first built.
     */
    String currentCategory = "recommend";

    m refreshLayout;

    private RecyclerView recyclerView;

    ProductSquareAdapter adapter;

    private View emptyLayout;

    private View boutiqueTab;

    private View officialTab;

    private View popularityTab;

    private View newestTab;

    // Per-category flags, read and written by the category observer.
    private ArrayMap<String, Boolean> categoryFlags = new ArrayMap<>();

    private ProductSquareViewModel viewModel;

    /**
     * Passes false as the second argument, where reloadCurrentCategory passes true;
     * pull-to-refresh calls this with showLoading true and a tab switch with false.
     */
    private void loadCurrentCategory(boolean showLoading) {
        viewModel.loadProducts(currentCategory, false, showLoading, true);
    }

    private void reloadCurrentCategory() {
        viewModel.loadProducts(currentCategory, true, true, true);
    }

    /**
     * A category that was never stored, or was stored as null, reads as false.
     */
    private boolean getCategoryFlag(String category) {
        Boolean flag = categoryFlags.get(category);
        return flag != null && flag;
    }

    private void setCategoryFlag(String category, boolean flag) {
        categoryFlags.put(category, flag);
    }

    /**
     * The same instance is registered for all four category streams in observeCategories.
     */
    private Observer<ProductSquareData> categoryObserver = new CategoryStateObserver(this);

    private void observeCategories() {
        viewModel.getProducts("selected").a(L(), categoryObserver);
        viewModel.getProducts("recommend").a(L(), categoryObserver);
        viewModel.getProducts("popular").a(L(), categoryObserver);
        viewModel.getProducts("latest").a(L(), categoryObserver);
    }

    /**
     * Each tab is selected only when its string equals currentCategory, so a value outside the
     * four leaves every tab unselected.
     */
    private void updateTabSelection() {
        boutiqueTab.setSelected("selected".equals(currentCategory));
        officialTab.setSelected("recommend".equals(currentCategory));
        popularityTab.setSelected("popular".equals(currentCategory));
        newestTab.setSelected("latest".equals(currentCategory));
    }

    private void selectCategory(String category) {
        // Clicking the active tab again returns here, so it starts no second load.
        if (category.equals(this.currentCategory)) {
            return;
        }
        this.currentCategory = category;
        updateTabSelection();
        refreshLayout.setRefreshing(false);
        loadCurrentCategory(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_square_boutique:
                selectCategory("selected");
                break;
            case R.id.product_square_official:
                selectCategory("recommend");
                break;
            case R.id.product_square_popularity:
                selectCategory("popular");
                break;
            case R.id.product_square_newest:
                selectCategory("latest");
                break;
            // Clicks from any view other than the four tabs are ignored.
            default:
                break;
        }
    }

    @Override
    public void b(Bundle bundle) {
        super.b(bundle);
        // Observers are attached before the four loads below are requested.
        observeCategories();
        // The last argument is true only for the category equal to currentCategory; with the
        // default "recommend", only the second call passes true.
        viewModel.loadProducts("selected", false, true, "selected".equals(currentCategory));
        viewModel.loadProducts("recommend", false, true, "recommend".equals(currentCategory));
        viewModel.loadProducts("popular", false, true, "popular".equals(currentCategory));
        viewModel.loadProducts("latest", false, true, "latest".equals(currentCategory));
    }

    @Override
    public void c(Bundle bundle) {
        super.c(bundle);
        // viewModel stays null until this runs, and b, the tab handlers and the refresh and
        // load-more listeners all dereference it.
        viewModel = new ViewModelProvider(this).get(ProductSquareViewModel.class);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_product_square_fragment, container, false);
        boutiqueTab = rootView.findViewById(R.id.product_square_boutique);
        boutiqueTab.setOnClickListener(this);
        officialTab = rootView.findViewById(R.id.product_square_official);
        officialTab.setOnClickListener(this);
        popularityTab = rootView.findViewById(R.id.product_square_popularity);
        popularityTab.setOnClickListener(this);
        newestTab = rootView.findViewById(R.id.product_square_newest);
        newestTab.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.product_square_refresh);
        // Pull-to-refresh reloads only the current category, with showLoading true.
        refreshLayout.setOnRefreshListener(() -> loadCurrentCategory(true));
        recyclerView = rootView.findViewById(R.id.product_square_recycler);
        adapter = new ProductSquareAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setLoading(false);
        // The empty view is visible only while the adapter reports zero items; emptyLayout is read
        // when the lambda runs, and it is assigned further down.
        adapter.setOnItemCountChangedListener((size) -> {
            emptyLayout.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        });
        // Load-more goes through reloadCurrentCategory, which passes true as the second argument.
        adapter.setOnLoadMoreListener(() -> {
            reloadCurrentCategory();
        });
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        // Applies the highlight for the current currentCategory, so a rebuilt view matches the
        // category already chosen.
        updateTabSelection();
        return rootView;
    }
}
