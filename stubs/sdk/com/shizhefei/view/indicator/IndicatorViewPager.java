/*
 * Stand-in for IndicatorViewPager of the shizhefei ViewPagerIndicator (com.shizhefei.view.indicator),
 * which no reachable registry serves. It works for real: it binds an Indicator to a ViewPager, so
 * the tabs follow the pager and a tapped tab switches the pager, with the library's two adapter
 * types (pages as fragments or as views).
 */
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Keeps an indicator's tabs and a pager's pages in step.
 */
public class IndicatorViewPager {

    /**
     * Told when the selected page changes, with the page selected before (-1 for none) and now.
     */
    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * An adapter that gives both the tabs and the pages.
     */
    public interface IndicatorPagerAdapter {

        Indicator.IndicatorAdapter getIndicatorAdapter();

        PagerAdapter getPagerAdapter();
    }

    private final Indicator indicator;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener pageChangeListener;
    private int currentItem = -1;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener((selectItemView, select, preSelect) ->
                viewPager.setCurrentItem(select, false));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                int pre = currentItem;
                currentItem = position;
                indicator.setCurrentItem(position, true);
                if (pageChangeListener != null) {
                    pageChangeListener.onIndicatorPageChange(pre, position);
                }
            }
        });
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicator.setAdapter(adapter.getIndicatorAdapter());
        currentItem = viewPager.getCurrentItem();
        indicator.setCurrentItem(currentItem, false);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
        indicator.setCurrentItem(item, anim);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * How many pages on each side of the current one the pager keeps.
     */
    public void setPageOffscreenLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /**
     * Pages given as fragments.
     */
    public abstract static class IndicatorFragmentPagerAdapter implements IndicatorPagerAdapter {

        private final FragmentPagerAdapter pagerAdapter;
        private final Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return IndicatorFragmentPagerAdapter.this.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };
        private Fragment currentFragment;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    super.setPrimaryItem(container, position, object);
                    currentFragment = (Fragment) object;
                }
            };
        }

        public abstract int getCount();

        public abstract Fragment getFragmentForPage(int position);

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /**
         * The fragment of the page now shown, or null before the pager has shown one.
         */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public Indicator.IndicatorAdapter getIndicatorAdapter() {
            return indicatorAdapter;
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }

    /**
     * Pages given as views.
     */
    public abstract static class IndicatorViewPagerAdapter implements IndicatorPagerAdapter {

        private final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // In this stub, convertView is always null, so getViewForPage builds a new page
                // view each time; the library's view adapter can pass a recycled page view here.
                View view = getViewForPage(position, null, container);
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
        };
        private final Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        @Override
        public Indicator.IndicatorAdapter getIndicatorAdapter() {
            return indicatorAdapter;
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }
}
