/*
 * Video view with the parent's width and a height derived from the screen width read in the
 * constructor. setAspectRatio replaces the default height with width divided by ratio and requests
 * a new layout so onMeasure applies it.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class MTVSoloFrameView extends TXCloudVideoView {

    private int screenWidth;
    private int viewHeight;

    public MTVSoloFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    private void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // 默认高度为宽度的3/4
        viewHeight = screenWidth * 3 / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        // A ratio of 1 makes the view square at the full screen width.
        viewHeight = (int) (screenWidth / aspectRatio);
        // 请求重新布局
        requestLayout();
    }
}
