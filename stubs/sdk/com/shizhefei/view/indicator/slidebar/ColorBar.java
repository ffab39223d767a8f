/*
 * Stand-in for ColorBar of the shizhefei ViewPagerIndicator (com.shizhefei.view.indicator.slidebar),
 * which no reachable registry serves. It works for real: a bar of one colour along the bottom of
 * the selected tab.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

/**
 * A solid bar of the given colour and height; as wide as the tab unless setWidth is called.
 */
public class ColorBar implements ScrollBar {

    private final View view;
    private final int height;
    private int width;

    public ColorBar(Context context, int color, int height) {
        this.view = new View(context);
        this.view.setBackgroundColor(color);
        this.height = height;
    }

    /**
     * Fixes the bar's width in pixels; 0 makes it as wide as the tab.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public int getWidth(int tabWidth) {
        return width > 0 ? width : tabWidth;
    }

    @Override
    public int getHeight(int tabHeight) {
        return height;
    }

    @Override
    public Gravity getGravity() {
        return Gravity.BOTTOM;
    }
}
