/*
 * Draws a round colour swatch. onDraw fills a circle with the current colour and strokes a grey
 * ring over it, both sized from the view's smaller side. setColor stores the colour and
 * invalidates so the next draw uses it.
 */
package app.tordazo.mv.widget.circlebmp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch showing one colour inside a grey ring.
 */
public class TCCircleView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public TCCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 2dp in pixels, for example 4px at density 2.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.GRAY);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting the whole stroke width keeps the ring, which straddles the radius, inside
        // the view: a 100x80 view at density 2 gives radius 40 - 4 = 36.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth();
        // The colour is applied at draw time, so setColor only needs to invalidate.
        fillPaint.setColor(color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        // The ring is drawn after the fill so it covers the fill's edge.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }
}
