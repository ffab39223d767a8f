/*
 * Video view that ignores the parent's measure specs and forces an exact size from the screen
 * width read once at construction: half the screen wide and eight ninths of the screen high.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class MTVChorusHorCameraView extends TXCloudVideoView {

    private int screenWidth;
    private int viewHeight;

    public MTVChorusHorCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    private void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 960.
        viewHeight = screenWidth * 8 / 9;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth / 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }
}
