/*
 * A RelativeLayout root that passes its width and height in pixels to a RootLayoutHelper on each
 * measure pass, then measures normally with the unchanged specs.
 */
package tordazo.app.base.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import tordazo.app.base.kpswitch.helper.RootLayoutHelper;

public class KPSwitchRootRelativeLayout extends RelativeLayout {
    private RootLayoutHelper measureHelper;

    public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    private void initHelper() {
        measureHelper = new RootLayoutHelper(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are passed, with the mode bits stripped, and the helper sees them before
        // any child is measured.
        measureHelper.measure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
