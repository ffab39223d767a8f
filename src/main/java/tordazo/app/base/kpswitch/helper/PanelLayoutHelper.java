package tordazo.app.base.kpswitch.helper;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import tordazo.app.base.kpswitch.PanelContainer;

/**
 * Keeps a panel view as tall as the soft keyboard and decides which visibility changes the panel
 * takes. While the keyboard is up the panel is locked: it stays hidden, and a request to show it
 * is remembered and carried out when the panel is unlocked, once the keyboard has gone.
 */
public class PanelLayoutHelper implements PanelContainer {
    /**
     * Default shared preferences key of the last keyboard height, in pixels.
     */
    public static final String KEY_KEYBOARD_HEIGHT = "key_keyboard_height";

    // height used until a keyboard has been seen once
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 250;

    private final View panel;
    private int height;
    private boolean locked;
    private boolean showRequested;
    private boolean ignoreRecommendHeight;

    /**
     * attrs comes from the panel's constructor; no attribute is read from it.
     */
    public PanelLayoutHelper(View panel, AttributeSet attrs) {
        this.panel = panel;
        this.height = getKeyboardHeight(panel.getContext());
        this.showRequested = panel.getVisibility() == View.VISIBLE;
    }

    /**
     * The last keyboard height saved by RootLayoutHelper, or 250dp when none was saved yet.
     */
    public static int getKeyboardHeight(Context context) {
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_KEYBOARD_HEIGHT_DP, context.getResources().getDisplayMetrics());
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_KEYBOARD_HEIGHT, defaultHeight);
    }

    public static void saveKeyboardHeight(Context context, int height) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    /**
     * Locking hides the panel and drops any show request, since the keyboard took its place.
     * Unlocking shows the panel again if a show was asked for while it was locked.
     */
    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            panel.setVisibility(View.GONE);
        } else if (showRequested && panel.getVisibility() != View.VISIBLE) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setHeight(int newHeight) {
        if (newHeight <= 0 || newHeight == height) {
            return;
        }
        height = newHeight;
        panel.requestLayout();
    }

    @Override
    public void refresh() {
        setHeight(getKeyboardHeight(panel.getContext()));
    }

    public boolean isVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public boolean isPanelShowing() {
        return showRequested || isVisible();
    }

    /**
     * With ignore set the panel keeps the height of its own layout params instead of the keyboard
     * height.
     */
    public void setIgnoreRecommendHeight(boolean ignore) {
        if (ignoreRecommendHeight != ignore) {
            ignoreRecommendHeight = ignore;
            panel.requestLayout();
        }
    }

    /**
     * Returns the width and height specs the panel passes to its super.onMeasure: the height is
     * fixed to the keyboard height unless ignored.
     */
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!ignoreRecommendHeight) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    /**
     * Called by the panel's setVisibility. Every call records whether the panel is wanted; a show
     * while locked is only recorded, and the panel skips it (returns true).
     */
    public boolean shouldIgnoreVisibility(int visibility) {
        showRequested = visibility == View.VISIBLE;
        return showRequested && locked;
    }
}
