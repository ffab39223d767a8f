/*
 * Makes a title bar that reaches under the status bar. The top padding equals the status bar
 * height, and onMeasure fixes the total height to that plus the standard title bar height,
 * whatever the parent asks for.
 */
package app.tordazo.opus.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.tordazo.R;

import tordazo.app.base.util.DeviceUtil;

public class OpusDetailTitleBar extends RelativeLayout {

    private int titleBarHeight;

    public OpusDetailTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTitleBar();
    }

    private void setupTitleBar() {
        int statusBarHeight = DeviceUtil.getStatusBarHeight(getContext());
        int bodyHeight = getResources().getDimensionPixelSize(R.dimen.public_title_bar_height);
        // Computed once at construction and reused by every measure pass.
        titleBarHeight = statusBarHeight + bodyHeight;
        setPadding(0, statusBarHeight, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 强制高度为 statusBar + 标题栏高度
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(titleBarHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
