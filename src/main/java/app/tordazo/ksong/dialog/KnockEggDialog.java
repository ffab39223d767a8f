/*
 * Runs the egg-knocking screen: a knock is a server request whose reply updates the hammer count,
 * the progress bar toward the super egg and its countdown, then plays a top and a bottom SVGA
 * animation with the prize icon. When the bottom animation ends, svgaCallback goes back to the
 * looping ready animation and, in auto mode, sends the next knock, so auto mode is a chain of
 * request, animation, request. The requesting flag stays set from the request until that animation
 * ends or an error arrives. Notices about other knocks are queued and slid in one by one, and
 * SuperTimer drives the countdown.
 */
package app.tordazo.ksong.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.ksong.bean.EggKnockInfo;
import app.tordazo.ksong.bean.EggMachineInfo;
import app.tordazo.ksong.bean.EggSettings;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.user.UserManager;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;

import com.tordazo.ImageLoader;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class KnockEggDialog extends BaseDialog implements View.OnClickListener {
    private SVGAParser svgaParser;
    private View moreView;
    private View transformView;
    private View autoView;
    private View stopView;
    private View noticeLayout;
    private TextView noticeText;
    private TextView knockNumberText;
    private ProgressBar readyProgress;
    private TextView superTimeText;
    private SVGAImageView topSvga;
    private SVGAImageView bottomSvga;
    private ImageView resultImage;

    /**
     * Distance in pixels the notice text slides out and in; read once from resources in the
     * constructor.
     */
    private int noticeHeight;
    private PopupWindow morePopup;
    /**
     * Messages that arrived while another notice was sliding; taken from the front, so they show
     * in arrival order.
     */
    private List<String> noticeQueue = new ArrayList<>();
    /**
     * Created on the first super egg update and reused, so this dialog runs at most one countdown
     * Timer.
     */
    private SuperTimer superTimer;

    /**
     * Set when a knock request goes out and cleared on error or when the bottom animation ends, so
     * taps on the result area are ignored while a knock is still playing.
     */
    private boolean requesting;
    /**
     * Set by the auto button and cleared by stopAuto; svgaCallback reads it at the end of each
     * knock to decide whether to send the next one.
     */
    private boolean autoRunning;
    /**
     * True while animateNotice runs, so showNextNotice waits and the queue drains one notice at a
     * time.
     */
    private boolean noticeAnimating;

    // Counts the super egg time down once per second on the main thread.
    private static class SuperTimer {
        interface TickListener {
            void onTick(int time);
        }

        /**
         * Remaining seconds, changed only by setSeconds, stop and the ticks posted to the main
         * thread.
         */
        int seconds;
        Timer timer;
        /**
         * Held weakly so the timer does not keep its listener alive; once the listener is
         * collected, the next tick stops the timer.
         */
        WeakReference<TickListener> listenerRef;

        public SuperTimer(TickListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        /**
         * Can be called while running: start then sees the existing Timer and returns, so the new
         * value simply replaces the remaining time.
         */
        public SuperTimer setSeconds(int seconds) {
            this.seconds = seconds;
            return this;
        }

        public void start() {
            // A zero count starts nothing, so a TTL of 0 shows the time text but no countdown.
            if (seconds == 0) {
                return;
            }
            // A second start keeps the Timer that is already running.
            if (timer != null) {
                return;
            }
            timer = new Timer("SuperTime");
            // The first tick comes after one second and then one every second; each is posted to
            // the main thread, where seconds and the listener are used. With 3 seconds the
            // listener sees 2, 1, 0 and the timer then stops.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppContext.getInstance().runOnUiThread(() -> {
                        TickListener listener = listenerRef.get();
                        if (listener == null) {
                            stop();
                            return;
                        }
                        seconds--;
                        // Clamped so the listener never gets a negative count.
                        seconds = Math.max(seconds, 0);
                        listener.onTick(seconds);
                        if (seconds <= 0) {
                            stop();
                        }
                    });
                }
            }, 1000, 1000);
        }

        /**
         * Resets seconds too, so a later start without setSeconds does nothing; nulling the timer
         * lets start create a fresh Timer.
         */
        public void stop() {
            seconds = 0;
            if (timer == null) {
                return;
            }
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Kept in a field because KnockHammerDialog holds its listener only weakly; after a purchase
     * it shows the new hammer count.
     */
    private KnockHammerDialog.PurchaseListener hammerCallback = (hammer, point) -> updateHammerText(hammer);
    /**
     * Also held here for SuperTimer's weak reference. Ticks pass tick=true so updateSuperTime only
     * redraws and does not restart the timer; at zero, unless a knock is in progress, the normal
     * rather than the super ready animation is shown.
     */
    private SuperTimer.TickListener timerCallback = (time) -> {
        updateSuperTime(time > 0, time, true);
        if (!requesting && time <= 0) {
            showReady(KSongManager.getInstance().getThemeColor(), false);
        }
    };
    // Called when the bottom knock animation has finished.
    private SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onFinished() {
            // The ready animation replaces the result; in auto mode the next knock is sent with
            // force because requesting is still true, otherwise requesting is cleared so the next
            // tap is accepted.
            showReady(KSongManager.getInstance().getThemeColor(), KSongManager.getInstance().isRoomEnabled());
            if (autoRunning) {
                requestKnock(true);
            } else {
                requesting = false;
            }
        }

        @Override
        public void onStep(int i, double v) {}

        @Override
        public void onRepeat() {}
    };

    /**
     * Every clickable view, including the popup items registered later, routes to onClick. Back
     * press and outside touches cannot cancel the dialog, so it closes through dismiss, which the
     * close and shop buttons call.
     */
    public KnockEggDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_knock_egg_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.knock_egg_close).setOnClickListener(this);
        moreView = findViewById(R.id.knock_egg_more);
        moreView.setOnClickListener(this);
        findViewById(R.id.knock_egg_shop).setOnClickListener(this);
        findViewById(R.id.knock_egg_hammer_layout).setOnClickListener(this);
        knockNumberText = findViewById(R.id.knock_egg_number);
        autoView = findViewById(R.id.knock_auto);
        autoView.setOnClickListener(this);
        stopView = findViewById(R.id.knock_stop);
        stopView.setOnClickListener(this);
        findViewById(R.id.knock_egg_prize).setOnClickListener(this);
        transformView = findViewById(R.id.knock_ready_transform);
        transformView.setOnClickListener(this);
        noticeLayout = findViewById(R.id.knock_notice_layout);
        noticeText = findViewById(R.id.knock_notice);
        readyProgress = findViewById(R.id.knock_ready_progress);
        superTimeText = findViewById(R.id.knock_super_time);
        topSvga = findViewById(R.id.knock_top_svga);
        bottomSvga = findViewById(R.id.knock_bottom_svga);
        resultImage = findViewById(R.id.knock_result_img);
        findViewById(R.id.knock_result_click).setOnClickListener(this);
        // Leaving auto mode on dismiss means svgaCallback sends no further knock after the current
        // animation.
        setOnDismissListener((dialog) -> stopAuto());

        noticeHeight = context.getResources().getDimensionPixelOffset(R.dimen.ksong_knock_notice_height);
    }

    //分,秒
    private String formatTime(int time) {
        // Minutes are not capped at 59: 125 gives "02:05" and 3600 gives "60:00".
        int m = time / 60;
        String mString = m < 10 ? "0" + m : String.valueOf(m);
        int s = time % 60;
        String sString = s < 10 ? "0" + s : String.valueOf(s);

        return mString + ":" + sString;
    }

    /**
     * playSvga adds the folder and extension, so theme "blue" with type "normal_top" loads the
     * asset svga/knock/blue/normal_top.svga.
     */
    private String buildResourcePath(String theme, String type) {
        return "knock/" + theme + "/" + type;
    }

    /**
     * force lets the auto chain send while requesting is still set; without it a knock in progress
     * makes the call a no-op, as does a missing room id.
     */
    private void requestKnock(boolean force) {
        Long roomId = KSongProxy.getInstance().getRoomId();
        if (roomId == null) {
            return;
        }

        if (requesting && !force) {
            return;
        }

        requesting = true;
        ApiClient.knockEgg(roomId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject result = new JSONObject(json);
                    int myHammer = result.getInt("myHammer");
                    int knockCount = result.getInt("knockEggCount");
                    boolean advancedEgg = result.getBoolean("advancedEgg");
                    int advancedTtl = result.getInt("advancedEggTTL");
                    EggMachineInfo.BonusItem bonusItem = JSONUtil.fromJson(result.getString("bonus"), EggMachineInfo.BonusItem.class);

                    // The reply values are passed to KSongManager before the views are updated;
                    // showResult then starts the animations whose end decides whether another
                    // knock follows.
                    KSongManager.getInstance().setRoomLevel(myHammer);
                    KSongManager.getInstance().setRoomType(knockCount);
                    KSongManager.getInstance().setRoomFlags(advancedEgg, advancedTtl);

                    updateHammerText(myHammer);
                    updateProgress(knockCount, KSongManager.getInstance().getMemberCount());
                    // tick=false restarts the countdown from the server's TTL.
                    updateSuperTime(advancedEgg, advancedTtl, false);
                    showResult(KSongManager.getInstance().getThemeColor(), bonusItem);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure takes the error path, so requesting is cleared and auto
                    // mode stops rather than staying set with no animation to clear them.
                    onError(-100001, AppContext.getInstance().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String error) {
                ToastUtil.showToast(error);
                // No animation will reach svgaCallback for a failed knock, so the flag and auto
                // mode are cleared here to end the chain.
                requesting = false;
                stopAuto();
                // For error code 6094 the hammer purchase dialog opens, wired to hammerCallback so
                // the count refreshes after buying.
                if (code == 6094 && getContext() != null) {
                    KnockHammerDialog dialog = new KnockHammerDialog(getContext());
                    dialog.setListener(hammerCallback);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Requires withSvgaParser to have been called first. On a load error the view keeps its
     * previous image; for the bottom view auto mode ends and the knock is finished at once.
     */
    private void playSvga(String url, SVGAImageView svga) {
        svgaParser.decodeFromAssets("svga/" + url + ".svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onError() {
                // Only the bottom view matters because its callback drives the flow; stopAuto runs
                // first so onFinished takes the non-auto branch and clears requesting.
                if (svga == bottomSvga) {
                    stopAuto();
                    svgaCallback.onFinished();
                }
            }

            @Override
            public void onComplete(final SVGAVideoEntity svgaVideoEntity) {
                // The loop count the caller set before this call applies when the animation
                // starts.
                svga.setImageDrawable(new SVGADrawable(svgaVideoEntity));
                svga.startAnimation();
            }
        }, null);
    }

    /**
     * isRoomEnabled picks super or normal assets; the result stays on screen until svgaCallback
     * calls showReady.
     */
    private void showResult(String theme, EggMachineInfo.BonusItem bonusItem) {
        boolean isSuperRoom = KSongManager.getInstance().isRoomEnabled();
        String topUrl = buildResourcePath(theme, isSuperRoom ? "super_top" : "normal_top");
        String bottomUrl = buildResourcePath(theme, isSuperRoom ? "super_bottom" : "normal_bottom");

        // Top plays once for the result; showReady later sets it to repeat.
        topSvga.setLoops(1);
        // The bottom animation drives what comes next, through svgaCallback, so it plays once
        // (0 would loop for ever and the knock would never end).
        bottomSvga.setLoops(1);
        bottomSvga.setCallback(svgaCallback);

        // Reset before animating so each knock starts hidden at normal size, then fades in while
        // growing to twice its size over one second.
        resultImage.setAlpha(0f);
        resultImage.setScaleX(1f);
        resultImage.setScaleY(1f);
        resultImage.setVisibility(View.VISIBLE);
        resultImage.animate()
                .alpha(1f)
                .scaleX(2)
                .scaleY(2)
                .setDuration(1000)
                .start();
        // The prize icon loads into the same view while it animates.
        ImageLoader.with(resultImage)
                .load(bonusItem.icon)
                .into(resultImage);

        playSvga(topUrl, topSvga);
        playSvga(bottomUrl, bottomSvga);
    }

    /**
     * Called both when a notice is queued and when one finishes sliding, so the queue keeps
     * draining until it is empty.
     */
    private void showNextNotice() {
        if (noticeAnimating || noticeQueue.isEmpty()) {
            return;
        }
        String notice = noticeQueue.remove(0);
        animateNotice(notice);
    }

    // Slides the current notice out upwards, then slides the new one in from below.
    private void animateNotice(String notice) {
        noticeAnimating = true;
        noticeText.animate()
                .translationY(-noticeHeight)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Moved below the visible area before the text changes, so the new text
                        // rises into place.
                        noticeText.setTranslationY(noticeHeight);
                        noticeText.setText(notice);
                        noticeText.animate()
                                .translationY(0)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Cleared before showNextNotice, which would otherwise
                                        // return at once.
                                        noticeAnimating = false;
                                        showNextNotice();
                                    }
                                }).start();
                    }
                }).start();
    }

    private void refreshState() {
        // Cached and fresh configs are both applied as they arrive; errors leave the current
        // display unchanged.
        KSongManager.getInstance().loadRoomConfig(new KSongManager.DataCallback<EggSettings>() {
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onCache(EggSettings data) {
                applyState(data);
            }

            @Override
            public void onSuccess(EggSettings data) {
                applyState(data);
            }
        });
    }

    private void showMorePopup(Context context) {
        // Built once and reused; its three items share this dialog's onClick.
        if (morePopup == null) {
            View morePopupView = LayoutInflater.from(context).inflate(R.layout.ksong_knock_egg_more_layout, null);
            int width = context.getResources().getDimensionPixelOffset(R.dimen.ksong_knock_egg_more_layout_width);
            morePopup = new PopupWindow(morePopupView, width, WindowManager.LayoutParams.WRAP_CONTENT);
            morePopup.setOutsideTouchable(true);
            morePopup.setFocusable(true);
            morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            morePopupView.findViewById(R.id.knock_more_rule).setOnClickListener(this);
            morePopupView.findViewById(R.id.knock_more_record).setOnClickListener(this);
            morePopupView.findViewById(R.id.knock_more_prize_pool).setOnClickListener(this);
        }

        DisplayMetrics met = context.getResources().getDisplayMetrics();
        int dialogWidth = context.getResources().getDimensionPixelOffset(R.dimen.ksong_knock_egg_layout_width);
        // Shifts the popup left by the margin between screen and dialog plus 5dp: on a 1080 px
        // screen with a 900 px dialog and density 3 this is 90 + 15 = 105 px, and it sits 30 px
        // higher.
        int xSpace = (int) ((met.widthPixels - dialogWidth) / 2 + 5 * met.density);
        morePopup.showAsDropDown(moreView, -xSpace, -(int) (10 * met.density));
    }

    private void showTransformPopup(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        View morePopupView = LayoutInflater.from(context).inflate(R.layout.ksong_knock_transform_layout, null);
        int width = context.getResources().getDimensionPixelOffset(R.dimen.ksong_knock_transform_layout_width);
        // Measured at exact width with an unspecified height (spec 0) to learn its natural height
        // before the window is sized.
        morePopupView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        int height = morePopupView.getMeasuredHeight();

        PopupWindow popupWindow = new PopupWindow(morePopupView, width, height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int[] location = new int[2];
        transformView.getLocationInWindow(location);
        // Placed 20dp from the left with its bottom 5dp above transformView: with the view at y
        // 800, density 2 and height 200, y is 800 - 10 - 200 = 590. A new popup is inflated on
        // each click.
        popupWindow.showAtLocation(transformView, Gravity.NO_GRAVITY, (int) (20 * density), (int) (location[1] - 5 * density - height));
    }

    private void stopAuto() {
        // Only the flag and buttons change; a knock already in flight still plays, and
        // svgaCallback then clears requesting instead of chaining.
        autoRunning = false;
        autoView.setVisibility(View.VISIBLE);
        stopView.setVisibility(View.GONE);
    }

    private void updateHammerText(int myHammer) {
        knockNumberText.setText(String.valueOf(myHammer));
    }

    private void updateProgress(int num, int total) {
        // Integer percent of num over total: 3 of 8 gives 37; more than total shows 100, and a
        // zero total shows 0 so nothing is divided by zero.
        if (total == 0) {
            readyProgress.setProgress(0);
        } else {
            if (num > total) {
                readyProgress.setProgress(100);
            } else {
                int progress = num * 100 / total;
                readyProgress.setProgress(progress);
            }
        }
    }

    private void showReady(String theme, boolean isSuperRoom) {
        // Hides the prize image; only the top view changes, to the ready animation set to repeat,
        // while the bottom view is left as it is.
        resultImage.setVisibility(View.GONE);

        String readyUrl = buildResourcePath(theme, isSuperRoom ? "super_ready" : "normal_ready");

        topSvga.setLoops(0);
        playSvga(readyUrl, topSvga);
    }

    private void updateSuperTime(boolean advancedEgg, int advancedTtl, boolean tick) {
        // The transform button and the countdown text swap places depending on advancedEgg.
        transformView.setVisibility(advancedEgg ? View.GONE : View.VISIBLE);
        superTimeText.setVisibility(advancedEgg ? View.VISIBLE : View.GONE);
        if (advancedEgg) {
            superTimeText.setText(formatTime(advancedTtl));
            // Ticks come from the timer itself and only redraw the text; other callers (server
            // reply, notice, config) restart the timer with the given TTL.
            if (!tick) {
                if (superTimer == null) {
                    superTimer = new SuperTimer(timerCallback);
                }
                superTimer.setSeconds(advancedTtl);
                superTimer.start();
            }
        }
        // When the countdown ends, a full bar is reset to empty.
        if (!advancedEgg && tick) {
            if (readyProgress.getProgress() == readyProgress.getMax()) {
                readyProgress.setProgress(0);
            }
        }
    }

    private void applyState(EggSettings info) {
        // Null configs are ignored. Here the progress total comes from numToAdvancedEgg and the
        // ready animation uses the config's theme.
        if (info == null) {
            return;
        }

        updateHammerText(info.myHammer);
        updateSuperTime(info.advancedEgg, info.advancedEggTtl, false);
        updateProgress(info.knockEggCount, info.numToAdvancedEgg);
        showReady(info.theme, info.advancedEgg);
    }

    @Override
    public void show() {
        // Loading starts before the dialog appears.
        refreshState();
        super.show();
    }

    public void onNotice(EggKnockInfo knockInfo) {
        // Nothing is shown while the user id is 0.
        long userId = UserManager.getInstance().getUid();
        if (0 == userId) {
            return;
        }

        noticeLayout.setVisibility(View.VISIBLE);
        // The first notice is set directly; while text is showing, later ones go through the queue
        // and slide in.
        if (TextUtils.isEmpty(noticeText.getText())) {
            noticeText.setText(knockInfo.message);
        } else {
            noticeQueue.add(knockInfo.message);
            showNextNotice();
        }

        // The user's own knocks stop here, after the notice, since requestKnock already applied
        // that reply.
        if (knockInfo.fromUser.userId == userId) {
            return;
        }

        // Without a stored room config the counts are not updated.
        EggSettings roomConfig = KSongManager.getInstance().getRoomConfig();
        if (roomConfig == null) {
            return;
        }

        KSongManager.getInstance().setRoomType(knockInfo.knockEggCount);
        KSongManager.getInstance().setRoomFlags(knockInfo.advancedEgg, knockInfo.advancedEggTtl);
        updateProgress(knockInfo.knockEggCount, KSongManager.getInstance().getMemberCount());
        // tick=false resets the countdown to the TTL from the notice.
        updateSuperTime(knockInfo.advancedEgg, knockInfo.advancedEggTtl, false);
    }

    /**
     * Must be called before show, since every animation is decoded through this parser.
     */
    public KnockEggDialog withSvgaParser(SVGAParser parser) {
        svgaParser = parser;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.knock_egg_close:
                dismiss();
                break;
            case R.id.knock_egg_more:
                showMorePopup(v.getContext());
                break;
            case R.id.knock_egg_shop:
                // Closes this dialog before opening the store page.
                dismiss();
                WebViewActivity.open(v.getContext(), "", ApiClient.getCrystalStoreUrl());
                break;
            case R.id.knock_egg_hammer_layout:
                KnockHammerDialog hammerDialog = new KnockHammerDialog(v.getContext());
                hammerDialog.setListener(hammerCallback);
                hammerDialog.show();
                break;
            case R.id.knock_auto:
                // If a knock is already playing, requestKnock returns, but the chain still starts
                // when that animation ends because autoRunning is set.
                autoRunning = true;
                autoView.setVisibility(View.GONE);
                stopView.setVisibility(View.VISIBLE);
                requestKnock(false);
                break;
            case R.id.knock_stop:
                stopAuto();
                break;
            case R.id.knock_result_click:
                // A single manual knock, ignored while one is in progress.
                requestKnock(false);
                break;
            case R.id.knock_egg_prize:
                KnockPrizeDialog prizeDialog = new KnockPrizeDialog(v.getContext());
                prizeDialog.show();
                break;
            case R.id.knock_more_rule:
                // These items are registered only in showMorePopup, so morePopup is set by the
                // time they are clicked.
                morePopup.dismiss();
                new KnockRuleDialog(v.getContext()).show();
                break;
            case R.id.knock_more_record:
                morePopup.dismiss();
                new KnockRecordDialog(v.getContext()).show();
                break;
            case R.id.knock_more_prize_pool:
                morePopup.dismiss();
                KnockPrizeDialog morePrizeDialog = new KnockPrizeDialog(v.getContext());
                morePrizeDialog.show();
                break;
            case R.id.knock_ready_transform:
                showTransformPopup(v.getContext());
                break;
        }
    }
}
