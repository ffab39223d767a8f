/*
 * Shows liking or voting users as avatar items that slide from past the right edge to past the
 * left edge. Each item sits on one of four randomly chosen lines. setPraiseUsers and setVoteUsers
 * turn users into items with their own layout and feed a shared, shuffled queue. A tick posted on
 * the app context takes one item per run and reposts itself every second until the queue is empty.
 * Each item removes itself when its slide ends, and the layout hides when no child is left.
 */
package app.tordazo.opus.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.tordazo.R;
import app.tordazo.model.BaseUserInfo;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class OpusDetailPraiseUserLayout extends FrameLayout {

    private int avatarWidth;
    private int screenWidth;
    private int lineHeight;
    private int animDuration;
    /**
     * Set on detach and never cleared; afterwards new users are ignored, and late ticks and
     * animation ends do nothing.
     */
    private boolean detached;
    private List<PraiseItem> pendingUsers = new ArrayList<>();
    private Random random = new Random();

    private Runnable tickRunnable = () -> showNextUser();

    public OpusDetailPraiseUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    private void initSizes() {
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.opus_detail_praise_avatar_width);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int playLayoutHeight = getResources().getDimensionPixelSize(R.dimen.opus_detail_play_layout_height);
        int vMargin = getResources().getDimensionPixelSize(R.dimen.opus_detail_praise_user_layout_margin_top)
                + getResources().getDimensionPixelSize(R.dimen.opus_detail_praise_user_layout_margin_bottom);
        lineHeight = (playLayoutHeight - vMargin) / 4;
        // The duration in ms is five times the screen width plus the avatar width. With 1080 +
        // 120, that is 6000 ms for the 2280 px trip from screenWidth to -(screenWidth +
        // avatarWidth).
        animDuration = (screenWidth + avatarWidth) * 5;
    }

    private void enqueueUsers(List<PraiseItem> users) {
        setVisibility(VISIBLE);
        boolean firstEnqueue = pendingUsers.isEmpty();
        pendingUsers.addAll(users);
        // Shuffles the whole queue, so new users mix randomly with those still waiting.
        Collections.shuffle(pendingUsers);
        // 队列从空变非空时才启动 tick，避免重复堆积
        if (firstEnqueue) {
            scheduleTick();
        }
    }

    private void showNextUser() {
        // Returning without rescheduling ends the tick chain; the next enqueue into an empty queue
        // starts it again.
        if (detached || pendingUsers.isEmpty()) {
            return;
        }
        PraiseItem item = pendingUsers.remove(0);
        View itemView = LayoutInflater.from(getContext()).inflate(item.layoutRes, this, false);
        // Starts just beyond the right edge so the item slides in.
        itemView.setTranslationX(screenWidth);
        if (!TextUtils.isEmpty(item.avatarUrl)) {
            GlideEngine.loadImage((ImageView) itemView.findViewById(R.id.avatar), item.avatarUrl);
        }
        int line = getCurrentLine();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = line * lineHeight;
        addView(itemView, params);

        itemView.animate()
                .setDuration(animDuration)
                .setInterpolator(new LinearInterpolator())
                .translationX(-screenWidth - avatarWidth)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cancelling animations in onDetachedFromWindow can still deliver end
                        // callbacks. This check keeps them from removing children while that loop
                        // walks over them by index.
                        if (detached) {
                            return;
                        }
                        removeView(itemView);
                        if (getChildCount() == 0) {
                            setVisibility(GONE);
                        }
                    }
                })
                .start();

        scheduleTick();
    }

    private int getCurrentLine() {
        return random.nextInt(4);
    }

    private void scheduleTick() {
        // Removing the callback first keeps at most one tick pending, even when enqueueUsers and
        // showNextUser both schedule.
        AppContext.getInstance().removeCallbacks(tickRunnable);
        AppContext.getInstance().postDelayed(tickRunnable, 1000L);
    }

    public void setPraiseUsers(List<BaseUserInfo> users) {
        if (users == null || users.isEmpty() || detached) {
            return;
        }
        List<PraiseItem> items = new ArrayList<>();
        for (BaseUserInfo user : users) {
            items.add(new PraiseItem(user.userId, user.nickname, user.avatarUrl, R.layout.opus_detail_praise_user_item));
        }
        enqueueUsers(items);
    }

    public void setVoteUsers(List<VoteUser> users) {
        if (users == null || users.isEmpty() || detached) {
            return;
        }
        List<PraiseItem> items = new ArrayList<>();
        for (VoteUser user : users) {
            items.add(new PraiseItem(user.uid, user.nickname, user.avatarUrl, R.layout.opus_detail_vote_item));
        }
        enqueueUsers(items);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        AppContext.getInstance().removeCallbacks(tickRunnable);
        pendingUsers.clear();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
        removeAllViews();
    }

    private class PraiseItem {

        String avatarUrl;
        int layoutRes;

        public PraiseItem(long uid, String nickname,String avatarUrl, int layoutRes) {
            this.avatarUrl = avatarUrl;
            this.layoutRes = layoutRes;
        }
    }
}
