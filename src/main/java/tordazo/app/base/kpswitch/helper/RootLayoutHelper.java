package tordazo.app.base.kpswitch.helper;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import tordazo.app.base.kpswitch.PanelContainer;

/**
 * Watches the height of a root layout in a window that resizes for the soft keyboard
 * (adjustResize). A shrink by more than a threshold means the keyboard opened: its height is saved
 * and given to the panel, which is locked and hidden. A grow by as much means it closed: the panel
 * is unlocked. Smaller changes (status or navigation bar) are ignored.
 */
public class RootLayoutHelper {
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    private final View root;
    private final int minKeyboardHeight;
    private int lastWidth = -1;
    private int lastHeight = -1;

    public RootLayoutHelper(View root) {
        this.root = root;
        this.minKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                MIN_KEYBOARD_HEIGHT_DP, root.getResources().getDisplayMetrics());
    }

    /**
     * Takes the sizes the root is being measured at, before it measures its children. A new width
     * (rotation) only starts a new baseline.
     */
    public void measure(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width != lastWidth || lastHeight < 0) {
            lastWidth = width;
            lastHeight = height;
            return;
        }

        int offset = lastHeight - height;
        lastHeight = height;
        if (Math.abs(offset) < minKeyboardHeight) {
            return;
        }

        PanelContainer panel = findPanel(root);
        if (offset > 0) {
            PanelLayoutHelper.saveKeyboardHeight(root.getContext(), offset);
            if (panel != null) {
                panel.setHeight(offset);
                panel.setLocked(true);
            }
        } else if (panel != null) {
            panel.setLocked(false);
        }
    }

    // first panel below view, depth first
    private static PanelContainer findPanel(View view) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PanelContainer) {
                return (PanelContainer) child;
            }
            PanelContainer panel = findPanel(child);
            if (panel != null) {
                return panel;
            }
        }
        return null;
    }
}
