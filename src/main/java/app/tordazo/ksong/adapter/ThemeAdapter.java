/*
 * Shows theme names as selectable labels, with selectedPosition marking the current theme. Tapping
 * a different label reports it to the listener but does not move the selection. The owner confirms
 * a choice by calling setSelectedPosition, which redraws every row.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

/**
 * Theme Adapter
 *
 */
public class ThemeAdapter extends LoadMoreAdapter<String> {

    /**
     * Defaults to 0, so the first theme shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition;
    private OnThemeSelectListener listener;

    public void setOnThemeSelectListener(OnThemeSelectListener onThemeSelectListener) {
        listener = onThemeSelectListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh, because the previously selected row is not remembered.
        notifyDataSetChanged();
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        String theme = getItem(position);
        ThemeHolder themeHolder = (ThemeHolder) holder;
        themeHolder.label.setText(theme);
        themeHolder.label.setSelected(position == selectedPosition);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ksong_setting_theme_item, parent, false));
    }

    private class ThemeHolder extends ItemHolder {
        TextView label;
        public ThemeHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.theme_item_txt);
            label.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            String theme = getItem(position);
            // Tapping the theme that is already selected does nothing.
            if (position == selectedPosition) return;
            if (listener != null) {
                // The selection is not changed here; the listener has to call setSelectedPosition
                // for the new theme to appear selected.
                listener.onThemeSelected(position, theme);
            }
        }
    }

    public interface OnThemeSelectListener {
        void onThemeSelected(int position, String theme);
    }
}
