/*
 * Shows two tabs, follows and fans, each backed by a FollowFansFragment. A FixedIndicatorView and
 * a non-swipeable SViewPager are joined by IndicatorViewPager. Its adapter reads the fragment list
 * and the static title list at the same index. On each tab change the activity waits 200 ms, then
 * hides the previous fragment and shows the current one in a single transaction. The titles and
 * fragments lists must stay the same length and in the same order, because getViewForTab looks up
 * titles by the page position.
 */
package app.tordazo.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tordazo.R;
import app.tordazo.BaseActivity;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import tordazo.app.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class FollowAndFansActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, and filled once when the class loads: index 0 holds the follow tab title and index 1
     * the fans tab title.
     */
    private static List<Integer> titles = new ArrayList<>();

    static {
        titles.add(R.string.me_my_follow);
        titles.add(R.string.me_my_fans);
    }

    private IndicatorViewPager indicatorPager;
    private FollowFansFragment followFragment;
    private FollowFansFragment fansFragment;

    private List<FollowFansFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_follow_fans_activity);
        findViewById(R.id.back).setOnClickListener(this);
        FixedIndicatorView indicatorView = (FixedIndicatorView) this.findViewById(R.id.sub_tab_indicator);
        OnTransitionTextListener transitionListener = new OnTransitionTextListener() {
            @Override
            public TextView getTextView(View tabItemView, int position) {
                return (TextView) tabItemView.findViewById(R.id.title);
            }
        };
        // Sets the selected and unselected colors for tab titles, applied to the TextView returned
        // by getTextView above.
        transitionListener.setColorId(this, R.color.im_subtab_text_selected, R.color.im_subtab_text_unselected);
        indicatorView.setOnTransitionListener(transitionListener);
        indicatorView.setScrollBar(new LayoutBar(this, R.layout.im_subtab_indicator_bg, ScrollBar.Gravity.CENTENT_BACKGROUND));

        // The order in which the fragments are added here is the tab order, matching titles: index
        // 0 is follow, index 1 is fans.
        followFragment = FollowFansFragment.newInstance(1);
        fansFragment = FollowFansFragment.newInstance(2);
        fragments.add(followFragment);
        fragments.add(fansFragment);

        SViewPager viewPager = (SViewPager) this.findViewById(R.id.sub_content_viewpager);
        // Swiping is turned off, so pages change only through the tab indicator.
        viewPager.setCanScroll(false);
        // The limit equals the number of pages, so the pager keeps both pages alive while either
        // one is off screen.
        viewPager.setOffscreenPageLimit(titles.size());

        indicatorPager = new IndicatorViewPager(indicatorView, viewPager);
        indicatorPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        indicatorPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(final int previousPosition, final int currentPosition) {
                // The switch runs 200 ms later on the app executor. By then the activity may
                // already be gone, which is why the fragment manager's isDestroyed check comes
                // first.
                AppContext.getExecutor().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getSupportFragmentManager().isDestroyed()) {
                            return;
                        }
                        switchFragment(previousPosition, currentPosition);
                    }
                },200);
            }
        });
    }

    private void switchFragment(int prePosition, int currentPosition) {
        // Both indices must be below the list size, and a previous position of -1 skips the hide.
        // Example: moving from 0 to 1 hides the follow fragment and shows the fans fragment.
        if (fragments.size() > 0
                && prePosition < fragments.size()
                && currentPosition < fragments.size()) {

            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            if (prePosition != -1) {
                fm.hide(fragments.get(prePosition));
            }
            fm.show(fragments.get(currentPosition));
            // Lets this delayed transaction commit even after the activity state has been saved,
            // where a plain commit would throw.
            fm.commitAllowingStateLoss();
        }
    }

    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getFragmentForPage(int i) {
            return fragments.get(i);
        }

        @Override
        public View getViewForTab(int position, View view, ViewGroup viewGroup) {
            // Reuses the tab view passed in when there is one. Otherwise it inflates a new view
            // without attaching it to the parent.
            if (view == null) {
                view = LayoutInflater.from(FollowAndFansActivity.this).inflate(R.layout.im_subtab_indicator_fg, viewGroup, false);
            }
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(titles.get(position));

            View unreadView = view.findViewById(R.id.unread);
            // The unread badge in the tab layout is always hidden on this screen.
            unreadView.setVisibility(View.GONE);
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
