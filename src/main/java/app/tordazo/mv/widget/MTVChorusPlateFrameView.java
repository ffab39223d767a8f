/*
 * Video view whose width follows the parent's spec and whose height comes from the
 * construction-time screen width. The height starts at three quarters of that width, and
 * setAspectRatio replaces it with width divided by ratio, then requests a new layout so onMeasure
 * applies it.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class MTVChorusPlateFrameView extends TXCloudVideoView {
    private int screenWidth;
    private int viewHeight;

    public MTVChorusPlateFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    private void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        viewHeight = screenWidth * 3 / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        // A 16:9 ratio (about 1.78) on 1080 px gives 607 after the int cast truncates.
        viewHeight = (int) (screenWidth / aspectRatio);
        // 请求重新布局
        requestLayout();
    }
}
