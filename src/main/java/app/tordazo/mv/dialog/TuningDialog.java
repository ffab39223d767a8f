/*
 * Bottom sheet for mixing a recording: two seek bars set the voice and background volumes, and a
 * horizontal list from MvEffects.reverbs picks a reverb. Both bars share this dialog as their
 * listener and are told apart by view id when a drag ends, the only moment volumes are reported.
 * setValues syncs the selection and both volumes without calling the weakly held TuningListener.
 * The caller must keep that listener alive itself.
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
 * 调音对话框
 */
public class TuningDialog extends BaseBottomSheetDialog implements SeekBar.OnSeekBarChangeListener {

    private final SeekBar humanVoiceSeekBar;
    private final SeekBar bgVoiceSeekBar;

    private final TuningAdapter tuningAdapter;

    /**
     * Null until setListener runs, and every callback path checks it and its referent.
     */
    private WeakReference<TuningListener> listenerRef;  // 调音事件监听

    public TuningDialog(Context context) {
        super(context);
        setContentView(R.layout.mv_record_tuning_dialog);
        humanVoiceSeekBar = findViewById(R.id.mv_record_tuning_human_voice_seekbar);
        humanVoiceSeekBar.setOnSeekBarChangeListener(this);
        bgVoiceSeekBar = findViewById(R.id.mv_record_tuning_bg_voice_seekbar);
        bgVoiceSeekBar.setOnSeekBarChangeListener(this);
        // 调音列表
        BaseListRecyclerView recyclerView = findViewById(R.id.mv_record_tuning_recycler);
        recyclerView.setOrientation(LinearLayoutManager.HORIZONTAL);
        tuningAdapter = new TuningAdapter();
        // The list is filled once, and the index given to setValues or reported by
        // onFilterSelected is a position in it.
        recyclerView.setAdapter(tuningAdapter);
        // 刷新调音列表
        tuningAdapter.setItems(MvEffects.reverbs);

    }

    // 绑定数据
    public TuningDialog setListener(TuningListener listener) {
        listenerRef = new WeakReference<>(listener);
        return this;
    }

    // 设置当前的值
    public TuningDialog setValues(int tuningIndex, int humanVoice, int bgVoice) {
        // With callback false, restoring state does not call onFilterSelected. setProgress is not
        // a touch, so neither volume callback fires.
        tuningAdapter.select(tuningIndex, false);
        humanVoiceSeekBar.setProgress(humanVoice);
        bgVoiceSeekBar.setProgress(bgVoice);
        return this;
    }

    /**
     * There is no label to update, so intermediate values are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    // 拖动结束时回调对应的音量
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listenerRef == null) return;
        TuningListener listener = listenerRef.get();
        if (listener == null) return;
        // Each bar maps to one listener method, and a bar with any other id reports nothing.
        int id = seekBar.getId();
        if (id == R.id.mv_record_tuning_human_voice_seekbar) {
            listener.onHumanVoiceChanged(seekBar.getProgress());
        } else if (id == R.id.mv_record_tuning_bg_voice_seekbar) {
            listener.onBgVoiceChanged(seekBar.getProgress());
        }
    }


    /**
     * selectedIndex starts at 0, so the first reverb shows as selected, and setValues with index 0
     * on a fresh dialog returns early from select.
     */
    private class TuningAdapter extends LoadMoreAdapter<MvEffects.ReverbItem> {

        // 当前选中的位置
        private int selectedIndex;

        // 选择一个特效
        public void select(int index, boolean callback) {
            if (selectedIndex == index) return;
            // Only the old and new rows rebind, so a move from 1 to 3 redraws rows 1 and 3.
            int lastSelected = selectedIndex;
            selectedIndex = index;
            // 刷新之前选中的
            notifyItemChanged(lastSelected);
            // 刷新当前选中的
            notifyItemChanged(selectedIndex);
            // 回调监听
            if (callback && listenerRef != null) {
                TuningListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onFilterSelected(selectedIndex);
                }
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            // Reuses the filter item layout, and the holder reads the same text and icon ids.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.mv_record_filter_item, parent, false);
            return new TuningViewHolder(itemView);
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            TuningViewHolder viewHolder = (TuningViewHolder) holder;
            MvEffects.ReverbItem reverbItem = getItem(position);
            viewHolder.text.setText(reverbItem.getLabel());
            viewHolder.text.setSelected(position == selectedIndex);
            viewHolder.icon.setImageResource(reverbItem.getResId());
            viewHolder.icon.setSelected(position == selectedIndex);
        }

        private class TuningViewHolder extends ItemHolder {
            TextView text;
            ImageView icon;

            public TuningViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.mv_record_filter_item_text);
                icon = itemView.findViewById(R.id.mv_record_filter_item_icon);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                // Every tap asks for a callback, but tapping the current reverb returns early in
                // select with no call.
                select(position, true);
            }
        }

    }


    /**
     * 调音事件监听
     */
    public interface TuningListener {
        // 背景音量改变
        void onBgVoiceChanged(int bgVoice);
        // 人声音量改变
        void onHumanVoiceChanged(int humanVoice);
        // 调音改变
        void onFilterSelected(int position);
    }
}
