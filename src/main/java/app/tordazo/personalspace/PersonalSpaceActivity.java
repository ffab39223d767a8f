/*
 * Shows a user's profile page: a header with name, id, level badges, signature and avatar, above
 * three tabbed fragments. start writes a UserProfile into the intent as JSON. onCreate parses it
 * back and closes the screen at once if it is missing, cannot be parsed or belongs to a guest. It
 * then fills the header from that copy and builds the tab pager. Finally loadUserInfo fetches a
 * fresh profile by user id to fill in the follower count and the certification badge. Until that
 * fetch succeeds, the follower count shows "-".
 */
package app.tordazo.personalspace;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.main.SubTabPagerAdapter;
import app.tordazo.main.TabTextTransformer;
import app.tordazo.main.TextHolder;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.user.UserProfile;

import com.tordazo.ImageLoader;
import com.google.android.material.appbar.AppBarLayout;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.viewpager.SViewPager;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ClipboardUtil;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpaceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra that holds the JSON-encoded profile; start writes it and onCreate reads it.
     */
    private final static String KEY_USERDETAIL = "key_userdetail";
    private ImageView topBgView;
    private TextView nameView;
    private TextView idView;
    private ImageView wealthLevelImg;
    private ImageView charmLevelImg;
    private TextView fansCountView;
    private TextView signatureView;
    private ImageView avatarView;
    private ImageView certifyImg;
    private TextView certifyTitleView;

    private AppBarLayout appBar;

    /**
     * Profile decoded from the intent; the header reads it, and each of the three tab fragments is
     * created from it.
     */
    private UserProfile userDetail;

    private List<TextHolder> tabItems = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private IndicatorViewPager indicator;

    private SpaceFriendCircleFragment dynamicFragment;
    private SpaceAboutMeFragment aboutFragment;
    private SpaceMvFragment mvFragment;

    public static void start(Context context, UserProfile userDetail) {
        Intent starter = new Intent(context, PersonalSpaceActivity.class);
        // The profile travels as a JSON string, so onCreate must decode it with JSONUtil into the
        // same UserProfile type.
        String userJson = JSONUtil.toJson(userDetail);
        starter.putExtra(KEY_USERDETAIL, userJson);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userJson = getIntent().getStringExtra(KEY_USERDETAIL);
        // Each early exit comes before setContentView, so no layout is built; the return is needed
        // because finish() does not stop this method.
        if (TextUtils.isEmpty(userJson)) {
            finish();
            return;
        }
        userDetail = JSONUtil.fromJson(userJson, UserProfile.class);
        // Guest profiles are rejected along with unparsable ones; the code below reads
        // userDetail.user with no further checks.
        if (userDetail == null || userDetail.isGuest()) {
            finish();
            return;
        }
        BaseUserInfo user = userDetail.user;
        setContentView(R.layout.personal_space_activity);

        findViewById(R.id.space_back).setOnClickListener(this);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int dis = Math.abs(verticalOffset);
                int total = appBarLayout.getTotalScrollRange();
            }
        });

        topBgView = (ImageView) findViewById(R.id.space_top_bg);

        nameView = (TextView) findViewById(R.id.space_user_name);
        idView = (TextView) findViewById(R.id.space_user_id);
        wealthLevelImg = (ImageView) findViewById(R.id.space_user_wealth_level_img);
        charmLevelImg = (ImageView) findViewById(R.id.space_user_charm_level_img);
        fansCountView =  (TextView) findViewById(R.id.space_user_fans_count);
        signatureView =  (TextView) findViewById(R.id.space_user_signature);
        avatarView = (ImageView) findViewById(R.id.space_user_avatar);
        certifyImg = (ImageView) findViewById(R.id.space_user_avatar_certify_img);
        certifyTitleView = (TextView) findViewById(R.id.space_user_certify_title);

        FixedIndicatorView indicatorView = (FixedIndicatorView) findViewById(R.id.space_tab_indicator);
        indicatorView.setSplitMethod(0);
        // On tab changes the transformer recolours and resizes the tab label, which it finds as
        // the R.id.title view inside each tab.
        TabTextTransformer transformer = new TabTextTransformer() {
            @Override
            public TextView findTextView(View cardView, int index) {
                return (TextView) cardView.findViewById(R.id.title);
            }
        };
        transformer.setColorRes(this, R.color.actionbar_bg,  R.color.im_subtab_text_unselected);
        transformer.setSizeRes(this, R.dimen.square_subtab_title_size_selected, R.dimen.square_subtab_title_size_unselected);
        indicatorView.setOnTransitionListener(transformer);
        // Draws the personal_space_subtab_indicator_bg layout behind the selected tab.
        LayoutBar progressBar = new LayoutBar(this, R.layout.personal_space_subtab_indicator_bg, ScrollBar.Gravity.CENTENT_BACKGROUND);
        indicatorView.setScrollBar(progressBar);

        dynamicFragment = SpaceFriendCircleFragment.newInstance(userDetail);
        aboutFragment = SpaceAboutMeFragment.newInstance(userDetail);
        mvFragment = SpaceMvFragment.newInstance(userDetail);

        // The order of fragments must match the order of tabItems: index 0 is dynamic, 1 is about
        // me, 2 is mv.
        fragments.add(dynamicFragment);
        fragments.add(aboutFragment);
        fragments.add(mvFragment);

        tabItems.clear();
        tabItems.add(new TextHolder(0, getString(R.string.personal_space_tab_dynamic)));
        tabItems.add(new TextHolder(1, getString(R.string.personal_space_tab_aboutme)));
        tabItems.add(new TextHolder(2, getString(R.string.personal_space_tab_mv)));

        SViewPager viewPager = (SViewPager) findViewById(R.id.space_sub_content_viewpager);
        viewPager.setCanScroll(true);
        // The offscreen limit equals the tab count (3), so every page stays alive when switching
        // tabs and is not rebuilt.
        viewPager.setOffscreenPageLimit(tabItems.size());

        indicator = new IndicatorViewPager(indicatorView, viewPager);

        SubTabPagerAdapter adapter = new SubTabPagerAdapter(this, getSupportFragmentManager(), fragments, tabItems);
        // Converts 70 dp to pixels: at a density of 3.0 each tab is 210 px wide.
        int width = (int) (70 * getResources().getDisplayMetrics().density);
        adapter.setTabWidth(width);
        indicator.setAdapter(adapter);
        indicator.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                AppContext.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 100);
            }
        });

        // Opens on index 1, the about-me tab, without a scroll animation.
        indicator.setCurrentItem(1, false);

        nameView.setText(user.nickname);
        wealthLevelImg.setImageResource(KSongHelper.getWealthLevelRes(user.wealthLevel));
        charmLevelImg.setImageResource(KSongHelper.getCharmLevelRes(user.charmLevel));
        // Shows shortId when it is positive and the full userId otherwise; the click handler below
        // always copies the full userId.
        idView.setText(getString(R.string.ksong_ucard_id_format, user.shortId > 0 ? user.shortId : user.userId));
        idView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies userId even when the shortId is what the user sees on screen.
                ClipboardUtil.copyText(String.valueOf(user.userId));
                ToastUtil.showToast(R.string.public_copy_success);
            }
        });
        // Only gender 1 gets the male icon; any other value, including 0, gets the female icon.
        int genderId = user.gender == 1 ? R.drawable.personal_space_profile_gender_male : R.drawable.personal_space_profile_gender_female;
        Drawable genderIcon = ContextCompat.getDrawable(AppContext.getInstance(), genderId);
        Drawable idIcon = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.personal_space_profile_id_copy);
        // The gender icon goes on the left of the id text and the copy icon on the right, with no
        // top or bottom icon.
        idView.setCompoundDrawablesWithIntrinsicBounds(genderIcon, null, idIcon, null);
        // Placeholder until loadUserInfo fills in followerCount.
        fansCountView.setText("-");
        if (TextUtils.isEmpty(user.signature)) {
            signatureView.setText(R.string.public_default_signature);
        } else {
            signatureView.setText(user.signature);
        }
        // The same avatar URL feeds both the header background and the round avatar; the
        // background shows the app-bar colour while loading.
        ImageLoader.with(this).load(user.avatarUrl).placeholder(R.color.actionbar_bg).into(topBgView);
        GlideEngine.loadImage(avatarView, user.avatarUrl);

        loadUserInfo(user.userId);
    }

    private void loadUserInfo(long userId) {
        // Requests a fresh profile for the id that was shown; its result only updates the follower
        // count and certification views.
        ApiClient.getUserProfileDetail(userId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String dataJson) {
                UserProfile detail = JSONUtil.fromJson(dataJson, UserProfile.class);
                // A null or guest response is sent to onError with -100001 and the JSON error
                // string.
                if (detail != null && !detail.isGuest()) {
                    fansCountView.setText(String.valueOf(detail.followerCount));

                    // If findMedal(6) finds a medal, its image and title appear in the
                    // certification views; otherwise both views are hidden.
                    SpaceBadgeItem medal = detail.user.findMedal(6);
                    if (medal != null) {
                        ImageLoader.with(PersonalSpaceActivity.this).load(medal.image).into(certifyImg);
                        certifyImg.setVisibility(View.VISIBLE);
                        certifyTitleView.setVisibility(View.VISIBLE);
                        certifyTitleView.setText(medal.title);
                    } else {
                        certifyImg.setVisibility(View.GONE);
                        certifyTitleView.setVisibility(View.GONE);
                    }
                } else {
                    onError(-100001, AppContext.getInstance().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.space_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Only logs; no data is reloaded on resume.
        super.onResume();
        Logger.info("PersonalSpaceActivity", "onResume");
    }
}
