/*
 * Recycler view that sets itself up with a GridLayoutManager. Its span count comes from the
 * spanCount attribute in the app namespace and defaults to 2. When given a LoadMoreAdapter, it
 * installs a span size lookup so header and load-more positions fill a whole row, while ordinary
 * items take one span.
 */
package tordazo.app.base.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseGridRecyclerView extends RecyclerView {

    protected int spanCount;
    protected GridLayoutManager gridLayoutManager;

    public BaseGridRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseGridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs == null) {
            setSpanCount(2);
        } else {
            // This reads the raw integer attribute value; if the attribute is missing, the result
            // is 2.
            int spanCount = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "spanCount", 2);
            setSpanCount(spanCount);
        }
    }

    /**
     * This is called from the constructor, so overrides run before subclass constructors finish.
     * Each call replaces the layout manager, so an earlier orientation or span lookup is lost.
     */
    protected void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        setLayoutManager(gridLayoutManager);
        setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        super.setAdapter(adapter);

        if (adapter instanceof LoadMoreAdapter) {
            final LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) adapter;

            // The cast relies on the grid manager set in setSpanCount; any other layout manager
            // makes it throw.
            GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
            // Header and load-more rows take the whole row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeaderOrLoadMore =
                            loadMoreAdapter.isHeaderPosition(position) ||
                                    loadMoreAdapter.isLoadMorePosition(position);

                    // Example: with 3 spans, a header or footer position gets 3 and an item gets
                    // 1, so three items share a row.
                    return isHeaderOrLoadMore ? layoutManager.getSpanCount() : 1;
                }
            });
        }

    }

    /**
     * This acts on the current grid manager only, so a later setSpanCount call resets it to
     * vertical.
     */
    public void setOrientation(int orientation) {
        gridLayoutManager.setOrientation(orientation);
    }
}
