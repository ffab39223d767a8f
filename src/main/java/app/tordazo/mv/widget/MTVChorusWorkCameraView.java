/*
 * Video view forced to an exact square whose side is half the screen width read in the
 * constructor, ignoring both parent measure specs.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class MTVChorusWorkCameraView extends TXCloudVideoView {
    private int screenWidth;

    public MTVChorusWorkCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    private void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 1080 px width gives a 540 by 540 view; an odd width such as 1081 also gives 540.
        int side = screenWidth / 2;
        super.onMeasure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY));
    }
}
