/*
 * Bottom sheet with a horizontal list of filters and an intensity seek bar with a percentage
 * label. Taps on a filter and the end of a drag are reported through a weakly held FilterListener.
 * setValues syncs the selection and intensity from outside without calling that listener. The
 * adapter keeps the selected position and rebinds only the old and new rows when it changes.
 */
package app.tordazo.mv.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.mv.MvEffects;

import tordazo.app.base.recyclerview.BaseListRecyclerView;
import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.lang.ref.WeakReference;

/**
 * 滤镜对话框
 */
public class FilterDialog extends BaseBottomSheetDialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * Null until setListener runs. The caller must keep its own strong reference, or callbacks
     * stop once the referent is cleared.
     */
    private WeakReference<FilterListener> listenerRef;  // 滤镜事件监听

    private final TextView ratioText;
    private final SeekBar seekBar;
    private final FilterAdapter filterAdapter;


    public FilterDialog(Context context) {
        super(context);
        setContentView(R.layout.mv_record_filter_dialog);
        ratioText = findViewById(R.id.mv_record_filter_ratio);
        seekBar = findViewById(R.id.mv_record_filter_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // 滤镜列表
        BaseListRecyclerView recyclerView = findViewById(R.id.mv_record_filter_recycler);
        recyclerView.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterAdapter = new FilterAdapter();
        // The list is filled once from MvEffects.filters. Positions given to setValues and
        // reported by onFilterSelected2 index into it.
        recyclerView.setAdapter(filterAdapter);
        // 刷新滤镜列表
        filterAdapter.setItems(MvEffects.filters);
    }

    // 绑定数据
    public FilterDialog setListener(FilterListener listener) {
        listenerRef = new WeakReference<>(listener);
        return this;
    }

    // 设置当前的值
    public FilterDialog setValues(int position, int intensity) {
        // With callback false, this sync does not echo back to the listener.
        filterAdapter.select(position, false);
        // The label is then set directly, so intensity 80 shows "80%" even when setProgress
        // reports no change.
        seekBar.setProgress(intensity);
        // 显示
        ratioText.setText(intensity + "%");
        return this;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Follows every progress change, dragged or programmatic, while the listener hears only
        // the final value.
        ratioText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    // 拖动结束时回调滤镜强度
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listenerRef == null) return;
        FilterListener listener = listenerRef.get();
        if (listener == null) return;
        listener.onIntensityChanged2(seekBar.getProgress());
    }


    /**
     * 滤镜事件监听
     */
    public interface FilterListener {
        // 滤镜强度改变
        void onIntensityChanged2(int intensity);
        // 选择滤镜
        void onFilterSelected2(int position);
    }


    /**
     * selectedIndex starts at 0, so item 0 is drawn as selected from the start, and select(0, ...)
     * before any other choice returns early.
     */
    private class FilterAdapter extends LoadMoreAdapter<MvEffects.FilterItem> {

        // 当前选中的位置
        private int selectedIndex;

        // 选择一个特效
        public void select(int index, boolean callback) {
            if (selectedIndex == index) return;
            // Only the previous and new positions are rebound, so moving from 2 to 5 redraws rows
            // 2 and 5 and nothing else.
            int lastSelected = selectedIndex;
            selectedIndex = index;
            // 刷新之前选中的
            notifyItemChanged(lastSelected);
            // 刷新当前选中的
            notifyItemChanged(selectedIndex);
            // 回调监听
            if (callback && listenerRef != null) {
                FilterListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onFilterSelected2(selectedIndex);
                }
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.mv_record_filter_item, parent, false);
            return new FilterViewHolder(itemView);
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            FilterViewHolder viewHolder = (FilterViewHolder) holder;
            MvEffects.FilterItem filterItem = getItem(position);
            viewHolder.text.setText(filterItem.getLabel());
            // Text and icon both take their selected state from selectedIndex, so the layout's
            // selected styling follows select.
            viewHolder.text.setSelected(position == selectedIndex);
            viewHolder.icon.setImageResource(filterItem.getResId());
            viewHolder.icon.setSelected(position == selectedIndex);
        }

        private class FilterViewHolder extends ItemHolder {
            TextView text;
            ImageView icon;

            public FilterViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.mv_record_filter_item_text);
                icon = itemView.findViewById(R.id.mv_record_filter_item_icon);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                // Taps always pass callback true. A tap on a new filter reaches onFilterSelected2,
                // while a tap on the current one does nothing.
                select(position, true);
            }
        }

    }

}
