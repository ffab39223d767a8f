/*
 * Stand-in for ExpandableRecyclerViewAdapter of Tencent's chat UI kit TUIKit
 * (com.tencent.qcloud.tim.uikit), a source module that no reachable registry serves. It works for
 * real: a RecyclerView adapter over a list of ExpandableGroups that shows each group as a header
 * row, followed by its items while the group is expanded; a tap on a header or toggleGroup
 * expands or collapses it. Groups start collapsed; the state belongs to the group's index, so it
 * stays when our code swaps a group object in the list for a new one.
 */
package com.tencent.qcloud.tim.uikit.component.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.component.expandable.models.ExpandableGroup;
import com.tencent.qcloud.tim.uikit.component.expandable.viewholders.ChildViewHolder;
import com.tencent.qcloud.tim.uikit.component.expandable.viewholders.GroupViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Flat positions count the rows on screen: each group's header, then its items when expanded.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 2;
    private static final int TYPE_CHILD = 1;

    private final List<? extends ExpandableGroup> groups;
    /** Indexes of the expanded groups. */
    private final Set<Integer> expanded = new HashSet<>();

    /**
     * Keeps groups by reference; call notifyDataSetChanged after changing it.
     */
    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    /**
     * Expands or collapses the group whose header is at flatPos; returns whether it is expanded
     * afterwards. A flatPos that is not a header changes nothing and gives false.
     */
    public boolean toggleGroup(int flatPos) {
        int[] at = locate(flatPos);
        if (at == null || at[1] != -1) {
            return false;
        }
        int count = groups.get(at[0]).getItemCount();
        if (expanded.remove(at[0])) {
            notifyItemChanged(flatPos);
            if (count > 0) {
                notifyItemRangeRemoved(flatPos + 1, count);
            }
            return false;
        }
        expanded.add(at[0]);
        notifyItemChanged(flatPos);
        if (count > 0) {
            notifyItemRangeInserted(flatPos + 1, count);
        }
        return true;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count++;
            if (expanded.contains(i)) {
                count += groups.get(i).getItemCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at != null && at[1] == -1 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this::toggleGroup);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at == null) {
            return;
        }
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] == -1) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (expanded.contains(at[0])) {
                groupHolder.expand(false);
            } else {
                groupHolder.collapse(false);
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, at[1]);
        }
    }

    /**
     * The group index and the item index (-1 for the header) at a flat position, or null past
     * the end.
     */
    private int[] locate(int flatPos) {
        int pos = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            if (pos == 0) {
                return new int[]{i, -1};
            }
            pos--;
            if (expanded.contains(i)) {
                int count = groups.get(i).getItemCount();
                if (pos < count) {
                    return new int[]{i, pos};
                }
                pos -= count;
            }
        }
        return null;
    }
}
