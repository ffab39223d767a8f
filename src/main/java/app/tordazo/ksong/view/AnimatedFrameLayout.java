/*
 * FrameLayout that switches its visibility, with optional slide animations loaded once per
 * instance. show and hide return early when the view is already in the target state, so repeated
 * calls do not restart an animation. isShowing counts only VISIBLE as shown.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.tordazo.R;

public class AnimatedFrameLayout extends FrameLayout {
    private Animation showAnimation;
    private Animation hideAnimation;

    public AnimatedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public AnimatedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    private void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out);
    }

    public void hide(boolean animated) {
        // An INVISIBLE view gets past this check and is set to GONE, animating if asked.
        if (getVisibility() == GONE) return;

        // Visibility changes before the animation starts, so isShowing already reports false when
        // hide returns.
        setVisibility(View.GONE);
        if (animated) {
            this.startAnimation(hideAnimation);
        }
    }

    public void show(boolean animated) {
        // INVISIBLE counts as hidden here, so show makes it VISIBLE and animates it if asked.
        if (getVisibility() == View.VISIBLE) return;

        setVisibility(View.VISIBLE);
        if (animated) {
            this.startAnimation(showAnimation);
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
