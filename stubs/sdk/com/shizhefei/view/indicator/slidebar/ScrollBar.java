/*
 * Stand-in for the ScrollBar interface of the shizhefei ViewPagerIndicator
 * (com.shizhefei.view.indicator.slidebar), which no reachable registry serves. It is the marker
 * that FixedIndicatorView draws under or behind the selected tab.
 */
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

/**
 * The selected tab's marker.
 */
public interface ScrollBar {

    /**
     * Where the marker sits on the tab: BOTTOM is a bar along the bottom edge, CENTENT_BACKGROUND
     * (the library's spelling) is centred behind the tab's view.
     */
    enum Gravity {
        BOTTOM,
        CENTENT_BACKGROUND
    }

    /**
     * The view that is drawn as the marker.
     */
    View getSlideView();

    /**
     * The marker's width for a tab of tabWidth pixels.
     */
    int getWidth(int tabWidth);

    /**
     * The marker's height for a tab of tabHeight pixels.
     */
    int getHeight(int tabHeight);

    Gravity getGravity();
}
