/*
 * FrameLayout that leaves its height to the parent until setAspectRatio is called, then forces it
 * to the screen width divided by the ratio. The two-argument constructor delegates to the
 * three-argument one, the only place the screen width is read.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MTVEditFrameView extends FrameLayout {

    private int screenWidth;
    private int viewHeight;

    public MTVEditFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 根据设置的高度来调整View的高度
        int measuredHeight = viewHeight > 0 ? MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        // viewHeight starts at 0, so the parent's spec is used until a ratio gives a positive
        // height; a negative ratio also falls back to it, and 4:3 on 1080 px gives 810.
        super.onMeasure(widthMeasureSpec, measuredHeight);
    }

    public void setAspectRatio(float aspectRatio) {
        viewHeight = (int) (screenWidth / aspectRatio);
        // 请求重新布局
        requestLayout();
    }

    public MTVEditFrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScreenSize(context);
    }
}
