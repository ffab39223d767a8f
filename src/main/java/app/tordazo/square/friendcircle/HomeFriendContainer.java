/*
 * CoordinatorLayout that pads its top by the status bar height plus the title bar height; both
 * constructors end in applyTopPadding.
 */
package app.tordazo.square.friendcircle;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.tordazo.R;
import tordazo.app.base.util.DeviceUtil;

public class HomeFriendContainer extends CoordinatorLayout {

    public HomeFriendContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Keeps the content below the status bar and the title bar
    private void applyTopPadding() {
        int topPadding = DeviceUtil.getStatusBarHeight(getContext());
        Resources resources = getResources();
        int titleBarHeight = resources.getDimensionPixelSize(R.dimen.public_title_bar_height);
        // setPadding replaces any padding from XML; for example, a 72 px status bar and a 144 px
        // title bar give 216 px on top and 0 on the other sides.
        setPadding(0, topPadding + titleBarHeight, 0, 0);
    }

    public HomeFriendContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTopPadding();
    }
}
