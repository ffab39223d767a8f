/*
 * Stand-in for GuideBuilder of binioter GuideView (com.binioter.guideview), which no reachable
 * registry serves. It works for real: it collects the target view, the mask's alpha, the touch
 * rules, the components and the visibility listener, and creates the Guide that shows them.
 */
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Guide: a dimmed mask over the screen with a hole at the target view and our components
 * beside it.
 */
public class GuideBuilder {

    /**
     * Told when the guide has been shown and when it has been dismissed.
     */
    public interface OnVisibilityChangedListener {

        void onShown();

        void onDismiss();
    }

    View targetView;
    int alpha = 255;
    boolean outsideTouchable;
    boolean autoDismiss = true;
    final List<Component> components = new ArrayList<>();
    OnVisibilityChangedListener listener;

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /**
     * The mask's opacity, 0 (clear) to 255 (opaque black).
     */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * Whether touches on the mask outside the components pass through to the views under it.
     */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /**
     * Whether a tap anywhere on the mask dismisses the guide.
     */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
