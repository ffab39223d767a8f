/*
 * Shows a list of SpaceBadgeItem backgrounds, with one row drawn as selected. setData replaces the
 * items and the selected position together, and selectItem later moves the highlight. A tap on a
 * row that is not selected reaches the OnBackgroundSelectListener only while KSongProxy reports
 * that playback is paused. A tap never changes selectedIndex itself, so the highlight moves only
 * through setData or selectItem.
 */
package app.tordazo.ksong.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.tordazo.R;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.personalspace.SpaceBadgeItem;
import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BackgroundListAdapter extends LoadMoreAdapter<SpaceBadgeItem>
{
    /**
     * Formats item end times as dates; created once per adapter and used by onBindItem.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Adapter position drawn as selected; setData and selectItem set it, and onBindItem compares
     * it with each bound position.
     */
    private int selectedIndex;
    private OnBackgroundSelectListener listener;

    public BackgroundListAdapter()
    {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * The selected index is stored before the items are replaced, so it is already in place when
     * rows are bound again.
     */
    public void setData(List<SpaceBadgeItem> list, int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        super.setItems(list);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public BackgroundListAdapter setOnSelectListener(OnBackgroundSelectListener listener)
    {
        this.listener = listener;
        return this;
    }

    /**
     * Does nothing when item is not in the list. Otherwise it moves selectedIndex and passes both
     * the old and new index to notifyItemChanged.
     */
    public void selectItem(SpaceBadgeItem item)
    {
        int index = indexOfItem(item);
        if (index < 0)
        {
            return;
        }
        int lastIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(lastIndex);
        notifyItemChanged(selectedIndex);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position)
    {
        SpaceBadgeItem item = getItem(position);
        BackgroundViewHolder vh = (BackgroundViewHolder)holder;
        // A recycled view must have its selected state reset for every position, not only the
        // selected one, or it would keep the state of the row it last showed.
        vh.contentView.setSelected(selectedIndex == position);
        // An id of 0 marks the "no background" entry, which shows a bundled preview image and
        // fixed strings instead of the item's own image, name and end time.
        if(item.id == 0){
            Glide.with(vh.iconView).load(R.drawable.ksong_bg_preview).into(vh.iconView);
            vh.nameView.setText(R.string.ksong_bg_none);
            vh.msgView.setText(R.string.me_title_none_msg_2);
        } else {
            Glide.with(vh.iconView).load(Uri.parse(item.image)).into(vh.iconView);
            vh.nameView.setText(item.name);
            // endTime is in seconds and is multiplied by 1000 for the milliseconds Date expects,
            // e.g. 1700000000 becomes 1700000000000; the long literal keeps the product from
            // overflowing int.
            vh.msgView.setText(dateFormat.format(new Date(item.endTime * 1000l)));
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
    {
        return new BackgroundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_bg_item, parent, false));
    }

    private class BackgroundViewHolder extends ItemHolder
    {
        TextView nameView, msgView;
        ImageView iconView;
        View contentView;

        public BackgroundViewHolder(View itemView)
        {
            super(itemView);
            contentView = itemView.findViewById(R.id.ksong_bg_content);
            iconView = itemView.findViewById(R.id.ksong_bg_icon);
            nameView = itemView.findViewById(R.id.ksong_bg_name);
            msgView = itemView.findViewById(R.id.ksong_bg_msg_2);

            contentView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position)
        {
            // Tapping the row that is already selected does nothing.
            if (selectedIndex == position)
            {
                return;
            }

            // Taps are ignored while KSongProxy says playback is not paused.
            if (!KSongProxy.getInstance().isPaused())
            {
                return;
            }

            if (listener != null)
            {
                listener.onSelect(getItem(position));
            }
        }
    }

    public interface OnBackgroundSelectListener
    {
        void onSelect(SpaceBadgeItem item);
    }
}
