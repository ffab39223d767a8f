/*
 * Video view that keeps the parent's width spec but fixes the height at half the screen width
 * taken in the constructor, so its height does not follow the width it is actually given.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class MTVChorusPlateCameraView extends TXCloudVideoView {
    private int screenWidth;
    private int viewHeight;

    public MTVChorusPlateCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    private void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // A 1080 px screen gives 540; odd widths round down.
        viewHeight = screenWidth / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }
}
