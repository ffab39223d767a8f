/*
 * Adapter holding a list of items plus a load-more footer. Each item edit updates the list, tells
 * RecyclerView of the change and reports the new count to an optional DataChangeListener.
 * Load-more state lives in two flags: hasMore, set by the owner, and loading, set when a load
 * starts. Binding or clicking the footer calls tryLoadMore, which asks the LoadMoreListener for
 * more only when more exists and no load is running; finishLoading ends the load. The footer
 * exists only after onCreateLoadMore, so earlier calls just record the flags.
 */
package tordazo.app.base.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseRecyclerAdapter {

    /**
     * Gets the data item count after every insert, remove, move or bulk change.
     */
    public interface DataChangeListener {
        void onDataChanged(int itemCount);
    }

    /**
     * Called by tryLoadMore to fetch the next page. The owner must then call finishLoading or
     * setHasMore, or no further load starts.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holder that passes clicks on to subclass hooks with the absolute adapter position. It
     * ignores clicks while the holder has no position, such as during removal. It does not attach
     * itself as a listener to itemView.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void onClick(View v) {
            final int position = getAbsoluteAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(v, position);
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            final int position = getAbsoluteAdapterPosition();
            // Returns true only when the click was handled, which consumes the long click;
            // otherwise the view falls back to its default handling.
            if (position != RecyclerView.NO_POSITION) {
                onItemLongClick(v, position);
                return true;
            }
            return false;
        }

        protected void onItemClick(View view, int position) {
        }

        protected void onItemLongClick(View view, int position) {
        }
    }

    private ArrayList<T> items = new ArrayList<T>();
    private DataChangeListener dataChangeListener;
    private LoadMoreListener loadMoreListener;
    /**
     * hasMore means the owner reports that more data exists. loading stays true from a started
     * load until finishLoading or setHasMore(true) clears it.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    private LoadMoreFooter footer;
    /**
     * Held weakly, so getRecyclerView returns null once the view is gone or if no view was ever
     * bound.
     */
    private WeakReference<RecyclerView> recyclerViewRef;

    /**
     * Full refresh for bulk changes, followed by a count report.
     */
    private void notifyDataChanged() {
        notifyDataSetChanged();
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(getDataCount());
        }
    }

    /**
     * Being synchronized lets only one of two concurrent calls pass the check and set loading. The
     * flag is set even without a listener, so later calls do nothing until it is reset.
     */
    private synchronized void tryLoadMore() {
        if (footer == null) {
            return;
        }

        if (hasMore && !loading) {
            loading = true;
            if (loadMoreListener != null) {
                footer.setState(LoadMoreFooter.FootState.STATE_LOADING);
                loadMoreListener.onLoadMore();
            }
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    public void insertItem(int index, T item) {
        insertItemWithNotify(index, item, true);
    }

    public void insertItemWithNotify(int index, T item, boolean notify) {
        // The index may equal the size, which appends; a larger index makes ArrayList throw before
        // any notify.
        items.add(index, item);
        if (notify) {
            notifyItemInserted(index);
        }
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(getDataCount());
        }
    }

    public void addItem(T item) {
        // Appends by inserting at the index equal to the current count.
        insertItem(getDataCount(), item);
    }

    /**
     * Appends the whole list with one full refresh rather than a range insert.
     */
    public void addAll(List<T> items) {
        this.items.addAll(items);
        notifyDataChanged();
    }

    /**
     * @param item         新条目
     * @param tryScrollTop 是否滚动到顶部
     */
    public void addItemAtTop(T item, boolean tryScrollTop) {
        insertItem(0, item);

        // Scrolls only if a view was bound through bindRecyclerView and is still referenced.
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null && tryScrollTop) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataChanged();
    }

    public T removeItem(int index) {
        return removeItemWithNotify(index, true);
    }

    public T removeItemWithNotify(int index, boolean notify) {
        // RecyclerView is told before the list shrinks; an out-of-range index throws from remove
        // after that notify.
        if (notify) {
            notifyItemRemoved(index);
        }
        T item = items.remove(index);
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(getDataCount());
        }
        return item;
    }

    public void copyItemsTo(List<T> array) {
        array.addAll(items);
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }

    public RecyclerView getRecyclerView() {
        return recyclerViewRef == null ? null : recyclerViewRef.get();
    }

    public boolean isLoadMorePosition(int position) {
        // Example: with 1 header and 5 items, every position from 6 up counts as load-more, but
        // only while getLoadMoreCount is positive.
        return getLoadMoreCount() > 0 && position >= getHeaderCount() + getDataCount();
    }

    public boolean isHeaderPosition(int position) {
        return getHeaderCount() > 0 && position < getHeaderCount();
    }

    public void moveItem(int index, int newIndex, boolean notify) {
        // Example: for [A,B,C], moveItem(2,0) removes C, then inserts it at 0, giving [C,A,B];
        // newIndex is read against the list after the removal.
        T item = items.remove(index);
        items.add(newIndex, item);
        if (notify) {
            notifyItemMoved(index, newIndex);
            // Both end positions are rebound as well as moved.
            notifyItemChanged(index);
            notifyItemChanged(newIndex);
        }
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(getDataCount());
        }
    }

    /**
     * @param index        条目的旧位置
     * @param tryScrollTop 是否滚动到顶部
     */
    public void moveItemToTop(int index, boolean tryScrollTop) {
        moveItem(index, 0, true);

        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null && tryScrollTop) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataChanged();
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * With no footer yet, only the flag is stored; onCreateLoadMore applies it later.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;

        if (footer == null) {
            return;
        }

        if (!hasMore) {
            footer.hide();
            footer.setFooterClickListener(null);
        } else {
            // Clears loading so a new page can be requested, and shows the idle footer, whose
            // click calls tryLoadMore.
            loading = false;
            footer.show();
            footer.setState(LoadMoreFooter.FootState.STATE_NOMORE);
            footer.setFooterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footer.getState() == LoadMoreFooter.FootState.STATE_LOADING) {
                        // 正在读取
                        return;
                    }
                    tryLoadMore();
                }
            });
        }
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        recyclerViewRef = new WeakReference<>(recyclerView);
    }

    /**
     * Puts the footer back to idle without changing hasMore. It does nothing when no footer exists
     * or no load is running.
     */
    public void finishLoading() {
        if (footer == null) {
            return;
        }

        if (loading) {
            loading = false;
            footer.setState(LoadMoreFooter.FootState.STATE_NOMORE);
        }
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    /**
     * Returns 0 here, so isLoadMorePosition stays false unless a subclass returns a positive
     * count.
     */
    @Override
    protected int getLoadMoreCount() {
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateLoadMore(ViewGroup parent, int viewType) {
        // A new footer is made each time a load-more holder is created, replacing the previous
        // one, and the stored hasMore is applied to it.
        footer = new LoadMoreFooter(parent);
        setHasMore(hasMore);
        return new ItemHolder(footer.getRootView());
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    protected void onBindLoadMore(RecyclerView.ViewHolder holder, int position) {
        // Binding happens as the footer row comes into view, so reaching the end starts a load
        // when allowed.
        tryLoadMore();
    }
}
