/*
 * Loads and keeps the product square lists, one per tab key, and publishes them through one
 * LiveData per tab. loadProducts first republishes the stored list as a cached result when asked
 * to post. It returns early when the stored list should be reused, and otherwise fetches a page
 * from ApiClient.getHomeSongs starting at 0 or at the tab's offset. A fetched page is filtered of
 * invalid items, replaces or extends the stored list, advances the offset by its unfiltered size
 * and, if post is set, is posted. Failures show a toast and post an error result.
 */
package app.tordazo.productsquare;

import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.opus.OpusUtils;
import app.tordazo.opus.manager.OpusItem;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSquareViewModel extends ViewModel {
    /**
     * These values are the tab keys sent to the server request and carried in every
     * ProductListResult.
     */
    public static final String TAB_BOUTIQUE = "selected";
    public static final String TAB_OFFICIAL = "recommend";
    public static final String TAB_POPULARITY = "popular";
    public static final String TAB_NEWEST = "latest";

    private ArrayMap<String, MutableLiveData<ProductListResult>> resultsByTab = new ArrayMap<>();
    private ArrayMap<String, List<OpusItem>> productsByTab = new ArrayMap<>();
    private ArrayMap<String, Integer> offsetsByTab = new ArrayMap<>();

    public ProductSquareViewModel() {
        // Only these four keys have a LiveData, so every tab argument must be one of them.
        resultsByTab.put(TAB_BOUTIQUE, new MutableLiveData<>());
        resultsByTab.put(TAB_OFFICIAL, new MutableLiveData<>());
        resultsByTab.put(TAB_POPULARITY, new MutableLiveData<>());
        resultsByTab.put(TAB_NEWEST, new MutableLiveData<>());
    }

    private void appendProducts(String tab, List<OpusItem> opusItems) {
        if (opusItems.isEmpty())
            return;
        List<OpusItem> products = productsByTab.get(tab);
        if (products == null) {
            products = new ArrayList<>();
            productsByTab.put(tab, products);
        }
        products.addAll(opusItems);
    }

    public MutableLiveData<ProductListResult> getTabResult(String tab) {
        return resultsByTab.get(tab);
    }

    public void loadProducts(String tab, boolean loadMore, boolean showFromCache, boolean post) {
        final List<OpusItem> products = productsByTab.get(tab);
        // setValue delivers on the calling thread, which here is the fragment's main thread. The
        // cached payload is the stored list object itself.
        if (products != null && post && !loadMore) {
            getTabResult(tab).setValue(new ProductListResult(
                    new ProductListResult.ProductListPayload(false, products, true), tab));
        }
        // A tab switch (showFromCache false) with a stored non-empty list stops here; an empty
        // stored list is still refetched.
        if (products != null && !showFromCache && !products.isEmpty() && !loadMore)
            return;

        // The offset is the number of items the server has returned for the tab, including deleted
        // ones that were filtered out. A fresh load starts at 0.
        final Integer offset = offsetsByTab.get(tab);
        final int start = loadMore && products != null && offset != null ? offset : 0;
        ApiClient.getHomeSongs(tab, start, new BaseRequest.ResponseCallback() {
            @Override public void onSuccess(String body) {
                try {
                    JSONObject jObject = new JSONObject(body);
                    List<OpusItem> opusItems = JSONUtil.fromJsonList(
                            jObject.getString("posts"),
                            new TypeToken<List<OpusItem>>() {});
                    // Counted before filtering so the offset follows the server's paging. A first
                    // page of 20 with 2 deleted items stores 18 items and sets the offset to 20,
                    // so the next page starts at 20.
                    int fetched = opusItems.size();
                    OpusUtils.removeDeleted(opusItems);
                    // A load-more with no stored list or offset also gets start 0, so it replaces
                    // the list and is published as a fresh load.
                    if (start == 0) {
                        productsByTab.put(tab, opusItems);
                    } else {
                        appendProducts(tab, opusItems);
                    }
                    offsetsByTab.put(tab, start + fetched);

                    if (post) {
                        // postValue is used because the callback may run off the main thread. The
                        // payload holds only the new page, which the fragment appends when start
                        // is not 0.
                        getTabResult(tab).postValue(new ProductListResult(
                                new ProductListResult.ProductListPayload(start != 0, opusItems, false), tab));
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // Parse failures go through the same toast and error post as request failures.
                    onError(-100001, AppContext.getInstance().getString(R.string.public_json_error));
                }
            }

            @Override public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                if (post) {
                    getTabResult(tab).postValue(new ProductListResult(code, msg, tab));
                }
            }
        });
    }
}
