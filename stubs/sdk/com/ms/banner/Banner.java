/*
 * Stand-in for Banner of the com.ms.banner Banner library, which no reachable registry serves. It
 * works for real: a pager of the items given, each page built by our BannerViewHolder (which also
 * handles its taps), with a row of dots marking the page shown and automatic paging that can be
 * started and stopped. Only the members our code calls are here.
 */
package com.ms.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ms.banner.holder.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A paging banner. setPages gives the items, start shows them.
 */
public class Banner extends FrameLayout {

    /**
     * Indicator styles for updateBannerStyle: no dots, or one dot a page.
     */
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;

    private static final long DELAY_MS = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> items = new ArrayList<>();
    private BannerViewHolder<Object> holder;
    private boolean autoPlay;
    private boolean started;
    private int bannerStyle = CIRCLE_INDICATOR;
    private int indicatorGravity = Gravity.CENTER;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (started && items.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size(), true);
                handler.postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(6);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Sets the items and the holder that builds their pages. Shown on start.
     */
    @SuppressWarnings("unchecked")
    public Banner setPages(List<?> datas, BannerViewHolder<?> holder) {
        this.items.clear();
        if (datas != null) {
            this.items.addAll(datas);
        }
        this.holder = (BannerViewHolder<Object>) holder;
        return this;
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * Where the row of dots sits along the bottom edge (a Gravity value such as Gravity.RIGHT).
     */
    public Banner setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        indicator.setGravity(gravity | Gravity.CENTER_VERTICAL);
        return this;
    }

    /**
     * NOT_INDICATOR hides the dots; CIRCLE_INDICATOR shows one dot a page.
     */
    public Banner updateBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        indicator.setVisibility(bannerStyle == NOT_INDICATOR ? GONE : VISIBLE);
        return this;
    }

    /**
     * Builds the pages from the items and, with auto-play on, starts paging.
     */
    public Banner start() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = holder.createView(getContext(), position, items.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        indicator.removeAllViews();
        indicator.setGravity(indicatorGravity | Gravity.CENTER_VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        indicator.setVisibility(bannerStyle == NOT_INDICATOR || items.size() < 2 ? GONE : VISIBLE);
        selectDot(0);
        if (autoPlay) {
            startAutoPlay();
        }
        return this;
    }

    public boolean isStart() {
        return started;
    }

    /**
     * Turns to the next page every 3 seconds, from the last back to the first.
     */
    public void startAutoPlay() {
        started = true;
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, DELAY_MS);
    }

    public void stopAutoPlay() {
        started = false;
        handler.removeCallbacks(nextPage);
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(circle);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(nextPage);
    }
}
