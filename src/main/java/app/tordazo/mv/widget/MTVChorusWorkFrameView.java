/*
 * Video view with the parent's width and a height computed from the construction-time screen
 * width. The height starts at five quarters of that width, so the view is taller than wide, and
 * setAspectRatio swaps in width divided by ratio and asks for a new layout.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class MTVChorusWorkFrameView extends TXCloudVideoView {

    private int screenWidth;
    private int viewHeight;

    public MTVChorusWorkFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    private void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        viewHeight = screenWidth * 5 / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        // A 3:4 ratio (0.75) on 1080 px gives 1440.
        viewHeight = (int) (screenWidth / aspectRatio);
        // 请求重新布局
        requestLayout();
    }
}
