/*
 * Stand-in for ChildViewHolder of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. The holder of an item row of
 * ExpandableRecyclerViewAdapter.
 */
package com.tencent.qcloud.tim.uikit.component.expandable.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one item row of an expanded group.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
