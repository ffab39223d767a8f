/*
 * Stand-in for ExpandableGroup of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. A titled group of items, shown by
 * ExpandableRecyclerViewAdapter as a header row with its items below when expanded.
 */
package com.tencent.qcloud.tim.uikit.component.expandable.models;

import java.util.List;

/**
 * A titled list of items. The list is kept by reference, so changes to it show on the next bind.
 */
public class ExpandableGroup<T> {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The number of items, 0 for no list.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
