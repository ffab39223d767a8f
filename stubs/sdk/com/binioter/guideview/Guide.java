/*
 * Stand-in for Guide of binioter GuideView (com.binioter.guideview), which no reachable registry
 * serves. It works for real: show adds a dimmed mask with a hole over the target view and the
 * components placed beside it to the activity's window, a tap dismisses it when auto-dismiss is
 * set, and the visibility listener hears both.
 */
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One guide, created by GuideBuilder.createGuide.
 */
public class Guide {

    private final GuideBuilder config;
    private boolean shouldCheckLocInWindow = true;
    private MaskView maskView;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    /**
     * Whether the target's place is read in window coordinates (true) or screen coordinates
     * (false). The mask lies over the activity's whole window, so both come out the same here.
     */
    public void setShouldCheckLocInWindow(boolean shouldCheckLocInWindow) {
        this.shouldCheckLocInWindow = shouldCheckLocInWindow;
    }

    /**
     * Shows the guide over the activity. A guide already showing is left as it is.
     */
    public void show(Activity activity) {
        if (maskView != null) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        Rect target = new Rect();
        if (config.targetView != null) {
            int[] loc = new int[2];
            int[] rootLoc = new int[2];
            if (shouldCheckLocInWindow) {
                config.targetView.getLocationInWindow(loc);
                root.getLocationInWindow(rootLoc);
            } else {
                config.targetView.getLocationOnScreen(loc);
                root.getLocationOnScreen(rootLoc);
            }
            int left = loc[0] - rootLoc[0];
            int top = loc[1] - rootLoc[1];
            target.set(left, top, left + config.targetView.getWidth(), top + config.targetView.getHeight());
        }
        maskView = new MaskView(activity, target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            View view = component.getView(inflater);
            maskView.addComponent(view, component);
        }
        root.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.listener != null) {
            config.listener.onShown();
        }
    }

    /**
     * Removes the guide and tells the listener. Does nothing when the guide is not showing.
     */
    public void dismiss() {
        if (maskView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) maskView.getParent();
        if (parent != null) {
            parent.removeView(maskView);
        }
        maskView = null;
        if (config.listener != null) {
            config.listener.onDismiss();
        }
    }

    /**
     * The dimmed layer with the hole at the target, laying out the components beside it.
     */
    private class MaskView extends FrameLayout {

        private final Rect target;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final List<Component> placed = new ArrayList<>();

        MaskView(Context context, Rect target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            paint.setColor(Color.argb(config.alpha, 0, 0, 0));
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        void addComponent(View view, Component component) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            placed.add(component);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!target.isEmpty()) {
                path.addRect(target.left, target.top, target.right, target.bottom, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component c = placed.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int x;
                int y;
                switch (c.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        x = target.left - w;
                        y = fit(c.getFitPosition(), target.top, target.bottom, h);
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = target.right;
                        y = fit(c.getFitPosition(), target.top, target.bottom, h);
                        break;
                    case Component.ANCHOR_TOP:
                        x = fit(c.getFitPosition(), target.left, target.right, w);
                        y = target.top - h;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        x = fit(c.getFitPosition(), target.left, target.right, w);
                        y = target.bottom;
                        break;
                    default:
                        x = fit(Component.FIT_CENTER, target.left, target.right, w);
                        y = fit(Component.FIT_CENTER, target.top, target.bottom, h);
                        break;
                }
                x += Math.round(c.getXOffset() * density);
                y += Math.round(c.getYOffset() * density);
                child.layout(x, y, x + w, y + h);
            }
        }

        /**
         * Lines a length-long view up with the span start..end: at its start, its end or its
         * centre.
         */
        private int fit(int fitPosition, int start, int end, int length) {
            switch (fitPosition) {
                case Component.FIT_START:
                    return start;
                case Component.FIT_END:
                    return end - length;
                default:
                    return start + (end - start - length) / 2;
            }
        }

        /**
         * With outside-touchable set, touches on the mask go on to the views under it; otherwise
         * the mask keeps them. Either way a tap dismisses the guide when auto-dismiss is on.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (config.outsideTouchable) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && config.autoDismiss) {
                    dismiss();
                }
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP && config.autoDismiss) {
                dismiss();
            }
            return true;
        }
    }
}
