/*
 * Stand-in for the Indicator interface of the shizhefei ViewPagerIndicator
 * (com.shizhefei.view.indicator), which no reachable registry serves. It is what our code sets
 * transition listeners and scroll bars on, and what IndicatorViewPager drives; FixedIndicatorView
 * is the one implementation.
 */
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * A row of tabs with one selected tab and a scroll bar that marks it.
 */
public interface Indicator {

    void setOnTransitionListener(OnTransitionListener listener);

    void setScrollBar(ScrollBar scrollBar);

    /**
     * Replaces the tabs with the adapter's views.
     */
    void setAdapter(IndicatorAdapter adapter);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    /**
     * Follows a pager's scrolling: the bar and the transitions move between position and the next
     * tab by positionOffset (0..1).
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * Told how far each tab is selected, from 0 (not selected) to 1 (selected), whenever the
     * selection or the pager's scroll position changes.
     */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    /**
     * Told when the user taps a tab.
     */
    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /**
     * Supplies the tab views.
     */
    abstract class IndicatorAdapter {

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);
    }
}
