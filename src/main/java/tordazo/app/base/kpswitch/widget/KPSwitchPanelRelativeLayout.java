/*
 * A RelativeLayout that acts as a panel container and hands its height, lock, visibility and
 * measure decisions to a PanelLayoutHelper built from its XML attributes. The helper holds the
 * shared state. The view forwards each call to it, lets it rewrite the measure specs before
 * measuring, and lets it veto visibility changes. show() calls the superclass directly, so it goes
 * around that veto.
 */
package tordazo.app.base.kpswitch.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import tordazo.app.base.kpswitch.PanelContainer;
import tordazo.app.base.kpswitch.PanelContract;
import tordazo.app.base.kpswitch.helper.PanelLayoutHelper;

public class KPSwitchPanelRelativeLayout extends RelativeLayout implements PanelContainer, PanelContract {
    private PanelLayoutHelper helper;

    public KPSwitchPanelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    private void initHelper(AttributeSet attrs) {
        helper = new PanelLayoutHelper(this, attrs);
    }

    @Override
    public void setLocked(boolean locked) {
        helper.setLocked(locked);
    }

    @Override
    public boolean isPanelShowing() {
        return helper.isPanelShowing();
    }

    @Override
    public void refresh() {
        helper.refresh();
        // On API levels above Q (29), refresh also requests a new layout pass so the helper's
        // changes are measured again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            requestLayout();
        }
    }

    /**
     * 设置Panel高度
     */
    @Override
    public void setHeight(final int newHeight) {
        helper.setHeight(newHeight);
    }

    /**
     * 显示
     */
    @Override
    public void show() {
        super.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isVisible() {
        return helper.isVisible();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = helper.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }

    public void setIgnoreRecommendHeight(boolean ignore) {
        helper.setIgnoreRecommendHeight(ignore);
    }

    @Override
    public void setVisibility(int visibility) {
        if (helper.shouldIgnoreVisibility(visibility)) return;
        super.setVisibility(visibility);
    }
}
