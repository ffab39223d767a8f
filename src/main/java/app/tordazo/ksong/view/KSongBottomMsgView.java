package app.tordazo.ksong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.tordazo.R;

/**
 * 底部消息View，显示新消息的红点
 */
public class KSongBottomMsgView extends AppCompatImageView {

    private int dotSize;
    private Paint dotPaint;
    private boolean redDotVisible;

    public KSongBottomMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dotSize = getResources().getDimensionPixelOffset(R.dimen.ksong_bottom_red_dot_size);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getResources().getColor(R.color.read_dot_bg));
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redDotVisible) {
            // The centre sits half a dot in from the top-right corner, so the dot touches both
            // edges. For example, width 100 and dotSize 16 give centre (92, 8) with radius 8.
            float x = getWidth() - dotSize / 2f;
            float y = dotSize / 2f;
            canvas.drawCircle(x, y, dotSize / 2f, dotPaint);
        }
    }

    /**
     * 设置未读红点显示隐藏
     * @param visible 是否显示
     */
    public void setRedDotVisible(boolean visible) {
        redDotVisible = visible;
        // invalidate makes onDraw run again, and onDraw is the only place the dot is drawn.
        invalidate();
    }
}
