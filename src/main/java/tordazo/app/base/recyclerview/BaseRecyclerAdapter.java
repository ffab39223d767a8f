package tordazo.app.base.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter that hands rows to two kinds of hooks: the load-more footer, the last
 * getLoadMoreCount() rows of getItemCount(), and every other row.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The view type of the load-more footer row. */
    protected static final int TYPE_LOAD_MORE = Integer.MIN_VALUE;

    protected abstract int getHeaderCount();

    protected abstract int getLoadMoreCount();

    protected abstract RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateLoadMore(ViewGroup parent, int viewType);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, int position);

    protected abstract void onBindLoadMore(RecyclerView.ViewHolder holder, int position);

    private boolean isFooter(int position) {
        return getLoadMoreCount() > 0 && position >= getItemCount() - getLoadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_LOAD_MORE : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return onCreateLoadMore(parent, viewType);
        }
        return onCreateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_LOAD_MORE) {
            onBindLoadMore(holder, position);
        } else {
            onBindItem(holder, position);
        }
    }
}
