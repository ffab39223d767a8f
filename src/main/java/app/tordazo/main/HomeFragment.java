/*
 * Builds the home screen: a top bar with search, ranking, task and music buttons, and a pager
 * whose single tab holds a KSongRoomFragment. onCreateView wires the views and registers
 * playerListener with the shared PlayerManager, so playback events spin the music icon and show
 * the track image; onDestroyView unregisters it and stops the spin. Tab switches reach the child
 * fragments 100 ms later through updateTabSelection, and 200 ms after the view exists a one-time
 * guide is drawn over the activity's R.id.main_ksong view. The task red dot is refreshed on every
 * resume and whenever the fragment is shown again.
 */
package app.tordazo.main;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.TaskRedDot;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.guide.BaseGuide;
import app.tordazo.guide.CreateKroomGuide;
import app.tordazo.guide.GuidePrefs;
import app.tordazo.home.search.HomeSearchActivity;
import app.tordazo.ktvhome.KSongRoomFragment;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.opus.player.PlayerManager;
import app.tordazo.opus.player.TrackInfo;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tordazo.ImageLoader;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.viewpager.SViewPager;

import tordazo.app.base.AppContext;

import tordazo.app.base.uikit.RedDotImageView;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment  implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private IndicatorViewPager indicatorHelper;
    private RedDotImageView redDotTask;
    private KSongRoomFragment weightedFragment;
    private ImageView musicIcon;

    /**
     * Created lazily on the first onLoading and set back to null on disconnect, finish or view
     * destruction, so the next load builds a new animator bound to the current musicIcon.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Parallel lists handed to SubTabPagerAdapter: the fragment at index i in tabFragments is the
     * page for the title at index i in tabItems.
     */
    private final List<TextHolder> tabItems = new ArrayList<>();
    private final ArrayList<Fragment> tabFragments = new ArrayList<>();

    /**
     * Sends onHiddenChanged(true) to the page being left and onHiddenChanged(false) to the page
     * entered. lastTabIndex is -1 when there was no previous page, and any index at or beyond
     * tabFragments.size() makes the whole call do nothing; for example, last 0 and current 1 with
     * one fragment changes nothing.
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
        // The dot is set both ways, so a dot shown earlier is cleared once TaskRedDot no longer
        // asks for it.
        if (TaskRedDot.shouldShowRedDot()) {
            redDotTask.setRedDotVisible(true);
        } else {
            redDotTask.setRedDotVisible(false);
        }
    }

    /**
     * Registered in onCreateView under playerKey and removed in onDestroyView under the same key. A key that differs
     * between the two calls would leave it registered.
     */
    private final PlayerManager.ManagedListener playerListener = new PlayerManager.EmptyListener() {
        @Override
        public void onLoading(TrackInfo trackInfo) {
            if (rotateAnimator == null) {
                // One full turn every 6000 ms, repeated without end because -1 is
                // ValueAnimator.INFINITE, at constant speed from the linear interpolator.
                rotateAnimator =
                    ObjectAnimator.ofFloat(musicIcon, "rotation", 0f, 360f);
                rotateAnimator.setDuration(6000);
                rotateAnimator.setRepeatCount(-1);
                rotateAnimator.setInterpolator(new LinearInterpolator());
            }

            // onLoading can fire again while the icon is already spinning; calling start again
            // would restart the turn from 0 degrees, so it only starts an idle animator.
            if (!rotateAnimator.isStarted()) {
                rotateAnimator.start();
            }

            // With no name the default playing image is shown; otherwise the name is passed to
            // ImageLoader as the image source and drawn circle-cropped, with the default image as
            // placeholder while it loads.
            if (TextUtils.isEmpty(trackInfo.name)) {
                musicIcon.setImageResource(R.drawable.default_opus_playing);
            } else {
                ImageLoader.with(AppContext.getInstance()).load(trackInfo.name).placeholder(R.drawable.default_opus_playing).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(musicIcon);
            }
        }

        @Override
        public void onDisconnected() {
            // Restores the idle icon and its upright angle before dropping the animator, so the
            // next onLoading starts cleanly from 0 degrees.
            musicIcon.setImageResource(R.drawable.home_icon_music);
            musicIcon.setRotation(0);
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
        }

        @Override
        public void onFinish(TrackInfo trackInfo) {
            // A finished track is handled exactly like a lost connection.
            onDisconnected();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        // The child manager is used because the tab pages are nested inside this fragment.
        fragmentManager = getChildFragmentManager();
        rootView.findViewById(R.id.home_top_search).setOnClickListener(this);
        rootView.findViewById(R.id.home_top_ranking).setOnClickListener(this);
        redDotTask = rootView.findViewById(R.id.home_top_task);
        redDotTask.setOnClickListener(this);
        musicIcon = rootView.findViewById(R.id.home_top_music);
        musicIcon.setOnClickListener(this);

        FixedIndicatorView tabIndicator = rootView.findViewById(R.id.home_tab_indicator);
        tabIndicator.setSplitMethod(0);

        // Finds each tab item's R.id.title text so the transformer can switch its color and text
        // size between the selected and unselected resources set below.
        TabTextTransformer transformer = new TabTextTransformer() {
            @Override
            public TextView findTextView(View selectedItem, int itemPosition) {
                return selectedItem.findViewById(R.id.title);
            }
        };
        transformer.setColorRes(context,
            R.color.square_subtab_text_selected, R.color.square_subtab_text_unselected);
        transformer.setSizeRes(context,
            R.dimen.square_subtab_title_size_selected, R.dimen.square_subtab_title_size_unselected);
        tabIndicator.setOnTransitionListener(transformer);
        tabIndicator.setScrollBar(new LayoutBar(context,
            R.layout.square_subtab_indicator_bg, ScrollBar.Gravity.CENTENT_BACKGROUND));

        weightedFragment = KSongRoomFragment.newInstance("weighted");

        tabFragments.add(weightedFragment);
        // tabItems is emptied first so a recreated view does not list the title twice.
        tabItems.clear();
        tabItems.add(new TextHolder(0, context.getString(R.string.public_family)));


        SViewPager contentView = (SViewPager) rootView.findViewById(R.id.ksong_room_sub_content_viewpager);
        contentView.setCanScroll(true);
        // The limit equals the number of titles, so every tab page stays attached while switching.
        contentView.setOffscreenPageLimit(tabItems.size());
        // Tab Indicator Helper
        indicatorHelper = new IndicatorViewPager(tabIndicator, contentView);
        indicatorHelper.setAdapter(new SubTabPagerAdapter(context, fragmentManager, tabFragments, tabItems));
        // The hide and show notices are posted 100 ms later through AppContext instead of being
        // sent inside the page change callback.
        indicatorHelper.setOnIndicatorPageChangeListener((lastTabIndex, currentTabIndex) ->
                AppContext.getInstance().postDelayed(
                        () -> updateTabSelection(lastTabIndex, currentTabIndex),
                        100
                )
        );
        // Opens on the first tab without a scroll animation.
        indicatorHelper.setCurrentItem(0, false);

        final PlayerManager player = PlayerManager.getInstance();
        player.addListener(playerKey(), playerListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final PlayerManager player = PlayerManager.getInstance();
        // Unregistering and cancelling here keeps the player from driving the icon and animator of
        // a view that no longer exists.
        player.removeListener(playerKey());
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Only becoming visible refreshes the dot; hiding leaves it unchanged.
        if (hidden) {
            return;
        }
        // 页面重新显示时刷新小红点
        refreshRedDot();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRedDot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Deferred 200 ms on the view's queue, which is why showGuide checks again for a null
        // activity.
        view.postDelayed(() -> showGuide(), 200);
    }

    private void showGuide() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The flag is set right after the first show, so the guide appears at most once and later
        // calls return here.
        if (GuidePrefs.isCreateKroomGuided()) {
            return;
        }

        GuideBuilder builder = new GuideBuilder();
        // The target is looked up in the activity's layout, not in this fragment's view.
        builder.setTargetView(activity.findViewById(R.id.main_ksong));
        builder.setAlpha(80);
        builder.setOutsideTouchable(true);
        builder.setAutoDismiss(false);
        BaseGuide baseGuide = new CreateKroomGuide();
        builder.addComponent(baseGuide);
        Guide guideView = builder.createGuide();
        guideView.show(activity);
        // The component receives its host only after show has run.
        baseGuide.setHost(guideView);
        GuidePrefs.setCreateKroomGuided(true);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.home_top_search) {
            this.startActivity(new Intent(getActivity(), HomeSearchActivity.class));
        } else if (id == R.id.home_top_ranking) {
            WebViewActivity.open(
                    getActivity(), getString(R.string.home_tab_rank_list),
                    ApiClient.getBoardUrl()
            );
        } else if (id == R.id.home_top_task) {
            // The dot is marked as seen right after the page opens; the next onResume or unhide
            // reads TaskRedDot again and clears it.
            WebViewActivity.open(
                    getActivity(), getString(R.string.home_top_signin),
                    ApiClient.getSigninUrl()
            );
            // 打开任务页之后处理小红点状态
            TaskRedDot.markRedDotShown();
        } else if (id == R.id.home_top_music) {
            TrackInfo info = PlayerManager.getInstance().getCurrentTrack();
            // The detail page opens only when the player has a current track and that track has a
            // source; otherwise the home_no_music_prompt toast is shown.
            if (info != null && info.source != null) {
                OpusDetailActivity.startWithOpus(v.getContext(), info.source);
            } else {
                ToastUtil.showToast(R.string.home_no_music_prompt);
            }
        }
    }

    /**
     * Fixed key used by both addListener and removeListener, so the two calls always match.
     */
    private String playerKey() {
        return "KeyHome";
    }
}
