/*
 * Stand-in for FixedIndicatorView of the shizhefei ViewPagerIndicator (com.shizhefei.view.indicator),
 * which no reachable registry serves. It works for real: a row of tabs from an adapter that shows
 * the selected tab with a scroll bar, follows a pager's scrolling, tells the transition listener
 * how far each tab is selected, and reports taps.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * Tabs laid out in one row that does not scroll.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    /**
     * Split methods: every tab gets the same width, tabs share the width by their weights, or each
     * tab wraps its content.
     */
    public static final int SPLITMETHOD_EQUALS = 0;
    public static final int SPLITMETHOD_WEIGHT = 1;
    public static final int SPLITMETHOD_WRAP = 2;

    private IndicatorAdapter adapter;
    private OnTransitionListener transitionListener;
    private OnItemSelectedListener itemSelectedListener;
    private ScrollBar scrollBar;
    private int splitMethod = SPLITMETHOD_EQUALS;
    private int selected;
    private int scrollPosition;
    private float scrollOffset;

    public FixedIndicatorView(Context context) {
        super(context);
        init();
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        layoutTabs();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        this.transitionListener = listener;
        updateTransitions();
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getView(i, null, this);
            final int index = i;
            tab.setOnClickListener(v -> {
                int pre = selected;
                setCurrentItem(index, true);
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(v, index, pre);
                }
            });
            addView(tab);
        }
        layoutTabs();
        setCurrentItem(selected < count ? selected : 0, false);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * In this stub, anim is ignored and the selection and scroll bar always jump straight to item;
     * the library can animate the bar's move when anim is true.
     */
    @Override
    public void setCurrentItem(int item, boolean anim) {
        if (item < 0 || item >= getChildCount()) {
            return;
        }
        selected = item;
        scrollPosition = item;
        scrollOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
        updateTransitions();
        invalidate();
    }

    @Override
    public int getCurrentItem() {
        return selected;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        updateTransitions();
        invalidate();
    }

    private void layoutTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            LayoutParams lp = (LayoutParams) tab.getLayoutParams();
            if (splitMethod == SPLITMETHOD_WRAP) {
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.weight = 0;
            } else if (splitMethod == SPLITMETHOD_EQUALS) {
                lp.width = 0;
                lp.weight = 1;
            } else if (lp.weight <= 0) {
                lp.width = 0;
                lp.weight = 1;
            }
            lp.height = LayoutParams.MATCH_PARENT;
            tab.setLayoutParams(lp);
        }
    }

    /**
     * The tab at scrollPosition is selected by 1 - offset and the next one by offset; all others
     * by 0.
     */
    private void updateTransitions() {
        if (transitionListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            float percent = 0f;
            if (i == scrollPosition) {
                percent = 1f - scrollOffset;
            } else if (i == scrollPosition + 1) {
                percent = scrollOffset;
            }
            transitionListener.onTransition(getChildAt(i), i, percent);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean behind = scrollBar != null && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (behind) {
            drawScrollBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (!behind) {
            drawScrollBar(canvas);
        }
    }

    /**
     * Draws the bar's view over the selected tab, moved toward the next tab by the scroll offset.
     */
    private void drawScrollBar(Canvas canvas) {
        if (scrollBar == null || scrollPosition < 0 || scrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft();
        float tabWidth = tab.getWidth();
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            left += (next.getLeft() - tab.getLeft()) * scrollOffset;
            tabWidth += (next.getWidth() - tab.getWidth()) * scrollOffset;
        }
        int tabHeight = getHeight();
        int width = scrollBar.getWidth((int) tabWidth);
        int height = scrollBar.getHeight(tabHeight);
        if (width <= 0 || height <= 0) {
            return;
        }
        View bar = scrollBar.getSlideView();
        bar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        float x = left + (tabWidth - width) / 2f;
        float y = scrollBar.getGravity() == ScrollBar.Gravity.BOTTOM
                ? tabHeight - height : (tabHeight - height) / 2f;
        int save = canvas.save();
        canvas.translate(x, y);
        bar.draw(canvas);
        canvas.restoreToCount(save);
    }
}
