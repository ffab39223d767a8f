package tordazo.app.base.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose rows are getHeaderCount() header rows, then getDataCount() item
 * rows, then getLoadMoreCount() load-more rows. Each kind has its own hooks; an item hook gets the
 * item's index, that is the row's position less the header rows.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The view type of header rows. */
    protected static final int TYPE_HEADER = Integer.MIN_VALUE + 1;

    /** The view type of the load-more footer row. */
    protected static final int TYPE_LOAD_MORE = Integer.MIN_VALUE;

    public abstract int getDataCount();

    protected abstract int getHeaderCount();

    protected abstract int getLoadMoreCount();

    protected abstract RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateLoadMore(ViewGroup parent, int viewType);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, int position);

    protected abstract void onBindLoadMore(RecyclerView.ViewHolder holder, int position);

    protected RecyclerView.ViewHolder onCreateHeader(ViewGroup parent, int viewType) {
        return null;
    }

    protected void onBindHeader(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public final int getItemCount() {
        return getHeaderCount() + getDataCount() + getLoadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        return position >= getHeaderCount() + getDataCount() ? TYPE_LOAD_MORE : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeader(parent, viewType);
        }
        if (viewType == TYPE_LOAD_MORE) {
            return onCreateLoadMore(parent, viewType);
        }
        return onCreateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < getHeaderCount()) {
            onBindHeader(holder, position);
        } else if (position >= getHeaderCount() + getDataCount()) {
            onBindLoadMore(holder, position);
        } else {
            onBindItem(holder, position - getHeaderCount());
        }
    }
}
