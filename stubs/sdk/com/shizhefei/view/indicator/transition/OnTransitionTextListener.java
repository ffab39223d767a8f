/*
 * Stand-in for OnTransitionTextListener of the shizhefei ViewPagerIndicator
 * (com.shizhefei.view.indicator.transition), which no reachable registry serves. It works for
 * real: it fades each tab's text between the unselected and the selected colour.
 */
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.utils.ColorGradient;

/**
 * Colours a tab's text by how far the tab is selected. getTextView finds the text in a tab view;
 * by default the tab view is the TextView itself.
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

    private ColorGradient gradient;

    /**
     * Reads the two colours from colour resources.
     */
    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        gradient = new ColorGradient(context.getResources().getColor(unSelectColorId),
                context.getResources().getColor(selectColorId), 100);
        return this;
    }

    public TextView getTextView(View tabItemView, int position) {
        return (TextView) tabItemView;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView textView = getTextView(view, position);
        if (textView != null && gradient != null) {
            textView.setTextColor(gradient.getColor((int) (selectPercent * 100)));
        }
    }
}
