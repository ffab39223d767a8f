package app.tordazo.me;

import app.tordazo.personalspace.SpaceBadgeItem;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter for a badge list with one highlighted row. Subclasses read selectedPosition and
 * dateFormat when binding rows.
 */
public abstract class TitleAdapter extends LoadMoreAdapter<SpaceBadgeItem> {

    protected int selectedPosition;
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Tapping the row that is already selected does nothing. This method only notifies the
     * listener and never moves selectedPosition; the highlight moves only through setSelectedItem.
     */
    protected void selectPosition(int position) {
        if (selectedPosition == position)
            return;
        if (listener != null) {
            listener.onItemClick(getItem(position));
        }
    }

    public void setData(List<SpaceBadgeItem> data, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        setItems(data);
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SpaceBadgeItem item);
    }

    public TitleAdapter setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
        return this;
    }

    /**
     * An item that is not in the list is ignored. The old position is saved before it is
     * overwritten so that both the old and the new row are passed to notifyItemChanged.
     */
    public void setSelectedItem(SpaceBadgeItem item) {
        int position = indexOfItem(item);
        if (position < 0)
            return;
        int lastSelectedPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

}
