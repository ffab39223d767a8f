/*
 * Builds the square screen: a top bar with search, task and more buttons, and a three-tab pager of
 * recommend, newest and friend-circle fragments. Each tab change first asks MainActivity to update
 * its floating button, then 100 ms later tells the left and entered pages whether they are hidden.
 * This fragment's own visibility changes are forwarded to the recommend page only while it is the
 * current tab, and reloadRecommend and the more button likewise act only on tab 0. The task red
 * dot is refreshed on resume and whenever the fragment is shown.
 */
package app.tordazo.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.TaskRedDot;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.productsquare.ProductSquareFragment;
import app.tordazo.mvlist.MvListFragment;
import app.tordazo.opus.player.PlayerManager;
import app.tordazo.search.SearchActivity;
import app.tordazo.square.friendcircle.FriendCircleFragment;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.viewpager.SViewPager;

import tordazo.app.base.AppContext;

import tordazo.app.base.uikit.RedDotImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场tab页
 */
public class SquareFragment extends BaseFragment implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private IndicatorViewPager indicatorHelper;
    private RedDotImageView redDotTask;
    /**
     * Kept in fields so the recommend page can be reached directly for refresh, download dialog
     * and visibility calls.
     */
    private MvListFragment recommendFragment;
    private FriendCircleFragment friendCircleFragment;
    private ProductSquareFragment newestFragment;

    /**
     * Parallel lists for SubTabPagerAdapter: index 0 recommend, 1 newest, 2 friend circle.
     */
    private final List<TextHolder> tabItems = new ArrayList<>();
    private final ArrayList<Fragment> tabFragments = new ArrayList<>();

    /**
     * Hides the previous page and shows the current one; -1 for lastTabIndex means no previous
     * page, and an index at or past the list size skips both calls.
     */
    private void updateTabSelection(int lastTabIndex, int currentTabIndex) {
        if (tabFragments.size() > 0 && lastTabIndex < tabFragments.size()
            && currentTabIndex < tabFragments.size()) {
            // 通知上一个Tab隐藏、当前Tab显示
            if (lastTabIndex != -1) {
                tabFragments.get(lastTabIndex).onHiddenChanged(true);
            }
            tabFragments.get(currentTabIndex).onHiddenChanged(false);
        }
    }

    private void refreshRedDot() {
        // Sets the dot both ways, so a dot shown earlier disappears once TaskRedDot stops asking
        // for it.
        if (TaskRedDot.shouldShowRedDot()) {
            redDotTask.setRedDotVisible(true);
        } else {
            redDotTask.setRedDotVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.square_fragment, container, false);
        fragmentManager = getChildFragmentManager();

        rootView.findViewById(R.id.home_top_search).setOnClickListener(this);
        rootView.findViewById(R.id.square_fragment_more).setOnClickListener(this);

        redDotTask = (RedDotImageView) rootView.findViewById(R.id.home_top_task);
        redDotTask.setOnClickListener(this);

        FixedIndicatorView tabIndicator = rootView.findViewById(R.id.square_tab_indicator);
        tabIndicator.setSplitMethod(0);

        // Picks each tab item's R.id.title so its color and size follow the selected and
        // unselected resources set below.
        TabTextTransformer transformer = new TabTextTransformer() {
            @Override
            public TextView findTextView(View selectedItem, int itemPosition) {
                return selectedItem.findViewById(R.id.title);
            }
        };
        transformer.setColorRes(getActivity(),
            R.color.square_subtab_text_selected, R.color.square_subtab_text_unselected);
        transformer.setSizeRes(getActivity(),
            R.dimen.square_subtab_title_size_selected, R.dimen.square_subtab_title_size_unselected);
        tabIndicator.setOnTransitionListener(transformer);
        tabIndicator.setScrollBar(new LayoutBar(getActivity(),
            R.layout.square_subtab_indicator_bg, ScrollBar.Gravity.CENTENT_BACKGROUND));

        recommendFragment = new MvListFragment();
        friendCircleFragment = new FriendCircleFragment();
        newestFragment = new ProductSquareFragment();

        // This order fixes the tab positions and must match the titles below: newestFragment is
        // index 1 and friendCircleFragment index 2.
        tabFragments.add(recommendFragment);
        tabFragments.add(newestFragment);
        tabFragments.add(friendCircleFragment);
        tabItems.clear();
        tabItems.add(new TextHolder(0, getActivity().getString(R.string.public_recommend)));
        tabItems.add(new TextHolder(1, getActivity().getString(R.string.home_tab_newest)));
        tabItems.add(new TextHolder(2, getActivity().getString(R.string.home_tab_friend_circle)));

        SViewPager contentView = (SViewPager) rootView.findViewById(R.id.square_sub_content_viewpager);
        contentView.setCanScroll(true);
        // The limit equals the three titles, so all pages stay attached while switching.
        contentView.setOffscreenPageLimit(tabItems.size());
        // Tab Indicator Helper
        indicatorHelper = new IndicatorViewPager(tabIndicator, contentView);
        indicatorHelper.setAdapter(new SubTabPagerAdapter(getActivity(), fragmentManager, tabFragments, tabItems));

        indicatorHelper.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int lastTabIndex, int currentTabIndex) {
                // The host must be a MainActivity for this cast; with no activity the method
                // returns before the delayed notice, so no child is told of the change.
                MainActivity activity = (MainActivity) SquareFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.updateFab();
                AppContext.getInstance().postDelayed(
                    () -> updateTabSelection(lastTabIndex, currentTabIndex),
                    100
                );
            }
        });

        indicatorHelper.setCurrentItem(0, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes whatever PlayerManager listener is stored under this fragment's key.
        final PlayerManager player = PlayerManager.getInstance();
        player.removeListener(playerKey());
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 页面重新显示时刷新小红点
            refreshRedDot();
        }
        // Forwards both hiding and showing to the recommend page, but only while tab 0 is current;
        // the other pages learn of visibility only through updateTabSelection.
        if (indicatorHelper.getCurrentItem() == 0) {
            recommendFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRedDot();
    }

    /**
     * Returns 0 before onCreateView has built the pager.
     */
    public int getCurrentTab() {
        IndicatorViewPager helper = indicatorHelper;
        if (helper == null) {
            return 0;
        }
        return helper.getCurrentItem();
    }

    public void reloadRecommend() {
        IndicatorViewPager helper = indicatorHelper;
        if (helper == null) {
            return;
        }
        // Refreshes only while the recommend tab is the one shown; otherwise the call does
        // nothing.
        if (helper.getCurrentItem() != 0) {
            return;
        }
        recommendFragment.refreshList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_top_search :
                SearchActivity.launch(v.getContext(), 0, 2);
                break;
            case R.id.square_fragment_more: {
                final int tab = indicatorHelper.getCurrentItem();
                // The more button only opens the recommend page's download dialog; on the other
                // tabs the click does nothing.
                if (tab == 0) {
                    recommendFragment.showDownloadDialog();
                }
                break;
            }
            case R.id.home_top_task:
                // After the sign-in page opens, the dot is marked as seen, so the next refresh on
                // resume or unhide clears it.
                WebViewActivity.open(
                    getActivity(), getString(R.string.home_top_signin),
                    ApiClient.getSigninUrl()
                );
                // 打开任务页之后处理小红点状态
                TaskRedDot.markRedDotShown();
                break;
        }
    }

    /**
     * Fixed key passed to removeListener in onDestroyView.
     */
    private String playerKey() {
        return "KeySquare";
    }
}
