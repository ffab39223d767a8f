/*
 * Feeds an indicator view pager with one page per fragment and one title view per tab. Pages come
 * from the fragment list and titles come from subTabs at the same position, so subTabs needs at
 * least as many entries as there are fragments. An optional fixed tab width, set through
 * setTabWidth, applies only to tab views inflated after it is set.
 */
package app.tordazo.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.tordazo.R;

import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

public class SubTabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private Activity activity;
    private ArrayList<Fragment> fragments;
    private List<TextHolder> subTabs;
    /**
     * Null means the width from the inflated layout is kept.
     */
    private Integer tabWidth;

    public SubTabPagerAdapter(Activity activity, FragmentManager fragmentManager, ArrayList<Fragment> fragments,
                              List<TextHolder> subTabs) {
        super(fragmentManager);
        this.activity = activity;
        this.fragments = fragments;
        this.subTabs = subTabs;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return this.fragments.get(position);
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // The width is applied only when a new view is inflated. A recycled view keeps its old
        // width and only gets new title text.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity)
                    .inflate(R.layout.square_subtab_indicator_fg, container, false);
            if (tabWidth != null) {
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.width = tabWidth;
                convertView.setLayoutParams(lp);
            }
        }
        TextHolder item = this.subTabs.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.text);
        return convertView;
    }

    /**
     * Takes effect only for tab views inflated afterwards.
     */
    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
    }
}
