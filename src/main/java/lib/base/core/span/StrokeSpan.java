package lib.base.core.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws its text outlined: first a stroke of the given colour and width, then the text in the
 * paint's own colour on top. The span is wider than the plain text by the stroke width.
 */
public class StrokeSpan extends ReplacementSpan {
    private final int strokeColor;
    private final int strokeWidth;

    public StrokeSpan(int strokeColor, int strokeWidth) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(paint.measureText(text, start, end) + strokeWidth);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        final Paint.Style style = paint.getStyle();
        final float width = paint.getStrokeWidth();
        final int color = paint.getColor();
        final float left = x + strokeWidth / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        canvas.drawText(text, start, end, left, y, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawText(text, start, end, left, y, paint);

        paint.setStyle(style);
        paint.setStrokeWidth(width);
    }
}
