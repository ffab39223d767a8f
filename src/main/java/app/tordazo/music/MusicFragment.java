/*
 * Tab screen for the music lists. A FixedIndicatorView drives an SViewPager that cannot be swiped,
 * with pages from MusicPagerAdapter for getTabType. Changing tabs updates the search field's hint
 * from the pager adapter. Tapping the search bar opens SearchActivity for the current page's
 * request type, but only for types 2 and below.
 */
package app.tordazo.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.music.list.MusicPagerAdapter;
import app.tordazo.search.SearchActivity;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import tordazo.app.base.AppContext;

public class MusicFragment extends BaseFragment implements View.OnClickListener {

    private MusicPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.music_fragment, container, false);
        contentView.findViewById(R.id.music_search_bar).setOnClickListener(this);
        searchEdit = contentView.findViewById(R.id.search_edit);
        FixedIndicatorView indicator = contentView.findViewById(R.id.music_tab_indicator);
        OnTransitionTextListener transitionListener = new OnTransitionTextListener();
        transitionListener.setColorId(AppContext.getContext(), R.color.im_subtab_text_selected,
                R.color.im_subtab_text_unselected);
        indicator.setOnTransitionListener(transitionListener);

        indicator.setScrollBar(new LayoutBar(getContext(), R.layout.music_subtab_indicator_bg, ScrollBar.Gravity.CENTENT_BACKGROUND));

        SViewPager viewPager = contentView.findViewById(R.id.music_view_pager);
        // Swiping is turned off, so pages change only through the tab indicator.
        viewPager.setCanScroll(false);
        // Keeps up to three pages on each side alive, so tabs keep their loaded lists when the
        // user moves between them.
        viewPager.setOffscreenPageLimit(3);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        pagerAdapter = new MusicPagerAdapter(getTabType(), getChildFragmentManager());
        indicatorViewPager.setAdapter(pagerAdapter);
        indicatorViewPager.setOnIndicatorPageChangeListener((position, preItemPosition) -> {
            String hint = pagerAdapter.getSearchHint(preItemPosition);
            searchEdit.setHint(hint);
        });
        return contentView;
    }

    private TextView searchEdit;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_search_bar) {
            // This cast requires every page that pagerAdapter returns to be a BaseMusicFragment.
            BaseMusicFragment curFragment = (BaseMusicFragment) pagerAdapter.getCurrentFragment();
            int type = curFragment.getRequestType();
            // Only request types 2 and below open search. The downloaded list, with request type
            // 3, does nothing when tapped.
            if (type <= 2) {
                SearchActivity.launch(v.getContext(), type, getTabType());
            }
        }
    }

    /**
     * Tab type 0 is passed to the pager adapter and to SearchActivity. Subclasses can override it
     * to change both.
     */
    protected int getTabType() {
        return 0;
    }
}
