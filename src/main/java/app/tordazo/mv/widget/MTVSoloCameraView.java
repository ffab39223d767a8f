/*
 * Video view whose width follows the parent and whose height is a fixed fraction of the screen
 * width, worked out once in the constructor.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class MTVSoloCameraView extends TXCloudVideoView {

    private int screenWidth;
    private int viewHeight;

    public MTVSoloCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    private void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // 以720宽16:9画面的高度加15计算宽高比
        float mvViewWidth = 720f;
        float ratioViewWidth = 16f;
        // 9 × 720 / 16 + 15 = 420; ratioHeight comes back to 420 (420 / 16 × 16), so ratio is 720
        // / 420 and a 1080 px screen gets about 630 px, truncated by the int cast.
        float mvViewHeight = (9f * mvViewWidth / 16f + 15f);
        float ratioHeightNew = (float)mvViewHeight / (float)ratioViewWidth;
        float ratioHeight = 16f * ratioHeightNew;
        float ratio = mvViewWidth / ratioHeight;
        viewHeight = (int) (screenWidth / ratio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }
}
