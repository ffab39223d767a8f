/*
 * Header for a home page that holds an image banner carousel, a scrolling notice, and a button
 * that opens the public notice web page. loadBanner first shows any banner JSON cached in
 * preferences, then asks the server for fresh data. On a non-empty reply it redraws the banner and
 * overwrites the cache, so the last good list stays visible while the request runs or after it
 * fails. The source string picks both the cache key and the endpoint. The host calls startNotice
 * and the auto-play methods to drive the animations.
 */
package app.tordazo.home.topcontent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.banner.BannerImageHolder;
import app.tordazo.common.banner.BannerItem;
import app.tordazo.common.notice.PubNoticeLayout;
import app.tordazo.common.webview.WebViewActivity;

import com.google.gson.reflect.TypeToken;
import com.ms.banner.Banner;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.PrefsUtil;

import java.util.List;

public class HomeTopContent extends RelativeLayout {
    private Banner banner;
    private PubNoticeLayout noticeLayout;

    public HomeTopContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.home_topcontent_layout, this);

        banner = findViewById(R.id.home_top_banner);
        noticeLayout = findViewById(R.id.notice_marquee_view);

        View addNoticeLayout = findViewById(R.id.add_notice);
        addNoticeLayout.setOnClickListener(v -> WebViewActivity.open(getContext(), getContext().getString(R.string.public_notice), ApiClient.getSquareUrl()));
    }

    private void setBanner(String json) {
        TypeToken<List<BannerItem>> type = new TypeToken<List<BannerItem>>(){};
        List<BannerItem> data = JSONUtil.fromJsonList(json, type);
        // Height is set to a third of the measured width; for example, 1080 wide gives 360 high.
        // Before the first measure the width is 0, and the layout height is left unchanged.
        int w = banner.getMeasuredWidth();
        if (w > 0) {
            ViewGroup.LayoutParams lp = banner.getLayoutParams();
            lp.height = w / 3;
            banner.setLayoutParams(lp);
        }
        banner.setPages(data, new BannerImageHolder())
                .setAutoPlay(true)
                .setIndicatorGravity(Gravity.RIGHT)
                .start();
    }

    /**
     * "square" maps to find_banner and getBanner2, "music" to music_banner and getBanner3, and any
     * other value, including null, to home_banner and getBanner. The two if chains below must stay
     * in step.
     */
    public void loadBanner(String source) {
        String prefKey;
        if ("square".equals(source)) {
            prefKey = "find_banner";
        } else if ("music".equals(source)) {
            prefKey = "music_banner";
        } else {
            prefKey = "home_banner";
        }
        String prefsInfo = PrefsUtil.getString(prefKey);
        if (!TextUtils.isEmpty(prefsInfo)) {
            setBanner(prefsInfo);
        }
        BaseRequest.ResponseCallback callback = new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Empty replies are neither shown nor cached, so the cached banner stays.
                if (!TextUtils.isEmpty(response)) {
                    setBanner(response);
                    PrefsUtil.putString(prefKey, response);
                }
            }

            @Override
            public void onError(int code, String error) {

            }
        };
        if ("square".equals(source)) {
            ApiClient.getBanner2(callback);
        } else if ("music".equals(source)) {
            ApiClient.getBanner3(callback);
        } else {
            ApiClient.getBanner(callback);
        }
    }

    public void startNotice() {
        noticeLayout.start();
    }

    public void startBannerAutoPlay() {
        // Guarded by isStart, so repeated calls from the host do not start auto play a second
        // time.
        if (!banner.isStart()) {
            banner.startAutoPlay();
        }
    }

    public void stopBannerAutoPlay() {
        if (banner.isStart()) {
            banner.stopAutoPlay();
        }
    }
}
