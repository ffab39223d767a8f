/*
 * Lays out sound-box entries with a single-selection highlight. A KSongSoundBoxEnum with a nonzero
 * name resource becomes a text item, and one without becomes a stop item with an icon.
 * selectedPosition tracks the highlighted row. Tapping either kind of row moves the highlight,
 * redraws the old and new rows, and calls KSongProxy. A failure toast appears when that call
 * returns false.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.bean.KSongSoundBoxEnum;
import app.tordazo.ksong.service.KSongProxy;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.ToastUtil;

/**
 * Sound Box Adapter
 *
 */
public class SoundBoxAdapter extends LoadMoreAdapter<KSongSoundBoxEnum> {

    public static final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_STOP = 1;

    /**
     * -1 means nothing is selected, so the first tap has no previous row to redraw.
     */
    private int selectedPosition = -1;

    @Override
    public int getItemViewType(int position) {
        KSongSoundBoxEnum item = getItem(position);
        // A name resource of 0 marks an entry without a label, which is shown as the stop item.
        return (item.getNameResId() != 0) ? VIEW_TYPE_ITEM : VIEW_TYPE_STOP;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM:
                SoundBoxItemHolder itemHolder = (SoundBoxItemHolder) holder;
                itemHolder.itemView.setSelected((selectedPosition == position));
                ((TextView) itemHolder.itemView).setText(getItem(position).getNameResId());
                break;
            case VIEW_TYPE_STOP:
                StopHolder stopHolder = (StopHolder) holder;
                stopHolder.itemView.setSelected((selectedPosition == position));
                // Besides the selected state, the stop icon swaps between two drawables to show
                // selection.
                int res = (selectedPosition == position) ? R.drawable.ksong_sound_box_stop_selected : R.drawable.ksong_sound_box_stop_normal;
                stopHolder.stopIcon.setImageResource(res);
                break;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                holder = new SoundBoxItemHolder(inflater.inflate(R.layout.ksong_sound_box_item, parent, false));
                break;
            case VIEW_TYPE_STOP:
                holder = new StopHolder(inflater.inflate(R.layout.ksong_sound_box_item_stop, parent, false));
                break;
        }
        return holder;
    }

    private class SoundBoxItemHolder extends ItemHolder {

        public SoundBoxItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            // Keeps the old selection so that both rows rebind. For example, with row 2 selected,
            // a tap on row 5 notifies rows 2 and 5 and highlights 5; tapping the selected row
            // notifies it twice.
            int temp = selectedPosition;
            selectedPosition = position;
            if (temp >= 0) notifyItemChanged(temp);
            notifyItemChanged(selectedPosition);
            // The selection has already moved before this call, so the highlight stays even when
            // the request fails; only the toast reports the failure.
            boolean requestResult = KSongProxy.getInstance().playSoundBox(getItem(position));
            if (!requestResult) ToastUtil.showToast(R.string.public_operate_fail);
        }
    }

    private class StopHolder extends ItemHolder {

        ImageView stopIcon;

        public StopHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            stopIcon = (ImageView) itemView.findViewById(R.id.sound_box_item_stop);
        }

        @Override
        protected void onItemClick(View view, int position) {
            // Uses the same highlight update as the text items, so one selection covers both kinds
            // of row.
            int temp = selectedPosition;
            selectedPosition = position;
            if (temp >= 0) notifyItemChanged(temp);
            notifyItemChanged(selectedPosition);
            boolean requestResult = KSongProxy.getInstance().isMicMuted();
            if (!requestResult) ToastUtil.showToast(R.string.public_operate_fail);
        }
    }
}
