package app.tordazo.common.face;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import tordazo.app.base.util.DensityUtil;

/**
 * The row of page dots under the emoji pager: one dot per page, the current page's dot dark and
 * the others light.
 */
public class EmojiIndicatorView extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#666666");
    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the dots for count pages, with the first one selected, as a fresh pager starts at
     * page 0.
     */
    public void setIndicatorCount(int count) {
        removeAllViews();
        int size = DensityUtil.dp2px(6);
        int margin = DensityUtil.dp2px(4);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setBackground(createDot(i == 0));
            addView(dot, params);
        }
    }

    /**
     * Moves the selection from the dot of page from to the dot of page to; an index without a dot
     * is skipped.
     */
    public void moveIndicator(int from, int to) {
        if (from >= 0 && from < getChildCount()) {
            getChildAt(from).setBackground(createDot(false));
        }
        if (to >= 0 && to < getChildCount()) {
            getChildAt(to).setBackground(createDot(true));
        }
    }

    private GradientDrawable createDot(boolean selected) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        return dot;
    }
}
