package tordazo.app.base.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that can show a small red dot at its top-right corner, for example to flag a
 * task that has not been looked at today.
 */
public class RedDotImageView extends AppCompatImageView {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean redDotVisible;

    public RedDotImageView(Context context) {
        this(context, null);
    }

    public RedDotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.RED);
    }

    public void setRedDotVisible(boolean visible) {
        if (redDotVisible != visible) {
            redDotVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redDotVisible) {
            // The dot's radius is an eighth of the smaller side, drawn inside the padding box.
            float radius = Math.min(getWidth(), getHeight()) / 8f;
            canvas.drawCircle(getWidth() - getPaddingRight() - radius, getPaddingTop() + radius, radius, dotPaint);
        }
    }
}
