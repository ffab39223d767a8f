/*
 * Supplies three fixed pages to an indicator pager. Each page is a KSongRightMenuFragment built
 * with rank type 0, 1 or 2 and stored in a SparseArray under the same index. getCount and
 * getFragmentForPage read from that array, and getViewForTab inflates a matching tab layout for
 * each position. The adapter keeps the fragments it created, so refreshPages can ask each of them
 * to reload.
 */
package app.tordazo.ksong.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.tordazo.R;
import app.tordazo.ksong.KSongRightMenuFragment;

public class KSongPagerAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {

    /**
     * Keys are the page positions 0 to 2, and the initial capacity of 3 matches that fixed page
     * count.
     */
    private SparseArray<KSongRightMenuFragment> pages = new SparseArray<>(3);

    public KSongPagerAdapter(FragmentManager fm) {
        super(fm);
        KSongRightMenuFragment wealthPage = new KSongRightMenuFragment();
        wealthPage.setRankType(0);
        pages.put(0, wealthPage);
        KSongRightMenuFragment charmPage = new KSongRightMenuFragment();
        charmPage.setRankType(1);
        pages.put(1, charmPage);
        KSongRightMenuFragment onlinePage = new KSongRightMenuFragment();
        onlinePage.setRankType(2);
        pages.put(2, onlinePage);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return pages.get(position);
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (null == convertView) {
            // The switch handles positions 0 to 2, which are all the positions getCount reports. A
            // tab view is inflated only when convertView is null, and an existing view is returned
            // unchanged.
            int layoutRes = 0;
            switch (position) {
                case 0: layoutRes = R.layout.ksong_indicator_rank_wealth;   break;
                case 1: layoutRes = R.layout.ksong_indicator_rank_charm;    break;
                case 2: layoutRes = R.layout.ksong_indicator_online_users;  break;
            }
            convertView = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        }
        return convertView;
    }

    public void refreshPages() {
        // Walks the array by index with valueAt, so every stored page is visited whatever its key.
        for (int i=0, size=pages.size(); i < size; ++i)
            pages.valueAt(i).refreshData();
    }
}
