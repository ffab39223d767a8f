package app.tordazo.im.chat.layout.inputmore;

import android.view.View;

/**
 * One action of the input's "more" panel: an icon, a title and what a tap does.
 */
public class MoreItem {
    private int iconResId;
    private int titleResId;
    private View.OnClickListener onClickListener;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
