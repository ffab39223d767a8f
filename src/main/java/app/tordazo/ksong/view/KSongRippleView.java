/*
 * Draws a fixed ring at the avatar radius plus four fading rings that grow outward from it. The
 * rings are driven by an endlessly repeating 2-second linear animation of progress from 0 to 1.
 * show and hide toggle visibility and start or cancel that animation. Detaching cancels it, and
 * reattaching restarts it only if it was running and the view is visible.
 */
package app.tordazo.ksong.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.tordazo.R;

public class KSongRippleView extends View {

    private int maxRadius;
    private int avatarRadius;
    private Paint paint;
    private float progress;
    private int rippleColor;
    private ValueAnimator animator;

    public KSongRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // Half the ripple size less 3 px. The widest ring stroke is 6 px centred on the radius, so
        // its outer edge lands exactly at the ripple size's edge.
        maxRadius = getResources().getDimensionPixelOffset(R.dimen.ksong_mic_ripple_size) / 2 - 3;
        avatarRadius = getResources().getDimensionPixelOffset(R.dimen.ksong_mic_avatar_size) / 2;
        rippleColor = getResources().getColor(R.color.ksong_mic_ripple_color);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(rippleColor);

        animator = new RippleAnimator();
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setFloatValues(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2000);
    }

    /**
     * Inner animator that listens to itself, copying each value into progress and redrawing.
     */
    private class RippleAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private RippleAnimator() {
            addUpdateListener(this);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        }
    }

    /**
     * Acts only when the view isn't already visible, so a view inflated as visible is not animated
     * by this call.
     */
    public void show() {
        if (getVisibility() == VISIBLE) {
            return;
        }

        setVisibility(VISIBLE);
        animator.start();
    }

    public void hide() {
        if (getVisibility() == GONE) {
            return;
        }

        setVisibility(GONE);
        animator.cancel();
    }

    private boolean restartOnAttach;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (restartOnAttach && getVisibility() == VISIBLE) {
            animator.start();
        }
        restartOnAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether the animation was running so onAttachedToWindow can resume it.
        restartOnAttach = animator.isStarted();
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAlpha(255);
        paint.setStrokeWidth(6);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, avatarRadius, paint);

        float stage1 = 0.6f;
        float stage2 = 1;
        int count = 4;
        float part = 1.0f / count;
        float value;

        // Each ring is shifted by 1 / count of the cycle and wrapped back below 1.
        for (int i = 0; i < count; ++i) {
            value = part * i + progress;
            if (value > 1) {
                value -= 1;
            }

            // Over a ring's life, value goes from 0 to 1. Its alpha falls from 102 to 0, its
            // stroke grows from 3 to 6 px, and its radius grows from avatarRadius to maxRadius. At
            // value 0.5 the rate is 0.8, giving alpha 51 and a 4.5 px stroke.
            float rate = lerp(value, stage1, stage2);
            paint.setAlpha((int) (255 - 255 * rate));

            rate = lerp(value, 3, 6);
            paint.setStrokeWidth(rate);

            rate = lerp(value, avatarRadius, maxRadius);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, rate, paint);
        }
    }

    private float lerp(float speed, float from, float to) {
        return from + (to - from) * speed;
    }
}
