/*
 * Stand-in for LayoutBar of the shizhefei ViewPagerIndicator (com.shizhefei.view.indicator.slidebar),
 * which no reachable registry serves. It works for real: a marker inflated from a layout of ours.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A marker made from a layout. Its root's layout_width and layout_height give its size when they
 * are set in pixels; match_parent or wrap_content take the tab's size.
 */
public class LayoutBar implements ScrollBar {

    private final View view;
    private final Gravity gravity;
    private final ViewGroup.LayoutParams params;

    public LayoutBar(Context context, int layoutId, Gravity gravity) {
        this.view = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        this.params = view.getLayoutParams();
        this.gravity = gravity;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public int getWidth(int tabWidth) {
        return params != null && params.width > 0 ? params.width : tabWidth;
    }

    @Override
    public int getHeight(int tabHeight) {
        return params != null && params.height > 0 ? params.height : tabHeight;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }
}
