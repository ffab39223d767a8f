/*
 * Stand-in for GroupViewHolder of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. The holder of a group header row of
 * ExpandableRecyclerViewAdapter: a tap on it toggles the group, and expand and collapse tell a
 * subclass to show the new state.
 */
package com.tencent.qcloud.tim.uikit.component.expandable.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one group header row.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {

    /**
     * Toggles the group at a flat position; returns whether it is expanded afterwards.
     */
    public interface OnGroupClickListener {
        boolean onGroupClick(int flatPos);
    }

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener.onGroupClick(position)) {
                expand(true);
            } else {
                collapse(true);
            }
        });
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the group as expanded, animated when needAnim is true.
     */
    public void expand(boolean needAnim) {
    }

    /**
     * Shows the group as collapsed, animated when needAnim is true.
     */
    public void collapse(boolean needAnim) {
    }
}
